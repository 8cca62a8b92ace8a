package cn.ixvemex.generated.blinkberserker.client;

import cn.ixvemex.generated.blinkberserker.entity.BlinkBerserker;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import java.util.Arrays;
import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.client.ForgeHooksClient;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

public class BlinkBerserkerRenderer extends MobRenderer<BlinkBerserker, BlinkBerserkerRenderer.BerserkerModel> {

    private static final ResourceLocation EYES_TEX = ResourceLocation.fromNamespaceAndPath("blink_berserker",
            "textures/entity/blink_berserker_eyes.png");
    private static final ResourceLocation EYELID_TEX = ResourceLocation.fromNamespaceAndPath("blink_berserker",
            "textures/entity/blink_berserker_eyelid.png");

    private final ItemRenderer itemRenderer;

    // ======================================================== 生物模型 ========================================================
    static class BerserkerModel extends HumanoidModel<BlinkBerserker> {
        /**
         * Pose targets are filled by the target* methods and then blended and applied. Slots 18 to
         * 20 are cleared every frame before the phase switch, so a phase that does not set them
         * falls back to 0.
         */
        private final float[] target = new float[21];

        private final ModelPart wingR;
        private final ModelPart wingR2;
        private final ModelPart wingL;
        private final ModelPart wingL2;

        // 额外的眼面片，由眼与眼皮渲染层单独绘制
        private final ModelPart eyeHead;
        // 血泪，挂在头部，仅第二形态显示
        private final ModelPart bloodTears;

        // 身体与头部的基准高度，以及四肢相对身体的基准偏移
        private final float baseBodyY;
        private final float baseHeadY;
        private final float rarmOffX, rarmOffY;
        private final float larmOffX, larmOffY;
        private final float rlegOffX, rlegOffY;
        private final float llegOffX, llegOffY;

        private final Quaternionf bodyQ = new Quaternionf();
        private final Vector3f scratch = new Vector3f();

        BerserkerModel(ModelPart root) {
            super(root);
            ModelPart bodyRoot = root.m_171324_("body");
            this.wingR = bodyRoot.m_171324_("wing_right");
            this.wingR2 = wingR.m_171324_("wing_right_tip");
            this.wingL = bodyRoot.m_171324_("wing_left");
            this.wingL2 = wingL.m_171324_("wing_left_tip");
            this.eyeHead = this.f_102808_.m_171324_("eye_head");
            this.bloodTears = this.f_102808_.m_171324_("blood_tears");

            // Rest heights and limb offsets relative to the body are captured once from the baked
            // rest pose, before any animation changes them, so later poses can move the body and
            // bring the limbs along.
            this.baseBodyY = this.f_102810_.f_104201_;
            this.baseHeadY = this.f_102808_.f_104201_;
            this.rarmOffX = this.f_102811_.f_104200_ - this.f_102810_.f_104200_;
            this.rarmOffY = this.f_102811_.f_104201_ - this.f_102810_.f_104201_;
            this.larmOffX = this.f_102812_.f_104200_ - this.f_102810_.f_104200_;
            this.larmOffY = this.f_102812_.f_104201_ - this.f_102810_.f_104201_;
            this.rlegOffX = this.f_102813_.f_104200_ - this.f_102810_.f_104200_;
            this.rlegOffY = this.f_102813_.f_104201_ - this.f_102810_.f_104201_;
            this.llegOffX = this.f_102814_.f_104200_ - this.f_102810_.f_104200_;
            this.llegOffY = this.f_102814_.f_104201_ - this.f_102810_.f_104201_;

            // 这些部件默认隐藏，需要时再显示。
            this.wingR.f_104207_ = false;
            this.wingR2.f_104207_ = false;
            this.wingL.f_104207_ = false;
            this.wingL2.f_104207_ = false;
            this.eyeHead.f_104207_ = false;
            this.bloodTears.f_104207_ = false;
        }

