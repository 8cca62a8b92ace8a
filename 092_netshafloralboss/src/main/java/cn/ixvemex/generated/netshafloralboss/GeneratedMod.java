/*
 * Acts as the mod's entry point. It declares deferred registers for mob effects, items, entity
 * types and one creative tab. Each RegistryObject field is a lazy handle whose supplier runs when
 * Forge fires the matching registry event, so get() is usable only after that. The constructor
 * runs the other subsystems' setup, attaches every register to the mod event bus, and adds the
 * listener that supplies attribute maps for the mob types. Spawn eggs and that listener refer back
 * to the entity type fields declared here.
 */
package cn.ixvemex.generated.netshafloralboss;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.ForgeSpawnEggItem;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

@Mod("netsha_floral_boss")
public final class GeneratedMod {
    public static final String MOD_ID = "netsha_floral_boss";
    /**
     * Effect instances are created by the constructor references when the effect registry event
     * fires.
     */
    public static final DeferredRegister<MobEffect> EFFECTS = DeferredRegister.create(ForgeRegistries.MOB_EFFECTS, MOD_ID);
    public static final RegistryObject<MobEffect> THORN_EFFECT = EFFECTS.register("thorn", ThornEffect::new);
    public static final RegistryObject<MobEffect> CORRUPTION_EFFECT = EFFECTS.register("corruption", CorruptionEffect::new);
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, MOD_ID);
    public static final DeferredRegister<EntityType<?>> ENTITIES = DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, MOD_ID);
    /**
     * NETSHA's factory goes through AnimationIntegration, so the concrete entity object depends on
     * that integration. The builder sets a 0.65 by 1.95 hitbox, a tracking range of 12 chunks and
     * an update interval of 1 tick. The string passed to build is the full namespaced id.
     */
    public static final RegistryObject<EntityType<NetshaEntity>> NETSHA = ENTITIES.register("netsha", () -> EntityType.Builder.m_20704_((EntityType<NetshaEntity> type, Level level) -> AnimationIntegration.instance().create(type, level), MobCategory.MONSTER).m_20699_(0.65F, 1.95F).m_20702_(12).m_20717_(1).m_20712_(MOD_ID + ":netsha"));
    public static final RegistryObject<EntityType<ThornlingEntity>> THORNLING = ENTITIES.register("thornling", () -> EntityType.Builder.m_20704_(ThornlingEntity::new, MobCategory.MONSTER).m_20699_(0.8F, 1.05F).m_20702_(8).m_20717_(1).m_20712_(MOD_ID + ":thornling"));
    public static final RegistryObject<EntityType<ThornProjectile>> THORN_PROJECTILE = ENTITIES.register("thorn_projectile", () -> EntityType.Builder.m_20704_(ThornProjectile::new, MobCategory.MISC).m_20699_(0.3F, 0.3F).m_20702_(12).m_20717_(1).m_20712_(MOD_ID + ":thorn_projectile"));
    public static final RegistryObject<EntityType<BossStoneEntity>> BOSS_STONE = ENTITIES.register("boss_stone", () -> EntityType.Builder.m_20704_(BossStoneEntity::new, MobCategory.MISC).m_20699_(0.7F, 0.7F).m_20702_(12).m_20717_(1).m_20712_(MOD_ID + ":boss_stone"));
    /**
     * Besides the usual settings, this builder makes the tentacle immune to fire.
     */
    public static final RegistryObject<EntityType<TentacleEntity>> TENTACLE = ENTITIES.register("twisted_tentacle", () -> EntityType.Builder.m_20704_(TentacleEntity::new, MobCategory.MONSTER).m_20699_(1.25F, 1.125F).m_20716_().m_20702_(12).m_20717_(1).m_20712_(MOD_ID + ":twisted_tentacle"));
    public static final RegistryObject<EntityType<SwordProjectile>> SWORD_PROJECTILE = ENTITIES.register("sword_projectile", () -> EntityType.Builder.m_20704_(SwordProjectile::new, MobCategory.MISC).m_20699_(0.32F, 0.32F).m_20702_(16).m_20717_(1).m_20712_(MOD_ID + ":sword_projectile"));
    public static final RegistryObject<Item> TWISTED_EGG = ITEMS.register("twisted_netsha_spawn_egg", () -> new TwistedSpawnEggItem());
    /**
     * ForgeSpawnEggItem takes the RegistryObject rather than the type, so the egg can be built
     * before the entity type resolves. The two hex ints are the egg's base and spot colours.
     */
    public static final RegistryObject<Item> EGG = ITEMS.register("netsha_spawn_egg", () -> new ForgeSpawnEggItem(NETSHA, 0x315d35, 0xf1e9ca, new Item.Properties()));
    public static final RegistryObject<Item> THORNLING_EGG = ITEMS.register("thornling_spawn_egg", () -> new ForgeSpawnEggItem(THORNLING, 0x315d35, 0xf1e9ca, new Item.Properties()));
    /**
     * The visitor is a CREATURE that updates every 2 ticks, unlike the monster types above, which
     * update every tick.
     */
    public static final RegistryObject<EntityType<NetshaVisitor>> VISITOR = ENTITIES.register("netsha_visitor", () -> EntityType.Builder.m_20704_(NetshaVisitor::new, MobCategory.CREATURE).m_20699_(0.6F, 1.8F).m_20702_(12).m_20717_(2).m_20712_(MOD_ID + ":netsha_visitor"));
    public static final RegistryObject<Item> VISITOR_EGG = ITEMS.register("netsha_visitor_spawn_egg", () -> new ForgeSpawnEggItem(VISITOR, 0x20252b, 0xeee5db, new Item.Properties()));
    public static final RegistryObject<EntityType<NightmareEntity>> NIGHTMARE = ENTITIES.register("nightmare_netsha", () -> EntityType.Builder.m_20704_(NightmareEntity::new, MobCategory.MISC).m_20699_(1.4F, 2.95F).m_20702_(12).m_20717_(1).m_20712_(MOD_ID + ":nightmare_netsha"));
    public static final RegistryObject<Item> KNIGHT_JOURNAL = ITEMS.register("knight_journal", KnightJournalItem::new);
    /**
     * One FieldGuideItem class serves four items, told apart by their GuideKind.
     */
    public static final RegistryObject<Item> FIELD_GUIDE = ITEMS.register("field_guide", () -> new FieldGuideItem(GuideKind.SEEDS));
    public static final RegistryObject<EntityType<SwordArrayEntity>> SWORD_ARRAY = ENTITIES.register("sword_array", () -> EntityType.Builder.m_20704_(SwordArrayEntity::new, MobCategory.MISC).m_20699_(0.5F, 2.0F).m_20702_(12).m_20717_(1).m_20712_(MOD_ID + ":sword_array"));
    public static final RegistryObject<Item> WAR_GUIDE = ITEMS.register("war_field_guide", () -> new FieldGuideItem(GuideKind.WAR));
    public static final RegistryObject<Item> FOREST_GUIDE = ITEMS.register("forest_field_guide", () -> new FieldGuideItem(GuideKind.FOREST));
    public static final RegistryObject<Item> OATH_GUIDE = ITEMS.register("oath_field_guide", () -> new FieldGuideItem(GuideKind.OATH));
    /**
     * The three companion seeds share one class, keyed by 1, 2 and 3.
     */
    public static final RegistryObject<Item> OATH_SEED = ITEMS.register("oath_seed", () -> new CompanionSeedItem(1));
    public static final RegistryObject<Item> NOCTURNE_SEED = ITEMS.register("nocturne_seed", () -> new CompanionSeedItem(2));
    public static final RegistryObject<Item> GREATSWORD = ITEMS.register("netsha_greatsword", NetshaGreatswordItem::new);
    /**
     * The two amulets and the heart are built by AnimationIntegration, so their item classes
     * follow that integration.
     */
    public static final RegistryObject<Item> THORN_AMULET = ITEMS.register("thorn_amulet", () -> AnimationIntegration.instance().createThornAmulet());
    public static final RegistryObject<Item> TWISTED_GREATSWORD = ITEMS.register("twisted_greatsword", TwistedGreatswordItem::new);
    public static final RegistryObject<Item> TWISTED_SEED = ITEMS.register("twisted_seed", () -> new CompanionSeedItem(3));
    public static final RegistryObject<Item> TWISTED_AMULET = ITEMS.register("twisted_amulet", () -> AnimationIntegration.instance().createTwistedAmulet());
    public static final RegistryObject<Item> THORN_HEART = ITEMS.register("thorn_heart", () -> AnimationIntegration.instance().createThornHeart());
    public static final DeferredRegister<CreativeModeTab> TABS = DeferredRegister.create(Registries.f_279569_, MOD_ID);
    /**
     * The tab's icon is a greatsword stack, and its contents come from CreativeCatalog.display.
     * Both suppliers run when the tab is built or shown, after items are registered.
     */
    public static final RegistryObject<CreativeModeTab> NETSHA_TAB = TABS.register("netsha", () -> CreativeModeTab.builder().m_257941_(Component.m_237115_("itemGroup.netsha_floral_boss")).m_257737_(() -> new ItemStack(GREATSWORD.get())).m_257501_((parameters, output) -> CreativeCatalog.display(output)).m_257652_());

    public GeneratedMod() {
        // The subsystem initialisers run at mod construction, before any register is attached to
        // the bus.
        ProgressCycle.initialize();
        // The mod event bus is fetched once, and every register(bus) call and the attribute
        // listener attach to it.
        AnimationIntegration.instance().initialize(); IEventBus bus = FMLJavaModLoadingContext.get().getModEventBus();
        // Reading BLACK_BRIDGE loads and initialises NightmareEvents at this point; the id it
        // returns is discarded.
        NightmareEvents.BLACK_BRIDGE.getId(); NightmareNetwork.register(); PresenceNetwork.register();
        // The client config spec is registered under its own file name.
        ModLoadingContext.get().registerConfig(ModConfig.Type.CLIENT, NightmareConfig.SPEC, "netsha-nightmare-client.toml");
        GuardedPoolElement.TYPES.register(bus); VoidEnding.initialize(); FinalDeparture.initialize(); LiberatedLife.initialize();
        LiberatedKeepsakeRecipe.SERIALIZERS.register(bus);
        FarewellBloom.initialize(); LiberatedNetwork.register();
        WarContent.register(bus); WarEquipment.register(bus); AwakeningEquipment.initialize(); TABS.register(bus);
        // Attaching a register only subscribes it. The entries are created later, when Forge fires
        // the registry events. The attribute listener is added last, on the same bus.
        ENTITIES.register(bus); ITEMS.register(bus); EFFECTS.register(bus); ModSounds.SOUNDS.register(bus); bus.addListener(this::attributes);
    }

    /**
     * Maps five of the entity types to attribute sets built from each class's attributes()
     * builder. It runs after registration, so the get() calls return the registered types.
     */
    private void attributes(EntityAttributeCreationEvent event) {
        event.put(VISITOR.get(), NetshaVisitor.attributes().m_22265_());
        event.put(NIGHTMARE.get(), NightmareEntity.attributes().m_22265_());
        event.put(NETSHA.get(), NetshaEntity.attributes().m_22265_());
        event.put(THORNLING.get(), ThornlingEntity.attributes().m_22265_());
        event.put(TENTACLE.get(), TentacleEntity.attributes().m_22265_());
    }
}
