/*
 * Registers this mod's weapons, armor, trinkets, gems, ingots, spell items and one food under the
 * roguelike_a_roguelike_ar namespace, and sorts weapons and armor into five tiered loot lists.
 * init must run first: it creates the ten pool lists, registers most items through the weapon,
 * armor, simpleItem and foodItem helpers, and hooks a creative-group listener for pooled items.
 * initArmorSetsAndTrinkets must run after it, because armorSetPiece appends to ARMOR_POOL; it also
 * fills TRINKETS. randomWeapon, randomArmor and randomTrinket pick uniformly from these shared
 * static lists, and importedBand maps a stack back to its tier. Armor materials are built at class
 * load by mat, which derives every protection value from one prot number.
 */
package cn.ixvemex.generated.roguelikearoguelikear;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import net.fabricmc.fabric.api.itemgroup.v1.ItemGroupEvents;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1322;
import net.minecraft.class_1738;
import net.minecraft.class_1741;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1814;
import net.minecraft.class_1856;
import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_3414;
import net.minecraft.class_3417;
import net.minecraft.class_4174;
import net.minecraft.class_5134;
import net.minecraft.class_6880;
import net.minecraft.class_7706;
import net.minecraft.class_7923;
import net.minecraft.class_9274;
import net.minecraft.class_9285;

// 注册武器、盔甲与材料，并把武器和盔甲按阶层分入搜刮库
public final class TrialModItems {
    /**
     * Five weapon lists indexed by tier 0 to 4. The array exists from class load but each slot
     * stays null until init fills it, so weapon, randomWeapon or importedBand called earlier
     * throws NullPointerException. Calling init again replaces every list, dropping items added
     * before.
     */
    public static final List<class_1792>[] WEAPON_POOL = new List[5];
    /**
     * Armor counterpart of WEAPON_POOL, filled by armor and armorSetPiece. No call in this file
     * passes tier 4, so index 4 stays empty and randomArmor returns null for that tier.
     */
    public static final List<class_1792>[] ARMOR_POOL = new List[5];

    /**
     * Set in init from the value weapon returns; it stays null until init has run.
     */
    public static class_1792 EPIC_NETHERITE_BASTARDSWORD;
    /**
     * All three are assigned from weapon results in init and are null before it.
     */
    public static class_1792 PAL_DIAMOND_HOLY_STAFF, PAL_IRON_CLAYMORE, PAL_NETHERITE_CLAYMORE;

    public static class_1792 PAL_NETHERITE_CRUSADER_ARMOR_HEAD;
    public static class_1792 PAL_NETHERITE_CRUSADER_ARMOR_CHEST;
    public static class_1792 PAL_NETHERITE_CRUSADER_ARMOR_LEGS;
    public static class_1792 PAL_NETHERITE_CRUSADER_ARMOR_FEET;
    /**
     * Assigned in init from the iron dagger and iron double axe registrations.
     */
    public static class_1792 ROG_IRON_DAGGER, ROG_IRON_DOUBLE_AXE;
    public static class_1792 ROG_BERSERKER_ARMOR_HEAD;
    public static class_1792 ROG_BERSERKER_ARMOR_CHEST;
    public static class_1792 ROG_BERSERKER_ARMOR_LEGS;
    public static class_1792 ROG_BERSERKER_ARMOR_FEET;

    /**
     * Each material's five protection values come from prot alone. For prot 1: max(2, 1/2) = 2, 1
     * - 1 = 0, 1 + 2 = 3, 2 again, and 3, so the chest-named pieces using this material get 3 and
     * the leggings 0.
     */
    public static final class_6880<class_1741> MAT_CLOTH = mat(2, 1, class_3417.field_14581, class_1802.field_8745, "leather", 0f, 0f);
    /**
     * prot 5 gives 2, 4, 7, 2, 7 through mat's formulas; enchantability 5 is the highest of these
     * four constants and toughness stays 0.
     */
    public static final class_6880<class_1741> MAT_CHAIN = mat(4, 5, class_3417.field_14862, class_1802.field_8620, "chainmail", 0f, 0f);
    /**
     * prot 3 gives 2, 2, 5, 2, 5, with toughness 2 and no knockback resistance.
     */
    public static final class_6880<class_1741> MAT_PLATE = mat(6, 3, class_3417.field_15103, class_1802.field_8477, "diamond", 2f, 0f);
    /**
     * prot 4 gives 2, 3, 6, 2, 6; this is the only one of the four constants with a nonzero
     * knockback resistance (0.1) and its toughness of 3 is the highest.
     */
    public static final class_6880<class_1741> MAT_HEAVY = mat(7, 4, class_3417.field_21866, class_1802.field_22020, "netherite", 3f, 0.1f);

    /**
     * Builds an armor material from enchantability, one base protection number, an equip sound, a
     * repair item, a texture layer name, toughness and knockback resistance, then returns it
     * wrapped by class_6880.method_40223, the form the class_1738 constructors in armor and
     * armorSetPiece take. It reads no static fields, which is why the static material constants
     * lower in the class can call it during class initialization.
     */
    private static class_6880<class_1741> mat(int ench, int prot, class_6880<class_3414> sound, class_1792 repair, String layer, float toughness, float knockbackResistance) {
        // EnumMap keeps one value per slot constant; each put below writes a distinct key, so none
        // overwrites another.
        Map<class_1738.class_8051, Integer> protection = new EnumMap<>(class_1738.class_8051.class);
        // Integer division floors, and the max keeps small prot from dropping the value under 2:
        // prot 5 gives max(2, 2) = 2, prot 9 gives max(2, 4) = 4.
        protection.put(class_1738.class_8051.field_41937, Math.max(2, prot / 2));
        // The constant passed for every legs-named piece; prot 1 yields 0 here, the only slot
        // where a small prot can reach zero.
        protection.put(class_1738.class_8051.field_41936, prot - 1);
        // The constant used for every chest-named piece gets the largest value, prot + 2, e.g. 8
        // for prot 6.
        protection.put(class_1738.class_8051.field_41935, prot + 2);
        protection.put(class_1738.class_8051.field_41934, Math.max(2, prot / 2));
        protection.put(class_1738.class_8051.field_48838, prot + 2);
        // The repair ingredient is built inside a supplier, so class_1856.method_8091 runs only
        // when the material asks for it, not here. The single layer id uses the "minecraft"
        // namespace with the given layer name.
        class_1741 m = new class_1741(protection, ench, sound, () -> class_1856.method_8091(repair), List.of(new class_1741.class_9196(class_2960.method_60655("minecraft", layer))), toughness, knockbackResistance);
        return class_6880.method_40223(m);
    }

