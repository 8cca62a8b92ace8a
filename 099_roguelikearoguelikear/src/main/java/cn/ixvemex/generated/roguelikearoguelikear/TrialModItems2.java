package cn.ixvemex.generated.roguelikearoguelikear;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import net.minecraft.class_1322;
import net.minecraft.class_1738;
import net.minecraft.class_1741;
import net.minecraft.class_1792;
import net.minecraft.class_1802;
import net.minecraft.class_1814;
import net.minecraft.class_1856;
import net.minecraft.class_1935;
import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_3417;
import net.minecraft.class_5134;
import net.minecraft.class_6880;
import net.minecraft.class_7923;
import net.minecraft.class_9274;
import net.minecraft.class_9285;

/**
 * Registers armor sets, trinkets and gem items in the roguelike_a_roguelike_ar namespace and fills
 * the pools of TrialModItems.
 */
public final class TrialModItems2 {
    private TrialModItems2() {
    }

    /** Every registered trinket item. */
    public static final List<class_1792> TRINKETS = new ArrayList<>();
    /** A registered trinket item? */
    public static boolean isTrinket(class_1792 i) { return TRINKETS.contains(i); }
    /** A random trinket item (if any registered). */
    public static class_1792 randomTrinket(Random rng) {
        // The empty check is needed because nextInt(0) throws; before init has run this returns
        // null.
        return TRINKETS.isEmpty() ? null : TRINKETS.get(rng.nextInt(TRINKETS.size()));
    }

    /**
     * Each modifier id is the item id plus a suffix, so ids stay unique per item. Speed is stored
     * as spd - 4.0, an offset from 4.0: spd 1.6 gives -2.4. band must be a valid index into
     * WEAPON_POOL.
     */
    private static class_1792 weapon(String id, double dmg, double spd, int dur, class_1814 rar, int band) {
        class_9285 attrs = class_9285.method_57480()
                .method_57487(class_5134.field_23721,
                        new class_1322(class_2960.method_60655("roguelike_a_roguelike_ar", id + "_dmg"), dmg,
                                class_1322.class_1323.field_6328),
                        class_9274.field_49217)
                .method_57487(class_5134.field_23723,
                        new class_1322(class_2960.method_60655("roguelike_a_roguelike_ar", id + "_spd"), spd - 4.0,
                                class_1322.class_1323.field_6328),
                        class_9274.field_49217)
                .method_57486();
        // dur sets the maximum damage and rar the rarity.
        class_1792 item = new class_1792(new class_1792.class_1793().method_57348(attrs).method_7895(dur).method_7894(rar));
        class_2378.method_10230(class_7923.field_41178, class_2960.method_60655("roguelike_a_roguelike_ar", id), item);
        TrialModItems.WEAPON_POOL[band].add(item);
        return item;
    }

    /**
     * Durability comes from the piece type with factor 60, so pieces of one set differ by slot.
     * band must be a valid index into ARMOR_POOL.
     */
    private static class_1792 armor(String id, class_1738.class_8051 type, class_6880<class_1741> mat, int band) {
        class_1738 item = new class_1738(mat, type, new class_1792.class_1793().method_7895(type.method_56690(60)));
        class_2378.method_10230(class_7923.field_41178, class_2960.method_60655("roguelike_a_roguelike_ar", id), item);
        TrialModItems.ARMOR_POOL[band].add(item);
        return item;
    }

    /** A trinket: small additive health and armor, held in either hand. */
    private static class_1792 trinket(String id, class_1814 rar) {
        class_9285.class_9286 builder = class_9285.method_57480();
        for (class_9274 slot : new class_9274[]{class_9274.field_49217, class_9274.field_49218}) {
            String s = slot.method_15434();
            builder.method_57487(class_5134.field_23716, new class_1322(
                    class_2960.method_60655("roguelike_a_roguelike_ar", id + "_hp_" + s), 1.5, class_1322.class_1323.field_6328), slot);
            builder.method_57487(class_5134.field_23724, new class_1322(
                    class_2960.method_60655("roguelike_a_roguelike_ar", id + "_arm_" + s), 1, class_1322.class_1323.field_6328), slot);
        }
        // Every trinket has the same fixed durability of 900.
        class_1792 item = new class_1792(new class_1792.class_1793().method_57348(builder.method_57486()).method_7895(900).method_7894(rar));
        class_2378.method_10230(class_7923.field_41178, class_2960.method_60655("roguelike_a_roguelike_ar", id), item);
        // TRINKETS keeps init's call order, and randomTrinket picks from it uniformly.
        TRINKETS.add(item);
        return item;
    }

