/*
 * Replaces the -1.8F arm pitch literal in the humanoid golem model's setupAnim with an angle read
 * from AnimConfig in degrees.
 */
package cn.ixvemex.generated.mod68c4e07a.mixin;

import cn.ixvemex.generated.mod68c4e07a.AnimConfig;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.Constant;
import org.spongepowered.asm.mixin.injection.ModifyConstant;

/**
 * 姿态 B：走 Mixin 直接修 setupAnim 里手臂 pitch 常量 -1.8 → 可配（以角度配置）。
 *
 * <p><b>放行旁路</b>：关开关（false）等价原版 -1.8；配置值非有限数时按 0 处理。
 */
@Mixin(targets = "dev.xkmc.modulargolems.content.entity.humanoid.HumanoidGolemModel")
public abstract class HumanoidGolemArmPoseMixin {


    @ModifyConstant(
        method = "setupAnim(Ldev/xkmc/modulargolems/content/entity/humanoid/HumanoidGolemEntity;FFFFF)V",
        constant = @Constant(floatValue = -1.8F),
        remap = false,
        require = 0
    )
    private float goleanimfix$idleArmPitch(float original) {
        // Boolean.TRUE.equals treats a null switch value the same as false, which keeps the
        // original literal.
        if (!Boolean.TRUE.equals(AnimConfig.ALIGN_GOLEM_WEAPON_TO_PLAYER.get())) {
            return original;
        }
        double deg = AnimConfig.GOLEM_IDLE_ARM_PITCH_DEGREES.get();
        if (!Double.isFinite(deg)) deg = 0.0D;
        // For example, 90 degrees becomes about 1.5708 radians; a NaN or infinite setting becomes
        // 0 and returns 0.0F.
        return (float) Math.toRadians(deg);
    }
}
