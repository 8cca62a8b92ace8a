/*
 * Crown layer for bedrock-model maids. render checks the head slot with KingsCrownItem.isCrown and
 * needs the parent model to have a head. It then moves the pose to the head part plus the vanilla
 * head offset and draws the stack with the HEAD display context. The pose stack is restored
 * afterwards.
 */
package cn.ixvemex.generated.touhoumaidbell.client;

import cn.ixvemex.generated.touhoumaidbell.KingsCrownItem;

import com.github.tartaricacid.touhoulittlemaid.client.model.bedrock.BedrockModel;
import com.github.tartaricacid.touhoulittlemaid.client.renderer.entity.EntityMaidRenderer;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.CustomHeadLayer;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

/**
 * 基岩版女仆模型的王冠佩戴层：头部槽位是王冠时，按 {@code CustomHeadLayer} 的头部位置渲染它。
 */
public final class LayerMaidCrown extends RenderLayer<Mob, BedrockModel<Mob>> {
    /**
     * Given at construction and used for every crown draw.
     */
    private final ItemInHandRenderer itemInHandRenderer;

    @SuppressWarnings({"unchecked", "rawtypes"})
    public LayerMaidCrown(EntityMaidRenderer renderer, ItemInHandRenderer itemInHandRenderer) {
        // The raw cast fits EntityMaidRenderer to the RenderLayerParent type this layer's generics
        // need, which is why the unchecked and rawtypes warnings are suppressed.
        super((RenderLayerParent) renderer);
        this.itemInHandRenderer = itemInHandRenderer;
    }

    @Override
    public void render(PoseStack poseStack, MultiBufferSource bufferSource, int packedLight, Mob entity,
                       float limbSwing, float limbSwingAmount, float partialTicks,
                       float ageInTicks, float netHeadYaw, float headPitch) {
        final ItemStack stack = entity.getItemBySlot(EquipmentSlot.HEAD);
        if (!KingsCrownItem.isCrown(stack)) {
            return;
        }
        final BedrockModel<Mob> model = getParentModel();
        if (!model.hasHead()) {
            // 模型没有头部时不渲染
            return;
        }
        poseStack.pushPose();
        // Order matters: the head part's own transform comes first, then translateToHead adds the
        // standard headwear offset; false selects the non-villager offset.
        model.getHead().translateAndRotate(poseStack);
        CustomHeadLayer.translateToHead(poseStack, false);
        // The HEAD context applies the item model's head display transform, as vanilla headwear
        // does.
        this.itemInHandRenderer.renderItem(entity, stack, ItemDisplayContext.HEAD, false, poseStack, bufferSource, packedLight);
        poseStack.popPose();
    }
}
