// Stand-in for Forge: the registries the mod reads.
package net.minecraftforge.registries;

import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;

public final class ForgeRegistries {
    public static final IForgeRegistry<Item> ITEMS = new Simple<>();
    public static final IForgeRegistry<EntityType<?>> ENTITY_TYPES = new Simple<>();
    public static final IForgeRegistry<SoundEvent> SOUND_EVENTS = new Simple<>();

    private ForgeRegistries() {}

    private static final class Simple<V> implements IForgeRegistry<V> {
        private final Map<ResourceLocation, V> values = new LinkedHashMap<>();
        private final Map<V, ResourceLocation> keys = new IdentityHashMap<>();

        @Override public void register(ResourceLocation key, V value) {
            if (values.containsKey(key)) throw new IllegalStateException("Duplicate registration " + key);
            values.put(key, value);
            keys.put(value, key);
        }

        @Override public ResourceLocation getKey(V value) { return keys.get(value); }

        /**
         * An unknown id gives null here for every registry, whereas Forge's item registry has a
         * default and gives air.
         */
        @Override public V getValue(ResourceLocation key) { return values.get(key); }

        @Override public Set<ResourceLocation> getKeys() { return values.keySet(); }
    }
}
