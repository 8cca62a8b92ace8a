/*
 * Defines a harmful effect that halves movement speed, removes jumping and cancels sprinting on
 * the server every tick. No effect cure can remove it, so only an explicit removal such as the
 * medical kit's clears it.
 */
package cn.ixvemex.generated.modid2324worseexpe.effect;

import cn.ixvemex.generated.modid2324worseexpe.WorseExperience;

import java.util.Set;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.neoforged.neoforge.common.EffectCure;

/**
 * 「重伤」效果。
 * 压住移速/跳跃并阻止疾跑，直到用医疗包清除。
 */
public class SeriousInjuryEffect extends MobEffect {
    public SeriousInjuryEffect() {
        super(MobEffectCategory.HARMFUL, 0x9C2B22);
        // ADD_MULTIPLIED_TOTAL multiplies the final value by one plus the amount. At level I, -0.5
        // halves speed and -1.0 brings jump strength to zero.
        addAttributeModifier(Attributes.MOVEMENT_SPEED, WorseExperience.rl("serious_injury_walk"),
                -0.5, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
        addAttributeModifier(Attributes.JUMP_STRENGTH, WorseExperience.rl("serious_injury_jump"),
                -1.0, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
    }

    @Override
    public boolean shouldApplyEffectTickThisTick(int duration, int amplifier) {
        return true; // 每 tick 压住疾跑
    }

    @Override
    public boolean applyEffectTick(LivingEntity entity, int amplifier) {
        if (!entity.level().isClientSide() && entity.isSprinting()) {
            entity.setSprinting(false);
        }
        return true;
    }

    @Override
    public void fillEffectCures(Set<EffectCure> cures, MobEffectInstance instance) {
        // With the set emptied, no cure removes the effect.
        cures.clear(); // 不能用牛奶
    }
}
