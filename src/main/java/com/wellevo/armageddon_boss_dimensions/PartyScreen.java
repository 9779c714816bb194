/*
 * Client screen for a summoning circle that shows the bosses mapped to the held item, with notes,
 * tier pips and death count for the chosen one, lists who would come along, and offers teleport
 * and summon buttons that send packets to the server. The constructor picks the boss list from the
 * held item, and m_7856_ sizes the sheet and fills the portrait list, the wrapped notes and the
 * party scan. Each tick advances portraits, rescans the area and pings the server. Each frame
 * eases the open and close animations, drawing in a fixed 340-unit local space that is scaled and
 * centred, while mouse input is mapped back into that space. Closing is deferred: initiateClose
 * only starts a timer, and the render pass closes the screen once the collapse finishes.
 */
package com.wellevo.armageddon_boss_dimensions;

import com.wellevo.info_on_death.DeathTip;
import com.wellevo.info_on_death.DeathTips;
import com.wellevo.info_on_death.GearTier;
import com.wellevo.info_on_death.client.EntityPortrait;
import com.wellevo.info_on_death.client.GuiRule;
import com.mojang.blaze3d.systems.RenderSystem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.registries.ForgeRegistries;

public class PartyScreen extends Screen {

    private static final ResourceLocation SHEET = new ResourceLocation("armageddon_boss_dimensions", "textures/gui/summoning.png");
    /**
     * Side of the square local space: the sheet texture and every layout constant below are in
     * these units, and scale maps them to screen pixels.
     */
    private static final int WIN = 340;

    /**
     * Palette entries are bare RGB; col adds the current fade alpha before anything is drawn with
     * them.
     */
    private static final int TEXT = 0xF2E6D2;
    private static final int DIM = 0xB39482;
    private static final int AMBER = 0xF1BA75;
    private static final int ACCENT = 0xC9973F;
    private static final int GOOD = 0x9BE07C;
    private static final int BAD = 0xE0736A;
    private static final int RIM = 0xB18469;
    private static final int WELL = 0x1E0810;
    private static final int PIP_OFF = 0x3A1419;

    /**
     * Row height shared by the notes list, the party list and the scroll step.
     */
    private static final int LINE = 11;

    /**
     * Panel bounds in local units, matching regions of the sheet texture.
     */
    private static final int TOP_X0 = 13, TOP_Y0 = 29, TOP_X1 = 327, TOP_Y1 = 191;
    private static final int LEFT_X0 = 13, LEFT_Y0 = 199, LEFT_X1 = 216, BOT_Y1 = 327;
    private static final int RIGHT_X0 = 218, RIGHT_X1 = 327;
    private static final int PORTRAIT_X1 = 124;
    private static final int INFO_X = 132;
    private static final int TIPS_Y0 = 69;
    private static final int BTN_W = 97, BTN_H = 20;
    private static final int BTN_X = 224;
    private static final int PIP = 6, PIP_STEP = 8;

    /**
     * Inflation applied to the player's bounding box when scanning for other players; companions
     * use a tighter 4.0 box in rescanNearby.
     */
    private static final double SCAN_RADIUS = 8.0;
    private static final int MAX_LISTED = 9;

    private static final long OPEN_MS = 160, CLOSE_MS = 120;
    private static final ResourceLocation ARENA_DIM_LOC = ArenaCommands.BOSS_DIM_KEY.m_135782_();

    /**
     * Indent is -1 on the first wrapped line of a bullet (drawn with a marker), 10 on its
     * continuation lines, and 0 for headings, blank separators and the fallback message.
     */
    private record Line(FormattedCharSequence text, int color, int indent) {}

    private final Minecraft mc = Minecraft.m_91087_();
    private final boolean hasAdvancement;
    private final int beatenTier;
    private final Map<ResourceLocation, Integer> deaths;
    private final List<ResourceLocation> bosses;

    private final List<EntityPortrait> portraits = new ArrayList<>();
    /**
     * Index into both bosses and portraits, which stay aligned because portraits are built from
     * bosses in the same order.
     */
    private int selected;
    private final List<Line> tips = new ArrayList<>();
    /**
     * scrollTarget is the wanted offset in whole pixels, and scroll eases toward it each frame.
     */
    private int scrollTarget;
    private float scroll;
    /**
     * Client ticks since opening, used for the portrait's idle sway.
     */
    private int ticks;

