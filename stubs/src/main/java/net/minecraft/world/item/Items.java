// Stand-in for Minecraft: the game's items that the mod names.
package net.minecraft.world.item;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

public final class Items {
    /** AIR */
    public static final Item f_41852_ = register("air");
    /** CHORUS_FRUIT */
    public static final Item f_42730_ = register("chorus_fruit");

    private Items() {}

    private static Item register(String id) {
        Item item = new Item(new Item.Properties());
        ForgeRegistries.ITEMS.register(new ResourceLocation(id), item);
        return item;
    }
}
