package cn.lanvovik.portal_gun_mod_1785071291.item.custom;

import net.minecraft.world.item.Item;

/** Golden teleport fluid: refills Evil Morty's portal gun (the refill key uses one). */
public class GoldenTeleportFluidItem extends Item {
	/**
	 * No behaviour of its own; the refill logic lives elsewhere.
	 */
	public GoldenTeleportFluidItem(Properties properties) {
		super(properties);
	}
}
