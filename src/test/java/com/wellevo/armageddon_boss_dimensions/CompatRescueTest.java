/*
 * Runs an integrated game through deaths in the boss arena dimension and checks where the things
 * the dead leave behind end up: corpses and soul crystals. start creates one game for the whole
 * class, and every test runs in it. fighter sends a new player into an arena instance and waits
 * out its arrival hold. kill and respawned stand in for a death and the respawn that follows it.
 * near, corpsesOf and pos turn the entities found in a small box around a point into coordinate
 * lists that assertEquals can compare.
 */
package com.wellevo.armageddon_boss_dimensions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.UUID;

import com.aizistral.enigmaticlegacy.entities.PermanentItemEntity;
import com.aizistral.enigmaticlegacy.handlers.SoulArchive;

import de.maxhenkel.corpse.corelib.death.Death;
import de.maxhenkel.corpse.entities.CorpseEntity;

import net.minecraft.client.main.IntegratedGame;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class CompatRescueTest {
    /**
     * Created once in start and stopped once in stop, so every test shares the same server and
     * levels.
     */
    static IntegratedGame game;
    static ServerLevel arena, overworld;

    @BeforeAll static void start() {
        game = Games.start(CompatRescueTest.class);
        // arena is the boss dimension level looked up through Games.arena; overworld is where
        // these tests expect respawns and rescued corpses to appear.
        arena = Games.arena(game);
        overworld = game.server.overworld();
    }

    @AfterAll static void stop() { game.stop(); }

    /** A new player in its own arena instance, holding three chorus fruit. */
    static ServerPlayer fighter(String name) {
        ServerPlayer player = game.join(name);
        game.type(player, "/enterarena");
        // Waits until the player's persistent data no longer reports ArmageddonArrivalHold;
        // tickUntil fails if that takes more than 200 ticks.
        Games.tickUntil(game, () -> !player.getPersistentData().m_128471_("ArmageddonArrivalHold"), 200);
        // Slot 0 holds the stack of three that the first test later expects to find in the rebuilt
        // corpse.
        player.m_150109_().f_35974_.set(0, new ItemStack(Items.f_42730_, 3));
        return player;
    }

    static void kill(ServerPlayer player) { player.die(new DamageSource("generic", null)); }

    /** The player object online after its respawn. */
    static ServerPlayer respawned(ServerPlayer dead) {
        // A respawn replaces the player object but keeps its UUID, so the player list is polled by
        // UUID until it returns a different object; this fails after 40 ticks.
        Games.tickUntil(game, () -> game.server.m_6846_().m_11259_(dead.m_20148_()) != dead, 40);
        return game.server.m_6846_().m_11259_(dead.m_20148_());
    }

    static <T extends Entity> List<T> near(ServerLevel level, Class<T> type, List<Double> at) {
        // The box reaches 1 block each way horizontally, 1 block below and 2 above the point; for
        // example, at (0.5, 64, 0.5) it spans x -0.5 to 1.5 and y 63 to 66.
        return level.m_45976_(type, new AABB(at.get(0) - 1, at.get(1) - 1, at.get(2) - 1, at.get(0) + 1, at.get(1) + 2, at.get(2) + 1));
    }

    static List<CorpseEntity> corpsesOf(ServerLevel level, ServerPlayer owner, List<Double> at) {
        // Keeps only the corpses whose recorded death names the owner's UUID, so corpses of other
        // players in the same box are not counted.
        return near(level, CorpseEntity.class, at).stream().filter(c -> owner.m_20148_().equals(c.getDeath().getPlayerUUID())).toList();
    }

    static List<Double> pos(Entity e) { return List.of(e.m_20185_(), e.m_20186_(), e.m_20189_()); }

    /**
     * The exact point where a corpse must land when it cannot be given to its owner.
     */
    static final List<Double> SPAWN = List.of(0.5, 64.0, 0.5);

    @Test void arenaCorpseIsHeldOnTheDeadPlayerAndRebuiltAtRespawnOrSentToSpawnWhenOwnerIsOffline() {
        ServerPlayer player = fighter("Fallen");
        List<Double> died = pos(player);
        kill(player);
        // Right after the death, the corpse lies where the player died in the arena; one tick
        // later it is gone from there and held as a single entry in the dead player's
        // ArmageddonPendingCorpses list.
        assertEquals(1, corpsesOf(arena, player, died).size());
        game.tick();
        assertTrue(corpsesOf(arena, player, died).isEmpty());
        assertEquals(1, player.getPersistentData().m_128437_("ArmageddonPendingCorpses", 10).size());

        ServerPlayer back = respawned(player);
        assertSame(overworld, back.m_9236_());
        assertTrue(back.chat.contains("§e[⚔] §fYour §6corpse§f was recovered from the arena."), back.chat.toString());
        // After the respawn in the overworld, the held corpse is rebuilt exactly at the new player
        // object's position and still holds the three items carried into the arena.
        List<CorpseEntity> rebuilt = corpsesOf(overworld, back, pos(back));
        assertEquals(List.of(pos(back)), rebuilt.stream().map(CompatRescueTest::pos).toList());
        assertEquals("[3 minecraft:chorus_fruit]", rebuilt.get(0).getDeath().getAllItems().toString());

        ServerPlayer gone = fighter("Gone");
        kill(gone);
        // The owner leaves before the tick that would move its corpse, so the corpse cannot go
        // back to a player and must end up at SPAWN.
        game.server.m_6846_().remove(gone);
        game.tick();
        assertEquals(List.of(SPAWN), corpsesOf(overworld, gone, SPAWN).stream().map(CompatRescueTest::pos).toList());
    }

    /** A corpse of the owner's death laid in the level, one the join-time rescue misses (its queued id no longer finds it). */
    static CorpseEntity leftCorpse(ServerPlayer owner, double x) {
        CorpseEntity corpse = new CorpseEntity(arena);
        corpse.setDeath(Death.fromPlayer(owner));
        // y 100 and z 3.5 are fixed, and the caller picks x, so the three corpses of the sweep
        // test sit apart inside one instance.
        corpse.m_6034_(x, 100, 3.5);
        arena.m_7967_(corpse);
        corpse.m_20084_(UUID.randomUUID());
        return corpse;
    }

    @Test void sweptCorpseIsDiscardedWhenEmptyMovedToItsOwnerOutsideTheArenaOrElseSentToTheOverworldSpawn() {
        ServerPlayer away = game.join("Away"), sweeper = game.join("Sweeper"), bare = game.join("Bare");
        // Away stays outside the arena at a known spot, so its corpse has an owner to be moved to.
        away.m_7678_(30.5, 64, -7.5, 0, 0);
        away.m_150109_().f_35974_.set(0, new ItemStack(Items.f_42730_));
        sweeper.m_150109_().f_35974_.set(0, new ItemStack(Items.f_42730_));
        game.type(sweeper, "/enterarena");
        // The corpses are laid out relative to the centre x of the seat Sweeper received, so they
        // fall inside the instance that is then reset.
        int seat = ArenaInstances.seatOf(sweeper), x = ArenaInstances.centerX(seat);
        CorpseEntity empty = leftCorpse(bare, x + 2.5), toAway = leftCorpse(away, x + 4.5), toSpawn = leftCorpse(sweeper, x + 6.5);
        // The reset runs in ArenaWorldWorker; once the seat is no longer busy (at most 200 ticks),
        // all three corpses have been handled.
        Games.tickUntil(game, () -> !ArenaWorldWorker.isBusy(seat), 200);
        // All three are removed from the arena: Bare's corpse because Bare carried nothing, the
        // other two because they are moved.
        assertEquals(List.of(true, true, true), List.of(empty.m_213877_(), toAway.m_213877_(), toSpawn.m_213877_()));
        // The empty corpse is not rebuilt anywhere, not even at spawn.
        assertTrue(corpsesOf(overworld, bare, SPAWN).isEmpty());
        assertEquals(List.of(pos(away)), corpsesOf(overworld, away, pos(away)).stream().map(CompatRescueTest::pos).toList());
        assertEquals("§e[⚔] §fThe arena was reset — your §6corpse§f has been moved to you.", away.chat.get(away.chat.size() - 1));
        // Sweeper is inside the arena, so its corpse cannot be brought to it and goes to SPAWN,
        // with a different chat line.
        assertEquals(List.of(SPAWN), corpsesOf(overworld, sweeper, SPAWN).stream().map(CompatRescueTest::pos).toList());
        assertTrue(sweeper.chat.contains("§e[⚔] §fThe arena was reset — your §6corpse§f was moved to the world spawn."), sweeper.chat.toString());
    }

    @Test void soulCrystalsOfPartyMembersDyingTogetherComeBackAboveEachRespawnedOwnerAndAreArchived() {
        ServerPlayer soul = fighter("Soul"), mate = game.join("Mate");
        // Mate is moved into the arena level two blocks from Soul instead of entering by command;
        // the seat check confirms that this puts both players in Soul's instance.
        mate.m_8999_(arena, soul.m_20185_() + 2, soul.m_20186_(), soul.m_20189_(), 0, 0);
        assertEquals(ArenaInstances.seatOf(soul), ArenaInstances.seatOf(mate));
        AABB instance = ArenaInstances.bounds(ArenaInstances.seatOf(soul));
        kill(soul);
        kill(mate);
        // Each death drops one crystal inside the instance bounds, and within 60 ticks both
        // crystals must have left the arena.
        assertEquals(2, arena.m_45976_(PermanentItemEntity.class, instance).size());
        Games.tickUntil(game, () -> arena.m_45976_(PermanentItemEntity.class, instance).isEmpty(), 60);

        for (ServerPlayer dead : List.of(soul, mate)) {
            ServerPlayer back = respawned(dead);
            // Each crystal is expected exactly one block above its owner's respawn position in the
            // overworld, and SoulArchive must also record it with that dimension and height.
            List<Double> above = List.of(back.m_20185_(), back.m_20186_() + 1, back.m_20189_());
            List<String> crystals = near(overworld, PermanentItemEntity.class, above).stream().filter(c -> back.m_20148_().equals(c.getOwnerId()))
                    .map(c -> pos(c) + " " + c.getItem()).toList();
            assertEquals(List.of(above + " 1 enigmaticlegacy:soul_crystal"), crystals);
            assertTrue(SoulArchive.getInstance().getCrystals().stream().anyMatch(c -> c.owner().equals(back.m_20148_())
                    && c.dimension() == overworld.m_46472_() && c.position().f_82480_ == above.get(1)));
        }
    }
}
