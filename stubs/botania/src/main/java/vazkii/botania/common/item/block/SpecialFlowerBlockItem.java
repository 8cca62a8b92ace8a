// Stand-in for Botania's SpecialFlowerBlockItem: the item of a functional flower.
package vazkii.botania.common.item.block;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

public class SpecialFlowerBlockItem extends BlockItem {
    public SpecialFlowerBlockItem(Block block, Item.Properties properties) {
        super(block, properties);
    }
}
