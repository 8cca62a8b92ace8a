// Stand-in for NeoForge's PayloadRegistrar: mods register their payload types with a codec and a
// handler. A payload sent is written with its codec, read back and handed to the handler of the
// side it goes to: the client's player (if it is the one sent to), or the client's player on the
// server.
package net.neoforged.neoforge.network.registration;

import io.netty.buffer.Unpooled;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.client.Minecraft;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

public class PayloadRegistrar {
    private static final Map<CustomPacketPayload.Type<?>, Registered<?>> TO_CLIENT = new HashMap<>();
    private static final Map<CustomPacketPayload.Type<?>, Registered<?>> TO_SERVER = new HashMap<>();

    public PayloadRegistrar(String version) {
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playToClient(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        TO_CLIENT.put(type, new Registered<>(codec, handler));
        return this;
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playToServer(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        TO_SERVER.put(type, new Registered<>(codec, handler));
        return this;
    }

    /** Delivers a payload to the client playing as that player (toClient), or to the server. */
    public static void deliver(CustomPacketPayload payload, ServerPlayer target, boolean toClient) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || toClient && !mc.player.getUUID().equals(target.getUUID())) {
            return;
        }
        Player receiver = toClient ? mc.player : mc.getSingleplayerServer().getPlayerList().getPlayer(mc.player.getUUID());
        Registered<?> registered = (toClient ? TO_CLIENT : TO_SERVER).get(payload.type());
        if (registered != null) {
            registered.handle(payload, receiver);
        }
    }

    private record Registered<T extends CustomPacketPayload>(StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        @SuppressWarnings("unchecked")
        void handle(CustomPacketPayload payload, Player receiver) {
            RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf(Unpooled.buffer());
            ((StreamCodec<RegistryFriendlyByteBuf, T>) codec).encode(buffer, (T) payload);
            handler.handle(codec.decode(buffer), () -> receiver);
        }
    }
}
