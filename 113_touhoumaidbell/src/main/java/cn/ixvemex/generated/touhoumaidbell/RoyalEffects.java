/*
 * Keeps the king blood effect in step with whether an entity wears a crown in its head slot.
 * syncCrownEffect compares the two states and adds or removes the effect only when they differ, so
 * repeated calls leave a matching state untouched.
 */
package cn.ixvemex.generated.touhoumaidbell;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;

/** 王冠提供的「王者之血」：戴冠期间持续的无限时长 buff。 */
public final class RoyalEffects {

    /**
     * A duration of -1 makes the MobEffectInstance infinite.
     */
    private static final int INFINITE = -1;

    private RoyalEffects() {
    }

    public static boolean wearingCrown(LivingEntity entity) {
        return KingsCrownItem.isCrown(entity.getItemBySlot(EquipmentSlot.HEAD));
    }

    public static boolean hasKingBlood(LivingEntity entity) {
        return entity.hasEffect(ModContent.KING_BLOOD);
    }

    /** 戴冠添加 buff；除冠移除。 */
    public static void syncCrownEffect(LivingEntity entity) {
        boolean wearing = wearingCrown(entity);
        boolean has = hasKingBlood(entity);
        if (wearing && !has) {
            // Added at amplifier 0 as ambient and visible, and it lasts until the crown comes off.
            entity.addEffect(new MobEffectInstance(ModContent.KING_BLOOD, INFINITE, 0, true, true));
        } else if (!wearing && has) {
            entity.removeEffect(ModContent.KING_BLOOD);
        }
    }
}
