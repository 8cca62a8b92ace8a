/*
 * Registers six potions, each wrapping one effect from ModMobEffects at amplifier 0, and wires
 * them into brewing in two stages: three potions come from the base potion plus an ingredient,
 * then each of those turns into a second potion with the same Items.f_42592_ ingredient. register
 * attaches the potion register to the mod bus, while registerBrewingRecipes and creativeStacks
 * call get() on the potion objects, so they must run only after the potions exist.
 */
package com.brisarel;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.Potion;
import net.minecraft.world.item.alchemy.PotionUtils;
import net.minecraft.world.item.alchemy.Potions;
import net.minecraftforge.common.brewing.BrewingRecipeRegistry;
import net.minecraftforge.common.brewing.IBrewingRecipe;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ModPotions {
	public static final DeferredRegister<Potion> POTIONS =
			DeferredRegister.create(ForgeRegistries.POTIONS, "eternity");

	public static final RegistryObject<Potion> STAR_TRACK = POTIONS.register("star_track",
			() -> new Potion("star_track", new MobEffectInstance(ModMobEffects.STAR_TRACK.get(), 20 * 90, 0)));

	public static final RegistryObject<Potion> VOID_STALK = POTIONS.register("void_stalk",
			() -> new Potion("void_stalk", new MobEffectInstance(ModMobEffects.VOID_STALK.get(), 20 * 90, 0)));

	public static final RegistryObject<Potion> TIME_ECHO = POTIONS.register("time_echo",
			() -> new Potion("time_echo", new MobEffectInstance(ModMobEffects.TIME_ECHO.get(), 20 * 60, 0)));

	public static final RegistryObject<Potion> VOID_EROSION = POTIONS.register("void_erosion",
			() -> new Potion("void_erosion", new MobEffectInstance(ModMobEffects.VOID_EROSION.get(), 20 * 60, 0)));

	public static final RegistryObject<Potion> TIME_SLIP = POTIONS.register("time_slip",
			() -> new Potion("time_slip", new MobEffectInstance(ModMobEffects.TIME_SLIP.get(), 20 * 60, 0)));

	public static final RegistryObject<Potion> STAR_COLLAPSE = POTIONS.register("star_collapse",
			() -> new Potion("star_collapse", new MobEffectInstance(ModMobEffects.STAR_COLLAPSE.get(), 20 * 60, 0)));

	public static void register(IEventBus modBus) {
		POTIONS.register(modBus);
	}

	public static void registerBrewingRecipes() {
		// Base: Awkward (vanilla).
		add(Potions.f_43602_, Items.f_42525_, STAR_TRACK.get());
		add(Potions.f_43602_, ModItems.VOID_STEEL.get(), VOID_STALK.get());
		add(Potions.f_43602_, ModItems.CHRONO_SAND.get(), TIME_ECHO.get());

		// Second stage: brewed from this mod's own potions.
		add(STAR_TRACK.get(), Items.f_42592_, VOID_EROSION.get());
		add(VOID_STALK.get(), Items.f_42592_, TIME_SLIP.get());
		add(TIME_ECHO.get(), Items.f_42592_, STAR_COLLAPSE.get());
	}

	/**
	 * Each call adds a separate anonymous recipe that captures from, ingredient and to; matching
	 * compares potions by identity, so the input must carry exactly the from potion.
	 */
	private static void add(Potion from, Item ingredient, Potion to) {
		BrewingRecipeRegistry.addRecipe(new IBrewingRecipe() {
			@Override
			public boolean isInput(ItemStack input) {
				// Both the item and the stored potion must match, so a stack of any other item is
				// rejected even if it holds the from potion.
				return input.m_150930_(Items.f_42589_) && PotionUtils.m_43579_(input) == from;
			}

			@Override
			public boolean isIngredient(ItemStack stack) {
				return stack.m_150930_(ingredient);
			}

			@Override
			public ItemStack getOutput(ItemStack input, ItemStack ingredient2) {
				// Rechecks both slots so a mismatched pair yields ItemStack.f_41583_ instead of a
				// brewed result; on a match a fresh output stack is built on every call.
				if (!isInput(input) || !isIngredient(ingredient2)) return ItemStack.f_41583_;
				return PotionUtils.m_43549_(new ItemStack(Items.f_42589_), to);
			}
		});
	}

	/**
	 * Returns a new list on each call, with one potion stack per entry in the order listed.
	 */
	public static java.util.List<ItemStack> creativeStacks() {
		java.util.List<ItemStack> out = new java.util.ArrayList<>();
		for (RegistryObject<Potion> p : java.util.List.of(STAR_TRACK, VOID_STALK, TIME_ECHO, VOID_EROSION, TIME_SLIP, STAR_COLLAPSE)) {
			out.add(PotionUtils.m_43549_(new ItemStack(Items.f_42589_), p.get()));
		}
		return out;
	}

	private ModPotions() {
	}
}