    /**
     * Per-piece defense: helmet and boots get prot / 2 with a floor of 2, leggings prot - 1, and
     * chestplate and the fifth type prot + 2. With prot 9 that is 4, 4, 8 and 11; with prot 5 it
     * is 2, 2, 4 and 7. The floor lifts prot 3 from 1 to 2.
     */
    private static class_6880<class_1741> matLayer(String layer, int prot, double tough) {
        Map<class_1738.class_8051, Integer> defense = new EnumMap<>(class_1738.class_8051.class);
        defense.put(class_1738.class_8051.field_41937, Math.max(2, prot / 2));
        defense.put(class_1738.class_8051.field_41936, prot - 1);
        defense.put(class_1738.class_8051.field_41935, prot + 2);
        defense.put(class_1738.class_8051.field_41934, Math.max(2, prot / 2));
        defense.put(class_1738.class_8051.field_48838, prot + 2);
        // Enchantability 15 and knockback resistance 0. The layer is a vanilla id, so that vanilla
        // material's armor texture is reused.
        class_1741 material = new class_1741(
                defense,
                15,
                class_3417.field_15103,
                () -> class_1856.method_8091(new class_1935[]{class_1802.field_8477}),
                List.of(new class_1741.class_9196(class_2960.method_60655("minecraft", layer))),
                (float) tough,
                0.0F);
        // Wrapped directly rather than looked up in a registry.
        return class_6880.method_40223(material);
    }

    /**
     * These static fields are set at class load, before init can use them. Several sets share one
     * layer, so they look alike and differ only in prot and toughness.
     */
    private static final class_6880<class_1741> MAT_IMM_STEAMPUNK =
            matLayer("iron", 6, 1.5);
    private static final class_6880<class_1741> MAT_IMM_DIVINE =
            matLayer("gold", 8, 2.0);
    private static final class_6880<class_1741> MAT_IMM_PRISMARINE =
            matLayer("diamond", 6, 1.5);
    private static final class_6880<class_1741> MAT_IMM_WITHER =
            matLayer("netherite", 8, 2.0);
    private static final class_6880<class_1741> MAT_FAN_MALENIA =
            matLayer("netherite", 9, 2.0);
    private static final class_6880<class_1741> MAT_FAN_MARIA =
            matLayer("netherite", 8, 2.0);
    private static final class_6880<class_1741> MAT_FAN_ORNSTEIN =
            matLayer("diamond", 8, 2.0);
    private static final class_6880<class_1741> MAT_FAN_DARKLORD =
            matLayer("netherite", 9, 2.0);
    private static final class_6880<class_1741> MAT_AOTA_YOROI =
            matLayer("chainmail", 6, 1.5);
    private static final class_6880<class_1741> MAT_AOTA_PHARAOH =
            matLayer("gold", 5, 1.5);
    private static final class_6880<class_1741> MAT_AOTA_QUETZ =
            matLayer("diamond", 7, 1.5);
    private static final class_6880<class_1741> MAT_AOTA_RAIJIN =
            matLayer("diamond", 8, 2.0);

    /**
     * Registers the item without adding it to any pool.
     */
    private static class_1792 simpleItem(String id, class_1814 rar, int band) {
        class_1792 item = new class_1792(new class_1792.class_1793().method_7894(rar));
        class_2378.method_10230(class_7923.field_41178, class_2960.method_60655("roguelike_a_roguelike_ar", id), item);
        return item;
    }

