/*
 * Applies a stored or in-edit weapon pose to a golem's held item just before the item renders.
 * apply picks the pose, chooses one of four six-value groups by hand and swing state, and then
 * translates and rotates the PoseStack. previewForceSwing is static state that pins the swing
 * state; setting it to null restores detection.
 */
package cn.ixvemex.generated.mod68c4e07a.client;

import cn.ixvemex.generated.mod68c4e07a.AnimConfig;
import cn.ixvemex.generated.mod68c4e07a.GolemCompatHooks;
import cn.ixvemex.generated.mod68c4e07a.pose.WeaponPoseData;
import cn.ixvemex.generated.mod68c4e07a.pose.WeaponPoseHolder;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import javax.annotation.Nullable;

import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

/**
 * 客户端渲染期给魔像手持物品叠加武器姿态变换（位移 + 旋转）。
 * <p>按主手 / 副手、静止 / 挥舞分别取四组姿态之一。
 */
public final class WeaponPoseRender {

    /** 预览界面强制挥舞覆盖：非 null → 用其值代替检测，null → 走运行检测。 */
    @Nullable
    private static Boolean previewForceSwing;

    private WeaponPoseRender() {
    }

    public static void setPreviewForceSwing(@Nullable Boolean force) {
        previewForceSwing = force;
    }

    /**
     * 在手持物品渲染前把武器姿态变换叠入 {@code pose}。
     *
     * @param arm 这次渲染的是哪只手
     */
    public static void apply(LivingEntity entity, ItemStack stack, HumanoidArm arm, PoseStack pose) {
        try {
            applyInner(entity, stack, arm, pose);
        } catch (Throwable t) {
            // 出异常只跳过本次，不影响其余渲染
            GolemCompatHooks.debug("武器姿态叠加异常（已跳过本次）: %s", t);
        }
    }

    private static void applyInner(LivingEntity entity, ItemStack stack, HumanoidArm arm, PoseStack pose) {
        // Empty stacks and a disabled option leave the pose untouched; the option must be exactly
        // TRUE.
        if (entity == null || stack == null || stack.m_41619_() || pose == null) return;
        if (!Boolean.TRUE.equals(AnimConfig.APPLY_WEAPON_POSE.get())) return;
        if (!GolemCompatHooks.isTargetGolem(entity)) return;

        // 编辑中的姿态（WeaponPoseLive）优先用，其次 WeaponPoseHolder 中的姿态。
        WeaponPoseData data;
        // A non-null edit entry hides the stored pose completely, even when all of its values are
        // zero.
        WeaponPoseData editing = WeaponPoseLive.get(entity.m_19879_());
        data = editing != null ? editing
                : WeaponPoseHolder.peek(entity.m_20148_());
        if (data == null) return; // 该机体没挂武器姿态 → 不叠加

        // 每组 6 槽（pitch, yaw, roll, x, y, z）：
        //   0 = 主手静止，6 = 副手静止，12 = 主手挥舞，18 = 副手挥舞
        boolean swing = swinging(entity);
        boolean mainArm = arm == entity.m_5737_();
        // Example: the off hand while swinging gives base 18, so indexes 18..23 are read as pitch,
        // yaw, roll, x, y, z.
        int base = swing ? (mainArm ? 12 : 18) : (mainArm ? 0 : 6);
        float pitchDeg = data.get(base);
        float yawDeg = data.get(base + 1);
        float rollDeg = data.get(base + 2);
        float xOff = data.get(base + 3);
        float yOff = data.get(base + 4);
        float zOff = data.get(base + 5);
        // All six values at zero means there is nothing to apply, so the pose stack is left as it
        // was.
        if (pitchDeg == 0F && yawDeg == 0F && rollDeg == 0F
                && xOff == 0F && yOff == 0F && zOff == 0F) {
            return; // 该姿态未填 → 不动
        }

        // 镜像：左手的 X 位移取反
        float mirror = arm == HumanoidArm.LEFT ? -1.0F : 1.0F;
        // 先位移，再依次绕 X（pitch）、Y（yaw）、Z（roll）旋转
        pose.m_252880_(xOff * mirror, yOff, zOff);
        // Zero angles are skipped, which gives the same result as a zero rotation.
        if (pitchDeg != 0.0F) {
            pose.m_252781_(Axis.f_252529_.m_252977_(pitchDeg));
        }
        if (yawDeg != 0.0F) {
            pose.m_252781_(Axis.f_252436_.m_252977_(yawDeg));
        }
        if (rollDeg != 0.0F) {
            pose.m_252781_(Axis.f_252403_.m_252977_(rollDeg));
        }
    }

    /**
     * 是否处于挥舞中：预览强制值优先；其次 {@link GolemSwingTracker}；
     * 否则看攻击动画进度是否超过 0.02（留死区滤噪）。
     */
    private static boolean swinging(LivingEntity entity) {
        Boolean force = previewForceSwing;
        if (force != null) return force;
        if (GolemSwingTracker.isSwinging(entity)) return true;
        try {
            // Attack progress must exceed 0.02 to count, so a value of 0.01 reads as still. Any
            // exception counts as not swinging.
            return entity.m_21324_(1.0F) > 0.02F;
        } catch (Throwable t) {
            return false;
        }
    }

}
