// Stand-in for Minecraft: an entity with health that can die.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingDeathEvent;

public abstract class LivingEntity extends Entity {
    private final List<MobEffectInstance> effects = new ArrayList<>();
    private final RandomSource random = RandomSource.m_216327_();
    private ItemStack mainHand = ItemStack.f_41583_;
    private ItemStack offHand = ItemStack.f_41583_;
    protected boolean dead;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
    }

    @Override public boolean m_6084_() { return super.m_6084_() && !dead; }

    /** getItemInHand */
    public ItemStack m_21120_(InteractionHand hand) { return hand == InteractionHand.MAIN_HAND ? mainHand : offHand; }

    /** setItemInHand */
    public void m_21008_(InteractionHand hand, ItemStack stack) {
        if (hand == InteractionHand.MAIN_HAND) mainHand = stack;
        else offHand = stack;
    }

    /** getMainHandItem */
    public ItemStack m_21205_() { return m_21120_(InteractionHand.MAIN_HAND); }

    /** addEffect */
    public boolean m_7292_(MobEffectInstance effect) { return effects.add(effect); }

    public List<MobEffectInstance> effects() { return effects; }

    /** getRandom */
    public RandomSource m_217043_() { return random; }

    /** die: LivingDeathEvent with the damage source; unless cancelled the entity dies and is removed. */
    public void die(DamageSource source) {
        if (dead || m_213877_()) return;
        if (MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(this, source))) return;
        dead = true;
        afterDeath();
    }

    /** What follows a death: a mob is removed; a player waits to respawn. */
    protected void afterDeath() { m_146870_(); }
}
