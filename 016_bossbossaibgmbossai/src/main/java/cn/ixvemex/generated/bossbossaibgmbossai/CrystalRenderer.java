/*
 * Draws the light crystal entity with LightRender helpers: a ground ring, a bobbing and spinning
 * six-sided double pyramid, and a central beam. It then calls the base renderer.
 */
package cn.ixvemex.generated.bossbossaibgmbossai;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

public class CrystalRenderer extends EntityRenderer<LightCrystalEntity> {
    public CrystalRenderer(EntityRendererProvider.Context context) {
        super(context);
        shadowRadius = 0.6F;
    }

    @Override
    public ResourceLocation getTextureLocation(LightCrystalEntity entity) {
        return GeneratedMod.id("textures/item/prismatic_shard.png");
    }

    @Override
    public void render(LightCrystalEntity entity, float yaw, float delta, PoseStack poseStack, MultiBufferSource buffers, int light) {
        poseStack.pushPose();
        // Adding the partial tick smooths motion between ticks. The bob period is 2π/0.05 ≈ 126
        // ticks with amplitude 0.12, and the spin of 1.5° per tick makes one turn every 240 ticks.
        float age = entity.tickCount + delta;
        // Drawn before the translate and rotation, so the ring stays at the entity's base and does
        // not bob or spin.
        LightRender.ring(poseStack, buffers, 1.25D, 0.04D, 0.15D, 0xFFFFFFFF, 170);
        poseStack.translate(0D, 1.50D + Math.sin(age * 0.05D) * 0.12D, 0D);
        poseStack.mulPose(Axis.YP.rotationDegrees(age * 1.5F));
        VertexConsumer consumer = buffers.getBuffer(RenderType.lightning());
        for (int i = 0; i < 6; i++) {
            // Six 60° slices: slice i spans πi/3 to π(i+1)/3 on a circle of radius 0.64.
            double a0 = Math.PI * i / 3.0D, a1 = Math.PI * (i + 1) / 3.0D;
            double r = 0.64D;
            double[] p0 = {Math.cos(a0) * r, 0D, Math.sin(a0) * r}, p1 = {Math.cos(a1) * r, 0D, Math.sin(a1) * r};
            // Both far corners are the same apex, so each quad is a triangle. The upper face
            // reaches 1.35 up, and the lower face reaches 1.15 down with reversed edge order and a
            // color two steps on.
            LightRender.quad(consumer, poseStack, p0, p1, new double[]{0D, 1.35D, 0D}, new double[]{0D, 1.35D, 0D}, LightRender.color(i), 185);
            LightRender.quad(consumer, poseStack, p1, p0, new double[]{0D, -1.15D, 0D}, new double[]{0D, -1.15D, 0D}, LightRender.color(i + 2), 170);
        }
        LightRender.beam(poseStack, buffers, 0.12D, 0.60D, 0xFFFFFF, 230);
        // The pose is popped before super.render so the base renderer sees the untransformed pose.
        poseStack.popPose();
        super.render(entity, yaw, delta, poseStack, buffers, light);
    }
}
