// Stand-in for Minecraft: text colours and styles.
package net.minecraft;

/**
 * Only a subset of Minecraft's formatting codes.
 */
public enum ChatFormatting {
    BLACK('0'), DARK_RED('4'), GOLD('6'), GRAY('7'), DARK_GRAY('8'), GREEN('a'), RED('c'), YELLOW('e'), WHITE('f'),
    BOLD('l'), ITALIC('o'), RESET('r');

    private final char code;

    ChatFormatting(char code) { this.code = code; }

    @Override public String toString() { return "\u00a7" + code; }
}
