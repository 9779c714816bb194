// Stand-in for Forge: a config's layout (sections, values with defaults and comments), read from and written to TOML.
package net.minecraftforge.common;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.io.WritingMode;
import com.electronwill.nightconfig.toml.TomlFormat;
import com.mojang.logging.LogUtils;

import org.apache.commons.lang3.tuple.Pair;

public class ForgeConfigSpec {
    private final List<ConfigValue<?>> values;
    private final Map<List<String>, String> comments;
    private boolean loaded;

    private ForgeConfigSpec(List<ConfigValue<?>> values, Map<List<String>, String> comments) {
        this.values = values;
        this.comments = comments;
        for (ConfigValue<?> value : values) value.spec = this;
    }

    public boolean isLoaded() { return loaded; }

    /** Reads the file; a missing file is written with the defaults and comments first. Absent or mistyped values take their default. */
    public void load(Path file) {
        // Absent or mistyped values are not written back to the file here. Forge instead corrects
        // such a file and saves it.
        try {
            if (!Files.exists(file)) {
                Files.createDirectories(file.getParent());
                CommentedConfig config = TomlFormat.newConfig();
                for (ConfigValue<?> value : values) config.set(value.path, value.defaultValue);
                comments.forEach(config::setComment);
                TomlFormat.instance().createWriter().write(config, file, WritingMode.REPLACE);
            }
            CommentedConfig config;
            try (Reader reader = Files.newBufferedReader(file)) {
                config = TomlFormat.instance().createParser().parse(reader);
            }
            for (ConfigValue<?> value : values) value.read(config.get(value.path));
            loaded = true;
            LogUtils.getLogger().info("Loaded config {}", file);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static class ConfigValue<T> implements Supplier<T> {
        private final List<String> path;
        private final T defaultValue;
        private ForgeConfigSpec spec;
        private T value;

        ConfigValue(List<String> path, T defaultValue) {
            this.path = path;
            this.defaultValue = defaultValue;
        }

        @SuppressWarnings("unchecked")
        private void read(Object raw) {
            value = raw != null && defaultValue.getClass().isInstance(raw) ? (T) raw : defaultValue;
        }

        /** As in Forge: reading before the config is loaded is an error. */
        @Override public T get() {
            if (spec == null || !spec.loaded) throw new IllegalStateException("Cannot get config value before config is loaded.");
            return value;
        }

        public List<String> getPath() { return path; }
    }

    public static class Builder {
        private final List<String> section = new ArrayList<>();
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private final Map<List<String>, String> comments = new LinkedHashMap<>();
        private String pendingComment;

        public Builder comment(String... lines) {
            pendingComment = String.join("\n", lines);
            return this;
        }

        /**
         * A dotted name stays one section here, unlike Forge, which splits it on dots into a path.
         */
        public Builder push(String name) {
            section.add(name);
            takeComment(List.copyOf(section));
            return this;
        }

        public Builder pop() {
            section.remove(section.size() - 1);
            return this;
        }

        /**
         * As with push, a dotted name stays one key here rather than being split into a path.
         */
        public <T> ConfigValue<T> define(String name, T defaultValue) {
            List<String> path = new ArrayList<>(section);
            path.add(name);
            ConfigValue<T> value = new ConfigValue<>(List.copyOf(path), defaultValue);
            values.add(value);
            takeComment(value.path);
            return value;
        }

        private void takeComment(List<String> path) {
            if (pendingComment != null) comments.put(path, " " + pendingComment.replace("\n", "\n "));
            pendingComment = null;
        }

        public <T> Pair<T, ForgeConfigSpec> configure(Function<Builder, T> consumer) {
            T holder = consumer.apply(this);
            return Pair.of(holder, build());
        }

        public ForgeConfigSpec build() { return new ForgeConfigSpec(List.copyOf(values), Map.copyOf(comments)); }
    }
}
