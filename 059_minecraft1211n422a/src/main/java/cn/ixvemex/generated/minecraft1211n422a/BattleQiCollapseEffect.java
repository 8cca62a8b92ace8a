/*
 * Defines a harmful status effect with a fixed duration and two damage multipliers for other code
 * to read, plus a helper that applies it.
 */
package cn.ixvemex.generated.minecraft1211n422a;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;

/**
 * 斗气崩解：短暂的有害效果，附带受伤与近战伤害的倍率常量。
 */
public final class BattleQiCollapseEffect extends MobEffect {
    public static final int DURATION_TICKS = 80;
    public static final float DAMAGE_TAKEN_MULTIPLIER = 1.25F;
    public static final float MELEE_DAMAGE_MULTIPLIER = 0.55F;

    public BattleQiCollapseEffect() {
        super(MobEffectCategory.HARMFUL, 0xC9A227);
    }

    /**
     * 80 ticks is 4 seconds at 20 ticks per second; the effect has amplifier 0, is not ambient,
     * and shows both particles and an icon.
     */
    public static void apply(LivingEntity entity) {
        entity.addEffect(new MobEffectInstance(GeneratedMod.BATTLE_QI_COLLAPSE, DURATION_TICKS, 0, false, true, true));
    }
}
