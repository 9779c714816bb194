// Stand-in for Minecraft: a player's progress on one advancement: done once every criterion is met.
package net.minecraft.advancements;

import java.util.HashSet;
import java.util.Set;

public class AdvancementProgress {
    private final Advancement advancement;
    private final Set<String> met = new HashSet<>();

    public AdvancementProgress(Advancement advancement) { this.advancement = advancement; }

    /** isDone */
    public boolean m_8193_() { return met.containsAll(advancement.criteria()); }

    public boolean grant(String criterion) { return advancement.criteria().contains(criterion) && met.add(criterion); }
}
