/*
 * After vanilla fire handling inside a fire block, sets SoulFireBurn's soul-flame flag on a
 * burning, non-fire-immune entity on the server. The flag is set when the block is a SoulFireBlock
 * and cleared for living entities standing in other fire.
 */
package cn.ixvemex.generated.netherarmy.mixin;

import cn.ixvemex.generated.netherarmy.SoulFireBurn;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseFireBlock;
import net.minecraft.world.level.block.SoulFireBlock;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * 实体站在火中且正在燃烧时，按火方块种类标记是否为灵魂火。
 */
@Mixin(BaseFireBlock.class)
public abstract class SoulFireBlockMixin {

    @Inject(
            method = "entityInside",
            at = @At("TAIL")
    )
    private void netherarmy$markSoulFire(BlockState state, Level level, BlockPos pos, Entity entity,
                                         CallbackInfo ci) {
        // Runs at TAIL, so getRemainingFireTicks already reflects any ignition this contact
        // caused; an entity with no fire left is not tagged.
        if (level.isClientSide() || entity.fireImmune() || entity.getRemainingFireTicks() <= 0) {
            return;
        }
        if ((Object) this instanceof SoulFireBlock) {
            SoulFireBurn.setSoulFlame(entity, true);
        } else if (entity instanceof LivingEntity) {
            // Only living entities are reset here; a non-living entity in ordinary fire keeps
            // whatever flag it already had.
            SoulFireBurn.setSoulFlame(entity, false);
        }
    }
}
