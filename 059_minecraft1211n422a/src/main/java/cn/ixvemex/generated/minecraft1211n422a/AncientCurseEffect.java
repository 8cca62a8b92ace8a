/*
 * A harmful effect whose only shown behaviour is a max-health attribute modifier held while the
 * effect is active.
 */
package cn.ixvemex.generated.minecraft1211n422a;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

/**
 * 远古诅咒：有害效果，最大生命降 15%（常驻属性修饰，无周期 tick）。
 */
public final class AncientCurseEffect extends MobEffect {

    /** 最大生命乘子（-0.15 = 降 15%）。 */
    public static final double MAX_HEALTH_MULTIPLIER = -0.15D;

    /** 治疗倍率。 */
    public static final float HEALING_MULTIPLIER = 0.5F;

    public AncientCurseEffect() {
        super(MobEffectCategory.HARMFUL, 0x2F6B5A);
        // ADD_MULTIPLIED_TOTAL scales the final value by (1 + amount), and the game multiplies the
        // amount by the effect level. At the first level, 20 max health becomes 20 × 0.85 = 17.
        this.addAttributeModifier(Attributes.MAX_HEALTH,
                ResourceLocation.fromNamespaceAndPath("dimensional_mana", "ancient_curse_health"),
                MAX_HEALTH_MULTIPLIER, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
    }
}
