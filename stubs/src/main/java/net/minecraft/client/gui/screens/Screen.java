// Stand-in for Minecraft: a client screen.
package net.minecraft.client.gui.screens;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public abstract class Screen {
    protected final Component f_96539_;
    protected Minecraft f_96541_;
    /** width */
    public int f_96543_;
    /** height */
    public int f_96544_;
    /** font */
    protected Font f_96547_;

    protected Screen(Component title) { this.f_96539_ = title; }

    public Component getTitle() { return f_96539_; }

    /** init: sizes the screen, then its own init. */
    public final void init(Minecraft minecraft, int width, int height) {
        f_96541_ = minecraft;
        f_96547_ = minecraft.font;
        f_96543_ = width;
        f_96544_ = height;
        m_7856_();
    }

    /** init */
    protected void m_7856_() {}

    /** tick */
    public void m_86600_() {}

    /** removed: the screen was replaced or closed. */
    public void removed() {}

    /** onClose */
    public void m_7379_() { f_96541_.m_91152_(null); }

    /** isPauseScreen */
    public boolean m_7043_() { return true; }

    /** keyPressed: Escape closes. */
    public boolean m_7933_(int key, int scan, int modifiers) {
        if (key == 256) {
            m_7379_();
            return true;
        }
        return false;
    }

    /** mouseClicked */
    public boolean m_6375_(double x, double y, int button) { return false; }

    /** mouseScrolled */
    public boolean m_6050_(double x, double y, double delta) { return false; }

    /** render: the screen's widgets (none in the stand-in). */
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {}

    /** renderBackground */
    public void m_280273_(GuiGraphics graphics) { graphics.m_280024_(0, 0, f_96543_, f_96544_, 0xC0101010, 0xD0101010); }
}