    private float scale = 1;
    private float originX, originY;
    /**
     * Hover levels in the range 0 to 1, eased each frame so highlights fade rather than snap.
     */
    private float hoverTeleport, hoverSummon, hoverPrev, hoverNext;
    private long lastFrame;
    private final long openedAt;
    private long closeStart;
    private boolean summonTip;

    private float alpha = 1;
    private List<Player> nearbyPlayers = List.of();
    private List<LivingEntity> nearbyCompanions = List.of();
    private List<Player> standingPlayers = List.of();
    private boolean closing;

    public PartyScreen(boolean hasAdvancement, int beatenTier, Map<ResourceLocation, Integer> deaths) {
        super(Component.m_237113_("Summoning Circle"));
        this.hasAdvancement = hasAdvancement;
        this.beatenTier = beatenTier;
        this.deaths = deaths;
        // No player, or a held item with no mapping, leaves the boss list empty, and every later
        // lookup guards against that.
        var held = mc.f_91074_ == null ? null : ForgeRegistries.ITEMS.getKey(mc.f_91074_.m_21205_().m_41720_());
        this.bosses = held == null ? List.of() : ArenaSummonBlocker.BOSS_MAPPING.getOrDefault(held, List.of());
        this.lastFrame = Util.m_137550_();
        // Open time and the first frame share one timestamp, so the first frame's dt is near zero.
        this.openedAt = lastFrame;
    }

    @Override
    protected void m_7856_() {
        // Shrinks but never enlarges: a 300 by 400 window gives min(300/340, 400/340) ≈ 0.882,
        // while any window at least 340 on both sides keeps 1.
        scale = (f_96543_ < WIN || f_96544_ < WIN) ? Math.min(f_96543_ / (float) WIN, f_96544_ / (float) WIN) : 1;
        // Centres the scaled sheet; with width 300 and scale 0.882 the sheet is about 300 wide, so
        // originX is 0.
        originX = (int) ((f_96543_ - WIN * scale) / 2F);
        originY = (int) ((f_96544_ - WIN * scale) / 2F);
        // m_7856_ runs again on resize, so portraits are created only once to keep their tick
        // state and their alignment with bosses.
        if (portraits.isEmpty()) {
            for (ResourceLocation id : bosses) portraits.add(new EntityPortrait(id));
        }
        rebuildTips();
        rescanNearby();
    }

    /**
     * Null when there is no boss or the id is not a registered entity type; callers treat null as
     * having no notes and tier 0.
     */
    private DeathTip tip() {
        if (bosses.isEmpty()) return null;
        EntityType<?> type = ForgeRegistries.ENTITY_TYPES.getValue(bosses.get(selected));
        return type == null ? null : DeathTips.forType(type);
    }

    /**
     * Falls back from the tip's name to the entity type's display name, then to the raw id, and to
     * "Unknown" when the list is empty.
     */
    private String bossName() {
        DeathTip tip = tip();
        if (tip != null && !tip.name().isEmpty()) return tip.name();
        if (bosses.isEmpty()) return "Unknown";
        EntityType<?> type = ForgeRegistries.ENTITY_TYPES.getValue(bosses.get(selected));
        return type == null ? bosses.get(selected).toString() : type.m_20676_().getString();
    }

    /**
     * Rebuilds the notes for the selected boss and resets scrolling to the top; bullet text wraps
     * at 175 so the 10-pixel continuation indent still fits the 185 width.
     */
    private void rebuildTips() {
        tips.clear();
        scroll = 0;
        scrollTarget = 0;
        DeathTip tip = tip();
        int w = 185;
        if (tip == null || tip.phases().isEmpty()) {
            for (FormattedCharSequence s : f_96547_.m_92923_(Component.m_237113_("No notes on this one. Bring a party and stay awake."), w)) {
                tips.add(new Line(s, DIM, 0));
            }
            return;
        }
        for (DeathTip.Phase phase : tip.phases()) {
            if (!phase.name().isEmpty()) {
                for (FormattedCharSequence s : f_96547_.m_92923_(Component.m_237113_(phase.name()).m_130940_(ChatFormatting.BOLD), w)) {
                    tips.add(new Line(s, ACCENT, 0));
                }
            }
            for (String t : phase.tips()) {
                boolean first = true;
                for (FormattedCharSequence s : f_96547_.m_92923_(Component.m_237113_(t), w - 10)) {
                    tips.add(new Line(s, TEXT, first ? -1 : 10));
                    first = false;
                }
            }
            // Empty row that separates one phase from the next.
            tips.add(new Line(FormattedCharSequence.f_13691_, 0, 0));
        }
        // Drops the separator after the last phase; this branch only runs with at least one phase,
        // so the list always has an entry to remove.
        tips.remove(tips.size() - 1);
    }

