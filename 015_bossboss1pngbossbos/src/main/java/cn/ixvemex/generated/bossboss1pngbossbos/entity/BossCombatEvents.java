/*
 * Forge event handlers that shape combat around MoonRainbowWarden. Fire damage taken while
 * standing in a blood fire is cancelled and re-dealt through Phase2TrueDamage from a phase-2 boss.
 * Hurt events caused by the boss pass through its crit system. When the boss is the victim, damage
 * goes through its protection and is then capped and scaled. A death below phase 2 is cancelled to
 * start the transition, and a final handler removes entities whose cancelled death leaves m_21223_
 * at or below zero.
 */
package cn.ixvemex.generated.bossboss1pngbossbos.entity;

import com.mojang.logging.LogUtils;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.slf4j.Logger;

@Mod.EventBusSubscriber(modid = "boss_boss_1_png_boss_bos")
public final class BossCombatEvents {
    private static final Logger LOGGER = LogUtils.getLogger();
    public static final TagKey<DamageType> BYPASSES_DAMAGE_CAP = TagKey.m_203882_(Registries.f_268580_, new ResourceLocation("boss_boss_1_png_boss_bos", "bypasses_damage_cap"));
    /**
     * Re-entry guard: while this is true, attack ignores events, so the damage dealt by
     * Phase2TrueDamage.apply is not converted again.
     */
    private static final ThreadLocal<Boolean> RESOLVING = ThreadLocal.withInitial(() -> false);

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void attack(LivingAttackEvent event) {
        if (event.getEntity().m_9236_().f_46443_) return;
        if (RESOLVING.get().booleanValue()) {
            return;
        }
        LivingEntity loggedVictim = event.getEntity();
        // Only non-boss victims qualify: the hit must be of damage type f_268631_, and isBloodFire
        // must find a recorded fire under them.
        if (loggedVictim instanceof MoonRainbowWarden || !event.getSource().m_276093_(DamageTypes.f_268631_) || !BossBloodFireData.isBloodFire(loggedVictim)) {
            return;
        }
        MoonRainbowWarden origin = BossBloodFireData.owner(loggedVictim);
        // The nearest-boss fallback applies only when the fire has no recorded owner at all. A
        // recorded owner that is dead or below phase 2 leaves origin null, and the hit stays
        // unconverted.
        if (origin == null && !BossBloodFireData.hasRecordedOwner(loggedVictim)) {
            origin = BossCombatEvents.nearestPhase2Boss(loggedVictim);
        }
        if (origin == null) {
            return;
        }
        RESOLVING.set(true);
        try {
            // Cancelling comes before the conversion. If the conversion throws, the error is
            // logged and the hit deals no damage.
            event.setCanceled(true);
            float base = origin.crits().modify(loggedVictim, event.getAmount());
            Phase2TrueDamage.apply(loggedVictim, base, origin);
        } catch (Throwable t) {
            LOGGER.error("\u6708\u8679\u6c83\u767b\u8f6c\u6362\u4e8c\u9636\u6bb5\u771f\u5b9e\u4f24\u5bb3\u65f6\u51fa\u9519\uff0c\u672c\u51fb\u5df2\u4f5c\u5e9f\uff08\u4e0d\u5f71\u54cd\u6218\u6597\u7ee7\u7eed\uff09", t);
        } finally {
            RESOLVING.set(false);
        }
    }

    private static MoonRainbowWarden nearestPhase2Boss(LivingEntity victim) {
        if (!(victim.m_9236_() instanceof ServerLevel level)) {
            return null;
        }
        MoonRainbowWarden best = null;
        // 4096.0 is 64 squared, matching the 64-block search margin. A candidate replaces the best
        // when its m_20280_ value is not above it, so on ties the later candidate wins.
        double bestDistance = 4096.0;
        for (MoonRainbowWarden candidate : level.m_6443_(MoonRainbowWarden.class, victim.m_20191_().m_82400_(64.0), boss -> boss.getPhase() >= 2 && boss.m_6084_())) {
            double distance = candidate.m_20280_(victim);
            if (distance > bestDistance) continue;
            bestDistance = distance;
            best = candidate;
        }
        return best;
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void crit(LivingHurtEvent event) {
        // Crits apply to every positive hit whose m_7639_ entity is a boss, except the boss
        // hurting itself.
        if (event.getSource().m_7639_() instanceof MoonRainbowWarden boss && event.getEntity() != boss && event.getAmount() > 0.0f) {
            event.setAmount(boss.crits().modify(event.getEntity(), event.getAmount()));
        }
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void damage(LivingDamageEvent event) {
        if (event.getEntity() instanceof MoonRainbowWarden boss) {
            float amount = boss.applyAdditionalProtection(event.getSource(), event.getAmount());
            if (boss.getPhase() >= 2 && !event.getSource().m_269533_(BYPASSES_DAMAGE_CAP)) {
                amount = boss.periodicInvincible() ? 0.0f : Math.min(amount, boss.getSingleHitDamageLimit());
            }
            if (boss.isPurpleCharging()) {
                amount *= 0.2f;
            }
            event.setAmount(amount = boss.preserveCounterflow(amount));
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void death(LivingDeathEvent event) {
        if (event.getEntity() instanceof MoonRainbowWarden boss) {
            // On the server side only, a phase-1 boss does not die but is sent into its
            // transition.
            if (!boss.m_9236_().f_46443_ && boss.getPhase() < 2) {
                event.setCanceled(true);
                boss.forceEnterTransition();
            }
            return;
        }
    }

    @SubscribeEvent(priority = EventPriority.LOWEST, receiveCanceled = true)
    public static void canceledDeathFinalizer(LivingDeathEvent event) {
        LivingEntity entity = event.getEntity();
        if (entity.m_9236_().f_46443_ || !event.isCanceled() || entity.m_213877_()) {
            return;
        }
        if (entity instanceof MoonRainbowWarden boss && boss.getPhase() == 1) {
            return;
        }
        if (entity.m_21223_() > 0.0f) {
            entity.f_20919_ = 0;
            return;
        }
        entity.m_142687_(Entity.RemovalReason.KILLED);
    }
}
