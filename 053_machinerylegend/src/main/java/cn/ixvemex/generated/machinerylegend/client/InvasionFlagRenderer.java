/*
 * Draws the invasion flag item through a custom item renderer that uses a separately loaded icon
 * model rather than the stack's own model. For each call, renderByItem looks that model up in the
 * model manager by its location, shifts the pose by half a block, and lets the item renderer draw
 * the stack with it in the caller's display context, restoring the pose afterwards.
 */
package cn.ixvemex.generated.machinerylegend.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

/**
 * Draws the invasion flag item as its flat icon model (registered as an additional model in
 * ClientEvents) in every display context.
 */
public class InvasionFlagRenderer extends BlockEntityWithoutLevelRenderer {
    /**
     * The lookup in renderByItem uses this exact location, so it has to match the one loaded as an
     * additional model.
     */
    public static final ModelResourceLocation ICON_MODEL = ModelResourceLocation.standalone(
            ResourceLocation.fromNamespaceAndPath("machinery_legend", "item/invasion_flag_icon"));

    public InvasionFlagRenderer(BlockEntityRenderDispatcher dispatcher, EntityModelSet models) {
        super(dispatcher, models);
    }

    @Override
    public void renderByItem(ItemStack stack, ItemDisplayContext context, PoseStack poseStack, MultiBufferSource buffers, int light, int overlay) {
        Minecraft minecraft = Minecraft.getInstance();
        BakedModel model = minecraft.getModelManager().getModel(ICON_MODEL);
        poseStack.pushPose();
        // ItemRenderer.render shifts by minus half a block before drawing a model, so this shift
        // keeps the icon centred instead of drawn off to one corner.
        poseStack.translate(0.5D, 0.5D, 0.5D);
        // The false argument is the left-hand flag; the icon model is passed in place of the
        // stack's own, and light and overlay go through unchanged.
        minecraft.getItemRenderer().render(stack, context, false, poseStack, buffers, light, overlay, model);
        poseStack.popPose();
    }
}