    /**
     * Must run once, before initArmorSetsAndTrinkets and before any pool, random or importedBand
     * call. Each helper both registers an item and, for weapons and armor, appends it to a tier
     * list, so call order here is the order items sit in each list.
     */
    public static void init() {
        // These two loops must come before the first weapon or armor call, since those helpers
        // call add on the list at their tier index.
        for (int i = 0; i < WEAPON_POOL.length; i++) WEAPON_POOL[i] = new ArrayList<>();
        for (int i = 0; i < ARMOR_POOL.length; i++) ARMOR_POOL[i] = new ArrayList<>();
        // weapon(id, atkDamage, atkSpeed, durability, rarity, pool)
        //iron-durability: 1400, golden-durability: 950
        //diamond site: 2450 netherite site: 3255, durability diff is 805

        //epic bronze weapons
        weapon("epic_bronze_bastardsword", 6.3, 1.6, 950, class_1814.field_8906,0);
        // Bronze damage is the iron value for the same weapon shape times 0.9, rounded to one
        // decimal: iron claymore 9 gives 8.1, iron stylet 4.0 gives 3.6. Attack speed per shape is
        // the same in every family here, e.g. claymore 1.2, stylet 2.6.
        weapon("epic_bronze_claymore", 8.1, 1.2, 950, class_1814.field_8906, 0);
        weapon("epic_bronze_zweihander",9D, 1, 950, class_1814.field_8906, 0);
        weapon("epic_bronze_estoc",5.4, 2, 950, class_1814.field_8906, 0);
        weapon("epic_bronze_flamebladedsword",7.2, 1.5, 950, class_1814.field_8906, 0);
        weapon("epic_bronze_heavywarhammer", 10.8, 0.8, 950, class_1814.field_8906, 0);
        weapon("epic_bronze_lucernhammer", 9, 0.9, 950, class_1814.field_8906, 0);
        weapon("epic_bronze_lochaberaxe", 8.1, 1, 950, class_1814.field_8906, 0);
        weapon("epic_bronze_guisarme", 7.2, 1.1, 950, class_1814.field_8906, 0);
        weapon("epic_bronze_concavehalberd",9, 0.9, 950, class_1814.field_8906, 0);
        weapon("epic_bronze_shortsword", 4.5, 2.2, 950, class_1814.field_8906, 0);
        weapon("epic_bronze_katzbalger", 5.0, 2,950, class_1814.field_8906, 0);
        weapon("epic_bronze_pike",6.3, 1.3, 950, class_1814.field_8906, 0);
        weapon("epic_bronze_ranseur",6.8, 1.2, 950, class_1814.field_8906, 0);
        weapon("epic_bronze_ahlspiess",6.3, 1.4, 950, class_1814.field_8906, 0);
        weapon("epic_bronze_stylet", 3.6, 2.6, 950, class_1814.field_8906, 0);

        //epic copper weapons
        weapon("epic_copper_bastardsword", 6.6, 1.6, 975, class_1814.field_8906, 0);
        // Copper is about 0.95 of iron: claymore 9 × 0.95 = 8.55, written 8.5; heavywarhammer 12 ×
        // 0.95 = 11.4. Durability 975 sits 25 above bronze.
        weapon("epic_copper_claymore", 8.5, 1.2, 975, class_1814.field_8906, 0);
        weapon("epic_copper_zweihander",9.5, 1.0, 975, class_1814.field_8906, 0);
        weapon("epic_copper_estoc",5.7, 2.0, 975, class_1814.field_8906, 0);
        weapon("epic_copper_flamebladedsword",7.6, 1.5, 975, class_1814.field_8906, 0);
        weapon("epic_copper_heavywarhammer", 11.4, 0.8, 975, class_1814.field_8906, 0);
        weapon("epic_copper_lucernhammer", 9.5, 0.9, 975, class_1814.field_8906, 0);
        weapon("epic_copper_lochaberaxe", 8.5, 1.0, 975, class_1814.field_8906, 0);
        weapon("epic_copper_guisarme", 7.6, 1.1, 975, class_1814.field_8906, 0);
        weapon("epic_copper_concavehalberd", 9.5, 0.9, 975, class_1814.field_8906, 0);
        weapon("epic_copper_shortsword", 4.8, 2.2, 975, class_1814.field_8906, 0);
        weapon("epic_copper_katzbalger", 5.2, 2.0, 975, class_1814.field_8906, 0);
        weapon("epic_copper_pike",6.6, 1.3, 975, class_1814.field_8906, 0);
        weapon("epic_copper_ranseur", 7.1, 1.2, 975, class_1814.field_8906, 0);
        weapon("epic_copper_ahlspiess",6.6, 1.4, 975, class_1814.field_8906, 0);
        weapon("epic_copper_stylet", 3.8, 2.6, 975, class_1814.field_8906, 0);

        //epic iron weapons
        weapon("epic_iron_bastardsword", 7D, 1.6, 1400, class_1814.field_8907, 1);
        // The iron family is the reference the other families scale from; it is also the first
        // family in tier 1 with rarity field_8907.
        weapon("epic_iron_claymore", 9, 1.2, 1400, class_1814.field_8907, 1);
        weapon("epic_iron_zweihander",10, 1.0, 1400, class_1814.field_8907, 1);
        weapon("epic_iron_estoc",6, 2.0, 1400, class_1814.field_8907, 1);
        weapon("epic_iron_flamebladedsword",8, 1.5, 1400, class_1814.field_8907, 1);
        weapon("epic_iron_heavywarhammer", 12, 0.8, 1400, class_1814.field_8907, 1);
        weapon("epic_iron_lucernhammer", 10, 0.9, 1400, class_1814.field_8907, 1);
        weapon("epic_iron_lochaberaxe", 9, 1.0, 1400, class_1814.field_8907, 1);
        weapon("epic_iron_guisarme", 8, 1.1, 1400, class_1814.field_8907, 1);
        weapon("epic_iron_concavehalberd", 10, 0.9, 1400, class_1814.field_8907, 1);
        weapon("epic_iron_shortsword", 5.0, 2.2, 1400, class_1814.field_8907, 1);
        weapon("epic_iron_katzbalger", 5.5, 2.0, 1400, class_1814.field_8907, 1);
        weapon("epic_iron_pike",7, 1.3, 1400, class_1814.field_8907, 1);
        weapon("epic_iron_ranseur", 7.5, 1.2, 1400, class_1814.field_8907, 1);
        weapon("epic_iron_ahlspiess",7, 1.4, 1400, class_1814.field_8907, 1);
        weapon("epic_iron_stylet", 4.0, 2.6, 1400, class_1814.field_8907, 1);

        //epic steel weapons
        weapon("epic_steel_bastardsword", 8D, 1.6, 1765, class_1814.field_8907, 1);
        // Steel is 1.15 of iron: bastardsword 7 × 1.15 = 8.05, written 8; zweihander 10 × 1.15 =
        // 11.5; stylet 4.0 gives 4.6.
        weapon("epic_steel_claymore", 10.3, 1.2, 1765, class_1814.field_8907, 1);
        weapon("epic_steel_zweihander",11.5, 1.0, 1765, class_1814.field_8907, 1);
        weapon("epic_steel_estoc",6.9, 2.0, 1765, class_1814.field_8907, 1);
        weapon("epic_steel_flamebladedsword",9.2, 1.5, 1765, class_1814.field_8907, 1);
        weapon("epic_steel_heavywarhammer", 13.8, 0.8, 1765, class_1814.field_8907, 1);
        weapon("epic_steel_lucernhammer", 11.5, 0.9, 1765, class_1814.field_8907, 1);
        weapon("epic_steel_lochaberaxe", 10.3, 1.0, 1765, class_1814.field_8907, 1);
        weapon("epic_steel_guisarme", 9.2, 1.1, 1765, class_1814.field_8907, 1);
        weapon("epic_steel_concavehalberd", 11.5, 0.9, 1765, class_1814.field_8907, 1);
        weapon("epic_steel_shortsword", 5.8, 2.2, 1765, class_1814.field_8907, 1);
        weapon("epic_steel_katzbalger", 6.3, 2.0, 1765, class_1814.field_8907, 1);
        weapon("epic_steel_pike",8, 1.3, 1765, class_1814.field_8907, 1);
        weapon("epic_steel_ranseur", 8.6, 1.2, 1765, class_1814.field_8907, 1);
        weapon("epic_steel_ahlspiess",8, 1.4, 1765, class_1814.field_8907, 1);
        weapon("epic_steel_stylet", 4.6, 2.6, 1765, class_1814.field_8907, 1);

        //epic gold weapons
        weapon("epic_gold_bastardsword", 6.3, 1.6, 950, class_1814.field_8907, 1);
        // Gold repeats the bronze numbers exactly, including durability 950, but is registered
        // with rarity field_8907 into tier 1, so importedBand returns 1 for it and 0 for the
        // bronze copy.
        weapon("epic_gold_claymore", 8.1, 1.2, 950, class_1814.field_8907, 1);
        weapon("epic_gold_zweihander",9D, 1, 950, class_1814.field_8907, 1);
        weapon("epic_gold_estoc",5.4, 2, 950, class_1814.field_8907, 1);
        weapon("epic_gold_flamebladedsword",7.2, 1.5, 950, class_1814.field_8907, 1);
        weapon("epic_gold_heavywarhammer", 10.8, 0.8, 950, class_1814.field_8907, 1);
        weapon("epic_gold_lucernhammer", 9, 0.9, 950, class_1814.field_8907, 1);
        weapon("epic_gold_lochaberaxe", 8.1, 1, 950, class_1814.field_8907, 1);
        weapon("epic_gold_guisarme", 7.2, 1.1, 950, class_1814.field_8907, 1);
        weapon("epic_gold_concavehalberd",9, 0.9, 950, class_1814.field_8907, 1);
        weapon("epic_gold_shortsword", 4.5, 2.2, 950, class_1814.field_8907, 1);
        weapon("epic_gold_katzbalger", 5.0, 2,950, class_1814.field_8907, 1);
        weapon("epic_gold_pike",6.3, 1.3, 950, class_1814.field_8907, 1);
        weapon("epic_gold_ranseur",6.8, 1.2, 950, class_1814.field_8907, 1);
        weapon("epic_gold_ahlspiess",6.3, 1.4, 950, class_1814.field_8907, 1);
        weapon("epic_gold_stylet", 3.6, 2.6, 950, class_1814.field_8907, 1);

        //epic silver weapons
        weapon("epic_silver_bastardsword", 7D, 1.6, 1300, class_1814.field_8907, 1);
        // Silver repeats the iron damage values with durability 1300 instead of 1400, in the same
        // tier 1.
        weapon("epic_silver_claymore", 9, 1.2, 1300, class_1814.field_8907, 1);
        weapon("epic_silver_zweihander",10, 1.0, 1300, class_1814.field_8907, 1);
        weapon("epic_silver_estoc",6, 2.0, 1300, class_1814.field_8907, 1);
        weapon("epic_silver_flamebladedsword",8, 1.5, 1300, class_1814.field_8907, 1);
        weapon("epic_silver_heavywarhammer", 12, 0.8, 1300, class_1814.field_8907, 1);
        weapon("epic_silver_lucernhammer", 10, 0.9, 1300, class_1814.field_8907, 1);
        weapon("epic_silver_lochaberaxe", 9, 1.0, 1300, class_1814.field_8907, 1);
        weapon("epic_silver_guisarme", 8, 1.1, 1300, class_1814.field_8907, 1);
        weapon("epic_silver_concavehalberd", 10, 0.9, 1300, class_1814.field_8907, 1);
        weapon("epic_silver_shortsword", 5.0, 2.2, 1300, class_1814.field_8907, 1);
        weapon("epic_silver_katzbalger", 5.5, 2.0, 1300, class_1814.field_8907, 1);
        weapon("epic_silver_pike",7, 1.3, 1300, class_1814.field_8907, 1);
        weapon("epic_silver_ranseur", 7.5, 1.2, 1300, class_1814.field_8907, 1);
        weapon("epic_silver_ahlspiess",7, 1.4, 1300, class_1814.field_8907, 1);
        weapon("epic_silver_stylet", 4.0, 2.6, 1300, class_1814.field_8907, 1);

        //epic diamond weapons
        weapon("epic_diamond_bastardsword", 9.1D, 1.6, 2450, class_1814.field_8903, 2);
        // Diamond is 1.3 of iron: 7 → 9.1, 9 → 11.7, 12 → 15.6. Rarity field_8903 is shared with
        // the netherite family below, so rarity does not identify the tier.
        weapon("epic_diamond_claymore", 11.7, 1.2, 2450, class_1814.field_8903, 2);
        weapon("epic_diamond_zweihander",13, 1, 2450, class_1814.field_8903, 2);
        weapon("epic_diamond_estoc",7.8, 2.0, 2450, class_1814.field_8903, 2);
        weapon("epic_diamond_flamebladedsword",10.4, 1.5, 2450, class_1814.field_8903, 2);
        weapon("epic_diamond_heavywarhammer", 15.6, 0.8, 2450, class_1814.field_8903, 2);
        weapon("epic_diamond_lucernhammer", 13, 0.9, 2450, class_1814.field_8903, 2);
        weapon("epic_diamond_lochaberaxe", 11.7, 1, 2450, class_1814.field_8903, 2);
        weapon("epic_diamond_guisarme", 10.4, 1.1, 2450, class_1814.field_8903, 2);
        weapon("epic_diamond_concavehalberd", 13, 0.9, 2450, class_1814.field_8903, 2);
        weapon("epic_diamond_shortsword", 6.5, 2.2, 2450, class_1814.field_8903, 2);
        weapon("epic_diamond_katzbalger", 7.2, 2,2450, class_1814.field_8903, 2);
        weapon("epic_diamond_pike",9.1, 1.3, 2450, class_1814.field_8903, 2);
        weapon("epic_diamond_ranseur",9.8, 1.2, 2450, class_1814.field_8903, 2);
        weapon("epic_diamond_ahlspiess",9.1, 1.4, 2450, class_1814.field_8903, 2);
        weapon("epic_diamond_stylet", 5.2, 2.6, 2450, class_1814.field_8903, 2);

        //epic netherite weapons
        EPIC_NETHERITE_BASTARDSWORD = weapon("epic_netherite_bastardsword", 10.2D, 1.6, 3255, class_1814.field_8903, 3);
        weapon("epic_netherite_claymore", 13, 1.2, 3255, class_1814.field_8903, 3);
        weapon("epic_netherite_zweihander",14.5, 1, 3255, class_1814.field_8903, 3);
        weapon("epic_netherite_estoc",8.7, 2.0, 3255, class_1814.field_8903, 3);
        weapon("epic_netherite_flamebladedsword",11.6, 1.5, 3255, class_1814.field_8903, 3);
        weapon("epic_netherite_heavywarhammer", 17.4, 0.8, 3255, class_1814.field_8903, 3);
        weapon("epic_netherite_lucernhammer", 14.5, 0.9, 3255, class_1814.field_8903, 3);
        weapon("epic_netherite_lochaberaxe", 13, 1, 3255, class_1814.field_8903, 3);
        weapon("epic_netherite_guisarme", 11.6, 1.1, 3255, class_1814.field_8903, 3);
        weapon("epic_netherite_concavehalberd", 14.5, 0.9, 3255, class_1814.field_8903, 3);
        weapon("epic_netherite_shortsword", 7.2, 2.2, 3255, class_1814.field_8903, 3);
        weapon("epic_netherite_katzbalger", 8.0, 2,3255, class_1814.field_8903, 3);
        weapon("epic_netherite_pike",10.2, 1.3, 3255, class_1814.field_8903, 3);
        weapon("epic_netherite_ranseur",10.9, 1.2, 3255, class_1814.field_8903, 3);
        weapon("epic_netherite_ahlspiess",10.2, 1.4, 3255, class_1814.field_8903, 3);
        weapon("epic_netherite_stylet", 5.8, 2.6, 3255, class_1814.field_8903, 3);

        //epic blacksmith's hammer
        weapon("epic_blacksmith_hammer", 7.0, 1.0, 1000,class_1814.field_8907,1);

        //epic chainmail helmet, chestplate, leggings and boots
        armor("epic_chainmail_helmet", class_1738.class_8051.field_41934, MAT_CHAIN, 1);
        // Tier is chosen per call, not per material: this chain set goes to tier 1, while the
        // burginot below uses the same material in tier 2. Durability comes from the slot
        // constant's method_56690 applied to 50.
        armor("epic_chainmail_chestplate", class_1738.class_8051.field_41935, MAT_CHAIN, 1);
        armor("epic_chainmail_leggings", class_1738.class_8051.field_41936, MAT_CHAIN, 1);
        armor("epic_chainmail_boots", class_1738.class_8051.field_41937, MAT_CHAIN, 1);

        //epic brigandine chestplate and boots
        armor("epic_brigandine_chest", class_1738.class_8051.field_41935, MAT_PLATE, 1);
        // Brigandine and ceremonial pieces share MAT_PLATE yet sit in tiers 1 and 2, so their
        // protection is identical and only the roll chance differs.
        armor("epic_brigandine_boots", class_1738.class_8051.field_41937, MAT_PLATE, 1);

        //epic bascinet,burginot,coif
        armor("epic_bascinet", class_1738.class_8051.field_41934, MAT_CHAIN,1);
        // The burginot goes to tier 2 alongside the ceremonial pieces even though its material is
        // MAT_CHAIN.
        armor("epic_burginot", class_1738.class_8051.field_41934, MAT_CHAIN,2);
        // The coif is the only armor registered with tier 0, so randomArmor for tier 0 or any
        // negative tier always returns this item.
        armor("epic_coif", class_1738.class_8051.field_41934, MAT_CHAIN,0);

        //epic ceremonial chestplate and ceremonial boots
        armor("epic_ceremonial_chest", class_1738.class_8051.field_41935, MAT_PLATE, 2);
        armor("epic_ceremonial_boots", class_1738.class_8051.field_41937, MAT_PLATE, 2);

        //epic-steel-ingot, epic-bronze-ingot, epic-silver-ingot
        simpleItem("epic_steel_ingot", class_1814.field_8907,1);
        // Being outside every pool, these ingots make importedBand return -1, and the
        // creative-group listener at the end of init does not list them.
        simpleItem("epic_silver_ingot", class_1814.field_8907,1);
        simpleItem("epic_bronze_ingot", class_1814.field_8906,0);

        // weapon(id, atkDamage, atkSpeed, durability, rarity, pool)
        PAL_IRON_CLAYMORE = weapon("pal_iron_claymore", 9.0D, 1.2D, 1300, class_1814.field_8907, 1);
        weapon("pal_golden_claymore", 8.5D, 1.2D, 970, class_1814.field_8907, 1);
        weapon("pal_diamond_claymore", 11.7D, 1.2D, 2350, class_1814.field_8903, 2);
        // The staff's 9.1 damage matches epic_diamond_bastardsword and the wand's 7.8 matches
        // epic_diamond_estoc; netherite staff and wand follow the same pairing with 10.2 and 8.7.
        PAL_DIAMOND_HOLY_STAFF = weapon("pal_diamond_holy_staff", 9.1D, 1.4D, 2350, class_1814.field_8903, 2);
        weapon("pal_diamond_holy_wand", 7.8D, 1.6D, 2350, class_1814.field_8903, 2);
        // 下界合金耐久3155，钻石耐久2350
        PAL_NETHERITE_CLAYMORE = weapon("pal_netherite_claymore", 13.0D, 1.2D, 3155, class_1814.field_8903, 3);
        weapon("pal_netherite_holy_staff", 10.2D, 1.4D, 3155, class_1814.field_8903, 3);
        weapon("pal_netherite_holy_wand", 8.7D, 1.6D, 3155, class_1814.field_8903, 3);

        // Ruby durability 3035 sits 120 below the paladin netherite 3155 while damage is higher,
        // and both go to tier 3.
        weapon("pal_ruby_claymore", 14.0D, 1.2D, 3035, class_1814.field_8903, 3);
        weapon("pal_ruby_holy_staff", 10.8D, 1.4D, 3035, class_1814.field_8903, 3);

        // Tier 4, rarity field_8904. With the two rogue tiers below, these make eleven tier-4
        // weapons, so randomWeapon at tier 4 or above gives each a 1 in 11 chance.
        weapon("pal_aether_claymore", 15.8D, 1.2D, 3900, class_1814.field_8904, 4);
        weapon("pal_aether_holy_staff", 12.2D, 1.4D, 3900, class_1814.field_8904, 4);

        weapon("pal_aeternium_claymore", 17.6D, 1.2D, 4885, class_1814.field_8904, 4);

        // 职业盔甲 - 十字军系列
        // armor(id, type, material, pool)，4件组中每件单独成一个pool条目
        armor("pal_crusader_armor_head", class_1738.class_8051.field_41934, MAT_PLATE, 2);
        armor("pal_crusader_armor_chest", class_1738.class_8051.field_41935, MAT_PLATE, 2);
        armor("pal_crusader_armor_legs", class_1738.class_8051.field_41936, MAT_PLATE, 2);
        armor("pal_crusader_armor_feet", class_1738.class_8051.field_41937, MAT_PLATE, 2);

        // MAT_HEAVY gives 2, 6, 3, 2 for head, chest, legs and feet, plus toughness 3 and
        // knockback resistance 0.1; the paladin set below gets identical values.
        armor("pal_netherite_crusader_armor_head", class_1738.class_8051.field_41934, MAT_HEAVY, 3);
        armor("pal_netherite_crusader_armor_chest", class_1738.class_8051.field_41935, MAT_HEAVY, 3);
        armor("pal_netherite_crusader_armor_legs", class_1738.class_8051.field_41936, MAT_HEAVY, 3);
        armor("pal_netherite_crusader_armor_feet", class_1738.class_8051.field_41937, MAT_HEAVY, 3);

        // 职业盔甲 - 圣骑士系列
        armor("pal_paladin_armor_head", class_1738.class_8051.field_41934, MAT_HEAVY, 3);
        armor("pal_paladin_armor_chest", class_1738.class_8051.field_41935, MAT_HEAVY, 3);
        armor("pal_paladin_armor_legs", class_1738.class_8051.field_41936, MAT_HEAVY, 3);
        armor("pal_paladin_armor_feet", class_1738.class_8051.field_41937, MAT_HEAVY, 3);

        // 职业盔甲 - 院长法袍系列
        armor("pal_prior_robe_head", class_1738.class_8051.field_41934, MAT_CLOTH, 2);
        armor("pal_prior_robe_chest", class_1738.class_8051.field_41935, MAT_CLOTH, 2);
        armor("pal_prior_robe_legs", class_1738.class_8051.field_41936, MAT_CLOTH, 2);
        armor("pal_prior_robe_feet", class_1738.class_8051.field_41937, MAT_CLOTH, 2);

        // 职业盔甲 - 牧师法袍系列
        armor("pal_priest_robe_head", class_1738.class_8051.field_41934, MAT_CLOTH, 2);
        armor("pal_priest_robe_chest", class_1738.class_8051.field_41935, MAT_CLOTH, 2);
        armor("pal_priest_robe_legs", class_1738.class_8051.field_41936, MAT_CLOTH, 2);
        armor("pal_priest_robe_feet", class_1738.class_8051.field_41937, MAT_CLOTH, 2);

        // 法术书与卷轴
        simpleItem("pal_paladin_spell_book", class_1814.field_8903,2);
        simpleItem("pal_priest_spell_book", class_1814.field_8903,2);
        simpleItem("pal_paladin_scroll", class_1814.field_8907,1);
        simpleItem("pal_priest_scroll", class_1814.field_8907,1);

        // Lowest durability in the file (400) and tier 0 like the bronze and copper families, so
        // it can be rolled alongside them.
        weapon("pal_acolyte_wand", 4, 1.6, 400, class_1814.field_8906, 0);

        // weapon(id, atkDamage, atkSpeed, durability, rarity, pool)
        weapon("rog_flint_dagger", 3.0D, 2.8D, 525, class_1814.field_8906, 0);
        // Tier 0 with the flint dagger. From iron up the rogue families keep fixed ratios to the
        // dagger; the stone axe's 8.0 against the flint dagger's 3.0 does not follow them.
        weapon("rog_stone_double_axe", 8.0D, 0.9D, 580, class_1814.field_8906, 0);
        // Rogue durabilities run 100 below the paladin equivalents: 1200 vs 1300 iron, 2250 vs
        // 2350 diamond, 3055 vs 3155 netherite, 2935 vs 3035 ruby, 3800 vs 3900 aether, 4785 vs
        // 4885 aeternium.
        ROG_IRON_DAGGER = weapon("rog_iron_dagger", 4.0D, 2.8D, 1200, class_1814.field_8907,1);
        // The glaive is twice the dagger and the double axe 2.5 times it: iron dagger 4.0 gives
        // glaive 8.0 and axe 10.0, and aeternium 7.8 gives 15.6 and 19.5.
        weapon("rog_iron_glaive", 8.0D, 1.2D, 1200, class_1814.field_8907, 1);
        weapon("rog_iron_sickle", 5.0D, 2.2D, 1200, class_1814.field_8907, 1);
        ROG_IRON_DOUBLE_AXE = weapon("rog_iron_double_axe", 10.0D, 0.9D, 1200, class_1814.field_8907, 1);
        // Golden rogue weapons keep the same ratios, 3.8 → 7.6 and 9.5, at the lower golden
        // durability 870, in tier 1 with the iron ones.
        weapon("rog_golden_dagger", 3.8D, 2.8D, 870, class_1814.field_8907, 1);
        weapon("rog_golden_glaive", 7.6D, 1.2D, 870, class_1814.field_8907, 1);
        weapon("rog_golden_sickle", 4.8D, 2.2D, 870, class_1814.field_8907, 1);
        weapon("rog_golden_double_axe", 9.5D, 0.9D, 870, class_1814.field_8907, 1);
        weapon("rog_diamond_dagger", 5.2D, 2.8D, 2250, class_1814.field_8903, 2);
        weapon("rog_diamond_glaive", 10.4D, 1.2D, 2250, class_1814.field_8903, 2);
        weapon("rog_diamond_sickle", 6.5D, 2.2D, 2250, class_1814.field_8903, 2);
        weapon("rog_diamond_double_axe", 13.0D, 0.9D, 2250, class_1814.field_8903, 2);
        weapon("rog_netherite_dagger", 5.8D, 2.8D, 3055, class_1814.field_8903, 3);
        weapon("rog_netherite_glaive", 11.6D, 1.2D, 3055, class_1814.field_8903, 3);
        weapon("rog_netherite_sickle", 7.2D, 2.2D, 3055, class_1814.field_8903, 3);
        weapon("rog_netherite_double_axe", 14.5D, 0.9D, 3055, class_1814.field_8903, 3);
        weapon("rog_ruby_dagger", 6.2D, 2.8D, 2935, class_1814.field_8903, 3);
        weapon("rog_ruby_glaive", 12.4D, 1.2D, 2935, class_1814.field_8903, 3);
        weapon("rog_ruby_sickle", 7.8D, 2.2D, 2935, class_1814.field_8903, 3);
        weapon("rog_ruby_double_axe", 15.5D, 0.9D, 2935, class_1814.field_8903, 3);
        weapon("rog_aether_dagger", 7.0D, 2.8D, 3800, class_1814.field_8904, 4);
        weapon("rog_aether_glaive", 14.0D, 1.2D, 3800, class_1814.field_8904, 4);
        weapon("rog_aether_sickle", 8.8D, 2.2D, 3800, class_1814.field_8904, 4);
        weapon("rog_aether_double_axe", 17.5D, 0.9D, 3800, class_1814.field_8904, 4);
        weapon("rog_aeternium_dagger", 7.8D, 2.8D, 4785, class_1814.field_8904, 4);
        weapon("rog_aeternium_glaive", 15.6D, 1.2D, 4785, class_1814.field_8904, 4);
        weapon("rog_aeternium_sickle", 9.8D, 2.2D, 4785, class_1814.field_8904, 4);
        weapon("rog_aeternium_double_axe", 19.5D, 0.9D, 4785, class_1814.field_8904, 4);

        // MAT_CLOTH gives these sets 2 on head and feet, 3 on the chest and 0 on the legs, so the
        // leggings add no protection.
        armor("rog_rogue_armor_head", class_1738.class_8051.field_41934, MAT_CLOTH, 1);
        armor("rog_rogue_armor_chest", class_1738.class_8051.field_41935, MAT_CLOTH, 1);
        armor("rog_rogue_armor_legs", class_1738.class_8051.field_41936, MAT_CLOTH, 1);
        armor("rog_rogue_armor_feet", class_1738.class_8051.field_41937, MAT_CLOTH, 1);
        armor("rog_assassin_armor_head", class_1738.class_8051.field_41934, MAT_CLOTH, 1);
        armor("rog_assassin_armor_chest", class_1738.class_8051.field_41935, MAT_CLOTH, 1);
        armor("rog_assassin_armor_legs", class_1738.class_8051.field_41936, MAT_CLOTH, 1);
        armor("rog_assassin_armor_feet", class_1738.class_8051.field_41937, MAT_CLOTH, 1);
        armor("rog_warrior_armor_head", class_1738.class_8051.field_41934, MAT_PLATE, 2);
        armor("rog_warrior_armor_chest", class_1738.class_8051.field_41935, MAT_PLATE, 2);
        armor("rog_warrior_armor_legs", class_1738.class_8051.field_41936, MAT_PLATE, 2);
        armor("rog_warrior_armor_feet", class_1738.class_8051.field_41937, MAT_PLATE, 2);
        armor("rog_berserker_armor_head", class_1738.class_8051.field_41934, MAT_PLATE, 2);
        armor("rog_berserker_armor_chest", class_1738.class_8051.field_41935, MAT_PLATE, 2);
        armor("rog_berserker_armor_legs", class_1738.class_8051.field_41936, MAT_PLATE, 2);
        armor("rog_berserker_armor_feet", class_1738.class_8051.field_41937, MAT_PLATE, 2);
        // Like the paladin books and scrolls, these are plain registrations outside every pool.
        simpleItem("rog_rogue_spell_book", class_1814.field_8903,2);
        simpleItem("rog_warrior_spell_book", class_1814.field_8903,2);
        simpleItem("rog_rogue_scroll", class_1814.field_8907,1);
        simpleItem("rog_warrior_scroll", class_1814.field_8907,1);

        // ===== 新装备 =====
        weapon("tm_bionic_sword", 8.5, 1.5, 1300, class_1814.field_8903, 2);
        // The bionic armor below uses MAT_HEAVY in tier 2, while the netherite crusader and
        // paladin sets use the same material in tier 3.
        simpleItem("tm_bionic_ingot", class_1814.field_8907, 1); // 不进入搜刮库
        // 仿生盔甲：重甲材质，池2
        armor("tm_bionic_helmet", class_1738.class_8051.field_41934, MAT_HEAVY, 2);
        armor("tm_bionic_chestplate", class_1738.class_8051.field_41935, MAT_HEAVY, 2);
        armor("tm_bionic_leggings", class_1738.class_8051.field_41936, MAT_HEAVY, 2);
        armor("tm_bionic_boots", class_1738.class_8051.field_41937, MAT_HEAVY, 2);
        // 长剑：池3
        weapon("tm_copas_sword", 10.0, 1.6, 1600, class_1814.field_8903, 3);
        // Like other simpleItem calls, these materials and trophies are registered but never
        // pooled, so importedBand returns -1 for them.
        simpleItem("tm_copas_ingot", class_1814.field_8903, 2);
        simpleItem("tm_magic_crystal", class_1814.field_8903, 2);
        // The one food item; its stats and effect are set inside foodItem, not here.
        foodItem("tm_panacea", class_1814.field_8903, 2);
        simpleItem("tm_inferno_jade", class_1814.field_8903, 3);
        simpleItem("tm_demon_eyes", class_1814.field_8903, 2);
        simpleItem("tm_earthloong_skull", class_1814.field_8903, 3);
        simpleItem("tm_moon_priest_head", class_1814.field_8903, 3);
        simpleItem("tm_frostbite_core", class_1814.field_8903, 2);
        simpleItem("tm_flame_trial_proving", class_1814.field_8903, 2);
        // Registered last among weapons, so it is the final entry of WEAPON_POOL[2] until anything
        // else is added.
        weapon("tm_crystal_blade", 7.5, 2.0, 1200, class_1814.field_8903, 2);
        // 把所有武器和盔甲加入创造模式物品组
        ItemGroupEvents.modifyEntriesEvent(class_7706.field_40202).register(entries -> {
            // The pools are read when the callback runs, not when it is registered, so armor set
            // pieces added by initArmorSetsAndTrinkets before then are listed too; weapons come
            // first, in tier then registration order.
            for (List<class_1792> pool : WEAPON_POOL) for (class_1792 item : pool) entries.method_45421(item);
            // Only pool members are added, so trinkets, gems, ingots, spell items and the food do
            // not get entries from this listener.
            for (List<class_1792> pool : ARMOR_POOL) for (class_1792 item : pool) entries.method_45421(item);
        });
    }

