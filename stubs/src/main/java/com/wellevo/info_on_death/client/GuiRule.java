// Stand-in for info_on_death: a 1-pixel horizontal rule that fades out towards both ends.
package com.wellevo.info_on_death.client;

import net.minecraft.client.gui.GuiGraphics;

public final class GuiRule {
    private static final int SEGMENTS = 8;

    private GuiRule() {}

    /** A rule of the colour (RGB) from x, width long, at the given alpha in the middle, fading to 0 at the ends. */
    public static void fade(GuiGraphics g, int x, int y, int width, int color, int alpha) {
        for (int i = 0; i < SEGMENTS; i++) {
            int x0 = x + width * i / SEGMENTS, x1 = x + width * (i + 1) / SEGMENTS;
            float fromMiddle = Math.abs((i + 0.5F) / SEGMENTS - 0.5F) * 2F;
            int a = Math.max(0, Math.min(255, Math.round(alpha * (1F - fromMiddle))));
            if (x1 > x0 && a > 0) g.m_280509_(x0, y, x1, y + 1, (a << 24) | (color & 0xFFFFFF));
        }
    }
}
