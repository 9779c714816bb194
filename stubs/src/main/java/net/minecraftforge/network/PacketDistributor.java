// Stand-in for Forge: picks who a server packet goes to.
package net.minecraftforge.network;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.server.level.ServerPlayer;

public class PacketDistributor<T> {
    /** One player. */
    public static final PacketDistributor<ServerPlayer> PLAYER = new PacketDistributor<>();

    public PacketTarget with(Supplier<T> target) { return new PacketTarget(List.of((ServerPlayer) target.get())); }

    public record PacketTarget(List<ServerPlayer> players) {
    }
}