    /**
     * Builds two modifiers, damage and attack speed, for the mainhand-style slot group
     * field_49217, each with an id made from the item id plus a suffix, so ids differ as long as
     * item ids do. The item gets those attributes, a max durability and a rarity, is registered
     * under the mod namespace, and is appended to WEAPON_POOL[tier]; the return value lets init
     * keep a few items in fields.
     */
    private static class_1792 weapon(String id, double d, double s, int durability, class_1814 rarity, int tier) {
        // Speed is stored as s - 4.0, so a call passing 1.6 adds -2.4 and one passing 0.8 adds
        // -3.2; damage d goes in unchanged with the same operation field_6328.
        class_9285 attrs = class_9285.method_57480()
                .method_57487(class_5134.field_23721, new class_1322(class_2960.method_60655("roguelike_a_roguelike_ar", id + "_dmg"), d, class_1322.class_1323.field_6328), class_9274.field_49217)
                .method_57487(class_5134.field_23723, new class_1322(class_2960.method_60655("roguelike_a_roguelike_ar", id + "_spd"), s - 4.0D, class_1322.class_1323.field_6328), class_9274.field_49217)
                .method_57486();
        class_1792 item = new class_1792(new class_1792.class_1793().method_57348(attrs).method_7895(durability).method_7894(rarity));
        class_2378.method_10230(class_7923.field_41178, class_2960.method_60655("roguelike_a_roguelike_ar", id), item);
        // tier must be 0 to 4: a larger or negative value throws ArrayIndexOutOfBoundsException
        // after the item is already registered, and a call before init throws
        // NullPointerException.
        WEAPON_POOL[tier].add(item);
        return item;
    }

