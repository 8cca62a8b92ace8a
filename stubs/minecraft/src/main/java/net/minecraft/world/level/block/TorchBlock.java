// Stand-in for Minecraft's TorchBlock: a torch (its flame particles are the engine's).
package net.minecraft.world.level.block;

public class TorchBlock extends Block {
    public TorchBlock(Properties properties) {
        super(properties);
    }
}
