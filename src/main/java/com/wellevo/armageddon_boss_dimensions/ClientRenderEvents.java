/*
 * While the party screen is open, adds a glowing wave every 1.2 seconds and ages each wave by the
 * real time between frames. It draws all live waves in one batch of flat textured squares centred
 * on the player, after translucent blocks. Wave state is kept in static fields that carry over
 * from frame to frame. Closing the screen clears the list and both timestamps, so reopening it
 * starts fresh with an immediate spawn.
 */
package com.wellevo.armageddon_boss_dimensions;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;

/**
 * CLIENT-SIDE ONLY VISUALS
 * While the party screen is open, renders glowing circles that rise around the player and fade out.
 */
@Mod.EventBusSubscriber(value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE, modid = "armageddon_boss_dimensions")
public class ClientRenderEvents {

    private static final ResourceLocation GLOW_CIRCLE_TEX = new ResourceLocation("armageddon_boss_dimensions", "textures/effects/magic_circle.png");

    /**
     * Seconds a wave lives; with the 1.2 s spawn interval about three waves overlap at once.
     */
    private static final float LIFESPAN = 3.0f;
    private static final int SPAWN_INTERVAL_MS = 1200;
    private static final float MAX_HEIGHT = 1.8f;

    private static final List<GlowWave> activeWaves = new ArrayList<>();
    /**
     * Zero means no frame has been timed yet; both timestamps go back to zero when the screen
     * closes.
     */
    private static long lastFrameTime = 0;
    private static long lastSpawnTime = 0;

    @SubscribeEvent
    public static void onRenderLevelStage(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS) return;

        Minecraft mc = Minecraft.m_91087_();

        if (!(mc.f_91080_ instanceof PartyScreen)) {
            activeWaves.clear();
            lastFrameTime = 0;
            lastSpawnTime = 0;
            return;
        }

        LocalPlayer player = mc.f_91074_;
        if (player == null) return;

        long now = Util.m_137550_();
        // On the first frame after a reset dt comes out 0, so the time spent with the screen
        // closed never ages new waves.
        if (lastFrameTime == 0) lastFrameTime = now;
        float dt = (now - lastFrameTime) / 1000.0f;
        lastFrameTime = now;

        // With lastSpawnTime at 0 the first frame spawns at once; after that a wave is added once
        // more than 1200 ms have passed, checked only once per frame.
        if (now - lastSpawnTime > SPAWN_INTERVAL_MS) {
            activeWaves.add(new GlowWave());
            lastSpawnTime = now;
        }

        Iterator<GlowWave> iterator = activeWaves.iterator();
        while (iterator.hasNext()) {
            GlowWave wave = iterator.next();
            wave.age += dt;

            if (wave.age >= LIFESPAN) {
                iterator.remove();
            } else {
                // Example: at age 1.5 s progress is 0.5, giving height 0.9 blocks and alpha 0.5,
                // drawn at 0.475 after the 0.95 factor below.
                float progress = wave.age / LIFESPAN;
                wave.height = progress * MAX_HEIGHT;
                wave.alpha = 1.0f - progress;
            }
        }

        // Skips all render state changes when no wave survived, which happens if one long frame
        // ages every wave past the lifespan.
        if (activeWaves.isEmpty()) return;

        Vec3 playerPos = player.m_20318_(event.getPartialTick());
        Vec3 cam = event.getCamera().m_90583_();

        // Vertices at this stage are placed relative to the camera, so the player's interpolated
        // position is turned into a camera offset.
        double x = playerPos.f_82479_ - cam.f_82479_;
        double y = playerPos.f_82480_ - cam.f_82480_;
        double z = playerPos.f_82481_ - cam.f_82481_;

        PoseStack poseStack = event.getPoseStack();

        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.setShader(GameRenderer::m_172814_);
        RenderSystem.setShaderTexture(0, GLOW_CIRCLE_TEX);
        // Culling is off so a quad stays visible from below once its wave rises above the camera;
        // it is turned back on after drawing.
        RenderSystem.disableCull();

        Tesselator tesselator = Tesselator.m_85913_();
        BufferBuilder buffer = tesselator.m_85915_();
        buffer.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85818_);

        float r = 0.5882f; // 150/255
        float g = 0.4235f; // 108/255
        float b = 0.9647f; // 246/255

        for (GlowWave wave : activeWaves) {
            poseStack.m_85836_();
            // The extra 0.05 lifts the quad just off the player's foot level so it does not sit
            // exactly in the ground surface.
            poseStack.m_85837_(x, y + wave.height + 0.05, z);

            Matrix4f matrix = poseStack.m_85850_().m_252922_();

            // Half-width of the square, so each quad spans 19.2 by 19.2 blocks with the texture
            // stretched once across it.
            float radius = 9.6f;
            float alpha = wave.alpha * 0.95f;

            // Four corners wound around the square with UVs running 0 to 1, all in the wave's
            // colour and fading alpha.
            buffer.m_252986_(matrix, -radius, 0, -radius).m_85950_(r, g, b, alpha).m_7421_(0f, 0f).m_5752_();
            buffer.m_252986_(matrix, -radius, 0,  radius).m_85950_(r, g, b, alpha).m_7421_(0f, 1f).m_5752_();
            buffer.m_252986_(matrix,  radius, 0,  radius).m_85950_(r, g, b, alpha).m_7421_(1f, 1f).m_5752_();
            buffer.m_252986_(matrix,  radius, 0, -radius).m_85950_(r, g, b, alpha).m_7421_(1f, 0f).m_5752_();

            poseStack.m_85849_();
        }

        // All waves go out in a single draw after the loop; blend and cull state are restored
        // afterwards.
        tesselator.m_85914_();
        RenderSystem.enableCull();
        RenderSystem.disableBlend();
    }

    /**
     * Per-wave state changed in place every frame; height and alpha are recomputed from age and
     * only read while drawing.
     */
    private static class GlowWave {
        float age = 0.0f;
        float height = 0.0f;
        float alpha = 1.0f;
    }
}
