/*
 * Holds the deferred register for this mod's recipe serializers: three are added at class load, a
 * fourth only when registerScarScroll is called, and register attaches them all to the mod bus.
 */
package com.brisarel;

import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ModRecipes {
	public static final DeferredRegister<RecipeSerializer<?>> SERIALIZERS =
			DeferredRegister.create(ForgeRegistries.RECIPE_SERIALIZERS, "eternity");

	public static final RegistryObject<RecipeSerializer<?>> ETERNITY_BOOK =
			SERIALIZERS.register("eternity_book", EternityBookRecipe.Serializer::new);

	public static final RegistryObject<RecipeSerializer<?>> IMMORTALITY_BOOK =
			SERIALIZERS.register("immortality_book", ImmortalityBookRecipe.Serializer::new);

	public static final RegistryObject<RecipeSerializer<?>> GATED_SHAPED =
			SERIALIZERS.register("gated_shaped", GatedRecipe.Serializer::new);
	
	/**
	 * Null until registerScarScroll runs, so any code reading it earlier gets null.
	 */
	public static RegistryObject<RecipeSerializer<?>> SCAR_SCROLL;

	/**
	 * Registers the scar scroll serializer on demand instead of at class load.
	 */
	public static void registerScarScroll() {
		// Each call adds another entry under the same name and overwrites the field; the entry is
		// only registered if this runs before the register's registry event fires.
		SCAR_SCROLL = SERIALIZERS.register("scar_scroll", ScarScrollRecipe.Serializer::new);
	}

	public static void register(IEventBus modBus) {
		SERIALIZERS.register(modBus);
	}

	private ModRecipes() {
	}
}
