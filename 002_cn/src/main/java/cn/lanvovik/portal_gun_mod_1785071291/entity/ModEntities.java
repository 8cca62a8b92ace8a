/*
 * Declares the seven entity types the portal gun mod adds and queues each one for registration
 * under the mod's namespace. Each holder wraps a supplier that the DeferredRegister calls only
 * when the entity registry is filled. Calling get() on a holder therefore works only after that
 * registration has run. Every type is in the MISC category and is built from its constructor
 * reference and a hitbox size. The string passed to build matches the path the type is registered
 * under.
 */
package cn.lanvovik.portal_gun_mod_1785071291.entity;

import cn.lanvovik.portal_gun_mod_1785071291.entity.custom.LaserProjectile;
import cn.lanvovik.portal_gun_mod_1785071291.entity.custom.PermanganicProjectile;
import cn.lanvovik.portal_gun_mod_1785071291.entity.custom.PlasmaProjectile;
import cn.lanvovik.portal_gun_mod_1785071291.entity.custom.ShieldEntity;
import cn.lanvovik.portal_gun_mod_1785071291.entity.custom.TeleportFluidProjectile;
import cn.lanvovik.portal_gun_mod_1785071291.entity.custom.TeleportMarkEntity;
import cn.lanvovik.portal_gun_mod_1785071291.entity.custom.TeleportProjectile;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/** Entity type registry of the mod; ENTITY_TYPES must be registered on the mod event bus. */
public class ModEntities {
	/**
	 * Every entry below gets this namespace, so the full id of the first one is this namespace
	 * followed by teleport_projectile.
	 */
	public static final DeferredRegister<EntityType<?>> ENTITY_TYPES =
			DeferredRegister.create(Registries.ENTITY_TYPE, "portal_gun_mod_1785071291");

	/**
	 * The 0.25 by 0.25 box is shared by the five projectile types in this class; only the mark and
	 * the shield get larger boxes.
	 */
	public static final DeferredHolder<EntityType<?>, EntityType<TeleportProjectile>> TELEPORT_PROJECTILE = ENTITY_TYPES.register(
			"teleport_projectile", () -> EntityType.Builder.<TeleportProjectile>of(TeleportProjectile::new, MobCategory.MISC)
					.sized(0.25F, 0.25F).build("teleport_projectile"));

	/**
	 * At 1.3 blocks wide and 2.4 tall, this is the largest box of the seven types.
	 */
	public static final DeferredHolder<EntityType<?>, EntityType<TeleportMarkEntity>> TELEPORT_MARK = ENTITY_TYPES.register(
			"teleport_mark", () -> EntityType.Builder.<TeleportMarkEntity>of(TeleportMarkEntity::new, MobCategory.MISC)
					.sized(1.3F, 2.4F).build("teleport_mark"));

	public static final DeferredHolder<EntityType<?>, EntityType<PermanganicProjectile>> PERMANGANIC_PROJECTILE = ENTITY_TYPES.register(
			"permanganic_projectile", () -> EntityType.Builder.<PermanganicProjectile>of(PermanganicProjectile::new, MobCategory.MISC)
					.sized(0.25F, 0.25F).build("permanganic_projectile"));

	public static final DeferredHolder<EntityType<?>, EntityType<TeleportFluidProjectile>> TELEPORT_FLUID_PROJECTILE = ENTITY_TYPES.register(
			"teleport_fluid_projectile", () -> EntityType.Builder.<TeleportFluidProjectile>of(TeleportFluidProjectile::new, MobCategory.MISC)
					.sized(0.25F, 0.25F).build("teleport_fluid_projectile"));

	public static final DeferredHolder<EntityType<?>, EntityType<LaserProjectile>> LASER_PROJECTILE = ENTITY_TYPES.register(
			"laser_projectile", () -> EntityType.Builder.<LaserProjectile>of(LaserProjectile::new, MobCategory.MISC)
					.sized(0.25F, 0.25F).build("laser_projectile"));

	public static final DeferredHolder<EntityType<?>, EntityType<PlasmaProjectile>> PLASMA_PROJECTILE = ENTITY_TYPES.register(
			"plasma_projectile", () -> EntityType.Builder.<PlasmaProjectile>of(PlasmaProjectile::new, MobCategory.MISC)
					.sized(0.25F, 0.25F).build("plasma_projectile"));

	/**
	 * A 1 by 1 cube. ShieldEntity turns noPhysics on, so this box does not make it collide with
	 * blocks while it follows its owner.
	 */
	public static final DeferredHolder<EntityType<?>, EntityType<ShieldEntity>> SHIELD = ENTITY_TYPES.register(
			"shield", () -> EntityType.Builder.<ShieldEntity>of(ShieldEntity::new, MobCategory.MISC)
					.sized(1.0F, 1.0F).build("shield"));
}
