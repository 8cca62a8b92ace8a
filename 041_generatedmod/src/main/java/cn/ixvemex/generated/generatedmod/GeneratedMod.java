/*
 * Mod entry point that declares the mod's registries and their entries: the display block, its
 * block entity type, the phone and display items, a phone sound and two creative tabs. Each entry
 * is a lazy holder whose supplier runs only when its registry fires, so suppliers can call get()
 * on entries from other registers. The constructor attaches every register to the mod event bus,
 * and an entry whose register is not attached is never created.
 */
package cn.ixvemex.generated.generatedmod;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

@Mod(GeneratedMod.MOD_ID)
public final class GeneratedMod {
    public static final String MOD_ID = "generated_mod";

    public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks(MOD_ID);
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems(MOD_ID);
    public static final DeferredRegister<SoundEvent> SOUND_EVENTS = DeferredRegister.create(Registries.SOUND_EVENT, MOD_ID);
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITY_TYPES =
            DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, MOD_ID);
    public static final DeferredRegister<CreativeModeTab> CREATIVE_TABS =
            DeferredRegister.create(Registries.CREATIVE_MODE_TAB, MOD_ID);

    /**
     * Copies the iron block properties, then sets strength 2.5 and disables occlusion so
     * neighbouring faces still render behind it.
     */
    public static final DeferredHolder<Block, DisplayBlock> DISPLAY_BLOCK = BLOCKS.register("display",
            () -> new DisplayBlock(BlockBehaviour.Properties.ofFullCopy(Blocks.IRON_BLOCK).strength(2.5F).noOcclusion()));

    /**
     * A single, damageable item with 256 uses.
     */
    public static final DeferredItem<Item> PHONE = ITEMS.register("phone",
            () -> new PhoneItem(new Item.Properties().stacksTo(1).durability(256)));

    /**
     * The block item places DISPLAY_BLOCK; its supplier resolves the block lazily, after blocks
     * are registered.
     */
    public static final DeferredItem<Item> DISPLAY = ITEMS.register("display",
            () -> new DisplayItem(DISPLAY_BLOCK.get(), new Item.Properties().stacksTo(16)));

    /**
     * The display block is the only block this entity type is valid for, and build(null) passes no
     * data-fixer type.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<DisplayBlockEntity>> DISPLAY_BLOCK_ENTITY =
            BLOCK_ENTITY_TYPES.register("display",
                    () -> BlockEntityType.Builder.of(DisplayBlockEntity::new, DISPLAY_BLOCK.get()).build(null));

    public static final DeferredHolder<SoundEvent, SoundEvent> PHONE_THEME = SOUND_EVENTS.register("phone_theme",
            () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath(MOD_ID, "phone_theme")));

    /**
     * Placed after the vanilla tools tab and lists only the phone.
     */
    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> PHONE_TAB =
            CREATIVE_TABS.register("electronics", () -> CreativeModeTab.builder()
                    .title(Component.translatable("itemGroup.generated_mod.electronics"))
                    .withTabsBefore(CreativeModeTabs.TOOLS_AND_UTILITIES)
                    .icon(() -> PHONE.get().getDefaultInstance())
                    .displayItems((parameters, output) -> output.accept(PHONE.get()))
                    .build());

    /**
     * Ordered after the phone tab through its key and lists only the display item.
     */
    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> WEB_DISPLAYS_TAB =
            CREATIVE_TABS.register("web_displays", () -> CreativeModeTab.builder()
                    .title(Component.translatable("itemGroup.generated_mod.web_displays"))
                    .withTabsAfter(PHONE_TAB.getKey())
                    .icon(() -> DISPLAY.get().getDefaultInstance())
                    .displayItems((parameters, output) -> output.accept(DISPLAY.get()))
                    .build());

    /**
     * NeoForge passes in the mod event bus here, and each register must be attached before
     * registration events fire.
     */
    public GeneratedMod(IEventBus modBus) {
        BLOCKS.register(modBus);
        ITEMS.register(modBus);
        SOUND_EVENTS.register(modBus);
        BLOCK_ENTITY_TYPES.register(modBus);
        CREATIVE_TABS.register(modBus);
    }
}
