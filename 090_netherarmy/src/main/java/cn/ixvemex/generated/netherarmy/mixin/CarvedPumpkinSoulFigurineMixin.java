/*
 * Hooks the carved pumpkin's golem logic so that soul sand figurine summoning runs alongside it.
 * Before the body of trySpawnGolem runs, SoulsandFigurineSummon.trySpawn gets a chance at the same
 * position. The result of canSpawnGolem is widened to true when the original said false but
 * canSpawn accepts the structure.
 */
package cn.ixvemex.generated.netherarmy.mixin;

import cn.ixvemex.generated.netherarmy.SoulsandFigurineSummon;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.CarvedPumpkinBlock;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * 放置南瓜时额外尝试生成灵魂沙人偶，并让其结构也算作可放置南瓜的合法结构。
 */
@Mixin(CarvedPumpkinBlock.class)
public abstract class CarvedPumpkinSoulFigurineMixin {
    /**
     * This hook never cancels, so the original golem attempt still runs after trySpawn, whatever
     * trySpawn did.
     */
    @Inject(method = "trySpawnGolem", at = @At("HEAD"))
    private void netherarmy$trySpawnSoulFigurine(Level level, BlockPos pumpkinPos, CallbackInfo ci) {
        SoulsandFigurineSummon.trySpawn(level, pumpkinPos);
    }

    @Inject(method = "canSpawnGolem", at = @At("RETURN"), cancellable = true)
    private void netherarmy$canSpawnSoulFigurine(LevelReader level, BlockPos pumpkinPos,
                                                 CallbackInfoReturnable<Boolean> callback) {
        // Only turns false into true. An original true is kept, and because of short-circuiting
        // canSpawn is not consulted in that case.
        if (!callback.getReturnValueZ() && SoulsandFigurineSummon.canSpawn(level, pumpkinPos)) {
            callback.setReturnValue(true);
        }
    }
}
