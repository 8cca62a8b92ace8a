/*
 * Carries one step value from client to server. On the server thread, it passes that value and the
 * sending player to RegulusTechnique.cycle.
 */
package cn.ixvemex.generated.re0mc1201forge4a4af;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public final class CycleRegulusMessage {
    private final int step;

    public CycleRegulusMessage(int step) {
        this.step = step;
    }

    public CycleRegulusMessage(FriendlyByteBuf buffer) {
        this.step = buffer.m_130242_();
    }

    public void encode(FriendlyByteBuf buffer) {
        buffer.m_130130_(this.step);
    }

    public static CycleRegulusMessage decode(FriendlyByteBuf buffer) {
        return new CycleRegulusMessage(buffer);
    }

    public static void handle(CycleRegulusMessage message, Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context context = supplier.get();
        // The work is queued so cycle runs on the server thread, not the network thread. A null
        // sender skips the cycle, but the packet is still marked handled.
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            if (player != null) {
                RegulusTechnique.cycle(player, message.step);
            }
        });
        context.setPacketHandled(true);
    }
}
