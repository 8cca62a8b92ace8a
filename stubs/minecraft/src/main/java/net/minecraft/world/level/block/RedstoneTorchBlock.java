// Stand-in for Minecraft's RedstoneTorchBlock: a redstone torch, a torch as vanilla's class tree has it (its signal is not modelled).
package net.minecraft.world.level.block;

/**
 * No LIT state here, unlike Minecraft's redstone torch.
 */
public class RedstoneTorchBlock extends TorchBlock {
    public RedstoneTorchBlock(Properties properties) {
        super(properties);
    }
}
