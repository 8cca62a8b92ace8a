/*
 * Defines the boss model as a WardenModel whose part tree is rebuilt with new boxes under the
 * parent's part names, then adds a flat textured panel on top of the normal render. layer builds
 * the mesh that the constructor bakes. m_6973_ adjusts two parts after the parent's animation has
 * run. m_7695_ renders the parent's parts first, then draws the panel in a pose transformed
 * through the part chain.
 */
package cn.ixvemex.generated.bossboss1pngbossbos.client;

import cn.ixvemex.generated.bossboss1pngbossbos.entity.MoonRainbowWarden;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.WardenModel;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.resources.ResourceLocation;

/**
 * 阶段 1 Boss 的模型：沿用 Warden 骨架（骨名被原版动画引用），
 * 另在头部位置绘制一张双面的参考贴图面片。
 */
public final class Phase1Model extends WardenModel<MoonRainbowWarden> {

    /** 模型使用的参考贴图。 */
    public static final ResourceLocation TEXTURE =
            new ResourceLocation("boss_boss_1_png_boss_bos", "textures/entity/phase1_reference.png");

    public Phase1Model() {
        super(layer().m_171564_());
    }

    /**
     * box wraps one cube list with texture offset (u, v), origin (x, y, z) and size (w, h, d), as
     * passed.
     */
    private static CubeListBuilder box(int u, int v, float x, float y, float z, float w, float h, float d) {
        return CubeListBuilder.m_171558_().m_171514_(u, v).m_171481_(x, y, z, w, h, d);
    }

    private static LayerDefinition layer() {
        MeshDefinition mesh = new MeshDefinition();
        // Arms hang from body and legs from bone, so the legs do not inherit body's pose while
        // head and arms do.
        PartDefinition bone = mesh.m_171576_().m_171599_("bone", CubeListBuilder.m_171558_(),
                PartPose.m_171419_(0.0F, 24.0F, 0.0F));
        PartDefinition body = bone.m_171599_("body", box(0, 0, -9.0F, -10.0F, -4.0F, 18.0F, 21.0F, 8.0F),
                PartPose.m_171419_(0.0F, -24.0F, 0.0F));
        PartDefinition head = body.m_171599_("head", box(0, 32, -8.0F, -16.0F, -6.0F, 16.0F, 16.0F, 12.0F),
                PartPose.m_171419_(0.0F, -10.0F, 0.0F));
        // 原版动画需要的骨骼，此处不带方块
        head.m_171599_("right_tendril", CubeListBuilder.m_171558_(), PartPose.f_171404_);
        head.m_171599_("left_tendril", CubeListBuilder.m_171558_(), PartPose.f_171404_);
        body.m_171599_("right_arm", box(56, 0, -4.0F, 0.0F, -4.0F, 8.0F, 28.0F, 8.0F),
                PartPose.m_171419_(-13.0F, -10.0F, 0.0F));
        body.m_171599_("left_arm", box(56, 38, -4.0F, 0.0F, -4.0F, 8.0F, 28.0F, 8.0F),
                PartPose.m_171419_(13.0F, -10.0F, 0.0F));
        body.m_171599_("right_ribcage", CubeListBuilder.m_171558_(), PartPose.f_171404_);
        body.m_171599_("left_ribcage", CubeListBuilder.m_171558_(), PartPose.f_171404_);
        bone.m_171599_("right_leg", box(0, 68, -3.5F, 0.0F, -3.5F, 7.0F, 13.0F, 7.0F),
                PartPose.m_171419_(-5.5F, -13.0F, 0.0F));
        bone.m_171599_("left_leg", box(32, 68, -3.5F, 0.0F, -3.5F, 7.0F, 13.0F, 7.0F),
                PartPose.m_171419_(5.5F, -13.0F, 0.0F));
        // All texture offsets above, up to (56, 38) and (32, 68), are laid out within the 128 ×
        // 128 size declared here.
        return LayerDefinition.m_171565_(mesh, 128, 128);
    }

    @Override
    public void m_6973_(MoonRainbowWarden entity, float swing, float amount, float age, float yaw, float pitch) {
        super.m_6973_(entity, swing, amount, age, yaw, pitch);
        // These run after super so they apply on top of the values it just set: f_104201_ gains 3
        // and f_104202_ loses 1 on both parts.
        f_233501_.f_104201_ += 3.0F;
        f_233499_.f_104201_ += 3.0F;
        f_233501_.f_104202_ -= 1.0F;
        f_233499_.f_104202_ -= 1.0F;
    }

    @Override
    public void m_7695_(PoseStack poseStack, VertexConsumer buffer, int packedLight, int packedOverlay, float red, float green, float blue, float alpha) {
        super.m_7695_(poseStack, buffer, packedLight, packedOverlay, red, green, blue, alpha);
        // 在头部坐标系下绘制一张 z=0 的双面贴图面片
        poseStack.m_85836_();
        // Each part transform applies on top of the previous one, from the root down the chain, so
        // the panel follows that chain; reordering these calls moves it.
        m_142109_().m_104299_(poseStack);
        f_233493_.m_104299_(poseStack);
        f_233494_.m_104299_(poseStack);
        f_233495_.m_104299_(poseStack);
        // After the division by 16 below, x ±18.5 and y −20 to −9 become ±1.156 and −1.25 to
        // −0.5625 in the final pose, at z 0.
        float halfW = 18.5F;
        float top = -20.0F;
        float belt = -9.0F;
        // 四角 (x, y, u, v)，UV 以 /1024 归一
        float[][] uv = {
                {-halfW, top, 0, 776}, {-halfW, belt, 0, 1000},
                {halfW, belt, 768, 1000},          {halfW, top, 768, 776}
        };
        // Pass 0 emits corners 0 to 3 with normal z −1, pass 1 emits them 3 to 0 with normal +1,
        // so the reversed winding gives one face toward each side; UVs span u 0 to 0.75 and v
        // about 0.758 to 0.977.
        for (int s = 0; s < 2; s++) {
            for (int i = 0; i < 4; i++) {
                // 背面四角逆序，法线反向
                float[] t = uv[s == 0 ? i : 3 - i];
                buffer.m_252986_(poseStack.m_85850_().m_252922_(), t[0] / 16.0F, t[1] / 16.0F, 0.0F)
                        .m_85950_(red, green, blue, alpha).m_7421_(t[2] / 1024.0F, t[3] / 1024.0F)
                        .m_86008_(packedOverlay).m_85969_(packedLight)
                        .m_252939_(poseStack.m_85850_().m_252943_(), 0.0F, 0.0F, s == 0 ? -1.0F : 1.0F).m_5752_();
            }
        }
        // Matches the push before the part transforms, so code rendering after this model sees the
        // pose unchanged.
        poseStack.m_85849_();
    }

}
