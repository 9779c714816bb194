// Stand-in for Minecraft: a player on the server. It keeps the chat and action-bar lines it was shown (and prints them).
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;

import com.mojang.authlib.GameProfile;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.level.Level;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;

public class ServerPlayer extends Player {
    /** server */
    public final MinecraftServer f_8924_;
    /** connection */
    public ServerGamePacketListenerImpl f_8906_ = new ServerGamePacketListenerImpl(this);
    /** Chat lines shown to this player. */
    public final List<String> chat = new ArrayList<>();
    /** Action-bar lines shown to this player. */
    public final List<String> actionBar = new ArrayList<>();
    private ResourceKey<Level> respawnDimension;
    private BlockPos respawnPosition;
    private int deathTime;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, profile);
        this.f_8924_ = server;
    }

    /** A new player object for the same profile, as a respawn makes. */
    public ServerPlayer respawnCopy(ServerLevel level) { return new ServerPlayer(f_8924_, level, m_36316_()); }

    /** serverLevel */
    public ServerLevel m_284548_() { return (ServerLevel) m_9236_(); }

    /** sendSystemMessage: a chat line. */
    public void m_213846_(Component message) {
        chat.add(message.getString());
        System.out.println("[chat -> " + m_36316_().getName() + "] " + message.getString());
    }

    @Override public void m_5661_(Component message, boolean onActionBar) {
        if (!onActionBar) {
            m_213846_(message);
            return;
        }
        String text = message.getString();
        // The action bar is redrawn every tick while a countdown runs; print each new text once.
        if (actionBar.isEmpty() || !actionBar.get(actionBar.size() - 1).equals(text)) {
            System.out.println("[action bar -> " + m_36316_().getName() + "] " + text);
        }
        actionBar.add(text);
    }

    /** getAdvancements */
    public PlayerAdvancements m_8960_() { return f_8924_.m_6846_().advancementsOf(this); }

    /** The command source for this player, with its permission level. */
    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this, m_284548_(), f_8924_.m_6846_().permissionOf(this));
    }

    /** teleportTo: across levels too, then PlayerChangedDimensionEvent(from, to). */
    public void m_8999_(ServerLevel destination, double x, double y, double z, float yRot, float xRot) {
        ServerLevel from = m_284548_();
        if (destination == from) {
            f_8906_.m_9774_(x, y, z, yRot, xRot);
            return;
        }
        from.removeEntity(this);
        m_7678_(x, y, z, yRot, xRot);
        destination.addEntity(this, false);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerChangedDimensionEvent(this, from.m_46472_(), destination.m_46472_()));
    }

    /** setRespawnPosition: where the next respawn puts this player (the overworld spawn when unset). */
    public void setRespawnPosition(ResourceKey<Level> dimension, BlockPos pos) {
        respawnDimension = dimension;
        respawnPosition = pos;
    }

    public ResourceKey<Level> respawnDimension() { return respawnDimension; }

    public BlockPos respawnPosition() { return respawnPosition; }

    public int deathTime() { return deathTime; }

    @Override public void tick() {
        super.tick();
        if (dead) deathTime++;
    }

    /** A dead player stays in its level until it respawns. */
    @Override protected void afterDeath() {
        deathTime = 0;
    }
}
