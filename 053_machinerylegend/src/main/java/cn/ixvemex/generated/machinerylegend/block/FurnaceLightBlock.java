/*
 * Subclass of MachineryLightBlock that only passes its properties to the parent constructor and
 * adds nothing else.
 */
package cn.ixvemex.generated.machinerylegend.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * 熔炉光源块。
 */
public class FurnaceLightBlock extends MachineryLightBlock {
    public FurnaceLightBlock(final BlockBehaviour.Properties properties) {
        super(properties);
    }
}
