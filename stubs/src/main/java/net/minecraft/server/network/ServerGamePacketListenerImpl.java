// Stand-in for Minecraft: a player's connection; the server moves the player through it.
package net.minecraft.server.network;

import net.minecraft.server.level.ServerPlayer;

public class ServerGamePacketListenerImpl {
    private final ServerPlayer player;
    private int teleports;

    public ServerGamePacketListenerImpl(ServerPlayer player) { this.player = player; }

    /** teleport: moves the player within its level and tells the client. */
    public void m_9774_(double x, double y, double z, float yRot, float xRot) {
        player.m_7678_(x, y, z, yRot, xRot);
        teleports++;
    }

    /** resetPosition: takes the player's position as its last known good one. */
    public void m_9953_() {
    }

    public int teleports() { return teleports; }
}
