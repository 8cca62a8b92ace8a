// Stand-in for Minecraft's StemBlock: a melon or pumpkin stem that grows by age.
package net.minecraft.world.level.block;

public class StemBlock extends Block {
    /**
     * No age property here, unlike Minecraft's stem.
     */
    public StemBlock(Properties properties) {
        super(properties);
    }
}
