/*
 * Carries one flag from server to client. On receipt, the client panel opens with that flag as its
 * edit permission.
 */
package cn.ixvemex.generated.dimlabelpanel.network;

import cn.ixvemex.generated.dimlabelpanel.client.ClientHooks;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * S2C：让客户端打开标注面板，带上服务端算好的是否可编辑。
 */
public final class OpenPanelPacket {
    private final boolean canEdit;

    public OpenPanelPacket(boolean canEdit) {
        this.canEdit = canEdit;
    }

    public static void encode(OpenPanelPacket packet, FriendlyByteBuf buf) {
        // Writes one boolean, which decode reads back in the same order.
        buf.writeBoolean(packet.canEdit);
    }

    public static OpenPanelPacket decode(FriendlyByteBuf buf) {
        return new OpenPanelPacket(buf.readBoolean());
    }

    public static void handle(OpenPanelPacket packet, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        // enqueueWork runs the opening on the main thread. DistExecutor runs the nested supplier
        // only on the client, so ClientHooks is not reached on a dedicated server.
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> ClientHooks.openPanel(packet.canEdit)));
        // Marks the packet handled on every side, including where nothing is opened.
        context.setPacketHandled(true);
    }
}
