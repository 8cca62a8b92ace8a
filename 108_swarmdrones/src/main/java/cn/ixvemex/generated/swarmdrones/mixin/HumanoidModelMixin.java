/*
 * Raises one arm of a humanoid model while a player holds the swarm phone, writing fixed rotation
 * values after the vanilla pose is done so they replace it. The hook filters for players and skips
 * some movement states. It then finds which hand holds the phone and maps that hand to the model's
 * right or left arm through the player's main-arm side. Finally it writes fixed angles, flipping
 * the sign of the Y and Z angles for the left arm.
 */
package cn.ixvemex.generated.swarmdrones.mixin;

import cn.ixvemex.generated.swarmdrones.content.ModContent;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * 手持 swarm 电话时的视觉姿势：玩家只要手里拿着电话，就把对应的手臂抬起。
 *
 * <p>挂 {@link HumanoidModel#setupAnim} 的 {@code TAIL}：原版先算完手臂姿势，本 mixin 跑在其后，
 * 只在玩家手持电话时把对应手臂覆盖为抬起。
 *
 * <p><b>持手与模型左右臂的换算</b>：{@link HumanoidModel} 的 {@code rightArm} / {@code leftArm} 是模型的左右侧，
 * 而 {@code InteractionHand.MAIN_HAND} / {@code OFF_HAND} 是物品持手，两者经玩家的主手侧（右撇子/左撇子）对应：
 * 右撇子下主手 = rightArm、副手 = leftArm，左撇子反之。这样主手、副手与左撇子场景都会抬起拿着电话的那只手臂。
 */
@OnlyIn(Dist.CLIENT)
@Mixin(HumanoidModel.class)
public abstract class HumanoidModelMixin {

    private static final float PHONE_ARM_X = -0.8727F; // 手臂俯仰：负 = 向前抬
    private static final float PHONE_ARM_Y = -0.384F; // 手臂绕竖轴的转角（右臂取值，左臂取反）
    private static final float PHONE_ARM_Z = -0.0698F; // 手臂侧偏（右臂取值，左臂取反）

    @Inject(method = "setupAnim", at = @At("TAIL"))
    private void swarmdrones$posePhoneArm(LivingEntity entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch, CallbackInfo ci) {
        if (!(entity instanceof Player player)) return; // 仅玩家有手机姿势
        if (player.m_6069_() || player.m_21255_() || player.m_20159_()) return; // 游泳 / 鞘翅滑翔 / 骑乘中不强行抬手
        InteractionHand phoneHand = phoneHand(player);
        if (phoneHand == null) return; // 主手 / 副手都没持电话：保留原版姿势
        // 主手侧决定持手与模型左右臂的对应关系
        boolean mainArmRight = player.m_5737_() == HumanoidArm.RIGHT;
        // Worked cases: a left-handed player with the phone in the main hand gives (true) ==
        // false, which is false, so the left arm is raised; the same player holding it in the off
        // hand gives false == false, which is true, so the right arm is raised.
        boolean rightHand = (phoneHand == InteractionHand.MAIN_HAND) == mainArmRight;
        //noinspection ConstantConditions
        HumanoidModel<?> self = (HumanoidModel<?>) (Object) this;
        // Only this arm is changed; the other arm keeps the pose vanilla computed for this frame.
        ModelPart arm = rightHand ? self.f_102811_ : self.f_102812_;
        arm.f_104203_ = PHONE_ARM_X;
        arm.f_104204_ = rightHand ? PHONE_ARM_Y : -PHONE_ARM_Y;
        arm.f_104205_ = rightHand ? PHONE_ARM_Z : -PHONE_ARM_Z;
    }

    /** swarm 电话在玩家主手 / 副手中的持手；都没有返回 null。 */
    private static InteractionHand phoneHand(Player player) {
        // The main hand is checked first, so when both hands hold a phone only the main-hand arm
        // is raised.
        if (isPhone(player.m_21205_())) return InteractionHand.MAIN_HAND;
        if (isPhone(player.m_21206_())) return InteractionHand.OFF_HAND;
        return null;
    }

    private static boolean isPhone(ItemStack stack) {
        // Empty stacks are rejected before the item comparison.
        return !stack.m_41619_() && stack.m_150930_(ModContent.SWARM_DRONE_PHONE.get());
    }
}
