/*
 * The message carries no data: encode writes nothing and decode builds a fresh instance, so its
 * arrival is the whole signal. handle queues the selection as enqueued work and marks the packet
 * handled at once; a null sender is ignored.
 */
package cn.ixvemex.generated.re0mc1201forge4a4af;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/** Sent by the button on JujutsuCraft's technique screen: selects Regulus for the sender. No payload. */
public final class SelectRegulusMessage {

    public SelectRegulusMessage() {
    }

    public void encode(FriendlyByteBuf buffer) {
    }

    public static SelectRegulusMessage decode(FriendlyByteBuf buffer) {
        return new SelectRegulusMessage();
    }

    public static void handle(SelectRegulusMessage message, Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context context = supplier.get();
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            if (player != null) {
                RegulusTechnique.select(player);
            }
        });
        context.setPacketHandled(true);
    }
}
