// Stand-in for Minecraft's PitcherCropBlock: the crop a pitcher pod plants, one block high (its
// lower half) until it grows.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * No age property, unlike vanilla's crop.
 */
public class PitcherCropBlock extends DoublePlantBlock {
    public PitcherCropBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }
}
