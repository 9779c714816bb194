// Stand-in for Minecraft: a readable level.
package net.minecraft.world.level;

public interface LevelReader extends BlockGetter {
}
