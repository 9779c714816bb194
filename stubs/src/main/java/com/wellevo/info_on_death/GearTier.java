// Stand-in for info_on_death: the gear tiers, one per keeper rung, lowest first.
package com.wellevo.info_on_death;

import java.util.List;

public final class GearTier {
    private static final List<String> NAMES = List.of("Iron", "Gold", "Emerald", "Diamond", "Netherite", "Elvenite",
            "Voiderite", "Blood", "Sun", "Shadow");

    private GearTier() {}

    public static List<String> names() { return NAMES; }
}
