/*
 * Runs boss fights in the arena dimension using per-player flags kept in each player's persistent
 * data. A right-click with a summon item opens a party screen on the client; after that, the
 * channel, leave, arrival-hold and summon-circle countdowns each advance once per player tick.
 * Summoned bosses are stamped with their own UUID and arena instance, and later checks recognise
 * them by that stamp. Static maps shared by all players track active fights per instance and
 * queued follow-up phases; the server tick fires those phases after a delay and runs a watchdog
 * for bosses that vanished. A boss death either queues the next phase or, when nothing is left in
 * the instance, ends the fight, clears enemies and announces victory.
 */
package com.wellevo.armageddon_boss_dimensions;

import com.wellevo.info_on_death.DeathRecords;
import com.wellevo.info_on_death.DeathTip;
import com.wellevo.info_on_death.DeathTips;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.advancements.Advancement;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.server.ServerLifecycleHooks;

import org.joml.Vector3f;

/**
 * Handles the arena's summon flow: a right-click with a summon item opens the party screen,
 * the teleport channel runs per tick, the summon circle counts down and spawns the bosses,
 * phase bosses follow after a delay, and a watchdog ends fights whose bosses vanished.
 */
public class ArenaSummonBlocker {

    /**
     * Arena dimension key shared with the command class; every dimension check here compares
     * against it with reference equality.
     */
    private static final ResourceKey<Level> BOSS_DIM_KEY = ArenaCommands.BOSS_DIM_KEY;
    /**
     * Boolean key in a player's persistent data. While it is set, onPlayerTick runs only the
     * arrival hold for that player in the arena. holdOnArrival sets it and tickArrivalHold removes
     * it on release.
     */
    public static final String ARRIVAL_HOLD_KEY = "ArmageddonArrivalHold";
    /**
     * Length of both the teleport channel and the leave sequence: 100 ticks, five seconds at 20
     * ticks per second.
     */
    private static final int CHANNEL_DURATION_TICKS = 100;

    /**
     * A party screen counts as open only while its last ping is at most 15 ticks old, so the
     * ritual circle stops about three quarters of a second after pings stop.
     */
    private static final int PARTY_SCREEN_PING_TIMEOUT_TICKS = 15;

    /**
     * Returns false when no ping was ever recorded. For example, a ping at game time 1000 keeps
     * the screen open through time 1015 but not at 1016.
     */
    private static boolean isPartyScreenOpen(ServerPlayer player) {
        Long lastPing = PARTY_SCREEN_PINGS.get(player.m_20148_());
        return lastPing != null && player.m_9236_().m_46467_() - lastPing <= PARTY_SCREEN_PING_TIMEOUT_TICKS;
    }

    // ── Summon circle sequence ──────────────────────────────────────────────────────────────────

    private static final Map<UUID, Long> PARTY_SCREEN_PINGS = new HashMap<>();

    /**
     * Delay before a queued phase boss spawns: 240 ticks, or 12 seconds. It is counted only while
     * a living player is seated in the instance.
     */
    private static final int PHASE_SPAWN_DELAY_TICKS = 240;

    /**
     * Distance in blocks from the circle centre at which bosses are placed when one summon yields
     * several.
     */
    private static final double MULTI_BOSS_SPREAD = 7.0;
    /**
     * Rings are drawn only on ticks whose count is even.
     */
    private static final int CIRCLE_RENDER_INTERVAL = 2;

    // ── Idle summon-reminder ────────────────────────────────────────────────────────────────────

    private static final int REMINDER_INTERVAL_TICKS = 900;
    /**
     * The lost-boss watchdog runs once every 20 server ticks, and each run that finds a boss
     * missing adds 20 to that fight's counter.
     */
    private static final int WATCHDOG_INTERVAL_TICKS = 20;
    /**
     * A fight is dropped once its missing-boss counter reaches 200 ticks, that is, on the tenth
     * consecutive check that finds no boss.
     */
    private static final int LOST_BOSS_GRACE_TICKS = 200;
    /**
     * Persistent-data key holding a UUID; an entity counts as an arena boss only when the stored
     * UUID equals its own.
     */
    private static final String BOSS_TAG_KEY = "ArmageddonArenaBossId";

    /**
     * Persistent-data key holding the arena instance a boss was summoned in. It is absent, and
     * reads as 0, for bosses summoned outside the arena.
     */
    private static final String BOSS_INSTANCE_KEY = "ArmageddonArenaBossInstance";
    /**
     * Queued follow-up phases, one entry per dead phase-one boss, consumed by tickPendingPhases on
     * the server tick.
     */
    private static final List<PendingPhase> PENDING_PHASES = new ArrayList<>();
    /**
     * Maps each running fight's instance id to the number of ticks its boss has been missing, as
     * counted by the watchdog. The value is reset to 0 whenever a boss is seen or a phase spawns
     * or is adopted.
     */
    private static final Map<Integer, Integer> ACTIVE_FIGHTS = new HashMap<>();
    /**
     * Counts server ticks between watchdog runs; it only advances while at least one fight is
     * tracked.
     */
    private static int watchdogTimer = 0;

    /**
     * Pure red dust at scale 1.2, used for the summon countdown circle.
     */
    private static final DustParticleOptions RED_DUST = new DustParticleOptions(new Vector3f(1.0f, 0.0f, 0.0f), 1.2f);

    /**
     * Precomputed x and z offsets of 30 points on a circle of radius 4. All three ring renderers
     * share them, so no trigonometry runs when a ring is drawn.
     */
    private static final double[] CIRCLE_DX = new double[30];
    private static final double[] CIRCLE_DZ = new double[30];

    static {
        double radius = 4.0;
        int points = 30;
        // Points are 12 degrees apart; for i = 5 the angle is 60 degrees, giving dx = 2.0 and dz ≈
        // 3.46.
        for (int i = 0; i < points; i++) {
            double angle = (2.0 * Math.PI * i) / points;
            CIRCLE_DX[i] = Math.cos(angle) * radius;
            CIRCLE_DZ[i] = Math.sin(angle) * radius;
        }
    }

    /**
     * Items whose main-hand right-click is intercepted by handleSummonAttempt. Each one also has
     * an entry in BOSS_MAPPING and in ADVANCEMENT_MAPPING.
     */
    public static final Set<ResourceLocation> SUMMON_ITEMS = Set.of(
            new ResourceLocation("armageddon_mod", "iron_remote"),
            new ResourceLocation("armageddon_mod", "strange_coin"),
            new ResourceLocation("armageddon_mod", "emerald_totem"),
            new ResourceLocation("armageddon_mod", "builder_stone"),
            new ResourceLocation("armageddon_mod", "fiery_wither_skull"),
            new ResourceLocation("armageddon_mod", "titan_insigna"),
            new ResourceLocation("armageddon_mod", "wanderers_fallen_shard"),
            new ResourceLocation("armageddon_mod", "the_key_of_doom"),
            new ResourceLocation("armageddon_mod", "sigil_of_calamity"),
            new ResourceLocation("armageddon_mod", "cocoon_of_blood"),
            new ResourceLocation("armageddon_mod", "the_sun_emblem"),
            new ResourceLocation("armageddon_mod", "the_corrupted_tear"));