    @Override
    public void m_86600_() {
        super.m_86600_();
        ticks++;
        for (EntityPortrait p : portraits) p.tick();
        rescanNearby();
        // Pings the server every tick while open, and stops once the close animation has started.
        if (!closing) ModMessages.INSTANCE.sendToServer(new ServerboundPartyScreenPingPacket());
    }

    /** Plays the collapse, then the gui goes. */
    public void initiateClose() {
        if (closing) return;
        closing = true;
        closeStart = Util.m_137550_();
    }

    @Override
    public void m_7379_() {
        initiateClose();
    }

    @Override
    public boolean m_7043_() {
        return false;
    }

    @Override
    public boolean m_7933_(int key, int scan, int mods) {
        // Escape (GLFW key 256) or the matching options key binding starts the animated close and
        // consumes the key.
        if (key == 256 || mc.f_91066_.f_92092_.m_90832_(key, scan)) {
            initiateClose();
            return true;
        }
        return super.m_7933_(key, scan, mods);
    }

    private boolean inArena() {
        return mc.f_91073_ != null && mc.f_91073_.m_46472_().m_135782_().equals(ARENA_DIM_LOC);
    }

    private boolean showTeleport() {
        return !inArena();
    }

    private boolean summonAllowed() {
        // Summoning is always allowed inside the arena dimension; elsewhere it needs the
        // advancement passed in at construction.
        return inArena() || hasAdvancement;
    }

    private int summonY() {
        // Summon button sits at a fixed local y; the teleport button goes above it at 297 - 20 - 5
        // = 272.
        return 297;
    }

    private int teleportY() {
        return summonY() - BTN_H - 5;
    }

    /** Mouse to gui space: the sheet scales whole, the mouse does not. */
    private double lx(double mx) {
        // Example: originX 20 and scale 0.5 put mouse x 100 at local 160; the open pop is not
        // included, so hit tests use the full-size layout even while the sheet grows.
        return (mx - originX) / scale;
    }

    private double ly(double my) {
        return (my - originY) / scale;
    }

    /**
     * Half-open box test, so a point on the right or bottom edge is outside.
     */
    private static boolean in(double x, double y, int x0, int y0, int w, int h) {
        return x >= x0 && x < x0 + w && y >= y0 && y < y0 + h;
    }

    private boolean overPrev(double x, double y) {
        // Arrows only respond when there is more than one boss, which also keeps the modulo in
        // m_6375_ off a zero size.
        return bosses.size() > 1 && in(x, y, INFO_X, 33, 12, 12);
    }

    private boolean overNext(double x, double y) {
        return bosses.size() > 1 && in(x, y, 309, 33, 12, 12);
    }

    @Override
    public boolean m_6375_(double mx, double my, int button) {
        // Only left clicks are handled here, and none during the close animation.
        if (button != 0 || closing) return super.m_6375_(mx, my, button);
        double x = lx(mx), y = ly(my);
        if (overPrev(x, y) || overNext(x, y)) {
            // Cycles with wrap-around: with 3 bosses, previous from index 0 gives (0 + 2) % 3 = 2,
            // and next from 2 gives 0.
            selected = (selected + (overNext(x, y) ? 1 : bosses.size() - 1)) % bosses.size();
            rebuildTips();
            play(SoundEvents.f_11713_, 1F);
            return true;
        }
        // Teleport is hidden inside the arena, so its area is ignored there as well.
        if (showTeleport() && in(x, y, BTN_X, teleportY(), BTN_W, BTN_H)) {
            play(SoundEvents.f_12326_, 1.3F);
            ModMessages.INSTANCE.sendToServer(new ServerboundStartWarpPacket());
            initiateClose();
            return true;
        }
        if (in(x, y, BTN_X, summonY(), BTN_W, BTN_H)) {
            // A locked summon plays a rejection sound and leaves the screen open; the tooltip
            // explains why.
            if (!summonAllowed()) {
                play(SoundEvents.f_12377_.get(), 1.4F);
                return true;
            }
            play(SoundEvents.f_12326_, 0.8F);
            ModMessages.INSTANCE.sendToServer(new ServerboundStartSummonHerePacket());
            initiateClose();
            return true;
        }
        return super.m_6375_(mx, my, button);
    }

