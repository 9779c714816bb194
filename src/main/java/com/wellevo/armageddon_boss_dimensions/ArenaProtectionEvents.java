/*
 * Forge event handlers that keep the arena dimension intact and free of stray mobs. Player block
 * breaking and placing is cancelled only inside instance footprints found through
 * ArenaInstances.instanceAt. Mob griefing, mob block destruction and explosion block damage are
 * stopped anywhere in the dimension. Use of the listed item and chorus fruit teleports are
 * cancelled there too, and natural spawning is denied by a position check, with spawn-type
 * filtering as a second stage.
 */
package com.wellevo.armageddon_boss_dimensions;

import java.util.EnumSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraftforge.event.entity.EntityMobGriefingEvent;
import net.minecraftforge.event.entity.EntityTeleportEvent;
import net.minecraftforge.event.entity.living.LivingDestroyBlockEvent;
import net.minecraftforge.event.entity.living.LivingEntityUseItemEvent;
import net.minecraftforge.event.entity.living.MobSpawnEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.event.level.ExplosionEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public class ArenaProtectionEvents {
    /**
     * Half-width in z of the protected footprint; the x extent comes from
     * ArenaInstances.instanceAt.
     */
    private static final int PROTECTED_RADIUS = 100;
    /**
     * Only these spawn types are cancelled in onFinalizeSpawn; others, such as COMMAND or
     * SPAWN_EGG, still go through.
     */
    private static final Set<MobSpawnType> UNWANTED_ARENA_SPAWNS = EnumSet.of(
            MobSpawnType.NATURAL,
            MobSpawnType.CHUNK_GENERATION,
            MobSpawnType.STRUCTURE,
            MobSpawnType.PATROL,
            MobSpawnType.EVENT);

    // Map / terrain protection.
    @SubscribeEvent public static void onBlockBreak(BlockEvent.BreakEvent event) {
        Player player = event.getPlayer();
        // Breaks without a player are not handled here.
        if (player == null) return;
        // Players passing m_7500_ are exempt from protection.
        if (player.m_7500_()) return;
        if (isProtectedArenaArea(event.getLevel(), event.getPos())) event.setCanceled(true);
    }

    @SubscribeEvent public static void onBlockPlace(BlockEvent.EntityPlaceEvent event) {
        if (!(event.getEntity() instanceof Player player)) return;
        if (player.m_7500_()) return;
        if (isProtectedArenaArea(event.getLevel(), event.getPos())) event.setCanceled(true);
    }

    @SubscribeEvent public static void onMobGriefing(EntityMobGriefingEvent event) {
        if (event.getEntity() == null) return;
        if (event.getEntity().m_9236_().m_46472_() != ArenaCommands.BOSS_DIM_KEY) return;
        event.setResult(Event.Result.DENY);
    }

    @SubscribeEvent public static void onLivingDestroyBlock(LivingDestroyBlockEvent event) {
        if (event.getEntity().m_9236_().m_46472_() != ArenaCommands.BOSS_DIM_KEY) return;
        event.setCanceled(true);
    }

    @SubscribeEvent public static void onExplosionDetonate(ExplosionEvent.Detonate event) {
        if (event.getLevel().m_46472_() != ArenaCommands.BOSS_DIM_KEY) return;
        // Only the block list is emptied, so the explosion still happens and can still affect
        // entities, but it destroys no blocks.
        event.getAffectedBlocks().clear();
    }

    // Item bans.
    @SubscribeEvent public static void onUseItem(LivingEntityUseItemEvent.Start event) {
        // Cancelling at the start event stops the use before it begins.
        if (!isBannedInArena(event.getEntity(), event.getItem())) return;
        event.setCanceled(true);
        if (event.getEntity() instanceof ServerPlayer player) {
            player.m_5661_(Component.m_237113_("§c[⚔] Chorus fruit is banned in the arena."), true);
        }
    }

    /**
     * Cancels the teleport itself, independent of the item-use check above.
     */
    @SubscribeEvent public static void onChorusTeleport(EntityTeleportEvent.ChorusFruit event) {
        if (event.getEntity().m_9236_().m_46472_() != ArenaCommands.BOSS_DIM_KEY) return;
        event.setCanceled(true);
    }

    // Mob suppression: natural spawning is denied everywhere in the arena dimension.
    @SubscribeEvent public static void onNaturalSpawnPositionCheck(MobSpawnEvent.PositionCheck event) {
        if (isArena(event.getLevel())) event.setResult(Event.Result.DENY);
    }

    // Second line of defence: cancel unwanted spawn types that get past the position check.
    @SubscribeEvent public static void onFinalizeSpawn(MobSpawnEvent.FinalizeSpawn event) {
        // The set lookup runs before the dimension check, so most spawn types return at once.
        if (!UNWANTED_ARENA_SPAWNS.contains(event.getSpawnType())) return;
        if (isArena(event.getLevel())) event.setCanceled(true);
    }

    // Internal stuff.
    private static boolean isArena(ServerLevelAccessor level) {
        return level.m_6018_().m_46472_() == ArenaCommands.BOSS_DIM_KEY;
    }

    private static boolean isBannedInArena(LivingEntity entity, ItemStack stack) {
        return stack.m_150930_(Items.f_42730_) && entity.m_9236_().m_46472_() == ArenaCommands.BOSS_DIM_KEY;
    }

    /**
     * True only for a Level in the arena dimension where |z| < 100 and x lies within 100 of a
     * positive instance centre. Example: (6050, y, -30) gives instanceAt 3 and |z| 30, so it is
     * protected; x = 50 rounds to instance 0 and is not.
     */
    private static boolean isProtectedArenaArea(LevelAccessor levelAccessor, BlockPos pos) {
        // Accessors that are not a Level are treated as unprotected.
        if (!(levelAccessor instanceof Level level)) return false;
        if (level.m_46472_() != ArenaCommands.BOSS_DIM_KEY) return false;
        return Math.abs(pos.m_123343_()) < PROTECTED_RADIUS && ArenaInstances.instanceAt(pos.m_123341_()) > 0;
    }
}
