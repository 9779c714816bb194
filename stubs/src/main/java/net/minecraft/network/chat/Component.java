// Stand-in for Minecraft: chat text. The stand-in keeps plain text with its style codes.
package net.minecraft.network.chat;

public interface Component {
    /** literal */
    static MutableComponent m_237113_(String text) { return new MutableComponent(text); }

    /** The text without styles (section-sign codes stay, as in the game's own strings). */
    String getString();
}
