// Stand-in for NeoForge's PayloadRegistrar: a mod's payload types of one protocol version, with
// their codecs and handlers (kept in the registrar's table, read by PacketDistributor).
package net.neoforged.neoforge.network.registration;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

public class PayloadRegistrar {
    /** A payload type the server receives: its version, codec and handler. */
    public record ServerBound<T extends CustomPacketPayload>(String version, StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
    }

    public static final Map<ResourceLocation, ServerBound<?>> TO_SERVER = new HashMap<>();
    private final String version;

    public PayloadRegistrar(String version) {
        this.version = version;
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playToServer(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        TO_SERVER.put(type.id(), new ServerBound<>(version, codec, handler));
        return this;
    }
}
