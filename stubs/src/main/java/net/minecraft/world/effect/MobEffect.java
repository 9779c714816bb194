// Stand-in for Minecraft: a status effect, named by its id.
package net.minecraft.world.effect;

public record MobEffect(String name) {
}
