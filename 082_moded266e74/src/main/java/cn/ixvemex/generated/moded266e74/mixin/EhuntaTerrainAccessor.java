/*
 * Exposes private state of the target chunk generator through the EhuntaTerrainAccess interface,
 * so other code can cast a generator to that interface to read its noise settings, canopy height
 * and warper and to run its column noise fill. With @Pseudo, a missing target class does not fail
 * loading.
 */
package cn.ixvemex.generated.moded266e74.mixin;

import cn.ixvemex.generated.moded266e74.EhuntaTerrainAccess;

import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.world.level.levelgen.NoiseGeneratorSettings;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.gen.Accessor;
import org.spongepowered.asm.mixin.gen.Invoker;

@Pseudo
@Mixin(targets = "twilightforest.world.components.chunkgenerators.ChunkGeneratorTwilight", remap = false)
public interface EhuntaTerrainAccessor extends EhuntaTerrainAccess {
    @Override @Accessor("noiseGeneratorSettings") Holder<NoiseGeneratorSettings> ancientBuildings$noiseSettings();
    @Override @Accessor("darkForestCanopyHeight") Optional<Integer> ancientBuildings$canopyHeight();
    /**
     * The warper's type is left as a wildcard, so callers get an Optional holding an object they
     * must handle without a compile-time type.
     */
    @Override @Accessor("warper") Optional<?> ancientBuildings$warper();
    /**
     * Writes into the caller's noise array for the column at x and z, between minY and maxY.
     */
    @Override @Invoker("fillNoiseColumn") void ancientBuildings$fillNoise(double[] noise, int x, int z, int minY, int maxY);
}
