// Stand-in for NeoForge's PayloadRegistrar: keeps each payload type's codec and handler, by the
// type's id, for the stand-in's loopback connection (ClientPacketDistributor hands payloads on).
package net.neoforged.neoforge.network.registration;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

public class PayloadRegistrar {
    /** The handlers for payloads sent to the server. */
    public static final Map<ResourceLocation, IPayloadHandler<?>> TO_SERVER = new HashMap<>();
    /** The handlers for payloads sent to the client (PacketDistributor hands payloads on). */
    public static final Map<ResourceLocation, IPayloadHandler<?>> TO_CLIENT = new HashMap<>();
    private final String version;

    public PayloadRegistrar(String version) {
        this.version = version;
    }

    /** A registrar whose handlers run on that thread (the stand-in runs every handler at once, on its one thread). */
    public PayloadRegistrar executesOn(HandlerThread thread) {
        return this;
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playToServer(CustomPacketPayload.Type<T> type,
            StreamCodec<? super net.minecraft.network.RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        // Codec and version are ignored; NeoForge's keeps both and checks the version when the
        // sides connect.
        TO_SERVER.put(type.id(), handler);
        return this;
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playToClient(CustomPacketPayload.Type<T> type,
            StreamCodec<? super net.minecraft.network.RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        TO_CLIENT.put(type.id(), handler);
        return this;
    }

    /** A payload both sides send: the handler gets it on either side (a DirectionalPayloadHandler picks the side's own). */
    public <T extends CustomPacketPayload> PayloadRegistrar playBidirectional(CustomPacketPayload.Type<T> type,
            StreamCodec<? super net.minecraft.network.RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        TO_SERVER.put(type.id(), handler);
        TO_CLIENT.put(type.id(), handler);
        return this;
    }
}
