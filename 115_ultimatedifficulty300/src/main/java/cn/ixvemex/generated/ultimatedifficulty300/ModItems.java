/*
 * Registers the mod's items and one creative inventory tab. Each static item field calls the
 * private register(path, factory, settings). That method builds a registry key from the path,
 * attaches the key to the settings, builds the item through the factory, registers it and appends
 * it to CREATIVE_ITEMS. The tab created by the public register() lists that collection in
 * field-declaration order. The fields initialize when the class loads, so every item is registered
 * before the public register() runs.
 */
package cn.ixvemex.generated.ultimatedifficulty300;

import cn.ixvemex.generated.ultimatedifficulty300.item.AbyssElixirItem;
import cn.ixvemex.generated.ultimatedifficulty300.item.AbyssWardCharmItem;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import net.fabricmc.fabric.api.itemgroup.v1.FabricItemGroup;
import net.minecraft.class_1761;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1814;
import net.minecraft.class_2378;
import net.minecraft.class_2561;
import net.minecraft.class_5321;
import net.minecraft.class_7923;
import net.minecraft.class_7924;
import net.minecraft.class_9886;

public final class ModItems {
    /**
     * Filled in field-declaration order by register(path, ...). It must stay above the item
     * fields, because static initializers run top to bottom and the list would still be null when
     * the first item tried to add itself.
     */
    private static final List<class_1792> CREATIVE_ITEMS = new ArrayList<>();

    public static final class_1792 ABYSS_SHARD = register("abyss_shard", class_1792::new, new class_1792.class_1793());
    public static final class_1792 DRAGON_SOUL_CRYSTAL =
        register("dragon_soul_crystal", class_1792::new, new class_1792.class_1793().method_7894(class_1814.field_8903).method_24359());
    public static final class_1792 FINAL_DRAGON_SOUL =
        register("final_dragon_soul", class_1792::new, new class_1792.class_1793().method_7894(class_1814.field_8904).method_24359());
    public static final class_1792 WITHER_HEART =
        register("wither_heart", class_1792::new, new class_1792.class_1793().method_7894(class_1814.field_8903).method_24359());
    public static final class_1792 RAID_BANNER_SHARD =
        register("raid_banner_shard", class_1792::new, new class_1792.class_1793().method_7894(class_1814.field_8907));
    public static final class_1792 ENDGAME_CORE =
        register("endgame_core", class_1792::new, new class_1792.class_1793().method_7894(class_1814.field_8904).method_24359());
    public static final class_1792 ABYSS_ELIXIR = register(
        "abyss_elixir",
        AbyssElixirItem::new,
        new class_1792.class_1793().method_7889(8).method_7894(class_1814.field_8903)
    );
    public static final class_1792 ABYSS_WARD_CHARM = register(
        "abyss_ward_charm",
        AbyssWardCharmItem::new,
        new class_1792.class_1793().method_7889(4).method_7894(class_1814.field_8903)
    );
    /**
     * The material constant and the two float values 5.0F and -2.4F go straight into the settings
     * builder, so the blade's stats are changed only here.
     */
    public static final class_1792 ABYSS_DRAGON_BLADE = register(
        "abyss_dragon_blade",
        class_1792::new,
        new class_1792.class_1793()
            .method_66333(class_9886.field_52590, 5.0F, -2.4F)
            .method_7894(class_1814.field_8904)
            .method_24359()
    );

    public static final class_5321<class_1761> ITEM_GROUP_KEY =
        class_5321.method_29179(class_7924.field_44688, AbyssTrialMod.id("main"));

    private ModItems() {
    }

    /**
     * The factory lets AbyssElixirItem and AbyssWardCharmItem go through the same registration
     * path as the plain items.
     */
    private static class_1792 register(String path, Function<class_1792.class_1793, class_1792> factory, class_1792.class_1793 settings) {
        class_5321<class_1792> key = class_5321.method_29179(class_7924.field_41197, AbyssTrialMod.id(path));
        // The settings receive the key before the factory constructs the item, so the item is
        // built with its own id already attached.
        class_1792 item = factory.apply(settings.method_63686(key));
        class_1792 registered = class_2378.method_39197(class_7923.field_41178, key, item);
        // The instance returned by the registry is what gets listed and returned, so the public
        // field and the tab hold the same object.
        CREATIVE_ITEMS.add(registered);
        return registered;
    }

    public static void register() {
        class_2378.method_39197(
            class_7923.field_44687,
            ITEM_GROUP_KEY,
            FabricItemGroup.builder()
                .method_47321(class_2561.method_43471("itemGroup.ultimate_difficulty_300.main"))
                .method_47320(() -> new class_1799(DRAGON_SOUL_CRYSTAL))
                .method_47317((context, entries) -> {
                    // Any item declared through register(path, ...) appears in the tab
                    // automatically, in declaration order.
                    for (class_1792 item : CREATIVE_ITEMS) {
                        entries.method_45421(item);
                    }
                })
                .method_47324()
        );
    }
}
