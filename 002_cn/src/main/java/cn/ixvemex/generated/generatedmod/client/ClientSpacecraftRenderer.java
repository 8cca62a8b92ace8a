/*
 * GeckoLib entity renderer for the spacecraft, built on the shared model instance. It draws at
 * twice the base size with a 1.5-block shadow, applies only a yaw turn in place of the default
 * rotation step, and lifts the model slightly before the base pre-render runs.
 */
package cn.ixvemex.generated.generatedmod.client;

import cn.ixvemex.generated.generatedmod.SpacecraftEntity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.renderer.GeoEntityRenderer;

public final class ClientSpacecraftRenderer extends GeoEntityRenderer<SpacecraftEntity> {
    private static final ResourceLocation TEXTURE =
            ResourceLocation.fromNamespaceAndPath("generated_mod", "textures/entity/spaceship.png");

    public ClientSpacecraftRenderer(EntityRendererProvider.Context context) {
        super(context, ClientSpacecraftModel.INSTANCE);
        withScale(2.0F);
        this.shadowRadius = 1.5F;
    }

    @Override
    public ResourceLocation getTextureLocation(SpacecraftEntity animatable) {
        return TEXTURE;
    }

    @Override
    protected void applyRotations(SpacecraftEntity entity, PoseStack poseStack, float ageInTicks,
                                  float rotationYaw, float partialTick, float nativeScale) {
        // rotLerp interpolates along the shortest arc. Example: previous yaw 350, current yaw 10
        // and partial 0.5 give 0 (that is, 360), with no spin through 180.
        float y = Mth.rotLerp(partialTick, entity.yRotO, entity.getYRot());

        // 180 minus the yaw turns the model to match the entity's facing. No pitch or roll is
        // applied here.
        poseStack.mulPose(Axis.YP.rotationDegrees(180.0F - y));
    }

    @Override
    public void preRender(PoseStack poseStack, SpacecraftEntity animatable, BakedGeoModel model,
                          MultiBufferSource bufferSource, VertexConsumer buffer, boolean isReRender,
                          float partialTick, int packedLight, int packedOverlay, int colour) {
        // Applied before super.preRender so the lift of 0.05 blocks carries through to the whole
        // model.
        poseStack.translate(0.0F, 0.05F, 0.0F);
        super.preRender(poseStack, animatable, model, bufferSource, buffer, isReRender, partialTick,
                packedLight, packedOverlay, colour);
    }
}
