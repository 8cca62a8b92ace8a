/*
 * Defines six tool tiers as records of fixed stats with a lazily resolved repair ingredient, and
 * register inserts them into Forge's tier ordering as a chain above netherite. The order comes
 * only from each tier being placed after the previous one, not from the stat values.
 */
package com.brisarel;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Tier;
import net.minecraft.world.item.Tiers;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraftforge.common.TierSortingRegistry;

public final class ModTiers {
	/**
	 * Arguments are level, uses, speed, attack damage bonus, enchantment value and repair
	 * supplier, in the order of SimpleTier's components.
	 */
	public static final Tier COSMIC = new SimpleTier(4, 2400, 9.5F, 4.0F, 22,
			() -> Ingredient.m_43929_(ModItems.COSMIC_STEEL.get()));

	public static final Tier VOID = new SimpleTier(5, 3200, 10.5F, 5.0F, 25,
			() -> Ingredient.m_43929_(ModItems.VOID_STEEL.get()));

	public static final Tier SPACETIME = new SimpleTier(6, 4200, 12.0F, 5.5F, 28,
			() -> Ingredient.m_43929_(ModItems.SPACETIME_STEEL.get()));

	// Same harvest level as spacetime, sorted above it.
	public static final Tier SCARRED = new SimpleTier(6, 4000, 12.0F, 2.0F, 30,
			() -> Ingredient.m_43929_(ModItems.SCAR_CRYSTAL.get()));

	/**
	 * Harvest level 6 like its neighbours, yet only 2600 uses against SCARRED's 4000, even though
	 * register sorts it above SCARRED.
	 */
	public static final Tier LONG_NIGHT = new SimpleTier(6, 2600, 9.0F, 1.5F, 25,
			() -> Ingredient.m_43929_(ModItems.HEAT_DEATH.get()));

	// Endgame tier: highest durability, speed and damage bonus.
	public static final Tier AFTERGLOW = new SimpleTier(6, 5200, 14.0F, 7.0F, 34,
			() -> Ingredient.m_43929_(ModItems.TERMINAL_SINGULARITY.get()));

	public static void register() {
		// Each call names the previous tier as the one this tier comes after and lists nothing it
		// must precede, giving NETHERITE, COSMIC, VOID, SPACETIME, SCARRED, LONG_NIGHT, AFTERGLOW
		// from lowest to highest.
		TierSortingRegistry.registerTier(COSMIC, new ResourceLocation("eternity", "cosmic_steel"), java.util.List.of(Tiers.NETHERITE), java.util.List.of());
		TierSortingRegistry.registerTier(VOID, new ResourceLocation("eternity", "void_steel"), java.util.List.of(COSMIC), java.util.List.of());
		TierSortingRegistry.registerTier(SPACETIME, new ResourceLocation("eternity", "spacetime_steel"), java.util.List.of(VOID), java.util.List.of());
		TierSortingRegistry.registerTier(SCARRED, new ResourceLocation("eternity", "scarred_edge"), java.util.List.of(SPACETIME), java.util.List.of());
		TierSortingRegistry.registerTier(LONG_NIGHT, new ResourceLocation("eternity", "long_night"), java.util.List.of(SCARRED), java.util.List.of());
		TierSortingRegistry.registerTier(AFTERGLOW, new ResourceLocation("eternity", "afterglow"), java.util.List.of(LONG_NIGHT), java.util.List.of());
	}

	private record SimpleTier(int level, int uses, float speed, float attackDamageBonus, int enchantmentValue,
			java.util.function.Supplier<Ingredient> repair) implements Tier {
		@Override
		public int m_6609_() {
			return uses;
		}

		@Override
		public float m_6624_() {
			return speed;
		}

		@Override
		public float m_6631_() {
			return attackDamageBonus;
		}

		@Override
		public int m_6604_() {
			return level;
		}

		@Override
		public int m_6601_() {
			return enchantmentValue;
		}

		@Override
		public Ingredient m_6282_() {
			// Calls the supplier on every request, so the item registry object is read only when a
			// repair ingredient is needed, not when the tier constant is created.
			return repair.get();
		}
	}

	private ModTiers() {
	}
}
