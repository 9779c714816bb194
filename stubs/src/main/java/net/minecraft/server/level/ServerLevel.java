// Stand-in for Minecraft: a level on the server: it ticks its players and entities and keeps the particles sent in it.
package net.minecraft.server.level;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

public class ServerLevel extends Level implements ServerLevelAccessor {
    private static final int KEPT = 4096;
    private final MinecraftServer server;
    private final ServerChunkCache chunkSource = new ServerChunkCache();
    private final StructureTemplateManager structures = new StructureTemplateManager();
    /**
     * A fixed default, not read from level data as in the game.
     */
    private BlockPos spawn = new BlockPos(0, 64, 0);
    /** Particles sent in this level, newest last. */
    public final Deque<ParticlesSent> particles = new ArrayDeque<>();

    public record ParticlesSent(ParticleOptions type, double x, double y, double z, int count) {
    }

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension);
        this.server = server;
    }

    @Override public MinecraftServer m_7654_() { return server; }

    @Override public ServerLevel m_6018_() { return this; }

    /** sendParticles */
    public <T extends ParticleOptions> int m_8767_(T type, double x, double y, double z, int count,
            double dx, double dy, double dz, double speed) {
        particles.addLast(new ParticlesSent(type, x, y, z, count));
        if (particles.size() > KEPT) particles.removeFirst();
        // Returns the particle count, where the game returns how many players the packet reached;
        // dx, dy, dz and speed are dropped.
        return count;
    }

    /** getSharedSpawnPos */
    public BlockPos m_220360_() { return spawn; }

    public void setSpawn(BlockPos pos) { spawn = pos; }

    /** players */
    public List<ServerPlayer> m_6907_() {
        // A new list each call, built by scanning entities; the game returns its live player list.
        List<ServerPlayer> players = new ArrayList<>();
        for (Entity e : entities) if (e instanceof ServerPlayer p) players.add(p);
        return players;
    }

    /** getAllEntities */
    public Iterable<Entity> m_8583_() { return entities(); }

    /** getEntity by UUID, or null */
    public Entity m_8791_(UUID id) {
        for (Entity e : entities) if (e.m_20148_().equals(id)) return e;
        return null;
    }

    /** getStructureManager */
    public StructureTemplateManager m_215082_() { return structures; }

    /** getChunkSource */
    public ServerChunkCache m_7726_() { return chunkSource; }

    /** One tick: game time + 1, then each player with its PlayerTickEvents, then the other entities. */
    public void tick() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.LevelTickEvent(TickEvent.Phase.START, this));
        gameTime++;
        for (ServerPlayer player : m_6907_()) {
            if (player.m_9236_() != this || player.m_213877_()) continue;
            MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.START, player));
            player.tick();
            MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, player));
        }
        for (Entity entity : entities()) {
            if (!(entity instanceof ServerPlayer) && entity.m_9236_() == this && !entity.m_213877_()) entity.tick();
        }
        MinecraftForge.EVENT_BUS.post(new TickEvent.LevelTickEvent(TickEvent.Phase.END, this));
    }

    @Override public String toString() { return "ServerLevel[" + m_46472_().m_135782_() + "]"; }
}