    /**
     * Same as weapon plus a third modifier of 2.0 on field_23724 in slot group field_49218, the
     * attribute the trinket uses for armor; the item joins WEAPON_POOL at index pool, so the same
     * 0 to 4 range applies.
     */
    private static class_1792 shield(String id, double d, double s, int durability, class_1814 rarity, int pool) {
        class_9285 attrs = class_9285.method_57480()
                .method_57487(class_5134.field_23721, new class_1322(class_2960.method_60655("roguelike_a_roguelike_ar", id + "_dmg"), d, class_1322.class_1323.field_6328), class_9274.field_49217)
                .method_57487(class_5134.field_23723, new class_1322(class_2960.method_60655("roguelike_a_roguelike_ar", id + "_spd"), s - 4.0D, class_1322.class_1323.field_6328), class_9274.field_49217)
                .method_57487(class_5134.field_23724, new class_1322(class_2960.method_60655("roguelike_a_roguelike_ar", id + "_arm"), 2.0D, class_1322.class_1323.field_6328), class_9274.field_49218)
                .method_57486();
        class_1792 item = new class_1792(new class_1792.class_1793().method_57348(attrs).method_7895(durability).method_7894(rarity));
        class_2378.method_10230(class_7923.field_41178, class_2960.method_60655("roguelike_a_roguelike_ar", id), item);
        WEAPON_POOL[pool].add(item);
        return item;
    }

