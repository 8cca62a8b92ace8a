// Stand-in for Fabric API's BlockEntityRendererRegistry (with 1.21.9's renderer provider): the renderer
// made for each block entity type, made at once as the client's renderers are.
package net.fabricmc.fabric.api.client.rendering.v1;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;

public final class BlockEntityRendererRegistry {
    private static final Map<BlockEntityType<?>, BlockEntityRenderer<?, ?>> RENDERERS = new HashMap<>();

    private BlockEntityRendererRegistry() {
    }

    public static <E extends BlockEntity, S extends BlockEntityRenderState> void register(BlockEntityType<? extends E> type, BlockEntityRendererProvider<E, S> provider) {
        RENDERERS.put(type, provider.create(new BlockEntityRendererProvider.Context()));
    }

    /** The renderer registered for the type, if any. */
    public static BlockEntityRenderer<?, ?> get(BlockEntityType<?> type) {
        return RENDERERS.get(type);
    }
}
