// Stand-in for Minecraft's DiggerItem: a tool that mines the blocks of a tag at its tier's speed
// (its TOOL component, as in 1.21).
package net.minecraft.world.item;

import java.util.List;
import net.minecraft.core.component.DataComponents;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.component.Tool;
import net.minecraft.world.level.block.Block;

public class DiggerItem extends TieredItem {
    public DiggerItem(Tier tier, TagKey<Block> blocks, Item.Properties properties) {
        super(tier, properties.component(DataComponents.TOOL, new Tool(List.of(Tool.Rule.minesAndDrops(blocks, tier.getSpeed())), 1.0F, 1)));
    }
}
