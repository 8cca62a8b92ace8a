/*
 * Declares every item of the mod through a single DeferredRegister under the villager_vehicle
 * namespace, and the register has to be attached to a mod event bus before any holder here
 * resolves. Three entries are block items wrapping blocks from ModBlocks. The plain crafting and
 * module items come from the item helper with a fixed stack size. Four entries use custom item
 * classes with their own properties.
 */
package cn.ixvemex.generated.wasd323232.item;

import cn.ixvemex.generated.wasd323232.block.ModBlocks;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModItems {
    /**
     * The namespace is the first part of each registry name below, so module_head is registered as
     * villager_vehicle:module_head.
     */
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(Registries.ITEM, "villager_vehicle");

    /**
     * Each supplier is lazy, so ModBlocks.VILLAGER_COMPRESSOR.get() runs only when the item
     * registry fires, after blocks are registered.
     */
    public static final DeferredHolder<Item, Item> VILLAGER_COMPRESSOR =
            ITEMS.register("villager_compressor", () -> new BlockItem(ModBlocks.VILLAGER_COMPRESSOR.get(), new Item.Properties()));

    public static final DeferredHolder<Item, Item> ASSEMBLY_TABLE =
            ITEMS.register("assembly_table", () -> new BlockItem(ModBlocks.ASSEMBLY_TABLE.get(), new Item.Properties()));

    public static final DeferredHolder<Item, Item> VILLAGER_MATERIAL =
            ITEMS.register("villager_material", () -> new BlockItem(ModBlocks.VILLAGER_MATERIAL.get(), new Item.Properties()));

    /**
     * Connecting slime and head bullets stack to 64; every other helper-made item here stacks to
     * 16.
     */
    public static final DeferredHolder<Item, Item> CONNECTING_SLIME = item("connecting_slime", 64);
    public static final DeferredHolder<Item, Item> MODULE_FRAME = item("module_frame", 16);
    public static final DeferredHolder<Item, Item> MODULE_SEAT_FRAME = item("module_seat_frame", 16);
    public static final DeferredHolder<Item, Item> MODULE_BOAT_DRIVER_FRAME = item("module_boat_driver_frame", 16);
    public static final DeferredHolder<Item, Item> MODULE_BOAT_SEAT_FRAME = item("module_boat_seat_frame", 16);
    public static final DeferredHolder<Item, Item> MODULE_WHEEL = item("module_wheel", 16);
    public static final DeferredHolder<Item, Item> MODULE_PROPELLER = item("module_propeller", 16);
    public static final DeferredHolder<Item, Item> MODULE_SMALL_PROPELLER = item("module_small_propeller", 16);
    public static final DeferredHolder<Item, Item> MODULE_WATER_PROPELLER = item("module_water_propeller", 16);
    public static final DeferredHolder<Item, Item> MODULE_UFO = item("module_ufo", 16);
    public static final DeferredHolder<Item, Item> MODULE_UFO_CORE = item("module_ufo_core", 16);
    public static final DeferredHolder<Item, Item> MODULE_GEAR = item("module_gear", 16);
    public static final DeferredHolder<Item, Item> MODULE_HEAD = item("module_head", 16);
    public static final DeferredHolder<Item, Item> MODULE_MACHINE_GUN = item("module_machine_gun", 16);
    public static final DeferredHolder<Item, Item> MODULE_CANNON = item("module_cannon", 16);
    public static final DeferredHolder<Item, Item> MODULE_TURRET_LIMITER = item("module_turret_limiter", 16);
    public static final DeferredHolder<Item, Item> MODULE_SIGN = item("module_sign", 16);
    public static final DeferredHolder<Item, Item> MODULE_GREEN_ROBE = item("module_green_robe", 16);
    public static final DeferredHolder<Item, Item> MODULE_ARMED_OUTFIT = item("module_armed_outfit", 16);
    public static final DeferredHolder<Item, Item> MODULE_WHITE_ROBE = item("module_white_robe", 16);
    public static final DeferredHolder<Item, Item> MODULE_EXPRESSION = item("module_expression", 16);
    public static final DeferredHolder<Item, Item> MODULE_CRYING_FACE = item("module_crying_face", 16);
    public static final DeferredHolder<Item, Item> MODULE_BEARD = item("module_beard", 16);
    public static final DeferredHolder<Item, Item> MODULE_SOUND = item("module_sound", 16);
    public static final DeferredHolder<Item, Item> HEAD_BULLET = item("head_bullet", 64);
    public static final DeferredHolder<Item, Item> BODY_SHELL = item("body_shell", 16);

    /**
     * The selection wand, adjustment wand and blueprint each stack to one, so data written onto a
     * stack is never shared across a pile.
     */
    public static final DeferredHolder<Item, Item> SELECTION_WAND =
            ITEMS.register("selection_wand", () -> new SelectionWandItem(new Item.Properties().stacksTo(1)));
    public static final DeferredHolder<Item, Item> ADJUSTMENT_WAND =
            ITEMS.register("adjustment_wand", () -> new AdjustmentWandItem(new Item.Properties().stacksTo(1)));
    public static final DeferredHolder<Item, Item> VILLAGER_BLUEPRINT =
            ITEMS.register("villager_blueprint", () -> new VillagerBlueprintItem(new Item.Properties().stacksTo(1)));
    /**
     * The helmet gets default properties here, so any stacking limit comes from its own class.
     */
    public static final DeferredHolder<Item, Item> VILLAGER_MODULE_HELMET =
            ITEMS.register("villager_module_helmet", () -> new VillagerModuleHelmetItem(new Item.Properties()));

    /**
     * Builds a plain Item whose only setting is the stack size, registered under the given id in
     * the shared register.
     */
    private static DeferredHolder<Item, Item> item(String id, int stackSize) {
        return ITEMS.register(id, () -> new Item(new Item.Properties().stacksTo(stackSize)));
    }

    /**
     * Private so the class only serves as a holder of static registry entries.
     */
    private ModItems() {
    }
}
