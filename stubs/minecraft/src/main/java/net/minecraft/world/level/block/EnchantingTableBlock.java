// Stand-in for Minecraft's EnchantingTableBlock: the enchanting table, as a kind of block (its use screen is not built here).
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

public class EnchantingTableBlock extends Block {
    public EnchantingTableBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }
}
