// Stand-in for Corpse: a dead player's body, lying where it died and holding that death's items.
package de.maxhenkel.corpse.entities;

import java.util.UUID;

import de.maxhenkel.corpse.CorpseMod;
import de.maxhenkel.corpse.corelib.death.Death;

import net.minecraft.core.NonNullList;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class CorpseEntity extends Entity {
    private Death death;
    private UUID corpseUUID;
    private String corpseName = "";
    private NonNullList<ItemStack> equipment = NonNullList.m_122779_();
    private byte corpseModel;

    public CorpseEntity(Level level) {
        super(CorpseMod.CORPSE, level);
    }

    public Death getDeath() { return death; }

    public void setDeath(Death death) { this.death = death; }

    public void setCorpseUUID(UUID id) { corpseUUID = id; }

    public void setCorpseName(String name) { corpseName = name; }

    public void setEquipment(NonNullList<ItemStack> items) { equipment = items; }

    public void setCorpseModel(byte model) { corpseModel = model; }

    /** True when the death it holds has no items left. */
    public boolean isEmpty() { return death == null || death.getAllItems().isEmpty(); }

    @Override public Component m_7755_() {
        return corpseName.isEmpty() ? super.m_7755_() : Component.m_237113_("Corpse of " + corpseName);
    }
}
