/*
 * Draws the crying-face overlay texture over the head of a CryingFaceVillagerModel, enlarged by 8%
 * around the head's centre height so it sits slightly outside the head and on top of the beard
 * overlay's 4% shell.
 */
package cn.ixvemex.generated.wasd323232.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;

public final class VillagerCryingFaceRender {
    private static final ResourceLocation CRYING_FACE_OVERLAY = ResourceLocation.fromNamespaceAndPath("villager_vehicle",
            "textures/entity/crying_face_overlay.png");
    private static final float HEAD_CENTER_Y = -0.3125F;
    private static final float OVERLAY_SCALE = 1.08F;

    private VillagerCryingFaceRender() {
    }

    public static void render(CryingFaceVillagerModel model, PoseStack poseStack, MultiBufferSource bufferSource,
            int packedLight) {
        poseStack.pushPose();
        // Scales about y = -0.3125 rather than the origin. Applied to a vertex at y = 0, this
        // gives 0.3125, then 0.3375, then 0.025, while a vertex at -0.3125 stays in place.
        poseStack.translate(0.0F, HEAD_CENTER_Y, 0.0F);
        poseStack.scale(OVERLAY_SCALE, OVERLAY_SCALE, OVERLAY_SCALE);
        poseStack.translate(0.0F, -HEAD_CENTER_Y, 0.0F);
        model.getHead().render(poseStack, bufferSource.getBuffer(RenderType.entityCutoutNoCull(CRYING_FACE_OVERLAY)),
                packedLight, OverlayTexture.NO_OVERLAY);
        // Popping restores the pose stack so the enlargement applies only to this overlay.
        poseStack.popPose();
    }
}
