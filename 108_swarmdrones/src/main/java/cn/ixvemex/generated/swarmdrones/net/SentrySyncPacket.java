/*
 * Carries six integers from server to client and hands them to the client-side sentry state.
 * decode reads the six values by position into the constructor, so encode and decode must keep the
 * same field order. handle queues the apply step with enqueueWork and runs it only on the client
 * dist.
 */
package cn.ixvemex.generated.swarmdrones.net;

import cn.ixvemex.generated.swarmdrones.client.ClientSentry;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/** 服务端 → 客户端：同步哨兵各项档位、选中弹药与解锁掩码。 */
public final class SentrySyncPacket {

    private final int lifetimeTier;
    private final int damageTier;
    private final int rangeTier;
    private final int rateTier;
    private final int ammoId;
    private final int unlockedMask;

    /**
     * Package-private, so instances come from code in this package or from decode.
     */
    SentrySyncPacket(int lifetimeTier, int damageTier, int rangeTier, int rateTier, int ammoId, int unlockedMask) {
        this.lifetimeTier = lifetimeTier;
        this.damageTier = damageTier;
        this.rangeTier = rangeTier;
        this.rateTier = rateTier;
        this.ammoId = ammoId;
        this.unlockedMask = unlockedMask;
    }

    public static void encode(SentrySyncPacket msg, FriendlyByteBuf buf) {
        buf.m_130130_(msg.lifetimeTier);
        buf.m_130130_(msg.damageTier);
        buf.m_130130_(msg.rangeTier);
        buf.m_130130_(msg.rateTier);
        buf.m_130130_(msg.ammoId);
        buf.m_130130_(msg.unlockedMask);
    }

    public static SentrySyncPacket decode(FriendlyByteBuf buf) {
        // Arguments are evaluated left to right, which matches the order encode writes the fields.
        return new SentrySyncPacket(buf.m_130242_(), buf.m_130242_(), buf.m_130242_(), buf.m_130242_(), buf.m_130242_(), buf.m_130242_());
    }

    public static void handle(SentrySyncPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () ->
                ClientSentry.apply(msg.lifetimeTier, msg.damageTier, msg.rangeTier, msg.rateTier, msg.ammoId, msg.unlockedMask)));
        // The packet is marked handled at once, before the queued work has run.
        ctx.get().setPacketHandled(true);
    }
}
