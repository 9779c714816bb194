package com.wellevo.armageddon_boss_dimensions;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * Holds in memory which instances exist, who holds a seat in each, and when an empty one is queued
 * for cleanup. Only the seat ID survives a restart, in player data; the map is cleared when the
 * server stops.
 */
public final class ArenaInstances {
    public static final int SPACING = 2000;
    public static final int RADIUS = 100;

    private static final String SEAT_KEY = "ArmageddonInstanceId";
    public static final String SEND_HOME_KEY = "ArmageddonSendHome";

    private static final int MAX_INSTANCES = 4000;
    /**
     * This is 300 seconds at 20 ticks per second. The grace period below is three sweeps.
     */
    private static final int SEAT_HOLD_TICKS = 6000;
    private static final int EMPTY_GRACE_TICKS = 60;
    private static final int SWEEP_INTERVAL = 20;

    private static final Map<Integer, Instance> INSTANCES = new HashMap<>();
    private static int sweepTimer;

    private ArenaInstances() {}

    private static final class Instance {
        final Map<UUID, Integer> seats = new HashMap<>();
        int emptyTicks;
        boolean generated;
        boolean cleanupQueued;
    }

    // Slots as instances guarantee that even at radius 100 and with spacing of 2000 between
    // centres no slots will rub against each other.
    public static int centerX(int instanceId) {
        // Instance 3 is centred at X 6000. IDs start at 1, so X near 0 belongs to no instance.
        return instanceId * SPACING;
    }

    /**
     * This is the inverse of centerX and gives 0 outside any instance. For example, X 4090 gives 2
     * because it is 90 from 4000, while X 4150 gives 0.
     */
    public static int instanceAt(double x) {
        int id = (int) Math.round(x / SPACING);
        return id > 0 && Math.abs(x - id * (double) SPACING) <= RADIUS ? id : 0;
    }

    public static AABB bounds(int instanceId) {
        int cx = centerX(instanceId);
        return new AABB(cx - RADIUS, -64, -RADIUS, cx + RADIUS, 320, RADIUS);
    }

    public static int seatOf(ServerPlayer player) {
        // Returns 0 when no seat is stored.
        return player.getPersistentData().m_128451_(SEAT_KEY);
    }

    public static int seatOrClaim(ServerPlayer player) {
        int seat = seatOf(player);
        Instance existing = INSTANCES.get(seat);
        // A stored ID is reused only if the in-memory instance still lists this player. After a
        // restart or a lapsed seat, a fresh slot is allocated.
        if (existing == null || !existing.seats.containsKey(player.m_20148_())) seat = allocate();
        join(player, seat);
        return seat;
    }

    // Seats the player in an instance; a held seat keeps the instance open.
    public static void join(ServerPlayer player, int instanceId) {
        int previous = seatOf(player);
        if (previous > 0 && previous != instanceId) {
            Instance old = INSTANCES.get(previous);
            if (old != null) old.seats.remove(player.m_20148_());
        }

        player.getPersistentData().m_128405_(SEAT_KEY, instanceId);
        Instance instance = INSTANCES.computeIfAbsent(instanceId, id -> new Instance());
        instance.seats.put(player.m_20148_(), SEAT_HOLD_TICKS);
        instance.emptyTicks = 0;
        // The flag is cleared only if the worker could still cancel the job. Otherwise
        // onCleanupFinished keeps the instance once the job ends.
        if (instance.cleanupQueued && ArenaWorldWorker.cancelPendingCleanup(instanceId)) {
            instance.cleanupQueued = false;
        }
    }

    // Releases the player's seat in their instance.
    public static void leave(ServerPlayer player) {
        int seat = seatOf(player);
        // The tag is removed even when no instance is found.
        player.getPersistentData().m_128473_(SEAT_KEY);
        Instance instance = INSTANCES.get(seat);
        if (instance != null) instance.seats.remove(player.m_20148_());
    }

