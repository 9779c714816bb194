// Stand-in for Corpse: the record of one player's death: who, where, and the items they held.
package de.maxhenkel.corpse.corelib.death;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class Death {
    private UUID playerUUID;
    private String playerName = "";
    private NonNullList<ItemStack> mainInventory = NonNullList.m_122779_();
    private NonNullList<ItemStack> armorInventory = NonNullList.m_122779_();
    private NonNullList<ItemStack> offHandInventory = NonNullList.m_122779_();
    private NonNullList<ItemStack> additionalItems = NonNullList.m_122779_();
    /** What the corpse wears: main hand, off hand, then the armour slots. */
    private NonNullList<ItemStack> equipment = NonNullList.m_122779_();
    private byte model;
    private int experience;
    private double posX;
    private double posY;
    private double posZ;
    private String dimension = "";

    private Death() {
    }

    /** The death of this player where it stands: copies of everything it holds (the inventory is left as it is). */
    public static Death fromPlayer(Player player) {
        Death death = new Death();
        death.playerUUID = player.m_20148_();
        death.playerName = player.m_36316_().getName();
        copy(player.m_150109_().f_35974_, death.mainInventory);
        copy(player.m_150109_().f_35975_, death.armorInventory);
        copy(player.m_150109_().f_35976_, death.offHandInventory);
        copy(List.of(player.m_21205_(), player.m_150109_().f_35976_.get(0)), death.equipment);
        copy(player.m_150109_().f_35975_, death.equipment);
        death.posX = player.m_20185_();
        death.posY = player.m_20186_();
        death.posZ = player.m_20189_();
        death.dimension = player.m_9236_().m_46472_().m_135782_().toString();
        return death;
    }

    private static void copy(List<ItemStack> from, NonNullList<ItemStack> to) {
        for (ItemStack stack : from) to.add(stack.m_41777_());
    }

    public UUID getPlayerUUID() { return playerUUID; }

    public String getPlayerName() { return playerName; }

    public NonNullList<ItemStack> getEquipment() { return equipment; }

    public byte getModel() { return model; }

    public int getExperience() { return experience; }

    /** Every non-empty stack the death holds. */
    public NonNullList<ItemStack> getAllItems() {
        NonNullList<ItemStack> all = NonNullList.m_122779_();
        for (List<ItemStack> list : List.of(mainInventory, armorInventory, offHandInventory, additionalItems)) {
            for (ItemStack stack : list) if (!stack.m_41619_()) all.add(stack);
        }
        return all;
    }

    public CompoundTag toNBT() {
        CompoundTag tag = new CompoundTag();
        if (playerUUID != null) tag.m_128362_("PlayerUUID", playerUUID);
        tag.m_128359_("PlayerName", playerName);
        tag.m_128365_("MainInventory", save(mainInventory));
        tag.m_128365_("ArmorInventory", save(armorInventory));
        tag.m_128365_("OffHandInventory", save(offHandInventory));
        tag.m_128365_("AdditionalItems", save(additionalItems));
        tag.m_128365_("Equipment", save(equipment));
        tag.m_128344_("Model", model);
        tag.m_128405_("Experience", experience);
        tag.m_128347_("PosX", posX);
        tag.m_128347_("PosY", posY);
        tag.m_128347_("PosZ", posZ);
        tag.m_128359_("Dimension", dimension);
        return tag;
    }

    public static Death fromNBT(CompoundTag tag) {
        Death death = new Death();
        death.playerUUID = tag.m_128403_("PlayerUUID") ? tag.m_128342_("PlayerUUID") : null;
        death.playerName = tag.m_128461_("PlayerName");
        death.mainInventory = load(tag.m_128437_("MainInventory", Tag.TAG_COMPOUND));
        death.armorInventory = load(tag.m_128437_("ArmorInventory", Tag.TAG_COMPOUND));
        death.offHandInventory = load(tag.m_128437_("OffHandInventory", Tag.TAG_COMPOUND));
        death.additionalItems = load(tag.m_128437_("AdditionalItems", Tag.TAG_COMPOUND));
        death.equipment = load(tag.m_128437_("Equipment", Tag.TAG_COMPOUND));
        death.model = tag.m_128445_("Model");
        death.experience = tag.m_128451_("Experience");
        death.posX = tag.m_128459_("PosX");
        death.posY = tag.m_128459_("PosY");
        death.posZ = tag.m_128459_("PosZ");
        death.dimension = tag.m_128461_("Dimension");
        return death;
    }

    /** Every slot in order, empty ones too, so the slots come back where they were. */
    private static ListTag save(List<ItemStack> items) {
        ListTag list = new ListTag();
        for (ItemStack stack : items) list.add(stack.m_41739_(new CompoundTag()));
        return list;
    }

    private static NonNullList<ItemStack> load(ListTag list) {
        NonNullList<ItemStack> items = NonNullList.m_122779_();
        for (int i = 0; i < list.size(); i++) items.add(ItemStack.m_41712_(list.m_128728_(i)));
        return items;
    }
}
