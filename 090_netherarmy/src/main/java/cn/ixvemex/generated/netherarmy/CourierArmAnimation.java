/*
 * Poses a humanoid model for the courier: both arms are held straight forward, and while an attack
 * is in progress a swing of the right arm is layered on top.
 */
package cn.ixvemex.generated.netherarmy;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.util.Mth;

/**
 * 信使的手臂动画：双臂平举指向前方，攻击时右臂做一次甩动。
 */
final class CourierArmAnimation {
    /** 甩动最大抬举量（右臂），弧度。 */
    private static final float SWING_RAISE = 1.05f;
    /** 甩动最大横摆量（右臂），弧度。 */
    private static final float SWING_SIDeways = -0.4f;

    private CourierArmAnimation() {}

    /** 双臂平举指向前方；攻击进度大于 0 时叠加右臂甩动。 */
    static void apply(HumanoidModel<NetherCourier> model) {
        // -π/2 radians around X points the arm straight forward.
        model.rightArm.xRot = -1.5707964f;
        model.rightArm.yRot = 0.0f;
        model.rightArm.zRot = 0.0f;
        model.leftArm.xRot = -1.5707964f;
        model.leftArm.yRot = 0.0f;
        model.leftArm.zRot = 0.0f;

        // 甩动：{@code attackTime} 提供 0→1 进度，
        // 四次缓出成"快甩慢回"，再用 sin 做抬举与横摆。
        float swing = model.attackTime;
        // With no attack progress the static pose is final.
        if (swing <= 0.0f) {
            return;
        }
        // eased = 1 - (1 - swing)^4. At swing 0.5 that is 0.9375, so the raise is sin(0.9375π) ×
        // 1.05 ≈ 0.20 and the sideways tilt is sin(0.5π) × -0.4 = -0.4.
        float eased = 1.0f - swing;
        eased *= eased;
        eased *= eased;
        eased = 1.0f - eased;
        model.rightArm.xRot -= Mth.sin(eased * 3.1415927f) * SWING_RAISE;
        model.rightArm.zRot += Mth.sin(swing * 3.1415927f) * SWING_SIDeways;
        // 右臂随身体转向。
        model.rightArm.yRot += model.body.yRot;
    }
}
