/*
 * Registers one custom creative tab whose icon and contents are read from ModItems lazily, through
 * suppliers that run only after item registration has bound those holders. GeneratedMod attaches
 * TABS to the mod bus, and the tab exists only after that; VILLAGER_VEHICLES then resolves to it.
 */
package cn.ixvemex.generated.wasd323232;

import cn.ixvemex.generated.wasd323232.item.ModItems;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModCreativeTabs {

    /**
     * The namespace is a literal that must match GeneratedMod.MOD_ID, or the tab id would land
     * under a different namespace.
     */
    public static final DeferredRegister<CreativeModeTab> TABS =
            DeferredRegister.create(Registries.CREATIVE_MODE_TAB, "villager_vehicle");

    /**
     * The holder id becomes villager_vehicle:villager_vehicles, and its value is valid only after
     * the creative tab registry has been filled.
     */
    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> VILLAGER_VEHICLES =
            TABS.register("villager_vehicles", () -> CreativeModeTab.builder()
                    .title(Component.translatable("itemGroup.villager_vehicle.villager_vehicles"))
                    .icon(() -> new ItemStack(ModItems.ASSEMBLY_TABLE.get()))
                    .displayItems((parameters, output) -> {
                        output.accept(ModItems.VILLAGER_COMPRESSOR.get());
                        output.accept(ModItems.ASSEMBLY_TABLE.get());
                        output.accept(ModItems.VILLAGER_MATERIAL.get());
                        output.accept(ModItems.CONNECTING_SLIME.get());
                        output.accept(ModItems.ADJUSTMENT_WAND.get());
                        output.accept(ModItems.SELECTION_WAND.get());
                        output.accept(ModItems.VILLAGER_BLUEPRINT.get());
                        output.accept(ModItems.MODULE_FRAME.get());
                        output.accept(ModItems.MODULE_SEAT_FRAME.get());
                        output.accept(ModItems.MODULE_BOAT_DRIVER_FRAME.get());
                        output.accept(ModItems.MODULE_BOAT_SEAT_FRAME.get());
                        output.accept(ModItems.MODULE_WHEEL.get());
                        output.accept(ModItems.MODULE_PROPELLER.get());
                        output.accept(ModItems.MODULE_SMALL_PROPELLER.get());
                        output.accept(ModItems.MODULE_WATER_PROPELLER.get());
                        output.accept(ModItems.MODULE_UFO.get());
                        output.accept(ModItems.MODULE_UFO_CORE.get());
                        output.accept(ModItems.MODULE_GEAR.get());
                        output.accept(ModItems.MODULE_HEAD.get());
                        output.accept(ModItems.MODULE_MACHINE_GUN.get());
                        output.accept(ModItems.MODULE_CANNON.get());
                        output.accept(ModItems.MODULE_TURRET_LIMITER.get());
                        output.accept(ModItems.MODULE_SIGN.get());
                        output.accept(ModItems.MODULE_GREEN_ROBE.get());
                        output.accept(ModItems.MODULE_ARMED_OUTFIT.get());
                        output.accept(ModItems.MODULE_WHITE_ROBE.get());
                        output.accept(ModItems.MODULE_EXPRESSION.get());
                        output.accept(ModItems.MODULE_CRYING_FACE.get());
                        output.accept(ModItems.MODULE_BEARD.get());
                        output.accept(ModItems.MODULE_SOUND.get());
                        output.accept(ModItems.HEAD_BULLET.get());
                        output.accept(ModItems.BODY_SHELL.get());
                        output.accept(ModItems.VILLAGER_MODULE_HELMET.get());
                    })
                    .build());

    /**
     * Only static registry fields live here, so instances are blocked.
     */
    private ModCreativeTabs() {}
}
