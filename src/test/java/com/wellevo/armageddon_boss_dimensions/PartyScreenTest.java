/*
 * Tests the party screen that a right-click with a summon item opens on the client, along with the
 * server side it works with: death counts, the ritual circle particles, the teleport channel and
 * the summon countdown. The tests run in @Order because they share one game, one client player and
 * one clock. start replaces a clock in Util with one driven by the field now, so screen animations
 * advance only when a test adds to now. Checks read what the client recorded: the strings and
 * fills of the last GUI frame, the last 3D frame, played sounds and action bars. Test 12 starts
 * where test 11 left the player, inside the arena.
 */
package com.wellevo.armageddon_boss_dimensions;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.main.IntegratedGame;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.registries.ForgeRegistries;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class PartyScreenTest {
    static final InteractionHand MAIN = InteractionHand.MAIN_HAND;
    // Screen points (the 340 px sheet sits at 150, 10 in the 640 x 360 window)
    static final double[] TELEPORT = {379, 287}, SUMMON = {379, 312}, PREV = {285, 46}, NEXT = {462, 46};
    static IntegratedGame game;
    static Minecraft mc;
    /**
     * Clock value in milliseconds read through the supplier set in start; it only grows, so each
     * test continues from where the previous one stopped.
     */
    static long now = 1_000_000;

    @BeforeAll static void start() {
        game = Games.start(PartyScreenTest.class);
        mc = game.client;
        Util.f_137440_ = () -> now * 1_000_000L;
    }

    @AfterAll static void stop() { game.stop(); }

    /**
     * Items, bosses and advancements are all looked up under the armageddon_mod namespace.
     */
    static ResourceLocation id(String path) { return new ResourceLocation("armageddon_mod", path); }

    /** The client's player, moved to x on the overworld floor. */
    static LocalPlayer at(double x) {
        LocalPlayer p = game.player();
        p.m_7678_(x, 64, 0.5, 0, 0);
        return p;
    }

    /**
     * A second player placed at x; crouching is what makes a nearby player join the party, as the
     * "Stand - crouch to join" row and test 11 show.
     */
    static ServerPlayer near(String name, double x, boolean crouching) {
        ServerPlayer p = game.join(name);
        p.m_7678_(x, 64, 0.5, 0, 0);
        p.m_20260_(crouching);
        return p;
    }

    /** Holds the item in the hand and right-clicks with it; true when its use was cancelled. */
    static boolean use(Player p, String item, InteractionHand hand) {
        // A null item gives a plain non-summon item, which the tests use as the case that must not
        // open the screen.
        p.m_21008_(hand, new ItemStack(item == null ? Items.f_42730_ : ForgeRegistries.ITEMS.getValue(id(item))));
        // post returns true when a listener cancelled the event, and these tests treat that as the
        // mod taking over the click.
        return MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickItem(p, hand));
    }

    /**
     * One tick draws a frame, after which lastGui holds that frame's strings in the order they
     * were drawn.
     */
    static List<String> frame() {
        game.tick();
        return mc.lastGui.strings;
    }

    static boolean click(double[] at) { return mc.f_91080_.m_6375_(at[0], at[1], 0); }

    /** Escape, then the close animation runs out. */
    static void close() {
        // Adding 120 ms is exactly enough to finish the close animation: test 5 shows the screen
        // still open after 119.
        mc.f_91080_.m_7933_(256, 0, 0);
        now += 120;
        game.tick();
        assertNull(mc.f_91080_);
    }

    static void grant(ServerPlayer p, String advancement) {
        // Completes the named advancement by granting every criterion it has.
        p.m_8960_().grantAll(game.server.m_129889_().m_136041_(id(advancement)));
    }

    static String lastBar(ServerPlayer p) { return p.actionBar.get(p.actionBar.size() - 1); }

    /** Pips drawn (6 px squares on the tier row), and how many of them are lit. */
    static int[] pips() {
        int all = 0, lit = 0;
        for (int[] f : mc.lastGui.fills) {
            // A pip is a fill whose top y is 54 and whose width f[2] - f[0] is 6; it counts as lit
            // when its colour, in the low 24 bits, is anything other than 0x3A1419, so {10, 3}
            // means ten pips drawn and three lit.
            if (f[1] != 54 || f[2] - f[0] != 6) continue;
            all++;
            if ((f[4] & 0xFFFFFF) != 0x3A1419) lit++;
        }
        return new int[]{all, lit};
    }

    @Test @Order(1) void rightClickWithASummonItemCancelsItsUseAndOpensThePartyScreenWithTheServersCounts() {
        LocalPlayer p = game.player();
        grant(p, "the_emerald_keeper");
        // The Famine entity is created but never added to the level and serves only as the source
        // of the death; the screen later shows a count of 1 after Deaths.
        p.die(new DamageSource("mob", ForgeRegistries.ENTITY_TYPES.getValue(id("the_famine")).m_20615_(p.m_9236_())));
        // Respawning replaces the client player object, so the wait ends when game.player()
        // returns a new one.
        Games.tickUntil(game, () -> game.player() != p, 40);

        assertTrue(use(at(0.5), "sigil_of_calamity", MAIN));
        assertInstanceOf(PartyScreen.class, mc.f_91080_);
        List<String> drawn = frame();
        assertEquals("1", drawn.get(drawn.indexOf("Deaths") + 1), drawn.toString());
        assertArrayEquals(new int[]{10, 3}, pips());
        close();
    }

    @Test @Order(2) void theScreenOpensOnlyForAFreeMainHandSummonItemAndIsNotReplaced() {
        LocalPlayer p = at(0.5);
        // A non-summon item, or a summon item in the off hand, is not cancelled and opens nothing.
        assertFalse(use(p, null, MAIN));
        assertFalse(use(p, "iron_remote", InteractionHand.OFF_HAND));
        // While ArmageddonChanneling is set, the click is still cancelled but no screen opens; the
        // flag is then removed so the rest of the run sees a free player.
        p.getPersistentData().m_128379_("ArmageddonChanneling", true);
        assertTrue(use(p, "iron_remote", MAIN));
        assertNull(mc.f_91080_);
        p.getPersistentData().m_128473_("ArmageddonChanneling");

        assertTrue(use(p, "iron_remote", MAIN));
        Screen open = mc.f_91080_;
        // A block click while the screen is open is also cancelled and keeps the same screen
        // instance.
        assertTrue(MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(p, MAIN, p.m_20183_())));
        assertSame(open, mc.f_91080_);
        close();
    }

    @Test @Order(3) void theScreenShowsTheNotesTierPartyDeathsAndButtons() {
        LocalPlayer p = at(200.5);
        // The player stands at 200.5; Far is 9 blocks away and, although crouching, is missing
        // from the expected list.
        near("Crouch", 202.5, true);
        near("Stand", 197.5, false);
        near("Far", 209.5, true);
        // Only one Pet row is expected, so the pet 3 blocks away is listed and the one 6 blocks
        // away is not.
        Games.pet(p.m_9236_(), p.m_20148_(), 203.5, 64, 0.5);
        Games.pet(p.m_9236_(), p.m_20148_(), 206.5, 64, 0.5);
        use(p, "sigil_of_calamity", MAIN);
        List<String> drawn = frame();
        // The host appears under the game's player name Dev, followed by the crouching player and
        // the pet; Stand is shown with a hint because it is not crouching.
        assertEquals(List.of("Summoning Circle", "Sigil Of Calamity", "The Famine", "<", ">", "1/3", "Hunger",
                "Her touch drains your food", "bar. Bring plenty to eat.", "Fight her first: she is the",
                "weakest of the three.", "Your party", "Dev", "Crouch", "Pet", "Stand - crouch to join",
                "Deaths", "1", "Teleport", "Summon Here"), drawn);
        assertEquals(2, mc.lastGui.fills.stream().filter(f -> f[0] == 134 && f[2] == 137).count());
        assertArrayEquals(new int[]{10, 3}, pips());

        // Eight more crouching players overflow the list, and the row just before Deaths then sums
        // up the hidden entries as +3 more.
        for (int i = 0; i < 8; i++) near("Mate" + i, 199.5, true);
        drawn = frame();
        assertEquals("+3 more", drawn.get(drawn.indexOf("Deaths") - 1));
        close();
    }

    @Test @Order(4) void arrowsStepThroughTheSigilsThreeBossesAndTheWheelScrollsLongNotes() {
        LocalPlayer p = at(300.5);
        use(p, "sigil_of_calamity", MAIN);
        // Index 2 is the boss name and index 5 the page, and NEXT wraps around from 3/3 back to
        // 1/3.
        for (String shown : new String[]{"The Chaos 2/3", "The Discord 3/3", "The Famine 1/3"}) {
            assertTrue(click(NEXT));
            List<String> drawn = frame();
            assertEquals(shown, drawn.get(2) + " " + drawn.get(5));
        }
        // The loop ends on 1/3, so PREV wraps back to 3/3.
        click(PREV);
        assertEquals("3/3", frame().get(5));
        close();

        use(p, "cocoon_of_blood", MAIN);
        assertEquals(List.of("Sanghor, Lord of Blood", "Phase 1: The Feast"), frame().subList(2, 4));
        // Scrolling the wheel down keeps the boss name at index 2 but moves the notes, so the line
        // at index 3 is no longer the first note.
        mc.f_91080_.m_6050_(0, 0, -1);
        frame();
        assertEquals("Sanghor, Lord of Blood", frame().get(2));
        assertNotEquals("Phase 1: The Feast", mc.lastGui.strings.get(3));
        close();

        // A boss without notes gets a fallback text in the notes area.
        use(p, "iron_remote", MAIN);
        assertEquals(List.of("The Iron Colossus", "No notes on this one. Bring a"), frame().subList(2, 4));
        close();
    }

    @Test @Order(5) void escapeOrTheInventoryKeyClosesTheScreenWhenTheCloseAnimationEnds() {
        LocalPlayer p = at(300.5);
        for (int key : new int[]{256, 69}) {
            use(p, "iron_remote", MAIN);
            // Both keys are handled, and the screen stays until exactly 120 ms after the key
            // press: after 119 ms it is still a PartyScreen, and one more millisecond closes it.
            assertTrue(mc.f_91080_.m_7933_(key, 0, 0));
            now += 119;
            game.tick();
            assertInstanceOf(PartyScreen.class, mc.f_91080_);
            now += 1;
            game.tick();
            assertNull(mc.f_91080_);
        }
    }

    @Test @Order(6) void whileOpenTheClientPingsAndTheServerDrawsTheRitualCircleUntilFifteenTicksAfter() {
        LocalPlayer p = at(500.5);
        ServerLevel level = p.m_284548_();
        // Sixteen ticks is one more than the 15-tick window after a ping, so any drawing from
        // earlier screens has ended.
        game.tick(16); // older pings run out
        use(p, "iron_remote", MAIN);
        assertTrue(MinecraftAndForgeAdapter.isPartyScreenActive(p));
        List<Integer> rings = new ArrayList<>();
        int parity = 0;
        for (int t = 0; t < 40; t++) {
            // Rings are drawn with 30 particles on every second tick; at t == 2 the count from
            // tick 1 (30 or 0) sets parity to 1 or 0, meaning the drawing ticks are the odd or the
            // even ones.
            if (t == 2) parity = rings.get(1) / 30;
            // Escape so that the last tick within 15 of the last ping (t - 1) is one that draws
            if (t == 20 + parity) mc.f_91080_.m_7933_(256, 0, 0);
            level.particles.clear();
            game.tick();
            rings.add((int) level.particles.stream().filter(s -> s.type() == ParticleTypes.f_123809_).count());
        }
        List<Integer> expected = new ArrayList<>();
        // Example with parity 1: Escape is pressed before tick 21, the last ping falls on tick 20,
        // and rings are drawn on odd ticks from 1 to 35 (= 34 + parity), which is 15 ticks after
        // that ping; nothing is drawn after that up to tick 39.
        for (int t = 0; t < 40; t++) expected.add(t > 0 && t <= 34 + parity && t % 2 == parity ? 30 : 0);
        assertEquals(expected, rings);
        // The Escape press started the close; 120 ms later the close finishes and the screen is no
        // longer reported active.
        now += 120;
        game.tick();
        assertFalse(MinecraftAndForgeAdapter.isPartyScreenActive(p));
    }

    @Test @Order(7) void glowWavesStartEveryTwelveHundredMillisAndRiseAndFadeOverThreeSecondsInOneBatch() {
        LocalPlayer p = at(600.5);
        game.tick();
        use(p, "iron_remote", MAIN);
        List<Integer> quads = new ArrayList<>(), expected = new ArrayList<>();
        // Each step ticks once and adds 70 ms to the clock, so t runs from 0 to 3010 in steps of
        // 70.
        for (int t = 0; t <= 3010; t += 70, now += 70) {
            game.tick();
            assertEquals(1, mc.frame.size());
            quads.add(mc.frame.get(0).batch().quads());
            // The single batch is expected to grow from 1 quad to 2 at the 1260 step and to 3 at
            // 2520, then drop back to 2 at 3010, when the first wave has run for three seconds.
            expected.add(t < 1260 ? 1 : t < 2520 ? 2 : t < 3010 ? 3 : 2);
            // At the 1470 ms step, the first vertex of the batch is checked at height 0.882.
            if (t == 1470) assertWave(0.882F);
        }
        assertEquals(expected, quads);
        // While any other screen is shown, no glow frame is drawn at all.
        mc.m_91152_(new Screen(Component.m_237113_("Other")) {});
        game.tick();
        assertTrue(mc.frame.isEmpty());
        mc.m_91152_(null);
        // Reopening starts the waves over: one quad, at height 0.
        use(p, "iron_remote", MAIN);
        game.tick();
        assertEquals(1, mc.frame.get(0).batch().quads());
        assertWave(0F);
        close();
    }

    /** The frame's one batch has the circle texture; its first quad is a wave this high above the feet. */
    static void assertWave(float height) {
        Minecraft.Drawn drawn = mc.frame.get(0);
        assertEquals(new ResourceLocation("armageddon_boss_dimensions", "textures/effects/magic_circle.png"), drawn.texture());
        // For height 0.882, v[1] must be 0.882 - 1.62 + 0.05 = -0.688 and v[6] must be (1 - 0.49)
        // * 0.95, about 0.485.
        float[] v = drawn.batch().vertices().get(0);
        assertEquals(height - 1.62F + 0.05F, v[1], 1e-4);
        assertEquals((1F - height / 1.8F) * 0.95F, v[6], 1e-4);
    }

    @Test @Order(8) void summonHereIsLockedWithoutTheKeeperAdvancementAndElseCountsDownAtThePlayersSpot() {
        LocalPlayer p = at(800.5);
        use(p, "iron_remote", MAIN);
        // The mouse is held over the button so that the frame draws its tooltip; it is reset to 0
        // below so later frames show no tooltip.
        mc.mouseX = SUMMON[0];
        mc.mouseY = SUMMON[1];
        frame();
        assertEquals("Locked", mc.lastGui.tooltips.get(0).get(0));
        // Without the advancement, the click is handled but only plays a sound; the screen stays
        // open even 200 ms later, and no summon starts.
        assertTrue(click(SUMMON));
        List<?> played = mc.m_91106_().played;
        assertSame(SoundEvents.f_12377_.get(), ((SimpleSoundInstance) played.get(played.size() - 1)).sound());
        now += 200;
        frame();
        assertInstanceOf(PartyScreen.class, mc.f_91080_);
        assertFalse(p.getPersistentData().m_128471_("ArmageddonSummoning"));
        close();
        mc.mouseX = mc.mouseY = 0;

        grant(p, "the_iron_keeper");
        use(p, "iron_remote", MAIN);
        // With the advancement, the click closes the screen after 120 ms; after 99 more ticks the
        // bar still counts down, and the next tick spawns the boss at the player's spot, 0.2 above
        // the floor at y 64.
        assertTrue(click(SUMMON));
        now += 120;
        game.tick(99);
        assertNull(mc.f_91080_);
        assertEquals("§cThe boss will spawn in the circle in 0.1s...", lastBar(p));
        game.tick();
        assertEquals("§6The Boss has arrived!", lastBar(p));
        assertEquals(1, bossesAt(p.m_284548_(), "the_iron_colossus", 800.5, 64.2, 0.5));
    }

    /**
     * The 0.01 box and the exact y test mean a boss counts only if it spawned precisely at the
     * point.
     */
    static int bossesAt(ServerLevel level, String boss, double x, double y, double z) {
        return level.m_6443_(LivingEntity.class, new AABB(x, y, z, x, y, z).m_82400_(0.01),
                e -> e.m_6095_() == ForgeRegistries.ENTITY_TYPES.getValue(id(boss)) && e.m_20186_() == y).size();
    }

    @Test @Order(9) void theServerIgnoresSummonHereWithoutASummonItemOrWhileASummonRuns() {
        LocalPlayer p = at(900.5);
        CompoundTag data = p.getPersistentData();
        grant(p, "the_iron_keeper");
        // Packets are sent directly, without the screen; holding a non-summon item, the server
        // starts nothing.
        p.m_21008_(MAIN, new ItemStack(Items.f_42730_));
        ModMessages.INSTANCE.sendToServer(new ServerboundStartSummonHerePacket());
        assertFalse(data.m_128471_("ArmageddonSummoning"));

        p.m_21008_(MAIN, new ItemStack(ForgeRegistries.ITEMS.getValue(id("iron_remote"))));
        ModMessages.INSTANCE.sendToServer(new ServerboundStartSummonHerePacket());
        // The second packet, sent 10 ticks into a running summon, is ignored, so the counter reads
        // 90 rather than starting over; the following 90 ticks let this summon finish within the
        // test.
        game.tick(10);
        ModMessages.INSTANCE.sendToServer(new ServerboundStartSummonHerePacket());
        assertEquals(90, data.m_128451_("ArmageddonSummonTicks"));
        game.tick(90);
    }

    @Test @Order(10) void movingMoreThanABlockInterruptsTheTeleportChannel() {
        LocalPlayer p = at(1000.5);
        use(p, "iron_remote", MAIN);
        assertTrue(click(TELEPORT));
        now += 120;
        game.tick(10);
        // Moving from x 1000.5 to 1002 is 1.5 blocks, which breaks the channel; even 100 ticks
        // later the player has not reached the arena.
        p.m_7678_(1002, 64, 0.5, 0, 0);
        game.tick();
        assertEquals("§cTp interrupted.", lastBar(p));
        game.tick(100);
        assertNotSame(Games.arena(game), p.m_9236_());
    }

    @Test @Order(11) void teleportChannelsTheFreeCrouchingPartyForHundredTicksThenTakesItIntoTheHostsInstance() {
        LocalPlayer p = at(1100.5);
        ServerPlayer mate = near("Mate", 1102.5, true), busy = near("Busy", 1098.5, true), idle = near("Idle", 1101.5, false);
        // Busy is crouching nearby but marked as leaving, and Idle is not crouching, so only Mate
        // is expected to travel with the host.
        busy.getPersistentData().m_128379_("ArmageddonLeaving", true);
        use(p, "iron_remote", MAIN);
        assertTrue(click(TELEPORT));
        now += 120;
        // After 99 ticks the channel is still running; the 100th tick moves the host and Mate into
        // the arena and into the same seat.
        game.tick(99);
        assertEquals("§7Teleporting you and your teammate...", lastBar(p));
        assertNotSame(Games.arena(game), p.m_9236_());
        game.tick();
        for (ServerPlayer sp : List.of(p, mate, busy, idle)) assertEquals(sp != busy && sp != idle, sp.m_9236_() == Games.arena(game), sp + "");
        assertEquals(ArenaInstances.seatOf(p), ArenaInstances.seatOf(mate));
    }

    @Test @Order(12) void insideTheArenaTeleportIsHiddenAndSummonHereCountsDownAtTheCentreUnlessAFightRuns() {
        // Begins inside the arena where test 11 left the player, waiting up to 400 ticks for the
        // arrival hold to clear.
        LocalPlayer p = game.player();
        ServerLevel arena = Games.arena(game);
        Games.tickUntil(game, () -> !p.getPersistentData().m_128471_("ArmageddonArrivalHold"), 400);
        Vec3 centre = ArenaCommands.arenaCenter(p);
        // The player stands 5 blocks from the centre, so a boss found at the centre shows the
        // spawn did not follow the player's position.
        p.m_7678_(centre.f_82479_ + 5, centre.f_82480_, 5, 0, 0);
        use(p, "strange_coin", MAIN);
        List<String> drawn = frame();
        assertFalse(drawn.contains("Teleport"));
        // Teleport is neither drawn nor clickable here, and a warp packet sent directly starts no
        // channel.
        assertFalse(click(TELEPORT));
        ModMessages.INSTANCE.sendToServer(new ServerboundStartWarpPacket());
        assertFalse(p.getPersistentData().m_128471_("ArmageddonChanneling"));

        assertTrue(click(SUMMON));
        now += 120;
        game.tick(100);
        // The boss must appear exactly at the centre, 0.2 above it.
        assertEquals(1, bossesAt(arena, "the_gobelin_lord", centre.f_82479_, centre.f_82480_ + 0.2, centre.f_82481_));
        assertTrue(ArenaSummonBlocker.isFightInProgress(p));
        // While the fight runs, another Summon Here packet starts nothing.
        ModMessages.INSTANCE.sendToServer(new ServerboundStartSummonHerePacket());
        assertFalse(p.getPersistentData().m_128471_("ArmageddonSummoning"));
    }
}
