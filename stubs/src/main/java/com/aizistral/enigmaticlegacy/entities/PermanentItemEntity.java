// Stand-in for Enigmatic Legacy: an item lying in the world that does not despawn, kept for its owner.
package com.aizistral.enigmaticlegacy.entities;

import java.util.UUID;

import com.aizistral.enigmaticlegacy.EnigmaticLegacyMod;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class PermanentItemEntity extends Entity {
    private final ItemStack stack;
    private UUID ownerId;

    public PermanentItemEntity(Level level, double x, double y, double z, ItemStack stack) {
        super(EnigmaticLegacyMod.PERMANENT_ITEM, level);
        this.stack = stack;
        m_6034_(x, y, z);
    }

    public ItemStack getItem() { return stack; }

    public UUID getOwnerId() { return ownerId; }

    public void setOwnerId(UUID id) { ownerId = id; }
}
