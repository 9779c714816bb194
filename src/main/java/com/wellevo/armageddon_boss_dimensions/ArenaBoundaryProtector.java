/*
 * Keeps players, mobs, dropped items and experience orbs in the boss dimension inside the box of
 * their own arena instance. The player tick handler counts down a per-player cooldown stored in
 * persistent data and skips players held on arrival. Every few ticks it resolves the player's
 * seat, claiming and generating one if needed, and teleports the player to that instance's centre
 * if they are outside its box. The level tick handler builds boxes only for seats held by players
 * present in the level, then returns loose entities outside them. The join handler lowers falling
 * blocks that appear above the arena ceiling.
 */
package com.wellevo.armageddon_boss_dimensions;

import com.wellevo.armageddon_boss_dimensions.compat.CorpseCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public class ArenaBoundaryProtector {
    /**
     * The box's top edge is lowered by this amount and then every side is grown by it, so the box
     * reaches from one block below FLOOR_Y up to FLOOR_Y plus the arena height, and one block past
     * each horizontal edge.
     */
    private static final double BOUNDARY_SLACK = 1.0;

    // Check intervals, in ticks.
    private static final int PLAYER_CHECK_INTERVAL = 4;
    private static final int SWEEP_INTERVAL = 5;

    /**
     * Set to BOUNDARY_GRACE_TICKS on a pull-back and reduced by one on each player tick; no
     * containment check runs while it is positive.
     */
    public static final String COOLDOWN_KEY = "ArmageddonBoundaryCooldown";
    /** Ticks after a pull-back during which the player is not checked again. */
    public static final int BOUNDARY_GRACE_TICKS = 20;

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Runs only in the START phase and only on the server side.
        if (event.phase != TickEvent.Phase.START || event.player.m_9236_().m_5776_()) {
            return;
        }
        if (!(event.player instanceof ServerPlayer player)) {
            return;
        }
        if (player.m_284548_().m_46472_() != ArenaCommands.BOSS_DIM_KEY) {
            return;
        }

        CompoundTag persistent = player.getPersistentData();
        int cooldown = persistent.m_128451_(COOLDOWN_KEY);
        // The countdown runs on every tick, not only on check ticks, so a 20-tick grace lasts
        // exactly 20 player ticks.
        if (cooldown > 0) {
            persistent.m_128405_(COOLDOWN_KEY, cooldown - 1);
            return;
        }
        // Players held on arrival are not checked.
        if (persistent.m_128471_(ArenaSummonBlocker.ARRIVAL_HOLD_KEY)) {
            return;
        }
        // From here on, work runs only on ticks where this counter is a multiple of
        // PLAYER_CHECK_INTERVAL, which is one tick in four.
        if (player.f_19797_ % PLAYER_CHECK_INTERVAL != 0) return;

        // Containment follows the player's seat; standing inside another instance joins it.
        int seat = ArenaInstances.seatOf(player);
        int resident = ArenaInstances.instanceAt(player.m_20185_());
        // A positive result means the player stands inside a different instance, so they are moved
        // into that instance instead of being pulled back to their old seat.
        if (resident > 0 && resident != seat) {
            ArenaInstances.join(player, resident);
            seat = resident;
        }
        // Zero or a negative value means no seat, so one is claimed and generated before any box
        // is built for it.
        if (seat <= 0) {
            seat = ArenaInstances.seatOrClaim(player);
            DimensionLoadEvents.ensureArenaGenerated(player.m_284548_(), seat);
        }
        AABB bounds = arenaBox(player.m_284548_(), seat);
        // With no known arena height there is no box, and the player is left where they are.
        if (bounds == null || bounds.m_82393_(player.m_20185_(), player.m_20186_(), player.m_20189_())) return;

        pullBackToArena(player, seat);
    }

    /**
     * Every few ticks, mobs, dropped items and experience orbs that left their arena's
     * box are teleported back to its centre.
     */
    @SubscribeEvent
    public static void onLevelTick(TickEvent.LevelTickEvent event) {
        if (event.phase != TickEvent.Phase.END || event.level.m_5776_()) return;
        if (event.level.m_46472_() != ArenaCommands.BOSS_DIM_KEY) return;
        if (!(event.level instanceof ServerLevel level)) return;
        // Sweeps every fifth game tick, and only while at least one player is in the level.
        if (level.m_46467_() % SWEEP_INTERVAL != 0) return;
        if (level.m_6907_().isEmpty()) return;

        // Only arenas with a seated player are swept.
        Map<Integer, AABB> boxes = new HashMap<>();
        for (ServerPlayer p : level.m_6907_()) {
            int seat = ArenaInstances.seatOf(p);
            // Each seat gets one box, even when several players share it.
            if (seat > 0 && !boxes.containsKey(seat)) {
                AABB b = arenaBox(level, seat);
                if (b != null) boxes.put(seat, b);
            }
        }
        if (boxes.isEmpty()) return;

        // Strays are collected first and teleported in a second loop; the lists are created only
        // when a stray is found, so a sweep with none returns here without allocating.
        List<Entity> drifters = null;
        List<Integer> homes = null;
        for (Entity entity : level.m_8583_()) {
            if (!needsContainment(entity)) continue;
            int instance = instanceOf(entity, boxes.keySet());
            AABB bounds = boxes.get(instance);
            // No box means the entity's instance is 0 or has no seated player present, and such
            // entities are not moved.
            if (bounds == null) continue;
            if (bounds.m_82393_(entity.m_20185_(), entity.m_20186_(), entity.m_20189_())) continue;
            if (drifters == null) { drifters = new ArrayList<>(4); homes = new ArrayList<>(4); }
            drifters.add(entity);
            homes.add(instance);
        }
        if (drifters == null) return;

        // Every stray goes to the same height and to z 0.5; instances differ only in their x
        // centre.
        double y = ArenaRegistry.getActive().spawnY() + 0.2;
        for (int i = 0; i < drifters.size(); i++) {
            int instance = homes.get(i);
            returnToArena(level, drifters.get(i), ArenaInstances.centerX(instance) + 0.5, y, 0.5);
        }
    }

    /** Falling blocks that spawn above the arena ceiling are moved down to it. */
    @SubscribeEvent
    public static void onEntityJoinLevel(EntityJoinLevelEvent event) {
        if (event.getLevel().m_5776_()) return;
        if (event.getLevel().m_46472_() != ArenaCommands.BOSS_DIM_KEY) return;
        if (!(event.getEntity() instanceof FallingBlockEntity falling)) return;
        // The ceiling is two blocks below the top of the arena height; with height 33 it is
        // FLOOR_Y plus 31.
        int ceiling = ceilingY((ServerLevel) event.getLevel());
        if (falling.m_20186_() <= ceiling) return;
        falling.m_7678_(falling.m_20185_(), ceiling, falling.m_20189_(), falling.m_146908_(), falling.m_146909_());
        // m_31959_ receives the block position the entity has after the move.
        falling.m_31959_(falling.m_20183_());
    }

    private static boolean needsContainment(Entity entity) {
        // Only mobs, item entities and experience orbs are contained, and only those that pass
        // m_6084_.
        if (!(entity instanceof Mob) && !(entity instanceof ItemEntity)
                && !(entity instanceof ExperienceOrb)) return false;
        // Corpses are left where they lie.
        return entity.m_6084_() && !CorpseCompat.isCorpse(entity);
    }

    /**
     * The instance an entity belongs to: its tag if it has one, else the instance at its
     * position, else the nearest live instance along x.
     */
    private static int instanceOf(Entity entity, Set<Integer> live) {
        // A tag takes priority over position, so a tagged entity is returned to its tagged
        // instance even when it stands inside another one.
        int tagged = ArenaSummonBlocker.taggedInstance(entity);
        if (tagged > 0) return tagged;
        int physical = ArenaInstances.instanceAt(entity.m_20185_());
        if (physical > 0) return physical;
        int nearest = 0;
        // Starting at 1000 means an entity 1000 or more blocks along x from every live centre gets
        // instance 0 and is not moved.
        double best = 1000;
        for (int instance : live) {
            double dx = Math.abs(entity.m_20185_() - ArenaInstances.centerX(instance));
            if (dx < best) { best = dx; nearest = instance; }
        }
        return nearest;
    }

    private static AABB arenaBox(ServerLevel level, int seat) {
        Vec3i size = ArenaRegistry.activeSize(level);
        // A height of 0 is treated as no arena size being known.
        if (size.m_123342_() == 0) return null;
        BlockPos corner = ArenaRegistry.getActive().placementCorner(ArenaInstances.centerX(seat), size);
        // Arenas are placed with their base at y 95.
        return new AABB(
                corner.m_123341_(), ArenaRegistry.FLOOR_Y, corner.m_123343_(),
                corner.m_123341_() + size.m_123341_(), ArenaRegistry.FLOOR_Y + size.m_123342_() - BOUNDARY_SLACK,
                corner.m_123343_() + size.m_123343_()
        ).m_82400_(BOUNDARY_SLACK);
    }

    /** Highest y a falling block may start from; unlimited when no arena size is known. */
    private static int ceilingY(ServerLevel level) {
        Vec3i size = ArenaRegistry.activeSize(level);
        return size.m_123342_() == 0 ? Integer.MAX_VALUE : ArenaRegistry.FLOOR_Y + size.m_123342_() - 2;
    }

    /** Teleports the player back to the centre of their arena. */
    private static void pullBackToArena(ServerPlayer player, int seat) {
        ServerLevel arenaLevel = player.m_284548_();
        double x = ArenaInstances.centerX(seat) + 0.5;
        // A generated arena places the player on the surface found at its centre; otherwise the
        // configured spawn height is used and the player is held on arrival.
        double y = ArenaInstances.isGenerated(seat)
                ? ArenaCommands.surfaceY(arenaLevel, x, 0.5, ArenaRegistry.getActive().spawnY())
                : ArenaRegistry.getActive().spawnY();
        player.m_20256_(Vec3.f_82478_);
        player.f_19812_ = true;
        player.f_19789_ = 0f;
        // The cooldown is stored before the teleport, so the next 20 ticks skip the check while
        // the new position settles.
        player.getPersistentData().m_128405_(COOLDOWN_KEY, BOUNDARY_GRACE_TICKS);
        player.f_8906_.m_9774_(x, y, 0.5, player.m_146908_(), player.m_146909_());
        player.f_8906_.m_9953_();
        // An arena that is not generated yet holds the player on arrival.
        if (!ArenaInstances.isGenerated(seat)) {
            ArenaSummonBlocker.holdOnArrival(player, y);
        }
        arenaLevel.m_8767_(ParticleTypes.f_123760_, x, y + 1, 0.5, 30, 0.5, 0.5, 0.5, 1.0);
        ArenaSummonBlocker.playModSound(arenaLevel, x, y + 1, 0.5, "minecraft", "entity.enderman.teleport", 0.8f, 1.0f);
        // Effect lasts 20 ticks at amplifier 0, with both boolean flags false.
        player.m_7292_(new MobEffectInstance(MobEffects.f_216964_, 20, 0, false, false));
        player.m_213846_(Component.m_237113_("\u00a7c[\u2694] Leaving is not permitted. Returning to the arena."));
    }

    /** Teleports a stray entity back into its arena. */
    private static void returnToArena(ServerLevel level, Entity entity, double x, double y, double z) {
        entity.m_20256_(Vec3.f_82478_);
        entity.f_19812_ = true;
        entity.f_19789_ = 0f;
        entity.m_6021_(x, y, z);
        level.m_8767_(ParticleTypes.f_123760_, x, y + 1, z, 20, 0.5, 0.5, 0.5, 1.0);
        // Only mobs trigger the teleport sound; items and orbs are moved with particles alone.
        if (entity instanceof Mob) {
            ArenaSummonBlocker.playModSound(level, x, y + 1, z, "minecraft", "entity.enderman.teleport", 0.8f, 1.0f);
        }
    }
}
