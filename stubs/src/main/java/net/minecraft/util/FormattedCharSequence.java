// Stand-in for Minecraft: one line of styled text, as the font lays it out. The stand-in keeps its plain text.
package net.minecraft.util;

public interface FormattedCharSequence {
    /** EMPTY */
    FormattedCharSequence f_13691_ = () -> "";

    /** The plain text of the line (stand-in). */
    String text();
}
