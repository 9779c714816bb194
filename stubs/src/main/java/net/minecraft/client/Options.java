// Stand-in for Minecraft: the client options the mod reads.
package net.minecraft.client;

public class Options {
    /** keyInventory: E */
    public final KeyMapping f_92092_ = new KeyMapping("key.inventory", 69);
}
