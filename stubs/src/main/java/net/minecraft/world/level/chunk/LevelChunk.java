// Stand-in for Minecraft: a loaded chunk column. The stand-in keeps blocks in the level, so a chunk only marks being loaded.
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.ChunkPos;

public class LevelChunk {
    private final ChunkPos pos;

    public LevelChunk(ChunkPos pos) { this.pos = pos; }

    /** getPos */
    public ChunkPos m_7697_() { return pos; }
}
