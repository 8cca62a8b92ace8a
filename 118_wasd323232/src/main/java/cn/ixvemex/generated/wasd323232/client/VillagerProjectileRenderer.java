/*
 * Draws projectile entities from villager model parts, always full-bright and oriented by the
 * entity's yaw and pitch. A HeadBulletEntity gets only the villager head at entity-model scale.
 * Any other entity gets the whole model shrunk to 0.54. Both paths draw the same geometry twice,
 * first with the base skin and then with the plains layer.
 */
package cn.ixvemex.generated.wasd323232.client;

import cn.ixvemex.generated.wasd323232.entity.HeadBulletEntity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.model.VillagerModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

public final class VillagerProjectileRenderer extends EntityRenderer<Entity> {

    private static final ResourceLocation SKIN =
            ResourceLocation.withDefaultNamespace("textures/entity/villager/villager.png");
    private static final ResourceLocation TYPE =
            ResourceLocation.withDefaultNamespace("textures/entity/villager/type/plains.png");

    /**
     * One model instance serves every entity this renderer draws, so part poses set during one
     * call persist into the next.
     */
    private final VillagerModel<Entity> model;

    public VillagerProjectileRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.model = new VillagerModel<>(context.bakeLayer(ModelLayers.VILLAGER));
        // Shadow radius is kept small to match the small projectile.
        this.shadowRadius = 0.12F;
    }

    @Override
    public void render(Entity entity, float entityYaw, float partialTick, PoseStack poseStack,
                       MultiBufferSource buffer, int packedLight) {
        poseStack.pushPose();
        poseStack.mulPose(Axis.YP.rotationDegrees(180.0F - entityYaw));
        poseStack.mulPose(Axis.XP.rotationDegrees(entity.getXRot()));
        // The world light passed in is discarded, so the projectile looks equally bright
        // everywhere, even in darkness.
        packedLight = LightTexture.FULL_BRIGHT;

        if (entity instanceof HeadBulletEntity) {
            // Uses the same flip and 15/16 scale as a normal villager, so the head appears at full
            // size.
            poseStack.scale(-0.9375F, -0.9375F, 0.9375F);
            renderHeadOnly(poseStack, buffer, packedLight);
        } else {
            poseStack.scale(0.54F, 0.54F, 0.54F);
            poseStack.translate(0.0F, -1.45F, 0.0F);
            renderBodyOnly(poseStack, buffer, packedLight);
        }
        poseStack.popPose();
    }

    private void renderHeadOnly(PoseStack poseStack, MultiBufferSource buffer, int light) {
        // Clears any rotations left on the parts so the head draws in its rest pose.
        model.root().getAllParts().forEach(ModelPart::resetPose);
        model.hatVisible(true);
        model.getHead().render(poseStack, buffer.getBuffer(RenderType.entityCutoutNoCull(SKIN)), light, OverlayTexture.NO_OVERLAY);
        model.getHead().render(poseStack, buffer.getBuffer(RenderType.entityCutoutNoCull(TYPE)), light, OverlayTexture.NO_OVERLAY);
    }

    private void renderBodyOnly(PoseStack poseStack, MultiBufferSource buffer, int light) {
        model.hatVisible(true);
        model.root().render(poseStack, buffer.getBuffer(RenderType.entityCutoutNoCull(SKIN)), light, OverlayTexture.NO_OVERLAY);
        model.root().render(poseStack, buffer.getBuffer(RenderType.entityCutoutNoCull(TYPE)), light, OverlayTexture.NO_OVERLAY);
    }

    @Override
    public ResourceLocation getTextureLocation(Entity entity) {
        // Only reports the skin; render binds both of its textures itself and does not use this
        // value.
        return SKIN;
    }
}
