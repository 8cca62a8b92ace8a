/*
 * Declares the rat and flea entity types in a deferred register under the mod's namespace; each
 * builder runs inside its supplier, and ModSetup attaches attributes and the rat's spawn rule to
 * these objects.
 */
package cn.ixvemex.generated.mod99696844;

import cn.ixvemex.generated.mod99696844.entity.Flea;
import cn.ixvemex.generated.mod99696844.entity.Rat;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ModEntities {

	public static final DeferredRegister<EntityType<?>> ENTITY_TYPES =
			DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "mod_99696844");

	public static final RegistryObject<EntityType<Rat>> RAT = ENTITY_TYPES.register("rat",
			() -> EntityType.Builder.<Rat>m_20704_(Rat::new, MobCategory.CREATURE)
					.m_20699_(0.5F, 0.4F)
					.m_20702_(8)
					.m_20717_(3)
					.m_20712_("rat"));

	/**
	 * Fleas use the AMBIENT category where rats use CREATURE, and every builder value is smaller
	 * except m_20717_, which stays at 3 for both.
	 */
	public static final RegistryObject<EntityType<Flea>> FLEA = ENTITY_TYPES.register("flea",
			() -> EntityType.Builder.<Flea>m_20704_(Flea::new, MobCategory.AMBIENT)
					.m_20699_(0.16F, 0.16F)
					.m_20702_(6)
					.m_20717_(3)
					.m_20712_("flea"));

	private ModEntities() {
	}
}