    /**
     * Bosses spawned for each summon item. Only sigil_of_calamity yields more than one, and
     * tickSummonHere spreads its three bosses around the circle.
     */
    public static final Map<ResourceLocation, List<ResourceLocation>> BOSS_MAPPING = Map.ofEntries(
            Map.entry(new ResourceLocation("armageddon_mod", "iron_remote"), List.of(new ResourceLocation("armageddon_mod", "the_iron_colossus"))),
            Map.entry(new ResourceLocation("armageddon_mod", "strange_coin"), List.of(new ResourceLocation("armageddon_mod", "the_gobelin_lord"))),
            Map.entry(new ResourceLocation("armageddon_mod", "emerald_totem"), List.of(new ResourceLocation("armageddon_mod", "arion_tyrantofthe_emerald_wrath_ravager"))),
            Map.entry(new ResourceLocation("armageddon_mod", "builder_stone"), List.of(new ResourceLocation("armageddon_mod", "eldoraththe_ancient_builder"))),
            Map.entry(new ResourceLocation("armageddon_mod", "fiery_wither_skull"), List.of(new ResourceLocation("armageddon_mod", "zoranththe_forgotten_one"))),
            Map.entry(new ResourceLocation("armageddon_mod", "titan_insigna"), List.of(new ResourceLocation("armageddon_mod", "the_elvenite_paladin"))),
            Map.entry(new ResourceLocation("armageddon_mod", "wanderers_fallen_shard"), List.of(new ResourceLocation("armageddon_mod", "vaedricthe_fallen_wanderer"))),
            Map.entry(new ResourceLocation("armageddon_mod", "the_key_of_doom"), List.of(new ResourceLocation("armageddon_mod", "bringer_of_doom"))),
            Map.entry(new ResourceLocation("armageddon_mod", "cocoon_of_blood"), List.of(new ResourceLocation("armageddon_mod", "sanghor_lord_of_blood"))),
            Map.entry(new ResourceLocation("armageddon_mod", "the_sun_emblem"), List.of(new ResourceLocation("armageddon_mod", "zoranth_newborn_of_the_zenith"))),
            Map.entry(new ResourceLocation("armageddon_mod", "the_corrupted_tear"), List.of(new ResourceLocation("armageddon_mod", "nyxaris_the_veil_of_oblivion"))),
            Map.entry(new ResourceLocation("armageddon_mod", "sigil_of_calamity"), List.of(
                    new ResourceLocation("armageddon_mod", "the_famine"),
                    new ResourceLocation("armageddon_mod", "the_chaos"),
                    new ResourceLocation("armageddon_mod", "the_discord"))));

    /**
     * Advancement that hasAdvancement checks for each summon item; the result is sent to the party
     * screen.
     */
    public static final Map<ResourceLocation, ResourceLocation> ADVANCEMENT_MAPPING = Map.ofEntries(
            Map.entry(new ResourceLocation("armageddon_mod", "iron_remote"), new ResourceLocation("armageddon_mod", "the_iron_keeper")),
            Map.entry(new ResourceLocation("armageddon_mod", "strange_coin"), new ResourceLocation("armageddon_mod", "the_gold_keeper")),
            Map.entry(new ResourceLocation("armageddon_mod", "emerald_totem"), new ResourceLocation("armageddon_mod", "the_emerald_keeper")),
            Map.entry(new ResourceLocation("armageddon_mod", "builder_stone"), new ResourceLocation("armageddon_mod", "the_diamond_keeper")),
            Map.entry(new ResourceLocation("armageddon_mod", "fiery_wither_skull"), new ResourceLocation("armageddon_mod", "the_netherite_keeper")),
            Map.entry(new ResourceLocation("armageddon_mod", "titan_insigna"), new ResourceLocation("armageddon_mod", "the_elvenite_keeper")),
            Map.entry(new ResourceLocation("armageddon_mod", "wanderers_fallen_shard"), new ResourceLocation("armageddon_mod", "the_voiderite_keeper")),
            Map.entry(new ResourceLocation("armageddon_mod", "the_key_of_doom"), new ResourceLocation("armageddon_mod", "bringer_od_doom_advancement")),
            Map.entry(new ResourceLocation("armageddon_mod", "sigil_of_calamity"), new ResourceLocation("armageddon_mod", "the_cataclysm_keeper")),
            Map.entry(new ResourceLocation("armageddon_mod", "cocoon_of_blood"), new ResourceLocation("armageddon_mod", "the_blood_keeper")),
            Map.entry(new ResourceLocation("armageddon_mod", "the_sun_emblem"), new ResourceLocation("armageddon_mod", "the_sun_keeper")),
            Map.entry(new ResourceLocation("armageddon_mod", "the_corrupted_tear"), new ResourceLocation("armageddon_mod", "the_shadow_keeper")));

    /**
     * Maps a first-phase boss to the type spawned after it dies. onBossDeath queues the entry and
     * tickPendingPhases spawns or adopts it.
     */
    private static final Map<ResourceLocation, ResourceLocation> BOSS_PHASES = Map.of(
            new ResourceLocation("armageddon_mod", "sanghor_lord_of_blood"),
            new ResourceLocation("armageddon_mod", "sanghor_lord_of_bloodp_2"),
            new ResourceLocation("armageddon_mod", "bringer_of_doom"),
            new ResourceLocation("armageddon_mod", "bringer_of_doom_p_2"),
            new ResourceLocation("armageddon_mod", "arion_tyrantofthe_emerald_wrath_ravager"),
            new ResourceLocation("armageddon_mod", "arion_tyrant_of_the_emerald_wrath_soldat"));

    /**
     * Single bosses, including the second phases. Together with TRIO_BOSS_IDS and the BOSS_PHASES
     * keys they form the types isArenaBoss accepts.
     */
    private static final Set<ResourceLocation> SOLO_BOSS_IDS = Set.of(
            new ResourceLocation("armageddon_mod", "the_iron_colossus"),
            new ResourceLocation("armageddon_mod", "the_gobelin_lord"),
            new ResourceLocation("armageddon_mod", "arion_tyrant_of_the_emerald_wrath_soldat"),
            new ResourceLocation("armageddon_mod", "eldoraththe_ancient_builder"),
            new ResourceLocation("armageddon_mod", "zoranththe_forgotten_one"),
            new ResourceLocation("armageddon_mod", "the_elvenite_paladin"),
            new ResourceLocation("armageddon_mod", "vaedricthe_fallen_wanderer"),
            new ResourceLocation("armageddon_mod", "bringer_of_doom_p_2"),
            new ResourceLocation("armageddon_mod", "sanghor_lord_of_bloodp_2"),
            new ResourceLocation("armageddon_mod", "zoranth_newborn_of_the_zenith"),
            new ResourceLocation("armageddon_mod", "nyxaris_the_veil_of_oblivion"));

