// Stand-in for Minecraft's BeaconBlock: the beacon, as a kind of block (its use screen is not built here).
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

public class BeaconBlock extends Block {
    public BeaconBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }
}
