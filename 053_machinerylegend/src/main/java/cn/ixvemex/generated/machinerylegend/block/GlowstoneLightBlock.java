/*
 * Subclass of MachineryLightBlock that only passes its properties to the parent constructor and
 * adds nothing else.
 */
package cn.ixvemex.generated.machinerylegend.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * 荧石光源块。
 */
public class GlowstoneLightBlock extends MachineryLightBlock {
    public GlowstoneLightBlock(final BlockBehaviour.Properties properties) {
        super(properties);
    }
}
