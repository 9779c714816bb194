// Stand-in for Minecraft: an effect given to a living entity for some ticks.
package net.minecraft.world.effect;

public record MobEffectInstance(MobEffect effect, int duration, int amplifier, boolean ambient, boolean visible) {
}
