/*
 * Draws the dream melon mesh at the block entity's offset, turns it to the block's facing and
 * lights it from above the model.
 */
package cn.ixvemex.generated.moda119c52d.client;

import cn.ixvemex.generated.moda119c52d.DreamMelonBlock;
import cn.ixvemex.generated.moda119c52d.DreamMelonBlockEntity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.phys.Vec3;

/**
 * 渲染 {@link DreamMelonBlock} 的方块实体模型，按方块朝向旋转。
 */
public class DreamMelonBlockEntityRenderer implements BlockEntityRenderer<DreamMelonBlockEntity> {
    @Override
    public void render(DreamMelonBlockEntity blockEntity, float partialTick, PoseStack poseStack,
                       MultiBufferSource bufferSource, int packedLight, int packedOverlay) {
        // This also triggers the one-time mesh load; if loading failed, nothing is drawn.
        if (DreamMelonMesh.get() == null) {
            return;
        }
        int light = lightAt(blockEntity, packedLight);
        poseStack.pushPose();
        // Translating by offset plus one, rotating and then translating back by one makes the turn
        // pivot one block in on X and Z rather than at the corner.
        poseStack.translate(blockEntity.getOffsetX() + 1.0, blockEntity.getOffsetY(), blockEntity.getOffsetZ() + 1.0);
        poseStack.mulPose(Axis.YP.rotationDegrees(yawOf(blockEntity.getBlockState().getValue(DreamMelonBlock.FACING))));
        poseStack.translate(-1.0, 0.0, -1.0);
        DreamMelonMesh.render(poseStack, bufferSource, light, packedOverlay);
        poseStack.popPose();
    }

    /**
     * South is 0 and leaves the mesh as stored; north, and every value not listed, falls to 180
     * degrees.
     */
    private static float yawOf(Direction facing) {
        return switch (facing) {
            case EAST -> 90.0F;
            case SOUTH -> 0.0F;
            case WEST -> 270.0F;
            default -> 180.0F;
        };
    }

    private static int lightAt(DreamMelonBlockEntity blockEntity, int fallback) {
        Level level = blockEntity.getLevel();
        // When there is no level, or the probed position is not loaded, the light the renderer was
        // given is used.
        if (level == null) {
            return fallback;
        }
        // 取模型上方位置的光照，避免用底座方块的光照。
        BlockPos above = blockEntity.getBlockPos().offset(0, blockEntity.getOffsetY() + 2, 0);
        if (!level.isLoaded(above)) {
            return fallback;
        }
        int sky = level.getBrightness(LightLayer.SKY, above);
        int block = level.getBrightness(LightLayer.BLOCK, above);
        return LightTexture.pack(block, sky);
    }

    @Override
    public boolean shouldRender(DreamMelonBlockEntity blockEntity, Vec3 cameraPosition) {
        // Always returning true skips the default distance check, so the model is drawn wherever
        // the camera is.
        return true;
    }
}
