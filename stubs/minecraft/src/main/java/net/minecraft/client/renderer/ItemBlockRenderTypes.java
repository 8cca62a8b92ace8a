// Stand-in for Minecraft's ItemBlockRenderTypes: the render layer each block's model is drawn in.
package net.minecraft.client.renderer;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public class ItemBlockRenderTypes {
    /**
     * Empty at the start here, unlike the game's filled map.
     */
    private static final Map<Block, RenderType> TYPE_BY_BLOCK = new HashMap<>();

    /** NeoForge's: sets the block's layer (deprecated there for the model's own, still kept). */
    public static void setRenderLayer(Block block, RenderType type) {
        TYPE_BY_BLOCK.put(block, type);
    }

    /** The layer the state is drawn in: the one set for its block, else solid. */
    public static RenderType getChunkRenderType(BlockState state) {
        return TYPE_BY_BLOCK.getOrDefault(state.getBlock(), RenderType.solid());
    }
}
