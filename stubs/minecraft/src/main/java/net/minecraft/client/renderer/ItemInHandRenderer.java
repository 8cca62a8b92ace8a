// Stand-in for Minecraft's ItemInHandRenderer: the first-person hands. Each hand's pass is printed
// and goes through the loaders' hook first (which may cancel it), then draws the item held in that
// hand for its arm; the vanilla transforms are the engine's and not here.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import standin.GameEvents;
import standin.Output;

public class ItemInHandRenderer {
    private final Minecraft minecraft;

    public ItemInHandRenderer(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /** Draws the bare arm (the arm's model is the engine's). */
    public void renderPlayerArm(PoseStack poseStack, MultiBufferSource buffers, int light, float equipProgress, float swingProgress, HumanoidArm arm) {
        Output.line("[hands] " + arm.name().toLowerCase(java.util.Locale.ROOT) + " arm, swing " + swingProgress);
    }

    /** Draws one hand's item for its arm, at that swing and equip progress (the transforms are the engine's). */
    public void renderArmWithItem(net.minecraft.client.player.AbstractClientPlayer player, float partialTicks, float pitch, InteractionHand hand, float swingProgress,
            ItemStack stack, float equipProgress, PoseStack poseStack, MultiBufferSource buffers, int light) {
        HumanoidArm arm = hand == InteractionHand.MAIN_HAND ? player.getMainArm() : player.getMainArm().getOpposite();
        boolean left = arm == HumanoidArm.LEFT;
        Output.line("[hands] " + (hand == InteractionHand.MAIN_HAND ? "main hand" : "off hand") + " item, swing " + swingProgress);
        Minecraft.getInstance().getItemRenderer().renderStatic(player, stack, left ? ItemDisplayContext.FIRST_PERSON_LEFT_HAND : ItemDisplayContext.FIRST_PERSON_RIGHT_HAND,
            left, poseStack, buffers, player.level(), light, OverlayTexture.NO_OVERLAY, player.getId());
    }

    /** Draws both hands, main hand first; equipped and not swinging. */
    public void renderHandsWithItems(float partialTicks, PoseStack poseStack, MultiBufferSource.BufferSource buffers, LocalPlayer player, int light) {
        for (InteractionHand hand : InteractionHand.values()) {
            ItemStack stack = player.getItemInHand(hand);
            Output.line("[hands] " + (hand == InteractionHand.MAIN_HAND ? "main hand" : "off hand") + " pass");
            if (GameEvents.any(l -> l.renderHand(hand, poseStack, buffers, light, partialTicks, 0.0F, 0.0F, 0.0F, stack))) {
                Output.line("[hands] cancelled");
                continue;
            }
            HumanoidArm arm = hand == InteractionHand.MAIN_HAND ? player.getMainArm() : player.getMainArm() == HumanoidArm.RIGHT ? HumanoidArm.LEFT : HumanoidArm.RIGHT;
            boolean left = arm == HumanoidArm.LEFT;
            // an empty main hand shows the bare arm, unless the loaders cancel it
            if (stack.isEmpty() && hand == InteractionHand.MAIN_HAND && !player.isInvisible()) {
                if (GameEvents.any(l -> l.renderArm(poseStack, buffers, light, player, arm))) {
                    Output.line("[hands] arm cancelled");
                } else {
                    renderPlayerArm(poseStack, buffers, light, 0.0F, 0.0F, arm);
                }
            }
            minecraft.getItemRenderer().renderStatic(player, stack, left ? ItemDisplayContext.FIRST_PERSON_LEFT_HAND : ItemDisplayContext.FIRST_PERSON_RIGHT_HAND,
                left, poseStack, buffers, player.level(), light, OverlayTexture.NO_OVERLAY, player.getId());
        }
    }

    /** 1.21.9's form: submits an item held by the entity, in that display context (the stand-in draws nothing). */
    public void renderItem(net.minecraft.world.entity.LivingEntity entity, ItemStack stack, ItemDisplayContext context, PoseStack poseStack,
            net.minecraft.client.renderer.SubmitNodeCollector collector, int light) {
    }

    /** Draws an item held or worn by the entity, in that display context. */
    public void renderItem(net.minecraft.world.entity.LivingEntity entity, ItemStack stack, ItemDisplayContext context, boolean leftHand, PoseStack poseStack,
            MultiBufferSource buffers, int light) {
        minecraft.getItemRenderer().renderStatic(entity, stack, context, leftHand, poseStack, buffers, entity.level(), light, OverlayTexture.NO_OVERLAY, entity.getId());
    }
}
