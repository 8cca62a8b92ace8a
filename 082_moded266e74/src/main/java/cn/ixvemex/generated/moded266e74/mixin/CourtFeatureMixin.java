/*
 * Makes any ConfiguredFeature placement return false without placing anything whenever
 * CourtGeneration.blocksFeature accepts the level and origin.
 */
package cn.ixvemex.generated.moded266e74.mixin;

import cn.ixvemex.generated.moded266e74.CourtGeneration;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = ConfiguredFeature.class, remap = false)
public abstract class CourtFeatureMixin {
    @Inject(method = "place", at = @At("HEAD"), cancellable = true, remap = false)
    private void serpentsCourt$avoid(WorldGenLevel level, ChunkGenerator generator, RandomSource random,
                                 BlockPos pos, CallbackInfoReturnable<Boolean> callback) {
        if (CourtGeneration.blocksFeature(level, pos)) {
            // Setting a return value on a cancellable HEAD injection skips the original body, so
            // the feature reports that it did not place.
            callback.setReturnValue(false);
        }
    }
}
