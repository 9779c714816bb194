/*
 * Drives the arena entry and exit commands against one shared running game, which is started once
 * for the class. The tests type chat commands as players and tick the server to see what follows.
 * Results are read back from player positions, chat lines, persistent data keys and the
 * ArenaInstances and ArenaWorldWorker queries. The game and its claimed seats persist between
 * tests, so most tests join players under new names. Timing checks step the server tick by tick,
 * which makes the asserted tick counts part of the expected behaviour.
 */
package com.wellevo.armageddon_boss_dimensions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.client.main.IntegratedGame;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ArenaCommandsTest {
    static IntegratedGame game;
    static ServerLevel arena;

    @BeforeAll static void start() {
        game = Games.start(ArenaCommandsTest.class);
        arena = Games.arena(game);
    }

    @AfterAll static void stop() { game.stop(); }

    /**
     * Returns the newest chat line. An empty chat list makes the index -1, and the get call then
     * throws.
     */
    static String lastChat(ServerPlayer player) { return player.chat.get(player.chat.size() - 1); }

    /** Enters the arena and waits for the arrival hold to end. */
    static void enter(ServerPlayer player, String command) {
        game.type(player, command);
        Games.tickUntil(game, () -> !player.getPersistentData().m_128471_("ArmageddonArrivalHold"), 200);
    }

    @Test void enterArenaSeatsTheFirstInstanceHoldsThePlayerWhileItIsBuiltThenReleasesOntoTheFloor() {
        ServerPlayer player = game.join("Enterer");
        ServerPlayer other = game.join("Other");
        // Fixes the starting point at (10.5, 64, 10.5), so the saved return location and each
        // pet's offset from the player are known.
        player.m_7678_(10.5, 64, 10.5, 0, 0);
        // Sets up three pets: one owned by the player, one ownerless but passed to m_21463_ with
        // the player, and one owned by the other player. Only the first two are expected to follow
        // into the arena.
        Games.Pet pet = Games.pet(player.m_9236_(), player.m_20148_(), 12.5, 64, 10.5);
        Games.Pet leashed = Games.pet(player.m_9236_(), null, 8.5, 64, 10.5);
        leashed.m_21463_(player, true);
        Games.Pet stranger = Games.pet(player.m_9236_(), other.m_20148_(), 11.5, 64, 10.5);

        game.type(player, "/enterarena");

        assertSame(arena, player.m_9236_());
        // The first seat puts the player at x 2000.5, y 97, z 0.5. The second seat, claimed
        // further down, lands at x 4000.5.
        assertEquals(List.of(2000.5, 97.0, 0.5), List.of(player.m_20185_(), player.m_20186_(), player.m_20189_()));
        assertEquals(1, ArenaInstances.seatOf(player));
        assertTrue(player.chat.containsAll(List.of("§e[⚔] §fUse your §6summoning tool§r to begin!",
                "§e[⚔] §fIf you wanna leave now, do §6/leavearena")), player.chat.toString());
        assertEquals("minecraft:overworld", player.getPersistentData().m_128469_("ArmageddonPrevLocation").m_128461_("Dimension"));
        // Straight after the command the hold is still set and the worker is busy with instance 1,
        // because the floor is built over later ticks.
        assertTrue(player.getPersistentData().m_128471_("ArmageddonArrivalHold"));
        assertTrue(ArenaWorldWorker.isBusy(1));
        assertSame(arena, pet.m_9236_());
        assertSame(arena, leashed.m_9236_());
        assertNotEquals(arena, stranger.m_9236_());

        // More than one tick must pass before release, so the hold lasts while the build runs.
        // Once released, the block at y 96 under x 2000 is the f_50706_ default state and the
        // player still stands at y 97.
        int ticks = Games.tickUntil(game, () -> !player.getPersistentData().m_128471_("ArmageddonArrivalHold"), 200);
        assertTrue(ticks > 1, "released after " + ticks + " ticks");
        assertTrue(ArenaInstances.isGenerated(1));
        assertSame(Blocks.f_50706_.m_49966_(), arena.m_8055_(new BlockPos(2000, 96, 0)));
        assertEquals(97.0, player.m_20186_());

        game.type(player, "/enterarena");
        assertEquals("§cYou are already in the Arena!", lastChat(player));

        // A second player gets the next seat, 2, instead of sharing seat 1.
        game.type(other, "/enterarena");
        assertEquals(2, ArenaInstances.seatOf(other));
        assertEquals(4000.5, other.m_20185_());
    }

    @Test void enterArenaBypassNeedsPermissionLevelTwo() {
        ServerPlayer refused = game.join("NotAnOperator");
        // Without permission level two the command is not known to the player at all. The reply is
        // the generic unknown-command error, and the player stays in f_46428_.
        game.type(refused, "/enterarena_bypass");
        assertTrue(lastChat(refused).startsWith("§cUnknown or incomplete command"), lastChat(refused));
        assertSame(Level.f_46428_, refused.m_9236_().m_46472_());

        ServerPlayer operator = game.player();
        game.type(operator, "/enterarena_bypass");
        assertSame(arena, operator.m_9236_());
        assertTrue(ArenaInstances.seatOf(operator) > 0);
    }

    @Test void leaveArenaChannelsForHundredTicksThenReturnsToTheSavedPointWithCompanions() {
        ServerPlayer player = game.join("Leaver");
        player.m_7678_(-20.5, 70, 5.5, 0, 0);
        game.type(player, "/leavearena");
        assertEquals("§cYou are not in the Arena!", lastChat(player));

        enter(player, "/enterarena");
        Games.Pet pet = Games.pet(arena, player.m_20148_(), player.m_20185_() + 2, player.m_20186_(), player.m_20189_());
        // The leave channel takes exactly 100 ticks: after 99 the player is still in the arena.
        // The hundredth tick returns them to the (-20.5, 70, 5.5) point saved on entry, brings the
        // owned pet along, clears the seat and removes ArmageddonPrevLocation.
        game.type(player, "/leavearena");
        game.tick(99);
        assertSame(arena, player.m_9236_());
        game.tick();
        assertSame(Level.f_46428_, player.m_9236_().m_46472_());
        assertEquals(List.of(-20.5, 70.0, 5.5), List.of(player.m_20185_(), player.m_20186_(), player.m_20189_()));
        assertSame(player.m_9236_(), pet.m_9236_());
        assertEquals(0, ArenaInstances.seatOf(player));
        assertFalse(player.getPersistentData().m_128441_("ArmageddonPrevLocation"));
    }

    @Test void leaveArenaWithoutASavedPointFallsBackToTheOverworldSpawn() {
        ServerPlayer player = game.join("Lost");
        enter(player, "/enterarena");
        // Removing the saved location forces the fail-safe path, which lands at (0.5, 65, 0.5) and
        // sends its own chat line.
        player.getPersistentData().m_128473_("ArmageddonPrevLocation");
        game.type(player, "/leavearena");
        game.tick(100);
        assertSame(Level.f_46428_, player.m_9236_().m_46472_());
        assertEquals(List.of(0.5, 65.0, 0.5), List.of(player.m_20185_(), player.m_20186_(), player.m_20189_()));
        assertTrue(player.chat.contains("§eTeleported to Overworld Spawn (Fail-safe)!"));
    }
}
