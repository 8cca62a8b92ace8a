/*
 * Declares the mod's registries and their entries, then attaches them to the mod event bus when
 * the loader constructs the class. Items, blocks, the homestead menu type and a creative tab are
 * held as deferred holders whose suppliers run only during registration, so the static fields can
 * be referenced early, but .get() works only after registration. The constructor also hooks
 * network payload registration, the client-only screen binding for the menu, and a reload listener
 * on the game event bus.
 */
package cn.ixvemex.generated.generatedmod;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.extensions.IMenuTypeExtension;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

@Mod(GeneratedMod.MOD_ID)
public final class GeneratedMod {
    public static final String MOD_ID = "more_than_decoration";
    public static final String MOD_NAME = "不止装饰";

    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems(MOD_ID);
    public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks(MOD_ID);
    public static final DeferredRegister<MenuType<?>> MENUS =
            DeferredRegister.create(BuiltInRegistries.MENU, MOD_ID);
    public static final DeferredRegister<CreativeModeTab> TABS =
            DeferredRegister.create(Registries.CREATIVE_MODE_TAB, MOD_ID);

    /**
     * The wand item handles corner selection and opens the homestead menu.
     */
    public static final DeferredItem<Item> HOMESTEAD_WAND =
            ITEMS.register("homestead_wand", () -> new HomesteadWandItem(new Item.Properties()));

    public static final DeferredItem<Item> DECORATIUM =
            ITEMS.register("decoratium", () -> new Item(new Item.Properties()));

    public static final DeferredBlock<Block> DECOR_CORE = BLOCKS.registerSimpleBlock(
            "decor_core",
            BlockBehaviour.Properties.of().strength(1.5F, 6.0F).requiresCorrectToolForDrops()
    );

    /**
     * Calling DECOR_CORE.get() inside the supplier delays it until item registration. The game
     * runs that after block registration, so the block already exists by then.
     */
    public static final DeferredItem<BlockItem> DECOR_CORE_ITEM = ITEMS.register(
            "decor_core",
            () -> new BlockItem(DECOR_CORE.get(), new Item.Properties())
    );

    /**
     * IMenuTypeExtension.create makes the client build this menu through HomesteadMenu's buffer
     * constructor, so it can read the extra data that HomesteadWandItem.openMenu writes.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<HomesteadMenu>> HOMESTEAD_MENU = MENUS.register(
            "homestead",
            () -> IMenuTypeExtension.create(HomesteadMenu::new)
    );

    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> CREATIVE_TAB = TABS.register(
            "main",
            () -> CreativeModeTab.builder()
                    .title(Component.translatable("itemGroup.more_than_decoration"))
                    .icon(() -> new ItemStack(DECORATIUM.get()))
                    .displayItems((params, output) -> ITEMS.getEntries().forEach(item -> output.accept(item.get())))
                    .build()
    );

    public GeneratedMod(IEventBus modBus) {
        // Each deferred register must be attached to the mod bus here, during construction, or its
        // entries never register and every .get() on them fails.
        ITEMS.register(modBus);
        BLOCKS.register(modBus);
        MENUS.register(modBus);
        TABS.register(modBus);

        modBus.addListener(Network::register);
        // The screen factory for the menu type is bound only on a client distribution, so a
        // dedicated server never registers it.
        if (FMLEnvironment.dist.isClient()) modBus.addListener((RegisterMenuScreensEvent event) -> event.register(HOMESTEAD_MENU.get(), HomesteadScreen::new));
        NeoForge.EVENT_BUS.addListener(DecorPointRules::registerReloadListener);
    }
}
