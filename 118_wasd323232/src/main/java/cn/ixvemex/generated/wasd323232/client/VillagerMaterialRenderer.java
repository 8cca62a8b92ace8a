/*
 * Draws a villager model on the lower half of a two-block block, turned to the block's facing and
 * tilted about the X axis by the block entity's angle. It then stacks texture layers picked by the
 * block entity's flags: skin and plains always, then robes, armed outfit, crying face, beard and a
 * sign when present. All block entities drawn by one renderer instance share a single model whose
 * nose visibility is switched per call and put back afterwards. A second, unscaled pose in block
 * units draws a crack box over whichever half the player is mining.
 */
package cn.ixvemex.generated.wasd323232.client;

import cn.ixvemex.generated.wasd323232.block.VillagerMaterialBlock;
import cn.ixvemex.generated.wasd323232.block.VillagerMaterialBlockEntity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.phys.BlockHitResult;

public class VillagerMaterialRenderer implements BlockEntityRenderer<VillagerMaterialBlockEntity> {

    /**
     * Skin and plains layers are drawn on every render; the two robe layers are drawn only when
     * their module flag is set, and the white robe comes from the villager_vehicle namespace
     * rather than the default one.
     */
    private static final ResourceLocation VILLAGER_SKIN = ResourceLocation.withDefaultNamespace("textures/entity/villager/villager.png");
    private static final ResourceLocation PLAINS_TYPE = ResourceLocation.withDefaultNamespace("textures/entity/villager/type/plains.png");
    private static final ResourceLocation NITWIT_ROBE = ResourceLocation.withDefaultNamespace("textures/entity/villager/profession/nitwit.png");
    private static final ResourceLocation WHITE_ROBE = ResourceLocation.fromNamespaceAndPath("villager_vehicle", "textures/entity/white_robe_villager.png");

    /**
     * Shared by every block entity this renderer draws, so any part visibility changed for one
     * villager must be reset before the next one renders.
     */
    private final CryingFaceVillagerModel model;

    public VillagerMaterialRenderer(BlockEntityRendererProvider.Context context) {
        this.model = new CryingFaceVillagerModel(context.bakeLayer(ModelLayers.VILLAGER));
    }

    @Override
    public boolean shouldRenderOffScreen(VillagerMaterialBlockEntity blockEntity) {
        // The model stands two blocks tall and swings with the tilt, so it should not be culled by
        // the lower block's own bounds.
        return true;
    }

    @Override
    public void render(VillagerMaterialBlockEntity blockEntity, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight, int packedOverlay) {
        BlockState state = blockEntity.getBlockState();
        // Only the lower half draws, so a two-block villager is rendered once and not twice.
        if (state.getValue(VillagerMaterialBlock.HALF) != DoubleBlockHalf.LOWER) return;

        Direction facing = state.getValue(VillagerMaterialBlock.FACING);
        // An angle of exactly 360 becomes 0; every other value, including negative ones, passes
        // through unchanged.
        float angle = blockEntity.getAngle() == 360 ? 0.0F : blockEntity.getAngle();

        poseStack.pushPose();
        // The pivot sits at the block's horizontal centre at y = 1, the seam between the halves,
        // so facing and tilt both turn the villager about that point.
        poseStack.translate(0.5D, 1.0D, 0.5D);
        poseStack.mulPose(Axis.YP.rotationDegrees(-facing.toYRot()));
        poseStack.mulPose(Axis.XP.rotationDegrees(angle));
        poseStack.translate(0.0D, -1.0D, 0.0D);
        // Negative X and Y put the model in entity-model orientation, where model Y grows
        // downward, at 15/16 size.
        poseStack.scale(-0.9375F, -0.9375F, 0.9375F);
        // After the flip, a model point at y = 1.5, the feet, maps to -0.9375 * (1.5 - 1.501),
        // which is about 0.001, so the feet rest on the block floor.
        poseStack.translate(0.0D, -1.501F, 0.0D);

        boolean hasCryingFace = blockEntity.hasCryingFace();
        // The crying face overlay replaces the nose, so the nose is hidden only while that overlay
        // is drawn.
        model.noseVisible(!hasCryingFace);

        VertexConsumer skinBuffer = bufferSource.getBuffer(RenderType.entityCutoutNoCull(VILLAGER_SKIN));
        model.renderToBuffer(poseStack, skinBuffer, packedLight, packedOverlay);

        VertexConsumer typeBuffer = bufferSource.getBuffer(RenderType.entityCutoutNoCull(PLAINS_TYPE));
        model.renderToBuffer(poseStack, typeBuffer, packedLight, packedOverlay);

        if (blockEntity.hasGreenRobeModule()) {
            VertexConsumer robeBuffer = bufferSource.getBuffer(RenderType.entityCutoutNoCull(NITWIT_ROBE));
            model.renderToBuffer(poseStack, robeBuffer, packedLight, packedOverlay);
        }
        if (blockEntity.hasWhiteRobeModule()) {
            VertexConsumer robeBuffer = bufferSource.getBuffer(RenderType.entityCutoutNoCull(WHITE_ROBE));
            model.renderToBuffer(poseStack, robeBuffer, packedLight, packedOverlay);
        }
        if (blockEntity.hasArmedOutfitModule()) {
            VillagerArmedOutfitRender.render(model, poseStack, bufferSource, packedLight);
        }
        if (hasCryingFace) {
            VillagerCryingFaceRender.render(model, poseStack, bufferSource, packedLight);
        }
        if (blockEntity.hasBeard()) {
            VillagerBeardRender.render(model, poseStack, bufferSource, packedLight);
        }

        // Restore nose visibility on the shared model
        model.noseVisible(true);

        // Drawn inside the same pose as the model, so the sign follows the villager's facing and
        // tilt.
        if (blockEntity.hasSignModule()) {
            VillagerSignRender.render(poseStack, bufferSource, packedLight,
                    blockEntity.getBlockPos(), blockEntity.getSignData());
        }
        poseStack.popPose();

        // Redoes facing and tilt without the flip or scale, so the overlay's 0 to 1 block
        // coordinates line up with the tilted villager; the last translate moves the origin back
        // to the block corner.
        poseStack.pushPose();
        poseStack.translate(0.5D, 1.0D, 0.5D);
        poseStack.mulPose(Axis.YP.rotationDegrees(-facing.toYRot()));
        poseStack.mulPose(Axis.XP.rotationDegrees(angle));
        poseStack.translate(-0.5D, -1.0D, -0.5D);
        renderBreakingOverlay(blockEntity, poseStack, bufferSource, packedLight);
        poseStack.popPose();
    }

