/*
 * Declares the mod's items in one deferred register under the "g_shift_hud_hud" namespace. Simple
 * materials and blueprints come straight from property sets, while controllers, the friendly tag,
 * the repair tool, pilot gear and a spawn egg are built from their own item classes inside
 * suppliers. Each DeferredItem field is a lazy handle: get() works only after the registry has
 * been filled, which needs ITEMS attached to the mod event bus. Other classes, such as ModNetwork,
 * compare held or worn stacks against these handles.
 */
package cn.ixvemex.generated.gshifthudhud.common;

import net.minecraft.world.item.Item;
import net.neoforged.neoforge.common.DeferredSpawnEggItem;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModItems {
    /**
     * Every entry below is registered through this object, so it must be initialised before them,
     * which its textual position guarantees.
     */
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("g_shift_hud_hud");

    /**
     * Default properties leave the normal stack size of 64.
     */
    public static final DeferredItem<Item> GUNDANIUM_ALLOY = ITEMS.registerSimpleItem("gundanium_alloy", new Item.Properties());
    /**
     * Blueprints are limited to one per stack, unlike the alloy above.
     */
    public static final DeferredItem<Item> XI_GUNDAM_BLUEPRINT = ITEMS.registerSimpleItem("xi_gundam_blueprint", new Item.Properties().stacksTo(1));
    public static final DeferredItem<Item> PENELOPE_BLUEPRINT = ITEMS.registerSimpleItem("penelope_blueprint", new Item.Properties().stacksTo(1));
    public static final DeferredItem<Item> UNICORN_GUNDAM_BLUEPRINT = ITEMS.registerSimpleItem("unicorn_gundam_blueprint", new Item.Properties().stacksTo(1));

    /**
     * The supplier lambda delays building the controller until registration runs, so the item
     * class is not constructed while this class loads.
     */
    public static final DeferredItem<XiGundamControllerItem> XI_GUNDAM_CONTROLLER =
            ITEMS.register("xi_gundam_controller", () -> new XiGundamControllerItem(new Item.Properties().stacksTo(1)));
    public static final DeferredItem<PenelopeControllerItem> PENELOPE_CONTROLLER =
            ITEMS.register("penelope_controller", () -> new PenelopeControllerItem(new Item.Properties().stacksTo(1)));
    public static final DeferredItem<UnicornGundamControllerItem> UNICORN_GUNDAM_CONTROLLER =
            ITEMS.register("unicorn_gundam_controller", () -> new UnicornGundamControllerItem(new Item.Properties().stacksTo(1)));
    public static final DeferredItem<FriendlyTagItem> FRIENDLY_TAG =
            ITEMS.register("friendly_tag", () -> new FriendlyTagItem(new Item.Properties().stacksTo(1)));
    public static final DeferredItem<GundamRepairToolItem> GUNDAM_REPAIR_TOOL =
            ITEMS.register("gundam_repair_tool", () -> new GundamRepairToolItem(new Item.Properties().durability(20)));
    /**
     * The second argument is a translation key passed to PilotSuitItem for its tooltip; the suit
     * items differ only in name and key.
     */
    public static final DeferredItem<PilotSuitItem> XI_PILOT_SUIT =
            ITEMS.register("xi_pilot_suit", () -> new PilotSuitItem(new Item.Properties().stacksTo(1).durability(320), "tooltip.g_shift_hud_hud.xi_pilot_suit"));
    public static final DeferredItem<PilotSuitItem> UC_PILOT_SUIT =
            ITEMS.register("uc_pilot_suit", () -> new PilotSuitItem(new Item.Properties().stacksTo(1).durability(320), "tooltip.g_shift_hud_hud.uc_pilot_suit"));
    /**
     * Helmets share UcPilotHelmetItem but have a lower durability of 55 than the 320 of the suits;
     * ModNetwork's visor toggle accepts this helmet and the Penelope one.
     */
    public static final DeferredItem<UcPilotHelmetItem> UC_PILOT_HELMET =
            ITEMS.register("uc_pilot_helmet", () -> new UcPilotHelmetItem(new Item.Properties().stacksTo(1).durability(55), "tooltip.g_shift_hud_hud.uc_helmet"));
    public static final DeferredItem<PilotSuitItem> PENELOPE_PILOT_SUIT =
            ITEMS.register("penelope_pilot_suit", () -> new PilotSuitItem(new Item.Properties().stacksTo(1).durability(320), "tooltip.g_shift_hud_hud.penelope_pilot_suit"));
    public static final DeferredItem<UcPilotHelmetItem> PENELOPE_PILOT_HELMET =
            ITEMS.register("penelope_pilot_helmet", () -> new UcPilotHelmetItem(new Item.Properties().stacksTo(1).durability(55), "tooltip.g_shift_hud_hud.penelope_helmet"));
    /**
     * The entity type is passed as a deferred holder rather than resolved here, because entity
     * registration may not have happened when items are built; the two hex values are the egg's
     * two colours.
     */
    public static final DeferredItem<DeferredSpawnEggItem> AE_COMPANY_TRADER_SPAWN_EGG =
            ITEMS.register("ae_company_trader_spawn_egg", () -> new DeferredSpawnEggItem(ModEntities.AE_COMPANY_TRADER, 0x24314A, 0xD79B42, new Item.Properties()));

    private ModItems() {
    }
}