    /**
     * Armor pieces get no attribute modifiers here; their protection comes from the material's
     * per-slot map built in mat, and slot chooses which entry applies. The piece is registered,
     * then appended to ARMOR_POOL[tier] with the same index rules as weapon.
     */
    private static class_1792 armor(String id, class_1738.class_8051 slot, class_6880<class_1741> material, int tier) {
        // Durability is the slot constant's method_56690 applied to 50, so pieces of one set get
        // different durabilities; armorSetPiece uses 60 instead.
        class_1738 item = new class_1738(material, slot, new class_1792.class_1793().method_7895(slot.method_56690(50)));
        class_2378.method_10230(class_7923.field_41178, class_2960.method_60655("roguelike_a_roguelike_ar", id), item);
        ARMOR_POOL[tier].add(item);
        return item;
    }

    // 普通物品，不进入任何搜刮库
    private static class_1792 simpleItem(String id, class_1814 rarity, int pool) {
        // Only a rarity is set: no durability and no attributes, and the item is never added to a
        // list, so none of the random pickers can return it.
        class_1792 item = new class_1792(new class_1792.class_1793().method_7894(rarity));
        class_2378.method_10230(class_7923.field_41178, class_2960.method_60655("roguelike_a_roguelike_ar", id), item);
        return item;
    }

