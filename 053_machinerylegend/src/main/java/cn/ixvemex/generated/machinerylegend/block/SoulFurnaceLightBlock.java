/*
 * Block whose state carries a light property from 0 to 15, defaulting to 0. stateForLevel
 * overrides the parent method to map any requested level onto that range.
 */
package cn.ixvemex.generated.machinerylegend.block;

import net.minecraft.util.Mth;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

/**
 * 魂炉光源块：支持动态亮度（0~15，默认0）。
 */
public class SoulFurnaceLightBlock extends MachineryLightBlock {
    public static final IntegerProperty LEVEL = IntegerProperty.create("light", 0, 15);

    public SoulFurnaceLightBlock(final BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(LEVEL, 0));
    }

    @Override
    protected void createBlockStateDefinition(final StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(LEVEL);
    }

    @Override
    public BlockState stateForLevel(final int level) {
        // Out-of-range input is clamped, so 20 gives 15 and -3 gives 0; the property never
        // receives an invalid value.
        return defaultBlockState().setValue(LEVEL, Mth.clamp(level, 0, 15));
    }
}
