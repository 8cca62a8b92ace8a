/*
 * Declares the game objects of the "unlockchunk" namespace as deferred registrations: data
 * component types, blocks, items, one block entity type, menu types and a creative tab. Each field
 * is a handle whose supplier runs only when NeoForge fires the matching registry event, so its
 * value may be read with get() only after that, not during class initialisation. Entries that
 * refer to each other (block items to blocks, the block entity type to its block, the tab to
 * items) resolve those references inside suppliers for the same reason. register(IEventBus)
 * attaches all six registers to the bus.
 */
package cn.ixvemex.generated.unlockchunk;

import java.util.List;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.extensions.IMenuTypeExtension;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModRegistries {
    /**
     * Private so the class is never instantiated; it is only a holder of static registrations.
     */
    private ModRegistries() {
    }

    /**
     * All six registers repeat the same namespace string; changing it in one place but not the
     * others would split the mod's entries across namespaces.
     */
    public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks("unlockchunk");
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("unlockchunk");
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "unlockchunk");
    public static final DeferredRegister<MenuType<?>> MENUS =
            DeferredRegister.create(Registries.MENU, "unlockchunk");
    public static final DeferredRegister<CreativeModeTab> TABS =
            DeferredRegister.create(Registries.CREATIVE_MODE_TAB, "unlockchunk");
    public static final DeferredRegister<net.minecraft.core.component.DataComponentType<?>> DATA_COMPONENTS =
            DeferredRegister.create(Registries.DATA_COMPONENT_TYPE, "unlockchunk");

    /**
     * Integer component with two codecs: Codec.INT writes it to saved data and VAR_INT sends it to
     * clients, so the value both survives a reload and is visible client-side.
     */
    public static final net.neoforged.neoforge.registries.DeferredHolder<net.minecraft.core.component.DataComponentType<?>, net.minecraft.core.component.DataComponentType<Integer>> COIN_VALUE =
            DATA_COMPONENTS.register("coin_value", () ->
                    net.minecraft.core.component.DataComponentType.<Integer>builder()
                            .persistent(com.mojang.serialization.Codec.INT)
                            .networkSynchronized(net.minecraft.network.codec.ByteBufCodecs.VAR_INT)
                            .build());
    public static final net.neoforged.neoforge.registries.DeferredHolder<net.minecraft.core.component.DataComponentType<?>, net.minecraft.core.component.DataComponentType<Integer>> SHOP_PRICE =
            DATA_COMPONENTS.register("shop_price", () ->
                    net.minecraft.core.component.DataComponentType.<Integer>builder()
                            .persistent(com.mojang.serialization.Codec.INT)
                            .networkSynchronized(net.minecraft.network.codec.ByteBufCodecs.VAR_INT)
                            .build());
    /**
     * Boolean component following the same pattern of one persistent codec and one network codec.
     */
    public static final net.neoforged.neoforge.registries.DeferredHolder<net.minecraft.core.component.DataComponentType<?>, net.minecraft.core.component.DataComponentType<Boolean>> SHOP_DEAL =
            DATA_COMPONENTS.register("shop_deal", () ->
                    net.minecraft.core.component.DataComponentType.<Boolean>builder()
                            .persistent(com.mojang.serialization.Codec.BOOL)
                            .networkSynchronized(net.minecraft.network.codec.ByteBufCodecs.BOOL)
                            .build());
    public static final net.neoforged.neoforge.registries.DeferredHolder<net.minecraft.core.component.DataComponentType<?>, net.minecraft.core.component.DataComponentType<Integer>> WHEEL_BOOST =
            DATA_COMPONENTS.register("wheel_boost", () ->
                    net.minecraft.core.component.DataComponentType.<Integer>builder()
                            .persistent(com.mojang.serialization.Codec.INT)
                            .networkSynchronized(net.minecraft.network.codec.ByteBufCodecs.VAR_INT)
                            .build());
    /**
     * Stores a list of StoredItemStack using codecs defined on that class; changing those codecs
     * changes how already-saved lists are read back.
     */
    public static final net.neoforged.neoforge.registries.DeferredHolder<net.minecraft.core.component.DataComponentType<?>, net.minecraft.core.component.DataComponentType<List<StoredItemStack>>> STORAGE_CONTENTS =
            DATA_COMPONENTS.register("storage_contents", () ->
                    net.minecraft.core.component.DataComponentType.<List<StoredItemStack>>builder()
                            .persistent(StoredItemStack.LIST_CODEC)
                            .networkSynchronized(StoredItemStack.LIST_STREAM_CODEC)
                            .build());

    /**
     * Every item registered here stacks to one, so each stack keeps its own component values.
     */
    public static final DeferredItem<DailyShopItem> DAILY_SHOP = ITEMS.registerItem(
            "daily_shop", DailyShopItem::new, new Item.Properties().stacksTo(1).rarity(Rarity.UNCOMMON));
    /**
     * The block and its item at the next registration share the id "coin_vault"; blocks and items
     * are separate registries, so the shared name does not collide.
     */
    public static final DeferredBlock<CoinVaultBlock> COIN_VAULT = BLOCKS.registerBlock(
            "coin_vault", CoinVaultBlock::new, CoinVaultBlock.defaultProperties());
    public static final DeferredItem<BlockItem> COIN_VAULT_ITEM = ITEMS.registerSimpleBlockItem(
            "coin_vault", COIN_VAULT);
    public static final DeferredItem<CoinItem> COIN = ITEMS.registerItem(
            "coin", CoinItem::new, new Item.Properties().stacksTo(1));
    public static final DeferredItem<StorageCardItem> STORAGE_CARD = ITEMS.registerItem(
            "storage_card", StorageCardItem::new, new Item.Properties().stacksTo(1).rarity(Rarity.UNCOMMON));
    public static final DeferredItem<PurchaseStaffItem> PURCHASE_STAFF = ITEMS.registerItem(
            "purchase_staff", PurchaseStaffItem::new, new Item.Properties().stacksTo(1).rarity(Rarity.UNCOMMON));
    public static final DeferredItem<LandGuideItem> LAND_GUIDE = ITEMS.registerItem(
            "land_guide", LandGuideItem::new, new Item.Properties().stacksTo(1).rarity(Rarity.UNCOMMON));
    public static final DeferredItem<FortuneWheelItem> FORTUNE_WHEEL = ITEMS.registerItem(
            "fortune_wheel", FortuneWheelItem::new, new Item.Properties().stacksTo(1).rarity(Rarity.RARE));
    public static final DeferredItem<CreativePriceTunerItem> CREATIVE_PRICE_TUNER = ITEMS.registerItem(
            "creative_price_tuner", CreativePriceTunerItem::new, new Item.Properties().stacksTo(1).rarity(Rarity.EPIC));
    public static final DeferredItem<CreativeChunkTunerItem> CREATIVE_CHUNK_TUNER = ITEMS.registerItem(
            "creative_chunk_tuner", CreativeChunkTunerItem::new, new Item.Properties().stacksTo(1).rarity(Rarity.EPIC));
    public static final DeferredBlock<AtmBlock> ATM = BLOCKS.registerBlock(
            "atm", AtmBlock::new, AtmBlock.defaultProperties());
    public static final DeferredItem<BlockItem> ATM_ITEM = ITEMS.registerSimpleBlockItem(
            "atm", ATM);

    /**
     * The block entity type is valid only on COIN_VAULT; calling COIN_VAULT.get() inside the
     * supplier works because blocks are registered before block entity types. build(null) supplies
     * no data-fixer type.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<CoinVaultBlockEntity>> COIN_VAULT_BE =
            BLOCK_ENTITIES.register("coin_vault", () -> BlockEntityType.Builder
                    .of(CoinVaultBlockEntity::new, COIN_VAULT.get())
                    .build(null));

    /**
     * Client-side factory: the block position is read from the extra data the server sends when
     * opening the menu. If the buffer is empty it falls back to BlockPos.ZERO, so a server that
     * omits the position opens a menu pointing at the world origin.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<CoinVaultMenu>> COIN_VAULT_MENU =
            MENUS.register("coin_vault", () -> IMenuTypeExtension.create((windowId, inventory, buf) ->
                    CoinVaultMenu.clientCreate(windowId, inventory,
                            buf.isReadable() ? buf.readBlockPos() : net.minecraft.core.BlockPos.ZERO)));
    /**
     * Same position handling as the vault menu.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<AtmMenu>> ATM_MENU =
            MENUS.register("atm", () -> IMenuTypeExtension.create((windowId, inventory, buf) ->
                    AtmMenu.clientCreate(windowId, inventory,
                            buf.isReadable() ? buf.readBlockPos() : net.minecraft.core.BlockPos.ZERO)));
    /**
     * These three menus read nothing from the buffer, so the server needs to send no extra data
     * when opening them.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<DailyShopMenu>> DAILY_SHOP_MENU =
            MENUS.register("daily_shop", () -> IMenuTypeExtension.create((windowId, inventory, buf) ->
                    DailyShopMenu.clientCreate(windowId, inventory)));
    public static final DeferredHolder<MenuType<?>, MenuType<PriceTunerMenu>> PRICE_TUNER_MENU =
            MENUS.register("creative_price_tuner", () -> IMenuTypeExtension.create((windowId, inventory, buf) ->
                    PriceTunerMenu.clientCreate(windowId, inventory)));
    public static final DeferredHolder<MenuType<?>, MenuType<WheelMenu>> WHEEL_MENU =
            MENUS.register("fortune_wheel", () -> IMenuTypeExtension.create((windowId, inventory, buf) ->
                    WheelMenu.clientCreate(windowId, inventory)));

    /**
     * The tab icon uses the vault block item; the title is a translation key, so the shown text
     * comes from language files.
     */
    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> MAIN_TAB = TABS.register("main",
            () -> CreativeModeTab.builder()
                    .title(Component.translatable("itemGroup.unlockchunk"))
                    .icon(() -> new net.minecraft.world.item.ItemStack(COIN_VAULT_ITEM.get()))
                    .displayItems((parameters, output) -> {
                        output.accept(COIN_VAULT_ITEM.get());
                        output.accept(ATM_ITEM.get());
                        // Adds the stack built by CoinItem.create(1) rather than the bare item, so
                        // the tab entry carries whatever that factory sets on it.
                        output.accept(CoinItem.create(1));
                        output.accept(PURCHASE_STAFF.get());
                        output.accept(LAND_GUIDE.get());
                        output.accept(DAILY_SHOP.get());
                        output.accept(FORTUNE_WHEEL.get());
                        output.accept(CREATIVE_PRICE_TUNER.get());
                        output.accept(CREATIVE_CHUNK_TUNER.get());
                    })
                    .build());

    /**
     * Must run during mod construction with the mod event bus, before registry events fire; if it
     * is skipped, no handle above is ever bound and each get() fails.
     */
    public static void register(IEventBus bus) {
        DATA_COMPONENTS.register(bus);
        BLOCKS.register(bus);
        ITEMS.register(bus);
        BLOCK_ENTITIES.register(bus);
        MENUS.register(bus);
        TABS.register(bus);
    }
}
