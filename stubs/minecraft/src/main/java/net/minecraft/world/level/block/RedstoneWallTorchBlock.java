// Stand-in for Minecraft's RedstoneWallTorchBlock: a redstone torch on a wall.
package net.minecraft.world.level.block;

/**
 * No FACING state here, unlike Minecraft's wall torch.
 */
public class RedstoneWallTorchBlock extends RedstoneTorchBlock {
    public RedstoneWallTorchBlock(Properties properties) {
        super(properties);
    }
}
