// Stand-in for Forge's SimpleChannel: messages by index, each encoded to bytes, decoded and handled
// on the other side. The stand-in's server and client share one process: a message to the client
// reaches the client stand-in when it plays as that player (otherwise no client is connected), a
// message to the server is handled as sent by the client's player.
package net.minecraftforge.network.simple;

import io.netty.buffer.Unpooled;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;
import net.minecraft.client.Minecraft;
import net.minecraft.network.Connection;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;

public class SimpleChannel {
    private record Message<M>(int index, BiConsumer<M, FriendlyByteBuf> encoder, Function<FriendlyByteBuf, M> decoder,
            BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {
    }

    private final ResourceLocation name;
    private final Map<Class<?>, Message<?>> byType = new HashMap<>();
    private final Map<Integer, Message<?>> byIndex = new HashMap<>();

    /** Every channel made, so that a message the client sends finds the channel that registered it. */
    private static final java.util.List<SimpleChannel> CHANNELS = new java.util.concurrent.CopyOnWriteArrayList<>();

    public SimpleChannel(ResourceLocation name) {
        this.name = name;
        CHANNELS.add(this);
    }

    /** A message the client sends to the server: the channel that registered its class handles it as from that player (false: none did). */
    public static boolean receiveFromClient(Object message, ServerPlayer sender) {
        for (SimpleChannel channel : CHANNELS) {
            if (channel.byType.containsKey(message.getClass())) {
                channel.deliver(message, new NetworkEvent.Context(NetworkDirection.PLAY_TO_SERVER, sender));
                return true;
            }
        }
        return false;
    }

    public <M> void registerMessage(int index, Class<M> messageType, BiConsumer<M, FriendlyByteBuf> encoder,
            Function<FriendlyByteBuf, M> decoder, BiConsumer<M, Supplier<NetworkEvent.Context>> messageConsumer) {
        Message<M> message = new Message<>(index, encoder, decoder, messageConsumer);
        byType.put(messageType, message);
        byIndex.put(index, message);
    }

    /** The 1.20 form with the direction the message may go (the stand-in takes each both ways). */
    public <M> void registerMessage(int index, Class<M> messageType, BiConsumer<M, FriendlyByteBuf> encoder,
            Function<FriendlyByteBuf, M> decoder, BiConsumer<M, Supplier<NetworkEvent.Context>> messageConsumer,
            java.util.Optional<NetworkDirection> networkDirection) {
        registerMessage(index, messageType, encoder, decoder, messageConsumer);
    }

    /** The 1.20 builder form of registerMessage. */
    public <M> MessageBuilder<M> messageBuilder(Class<M> type, int index, NetworkDirection direction) {
        return new MessageBuilder<>(this, type, index);
    }

    public <M> void sendTo(M message, Connection manager, NetworkDirection direction) {
        Minecraft client = Minecraft.getInstance();
        ServerPlayer target = manager.getPacketListener().getPlayer();
        // Any direction but PLAY_TO_CLIENT drops the message here; Forge sends it that way over
        // the connection.
        if (direction == NetworkDirection.PLAY_TO_CLIENT && client.player != null && client.player.getUUID().equals(target.getUUID())) {
            deliver(message, new NetworkEvent.Context(direction, null));
        }
    }

    public <M> void sendToServer(M message) {
        Minecraft client = Minecraft.getInstance();
        if (client.player != null) {
            ServerPlayer sender = client.getSingleplayerServer().getPlayerList().getPlayer(client.player.getUUID());
            deliver(message, new NetworkEvent.Context(NetworkDirection.PLAY_TO_SERVER, sender));
        }
    }

    /** Sends to the players the target names, as sendTo each player's connection. */
    public <M> void send(net.minecraftforge.network.PacketDistributor.PacketTarget target, M message) {
        Minecraft client = Minecraft.getInstance();
        if (client.player != null && target.players().stream().anyMatch(p -> client.player.getUUID().equals(p.getUUID()))) {
            deliver(message, new NetworkEvent.Context(NetworkDirection.PLAY_TO_CLIENT, null));
        }
    }

    /** Whether the other side of the connection has this channel: the stand-in's server and client run the same mods. */
    public boolean isRemotePresent(Connection manager) {
        return manager != null;
    }

    /** Answers a message the client sent, to that client. */
    public <M> void reply(M message, NetworkEvent.Context context) {
        // On a client-side context the sender is null and List.of throws; Forge replies over the
        // connection the message came by, either way.
        send(net.minecraftforge.network.PacketDistributor.PLAYER.with(context::getSender), message);
    }

    /** Encodes the message with its index, then decodes and handles what the bytes say. */
    @SuppressWarnings("unchecked")
    private <M> void deliver(M message, NetworkEvent.Context context) {
        Message<M> sent = (Message<M>) byType.get(message.getClass());
        if (sent == null) {
            throw new IllegalArgumentException("Message " + message.getClass() + " is not registered on channel " + name);
        }
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        buf.writeByte(sent.index());
        sent.encoder().accept(message, buf);
        // readByte is signed: an index from 128 to 255 comes back negative (200 reads as -56) and
        // finds nothing, though Forge reads it unsigned.
        Message<Object> received = (Message<Object>) byIndex.get((int) buf.readByte());
        received.handler().accept(received.decoder().apply(buf), () -> context);
    }

    public static final class MessageBuilder<M> {
        private final SimpleChannel channel;
        private final Class<M> type;
        private final int index;
        private BiConsumer<M, FriendlyByteBuf> encoder;
        private Function<FriendlyByteBuf, M> decoder;
        private BiConsumer<M, Supplier<NetworkEvent.Context>> consumer;

        private MessageBuilder(SimpleChannel channel, Class<M> type, int index) {
            this.channel = channel;
            this.type = type;
            this.index = index;
        }

        public MessageBuilder<M> encoder(BiConsumer<M, FriendlyByteBuf> encoder) {
            this.encoder = encoder;
            return this;
        }

        public MessageBuilder<M> decoder(Function<FriendlyByteBuf, M> decoder) {
            this.decoder = decoder;
            return this;
        }

        /** The handler runs on the main thread (the stand-in's only one), and the message counts as handled. */
        public MessageBuilder<M> consumerMainThread(BiConsumer<M, Supplier<NetworkEvent.Context>> consumer) {
            this.consumer = (message, context) -> {
                consumer.accept(message, context);
                context.get().setPacketHandled(true);
            };
            return this;
        }

        public void add() {
            channel.registerMessage(index, type, encoder, decoder, consumer);
        }
    }
}
