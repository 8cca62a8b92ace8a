/*
 * Renders the Excalibur item as five axis-aligned boxes, each made of six flat-coloured quads.
 * Every vertex samples the centre of a white-pixel texture, so the vertex colour alone sets the
 * colour of each part. All vertices use full light whatever packedLight is, and the GUI view is
 * tilted and shrunk.
 */
package cn.ixvemex.generated.mod47ef859b.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

/**
 * Excalibur held and in the GUI, drawn like RhongomyniadItemRenderer from coloured boxes on a white
 * pixel: a silver blade with a blue fuller, a golden guard and a blue grip, full bright.
 */
public final class ExcaliburItemRenderer extends BlockEntityWithoutLevelRenderer {
    private static final ResourceLocation WHITE_TEX = ResourceLocation.fromNamespaceAndPath(
            "mod_47ef859b", "textures/misc/ea_white_pixel.png");
    private static final int[] STEEL_SILVER = {214, 226, 240};
    private static final int[] ROYAL_BLUE = {36, 76, 174};
    private static final int[] GOLD_CHAMPAGNE = {234, 206, 126};
    private static final int[] GRIP_DARK = {30, 34, 46};

    public ExcaliburItemRenderer(BlockEntityRenderDispatcher dispatcher, EntityModelSet modelSet) {
        super(dispatcher, modelSet);
    }

    @Override
    public void renderByItem(ItemStack stack, ItemDisplayContext displayContext, PoseStack poseStack,
            MultiBufferSource buffer, int packedLight, int packedOverlay) {
        poseStack.pushPose();
        // Box coordinates are centred on the origin, so the item's unit space is shifted to its
        // middle.
        poseStack.translate(0.5, 0.5, 0.5);
        if (displayContext == ItemDisplayContext.GUI) {
            // The blade runs from -0.35 to 0.62, 0.97 long; turned 45° and scaled to 0.776, it
            // fits across the slot diagonally.
            poseStack.mulPose(Axis.ZP.rotationDegrees(-45f));
            poseStack.scale(0.8f, 0.8f, 0.8f);
        }
        // With no culling both sides of every face are drawn, so the winding order of the quads
        // does not matter.
        VertexConsumer vc = buffer.getBuffer(RenderType.entityCutoutNoCull(WHITE_TEX));
        Matrix4f pose = poseStack.last().pose();
        Matrix3f normal = poseStack.last().normal();
        // blade, fuller, guard, grip, pommel (block units, along y)
        box(vc, pose, normal, -0.045f, -0.05f, -0.012f, 0.045f, 0.62f, 0.012f, STEEL_SILVER, packedOverlay);
        // The fuller is a little thicker in z than the blade (0.014 against 0.012), so its faces
        // sit just outside the blade's and show instead of fighting them.
        box(vc, pose, normal, -0.012f, -0.02f, -0.014f, 0.012f, 0.50f, 0.014f, ROYAL_BLUE, packedOverlay);
        // The guard's top at y -0.05 meets the base of the blade.
        box(vc, pose, normal, -0.16f, -0.09f, -0.03f, 0.16f, -0.05f, 0.03f, GOLD_CHAMPAGNE, packedOverlay);
        // The grip runs from the guard's bottom at -0.09 down to the pommel's top at -0.30.
        box(vc, pose, normal, -0.022f, -0.30f, -0.022f, 0.022f, -0.09f, 0.022f, GRIP_DARK, packedOverlay);
        box(vc, pose, normal, -0.04f, -0.35f, -0.04f, 0.04f, -0.30f, 0.04f, GOLD_CHAMPAGNE, packedOverlay);
        poseStack.popPose();
    }

    private static void box(VertexConsumer vc, Matrix4f pose, Matrix3f normal, float x0, float y0, float z0,
            float x1, float y1, float z1, int[] c, int overlay) {
        // Each face passes its outward normal in model space; quad then turns it by the pose's
        // normal matrix.
        quad(vc, pose, normal, c, overlay, 0, 0, -1, x0, y0, z0, x0, y1, z0, x1, y1, z0, x1, y0, z0);
        quad(vc, pose, normal, c, overlay, 0, 0, 1, x0, y0, z1, x1, y0, z1, x1, y1, z1, x0, y1, z1);
        quad(vc, pose, normal, c, overlay, -1, 0, 0, x0, y0, z0, x0, y0, z1, x0, y1, z1, x0, y1, z0);
        quad(vc, pose, normal, c, overlay, 1, 0, 0, x1, y0, z0, x1, y1, z0, x1, y1, z1, x1, y0, z1);
        quad(vc, pose, normal, c, overlay, 0, 1, 0, x0, y1, z0, x0, y1, z1, x1, y1, z1, x1, y1, z0);
        quad(vc, pose, normal, c, overlay, 0, -1, 0, x0, y0, z0, x1, y0, z0, x1, y0, z1, x0, y0, z1);
    }

    private static void quad(VertexConsumer vc, Matrix4f pose, Matrix3f normal, int[] c, int overlay,
            float nx, float ny, float nz, float... p) {
        // p holds four vertices of x, y, z each, 12 floats in all.
        for (int i = 0; i < 12; i += 3) {
            vc.addVertex(pose, p[i], p[i + 1], p[i + 2])
                    .setColor(c[0], c[1], c[2], 255)
                    .setUv(0.5f, 0.5f)
                    .setOverlay(overlay)
                    .setLight(15728880)
                    .setNormal(normal.m00() * nx + normal.m10() * ny + normal.m20() * nz,
                            normal.m01() * nx + normal.m11() * ny + normal.m21() * nz,
                            normal.m02() * nx + normal.m12() * ny + normal.m22() * nz);
        }
    }
}
