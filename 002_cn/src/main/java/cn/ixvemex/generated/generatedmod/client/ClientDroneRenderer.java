/*
 * Renders drones through the shared GeckoLib model at 0.8 scale with a 0.35 shadow radius. It
 * keeps the drone brightly lit and applies only a yaw rotation, offset by 90°. Before GeckoLib's
 * own pre-render setup, it lifts the whole model 0.25 blocks.
 */
package cn.ixvemex.generated.generatedmod.client;

import cn.ixvemex.generated.generatedmod.DroneEntity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.renderer.GeoEntityRenderer;

public final class ClientDroneRenderer extends GeoEntityRenderer<DroneEntity> {
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("generated_mod", "textures/entity/texture.png");

    public ClientDroneRenderer(EntityRendererProvider.Context context) {
        super(context, ClientDroneModel.INSTANCE);
        withScale(0.8F);
        this.shadowRadius = 0.35F;
    }

    @Override
    public ResourceLocation getTextureLocation(DroneEntity entity) { return TEXTURE; }

    @Override
    protected int getBlockLightLevel(DroneEntity entity, BlockPos pos) {
        // Block light never drops below 12. For example, a drone in block light 3 renders at 12,
        // while one in light 15 stays at 15.
        return Math.max(12, super.getBlockLightLevel(entity, pos));
    }

    @Override
    protected void applyRotations(DroneEntity entity, PoseStack poseStack, float ageInTicks, float rotationYaw, float partialTick, float nativeScale) {
        // The parent's rotation code is replaced entirely and super is not called, so only this
        // yaw turn is applied. A yaw of 0 gives a 90° turn.
        poseStack.mulPose(Axis.YP.rotationDegrees(90.0F - rotationYaw));
    }

    @Override
    public void preRender(PoseStack poseStack, DroneEntity animatable, BakedGeoModel model,
                          MultiBufferSource bufferSource, VertexConsumer buffer, boolean isReRender,
                          float partialTick, int packedLight, int packedOverlay, int colour) {
        // The lift is applied before super.preRender, so it carries into everything drawn after it
        // in this pose.
        poseStack.translate(0.0F, 0.25F, 0.0F);
        super.preRender(poseStack, animatable, model, bufferSource, buffer, isReRender, partialTick,
                packedLight, packedOverlay, colour);
    }
}
