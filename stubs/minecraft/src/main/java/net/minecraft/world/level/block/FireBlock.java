// Stand-in for Minecraft's FireBlock: the common fire, a BaseFireBlock.
package net.minecraft.world.level.block;

public class FireBlock extends BaseFireBlock {
    public FireBlock(Properties properties) {
        super(properties);
    }
}
