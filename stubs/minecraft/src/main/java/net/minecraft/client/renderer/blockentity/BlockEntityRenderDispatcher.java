// Stand-in for Minecraft's BlockEntityRenderDispatcher: picks the renderer of a block entity (none here).
package net.minecraft.client.renderer.blockentity;

public class BlockEntityRenderDispatcher {
    /** Draws a block entity as an item would be drawn (there is no renderer to draw it). */
    public <E extends net.minecraft.world.level.block.entity.BlockEntity> boolean renderItem(E blockEntity, com.mojang.blaze3d.vertex.PoseStack poseStack,
            net.minecraft.client.renderer.MultiBufferSource buffers, int light, int overlay) {
        return false;
    }
}
