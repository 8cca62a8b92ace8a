/*
 * Carries one sentry tracer line, given as two end points and an ammo id, from server to client.
 * encode and decode must agree on order: start x, y, z, then end x, y, z, then one byte. handle
 * queues SentryTracerFx.add to run only on a client dist.
 */
package cn.ixvemex.generated.swarmdrones.net;

import cn.ixvemex.generated.swarmdrones.client.SentryTracerFx;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/** Server → client: a sentry fired a tracer from (x1, y1, z1) to (x2, y2, z2) with that ammo. */
public final class SentryTracerPacket {

    /**
     * Holds the start point in (x1, y1, z1) and the end point in (x2, y2, z2).
     */
    private final double x1, y1, z1, x2, y2, z2;
    private final int ammoId;

    SentryTracerPacket(double x1, double y1, double z1, double x2, double y2, double z2, int ammoId) {
        this.x1 = x1;
        this.y1 = y1;
        this.z1 = z1;
        this.x2 = x2;
        this.y2 = y2;
        this.z2 = z2;
        this.ammoId = ammoId;
    }

    public static void encode(SentryTracerPacket msg, FriendlyByteBuf buf) {
        buf.writeDouble(msg.x1);
        buf.writeDouble(msg.y1);
        buf.writeDouble(msg.z1);
        buf.writeDouble(msg.x2);
        buf.writeDouble(msg.y2);
        buf.writeDouble(msg.z2);
        // As a single signed byte, the ammo id survives the trip only in the range -128 to 127.
        buf.writeByte(msg.ammoId);
    }

    public static SentryTracerPacket decode(FriendlyByteBuf buf) {
        return new SentryTracerPacket(buf.readDouble(), buf.readDouble(), buf.readDouble(),
                buf.readDouble(), buf.readDouble(), buf.readDouble(), buf.readByte());
    }

    public static void handle(SentryTracerPacket msg, Supplier<NetworkEvent.Context> ctx) {
        // Queued onto the main thread and guarded by Dist.CLIENT, so a server never loads
        // SentryTracerFx.
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () ->
                SentryTracerFx.add(msg.x1, msg.y1, msg.z1, msg.x2, msg.y2, msg.z2, msg.ammoId)));
        // Handled is set at once, whether or not the queued work has run yet.
        ctx.get().setPacketHandled(true);
    }
}
