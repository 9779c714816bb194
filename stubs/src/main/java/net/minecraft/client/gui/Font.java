// Stand-in for Minecraft: the font's measures: every character is 6 pixels wide, a space 4; lines are 9 high.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

public class Font {
    /** lineHeight */
    public final int f_92710_ = 9;

    private static int width(char c) { return c == ' ' ? 4 : 6; }

    /** width in pixels */
    public int m_92895_(String text) {
        int w = 0;
        for (char c : text.toCharArray()) w += width(c);
        return w;
    }

    /** plainSubstrByWidth: the longest prefix that fits. */
    public String m_92834_(String text, int maxWidth) {
        int w = 0;
        for (int i = 0; i < text.length(); i++) {
            w += width(text.charAt(i));
            if (w > maxWidth) return text.substring(0, i);
        }
        return text;
    }

    /** split: word-wraps the text into lines no wider than maxWidth (a word too long for a line is cut). */
    public List<FormattedCharSequence> m_92923_(Component text, int maxWidth) {
        List<FormattedCharSequence> lines = new ArrayList<>();
        StringBuilder line = new StringBuilder();
        for (String word : text.getString().split(" ")) {
            String joined = line.length() == 0 ? word : line + " " + word;
            if (m_92895_(joined) <= maxWidth) {
                line = new StringBuilder(joined);
                continue;
            }
            if (line.length() > 0) lines.add(sequence(line.toString()));
            while (m_92895_(word) > maxWidth) {
                String head = m_92834_(word, maxWidth);
                if (head.isEmpty()) head = word.substring(0, 1);
                lines.add(sequence(head));
                word = word.substring(head.length());
            }
            line = new StringBuilder(word);
        }
        if (line.length() > 0 || lines.isEmpty()) lines.add(sequence(line.toString()));
        return lines;
    }

    private static FormattedCharSequence sequence(String text) { return () -> text; }
}