    // 食物：2点饥饿值、0.4饱和度，食用后附带一个状态效果，总是可以食用
    private static class_1792 foodItem(String id, class_1814 rarity, int pool) {
        // The effect is built with duration 200 and amplifier 1 and attached with chance 1.0F, so
        // it is applied on every eating, not randomly.
        class_4174 food = new class_4174.class_4175().method_19238(2).method_19237(0.4F)
                .method_19239(new class_1293(class_1294.field_5924, 200, 1), 1.0F)
                .method_19240().method_19242();
        // The food component is attached to the item settings before construction; the item is
        // registered but kept out of every pool.
        class_1792 item = new class_1792(new class_1792.class_1793().method_7894(rarity).method_19265(food));
        class_2378.method_10230(class_7923.field_41178, class_2960.method_60655("roguelike_a_roguelike_ar", id), item);
        return item;
    }

    // 按阶层从武器/盔甲库随机取一件；阶层限制在0到4，库为空时返回null
    public static class_1792 randomWeapon(Random rng, int tier) { tier = Math.max(0, Math.min(4, tier)); List<class_1792> pool = WEAPON_POOL[tier]; return pool.isEmpty() ? null : pool.get(rng.nextInt(pool.size())); }
    /**
     * Both pickers clamp first, so tier 9 reads index 4 and tier -3 index 0, then pick uniformly
     * with nextInt(size). ARMOR_POOL[4] stays empty, so randomArmor for any tier of 4 or more
     * returns null; the empty check also keeps nextInt(0) from throwing.
     */
    public static class_1792 randomArmor(Random rng, int tier) { tier = Math.max(0, Math.min(4, tier)); List<class_1792> pool = ARMOR_POOL[tier]; return pool.isEmpty() ? null : pool.get(rng.nextInt(pool.size())); }

    // 物品所在的阶层；饰品归为2，-1表示不在任何库中
    public static int importedBand(class_1799 stack) {
        // Scans tiers upward and checks the weapon and armor list at each index together, so the
        // lowest tier holding the stack's item wins; each call walks the lists linearly.
        for (int i = 0; i < WEAPON_POOL.length; i++) {
            // Matching is on the stack's item via List.contains, so count and other stack data do
            // not matter: a stack of epic_gold_claymore returns 1, one of epic_bronze_claymore
            // returns 0.
            if (WEAPON_POOL[i].contains(stack.method_7909()) || ARMOR_POOL[i].contains(stack.method_7909())) return i;
        }
        // Reached only for items in no pool; every trinket is reported as tier 2 whatever its
        // rarity, and gems or ingots fall through to -1.
        if (isTrinket(stack.method_7909())) return 2;
        return -1;
    }

    // Armor sets, trinkets and gem items in the roguelike_a_roguelike_ar namespace, registered by
    // initArmorSetsAndTrinkets() into the pools above.
    private TrialModItems() {
    }

    /** Every registered trinket item. */
    public static final List<class_1792> TRINKETS = new ArrayList<>();
    /** A registered trinket item? */
    public static boolean isTrinket(class_1792 i) { return TRINKETS.contains(i); }
    /** A random trinket item (if any registered). */
    public static class_1792 randomTrinket(Random rng) {
        // The empty check is needed because nextInt(0) throws; before initArmorSetsAndTrinkets has
        // run this returns null.
        return TRINKETS.isEmpty() ? null : TRINKETS.get(rng.nextInt(TRINKETS.size()));
    }

