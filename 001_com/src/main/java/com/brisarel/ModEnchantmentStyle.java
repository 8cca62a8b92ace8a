package com.brisarel;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.item.enchantment.Enchantment;

/**
 * Colored enchantment names.
 *
 * <p>The level text is appended after the display name, except for single-level enchantments at
 * level 1, which show no level number.
 */
public final class ModEnchantmentStyle {
	/**
	 * Applied to both the name and the level text, so the whole line shares one color.
	 */
	public static final ChatFormatting ENCHANTMENT_COLOR = ChatFormatting.LIGHT_PURPLE;

	/**
	 * The level text is copied before styling, so the caller's component is not recolored.
	 */
	public static Component fullname(Enchantment enchantment, int level, Component levelText) {
		MutableComponent name = Component.m_237115_(enchantment.m_44704_())
				.m_130940_(ENCHANTMENT_COLOR);
		// Level 1 of an enchantment whose max level is 1 shows only the name. Any other case
		// appends a space and the level, for example level 1 of a max-3 curse.
		if (level != 1 || enchantment.m_6586_() != 1) {
			name = name.m_130946_(" ").m_7220_(levelText.m_6881_().m_130940_(ENCHANTMENT_COLOR));
		}
		return name;
	}

	private ModEnchantmentStyle() {
	}
}
