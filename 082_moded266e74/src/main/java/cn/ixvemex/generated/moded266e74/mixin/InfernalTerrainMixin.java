/*
 * Skips the hill-raising step of the target chunk generator for the hydra case while the nest is
 * enabled. In that case, no dome of raised terrain is formed under the nest.
 */
package cn.ixvemex.generated.moded266e74.mixin;

import cn.ixvemex.generated.moded266e74.AncientConfig;

import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.world.level.chunk.ChunkAccess;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Pseudo
@Mixin(targets = "twilightforest.world.components.chunkgenerators.ChunkGeneratorTwilight", remap = false)
public abstract class InfernalTerrainMixin {
    @Inject(method = "raiseHills", at = @At("HEAD"), cancellable = true, remap = false)
    private void ancientBuildings$noHydraDome(WorldGenRegion region, ChunkAccess chunk, int size, boolean hydra, int diameter, int x, int z, int dx, int dz, float height, CallbackInfo callback) {
        // Only calls with the hydra flag set are cancelled, and only when AncientConfig.nest() is
        // true. Every other hill, or any call with the config off, runs the original method.
        if (hydra && AncientConfig.nest()) callback.cancel();
    }
}
