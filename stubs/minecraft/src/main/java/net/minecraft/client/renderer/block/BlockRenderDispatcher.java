// Stand-in for Minecraft's BlockRenderDispatcher: block states' models and the renderer that draws them.
// The stand-in has no model files: each state's model is one full cube, its six faces on the block atlas
// sprite named after the block (block/<path>). Drawing a state draws nothing.
package net.minecraft.client.renderer.block;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.block.model.BlockModelPart;
import net.minecraft.client.renderer.block.model.BlockStateModel;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;
import org.joml.Vector3f;

/**
 * Builds each block state's model on the spot, unlike Minecraft's baked ones: one part with six
 * quads, each having all four corners at its face's centre and the top-left coordinates of the
 * block atlas sprite block/<path>.
 */
public class BlockRenderDispatcher {
    private final ModelBlockRenderer modelRenderer = new ModelBlockRenderer();

    public BlockStateModel getBlockModel(BlockState state) {
        ResourceLocation id = BuiltInRegistries.BLOCK.getKey(state.getBlock());
        TextureAtlas atlas = net.minecraft.client.Minecraft.getInstance().getAtlasManager().getAtlasOrThrow(TextureAtlas.LOCATION_BLOCKS);
        TextureAtlasSprite sprite = atlas.getSprite(ResourceLocation.fromNamespaceAndPath(id.getNamespace(), "block/" + id.getPath()));
        BlockModelPart cube = new BlockModelPart() {
            @Override
            public List<BakedQuad> getQuads(Direction direction) {
                if (direction == null) {
                    return List.of();
                }
                long uv = (long) Float.floatToIntBits(sprite.getU0()) << 32 | Float.floatToIntBits(sprite.getV0()) & 0xFFFFFFFFL;
                Vector3f corner = new Vector3f(0.5f + direction.getStepX() * 0.5f, 0.5f + direction.getStepY() * 0.5f, 0.5f + direction.getStepZ() * 0.5f);
                return List.of(new BakedQuad(corner, corner, corner, corner, uv, uv, uv, uv, -1, direction, sprite, true, 0));
            }

            @Override
            public boolean useAmbientOcclusion() {
                return true;
            }

            @Override
            public TextureAtlasSprite particleIcon() {
                return sprite;
            }
        };
        return new BlockStateModel() {
            @Override
            public void collectParts(RandomSource random, List<BlockModelPart> parts) {
                parts.add(cube);
            }

            @Override
            public TextureAtlasSprite particleIcon() {
                return sprite;
            }
        };
    }

    private final BlockModelShaper blockModelShaper = new BlockModelShaper(this);

    public BlockModelShaper getBlockModelShaper() {
        return blockModelShaper;
    }

    public ModelBlockRenderer getModelRenderer() {
        return modelRenderer;
    }

    /**
     * Draws nothing here, unlike Minecraft, which draws the block.
     */
    public void renderSingleBlock(net.minecraft.world.level.block.state.BlockState state, com.mojang.blaze3d.vertex.PoseStack poseStack,
            net.minecraft.client.renderer.MultiBufferSource buffers, int packedLight, int packedOverlay) {
    }
}
