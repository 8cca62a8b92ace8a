/*
 * Caches the unlock, toggle and cooldown flags for the remote victory sword on the client: apply
 * writes them, and the HUD and input handlers read them. The cooldown is stored as an absolute
 * wall-clock end time, so cooldownTicks gets smaller on each read without any per-tick update.
 * clear resets everything, including the initialized flag, so the first apply after a reset never
 * shows a toggle message.
 */
package cn.ixvemex.generated.mod47ef859b.client;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

/**
 * 客户端缓存"永久·遙遠的勝利之劍"的解锁/开关/冷却状态。
 *
 * <p>通过 {@link #apply} 更新；客户端读这里来决定 HUD 显示文字/颜色、能否触发长按。
 * 冷却由 {@link #apply} 记录结束时间，剩余量按当前时间即时计算。
 *
 * <p><b>非权威</b>：客户端缓存只用于 UI 即时反馈。
 */
public final class RemoteVictoryClientState {
    /**
     * Stays false until the first apply after startup or clear; while it is false, apply shows no
     * toggle message.
     */
    private static boolean initialized;
    private static boolean unlocked;
    private static boolean enabled;
    private static long cooldownEndMillis;

    private RemoteVictoryClientState() {}

    /** 写入新的解锁/开关/冷却状态 */
    public static void apply(boolean newUnlocked, boolean newEnabled, int cooldownTicks) {
        // 仅在已初始化、原已解锁且原状态切换时才提示（避免首次连接或重复推送时刷屏）
        boolean changedToggle = initialized && unlocked && newUnlocked && newEnabled != enabled;

        initialized = true;
        unlocked = newUnlocked;
        enabled = newEnabled;
        // Ticks convert at 50 ms each and negative values clamp to zero; for example, 100 ticks
        // sets the end 5000 ms from now.
        cooldownEndMillis = System.currentTimeMillis() + Math.max(0, cooldownTicks) * 50L;

        if (changedToggle) {
            Minecraft mc = Minecraft.getInstance();
            if (mc.player != null) {
                String key = EaKeyBindings.REMOTE_VICTORY_TOGGLE.getTranslatedKeyMessage().getString();
                String msg = newEnabled
                        ? "§6✦ 永久·遙遠的勝利之劍：已開啟（手持物品右鍵解放，按 [" + key + "] 關閉）"
                        : "§7永久·遙遠的勝利之劍：已關閉（介面已隱藏，按 [" + key + "] 重新開啟）";
                mc.player.displayClientMessage(Component.literal(msg), true);
            }
        }
    }

    /** 是否已解锁 */
    public static boolean isUnlocked() {
        return unlocked;
    }

    /** 是否已启用 */
    public static boolean isEnabled() {
        return enabled;
    }

    /** 当前剩余冷却 tick 数（即时扣减） */
    public static int cooldownTicks() {
        // Integer division floors the remaining time; for example, 2490 ms left gives 49 ticks,
        // and an end time already passed gives 0.
        return (int) Math.max(0L, (cooldownEndMillis - System.currentTimeMillis()) / 50L);
    }

    /** 清空缓存（避免下次进入看到上次会话的状态） */
    public static void clear() {
        initialized = false;
        unlocked = false;
        enabled = false;
        cooldownEndMillis = 0L;
    }
}
