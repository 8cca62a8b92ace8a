package cn.ixvemex.generated.chainsawarsenal;

import java.util.UUID;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

/**
 * Harmful effect applied by LOST saws: -10% armor (multiply total) per level.
 */
public class LostErosionEffect extends MobEffect {
    /**
     * MULTIPLY_TOTAL scales with amplifier + 1, so level one cuts armor 10% and level ten cuts
     * 100%.
     */
    public static final double ARMOR_CUT_PER_LEVEL = -0.1D;
    /** Fraction of incoming damage added per level. */
    public static final float VULNERABILITY_PER_LEVEL = 0.05F;
    /**
     * A fixed UUID keeps the armor modifier identity stable, so reapplying replaces it instead of
     * stacking.
     */
    private static final UUID ARMOR_REDUCTION_ID = UUID.fromString("7a41d1f2-58c7-4b3e-9d1a-2f6c0e5b8a14");

    public LostErosionEffect() {
        super(MobEffectCategory.HARMFUL, 0x5C4A6E);
        this.m_19472_(Attributes.f_22284_, ARMOR_REDUCTION_ID.toString(),
                ARMOR_CUT_PER_LEVEL, AttributeModifier.Operation.MULTIPLY_TOTAL);
    }
}
