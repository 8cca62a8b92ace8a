/*
 * Gathers the soonest of the lion's-heart countdown and the freeze time, plus the environment
 * pressure level and duration, and sends a HeartHudMessage only when their signature differs from
 * the last one saved in the player's data.
 */
package cn.ixvemex.generated.re0mc1201forge4a4af;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraftforge.network.PacketDistributor;

/** 把倒计时 / 凝固 / 环境压力的 HUD 状态推给客户端；状态未变时不重复发送。 */
public final class RegulusHeartHud {
    private static final String LAST_KEY = "regulus_heart_hud_last";

    private RegulusHeartHud() {}

    public static void sync(ServerPlayer p) {
        long gt = p.m_9236_().m_46467_();
        int cdTicks = 0;
        long until = RegulusLionsHeart.countdownUntil(p);
        if (until > 0L) {
            // Remaining ticks are clamped to between zero and the int maximum, so a past deadline
            // reads as 0.
            cdTicks = (int) Math.max(0L, Math.min(Integer.MAX_VALUE, until - gt));
        }
        long frozen = RegulusStop.frozenUntil(p);
        if (frozen > 0L) {
            int frozenTicks = (int) Math.max(0L, Math.min(Integer.MAX_VALUE, frozen - gt));
            // When both run, the shorter wins: 100 countdown ticks and 40 frozen ticks show 40.
            cdTicks = cdTicks == 0 ? frozenTicks : Math.min(cdTicks, frozenTicks);
        }
        int pAmp = 0, pDur = 0;
        MobEffectInstance pi = p.m_21124_(RegulusEffects.ENVIRONMENT_PRESSURE.get());
        // Amplifier plus one lets 0 mean the effect is absent.
        if (pi != null) { pAmp = pi.m_19564_() + 1; pDur = pi.m_19557_(); }
        // 压力时长按 5 刻取整后比较，减少发包。
        int pSec = pDur / 5;
        String sig = cdTicks + ":" + pAmp + ":" + pSec;
        var data = p.getPersistentData();
        if (data.m_128461_(LAST_KEY).equals(sig)) return;
        data.m_128359_(LAST_KEY, sig);
        RegulusNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> p), new HeartHudMessage(cdTicks, pAmp, pDur));
    }
}
