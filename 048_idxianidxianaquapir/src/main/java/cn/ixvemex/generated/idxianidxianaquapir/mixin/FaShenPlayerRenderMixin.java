/*
 * Resizes the player model while Fa Shen is active by scaling the pose stack at the start of the
 * renderer's scale method, using the factor from FaShenEffect.scale.
 */
package cn.ixvemex.generated.idxianidxianaquapir.mixin;

import cn.ixvemex.generated.idxianidxianaquapir.effects.FaShenEffect;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(PlayerRenderer.class)
public abstract class FaShenPlayerRenderMixin {
    @Inject(method = {"scale(Lnet/minecraft/client/player/AbstractClientPlayer;Lcom/mojang/blaze3d/vertex/PoseStack;F)V", "m_7546_(Lnet/minecraft/client/player/AbstractClientPlayer;Lcom/mojang/blaze3d/vertex/PoseStack;F)V"}, at = @At("HEAD"), remap = false)
    private void immortalArts$faShenModel(final AbstractClientPlayer player, final PoseStack poseStack, final float partialTicks, final CallbackInfo ci) {
        if (FaShenEffect.active(player)) {
            final float scale = FaShenEffect.scale(player);
            // The same factor goes to all three axes, so proportions hold: 1.5 makes the model 1.5
            // times as tall and wide, on top of any scaling the method applies after this hook.
            poseStack.m_85841_(scale, scale, scale);
        }
    }
}
