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
        Object[] touched = {Items.f_42730_, SoundEvents.f_11713_, EntityType.PLAYER, Blocks.f_50016_};
    }
}
