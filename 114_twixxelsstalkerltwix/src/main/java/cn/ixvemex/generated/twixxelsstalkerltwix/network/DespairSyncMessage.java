/*
 * Carries one int from the server to a client and passes it to DespairClient.setDespair there;
 * ModNetwork registers it as client-bound message id 2.
 */
package cn.ixvemex.generated.twixxelsstalkerltwix.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public final class DespairSyncMessage {
    private final int value;

    public DespairSyncMessage(int value) {
        this.value = value;
    }

    public void encode(FriendlyByteBuf buffer) {
        // Must mirror decode: m_130130_ here pairs with m_130242_ there, so changing one requires
        // changing the other.
        buffer.m_130130_(value);
    }

    public static DespairSyncMessage decode(FriendlyByteBuf buffer) {
        return new DespairSyncMessage(buffer.m_130242_());
    }

    public static void handle(DespairSyncMessage message, Supplier<NetworkEvent.Context> context) {
        // The nested lambda keeps DespairClient from loading on a dedicated server.
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () ->
                cn.ixvemex.generated.twixxelsstalkerltwix.client.DespairClient.setDespair(message.value));
    }
}
