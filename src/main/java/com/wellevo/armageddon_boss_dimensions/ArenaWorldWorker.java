package com.wellevo.armageddon_boss_dimensions;

import com.wellevo.armageddon_boss_dimensions.compat.CorpseCompat;
import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.level.TicketType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

import org.slf4j.Logger;

/**
 * Repairs and clears arena instances a budgeted slice of each server tick at
 * a time, so no single tick does work proportional to an arena's volume.
 */
public final class ArenaWorldWorker {

    private static final Logger LOGGER = LogUtils.getLogger();

    /** Nanoseconds of tick time this mod may spend on arena work per tick. */
    private static final long TICK_BUDGET_NANOS = 3_000_000L;

    /** Block positions a repair checks per step. */
    private static final int CHECKS_PER_STEP = 2048;

    /** Stray entities inspected per step. */
    private static final int ENTITIES_PER_STEP = 32;

    /** Holds a job's chunks loaded while it runs. */
    private static final TicketType<ChunkPos> ARENA_TICKET =
            TicketType.m_9465_("armageddon_arena_worker",
                    Comparator.comparingLong(ChunkPos::m_45588_), 400);

    private static final int PLACE_FLAGS = 18; // 2 | 16 = UPDATE_CLIENTS | UPDATE_KNOWN_SHAPE

    /**
     * Jobs run in queue order. Only the first job of an instance is stepped in a tick, so later
     * jobs for that instance wait behind it.
     */
    private static final List<Job> JOBS = new ArrayList<>();

    private ArenaWorldWorker() {}

    public static boolean isBusy(int instanceId) {
        // True for both queued and running jobs.
        for (Job job : JOBS) if (job.instanceId == instanceId) return true;
        return false;
    }

    public static void queueRepair(ServerLevel level, int instanceId, ArenaShape shape, BlockPos corner, boolean sweep) {
        // Nothing is deduplicated. A second job for the same instance runs after the first one
        // completes.
        JOBS.add(new RepairJob(level, instanceId, shape, corner, sweep));
    }

    public static void queueCleanup(ServerLevel level, int instanceId) {
        JOBS.add(new CleanupJob(level, instanceId));
    }

    /**
     * Drops a cleanup job for the instance that has not started yet, and
     * returns whether one was dropped. A started job is left alone.
     */
    public static boolean cancelPendingCleanup(int instanceId) {
        Iterator<Job> it = JOBS.iterator();
        while (it.hasNext()) {
            Job job = it.next();
            // Only the first matching cleanup is removed.
            if (job.instanceId == instanceId && job instanceof CleanupJob && !job.started) {
                it.remove();
                return true;
            }
        }
        return false;
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || JOBS.isEmpty()) return;

