/*
 * A network message for one suit: its entity id, position, rotation and velocity. The codec writes
 * and reads these fields in one fixed order. position() rebuilds the three coordinates as a vector
 * for the receiving side.
 */
package cn.ixvemex.generated.gshifthudhud.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

/**
 * Client-driven movement of the ridden gundam: its id, position, rotation and velocity, sent each
 * tick by the rider's client (ClientSetup) and applied by ModNetwork.onGundamMove.
 */
public record GundamMovePayload(int entityId, double x, double y, double z, float yaw, float pitch, Vec3 velocity)
        implements CustomPacketPayload {

    public static final Type<GundamMovePayload> TYPE = new Type<>(
        ResourceLocation.fromNamespaceAndPath("g_shift_hud_hud", "gundam_move"));

    /**
     * The writer and the reader must keep the same order: the id as a VarInt, x, y and z as
     * doubles, yaw and pitch as floats, then the three velocity doubles. That is 56 bytes plus the
     * one to five bytes of the id.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, GundamMovePayload> STREAM_CODEC =
        StreamCodec.of((buf, payload) -> {
            // A VarInt keeps small entity ids to a single byte.
            buf.writeVarInt(payload.entityId());
            buf.writeDouble(payload.x());
            buf.writeDouble(payload.y());
            buf.writeDouble(payload.z());
            buf.writeFloat(payload.yaw());
            buf.writeFloat(payload.pitch());
            // The velocity is split into three doubles because Vec3 is not written as a single
            // value here.
            buf.writeDouble(payload.velocity().x);
            buf.writeDouble(payload.velocity().y);
            buf.writeDouble(payload.velocity().z);
        }, buf -> new GundamMovePayload(buf.readVarInt(), buf.readDouble(), buf.readDouble(), buf.readDouble(),
            buf.readFloat(), buf.readFloat(), new Vec3(buf.readDouble(), buf.readDouble(), buf.readDouble())));

    /**
     * Builds a new Vec3 on each call from the three doubles the record stores.
     */
    public Vec3 position() { return new Vec3(x, y, z); }

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
