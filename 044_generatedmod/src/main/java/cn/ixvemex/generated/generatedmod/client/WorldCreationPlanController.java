/*
 * Switches the world being created between a plain noise-based generator and a
 * PlannerChunkGenerator built from a PlanProfile, and reads back which plan is applied. apply and
 * clear both go through uiState.m_267717_, whose callback receives the frozen registries and
 * current dimensions and returns the dimensions to keep; a one-element array carries the outcome
 * out of the callback. The planner keeps the previous biome source as its delegate along with the
 * noise settings, which is what lets clear rebuild the original generator.
 */
package cn.ixvemex.generated.generatedmod.client;

import cn.ixvemex.generated.generatedmod.data.PlanProfile;
import cn.ixvemex.generated.generatedmod.text.ModText;
import cn.ixvemex.generated.generatedmod.worldgen.PlannerBiomeSource;
import cn.ixvemex.generated.generatedmod.worldgen.PlannerChunkGenerator;
import cn.ixvemex.generated.generatedmod.worldgen.RuntimePlan;

import java.util.Optional;

import net.minecraft.client.gui.screens.worldselection.WorldCreationUiState;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.NoiseBasedChunkGenerator;
import net.minecraft.world.level.levelgen.NoiseGeneratorSettings;
import net.minecraft.world.level.levelgen.WorldDimensions;

public final class WorldCreationPlanController {
    private WorldCreationPlanController() {
    }

    /**
     * Returns true only if the callback ran and swapped in a planner, since the array is read
     * right after m_267717_ returns.
     */
    public static boolean apply(WorldCreationUiState uiState, PlanProfile profile) {
        // Array so the callback can report whether the generator was replaced.
        boolean[] applied = {false};
        uiState.m_267717_((RegistryAccess.Frozen registryAccess, WorldDimensions dimensions) -> {
            ChunkGenerator current = dimensions.m_246737_();
            BiomeSource delegate;
            Holder<NoiseGeneratorSettings> settings;
            // Re-applying onto an existing planner reuses its delegate, so planners never nest and
            // the new profile replaces the old one.
            if (current instanceof PlannerChunkGenerator planner) {
                delegate = planner.plannerBiomeSource().delegate();
                settings = planner.m_224341_();
            } else if (current instanceof NoiseBasedChunkGenerator noise) {
                delegate = noise.m_62218_();
                settings = noise.m_224341_();
            } else {
                // Only noise-based generators can be wrapped.
                return dimensions;
            }

            // The profile is resolved against these dimensions' biome registry on every apply.
            Registry<Biome> biomes = registryAccess.m_175515_(Registries.f_256952_);
            RuntimePlan runtimePlan = RuntimePlan.fromProfile(profile, biomes);
            PlannerBiomeSource biomeSource =
                    new PlannerBiomeSource(delegate, runtimePlan);
            applied[0] = true;
            return dimensions.m_246747_(registryAccess,
                    new PlannerChunkGenerator(biomeSource, settings));
        });
        return applied[0];
    }

    /**
     * Returns false and leaves the dimensions unchanged when no planner is applied.
     */
    public static boolean clear(WorldCreationUiState uiState) {
        boolean[] cleared = {false};
        uiState.m_267717_((RegistryAccess.Frozen registryAccess, WorldDimensions dimensions) -> {
            ChunkGenerator generator = dimensions.m_246737_();
            if (generator instanceof PlannerChunkGenerator planner) {
                cleared[0] = true;
                // Undoes apply by rebuilding a noise-based generator from the delegate and
                // settings the planner kept.
                NoiseBasedChunkGenerator restored = new NoiseBasedChunkGenerator(
                        planner.plannerBiomeSource().delegate(), planner.m_224341_());
                return dimensions.m_246747_(registryAccess, restored);
            }
            return dimensions;
        });
        return cleared[0];
    }

    public static Optional<PlannerChunkGenerator> appliedGenerator(WorldCreationUiState uiState) {
        // Reads the current generator directly, outside the callback, so nothing is changed.
        ChunkGenerator generator = uiState.m_267573_().f_243796_().m_246737_();
        return generator instanceof PlannerChunkGenerator planner ? Optional.of(planner) : Optional.empty();
    }

    public static Optional<String> appliedProfileId(WorldCreationUiState uiState) {
        return appliedGenerator(uiState).map(generator -> generator.plan().profileId());
    }

    /**
     * Shows the applied plan's name cut to 16 characters when a planner is present, otherwise the
     * default button text.
     */
    public static String buttonLabel(WorldCreationUiState uiState) {
        return appliedGenerator(uiState)
                .map(generator -> ModText.text("world_creation.applied",
                        abbreviate(generator.plan().name(), 16)))
                .orElse(ModText.text("world_creation.button"));
    }

    /**
     * Strings up to limit come back unchanged. Longer ones keep limit - 1 characters plus an
     * ellipsis, so a 20-character name at limit 16 becomes 15 characters and the ellipsis, 16 in
     * all.
     */
    private static String abbreviate(String value, int limit) {
        if (value.length() <= limit) return value;
        return value.substring(0, Math.max(1, limit - 1)) + "…";
    }
}