    private void play(SoundEvent sound, float pitch) {
        mc.m_91106_().m_120367_(SimpleSoundInstance.m_119752_(sound, pitch));
    }

    @Override
    public boolean m_6050_(double mx, double my, double delta) {
        // One wheel notch (delta 1) moves the target up 33 pixels; drawBoss clamps it to the
        // content range.
        scrollTarget -= (int) (delta * LINE * 3D);
        return true;
    }

    // Moves value toward target by the given fraction, never past it.
    private static float approach(float value, float target, float step) {
        // Example: from 0 toward 1 at step 0.25 gives 0.25, then 0.4375; steps of 1 or more land
        // on the target.
        return value + (target - value) * Math.min(1F, step);
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        long now = Util.m_137550_();
        // Frame time in units of a 60 fps frame, capped at 4 so a stall does not make the hover
        // easing jump; a 33 ms frame gives about 1.98.
        float dt = Math.min((now - lastFrame) / (16.7F), 4F);
        lastFrame = now;
        float ease = Math.min(1F, (now - openedAt) / (float) OPEN_MS);
        // Cubic ease-out: 80 ms into the 160 ms open, raw 0.5 becomes 1 - 0.125 = 0.875.
        ease = 1F - (1F - ease) * (1F - ease) * (1F - ease);
        if (closing) {
            // Collapse curve: 60 ms into the 120 ms close, c is 0.5 and ease is scaled by 0.75; at
            // the end the screen is closed and nothing is drawn.
            float c = Math.min(1F, (now - closeStart) / (float) CLOSE_MS);
            if (c >= 1F) {
                mc.m_91152_(null);
                return;
            }
            ease *= (1F - c * c);
        }
        m_280273_(g);
        // Backdrop gradient fades in with ease, from alpha 192 at the top to 224 at the bottom
        // when fully open.
        int backA = (int) (192 * ease);
        g.m_280024_(0, 0, f_96543_, f_96544_, (backA << 24) | 0x100608, (Math.min(224, backA + 32) << 24) | 0x050103);

        double x = lx(mouseX), y = ly(mouseY);
        hoverTeleport = approach(hoverTeleport, (showTeleport() && in(x, y, BTN_X, teleportY(), BTN_W, BTN_H)) ? 1 : 0, 0.25F * dt);
        boolean overSummon = in(x, y, BTN_X, summonY(), BTN_W, BTN_H);
        hoverSummon = approach(hoverSummon, overSummon ? 1 : 0, 0.25F * dt);
        // Tooltip flag is set only while hovering a locked summon button outside the close
        // animation.
        summonTip = overSummon && !summonAllowed() && !closing;
        hoverPrev = approach(hoverPrev, overPrev(x, y) ? 1 : 0, 0.3F * dt);
        hoverNext = approach(hoverNext, overNext(x, y) ? 1 : 0, 0.3F * dt);

        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        g.m_280168_().m_85836_();
        // Every col call this frame uses this alpha, so all text and fills fade together.
        alpha = ease;
        // Grows from 90% to full size while the screen opens.
        float pop = (0.9F + 0.1F * ease) * scale;
        // Offsets the origin by half the size lost to the pop so the sheet grows from its centre;
        // with scale 1 and ease 0, pop is 0.9 and the offset is 17.
        g.m_280168_().m_252880_(originX + WIN * (scale - pop) / 2F, originY + WIN * (scale - pop) / 2F, 0);
        g.m_280168_().m_85841_(pop, pop, 1);
        // Tints only the sheet with the fade alpha, then resets so later draws are not tinted
        // twice.
        g.m_280246_(1F, 1F, 1F, alpha);
        g.m_280163_(SHEET, 0, 0, 0F, 0F, WIN, WIN, WIN, WIN);
        g.m_280246_(1F, 1F, 1F, 1F);
        g.m_280056_(f_96547_, "Summoning Circle", 16, 10, col(AMBER), false);
        String held = mc.f_91074_ == null ? "" : mc.f_91074_.m_21205_().m_41786_().getString();
        // Held item name is right-aligned 16 units from the sheet's right edge.
        g.m_280056_(f_96547_, held, WIN - 16 - f_96547_.m_92895_(held), 10, col(DIM), false);

        drawBoss(g, x, y, partialTick, pop);
        drawParty(g);
        drawActions(g);

        // The pose is popped before the tooltip, so the tooltip uses raw screen mouse coordinates.
        g.m_280168_().m_85849_();
        super.m_88315_(g, mouseX, mouseY, partialTick);

        if (summonTip) {
            g.m_280677_(f_96547_, List.of(
                    Component.m_237113_("Locked").m_130940_(ChatFormatting.GOLD),
                    Component.m_237113_("Beat it in the arena once and you can").m_130940_(ChatFormatting.GRAY),
                    Component.m_237113_("summon it anywhere you stand.").m_130940_(ChatFormatting.GRAY)
            ), Optional.empty(), mouseX, mouseY);
        }
    }

