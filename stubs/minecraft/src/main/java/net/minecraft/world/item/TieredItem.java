// Stand-in for Minecraft's TieredItem: an item made of a tool material.
package net.minecraft.world.item;

public class TieredItem extends Item {
    private final Tier tier;

    /** Its durability is the tier's where the properties give none (vanilla's defaultDurability). */
    public TieredItem(Tier tier, Item.Properties properties) {
        super(properties.maxDamage == 0 ? properties.durability(tier.getUses()) : properties);
        this.tier = tier;
    }

    public Tier getTier() {
        return tier;
    }
}
