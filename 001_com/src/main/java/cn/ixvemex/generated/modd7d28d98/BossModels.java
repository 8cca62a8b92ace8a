/*
 * Registers the three boss entity types in the mod_d7d28d98 namespace through a deferred register
 * and supplies their attributes. register(IEventBus) attaches TYPES to the bus and adds the
 * attributes listener for EntityAttributeCreationEvent; the RegistryObject fields resolve only
 * after registration. All three share BossModelEntity::new and differ in size, health and armor.
 */
package cn.ixvemex.generated.modd7d28d98;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class BossModels {
    private static final DeferredRegister<EntityType<?>> TYPES = DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "mod_d7d28d98");
    public static final RegistryObject<EntityType<BossModelEntity>> STARLESS_WHALE = register("starless_whale", 10.8F, 4.4F);
    public static final RegistryObject<EntityType<BossModelEntity>> RING_ARBITER = register("ring_arbiter", 4.8F, 7.8F);
    public static final RegistryObject<EntityType<BossModelEntity>> CINDER_COLOSSUS = register("cinder_colossus", 7.0F, 4.4F);

    /**
     * Each type gets its own width and height; the other builder calls are the same for all three.
     */
    private static RegistryObject<EntityType<BossModelEntity>> register(String id, float width, float height) {
        return TYPES.register(id, () -> EntityType.Builder.m_20704_(BossModelEntity::new, MobCategory.MISC)
                .m_20699_(width, height).m_20719_().m_20702_(16).m_20717_(2).m_20712_("mod_d7d28d98:" + id));
    }

    public static void register(IEventBus bus) {
        TYPES.register(bus);
        bus.addListener(BossModels::attributes);
    }

    private static void attributes(EntityAttributeCreationEvent event) {
        // Values passed to BossModelEntity.attributes: whale 420 and 8, arbiter 360 and 12,
        // colossus 500 and 10.
        event.put(STARLESS_WHALE.get(), BossModelEntity.attributes(420, 8).m_22265_());
        event.put(RING_ARBITER.get(), BossModelEntity.attributes(360, 12).m_22265_());
        event.put(CINDER_COLOSSUS.get(), BossModelEntity.attributes(500, 10).m_22265_());
    }

    private BossModels() {}
}
