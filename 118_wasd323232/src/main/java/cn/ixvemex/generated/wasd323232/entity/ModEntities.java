/*
 * Declares the mod's entity types in a deferred register under the "villager_vehicle" namespace:
 * the vehicle, its seat, its collision part and two projectiles. Each holder only resolves after
 * ENTITY_TYPES is attached to the mod event bus and registration has run. Other classes call get()
 * on these holders to build entities, as VillagerSeatEntity does with VILLAGER_SEAT.
 */
package cn.ixvemex.generated.wasd323232.entity;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Entity-type registrations kept separate from the item registry.
 */
public final class ModEntities {

    /**
     * The namespace string prefixes every registry name below, giving ids such as
     * villager_vehicle:head_bullet.
     */
    public static final DeferredRegister<EntityType<?>> ENTITY_TYPES =
            DeferredRegister.create(Registries.ENTITY_TYPE, "villager_vehicle");

    /**
     * The 0.1 box keeps the root entity's own hitbox negligible. updateInterval(1) sends position
     * every tick, and the tracking range is 10 chunks.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<VillagerVehicleEntity>> VILLAGER_VEHICLE =
            ENTITY_TYPES.register("villager_vehicle", () -> EntityType.Builder
                    .<VillagerVehicleEntity>of(VillagerVehicleEntity::new, MobCategory.MISC)
                    .sized(0.1F, 0.1F)
                    .vehicleAttachment(new Vec3(0.0D, 0.0D, 0.0D))
                    .clientTrackingRange(10)
                    .updateInterval(1)
                    .build("villager_vehicle"));

    /**
     * The attachment is raised 1.15 blocks, and noSummon blocks command spawning; seats come from
     * VillagerSeatEntity's positional constructors.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<VillagerSeatEntity>> VILLAGER_SEAT =
            ENTITY_TYPES.register("villager_seat", () -> EntityType.Builder
                    .<VillagerSeatEntity>of(VillagerSeatEntity::new, MobCategory.MISC)
                    .sized(0.1F, 0.1F)
                    .vehicleAttachment(new Vec3(0.0D, 1.15D, 0.0D))
                    .noSummon()
                    .clientTrackingRange(8)
                    .updateInterval(1)
                    .build("villager_seat"));

    /**
     * The 0.55 cube is the hitbox used when testing entity collisions for the bullet.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<HeadBulletEntity>> HEAD_BULLET =
            ENTITY_TYPES.register("head_bullet", () -> EntityType.Builder
                    .<HeadBulletEntity>of(HeadBulletEntity::new, MobCategory.MISC)
                    .sized(0.55F, 0.55F)
                    .clientTrackingRange(8)
                    .updateInterval(1)
                    .build("head_bullet"));

    /**
     * Slightly larger box than the bullet, so the shell connects with targets a little more
     * easily.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<BodyShellEntity>> BODY_SHELL =
            ENTITY_TYPES.register("body_shell", () -> EntityType.Builder
                    .<BodyShellEntity>of(BodyShellEntity::new, MobCategory.MISC)
                    .sized(0.60F, 0.60F)
                    .clientTrackingRange(8)
                    .updateInterval(1)
                    .build("body_shell"));

    /**
     * noSave keeps these parts out of chunk data, so none survive a world reload; noSummon also
     * blocks command spawning.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<VillagerVehicleCollisionEntity>> VILLAGER_VEHICLE_COLLISION =
            ENTITY_TYPES.register("villager_vehicle_collision", () -> EntityType.Builder
                    .of(VillagerVehicleCollisionEntity::new, MobCategory.MISC)
                    .sized(0.1F, 0.1F)
                    .noSummon()
                    .noSave()
                    .clientTrackingRange(10)
                    .updateInterval(1)
                    .build("villager_vehicle_collision"));

    /**
     * Private constructor, because the class only holds static registrations.
     */
    private ModEntities() {
    }
}
