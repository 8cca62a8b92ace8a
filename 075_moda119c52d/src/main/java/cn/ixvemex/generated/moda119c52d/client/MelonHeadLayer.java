/*
 * Player render layer that draws the dream melon mesh on a player's head, but only while the head
 * slot holds the dream melon item. The pose stack follows the head model part, so the mesh turns
 * with the head. Every transform is pushed and popped within one call, so later layers start from
 * an unchanged stack.
 */
package cn.ixvemex.generated.moda119c52d.client;

import cn.ixvemex.generated.moda119c52d.GeneratedMod;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.entity.EquipmentSlot;

/**
 * 头戴梦幻西瓜的玩家：在头部画出梦幻西瓜模型（缩成一格大小，随头转动）。
 */
public class MelonHeadLayer extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {
    /** The 2×2×2 mesh drawn one block wide on the head. */
    private static final float SCALE = 0.5F;

    public MelonHeadLayer(PlayerRenderer renderer) {
        super(renderer);
    }

    @Override
    public void render(PoseStack poseStack, MultiBufferSource bufferSource, int packedLight, AbstractClientPlayer player,
                       float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
        // Returning before pushPose leaves the stack as it was, so no pop is needed on this path.
        if (!player.getItemBySlot(EquipmentSlot.HEAD).is(GeneratedMod.DREAM_MELON_ITEM.get())) {
            return;
        }
        poseStack.pushPose();
        // Applies the head part's offset and rotation, so the mesh follows the head's yaw and
        // pitch.
        this.getParentModel().getHead().translateAndRotate(poseStack);
        // Model space points down; the mesh is turned upright and centred over the head.
        poseStack.scale(SCALE, -SCALE, -SCALE);
        // In the scaled space the 2×2×2 mesh spans two units on each axis. Shifting it by -1 on x
        // and z puts its middle over the head's axis, which is half a block at SCALE 0.5.
        poseStack.translate(-1.0, 0.0, -1.0);
        DreamMelonMesh.render(poseStack, bufferSource, packedLight, OverlayTexture.NO_OVERLAY);
        poseStack.popPose();
    }
}
