/*
 * Carries one lock flag per maid slot from client to server in a byte array. The buffer
 * constructor and encode move that array through the FriendlyByteBuf, and handle passes it, with
 * the sending player, to ContainerService.applySlotLocks.
 */
package cn.ixvemex.generated.maidbettergap.network;

import cn.ixvemex.generated.maidbettergap.gap.ContainerService;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * C→S：女仆槽位锁定（每槽一个字节，非 0 = 禁止搬运）。
 */
public class SlotLocksPacket {
    /**
     * The constructor stores the given array reference without copying, so changes made to it by
     * the caller afterwards are seen in the packet.
     */
    public final byte[] locks;

    public SlotLocksPacket(byte[] locks) {
        this.locks = locks;
    }

    public SlotLocksPacket(FriendlyByteBuf buf) {
        this.locks = buf.m_130052_();
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130087_(locks);
    }

    public void handle(Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        ServerPlayer player = ctx.getSender();
        if (player != null) {
            ContainerService.applySlotLocks(player, locks);
        }
        ctx.setPacketHandled(true);
    }
}
