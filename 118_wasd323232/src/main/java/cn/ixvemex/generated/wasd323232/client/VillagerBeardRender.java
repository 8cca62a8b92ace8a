/*
 * Draws the beard overlay texture over the head of a CryingFaceVillagerModel, enlarged by 4%
 * around the head's centre height so the overlay sits just outside the head surface and follows
 * its pose.
 */
package cn.ixvemex.generated.wasd323232.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;

public final class VillagerBeardRender {
    private static final ResourceLocation BEARD_OVERLAY = ResourceLocation.fromNamespaceAndPath("villager_vehicle",
            "textures/entity/beard_overlay.png");
    private static final float HEAD_CENTER_Y = -0.3125F;
    private static final float OVERLAY_SCALE = 1.04F;

    private VillagerBeardRender() {
    }

    public static void render(CryingFaceVillagerModel model, PoseStack poseStack, MultiBufferSource bufferSource,
            int packedLight) {
        poseStack.pushPose();
        // Translating, scaling and translating back scales about y = -0.3125 instead of the
        // origin. Applied to a vertex at y = 0, this gives 0.3125, then 0.325, then 0.0125, while
        // a vertex at -0.3125 stays fixed.
        poseStack.translate(0.0F, HEAD_CENTER_Y, 0.0F);
        poseStack.scale(OVERLAY_SCALE, OVERLAY_SCALE, OVERLAY_SCALE);
        poseStack.translate(0.0F, -HEAD_CENTER_Y, 0.0F);
        model.getHead().render(poseStack, bufferSource.getBuffer(RenderType.entityCutoutNoCull(BEARD_OVERLAY)),
                packedLight, OverlayTexture.NO_OVERLAY);
        // Popping removes the offset and scale so later parts render at normal size.
        poseStack.popPose();
    }
}
