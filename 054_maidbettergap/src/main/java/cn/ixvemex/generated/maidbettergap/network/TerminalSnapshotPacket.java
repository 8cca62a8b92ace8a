/*
 * Sends a whole TerminalSnapshot from server to client together with an open flag. On the client
 * it either opens a GapTerminalScreen built from the snapshot or hands the snapshot to the
 * terminal screen already showing. The snapshot is written first and the flag after it, and the
 * buffer constructor reads them in that same order.
 */
package cn.ixvemex.generated.maidbettergap.network;

import cn.ixvemex.generated.maidbettergap.client.GapTerminalScreen;
import cn.ixvemex.generated.maidbettergap.gap.TerminalSnapshot;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/**
 * S→C：把终端快照同步给客户端。
 */
public class TerminalSnapshotPacket {
    public final TerminalSnapshot snapshot;
    public final boolean open; // true=必要时打开界面；false=只更新已打开的界面

    public TerminalSnapshotPacket(TerminalSnapshot snapshot, boolean open) {
        this.snapshot = snapshot;
        this.open = open;
    }

    public TerminalSnapshotPacket(FriendlyByteBuf buf) {
        this.snapshot = TerminalSnapshot.decode(buf);
        this.open = buf.readBoolean();
    }

    public void encode(FriendlyByteBuf buf) {
        snapshot.encode(buf);
        buf.writeBoolean(open);
    }

    public void handle(Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        // 客户端线程：应用快照并更新界面
        Minecraft mc = Minecraft.m_91087_();
        // With open set, a new screen is built only when the current screen is not a
        // GapTerminalScreen; an open terminal is updated in place instead. With open unset, a
        // snapshot that arrives while no terminal screen is showing is dropped.
        if (open) {
            if (!(mc.f_91080_ instanceof GapTerminalScreen)) {
                mc.m_91152_(new GapTerminalScreen(snapshot));
            } else {
                ((GapTerminalScreen) mc.f_91080_).updateSnapshot(snapshot);
            }
        } else {
            if (mc.f_91080_ instanceof GapTerminalScreen s) s.updateSnapshot(snapshot);
        }
        ctx.setPacketHandled(true);
    }
}
