/*
 * Hooks fire-block contact and replaces vanilla handling for soul fire only. An arrow touching
 * soul fire becomes a soul arrow, and a living entity gets soul-burn with 8.0F; in both cases the
 * vanilla handler is cancelled. Other fire blocks, and any other entity in soul fire, fall through
 * to vanilla code.
 */
package cn.ixvemex.generated.machinerylegend.mixin;

import cn.ixvemex.generated.machinerylegend.effect.SoulBurnLogic;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseFireBlock;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(BaseFireBlock.class)
public abstract class BaseFireBlockMixin {
    @Inject(method = "entityInside", at = @At("HEAD"), cancellable = true)
    private void machineryLegend$soulFireContact(BlockState state, Level level, BlockPos pos, Entity entity, CallbackInfo ci) {
        if (!state.is(Blocks.SOUL_FIRE)) {
            return;
        }
        if (entity instanceof AbstractArrow arrow) {
            SoulBurnLogic.turnIntoSoulArrow(arrow);
            // Cancelling keeps the vanilla contact handling from running on the arrow after its
            // conversion.
            ci.cancel();
            return;
        }
        if (entity instanceof LivingEntity livingEntity) {
            ci.cancel();
            SoulBurnLogic.applySoulBurn(livingEntity, 8.0F);
        }
    }
}
