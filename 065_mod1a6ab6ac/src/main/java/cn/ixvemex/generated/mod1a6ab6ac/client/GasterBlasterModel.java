/*
 * Builds and animates a skull-shaped entity model: a head part with a child jaw part, textured
 * from a 64×64 image. createBodyLayer builds the mesh, which is registered and baked under
 * LAYER_LOCATION. The constructor then looks up "head" and its child "jaw" by name, so those names
 * must match the mesh. Each frame setupAnim sets the head's roll and the jaw's opening angle from
 * the entity's state and progress, and renderToBuffer draws the whole tree from the root.
 */
package cn.ixvemex.generated.mod1a6ab6ac.client;

import cn.ixvemex.generated.mod1a6ab6ac.entity.GasterBlasterEntity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

/**
 * 程序化牛颅模型：头部（含角）+ 可张合的下巴，纹理为 64×64。
 */
public class GasterBlasterModel extends EntityModel<GasterBlasterEntity> {

    /**
     * Layer key shared by the layer registration in KnifeClientEntities and the bakeLayer call in
     * GasterBlasterRenderer.
     */
    public static final ModelLayerLocation LAYER_LOCATION = new ModelLayerLocation(
            ResourceLocation.fromNamespaceAndPath("mod_1a6ab6ac", "gaster_blaster"), "main");

    private final ModelPart root;
    private final ModelPart head;
    private final ModelPart jaw;

    public GasterBlasterModel(ModelPart root) {
        // The translucent render type lets the alpha byte that the renderer packs into the color
        // argument fade the model.
        super(RenderType::entityTranslucent);
        this.root = root;
        this.head = root.getChild("head");
        // The jaw is a child of the head, so it inherits the head's offset and sway on top of its
        // own pitch.
        this.jaw = head.getChild("jaw");
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();

        // 头部：颅顶、前突、后凸与左右两角
        PartDefinition head = root.addOrReplaceChild("head", CubeListBuilder.create()
                .texOffs(0, 0).addBox(-5.0F, -8.0F, -2.0F, 10.0F, 9.0F, 10.0F)   // 颅顶
                .texOffs(0, 20).addBox(-4.0F, -6.5F, -10.0F, 8.0F, 6.0F, 8.0F)   // 前突
                .texOffs(26, 0).addBox(-3.0F, -11.0F, 3.0F, 6.0F, 4.0F, 5.0F)    // 后凸
                .texOffs(26, 12).addBox(-7.5F, -13.0F, 1.0F, 2.0F, 6.0F, 2.0F)   // 角·左
                .texOffs(26, 12).addBox(5.5F, -13.0F, 1.0F, 2.0F, 6.0F, 2.0F)    // 角·右
                .texOffs(34, 20).addBox(-7.5F, -13.0F, -1.0F, 2.0F, 2.0F, 2.0F)  // 角尖·左
                .texOffs(34, 20).addBox(5.5F, -13.0F, -1.0F, 2.0F, 2.0F, 2.0F),  // 角尖·右
                PartPose.offset(0.0F, 16.0F, 0.0F));

        // 下巴：挂在头部下方，绕自身枢轴张合
        head.addOrReplaceChild("jaw", CubeListBuilder.create()
                .texOffs(0, 34).addBox(-4.0F, 0.0F, -9.0F, 8.0F, 4.0F, 8.0F),    // 下巴
                PartPose.offset(0.0F, -1.0F, -2.0F));

        // The texture size is 64×64, and every texOffs region above has to fit inside it.
        return LayerDefinition.create(mesh, 64, 64);
    }

    /**
     * ageInTicks drives all motion and the other numeric arguments are ignored. The head rolls
     * ±0.04 rad with a period of about 126 ticks (2π/0.05). At rest the jaw idles between 0.02 and
     * 0.10 rad with a period of about 52 ticks (2π/0.12).
     */
    @Override
    public void setupAnim(GasterBlasterEntity blaster, float limbSwing, float limbSwingAmount,
                          float ageInTicks, float netHeadYaw, float headPitch) {
        // 头部轻晃
        head.zRot = Mth.sin(ageInTicks * 0.05F) * 0.04F;
        // 下巴按状态/蓄力进度张合
        float open = 0.06F + 0.04F * Mth.sin(ageInTicks * 0.12F);
        // A null entity keeps the idle jaw. Otherwise the state picks the angle. State 1 opens
        // with progress, for example progress 0.5 gives 0.15 + 0.25 = 0.4 rad. State 2 fixes it
        // wide at 1.15 rad, and state 3 holds it at 0.3 rad.
        if (blaster != null) {
            switch (blaster.getState()) {
                case 1 -> open = 0.15F + blaster.getProgress() * 0.5F;
                case 2 -> open = 1.15F;
                case 3 -> open = 0.3F;
                default -> { /* 其余状态保持轻微呼吸 */ }
            }
        }
        // The angle is written as the jaw's x rotation in radians and replaces last frame's value.
        jaw.xRot = open;
    }

    public void renderToBuffer(PoseStack poseStack, VertexConsumer buffer, int packedLight,
                               int packedOverlay, int color) {
        // One render call on the root draws the head and the jaw, with color as packed ARGB.
        root.render(poseStack, buffer, packedLight, packedOverlay, color);
    }
}
