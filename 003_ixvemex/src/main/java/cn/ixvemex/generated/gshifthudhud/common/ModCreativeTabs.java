/*
 * Registers one creative tab in the g_shift_hud_hud namespace, titled by a translation key, with
 * the Xi Gundam controller as its icon. Each output.accept call adds an item in that order, so the
 * call order is the tab's display order: materials, blueprints, controllers, tools, pilot gear,
 * the trader spawn egg and then the block items. All entries are resolved through .get() only when
 * the tab's contents are built.
 */
package cn.ixvemex.generated.gshifthudhud.common;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModCreativeTabs {
    public static final DeferredRegister<CreativeModeTab> CREATIVE_TABS =
            DeferredRegister.create(BuiltInRegistries.CREATIVE_MODE_TAB, "g_shift_hud_hud");

    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> MAIN =
            CREATIVE_TABS.register("main", () -> CreativeModeTab.builder()
                    .title(Component.translatable("itemGroup.g_shift_hud_hud"))
                    .icon(() -> new ItemStack(ModItems.XI_GUNDAM_CONTROLLER.get()))
                    .displayItems((parameters, output) -> {
                        output.accept(ModItems.GUNDANIUM_ALLOY.get());
                        output.accept(ModItems.XI_GUNDAM_BLUEPRINT.get());
                        output.accept(ModItems.PENELOPE_BLUEPRINT.get());
                        output.accept(ModItems.UNICORN_GUNDAM_BLUEPRINT.get());
                        output.accept(ModItems.XI_GUNDAM_CONTROLLER.get());
                        output.accept(ModItems.PENELOPE_CONTROLLER.get());
                        output.accept(ModItems.UNICORN_GUNDAM_CONTROLLER.get());
                        output.accept(ModItems.FRIENDLY_TAG.get());
                        output.accept(ModItems.GUNDAM_REPAIR_TOOL.get());
                        output.accept(ModItems.XI_PILOT_SUIT.get());
                        output.accept(ModItems.UC_PILOT_SUIT.get());
                        output.accept(ModItems.UC_PILOT_HELMET.get());
                        output.accept(ModItems.PENELOPE_PILOT_SUIT.get());
                        output.accept(ModItems.PENELOPE_PILOT_HELMET.get());
                        // Looks up an item in the pilot_helmet namespace by id; the item registry
                        // returns air for an unknown id, so the helmet is listed only when an item
                        // with that id is registered.
                        Item helmet = BuiltInRegistries.ITEM.get(
                                ResourceLocation.fromNamespaceAndPath("pilot_helmet", "tactical_helmet"));
                        if (helmet != Items.AIR) {
                            output.accept(helmet);
                        }
                        // The spawn egg and block items come from ModItems and ModBlocks holders,
                        // which must already be registered by the time the tab is filled.
                        output.accept(ModItems.AE_COMPANY_TRADER_SPAWN_EGG.get());
                        output.accept(ModBlocks.LINEAR_SEAT_ITEM.get());
                        output.accept(ModBlocks.UNICORN_LINEAR_SEAT_ITEM.get());
                        output.accept(ModBlocks.MINOVSKY_FLIGHT_SYSTEM_ITEM.get());
                    })
                    .build());

    private ModCreativeTabs() {
    }
}