    /**
     * Call once. Each call registers every id again and appends the same items again to the pools
     * and TRINKETS, in call order.
     */
    public static void init() {
        // ===== Fantasy: Malenia =====
        armor("fantasy_malenia_helmet", class_1738.class_8051.field_41934, MAT_FAN_MALENIA, 3);
        armor("fantasy_malenia_chestplate", class_1738.class_8051.field_41935, MAT_FAN_MALENIA, 3);
        armor("fantasy_malenia_leggings", class_1738.class_8051.field_41936, MAT_FAN_MALENIA, 3);
        armor("fantasy_malenia_boots", class_1738.class_8051.field_41937, MAT_FAN_MALENIA, 3);
        // ===== Fantasy: Lady Maria =====
        armor("fantasy_lady_maria_helmet", class_1738.class_8051.field_41934, MAT_FAN_MARIA, 3);
        armor("fantasy_lady_maria_chestplate", class_1738.class_8051.field_41935, MAT_FAN_MARIA, 3);
        armor("fantasy_lady_maria_leggings", class_1738.class_8051.field_41936, MAT_FAN_MARIA, 3);
        armor("fantasy_lady_maria_boots", class_1738.class_8051.field_41937, MAT_FAN_MARIA, 3);
        // ===== Fantasy: Ornstein =====
        armor("fantasy_ornstein_helmet", class_1738.class_8051.field_41934, MAT_FAN_ORNSTEIN, 3);
        armor("fantasy_ornstein_chestplate", class_1738.class_8051.field_41935, MAT_FAN_ORNSTEIN, 3);
        armor("fantasy_ornstein_leggings", class_1738.class_8051.field_41936, MAT_FAN_ORNSTEIN, 3);
        armor("fantasy_ornstein_boots", class_1738.class_8051.field_41937, MAT_FAN_ORNSTEIN, 3);
        // ===== Fantasy: Dark Lord =====
        armor("fantasy_dark_lord_helmet", class_1738.class_8051.field_41934, MAT_FAN_DARKLORD, 3);
        armor("fantasy_dark_lord_chestplate", class_1738.class_8051.field_41935, MAT_FAN_DARKLORD, 3);
        armor("fantasy_dark_lord_leggings", class_1738.class_8051.field_41936, MAT_FAN_DARKLORD, 3);
        armor("fantasy_dark_lord_boots", class_1738.class_8051.field_41937, MAT_FAN_DARKLORD, 3);
        // ===== IMM: Steampunk =====
        armor("imm_steampunk_helmet", class_1738.class_8051.field_41934, MAT_IMM_STEAMPUNK, 2);
        armor("imm_steampunk_chestplate", class_1738.class_8051.field_41935, MAT_IMM_STEAMPUNK, 2);
        armor("imm_steampunk_leggings", class_1738.class_8051.field_41936, MAT_IMM_STEAMPUNK, 2);
        armor("imm_steampunk_boots", class_1738.class_8051.field_41937, MAT_IMM_STEAMPUNK, 2);
        // ===== IMM: Prismarine =====
        armor("imm_prismarine_helmet", class_1738.class_8051.field_41934, MAT_IMM_PRISMARINE, 2);
        armor("imm_prismarine_chestplate", class_1738.class_8051.field_41935, MAT_IMM_PRISMARINE, 2);
        armor("imm_prismarine_leggings", class_1738.class_8051.field_41936, MAT_IMM_PRISMARINE, 2);
        armor("imm_prismarine_boots", class_1738.class_8051.field_41937, MAT_IMM_PRISMARINE, 2);
        // ===== IMM: Wither =====
        armor("imm_wither_helmet", class_1738.class_8051.field_41934, MAT_IMM_WITHER, 3);
        armor("imm_wither_chestplate", class_1738.class_8051.field_41935, MAT_IMM_WITHER, 3);
        armor("imm_wither_leggings", class_1738.class_8051.field_41936, MAT_IMM_WITHER, 3);
        armor("imm_wither_boots", class_1738.class_8051.field_41937, MAT_IMM_WITHER, 3);
        // ===== AotA: O-yoroi armor =====
        armor("aota_o_yoroi_armor_head", class_1738.class_8051.field_41934, MAT_AOTA_YOROI, 2);
        armor("aota_o_yoroi_armor_chest", class_1738.class_8051.field_41935, MAT_AOTA_YOROI, 2);
        armor("aota_o_yoroi_armor_legs", class_1738.class_8051.field_41936, MAT_AOTA_YOROI, 2);
        armor("aota_o_yoroi_armor_feet", class_1738.class_8051.field_41937, MAT_AOTA_YOROI, 2);
        // ===== AotA: Pharaoh armor =====
        armor("aota_pharaoh_armor_head", class_1738.class_8051.field_41934, MAT_AOTA_PHARAOH, 2);
        armor("aota_pharaoh_armor_chest", class_1738.class_8051.field_41935, MAT_AOTA_PHARAOH, 2);
        armor("aota_pharaoh_armor_legs", class_1738.class_8051.field_41936, MAT_AOTA_PHARAOH, 2);
        armor("aota_pharaoh_armor_feet", class_1738.class_8051.field_41937, MAT_AOTA_PHARAOH, 2);
        // ===== AotA: Quetzalcóatl armor =====
        armor("aota_quetzalcoatl_armor_head", class_1738.class_8051.field_41934, MAT_AOTA_QUETZ, 3);
        armor("aota_quetzalcoatl_armor_chest", class_1738.class_8051.field_41935, MAT_AOTA_QUETZ, 3);
        armor("aota_quetzalcoatl_armor_legs", class_1738.class_8051.field_41936, MAT_AOTA_QUETZ, 3);
        armor("aota_quetzalcoatl_armor_feet", class_1738.class_8051.field_41937, MAT_AOTA_QUETZ, 3);
        // ===== AotA: Raijin armor =====
        armor("aota_raijin_armor_head", class_1738.class_8051.field_41934, MAT_AOTA_RAIJIN, 3);
        armor("aota_raijin_armor_chest", class_1738.class_8051.field_41935, MAT_AOTA_RAIJIN, 3);
        armor("aota_raijin_armor_legs", class_1738.class_8051.field_41936, MAT_AOTA_RAIJIN, 3);
        armor("aota_raijin_armor_feet", class_1738.class_8051.field_41937, MAT_AOTA_RAIJIN, 3);
        // ===== AotA: Bamboo hat =====
        armor("aota_bamboo_hat", class_1738.class_8051.field_41934, TrialModItems.MAT_CHAIN, 1);
        // ===== Jewels (trinkets): rings & necklaces =====
        trinket("jewel_copper_ring", class_1814.field_8903);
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
        simpleItem("jewel_sapphire", class_1814.field_8903, 2);
        simpleItem("jewel_topaz", class_1814.field_8903, 2);
        simpleItem("jewel_tanzanite", class_1814.field_8903, 2);
        simpleItem("jewel_jade", class_1814.field_8903, 2);
    }
}
