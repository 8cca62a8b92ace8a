/*
 * Chooses biomes from the plan's cells and falls back to a wrapped delegate source wherever the
 * plan gives none. The codec serialises both the delegate and the plan. The possible-biome stream
 * merges the delegate's set with every cell biome, so all of them are known up front.
 */
package cn.ixvemex.generated.generatedmod.worldgen;

import cn.ixvemex.generated.generatedmod.GeneratedMod;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.stream.Stream;

import net.minecraft.core.Holder;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.biome.Climate;

/** Biome source that takes biomes from the plan's cells and falls back to a delegate source. */
public final class PlannerBiomeSource extends BiomeSource {
    /**
     * Encodes through the delegate() and plan() accessors and decodes through the two-argument
     * constructor.
     */
    public static final Codec<PlannerBiomeSource> CODEC = RecordCodecBuilder.create(instance -> instance.group(
        BiomeSource.f_47888_.fieldOf("delegate").forGetter(PlannerBiomeSource::delegate),
        RuntimePlan.CODEC.fieldOf("plan").forGetter(PlannerBiomeSource::plan)
    ).apply(instance, PlannerBiomeSource::new));

    private final BiomeSource delegate;
    private final RuntimePlan plan;

    public PlannerBiomeSource(BiomeSource delegate, RuntimePlan plan) {
        this.delegate = delegate;
        this.plan = plan;
    }

    @Override protected Codec<? extends BiomeSource> m_5820_() { return GeneratedMod.PLANNER_BIOME_SOURCE.get(); }

    @Override protected Stream<Holder<Biome>> m_274359_() {
        // distinct() drops biomes that are listed both by the delegate and by cells.
        return Stream.concat(delegate.m_207840_().stream(),
            plan.cells().stream().flatMap(cell -> cell.biome().stream())).distinct();
    }

    @Override public Holder<Biome> m_203407_(int quartX, int quartY, int quartZ, Climate.Sampler sampler) {
        // Quart coordinates are shifted left by 2 to get block coordinates, e.g. quartX 5 becomes
        // block 20. Y plays no part in the cell lookup.
        RuntimePlan.RuntimeCell cell = plan.biomeCellAtBlock(quartX << 2, quartZ << 2);
        // A missing cell and a cell with an empty biome both defer to the delegate.
        return cell == null ? delegate.m_203407_(quartX, quartY, quartZ, sampler)
            : cell.biome().orElseGet(() -> delegate.m_203407_(quartX, quartY, quartZ, sampler));
    }

    public BiomeSource delegate() { return delegate; }
    public RuntimePlan plan() { return plan; }
}
