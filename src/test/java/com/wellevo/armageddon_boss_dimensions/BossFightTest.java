/*
 * Covers summoning and fighting bosses in the arena, from the party screen and the Summon Here
 * packet through countdown, spawning and phase changes to the end of a fight. It uses one shared
 * game started once for the class. The tests seat players with /enterarena, put summon items from
 * the armageddon_mod namespace in the main hand, and drive the server by ticking, killing bosses
 * and posting events. Fight state is read through ArenaSummonBlocker, including its private
 * ACTIVE_FIGHTS map by reflection. The tests also look at the bosses inside a player's instance
 * bounds, action bar and chat lines, and recorded particles and sounds. A static Refuser listener,
 * registered at start, cancels joins of whichever entity type the refused field holds, which lets
 * a test make a spawn fail.
 */
package com.wellevo.armageddon_boss_dimensions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import armageddon_mod.standin.ArenaBoss;

import net.minecraft.client.main.IntegratedGame;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.registries.ForgeRegistries;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class BossFightTest {
    /**
     * MINION is a monster-category mob type built here rather than taken from a registry. The
     * tests use it to make enemies with or without an owner.
     */
    static final EntityType<Minion> MINION = EntityType.Builder.of(Minion::new, MobCategory.MONSTER).sized(0.6F, 1.8F).build("minion");
    static final String DEAD = "§aThe boss is dead!", NOT_OVER = "§4The fight is not over...";
    static IntegratedGame game;
    static ServerLevel arena;
    /**
     * Stays null except while a test wants joins of that entity type cancelled. The test sets it
     * back to null afterwards, so later spawns of the type succeed.
     */
    static EntityType<?> refused;

    @BeforeAll static void start() {
        game = Games.start(BossFightTest.class);
        arena = Games.arena(game);
        MinecraftForge.EVENT_BUS.register(Refuser.class);
    }

    /** Another mod refusing a spawn, as a cancelled join does in the game. */
    public static final class Refuser {
        /**
         * Runs for every join posted on the Forge bus, so a spawn of the refused type is cancelled
         * wherever it happens.
         */
        @SubscribeEvent public static void join(EntityJoinLevelEvent e) { if (e.getEntity().m_6095_() == refused) e.setCanceled(true); }
    }

    @AfterAll static void stop() { game.stop(); }

    /**
     * Being both Enemy and OwnableEntity lets the tests check that fight cleanup removes enemies
     * without an owner but keeps enemies that have one.
     */
    static final class Minion extends Mob implements Enemy, OwnableEntity {
        UUID owner;

        Minion(EntityType<Minion> type, Level level) { super(type, level); }

        /**
         * Returns the owner field, which minion(...) sets; a null owner marks the minion as
         * untamed.
         */
        @Override public UUID m_21805_() { return owner; }
    }

    static ResourceLocation id(String path) { return new ResourceLocation("armageddon_mod", path); }

    static String last(List<String> lines) { return lines.get(lines.size() - 1); }

    static <T extends Entity> T at(T e, double x, double z) {
        // Always sets y to 97, the arena floor height used throughout, and takes only x and z from
        // the caller.
        e.m_6034_(x, 97, z);
        return e;
    }

    static Minion minion(UUID owner) {
        Minion m = MINION.m_20615_(arena);
        m.owner = owner;
        return m;
    }

    /** The same entity as read back from a saved chunk: its UUID, persistent data and position. */
    static Entity reload(Entity e) {
        Entity copy = e.m_6095_().m_20615_(arena);
        copy.m_20084_(e.m_20148_());
        for (String key : e.getPersistentData().m_128431_()) copy.getPersistentData().m_128365_(key, e.getPersistentData().m_128423_(key));
        copy.m_6034_(e.m_20185_(), e.m_20186_(), e.m_20189_());
        return copy;
    }

    /**
     * Kills through die with a damage source named "player", so a real kill's death handling runs.
     */
    static void kill(Entity e) { ((Mob) e).die(new DamageSource("player", null)); }

    static int seat(ServerPlayer p) { return ArenaInstances.seatOf(p); }

    /**
     * Lists only ArenaBoss entities inside the bounds of the player's seat, so bosses in other
     * instances never count.
     */
    static List<ArenaBoss> bosses(ServerPlayer p) { return arena.m_45976_(ArenaBoss.class, ArenaInstances.bounds(seat(p))); }

    @SuppressWarnings("unchecked")
    static Map<Integer, Integer> fights() throws ReflectiveOperationException {
        Field field = ArenaSummonBlocker.class.getDeclaredField("ACTIVE_FIGHTS");
        field.setAccessible(true);
        return (Map<Integer, Integer>) field.get(null);
    }

    static ServerPlayer enter(ServerPlayer p) {
        game.type(p, "/enterarena");
        Games.tickUntil(game, () -> !p.getPersistentData().m_128471_("ArmageddonArrivalHold"), 200);
        return p;
    }

    /** The player, holding the item, confirms Summon Here as their client would send it. */
    static void summonHere(ServerPlayer p, String item) {
        p.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ForgeRegistries.ITEMS.getValue(id(item))));
        // Builds a server-bound context with the player as sender and calls handle directly,
        // without going through the network.
        new ServerboundStartSummonHerePacket().handle(() -> new NetworkEvent.Context(NetworkDirection.PLAY_TO_SERVER, p));
    }

    /** A new player enters the arena and summons the item's bosses; returns the player once they stand. */
    static ServerPlayer fight(String name, String item) {
        ServerPlayer p = enter(game.join(name));
        summonHere(p, item);
        // Waits 100 ticks, enough to cover the summon countdown, after which the bosses stand.
        game.tick(100);
        return p;
    }

    @Test void summonHereCountsDownDrawsTheRedCircleThenSpawnsTheSigilsThreeOnARingTaggedWithTheInstance() throws Exception {
        ServerPlayer dev = enter(game.player());
        dev.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ForgeRegistries.ITEMS.getValue(id("sigil_of_calamity"))));
        MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickItem(dev, InteractionHand.MAIN_HAND));
        // The right-click posted above must already have opened the party screen, otherwise the
        // cast fails before the click is sent.
        assertInstanceOf(PartyScreen.class, game.client.f_91080_).m_6375_(150 + 250, 10 + 305, 0); // Summon Here
        arena.particles.clear();
        // Halfway through, at 50 ticks, the countdown reads 2.5s and nothing has spawned. By tick
        // 100, 1500 dust particles have been recorded since the clear and the arrival line shows.
        game.tick(50);
        assertEquals("§cThe boss will spawn in the circle in 2.5s...", last(dev.actionBar));
        assertTrue(bosses(dev).isEmpty());
        game.tick(50);
        assertEquals(50 * 30, arena.particles.stream().filter(p -> p.type() instanceof DustParticleOptions).count());
        assertEquals("§6The Boss has arrived!", last(dev.actionBar));
        List<ArenaBoss> bosses = bosses(dev);
        // The sigil brings three distinct bosses. Each stands exactly 7 blocks horizontally from
        // the instance centre at z 0.5 and is tagged with the seat, and the seat is recorded as an
        // active fight.
        assertEquals(Set.of(id("the_famine"), id("the_chaos"), id("the_discord")),
                Set.copyOf(bosses.stream().map(b -> ForgeRegistries.ENTITY_TYPES.getKey(b.m_6095_())).toList()));
        double cx = ArenaInstances.centerX(seat(dev)) + 0.5;
        for (ArenaBoss boss : bosses) {
            assertEquals(7.0, Math.hypot(boss.m_20185_() - cx, boss.m_20189_() - 0.5), 1e-9);
            assertEquals(seat(dev), ArenaSummonBlocker.taggedInstance(boss));
        }
        assertTrue(fights().containsKey(seat(dev)));
    }

    @Test void outsideTheArenaTheBossSpawnsAtTheCircleCentreButNoFightIsRecorded() throws Exception {
        ServerPlayer p = game.join("Outsider");
        // The player stands at (30.5, 64, 40.5) outside the arena with every criterion of
        // the_iron_keeper advancement granted. The summon puts one boss at that spot, 0.2 higher,
        // tagged with instance 0, and no fight is keyed 0.
        p.m_7678_(30.5, 64, 40.5, 0, 0);
        p.m_8960_().grantAll(game.server.m_129889_().m_136041_(id("the_iron_keeper")));
        summonHere(p, "iron_remote");
        game.tick(100);
        List<ArenaBoss> bosses = p.m_9236_().m_45976_(ArenaBoss.class, new AABB(20, 60, 30, 40, 70, 50));
        assertEquals(1, bosses.size());
        assertEquals(List.of(30.5, 64.2, 40.5), List.of(bosses.get(0).m_20185_(), bosses.get(0).m_20186_(), bosses.get(0).m_20189_()));
        assertEquals(0, ArenaSummonBlocker.taggedInstance(bosses.get(0)));
        assertFalse(fights().containsKey(0));
    }

    @Test void duringAFightTheSummonItemOpensNothingAndSummonHereIsRefused() {
        ServerPlayer p = fight("Busy", "iron_remote");
        game.client.m_91152_(null);
        // While a fight runs, the right-click is cancelled with a notice and no screen opens. A
        // second Summon Here starts no countdown and leaves the boss count at one.
        assertTrue(MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickItem(p, InteractionHand.MAIN_HAND)));
        assertEquals("§cThe fight is not over yet!", last(p.actionBar));
        assertNull(game.client.f_91080_);
        p.actionBar.clear();
        summonHere(p, "iron_remote");
        game.tick(100);
        assertEquals(1, bosses(p).size());
        assertTrue(p.actionBar.stream().noneMatch(line -> line.startsWith("§cThe boss will spawn")), p.actionBar.toString());
    }

    @Test void killingTheLastOfTheSigilsThreeEndsTheFightRemovesUntamedEnemiesAndQueuesTheRepair() throws Exception {
        ServerPlayer p = fight("Victor", "sigil_of_calamity");
        double cx = ArenaInstances.centerX(seat(p)) + 0.5;
        // Places one ownerless and one owned minion 20 blocks either side of the centre, to show
        // which enemies the victory cleanup removes.
        Minion untamed = at(minion(null), cx + 20, 20), tamed = at(minion(p.m_20148_()), cx - 20, 20);
        assertTrue(arena.m_7967_(untamed) && arena.m_7967_(tamed));
        List<ArenaBoss> bosses = bosses(p);
        kill(bosses.get(0));
        kill(bosses.get(1));
        assertTrue(untamed.m_6084_());
        assertFalse(p.actionBar.contains(DEAD));
        arena.sounds.clear();
        // Only the third kill ends the fight: the untamed minion dies and the tamed one lives. The
        // challenge sound plays at the player's x, the instance repair is queued and the fight is
        // unrecorded.
        kill(bosses.get(2));
        assertFalse(untamed.m_6084_());
        assertTrue(tamed.m_6084_());
        assertEquals(DEAD, last(p.actionBar));
        assertEquals("§e[⚔] §fVictory! Use your §6summoning tool§f to fight again, or §6/leavearena§f to head home.", last(p.chat));
        assertTrue(arena.sounds.stream().anyMatch(s -> s.sound().toString().equals("minecraft:ui.toast.challenge_complete") && s.x() == p.m_20185_()));
        assertTrue(ArenaWorldWorker.isBusy(seat(p)));
        assertFalse(fights().containsKey(seat(p)));
    }

    @Test void aFirstFormsDeathBringsItsNextFormToTheSameSpotAfter240TicksWithAPlayerSeatedThere() {
        ServerPlayer p = fight("Phaser", "cocoon_of_blood");
        ArenaBoss first = bosses(p).get(0);
        first.m_7678_(first.m_20185_() + 5, first.m_20186_(), 3.5, 90, 0);
        kill(first);
        // Away from the arena the countdown holds.
        p.m_8999_(game.server.overworld(), 0.5, 65, 0.5, 0, 0);
        game.tick(100);
        // After 100 ticks away the player returns. The next form still needs the full 240 ticks
        // from then: it appears on tick 240, not 239, at the first form's moved position with yaw
        // 90.
        p.m_8999_(arena, first.m_20185_(), 97, 0.5, 0, 0);
        game.tick(239);
        assertTrue(bosses(p).isEmpty());
        game.tick();
        ArenaBoss next = bosses(p).get(0);
        assertEquals(id("sanghor_lord_of_bloodp_2"), ForgeRegistries.ENTITY_TYPES.getKey(next.m_6095_()));
        assertEquals(List.of(first.m_20185_(), first.m_20186_(), first.m_20189_(), 90F),
                List.of(next.m_20185_(), next.m_20186_(), next.m_20189_(), next.m_146908_()));
        // The new form reports that the fight is not over, and killing it reports the boss dead.
        assertEquals(NOT_OVER, last(p.actionBar));
        kill(next);
        assertEquals(DEAD, last(p.actionBar));
    }

    @Test void aNextFormAlreadyStandingIsAdoptedAndOneThatCannotSpawnEndsTheFightAsAVictory() {
        ServerPlayer p = fight("Adopter", "the_key_of_doom");
        ArenaBoss first = bosses(p).get(0);
        // A second-form entity already standing 10 blocks from the first is adopted: one tick
        // after the first dies, it carries the seat tag.
        Entity standing = at(ForgeRegistries.ENTITY_TYPES.getValue(id("bringer_of_doom_p_2")).m_20615_(arena), first.m_20185_() + 10, 0);
        arena.m_7967_(standing);
        kill(first);
        game.tick();
        assertEquals(seat(p), ArenaSummonBlocker.taggedInstance(standing));
        assertEquals(NOT_OVER, last(p.actionBar));
        kill(standing);
        assertEquals(DEAD, last(p.actionBar));

        ServerPlayer q = fight("Refused", "emerald_totem");
        // With joins of the next form cancelled, no boss stands 240 ticks after the kill and the
        // fight ends as a victory. refused is cleared before the asserts run.
        refused = ForgeRegistries.ENTITY_TYPES.getValue(id("arion_tyrant_of_the_emerald_wrath_soldat"));
        kill(bosses(q).get(0));
        game.tick(240);
        refused = null;
        assertTrue(bosses(q).isEmpty());
        assertEquals(DEAD, last(q.actionBar));
    }

    @Test void aBossThatVanishesWithAPlayerSeatedEndsTheFightAfter200TicksAsGone() throws Exception {
        ServerPlayer p = fight("Watcher", "strange_coin");
        // Removes the boss without a death and replaces the floor block with f_50016_. At 180
        // ticks there is no notice and the floor is still changed. At 200 ticks the gone notice
        // and no-victory chat appear and the fight is unrecorded, and the floor returns to its
        // earlier state within 20 more ticks.
        bosses(p).get(0).m_146870_();
        BlockPos floor = new BlockPos(ArenaInstances.centerX(seat(p)), 96, 0);
        BlockState intact = arena.m_8055_(floor);
        arena.m_7731_(floor, Blocks.f_50016_.m_49966_(), 3);
        game.tick(180);
        assertFalse(p.actionBar.contains("§eThe boss is gone."));
        assertTrue(arena.m_8055_(floor).m_60795_());
        game.tick(20);
        assertEquals("§eThe boss is gone.", last(p.actionBar));
        assertTrue(last(p.chat).startsWith("§e[⚔] §fThe boss left the fight without dying, so there is no victory this time."), last(p.chat));
        assertFalse(fights().containsKey(seat(p)));
        Games.tickUntil(game, () -> arena.m_8055_(floor) == intact, 20);
    }

    @Test void bossesAndEnemiesLoadedFromDiskStayOnlyWhereTheyStillBelong() {
        ServerPlayer p = fight("Loader", "titan_insigna");
        ArenaBoss boss = bosses(p).get(0);
        boss.m_146870_();
        // A reloaded copy of a boss from a live fight is accepted, but once it dies a second copy
        // is refused. An ownerless minion loads beside the player's seat but not at instance 50,
        // where a PET still loads.
        Entity reloaded = reload(boss);
        assertTrue(arena.addLoadedEntity(reloaded));
        kill(reloaded);
        assertFalse(arena.addLoadedEntity(reload(boss)));

        assertTrue(arena.addLoadedEntity(at(minion(null), ArenaInstances.centerX(seat(p)) + 10, 0)));
        assertFalse(arena.addLoadedEntity(at(minion(null), ArenaInstances.centerX(50), 0)));
        assertTrue(arena.addLoadedEntity(at(Games.PET.m_20615_(arena), ArenaInstances.centerX(50), 0)));
    }

    @Test void anIdlePlayerIsRemindedEvery900TicksButNotDuringAFight() {
        ServerPlayer p = enter(game.join("Idle"));
        p.chat.clear();
        // Reminders come every 900 ticks: none after 899, and both lines on the 900th. During a
        // fight, 1000 more ticks add nothing.
        game.tick(899);
        assertTrue(p.chat.isEmpty(), p.chat.toString());
        game.tick();
        assertEquals(List.of("§e[⚔] §fUse your §6summoning tool§r to begin!", "§e[⚔] §fYou want to leave? Use §6/leavearena§r command."), p.chat);
        summonHere(p, "iron_remote");
        game.tick(1000);
        assertEquals(2, p.chat.size());
    }
}
