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
        return List.of();
    }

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

    default boolean isCustomRenderer() {
        return false;
    }

    default net.minecraft.client.renderer.block.model.ItemOverrides getOverrides() {
        return net.minecraft.client.renderer.block.model.ItemOverrides.EMPTY;
    }

    /** Forge: applies the display transform to the pose and answers the model to draw. */
    default BakedModel applyTransform(net.minecraft.world.item.ItemDisplayContext context, com.mojang.blaze3d.vertex.PoseStack pose, boolean leftHand) {
        return this;
    }
}
