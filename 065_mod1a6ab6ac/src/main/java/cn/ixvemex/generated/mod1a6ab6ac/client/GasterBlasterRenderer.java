/*
 * Draws the blaster entity through GasterBlasterModel. Each frame it scales the pose by the
 * entity's scale and turns it by the interpolated yaw and pitch. It then runs the model animation
 * with a partial-tick age and tints the model with the entity's alpha and kind color. It draws
 * inside its own push/pop, so the transforms do not leak into the parent render call.
 */
package cn.ixvemex.generated.mod1a6ab6ac.client;

import cn.ixvemex.generated.mod1a6ab6ac.entity.GasterBlasterEntity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

/** 按 {@link GasterBlasterModel} 渲染实体；按实体缩放整体放大，并按实体朝向旋转。 */
public class GasterBlasterRenderer extends EntityRenderer<GasterBlasterEntity> {

    private static final ResourceLocation TEXTURE =
            ResourceLocation.fromNamespaceAndPath("mod_1a6ab6ac", "textures/entity/gaster_blaster.png");

    private final GasterBlasterModel model;

    public GasterBlasterRenderer(EntityRendererProvider.Context context) {
        super(context);
        // Baking needs the layer definition that KnifeClientEntities registers under the same
        // LAYER_LOCATION.
        this.model = new GasterBlasterModel(context.bakeLayer(GasterBlasterModel.LAYER_LOCATION));
    }

    @Override
    public void render(GasterBlasterEntity entity, float yaw, float partialTick, PoseStack poseStack,
                       MultiBufferSource bufferSource, int packedLight) {
        poseStack.pushPose();
        float s = entity.getScale();
        // 等比放大前按缩放量整体下移
        poseStack.translate(0.0D, -0.45D * (s - 1.0D), 0.0D);
        poseStack.scale(s, s, s);
        // 按插值后的偏航/俯仰朝向
        poseStack.mulPose(Axis.YP.rotationDegrees(Mth.lerp(partialTick, entity.yRotO, entity.getYRot()) - 180.0F));
        poseStack.mulPose(Axis.XP.rotationDegrees(-Mth.lerp(partialTick, entity.xRotO, entity.getXRot())));
        model.prepareMobModel(entity, 0.0F, 0.0F, partialTick);
        // Adding partialTick to tickCount keeps the sway and jaw motion continuous between ticks.
        model.setupAnim(entity, 0.0F, 0.0F, entity.tickCount + partialTick, 0.0F, 0.0F);
        // 透明度取自实体，颜色取自种类色调
        int argb = (entity.getAlpha() << 24) | entity.kindTint();
        model.renderToBuffer(poseStack, bufferSource.getBuffer(model.renderType(TEXTURE)),
                packedLight, OverlayTexture.NO_OVERLAY, argb);
        // The pose is popped before the parent render, so the parent draws with the unscaled,
        // unrotated pose.
        poseStack.popPose();
        super.render(entity, yaw, partialTick, poseStack, bufferSource, packedLight);
    }

    @Override
    public ResourceLocation getTextureLocation(GasterBlasterEntity entity) {
        return TEXTURE;
    }
}
