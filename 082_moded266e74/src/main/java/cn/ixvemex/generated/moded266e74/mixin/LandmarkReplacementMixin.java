/*
 * Swaps a Twilight Forest landmark's generation stub. When LandmarkReplacement yields pieces for
 * this landmark, the original stub is replaced by one at (x,y,z) that adds those pieces. @Pseudo
 * lets the mixin apply without the target class on the compile path.
 */
package cn.ixvemex.generated.moded266e74.mixin;

import cn.ixvemex.generated.moded266e74.GrandLandmarkPiece;
import cn.ixvemex.generated.moded266e74.LandmarkReplacement;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructurePiece;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Pseudo
@Mixin(targets = "twilightforest.world.components.structures.util.LandmarkStructure", remap = false)
public abstract class LandmarkReplacementMixin {
    @Inject(method = "getStructurePieceGenerationStubFunction", at = @At("HEAD"), cancellable = true, remap = false)
    private void serpentsCourt$replaceLandmark(StructurePiece original, Structure.GenerationContext context,
                                           int x, int y, int z,
                                           CallbackInfoReturnable<Structure.GenerationStub> callback) {
        List<GrandLandmarkPiece> replacement = LandmarkReplacement.replace(original, context, x, y, z);
        // An empty list leaves the original method to run unchanged.
        if (replacement.isEmpty()) {
            return;
        }
        // The builder adds the replacement pieces only when the stub is generated.
        callback.setReturnValue(new Structure.GenerationStub(new BlockPos(x, y, z),
                builder -> replacement.forEach(builder::addPiece)));
    }
}