        /** 供眼与眼皮渲染层取回眼面片部件。 */
        ModelPart getEyeHead() {
            return this.eyeHead;
        }

        /** 复制体专用：隐藏翅膀、眼面片与血泪。 */
        void hideWingsForClone() {
            this.wingR.f_104207_ = false;
            this.wingR2.f_104207_ = false;
            this.wingL.f_104207_ = false;
            this.wingL2.f_104207_ = false;
            this.eyeHead.f_104207_ = false;
            this.bloodTears.f_104207_ = false;
        }

        /** 按攻击招式序号直接摆出该招式的姿势，不经过阶段状态机。 */
        void applyAttackPose(int styleOrdinal, float t, float time) {
            // Clearing first means slots that the chosen style does not write stay at 0 instead of
            // holding the previous frame's values.
            Arrays.fill(this.target, 0F);
            targetAttack(BlinkBerserker.AttackStyle.byId(styleOrdinal), t, time);
            applyFrom(this.target);
        }

        @Override
        public void m_6973_(BlinkBerserker entity, float limbSwing, float limbSwingAmount, float ageInTicks,
                float netHeadYaw, float headPitch) {
            super.m_6973_(entity, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch);
            // Head rotations are read after the superclass has applied netHeadYaw and headPitch,
            // so the look-driven poses follow the player's view.
            float lookX = this.f_102808_.f_104203_;
            float lookY = this.f_102808_.f_104204_;
            var phase = entity.combatPhase();
            float t = entity.phaseProgress(ageInTicks);

            this.target[18] = 0F;
            this.target[19] = 0F;
            this.target[20] = 0F;

            switch (phase) {
                case COFFIN_SLEEP    -> targetCoffinLie(ageInTicks);
                case COFFIN_BURST    -> targetCoffinBurst(t, ageInTicks);
                case COFFIN_LIE      -> targetCoffinLieBack(t, ageInTicks, entity);
                case COFFIN_SITUP    -> targetCoffinSit(t, ageInTicks, entity);
                case COFFIN_SORRY    -> targetCoffinSorry(t, ageInTicks, entity);
                case COFFIN_FORGOT   -> targetCoffinForgot(t, ageInTicks, entity);
                case COFFIN_EXIT     -> targetCoffinExit(t, ageInTicks, entity);
                case RISE            -> targetStuckPose(t, ageInTicks, true);
                case LAUGH           -> targetLaugh(t, ageInTicks);
                case UNSTAB          -> targetUnstab(t, ageInTicks);
                case TRANSFORM       -> targetTransform(t, ageInTicks);
                case BACKSTEP        -> targetBackstep(ageInTicks);
                case DRAW            -> targetDraw(t, ageInTicks);
                case WARP            -> targetWarp(t, ageInTicks);
                case SLAM            -> targetAttack(entity.attackStyle(), t, ageInTicks);
                case HOLD_HEAD       -> targetHoldHead(t, ageInTicks);
                case SUMMON          -> targetSummon(t, ageInTicks);
                case TAUNT_IN        -> targetTauntIn(t, ageInTicks, lookX, lookY);
                case CLAP            -> targetClap(t, ageInTicks, lookX, lookY);
                case FLIP            -> targetFlip(t, ageInTicks);
                case KICK            -> targetDashKick(t, ageInTicks);
                case DRINK           -> targetDrink(t, ageInTicks);
                case GUARD           -> targetGuard(t, ageInTicks, lookX, lookY);
                // SKY_FLIP uses the same flip pose as FLIP.
                case SKY_FLIP           -> targetFlip(t, ageInTicks);
                case SKY_HOLD        -> targetSkyHold(t, ageInTicks, lookX, lookY);
                case SKY_SLASH       -> targetSkySlash(t, ageInTicks);
                case SKY_FALL        -> targetSkyFall(t, ageInTicks);
                case FRENZY_HIGH     -> targetFrenzyHigh(t, ageInTicks);
                case FRENZY_LOW      -> targetFrenzyLow(t, ageInTicks);
                case SWORD_POINT     -> targetPoint(t, ageInTicks, lookX, lookY);
                case SELF_STAB       -> targetStab(t, ageInTicks);
                case COLLAPSE        -> targetStuckPose(t, ageInTicks, false);
                case PHANTOM_POSE    -> targetPhantomPose(entity, ageInTicks);
                case COPY_CAST       -> targetPhantomPose(entity, ageInTicks);
                case PERFORM_WAVE    -> targetPerformWave(t, ageInTicks, lookX, lookY);
                case PERFORM_SHOW    -> {
                    // 鼓掌时保持合掌姿势，否则摆展示姿势。
                    if (entity.isPerformClapping()) targetClap(1F, ageInTicks, lookX, lookY);
                    else targetPerformPresent(t, ageInTicks, lookX, lookY);
                }
                case FAREWELL_WAVE   -> targetFarewellWave(t, ageInTicks, lookX, lookY);
                case FAREWELL_FLY    -> targetFarewellFly(t, ageInTicks);
                case FAREWELL_CHARGE -> targetFarewellBall(t, ageInTicks);
                case FAREWELL_SCARE  -> targetFarewellScare(t, ageInTicks, lookX, lookY);
                case COFFIN_DANCE    -> targetGirlDance(t, ageInTicks, entity);
                default              -> {
                    if (entity.isSecondForm()) targetNormalWalk(limbSwing, limbSwingAmount, ageInTicks, lookX, lookY);
                    else targetDrunkWalk(limbSwing, limbSwingAmount, ageInTicks, lookX, lookY);
                }
            }

            blend(entity, phase);
            apply(entity);
            poseWings(phase, t, ageInTicks, entity.isSecondForm());
            // 血泪只在第二形态显示
            this.bloodTears.f_104207_ = entity.isSecondForm();
        }

    }

