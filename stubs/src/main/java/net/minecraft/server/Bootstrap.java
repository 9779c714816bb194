// Stand-in for Minecraft: registers the game's own items, sounds and entity types before any mod loads.
package net.minecraft.server;

import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;

public final class Bootstrap {
    private static boolean done;

    private Bootstrap() {}

    /** bootStrap */
    public static void m_135870_() {
        if (done) return;
        done = true;
        // Reading a field of each class runs its static registrations.
        java.util.Objects.requireNonNull(Items.f_42730_);
        java.util.Objects.requireNonNull(SoundEvents.f_11713_);
        java.util.Objects.requireNonNull(EntityType.PLAYER);
        java.util.Objects.requireNonNull(Blocks.f_50016_);
    }
}
