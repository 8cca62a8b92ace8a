package cn.lanvovik.portal_gun_mod_1785071291.item.custom;

import net.minecraft.world.item.Item;

/** Energy shield implant: the surgery table uses one to implant the shield. */
public class EnergyShieldImplantItem extends Item {
	/**
	 * No behaviour of its own; the surgery table acts on it.
	 */
	public EnergyShieldImplantItem(Properties properties) {
		super(properties);
	}
}