    // ======================================================== 渲染层：眼 ========================================================
    /** 眼部发光层：眨眼时不绘制；常态缓慢明暗，告别恐吓阶段时高亮快速脉冲。 */
    static class EyeGlowLayer extends RenderLayer<BlinkBerserker, BerserkerModel> {
        EyeGlowLayer(RenderLayerParent<BlinkBerserker, BerserkerModel> parent) {
            super(parent);
        }

        @Override
        public void m_6494_(PoseStack poseStack, MultiBufferSource buffer, int packedLight, BlinkBerserker entity,
                float limbSwing, float limbSwingAmount, float partialTicks, float ageInTicks, float netHeadYaw,
                float headPitch) {
            // Eye glow and eyelid use opposite blink tests, so exactly one of the two layers draws
            // the eye face each frame.
            if (BlinkBerserkerRenderer.isBlinking(entity, partialTicks)) return;
            boolean glaring = entity.combatPhase() == BlinkBerserker.Phase.FAREWELL_SCARE;
            // 恐吓时高亮快速脉冲，其余时间缓慢明暗。
            float pulse = glaring
                    ? 0.85F + 0.15F * Mth.m_14031_(ageInTicks * 1.6F)
                    : 0.24F + 0.18F * Mth.m_14031_(ageInTicks * 0.14F);
            VertexConsumer consumer = buffer.m_6299_(RenderType.m_110488_(EYES_TEX));
            BerserkerModel model = (BerserkerModel) this.m_117386_();
            ModelPart eye = model.getEyeHead();
            // The eye face is hidden by default so the main model pass skips it. It is shown only
            // for this draw and hidden again afterwards.
            eye.f_104207_ = true;
            poseStack.m_85836_();
            // The eye face is a child of the head, but rendering it directly skips the head's
            // transform, so the head's pose is applied first by hand.
            model.m_5585_().m_104299_(poseStack);
            // Full-bright packed light makes the glow ignore world lighting; pulse only scales
            // green and blue, so dim values look red.
            eye.m_104306_(poseStack, consumer, 0xF000F0, OverlayTexture.f_118083_, 1.0F, pulse, pulse, 1.0F);
            poseStack.m_85849_();
            eye.f_104207_ = false;
        }
    }

