// Stand-in for Minecraft: the integrated game in one process: it loads the mods, starts the server, logs the client's
// player in at the overworld spawn and runs the game tick by tick (server tick, client tick, client frame).
package net.minecraft.client.main;

import java.nio.file.Path;
import java.util.UUID;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.fml.ModLoader;

public class IntegratedGame {
    public final MinecraftServer server;
    public final Minecraft client;

    private IntegratedGame(MinecraftServer server, Minecraft client) {
        this.server = server;
        this.client = client;
    }

    /** Loads the mods (once per process; configs in gameDir/config), starts a server and logs in the client's player, an operator. */
    public static IntegratedGame start(Path gameDir, String playerName) {
        ModLoader.loadMods(gameDir);
        MinecraftServer server = new MinecraftServer();
        server.start();
        ServerLevel overworld = server.overworld();
        LocalPlayer player = new LocalPlayer(server, overworld, profile(playerName));
        Minecraft client = new Minecraft(server, player);
        server.m_6846_().op(player);
        place(player);
        return new IntegratedGame(server, client);
    }

    private static GameProfile profile(String name) {
        return new GameProfile(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes()), name);
    }

    private static void place(ServerPlayer player) {
        var spawn = player.m_284548_().m_220360_();
        player.m_7678_(spawn.m_123341_() + 0.5, spawn.m_123342_(), spawn.m_123343_() + 0.5, 0, 0);
        player.f_8924_.m_6846_().placeNewPlayer(player);
    }

    /** Another player joins at the overworld spawn (not an operator). */
    public ServerPlayer join(String name) {
        ServerPlayer player = new ServerPlayer(server, server.overworld(), profile(name));
        place(player);
        return player;
    }

    /** The client's player (it changes on respawn). */
    public LocalPlayer player() { return (LocalPlayer) server.m_6846_().m_11259_(client.f_91074_.m_20148_()); }

    /** A chat line typed by the player: a line starting with / runs as its command. */
    public void type(ServerPlayer player, String line) {
        if (line.startsWith("/")) {
            server.getCommands().performPrefixedCommand(player.createCommandSourceStack(), line);
        } else {
            for (ServerPlayer p : server.m_6846_().m_11314_()) p.m_213846_(Component.m_237113_("<" + player.m_36316_().getName() + "> " + line));
        }
    }

    /** One game tick: the server tick, then the client tick, then a client frame. */
    public void tick() {
        server.tickServer();
        client.tick();
        client.renderFrame(0.0F);
    }

    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) tick();
    }

    public void stop() { server.stop(); }
}
