/*
 * Optional bridge to Better Combat. register() hooks a lambda onto that mod's client attack-start
 * event, which forwards every attack to ClientEvents.onBetterCombatAttackStart, then marks
 * ClientEvents as hooked so the login hint gets scheduled.
 */
package cn.ixvemex.generated.modcuriosmodcuriosap.client;

import com.mojang.logging.LogUtils;

import net.bettercombat.api.client.BetterCombatClientEvents;

import org.slf4j.Logger;

/**
 * Better Combat（软依赖）适配：把 Better Combat 的攻击事件转接到「攻击开始」回调。
 */
public final class BetterCombatCompat {

    public static final String MOD_ID = "bettercombat";

    private static final Logger LOGGER = LogUtils.getLogger();

    private BetterCombatCompat() {
    }

    /** 向 Better Combat 注册玩家攻击开始回调。 */
    public static void register() {
        // Catching Throwable also absorbs linkage errors from an API that differs from the one
        // compiled against; markBetterCombatHooked is then never reached, so no hint is shown and
        // only the vanilla swing detector reports.
        try {
            BetterCombatClientEvents.ATTACK_START.register(
                    (BetterCombatClientEvents.PlayerAttackStart) (player, hand) -> ClientEvents.onBetterCombatAttackStart());
            ClientEvents.markBetterCombatHooked();
            LOGGER.info("剑匣：已接入 Better Combat 的攻击事件，飞剑齐射按其动画节奏触发");
        } catch (Throwable t) {
            // 防御性：BC API 与预期不符时，仍使用原版挥击检测方式
            LOGGER.warn("剑匣：接入 Better Combat 攻击事件失败（{}），退回原版挥击检测方式", String.valueOf(t));
        }
    }
}
