/*
 * A network message that carries a suit's final position and rotation, together with one rider's
 * entity id and position. It is encoded field by field in the order the record declares them. Both
 * ids are VarInts and the rest are fixed-size numbers.
 */
package cn.ixvemex.generated.gshifthudhud.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Final position of a gundam and of its released rider, sent to the trackers when the rider leaves
 * (XiGundamEntity.finishClientControlHandoff) and applied by ClientSetup.applyGundamPositionSync.
 */
public record GundamPositionSyncPayload(int entityId, double x, double y, double z, float yaw, float pitch,
        int riderId, double riderX, double riderY, double riderZ) implements CustomPacketPayload {

    public static final Type<GundamPositionSyncPayload> TYPE = new Type<>(
        ResourceLocation.fromNamespaceAndPath("g_shift_hud_hud", "gundam_position_sync"));

    /**
     * Java evaluates constructor arguments from left to right, so the chain of reads in the reader
     * consumes the buffer in the order written here. The total is 56 bytes plus the two VarInts.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, GundamPositionSyncPayload> STREAM_CODEC =
        StreamCodec.of((buf, payload) -> {
            buf.writeVarInt(payload.entityId());
            buf.writeDouble(payload.x());
            buf.writeDouble(payload.y());
            buf.writeDouble(payload.z());
            buf.writeFloat(payload.yaw());
            buf.writeFloat(payload.pitch());
            // The rider gets only an id and a position in this message, no rotation.
            buf.writeVarInt(payload.riderId());
            buf.writeDouble(payload.riderX());
            buf.writeDouble(payload.riderY());
            buf.writeDouble(payload.riderZ());
        }, buf -> new GundamPositionSyncPayload(buf.readVarInt(), buf.readDouble(), buf.readDouble(), buf.readDouble(),
            buf.readFloat(), buf.readFloat(), buf.readVarInt(), buf.readDouble(), buf.readDouble(), buf.readDouble()));

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
