// Stand-in for info_on_death: the notes on one boss: its name, gear tier and the tips for each phase.
package com.wellevo.info_on_death;

import java.util.List;

import net.minecraft.resources.ResourceLocation;

public record DeathTip(ResourceLocation entity, String name, int tier, List<Phase> phases) {
    public record Phase(String name, List<String> tips) {
    }
}
