// Stand-in for Minecraft's BlockStateModel (1.21.5): a block state's model, made of parts.
package net.minecraft.client.renderer.block.model;

import java.util.List;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.util.RandomSource;

public interface BlockStateModel {
    void collectParts(RandomSource random, List<BlockModelPart> parts);

    TextureAtlasSprite particleIcon();
}
