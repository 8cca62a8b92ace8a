/*
 * Mod entry point that declares deferred registers for effects, items, entity types and a creative
 * tab, and attaches them to the mod event bus in its constructor. Registry objects are
 * placeholders until the bus fires the registry events, so every get() sits in a supplier or in
 * the attributes and creative listeners, which run after registration. The Netsha entity and
 * several items are built through AnimationIntegration.instance(), so their concrete classes
 * depend on that integration. The constructor also sets up networking, a client config file and
 * registers declared in other classes.
 */
package cn.ixvemex.generated.netshafloralboss;

import java.util.Comparator;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.ForgeSpawnEggItem;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

@Mod(GeneratedMod.MOD_ID)
public final class GeneratedMod {
    public static final String MOD_ID = "netsha_floral_boss";

    public static final DeferredRegister<MobEffect> EFFECTS = DeferredRegister.create(ForgeRegistries.MOB_EFFECTS, MOD_ID);
    public static final RegistryObject<MobEffect> THORN_EFFECT = EFFECTS.register("thorn", ThornEffect::new);
    public static final RegistryObject<MobEffect> CORRUPTION_EFFECT = EFFECTS.register("corruption", CorruptionEffect::new);
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, MOD_ID);
    public static final DeferredRegister<EntityType<?>> ENTITIES = DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, MOD_ID);
    /**
     * The factory defers to the animation integration, so the spawned NetshaEntity subclass is
     * whatever its create method returns. The builder chain then sets a 0.65 by 1.95 hitbox,
     * tracking range 12 and update interval 1, and builds with the full namespaced id.
     */
    public static final RegistryObject<EntityType<NetshaEntity>> NETSHA = ENTITIES.register("netsha", () -> EntityType.Builder.m_20704_((type, level) -> AnimationIntegration.instance().create(type, level), MobCategory.MONSTER)
        .m_20699_(0.65F, 1.95F).m_20702_(12).m_20717_(1).m_20712_(MOD_ID + ":netsha"));

    public static final RegistryObject<EntityType<ThornlingEntity>> THORNLING = ENTITIES.register("thornling", () -> EntityType.Builder.m_20704_(ThornlingEntity::new, MobCategory.MONSTER)
        .m_20699_(0.80F, 1.05F).m_20702_(8).m_20717_(1).m_20712_(MOD_ID + ":thornling"));

    public static final RegistryObject<EntityType<ThornProjectile>> THORN_PROJECTILE = ENTITIES.register("thorn_projectile", () -> EntityType.Builder.m_20704_(ThornProjectile::new, MobCategory.MISC)
        .m_20699_(0.30F, 0.30F).m_20702_(12).m_20717_(1).m_20712_(MOD_ID + ":thorn_projectile"));
    public static final RegistryObject<EntityType<BossStoneEntity>> BOSS_STONE = ENTITIES.register("boss_stone", () -> EntityType.Builder.m_20704_(BossStoneEntity::new, MobCategory.MISC)
        .m_20699_(0.70F, 0.70F).m_20702_(12).m_20717_(1).m_20712_(MOD_ID + ":boss_stone"));
    public static final RegistryObject<EntityType<TentacleEntity>> TENTACLE = ENTITIES.register("twisted_tentacle", () -> EntityType.Builder.m_20704_(TentacleEntity::new, MobCategory.MONSTER)
        .m_20699_(1.25F, 1.125F).m_20716_().m_20702_(12).m_20717_(1).m_20712_(MOD_ID + ":twisted_tentacle"));
    public static final RegistryObject<EntityType<SwordProjectile>> SWORD_PROJECTILE = ENTITIES.register("sword_projectile", () -> EntityType.Builder.m_20704_(SwordProjectile::new, MobCategory.MISC)
        .m_20699_(0.32F, 0.32F).m_20702_(16).m_20717_(1).m_20712_(MOD_ID + ":sword_projectile"));
    /**
     * TwistedSpawnEggItem is built with no arguments, unlike the eggs below, which receive their
     * entity type and two colours.
     */
    public static final RegistryObject<Item> TWISTED_EGG = ITEMS.register("twisted_netsha_spawn_egg", TwistedSpawnEggItem::new);

    /**
     * ForgeSpawnEggItem receives the RegistryObject rather than the type itself, so the entity
     * type is resolved later. 0x315D35 and 0xF1E9CA are the egg's two colours, which it shares
     * with the thornling egg.
     */
    public static final RegistryObject<Item> EGG = ITEMS.register("netsha_spawn_egg",
        () -> new ForgeSpawnEggItem(NETSHA, 0x315D35, 0xF1E9CA, new Item.Properties()));

    public static final RegistryObject<Item> THORNLING_EGG = ITEMS.register("thornling_spawn_egg",
        () -> new ForgeSpawnEggItem(THORNLING, 0x315D35, 0xF1E9CA, new Item.Properties()));

    /**
     * The visitor is the only CREATURE type here and uses update interval 2 instead of 1.
     */
    public static final RegistryObject<EntityType<NetshaVisitor>> VISITOR = ENTITIES.register("netsha_visitor", () -> EntityType.Builder.m_20704_(NetshaVisitor::new, MobCategory.CREATURE)
        .m_20699_(0.60F, 1.80F).m_20702_(12).m_20717_(2).m_20712_(MOD_ID + ":netsha_visitor"));

    public static final RegistryObject<Item> VISITOR_EGG = ITEMS.register("netsha_visitor_spawn_egg",
        () -> new ForgeSpawnEggItem(VISITOR, 0x20252B, 0xEEE5DB, new Item.Properties()));


    /**
     * Registered under MobCategory.MISC, yet it still gets an attribute set in attributes() below.
     */
    public static final RegistryObject<EntityType<NightmareEntity>> NIGHTMARE = ENTITIES.register("nightmare_netsha", () -> EntityType.Builder.m_20704_(NightmareEntity::new, MobCategory.MISC)
        .m_20699_(1.40F, 2.95F).m_20702_(12).m_20717_(1).m_20712_(MOD_ID + ":nightmare_netsha"));

    /**
     * Each guide item wraps one GuideKind, and these four registrations are the FieldGuideItem
     * instances created in this file.
     */
    public static final RegistryObject<Item> FIELD_GUIDE = ITEMS.register("field_guide", () -> new FieldGuideItem(GuideKind.SEEDS));
    public static final RegistryObject<EntityType<SwordArrayEntity>> SWORD_ARRAY = ENTITIES.register("sword_array",
        () -> EntityType.Builder.m_20704_(SwordArrayEntity::new, MobCategory.MISC).m_20699_(0.50F, 2.00F).m_20702_(12).m_20717_(1).m_20712_(MOD_ID + ":sword_array"));
    public static final RegistryObject<Item> WAR_GUIDE = ITEMS.register("war_field_guide", () -> new FieldGuideItem(GuideKind.WAR));
    public static final RegistryObject<Item> FOREST_GUIDE = ITEMS.register("forest_field_guide", () -> new FieldGuideItem(GuideKind.FOREST));
    public static final RegistryObject<Item> OATH_GUIDE = ITEMS.register("oath_field_guide", () -> new FieldGuideItem(GuideKind.OATH));
    /**
     * The three seed items differ only by the integer 1, 2 or 3 passed to CompanionSeedItem.
     */
    public static final RegistryObject<Item> OATH_SEED = ITEMS.register("oath_seed", () -> new CompanionSeedItem(1));
    public static final RegistryObject<Item> NOCTURNE_SEED = ITEMS.register("nocturne_seed", () -> new CompanionSeedItem(2));
    public static final RegistryObject<Item> GREATSWORD = ITEMS.register("netsha_greatsword", NetshaGreatswordItem::new);
    /**
     * The amulets and the heart come from the animation integration, so their classes follow the
     * same choice as the Netsha entity.
     */
    public static final RegistryObject<Item> THORN_AMULET = ITEMS.register("thorn_amulet", () -> AnimationIntegration.instance().createThornAmulet());
    public static final RegistryObject<Item> TWISTED_GREATSWORD = ITEMS.register("twisted_greatsword", TwistedGreatswordItem::new);
    public static final RegistryObject<Item> TWISTED_SEED = ITEMS.register("twisted_seed", () -> new CompanionSeedItem(3));
    public static final RegistryObject<Item> TWISTED_AMULET = ITEMS.register("twisted_amulet", () -> AnimationIntegration.instance().createTwistedAmulet());
    public static final RegistryObject<Item> THORN_HEART = ITEMS.register("thorn_heart", () -> AnimationIntegration.instance().createThornHeart());

    public static final DeferredRegister<CreativeModeTab> TABS = DeferredRegister.create(Registries.f_279569_, MOD_ID);
    /**
     * Lists every entry in the Forge item registry whose namespace equals MOD_ID, sorted by path,
     * so items registered under this mod id by other classes appear without being named here. For
     * example, field_guide sorts before forest_field_guide, which sorts before netsha_greatsword.
     * The greatsword icon is looked up lazily when the tab asks for it.
     */
    public static final RegistryObject<CreativeModeTab> NETSHA_TAB = TABS.register("netsha", () -> CreativeModeTab.builder()
        .m_257941_(Component.m_237115_("itemGroup." + MOD_ID))
        .m_257737_(() -> new ItemStack(GREATSWORD.get()))
        .m_257501_((parameters, output) -> ForgeRegistries.ITEMS.getEntries().stream().filter(entry -> entry.getKey().m_135782_().m_135827_().equals(MOD_ID))
            .sorted(Comparator.comparing(entry -> entry.getKey().m_135782_().m_135815_())).forEach(entry -> output.m_246326_(entry.getValue())))
        .m_257652_());

    public GeneratedMod() {
        // The integration is initialized before any register is attached, so it is ready before
        // registry events call its factories.
        AnimationIntegration.instance().initialize();
        IEventBus bus = FMLJavaModLoadingContext.get().getModEventBus();
        // Reading the field forces the NightmareEvents class to initialize now; the returned id is
        // discarded.
        NightmareEvents.BLACK_BRIDGE.getId();
        NightmareNetwork.register();
        // The client config is stored in netsha-nightmare-client.toml using the spec from
        // NightmareConfig.
        ModLoadingContext.get().registerConfig(ModConfig.Type.CLIENT, NightmareConfig.SPEC, "netsha-nightmare-client.toml");
        // Registers from other classes join the same bus. Each DeferredRegister must be attached
        // here, since one left unattached registers nothing.
        GuardedPoolElement.TYPES.register(bus); WarContent.register(bus); WarEquipment.register(bus);
        TABS.register(bus); ENTITIES.register(bus); ITEMS.register(bus); EFFECTS.register(bus); ModSounds.SOUNDS.register(bus);
        bus.addListener(this::attributes); bus.addListener(this::creative);
    }

    /**
     * Supplies attribute sets for five types and none for the projectiles, boss stone or sword
     * array. Any living type added later needs its own put call here.
     */
    private void attributes(EntityAttributeCreationEvent event) {
        event.put(VISITOR.get(), NetshaVisitor.attributes().m_22265_());
        event.put(NIGHTMARE.get(), NightmareEntity.attributes().m_22265_());
        event.put(NETSHA.get(), NetshaEntity.attributes().m_22265_());
        event.put(THORNLING.get(), ThornlingEntity.attributes().m_22265_());
        event.put(TENTACLE.get(), TentacleEntity.attributes().m_22265_());
    }

    private void creative(BuildCreativeModeTabContentsEvent event) {
        // The eggs also go into one vanilla tab, and the greatsword, amulet and heart into a
        // second one. This is on top of the mod tab, which already lists them by namespace.
        if (event.getTabKey() == CreativeModeTabs.f_256731_) {
            event.accept(EGG);
            event.accept(TWISTED_EGG);
            event.accept(THORNLING_EGG);
        }
        if (event.getTabKey() == CreativeModeTabs.f_256797_) {
            event.accept(GREATSWORD);
            event.accept(THORN_AMULET);
            event.accept(THORN_HEART);
        }
    }
}
