// Stand-in for Minecraft's BlockModelPart (1.21.5): a part of a block's model, its quads by face.
package net.minecraft.client.renderer.block.model;

import java.util.List;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.Direction;

public interface BlockModelPart {
    List<BakedQuad> getQuads(Direction direction);

    boolean useAmbientOcclusion();

    TextureAtlasSprite particleIcon();
}
