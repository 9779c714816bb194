// Stand-in for Enigmatic Legacy: the record of the soul crystals dropped in the world: whose, what, and where.
package com.aizistral.enigmaticlegacy.handlers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import com.aizistral.enigmaticlegacy.entities.PermanentItemEntity;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class SoulArchive {
    private static final SoulArchive INSTANCE = new SoulArchive();
    private final List<Crystal> crystals = new ArrayList<>();

    /** A recorded crystal: its owner, a copy of its stack, its level and position. */
    public record Crystal(UUID owner, ItemStack item, ResourceKey<Level> dimension, Vec3 position) {
    }

    private SoulArchive() {
    }

    public static SoulArchive getInstance() { return INSTANCE; }

    public void addItem(PermanentItemEntity entity) {
        crystals.add(new Crystal(entity.getOwnerId(), entity.getItem().m_41777_(), entity.m_9236_().m_46472_(),
                new Vec3(entity.m_20185_(), entity.m_20186_(), entity.m_20189_())));
    }

    /** Every crystal recorded, oldest first. */
    public List<Crystal> getCrystals() { return Collections.unmodifiableList(crystals); }
}
