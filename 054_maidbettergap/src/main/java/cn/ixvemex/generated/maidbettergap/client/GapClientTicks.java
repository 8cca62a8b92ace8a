/*
 * Polls the terminal key mapping once per client tick and, when it has fired and a player exists
 * that passes the m_5833_ check, sends an OpenTerminalPacket so the server does the actual
 * opening.
 */
package cn.ixvemex.generated.maidbettergap.client;

import cn.ixvemex.generated.maidbettergap.network.ModNetwork;
import cn.ixvemex.generated.maidbettergap.network.OpenTerminalPacket;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** 客户端 TICK：监听"打开终端"热键（玩家存在且非旁观 → 请求服务器打开终端）。 */
@Mod.EventBusSubscriber(modid = "maid_better_gap", value = Dist.CLIENT)
public final class GapClientTicks {
    private GapClientTicks() {}

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Acting only in the END phase limits the check to once per client tick instead of twice.
        if (event.phase != TickEvent.Phase.END) return;
        if (!ModKeys.OPEN_TERMINAL.m_90859_()) return;
        Minecraft mc = Minecraft.m_91087_();
        Player p = mc.f_91074_;
        if (p == null || p.m_5833_()) return;
        ModNetwork.sendToServer(new OpenTerminalPacket());
    }
}
