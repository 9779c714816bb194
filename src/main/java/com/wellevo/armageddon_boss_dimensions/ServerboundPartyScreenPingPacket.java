package com.wellevo.armageddon_boss_dimensions;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * CLIENT -> SERVER. Sent every tick while the party screen is open, so the server keeps drawing the
 * ritual circle around the sender.
 */
public class ServerboundPartyScreenPingPacket {

    /**
     * The packet has no payload, so the empty constructor, decoding constructor and toBytes must
     * stay empty together to keep both sides in step.
     */
    public ServerboundPartyScreenPingPacket() {}

    public ServerboundPartyScreenPingPacket(FriendlyByteBuf buf) {}

    public void toBytes(FriendlyByteBuf buf) {}

    public void handle(Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context context = supplier.get();
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            if (player != null) ArenaSummonBlocker.recordPartyScreenPing(player);
        });
        context.setPacketHandled(true);
    }
}
