// Stand-in for Minecraft's OreConfiguration: an ore vein's blocks and size.
package net.minecraft.world.level.levelgen.feature.configurations;

import java.util.List;
import net.minecraft.world.level.block.state.BlockState;

public class OreConfiguration implements FeatureConfiguration {
    public final List<TargetBlockState> targetStates;
    public final int size;

    public final float discardChanceOnAirExposure;

    public OreConfiguration(List<TargetBlockState> targetStates, int size) {
        this(targetStates, size, 0.0F);
    }

    /** 1.21's form, with the chance an ore touching air is left out (part 059). */
    public OreConfiguration(List<TargetBlockState> targetStates, int size, float discardChanceOnAirExposure) {
        this.targetStates = targetStates;
        this.size = size;
        this.discardChanceOnAirExposure = discardChanceOnAirExposure;
    }

    /** The ore block placed where the rule takes the block (the stand-in keeps the block, not the rule). */
    public static TargetBlockState target(net.minecraft.world.level.levelgen.structure.templatesystem.TagMatchTest rule, BlockState state) {
        return new TargetBlockState(state);
    }

    /** The ore block placed (the stand-in keeps no rule of what it replaces). */
    public record TargetBlockState(BlockState state) {
    }
}
