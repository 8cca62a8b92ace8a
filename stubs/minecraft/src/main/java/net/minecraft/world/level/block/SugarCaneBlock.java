// Stand-in for Minecraft's SugarCaneBlock: sugar cane that grows upward by age.
package net.minecraft.world.level.block;

public class SugarCaneBlock extends Block {
    /**
     * No age property here, unlike Minecraft's cane.
     */
    public SugarCaneBlock(Properties properties) {
        super(properties);
    }
}
