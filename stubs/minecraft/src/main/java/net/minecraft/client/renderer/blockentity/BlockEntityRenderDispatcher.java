// Stand-in for Minecraft's BlockEntityRenderDispatcher: picks the renderer of a block entity, made
// once from its type's registered provider (BlockEntityRenderers).
package net.minecraft.client.renderer.blockentity;

public class BlockEntityRenderDispatcher {
    private static final java.util.Map<net.minecraft.world.level.block.entity.BlockEntityType<?>, BlockEntityRenderer<?>> RENDERERS = new java.util.HashMap<>();

    /** The renderer of the block entity's type; null if none is registered. */
    @SuppressWarnings("unchecked")
    public <E extends net.minecraft.world.level.block.entity.BlockEntity> BlockEntityRenderer<E> getRenderer(E blockEntity) {
        BlockEntityRendererProvider<?> provider = BlockEntityRenderers.PROVIDERS.get(blockEntity.getType());
        if (provider == null) {
            return null;
        }
        return (BlockEntityRenderer<E>) RENDERERS.computeIfAbsent(blockEntity.getType(), type -> provider.create(new BlockEntityRendererProvider.Context()));
    }

    /** Draws a block entity as an item would be drawn (there is no renderer to draw it). */
    public <E extends net.minecraft.world.level.block.entity.BlockEntity> boolean renderItem(E blockEntity, com.mojang.blaze3d.vertex.PoseStack poseStack,
            net.minecraft.client.renderer.MultiBufferSource buffers, int light, int overlay) {
        // Always false and draws nothing; Minecraft's draws through the type's renderer.
        return false;
    }
}
