// Stand-in for info_on_death: how many times each player (by UUID, so it outlives a respawn) died to each boss.
package com.wellevo.info_on_death;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

public final class DeathRecords {
    private static final Map<UUID, Map<ResourceLocation, Integer>> DEATHS = new HashMap<>();

    private DeathRecords() {}

    /** How many times the player died to the boss these notes are on. */
    public static int deaths(ServerPlayer player, DeathTip tip) {
        return DEATHS.getOrDefault(player.m_20148_(), Map.of()).getOrDefault(tip.entity(), 0);
    }

    static void count(ServerPlayer player, DeathTip tip) {
        DEATHS.computeIfAbsent(player.m_20148_(), id -> new HashMap<>()).merge(tip.entity(), 1, Integer::sum);
    }
}
