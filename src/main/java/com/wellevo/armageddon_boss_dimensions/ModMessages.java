/*
 * Builds the mod's network channel and registers four message types on it: one server-to-client
 * message that opens the party screen, and three client-to-server messages for warping, summoning
 * here and the party-screen ping. register must run before INSTANCE is used, since the field stays
 * null until then.
 */
package com.wellevo.armageddon_boss_dimensions;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;

public class ModMessages {
    public static SimpleChannel INSTANCE;

    /**
     * Ids come from registration order, so both sides must register the messages in this same
     * sequence for the ids to match.
     */
    private static int packetId = 0;
    private static int nextId() {
        return packetId++;
    }

    public static void register() {
        // The accepted-version checks return true for any string, so neither side is turned away
        // by protocol version.
        SimpleChannel net = NetworkRegistry.ChannelBuilder
                .named(new ResourceLocation("armageddon_boss_dimensions", "messages"))
                .networkProtocolVersion(() -> "1.0")
                .clientAcceptedVersions(s -> true)
                .serverAcceptedVersions(s -> true)
                .simpleChannel();

        // Set before the messages are added; each builder below adds one message under the next
        // id, starting from 0.
        INSTANCE = net;

        // Server -> Client (Opens the menu)
        net.messageBuilder(ClientboundOpenPartyScreenPacket.class, nextId(), NetworkDirection.PLAY_TO_CLIENT)
                .decoder(ClientboundOpenPartyScreenPacket::new)
                .encoder(ClientboundOpenPartyScreenPacket::toBytes)
                .consumerMainThread(ClientboundOpenPartyScreenPacket::handle)
                .add();

        // Client -> Server (Executes the warp)
        net.messageBuilder(ServerboundStartWarpPacket.class, nextId(), NetworkDirection.PLAY_TO_SERVER)
                .decoder(ServerboundStartWarpPacket::new)
                .encoder(ServerboundStartWarpPacket::toBytes)
                .consumerMainThread(ServerboundStartWarpPacket::handle)
                .add();

        // Client -> Server (Executes the Summon Here sequence)
        net.messageBuilder(ServerboundStartSummonHerePacket.class, nextId(), NetworkDirection.PLAY_TO_SERVER)
                .decoder(ServerboundStartSummonHerePacket::new)
                .encoder(ServerboundStartSummonHerePacket::toBytes)
                .consumerMainThread(ServerboundStartSummonHerePacket::handle)
                .add();

        // Client -> Server (party-screen ping)
        net.messageBuilder(ServerboundPartyScreenPingPacket.class, nextId(), NetworkDirection.PLAY_TO_SERVER)
                .decoder(ServerboundPartyScreenPingPacket::new)
                .encoder(ServerboundPartyScreenPingPacket::toBytes)
                .consumerMainThread(ServerboundPartyScreenPingPacket::handle)
                .add();
    }
}
