/*
 * Registers two NPC entity types and a spawn egg for each through two deferred registers, and
 * supplies both entity types' attribute sets. register(modBus) must attach both registers to the
 * mod event bus before anything resolves their entries. Each spawn egg holds the entity
 * RegistryObject rather than a resolved type. onAttributes runs on the mod bus through the
 * subscriber annotation and calls get() on both entity entries, so it relies on the entity
 * register already being attached.
 */
package cn.ixvemex.generated.re0mc1201forge4a4af;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.Item;
import net.minecraftforge.common.ForgeSpawnEggItem;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

@Mod.EventBusSubscriber(modid = "re0_mc_1_20_1forge4_a4af", bus = Mod.EventBusSubscriber.Bus.MOD)
public final class RegulusNpcRegistry {
    public static final DeferredRegister<EntityType<?>> ENTITIES = DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "re0_mc_1_20_1forge4_a4af");
    public static final DeferredRegister<Item> NPC_ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, "re0_mc_1_20_1forge4_a4af");

    /**
     * Both entity types use the same builder chain and the same numeric arguments, and the final
     * call receives the namespaced id string built by id().
     */
    public static final RegistryObject<EntityType<RegulusConyasEntity>> CONYAS = ENTITIES.register("regulus_conyas",
            () -> EntityType.Builder.m_20704_(RegulusConyasEntity::new, MobCategory.MISC).m_20699_(0.6F, 1.8F).m_20702_(10).m_20712_(id("regulus_conyas")));
    public static final RegistryObject<EntityType<RegulusWifeEntity>> WIFE = ENTITIES.register("regulus_wife",
            () -> EntityType.Builder.m_20704_(RegulusWifeEntity::new, MobCategory.MISC).m_20699_(0.6F, 1.8F).m_20702_(10).m_20712_(id("regulus_wife")));

    public static final RegistryObject<Item> CONYAS_SPAWN_EGG = NPC_ITEMS.register("regulus_conyas_spawn_egg",
            () -> new ForgeSpawnEggItem(CONYAS, 0xEDEFF7, 0x2A3F8F, new Item.Properties()));
    public static final RegistryObject<Item> WIFE_SPAWN_EGG = NPC_ITEMS.register("regulus_wife_spawn_egg",
            () -> new ForgeSpawnEggItem(WIFE, 0xF2D7C2, 0x3B2B20, new Item.Properties()));

    private RegulusNpcRegistry() {}

    /**
     * Produces the "namespace:path" form, e.g. id("regulus_wife") gives
     * "re0_mc_1_20_1forge4_a4af:regulus_wife".
     */
    private static String id(String path) {
        return ResourceLocation.fromNamespaceAndPath("re0_mc_1_20_1forge4_a4af", path).toString();
    }

    /**
     * Both registers must be attached here, or the RegistryObjects above are never filled and
     * their get() calls fail.
     */
    public static void register(IEventBus modBus) {
        ENTITIES.register(modBus);
        NPC_ITEMS.register(modBus);
    }

    @SubscribeEvent
    public static void onAttributes(EntityAttributeCreationEvent event) {
        // Each entity type is paired with the built result of its own class's createAttributes, so
        // adding a new type needs a matching put here.
        event.put(CONYAS.get(), RegulusConyasEntity.createAttributes().m_22265_());
        event.put(WIFE.get(), RegulusWifeEntity.createAttributes().m_22265_());
    }
}
