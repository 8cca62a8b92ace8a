/*
 * Builds the three smithing template items, which differ only in the translation key prefix for
 * their applies-to, ingredients and title text; the two slot descriptions and both icon lists are
 * shared. Each factory returns a new item on every call, so callers get a distinct instance each
 * time.
 */
package com.brisarel;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.SmithingTemplateItem;

public final class ModSmithingTemplates {
	/**
	 * Nine empty-slot icons for the base slot, covering the four armour pieces and five tools;
	 * List.of makes the list immutable, so sharing it across all three templates cannot let one of
	 * them alter another.
	 */
	private static final List<ResourceLocation> BASE_SLOT_ICONS = List.of(
			new ResourceLocation("item/empty_slot_helmet"),
			new ResourceLocation("item/empty_slot_chestplate"),
			new ResourceLocation("item/empty_slot_leggings"),
			new ResourceLocation("item/empty_slot_boots"),
			new ResourceLocation("item/empty_slot_sword"),
			new ResourceLocation("item/empty_slot_pickaxe"),
			new ResourceLocation("item/empty_slot_axe"),
			new ResourceLocation("item/empty_slot_shovel"),
			new ResourceLocation("item/empty_slot_hoe"));

	/**
	 * A single ingot icon for the addition slot.
	 */
	private static final List<ResourceLocation> ADDITION_SLOT_ICONS = List.of(
			new ResourceLocation("item/empty_slot_ingot"));

	public static SmithingTemplateItem spacetimeSteel() {
		return new SmithingTemplateItem(
				Component.m_237115_("item.eternity.spacetime_steel_upgrade.applies_to"),
				Component.m_237115_("item.eternity.spacetime_steel_upgrade.ingredients"),
				Component.m_237115_("item.eternity.spacetime_steel_upgrade.title"),
				Component.m_237115_("item.smithing_template.base_slot_description"),
				Component.m_237115_("item.smithing_template.additions_slot_description"),
				BASE_SLOT_ICONS,
				ADDITION_SLOT_ICONS);
	}

	public static SmithingTemplateItem cosmicSteel() {
		return new SmithingTemplateItem(
				Component.m_237115_("item.eternity.cosmic_steel_upgrade.applies_to"),
				Component.m_237115_("item.eternity.cosmic_steel_upgrade.ingredients"),
				Component.m_237115_("item.eternity.cosmic_steel_upgrade.title"),
				Component.m_237115_("item.smithing_template.base_slot_description"),
				Component.m_237115_("item.smithing_template.additions_slot_description"),
				BASE_SLOT_ICONS,
				ADDITION_SLOT_ICONS);
	}

	public static SmithingTemplateItem voidSteel() {
		return new SmithingTemplateItem(
				Component.m_237115_("item.eternity.void_steel_upgrade.applies_to"),
				Component.m_237115_("item.eternity.void_steel_upgrade.ingredients"),
				Component.m_237115_("item.eternity.void_steel_upgrade.title"),
				Component.m_237115_("item.smithing_template.base_slot_description"),
				Component.m_237115_("item.smithing_template.additions_slot_description"),
				BASE_SLOT_ICONS,
				ADDITION_SLOT_ICONS);
	}

	private ModSmithingTemplates() {
	}
}
