// Stand-in for Minecraft: a mob. No AI: it stands where it is put.
package net.minecraft.world.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;

public abstract class Mob extends LivingEntity {
    private Entity leashHolder;

    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
    }

    /** getLeashHolder or null */
    public Entity m_21524_() { return leashHolder; }

    /** setLeashedTo */
    public void m_21463_(Entity holder, boolean broadcast) { leashHolder = holder; }

    /** finalizeSpawn: the stand-in's mobs need no spawn set-up. */
    public SpawnGroupData m_6518_(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType spawnType,
            SpawnGroupData groupData, CompoundTag tag) {
        return groupData;
    }
}