    // ======================================================== 渲染层：眼皮（仅眨眼时绘制） ========================================================
    static class EyelidLayer extends RenderLayer<BlinkBerserker, BerserkerModel> {
        EyelidLayer(RenderLayerParent<BlinkBerserker, BerserkerModel> parent) {
            super(parent);
        }

        @Override
        public void m_6494_(PoseStack poseStack, MultiBufferSource buffer, int packedLight, BlinkBerserker entity,
                float limbSwing, float limbSwingAmount, float partialTicks, float ageInTicks, float netHeadYaw,
                float headPitch) {
            if (!BlinkBerserkerRenderer.isBlinking(entity, partialTicks)) return;
            VertexConsumer consumer = buffer.m_6299_(RenderType.m_110458_(EYELID_TEX));
            BerserkerModel model = (BerserkerModel) this.m_117386_();
            ModelPart eye = model.getEyeHead();
            eye.f_104207_ = true;
            poseStack.m_85836_();
            model.m_5585_().m_104299_(poseStack);
            // Unlike the glow, the eyelid uses the world light so it shades with the body.
            eye.m_104306_(poseStack, consumer, packedLight, OverlayTexture.f_118083_, 1.0F, 1.0F, 1.0F, 1.0F);
            poseStack.m_85849_();
            eye.f_104207_ = false;
        }
    }

    // ======================================================== 渲染层：手中刀 ========================================================
    /** 主手中的刀。常态跟随右手；反手握持（见 {@link #reverseGrip}）时改为锁定在头部，按刺入深度摆放。 */
    static class SwordInHandLayer extends RenderLayer<BlinkBerserker, BerserkerModel> {

        private final ItemRenderer itemRenderer;

        // 刀模型在物品空间中的关键点：剑柄末端、剑尖、护手，以及由护手向剑尖偏移得到的握持点。
        private static final Vector3f POMMEL_ITEM = new Vector3f(6.5f / 16f, -5.5f / 16f, 0f);
        private static final Vector3f TIP_ITEM = new Vector3f(-5.5f / 16f, 7.5f / 16f, 0f);
        private static final Vector3f GUARD_ITEM = new Vector3f(2.0f / 16f, 0f, 0f);
        private static final Vector3f GRIP_ITEM = gripItem();

        private static Vector3f gripItem() {
            Vector3f dir = new Vector3f(TIP_ITEM).sub(GUARD_ITEM).normalize();
            // The grip is 0.15 units (about 2.4 pixels) from the guard along the guard-to-tip
            // direction, which is a unit vector after normalize.
            return new Vector3f(GUARD_ITEM).fma(0.15f, dir, new Vector3f());
        }

        // 握持点到剑尖的距离（像素）。
        private static final float GRIP_BEHIND_TIP_PX = new Vector3f(TIP_ITEM).sub(GRIP_ITEM, new Vector3f()).length()
                * 16f;

        /** 头部本地坐标中刀刺入的目标点。 */
        private static final Vector3f BRAIN_HEAD_LOCAL = new Vector3f(1.5f / 16f, -5.2f / 16f, -2f / 16f);

        // 刀身在物品空间的正交基：E1 沿刀身指向剑尖，E3 为刀面法线，E2 = E3 × E1。
        private static final Vector3f BLADE_E1 = new Vector3f(TIP_ITEM).sub(POMMEL_ITEM).normalize();
        private static final Vector3f BLADE_E3 = new Vector3f(0f, 0f, 1f);
        /**
         * E3 is fixed at +Z and E1 has no Z component, so the three vectors are orthonormal and
         * eBasis can be inverted.
         */
        private static final Vector3f BLADE_E2 = BLADE_E3.cross(BLADE_E1, new Vector3f());

