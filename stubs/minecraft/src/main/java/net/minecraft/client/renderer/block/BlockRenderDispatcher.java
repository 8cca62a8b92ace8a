// Stand-in for Minecraft's BlockRenderDispatcher: draws block states (the stand-in draws none).
package net.minecraft.client.renderer.block;

public class BlockRenderDispatcher {
    public void renderSingleBlock(net.minecraft.world.level.block.state.BlockState state, com.mojang.blaze3d.vertex.PoseStack poseStack,
            net.minecraft.client.renderer.MultiBufferSource buffers, int packedLight, int packedOverlay) {
    }
}
