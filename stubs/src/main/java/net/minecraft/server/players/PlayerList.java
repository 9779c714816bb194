// Stand-in for Minecraft: the players on the server, their operator status, advancements, logins and respawns.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;

/**
 * Minecraft keeps a saved respawn point only while a bed or charged respawn anchor is still there.
 * This stub uses the stored dimension and position as they are.
 */
public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();
    private final Map<UUID, PlayerAdvancements> advancements = new HashMap<>();
    private final Set<UUID> operators = new HashSet<>();

    public PlayerList(MinecraftServer server) { this.server = server; }

    /** getPlayers */
    public List<ServerPlayer> m_11314_() { return List.copyOf(players); }

    /** getPlayer or null */
    public ServerPlayer m_11259_(UUID id) {
        for (ServerPlayer player : players) if (player.m_20148_().equals(id)) return player;
        return null;
    }

    public PlayerAdvancements advancementsOf(ServerPlayer player) {
        return advancements.computeIfAbsent(player.m_20148_(), id -> new PlayerAdvancements());
    }

    /** Operators have permission level 4, everyone else 0. */
    public int permissionOf(ServerPlayer player) { return operators.contains(player.m_20148_()) ? 4 : 0; }

    public void op(ServerPlayer player) { operators.add(player.m_20148_()); }

    /** placeNewPlayer: the player joins its level, then PlayerLoggedInEvent. */
    public void placeNewPlayer(ServerPlayer player) {
        players.add(player);
        player.m_284548_().addEntity(player, false);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
    }

    /** remove: PlayerLoggedOutEvent, then the player leaves its level. */
    public void remove(ServerPlayer player) {
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        player.m_9236_().removeEntity(player);
        players.remove(player);
    }

    /**
     * respawn: a new player with the same UUID, PlayerEvent.Clone(wasDeath), placed at its respawn point or the
     * overworld spawn, then PlayerRespawnEvent.
     */
    public ServerPlayer respawn(ServerPlayer old) {
        ServerLevel level = old.respawnDimension() == null ? null : server.m_129880_(old.respawnDimension());
        BlockPos pos = level == null ? null : old.respawnPosition();
        if (pos == null) {
            level = server.m_129880_(Level.f_46428_);
            pos = level.m_220360_();
        }
        ServerPlayer fresh = old.respawnCopy(level);
        fresh.setRespawnPosition(old.respawnDimension(), old.respawnPosition());
        // Both events use fixed flags here: wasDeath is always true and endConquered always false.
        // Minecraft derives them from respawn's keep-everything argument.
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.Clone(fresh, old, true));
        old.m_146870_();
        players.set(players.indexOf(old), fresh);
        fresh.m_7678_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5, 0, 0);
        level.addEntity(fresh, false);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(fresh, false));
        return fresh;
    }
}
