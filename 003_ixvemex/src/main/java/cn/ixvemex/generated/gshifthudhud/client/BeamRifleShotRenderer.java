/*
 * Draws each beam shot by rotating the pose stack to the entity's interpolated yaw and pitch, then
 * asking BeamShotMesh for the cached mesh of that beam kind and drawing it in that rotated frame.
 * The push and pop keep the rotation local, so the superclass render that follows works from the
 * unrotated pose.
 */
package cn.ixvemex.generated.gshifthudhud.client;

import cn.ixvemex.generated.gshifthudhud.entity.BeamRifleShotEntity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

/** 按光束弹实体的朝向以 GLB 网格渲染光束。 */
public final class BeamRifleShotRenderer extends EntityRenderer<BeamRifleShotEntity> {
    // 本渲染器不绑定纹理；光束颜色来自 BeamShotMesh 的顶点颜色。
    private static final ResourceLocation UNUSED_TEXTURE =
        ResourceLocation.fromNamespaceAndPath("minecraft", "textures/misc/white.png");

    public BeamRifleShotRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.shadowRadius = 0;
    }

    @Override
    public void render(BeamRifleShotEntity entity, float entityYaw, float partialTick,
                       PoseStack poseStack, MultiBufferSource buffers, int packedLight) {
        poseStack.pushPose();
        // Blends last tick's rotation toward the current one by the frame fraction; e.g. yRotO 10,
        // current yaw 20 and partialTick 0.5 give 15 degrees.
        float yaw = entity.yRotO + (entity.getYRot() - entity.yRotO) * partialTick;
        float pitch = entity.xRotO + (entity.getXRot() - entity.xRotO) * partialTick;
        poseStack.mulPose(Axis.YP.rotationDegrees(yaw));
        poseStack.mulPose(Axis.XP.rotationDegrees(-pitch));
        BeamShotMesh mesh = BeamShotMesh.get(entity.isPenelopeBeam());
        // get returns null when the model failed to load, and the shot is then simply not drawn.
        if (mesh != null) {
            mesh.draw(poseStack, buffers, entity);
        }
        poseStack.popPose();
        super.render(entity, entityYaw, partialTick, poseStack, buffers, packedLight);
    }

    @Override
    public ResourceLocation getTextureLocation(BeamRifleShotEntity entity) {
        return UNUSED_TEXTURE;
    }
}
