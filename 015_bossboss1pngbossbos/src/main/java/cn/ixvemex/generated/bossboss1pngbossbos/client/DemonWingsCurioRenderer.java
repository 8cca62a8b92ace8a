/*
 * Renders wings for an item worn in a curio slot. The slot's wearer, renderLayerParent.m_7200_(),
 * the stack and ageInTicks are handed to DemonWingsRender.render, and nothing is drawn when the
 * wearer is null or m_20145_() is true. The limb, head and partialTicks arguments are not used.
 */
package cn.ixvemex.generated.bossboss1pngbossbos.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.client.ICurioRenderer;

/** Draws wings worn in a curio slot the way DemonWingsLayer draws chest-slot wings. */
public class DemonWingsCurioRenderer implements ICurioRenderer {
    @Override
    public <T extends LivingEntity, M extends EntityModel<T>> void render(ItemStack stack, SlotContext slotContext,
            PoseStack matrixStack, RenderLayerParent<T, M> renderLayerParent, MultiBufferSource renderTypeBuffer,
            int light, float limbSwing, float limbSwingAmount, float partialTicks, float ageInTicks,
            float netHeadYaw, float headPitch) {
        LivingEntity entity = slotContext.entity();
        // Invisible wearers don't show floating wings.
        if (entity == null || entity.m_20145_()) return;
        // The pose stack is passed through unchanged, so the wings are drawn in whatever transform
        // the curio layer set.
        DemonWingsRender.render(matrixStack, renderTypeBuffer, light, entity, renderLayerParent.m_7200_(), stack, ageInTicks);
    }
}
