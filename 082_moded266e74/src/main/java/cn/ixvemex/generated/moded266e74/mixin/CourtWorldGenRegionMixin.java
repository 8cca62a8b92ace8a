/*
 * Adds court lookups and write protection to WorldGenRegion. Each region caches the court pieces
 * and landmark volumes per chunk, but only for regions built for the FEATURES step; other regions
 * get empty lists. Each setBlock is first checked by CourtGeneration.blocksWrite and returns false
 * when that check rejects it.
 */
package cn.ixvemex.generated.moded266e74.mixin;

import cn.ixvemex.generated.moded266e74.CourtGeneration;
import cn.ixvemex.generated.moded266e74.CourtPiece;
import cn.ixvemex.generated.moded266e74.LandmarkVolume;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.GenerationChunkHolder;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.util.StaticCache2D;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.level.chunk.status.ChunkStep;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = WorldGenRegion.class, remap = false)
public abstract class CourtWorldGenRegionMixin implements CourtGeneration.RegionCourts {
    @Unique
    private final Map<Long, List<CourtPiece>> serpentsCourt$cache = new HashMap<>();
    @Unique
    private final Map<Long, List<LandmarkVolume>> serpentsCourt$landmarkCache = new HashMap<>();
    @Unique
    private boolean serpentsCourt$decoration;

    @Inject(method = "<init>", at = @At("RETURN"), remap = false)
    private void serpentsCourt$phase(ServerLevel level,
                                 StaticCache2D<GenerationChunkHolder> chunks,
                                 ChunkStep step, ChunkAccess center, CallbackInfo callback) {
        // Set once the constructor returns, so the flag holds for the region's whole life.
        serpentsCourt$decoration = step.targetStatus() == ChunkStatus.FEATURES;
    }

    @Override
    public List<CourtPiece> serpentsCourt$courts(ChunkPos chunk) {
        // Outside the feature step nothing is loaded or cached.
        if (!serpentsCourt$decoration) {
            return List.of();
        }
        return serpentsCourt$cache.computeIfAbsent(chunk.toLong(),
                key -> CourtGeneration.loadCourts((WorldGenRegion) (Object) this, chunk));
    }

    @Override
    public List<LandmarkVolume> serpentsCourt$landmarks(ChunkPos chunk) {
        if (!serpentsCourt$decoration) {
            return List.of();
        }
        return serpentsCourt$landmarkCache.computeIfAbsent(chunk.toLong(),
                key -> CourtGeneration.loadLandmarks((WorldGenRegion) (Object) this, chunk));
    }

    /**
     * The descriptor names the four-argument setBlock overload explicitly.
     */
    @Inject(method = "setBlock(Lnet/minecraft/core/BlockPos;Lnet/minecraft/world/level/block/state/BlockState;II)Z",
            at = @At("HEAD"), cancellable = true, remap = false)
    private void serpentsCourt$protect(BlockPos pos, BlockState state, int flags, int depth,
                                   CallbackInfoReturnable<Boolean> callback) {
        if (CourtGeneration.blocksWrite((WorldGenRegion) (Object) this, pos)) {
            // Returns false, so the block is never written.
            callback.setReturnValue(false);
        }
    }
}
