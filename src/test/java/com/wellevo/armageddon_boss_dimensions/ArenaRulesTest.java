/*
 * Checks the rules the arena dimension enforces on players, mobs, items, blocks and spawns, using
 * one shared game started once for the class. Players are seated through /enterarena and then wait
 * out the arrival hold. The tests move entities directly, post Forge events on the bus, or remove
 * and re-add players. They read the outcomes from positions, chat and action bar lines, persistent
 * data keys and the ArenaInstances and ArenaWorldWorker queries. Seats and built instances persist
 * across tests, so each test uses its own player names and reads its players' seat numbers back
 * instead of assuming them.
 */
package com.wellevo.armageddon_boss_dimensions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.UUID;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.main.IntegratedGame;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityMobGriefingEvent;
import net.minecraftforge.event.entity.EntityTeleportEvent;
import net.minecraftforge.event.entity.living.LivingDestroyBlockEvent;
import net.minecraftforge.event.entity.living.LivingEntityUseItemEvent;
import net.minecraftforge.event.entity.living.MobSpawnEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.event.level.ExplosionEvent;
import net.minecraftforge.eventbus.api.Event;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ArenaRulesTest {
    static IntegratedGame game;
    static ServerLevel arena;
    /**
     * FLOOR is the default state of f_50706_, the block expected at y 96 under the centre of a
     * built instance.
     */
    static final BlockState FLOOR = Blocks.f_50706_.m_49966_();

    @BeforeAll static void start() {
        game = Games.start(ArenaRulesTest.class);
        arena = Games.arena(game);
    }

    @AfterAll static void stop() { game.stop(); }

    /** A new player takes /enterarena and is released onto the built arena floor. */
    static ServerPlayer enter(String name) {
        ServerPlayer player = game.join(name);
        game.type(player, "/enterarena");
        Games.tickUntil(game, () -> !player.getPersistentData().m_128471_("ArmageddonArrivalHold"), 400);
        return player;
    }

    /** The player logs in, placed in the arena dimension at x as its saved data says. */
    static ServerPlayer login(GameProfile profile, double x) {
        // Creates the player directly in the arena level and positions it before placeNewPlayer.
        // Login handling therefore sees an arena position at y 97, z 0.5.
        ServerPlayer player = new ServerPlayer(game.server, arena, profile);
        player.m_7678_(x, 97, 0.5, 0, 0);
        game.server.m_6846_().placeNewPlayer(player);
        return player;
    }

    static ServerPlayer respawned(ServerPlayer dead) {
        // Death replaces the player object, so the wait ends once the player list maps the UUID to
        // a different object, within 40 ticks. That new object is then returned.
        Games.tickUntil(game, () -> game.server.m_6846_().m_11259_(dead.m_20148_()) != dead, 40);
        return game.server.m_6846_().m_11259_(dead.m_20148_());
    }

    /**
     * Adds 0.5 to centerX to get the middle of the centre block, the x that pull-backs and seating
     * land on; a centerX of 2000 gives 2000.5.
     */
    static double centre(int instance) { return ArenaInstances.centerX(instance) + 0.5; }

    static List<Double> pos(Entity e) { return List.of(e.m_20185_(), e.m_20186_(), e.m_20189_()); }

    /**
     * Forge's post returns true when a listener cancelled the event, so assertTrue(posted(...))
     * means the arena refused the action.
     */
    static boolean posted(Event event) { return MinecraftForge.EVENT_BUS.post(event); }

    @Test void boundaryPullsBackAfterTheGraceJoinsTheInstanceStoodInAndSeatsTheSeatless() {
        ServerPlayer host = enter("Host");
        ServerPlayer player = enter("Roamer");
        double cx = centre(ArenaInstances.seatOf(player));

        // A point 50 blocks east of the centre lies outside the instance. The pull-back must
        // happen within 24 ticks and return the player to the exact centre at y 97, with the
        // warning line in chat.
        player.m_6021_(cx + 50, 97, 0.5);
        Games.tickUntil(game, () -> player.m_20185_() == cx, 24);
        assertEquals(List.of(cx, 97.0, 0.5), pos(player));
        assertEquals("§c[⚔] Leaving is not permitted. Returning to the arena.", player.chat.get(player.chat.size() - 1));
        // For 20 ticks after a pull-back the player is not checked, so y 140 survives those ticks
        // and is only corrected within the next 4.
        player.m_6021_(cx, 140, 0.5);
        game.tick(20);
        assertEquals(140.0, player.m_20186_(), "unchecked for 20 ticks after a pull-back");
        Games.tickUntil(game, () -> player.m_20186_() == 97.0, 4);

        int hostSeat = ArenaInstances.seatOf(host);
        // Standing 10 blocks from the host's centre moves the player's seat to the host's instance
        // without teleporting them.
        player.m_6021_(centre(hostSeat) + 10, 97, 0.5);
        Games.tickUntil(game, () -> ArenaInstances.seatOf(player) == hostSeat, 24);
        assertEquals(centre(hostSeat) + 10, player.m_20185_());

        // Removing the instance id entry leaves the player without a seat. At x 500.5 they claim a
        // fresh seat that differs from the host's, are moved to its centre and are held until it
        // is built.
        player.getPersistentData().m_128473_("ArmageddonInstanceId");
        player.m_6021_(500.5, 97, 0.5);
        Games.tickUntil(game, () -> ArenaInstances.seatOf(player) > 0, 4);
        int claimed = ArenaInstances.seatOf(player);
        assertNotEquals(hostSeat, claimed);
        assertEquals(List.of(centre(claimed), 97.0, 0.5), pos(player));
        assertTrue(player.getPersistentData().m_128471_("ArmageddonArrivalHold"));
        Games.tickUntil(game, () -> !player.getPersistentData().m_128471_("ArmageddonArrivalHold"), 400);
        assertTrue(ArenaInstances.isGenerated(claimed));
        assertSame(FLOOR, arena.m_8055_(new BlockPos(ArenaInstances.centerX(claimed), 96, 0)));
    }

    @Test void strayMobsItemsAndOrbsReturnToTheCentreAndFallingBlocksStartAtTheCeiling() {
        double cx = centre(ArenaInstances.seatOf(enter("Warden")));
        // A mob 60 blocks off in the seated instance is pulled back. One 60 blocks off the centre
        // of the unseated instance 150 is left where it is.
        Games.Pet mob = Games.pet(arena, null, cx + 60, 97, 0.5);
        Games.Pet unseated = Games.pet(arena, null, centre(150) + 60, 97, 0.5);
        ItemEntity item = new ItemEntity(arena, cx, 97, 50, new ItemStack(Items.f_42730_));
        ExperienceOrb orb = new ExperienceOrb(arena, cx, 140, 0.5, 3);
        arena.m_7967_(item);
        arena.m_7967_(orb);
        game.tick(5);
        // After 5 ticks the mob, the item placed 50 blocks along z and the orb at y 140 all sit at
        // the centre at y 97.2.
        for (Entity e : List.of(mob, item, orb)) assertEquals(List.of(cx, 97.2, 0.5), pos(e), e.toString());
        assertEquals(centre(150) + 60, unseated.m_20185_());

        FallingBlockEntity block = new FallingBlockEntity(arena, cx, 200, 0.5, FLOOR);
        arena.m_7967_(block);
        // A falling block spawned at y 200 is placed at y 126 straight away, and its start
        // position is reset to match.
        assertEquals(126.0, block.m_20186_());
        assertEquals(block.m_20183_(), block.startPos());
    }

    @Test void theArenaRefusesSurvivalBuildingGriefingExplosionsChorusFruitAndNaturalSpawns() {
        ServerPlayer player = enter("Builder");
        BlockPos inside = new BlockPos(ArenaInstances.centerX(ArenaInstances.seatOf(player)), 96, 0);
        // Breaking or placing inside one's own instance is cancelled. A break at x 500 in the
        // arena, at the same position in the overworld, or any break in creative mode goes
        // through.
        assertTrue(posted(new BlockEvent.BreakEvent(arena, inside, FLOOR, player)));
        assertTrue(posted(new BlockEvent.EntityPlaceEvent(arena, new BlockPos(inside.m_123341_(), 97, 0), FLOOR, player)));
        assertFalse(posted(new BlockEvent.BreakEvent(arena, new BlockPos(500, 96, 0), FLOOR, player)));
        assertFalse(posted(new BlockEvent.BreakEvent(game.server.overworld(), inside, FLOOR, player)));
        player.setCreative(true);
        assertFalse(posted(new BlockEvent.BreakEvent(arena, inside, FLOOR, player)));
        player.setCreative(false);

        Games.Pet mob = Games.pet(arena, null, player.m_20185_(), 97, 0.5);
        // Mob griefing is refused through a DENY result rather than cancellation. Block
        // destruction by a living entity is cancelled, and a detonation has its affected block
        // list emptied.
        EntityMobGriefingEvent griefing = new EntityMobGriefingEvent(mob);
        posted(griefing);
        assertEquals(Event.Result.DENY, griefing.getResult());
        assertTrue(posted(new LivingDestroyBlockEvent(mob, inside, FLOOR)));
        Explosion explosion = new Explosion();
        explosion.m_46081_().add(inside);
        posted(new ExplosionEvent.Detonate(arena, explosion, List.of()));
        assertTrue(explosion.m_46081_().isEmpty());

        // Starting to eat chorus fruit is cancelled with an action bar line, and the chorus fruit
        // teleport itself is cancelled as well.
        assertTrue(posted(new LivingEntityUseItemEvent.Start(player, new ItemStack(Items.f_42730_), 32)));
        assertEquals("§c[⚔] Chorus fruit is banned in the arena.", player.actionBar.get(player.actionBar.size() - 1));
        assertTrue(posted(new EntityTeleportEvent.ChorusFruit(player, 0.5, 97, 0.5)));

        // Natural position checks are denied. FinalizeSpawn is cancelled for the five listed spawn
        // types but allowed for spawn eggs and commands.
        MobSpawnEvent.PositionCheck check = new MobSpawnEvent.PositionCheck(mob, arena, MobSpawnType.NATURAL);
        posted(check);
        assertEquals(Event.Result.DENY, check.getResult());
        for (MobSpawnType type : List.of(MobSpawnType.NATURAL, MobSpawnType.CHUNK_GENERATION, MobSpawnType.STRUCTURE,
                MobSpawnType.PATROL, MobSpawnType.EVENT)) {
            assertTrue(posted(new MobSpawnEvent.FinalizeSpawn(mob, arena, type)), type.name());
        }
        assertFalse(posted(new MobSpawnEvent.FinalizeSpawn(mob, arena, MobSpawnType.SPAWN_EGG)));
        assertFalse(posted(new MobSpawnEvent.FinalizeSpawn(mob, arena, MobSpawnType.COMMAND)));
    }

    @Test void seatsLapseAfter6000TicksAwayThenEmptyInstancesAreClearedAndDroppedOrKeptForLateJoiners() {
        ServerPlayer owner = enter("Absent");
        ServerPlayer other = enter("Crowded");
        // Cleanups queue in instance order, so the lower seat (the one dropped) is cleared first.
        int dropped = Math.min(ArenaInstances.seatOf(owner), ArenaInstances.seatOf(other));
        int kept = Math.max(ArenaInstances.seatOf(owner), ArenaInstances.seatOf(other));
        Games.Pet pet = Games.pet(arena, owner.m_20148_(), centre(dropped) + 3, 97, 0.5);
        Games.Pet stray = Games.pet(arena, null, centre(dropped) - 3, 97, 0.5);
        ItemEntity item = new ItemEntity(arena, centre(dropped), 97, 3, new ItemStack(Items.f_42730_));
        arena.m_7967_(item);
        // Both players log out on the same tick, so their seats start lapsing together.
        game.server.m_6846_().remove(owner);
        game.server.m_6846_().remove(other);

        // Both seats are still live at 5980 ticks and have lapsed by 6000.
        game.tick(5980);
        assertTrue(ArenaInstances.isLive(dropped) && ArenaInstances.isLive(kept));
        game.tick(20);
        assertFalse(ArenaInstances.isLive(dropped) || ArenaInstances.isLive(kept));

        // A heap of drops keeps the cleanup of `kept` running over several ticks.
        List<ItemEntity> heap = new java.util.ArrayList<>();
        // Adds 20000 items at the kept centre and removes the floor block at y 96, giving the
        // cleanup of kept work over several ticks. Within 60 ticks the first item is gone, while
        // the last remains and the worker is still busy.
        for (int i = 0; i < 20000; i++) heap.add(new ItemEntity(arena, centre(kept), 97, 0.5, new ItemStack(Items.f_42730_)));
        heap.forEach(arena::m_7967_);
        BlockPos floor = new BlockPos(ArenaInstances.centerX(kept), 96, 0);
        arena.m_7731_(floor, Blocks.f_50016_.m_49966_(), 3);
        Games.tickUntil(game, () -> heap.get(0).m_213877_(), 60);
        assertTrue(ArenaWorldWorker.isBusy(kept) && !heap.get(19999).m_213877_());

        // Cleanup of the dropped instance sent the owned pet to the overworld at (0.5, 65, 0.5)
        // and removed the ownerless mob and the item. It also left the instance marked as not
        // generated.
        assertSame(game.server.overworld(), pet.m_9236_());
        assertEquals(List.of(0.5, 65.0, 0.5), pos(pet));
        assertTrue(stray.m_213877_() && item.m_213877_());
        assertFalse(ArenaInstances.isGenerated(dropped));

        ServerPlayer joiner = game.join("Latecomer");
        // A player teleported into the kept instance while its cleanup runs is seated there once
        // the worker finishes. The instance is then live and rebuilt with FLOOR restored, and its
        // bounds hold exactly one entity.
        joiner.m_8999_(arena, centre(kept), 97, 0.5, 0, 0);
        Games.tickUntil(game, () -> !ArenaWorldWorker.isBusy(kept), 400);
        assertEquals(kept, ArenaInstances.seatOf(joiner));
        assertTrue(ArenaInstances.isLive(kept) && ArenaInstances.isGenerated(kept));
        assertSame(FLOOR, arena.m_8055_(floor));
        assertEquals(1, arena.m_45976_(Entity.class, ArenaInstances.bounds(kept)).size());
    }

    @Test void loginInsideALiveBuiltInstanceRejoinsItAndElsewhereInTheArenaSendsHomeOnTheNextTick() {
        ServerPlayer player = enter("Reconnecting");
        int seat = ArenaInstances.seatOf(player);
        game.server.m_6846_().remove(player);
        // Logging back in at the centre of a live, built seat restores that seat, and the player
        // is still in the arena a tick later.
        ServerPlayer back = login(player.m_36316_(), centre(seat));
        assertEquals(seat, ArenaInstances.seatOf(back));
        game.tick();
        assertSame(arena, back.m_9236_());

        // A new profile logging in at instance 77, where it holds no seat, is still in the arena
        // during login. It is in f_46428_ after the next tick.
        ServerPlayer stranded = login(new GameProfile(UUID.randomUUID(), "Stranded"), centre(77));
        assertSame(arena, stranded.m_9236_());
        game.tick();
        assertSame(Level.f_46428_, stranded.m_9236_().m_46472_());
    }

    @Test void deathKeepsSeatAndReturnPointRespawnInAnInstanceJoinsItAndLeavingTheDimensionClearsFlows() {
        ServerPlayer player = enter("Mortal");
        int seat = ArenaInstances.seatOf(player);
        // The respawned player keeps both the seat and the ArmageddonPrevLocation return point.
        player.die(new DamageSource("generic", null));
        ServerPlayer reborn = respawned(player);
        assertEquals(seat, ArenaInstances.seatOf(reborn));
        assertEquals("minecraft:overworld", reborn.getPersistentData().m_128469_("ArmageddonPrevLocation").m_128461_("Dimension"));

        // A respawn point at the centre of instance 60 brings the player back into the arena
        // seated in 60, which becomes live.
        reborn.setRespawnPosition(ArenaCommands.BOSS_DIM_KEY, new BlockPos(ArenaInstances.centerX(60), 97, 0));
        reborn.die(new DamageSource("generic", null));
        ServerPlayer inArena = respawned(reborn);
        assertSame(arena, inArena.m_9236_());
        assertEquals(60, ArenaInstances.seatOf(inArena));
        assertTrue(ArenaInstances.isLive(60));

        ServerPlayer quitter = game.join("Quitter");
        // The quitter starts a leave channel and is given summoning flags by hand, then is
        // teleported out of the dimension. Every listed Armageddon flow key must be gone
        // afterwards.
        game.type(quitter, "/enterarena");
        game.type(quitter, "/leavearena");
        quitter.getPersistentData().m_128379_("ArmageddonSummoning", true);
        quitter.getPersistentData().m_128405_("ArmageddonSummonTicks", 100);
        quitter.m_8999_(game.server.overworld(), 0.5, 65, 0.5, 0, 0);
        for (String key : List.of("Leaving", "LeaveTicks", "Summoning", "SummonTicks", "ArrivalHold", "ArrivalHoldTicks", "ReminderTicks")) {
            assertFalse(quitter.getPersistentData().m_128441_("Armageddon" + key), key);
        }
    }
}