    /**
     * The three bosses summoned together by sigil_of_calamity; onBossDeath ends their fight only
     * when none of them is left alive.
     */
    private static final Set<ResourceLocation> TRIO_BOSS_IDS = Set.of(
            new ResourceLocation("armageddon_mod", "the_famine"),
            new ResourceLocation("armageddon_mod", "the_chaos"),
            new ResourceLocation("armageddon_mod", "the_discord"));

    /**
     * Every entity type that can count as an arena boss; isArenaBoss also requires the matching
     * UUID tag.
     */
    public static final Set<ResourceLocation> ALL_BOSS_IDS;

    static {
        Set<ResourceLocation> all = new HashSet<>(SOLO_BOSS_IDS);
        all.addAll(TRIO_BOSS_IDS);
        all.addAll(BOSS_PHASES.keySet());
        // Stored as an immutable copy, so the public set cannot be changed by callers.
        ALL_BOSS_IDS = Set.copyOf(all);
    }

    /** Keeper advancements in ladder order. */
    private static final List<ResourceLocation> KEEPER_LADDER = List.of(
            new ResourceLocation("armageddon_mod", "the_iron_keeper"),
            new ResourceLocation("armageddon_mod", "the_gold_keeper"),
            new ResourceLocation("armageddon_mod", "the_emerald_keeper"),
            new ResourceLocation("armageddon_mod", "the_diamond_keeper"),
            new ResourceLocation("armageddon_mod", "the_netherite_keeper"),
            new ResourceLocation("armageddon_mod", "the_elvenite_keeper"),
            new ResourceLocation("armageddon_mod", "the_voiderite_keeper"),
            new ResourceLocation("armageddon_mod", "the_blood_keeper"),
            new ResourceLocation("armageddon_mod", "the_sun_keeper"),
            new ResourceLocation("armageddon_mod", "the_shadow_keeper"));

    /** Highest keeper rung (1-based) this player has completed, or 0 if none. */
    public static int beatenTier(ServerPlayer player) {
        // Keeps the highest completed index rather than counting rungs in order, so a player with
        // only the third rung gets 3. The ladder has ten rungs and lacks the advancements for
        // the_key_of_doom and sigil_of_calamity, so those never raise the tier.
        int best = 0;
        for (int i = 0; i < KEEPER_LADDER.size(); i++) {
            // Rungs whose advancement the server does not know are skipped rather than failing the
            // whole lookup.
            Advancement adv = player.f_8924_.m_129889_().m_136041_(KEEPER_LADDER.get(i));
            if (adv != null && player.m_8960_().m_135996_(adv).m_8193_()) best = i + 1;
        }
        return best;
    }

    /** Whether the player has completed the keeper advancement tied to this summon item. */
    public static boolean hasAdvancement(ServerPlayer player, ResourceLocation itemReg) {
        // Items without a mapped advancement, and advancements the server does not know, both
        // count as not completed.
        ResourceLocation advLoc = ADVANCEMENT_MAPPING.get(itemReg);
        if (advLoc == null) return false;
        Advancement adv = player.f_8924_.m_129889_().m_136041_(advLoc);
        if (adv == null) return false;
        return player.m_8960_().m_135996_(adv).m_8193_();
    }

    // ── Block / item right-click ────────────────────────────────────────────────────────────────

    @SubscribeEvent
    public static void onRightClickItem(PlayerInteractEvent.RightClickItem event) {
        // Only the main hand is handled, so a summon item held in the off hand never opens the
        // screen.
        if (event.getHand() != InteractionHand.MAIN_HAND) return;
        handleSummonAttempt(event, event.getItemStack(), event.getEntity());
    }

