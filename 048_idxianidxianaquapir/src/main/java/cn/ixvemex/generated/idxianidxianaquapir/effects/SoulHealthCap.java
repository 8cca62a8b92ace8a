/*
 * Combines max-health reductions from HOLLOW_SOUL and BLOOD_EYE into one MULTIPLY_TOTAL max-health
 * modifier that carries only the strongest reduction. On the server, wish and retire update the
 * entity's record in the static WISHES map, keyed by entity UUID, then call apply with the most
 * negative value. forget drops a record without touching attributes. On the client side both entry
 * points ignore the map and recompute the reduction from the entity's active effects in
 * clientDesired.
 */
package cn.ixvemex.generated.idxianidxianaquapir.effects;

import cn.ixvemex.generated.idxianidxianaquapir.event.DeadKingHealthCompat;
import cn.ixvemex.generated.idxianidxianaquapir.registry.XianEffects;

import java.nio.charset.StandardCharsets;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

/**
 * 汇总各来源的生命上限缩减，取最强者写入同一个 max_health 修正。
 */
public final class SoulHealthCap {
    public enum Source {
        HOLLOW_SOUL,
        BLOOD_EYE
    }

    /**
     * Both sources share this one id, so at most one reduction is on the attribute.
     */
    private static final java.util.UUID HEALTH_ID = uuid("soul_health_cap");
    private static final double BLOOD_EYE_REDUCTION = -0.25d;
    /**
     * Maps an entity UUID to its reduction per source; an entry is removed once its last source
     * retires.
     */
    private static final Map<java.util.UUID, EnumMap<Source, Double>> WISHES = new HashMap<>();

    private SoulHealthCap() {
    }

    private static java.util.UUID uuid(String name) {
        return java.util.UUID.nameUUIDFromBytes(
                ("immortal_spells:" + name).getBytes(StandardCharsets.UTF_8));
    }

    public static double hollowReduction(int amplifier) {
        // Clamped to 1..4 levels of -0.20. Amplifier 0 gives -0.20, amplifier 3 gives -0.80, and
        // higher amplifiers stay at -0.80.
        return -0.20d * Math.min(4, Math.max(1, amplifier + 1));
    }

    public static double bloodEyeReduction() {
        return BLOOD_EYE_REDUCTION;
    }

    /** 记录该来源的缩减并立即应用；客户端按当前效果推算。 */
    public static void wish(LivingEntity entity, Source source, double reduction) {
        if (entity.m_9236_().f_46443_) {
            apply(entity, clientDesired(entity));
            return;
        }
        WISHES.computeIfAbsent(entity.m_20148_(), id -> new EnumMap<>(Source.class))
                .put(source, reduction);
        apply(entity, strongest(WISHES.get(entity.m_20148_())));
    }

    public static void retire(LivingEntity entity, Source source) {
        if (entity.m_9236_().f_46443_) {
            apply(entity, clientDesired(entity));
            return;
        }
        // With no record, 0 is still applied so a leftover modifier is cleared.
        EnumMap<Source, Double> wishes = WISHES.get(entity.m_20148_());
        if (wishes == null) {
            apply(entity, 0.0d);
            return;
        }
        wishes.remove(source);
        if (wishes.isEmpty()) {
            WISHES.remove(entity.m_20148_());
            apply(entity, 0.0d);
        } else {
            apply(entity, strongest(wishes));
        }
    }

    /** 仅清除记录，不改动属性。 */
    public static void forget(java.util.UUID entityId) {
        WISHES.remove(entityId);
    }

    /**
     * The most negative value wins. Because the search starts from 0, positive entries are
     * ignored: {-0.40, -0.25} yields -0.40.
     */
    private static double strongest(Map<Source, Double> wishes) {
        double best = 0.0d;
        for (double reduction : wishes.values()) {
            best = Math.min(best, reduction);
        }
        return best;
    }

    private static double clientDesired(LivingEntity entity) {
        double desired = 0.0d;
        MobEffectInstance hollow = entity.m_21124_(XianEffects.HOLLOW_SOUL.get());
        if (hollow != null) {
            desired = Math.min(desired, hollowReduction(hollow.m_19564_()));
        }
        MobEffectInstance blood = entity.m_21124_(XianEffects.BLOOD_EYE.get());
        if (blood != null) {
            desired = Math.min(desired, BLOOD_EYE_REDUCTION);
        }
        return desired;
    }

    private static void apply(LivingEntity entity, double reduction) {
        AttributeInstance health = entity.m_21051_(Attributes.f_22276_);
        if (health == null) {
            return;
        }
        AttributeModifier current = health.m_22111_(HEALTH_ID);
        // Zero means no cap. The modifier is removed, and DeadKingHealthCompat receives the health
        // read before the removal.
        if (reduction == 0.0d) {
            if (current != null) {
                float healthBefore = entity.m_21223_();
                health.m_22120_(HEALTH_ID);
                DeadKingHealthCompat
                        .afterHealthLimitRestored(entity, healthBefore);
            }
        } else if (current == null || current.m_22218_() != reduction) {
            // The modifier is rebuilt only when it is absent or its amount changed. With -0.40, a
            // max health of 20 becomes 20 × 0.6 = 12.
            health.m_22120_(HEALTH_ID);
            health.m_22118_(new AttributeModifier(HEALTH_ID,
                    "immortal_spells:soul_health_cap", reduction,
                    AttributeModifier.Operation.MULTIPLY_TOTAL));
        }
        // When the cap shrinks, server-side health is lowered to the new maximum so it never sits
        // above it.
        if (!entity.m_9236_().f_46443_ && entity.m_21223_() > entity.m_21233_()) {
            entity.m_21153_(entity.m_21233_());
        }
    }
}
