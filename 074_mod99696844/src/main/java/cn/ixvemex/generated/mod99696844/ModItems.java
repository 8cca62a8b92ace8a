/*
 * Registers spawn eggs for the rat and the flea. Each egg is given the entity type's
 * RegistryObject rather than a resolved type, the two hex numbers are its base and spot colours,
 * and ModSetup puts both eggs in a creative tab.
 */
package cn.ixvemex.generated.mod99696844;

import net.minecraft.world.item.Item;
import net.minecraftforge.common.ForgeSpawnEggItem;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ModItems {

	public static final DeferredRegister<Item> ITEMS =
			DeferredRegister.create(ForgeRegistries.ITEMS, "mod_99696844");

	public static final RegistryObject<Item> RAT_SPAWN_EGG =
			ITEMS.register("rat_spawn_egg",
					() -> new ForgeSpawnEggItem(ModEntities.RAT, 0x4B423A, 0x9A8877, new Item.Properties()));

	public static final RegistryObject<Item> FLEA_SPAWN_EGG =
			ITEMS.register("flea_spawn_egg",
					() -> new ForgeSpawnEggItem(ModEntities.FLEA, 0x6E1A16, 0x2B1512, new Item.Properties()));

	private ModItems() {
	}
}
