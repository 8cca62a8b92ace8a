/*
 * Draws a machine entity as a box the size of its bounding box. render turns the pose by the
 * negated yaw and emits six quads through face. Each face sends four vertices through vertex, with
 * the whole texture spread across the quad. render then restores the pose before calling the base
 * render. The texture is chosen per entity type from this mod's textures/entity folder, and
 * RakeRenderer reuses face for its single flat quad.
 */
package cn.ixvemex.generated.machinerylegend.client;

import cn.ixvemex.generated.machinerylegend.entity.MachineryEntity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

/**
 * One renderer for every machine: a box of the machine's size, turned with it, with
 * textures/entity/&lt;entity type name&gt;.png of this mod on each face, and a 0.5 shadow.
 */
public class MachineryRenderer extends EntityRenderer<MachineryEntity> {
    public MachineryRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.shadowRadius = 0.5F;
    }

    @Override
    public void render(MachineryEntity entity, float entityYaw, float partialTicks, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        poseStack.pushPose();
        // Negating the yaw turns the box with the entity's facing; pushPose and popPose keep this
        // rotation away from the base render call made after them.
        poseStack.mulPose(Axis.YP.rotationDegrees(-entityYaw));
        // Half the width gives the x and z extent around the entity's centre, so a machine 1.0
        // wide spans -0.5 to 0.5, while the height runs from the feet at 0 up to getBbHeight.
        float w = entity.getBbWidth() / 2.0F;
        float h = entity.getBbHeight();
        PoseStack.Pose pose = poseStack.last();
        // entityCutoutNoCull draws both sides of each quad, so the winding order of the corners
        // cannot hide a face.
        VertexConsumer consumer = bufferSource.getBuffer(RenderType.entityCutoutNoCull(getTextureLocation(entity)));
        // Faces in order: +z, -z, +x, -x, top, bottom; the last three arguments of each call are
        // that face's outward normal, used for lighting.
        face(consumer, pose, packedLight, -w, 0, w, w, 0, w, w, h, w, -w, h, w, 0, 0, 1);
        face(consumer, pose, packedLight, w, 0, -w, -w, 0, -w, -w, h, -w, w, h, -w, 0, 0, -1);
        face(consumer, pose, packedLight, w, 0, w, w, 0, -w, w, h, -w, w, h, w, 1, 0, 0);
        face(consumer, pose, packedLight, -w, 0, -w, -w, 0, w, -w, h, w, -w, h, -w, -1, 0, 0);
        face(consumer, pose, packedLight, -w, h, w, w, h, w, w, h, -w, -w, h, -w, 0, 1, 0);
        face(consumer, pose, packedLight, -w, 0, -w, w, 0, -w, w, 0, w, -w, 0, w, 0, -1, 0);
        poseStack.popPose();
        super.render(entity, entityYaw, partialTicks, poseStack, bufferSource, packedLight);
    }

    /** One face, the whole texture on it: bottom left, bottom right, top right, top left. */
    static void face(VertexConsumer consumer, PoseStack.Pose pose, int light,
                     float x0, float y0, float z0, float x1, float y1, float z1,
                     float x2, float y2, float z2, float x3, float y3, float z3,
                     float nx, float ny, float nz) {
        // v is 1 at the two bottom corners and 0 at the two top ones, so the texture's top row
        // lands on the face's top edge.
        vertex(consumer, pose, light, x0, y0, z0, 0.0F, 1.0F, nx, ny, nz);
        vertex(consumer, pose, light, x1, y1, z1, 1.0F, 1.0F, nx, ny, nz);
        vertex(consumer, pose, light, x2, y2, z2, 1.0F, 0.0F, nx, ny, nz);
        vertex(consumer, pose, light, x3, y3, z3, 0.0F, 0.0F, nx, ny, nz);
    }

    private static void vertex(VertexConsumer consumer, PoseStack.Pose pose, int light, float x, float y, float z,
                               float u, float v, float nx, float ny, float nz) {
        // Each vertex is opaque white, so the texture's colours show unchanged, and both the
        // position and the normal go through the current pose.
        consumer.addVertex(pose, x, y, z).setColor(255, 255, 255, 255).setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY).setLight(light).setNormal(pose, nx, ny, nz);
    }

    @Override
    public ResourceLocation getTextureLocation(MachineryEntity entity) {
        // Only the path of the type's key is used, so machinery_legend:emitter reads
        // textures/entity/emitter.png under the machinery_legend namespace.
        ResourceLocation type = BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType());
        return ResourceLocation.fromNamespaceAndPath("machinery_legend", "textures/entity/" + type.getPath() + ".png");
    }
}
