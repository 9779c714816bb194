// Stand-in for info_on_death: the boss notes, read once from data/<ns>/death_tips/<entity path>.json in the mod files.
package com.wellevo.info_on_death;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.logging.LogUtils;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.registries.ForgeRegistries;

public final class DeathTips {
    private static Map<ResourceLocation, DeathTip> tips;

    private DeathTips() {}

    /** The notes on this type of entity, or null when it has none. */
    public static DeathTip forType(EntityType<?> type) {
        ResourceLocation id = ForgeRegistries.ENTITY_TYPES.getKey(type);
        return id == null ? null : all().get(id);
    }

    private static synchronized Map<ResourceLocation, DeathTip> all() {
        if (tips != null) return tips;
        tips = new HashMap<>();
        for (Map.Entry<ResourceLocation, Path> file : ModList.get().findData("death_tips", ".json").entrySet()) {
            try (Reader reader = Files.newBufferedReader(file.getValue())) {
                tips.put(file.getKey(), parse(file.getKey(), JsonParser.parseReader(reader).getAsJsonObject()));
            } catch (IOException | RuntimeException e) {
                LogUtils.getLogger().error("Could not read death tips {}", file.getKey(), e);
            }
        }
        return tips;
    }

    private static DeathTip parse(ResourceLocation entity, JsonObject json) {
        List<DeathTip.Phase> phases = new ArrayList<>();
        if (json.has("phases")) {
            for (JsonElement element : json.getAsJsonArray("phases")) {
                JsonObject phase = element.getAsJsonObject();
                List<String> lines = new ArrayList<>();
                if (phase.has("tips")) for (JsonElement tip : phase.getAsJsonArray("tips")) lines.add(tip.getAsString());
                phases.add(new DeathTip.Phase(text(phase, "name"), List.copyOf(lines)));
            }
        }
        return new DeathTip(entity, text(json, "name"), json.has("tier") ? json.get("tier").getAsInt() : 0, List.copyOf(phases));
    }

    private static String text(JsonObject json, String key) { return json.has(key) ? json.get(key).getAsString() : ""; }
}
