/*
 * Adds soul-burn, with 8.0F, to living entities touching a lit soul campfire. The hook is not
 * cancellable, so vanilla campfire contact handling still runs afterwards. Regular campfires and
 * unlit soul campfires are ignored.
 */
package cn.ixvemex.generated.machinerylegend.mixin;

import cn.ixvemex.generated.machinerylegend.effect.SoulBurnLogic;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CampfireBlock;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(CampfireBlock.class)
public abstract class CampfireBlockMixin {
    @Inject(method = "entityInside", at = @At("HEAD"))
    private void machineryLegend$soulCampfireContact(BlockState state, Level level, BlockPos pos, Entity entity, CallbackInfo ci) {
        if (!state.is(Blocks.SOUL_CAMPFIRE)) {
            return;
        }
        // The LIT property is read from the block state passed in, so an unlit soul campfire does
        // nothing here.
        if (!state.getValue(CampfireBlock.LIT)) {
            return;
        }
        if (entity instanceof LivingEntity livingEntity) {
            SoulBurnLogic.applySoulBurn(livingEntity, 8.0F);
        }
    }
}
