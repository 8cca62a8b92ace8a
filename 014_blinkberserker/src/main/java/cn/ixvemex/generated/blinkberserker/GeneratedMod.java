/*
 * Registers the Blink Berserker mob type, its spawn egg and three boss-theme sound events through
 * Forge deferred registers, then attaches listeners to the mod event bus. The static
 * RegistryObject fields hold nothing until the registers, attached in the constructor, have fired,
 * so their get() calls belong only in the later event handlers. The attribute and renderer
 * listeners both resolve the same BLINK_BERSERKER type, and the creative listener adds the egg to
 * a single tab.
 */
package cn.ixvemex.generated.blinkberserker;

import cn.ixvemex.generated.blinkberserker.client.BlinkBerserkerRenderer;
import cn.ixvemex.generated.blinkberserker.entity.BlinkBerserker;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.Item;
import net.minecraftforge.common.ForgeSpawnEggItem;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

@Mod(GeneratedMod.MOD_ID)
@SuppressWarnings({"deprecation", "unchecked"})
public final class GeneratedMod {
    public static final String MOD_ID = "blink_berserker";

    // Each register is keyed to MOD_ID, so every entry created through it is placed in the
    // blink_berserker namespace.
    public static final DeferredRegister<EntityType<?>> ENTITY_TYPES = DeferredRegister.create(ForgeRegistries.Keys.ENTITY_TYPES, MOD_ID);
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.Keys.ITEMS, MOD_ID);
    public static final DeferredRegister<SoundEvent> SOUND_EVENTS = DeferredRegister.create(ForgeRegistries.Keys.SOUND_EVENTS, MOD_ID);
    // All three themes follow one pattern, with the registry name and the ResourceLocation path
    // kept equal; BossMusic.themeFor chooses among them by weapon.
    public static final RegistryObject<SoundEvent> BOSS_THEME_STAGE1 = SOUND_EVENTS.register("boss_theme_stage1", () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath("blink_berserker", "boss_theme_stage1")));
    public static final RegistryObject<SoundEvent> BOSS_THEME_STAGE2 = SOUND_EVENTS.register("boss_theme_stage2", () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath("blink_berserker", "boss_theme_stage2")));
    public static final RegistryObject<SoundEvent> BOSS_THEME_STAGE3 = SOUND_EVENTS.register("boss_theme_stage3", () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath("blink_berserker", "boss_theme_stage3")));

    // The lambda is deferred, so the EntityType is only built when ENTITY_TYPES fires on the mod
    // bus, with BlinkBerserker::new as the factory for each spawned mob.
    public static final RegistryObject<EntityType<BlinkBerserker>> BLINK_BERSERKER = ENTITY_TYPES.register("blink_berserker", () -> EntityType.Builder.m_20704_(BlinkBerserker::new, MobCategory.MONSTER).m_20699_(0.6F, 1.8F).m_20702_(12).m_20717_(1).m_20712_("blink_berserker"));

    // The egg is given BLINK_BERSERKER::get rather than the type itself because the item may be
    // constructed before the entity type exists; the supplier delays that lookup until it is
    // needed.
    public static final RegistryObject<Item> BLINK_BERSERKER_SPAWN_EGG = ITEMS.register("blink_berserker_spawn_egg", () -> new ForgeSpawnEggItem(BLINK_BERSERKER::get, 1315860, 5075616, new Item.Properties()));

    public GeneratedMod() {
        IEventBus modEventBus = FMLJavaModLoadingContext.get().getModEventBus();
        // The three registers must be attached before any listener below runs, otherwise
        // BLINK_BERSERKER.get() inside those listeners would have no entry to return.
        ENTITY_TYPES.register(modEventBus);
        ITEMS.register(modEventBus);
        SOUND_EVENTS.register(modEventBus);
        modEventBus.addListener(this::registerAttributes);
        modEventBus.addListener(this::registerLayerDefinitions);
        modEventBus.addListener(this::registerRenderers);
        modEventBus.addListener(this::addCreative);
    }

    private void registerAttributes(net.minecraftforge.event.entity.EntityAttributeCreationEvent event) {
        // Pairs the entity type with the attribute set from BlinkBerserker.createAttributes,
        // finished by m_22265_.
        event.put(BLINK_BERSERKER.get(), BlinkBerserker.createAttributes().m_22265_());
    }

    private void registerLayerDefinitions(net.minecraftforge.client.event.EntityRenderersEvent.RegisterLayerDefinitions event) {
        // Binds BlinkBerserkerRenderer.LAYER to the model built by createBodyLayer.
        event.registerLayerDefinition(BlinkBerserkerRenderer.LAYER, BlinkBerserkerRenderer::createBodyLayer);
    }

    private void registerRenderers(net.minecraftforge.client.event.EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(BLINK_BERSERKER.get(), BlinkBerserkerRenderer::new);
    }

    private void addCreative(net.minecraftforge.event.BuildCreativeModeTabContentsEvent event) {
        // The tab key is compared by reference, and every other tab is left untouched, so the egg
        // shows up in this one tab only.
        if (event.getTabKey() == net.minecraft.world.item.CreativeModeTabs.f_256731_) {
            event.m_246326_(BLINK_BERSERKER_SPAWN_EGG.get());
        }
    }
}
