// Stand-in for Minecraft's BlockModelShaper: a block state's model, as the block renderer gives it.
package net.minecraft.client.renderer.block;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.world.level.block.state.BlockState;

public class BlockModelShaper {
    private final BlockRenderDispatcher dispatcher;

    BlockModelShaper(BlockRenderDispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    /** The sprite the state's particles (breaking, landing) are drawn with. */
    public TextureAtlasSprite getParticleIcon(BlockState state) {
        return dispatcher.getBlockModel(state).particleIcon();
    }
}
