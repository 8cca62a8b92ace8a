/*
 * Packs a muzzle point, a direction and a charge tick count into one custom payload under the
 * fire_rifle id. The codec writes six doubles and then a VarInt, and it reads them back in that
 * same order, so any field change must touch both lambdas. muzzle() and direction() rebuild
 * vectors from the stored parts.
 */
package cn.ixvemex.generated.gshifthudhud.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

public record FireRiflePayload(double muzzleX, double muzzleY, double muzzleZ,
                               double directionX, double directionY, double directionZ,
                               int chargeTicks) implements CustomPacketPayload {
    public static final Type<FireRiflePayload> TYPE = new Type<>(
        ResourceLocation.fromNamespaceAndPath("g_shift_hud_hud", "fire_rifle"));

    /**
     * The body is 6 × 8 = 48 bytes of doubles plus the VarInt. A charge from 0 to 127 takes one
     * byte, so the body is 49 bytes in all.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, FireRiflePayload> STREAM_CODEC =
        StreamCodec.of(
            (buf, pl) -> {
                buf.writeDouble(pl.muzzleX);
                buf.writeDouble(pl.muzzleY);
                buf.writeDouble(pl.muzzleZ);
                buf.writeDouble(pl.directionX);
                buf.writeDouble(pl.directionY);
                buf.writeDouble(pl.directionZ);
                buf.writeVarInt(pl.chargeTicks);
            },
            buf -> new FireRiflePayload(
                buf.readDouble(), buf.readDouble(), buf.readDouble(),
                buf.readDouble(), buf.readDouble(), buf.readDouble(),
                buf.readVarInt()
            )
        );

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }

    /**
     * Fills chargeTicks with 0, which encodes as a single VarInt byte.
     */
    public FireRiflePayload(double muzzleX, double muzzleY, double muzzleZ,
                            double directionX, double directionY, double directionZ) {
        this(muzzleX, muzzleY, muzzleZ, directionX, directionY, directionZ, 0);
    }

    public Vec3 muzzle() {
        return new Vec3(muzzleX, muzzleY, muzzleZ);
    }

    public Vec3 direction() {
        return new Vec3(directionX, directionY, directionZ);
    }
}
