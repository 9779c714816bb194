// Stand-in for Minecraft: chat text. The stand-in keeps plain text with its style codes.
package net.minecraft.network.chat;

public interface Component {
    /** literal */
    static MutableComponent m_237113_(String text) { return new MutableComponent(text); }

    /** The stand-in has no language files: a registered thing shows as its id's path in words ("the_iron_colossus" as "The Iron Colossus"). */
    static MutableComponent named(net.minecraft.resources.ResourceLocation id, String unknown) {
        if (id == null) return m_237113_(unknown);
        StringBuilder name = new StringBuilder();
        for (String word : id.m_135815_().split("_")) {
            if (word.isEmpty()) continue;
            if (name.length() > 0) name.append(' ');
            name.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        }
        return m_237113_(name.toString());
    }

    /** The text without styles (section-sign codes stay, as in the game's own strings). */
    String getString();
}
