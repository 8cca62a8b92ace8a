// Stand-in for Minecraft's ChainBlock: a chain, a pillar along its axis.
package net.minecraft.world.level.block;

public class ChainBlock extends RotatedPillarBlock {
    public ChainBlock(Properties properties) {
        super(properties);
    }
}
