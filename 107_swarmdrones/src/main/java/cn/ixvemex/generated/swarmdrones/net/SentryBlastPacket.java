/*
 * Carries one sentry shell burst from server to client. encode and decode must use the same order:
 * three doubles, one float, then one byte. The handler queues work that adds the effect through
 * SentryBlastFx, only on a client dist.
 */
package cn.ixvemex.generated.swarmdrones.net;

import cn.ixvemex.generated.swarmdrones.client.SentryBlastFx;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/** Server → client: a sentry shell burst at (x, y, z) with that power and ammo. */
public final class SentryBlastPacket {

    private final double x, y, z;
    private final float power;
    private final int ammoId;

    SentryBlastPacket(double x, double y, double z, float power, int ammoId) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.power = power;
        this.ammoId = ammoId;
    }

    public static void encode(SentryBlastPacket msg, FriendlyByteBuf buf) {
        buf.writeDouble(msg.x);
        buf.writeDouble(msg.y);
        buf.writeDouble(msg.z);
        buf.writeFloat(msg.power);
        // Only the low 8 bits are written, and they are read back as a signed byte. So ids 128 to
        // 255 come back negative: 200 becomes -56.
        buf.writeByte(msg.ammoId);
    }

    public static SentryBlastPacket decode(FriendlyByteBuf buf) {
        return new SentryBlastPacket(buf.readDouble(), buf.readDouble(), buf.readDouble(),
                buf.readFloat(), buf.readByte());
    }

    public static void handle(SentryBlastPacket msg, Supplier<NetworkEvent.Context> ctx) {
        // The queued work runs later on the receiving side's main thread. DistExecutor keeps
        // SentryBlastFx from loading on a server.
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () ->
                SentryBlastFx.add(msg.x, msg.y, msg.z, msg.power, msg.ammoId)));
        // The packet is marked handled straight away, before the queued work has run.
        ctx.get().setPacketHandled(true);
    }
}
