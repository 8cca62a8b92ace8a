/*
 * Draws an armed-outfit overlay texture over the hat, body and arms of a CryingFaceVillagerModel,
 * using the model's current pose so the overlay moves with it. Each part is looked up by name and
 * skipped if the model lacks it.
 */
package cn.ixvemex.generated.wasd323232.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;

public final class VillagerArmedOutfitRender {
    private static final ResourceLocation ARMED_OVERLAY = ResourceLocation.fromNamespaceAndPath("villager_vehicle",
            "textures/entity/armed_villager_overlay.png");
    private static final float SLEEVE_SCALE = 1.06f;

    private VillagerArmedOutfitRender() {
    }

    public static void render(CryingFaceVillagerModel model, PoseStack poseStack, MultiBufferSource bufferSource,
            int packedLight) {
        // One cutout buffer with no back-face culling is shared by every overlay part.
        VertexConsumer buffer = bufferSource.getBuffer(RenderType.entityCutoutNoCull(ARMED_OVERLAY));
        ModelPart head = model.getHead();
        if (head.hasChild("hat")) {
            ModelPart hat = head.getChild("hat");
            // The hat rim is hidden while the overlay is drawn, then restored.
            boolean rimWasVisible = true;
            if (hat.hasChild("hat_rim")) {
                ModelPart rim = hat.getChild("hat_rim");
                // Saving the earlier value means a rim that was already hidden stays hidden
                // afterwards, instead of being forced visible.
                rimWasVisible = rim.visible;
                rim.visible = false;
            }
            hat.render(poseStack, buffer, packedLight, OverlayTexture.NO_OVERLAY);
            if (hat.hasChild("hat_rim")) {
                hat.getChild("hat_rim").visible = rimWasVisible;
            }
        }
        if (model.root().hasChild("body")) {
            model.root().getChild("body").render(poseStack, buffer, packedLight, OverlayTexture.NO_OVERLAY);
        }
        if (model.root().hasChild("arms")) {
            ModelPart arms = model.root().getChild("arms");
            poseStack.pushPose();
            // The arms are scaled by 1.06 about the current pose origin so the sleeves sit just
            // outside the arm surfaces; push and pop keep this scale from affecting later
            // rendering.
            poseStack.scale(SLEEVE_SCALE, SLEEVE_SCALE, SLEEVE_SCALE);
            arms.render(poseStack, buffer, packedLight, OverlayTexture.NO_OVERLAY);
            poseStack.popPose();
        }
    }
}
