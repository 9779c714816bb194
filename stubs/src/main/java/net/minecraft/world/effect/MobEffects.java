// Stand-in for Minecraft: the effects the mod gives.
package net.minecraft.world.effect;

public final class MobEffects {
    /** DARKNESS */
    public static final MobEffect f_216964_ = new MobEffect("darkness");

    private MobEffects() {}
}
