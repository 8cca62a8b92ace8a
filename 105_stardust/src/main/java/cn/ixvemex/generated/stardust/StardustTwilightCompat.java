/*
 * Registers a steeleaf-ironwood ingot and five tools in the shared item register and keeps their
 * registry handles in static fields. The fields stay null until register runs, and loaded reports
 * whether it has run by checking the sword handle.
 */
package cn.ixvemex.generated.stardust;

import net.minecraft.world.item.Item;
import net.minecraftforge.registries.RegistryObject;

/**
 * 可选的暮色森林兼容层：星耀暮钢锭及 5 件工具。
 */
public final class StardustTwilightCompat {

    private StardustTwilightCompat() {
    }

    /** 暮色森林 mod id。 */
    public static final String TWILIGHT_FOREST_ID = "twilightforest";

    // 星耀暮钢：锭 + 5 件工具
    public static RegistryObject<Item> STAR_STEELEAF_IRONWOOD_INGOT;
    public static RegistryObject<Item> STAR_STEELEAF_IRONWOOD_SWORD;
    public static RegistryObject<Item> STAR_STEELEAF_IRONWOOD_PICKAXE;
    public static RegistryObject<Item> STAR_STEELEAF_IRONWOOD_AXE;
    public static RegistryObject<Item> STAR_STEELEAF_IRONWOOD_SHOVEL;
    public static RegistryObject<Item> STAR_STEELEAF_IRONWOOD_HOE;

    /**
     * 注册锭与 5 件工具。
     */
    public static void register() {
        // Each entry passes a supplier, so the register builds the item objects when it needs
        // them, not during this call; the ingot uses default properties.
        STAR_STEELEAF_IRONWOOD_INGOT = StardustItems.ITEMS.register("star_steeleaf_ironwood_ingot",
            () -> new Item(new Item.Properties()));

        // All five tools pass the same value from StarSteeleafIronwoodTier.TIER into their
        // properties, so changing that tier changes every tool at once.
        STAR_STEELEAF_IRONWOOD_SWORD = StardustItems.ITEMS.register("star_steeleaf_ironwood_sword",
            () -> new StarSteeleafIronwoodSwordItem(new Item.Properties()
                .m_41503_(StarSteeleafIronwoodTier.TIER.m_6609_())));
        STAR_STEELEAF_IRONWOOD_PICKAXE = StardustItems.ITEMS.register("star_steeleaf_ironwood_pickaxe",
            () -> new StarSteeleafIronwoodPickaxeItem(new Item.Properties()
                .m_41503_(StarSteeleafIronwoodTier.TIER.m_6609_())));
        STAR_STEELEAF_IRONWOOD_AXE = StardustItems.ITEMS.register("star_steeleaf_ironwood_axe",
            () -> new StarSteeleafIronwoodAxeItem(new Item.Properties()
                .m_41503_(StarSteeleafIronwoodTier.TIER.m_6609_())));
        STAR_STEELEAF_IRONWOOD_SHOVEL = StardustItems.ITEMS.register("star_steeleaf_ironwood_shovel",
            () -> new StarSteeleafIronwoodShovelItem(new Item.Properties()
                .m_41503_(StarSteeleafIronwoodTier.TIER.m_6609_())));
        STAR_STEELEAF_IRONWOOD_HOE = StardustItems.ITEMS.register("star_steeleaf_ironwood_hoe",
            () -> new StarSteeleafIronwoodHoeItem(new Item.Properties()
                .m_41503_(StarSteeleafIronwoodTier.TIER.m_6609_())));
    }

    /**
     * 本兼容层是否已启用：工具已注册。
     */
    public static boolean loaded() {
        // Only the sword handle is checked; since register assigns all six fields in one pass, a
        // non-null sword means the others were set too.
        return STAR_STEELEAF_IRONWOOD_SWORD != null;
    }
}
