/*
 * Draws the Empress wholly from LightRender shapes rather than a model, 1.6 blocks above her feet.
 * First comes a core whose colour depends on dayForm, then a ring laid down before the yaw turn,
 * then two mirrored pairs of wings that turn with her. The pose is popped back before
 * super.render, so the base renderer sees the stack as it was passed in.
 */
package cn.ixvemex.generated.bossbossaibgmbossai;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

/**
 * The Empress as light: a glowing core, a halo and two pairs of rainbow wings that beat slowly.
 */
public class EmpressRenderer extends EntityRenderer<EmpressEntity> {
    private static final ResourceLocation WING = GeneratedMod.id("textures/entity/empress_wing.png");

    public EmpressRenderer(EntityRendererProvider.Context context) {
        super(context);
        shadowRadius = 0.8F;
    }

    @Override
    public ResourceLocation getTextureLocation(EmpressEntity entity) {
        return WING;
    }

    @Override
    public void render(EmpressEntity entity, float yaw, float delta, PoseStack poseStack, MultiBufferSource buffers, int light) {
        poseStack.pushPose();
        float age = entity.tickCount + delta;
        poseStack.translate(0D, 1.6D, 0D);
        LightRender.core(poseStack, buffers, 0.45D, entity.dayForm() ? 0xFFE781 : 0xFFF4FF);
        LightRender.ring(poseStack, buffers, 0.55D, 1.0D, 0.06D, 0xFFF4DC, 200);
        // Rotating after the core and the ring means only the wings follow the entity's yaw.
        poseStack.mulPose(Axis.YP.rotationDegrees(-yaw));
        // Wing flex swings between 0.2 and 0.6, one full beat about every 2π/0.12 ≈ 52 ticks.
        float flex = 0.4F + (float) Math.sin(age * 0.12D) * 0.2F;
        for (int side : new int[] {-1, 1}) {
            poseStack.pushPose();
            // Scaling x by side (-1 or 1) mirrors the same wing onto each side; the inner push and
            // pop keep the mirror from carrying over to the next side.
            poseStack.scale(side, 1F, 1F);
            // Colour indices are side + 2 (1 and 3) for the upper pair and side + 5 (4 and 6) for
            // the lower pair, which sits 0.9 below.
            LightRender.wing(poseStack, buffers, WING, 1.8F, 1.4F, LightRender.color(side + 2), 200, flex);
            poseStack.translate(0D, -0.9D, 0D);
            LightRender.wing(poseStack, buffers, WING, 1.2F, 0.9F, LightRender.color(side + 5), 170, flex);
            poseStack.popPose();
        }
        poseStack.popPose();
        super.render(entity, yaw, delta, poseStack, buffers, light);
    }
}
