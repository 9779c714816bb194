/*
 * Defines the mod's common config with Forge's builder. The static block builds the spec and its
 * Common holder together, and the holder exposes one string, activeArena, in the "arena" section,
 * which ArenaRegistry reads on every lookup.
 */
package com.wellevo.armageddon_boss_dimensions;

import net.minecraftforge.common.ForgeConfigSpec;

import org.apache.commons.lang3.tuple.Pair;

/**
 * Common config for Armageddon boss dimension settings.
 */
public class ArmageddonConfig {
    public static final Common COMMON;
    public static final ForgeConfigSpec COMMON_SPEC;

    static {
        // configure runs the Common constructor on a new builder and returns that holder paired
        // with the finished spec.
        final Pair<Common, ForgeConfigSpec> pair = new ForgeConfigSpec.Builder()
                .configure(Common::new);
        COMMON = pair.getLeft();
        COMMON_SPEC = pair.getRight();
    }

    public static class Common {
        public final ForgeConfigSpec.ConfigValue<String> activeArena;

        Common(ForgeConfigSpec.Builder builder) {
            builder.comment("Arena settings").push("arena");

            // Any string is accepted here. Names ArenaRegistry does not know resolve to "Arena"
            // when read.
            activeArena = builder
                    .comment("Which arena to generate when a player enters the boss dimension.",
                            "Arenas:",
                            "  \"Arena\"     - open-air colosseum, 52 blocks across and 30 tall (default).",
                            "  \"Classic\"   - the original 45x45 vanilla-block box.",
                            "  \"Linggango\" - made for the linggango modpack.",
                            "Unknown values fall back to \"Arena\".")
                    .define("activeArena", "Arena");

            // Closes the section that push opened.
            builder.pop();
        }
    }
}
