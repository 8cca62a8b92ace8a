/*
 * Mod entry point: creates the block and item deferred registers, registers two stone blocks with
 * matching block items, attaches the registers to the mod event bus and adds items to two creative
 * tabs. The order in the constructor matters, because BossRelics.initialize() must run before
 * ITEMS is attached so the relic items are already queued into ITEMS.
 */
package cn.ixvemex.generated.modd7d28d98;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

@Mod(GeneratedMod.MOD_ID)
public final class GeneratedMod {
    public static final String MOD_ID = "mod_d7d28d98";
    public static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(ForgeRegistries.BLOCKS, MOD_ID);
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, MOD_ID);
    /**
     * The block and its item both use the id lawless_stone; they sit in separate registers, so the
     * ids do not clash.
     */
    public static final RegistryObject<Block> LAWLESS_STONE = BLOCKS.register("lawless_stone",
            () -> new Block(BlockBehaviour.Properties.m_60926_(Blocks.f_152550_).m_60913_(3.5F, 9.0F).m_60918_(SoundType.f_154677_)));
    public static final RegistryObject<Block> STARLIT_STONE = BLOCKS.register("starlit_stone",
            () -> new Block(BlockBehaviour.Properties.m_60926_(Blocks.f_152490_).m_60913_(2.5F, 6.0F).m_60953_(state -> 9).m_60999_()));
    public static final RegistryObject<Item> LAWLESS_STONE_ITEM = ITEMS.register("lawless_stone",
            () -> new BlockItem(LAWLESS_STONE.get(), new Item.Properties()));
    public static final RegistryObject<Item> STARLIT_STONE_ITEM = ITEMS.register("starlit_stone",
            () -> new BlockItem(STARLIT_STONE.get(), new Item.Properties()));

    public GeneratedMod() {
        IEventBus bus = FMLJavaModLoadingContext.get().getModEventBus();
        BLOCKS.register(bus);
        BossRelics.initialize();
        ITEMS.register(bus);
        BossModels.register(bus);
        BossSanctums.register(bus);
        // creativeTab runs once for each tab being built and compares the tab key against two
        // tabs.
        bus.addListener(GeneratedMod::creativeTab);
    }

    private static void creativeTab(BuildCreativeModeTabContentsEvent event) {
        // The two tests are independent ifs, so a tab that matches neither gets nothing from this
        // mod.
        if (event.getTabKey().equals(CreativeModeTabs.f_256788_)) {
            event.accept(LAWLESS_STONE_ITEM); event.accept(STARLIT_STONE_ITEM);
        }
        if (event.getTabKey().equals(CreativeModeTabs.f_256968_)) {
            // Relics appear in the order of BossRelics.ALL.
            for (RegistryObject<Item> relic : BossRelics.ALL) event.accept(relic);
        }
    }
}
