/*
 * An empty client-to-server request, registered as id 1, which the server turns into
 * BedHide.requestExit for the player who sent it.
 */
package cn.ixvemex.generated.twixxelsstalkerltwix.network;

import cn.ixvemex.generated.twixxelsstalkerltwix.BedHide;
import cn.ixvemex.generated.twixxelsstalkerltwix.GeneratedMod;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * 客户端请求钻出床底。
 * <p>
 * 仅携带一个"我要退出"的语义，不含任何数据；玩家取自服务端的发送者上下文。
 * </p>
 */
public final class HideExitMessage {
    /**
     * Nothing is written, so decode builds a new instance without reading anything.
     */
    public void encode(FriendlyByteBuf buffer) {
    }

    public static HideExitMessage decode(FriendlyByteBuf buffer) {
        return new HideExitMessage();
    }

    /** 在服务端主线程上处理。 */
    public static void handle(HideExitMessage message, Supplier<NetworkEvent.Context> context) {
        try {
            ServerPlayer player = context.get().getSender();
            // With no sender there is no player to act on, so the request is ignored.
            if (player != null) {
                BedHide.requestExit(player);
            }
        } catch (Throwable error) {
            // Any Throwable is reported rather than propagated out of the network handler.
            GeneratedMod.reportError("钻出床底（网络包）", error);
        }
    }
}
