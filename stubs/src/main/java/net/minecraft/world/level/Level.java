// Stand-in for Minecraft: a dimension's blocks and entities. No generation, no physics: blocks stay where they are set.
package net.minecraft.world.level;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.function.Predicate;

import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;

public abstract class Level implements LevelAccessor {
    /** OVERWORLD */
    public static final ResourceKey<Level> f_46428_ = ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("overworld"));
    /** How many sounds a level remembers for a reader. */
    private static final int KEPT = 4096;

    private final ResourceKey<Level> dimension;
    private final Long2ObjectOpenHashMap<BlockState> blocks = new Long2ObjectOpenHashMap<>();
    private final Long2ObjectOpenHashMap<BlockEntity> blockEntities = new Long2ObjectOpenHashMap<>();
    protected final List<Entity> entities = new ArrayList<>();
    private final RandomSource random = RandomSource.m_216327_();
    /** Sounds played here, newest last. */
    public final Deque<SoundPlayed> sounds = new ArrayDeque<>();
    protected long gameTime;

    public record SoundPlayed(SoundEvent sound, double x, double y, double z, float volume, float pitch) {
    }

    protected Level(ResourceKey<Level> dimension) {
        this.dimension = dimension;
    }

    /** dimension */
    public ResourceKey<Level> m_46472_() { return dimension; }

    /** isClientSide */
    public boolean m_5776_() { return false; }

    /** getGameTime */
    public long m_46467_() { return gameTime; }

    /** getServer */
    public abstract MinecraftServer m_7654_();

    /** getMinBuildHeight */
    public int m_141937_() { return -64; }

    /** getRandom */
    public RandomSource m_213780_() { return random; }

    /** getCurrentDifficultyAt */
    public DifficultyInstance m_6436_(BlockPos pos) { return new DifficultyInstance(2.0F); }

    @Override public BlockState m_8055_(BlockPos pos) {
        BlockState state = blocks.get(pos.m_121878_());
        return state == null ? Blocks.f_50016_.m_49966_() : state;
    }

    /** setBlock */
    public boolean m_7731_(BlockPos pos, BlockState state, int flags) {
        long key = pos.m_121878_();
        if (state.m_60795_()) blocks.remove(key);
        else blocks.put(key, state);
        blockEntities.remove(key);
        return true;
    }

    @Override public BlockEntity m_7702_(BlockPos pos) { return blockEntities.get(pos.m_121878_()); }

    /** playSound: kept in {@link #sounds} for whoever listens. */
    public void m_6263_(Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
        sounds.addLast(new SoundPlayed(sound, x, y, z, volume, pitch));
        if (sounds.size() > KEPT) sounds.removeFirst();
    }

    @Override public <T extends Entity> List<T> m_6443_(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> found = new ArrayList<>();
        for (Entity entity : List.copyOf(entities)) {
            if (type.isInstance(entity) && !entity.m_213877_() && entity.m_20191_().m_82381_(box) && filter.test(type.cast(entity))) {
                found.add(type.cast(entity));
            }
        }
        return found;
    }

    /** addFreshEntity: posts EntityJoinLevelEvent and is false when the event is cancelled. */
    public boolean m_7967_(Entity entity) { return addEntity(entity, false); }

    /** An entity read back from a saved chunk joins through here, with loadedFromDisk true. */
    public boolean addLoadedEntity(Entity entity) { return addEntity(entity, true); }

    public boolean addEntity(Entity entity, boolean loadedFromDisk) {
        entity.setLevel(this);
        if (MinecraftForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this, loadedFromDisk))) return false;
        entities.add(entity);
        return true;
    }

    /** Takes the entity out of this level's list (discard, death or a change of level). */
    public void removeEntity(Entity entity) { entities.remove(entity); }

    /** Every entity in the level; a copy, so it may change while the caller walks it. */
    public List<Entity> entities() { return List.copyOf(entities); }
}
