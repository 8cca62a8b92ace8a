/*
 * Carries the full list of dimension label entries from server to client and hands it to the
 * client hooks on arrival. encode and decode must keep the same order and length limits: a count,
 * then for each entry an id of up to 256 characters, a label of up to 128 and a source byte.
 */
package cn.ixvemex.generated.dimlabelpanel.network;

import cn.ixvemex.generated.dimlabelpanel.DimLabelStore;
import cn.ixvemex.generated.dimlabelpanel.client.ClientHooks;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * S2C：全量标注快照（整表同步）。
 */
public final class SyncLabelsPacket {
    private final List<DimLabelStore.DimEntry> entries;

    public SyncLabelsPacket(List<DimLabelStore.DimEntry> entries) {
        // The list is stored as given, without a copy.
        this.entries = entries;
    }

    public static SyncLabelsPacket fromStore() {
        return new SyncLabelsPacket(DimLabelStore.snapshotEntries());
    }

    public static void encode(SyncLabelsPacket packet, FriendlyByteBuf buf) {
        buf.m_130130_(packet.entries.size());
        for (DimLabelStore.DimEntry entry : packet.entries) {
            buf.m_130072_(entry.id, 256);
            buf.m_130072_(entry.label, 128);
            buf.writeByte(entry.source);
        }
    }

    public static SyncLabelsPacket decode(FriendlyByteBuf buf) {
        // A negative count decodes as an empty list.
        int size = Math.max(0, buf.m_130242_());
        List<DimLabelStore.DimEntry> entries = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            entries.add(new DimLabelStore.DimEntry(buf.m_130136_(256), buf.m_130136_(128), buf.readByte()));
        }
        return new SyncLabelsPacket(entries);
    }

    public static void handle(SyncLabelsPacket packet, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        // The work is queued onto the main thread, and DistExecutor runs the snapshot application
        // only on the client side.
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> ClientHooks.applySnapshot(packet.entries)));
        context.setPacketHandled(true);
    }
}
