/*
 * Runs the client side of the skill wheel. The tick handler turns a key press into an open request
 * and marks it pending. onWheelData caches each server reply and opens the screen only for a
 * pending request from a commander. An unsolicited reply can only close an open wheel. After 40
 * tick ends with no reply, the tick handler drops the pending flag.
 */
package cn.ixvemex.generated.nbt6commandervotesta.client;

import cn.ixvemex.generated.nbt6commandervotesta.core.C2SWheelAction;
import cn.ixvemex.generated.nbt6commandervotesta.core.ModNetwork;
import cn.ixvemex.generated.nbt6commandervotesta.core.S2CWheelData;

import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * 客户端技能轮状态中枢。
 *
 * <p>持有最近一次 {@link S2CWheelData}，并在客户端 Tick 中轮询 {@link ClientSetup#WHEEL_KEY}
 * 驱动轮盘的打开/关闭。</p>
 *
 * <p>按键「开」只发一次 MODE_OPEN 请求，由 {@link #pendingOpen} 守卫：
 * 收到回包后若当前是指挥官就开轮盘，否则不开；未在等待时收到回包、且轮盘开着而玩家已不是指挥官，
 * 则关掉轮盘。</p>
 */
@Mod.EventBusSubscriber(
        modid = "nbt_6_commander_vote_sta",
        bus = Mod.EventBusSubscriber.Bus.FORGE,
        value = Dist.CLIENT)
public final class WheelClient {

    /** 最近一次收到的轮盘数据；null 表示尚未收到。 */
    private static volatile S2CWheelData state;

    /** 是否已发出 MODE_OPEN 请求且尚未收到数据。 */
    private static boolean pendingOpen;
    /** {@link #pendingOpen} 已等待的客户端 Tick 数；超时放弃，免得回包丢失时一直等待。 */
    private static int pendingOpenTicks;

    private WheelClient() {}

    /** 网络入口：缓存数据，并据此打开或关闭轮盘。 */
    public static void onWheelData(S2CWheelData msg) {
        state = msg;
        Minecraft mc = Minecraft.m_91087_();
        if (pendingOpen) {
            // 收到回包即结束等待；是指挥官就开轮盘，否则不开。
            pendingOpen = false;
            pendingOpenTicks = 0;
            // Besides the commander flag, f_91080_ and f_91074_ are checked when the reply
            // arrives. If either test fails, the reply is still cached but no wheel opens. Since
            // the pending flag is already cleared, the player must press the key again.
            if (msg.isCommander() && mc.f_91080_ == null && mc.f_91074_ != null) {
                mc.m_91152_(new SkillWheelScreen());
            }
        } else if (mc.f_91080_ instanceof SkillWheelScreen && !msg.isCommander()) {
            mc.m_91152_(null); // 已不是指挥官，关掉轮盘
        }
    }

    /** 当前缓存的轮盘数据。 */
    public static S2CWheelData state() { return state; }

    /** 请求服务端回发轮盘数据；不触发任何技能。 */
    public static void sendOpen() {
        ModNetwork.CHANNEL.sendToServer(new C2SWheelAction(C2SWheelAction.MODE_OPEN, "", ""));
    }

    public static void sendUse(String skillKey) { sendUse(skillKey, ""); }

    public static void sendUse(String skillKey, String data) {
        ModNetwork.CHANNEL.sendToServer(new C2SWheelAction(C2SWheelAction.MODE_USE, skillKey, data));
    }

    /**
     * 每客户端 Tick 结束时调用：处理打开请求的等待超时，并轮询轮盘按键切换轮盘。
     */
    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent e) {
        if (e.phase != TickEvent.Phase.END) return;
        Minecraft mc = Minecraft.m_91087_();

        // 保底：回包若丢失，超时后放弃等待。
        if (pendingOpen && ++pendingOpenTicks > 40) {
            pendingOpen = false; pendingOpenTicks = 0;
        }

        // 轮盘开着就关；否则在没有界面时请求打开。
        while (ClientSetup.WHEEL_KEY.m_90859_()) {
            if (mc.f_91080_ instanceof SkillWheelScreen) {
                mc.m_91152_(null); pendingOpen = false; pendingOpenTicks = 0;
            } else if (mc.f_91080_ == null && mc.f_91074_ != null) {
                // Resetting the counter restarts the 40-tick wait even if an earlier request is
                // still pending.
                pendingOpen = true; pendingOpenTicks = 0;
                sendOpen();              // 等服务端回包后再决定是否打开
            }
        }
    }
}
