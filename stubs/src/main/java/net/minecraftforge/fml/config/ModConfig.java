// Stand-in for Forge: a mod's registered config and the file it lives in, config/<modid>-<type>.toml.
package net.minecraftforge.fml.config;

import java.nio.file.Path;
import java.util.Locale;

import net.minecraftforge.common.ForgeConfigSpec;

public record ModConfig(Type type, ForgeConfigSpec spec, String modId) {
    public enum Type {
        COMMON, CLIENT, SERVER
    }

    public Path file(Path configDir) {
        return configDir.resolve(modId + "-" + type.name().toLowerCase(Locale.ROOT) + ".toml");
    }
}
