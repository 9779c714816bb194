// Stand-in for Minecraft: the math helpers the mod calls.
package net.minecraft.util;

public final class Mth {
    private Mth() {}

    /** floor */
    public static int m_14107_(double value) { return (int) Math.floor(value); }

    /** clamp (double) */
    public static double m_14008_(double value, double min, double max) { return value < min ? min : Math.min(value, max); }

    /** clamp (int) */
    public static int m_14045_(int value, int min, int max) { return Math.min(Math.max(value, min), max); }

    /** clamp (float) */
    public static float m_14036_(float value, float min, float max) { return value < min ? min : Math.min(value, max); }
}
