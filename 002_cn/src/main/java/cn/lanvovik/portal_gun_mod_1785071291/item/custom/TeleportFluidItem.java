package cn.lanvovik.portal_gun_mod_1785071291.item.custom;

import net.minecraft.world.item.Item;

/** Teleport fluid: refills portal guns (the refill key uses one). */
public class TeleportFluidItem extends Item {
	/**
	 * No behaviour of its own; the refill logic lives elsewhere.
	 */
	public TeleportFluidItem(Properties properties) {
		super(properties);
	}
}
