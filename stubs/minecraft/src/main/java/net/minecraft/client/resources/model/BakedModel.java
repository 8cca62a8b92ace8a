// Stand-in for Minecraft's BakedModel, with Forge's render passes and types (IForgeBakedModel).
package net.minecraft.client.resources.model;

import java.util.List;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.item.ItemStack;

public interface BakedModel {
    BakedModel MISSING = new BakedModel() {
    };

    default List<BakedModel> getRenderPasses(ItemStack stack, boolean fabulous) {
        return List.of(this);
    }

    default List<RenderType> getRenderTypes(ItemStack stack, boolean fabulous) {
        // Empty here; Forge's default gives the item's fallback render type.
        return List.of();
    }

    /** The model's quads on that side (null: the unculled ones); drawing them is the engine's. */
    default List<net.minecraft.client.renderer.block.model.BakedQuad> getQuads(net.minecraft.world.level.block.state.BlockState state,
            net.minecraft.core.Direction side, net.minecraft.util.RandomSource random) {
        return List.of();
    }

    /** Forge's form, with model data and render type: the plain quads. */
    default List<net.minecraft.client.renderer.block.model.BakedQuad> getQuads(net.minecraft.world.level.block.state.BlockState state,
            net.minecraft.core.Direction side, net.minecraft.util.RandomSource random,
            net.minecraftforge.client.model.data.ModelData data, RenderType renderType) {
        return getQuads(state, side, random);
    }

    default boolean useAmbientOcclusion() {
        return true;
    }

    default boolean isGui3d() {
        return false;
    }

    default boolean usesBlockLight() {
        return false;
    }

    default boolean isCustomRenderer() {
        return false;
    }

    default net.minecraft.client.renderer.texture.TextureAtlasSprite getParticleIcon() {
        return null;
    }

    default net.minecraft.client.renderer.block.model.ItemTransforms getTransforms() {
        return net.minecraft.client.renderer.block.model.ItemTransforms.NO_TRANSFORMS;
    }

    default net.minecraft.client.renderer.block.model.ItemOverrides getOverrides() {
        return net.minecraft.client.renderer.block.model.ItemOverrides.EMPTY;
    }

    /** Forge's: the model data for a block at that place (as given by default). */
    default net.minecraftforge.client.model.data.ModelData getModelData(net.minecraft.world.level.BlockAndTintGetter level,
            net.minecraft.core.BlockPos pos, net.minecraft.world.level.block.state.BlockState state,
            net.minecraftforge.client.model.data.ModelData data) {
        return data;
    }

    /** Forge: applies the display transform to the pose and answers the model to draw. */
    default BakedModel applyTransform(net.minecraft.world.item.ItemDisplayContext context, com.mojang.blaze3d.vertex.PoseStack pose, boolean leftHand) {
        // Leaves the pose as is; Forge's default first applies the model's display transform for
        // that context.
        return this;
    }
}