    /** Local gui coordinate to screen pixel, for scissor bounds. */
    private int sx(int localX, float pop) {
        // Scissor bounds are in screen pixels and ignore the pose stack, so this repeats the
        // translate and pop scaling by hand; with origin 0, scale 1 and pop 1, local 13 maps to
        // pixel 13.
        return (int) (originX + WIN * (scale - pop) / 2F + localX * pop);
    }

    private int sy(int localY, float pop) {
        return (int) (originY + WIN * (scale - pop) / 2F + localY * pop);
    }

    private void drawBoss(GuiGraphics g, double mx, double my, float partialTick, float pop) {
        int px0 = TOP_X0, py0 = TOP_Y0, px1 = PORTRAIT_X1, py1 = TOP_Y1;
        if (!portraits.isEmpty()) {
            EntityPortrait p = portraits.get(selected);
            if (p.present()) {
                int cx = (px0 + px1) / 2;
                int floorY = py1 - 8;
                // Fits the model to the panel: 148 * 0.62 / height, so height 3 gives 30 while
                // height 2 gives 45 and is clamped to 40.
                int scalePx = Mth.m_14045_((int) ((py1 - py0 - 14) * 0.62F / Math.max(p.height(), 1F)), 10, 40);
                float t = ticks + partialTick;
                // Body turns slowly back and forth by 14 degrees around 200, driven by tick time.
                float bodyYaw = 200F + (float) Math.sin(t / 55D) * 14F;
                // Head tracks the mouse horizontally, limited to 35 degrees either way; pitch
                // follows the mouse vertically within 20.
                float headYaw = (float) Mth.m_14008_(Math.toDegrees(Math.atan((mx - cx) / 60D)), -35D, 35D);
                float pitch = (float) Mth.m_14008_(Math.toDegrees(Math.atan((my - (py0 + py1) / 2D) / 90D)), -20D, 20D);
                g.m_280588_(sx(px0, pop), sy(py0, pop), sx(px1, pop), sy(py1, pop));
                p.render(g, cx, floorY, scalePx, bodyYaw, headYaw, pitch);
                g.m_280618_();
            } else {
                // Skull glyph stands in when the portrait has nothing to render.
                g.m_280137_(f_96547_, "\u2620", (px0 + px1) / 2, (py0 + py1) / 2 - 4, col(DIM));
            }
        }
        // Dotted divider, one pixel every 2 rows, faded with alpha.
        for (int yy = py0 + 6; yy < py1 - 6; yy += 2) g.m_280509_(px1 + 1, yy, px1 + 2, yy + 1, ((int) (96 * alpha) << 24) | RIM);

        String name = bossName();
        boolean multi = bosses.size() > 1;
        int nameX = INFO_X + (multi ? 14 : 0);
        // Reserves room for the arrows and counter when cycling: 155 units of name width with
        // several bosses, 187 with one.
        int nameW = (RIGHT_X1 - 8) - nameX - (multi ? 18 : 0);
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(nameX, 35F, 0);
        g.m_280168_().m_85841_(1.25F, 1.25F, 1F);
        // The name is drawn at 1.25 scale, so it is trimmed to the width divided by 1.25, e.g. 155
        // becomes 124 unscaled pixels.
        g.m_280056_(f_96547_, f_96547_.m_92834_(name, (int) (nameW / 1.25F)), 0, 0, col(AMBER), true);
        g.m_280168_().m_85849_();
        if (multi) {
            g.m_280056_(f_96547_, "<", INFO_X + 3, 36, col(blend(DIM, 0xFFFFFF, hoverPrev)), false);
            g.m_280056_(f_96547_, ">", RIGHT_X1 - 8 - 6, 36, col(blend(DIM, 0xFFFFFF, hoverNext)), false);
            String count = (selected + 1) + "/" + bosses.size();
            g.m_280056_(f_96547_, count, (RIGHT_X1 - 8) - f_96547_.m_92895_(count), 53, col(DIM), false);
        }
        drawTier(g, INFO_X, 54);
        GuiRule.fade(g, INFO_X, 65, 189, ACCENT, (int) (alpha * 255F));

        // Height in local units of the visible notes area.
        int visible = 118;
        int total = tips.size() * LINE;
        // Clamps the target to the content: 200 pixels of notes allow up to 82; shorter notes make
        // the upper bound negative and the lower bound pins it to 0.
        scrollTarget = Math.max(0, Math.min(scrollTarget, total - visible));
        scroll = approach(scroll, scrollTarget, 0.35F);
        g.m_280588_(sx(INFO_X, pop), sy(TIPS_Y0, pop), sx(RIGHT_X1, pop), sy(TIPS_Y0 + visible, pop));
        int ty = TIPS_Y0 + 1 - Math.round(scroll);
        for (Line line : tips) {
            // Skips rows entirely outside the viewport; the scissor trims partly visible ones.
            if (ty + LINE >= TIPS_Y0 && ty <= TOP_Y1) {
                int ix = INFO_X + Math.max(0, line.indent());
                // A bullet's first line gets a 3-pixel accent square and its text moves right 10
                // to line up with its continuation lines.
                if (line.indent() < 0) {
                    g.m_280509_(ix + 2, ty + 3, ix + 5, ty + 6, col(ACCENT));
                    ix += 10;
                }
                g.m_280649_(f_96547_, line.text(), ix, ty, col(line.color()), false);
            }
            ty += LINE;
        }
        g.m_280618_();
        if (total > visible) {
            int trackX = RIGHT_X1 - 4;
            g.m_280509_(trackX, TIPS_Y0, trackX + 2, TIPS_Y0 + visible, col(WELL));
            // Thumb size is proportional to the visible share: 236 pixels of notes give 118 * 118
            // / 236 = 59, and never less than 8.
            int thumbH = Math.max(8, visible * visible / total);
            // Thumb position follows the eased scroll, so it slides along with the text.
            int thumbY = TIPS_Y0 + Math.round((visible - thumbH) * scroll / Math.max(1, total - visible));
            g.m_280509_(trackX, thumbY, trackX + 2, thumbY + thumbH, col(RIM));
        }
    }

