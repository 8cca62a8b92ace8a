/*
 * Registers one entity type, death_model, in the originfall_cataclysm namespace, and hooks its
 * attributes and its client renderer to the mod event bus. The constructor attaches the deferred
 * entity register and the attribute listener to the mod bus. Forge fires the registry event before
 * EntityAttributeCreationEvent and before renderer registration, so DEATH_MODEL.get() resolves by
 * the time registerAttributes and ClientEvents run.
 */
package cn.ixvemex.generated.originfallcataclysm;

import cn.ixvemex.generated.originfallcataclysm.client.DeathModelRenderer;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

/** The mod's start: registers the death model entity type, its attributes and, on the client, its renderer. */
@Mod(GeneratedMod.MODID)
public final class GeneratedMod {
    public static final String MODID = "originfall_cataclysm";

    /**
     * Entries reach the game only once this register is attached to the mod bus in the
     * constructor.
     */
    public static final DeferredRegister<EntityType<?>> ENTITY_TYPES = DeferredRegister.create(Registries.ENTITY_TYPE, MODID);

    /**
     * The MISC category is used and no size is set, so the builder's default dimensions apply;
     * get() resolves only after the entity registry event.
     */
    public static final RegistryObject<EntityType<DeathModelEntity>> DEATH_MODEL = ENTITY_TYPES.register("death_model",
            () -> EntityType.Builder.<DeathModelEntity>of(DeathModelEntity::new, MobCategory.MISC).build("death_model"));

    public GeneratedMod() {
        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();
        ENTITY_TYPES.register(modBus);
        // Without this listener the type would get no attribute supplier from
        // DeathModelEntity.createAttributes.
        modBus.addListener(GeneratedMod::registerAttributes);
    }

    private static void registerAttributes(EntityAttributeCreationEvent event) {
        event.put(DEATH_MODEL.get(), DeathModelEntity.createAttributes().build());
    }

    /**
     * Subscribed automatically and only on the client dist, so the renderer class is not loaded on
     * a dedicated server.
     */
    @Mod.EventBusSubscriber(modid = MODID, bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
    public static final class ClientEvents {
        @SubscribeEvent
        public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
            event.registerEntityRenderer(DEATH_MODEL.get(), DeathModelRenderer::new);
        }
    }
}
