// Stand-in for Mojang's blaze3d: the shared vertex builder; end() "draws" the batch, which the client keeps for the frame.
package com.mojang.blaze3d.vertex;

import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.Minecraft;

public class Tesselator {
    private static final Tesselator INSTANCE = new Tesselator();
    private final BufferBuilder builder = new BufferBuilder();

    /** getInstance */
    public static Tesselator m_85913_() { return INSTANCE; }

    /** getBuilder */
    public BufferBuilder m_85915_() { return builder; }

    /** end: draws the batch with the current shader and texture. */
    public void m_85914_() {
        BufferBuilder.Batch batch = builder.end();
        Minecraft.m_91087_().drawn(new Minecraft.Drawn(batch, RenderSystem.getShaderTexture()));
    }
}