    /**
     * Same as armor except durability comes from method_56690 applied to 60. The ARMOR_POOL[band]
     * add means initArmorSetsAndTrinkets throws NullPointerException if init has not created the
     * lists, and a band outside 0 to 4 throws after registration.
     */
    private static class_1792 armorSetPiece(String id, class_1738.class_8051 type, class_6880<class_1741> mat, int band) {
        // Using 60 instead of armor's 50 makes each set piece more durable than the same slot
        // registered through armor.
        class_1738 item = new class_1738(mat, type, new class_1792.class_1793().method_7895(type.method_56690(60)));
        class_2378.method_10230(class_7923.field_41178, class_2960.method_60655("roguelike_a_roguelike_ar", id), item);
        ARMOR_POOL[band].add(item);
        return item;
    }

    /** A trinket: small additive health and armor, held in either hand. */
    private static class_1792 trinket(String id, class_1814 rar) {
        // One builder collects four modifiers: a health and an armor modifier for each of the two
        // slot groups in the loop below.
        class_9285.class_9286 builder = class_9285.method_57480();
        // Adding modifiers to both groups means the bonus applies in whichever of the two the item
        // sits in.
        for (class_9274 slot : new class_9274[]{class_9274.field_49217, class_9274.field_49218}) {
            // The slot group's name is appended to each modifier id, so the two groups' modifiers
            // get different ids; without the suffix both would share "_hp" and "_arm" ids.
            String s = slot.method_15434();
            builder.method_57487(class_5134.field_23716, new class_1322(
                    class_2960.method_60655("roguelike_a_roguelike_ar", id + "_hp_" + s), 1.5, class_1322.class_1323.field_6328), slot);
            builder.method_57487(class_5134.field_23724, new class_1322(
                    class_2960.method_60655("roguelike_a_roguelike_ar", id + "_arm_" + s), 1, class_1322.class_1323.field_6328), slot);
        }
        // Every trinket gets durability 900 and the same 1.5 health and 1 armor per slot group;
        // only the id and rarity vary by call.
        class_1792 item = new class_1792(new class_1792.class_1793().method_57348(builder.method_57486()).method_7895(900).method_7894(rar));
        class_2378.method_10230(class_7923.field_41178, class_2960.method_60655("roguelike_a_roguelike_ar", id), item);
        // TRINKETS keeps the call order of initArmorSetsAndTrinkets, and randomTrinket picks from it
        // uniformly.
        TRINKETS.add(item);
        // With the 25 calls in initArmorSetsAndTrinkets, randomTrinket gives each trinket a 1 in
        // 25 chance.
        return item;
    }

    /**
     * Worked through mat with prot 6: max(2, 3) = 3, 5, 8, 3, 8; with prot 9: 4, 8, 11, 4, 11.
     */
    private static class_6880<class_1741> matLayer(String layer, int prot, double tough) {
        // Enchantability 15, diamond repair and knockback resistance 0. The layer is a vanilla id, so
        // that vanilla material's armor texture is reused.
        return mat(15, prot, class_3417.field_15103, class_1802.field_8477, layer, (float) tough, 0.0F);
    }

    /**
     * These static fields are set at class load, before initArmorSetsAndTrinkets can use them.
     * Several sets share one layer, so they look alike and differ only in prot and toughness.
     */
    private static final class_6880<class_1741> MAT_IMM_STEAMPUNK =
            matLayer("iron", 6, 1.5);
    /**
     * prot 8 yields 4, 7, 10, 4, 10 with toughness 2.0; the same numbers come out for
     * MAT_IMM_WITHER, MAT_FAN_MARIA, MAT_FAN_ORNSTEIN and MAT_AOTA_RAIJIN.
     */
    private static final class_6880<class_1741> MAT_IMM_DIVINE =
            matLayer("gold", 8, 2.0);
    private static final class_6880<class_1741> MAT_IMM_PRISMARINE =
            matLayer("diamond", 6, 1.5);
    private static final class_6880<class_1741> MAT_IMM_WITHER =
            matLayer("netherite", 8, 2.0);
    /**
     * prot 9 gives the chest-named pieces 11, the highest of any material here; MAT_FAN_DARKLORD
     * has the same values and layer.
     */
    private static final class_6880<class_1741> MAT_FAN_MALENIA =
            matLayer("netherite", 9, 2.0);
    private static final class_6880<class_1741> MAT_FAN_MARIA =
            matLayer("netherite", 8, 2.0);
    private static final class_6880<class_1741> MAT_FAN_ORNSTEIN =
            matLayer("diamond", 8, 2.0);
    private static final class_6880<class_1741> MAT_FAN_DARKLORD =
            matLayer("netherite", 9, 2.0);
    /**
     * Reuses the chainmail layer at prot 6 (3, 5, 8, 3, 8) with toughness 1.5, the same numbers as
     * MAT_IMM_STEAMPUNK and MAT_IMM_PRISMARINE.
     */
    private static final class_6880<class_1741> MAT_AOTA_YOROI =
            matLayer("chainmail", 6, 1.5);
    /**
     * prot 5 gives 2, 4, 7, 2, 7, the lowest protection among the matLayer materials.
     */
    private static final class_6880<class_1741> MAT_AOTA_PHARAOH =
            matLayer("gold", 5, 1.5);
    private static final class_6880<class_1741> MAT_AOTA_QUETZ =
            matLayer("diamond", 7, 1.5);
    private static final class_6880<class_1741> MAT_AOTA_RAIJIN =
            matLayer("diamond", 8, 2.0);

