package cn.lanvovik.portal_gun_mod_1785071291.item.custom;

import net.minecraft.world.item.Item;

/** Battery: refills the plasma pistol (the refill key uses one). */
public class BatteryItem extends Item {
	/**
	 * No behaviour of its own; the refill logic lives elsewhere.
	 */
	public BatteryItem(Properties properties) {
		super(properties);
	}
}
