// Stand-in for Minecraft: one player's advancement progress.
package net.minecraft.server;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.AdvancementProgress;

public class PlayerAdvancements {
    private final Map<Advancement, AdvancementProgress> progress = new HashMap<>();

    /** getOrStartProgress */
    public AdvancementProgress m_135996_(Advancement advancement) {
        return progress.computeIfAbsent(advancement, AdvancementProgress::new);
    }

    /** award: meets one criterion. */
    public boolean award(Advancement advancement, String criterion) { return m_135996_(advancement).grant(criterion); }

    /** Meets every criterion, as /advancement grant does. */
    public void grantAll(Advancement advancement) {
        for (String criterion : advancement.criteria()) award(advancement, criterion);
    }
}