    /**
     * A right-click on a block with a summon item takes the same path as a right-click in the air.
     */
    @SubscribeEvent
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        if (event.getHand() != InteractionHand.MAIN_HAND) return;
        handleSummonAttempt(event, event.getItemStack(), event.getEntity());
    }

    private static void handleSummonAttempt(PlayerInteractEvent event, ItemStack stack, Player player) {
        // Acts only on the server side, for a non-empty stack held by a server player.
        if (stack.m_41619_() || player == null || player.m_9236_().m_5776_()) return;
        if (!(player instanceof ServerPlayer sp)) return;

        ResourceLocation itemReg = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        if (itemReg == null || !SUMMON_ITEMS.contains(itemReg)) return;

        // The interaction is cancelled for every summon item, even when the attempt is refused
        // below, so the item's own use never runs.
        event.setCanceled(true);

        CompoundTag data = sp.getPersistentData();
        // A channel, leave or summon countdown already in progress makes the click do nothing,
        // without any message.
        if (data.m_128471_("ArmageddonChanneling") || data.m_128471_("ArmageddonLeaving") || data.m_128471_("ArmageddonSummoning")) {
            return;
        }

        // In the arena, an unfinished fight in the player's seat blocks a new summon, whether from
        // a queued phase or a living tagged boss.
        if (isFightInProgress(sp)) {
            sp.m_5661_(Component.m_237113_("§cThe fight is not over yet!"), true);
            return;
        }

        boolean hasAdv = hasAdvancement(sp, itemReg);
        // Collects the player's death count against each boss this item summons, using 0 when the
        // type or its death tip is not registered. For sigil_of_calamity the map gets three
        // entries.
        Map<ResourceLocation, Integer> deaths = new HashMap<>();
        for (ResourceLocation bossId : BOSS_MAPPING.getOrDefault(itemReg, List.of())) {
            EntityType<?> type = ForgeRegistries.ENTITY_TYPES.getValue(bossId);
            DeathTip tip = type == null ? null : DeathTips.forType(type);
            deaths.put(bossId, tip == null ? 0 : DeathRecords.deaths(sp, tip));
        }

        // The client's party screen receives whether the item's advancement is done, the keeper
        // tier and the per-boss death counts.
        ModMessages.INSTANCE.send(PacketDistributor.PLAYER.with(() -> sp),
                new ClientboundOpenPartyScreenPacket(hasAdv, beatenTier(sp), deaths));

        playModSound(sp.m_284548_(), sp.m_20185_(), sp.m_20186_(), sp.m_20189_(),
                "minecraft", "block.enchantment_table.use", 0.8f, 1.0f);
    }

    // ── Per-tick: channel, summon-circle, leave, reminder ───────────────────────────────────────

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Acts once per player tick, in the START phase, on the server, for server players only.
        if (event.phase != TickEvent.Phase.START) return;
        if (event.player.m_9236_().m_5776_()) return;
        if (!(event.player instanceof ServerPlayer sp)) return;

        // Ritual circle around the player while their party screen is open, in any dimension.
        if (!PARTY_SCREEN_PINGS.isEmpty() && sp.f_19797_ % CIRCLE_RENDER_INTERVAL == 0 && isPartyScreenOpen(sp)) {
            renderRitualCircle(sp);
        }

        CompoundTag data = sp.getPersistentData();
        // Outside the arena only the channel or the summon countdown can run, and the channel
        // takes precedence when both flags are set.
        boolean inArena = sp.m_284548_().m_46472_() == BOSS_DIM_KEY;

        if (!inArena) {
            if (data.m_128471_("ArmageddonChanneling")) tickChannel(sp, data);
            else if (data.m_128471_("ArmageddonSummoning")) tickSummonHere(sp, data);
            return;
        }

        // A pending send-home request is handled before everything else in the arena and ends this
        // tick's processing for the player.
        if (data.m_128471_(ArenaInstances.SEND_HOME_KEY)) {
            data.m_128473_(ArenaInstances.SEND_HOME_KEY);
            ArenaCommands.teleportBack(sp);
            return;
        }

        // While the arrival hold is active, nothing else runs for this player.
        if (data.m_128471_(ARRIVAL_HOLD_KEY)) {
            tickArrivalHold(sp, data);
            return;
        }

        // Leave and summon countdowns can both advance in the same tick. The reminder runs last
        // and resets its counter while any countdown is active.
        if (data.m_128471_("ArmageddonLeaving")) tickLeave(sp, data);
        if (data.m_128471_("ArmageddonSummoning")) tickSummonHere(sp, data);
        tickSummonReminder(sp, data);
    }

    /**
     * Stores the player's current game time, which isPartyScreenOpen compares against the 15-tick
     * timeout.
     */
    public static void recordPartyScreenPing(ServerPlayer player) {
        PARTY_SCREEN_PINGS.put(player.m_20148_(), player.m_9236_().m_46467_());
    }

    /** Prunes on logout so the ping map does not keep departed players. */
    @SubscribeEvent
    public static void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        PARTY_SCREEN_PINGS.remove(event.getEntity().m_20148_());
    }

    /** Statics survive integrated-server world reloads; fight state is cleared when the server stops. */
    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        PARTY_SCREEN_PINGS.clear();
        PENDING_PHASES.clear();
        ACTIVE_FIGHTS.clear();
        // Resetting the timer puts the first watchdog run of the next session a full interval
        // away.
        watchdogTimer = 0;
    }

    /**
     * Advances the teleport channel by one tick. Its state lives in persistent-data keys, and
     * either completion here or cancelChannel removes all of them.
     */
    private static void tickChannel(ServerPlayer sp, CompoundTag data) {
        int ticks = data.m_128451_("ArmageddonChannelTicks");
        String channelingItem = data.m_128461_("ArmageddonChannelingItem");
        ItemStack held = sp.m_21205_();
        ResourceLocation heldReg = ForgeRegistries.ITEMS.getKey(held.m_41720_());
        double startX = data.m_128459_("ArmageddonStartX");
        double startY = data.m_128459_("ArmageddonStartY");
        double startZ = data.m_128459_("ArmageddonStartZ");
        // Moving more than one block from the recorded start position interrupts the channel.
        boolean moved = sp.m_20275_(startX, startY, startZ) > 1.0;
        // The value warp_override exempts the channel from the held-item check. Otherwise the
        // main-hand item's registry name must still equal the stored item string, and an empty
        // hand also counts as switched.
        boolean switched = !channelingItem.equals("warp_override") && (heldReg == null || !heldReg.toString().equals(channelingItem));

        if (moved || switched) {
            cancelChannel(sp);
            return;
        }

        ticks++;
        data.m_128405_("ArmageddonChannelTicks", ticks);

        // A missing or zero party size is read as 1.
        int partySize = Math.max(1, data.m_128451_("ArmageddonPartySize"));
        sp.m_5661_(Component.m_237113_("§7" + teleportMessage(partySize)), true);

        // 5-second spiral ascending around the player.
        ServerLevel sl = sp.m_284548_();
        // The angle completes one turn every 20 ticks while the height rises 0.018 blocks per
        // tick. At tick 50 the particle sits at angle π, 0.8 blocks toward negative x and 0.9
        // blocks up.
        double angle = (2.0 * Math.PI * (ticks % 20)) / 20.0;
        double radius = 0.8;
        double dx = Math.cos(angle) * radius;
        double dz = Math.sin(angle) * radius;
        double dy = (ticks / 100.0) * 1.8;
        sl.m_8767_(ParticleTypes.f_123760_,
                sp.m_20185_() + dx, sp.m_20186_() + dy, sp.m_20189_() + dz,
                2, 0.0, 0.0, 0.0, 0.0);

        // At 100 ticks every channel key is removed before teleporting, so the next tick does not
        // resume the channel.
        if (ticks >= CHANNEL_DURATION_TICKS) {
            data.m_128473_("ArmageddonChanneling");
            data.m_128473_("ArmageddonChannelTicks");
            data.m_128473_("ArmageddonChannelingItem");
            data.m_128473_("ArmageddonStartX");
            data.m_128473_("ArmageddonStartY");
            data.m_128473_("ArmageddonStartZ");
            data.m_128473_("ArmageddonPartySize");
            ArenaCommands.teleportToArena(sp);
        }
    }

    /**
     * Counts the summon circle down by one tick per call. The count, the centre and the item
     * string are read from persistent data and written back or removed here.
     */
    private static void tickSummonHere(ServerPlayer sp, CompoundTag data) {
        int ticks = data.m_128451_("ArmageddonSummonTicks");
        double sx = data.m_128459_("ArmageddonSummonX");
        double sy = data.m_128459_("ArmageddonSummonY");
        double sz = data.m_128459_("ArmageddonSummonZ");
        String itemStr = data.m_128461_("ArmageddonSummonItem");

        // The count is decremented before it is checked: a stored count of 60 spawns on the 60th
        // call, and a missing count (read as 0) spawns on the first.
        ticks--;
        data.m_128405_("ArmageddonSummonTicks", ticks);

        ServerLevel sl = sp.m_284548_();
        if (ticks % CIRCLE_RENDER_INTERVAL == 0) renderStaticRedCircle(sl, sx, sy, sz);

        // While counting down, the remaining time is shown in seconds; 30 ticks left shows as
        // 1.5s.
        if (ticks > 0) {
            double secs = ticks / 20.0;
            sp.m_5661_(Component.m_237113_("§cThe boss will spawn in the circle in " + String.format("%.1f", secs) + "s..."), true);
            return;
        }

        // All summon keys are cleared before spawning, so a failed spawn cannot leave the
        // countdown running.
        data.m_128473_("ArmageddonSummoning");
        data.m_128473_("ArmageddonSummonTicks");
        data.m_128473_("ArmageddonSummonX");
        data.m_128473_("ArmageddonSummonY");
        data.m_128473_("ArmageddonSummonZ");
        data.m_128473_("ArmageddonSummonItem");

        // An item string that fails to parse, or that has no mapping, leaves bossIds null and
        // spawns no boss.
        ResourceLocation itemReg = ResourceLocation.m_135820_(itemStr);
        List<ResourceLocation> bossIds = itemReg == null ? null : BOSS_MAPPING.get(itemReg);

        // Bosses are tagged with the arena instance the circle stands in (0 outside the arena).
        int instanceId = sl.m_46472_() == BOSS_DIM_KEY ? ArenaInstances.instanceAt(sx) : 0;
        boolean anySpawned = false;

        if (bossIds != null) {
            int count = bossIds.size();
            for (int i = 0; i < count; i++) {
                double angle = (2.0 * Math.PI * i) / count;
                // A single boss stands at the centre; several are spaced evenly 7 blocks out.
                // Three bosses at 0, 120 and 240 degrees land at offsets (7, 0), (-3.5, 6.06) and
                // (-3.5, -6.06), each 0.2 above the circle.
                double spawnX = count == 1 ? sx : sx + Math.cos(angle) * MULTI_BOSS_SPREAD;
                double spawnZ = count == 1 ? sz : sz + Math.sin(angle) * MULTI_BOSS_SPREAD;
                anySpawned |= spawnBoss(sl, bossIds.get(i), instanceId, spawnX, sy + 0.2, spawnZ,
                        sp.m_217043_().m_188501_() * 360.0f) != null;
            }
        }

        // Only register a fight when at least one boss actually spawned.
        if (anySpawned && instanceId > 0) {
            // A summon outside the arena (instance 0) is never tracked, so neither the watchdog
            // nor onBossDeath acts on it.
            ACTIVE_FIGHTS.put(instanceId, 0);
        }

        playModSound(sl, sx, sy, sz, "minecraft", "entity.lightning_bolt.thunder", 1.0f, 1.0f);
        sl.m_8767_(ParticleTypes.f_123812_, sx, sy + 1.0, sz, 5, 0.5, 1.0, 0.5, 0.0);
        sp.m_5661_(Component.m_237113_("§6The Boss has arrived!"), true);
    }

    // ── Boss spawn ──────────────────────────────────────────────────────────────────────────────

    private static Entity spawnBoss(ServerLevel level, ResourceLocation bossId, int instanceId,
                                    double x, double y, double z, float yRot) {
        // Returns null when the type is unknown, cannot be created, or is refused by the level;
        // only an entity that actually joins the level gets the arena tag.
        EntityType<?> type = ForgeRegistries.ENTITY_TYPES.getValue(bossId);
        if (type == null) return null;
        Entity e = type.m_20615_(level);
        if (e == null) return null;
        e.m_7678_(x, y, z, yRot, 0.0f);
        // Mobs get the normal triggered spawn initialisation before they join the level.
        if (e instanceof Mob mob) {
            // Run the regular spawn initialisation as for a triggered spawn.
            mob.m_6518_(level, level.m_6436_(BlockPos.m_274561_(x, y, z)),
                    MobSpawnType.TRIGGERED, null, null);
        }
        if (!level.m_7967_(e)) return null; // refused spawns return null
        // Tagging happens only after the entity has joined, so a refused spawn is never tagged.
        stampArenaBoss(e, instanceId);
        return e;
    }

    private static void stampArenaBoss(Entity entity, int instanceId) {
        // Stores the entity's own UUID, which isArenaBoss compares later. Instance 0 writes no
        // instance key, which leaves taggedInstance at 0.
        entity.getPersistentData().m_128362_(BOSS_TAG_KEY, entity.m_20148_());
        if (instanceId > 0) entity.getPersistentData().m_128405_(BOSS_INSTANCE_KEY, instanceId);
    }

    /** The instance a boss answers to (0 for mobs that never fought in an arena). */
    public static int taggedInstance(Entity entity) {
        // Reads 0 when the key is absent.
        return entity.getPersistentData().m_128451_(BOSS_INSTANCE_KEY);
    }

    private static boolean isArenaBoss(Entity entity) {
        CompoundTag data = entity.getPersistentData();
        // An entity without the tag, or whose UUID differs from the stored one, is not an arena
        // boss even when its type is listed.
        if (!data.m_128403_(BOSS_TAG_KEY) || !entity.m_20148_().equals(data.m_128342_(BOSS_TAG_KEY))) {
            return false; // not tagged as an arena boss
        }
        ResourceLocation reg = ForgeRegistries.ENTITY_TYPES.getKey(entity.m_6095_());
        // The entity's type must also be registered and appear in ALL_BOSS_IDS.
        return reg != null && ALL_BOSS_IDS.contains(reg);
    }

    // ── Rendering ───────────────────────────────────────────────────────────────────────────────

    private static void renderStaticRedCircle(ServerLevel sl, double x, double y, double z) {
        // The ring is drawn at a fixed centre, 0.1 above the stored summon height, one dust
        // particle per point.
        for (int i = 0; i < 30; i++) {
            sl.m_8767_(RED_DUST, x + CIRCLE_DX[i], y + 0.1, z + CIRCLE_DZ[i], 1, 0.0, 0.0, 0.0, 0.0);
        }
    }

    /**
     * Uses the same 30-point ring as the summon circle, with a different particle, centred
     * wherever the player stands when it is drawn.
     */
    private static void renderLeaveRing(ServerLevel sl, double x, double y, double z) {
        for (int i = 0; i < 30; i++) {
            sl.m_8767_(ParticleTypes.f_123789_,
                    x + CIRCLE_DX[i], y + 0.1, z + CIRCLE_DZ[i],
                    1, 0.0, 0.0, 0.0, 0.0);
        }
    }

    /** Wording depends on the party size. */
    private static String teleportMessage(int partySize) {
        // For example, a party of 4 gets the "teammates" wording and a party of 6 or more gets
        // "party".
        if (partySize <= 1) return "Teleporting you to the arena...";
        if (partySize == 2) return "Teleporting you and your teammate...";
        if (partySize <= 5) return "Teleporting you and your teammates...";
        return "Teleporting you and your party...";
    }

    /**
     * Unlike the channel, the leave countdown has no movement or item check and always runs on to
     * 100 ticks.
     */
    private static void tickLeave(ServerPlayer sp, CompoundTag data) {
        int ticks = data.m_128451_("ArmageddonLeaveTicks");
        ticks++;
        data.m_128405_("ArmageddonLeaveTicks", ticks);

        sp.m_5661_(Component.m_237113_("§7Teleporting back... §8(companions in the ring come with you)"), true);

        ServerLevel sl = sp.m_284548_();
        // The ring follows the player's current position on even ticks.
        if (ticks % CIRCLE_RENDER_INTERVAL == 0) {
            renderLeaveRing(sl, sp.m_20185_(), sp.m_20186_(), sp.m_20189_());
        }
        // 5-second rising spiral, as on arrival.
        double angle = (2.0 * Math.PI * (ticks % 20)) / 20.0;
        double radius = 0.8;
        double dx = Math.cos(angle) * radius;
        double dz = Math.sin(angle) * radius;
        double dy = (ticks / 100.0) * 1.8;
        sl.m_8767_(ParticleTypes.f_123789_,
                sp.m_20185_() + dx, sp.m_20186_() + dy, sp.m_20189_() + dz,
                2, 0.0, 0.0, 0.0, 0.0);

        // At 100 ticks every leave key is cleared before teleporting back, so the sequence does
        // not restart on the next tick.
        if (ticks >= CHANNEL_DURATION_TICKS) {
            data.m_128473_("ArmageddonLeaving");
            data.m_128473_("ArmageddonLeaveTicks");
            data.m_128473_("ArmageddonLeaveStartX");
            data.m_128473_("ArmageddonLeaveStartY");
            data.m_128473_("ArmageddonLeaveStartZ");
            ArenaCommands.teleportBack(sp);
        }
    }

    /**
     * Starts the arrival hold at height y with its tick counter at 0; onPlayerTick then sends the
     * player to tickArrivalHold each tick until release.
     */
    public static void holdOnArrival(ServerPlayer player, double y) {
        CompoundTag data = player.getPersistentData();
        data.m_128379_(ARRIVAL_HOLD_KEY, true);
        data.m_128347_("ArmageddonArrivalHoldY", y);
        data.m_128405_("ArmageddonArrivalHoldTicks", 0);
    }

    /**
     * Keeps a freshly arrived player frozen at the hold height until their arena instance is
     * generated and no longer busy (or 1200 ticks have passed), then drops them onto the surface.
     */
    private static void tickArrivalHold(ServerPlayer sp, CompoundTag data) {
        // Counts ticks of the hold. The limit of 20 * 60 = 1200 ticks ends the hold after one
        // minute even if the instance never finishes.
        int ticks = data.m_128451_("ArmageddonArrivalHoldTicks") + 1;
        data.m_128405_("ArmageddonArrivalHoldTicks", ticks);

        // The player's seat decides which instance must be generated and idle before release.
        int inst = ArenaInstances.seatOf(sp);
        double y = data.m_128459_("ArmageddonArrivalHoldY");
        if ((!ArenaInstances.isGenerated(inst) || ArenaWorldWorker.isBusy(inst)) && ticks < 20 * 60) {
            sp.m_20334_(0.0, 0.0, 0.0);
            sp.f_19789_ = 0.0f;
            // Pull the player back when they drift from the hold height, and periodically anyway.
            if (Math.abs(sp.m_20186_() - y) > 0.25 || ticks % 10 == 0) {
                sp.f_8906_.m_9774_(sp.m_20185_(), y, sp.m_20189_(), sp.m_146908_(), sp.m_146909_());
                sp.f_8906_.m_9953_();
            }
            return;
        }

        // Release clears all hold keys first, so the next tick runs the normal arena logic.
        data.m_128473_(ARRIVAL_HOLD_KEY);
        data.m_128473_("ArmageddonArrivalHoldY");
        data.m_128473_("ArmageddonArrivalHoldTicks");
        sp.f_19789_ = 0.0f;
        sp.m_20334_(0.0, 0.0, 0.0);
        // The drop height comes from ArenaCommands.surfaceY for the player's column, with the hold
        // height passed in as well.
        double releaseY = ArenaCommands.surfaceY(sp.m_284548_(), sp.m_20185_(), sp.m_20189_(), y);
        sp.f_8906_.m_9774_(sp.m_20185_(), releaseY, sp.m_20189_(), sp.m_146908_(), sp.m_146909_());
        sp.f_8906_.m_9953_();
        // Right after the drop, the boundary protector's cooldown key is set to its grace period.
        data.m_128405_(ArenaBoundaryProtector.COOLDOWN_KEY, ArenaBoundaryProtector.BOUNDARY_GRACE_TICKS);
    }

    /**
     * Resets the idle counter whenever a summon, channel or leave is running, so the reminder
     * needs 900 uninterrupted idle ticks, 45 seconds.
     */
    private static void tickSummonReminder(ServerPlayer sp, CompoundTag data) {
        if (data.m_128471_("ArmageddonSummoning") || data.m_128471_("ArmageddonChanneling") || data.m_128471_("ArmageddonLeaving")) {
            data.m_128405_("ArmageddonReminderTicks", 0);
            return;
        }

        int ticks = data.m_128451_("ArmageddonReminderTicks") + 1;
        if (ticks < REMINDER_INTERVAL_TICKS) {
            data.m_128405_("ArmageddonReminderTicks", ticks);
            return;
        }
        // The counter restarts at 0 each time it reaches 900, even when a running fight suppresses
        // the message.
        data.m_128405_("ArmageddonReminderTicks", 0);

        if (isFightInProgress(sp)) return;

        sp.m_213846_(Component.m_237113_("§e[⚔] §fUse your §6summoning tool§r to begin!"));
        sp.m_213846_(Component.m_237113_("§e[⚔] §fYou want to leave? Use §6/leavearena§r command."));
        playModSound(sp.m_284548_(), sp.m_20185_(), sp.m_20186_(), sp.m_20189_(),
                "minecraft", "block.amethyst_block.chime", 0.6f, 1.0f);
    }

    /**
     * Only players in the arena with a positive seat can be in a fight. A queued phase counts as a
     * fight in progress even while no boss is alive.
     */
    public static boolean isFightInProgress(ServerPlayer player) {
        if (player.m_284548_().m_46472_() != BOSS_DIM_KEY) return false;
        int instanceId = ArenaInstances.seatOf(player);
        if (instanceId <= 0) return false;
        return hasPendingPhase(instanceId) || !findArenaBosses(player.m_284548_(), instanceId, null).isEmpty();
    }

    private static boolean hasPendingPhase(int instanceId) {
        for (PendingPhase pending : PENDING_PHASES) {
            if (pending.instanceId == instanceId) return true;
        }
        return false;
    }

    /**
     * Returns living tagged bosses inside the instance bounds, skipping one given entity.
     * onBossDeath passes the dying boss here so it is never counted among the survivors.
     */
    private static List<LivingEntity> findArenaBosses(ServerLevel level, int instanceId, Entity exclude) {
        // Searches the whole instance bounds.
        AABB region = ArenaInstances.bounds(instanceId);
        return level.m_6443_(LivingEntity.class, region, living ->
                living != exclude && living.m_6084_() && isArenaBoss(living));
    }

    /**
     * Draws the 30-point ring 0.1 above the player's feet, re-centred on the player each time it
     * is drawn.
     */
    private static void renderRitualCircle(ServerPlayer sp) {
        ServerLevel sl = sp.m_284548_();
        double x = sp.m_20185_(), y = sp.m_20186_() + 0.1, z = sp.m_20189_();
        for (int i = 0; i < 30; i++) {
            sl.m_8767_(ParticleTypes.f_123809_, x + CIRCLE_DX[i], y, z + CIRCLE_DZ[i], 1, 0.0, 0.0, 0.0, 0.0);
        }
    }

    // ── Boss death → phase / victory ────────────────────────────────────────────────────────────

    /**
     * Cancels arena enemies loaded from disk that no longer belong anywhere: tagged bosses
     * whose instance has no active fight or pending phase, and other enemies whose instance
     * is not live.
     */
    @SubscribeEvent
    public static void onArenaEntityLoaded(EntityJoinLevelEvent event) {
        // Only entities loaded from saved chunks are checked; entities spawned during play join
        // normally.
        if (!event.loadedFromDisk() || event.getLevel().m_5776_()) return;
        if (event.getLevel().m_46472_() != BOSS_DIM_KEY) return;
        if (!(event.getEntity() instanceof Enemy)) return;
        Entity entity = event.getEntity();
        boolean cancel;
        if (isArenaBoss(entity)) {
            // Bosses without an instance tag fall back to the instance found at their x
            // coordinate.
            int inst = taggedInstance(entity) > 0 ? taggedInstance(entity)
                    : ArenaInstances.instanceAt(entity.m_20185_());
            // A tagged boss is allowed to load only while its instance has an active fight or a
            // queued phase.
            cancel = !ACTIVE_FIGHTS.containsKey(inst) && !hasPendingPhase(inst);
        } else {
            // Any other enemy is allowed to load only into a live instance.
            cancel = !ArenaInstances.isLive(ArenaInstances.instanceAt(entity.m_20185_()));
        }
        if (cancel) event.setCanceled(true);
    }

    @SubscribeEvent
    public static void onBossDeath(LivingDeathEvent event) {
        Entity entity = event.getEntity();
        Level level = entity.m_9236_();
        // Only server-side deaths of tagged bosses in the arena are handled.
        if (level.m_5776_() || level.m_46472_() != BOSS_DIM_KEY) return;
        if (!isArenaBoss(entity)) return;

        ResourceLocation reg = ForgeRegistries.ENTITY_TYPES.getKey(entity.m_6095_());
        if (reg == null) return;

        int instanceId = taggedInstance(entity);
        // A boss without an instance tag is attributed to the instance at its x coordinate.
        if (instanceId <= 0) instanceId = ArenaInstances.instanceAt(entity.m_20185_());
        if (instanceId <= 0) return; // deaths outside every instance attribute to no fight

        ResourceLocation nextPhase = BOSS_PHASES.get(reg);
        // A phase-one boss queues its successor and returns without ending the fight. The instance
        // stays in ACTIVE_FIGHTS, and isFightInProgress stays true because of the queued phase.
        if (nextPhase != null) {
            PENDING_PHASES.add(new PendingPhase(instanceId, nextPhase, entity));
            return; // the next phase spawns after a delay
        }

        // The fight ends only when no phase is queued and no other live boss remains; for the
        // trio, only the last of the three deaths ends it.
        if (!hasPendingPhase(instanceId) && findArenaBosses((ServerLevel) level, instanceId, entity).isEmpty()) {
            endFight((ServerLevel) level, instanceId);
        }
    }

    /**
     * Snapshot of a dead phase-one boss: the next type, its instance, and the position and facing
     * where the next phase will appear, with its own countdown.
     */
    private static final class PendingPhase {
        final int instanceId;
        final ResourceLocation nextPhase;
        final double x, y, z;
        final float yRot;
        /**
         * Starts at 240 and is decremented by tickPendingPhases only on ticks when a player is
         * seated in the instance.
         */
        int ticksLeft = PHASE_SPAWN_DELAY_TICKS;

        PendingPhase(int instanceId, ResourceLocation nextPhase, Entity fromMob) {
            this.instanceId = instanceId;
            this.nextPhase = nextPhase;
            this.x = fromMob.m_20185_();
            this.y = fromMob.m_20186_();
            this.z = fromMob.m_20189_();
            this.yRot = fromMob.m_146908_();
        }
    }

    /** Whether a living player is seated in this instance. */
    private static boolean hasPlayerIn(ServerLevel level, int instanceId) {
        // Only players in the given level are checked, and dead players do not count.
        for (ServerPlayer p : level.m_6907_()) {
            if (ArenaInstances.seatOf(p) == instanceId && p.m_6084_()) return true;
        }
        return false;
    }

    private static void endFight(ServerLevel level, int instanceId) {
        // Queued phases and tracking for the instance are cleared before mobs are removed, so
        // nothing is spawned or flagged as lost afterwards.
        PENDING_PHASES.removeIf(p -> p.instanceId == instanceId);
        ACTIVE_FIGHTS.remove(instanceId);
        AABB region = ArenaInstances.bounds(instanceId);
        // Collects every living enemy in the instance bounds except players and ownable mobs that
        // have an owner value; ownable mobs whose owner value is null are still removed.
        List<Entity> minions = level.m_6443_(Entity.class, region, e ->
                e instanceof Enemy && e.m_6084_() && !(e instanceof Player)
                        // Owned mobs are spared.
                        && (!(e instanceof OwnableEntity owned) || owned.m_21805_() == null));
        for (Entity minion : minions) minion.m_146870_();
        announceVictory(level, instanceId);
        // ensureArenaGenerated is called for the instance after the announcement.
        DimensionLoadEvents.ensureArenaGenerated(level, instanceId);
    }

    private static void announceVictory(ServerLevel level, int instanceId) {
        // Only players seated in the instance are told; each gets a short message, a chat line and
        // a sound at their position.
        for (ServerPlayer p : level.m_6907_()) {
            if (ArenaInstances.seatOf(p) != instanceId) continue;
            p.m_5661_(Component.m_237113_("§aThe boss is dead!"), true);
            p.m_213846_(Component.m_237113_("§e[⚔] §fVictory! Use your §6summoning tool§f to fight again, or §6/leavearena§f to head home."));
            playModSound(level, p.m_20185_(), p.m_20186_(), p.m_20189_(),
                    "minecraft", "ui.toast.challenge_complete", 1.0f, 1.0f);
        }
    }

    // ── Server tick: phase firing + watchdog ────────────────────────────────────────────────────

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Runs at the END of each server tick and returns at once while no fight or phase is
        // tracked.
        if (event.phase != TickEvent.Phase.END) return;
        if (PENDING_PHASES.isEmpty() && ACTIVE_FIGHTS.isEmpty()) return;

        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        ServerLevel arena = server == null ? null : server.m_129880_(BOSS_DIM_KEY);
        // Without the arena level, all fight and phase state is dropped.
        if (arena == null) { // no arena level: drop all fight state
            PENDING_PHASES.clear();
            ACTIVE_FIGHTS.clear();
            return;
        }
        // Phases fire before the watchdog, so a phase spawned or adopted on this tick is seen by
        // the same tick's check.
        tickPendingPhases(arena);
        tickLostBossWatchdog(arena);
    }

    private static void tickPendingPhases(ServerLevel level) {
        Iterator<PendingPhase> it = PENDING_PHASES.iterator();
        while (it.hasNext()) {
            PendingPhase pending = it.next();
            // Instance no longer live: drop the phase.
            if (!ArenaInstances.isLive(pending.instanceId)) { it.remove(); continue; }
            // If the next phase already stands in the instance, adopt it instead of spawning another.
            if (adoptNativePhase(level, pending.instanceId, pending.nextPhase)) {
                it.remove();
                ACTIVE_FIGHTS.put(pending.instanceId, 0);
                announcePhase(level, pending.instanceId);
                continue;
            }
            // Continuing without removal keeps the entry, and its countdown does not move while
            // the instance is deserted.
            if (!hasPlayerIn(level, pending.instanceId)) continue; // hold the clock while deserted
            // The countdown is decremented before it is compared, so 240 fires on the 240th
            // occupied tick.
            if (--pending.ticksLeft <= 0) {
                it.remove();
                Entity phase = spawnBoss(level, pending.nextPhase, pending.instanceId, pending.x, pending.y, pending.z, pending.yRot);
                // When the next phase fails to spawn, the fight stops being tracked and victory is
                // announced.
                if (phase == null) {
                    // The next phase failed to spawn: end the fight as a victory.
                    ACTIVE_FIGHTS.remove(pending.instanceId);
                    announceVictory(level, pending.instanceId);
                    continue;
                }
                // A spawned phase puts the instance back in ACTIVE_FIGHTS with a zero counter, so
                // the watchdog tracks it even if the entry had been removed meanwhile.
                ACTIVE_FIGHTS.put(pending.instanceId, 0);
                level.m_8767_(ParticleTypes.f_123812_, pending.x, pending.y + 1.0, pending.z, 3, 0.5, 1.0, 0.5, 0.0);
                playModSound(level, pending.x, pending.y, pending.z, "minecraft", "entity.lightning_bolt.thunder", 1.0f, 0.8f);
                announcePhase(level, pending.instanceId);
            }
        }
    }

    /**
     * Finds living entities of the phase type in the instance bounds, tags each one as a boss of
     * this instance, and reports whether any was found.
     */
    private static boolean adoptNativePhase(ServerLevel level, int instanceId, ResourceLocation phaseId) {
        List<LivingEntity> found = level.m_6443_(LivingEntity.class, ArenaInstances.bounds(instanceId), living ->
                living.m_6084_() && phaseId.equals(ForgeRegistries.ENTITY_TYPES.getKey(living.m_6095_())));
        if (found.isEmpty()) return false;
        for (LivingEntity living : found) stampArenaBoss(living, instanceId);
        return true;
    }

    private static void announcePhase(ServerLevel level, int instanceId) {
        for (ServerPlayer p : level.m_6907_()) {
            if (ArenaInstances.seatOf(p) == instanceId) {
                p.m_5661_(Component.m_237113_("§4The fight is not over..."), true);
            }
        }
    }

    /**
     * Ends fights whose bosses vanished without dying: once an occupied instance has had no
     * arena boss and no pending phase for the grace period, the fight is dropped.
     */
    private static void tickLostBossWatchdog(ServerLevel level) {
        // The timer moves only while fights exist, and a run happens on every 20th call.
        if (ACTIVE_FIGHTS.isEmpty() || ++watchdogTimer < WATCHDOG_INTERVAL_TICKS) return;
        watchdogTimer = 0;
        Iterator<Map.Entry<Integer, Integer>> it = ACTIVE_FIGHTS.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Integer, Integer> entry = it.next();
            int instanceId = entry.getKey();
            // Fights in instances that are no longer live are removed without any message.
            if (!ArenaInstances.isLive(instanceId)) { it.remove(); continue; }
            // A boss counts as missing only while a living player is seated, no phase is queued
            // and no tagged boss is alive, so a fight in an empty instance never times out.
            boolean bossMissing = hasPlayerIn(level, instanceId)
                    && !hasPendingPhase(instanceId)
                    && findArenaBosses(level, instanceId, null).isEmpty();
            if (!bossMissing) {
                entry.setValue(0);
                continue;
            }
            // Values 20, 40, … 180 are stored on the first nine missing checks; the tenth check
            // reaches 200 and removes the fight.
            int missing = entry.getValue() + WATCHDOG_INTERVAL_TICKS;
            if (missing < LOST_BOSS_GRACE_TICKS) {
                entry.setValue(missing);
                continue;
            }
            it.remove();
            announceVanished(level, instanceId);
            // No enemies are removed and no victory is announced here; only the lost-boss message
            // is sent before ensureArenaGenerated is called.
            DimensionLoadEvents.ensureArenaGenerated(level, instanceId);
        }
    }

    private static void announceVanished(ServerLevel level, int instanceId) {
        // Only players seated in the instance receive the message.
        for (ServerPlayer p : level.m_6907_()) {
            if (ArenaInstances.seatOf(p) != instanceId) continue;
            p.m_5661_(Component.m_237113_("§eThe boss is gone."), true);
            p.m_213846_(Component.m_237113_("§e[⚔] §fThe boss left the fight without dying, so "
                    + "there is no victory this time. Use your §6summoning tool§f to call it "
                    + "again, or §6/leavearena§f to head home."));
        }
    }

    // ── Cancellation + sound ────────────────────────────────────────────────────────────────────

    private static void cancelChannel(ServerPlayer sp) {
        // Clears exactly the keys that the channel's completion clears, then notifies the player
        // with a message and a sound.
        CompoundTag data = sp.getPersistentData();
        data.m_128473_("ArmageddonChanneling");
        data.m_128473_("ArmageddonChannelTicks");
        data.m_128473_("ArmageddonChannelingItem");
        data.m_128473_("ArmageddonStartX");
        data.m_128473_("ArmageddonStartY");
        data.m_128473_("ArmageddonStartZ");
        data.m_128473_("ArmageddonPartySize");
        sp.m_5661_(Component.m_237113_("§cTp interrupted."), true);
        playModSound(sp.m_284548_(), sp.m_20185_(), sp.m_20186_(), sp.m_20189_(),
                "minecraft", "block.respawn_anchor.deplete", 1.0f, 1.0f);
    }

    public static void playModSound(Level level, double x, double y, double z,
                                    String modId, String soundName, float volume, float pitch) {
        // A sound id missing from the registry plays nothing. Sounds otherwise play at the given
        // point in the PLAYERS category.
        SoundEvent sound = ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation(modId, soundName));
        if (sound != null) level.m_6263_(null, x, y, z, sound, SoundSource.PLAYERS, volume, pitch);
    }
}
