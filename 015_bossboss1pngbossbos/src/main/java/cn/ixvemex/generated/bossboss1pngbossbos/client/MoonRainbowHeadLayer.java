/*
 * Draws an extra head mesh on players whose head slot holds a MoonRainbowHeadItem, skipping those
 * for which m_20145_ is true. The mesh is baked once into a static part. Each render pushes the
 * pose, applies the player head's transform so the mesh turns with the head, scales it down, draws
 * it full-bright with the phase-two warden texture, then pops the pose.
 */
package cn.ixvemex.generated.bossboss1pngbossbos.client;

import cn.ixvemex.generated.bossboss1pngbossbos.item.MoonRainbowHeadItem;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.entity.EquipmentSlot;

public final class MoonRainbowHeadLayer extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {
    /**
     * Built at class load and shared by every layer instance, so the mesh is baked only once.
     */
    private static final ModelPart HEAD = buildHead();

    public MoonRainbowHeadLayer(RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> parent) {
        super(parent);
    }

    @Override
    public void m_6494_(PoseStack pose, MultiBufferSource buffer, int light, AbstractClientPlayer player,
            float walkSpeed, float limbSwingAmount, float age, float limbAngle, float headYaw, float headPitch) {
        if (!(player.m_6844_(EquipmentSlot.HEAD).m_41720_() instanceof MoonRainbowHeadItem) || player.m_20145_())
            return;

        ModelPart playerHead = m_117386_().f_102808_;
        pose.m_85836_();
        // The push keeps this offset and the scale from leaking into later layers; the -1/64 Y
        // shift is applied before the head transform.
        pose.m_85837_(0.0D, -1.0D / 64.0D, 0.0D);
        playerHead.m_104299_(pose);

        // Shrink the custom head mesh to sit on the player's head.
        pose.m_85841_(0.52F, 0.52F, 0.52F);

        VertexConsumer consumer = buffer.m_6299_(RenderType.m_110446_(Phase2Model.TEXTURE));
        // 15728880 is the maximum packed light, so the mesh ignores world lighting; colour and
        // alpha all stay 1.
        HEAD.m_104306_(pose, consumer, 15728880, OverlayTexture.f_118083_, 1.0F, 1.0F, 1.0F, 1.0F);
        pose.m_85849_();
    }

    private static ModelPart buildHead() {
        MeshDefinition mesh = new MeshDefinition();
        mesh.m_171576_().m_171599_("head",
                CubeListBuilder.m_171558_().m_171514_(0, 32)
                        .m_171481_(-8.0F, -16.0F, -5.0F, 16.0F, 16.0F, 10.0F),
                PartPose.f_171404_);
        // One 16×16×10 box with UVs starting at (0, 32) on a 128×128 texture; after the 0.52 scale
        // it is about 8.3 units wide.
        return LayerDefinition.m_171565_(mesh, 128, 128).m_171564_().m_171324_("head");
    }
}
