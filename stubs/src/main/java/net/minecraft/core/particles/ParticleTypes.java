// Stand-in for Minecraft: the particle types the mod sends.
package net.minecraft.core.particles;

public final class ParticleTypes {
    /** PORTAL */
    public static final SimpleParticleType f_123760_ = new SimpleParticleType("portal");
    /** REVERSE_PORTAL */
    public static final SimpleParticleType f_123789_ = new SimpleParticleType("reverse_portal");
    /** ENCHANT */
    public static final SimpleParticleType f_123809_ = new SimpleParticleType("enchant");
    /** FLASH */
    public static final SimpleParticleType f_123812_ = new SimpleParticleType("flash");

    private ParticleTypes() {}
}
