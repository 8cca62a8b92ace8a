/*
 * Replaces every 300.0 double constant in WitherBoss.createAttributes with 600.0; any other
 * attribute there using 300.0 would change too.
 */
package cn.ixvemex.generated.netherarmy.mixin;

import net.minecraft.world.entity.boss.wither.WitherBoss;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.Constant;
import org.spongepowered.asm.mixin.injection.ModifyConstant;

/** 把凋灵的基础最大生命值从 300 提升到 600。 */
@Mixin(WitherBoss.class)
public abstract class WitherBossMaxHealthMixin {

    private static final double BOOSTED_MAX_HEALTH = 600.0;

    @ModifyConstant(
            method = "createAttributes",
            constant = @Constant(doubleValue = 300.0)
    )
    private static double netherarmy$boostMaxHealthBase(double original) {
        // The original value is ignored, so the result is always 600.0.
        return BOOSTED_MAX_HEALTH;
    }
}
