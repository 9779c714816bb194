// Stand-in for Minecraft: a text component that can be styled.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;

public class MutableComponent implements Component {
    private final String text;
    private final List<ChatFormatting> style = new ArrayList<>();

    MutableComponent(String text) { this.text = text; }

    /** withStyle */
    public MutableComponent m_130940_(ChatFormatting format) {
        style.add(format);
        return this;
    }

    public List<ChatFormatting> style() { return style; }

    @Override public String getString() { return text; }

    /**
     * Bare text; the game's toString also prints the style.
     */
    @Override public String toString() { return text; }
}
