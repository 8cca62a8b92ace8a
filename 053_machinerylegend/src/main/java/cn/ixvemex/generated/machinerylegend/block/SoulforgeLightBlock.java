/*
 * A soulforge's light that adds nothing of its own to MachineryLightBlock.
 */
package cn.ixvemex.generated.machinerylegend.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * Light carried by a soulforge.
 */
public class SoulforgeLightBlock extends MachineryLightBlock {
    public SoulforgeLightBlock(final BlockBehaviour.Properties properties) {
        super(properties);
    }
}
