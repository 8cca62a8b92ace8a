/*
 * Registers the mod's entity types in a deferred register under the eternity namespace, each built
 * with EntityType.Builder from a constructor reference and a MobCategory. It also registers a
 * natural spawn rule for the Giant Scorpion. Builders run only when the registry fills, so
 * registerSpawnPlacements has to be called after that, because it reads GIANT_SCORPION.get().
 */
package com.brisarel;

import cn.ixvemex.generated.mod3fb5e4bf.common.entity.GiantScorpion;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Entity type registry.
 */
public final class ModEntities {
    public static final DeferredRegister<EntityType<?>> ENTITIES =
            DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "eternity");

    /** Life-Sever's flying blade. */
    public static final RegistryObject<EntityType<LifeSeverProjectile>> LIFE_SEVER =
            ENTITIES.register("life_sever", () -> EntityType.Builder
                    .<LifeSeverProjectile>m_20704_(LifeSeverProjectile::new, MobCategory.MISC)
                    .m_20699_(1.6F, 1.6F)
                    .m_20702_(10)
                    .m_20717_(1)
                    .m_20698_()
                    .m_20712_("eternity:life_sever"));

    /**
     * Uses the same chained calls as LIFE_SEVER with different numeric arguments; the final string
     * repeats the eternity namespace and the registry name.
     */
    public static final RegistryObject<EntityType<EnergyArrow>> ENERGY_ARROW =
            ENTITIES.register("energy_arrow", () -> EntityType.Builder
                    .<EnergyArrow>m_20704_(EnergyArrow::new, MobCategory.MISC)
                    .m_20699_(0.3F, 0.3F)
                    .m_20702_(8).m_20717_(1).m_20698_()
                    .m_20712_("eternity:energy_arrow"));

    /** Convergence boss (fire-immune). */
    public static final RegistryObject<EntityType<ConvergenceEntity>> CONVERGENCE =
            ENTITIES.register("convergence", () -> EntityType.Builder
                    .<ConvergenceEntity>m_20704_(ConvergenceEntity::new, MobCategory.MONSTER)
                    .m_20699_(1.2F, 2.6F)
                    .m_20702_(12).m_20717_(3).m_20719_()
                    .m_20712_("eternity:convergence"));

	/** The Giant Scorpion. */
	public static final RegistryObject<EntityType<GiantScorpion>> GIANT_SCORPION =
            ENTITIES.register("giant_scorpion", () -> EntityType.Builder
                    .<GiantScorpion>m_20704_(GiantScorpion::new, MobCategory.MONSTER)
					.m_20699_(2.6F, 1.6F)
                    .m_20702_(10).m_20717_(3)
                    .m_20712_("eternity:giant_scorpion"));

	/** Registers the Giant Scorpion's on-ground natural spawn rule. */
	public static void registerSpawnPlacements() {
        // Whether a scorpion may spawn is decided by GiantScorpion.checkSpawnRules; the placement
        // type and heightmap set where candidate positions are taken from.
        SpawnPlacements.m_21754_(GIANT_SCORPION.get(), SpawnPlacements.Type.ON_GROUND,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, GiantScorpion::checkSpawnRules);
    }

    private ModEntities() {
    }
}
