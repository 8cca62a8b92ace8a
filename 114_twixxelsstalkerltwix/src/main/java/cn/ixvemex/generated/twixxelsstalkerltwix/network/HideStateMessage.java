/*
 * Carries one boolean from the server to a client, where HideClient.setHiding stores it;
 * registered as client-bound id 0.
 */
package cn.ixvemex.generated.twixxelsstalkerltwix.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * 服务端 -> 客户端：通知客户端"当前是否在床底躲藏"。
 * <p>
 * 客户端据此更新躲藏状态（见 HideClient）。
 * </p>
 */
public final class HideStateMessage {
    private final boolean hiding;

    public HideStateMessage(boolean hiding) {
        this.hiding = hiding;
    }

    public void encode(FriendlyByteBuf buffer) {
        // Written as a single boolean and read back by decode in the same order.
        buffer.writeBoolean(hiding);
    }

    public static HideStateMessage decode(FriendlyByteBuf buffer) {
        return new HideStateMessage(buffer.readBoolean());
    }

    /** 在客户端主线程上处理。 */
    public static void handle(HideStateMessage message, Supplier<NetworkEvent.Context> context) {
        // The nested supplier keeps HideClient from being loaded on a dedicated server.
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () ->
                cn.ixvemex.generated.twixxelsstalkerltwix.client.HideClient.setHiding(message.hiding));
    }
}
