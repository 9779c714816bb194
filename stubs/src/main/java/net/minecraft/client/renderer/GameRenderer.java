// Stand-in for Minecraft: the game renderer's shaders.
package net.minecraft.client.renderer;

public final class GameRenderer {
    private static final ShaderInstance POSITION_COLOR_TEX = new ShaderInstance("position_color_tex");

    private GameRenderer() {}

    /** getPositionColorTexShader */
    public static ShaderInstance m_172814_() { return POSITION_COLOR_TEX; }
}
