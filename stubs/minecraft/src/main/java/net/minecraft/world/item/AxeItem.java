// Stand-in for Minecraft's AxeItem (1.20): a tool that mines axe blocks; its attack damage and speed
// are kept as given (no attribute modifiers are built).
package net.minecraft.world.item;

import net.minecraft.tags.BlockTags;

public class AxeItem extends DiggerItem {
    private final float attackDamage;
    private final float attackSpeed;

    /** As 1.20's TieredItem, an item given no durability takes its tier's uses. */
    public AxeItem(Tier tier, float attackDamage, float attackSpeed, Item.Properties properties) {
        super(tier, BlockTags.MINEABLE_WITH_AXE, properties.maxDamage == 0 ? properties.durability(tier.getUses()) : properties);
        this.attackDamage = attackDamage;
        this.attackSpeed = attackSpeed;
    }

    public float getAttackDamage() {
        return attackDamage;
    }

    public float getAttackSpeed() {
        return attackSpeed;
    }
}
