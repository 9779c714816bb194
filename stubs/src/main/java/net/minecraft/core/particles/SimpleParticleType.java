// Stand-in for Minecraft: a particle type without options, named by its id.
package net.minecraft.core.particles;

public record SimpleParticleType(String name) implements ParticleOptions {
}
