/*
 * Swaps the spirit list argument of another mod's renderSpirits method before its body runs. The
 * target is declared pseudo and the injection uses require = 0, so neither a missing class nor a
 * missing method is treated as an error.
 */
package cn.ixvemex.generated.mod0694cbb6.mixin.client;

import cn.ixvemex.generated.mod0694cbb6.CasketPlacedSpiritClient;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.nbt.ListTag;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Coerce;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

@Pseudo
@Mixin(targets = "cn.ixvemex.generated.seobj28seseseses.client.PlacedSpiritRenderer", remap = false)
public abstract class CasketPlacedSpiritMixin {
    // Lets the sword renderer replace the spirit list before the other mod draws it.
    @ModifyVariable(method = "renderSpirits", at = @At("HEAD"), argsOnly = true, ordinal = 0, require = 0)
    private static ListTag brainhole$thrust(
            ListTag spirits,
            @Coerce Object cabinet,
            float partialTick,
            PoseStack poseStack,
            MultiBufferSource bufferSource,
            ListTag original) {
        // Whatever renderSwords returns becomes the list the target method continues with; the
        // trailing original parameter is not read.
        return CasketPlacedSpiritClient.renderSwords(cabinet, partialTick, poseStack, bufferSource, spirits);
    }
}
