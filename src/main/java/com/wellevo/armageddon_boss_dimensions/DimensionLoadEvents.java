package com.wellevo.armageddon_boss_dimensions;

import com.wellevo.armageddon_boss_dimensions.compat.CorpseCompat;
import com.wellevo.armageddon_boss_dimensions.compat.EnigmaticLegacyCompat;
import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.server.ServerLifecycleHooks;

import org.slf4j.Logger;

/**
 * Drives the arena lifecycle and keeps every occupant's state coherent.
 */
public class DimensionLoadEvents {
    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Both keys live in player persistent data and are carried across death by onPlayerClone.
     */
    private static final String PENDING_CRYSTALS_KEY = "ArmageddonPendingCrystals";
    private static final String PENDING_CORPSES_KEY = "ArmageddonPendingCorpses";

    /** Corpses (by UUID) that joined the arena dimension, handled on the next server tick. Server-only. */
    private static final List<UUID> ARENA_CORPSE_QUEUE = new ArrayList<>();

    // Crystal capture for a player who died in the arena runs on later server ticks and retries
    // until crystals are found or the timeout runs out.
    private static final class PendingCapture {
        final int instanceId;
        /**
         * Counts down only on ticks where capture finds nothing; after 60 empty ticks the entry is
         * dropped.
         */
        int ticksLeft = 60; // safety timeout: drop entirely if nothing ever captures
        PendingCapture(int instanceId) { this.instanceId = instanceId; }
    }
    /**
     * Keyed by player UUID, so a second death before capture replaces the earlier entry.
     */
    private static final Map<UUID, PendingCapture> PENDING_CAPTURES = new HashMap<>();

    @SubscribeEvent
    public static void onArenaDeath(LivingDeathEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (player.m_284548_().m_46472_() != ArenaCommands.BOSS_DIM_KEY) return;
        // Without the crystal compat available, nothing is queued.
        if (!EnigmaticLegacyCompat.isAvailable()) return;

        int instanceId = ArenaInstances.seatOf(player);
        // Instance ids are positive; 0 or less means the player holds no seat.
        if (instanceId <= 0) {
            LOGGER.warn("Arena death for {} but no instance seat on the player; cannot rescue crystals.",
                    player.m_36316_().getName());
            return;
        }
        PENDING_CAPTURES.put(player.m_20148_(), new PendingCapture(instanceId));
    }

    @SubscribeEvent
    public static void onServerTickCaptureCrystals(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || PENDING_CAPTURES.isEmpty()) return;
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        // With no server running, nothing pending can be resolved.
        if (server == null) { PENDING_CAPTURES.clear(); return; }
        ServerLevel level = server.m_129880_(ArenaCommands.BOSS_DIM_KEY);

        Iterator<Map.Entry<UUID, PendingCapture>> it = PENDING_CAPTURES.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<UUID, PendingCapture> entry = it.next();
            UUID uuid = entry.getKey();
            PendingCapture pending = entry.getValue();
            ServerPlayer player = server.m_6846_().m_11259_(uuid);
            // An offline player or an unloaded arena level drops the entry immediately, with no
            // retry.
            if (player == null || level == null) { it.remove(); continue; }

