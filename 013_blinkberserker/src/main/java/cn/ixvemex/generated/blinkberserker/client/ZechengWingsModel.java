/*
 * Builds and animates a two-segment pair of wings for a client player. createLayer defines an
 * empty body part with a root and a tip segment on each side, and the constructor finds those
 * parts by the same names, so the names in both places must match. Each call to m_6973_ moves a
 * per-player openness value toward 0 or 1 and blends an idle sway pose with a flap pose by that
 * value. It writes the right-side angles and mirrors Z and Y onto the left by negation while
 * copying X. m_7695_ then draws the body part with everything under it.
 */
package cn.ixvemex.generated.blinkberserker.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.WeakHashMap;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

/**
 * 林泽诚的羽翼模型：身子 + 左右各两节羽翼。
 *
 * 每位玩家一条平滑的展开系数：滑翔时羽展开并拍打，停下后慢慢收拢回待机姿态。
 */
public class ZechengWingsModel extends EntityModel<AbstractClientPlayer> {

    public static final ModelLayerLocation LAYER =
            new ModelLayerLocation(ResourceLocation.fromNamespaceAndPath("blink_berserker", "zecheng_wings"), "main");

    private final ModelPart body;     // 整副羽翼的根
    private final ModelPart wingR;
    private final ModelPart wingR2;
    private final ModelPart wingL;
    private final ModelPart wingL2;

    /**
     * 每位玩家的「羽展开度」（0..1）。
     * WeakHashMap 让条目跟着玩家对象的生命周期走：玩家对象被回收后条目也随之消失。
     */
    private static final WeakHashMap<AbstractClientPlayer, Float> OPEN = new WeakHashMap<>();

    public ZechengWingsModel(ModelPart root) {
        // The lookups follow the tree built in createLayer: body sits under the root, each root
        // segment under body, and each tip under its own root segment, so a tip's rotation stacks
        // on top of its parent's.
        this.body = root.m_171324_("body");
        this.wingR = body.m_171324_("wing_right");
        this.wingR2 = wingR.m_171324_("wing_right_tip");
        this.wingL = body.m_171324_("wing_left");
        this.wingL2 = wingL.m_171324_("wing_left_tip");
    }

    public static LayerDefinition createLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_();

        // Body has an empty cube list and only groups the wing segments, which gives rendering a
        // single part to start from.
        PartDefinition body = root.m_171599_("body",
                CubeListBuilder.m_171558_(), PartPose.f_171404_);

        // 羽根位于纹理 v=32，羽尖位于 v=40
        PartDefinition wr = body.m_171599_("wing_right",
                CubeListBuilder.m_171558_().m_171514_(0, 32).m_171481_(-10.0F, -0.5F, -3.0F, 10.0F, 1.0F, 6.0F),
                PartPose.m_171419_(-4.0F, 2.0F, 1.0F));
        // The right tip is offset -10 along X, the full width of the right root cube spanning x
        // from -10 to 0, so the tip hinges at the root's outer end.
        wr.m_171599_("wing_right_tip",
                CubeListBuilder.m_171558_().m_171514_(0, 40).m_171481_(-10.0F, -0.5F, -3.0F, 10.0F, 1.0F, 6.0F),
                PartPose.m_171419_(-10.0F, 0.0F, 0.0F));
        // The left side mirrors the right: its cubes span x from 0 to 10 instead of -10 to 0, its
        // pivot sits at +4 instead of -4, and its tip offset is +10.
        PartDefinition wl = body.m_171599_("wing_left",
                CubeListBuilder.m_171558_().m_171480_().m_171514_(0, 32).m_171481_(0.0F, -0.5F, -3.0F, 10.0F, 1.0F, 6.0F),
                PartPose.m_171419_(4.0F, 2.0F, 1.0F));
        wl.m_171599_("wing_left_tip",
                CubeListBuilder.m_171558_().m_171480_().m_171514_(0, 40).m_171481_(0.0F, -0.5F, -3.0F, 10.0F, 1.0F, 6.0F),
                PartPose.m_171419_(10.0F, 0.0F, 0.0F));

