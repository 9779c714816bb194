// Stand-in for Forge: one stage of drawing the world in a frame.
package net.minecraftforge.client.event;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Camera;
import net.minecraftforge.eventbus.api.Event;

public class RenderLevelStageEvent extends Event {
    private final Stage stage;
    private final PoseStack poseStack;
    private final float partialTick;
    private final Camera camera;

    public RenderLevelStageEvent(Stage stage, PoseStack poseStack, float partialTick, Camera camera) {
        this.stage = stage;
        this.poseStack = poseStack;
        this.partialTick = partialTick;
        this.camera = camera;
    }

    public Stage getStage() { return stage; }

    public PoseStack getPoseStack() { return poseStack; }

    public float getPartialTick() { return partialTick; }

    public Camera getCamera() { return camera; }

    /**
     * Only five stages exist here. Forge has more between and after them, such as AFTER_ENTITIES
     * and AFTER_LEVEL.
     */
    public record Stage(String name) {
        public static final Stage AFTER_SKY = new Stage("after_sky");
        public static final Stage AFTER_SOLID_BLOCKS = new Stage("after_solid_blocks");
        public static final Stage AFTER_TRANSLUCENT_BLOCKS = new Stage("after_translucent_blocks");
        public static final Stage AFTER_PARTICLES = new Stage("after_particles");
        public static final Stage AFTER_WEATHER = new Stage("after_weather");
        public static final java.util.List<Stage> IN_ORDER = java.util.List.of(AFTER_SKY, AFTER_SOLID_BLOCKS,
                AFTER_TRANSLUCENT_BLOCKS, AFTER_PARTICLES, AFTER_WEATHER);
    }
}