    /**
     * Draws the block-breaking crack texture as a box around the villager while
     * either half of the block is being mined.
     */
    private static void renderBreakingOverlay(VillagerMaterialBlockEntity blockEntity, PoseStack poseStack,
                                              MultiBufferSource bufferSource, int packedLight) {
        Minecraft minecraft = Minecraft.getInstance();
        // Draws nothing unless a level and game mode exist and the player is actively breaking a
        // block.
        if (minecraft.level == null || minecraft.gameMode == null || !minecraft.gameMode.isDestroying()) return;
        if (!(minecraft.hitResult instanceof BlockHitResult hit)) return;

        BlockPos root = blockEntity.getBlockPos();
        BlockPos target = hit.getBlockPos();
        float yOffset;
        // A hit on the lower block places the box at y 0 to 1 and a hit on the block above places
        // it at y 1 to 2; a hit on any other block shows no cracks on this villager.
        if (target.equals(root)) {
            yOffset = 0f;
        } else if (target.equals(root.above())) {
            yOffset = 1f;
        } else {
            return;
        }

        // Stages are capped at 9 to stay within the destroy_stage_0 to 9 textures, and a negative
        // stage means there is no progress to show.
        int stage = Math.min(9, minecraft.gameMode.getDestroyStage());
        if (stage < 0) return;

        ResourceLocation texture = ResourceLocation.withDefaultNamespace(
                "textures/block/destroy_stage_" + stage + ".png");
        VertexConsumer consumer = bufferSource.getBuffer(RenderType.entityTranslucent(texture));
        PoseStack.Pose pose = poseStack.last();

        // The box spans only 0.244 to 0.756 horizontally, roughly the villager's width, and
        // reaches 0.004 past each end of the targeted half; for the upper half y runs from 0.996
        // to 2.004.
        float x0 = 0.244f, x1 = 0.756f, z0 = 0.244f, z1 = 0.756f;
        float y0 = yOffset - 0.004f, y1 = yOffset + 1.004f;
        // Six faces, each given its outward normal, in the order bottom, top, -X, +X, -Z, +Z.
        renderFace(consumer, pose, packedLight, 0, -1, 0, x0, y0, z0, x1, y0, z0, x1, y0, z1, x0, y0, z1);
        renderFace(consumer, pose, packedLight, 0, 1, 0, x0, y1, z0, x0, y1, z1, x1, y1, z1, x1, y1, z0);
        renderFace(consumer, pose, packedLight, -1, 0, 0, x0, y0, z0, x0, y0, z1, x0, y1, z1, x0, y1, z0);
        renderFace(consumer, pose, packedLight, 1, 0, 0, x1, y0, z1, x1, y0, z0, x1, y1, z0, x1, y1, z1);
        renderFace(consumer, pose, packedLight, 0, 0, -1, x1, y0, z0, x0, y0, z0, x0, y1, z0, x1, y1, z0);
        renderFace(consumer, pose, packedLight, 0, 0, 1, x0, y0, z1, x1, y0, z1, x1, y1, z1, x0, y1, z1);
    }

    /**
     * The four corners take UVs (0,0), (1,0), (1,1) and (0,1) in order, so the whole crack texture
     * stretches across every face.
     */
    private static void renderFace(VertexConsumer consumer, PoseStack.Pose pose, int packedLight,
                                   float nx, float ny, float nz,
                                   float x0, float y0, float z0,
                                   float x1, float y1, float z1,
                                   float x2, float y2, float z2,
                                   float x3, float y3, float z3) {
        addVertex(consumer, pose, packedLight, nx, ny, nz, x0, y0, z0, 0, 0);
        addVertex(consumer, pose, packedLight, nx, ny, nz, x1, y1, z1, 1, 0);
        addVertex(consumer, pose, packedLight, nx, ny, nz, x2, y2, z2, 1, 1);
        addVertex(consumer, pose, packedLight, nx, ny, nz, x3, y3, z3, 0, 1);
    }

    /**
     * Vertices are opaque white, so the crack texture keeps its own colours; they carry no damage
     * overlay and use the caller's light.
     */
    private static void addVertex(VertexConsumer consumer, PoseStack.Pose pose, int packedLight,
                                  float nx, float ny, float nz,
                                  float x, float y, float z, float u, float v) {
        consumer.addVertex(pose, x, y, z)
                .setUv(u, v)
                .setColor(255, 255, 255, 255)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(packedLight)
                .setNormal(pose, nx, ny, nz);
    }
}