    /** Gear tier pips, filled up to the player's beaten tier, with the boss's tier outlined. */
    private void drawTier(GuiGraphics g, int x, int y) {
        DeathTip tip = tip();
        int bossTier = tip == null ? 0 : tip.tier();
        int gear = beatenTier;
        int count = GearTier.names().size();
        // Ready means gear at least one tier below the boss: boss tier 4 is ready with gear 3 and
        // not with gear 2; tier 0 marks an unknown tier and draws dim.
        boolean ready = bossTier > 0 && gear >= bossTier - 1;
        int fill = bossTier == 0 ? DIM : ready ? GOOD : BAD;
        for (int i = 0; i < count; i++) {
            int px = x + i * PIP_STEP, tier = i + 1;
            // Pips up to the beaten tier are filled with the readiness colour, the rest stay dark,
            // and the boss's own tier gets an amber outline.
            boolean owned = tier <= gear, target = tier == bossTier;
            g.m_280509_(px, y, px + PIP, y + PIP, col(owned ? fill : PIP_OFF));
            if (target) {
                g.m_280509_(px - 1, y - 1, px + PIP + 1, y, col(AMBER));
                g.m_280509_(px - 1, y + PIP, px + PIP + 1, y + PIP + 1, col(AMBER));
                g.m_280509_(px - 1, y, px, y + PIP, col(AMBER));
                g.m_280509_(px + PIP, y, px + PIP + 1, y + PIP, col(AMBER));
            }
        }
    }

