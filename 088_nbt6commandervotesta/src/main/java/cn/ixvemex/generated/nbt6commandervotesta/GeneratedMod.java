/*
 * Wires the mod's content into Forge when the mod is constructed. Two deferred registers hold one
 * item and three entity types. The constructor attaches both registers to the mod event bus so
 * their suppliers run during registry loading. It then sets up the network channel, adds a
 * creative-tab listener and hooks command registration on the Forge bus. Items use the MOD_ID
 * namespace while entity types use ENTITY_NS, so an entity id reads commander:smoke_wall, not
 * nbt_6_commander_vote_sta:smoke_wall.
 */
package cn.ixvemex.generated.nbt6commandervotesta;

import cn.ixvemex.generated.nbt6commandervotesta.core.CommanderCommands;
import cn.ixvemex.generated.nbt6commandervotesta.core.ModNetwork;
import cn.ixvemex.generated.nbt6commandervotesta.entity.AirdropBeamEntity;
import cn.ixvemex.generated.nbt6commandervotesta.entity.SmokeWallEntity;
import cn.ixvemex.generated.nbt6commandervotesta.entity.SupplyCrateEntity;
import cn.ixvemex.generated.nbt6commandervotesta.item.ArtilleryDesignatorItem;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

@Mod(GeneratedMod.MOD_ID)
public final class GeneratedMod {

    public static final String MOD_ID = "nbt_6_commander_vote_sta";
    public static final String ENTITY_NS = "commander";

    /**
     * Builds an id in the MOD_ID namespace; for example, id("artillery_designator") gives
     * nbt_6_commander_vote_sta:artillery_designator.
     */
    public static ResourceLocation id(String path) {
        return new ResourceLocation(MOD_ID, path);
    }

    /** Entity ids live under the mod's entity namespace. */
    public static ResourceLocation entityId(String path) {
        return new ResourceLocation(ENTITY_NS, path);
    }

    /**
     * Entries added here exist only as suppliers until the constructor calls register(modBus), so
     * a RegistryObject has no value before registry loading has run.
     */
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, MOD_ID);
    public static final DeferredRegister<EntityType<?>> ENTITY_TYPES =
            DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, ENTITY_NS);

    /**
     * The supplier delays building the item until Forge fires the item registry event.
     */
    public static final RegistryObject<Item> ARTILLERY_DESIGNATOR = ITEMS.register("artillery_designator",
            () -> new ArtilleryDesignatorItem(new Item.Properties().m_41487_(1)));

    /** Smoke-wall entity; never drawn itself (NoopRenderer, see {@code ClientSetup}). */
    public static final RegistryObject<EntityType<SmokeWallEntity>> SMOKE_WALL =
            ENTITY_TYPES.register("smoke_wall", () -> EntityType.Builder
                    .<SmokeWallEntity>m_20704_(SmokeWallEntity::new, MobCategory.MISC)
                    .m_20699_(2.0F, 2.5F).m_20702_(16).m_20717_(20).m_20712_("smoke_wall"));

    /** Supply crate entity; client renderer: {@code SupplyCrateRenderer}. */
    public static final RegistryObject<EntityType<SupplyCrateEntity>> SUPPLY_CRATE =
            ENTITY_TYPES.register("supply_crate", () -> EntityType.Builder
                    .<SupplyCrateEntity>m_20704_(SupplyCrateEntity::new, MobCategory.MISC)
                    .m_20699_(0.98F, 0.98F).m_20702_(12).m_20717_(1).m_20712_("supply_crate"));

    /** Airdrop target marker, drawn as a beacon-style light column. Renderer: {@code AirdropBeamRenderer}. */
    public static final RegistryObject<EntityType<AirdropBeamEntity>> AIRDROP_BEAM =
            ENTITY_TYPES.register("airdrop_beam", () -> EntityType.Builder
                    .<AirdropBeamEntity>m_20704_(AirdropBeamEntity::new, MobCategory.MISC)
                    .m_20699_(0.5F, 2.0F).m_20702_(64).m_20717_(100).m_20712_("airdrop_beam"));

    public GeneratedMod() {
        // Both deferred registers are attached here, during construction, so they are on the mod
        // bus before it fires registry events.
        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();
        ITEMS.register(modBus);
        ENTITY_TYPES.register(modBus);
        ModNetwork.register();
        modBus.addListener(this::onCreativeTab);
        // CommanderCommands.build() runs on every command-registration event, so each dispatcher
        // receives a freshly built command tree.
        MinecraftForge.EVENT_BUS.addListener((RegisterCommandsEvent e) -> e.getDispatcher().register(CommanderCommands.build()));
    }

    private void onCreativeTab(BuildCreativeModeTabContentsEvent event) {
        // Tab keys are compared by reference; only the tab keyed f_256869_ receives the
        // designator, and every other tab event adds nothing.
        if (event.getTabKey() == CreativeModeTabs.f_256869_) {
            event.accept(ARTILLERY_DESIGNATOR);
        }
    }
}
