/*
 * Server-to-client packet that carries a point and a random seed, so the client can spawn the arc
 * bolt visual there. The codec writes three doubles and then a variable-length long, in field
 * order. The handler moves the spawn onto the client's main thread.
 */
package cn.ixvemex.generated.machinerylegend.network;

import cn.ixvemex.generated.machinerylegend.client.ArcBoltEffect;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record ArcBlastPayload(double x, double y, double z, long seed) implements CustomPacketPayload {
    public static final Type<ArcBlastPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("machinery_legend", "arc_blast"));
    /**
     * The order of fields in the codec is the order on the wire; encoding and decoding share this
     * one codec, so the order must match the constructor's parameters.
     */
    public static final StreamCodec<ByteBuf, ArcBlastPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.DOUBLE, ArcBlastPayload::x,
            ByteBufCodecs.DOUBLE, ArcBlastPayload::y,
            ByteBufCodecs.DOUBLE, ArcBlastPayload::z,
            ByteBufCodecs.VAR_LONG, ArcBlastPayload::seed,
            ArcBlastPayload::new
    );

    @Override
    public Type<ArcBlastPayload> type() {
        return TYPE;
    }

    public static void handle(ArcBlastPayload payload, IPayloadContext context) {
        // enqueueWork runs the spawn on the main thread instead of the network thread, and passes
        // the seed through unchanged.
        context.enqueueWork(() -> ArcBoltEffect.spawn(payload.x(), payload.y(), payload.z(), payload.seed()));
    }
}