        // The deadline is checked before each step, so the last step of a tick can run past it by
        // one step's cost.
        long deadline = System.nanoTime() + TICK_BUDGET_NANOS;
        Set<Integer> touched = new HashSet<>();
        List<Job> completed = null;
        Iterator<Job> it = JOBS.iterator();
        while (it.hasNext()) {
            Job job = it.next();
            // Once the budget is spent, jobs later in the list are not started this tick.
            if (System.nanoTime() >= deadline) break;
            // One job per instance per tick.
            if (!touched.add(job.instanceId)) continue;
            // Starting takes the chunk tickets, so this happens only when the job first gets
            // budget.
            if (!job.started) job.start();
            // Step until the job is done, the budget is spent, or it stalls.
            while (!job.isDone() && System.nanoTime() < deadline && job.step()) {}
            if (job.isDone()) {
                it.remove();
                if (completed == null) completed = new ArrayList<>(2);
                completed.add(job);
            }
        }
        // Finishing runs after the loop so JOBS is not changed while its iterator is live. Adding
        // to it mid-iteration would throw ConcurrentModificationException.
        if (completed != null) for (Job job : completed) job.finish();
    }

    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        // Pending jobs are dropped without running finish.
        JOBS.clear();
    }

    /** A budgeted unit of work over one instance's region. */
    private static abstract class Job {

        final ServerLevel level;
        final int instanceId;

        /** The chunk square held loaded for the job, inclusive. */
        final int minChunkX;
        final int minChunkZ;
        final int maxChunkX;
        final int maxChunkZ;

        private final List<ChunkPos> held = new ArrayList<>();
        private List<Entity> strays;
        private int strayIndex;
        private boolean regionReady;

        boolean started;

        Job(ServerLevel level, int instanceId) {
            this.level = level;
            this.instanceId = instanceId;
            // The square is centred on the instance centre.
            int chunkRadius = Math.max(2, (ArenaRegistry.footprintRadius(level) >> 4) + 1);
            int centreChunkX = ArenaInstances.centerX(instanceId) >> 4;
            this.minChunkX = centreChunkX - chunkRadius;
            this.maxChunkX = centreChunkX + chunkRadius;
            // Chunk z is centred on 0, matching placementCorner, which centres every arena on z =
            // 0.
            this.minChunkZ = -chunkRadius;
            this.maxChunkZ = chunkRadius;
        }

        final void start() {
            started = true;
            for (int x = minChunkX; x <= maxChunkX; x++) {
                for (int z = minChunkZ; z <= maxChunkZ; z++) {
                    ChunkPos pos = new ChunkPos(x, z);
                    // Each chunk is recorded so finish releases exactly the tickets taken here.
                    held.add(pos);
                    level.m_7726_().m_8387_(ARENA_TICKET, pos, 0, pos);
                }
            }
        }

        final void finish() {
            for (ChunkPos column : held) {
                level.m_7726_().m_8438_(ARENA_TICKET, column, 0, column);
            }
            held.clear();
            onFinish();
        }

        final boolean isDone() {
            // A job that has not started is never done.
            return started && straysCleared() && workDone();
        }

        /** Whether every held chunk is loaded; re-requests the ones that are not. */
        final boolean isRegionReady() {
            if (regionReady) return true;
            boolean ready = true;
            for (ChunkPos column : held) {
                LevelChunk chunk = level.m_7726_().m_7131_(column.f_45578_, column.f_45579_);
                // A null chunk counts as not loaded, and its ticket is requested again.
                if (chunk == null) {
                    level.m_7726_().m_8387_(ARENA_TICKET, column, 0, column);
                    ready = false;
                }
            }
            // Once every chunk has loaded, the result is latched and not checked again.
            return regionReady = ready;
        }

        /** Whether this job clears stray entities from the instance. */
        boolean sweeps() {
            return true;
        }

        final boolean straysCleared() {
            // A null list means the strays were never collected, so a sweeping job cannot be done
            // before its list is taken.
            return !sweeps() || (strays != null && strayIndex >= strays.size());
        }

        /** Handles the next batch of strays; returns whether any work was done. */
        final boolean sweepStrays() {
            if (!sweeps()) return false;
            if (strays == null) {
                if (!isRegionReady()) return false;
                // The entity list is taken once. Entities that enter the bounds afterwards are not
                // handled by this job.
                strays = level.m_45976_(Entity.class, ArenaInstances.bounds(instanceId));
            }
            if (strayIndex >= strays.size()) return false;

            int end = Math.min(strays.size(), strayIndex + ENTITIES_PER_STEP);
            while (strayIndex < end) {
                Entity stray = strays.get(strayIndex++);
                // Players are never handled here.
                if (stray instanceof ServerPlayer || stray.m_213877_()) continue;
                handleStray(stray);
            }
            // Returns true even if every entity in the batch was skipped, so the caller keeps
            // stepping.
            return true;
        }

        /**
         * Corpses are moved to their owner, or to the world spawn, instead of
         * being discarded. Returns whether the entity was a corpse.
         */
        final boolean handleCorpse(Entity stray) {
            if (!CorpseCompat.isCorpse(stray)) return false;
            // The corpse is still reported as handled, so it is neither discarded nor evacuated.
            if (!CorpseCompat.isAvailable()) return true;
            if (CorpseCompat.isWorthless(stray)) {
                stray.m_146870_();
                return true;
            }
            UUID owner = CorpseCompat.ownerOf(stray);
            MinecraftServer server = level.m_7654_();
            ServerPlayer player = owner != null
                    ? server.m_6846_().m_11259_(owner) : null;
            // An offline owner, or one inside the boss dimension, gets the corpse at the overworld
            // spawn.
            if (player == null || player.m_9236_().m_46472_() == ArenaCommands.BOSS_DIM_KEY) {
                ServerLevel overworld = server.m_129880_(Level.f_46428_);
                // With no overworld, the corpse is left where it is.
                if (overworld == null) return true;
                BlockPos spawn = overworld.m_220360_();
                boolean moved = CorpseCompat.relocate(stray, overworld,
                        spawn.m_123341_() + 0.5, spawn.m_123342_(), spawn.m_123343_() + 0.5);
                if (moved && player != null) {
                    player.m_213846_(Component.m_237113_(
                            "§e[⚔] §fThe arena was reset — your §6corpse§f was moved to the world spawn."));
                }
                return true;
            }
            // The owner is outside the boss dimension: bring the corpse to them.
            if (CorpseCompat.relocate(stray, player.m_284548_(),
                    player.m_20185_(), player.m_20186_(), player.m_20189_())) {
                player.m_213846_(Component.m_237113_(
                        "§e[⚔] §fThe arena was reset — your §6corpse§f has been moved to you."));
            }
            return true;
        }

        /** Sends the entity to the overworld spawn, or discards it if there is no overworld. */
        final void evacuate(Entity stray) {
            ServerLevel overworld = level.m_7654_().m_129880_(Level.f_46428_);
            if (overworld == null) {
                stray.m_146870_();
                return;
            }
            BlockPos spawn = overworld.m_220360_();
            stray.changeDimension(overworld, new ArenaCommands.ArenaTeleporter(
                    spawn.m_123341_() + 0.5, spawn.m_123342_() + 1.0, spawn.m_123343_() + 0.5));
        }

        /** Does one slice of work; returns whether progress was made. */
        abstract boolean step();

        abstract boolean workDone();

        abstract void handleStray(Entity stray);

        void onFinish() {}
    }

    /**
     * Restores the arena shape's blocks in the instance, and optionally removes
     * hostile strays.
     */
    private static final class RepairJob extends Job {

        private final ArenaShape shape;
        private final BlockPos corner;
        private final boolean sweep;
        private final BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();

        private int index;
        private int restored;
        private int occupied;

        RepairJob(ServerLevel level, int instanceId, ArenaShape shape, BlockPos corner, boolean sweep) {
            super(level, instanceId);
            this.shape = shape;
            this.corner = corner;
            this.sweep = sweep;
        }

        @Override
        boolean sweeps() {
            return sweep;
        }

        @Override
        boolean step() {
            // Strays are handled before any blocks. A step that sweeps does no block checks.
            if (sweepStrays()) return true;
            // False ends this tick's stepping for the job until its chunks load.
            if (workDone() || !isRegionReady()) return false;

            int end = Math.min(shape.volume(), index + CHECKS_PER_STEP);
            while (index < end) {
                BlockState expected = shape.stateAt(index);
                shape.locate(index, corner, cursor);
                // Block states are shared instances, so comparing references detects any
                // difference.
                if (level.m_8055_(cursor) != expected) {
                    if (blocksSomeone(expected)) {
                        // An occupied cell is counted and skipped, and this job does not retry it.
                        occupied++;
                    } else {
                        level.m_7731_(cursor, expected, PLACE_FLAGS);
                        CompoundTag blockEntity = shape.blockEntityAt(index);
                        // The tag is applied after placement because the block entity only exists
                        // once the block is set.
                        if (blockEntity != null) applyBlockEntity(cursor, blockEntity);
                        restored++;
                    }
                }
                index++;
            }
            return true;
        }

        /** Would placing {@code expected} at the cursor put a colliding block on a living entity? */
        private boolean blocksSomeone(BlockState expected) {
            if (expected.m_60812_(level, cursor).m_83281_()) return false;
            List<LivingEntity> standing =
                    level.m_6443_(LivingEntity.class, new AABB(cursor), RepairJob::wouldBeTrapped);
            return !standing.isEmpty();
        }

        /** Living entities count, except players held on arrival. */
        private static boolean wouldBeTrapped(LivingEntity entity) {
            if (!entity.m_6084_()) return false;
            if (entity instanceof ServerPlayer player
                    && player.getPersistentData().m_128471_(ArenaSummonBlocker.ARRIVAL_HOLD_KEY)) return false;
            return true;
        }

        /** Loads the stored tag, with its coordinates rewritten to {@code pos}, into the block entity there. */
        private void applyBlockEntity(BlockPos pos, CompoundTag template) {
            BlockEntity blockEntity = level.m_7702_(pos);
            if (blockEntity == null) return;
            CompoundTag tag = template.m_6426_();
            tag.m_128405_("x", pos.m_123341_());
            tag.m_128405_("y", pos.m_123342_());
            tag.m_128405_("z", pos.m_123343_());
            blockEntity.m_142466_(tag);
            blockEntity.m_6596_();
        }

        @Override
        boolean workDone() {
            return index >= shape.volume();
        }

        @Override
        void handleStray(Entity stray) {
            if (handleCorpse(stray)) return;
            if (stray instanceof Enemy) stray.m_146870_();
        }

        @Override
        void onFinish() {
            // The instance is marked generated even when some cells were left under entities.
            ArenaInstances.markGenerated(instanceId);
            if (restored > 0 || occupied > 0) {
                LOGGER.info("Arena instance {} repaired: {} blocks restored, {} left alone under an entity.",
                        instanceId, restored, occupied);
            }
        }
    }

    /**
     * Clears every stray from an instance: owned pets are evacuated, the rest
     * discarded.
     */
    private static final class CleanupJob extends Job {

        CleanupJob(ServerLevel level, int instanceId) {
            super(level, instanceId);
        }

        @Override
        boolean step() {
            return sweepStrays();
        }

        @Override
        boolean workDone() {
            // Sweeping is all this job has to do.
            return true;
        }

        @Override
        void handleStray(Entity stray) {
            if (handleCorpse(stray)) return;
            // Only pets with an owner are evacuated. Ownerless ones fall through to discard.
            if (stray instanceof OwnableEntity owned && owned.m_21805_() != null) {
                evacuate(stray);
                return;
            }
            stray.m_146870_();
        }

        @Override
        void onFinish() {
            if (ArenaInstances.onCleanupFinished(instanceId)) {
                DimensionLoadEvents.ensureArenaGenerated(level, instanceId);
            }
        }
    }
}
