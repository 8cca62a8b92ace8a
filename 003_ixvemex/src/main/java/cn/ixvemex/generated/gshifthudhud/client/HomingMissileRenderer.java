/*
 * Draws a homing missile entity from coloured quads alone, with no texture sampling. render turns
 * the pose stack to the missile's interpolated yaw and pitch. It then draws a body and a pair of
 * crossed fins into the lightning buffer: a smaller cyan-white set for funnel missiles and a
 * larger orange set otherwise. drawBody and drawFins only work out corner positions, and quad
 * writes each four vertices in one colour.
 */
package cn.ixvemex.generated.gshifthudhud.client;

import cn.ixvemex.generated.gshifthudhud.entity.HomingMissileEntity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

/** 纯程序体渲染，不读取外部图片。 */
public final class HomingMissileRenderer extends EntityRenderer<HomingMissileEntity> {
    private static final ResourceLocation UNUSED_TEXTURE = ResourceLocation.fromNamespaceAndPath("minecraft", "textures/misc/white.png");

    public HomingMissileRenderer(EntityRendererProvider.Context context) {
        super(context);
        // A zero radius turns off the ground shadow for the missile.
        this.shadowRadius = 0.0f;
    }

    @Override
    public void render(HomingMissileEntity entity, float yaw, float partialTicks, PoseStack poseStack,
                       MultiBufferSource bufferSource, int packedLight) {
        poseStack.pushPose();
        // Blending the previous and current rotation by partialTicks keeps the missile turning
        // smoothly between ticks.
        float renderYaw = Mth.lerp(partialTicks, entity.yRotO, entity.getYRot());
        float renderPitch = Mth.lerp(partialTicks, entity.xRotO, entity.getXRot());
        poseStack.mulPose(Axis.YP.rotationDegrees(renderYaw));
        // Pitch is applied with its sign flipped, about the X axis of the frame that has already
        // been yawed.
        poseStack.mulPose(Axis.XP.rotationDegrees(-renderPitch));
        VertexConsumer lines = bufferSource.getBuffer(RenderType.lightning());
        PoseStack.Pose pose = poseStack.last();
        if (entity.isFunnel()) {
            drawBody(lines, pose, 90, 235, 255, 235, 0.22f, 1.15f);
            drawFins(lines, pose, 205, 255, 255, 210, 0.42f, 0.72f);
        } else {
            drawBody(lines, pose, 255, 224, 174, 245, 0.27f, 1.45f);
            drawFins(lines, pose, 255, 116, 38, 220, 0.52f, 0.88f);
        }
        // Popping before super.render leaves the pose stack as the caller passed it.
        poseStack.popPose();
        super.render(entity, yaw, partialTicks, poseStack, bufferSource, packedLight);
    }

    /**
     * Builds the four side faces of a square prism along Z, from -halfLength to a fixed front at
     * 0.12, with no end caps. For the regular missile, radius 0.27 and halfLength 1.45 give a body
     * 0.54 wide and 1.57 long.
     */
    private static void drawBody(VertexConsumer buffer, PoseStack.Pose pose, int red, int green, int blue, int alpha,
                                 float radius, float halfLength) {
        float front = 0.12f;
        quad(buffer, pose, -radius, -radius, -halfLength, radius, -radius, -halfLength,
                radius, -radius, front, -radius, -radius, front, red, green, blue, alpha);
        quad(buffer, pose, radius, radius, -halfLength, -radius, radius, -halfLength,
                -radius, radius, front, radius, radius, front, red, green, blue, alpha);
        quad(buffer, pose, -radius, radius, -halfLength, -radius, -radius, -halfLength,
                -radius, -radius, front, -radius, radius, front, red, green, blue, alpha);
        quad(buffer, pose, radius, -radius, -halfLength, radius, radius, -halfLength,
                radius, radius, front, radius, -radius, front, red, green, blue, alpha);
    }

    /**
     * Two crossed planes, one lying in X and one in Y, each 2 × width wide. They span Z from
     * -halfLength to -0.18, so they sit toward the rear of the body.
     */
    private static void drawFins(VertexConsumer buffer, PoseStack.Pose pose, int red, int green, int blue, int alpha,
                                 float width, float halfLength) {
        quad(buffer, pose, -width, 0, -halfLength, width, 0, -halfLength,
                width, 0, -0.18f, -width, 0, -0.18f, red, green, blue, alpha);
        quad(buffer, pose, 0, -width, -halfLength, 0, width, -halfLength,
                0, width, -0.18f, 0, -width, -0.18f, red, green, blue, alpha);
    }

    /**
     * Corners are written in the order given, a to d, all in the same colour.
     */
    private static void quad(VertexConsumer buffer, PoseStack.Pose pose, float ax, float ay, float az, float bx, float by, float bz,
                             float cx, float cy, float cz, float dx, float dy, float dz, int red, int green, int blue, int alpha) {
        buffer.addVertex(pose, ax, ay, az).setColor(red, green, blue, alpha);
        buffer.addVertex(pose, bx, by, bz).setColor(red, green, blue, alpha);
        buffer.addVertex(pose, cx, cy, cz).setColor(red, green, blue, alpha);
        buffer.addVertex(pose, dx, dy, dz).setColor(red, green, blue, alpha);
    }

    @Override
    public ResourceLocation getTextureLocation(HomingMissileEntity entity) {
        return UNUSED_TEXTURE;
    }
}