    public static boolean isGenerated(int instanceId) {
        Instance instance = INSTANCES.get(instanceId);
        return instance != null && instance.generated;
    }

    public static void markGenerated(int instanceId) {
        Instance instance = INSTANCES.get(instanceId);
        if (instance != null) instance.generated = true;
    }

    public static boolean isLive(int instanceId) {
        Instance instance = INSTANCES.get(instanceId);
        return instance != null && !instance.seats.isEmpty();
    }

    // Terminal callback for a finished cleanup: drops the instance if it is still vacant,
    // or keeps it (returning true) if someone joined during the job.
    public static boolean onCleanupFinished(int instanceId) {
        Instance instance = INSTANCES.get(instanceId);
        if (instance == null) return false;

        if (instance.seats.isEmpty()) {
            INSTANCES.remove(instanceId);
            return false;
        }

        instance.cleanupQueued = false;
        return true;
    }

    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        INSTANCES.clear();
        sweepTimer = 0;
    }

    // Restores a player's instance from their coordinates on login. Anyone not inside a live,
    // generated instance is flagged to be sent back home.
    @SubscribeEvent
    public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (player.m_9236_().m_46472_() != ArenaCommands.BOSS_DIM_KEY) return;

        int physical = instanceAt(player.m_20185_());
        // Rejoining needs a seat still held by someone, so a player logging into an instance
        // nobody holds is sent home.
        if (physical > 0 && isLive(physical) && isGenerated(physical)) {
            join(player, physical);
        } else {
            player.getPersistentData().m_128379_(SEND_HOME_KEY, true);
        }
    }

    // Periodic sweep: refresh seats of those present, expire the rest, queue empty regions.
    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || INSTANCES.isEmpty()) return;
        // Sweeps run once every 20 ticks, and each sweep lowers every absent seat's countdown by
        // 20. A full hold therefore lasts 300 sweeps.
        if (++sweepTimer < SWEEP_INTERVAL) return;
        sweepTimer = 0;

        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        ServerLevel arena = server == null ? null : server.m_129880_(ArenaCommands.BOSS_DIM_KEY);
        if (arena == null) return;

        Iterator<Map.Entry<Integer, Instance>> it = INSTANCES.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Integer, Instance> entry = it.next();
            int instanceId = entry.getKey();
            Instance instance = entry.getValue();

            // A seat lapses when the player is not present in the right instance for long
            // enough. Absence, not reported quitting, is the trigger, so crashes and timeouts
            // clear the same way as clean disconnects.
            instance.seats.entrySet().removeIf(seat -> {
                if (isPresent(server, seat.getKey(), instanceId)) {
                    seat.setValue(SEAT_HOLD_TICKS);
                    return false;
                }
                seat.setValue(seat.getValue() - SWEEP_INTERVAL);
                return seat.getValue() <= 0;
            });

            if (!instance.seats.isEmpty()) {
                instance.emptyTicks = 0;
                continue;
            }

            instance.emptyTicks += SWEEP_INTERVAL;
            // The flag stops the same instance being queued on every later sweep. The instance
            // stays in the map until onCleanupFinished drops it.
            if (!instance.cleanupQueued && instance.emptyTicks >= EMPTY_GRACE_TICKS) {
                ArenaWorldWorker.queueCleanup(arena, instanceId);
                instance.cleanupQueued = true;
            }
        }
    }

    private static boolean isPresent(MinecraftServer server, UUID uuid, int instanceId) {
        ServerPlayer player = server.m_6846_().m_11259_(uuid);
        // Presence checks the stored seat, not the player's coordinates.
        return player != null
                && player.m_9236_().m_46472_() == ArenaCommands.BOSS_DIM_KEY
                && seatOf(player) == instanceId;
    }

    /**
     * Returns the lowest unused ID from 1 to 4000.
     */
    private static int allocate() {
        for (int id = 1; id <= MAX_INSTANCES; id++) {
            if (!INSTANCES.containsKey(id)) return id;
        }
        return 1; // every slot taken: fall back to the first one
    }
}