    private void drawParty(GuiGraphics g) {
        int x = LEFT_X0 + 7;
        int y = 205;
        g.m_280056_(f_96547_, "Your party", x, y, col(AMBER), false);
        GuiRule.fade(g, x, y + LINE, LEFT_X1 - LEFT_X0 - 14, ACCENT, (int) (alpha * 255F));
        y += LINE + 6;
        int total = nearbyPlayers.size() + nearbyCompanions.size() + standingPlayers.size();
        // With nobody found at all, an explanation of how to bring a party replaces the list.
        if (total == 0) {
            g.m_280056_(f_96547_, "Nobody in the circle. You enter alone.", x, y, col(DIM), false);
            g.m_280056_(f_96547_, "Crouching players and pets near you", x, y + LINE, col(DIM), false);
            g.m_280056_(f_96547_, "are brought along.", x, y + LINE * 2, col(DIM), false);
            return;
        }
        // Rows fill in a fixed order (joining players, then companions, then players not
        // crouching) until MAX_LISTED rows are used.
        int shown = 0;
        for (Player p : nearbyPlayers) {
            if (shown >= MAX_LISTED) break;
            g.m_280056_(f_96547_, clip(p.m_7755_().getString()), x, y + LINE * shown++, col(GOOD), false);
        }
        for (LivingEntity e : nearbyCompanions) {
            if (shown >= MAX_LISTED) break;
            g.m_280056_(f_96547_, clip(e.m_7755_().getString()), x, y + LINE * shown++, col(AMBER), false);
        }
        for (Player p : standingPlayers) {
            if (shown >= MAX_LISTED) break;
            g.m_280056_(f_96547_, clip(p.m_7755_().getString() + " - crouch to join"), x, y + LINE * shown++, col(DIM), false);
        }
        // Overflow becomes a count: 12 entries show 9 rows and "+3 more".
        if (total > shown) {
            g.m_280056_(f_96547_, "+" + (total - shown) + " more", x, y + LINE * shown, col(DIM), false);
        } else if (nearbyPlayers.size() + standingPlayers.size() <= 1 && shown + 2 <= MAX_LISTED) {
            g.m_280056_(f_96547_, "Crouching players and pets near you", x, y + LINE * (shown + 1), col(DIM), false);
            g.m_280056_(f_96547_, "are brought along.", x, y + LINE * (shown + 2), col(DIM), false);
        }
    }

    private void drawActions(GuiGraphics g) {
        int x = BTN_X;
        int y = 205;
        int w = BTN_W;
        // Deaths recorded for the selected boss id, 0 if absent; more than 2 is shown in the
        // warning colour.
        int d = bosses.isEmpty() ? 0 : deaths.getOrDefault(bosses.get(selected), 0);
        g.m_280056_(f_96547_, "Deaths", x, y, col(AMBER), false);
        GuiRule.fade(g, x, y + LINE, w, ACCENT, (int) (alpha * 255F));
        y += LINE + 6;
        g.m_280056_(f_96547_, String.valueOf(d), x, y, col(d > 2 ? BAD : TEXT), false);
        y += LINE;
        GuiRule.fade(g, x, y + 3, w, ACCENT, (int) (alpha * 160F));

        if (showTeleport()) {
            button(g, "Teleport", x, teleportY(), hoverTeleport, true);
        }
        button(g, "Summon Here", x, summonY(), hoverSummon, summonAllowed());
    }

