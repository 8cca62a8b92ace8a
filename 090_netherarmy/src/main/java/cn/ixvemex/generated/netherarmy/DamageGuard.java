/*
 * Keeps damage amounts between 0 and Float.MAX_VALUE. On incoming damage, sanitize runs at both
 * highest and lowest priority, so a bad amount left by any handler in between is still caught.
 * There, values over the maximum are capped, while NaN and negatives cancel the hit. In the final
 * damage stage a bad value becomes the maximum or 0 instead. Each kind of log warning stops after
 * 20 for the life of the process, and isNetherArmyEntity caches per entity type whether its
 * registry namespace is "netherarmy".
 */
package cn.ixvemex.generated.netherarmy;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

/** Centralized guard for Nether Army damage amounts. */
public final class DamageGuard {
    /**
     * Equal to Float.MAX_VALUE, so only positive infinity can exceed it.
     */
    public static final float MAX_DAMAGE = Float.MAX_VALUE;
    private static final int MAX_WARNINGS = 20;
    private static final AtomicInteger INVALID_AMOUNT_WARNINGS = new AtomicInteger();
    private static final AtomicInteger HURT_FAILURE_WARNINGS = new AtomicInteger();
    private static final Map<EntityType<?>, Boolean> MEMBERSHIP = new ConcurrentHashMap<>();

    private DamageGuard() {
    }

    /** Converts unusable incoming amounts to 0 and otherwise returns a finite non-negative value. */
    public static float clamp(float amount) {
        // NaN is tested on its own because every comparison with NaN is false; negative zero also
        // comes out as 0.
        if (Float.isNaN(amount) || amount <= 0.0F) return 0.0F;
        if (amount > MAX_DAMAGE) return MAX_DAMAGE;
        return amount;
    }

    /** Scales a value in double precision and caps the result at the float maximum. */
    public static float scale(float amount, float multiplier) {
        double scaled = (double) clamp(amount) * (double) multiplier;
        // A negative or NaN multiplier yields 0; example: 10 × 1e40 = 1e41 in double, past the
        // float maximum, so MAX_DAMAGE is returned.
        if (Double.isNaN(scaled) || scaled <= 0.0D) return 0.0F;
        if (scaled >= MAX_DAMAGE) return MAX_DAMAGE;
        return (float) scaled;
    }

    public static boolean isSane(float amount) {
        // NaN fails both comparisons and infinity fails the upper one, so neither counts as sane.
        return amount >= 0.0F && amount <= MAX_DAMAGE;
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onIncomingDamageHead(LivingIncomingDamageEvent event) {
        sanitize(event);
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onIncomingDamageTail(LivingIncomingDamageEvent event) {
        sanitize(event);
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onLivingDamagePre(LivingDamageEvent.Pre event) {
        float damage = event.getNewDamage();
        if (isSane(damage)) return;
        warnInvalidAmount(event.getEntity(), event.getSource(), damage, "结算后");
        // NaN falls to 0 here, since NaN > MAX_DAMAGE is false.
        event.setNewDamage(damage > MAX_DAMAGE ? MAX_DAMAGE : 0.0F);
    }

    private static void sanitize(LivingIncomingDamageEvent event) {
        float amount = event.getAmount();
        if (isSane(amount)) return;
        // Only positive infinity gets here; it is capped without a warning.
        if (amount > MAX_DAMAGE) {
            event.setAmount(MAX_DAMAGE);
            return;
        }
        // NaN or a negative amount cancels the hit instead of zeroing it, and only this case is
        // logged.
        event.setCanceled(true);
        warnInvalidAmount(event.getEntity(), event.getSource(), amount, "进入结算");
    }

    public static boolean isNetherArmyEntity(LivingEntity entity) {
        EntityType<?> type = entity.getType();
        // Computed once per type; a type with no registry key is cached as false.
        return MEMBERSHIP.computeIfAbsent(type, t -> {
            ResourceLocation id = BuiltInRegistries.ENTITY_TYPE.getKey(t);
            return id != null && "netherarmy".equals(id.getNamespace());
        });
    }

    private static void warnInvalidAmount(
            LivingEntity entity,
            DamageSource source,
            float amount,
            String stage
    ) {
        // The counter keeps counting past 20, so logging stays off after the first 20 warnings.
        if (INVALID_AMOUNT_WARNINGS.incrementAndGet() > MAX_WARNINGS) return;
        GeneratedMod.LOGGER.warn(
                "[netherarmy] {}阶段的异常伤害量已处理：amount={}，victim={}，source={}",
                stage, amount,
                entity.getType().toShortString(),
                source == null ? "null" : source.getMsgId()
        );
    }

    /** Logs a failed hurt resolution without reclassifying it as an amount corruption. */
    public static void reportHurtFailure(
            LivingEntity entity,
            DamageSource source,
            Throwable failure
    ) {
        // The same count also numbers each logged failure.
        int count = HURT_FAILURE_WARNINGS.incrementAndGet();
        if (count > MAX_WARNINGS) return;
        GeneratedMod.LOGGER.warn(
                "[netherarmy] 受击结算抛出异常，已按未命中处理（第 {} 次）："
                        + "victim={}，source={}",
                count,
                entity.getType().toShortString(),
                source == null ? "null" : source.getMsgId(),
                failure
        );
    }
}
