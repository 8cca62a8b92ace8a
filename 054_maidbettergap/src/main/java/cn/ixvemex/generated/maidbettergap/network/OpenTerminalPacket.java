/*
 * A client-to-server message with no payload: both constructors and encode do nothing, and handle
 * opens the terminal through ContainerService for the player who sent it.
 */
package cn.ixvemex.generated.maidbettergap.network;

import cn.ixvemex.generated.maidbettergap.gap.ContainerService;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * C→S：请求打开终端（按键）。没有字段。
 */
public class OpenTerminalPacket {

    public OpenTerminalPacket() {
    }

    public OpenTerminalPacket(FriendlyByteBuf buf) {
    }

    public void encode(FriendlyByteBuf buf) {
    }

    public void handle(Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        // getSender is null when no player sent the packet; then nothing opens, but the packet is
        // still marked handled.
        ServerPlayer player = ctx.getSender();
        if (player != null) {
            ContainerService.openTerminal(player);
        }
        ctx.setPacketHandled(true);
    }
}
