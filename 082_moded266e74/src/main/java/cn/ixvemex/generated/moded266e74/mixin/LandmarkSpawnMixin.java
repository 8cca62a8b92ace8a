/*
 * Chooses the mob spawn-list index inside landmarks. When a position lies inside an active
 * LandmarkVolume piece of the structure start, the index is worked out from coordinates relative
 * to that piece's origin. Grand pieces use a separate table. Otherwise the original lookup runs.
 */
package cn.ixvemex.generated.moded266e74.mixin;

import cn.ixvemex.generated.moded266e74.GrandLandmarkPiece;
import cn.ixvemex.generated.moded266e74.LandmarkSpawns;
import cn.ixvemex.generated.moded266e74.LandmarkVolume;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.StructureStart;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Pseudo
@Mixin(targets = "twilightforest.events.EntityEvents", remap = false)
public abstract class LandmarkSpawnMixin {
    @Inject(method = "getSpawnListIndexAt", at = @At("HEAD"), cancellable = true, remap = false)
    private static void serpentsCourt$landmarkSpawns(StructureStart start, BlockPos pos,
                                                 CallbackInfoReturnable<Integer> callback) {
        // The first matching piece decides, so overlapping volumes resolve in piece order.
        for (StructurePiece piece : start.getPieces()) {
            if (piece instanceof LandmarkVolume landmark && landmark.kind().active()
                    && landmark.getBoundingBox().isInside(pos)) {
                BlockPos origin = landmark.origin();
                // For example, origin (100,40,200) and pos (105,42,190) give (5,2,-10).
                int x = pos.getX() - origin.getX();
                int y = pos.getY() - origin.getY();
                int z = pos.getZ() - origin.getZ();
                callback.setReturnValue(piece instanceof GrandLandmarkPiece
                        ? LandmarkSpawns.grandIndex(landmark.kind(), x, y, z)
                        : LandmarkSpawns.index(landmark.kind(), x, y, z));
                // Stops at the first match, since a value is already set.
                return;
            }
        }
    }
}
