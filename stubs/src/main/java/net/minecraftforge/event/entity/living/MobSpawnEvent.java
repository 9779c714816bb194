// Stand-in for Forge: a mob is about to spawn.
package net.minecraftforge.event.entity.living;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraftforge.event.entity.EntityEvent;
import net.minecraftforge.eventbus.api.Cancelable;

public class MobSpawnEvent extends EntityEvent {
    private final ServerLevelAccessor level;
    private final MobSpawnType spawnType;

    public MobSpawnEvent(Mob mob, ServerLevelAccessor level, MobSpawnType spawnType) {
        super(mob);
        this.level = level;
        this.spawnType = spawnType;
    }

    @Override public Mob getEntity() { return (Mob) super.getEntity(); }

    public ServerLevelAccessor getLevel() { return level; }

    public MobSpawnType getSpawnType() { return spawnType; }

    /** Natural spawning checks the spot; DENY refuses it. */
    public static class PositionCheck extends MobSpawnEvent {
        public PositionCheck(Mob mob, ServerLevelAccessor level, MobSpawnType spawnType) { super(mob, level, spawnType); }
    }

    /** Before the mob's spawn set-up; cancelling stops the spawn. */
    @Cancelable
    public static class FinalizeSpawn extends MobSpawnEvent {
        public FinalizeSpawn(Mob mob, ServerLevelAccessor level, MobSpawnType spawnType) { super(mob, level, spawnType); }
    }
}
