/*
 * Strips ore features out of every biome while biome modifiers run. In the REMOVE phase it walks
 * each generation step and drops any placed feature whose configured features include an
 * OreConfiguration. Both config values are read on each call: the enable flag gates all removal,
 * and the preserve flag leaves the three structure steps untouched.
 */
package cn.ixvemex.generated.rockoreminrockored399;

import com.mojang.serialization.Codec;

import net.minecraft.core.Holder;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.levelgen.GenerationStep;
import net.minecraft.world.level.levelgen.feature.configurations.OreConfiguration;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;
import net.minecraftforge.common.world.BiomeModifier;
import net.minecraftforge.common.world.ModifiableBiomeInfo;

/**
 * 在 REMOVE 阶段从群系生成设置中移除所有使用 {@link OreConfiguration} 的已放置特征,
 * 可按配置保留结构生成阶段中的矿石。
 */
public final class RockOreBiomeModifier implements BiomeModifier {
    public static final RockOreBiomeModifier INSTANCE = new RockOreBiomeModifier();
    /**
     * Codec.unit encodes no fields and always decodes to INSTANCE, so the modifier has no settings
     * of its own in data files.
     */
    public static final Codec<RockOreBiomeModifier> CODEC = Codec.unit(INSTANCE);

    private RockOreBiomeModifier() {
    }

    private static boolean isStructureStep(GenerationStep.Decoration step) {
        return step == GenerationStep.Decoration.UNDERGROUND_STRUCTURES
                || step == GenerationStep.Decoration.SURFACE_STRUCTURES
                || step == GenerationStep.Decoration.STRONGHOLDS;
    }

    private static boolean containsOreConfiguration(Object feature) {
        // Entries that are not holders, or whose value is not a PlacedFeature, are kept.
        if (!(feature instanceof Holder<?> holder) || !(holder.m_203334_() instanceof PlacedFeature placed)) {
            return false;
        }
        // A single matching configured feature in the placed feature's stream is enough to remove
        // the whole entry.
        return placed.m_191781_().anyMatch(configured -> configured.f_65378_() instanceof OreConfiguration);
    }

    @Override
    public void modify(Holder<Biome> biome, BiomeModifier.Phase phase, ModifiableBiomeInfo.BiomeInfo.Builder builder) {
        if (phase != BiomeModifier.Phase.REMOVE || !RockOreConfig.ENABLE_ORE_GENERATION_BLOCK.get()) {
            return;
        }
        for (GenerationStep.Decoration step : GenerationStep.Decoration.values()) {
            if (RockOreConfig.PRESERVE_STRUCTURE_ORES.get() && isStructureStep(step)) {
                continue;
            }
            var list = builder.getGenerationSettings().getFeatures(step);
            // removeIf edits the builder's feature list in place, and that is how the removal
            // reaches the biome.
            list.removeIf(RockOreBiomeModifier::containsOreConfiguration);
        }
    }

    @Override
    public Codec<? extends BiomeModifier> codec() {
        return CODEC;
    }
}
