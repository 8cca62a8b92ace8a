/*
 * Once per player tick, on the server only, reads m_36403_(0.5f) and sends it to that same player
 * whenever it is below 1.0. No packet is sent when m_5833_ or m_7500_ is true.
 */
package cn.ixvemex.generated.mod28dd4a60;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;

@Mod.EventBusSubscriber(modid = "mod_28dd4a60")
public final class MainhandChargeSync {
    private MainhandChargeSync() {}

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Each tick fires in two phases, so this filter limits the check to one run per tick.
        if (event.phase != TickEvent.Phase.END) return;
        if (!(event.player instanceof ServerPlayer player)) return;
        if (player.m_5833_() || player.m_7500_()) return;
        float scale = player.m_36403_(0.5f);
        // Once the value reaches 1.0 the packets stop, so traffic only flows while it is still
        // below full.
        if (scale >= 1.0f) return;
        DualWieldNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new MainhandChargeSyncS2C(scale));
    }
}
