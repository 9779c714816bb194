// Stand-in for Minecraft: an item type. Its shown name comes from its registry id.
package net.minecraft.world.item;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

public class Item {
    public Item(Properties properties) {
    }

    /** getDescription: "iron_remote" shows as "Iron Remote". */
    public Component m_41466_() { return Component.named(ForgeRegistries.ITEMS.getKey(this), "Unknown Item"); }

    @Override public String toString() {
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(this);
        return id == null ? "unregistered item" : id.toString();
    }

    public static class Properties {
    }
}
