/*
 * Harmful, stacking effect: while it is active it lowers movement speed and armor toughness, and
 * every 10 ticks it deals magic damage that grows with the amplifier. addKarma raises the
 * amplifier and resets the duration to 120 ticks, and stacksOf turns the amplifier back into a
 * stack count.
 */
package cn.ixvemex.generated.mod1a6ab6ac.effect;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

public class KarmaEffect extends MobEffect {

    /**
     * Stacks are amplifier + 1, so the amplifier stays within 0 to 9.
     */
    public static final int MAX_STACKS = 10;
    /**
     * Each addKarma call resets the duration to 120 ticks rather than adding that time per stack.
     */
    private static final int TICK_PER_STACK = 2 * 60;

    public KarmaEffect() {
        super(MobEffectCategory.HARMFUL, 0x9B30FF);
        this.addAttributeModifier(
                Attributes.MOVEMENT_SPEED,
                ResourceLocation.fromNamespaceAndPath("mod_1a6ab6ac", "karma_speed"),
                -0.05,
                AttributeModifier.Operation.ADD_VALUE);
        this.addAttributeModifier(
                Attributes.ARMOR_TOUGHNESS,
                ResourceLocation.fromNamespaceAndPath("mod_1a6ab6ac", "karma_toughness"),
                -1.0,
                AttributeModifier.Operation.ADD_VALUE);
    }

    @Override
    public boolean applyEffectTick(LivingEntity entity, int amplifier) {
        if (!entity.level().isClientSide()) {
            // Clearing the hurt cooldown keeps this periodic hit from being absorbed by other
            // recent damage. The amount runs from 0.75 at amplifier 0 to 3.0 at amplifier 9.
            entity.invulnerableTime = 0;
            entity.hurt(entity.damageSources().magic(), 0.5f + 0.25f * (amplifier + 1));
        }
        return true;
    }

    @Override
    public boolean shouldApplyEffectTickThisTick(int duration, int amplifier) {
        // That is 12 damage ticks over a full 120-tick duration.
        return duration % 10 == 0;
    }

    public static void addKarma(LivingEntity target, Holder<MobEffect> effectHolder, int level) {
        MobEffectInstance existing = target.getEffect(effectHolder);
        // -1 stands for absent, so a first call with level 1 gives amplifier 0, one stack. With
        // amplifier 8 and level 3, the result is min(9, 11) = 9.
        int current = existing == null ? -1 : existing.getAmplifier();
        int newAmp = Math.min(MAX_STACKS - 1, current + level);

        // Not ambient; particles and the icon are both shown.
        target.addEffect(new MobEffectInstance(
                effectHolder,
                TICK_PER_STACK,
                newAmp,
                false,
                true,
                true));
    }

    public static int stacksOf(LivingEntity entity, Holder<MobEffect> effectHolder) {
        MobEffectInstance eff = entity.getEffect(effectHolder);
        return eff == null ? 0 : eff.getAmplifier() + 1;
    }
}
