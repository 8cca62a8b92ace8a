// Stand-in for Minecraft's OreConfiguration: an ore vein's blocks and size.
package net.minecraft.world.level.levelgen.feature.configurations;

import java.util.List;
import net.minecraft.world.level.block.state.BlockState;

public class OreConfiguration implements FeatureConfiguration {
    public final List<TargetBlockState> targetStates;
    public final int size;

    public OreConfiguration(List<TargetBlockState> targetStates, int size) {
        this.targetStates = targetStates;
        this.size = size;
    }

    /** The ore block placed (the stand-in keeps no rule of what it replaces). */
    public record TargetBlockState(BlockState state) {
    }
}
