/*
 * Registers the auto_tosser block, its block item, its block entity type and its menu type through
 * four deferred registers keyed by MOD_ID, and adds the item to one creative tab. The
 * RegistryObject fields are created when the class loads, but their suppliers run only after the
 * constructor binds each register to the mod event bus, which is why ITEM_TOSSER.get() can be
 * called inside the item and block entity suppliers.
 */
package cn.ixvemex.generated.itemtosser;

import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraftforge.common.extensions.IForgeMenuType;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

@Mod(GeneratedMod.MOD_ID)
public final class GeneratedMod {
    /**
     * All four registers use this id as their namespace, and the translation keys used by the
     * block and block entity start with it.
     */
    public static final String MOD_ID = "auto_tosser";

    public static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(ForgeRegistries.BLOCKS, MOD_ID);
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, MOD_ID);
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITY_TYPES =
            DeferredRegister.create(ForgeRegistries.BLOCK_ENTITY_TYPES, MOD_ID);
    public static final DeferredRegister<MenuType<?>> MENUS = DeferredRegister.create(ForgeRegistries.MENU_TYPES, MOD_ID);

    /**
     * The three-argument factory builds the menu on the client from the extra buffer that
     * NetworkHooks.openScreen fills with the block position.
     */
    public static final RegistryObject<MenuType<ItemTosserMenu>> ITEM_TOSSER_MENU =
            MENUS.register("auto_tosser", () -> IForgeMenuType.create((id, inventory, buffer) -> new ItemTosserMenu(id, inventory, buffer)));

    public static final RegistryObject<Block> ITEM_TOSSER = BLOCKS.register("auto_tosser", ItemTosserBlock::new);
    public static final RegistryObject<Item> ITEM_TOSSER_ITEM =
            ITEMS.register("auto_tosser", () -> new BlockItem(ITEM_TOSSER.get(), new Item.Properties()));
    public static final RegistryObject<BlockEntityType<ItemTosserBlockEntity>> ITEM_TOSSER_ENTITY =
            BLOCK_ENTITY_TYPES.register("auto_tosser", () ->
                    BlockEntityType.Builder.m_155273_(ItemTosserBlockEntity::new, ITEM_TOSSER.get()).m_58966_(null));

    /**
     * Each register must be bound here, during mod construction, or its entries are never created
     * and get() on them fails.
     */
    public GeneratedMod() {
        IEventBus bus = FMLJavaModLoadingContext.get().getModEventBus();
        BLOCKS.register(bus);
        ITEMS.register(bus);
        BLOCK_ENTITY_TYPES.register(bus);
        MENUS.register(bus);
        bus.addListener(GeneratedMod::addCreative);
    }

    private static void addCreative(BuildCreativeModeTabContentsEvent event) {
        if (event.getTabKey() == CreativeModeTabs.f_257028_) {
            event.accept(ITEM_TOSSER_ITEM);
        }
    }
}
