// Stand-in for Minecraft's PickaxeItem: a tool of a tier that mines what pickaxes mine.
package net.minecraft.world.item;

import net.minecraft.tags.BlockTags;

public class PickaxeItem extends DiggerItem {
    public PickaxeItem(Tier tier, Item.Properties properties) {
        super(tier, BlockTags.MINEABLE_WITH_PICKAXE, properties);
    }

    /** 1.20's form; as its TieredItem, an item given no durability takes its tier's uses (attack is the engine's). */
    public PickaxeItem(Tier tier, int attackDamage, float attackSpeed, Item.Properties properties) {
        this(tier, properties.maxDamage == 0 ? properties.durability(tier.getUses()) : properties);
    }
}
