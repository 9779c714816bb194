// Stand-in for Forge: a registry of ids and values, both ways.
package net.minecraftforge.registries;

import java.util.Set;

import net.minecraft.resources.ResourceLocation;

public interface IForgeRegistry<V> {
    void register(ResourceLocation key, V value);

    /** The id of the value, or null when it is not registered. */
    ResourceLocation getKey(V value);

    /** The value under the id, or null. */
    V getValue(ResourceLocation key);

    Set<ResourceLocation> getKeys();
}