        // The texture is 64x64; the root cubes read from v=32 and the tips from v=40 within it.
        return LayerDefinition.m_171565_(mesh, 64, 64);
    }

    @Override
    public void m_6973_(AbstractClientPlayer entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        // 平滑追向「羽是否开着」（每位玩家独立）
        float target = entity.m_21255_() ? 1.0F : 0.0F;
        // A player seen for the first time starts at the target, so the wings appear already open
        // or closed instead of sweeping in from some default.
        float cur = OPEN.getOrDefault(entity, target);
        // Each call closes 16% of the remaining gap, e.g. from 0 toward 1 it gives 0.16, then
        // 0.2944, then about 0.407; the rate is per call, so the speed follows how often this
        // method runs.
        cur += (target - cur) * 0.16F;
        // Snapping within 0.001 stops the value creeping toward the target without end and lets it
        // settle on exactly 0 or 1, where the blend below becomes purely idle or purely flight.
        if (Math.abs(target - cur) < 0.001F) cur = target;
        OPEN.put(entity, cur);
        float o = cur;

        // 待机：羽根、羽尖随慢正弦轻微摆动
        float slow = Mth.m_14031_(ageInTicks * 0.05F);
        // Idle angles swing around fixed centers, e.g. lazyRoot = 0.12 + 0.15 * slow, so slow = 1
        // gives 0.27 and slow = -1 gives -0.03.
        float lazyRoot = 0.12F + 0.15F * slow;
        float snapRoot = 0.44F + 0.10F * slow;
        float lazyTip  = -0.1F + 0.20F * slow;
        float lazyTipY = 0.34F + 0.12F * slow;
        float tightX   = -0.06F, flapX = -0.12F;

        // 飞行：powered 时快拍大幅，否则缓拍小幅
        boolean fast = WingFlightClient.powered(entity);
        // Powered flight multiplies the age by 0.42 instead of 0.25 for a faster wave and uses
        // amplitude 0.82 instead of 0.6.
        float wf = Mth.m_14031_(ageInTicks * (fast ? 0.42F : 0.25F));
        float flapAmp = fast ? 0.82F : 0.6F;
        float flapRoot = 0.35F + flapAmp * wf;
        float flapY    = fast ? 0.44F : 0.5F;
        // The tip swings against the root: with fast and wf = 1 the root Z is 0.35 + 0.82 = 1.17
        // while the tip Z is 0.20 - 0.77 = -0.57.
        float flapTZ   = 0.20F - (flapAmp - 0.05F) * wf;
        float flapTY   = 0.45F;

        // Each angle is (1 - o) * idle + o * flight, so o = 0.5 lands halfway between the poses;
        // the tips have no X term and keep whatever X they already hold.
        wingR.f_104205_  = (lazyRoot * (1 - o) + flapRoot * o);
        wingL.f_104205_  = -wingR.f_104205_;
        wingR.f_104204_  = (snapRoot * (1 - o) + flapY    * o);
        wingL.f_104204_  = -wingR.f_104204_;
        wingR.f_104203_  = (tightX   * (1 - o) + flapX    * o);
        wingL.f_104203_  = wingR.f_104203_;
        wingR2.f_104205_ = (lazyTip  * (1 - o) + flapTZ   * o);
        wingL2.f_104205_ = -wingR2.f_104205_;
        wingR2.f_104204_ = (lazyTipY * (1 - o) + flapTY   * o);
        wingL2.f_104204_ = -wingR2.f_104204_;
    }

    public void m_7695_(PoseStack poseStack, VertexConsumer buffer, int packedLight, int packedOverlay, float red, float green, float blue, float alpha) {
        // 只渲染以 body 为根的整副羽翼
        body.m_104306_(poseStack, buffer, packedLight, packedOverlay, red, green, blue, alpha);
    }
}
