// Stand-in for Minecraft's StructureBlock: a structure block, as a kind of block (its use screen is not built here).
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

public class StructureBlock extends Block {
    /**
     * No mode property here, unlike Minecraft's.
     */
    public StructureBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }
}
