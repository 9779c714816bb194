// Stand-in for Minecraft: the integrated server. Its levels are the overworld and one per data/<ns>/dimension/<name>.json.
package net.minecraft.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.mojang.logging.LogUtils;

import net.minecraft.commands.Commands;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.server.ServerLifecycleHooks;

public class MinecraftServer {
    /** The client's death screen presses Respawn this many ticks after a death. */
    private static final int RESPAWN_AFTER_TICKS = 20;
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList(this);
    private final ServerAdvancementManager advancements = new ServerAdvancementManager();
    private final Commands commands = new Commands();
    private final List<Runnable> tasks = new ArrayList<>();
    private int tickCount;

    public MinecraftServer() {
        levels.put(Level.f_46428_, new ServerLevel(this, Level.f_46428_));
        for (ResourceLocation id : ModList.get().findData("dimension", ".json").keySet()) {
            ResourceKey<Level> key = ResourceKey.m_135785_(Registries.f_256858_, id);
            levels.put(key, new ServerLevel(this, key));
        }
        LogUtils.getLogger().info("Levels: {}", levels.keySet().stream().map(k -> k.m_135782_().toString()).toList());
    }

    /** Start: the server becomes current and RegisterCommandsEvent hands out its dispatcher. */
    public void start() {
        ServerLifecycleHooks.setCurrentServer(this);
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(commands.getDispatcher()));
    }

    /** One tick: ServerTickEvent START, each level, ServerTickEvent END, then queued tasks and due respawns. */
    public void tickServer() {
        tickCount++;
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START, this));
        for (ServerLevel level : levels.values()) level.tick();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END, this));
        List<Runnable> due = List.copyOf(tasks);
        tasks.clear();
        due.forEach(Runnable::run);
        for (ServerPlayer player : playerList.m_11314_()) {
            if (!player.m_6084_() && !player.m_213877_() && player.deathTime() >= RESPAWN_AFTER_TICKS) playerList.respawn(player);
        }
    }

    /** Runs the task on the server thread after the current tick. */
    public void execute(Runnable task) { tasks.add(task); }

    /** Stop: the players leave, then ServerStoppedEvent. */
    public void stop() {
        for (ServerPlayer player : playerList.m_11314_()) playerList.remove(player);
        MinecraftForge.EVENT_BUS.post(new ServerStoppedEvent(this));
        ServerLifecycleHooks.setCurrentServer(null);
    }

    /** getLevel or null */
    public ServerLevel m_129880_(ResourceKey<Level> key) { return levels.get(key); }

    public ServerLevel overworld() { return levels.get(Level.f_46428_); }

    /** getAllLevels */
    public Iterable<ServerLevel> m_129785_() { return levels.values(); }

    /** getPlayerList */
    public PlayerList m_6846_() { return playerList; }

    /** getAdvancements */
    public ServerAdvancementManager m_129889_() { return advancements; }

    public Commands getCommands() { return commands; }

    public int getTickCount() { return tickCount; }
}
