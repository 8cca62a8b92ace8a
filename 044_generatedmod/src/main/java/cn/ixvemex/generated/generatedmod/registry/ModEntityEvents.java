/*
 * Supplies attributes and spawn placement rules for every entity type listed in ROLES when the mod
 * bus fires the matching Forge events. Both handlers walk the same map, so an entity type
 * registered in ModEntities but left out of ROLES gets neither. Calling get() works here because
 * these events fire after entity types are registered.
 */
package cn.ixvemex.generated.generatedmod.registry;

import cn.ixvemex.generated.generatedmod.entity.MedievalNpcEntity;
import cn.ixvemex.generated.generatedmod.entity.MedievalRole;

import java.util.Map;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.event.entity.SpawnPlacementRegisterEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.RegistryObject;

@Mod.EventBusSubscriber(modid = "custom_world_planner", bus = Mod.EventBusSubscriber.Bus.MOD)
public final class ModEntityEvents {
    /**
     * Map.ofEntries gives an immutable map that throws on a duplicate key or a null, and its
     * iteration order is unspecified. The corrupted pope fits the key bound because its class
     * extends MedievalNpcEntity.
     */
    private static final Map<RegistryObject<? extends EntityType<? extends MedievalNpcEntity>>, MedievalRole> ROLES = Map.ofEntries(
            Map.entry(ModEntities.VILLAGE_GUARD, MedievalRole.VILLAGE_GUARD),
            Map.entry(ModEntities.KNIGHT, MedievalRole.KNIGHT),
            Map.entry(ModEntities.KNIGHT_CAPTAIN, MedievalRole.KNIGHT_CAPTAIN),
            Map.entry(ModEntities.BANNER_KNIGHT, MedievalRole.BANNER_KNIGHT),
            Map.entry(ModEntities.TEMPLAR_KNIGHT, MedievalRole.TEMPLAR_KNIGHT),
            Map.entry(ModEntities.HOSPITALER_KNIGHT, MedievalRole.HOSPITALER_KNIGHT),
            Map.entry(ModEntities.RANGER_KNIGHT, MedievalRole.RANGER_KNIGHT),
            Map.entry(ModEntities.GUILD_KNIGHT, MedievalRole.GUILD_KNIGHT),
            Map.entry(ModEntities.LESSER_VAMPIRE, MedievalRole.LESSER_VAMPIRE),
            Map.entry(ModEntities.ELDER_VAMPIRE, MedievalRole.ELDER_VAMPIRE),
            Map.entry(ModEntities.VAMPIRE_HUNTER, MedievalRole.VAMPIRE_HUNTER),
            Map.entry(ModEntities.MISSIONARY, MedievalRole.MISSIONARY),
            Map.entry(ModEntities.CORRUPTED_POPE, MedievalRole.CORRUPTED_POPE));

    private ModEntityEvents() {
    }

    @SubscribeEvent
    public static void createAttributes(EntityAttributeCreationEvent event) {
        // Attributes are built from each entry's role rather than from the entity class. The raw
        // EntityType cast drops the wildcard so that event.put accepts it.
        ROLES.forEach((type, role) -> event.put((EntityType) type.get(), MedievalNpcEntity.createAttributes(role).m_22265_()));
    }

    @SubscribeEvent
    public static void registerPlacements(SpawnPlacementRegisterEvent event) {
        for (RegistryObject<? extends EntityType<? extends MedievalNpcEntity>> type : ROLES.keySet()) {
            // REPLACE overrides any placement already registered for the type. Every type uses
            // ON_GROUND, the MOTION_BLOCKING_NO_LEAVES heightmap and Mob::m_217057_.
            event.register(
                    (EntityType) type.get(),
                    SpawnPlacements.Type.ON_GROUND,
                    Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                    Mob::m_217057_,
                    SpawnPlacementRegisterEvent.Operation.REPLACE
            );
        }
    }
}
