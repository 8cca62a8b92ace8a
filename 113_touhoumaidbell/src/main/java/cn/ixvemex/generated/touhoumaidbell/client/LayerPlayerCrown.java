/*
 * Render layer for players that draws the head-slot item only when KingsCrownItem.isCrown accepts
 * it. It follows the parent model's head and then moves to the usual head-item position. The item
 * is drawn with the ItemInHandRenderer given to the constructor, in the HEAD display context. The
 * pose stack is pushed and popped around the drawing.
 */
package cn.ixvemex.generated.touhoumaidbell.client;

import cn.ixvemex.generated.touhoumaidbell.KingsCrownItem;
import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.layers.CustomHeadLayer;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

/** 玩家头戴皇冠时，把皇冠画在头上（同 LayerMaidCrown）。 */
public final class LayerPlayerCrown extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {
    /**
     * Supplied by whoever builds the layer and used only to draw the crown.
     */
    private final ItemInHandRenderer itemInHandRenderer;

    public LayerPlayerCrown(PlayerRenderer renderer, ItemInHandRenderer itemInHandRenderer) {
        super(renderer);
        this.itemInHandRenderer = itemInHandRenderer;
    }

    @Override
    public void render(PoseStack poseStack, MultiBufferSource bufferSource, int packedLight, AbstractClientPlayer entity,
                       float limbSwing, float limbSwingAmount, float partialTicks,
                       float ageInTicks, float netHeadYaw, float headPitch) {
        final ItemStack stack = entity.getItemBySlot(EquipmentSlot.HEAD);
        // Any other head item, or an empty slot, draws nothing here.
        if (!KingsCrownItem.isCrown(stack)) {
            return;
        }
        // Pushed so that the head transforms below do not carry over into later layers; popPose
        // undoes them.
        poseStack.pushPose();
        // Takes on the head part's position and rotation first, so the crown turns and tilts with
        // the head.
        getParentModel().getHead().translateAndRotate(poseStack);
        // Applied after the head transform, so the head-item offset is measured from the head
        // rather than from the body.
        CustomHeadLayer.translateToHead(poseStack, false);
        this.itemInHandRenderer.renderItem(entity, stack, ItemDisplayContext.HEAD, false, poseStack, bufferSource, packedLight);
        poseStack.popPose();
    }
}