            AABB bounds = ArenaInstances.bounds(pending.instanceId);
            List<ItemStack> captured = EnigmaticLegacyCompat.captureOwnedCrystals(level, bounds, uuid);
            if (captured.isEmpty()) {
                if (--pending.ticksLeft <= 0) it.remove(); // keep waiting; drop eventually
                continue;
            }
            // Appends to any list still held (crystals whose restore failed); onPlayerClone then
            // copies it to the respawned player.
            ListTag list = player.getPersistentData().m_128437_(PENDING_CRYSTALS_KEY, Tag.TAG_COMPOUND);
            for (ItemStack stack : captured) {
                list.add(stack.m_41739_(new CompoundTag()));
            }
            player.getPersistentData().m_128365_(PENDING_CRYSTALS_KEY, list);
            LOGGER.info("Stored {} rescued crystal(s) on {} for restore at respawn.", captured.size(), player.m_36316_().getName());
            // A player who already respawned gets them back now rather than at a later death.
            if (player.m_6084_()) restorePendingCrystals(player);
            it.remove();
        }
    }

    @SubscribeEvent
    public static void onPlayerEnterDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (event.getTo() != ArenaCommands.BOSS_DIM_KEY) return;
        if (!(event.getEntity() instanceof ServerPlayer player)) return;

        CompoundTag data = player.getPersistentData();
        // The reminder counter restarts on every entry into the arena.
        data.m_128405_("ArmageddonReminderTicks", 0);

        player.m_213846_(Component.m_237113_("§e[⚔] §fUse your §6summoning tool§r to begin!"));
        player.m_213846_(Component.m_237113_("§e[⚔] §fIf you wanna leave now, do §6/leavearena"));

        ArenaSummonBlocker.playModSound(player.m_284548_(), player.m_20185_(), player.m_20186_(), player.m_20189_(),
                "minecraft", "block.amethyst_block.chime", 0.8f, 1.0f);

        // Seat the entrant in the instance they physically arrived at; otherwise keep or claim their own seat.
        int instanceId;
        int landed = ArenaInstances.instanceAt(player.m_20185_());
        // Arriving inside another instance's area moves the player into that instance; landing
        // outside any instance, or in their own, keeps or claims a seat.
        if (landed > 0 && landed != ArenaInstances.seatOf(player)) {
            ArenaInstances.join(player, landed);
            instanceId = landed;
        } else {
            instanceId = ArenaInstances.seatOrClaim(player);
        }
        ensureArenaGenerated(player.m_284548_(), instanceId);
    }

    /**
     * Makes sure an instance's arena exists, queueing a repair through the world worker. Does nothing
     * while the worker is already busy with that instance.
     */
    public static void ensureArenaGenerated(ServerLevel level, int instanceId) {
        // Busy means a build for this instance is already queued or running, so a second one is
        // not added.
        if (ArenaWorldWorker.isBusy(instanceId)) return;
        ArenaRegistry.ArenaDef active = ArenaRegistry.getActive();
        ArenaShape shape = ArenaRegistry.activeShape(level);
        if (shape == null) {
            LOGGER.error("Arena \"{}\" produced no blocks; instance {} cannot be generated.",
                    active.name(), instanceId);
            return;
        }
        // Placement depends on the instance's centre X and the shape size, so every instance gets
        // its own copy of the arena.
        BlockPos corner = active.placementCorner(ArenaInstances.centerX(instanceId), shape.size());
        // The last argument marks the first build of this instance.
        ArenaWorldWorker.queueRepair(level, instanceId, shape, corner, !ArenaInstances.isGenerated(instanceId));
    }

    @SubscribeEvent
    public static void onPlayerLeaveDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (event.getFrom() != ArenaCommands.BOSS_DIM_KEY) return;
        if (!(event.getEntity() instanceof ServerPlayer player)) return;

        // Clear persistent state for the player who left the dimension
        CompoundTag d = player.getPersistentData();
        // InstanceId and PrevLocation are deliberately left in place.
        d.m_128473_("ArmageddonReminderTicks");
        d.m_128473_("ArmageddonLeaving");
        d.m_128473_("ArmageddonLeaveTicks");
        d.m_128473_("ArmageddonSummoning");
        d.m_128473_("ArmageddonSummonTicks");
        d.m_128473_(ArenaSummonBlocker.ARRIVAL_HOLD_KEY);
        d.m_128473_("ArmageddonArrivalHoldTicks");
    }

    /**
     * Carries the arena's persistent data over to the new player entity after a death.
     */
    @SubscribeEvent
    public static void onPlayerClone(PlayerEvent.Clone event) {
        // Only clones caused by death are handled here.
        if (!event.isWasDeath()) return;
        CompoundTag oldData = event.getOriginal().getPersistentData();
        CompoundTag newData = event.getEntity().getPersistentData();
        if (oldData.m_128441_("ArmageddonInstanceId")) {
            newData.m_128405_("ArmageddonInstanceId", oldData.m_128451_("ArmageddonInstanceId"));
        }
        if (oldData.m_128441_("ArmageddonPrevLocation")) {
            newData.m_128365_("ArmageddonPrevLocation", oldData.m_128469_("ArmageddonPrevLocation").m_6426_());
        }
        // Carry any rescued crystals over so onPlayerRespawn can restore them.
        if (oldData.m_128441_(PENDING_CRYSTALS_KEY)) {
            newData.m_128365_(PENDING_CRYSTALS_KEY, oldData.m_128437_(PENDING_CRYSTALS_KEY, Tag.TAG_COMPOUND).m_6426_());
        }
        // Carry any held corpses over so restorePendingCorpses can re-spawn them.
        if (oldData.m_128441_(PENDING_CORPSES_KEY)) {
            newData.m_128365_(PENDING_CORPSES_KEY, oldData.m_128437_(PENDING_CORPSES_KEY, Tag.TAG_COMPOUND).m_6426_());
        }
    }

    /**
     * Restores rescued crystals and held corpses, then re-seats the player if they respawned in the arena.
     */
    @SubscribeEvent
    public static void onPlayerRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // Restores run before the dimension check, so they happen wherever the player respawns.
        restorePendingCrystals(player);
        restorePendingCorpses(player);
        if (player.m_284548_().m_46472_() != ArenaCommands.BOSS_DIM_KEY) return;

        // Unlike on dimension entry, landing in an instance always joins it, even when it is
        // already the player's seat.
        int landed = ArenaInstances.instanceAt(player.m_20185_());
        if (landed > 0) {
            ArenaInstances.join(player, landed);
        } else {
            ArenaInstances.seatOrClaim(player);
        }
    }

    /**
     * Queues corpses that appear in the arena dimension so they can be handled on the next server tick.
     */
    @SubscribeEvent
    public static void onCorpseEnteredArena(EntityJoinLevelEvent event) {
        // Client-side joins are ignored; the queue is server-only.
        if (event.getLevel().m_5776_()) return;
        if (event.getLevel().m_46472_() != ArenaCommands.BOSS_DIM_KEY) return;

        if (CorpseCompat.isCorpse(event.getEntity())) {
            ARENA_CORPSE_QUEUE.add(event.getEntity().m_20148_());
        }
    }

    @SubscribeEvent
    public static void onServerTickRescueCorpses(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || ARENA_CORPSE_QUEUE.isEmpty()) return;
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        ServerLevel bossDim = server == null ? null : server.m_129880_(ArenaCommands.BOSS_DIM_KEY);
        if (bossDim == null) { ARENA_CORPSE_QUEUE.clear(); return; }

        for (UUID id : ARENA_CORPSE_QUEUE) {
            Entity corpse = bossDim.m_8791_(id);
            // The corpse is looked up again by UUID, so one removed since it joined is skipped.
            if (corpse == null) continue;
            holdCorpseForRespawn(server, corpse);
        }
        // The queue is cleared after one pass, so an entry that was not found is never retried.
        ARENA_CORPSE_QUEUE.clear();
    }

    /**
     * Routes a corpse found in the arena. With its owner online, the corpse is captured and held on the
     * owner until they next respawn; otherwise it is moved to the overworld spawn.
     */
    private static void holdCorpseForRespawn(final MinecraftServer server, final Entity entity) {
        UUID ownerId = CorpseCompat.ownerOf(entity);
        ServerPlayer owner = ownerId == null ? null : server.m_6846_().m_11259_(ownerId);
        // With no owner id or an offline owner, the corpse goes to the overworld spawn, centred on
        // the block by the 0.5 offsets.
        if (owner == null) {
            ServerLevel overworld = server.m_129880_(Level.f_46428_);
            // If the overworld is not loaded, the corpse stays where it is.
            if (overworld != null) {
                BlockPos spawn = overworld.m_220360_();
                CorpseCompat.relocate(entity, overworld,
                        spawn.m_123341_() + 0.5, spawn.m_123342_(), spawn.m_123343_() + 0.5);
            }
            return;
        }

        CompoundTag captured = CorpseCompat.capture(entity);
        // If capture fails, the entity is left in the arena and nothing is held.
        if (captured == null) return;

        CompoundTag ownerData = owner.getPersistentData();
        // Appends to any list already held, so several corpses can accumulate until the next
        // respawn.
        ListTag held = ownerData.m_128437_(PENDING_CORPSES_KEY, Tag.TAG_COMPOUND);
        held.add(captured);
        ownerData.m_128365_(PENDING_CORPSES_KEY, held);
        LOGGER.info("Holding {}'s arena corpse until they respawn.", ownerId);
    }

    /**
     * On respawn, re-spawns every held corpse at the player's position.
     */
    private static void restorePendingCorpses(ServerPlayer player) {
        CompoundTag data = player.getPersistentData();
        if (!data.m_128441_(PENDING_CORPSES_KEY)) return;
        ListTag held = data.m_128437_(PENDING_CORPSES_KEY, Tag.TAG_COMPOUND);
        // The key is removed before spawning; corpses whose spawn fails are put back for the next
        // respawn.
        data.m_128473_(PENDING_CORPSES_KEY);

        int restored = 0;
        ListTag failed = new ListTag();
        for (int i = 0; i < held.size(); i++) {
            if (CorpseCompat.spawn(player.m_284548_(), player.m_20185_(), player.m_20186_(), player.m_20189_(),
                    held.m_128728_(i))) {
                restored++;
            } else {
                failed.add(held.m_128728_(i));
            }
        }
        if (!failed.isEmpty()) data.m_128365_(PENDING_CORPSES_KEY, failed);
        if (restored > 0) {
            player.m_213846_(Component.m_237113_(
                    "§e[⚔] §fYour §6corpse§f was recovered from the arena."));
        }
    }

    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        // A queued corpse's level is gone with the server — drop the reference across the restart.
        ARENA_CORPSE_QUEUE.clear();
        PENDING_CAPTURES.clear();
    }

    private static void restorePendingCrystals(ServerPlayer player) {
        CompoundTag data = player.getPersistentData();
        if (!data.m_128441_(PENDING_CRYSTALS_KEY)) return;
        ListTag list = data.m_128437_(PENDING_CRYSTALS_KEY, Tag.TAG_COMPOUND);
        // The key is removed before the availability check, so stored crystals are discarded if
        // the compat is unavailable at respawn.
        data.m_128473_(PENDING_CRYSTALS_KEY);
        if (!EnigmaticLegacyCompat.isAvailable()) return;

        ServerLevel level = player.m_284548_();
        ListTag failed = new ListTag();
        for (int i = 0; i < list.size(); i++) {
            ItemStack stack = ItemStack.m_41712_(list.m_128728_(i));
            // Crystals spawn one block above the respawned player's feet; one that fails is kept.
            if (!EnigmaticLegacyCompat.spawnCrystal(level, player.m_20185_(), player.m_20186_() + 1.0, player.m_20189_(),
                    player.m_20148_(), stack)) failed.add(list.m_128728_(i));
        }
        if (!failed.isEmpty()) data.m_128365_(PENDING_CRYSTALS_KEY, failed);
    }
}
