/*
 * Skips a StructureStart's placement in a chunk whenever CourtGeneration.conflicts reports it for
 * this level. This cancels all of that start's pieces in that chunk.
 */
package cn.ixvemex.generated.moded266e74.mixin;

import cn.ixvemex.generated.moded266e74.CourtGeneration;

import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.StructureStart;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = StructureStart.class, remap = false)
public abstract class CourtStructureMixin {
    @Inject(method = "placeInChunk", at = @At("HEAD"), cancellable = true, remap = false)
    private void serpentsCourt$avoid(WorldGenLevel level, StructureManager manager, ChunkGenerator generator,
                                 RandomSource random, BoundingBox clip, ChunkPos chunk, CallbackInfo callback) {
        // The double cast is needed because the mixin class is not a StructureStart at compile
        // time, but at run time this is the target instance.
        if (CourtGeneration.conflicts(level, (StructureStart) (Object) this)) {
            callback.cancel();
        }
    }
}
