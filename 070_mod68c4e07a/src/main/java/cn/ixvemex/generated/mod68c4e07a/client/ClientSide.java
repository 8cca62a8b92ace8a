/*
 * Wires the client half of the mod into Forge: init() adds three event-bus listeners and registers
 * a config-screen factory. The end phase of each client tick drives ClientAnimLogic's queue, every
 * screen's post-init event lets WeaponPoseButtonHook add widgets, and logging out clears three
 * stores of client-side state. None of this is active until init() is called.
 */
package cn.ixvemex.generated.mod68c4e07a.client;

import cn.ixvemex.generated.mod68c4e07a.GolemCombatAnimFix;
import cn.ixvemex.generated.mod68c4e07a.pose.WeaponPoseHolder;

import net.minecraftforge.client.ConfigScreenHandler;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.fml.ModLoadingContext;

/**
 * 客户端侧启动入口。
 *
 * 事件监听通过 {@link MinecraftForge#EVENT_BUS} 显式注册，只在调用 {@link #init()} 时执行。
 */
public final class ClientSide {

    private ClientSide() {}

    /** 注册客户端事件监听与配置界面。 */
    public static void init() {
        MinecraftForge.EVENT_BUS.addListener(ClientSide::onClientTick);
        MinecraftForge.EVENT_BUS.addListener(ClientSide::onScreenInit);
        MinecraftForge.EVENT_BUS.addListener(ClientSide::onLogout);
        // 注册配置 GUI
        ModLoadingContext.get().registerExtensionPoint(
                ConfigScreenHandler.ConfigScreenFactory.class,
                () -> new ConfigScreenHandler.ConfigScreenFactory(
                        (mc, parent) -> new AnimConfigScreen(parent)
                )
        );
        GolemCombatAnimFix.LOGGER.debug("[GolemAnimFix] 客户端动画接收器已就绪");
    }

    /** 客户端 tick → 排期播放（把到点的 AttackAnimPacket 真正起播）。 */
    private static void onClientTick(TickEvent.ClientTickEvent event) {
        // Only the END phase runs the queue, so it advances once per tick instead of twice.
        if (event.phase != TickEvent.Phase.END) return;
        ClientAnimLogic.tick();
    }

    /** 屏幕初始化后交给 WeaponPoseButtonHook 挂载武器姿势按钮。 */
    private static void onScreenInit(ScreenEvent.Init.Post event) {
        // The event's addListener is passed as the callback, so any widget the hook creates is
        // added to that screen.
        WeaponPoseButtonHook.attach(event.getScreen(), event::addListener);
    }

    /** 玩家登出 → 清空动作展示、挥舞追踪与武器姿势，避免旧世界残留。 */
    private static void onLogout(ClientPlayerNetworkEvent.LoggingOut event) {
        WeaponPoseLive.clearAll();
        GolemSwingTracker.clear();
        WeaponPoseHolder.clear();
    }
}
