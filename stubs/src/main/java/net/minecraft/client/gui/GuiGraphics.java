// Stand-in for Minecraft: draws a screen. No pixels: it keeps the strings, fills, images and tooltips drawn, for a reader.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.inventory.tooltip.TooltipComponent;

public class GuiGraphics {
    private final PoseStack pose = new PoseStack();
    /** Each string drawn, in order. */
    public final List<String> strings = new ArrayList<>();
    /** Each filled rectangle: x0, y0, x1, y1, colour. */
    public final List<int[]> fills = new ArrayList<>();
    public final List<ResourceLocation> images = new ArrayList<>();
    /** The lines of each tooltip drawn. */
    public final List<List<String>> tooltips = new ArrayList<>();
    private int scissors;

    /** pose */
    public PoseStack m_280168_() { return pose; }

    /** setColor */
    public void m_280246_(float r, float g, float b, float a) {}

    /** drawString */
    public int m_280056_(Font font, String text, int x, int y, int color, boolean shadow) {
        strings.add(text);
        return x + font.m_92895_(text);
    }

    /** drawString */
    public int m_280649_(Font font, FormattedCharSequence text, int x, int y, int color, boolean shadow) {
        return m_280056_(font, text.text(), x, y, color, shadow);
    }

    /** drawCenteredString */
    public void m_280137_(Font font, String text, int x, int y, int color) {
        m_280056_(font, text, x - font.m_92895_(text) / 2, y, color, true);
    }

    /** fill */
    public void m_280509_(int x0, int y0, int x1, int y1, int color) { fills.add(new int[]{x0, y0, x1, y1, color}); }

    /** fillGradient */
    public void m_280024_(int x0, int y0, int x1, int y1, int colorFrom, int colorTo) { m_280509_(x0, y0, x1, y1, colorFrom); }

    /** blit */
    public void m_280163_(ResourceLocation texture, int x, int y, float u, float v, int w, int h, int texW, int texH) {
        TextureManager.bind(texture);
        images.add(texture);
    }

    /** enableScissor */
    public void m_280588_(int x0, int y0, int x1, int y1) { scissors++; }

    /** disableScissor */
    public void m_280618_() {
        if (scissors-- == 0) throw new IllegalStateException("Scissor stack underflow");
    }

    /** renderTooltip */
    public void m_280677_(Font font, List<Component> lines, Optional<TooltipComponent> image, int x, int y) {
        tooltips.add(lines.stream().map(Component::getString).toList());
    }
}
