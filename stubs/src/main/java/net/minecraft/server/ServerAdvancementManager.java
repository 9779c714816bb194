// Stand-in for Minecraft: the advancements the data packs define, read from data/<ns>/advancements/<path>.json.
package net.minecraft.server;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.logging.LogUtils;

import net.minecraft.advancements.Advancement;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.fml.ModList;

public class ServerAdvancementManager {
    private final Map<ResourceLocation, Advancement> advancements = new HashMap<>();

    public ServerAdvancementManager() {
        for (Map.Entry<ResourceLocation, Path> file : ModList.get().findData("advancements", ".json").entrySet()) {
            try (Reader reader = Files.newBufferedReader(file.getValue())) {
                JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
                // Only the criteria keys are read; parent, requirements, rewards and display in
                // the file are ignored.
                Set<String> criteria = json.has("criteria") ? json.getAsJsonObject("criteria").keySet() : Set.of();
                advancements.put(file.getKey(), new Advancement(file.getKey(), Set.copyOf(criteria)));
            } catch (IOException | RuntimeException e) {
                LogUtils.getLogger().error("Parsing error loading advancement {}", file.getKey(), e);
            }
        }
        LogUtils.getLogger().info("Loaded {} advancements", advancements.size());
    }

    /** getAdvancement or null */
    public Advancement m_136041_(ResourceLocation id) { return advancements.get(id); }
}
