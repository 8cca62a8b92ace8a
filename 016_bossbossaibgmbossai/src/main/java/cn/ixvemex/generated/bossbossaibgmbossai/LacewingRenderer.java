/*
 * Draws a lacewing from LightRender shapes, 0.2 blocks above its feet: a small core, then a
 * mirrored pair of wings turned to its yaw. Colours come from the entity's id, so lacewings differ
 * from one another, and each side's wing uses its own index, id - 1 or id + 1.
 */
package cn.ixvemex.generated.bossbossaibgmbossai;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

/**
 * A small glowing body with two wings that flap in flight and fold while it rests.
 */
public class LacewingRenderer extends EntityRenderer<PrismaticLacewingEntity> {
    private static final ResourceLocation WING = GeneratedMod.id("textures/entity/prismatic_lacewing.png");

    public LacewingRenderer(EntityRendererProvider.Context context) {
        super(context);
        shadowRadius = 0.15F;
    }

    @Override
    public ResourceLocation getTextureLocation(PrismaticLacewingEntity entity) {
        return WING;
    }

    @Override
    public void render(PrismaticLacewingEntity entity, float yaw, float delta, PoseStack poseStack, MultiBufferSource buffers, int light) {
        poseStack.pushPose();
        float age = entity.tickCount + delta;
        poseStack.translate(0D, 0.2D, 0D);
        LightRender.core(poseStack, buffers, 0.08D, LightRender.color(entity.getId()));
        poseStack.mulPose(Axis.YP.rotationDegrees(-yaw));
        // Resting folds the wings to a fixed 0.05; in flight the flex swings from 0 to 0.3, one
        // beat about every 2π/0.9 ≈ 7 ticks.
        float flex = entity.resting() ? 0.05F : 0.15F + (float) Math.sin(age * 0.9D) * 0.15F;
        for (int side : new int[] {-1, 1}) {
            poseStack.pushPose();
            // Scaling x by -1 mirrors the single wing onto the other side; the push and pop keep
            // it from carrying over.
            poseStack.scale(side, 1F, 1F);
            LightRender.wing(poseStack, buffers, WING, 0.35F, 0.3F, LightRender.color(entity.getId() + side), 210, flex);
            poseStack.popPose();
        }
        poseStack.popPose();
        super.render(entity, yaw, delta, poseStack, buffers, light);
    }
}
