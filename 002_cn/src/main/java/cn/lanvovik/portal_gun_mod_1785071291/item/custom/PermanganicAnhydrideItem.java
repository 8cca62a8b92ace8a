/*
 * A plain item with no behaviour beyond what its properties give it.
 */
package cn.lanvovik.portal_gun_mod_1785071291.item.custom;

import net.minecraft.world.item.Item;

/** Permanganic anhydride, a crafting material. */
public class PermanganicAnhydrideItem extends Item {
	public PermanganicAnhydrideItem(Properties properties) {
		super(properties);
	}
}
