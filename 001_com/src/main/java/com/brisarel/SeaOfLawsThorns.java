/*
 * When a player who holds the relic, or held it recently, is hurt, RATIO of the damage is dealt
 * back to the living attacker. The listener runs at lowest priority, so it reads the amount after
 * other listeners have changed it. Self-hits, non-living sources and reflections under 0.5 are
 * ignored.
 */
package com.brisarel;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * 持有(或最近持有过)海之律的玩家受伤时,按 {@link #RATIO} 把伤害反弹给攻击者。
 * 攻击者同样持有海之律时不反弹。
 */
@Mod.EventBusSubscriber(modid = "eternity", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class SeaOfLawsThorns {

    /** 反弹伤害占所受伤害的比例。 */
    public static final double RATIO = 0.30;

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onHurt(LivingHurtEvent event) {
        if (!(event.getEntity() instanceof Player holder)
                || holder.m_9236_().m_5776_()) {
            return;
        }
        if (!SeaOfLawsGuard.hasRelic(holder)
                && !SeaOfLawsOwnership.recentlyOwned(holder)) {
            return;
        }
        float incoming = event.getAmount();
        if (incoming <= 0) {
            return;
        }
        DamageSource source = event.getSource();
        // The source's m_7639_ must be a living entity other than the holder.
        if (!(source.m_7639_() instanceof LivingEntity attacker)
                || attacker == holder) {
            return;
        }
        // When both sides qualify, nothing is reflected, so two relic holders cannot keep bouncing
        // reflected damage back and forth.
        if (attacker instanceof Player other
                && (SeaOfLawsGuard.hasRelic(other)
                        || SeaOfLawsOwnership.recentlyOwned(other))) {
            return;
        }
        // For example, 10 incoming gives 3.0. Any incoming amount below about 1.67 gives under 0.5
        // and is dropped.
        float reflect = reflectOf(incoming);
        // 太小的反弹不值得结算
        if (reflect < 0.5f) {
            return;
        }
        // The reflected damage uses a source built from the holder.
        attacker.m_6469_(holder.m_269291_().m_269075_(holder), reflect);
    }

    /**
     * 反弹伤害 = 所受伤害 × {@link #RATIO};所受伤害 ≤ 0 时为 0。
     */
    public static float reflectOf(float incoming) {
        if (incoming <= 0) {
            return 0f;
        }
        return incoming * (float) RATIO;
    }

    private SeaOfLawsThorns() {
    }
}
