/*
 * Builds a fixed catalog of skill definitions in one static initializer. Each `def` call
 * constructs a `SkillDef` and stores it in `BY_ID`. Once every definition exists, `ALL` is built
 * from the map's values. `get`, `cardPool`, `listByRarityInPool` and `SkillDef.listOfType` all
 * read this shared state, so it must be complete before any of them runs. Class initialization
 * guarantees that on first use.
 */
package cn.ixvemex.generated.roguelikesskills1bos.skill;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Registry of all skill definitions, keyed by id. */
public final class SkillCatalog {
    private SkillCatalog() {}

    /**
     * Declared before the static block, so the map exists before the first `def` writes to it. If
     * an id were registered twice, the later definition would replace the earlier one.
     */
    public static final Map<String, SkillDef> BY_ID = new HashMap<String, SkillDef>();
    /**
     * Assigned exactly once, at the end of the static block. Until that final line runs, it is
     * still null.
     */
    public static final List<SkillDef> ALL;

    /**
     * Registration is a side effect, so each definition is reachable by id as soon as it is
     * created. The returned object is not used by the initializer.
     */
    private static SkillDef def(String id, SkillRarity r, SkillDef.Kind kind, int maxRank,
                                int[] costs, String prereq, String icon, boolean inPool) {
        SkillDef d = new SkillDef(id, r, kind, maxRank, costs, prereq, icon, inPool);
        BY_ID.put(id, d);
        return d;
    }

    /**
     * Returns null for an id that was never registered.
     */
    public static SkillDef get(String id) { return BY_ID.get(id); }

    /**
     * Passing null disables the rarity filter, so this yields every skill whose `inCardPool` flag
     * is true.
     */
    public static List<SkillDef> cardPool() { return listByRarityInPool(null); }

    /** Card-pool skills of the given rarity, or of any rarity when r is null. */
    public static List<SkillDef> listByRarityInPool(SkillRarity r) {
        // A new list is built on every call, so callers can modify it without affecting the
        // catalog.
        List<SkillDef> out = new ArrayList<SkillDef>();
        for (SkillDef d : ALL) {
            if (!d.inCardPool) continue;
            if (r == null || d.rarity == r) out.add(d);
        }
        return out;
    }

