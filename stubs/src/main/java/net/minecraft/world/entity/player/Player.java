// Stand-in for Minecraft: a player; its hands are its inventory's selected slot and off-hand slot.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class Player extends net.minecraft.world.entity.LivingEntity {
    private final GameProfile profile;
    private final Inventory inventory = new Inventory();
    /**
     * Minecraft derives creative from the player's game mode; here it is a plain flag that only
     * setCreative changes.
     */
    private boolean creative;

    protected Player(Level level, GameProfile profile) {
        super(EntityType.PLAYER, level);
        this.profile = profile;
        m_20084_(profile.getId());
    }

    /** isCreative */
    public boolean m_7500_() { return creative; }

    public void setCreative(boolean value) { creative = value; }

    /** getGameProfile */
    public GameProfile m_36316_() { return profile; }

    /** getInventory */
    public Inventory m_150109_() { return inventory; }

    @Override public ItemStack m_21120_(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? inventory.m_36056_() : inventory.f_35976_.get(0);
    }

    @Override public void m_21008_(InteractionHand hand, ItemStack stack) {
        if (hand == InteractionHand.MAIN_HAND) inventory.f_35974_.set(inventory.f_35977_, stack);
        else inventory.f_35976_.set(0, stack);
    }

    @Override public Component m_7755_() { return Component.m_237113_(profile.getName()); }

    /** displayClientMessage: true puts it on the action bar. */
    public abstract void m_5661_(Component message, boolean actionBar);
}
