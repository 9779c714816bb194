// Stand-in for Minecraft: the local difficulty at a spot.
package net.minecraft.world;

public record DifficultyInstance(float effectiveDifficulty) {
}