        SwordInHandLayer(RenderLayerParent<BlinkBerserker, BerserkerModel> parent, ItemRenderer itemRenderer) {
            super(parent);
            this.itemRenderer = itemRenderer;
        }

        /** 是否反手刺头：刀卡在头中、自刺第 13 tick 起、或拔刀的前 6 tick 内。 */
        private static boolean reverseGrip(BlinkBerserker entity, float ageInTicks) {
            if (entity.isSwordStuckInHead()) return true;
            var phase = entity.combatPhase();
            if (phase == BlinkBerserker.Phase.SELF_STAB) {
                // Progress is scaled back to elapsed ticks so the 13-tick threshold stays true
                // even if the phase duration changes.
                float el = entity.phaseProgress(ageInTicks) * BlinkBerserker.Phase.SELF_STAB.duration;
                return el >= 13f;
            }
            if (phase == BlinkBerserker.Phase.UNSTAB) {
                float el = entity.phaseProgress(ageInTicks) * BlinkBerserker.Phase.UNSTAB.duration;
                return el <= 6f;
            }
            return false;
        }

        @Override
        public void m_6494_(PoseStack poseStack, MultiBufferSource buffer, int packedLight, BlinkBerserker entity,
                float limbSwing, float limbSwingAmount, float partialTicks, float ageInTicks, float netHeadYaw,
                float headPitch) {
            // 棺材仪式期间不绘制刀。
            if (entity.isCoffinRitual()) return;
            ItemStack stack = entity.m_21205_();
            // An empty main hand draws nothing, so no pose push happens and none needs popping.
            if (stack.m_41619_()) return;

            poseStack.m_85836_();
            // 先移到右手位置。
            ((BerserkerModel) this.m_117386_()).m_6002_(HumanoidArm.RIGHT, poseStack);
            // 转到手持方向并平移到握持位置。
            poseStack.m_252781_(Axis.f_252529_.m_252977_(-90.0F));
            poseStack.m_252781_(Axis.f_252436_.m_252977_(180.0F));
            poseStack.m_85837_(0.0625, 0.125, -0.625);

            // 反手时改为把刀锁定到头部。
            if (reverseGrip(entity, ageInTicks)) {
                applyStuckGrip(poseStack, entity, stack, ageInTicks);
            }

            itemRenderer.m_269128_(stack, ItemDisplayContext.THIRD_PERSON_RIGHT_HAND, packedLight, 0, poseStack,
                    buffer, entity.m_9236_(), 0);
            poseStack.m_85849_();
        }

        /** 刀尖在头部本地 X 轴上的位置（像素）。 */
        private static float stuckTipDepthPx(BlinkBerserker entity, float ageInTicks) {
            var phase = entity.combatPhase();
            // BRAIN_HEAD_LOCAL.x is 1.5/16, so the deepest point is 1.5 pixels.
            float deep = BRAIN_HEAD_LOCAL.x() * 16f;
            if (phase == BlinkBerserker.Phase.SELF_STAB) {
                // 从第 13 tick 起，5 tick 内由 -4.5 刺入到最深处。
                float e = entity.phaseProgress(ageInTicks) * BlinkBerserker.Phase.SELF_STAB.duration;
                // At tick 13 pressIn is 0 and the tip sits at -4.5; at tick 18 it reaches the
                // deepest point. Before tick 13 reverseGrip is false, so this value goes unused
                // then.
                float pressIn = smooth(Mth.m_14036_((e - 13f) / 5f, 0f, 1f));
                return Mth.m_14179_(pressIn, -4.5f, deep);
            }
            if (phase == BlinkBerserker.Phase.UNSTAB) {
                // 前 6 tick 由最深处拔出到 -12。
                float e = entity.phaseProgress(ageInTicks) * BlinkBerserker.Phase.UNSTAB.duration;
                // At tick 0 the tip is at its deepest and by tick 6 it is at -12; after that
                // reverseGrip is false and the normal hand grip takes over.
                return Mth.m_14179_(smooth(Mth.m_14036_(e / 6f, 0f, 1f)),
                        deep, -12f);
            }
            return deep;
        }

