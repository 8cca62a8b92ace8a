/*
 * Server-to-client packet that copies a player's stored energy and warning-flash ticks into
 * ClientEnergy. EnergyData.sync builds it. It sends flash 0 after a plain energy change, 20 when
 * warning of too little energy, and the current countdown on its periodic resend.
 */
package cn.ixvemex.generated.machinerylegend.network;

import cn.ixvemex.generated.machinerylegend.client.ClientEnergy;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record EnergySyncPayload(int energy, int flashTicks) implements CustomPacketPayload {
    public static final Type<EnergySyncPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("machinery_legend", "energy_sync"));
    /**
     * VAR_INT keeps small values short. EnergyData.set clamps energy to 0..10000 before any value
     * is sent.
     */
    public static final StreamCodec<ByteBuf, EnergySyncPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, EnergySyncPayload::energy,
            ByteBufCodecs.VAR_INT, EnergySyncPayload::flashTicks,
            EnergySyncPayload::new
    );

    @Override
    public Type<EnergySyncPayload> type() {
        return TYPE;
    }

    public static void handle(EnergySyncPayload payload, IPayloadContext context) {
        // ClientEnergy is updated on the client main thread through enqueueWork, not on the
        // network thread.
        context.enqueueWork(() -> ClientEnergy.set(payload.energy(), payload.flashTicks()));
    }
}