    static {
        // chains (cost 1/2/3)
        def("atk1", SkillRarity.COMMON, SkillDef.Kind.CHAIN, 1, new int[]{1}, null, null, false);
        // The prerequisite chain is `atk3` → `atk2` → `atk1`. Each link has a single rank whose
        // only cost entry is the whole price, so buying the chain costs 1 + 2 + 3 = 6.
        def("atk2", SkillRarity.COMMON, SkillDef.Kind.CHAIN, 1, new int[]{2}, "atk1", null, false);
        def("atk3", SkillRarity.COMMON, SkillDef.Kind.CHAIN, 1, new int[]{3}, "atk2", null, false);
        def("def1", SkillRarity.COMMON, SkillDef.Kind.CHAIN, 1, new int[]{1}, null, null, false);
        def("def2", SkillRarity.COMMON, SkillDef.Kind.CHAIN, 1, new int[]{2}, "def1", null, false);
        def("def3", SkillRarity.COMMON, SkillDef.Kind.CHAIN, 1, new int[]{3}, "def2", null, false);
        def("spd1", SkillRarity.COMMON, SkillDef.Kind.CHAIN, 1, new int[]{1}, null, null, false);
        def("spd2", SkillRarity.COMMON, SkillDef.Kind.CHAIN, 1, new int[]{2}, "spd1", null, false);
        def("spd3", SkillRarity.COMMON, SkillDef.Kind.CHAIN, 1, new int[]{3}, "spd2", null, false);
        // fixed
        def("weapon", SkillRarity.COMMON, SkillDef.Kind.FIXED, 3, new int[]{1, 2, 3}, null, null, false);
        def("armor", SkillRarity.COMMON, SkillDef.Kind.FIXED, 3, new int[]{1, 2, 3}, null, null, false);
        // growth
        def("veteran", SkillRarity.COMMON, SkillDef.Kind.GROWTH, 5, new int[]{1, 2, 2, 3, 3}, null, null, false);
        // Only one cost entry covers six ranks, because `costForRank` clamps to the last entry.
        // Each rank therefore costs 1, and `totalCostTo(6)` is 6.
        def("hp", SkillRarity.COMMON, SkillDef.Kind.GROWTH, 6, new int[]{1}, null, null, false);
        def("focus", SkillRarity.COMMON, SkillDef.Kind.GROWTH, 6, new int[]{1}, null, null, false);
        def("walker", SkillRarity.COMMON, SkillDef.Kind.GROWTH, 4, new int[]{1}, null, null, false);
        // passive trees
        def("life", SkillRarity.COMMON, SkillDef.Kind.PASSIVE_TREE, 5, new int[]{2, 0}, null, "skill_life_echo", true);
        def("bshield", SkillRarity.RARE, SkillDef.Kind.PASSIVE_TREE, 4, new int[]{2, 0}, null, "skill_blood_shield", true);
        def("crit", SkillRarity.RARE, SkillDef.Kind.PASSIVE_TREE, 4, new int[]{2, 0}, null, "skill_crit_chain", true);
        def("reaper", SkillRarity.RARE, SkillDef.Kind.PASSIVE_TREE, 4, new int[]{2, 0}, null, "skill_reaper", true);
        // card-only
        def("steady", SkillRarity.COMMON, SkillDef.Kind.CARD_ONLY, 5, new int[]{0}, null, "skill_steady_stance", true);
        def("light", SkillRarity.COMMON, SkillDef.Kind.CARD_ONLY, 5, new int[]{0}, null, "skill_light_step", true);
        def("train", SkillRarity.COMMON, SkillDef.Kind.CARD_ONLY, 5, new int[]{0}, null, "skill_well_trained", true);
        def("magnet", SkillRarity.COMMON, SkillDef.Kind.CARD_ONLY, 5, new int[]{0}, null, "skill_magnet", true);
        def("xsiphon", SkillRarity.RARE, SkillDef.Kind.CARD_ONLY, 5, new int[]{0}, null, "skill_xp_siphon", true);
        def("guard", SkillRarity.RARE, SkillDef.Kind.CARD_ONLY, 5, new int[]{0}, null, "skill_guard", true);
        def("wind", SkillRarity.RARE, SkillDef.Kind.CARD_ONLY, 5, new int[]{0}, null, "skill_wind_slash", true);
        def("rock", SkillRarity.RARE, SkillDef.Kind.CARD_ONLY, 5, new int[]{0}, null, "skill_rockfall", true);
        def("thunder", SkillRarity.RARE, SkillDef.Kind.CARD_ONLY, 5, new int[]{0}, null, "skill_thunder_chain", true);
        def("grass", SkillRarity.RARE, SkillDef.Kind.CARD_ONLY, 5, new int[]{0}, null, "skill_grass_blessing", true);
        def("water", SkillRarity.RARE, SkillDef.Kind.CARD_ONLY, 5, new int[]{0}, null, "skill_water_surge", true);
        def("fire", SkillRarity.RARE, SkillDef.Kind.CARD_ONLY, 5, new int[]{0}, null, "skill_fire_brand", true);
        def("ice", SkillRarity.RARE, SkillDef.Kind.CARD_ONLY, 5, new int[]{0}, null, "skill_ice_fang", true);
        def("revive", SkillRarity.RARE, SkillDef.Kind.CARD_ONLY, 1, new int[]{0}, null, "skill_resolute_revive", true);
        def("ember", SkillRarity.LEGENDARY, SkillDef.Kind.CARD_ONLY, 2, new int[]{0}, null, "skill_eternal_ember", true);
        def("break", SkillRarity.LEGENDARY, SkillDef.Kind.CARD_ONLY, 2, new int[]{0}, null, "skill_realm_break", true);
        def("becho", SkillRarity.LEGENDARY, SkillDef.Kind.CARD_ONLY, 2, new int[]{0}, null, "skill_battle_echo", true);
        // awakening
        def("gate", SkillRarity.AWAKENING, SkillDef.Kind.AWAKENING, 1, new int[]{2}, null, "skill_awakening_gate", false);
        def("second", SkillRarity.AWAKENING, SkillDef.Kind.AWAKENING, 1, new int[]{2}, "gate", null, false);
        def("fate", SkillRarity.AWAKENING, SkillDef.Kind.AWAKENING, 1, new int[]{2}, "gate", null, false);
        def("end", SkillRarity.AWAKENING, SkillDef.Kind.AWAKENING, 1, new int[]{2}, "gate", null, false);

        // The order of `ALL` follows `HashMap` iteration, not the order of the `def` calls above.
        // `Arrays.asList` gives a fixed-size list.
        ALL = Arrays.asList(BY_ID.values().toArray(new SkillDef[0]));
    }
}