    /**
     * Registers twelve four-piece armor sets and a single hat through armorSetPiece, 25 trinkets
     * and five gems. Call only after init, since armorSetPiece appends to lists init creates;
     * calling it twice re-runs every registration and appends every trinket to TRINKETS again.
     */
    public static void initArmorSetsAndTrinkets() {
        // ===== Fantasy: Malenia =====
        armorSetPiece("fantasy_malenia_helmet", class_1738.class_8051.field_41934, MAT_FAN_MALENIA, 3);
        // All four fantasy sets go to tier 3; Malenia and Dark Lord pieces carry prot 9
        // protection.
        armorSetPiece("fantasy_malenia_chestplate", class_1738.class_8051.field_41935, MAT_FAN_MALENIA, 3);
        armorSetPiece("fantasy_malenia_leggings", class_1738.class_8051.field_41936, MAT_FAN_MALENIA, 3);
        armorSetPiece("fantasy_malenia_boots", class_1738.class_8051.field_41937, MAT_FAN_MALENIA, 3);
        // ===== Fantasy: Lady Maria =====
        armorSetPiece("fantasy_lady_maria_helmet", class_1738.class_8051.field_41934, MAT_FAN_MARIA, 3);
        armorSetPiece("fantasy_lady_maria_chestplate", class_1738.class_8051.field_41935, MAT_FAN_MARIA, 3);
        armorSetPiece("fantasy_lady_maria_leggings", class_1738.class_8051.field_41936, MAT_FAN_MARIA, 3);
        armorSetPiece("fantasy_lady_maria_boots", class_1738.class_8051.field_41937, MAT_FAN_MARIA, 3);
        // ===== Fantasy: Ornstein =====
        armorSetPiece("fantasy_ornstein_helmet", class_1738.class_8051.field_41934, MAT_FAN_ORNSTEIN, 3);
        armorSetPiece("fantasy_ornstein_chestplate", class_1738.class_8051.field_41935, MAT_FAN_ORNSTEIN, 3);
        armorSetPiece("fantasy_ornstein_leggings", class_1738.class_8051.field_41936, MAT_FAN_ORNSTEIN, 3);
        armorSetPiece("fantasy_ornstein_boots", class_1738.class_8051.field_41937, MAT_FAN_ORNSTEIN, 3);
        // ===== Fantasy: Dark Lord =====
        armorSetPiece("fantasy_dark_lord_helmet", class_1738.class_8051.field_41934, MAT_FAN_DARKLORD, 3);
        armorSetPiece("fantasy_dark_lord_chestplate", class_1738.class_8051.field_41935, MAT_FAN_DARKLORD, 3);
        armorSetPiece("fantasy_dark_lord_leggings", class_1738.class_8051.field_41936, MAT_FAN_DARKLORD, 3);
        armorSetPiece("fantasy_dark_lord_boots", class_1738.class_8051.field_41937, MAT_FAN_DARKLORD, 3);
        // ===== IMM: Steampunk =====
        armorSetPiece("imm_steampunk_helmet", class_1738.class_8051.field_41934, MAT_IMM_STEAMPUNK, 2);
        // Steampunk and prismarine share the same protection numbers and both sit in tier 2.
        armorSetPiece("imm_steampunk_chestplate", class_1738.class_8051.field_41935, MAT_IMM_STEAMPUNK, 2);
        armorSetPiece("imm_steampunk_leggings", class_1738.class_8051.field_41936, MAT_IMM_STEAMPUNK, 2);
        armorSetPiece("imm_steampunk_boots", class_1738.class_8051.field_41937, MAT_IMM_STEAMPUNK, 2);
        // ===== IMM: Prismarine =====
        armorSetPiece("imm_prismarine_helmet", class_1738.class_8051.field_41934, MAT_IMM_PRISMARINE, 2);
        armorSetPiece("imm_prismarine_chestplate", class_1738.class_8051.field_41935, MAT_IMM_PRISMARINE, 2);
        armorSetPiece("imm_prismarine_leggings", class_1738.class_8051.field_41936, MAT_IMM_PRISMARINE, 2);
        armorSetPiece("imm_prismarine_boots", class_1738.class_8051.field_41937, MAT_IMM_PRISMARINE, 2);
        // ===== IMM: Wither =====
        armorSetPiece("imm_wither_helmet", class_1738.class_8051.field_41934, MAT_IMM_WITHER, 3);
        // Wither is the only IMM set in tier 3, with prot 8 numbers.
        armorSetPiece("imm_wither_chestplate", class_1738.class_8051.field_41935, MAT_IMM_WITHER, 3);
        armorSetPiece("imm_wither_leggings", class_1738.class_8051.field_41936, MAT_IMM_WITHER, 3);
        armorSetPiece("imm_wither_boots", class_1738.class_8051.field_41937, MAT_IMM_WITHER, 3);
        // ===== AotA: O-yoroi armor =====
        armorSetPiece("aota_o_yoroi_armor_head", class_1738.class_8051.field_41934, MAT_AOTA_YOROI, 2);
        // O-yoroi and pharaoh go to tier 2; quetzalcoatl and raijin below go to tier 3.
        armorSetPiece("aota_o_yoroi_armor_chest", class_1738.class_8051.field_41935, MAT_AOTA_YOROI, 2);
        armorSetPiece("aota_o_yoroi_armor_legs", class_1738.class_8051.field_41936, MAT_AOTA_YOROI, 2);
        armorSetPiece("aota_o_yoroi_armor_feet", class_1738.class_8051.field_41937, MAT_AOTA_YOROI, 2);
        // ===== AotA: Pharaoh armor =====
        armorSetPiece("aota_pharaoh_armor_head", class_1738.class_8051.field_41934, MAT_AOTA_PHARAOH, 2);
        armorSetPiece("aota_pharaoh_armor_chest", class_1738.class_8051.field_41935, MAT_AOTA_PHARAOH, 2);
        armorSetPiece("aota_pharaoh_armor_legs", class_1738.class_8051.field_41936, MAT_AOTA_PHARAOH, 2);
        armorSetPiece("aota_pharaoh_armor_feet", class_1738.class_8051.field_41937, MAT_AOTA_PHARAOH, 2);
        // ===== AotA: Quetzalcóatl armor =====
        armorSetPiece("aota_quetzalcoatl_armor_head", class_1738.class_8051.field_41934, MAT_AOTA_QUETZ, 3);
        // Uses the diamond layer at prot 7 (3, 6, 9, 3, 9), toughness 1.5.
        armorSetPiece("aota_quetzalcoatl_armor_chest", class_1738.class_8051.field_41935, MAT_AOTA_QUETZ, 3);
        armorSetPiece("aota_quetzalcoatl_armor_legs", class_1738.class_8051.field_41936, MAT_AOTA_QUETZ, 3);
        armorSetPiece("aota_quetzalcoatl_armor_feet", class_1738.class_8051.field_41937, MAT_AOTA_QUETZ, 3);
        // ===== AotA: Raijin armor =====
        armorSetPiece("aota_raijin_armor_head", class_1738.class_8051.field_41934, MAT_AOTA_RAIJIN, 3);
        armorSetPiece("aota_raijin_armor_chest", class_1738.class_8051.field_41935, MAT_AOTA_RAIJIN, 3);
        armorSetPiece("aota_raijin_armor_legs", class_1738.class_8051.field_41936, MAT_AOTA_RAIJIN, 3);
        armorSetPiece("aota_raijin_armor_feet", class_1738.class_8051.field_41937, MAT_AOTA_RAIJIN, 3);
        // ===== AotA: Bamboo hat =====
        armorSetPiece("aota_bamboo_hat", class_1738.class_8051.field_41934, MAT_CHAIN, 1);
        // ===== Jewels (trinkets): rings & necklaces =====
        trinket("jewel_copper_ring", class_1814.field_8903);
        // Each call registers a trinket and appends it to TRINKETS in this order; all use rarity
        // field_8903, so none differs from another in stats.
        trinket("jewel_iron_ring", class_1814.field_8903);
        trinket("jewel_gold_ring", class_1814.field_8903);
        trinket("jewel_unique_arcane_ring", class_1814.field_8903);
        trinket("jewel_unique_archer_ring", class_1814.field_8903);
        trinket("jewel_unique_attack_ring", class_1814.field_8903);
        trinket("jewel_unique_crit_ring", class_1814.field_8903);
        trinket("jewel_unique_dex_ring", class_1814.field_8903);
        trinket("jewel_unique_fire_ring", class_1814.field_8903);
        trinket("jewel_unique_frost_ring", class_1814.field_8903);
        trinket("jewel_unique_healing_ring", class_1814.field_8903);
        trinket("jewel_unique_lightning_ring", class_1814.field_8903);
        trinket("jewel_unique_soul_ring", class_1814.field_8903);
        trinket("jewel_unique_spell_ring", class_1814.field_8903);
        trinket("jewel_unique_arcane_necklace", class_1814.field_8903);
        trinket("jewel_unique_archer_necklace", class_1814.field_8903);
        trinket("jewel_unique_attack_necklace", class_1814.field_8903);
        trinket("jewel_unique_crit_necklace", class_1814.field_8903);
        trinket("jewel_unique_dex_necklace", class_1814.field_8903);
        trinket("jewel_unique_fire_necklace", class_1814.field_8903);
        trinket("jewel_unique_frost_necklace", class_1814.field_8903);
        trinket("jewel_unique_healing_necklace", class_1814.field_8903);
        trinket("jewel_unique_lightning_necklace", class_1814.field_8903);
        trinket("jewel_unique_soul_necklace", class_1814.field_8903);
        trinket("jewel_unique_spell_necklace", class_1814.field_8903);
        // ===== Jewel gems: plain items =====
        simpleItem("jewel_ruby", class_1814.field_8903, 2);
        // Plain items: registered with a rarity, not pooled and not trinkets, so importedBand
        // returns -1 for them.
        simpleItem("jewel_sapphire", class_1814.field_8903, 2);
        simpleItem("jewel_topaz", class_1814.field_8903, 2);
        simpleItem("jewel_tanzanite", class_1814.field_8903, 2);
        simpleItem("jewel_jade", class_1814.field_8903, 2);
    }
}
