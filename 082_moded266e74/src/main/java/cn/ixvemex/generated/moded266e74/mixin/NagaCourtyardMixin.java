/*
 * Intercepts the first-piece lookup of another mod's structure class and returns a CourtPiece, so
 * generation starts from this mod's piece. @Pseudo lets the mixin apply even when the target class
 * is absent.
 */
package cn.ixvemex.generated.moded266e74.mixin;

import cn.ixvemex.generated.moded266e74.CourtPiece;

import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructurePiece;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

// Replaces the courtyard structure's first piece with a CourtPiece placed just above sea level.
@Pseudo
@Mixin(targets = "twilightforest.world.components.structures.type.NagaCourtyardStructure", remap = false)
public abstract class NagaCourtyardMixin {
    /**
     * HEAD plus cancellable means setReturnValue ends the call before the original body runs.
     */
    @Inject(method = "getFirstPiece", at = @At("HEAD"), cancellable = true, remap = false)
    private void serpentsCourt$replace(Structure.GenerationContext context, RandomSource random, ChunkPos chunk, int x, int y, int z,
            CallbackInfoReturnable<StructurePiece> cir) {
        // The y argument is ignored. For x=100, z=-40 and sea level 63, the origin is (101, 67,
        // -39). The seed comes from the supplied random.
        cir.setReturnValue(new CourtPiece(x + 1, context.chunkGenerator().getSeaLevel() + 4, z + 1, random.nextLong()));
    }
}
