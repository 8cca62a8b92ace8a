// Stand-in for Minecraft's BlockEntityRenderer: draws a block entity (the stand-in draws no level, so
// nothing calls it).
package net.minecraft.client.renderer.blockentity;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.Vec3;

public interface BlockEntityRenderer<T extends BlockEntity> {
    void render(T blockEntity, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight, int packedOverlay);

    /** Whether it is drawn, seen from there: within its view distance (64 blocks by default). */
    default boolean shouldRender(T blockEntity, Vec3 cameraPos) {
        return Vec3.atCenterOf(blockEntity.getBlockPos()).distanceToSqr(cameraPos) < (double) (getViewDistance() * getViewDistance());
    }

    default int getViewDistance() {
        return 64;
    }

    /** Whether it is drawn even when its block is out of sight. */
    default boolean shouldRenderOffScreen(T blockEntity) {
        return false;
    }
}
