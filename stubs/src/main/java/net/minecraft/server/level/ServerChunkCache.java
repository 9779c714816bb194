// Stand-in for Minecraft: which chunks of a level are loaded. A region ticket loads its chunk; the last ticket's removal unloads it.
package net.minecraft.server.level;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.LevelChunk;

public class ServerChunkCache {
    private final Map<ChunkPos, Integer> tickets = new HashMap<>();
    private final Map<ChunkPos, LevelChunk> loaded = new HashMap<>();

    /** addRegionTicket */
    public <T> void m_8387_(TicketType<T> type, ChunkPos pos, int distance, T value) {
        tickets.merge(pos, 1, Integer::sum);
        loaded.computeIfAbsent(pos, LevelChunk::new);
    }

    /** removeRegionTicket */
    public <T> void m_8438_(TicketType<T> type, ChunkPos pos, int distance, T value) {
        Integer left = tickets.computeIfPresent(pos, (p, n) -> n > 1 ? n - 1 : null);
        if (left == null) loaded.remove(pos);
    }

    /** getChunkNow: null when the chunk is not loaded. */
    public LevelChunk m_7131_(int x, int z) { return loaded.get(new ChunkPos(x, z)); }

    public int ticketCount() { return tickets.values().stream().mapToInt(Integer::intValue).sum(); }
}
