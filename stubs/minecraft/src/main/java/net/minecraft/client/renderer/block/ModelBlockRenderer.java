// Stand-in for Minecraft's ModelBlockRenderer: puts a block model's quads into a vertex consumer.
package net.minecraft.client.renderer.block;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import java.util.List;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.block.model.BlockModelPart;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.block.state.BlockState;

public class ModelBlockRenderer {
    /** Each quad's corners go to the consumer with its sprite's coordinates (light and shade are the engine's). */
    public void tesselateBlock(BlockAndTintGetter level, List<BlockModelPart> parts, BlockState state, BlockPos pos, PoseStack poseStack,
            VertexConsumer consumer, boolean cull, int overlay) {
        for (BlockModelPart part : parts) {
            // Unlike Minecraft, quads under no face are skipped and cull is ignored.
            for (Direction direction : Direction.values()) {
                for (BakedQuad quad : part.getQuads(direction)) {
                    for (int i = 0; i < 4; i++) {
                        long uv = quad.packedUV(i);
                        consumer.addVertex(poseStack.last(), quad.position(i).x(), quad.position(i).y(), quad.position(i).z())
                            .setUv(Float.intBitsToFloat((int) (uv >> 32)), Float.intBitsToFloat((int) uv))
                            .setOverlay(overlay);
                    }
                }
            }
        }
    }
}
