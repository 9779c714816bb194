// Stand-in for Minecraft: a level that can be read and changed.
package net.minecraft.world.level;

public interface LevelAccessor extends LevelReader, EntityGetter {
}
