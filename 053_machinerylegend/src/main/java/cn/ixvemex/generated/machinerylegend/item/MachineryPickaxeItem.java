package cn.ixvemex.generated.machinerylegend.item;

import net.minecraft.world.item.PickaxeItem;
import net.minecraft.world.item.Tiers;

/**
 * The machinery pickaxe: an iron-tier pickaxe whose durability (400) comes from the registration's
 * properties. Its attack bonus is what GargoyleEntity adds on a pickaxe hit.
 */
public class MachineryPickaxeItem extends PickaxeItem {
    public MachineryPickaxeItem(final Properties properties) {
        // Adds 1.0 to the iron tier's attack damage and -2.8 to attack speed, the same modifiers
        // an iron pickaxe gets.
        super(Tiers.IRON, properties.attributes(PickaxeItem.createAttributes(Tiers.IRON, 1.0F, -2.8F)));
    }
}
