/*
 * Moves players between their home world and a slot of the arena dimension, taking nearby owned or
 * bound mobs along. Three commands drive it: two teleport the player in, and one starts a leave
 * channel that only writes flags into the player's persistent data. Entering saves a return point,
 * claims a slot through ArenaInstances and lands the player at that slot's centre. teleportBack
 * releases the slot, reads the saved point back and falls back to the overworld spawn if it
 * cannot. Both directions collect companions around the player before the player moves, then send
 * them through ArenaTeleporter to the same coordinates.
 */
package com.wellevo.armageddon_boss_dimensions;

import com.mojang.brigadier.CommandDispatcher;

import java.util.List;
import java.util.function.Function;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.portal.PortalInfo;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.util.ITeleporter;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public class ArenaCommands {
    /**
     * Key for arena_dim in this mod's namespace. ResourceKey instances are interned, so the == and
     * != checks against it here and in the other classes compare identity reliably.
     */
    public static final ResourceKey<Level> BOSS_DIM_KEY = ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("armageddon_boss_dimensions", "arena_dim"));

    /**
     * Blocks added on every side of the player's bounding box when gatherCompanions looks for mobs
     * to bring along, both when entering and when leaving.
     */
    public static final double LEAVE_GATHER_RADIUS = 4.0;
    public static final double WARP_GATHER_RADIUS = 8.0;

    @SubscribeEvent public static void onRegisterCommands(RegisterCommandsEvent event) {
        CommandDispatcher<CommandSourceStack> dispatcher = event.getDispatcher();

        // Returns 1 when the source entity is a ServerPlayer and 0 otherwise, so a source without
        // a player entity does nothing.
        dispatcher.register(Commands.m_82127_("enterarena")
                .requires(source -> true)
                .executes(context -> {
                    Entity sourceEntity = context.getSource().m_81373_();
                    if (sourceEntity instanceof ServerPlayer player) {
                        teleportToArena(player);
                        return 1;
                    }
                    return 0;
                }));

        // Same path as enterarena, but only sources passing the level-2 permission check may run
        // it.
        dispatcher.register(Commands.m_82127_("enterarena_bypass")
                .requires(source -> source.m_6761_(2))
                .executes(context -> {
                    Entity sourceEntity = context.getSource().m_81373_();
                    if (sourceEntity instanceof ServerPlayer player) {
                        teleportToArena(player);
                        return 1;
                    }
                    return 0;
                }));

        // Only starts the channel; the player is not moved here.
        dispatcher.register(Commands.m_82127_("leavearena")
                .requires(source -> true)
                .executes(context -> {
                    Entity sourceEntity = context.getSource().m_81373_();
                    if (sourceEntity instanceof ServerPlayer player) {
                        startLeaveChannel(player);
                        return 1;
                    }
                    return 0;
                }));
    }

    /**
     * Refuses outside the arena dimension. It also ignores the call while ArmageddonLeaving or
     * ArmageddonChanneling is already set, so a repeated leave command cannot restart the tick
     * counter or move the recorded start position.
     */
    public static void startLeaveChannel(ServerPlayer player) {
        if (player.m_284548_().m_46472_() != BOSS_DIM_KEY) {
            player.m_213846_(Component.m_237113_("§cYou are not in the Arena!"));
            return;
        }
        CompoundTag pd = player.getPersistentData();
        if (pd.m_128471_("ArmageddonLeaving") || pd.m_128471_("ArmageddonChanneling")) return;

        // A flag, a counter starting at 0 and the player's current position are kept in persistent
        // data; nothing in this method advances or clears them.
        pd.m_128379_("ArmageddonLeaving", true);
        pd.m_128405_("ArmageddonLeaveTicks", 0);
        pd.m_128347_("ArmageddonLeaveStartX", player.m_20185_());
        pd.m_128347_("ArmageddonLeaveStartY", player.m_20186_());
        pd.m_128347_("ArmageddonLeaveStartZ", player.m_20189_());

        ArenaSummonBlocker.playModSound(player.m_284548_(), player.m_20185_(), player.m_20186_(), player.m_20189_(),
                "minecraft", "block.respawn_anchor.charge", 1.0F, 0.8F);
    }

    /**
     * Not a pure query: seatOrClaim seats the player and allocates a fresh instance if needed.
     * With instance 3 the result is x = 3 * 2000 + 0.5 = 6000.5, y from the active arena's spawnY,
     * and z = 0.5.
     */
    public static Vec3 arenaCenter(ServerPlayer player) {
        int id = ArenaInstances.seatOrClaim(player);
        return new Vec3(ArenaInstances.centerX(id) + 0.5, ArenaRegistry.getActive().spawnY(), 0.5);
    }

    /**
     * Starts four blocks above floor(fromY) and steps down one block at a time for at most 24
     * blocks. It returns the top face (block y + 1) of the first block with a non-empty collision
     * shape. Example: fromY 64.3 starts at 68; if 68 to 64 are empty and 63 is solid, the result
     * is 64.0. If all 24 are empty, fromY comes back unchanged.
     */
    public static double surfaceY(ServerLevel level, double x, double z, double fromY) {
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos(Mth.m_14107_(x), Mth.m_14107_(fromY) + 4, Mth.m_14107_(z));
        for (int i = 0; i < 24; i++) {
            if (!level.m_8055_(pos).m_60812_(level, pos).m_83281_()) return pos.m_123342_() + 1.0;
            pos.m_122184_(0, -1, 0);
        }
        return fromY;
    }

    public static void teleportToArena(ServerPlayer player) {
        // Entering from inside the arena would overwrite the saved return point with an arena
        // position, so that case is refused first.
        if (player.m_284548_().m_46472_() == BOSS_DIM_KEY) {
            player.m_213846_(Component.m_237113_("§cYou are already in the Arena!"));
            return;
        }
        ServerLevel targetLevel = player.f_8924_.m_129880_(BOSS_DIM_KEY);
        if (targetLevel == null) {
            player.m_213846_(Component.m_237113_("§cBoss Arena dimension not found.. this should NOT be happening. Make sure to report it."));
            return;
        }

        // The return point is written before anything moves, while the player is still in the
        // source dimension.
        CompoundTag pd = player.getPersistentData();
        rememberReturnPoint(player, pd);

        int id = ArenaInstances.seatOrClaim(player);
        double targetX = ArenaInstances.centerX(id) + 0.5;
        double targetY = ArenaRegistry.getActive().spawnY();
        // Collected now because gatherCompanions searches the player's current level around their
        // bounding box; after the teleport it would search the arena instead.
        List<LivingEntity> companions = gatherCompanions(player);

        player.m_284548_().m_8767_(ParticleTypes.f_123760_,
                player.m_20185_(), player.m_20186_() + 1, player.m_20189_(), 40, 0.5, 1.0, 0.5, 1.0);
        player.m_8999_(targetLevel, targetX, targetY, 0.5, 0, 0);
        player.f_19789_ = 0;
        player.m_7292_(new MobEffectInstance(MobEffects.f_216964_, 60, 0, false, false));

        // Hold the player in place while their instance is not generated yet or still busy.
        if (!ArenaInstances.isGenerated(id) || ArenaWorldWorker.isBusy(id)) {
            ArenaSummonBlocker.holdOnArrival(player, targetY);
        }
        targetLevel.m_8767_(ParticleTypes.f_123760_,
                targetX, targetY + 1, 0.5, 60, 0.5, 1.0, 0.5, 1.0);
        ArenaSummonBlocker.playModSound(targetLevel, targetX, targetY + 1, 0.5, "minecraft", "block.portal.travel", 0.4F, 1.0F);
        // Companions land on the same fixed point as the player, not at their own offsets.
        moveCompanions(companions, targetLevel, targetX, targetY, 0.5);
    }

    public static void teleportBack(ServerPlayer player) {
        CompoundTag pd = player.getPersistentData();

        // The seat is released before anything else, so this also happens on the early return
        // below.
        ArenaInstances.leave(player);

        ServerLevel targetLevel = null;
        double x = 0, y = 0, z = 0;
        float yaw = 0, pitch = 0;
        // A missing saved location, or one whose dimension no longer resolves, leaves targetLevel
        // null and triggers the spawn fallback.
        if (pd.m_128441_("ArmageddonPrevLocation")) {
            CompoundTag loc = pd.m_128469_("ArmageddonPrevLocation");
            targetLevel = resolveLevel(player, loc.m_128461_("Dimension"));
            x = loc.m_128459_("X"); y = loc.m_128459_("Y"); z = loc.m_128459_("Z");
            yaw = loc.m_128457_("Yaw"); pitch = loc.m_128457_("Pitch");
        }
        if (targetLevel == null) {
            targetLevel = player.f_8924_.m_129880_(Level.f_46428_);
            // If the overworld itself is unavailable, the player stays where they are and
            // ArmageddonPrevLocation is kept.
            if (targetLevel == null) return;
            BlockPos sp = targetLevel.m_220360_();
            // Uses the centre of the spawn block, one block up. For example, spawn at (10, 70, -5)
            // gives (10.5, 71, -4.5).
            x = sp.m_123341_() + 0.5; y = sp.m_123342_() + 1; z = sp.m_123343_() + 0.5;
            // No usable return point: fall back to the overworld spawn.
            player.m_213846_(Component.m_237113_("§eTeleported to Overworld Spawn (Fail-safe)!"));
        }

        List<LivingEntity> companions = gatherCompanions(player);

        player.m_284548_().m_8767_(ParticleTypes.f_123760_,
                player.m_20185_(), player.m_20186_() + 1, player.m_20189_(), 40, 0.5, 1.0, 0.5, 1.0);
        player.m_8999_(targetLevel, x, y, z, yaw, pitch);
        player.f_19789_ = 0;
        targetLevel.m_8767_(ParticleTypes.f_123760_, x, y + 1, z, 40, 0.5, 1.0, 0.5, 1.0);
        player.m_7292_(new MobEffectInstance(MobEffects.f_216964_, 40, 0, false, false));
        ArenaSummonBlocker.playModSound(targetLevel, x, y + 1, z, "minecraft", "entity.enderman.teleport", 1.0F, 0.8F);
        moveCompanions(companions, targetLevel, x, y, z);

        // Cleared only after a completed move, so the next entry records a fresh point.
        pd.m_128473_("ArmageddonPrevLocation");
    }

    /**
     * Returns null in two cases: when the stored string is not a valid resource location (the
     * constructor throws), and when the server has no level for that key.
     */
    private static ServerLevel resolveLevel(ServerPlayer player, String dimension) {
        try {
            return player.f_8924_.m_129880_(ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation(dimension)));
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Stores the dimension id, full position and rotation under ArmageddonPrevLocation, replacing
     * any earlier entry; teleportBack reads the same keys.
     */
    private static void rememberReturnPoint(ServerPlayer player, CompoundTag pd) {
        CompoundTag loc = new CompoundTag();
        loc.m_128359_("Dimension", player.m_284548_().m_46472_().m_135782_().toString());
        loc.m_128347_("X", player.m_20185_());
        loc.m_128347_("Y", player.m_20186_());
        loc.m_128347_("Z", player.m_20189_());
        loc.m_128350_("Yaw", player.m_146908_());
        loc.m_128350_("Pitch", player.m_146909_());
        pd.m_128365_("ArmageddonPrevLocation", loc);
    }

    /**
     * The search box is the player's bounding box grown by 4 blocks per side, in the player's
     * current level, filtered through isCompanion for this player.
     */
    private static List<LivingEntity> gatherCompanions(ServerPlayer player) {
        AABB checkArea = player.m_20191_().m_82400_(LEAVE_GATHER_RADIUS);
        return player.m_284548_().m_6443_(LivingEntity.class, checkArea, entity -> isCompanion(entity, player));
    }

    /**
     * True for an entity passing m_6084_ that is either ownable with this player's UUID as owner,
     * or a Mob whose m_21524_ is this player.
     */
    public static boolean isCompanion(Entity entity, Player player) {
        return entity.m_6084_() && (
                entity instanceof OwnableEntity owned && player.m_20148_().equals(owned.m_21805_())
                        || entity instanceof Mob mob && mob.m_21524_() == player);
    }

    /**
     * Each companion changes dimension on its own, through a new ArenaTeleporter carrying the
     * destination point.
     */
    private static void moveCompanions(List<LivingEntity> companions, ServerLevel destination, double x, double y, double z) {
        for (LivingEntity entity : companions) {
            entity.changeDimension(destination, new ArenaTeleporter(x, y, z));
        }
    }

    /**
     * Places an entity at a fixed point rather than searching for or building a portal.
     */
    public static class ArenaTeleporter implements ITeleporter {
        private final double x, y, z;

        public ArenaTeleporter(double x, double y, double z) {
            this.x = x;
            this.y = y;
            this.z = z;
        }

        @Override
        public PortalInfo getPortalInfo(Entity entity, ServerLevel destWorld, Function<ServerLevel, PortalInfo> defaultPortalInfo) {
            // The default portal info is ignored; velocity and rotation are carried over from the
            // entity unchanged.
            return new PortalInfo(new Vec3(x, y, z), entity.m_20184_(), entity.m_146908_(), entity.m_146909_());
        }

        @Override
        public Entity placeEntity(Entity entity, ServerLevel currentWorld, ServerLevel destWorld, float yaw, Function<Boolean, Entity> repositionEntity) {
            // Passing false tells Forge's repositioning not to create a portal at the destination.
            return repositionEntity.apply(false);
        }
    }
}
