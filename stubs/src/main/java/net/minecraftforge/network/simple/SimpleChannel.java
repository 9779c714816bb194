// Stand-in for Forge: a channel of numbered messages. The client and server are one process, so a sent message is encoded
// into a FriendlyByteBuf, decoded on the other side and handled at once.
package net.minecraftforge.network.simple;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

import io.netty.buffer.Unpooled;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

public class SimpleChannel {
    private final ResourceLocation name;
    private final Map<Class<?>, MessageBuilder<?>> byType = new HashMap<>();
    private final Map<Integer, MessageBuilder<?>> byId = new HashMap<>();

    public SimpleChannel(ResourceLocation name) { this.name = name; }

    public <M> MessageBuilder<M> messageBuilder(Class<M> type, int id, NetworkDirection direction) {
        return new MessageBuilder<>(this, type, id, direction);
    }

    public ResourceLocation name() { return name; }

    /** The registered messages by id. */
    public Map<Integer, MessageBuilder<?>> messages() { return byId; }

    /** To the players of the target, on their clients: only the client's own player has one in this process. */
    public <M> void send(PacketDistributor.PacketTarget target, M message) {
        ServerPlayer local = Minecraft.m_91087_() == null ? null : Minecraft.m_91087_().f_91074_;
        for (ServerPlayer player : target.players()) {
            if (local != null && player.m_20148_().equals(local.m_20148_())) deliver(message, NetworkDirection.PLAY_TO_CLIENT, null);
        }
    }

    /** From the client's player to the server. */
    public <M> void sendToServer(M message) {
        // The sender a server handler sees is the client's own player object; in Forge it is the
        // server's separate ServerPlayer for that connection.
        deliver(message, NetworkDirection.PLAY_TO_SERVER, Minecraft.m_91087_().f_91074_);
    }

    @SuppressWarnings("unchecked")
    private <M> void deliver(M message, NetworkDirection direction, ServerPlayer sender) {
        MessageBuilder<M> sent = (MessageBuilder<M>) byType.get(message.getClass());
        if (sent == null) throw new IllegalArgumentException("Unregistered message " + message.getClass() + " on " + name);
        if (sent.direction != direction) throw new IllegalStateException(message.getClass() + " may only travel " + sent.direction);
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        buf.m_130130_(sent.id);
        sent.encoder.accept(message, buf);
        MessageBuilder<Object> received = (MessageBuilder<Object>) byId.get(buf.m_130242_());
        // Encoding, decoding and the handler all run here on the sender's own thread before the
        // send returns; in Forge the receiver decodes on its network thread and the handler runs
        // later on its main thread.
        Object decoded = received.decoder.apply(buf);
        NetworkEvent.Context context = new NetworkEvent.Context(direction, sender);
        context.enqueueWork(() -> received.consumer.accept(decoded, () -> context));
        context.setPacketHandled(true);
    }

    public static class MessageBuilder<M> {
        private final SimpleChannel channel;
        private final Class<M> type;
        private final int id;
        private final NetworkDirection direction;
        private Function<FriendlyByteBuf, M> decoder;
        private BiConsumer<M, FriendlyByteBuf> encoder;
        private BiConsumer<M, Supplier<NetworkEvent.Context>> consumer;

        MessageBuilder(SimpleChannel channel, Class<M> type, int id, NetworkDirection direction) {
            this.channel = channel;
            this.type = type;
            this.id = id;
            this.direction = direction;
        }

        public MessageBuilder<M> decoder(Function<FriendlyByteBuf, M> decoder) {
            this.decoder = decoder;
            return this;
        }

        public MessageBuilder<M> encoder(BiConsumer<M, FriendlyByteBuf> encoder) {
            this.encoder = encoder;
            return this;
        }

        /** The handler runs on the main thread and the packet counts as handled. */
        public MessageBuilder<M> consumerMainThread(BiConsumer<M, Supplier<NetworkEvent.Context>> consumer) {
            this.consumer = consumer;
            return this;
        }

        public void add() {
            if (channel.byId.containsKey(id)) throw new IllegalStateException("Duplicate message id " + id + " on " + channel.name);
            channel.byType.put(type, this);
            channel.byId.put(id, this);
        }

        public Class<M> type() { return type; }

        public NetworkDirection direction() { return direction; }
    }
}
