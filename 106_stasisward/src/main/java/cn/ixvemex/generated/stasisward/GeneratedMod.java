/*
 * Declares the mod's content and hands it to Forge. Seven deferred registers, one for each kind of
 * content, collect suppliers for blocks, block items, plain and tooltip items, entity types, block
 * entity types, particles, menus and a creative tab. The static holders exist once the class
 * loads, but no supplier runs until the constructor attaches its register to the mod event bus and
 * Forge fires registration. So a get() on any holder has to wait until then. isEmitter lets
 * callers test whether a block is an emitter.
 */
package cn.ixvemex.generated.stasisward;

import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.util.valueproviders.UniformInt;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.DropExperienceBlock;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.minecraftforge.common.extensions.IForgeMenuType;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

@Mod(GeneratedMod.MOD_ID)
public final class GeneratedMod {
    public static final String MOD_ID = "stasis_ward";

    /**
     * Some registers are created from registry keys and others from the Forge registry objects.
     * Both forms yield a DeferredRegister bound to MOD_ID.
     */
    public static final DeferredRegister<Block> BLOCKS =
            DeferredRegister.create(ForgeRegistries.Keys.BLOCKS, MOD_ID);
    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, MOD_ID);
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITY_TYPES =
            DeferredRegister.create(ForgeRegistries.Keys.BLOCK_ENTITY_TYPES, MOD_ID);
    public static final DeferredRegister<ParticleType<?>> PARTICLE_TYPES =
            DeferredRegister.create(ForgeRegistries.Keys.PARTICLE_TYPES, MOD_ID);
    public static final DeferredRegister<MenuType<?>> MENU_TYPES =
            DeferredRegister.create(ForgeRegistries.MENU_TYPES, MOD_ID);
    public static final DeferredRegister<CreativeModeTab> CREATIVE_TABS =
            DeferredRegister.create(Registries.f_279569_, MOD_ID);
    public static final DeferredRegister<EntityType<?>> ENTITY_TYPES =
            DeferredRegister.create(ForgeRegistries.Keys.ENTITY_TYPES, MOD_ID);

    /**
     * Each block supplier builds a fresh instance when Forge calls it. The pedestal paths are
     * reused for their items and block entities, which works because each registry keeps its own
     * names.
     */
    public static final RegistryObject<Block> STASIS_EMITTER_CRYSTAL = BLOCKS.register(
            "stasis_emitter_crystal",
            StasisEmitterBlock::new
    );
    public static final RegistryObject<Block> STASIS_PEDESTAL = BLOCKS.register(
            "stasis_pedestal",
            StasisPedestalBlock::new
    );
    public static final RegistryObject<Block> STAFF_PEDESTAL = BLOCKS.register(
            "staff_pedestal",
            StaffPedestalBlock::new
    );
    /**
     * Both ore blocks pass UniformInt the arguments 2 and 5, and use 3.0 as their second float.
     */
    public static final RegistryObject<Block> MOON_SILVER_ORE = BLOCKS.register(
            "moon_silver_ore",
            () -> new DropExperienceBlock(BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.f_283947_).m_60999_().m_60913_(3.0F, 3.0F), UniformInt.m_146622_(2, 5))
    );
    /**
     * Differs from the plain ore only in its map color constant and its first float, 4.5 instead
     * of 3.0.
     */
    public static final RegistryObject<Block> DEEPSLATE_MOON_SILVER_ORE = BLOCKS.register(
            "deepslate_moon_silver_ore",
            () -> new DropExperienceBlock(BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.f_283875_).m_60999_().m_60913_(4.5F, 3.0F), UniformInt.m_146622_(2, 5))
    );

    /**
     * The block is looked up inside the supplier, not when the field is initialised, because a
     * RegistryObject has no value until the block registry has been filled. Forge fills the block
     * registry before the item registry.
     */
    public static final RegistryObject<Item> STASIS_EMITTER_CRYSTAL_ITEM = ITEMS.register(
            "stasis_emitter_crystal",
            () -> new BlockItem(STASIS_EMITTER_CRYSTAL.get(), new Item.Properties())
    );
    public static final RegistryObject<Item> STASIS_PEDESTAL_ITEM = ITEMS.register(
            "stasis_pedestal",
            () -> new BlockItem(STASIS_PEDESTAL.get(), new Item.Properties())
    );
    public static final RegistryObject<Item> STAFF_PEDESTAL_ITEM = ITEMS.register(
            "staff_pedestal",
            () -> new BlockItem(STAFF_PEDESTAL.get(), new Item.Properties())
    );
    public static final RegistryObject<Item> MOON_SILVER_ORE_ITEM = ITEMS.register(
            "moon_silver_ore",
            () -> new BlockItem(MOON_SILVER_ORE.get(), new Item.Properties())
    );
    public static final RegistryObject<Item> DEEPSLATE_MOON_SILVER_ORE_ITEM = ITEMS.register(
            "deepslate_moon_silver_ore",
            () -> new BlockItem(DEEPSLATE_MOON_SILVER_ORE.get(), new Item.Properties())
    );
    public static final RegistryObject<Item> RAW_MOON_SILVER = ITEMS.register(
            "raw_moon_silver",
            () -> new Item(new Item.Properties())
    );
    public static final RegistryObject<Item> MOON_SILVER_INGOT = ITEMS.register(
            "moon_silver_ingot",
            () -> new Item(new Item.Properties())
    );
    /**
     * The key string is passed as written, so renaming this item or the one below leaves its
     * tooltip pointing at the old key.
     */
    public static final RegistryObject<Item> CHARGED_AMETHYST_SHARD = ITEMS.register(
            "charged_amethyst_shard",
            () -> new TipItem("item.stasis_ward.charged_amethyst_shard.desc", new Item.Properties())
    );
    public static final RegistryObject<Item> CRYSTAL_CORE = ITEMS.register(
            "crystal_core",
            () -> new TipItem("item.stasis_ward.crystal_core.desc", new Item.Properties())
    );
    /**
     * The linker and the staff are the only items whose properties get the extra m_41487_(1) call.
     */
    public static final RegistryObject<Item> STASIS_LINKER = ITEMS.register(
            "stasis_linker",
            () -> new StasisLinkerItem(new Item.Properties().m_41487_(1))
    );
    public static final RegistryObject<Item> STASIS_STAFF = ITEMS.register(
            "stasis_staff",
            () -> new StasisStaffItem(new Item.Properties().m_41487_(1))
    );

    /**
     * The three entity types share one builder chain and differ only in their numbers. The core
     * passes 0.85 and 0.85, then 8 and 1. The ward passes 0.1 and 0.1, then 64 and 1. The sigil
     * passes 0.1 and 0.1, then 8 and 20. Only the core adds m_20719_. In each case the string
     * given to m_20712_ matches the registered path.
     */
    public static final RegistryObject<EntityType<StasisCoreEntity>> STASIS_CORE = ENTITY_TYPES.register(
            "stasis_core",
            () -> EntityType.Builder.m_20704_(StasisCoreEntity::new, MobCategory.MISC)
                    .m_20699_(0.85F, 0.85F).m_20702_(8).m_20717_(1).m_20698_().m_20716_().m_20719_().m_20712_("stasis_core")
    );
    public static final RegistryObject<EntityType<StasisWardEntity>> STASIS_WARD = ENTITY_TYPES.register(
            "stasis_ward",
            () -> EntityType.Builder.m_20704_(StasisWardEntity::new, MobCategory.MISC)
                    .m_20699_(0.1F, 0.1F).m_20702_(64).m_20717_(1).m_20698_().m_20716_().m_20712_("stasis_ward")
    );
    public static final RegistryObject<EntityType<StasisSigilEntity>> STASIS_SIGIL = ENTITY_TYPES.register(
            "stasis_sigil",
            () -> EntityType.Builder.m_20704_(StasisSigilEntity::new, MobCategory.MISC)
                    .m_20699_(0.1F, 0.1F).m_20702_(8).m_20717_(20).m_20698_().m_20716_().m_20712_("stasis_sigil")
    );

    /**
     * Each block entity type is tied to exactly one block, fetched with get() inside the supplier
     * for the same ordering reason as the block items. The emitter's type below is registered as
     * stasis_emitter, not under its block's path.
     */
    public static final RegistryObject<BlockEntityType<StasisPedestalBlockEntity>> STASIS_PEDESTAL_BE = BLOCK_ENTITY_TYPES.register(
            "stasis_pedestal",
            () -> BlockEntityType.Builder.m_155273_(StasisPedestalBlockEntity::new, STASIS_PEDESTAL.get()).m_58966_(null)
    );
    public static final RegistryObject<BlockEntityType<StaffPedestalBlockEntity>> STAFF_PEDESTAL_BE = BLOCK_ENTITY_TYPES.register(
            "staff_pedestal",
            () -> BlockEntityType.Builder.m_155273_(StaffPedestalBlockEntity::new, STAFF_PEDESTAL.get()).m_58966_(null)
    );
    public static final RegistryObject<BlockEntityType<StasisEmitterBlockEntity>> STASIS_EMITTER_BE = BLOCK_ENTITY_TYPES.register(
            "stasis_emitter",
            () -> BlockEntityType.Builder.m_155273_(StasisEmitterBlockEntity::new, STASIS_EMITTER_CRYSTAL.get()).m_58966_(null)
    );

    /**
     * Both particle types are built with the constructor flag set to true.
     */
    public static final RegistryObject<SimpleParticleType> STASIS_RUNE = PARTICLE_TYPES.register(
            "stasis_rune",
            () -> new SimpleParticleType(true)
    );
    public static final RegistryObject<SimpleParticleType> WARD_RIPPLE = PARTICLE_TYPES.register(
            "ward_ripple",
            () -> new SimpleParticleType(true)
    );
    /**
     * Forge supplies the window id and inventory. The third constructor argument is read from the
     * extra-data buffer with m_130135_, so the menu depends on whatever the code that opened it
     * wrote into that buffer.
     */
    public static final RegistryObject<MenuType<StasisConsoleMenu>> STASIS_CONSOLE = MENU_TYPES.register(
            "stasis_console",
            () -> IForgeMenuType.create((id, inv, buf) -> new StasisConsoleMenu(id, inv, buf.m_130135_()))
    );
    public static final RegistryObject<MenuType<StaffPedestalMenu>> STAFF_PEDESTAL_MENU = MENU_TYPES.register(
            "staff_pedestal",
            () -> IForgeMenuType.create((id, inv, buf) -> new StaffPedestalMenu(id, inv, buf.m_130135_()))
    );
    /**
     * The icon stack is built on demand from the emitter crystal item. The list below fixes the
     * display order: ores and materials first, then the placeable blocks, then the two tools, then
     * whatever GearContent adds.
     */
    public static final RegistryObject<CreativeModeTab> STASIS_TAB = CREATIVE_TABS.register(
            "stasis_field",
            () -> CreativeModeTab.builder().m_257941_(Component.m_237115_("itemGroup.stasis_ward.stasis_field"))
                    .m_257737_(() -> new ItemStack(STASIS_EMITTER_CRYSTAL_ITEM.get()))
                    .m_257501_((parameters, output) -> {
                        output.m_246326_(MOON_SILVER_ORE_ITEM.get());
                        output.m_246326_(DEEPSLATE_MOON_SILVER_ORE_ITEM.get());
                        output.m_246326_(RAW_MOON_SILVER.get());
                        output.m_246326_(MOON_SILVER_INGOT.get());
                        output.m_246326_(CHARGED_AMETHYST_SHARD.get());
                        output.m_246326_(CRYSTAL_CORE.get());
                        output.m_246326_(STASIS_PEDESTAL_ITEM.get());
                        output.m_246326_(STAFF_PEDESTAL_ITEM.get());
                        output.m_246326_(STASIS_EMITTER_CRYSTAL_ITEM.get());
                        output.m_246326_(STASIS_LINKER.get());
                        output.m_246326_(STASIS_STAFF.get());
                        // Runs last, so gear entries always follow this mod's own items in the
                        // tab.
                        GearContent.addToTab(output);
                    })
                    .m_257652_()
    );

    /**
     * Attaches every register to the mod event bus. A register left out here never runs its
     * suppliers, and a get() on its holders then throws. GearContent.REGISTRATE is attached last,
     * on the same bus.
     */
    public GeneratedMod() {
        IEventBus bus = FMLJavaModLoadingContext.get().getModEventBus();
        BLOCKS.register(bus);
        ITEMS.register(bus);
        BLOCK_ENTITY_TYPES.register(bus);
        PARTICLE_TYPES.register(bus);
        MENU_TYPES.register(bus);
        CREATIVE_TABS.register(bus);
        ENTITY_TYPES.register(bus);
        GearContent.REGISTRATE.register(bus);
    }

    /**
     * Uses a type test rather than comparing with STASIS_EMITTER_CRYSTAL.get(), so any subclass of
     * StasisEmitterBlock also counts. A null block yields false.
     */
    public static boolean isEmitter(Block block) {
        return block instanceof StasisEmitterBlock;
    }
}