    /** Gold when live, muted and flat when not, lit by hover. */
    private void button(GuiGraphics g, String label, int x, int y, float hover, boolean live) {
        g.m_280509_(x, y, x + BTN_W, y + BTN_H, col(WELL));
        if (live) {
            // Fill alpha rises from 64 idle to 160 at full hover, scaled by the fade.
            int glow = (int) ((64 + 96 * hover) * alpha);
            g.m_280509_(x + 1, y + 1, x + BTN_W - 1, y + BTN_H - 1, (glow << 24) | ACCENT);
            g.m_280509_(x + 1, y + 1, x + BTN_W - 1, y + 2, ((int) ((48 + 80 * hover) * alpha) << 24) | 0xFFFFFF);
            frame(g, x, y, BTN_W, BTN_H, col(blend(RIM, AMBER, hover)));
            g.m_280137_(f_96547_, label, x + BTN_W / 2, y + 6, col(blend(AMBER, 0xFFFFFF, hover)));
        } else {
            frame(g, x, y, BTN_W, BTN_H, col(blend(0x5A3A38, 0x7A5048, hover)));
            g.m_280137_(f_96547_, label, x + BTN_W / 2, y + 6, col(blend(0x6E5548, 0x8E7060, hover)));
        }
    }

    /** A palette color at the current alpha, floored so text never vanishes. */
    private int col(int rgb) {
        // Example: alpha 0.5 yields 127 in the top byte, and alpha 0 yields 4 rather than 0.
        return (Math.max(4, (int) (alpha * 255)) << 24) | (rgb & 0xFFFFFF);
    }

    private static int blend(int fromRgb, int toRgb, float t) {
        t = Mth.m_14036_(t, 0F, 1F);
        // Channel-wise linear mix: 0xB3 toward 0xFF at t 0.5 gives 179 + 76 * 0.5 = 217.
        int red = (int) (((fromRgb >> 16) & 0xFF) + (((toRgb >> 16) & 0xFF) - ((fromRgb >> 16) & 0xFF)) * t);
        int green = (int) (((fromRgb >> 8) & 0xFF) + (((toRgb >> 8) & 0xFF) - ((fromRgb >> 8) & 0xFF)) * t);
        int blue = (int) ((fromRgb & 0xFF) + ((toRgb & 0xFF) - (fromRgb & 0xFF)) * t);
        return (red << 16) | (green << 8) | blue;
    }

    private void frame(GuiGraphics g, int x, int y, int w, int h, int color) {
        // The frame is drawn one pixel outside the given rectangle on every side.
        g.m_280509_(x - 1, y - 1, x + w + 1, y, color);
        g.m_280509_(x - 1, y + h, x + w + 1, y + h + 1, color);
        g.m_280509_(x - 1, y, x, y + h, color);
        g.m_280509_(x + w, y, x + w + 1, y + h, color);
    }

    private void rescanNearby() {
        // Without a world or player all three lists are emptied, so the party panel shows its
        // empty message.
        if (mc.f_91073_ == null || mc.f_91074_ == null) {
            nearbyPlayers = List.of();
            nearbyCompanions = List.of();
            standingPlayers = List.of();
            return;
        }
        AABB box = mc.f_91074_.m_20191_().m_82400_(SCAN_RADIUS);
        // The player's own entity is always listed as joining, together with any other player in
        // range who passes the m_6144_ check.
        nearbyPlayers = mc.f_91073_.m_6443_(Player.class, box, p -> p == mc.f_91074_ || p.m_6144_());
        // Other players failing that check are listed as standing, except those matching m_5833_.
        standingPlayers = mc.f_91073_.m_6443_(Player.class, box, p -> p != mc.f_91074_ && !p.m_6144_() && !p.m_5833_());
        // Companions come from a tighter 4-block box and are filtered by ArenaCommands.isCompanion
        // against the local player.
        nearbyCompanions = mc.f_91073_.m_6443_(LivingEntity.class, mc.f_91074_.m_20191_().m_82400_(4.0), e -> ArenaCommands.isCompanion(e, mc.f_91074_));
    }

    private String clip(String raw) {
        String clipped = f_96547_.m_92834_(raw, 187);
        // When the name had to be trimmed to 187 pixels, two more characters are cut and ".." is
        // appended to mark the cut.
        return clipped.length() < raw.length() ? clipped.substring(0, Math.max(0, clipped.length() - 2)) + ".." : clipped;
    }
}
