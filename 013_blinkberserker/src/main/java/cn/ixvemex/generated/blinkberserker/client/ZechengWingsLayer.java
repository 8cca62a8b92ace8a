/*
 * Draws the wing model on a player as an extra render layer. It draws only when the chest stack is
 * the registered wings item, the wearing check passes, and two further player-state checks fail.
 * The model copies the body model's pose and animates from the same limb and head values. It is
 * drawn with the wing texture, and a flag on the stack selects an ItemRenderer buffer instead of
 * the plain one.
 */
package cn.ixvemex.generated.blinkberserker.client;

import cn.ixvemex.generated.blinkberserker.GeneratedMod;
import cn.ixvemex.generated.blinkberserker.item.ZechengWingsItem;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;

/**
 * Renders the equipped {@code zecheng_wings} on players wearing them in the
 * chest slot.
 */
public class ZechengWingsLayer extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {
    /**
     * Wing texture, passed to the render type built each frame.
     */
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "blink_berserker", "textures/entity/zecheng_wings.png");

    /**
     * Baked once when the layer is constructed and reused for every player this renderer draws.
     */
    private final ZechengWingsModel model;

    public ZechengWingsLayer(
            RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> parent,
            EntityModelSet models) {
        super(parent);
        this.model = new ZechengWingsModel(
                models.m_171103_(ZechengWingsModel.LAYER));
    }

    @Override
    public void m_6494_(
            PoseStack poseStack,
            MultiBufferSource buffer,
            int packedLight,
            AbstractClientPlayer player,
            float limbSwing,
            float limbSwingAmount,
            float partialTick,
            float ageInTicks,
            float netHeadYaw,
            float headPitch) {
        ItemStack chest = player.m_6844_(EquipmentSlot.CHEST);
        // Both checks must pass: the chest stack must be this item, and the wearing check must
        // hold.
        if (!chest.m_150930_(GeneratedMod.ZECHENG_WINGS.get())
                || !ZechengWingsItem.isWearing(player)) { return; }
        if (player.m_5833_() || player.m_20145_()) {
            return;
        }
        // Every early return comes before this push, so each push has its matching pop below.
        poseStack.m_85836_();

        // Follow the body's pose.
        this.m_117386_().m_102624_(this.model);
        this.model.m_6973_(player, limbSwing, limbSwingAmount,
                ageInTicks, netHeadYaw, headPitch);

        RenderType renderType = RenderType.m_110431_(TEXTURE);
        VertexConsumer vertexConsumer = chest.m_41790_()
                ? ItemRenderer.m_115184_(
                        buffer,
                        renderType,
                        true,
                        true)
                : buffer.m_6299_(renderType);
        // The four 1.0 values draw the texture with no tint and full opacity.
        this.model.m_7695_(
                poseStack,
                vertexConsumer,
                packedLight,
                OverlayTexture.f_118083_,
                1.0F,
                1.0F,
                1.0F,
                1.0F);
        poseStack.m_85849_();
    }

}
