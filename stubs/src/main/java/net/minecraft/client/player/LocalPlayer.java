// Stand-in for Minecraft: the client's player. Client and server are one process, so it is that player's ServerPlayer.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

public class LocalPlayer extends ServerPlayer {
    public LocalPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(server, level, profile);
    }

    @Override public ServerPlayer respawnCopy(ServerLevel level) { return new LocalPlayer(f_8924_, level, m_36316_()); }
}