        /** 把刀锁定到头部：新矩阵 = 当前矩阵⁻¹ × 头部矩阵 × L × 显示变换⁻¹。 */
        private void applyStuckGrip(PoseStack poseStack, BlinkBerserker entity, ItemStack stack, float ageInTicks) {
            BerserkerModel model = (BerserkerModel) this.m_117386_();
            float tipX = stuckTipDepthPx(entity, ageInTicks);
            // The grip sits GRIP_BEHIND_TIP_PX behind the tip along head X, so moving the tip
            // depth slides the whole blade in or out along that axis without changing its angle.
            Vector3f gripHead = new Vector3f((tipX - GRIP_BEHIND_TIP_PX) / 16f, BRAIN_HEAD_LOCAL.y(),
                    BRAIN_HEAD_LOCAL.z());

            // L：把刀身基旋转到头部坐标系，并把握持点平移到 gripHead。
            Matrix3f eBasis = new Matrix3f(
                    BLADE_E1.x, BLADE_E2.x, BLADE_E3.x,
                    BLADE_E1.y, BLADE_E2.y, BLADE_E3.y,
                    BLADE_E1.z, BLADE_E2.z, BLADE_E3.z);
            // 刀身基的逆，再翻转 Y、Z 轴。
            Matrix3f rHead = new Matrix3f(1f, 0f, 0f, 0f, -1f, 0f, 0f, 0f, -1f).mul(eBasis.invert(new Matrix3f()),
                    new Matrix3f());
            Matrix4f lMat = new Matrix4f().set3x3(rHead);
            Vector3f gripRot = rHead.transform(new Vector3f(GRIP_ITEM), new Vector3f());
            // Translation is chosen so the rotated grip point lands exactly on gripHead, meaning
            // the grip, not the item origin, is pinned inside the head.
            lMat.setTranslation(gripHead.x - gripRot.x, gripHead.y - gripRot.y, gripHead.z - gripRot.z);

            Matrix4f stackM = new Matrix4f(poseStack.m_85850_().m_252922_());
            Matrix4f display = probeDisplayTransform(stack);
            // Replaces the pose with an absolute transform so the blade ends up in head space
            // whatever the arm did: undo the current stack, apply the head part matrix, then L,
            // then cancel the item's own display transform that renderStatic will reapply.
            // Skipping the inverse display step would offset and rotate the blade twice.
            poseStack.m_252931_(stackM.invert().mul(partMatrix(model.f_102808_)).mul(lMat).mul(display.invert()));
        }

        /** 取该物品第三人称右手的显示变换矩阵。 */
        private static Matrix4f probeDisplayTransform(ItemStack stack) {
            PoseStack probe = new PoseStack();
            BakedModel baked = Minecraft.m_91087_().m_91291_()
                    .m_174264_(stack, null, null, 0);
            ForgeHooksClient.handleCameraTransforms(probe, baked, ItemDisplayContext.THIRD_PERSON_RIGHT_HAND, false);
            return new Matrix4f(probe.m_85850_().m_252922_());
        }

        /** 按 ModelPart 的位置与旋转组装其局部矩阵。 */
        private static Matrix4f partMatrix(ModelPart part) {
            return new Matrix4f()
                    .translate(part.f_104200_ / 16f, part.f_104201_ / 16f, part.f_104202_ / 16f)
                    .rotate(new Quaternionf().rotationZYX(part.f_104205_, part.f_104204_, part.f_104203_));
        }
    }

}
