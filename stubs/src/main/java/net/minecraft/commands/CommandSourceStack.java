// Stand-in for Minecraft: who runs a command: the entity, its level and its permission level.
package net.minecraft.commands;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public class CommandSourceStack {
    private final Entity entity;
    private final ServerLevel level;
    private final int permission;

    public CommandSourceStack(Entity entity, ServerLevel level, int permission) {
        this.entity = entity;
        this.level = level;
        this.permission = permission;
    }

    /** getEntity or null */
    public Entity m_81373_() { return entity; }

    /** hasPermission */
    public boolean m_6761_(int level) { return permission >= level; }

    public ServerLevel getLevel() { return level; }

    /** sendFailure: a red line to the player who ran the command. */
    public void sendFailure(Component message) {
        if (entity instanceof ServerPlayer player) player.m_213846_(Component.m_237113_("\u00a7c" + message.getString()));
    }
}
