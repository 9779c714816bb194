// Stand-in for Minecraft: the client of the integrated game: its player and level, the open screen, options and sounds.
// Each client tick ticks the screen; each frame posts the world's render stages, then renders the screen, and keeps
// what the frame drew.
package net.minecraft.client;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.common.MinecraftForge;

public class Minecraft {
    private static Minecraft instance;
    /** player */
    public LocalPlayer f_91074_;
    /** level */
    public Level f_91073_;
    /** screen */
    public Screen f_91080_;
    /** options */
    public final Options f_91066_ = new Options();
    public final Font font = new Font();
    private final SoundManager soundManager = new SoundManager();
    private final MinecraftServer server;
    /** The scaled window size screens are laid out in. */
    public int width = 640;
    public int height = 360;
    public double mouseX;
    public double mouseY;
    /** What the last frame drew: the world's batches, and the screen's drawing (null with no screen). */
    public final List<Drawn> frame = new ArrayList<>();
    public GuiGraphics lastGui;

    public record Drawn(BufferBuilder.Batch batch, ResourceLocation texture) {
    }

    public Minecraft(MinecraftServer server, LocalPlayer player) {
        this.server = server;
        this.f_91074_ = player;
        this.f_91073_ = player.m_9236_();
        instance = this;
    }

    /** getInstance */
    public static Minecraft m_91087_() { return instance; }

    /** setScreen: null closes the open screen. */
    public void m_91152_(Screen screen) {
        if (f_91080_ != null && f_91080_ != screen) f_91080_.removed();
        f_91080_ = screen;
        if (screen != null) screen.init(this, width, height);
    }

    /** getSoundManager */
    public SoundManager m_91106_() { return soundManager; }

    /** The client follows its player: after a respawn or a change of level. */
    private void follow() {
        if (f_91074_ != null && server.m_6846_().m_11259_(f_91074_.m_20148_()) instanceof LocalPlayer player) f_91074_ = player;
        if (f_91074_ != null) f_91073_ = f_91074_.m_9236_();
    }

    /** One client tick: the open screen ticks. */
    public void tick() {
        follow();
        if (f_91080_ != null) f_91080_.m_86600_();
    }

    /** One frame: the world's render stages, then the screen. */
    public void renderFrame(float partialTick) {
        follow();
        frame.clear();
        if (f_91074_ != null) {
            Vec3 eyes = new Vec3(f_91074_.m_20185_(), f_91074_.m_20186_() + 1.62, f_91074_.m_20189_());
            for (RenderLevelStageEvent.Stage stage : RenderLevelStageEvent.Stage.IN_ORDER) {
                MinecraftForge.EVENT_BUS.post(new RenderLevelStageEvent(stage, new PoseStack(), partialTick, new Camera(eyes)));
            }
        }
        lastGui = null;
        if (f_91080_ != null) {
            GuiGraphics graphics = new GuiGraphics();
            f_91080_.m_88315_(graphics, (int) mouseX, (int) mouseY, partialTick);
            lastGui = graphics;
        }
    }

    /** A batch the tesselator drew in this frame. */
    public void drawn(Drawn drawn) { frame.add(drawn); }
}
