/*
 * Builds rune and rune-fragment items, rolls them as mob drops, and runs two menus opened through
 * TrialMenus. One menu turns same-type fragments plus coins into a rune. The other spends a rune
 * plus coins to add an attribute modifier and a lore line to equipment. Each rune is identified by
 * integer keys RT (type 0–4) and RU (tier) in the stack's custom data, written by mark and read
 * back by flag; fragments carry only RFT. The parallel arrays and VALUES are indexed by those
 * keys. Drops pass from tryDropRune through dropOne to a consumer that either spawns them or gives
 * them to a collecting player.
 */
package cn.ixvemex.generated.roguelikearoguelikear;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.function.Consumer;

import net.minecraft.class_1263;
import net.minecraft.class_1297;
import net.minecraft.class_1308;
import net.minecraft.class_1320;
import net.minecraft.class_1322;
import net.minecraft.class_1542;
import net.minecraft.class_1738;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1814;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_5134;
import net.minecraft.class_6880;
import net.minecraft.class_9274;
import net.minecraft.class_9279;
import net.minecraft.class_9285;
import net.minecraft.class_9290;
import net.minecraft.class_9334;

public final class TrialRunes {
    /**
     * Indexed by rune type 0–4. Its length bounds every random type roll and every RT range check,
     * so RUNE_NAME, RUNE_COLOR, RUNE_KEY and the rows of VALUES must keep the same length.
     */
    private static final class_1792[] RUNE_DYE = {class_1802.field_8264, class_1802.field_8632, class_1802.field_8131, class_1802.field_8296, class_1802.field_8192};
    private static final String[] RUNE_NAME = {TrialLang.tr("\u708e\u4e4b\u7b26\u6587"), TrialLang.tr("\u5b88\u5fa1\u7b26\u6587"), TrialLang.tr("\u8fc5\u6377\u7b26\u6587"), TrialLang.tr("\u7075\u8574\u7b26\u6587"), TrialLang.tr("\u5e78\u8fd0\u7b26\u6587")};
    private static final String[] RUNE_COLOR = {"\u00A7c", "\u00A7b", "\u00A7a", "\u00A75", "\u00A7e"};
    private static final String[] RUNE_KEY = {"yan", "shou", "ji", "ling", "xing"};
    /**
     * Tier tables are indexed directly by tier 1–3, with entry 0 as a blank placeholder, so no
     * tier - 1 shift is needed here; VALUES uses tier - 1 instead.
     */
    private static final String[] TIER_NAME = {"", TrialLang.tr("\u666E\u901A"), TrialLang.tr("\u7CBE\u7EAF"), TrialLang.tr("\u5723\u8F89")};
    private static final String[] TIER_COLOR = {"", "\u00A7e", "\u00A7b", "\u00A7d"};
    private static final class_1814[] TIER_RARITY = {class_1814.field_8906, class_1814.field_8907, class_1814.field_8903, class_1814.field_8904};
    private static final String[] ROMAN = {"", "I", "II", "III"};
    /**
     * Base item for every fragment; isFragment requires this item as well as a valid RFT key.
     */
    private static final class_1792 FRAGMENT_BASE = class_1802.field_27063;

    private TrialRunes() {
    }

    /**
     * Picks one of the five types uniformly and delegates; tier is clamped there, so callers may
     * pass any int.
     */
    public static class_1799 rune(Random rng, int tier) {
        return TrialRunes.rune(rng.nextInt(RUNE_DYE.length), tier);
    }

    /**
     * Tier is clamped to 1..3 but type is not, so callers must pass 0..4. The name joins tier
     * colour, tier name, a bold code from tier 2 up, a dot, then type colour and name. For
     * example, type 1 at tier 3 gives TIER_COLOR[3] + TIER_NAME[3] + bold + dot + RUNE_COLOR[1] +
     * RUNE_NAME[1].
     */
    private static class_1799 rune(int type, int tier) {
        tier = Math.max(1, Math.min(3, tier));
        class_1799 s = new class_1799(RUNE_DYE[type]);
        s.method_57379(class_9334.field_49631, class_2561.method_43470(TIER_COLOR[tier] + TIER_NAME[tier] + (tier >= 2 ? "\u00A7l" : "") + "\u00B7" + RUNE_COLOR[type] + RUNE_NAME[type]));
        ArrayList<String> lore = new ArrayList<String>();
        lore.add(TrialLang.tr("\u00A77\u9576\u5D4C\u8FDB\u6B66\u5668 / \u76D4\u7532 / \u62A4\u7B26\u7684\u67D3\u6599\u7B26\u6587\u3002"));
        // The effect text and price shown come from the same effectDesc and socketCost that
        // doSocket uses, so the tooltip matches what is charged and applied.
        lore.add(TrialLang.tr("\u00A75\u6548\u679C\uFF1A") + RUNE_COLOR[type] + TrialRunes.effectDesc(type, tier) + TrialLang.tr("\u00A77\uFF08\u9576\u5D4C\u6536\u8D39\uFF1A\u00A76") + TrialRunes.socketCost(tier) + TrialLang.tr("\u91D1\u5E01\u00A77\uFF09"));
        lore.add(TrialLang.tr("\u00A78\u540C\u4E00\u4EF6\u88C5\u5907\u6700\u591A\u9576 3 \u679A\u7B26\u6587\uff1B\u9576\u5D4C\u53F0\u5728\u878D\u5408\u94C1\u7827\u3002"));
        ArrayList<class_2561> lines = new ArrayList<class_2561>();
        for (String l : lore) {
            lines.add(class_2561.method_43470(l));
        }
        s.method_57379(class_9334.field_49632, new class_9290(lines));
        s.method_57379(class_9334.field_49641, true);
        s.method_57379(class_9334.field_50073, TIER_RARITY[tier]);
        // RT and RU go in last; mark merges them into whatever custom data the stack already
        // holds, and isRune, runeTier and doSocket read them back.
        TrialRunes.mark(s, "RT", type);
        TrialRunes.mark(s, "RU", tier);
        return s;
    }

    /**
     * Accepts a stack only when RT is a valid type index, RU lies in 0..3 and the item is the dye
     * for that type, so the keys copied onto another item fail.
     */
    public static boolean isRune(class_1799 s) {
        if (s == null || s.method_7960()) {
            return false;
        }
        int rt = TrialRunes.flag(s, "RT");
        int ru = TrialRunes.flag(s, "RU");
        return rt >= 0 && rt < RUNE_DYE.length && ru >= 0 && ru <= 3 && s.method_31574(RUNE_DYE[rt]);
    }

    /**
     * Clamps first, so tier 1 costs 20, tier 2 costs 40 and tier 3 costs 60. Out-of-range tiers
     * fall to the nearest end: 0 gives 20 and 7 gives 60.
     */
    public static int socketCost(int tier) {
        switch (Math.max(1, Math.min(3, tier))) {
            case 2: {
                return 40;
            }
            case 3: {
                return 60;
            }
        }
        return 20;
    }

    /**
     * Type is clamped into 0..4, so any int is accepted. The result carries only the RFT key,
     * never RT or RU.
     */
    public static class_1799 fragment(Random rng, int type) {
        type = Math.max(0, Math.min(RUNE_DYE.length - 1, type));
        class_1799 s = new class_1799(FRAGMENT_BASE);
        s.method_57379(class_9334.field_49631, class_2561.method_43470(RUNE_COLOR[type] + RUNE_NAME[type] + TrialLang.tr("\u788E\u7247")));
        ArrayList<class_2561> lines = new ArrayList<class_2561>();
        lines.add(class_2561.method_43470(TrialLang.tr("\u00A77\u788E\u88C2\u7684\u7B26\u6587\u6B8B\u7247\uFF0C\u6512\u591F\u540C\u7C7B\u7684\u80FD\u5408\u51FA\u4E00\u679A\u5B8C\u6574\u7B26\u6587\u3002")));
        lines.add(class_2561.method_43470(RUNE_COLOR[type] + TrialLang.tr("\u5BF9\u5E94\u7B26\u6587\uFF1A") + RUNE_NAME[type]));
        lines.add(class_2561.method_43470(TrialLang.tr("\u00A75\u5408\u6210\uFF1A\u00A7f3\u788E\u7247+20\u91D1\u5E01\u2192I\u7EA7 \u00A78\u00B7 \u00A7f5\u788E\u7247+45\u91D1\u5E01\u2192II\u7EA7")));
        lines.add(class_2561.method_43470(TrialLang.tr("\u00A78\u5728\u878D\u5408\u53F0\u7684\u201C\u7B26\u6587\u5408\u6210\u201D\u91CC\u64CD\u4F5C\u3002")));
        s.method_57379(class_9334.field_49632, new class_9290(lines));
        s.method_57379(class_9334.field_50073, class_1814.field_8906);
        TrialRunes.mark(s, "RFT", type);
        return s;
    }

    /**
     * Same pattern as isRune: the RFT index must be in range and the item must be FRAGMENT_BASE.
     */
    public static boolean isFragment(class_1799 s) {
        if (s == null || s.method_7960()) {
            return false;
        }
        int t = TrialRunes.flag(s, "RFT");
        return t >= 0 && t < RUNE_DYE.length && s.method_31574(FRAGMENT_BASE);
    }

    /**
     * Returns the raw RFT value unchecked; doCombine calls it only after isFragment has passed,
     * which bounds it to 0..4.
     */
    public static int fragmentType(class_1799 s) {
        return TrialRunes.flag(s, "RFT");
    }

    /**
     * Returns 0 for anything that is not a rune. An RU of 0 that still passes isRune is reported
     * as tier 1.
     */
    public static int runeTier(class_1799 s) {
        return TrialRunes.isRune(s) ? Math.max(1, TrialRunes.flag(s, "RU")) : 0;
    }

    /**
     * Falls back to a generic label for a null stack or an RT outside RUNE_NAME. Unlike isRune, it
     * does not check the item.
     */
    public static String runeLabel(class_1799 s) {
        int rt = s == null ? -1 : TrialRunes.flag(s, "RT");
        if (rt >= 0 && rt < RUNE_NAME.length) {
            return RUNE_NAME[rt];
        }
        return TrialLang.tr("\u7B26\u6587");
    }

    // Modifier amount per rune type (row) and tier I..III (column).
    private static final double[][] VALUES = new double[][]{{1.0, 2.0, 3.5}, {1.5, 3.0, 5.0}, {0.03, 0.05, 0.08}, {2.0, 4.0, 6.0}, {0.5, 1.0, 1.5}};

    /**
     * Maps a rune type to the attribute its modifier targets; type 4 and any other value fall
     * through to field_23726.
     */
    private static class_6880<class_1320> attrOf(int type) {
        switch (type) {
            case 0: {
                return class_5134.field_23721;
            }
            case 1: {
                return class_5134.field_23724;
            }
            case 2: {
                return class_5134.field_23719;
            }
            case 3: {
                return class_5134.field_23716;
            }
        }
        return class_5134.field_23726;
    }

    /**
     * Type 2 is the only type with a different operation, matching its row of fractions (0.03 to
     * 0.08) in VALUES and the percent display in effectDesc.
     */
    private static class_1322.class_1323 opOf(int type) {
        return type == 2 ? class_1322.class_1323.field_6331 : class_1322.class_1323.field_6328;
    }

    /**
     * Looks up VALUES with tier clamped to column 0..2, then formats by type. Type 2 shows a
     * rounded percent: at tier 2, 0.05 * 100 = 5 is shown as 5%. All other types go through fmt.
     */
    private static String effectDesc(int type, int tier) {
        double v = VALUES[type][Math.max(0, Math.min(2, tier - 1))];
        switch (type) {
            case 0: {
                return TrialLang.tr("\u653B\u51FB +") + TrialRunes.fmt(v);
            }
            case 1: {
                return TrialLang.tr("\u62A4\u7532 +") + TrialRunes.fmt(v);
            }
            case 2: {
                return TrialLang.tr("\u79FB\u901F +") + Math.round(v * 100.0) + "%";
            }
            case 3: {
                return TrialLang.tr("\u751F\u547D\u4E0A\u9650 +") + TrialRunes.fmt(v);
            }
        }
        return TrialLang.tr("\u5E78\u8FD0 +") + TrialRunes.fmt(v);
    }

    /**
     * Whole numbers print without a decimal point (2.0 becomes 2) and others with one decimal
     * place (3.5 stays 3.5); the long cast is exact for the small whole values in VALUES.
     */
    private static String fmt(double v) {
        return v == Math.floor(v) ? String.valueOf((long)v) : String.format("%.1f", v);
    }

    /**
     * Starts from TrialMenus.base, leaves slots 10 and 12 empty for the equipment and the rune,
     * and places icons at 0, 19, 21 and 26. The handler reacts only to those four icon slots, and
     * doSocket reads slots 10 and 12 at click time.
     */
    public static void openSocketMenu(class_3222 p) {
        class_1799[] s = TrialMenus.base();
        s[0] = TrialMenus.icon(new class_1799(class_1802.field_8674), TrialLang.tr("\u00A7e\u9576\u5d4c\u89C4\u5219"), TrialLang.tr("\u00A77\u4E3B\u683C\uFF1A\u6B66\u5668 / \u76D4\u7532 / \u62A4\u7B26\uFF08\u539F\u7248\u88C5\u5907\u4E5F\u53EF\u4EE5\uFF09"), TrialLang.tr("\u00A77\u6750\u6599\u683C\uFF1A\u4EFB\u610F 1 \u679A\u7B26\u6587"), TrialLang.tr("\u00A7a\u9576\u5D4C\u6536\u8D39\uFF1AI \u7EA7 20 / II \u7EA7 40 / III \u7EA7 60 \u91D1\u5E01"), TrialLang.tr("\u00A78\u540C\u4E00\u4EF6\u88C5\u5907\u6700\u591A 3 \u679A\u7B26\u6587"), TrialLang.tr("\u00A78\u91D1\u5E01 / \u6838\u5FC3 / \u5377\u8F74 / \u7B26\u6587\u672C\u8EAB\u4E0D\u80FD\u5F53\u9576\u5D4C\u5BF9\u8C61"));
        s[10] = class_1799.field_8037;
        s[12] = class_1799.field_8037;
        s[19] = TrialMenus.icon(new class_1799(class_1802.field_8131), TrialLang.tr("\u00A75\u5F00 \u59CB \u9576 \u9576"), TrialLang.tr("\u00A77\u653E\u5165\u88C5\u5907\u4E0E\u7B26\u6587\u540E\u70B9\u51FB"), TrialLang.tr("\u00A78\u9576\u5D4C\u6D88\u8017 1 \u679A\u7B26\u6587 + \u91D1\u5E01\uFF0C\u88C5\u5907\u539F\u8BCD\u7F00\u5168\u4FDD\u7559"));
        s[21] = TrialMenus.icon(new class_1799(class_1802.field_8264), TrialLang.tr("\u00A7d\u7B26\u6587\u8BF4\u660E"), TrialLang.tr("\u00A7c\u708E\u4E4B\u7B26\u6587 \u00A77\u653B\u51FB +1 / +2 / +3.5"), TrialLang.tr("\u00A7b\u5B88\u5FA1\u7B26\u6587 \u00A77\u62A4\u7532 +1.5 / +3 / +5"), TrialLang.tr("\u00A7a\u8FC5\u6377\u7B26\u6587 \u00A77\u79FB\u901F +3% / +5% / +8%"), TrialLang.tr("\u00A75\u7075\u8574\u7B26\u6587 \u00A77\u751F\u547D\u4E0A\u9650 +2 / +4 / +6"), TrialLang.tr("\u00A7e\u5E78\u8FD0\u7B26\u6587 \u00A77\u5E78\u8FD0 +0.5 / +1 / +1.5"), TrialLang.tr("\u00A78\u7B49\u7EA7\uFF1AI \u666E\u901A / II \u7CBE\u7EAF / III \u5723\u8F89\uFF0C\u602A\u7269\u6389\u843D"));
        s[26] = TrialMenus.icon(new class_1799(class_1802.field_8077), TrialLang.tr("\u00A77\u5173\u95ED"), TrialLang.tr("\u00A77\u8F93\u5165\u683C\u5185\u7269\u54C1\u4F1A\u9000\u56DE\u80CC\u5305"));
        // The handler ignores r; h gives doSocket access to the menu's item container.
        TrialMenus.open(p, TrialLang.tr("\u7B26\u6587\u9576\u5D4C\u53F0"), s, Set.of(0, 19, 21, 26), Set.of(10, 12), (pl, r, slot, h) -> {
            if (slot == 26) {
                pl.method_7346();
            } else if (slot == 0) {
                GeneratedMod.tell(pl, TrialLang.tr("\u00A7e\u9576\u5D4C\u89C4\u5219\uFF1A\u00A7r\u4E3B\u683C\u653E\u88C5\u5907\uFF0C\u6750\u6599\u683C\u653E 1 \u679A\u7B26\u6587\uFF0C\u70B9\u201C\u5F00\u59CB\u9576\u5D4C\u201D\u3002") + TrialLang.tr("\u6536\u8D39\uFF1AI \u7EA7 20 / II \u7EA7 40 / III \u7EA7 60 \u91D1\u5E01\uFF1B\u6BCF\u4EF6\u88C5\u5907\u6700\u591A 3 \u679A\u7B26\u6587\u3002"));
            } else if (slot == 21) {
                GeneratedMod.tell(pl, TrialLang.tr("\u00A7d\u4E94\u79CD\u7B26\u6587\uFF1A\u00A7c\u708E(\u653B\u51FB) \u00A7b\u5B88(\u62A4\u7532) \u00A7a\u75BE(\u79FB\u901F) \u00A75\u7075(\u751F\u547D) \u00A7e\u5E78(\u5E78\u8FD0)\u00A7r\uFF0C") + TrialLang.tr("\u7B49\u7EA7 I/II/III \u6570\u503C\u9012\u589E\uFF1B\u602A\u7269\u3001\u7CBE\u82F1\u4E0E\u9886\u4E3B\u6389\u843D\u3002"));
            } else if (slot == 19) {
                TrialRunes.doSocket(pl, h);
            }
        });
    }

    /**
     * All checks run before spendCoins, so a refused socketing costs nothing. Coins are spent
     * before the equipment is touched, so a failed payment leaves the item unchanged. The checks
     * run in this order: equipment present, socketable, rune in slot 12, fewer than three rune
     * modifiers.
     */
    private static void doSocket(class_3222 p, TrialMenus.MenuHandler h) {
        class_1263 inv = h.method_7629();
        class_1799 base = inv.method_5438(10);
        class_1799 mat = inv.method_5438(12);
        if (base.method_7960()) {
            GeneratedMod.tell(p, TrialLang.tr("\u00A7c\u4E3B\u683C\u9700\u8981\u4E00\u4EF6\u8981\u9576\u5D4C\u7684\u88C5\u5907\uFF08\u6B66\u5668 / \u76D4\u7532 / \u62A4\u7B26\uFF09\u3002"));
            return;
        }
        if (!TrialRunes.socketable(base)) {
            GeneratedMod.tell(p, TrialLang.tr("\u00A7c\u8FD9\u4EF6\u7269\u54C1\u4E0D\u80FD\u9576\u5D4C\u7B26\u6587\uFF1A\u91D1\u5E01\u3001\u6838\u5FC3\u3001\u5377\u8F74\u4E0E\u7B26\u6587\u672C\u8EAB\u90FD\u4E0D\u884C\u3002"));
            return;
        }
        if (!TrialRunes.isRune(mat)) {
            GeneratedMod.tell(p, TrialLang.tr("\u00A7c\u6750\u6599\u683C\u9700\u8981 1 \u679A\u7B26\u6587\uFF08\u4E94\u79CD\u67D3\u6599\u7B26\u6587\u5747\u53EF\uFF09\u3002"));
            return;
        }
        // runeCount counts distinct modifier ids, so a talisman that got one modifier in two slot
        // groups still counts as one rune.
        if (TrialRunes.runeCount(base) >= 3) {
            GeneratedMod.tell(p, TrialLang.tr("\u00A7c\u7B26\u6587\u69FD\u5DF2\u6EE1\uFF083/3\uFF09\u3002"));
            return;
        }
        Random rng = new Random();
        // RU of 0, which isRune accepts, becomes tier 1 here, so VALUES[type][tier - 1] and
        // ROMAN[tier] stay in range.
        int type = Math.max(0, Math.min(RUNE_DYE.length - 1, TrialRunes.flag(mat, "RT")));
        int tier = Math.max(1, Math.min(3, TrialRunes.flag(mat, "RU")));
        String label = TrialRunes.runeLabel(mat);
        String desc = TrialRunes.effectDesc(type, tier);
        int cost = TrialRunes.socketCost(tier);
        if (!TrialItems.spendCoins(p, cost)) {
            GeneratedMod.tell(p, TrialLang.tr("\u00A7c\u91D1\u5E01\u4E0D\u8DB3\uFF1A\u9576\u5D4C ") + label + " " + ROMAN[tier] + TrialLang.tr(" \u9700\u8981 \u00A76") + cost + TrialLang.tr(" \u00A7c\u91D1\u5E01\u3002\u6253\u602A/\u6E05\u623F/\u5356\u8D27\u90FD\u80FD\u6512\u94B1\u3002"));
            return;
        }
        boolean talis = TrialItems.isTalisman(base);
        boolean armor = base.method_7909() instanceof class_1738;
        // Talismans are checked first and get the modifier in two slot groups. Other class_1738
        // items get one group, and everything else gets a different single group.
        class_9274[] slots = talis ? new class_9274[]{class_9274.field_49217, class_9274.field_49218} : (armor ? new class_9274[]{class_9274.field_49224} : new class_9274[]{class_9274.field_49217});
        // Copy the existing modifiers so the rune only adds to them.
        class_9285.class_9286 attrs = class_9285.method_57480();
        // field_49326 is the fallback when the stack has no modifier component, in which case the
        // copy loop adds nothing.
        class_9285 old = base.method_57825(class_9334.field_49636, class_9285.field_49326);
        for (class_9285.class_9287 e : old.comp_2393()) {
            attrs.method_57487(e.comp_2395(), e.comp_2396(), e.comp_2397());
        }
        // The id path is rune_ plus the type key, the tier, an underscore and a random number
        // below 1,000,000, e.g. rune_shou2_48213. The rune_ prefix is what runeCount looks for.
        // The random suffix gives repeated sockets of the same type and tier distinct ids.
        class_1322 mod = new class_1322(class_2960.method_60655("roguelike_a_roguelike_ar", "rune_" + RUNE_KEY[type] + tier + "_" + Math.abs(rng.nextInt(1000000))), TrialRunes.VALUES[type][tier - 1], TrialRunes.opOf(type));
        // The same modifier instance is added once per chosen slot group.
        for (class_9274 sl : slots) {
            attrs.method_57487(TrialRunes.attrOf(type), mod, sl);
        }
        // The rebuilt list replaces the whole modifier component.
        base.method_57379(class_9334.field_49636, attrs.method_57486());
        class_9290 lore = base.method_57825(class_9334.field_49632, class_9290.field_49340);
        // Copies the existing lore into a mutable list so the rune line is appended after all
        // earlier lines.
        ArrayList<class_2561> lines = new ArrayList<class_2561>(lore.comp_2400());
        // The header line is added only on the first socketing; later ones find it and append
        // their line under the previous rune lines.
        boolean hasHeader = false;
        for (class_2561 l : lines) {
            if (!l.getString().contains(TrialLang.tr("\u2014 \u7B26\u6587 \u2014"))) continue;
            hasHeader = true;
        }
        if (!hasHeader) {
            lines.add(class_2561.method_43470(TrialLang.tr("\u00A77\u2014 \u7B26\u6587 \u2014")));
        }
        lines.add(class_2561.method_43470(TrialLang.tr("\u00A75\u7B26\u6587\u00B7") + RUNE_COLOR[type] + label + " " + ROMAN[tier] + "\uFF1A" + desc));
        base.method_57379(class_9334.field_49632, new class_9290(lines));
        // The rune is consumed only after the equipment is updated, and only one unit is removed
        // even when slot 12 holds a stack.
        TrialRunes.consumeOne(inv, 12);
        // Writes the modified stack back into slot 10 so the container sees the change.
        inv.method_5447(10, base);
        GeneratedMod.tell(p, TrialLang.tr("\u00A75\u9576\u5D4C\u6210\u529F\uFF01\u00A7r") + label + " " + ROMAN[tier] + TrialLang.tr(" \u5DF2\u9576\u5165\u88C5\u5907\uFF08") + desc + TrialLang.tr("\uFF09\uFF0C\u82B1\u8D39 \u00A76") + cost + TrialLang.tr(" \u00A75\u91D1\u5E01\u3002"));
        p.method_5783(class_3417.field_14559, 0.8f, 1.3f);
    }

    // Counts distinct rune modifier ids already on the item.
    private static int runeCount(class_1799 base) {
        // Only ids whose path starts with rune_ count, and the set collapses the repeats a
        // multi-slot talisman carries.
        HashSet<String> ids = new HashSet<String>();
        class_9285 ar = base.method_57825(class_9334.field_49636, class_9285.field_49326);
        for (class_9285.class_9287 e : ar.comp_2393()) {
            String path = e.comp_2396().comp_2447().method_12832();
            if (!path.startsWith("rune_")) continue;
            ids.add(path);
        }
        return ids.size();
    }

    /**
     * Exclusions come first, so coins, cores, scrolls, crystals and runes are refused even if they
     * carry modifiers or a positive method_7936. After that, any one of these is enough: talisman
     * or gear, a class_1738 item, an existing modifier, or a positive method_7936 value.
     */
    private static boolean socketable(class_1799 s) {
        if (s.method_7960() || TrialItems.isCoin(s) || TrialItems.isCore(s) || TrialItems.isScroll(s) || TrialItems.isCrystal(s) || TrialRunes.isRune(s)) {
            return false;
        }
        if (TrialItems.isTalisman(s) || TrialItems.isGear(s)) {
            return true;
        }
        if (s.method_7909() instanceof class_1738) {
            return true;
        }
        if (!s.method_57825(class_9334.field_49636, class_9285.field_49326).comp_2393().isEmpty()) {
            return true;
        }
        return s.method_7936() > 0;
    }

    /**
     * With no collector, drops spawn as entities at the dead mob.
     */
    public static void tryDropRune(class_3218 w, class_1297 dead, Random rng, int round) {
        TrialRunes.tryDropRune(w, dead, rng, round, null);
    }

    /**
     * Only class_1308 instances drop anything. The out consumer fixes the destination once, so
     * dropOne and the boss branch never need to know whether items are spawned or handed to the
     * collector.
     */
    public static void tryDropRune(class_3218 w, class_1297 dead, Random rng, int round, class_3222 collector) {
        if (!(dead instanceof class_1308)) {
            return;
        }
        class_1308 mob = (class_1308)dead;
        Consumer<class_1799> out = collector == null ? st -> TrialRunes.spawn(w, dead, st) : st -> TrialRunes.collect(collector, st);
        // Bosses and elites are recognised by their custom name.
        String name = mob.method_5797() != null ? mob.method_5797().getString() : "";
        // Each check tests both the translated text and the raw string, so either one in the name
        // matches. A mob without a custom name gets an empty name and is neither boss nor elite.
        boolean boss = name.contains(TrialLang.tr("\u8BD5\u70BC\u9886\u4E3B")) || name.contains("\u8BD5\u70BC\u9886\u4E3B");
        boolean elite = name.contains(TrialLang.tr("\u7CBE\u82F1")) || name.contains("\u7CBE\u82F1");
        // A boss gets two rolls that always drop: one with chance 1.0, and one with 0.0, which
        // dropOne treats as no roll at all. It also gets two fragments of random types and skips
        // the normal roll.
        if (boss) {
            TrialRunes.dropOne(w, dead, rng, round, true, 1.0f, out);
            TrialRunes.dropOne(w, dead, rng, round, true, 0.0f, out);
            out.accept(TrialRunes.fragment(rng, rng.nextInt(RUNE_DYE.length)));
            out.accept(TrialRunes.fragment(rng, rng.nextInt(RUNE_DYE.length)));
            return;
        }
        // Ordinary mobs roll at 9 percent and elites at 24 percent; the elite flag also raises the
        // tier bump chance in tierFor.
        TrialRunes.dropOne(w, dead, rng, round, elite, elite ? 0.24f : 0.09f, out);
    }

    /**
     * A chance of 0 or less skips the roll and always drops, and 1.0 always passes because
     * nextFloat stays below 1. On a drop, 20 percent become full runes with a tier from tierFor
     * and the rest become fragments. type is drawn before the branch but only feeds the fragment;
     * the rune path draws its own type from rng.
     */
    private static void dropOne(class_3218 w, class_1297 dead, Random rng, int round, boolean elite, float chance, Consumer<class_1799> out) {
        if (chance > 0.0f && rng.nextFloat() >= chance) {
            return;
        }
        int type = rng.nextInt(RUNE_DYE.length);
        if (rng.nextFloat() < 0.2f) {
            out.accept(TrialRunes.rune(rng, TrialRunes.tierFor(rng, round, elite)));
        } else {
            out.accept(TrialRunes.fragment(rng, type));
        }
    }

    /**
     * Tries method_7394 on the player's inventory and, if it reports false, passes the stack to
     * method_7328. method_5431 is called in both cases.
     */
    private static void collect(class_3222 p, class_1799 st) {
        if (!p.method_31548().method_7394(st)) {
            p.method_7328(st, false);
        }
        p.method_31548().method_5431();
    }

    /**
     * The base tier grows by one every six rounds and caps at 3: rounds 0–5 give 1, 6–11 give 2,
     * 12 and up give 3. A 30 percent (elite) or 12 percent bump and a separate 10 percent drop
     * follow, then the result is clamped to 1..3. For example, round 7 non-elite with a bump and
     * no drop gives 3.
     */
    private static int tierFor(Random rng, int round, boolean fromElite) {
        int t = Math.min(3, 1 + round / 6);
        if (rng.nextFloat() < (fromElite ? 0.3f : 0.12f)) {
            ++t;
        }
        if (rng.nextFloat() < 0.1f) {
            --t;
        }
        return Math.max(1, Math.min(3, t));
    }

    private static void spawn(class_3218 w, class_1297 at, class_1799 stack) {
        // The item entity is placed 0.4 above the dead entity's position, and method_6982 receives
        // 20 before the entity is added to the world.
        class_1542 it = new class_1542(w, at.method_23317(), at.method_23318() + 0.4, at.method_23321(), stack);
        it.method_6982(20);
        w.method_8649(it);
    }

    public static void openCombineMenu(class_3222 p) {
        class_1799[] s = TrialMenus.base();
        s[0] = TrialMenus.icon(new class_1799(class_1802.field_8674), TrialLang.tr("\u00A7e\u5408\u6210\u89C4\u5219"), TrialLang.tr("\u00A77\u6750\u6599\u683C\uFF1A\u540C\u4E00\u79CD\u7C7B\u7684\u7B26\u6587\u788E\u7247\uFF08\u7D2B\u6C34\u6676\u788E\u7247\uFF09"), TrialLang.tr("\u00A7a3\u679A + 20\u91D1\u5E01  \u2192 I\u7EA7\u7B26\u6587\uFF08\u666E\u901A\uFF09"), TrialLang.tr("\u00A7a5\u679A + 45\u91D1\u5E01 \u2192 II\u7EA7\u7B26\u6587\uFF08\u7CBE\u7EAF\uFF09"), TrialLang.tr("\u00A78III\u7EA7\u5723\u8F89\u7B26\u6587\u53EA\u7531\u9886\u4E3B\u6389\u843D\uFF0C\u5408\u4E0D\u51FA\u6765"));
        s[12] = class_1799.field_8037;
        s[19] = TrialMenus.icon(new class_1799(class_1802.field_8296), TrialLang.tr("\u00A75\u5408 \u6210 I \u7EA7"), TrialLang.tr("\u00A773\u679A\u540C\u7C7B\u788E\u7247 + 20\u91D1\u5E01"), TrialLang.tr("\u00A78\u5806\u53E0\u7684\u788E\u7247\u4E00\u6B21\u53EA\u6D88\u8017 3 \u679A"));
        s[21] = TrialMenus.icon(new class_1799(class_1802.field_8669), TrialLang.tr("\u00A7d\u5408 \u6210 II \u7EA7"), TrialLang.tr("\u00A775\u679A\u540C\u7C7B\u788E\u7247 + 45\u91D1\u5E01"), TrialLang.tr("\u00A78\u5408\u6210 II \u7EA7\u540E\u591A\u4F59\u7684\u788E\u7247\u4FDD\u7559\u5728\u683C\u5B50\u91CC"));
        s[23] = TrialMenus.icon(new class_1799(class_1802.field_8264), TrialLang.tr("\u00A7d\u7B26\u6587\u56FE\u9274"), TrialLang.tr("\u00A7c\u708E(\u653B\u51FB) \u00A7b\u5B88(\u62A4\u7532) \u00A7a\u75BE(\u79FB\u901F) \u00A75\u7075(\u751F\u547D) \u00A7e\u5E78(\u5E78\u8FD0)"), TrialLang.tr("\u00A78\u7B49\u7EA7 I \u666E\u901A / II \u7CBE\u7EAF / III \u5723\u8F89"));
        s[26] = TrialMenus.icon(new class_1799(class_1802.field_8077), TrialLang.tr("\u00A77\u5173\u95ED"), TrialLang.tr("\u00A77\u683C\u5185\u788E\u7247\u4F1A\u9000\u56DE\u80CC\u5305"));
        TrialMenus.open(p, TrialLang.tr("\u7B26\u6587\u5408\u6210\u53F0"), s, Set.of(0, 19, 21, 23, 26), Set.of(12), (pl, r, slot, h) -> {
            if (slot == 26) {
                pl.method_7346();
            } else if (slot == 23) {
                GeneratedMod.tell(pl, TrialLang.tr("\u00A7d\u4E94\u79CD\u7B26\u6587\uFF1A\u00A7c\u708E(\u653B\u51FB) \u00A7b\u5B88(\u62A4\u7532) \u00A7a\u75BE(\u79FB\u901F) \u00A75\u7075(\u751F\u547D) \u00A7e\u5E78(\u5E78\u8FD0)\u00A7r\uFF0C\u7B49\u7EA7 I/II/III \u6570\u503C\u9012\u589E\u3002"));
            } else if (slot == 19 || slot == 21) {
                TrialRunes.doCombine(pl, h, slot == 19 ? 3 : 5, slot == 19 ? 20 : 45, slot == 19 ? 1 : 2);
            }
        });
    }

    private static void doCombine(class_3222 p, TrialMenus.MenuHandler h, int need, int cost, int tier) {
        class_1263 inv = h.method_7629();
        class_1799 mat = inv.method_5438(12);
        if (!TrialRunes.isFragment(mat)) {
            GeneratedMod.tell(p, TrialLang.tr("\u00A7c\u6750\u6599\u683C\u9700\u8981\u7B26\u6587\u788E\u7247\uFF08\u602A\u7269\u6389\u7684\u7D2B\u6C34\u6676\u788E\u7247\uFF09\u3002"));
            return;
        }
        if (mat.method_7947() < need) {
            GeneratedMod.tell(p, TrialLang.tr("\u00A7c\u788E\u7247\u4E0D\u591F\uFF1A\u5408\u6210\u9700\u8981 \u00A7e") + need + TrialLang.tr(" \u00A7c\u679A\u540C\u7C7B\u788E\u7247\uFF0C\u73B0\u5728\u53EA\u6709 \u00A7e") + mat.method_7947() + TrialLang.tr(" \u00A7c\u679A\u3002"));
            return;
        }
        if (!TrialItems.spendCoins(p, cost)) {
            GeneratedMod.tell(p, TrialLang.tr("\u00A7c\u91D1\u5E01\u4E0D\u8DB3\uFF08\u9700 ") + cost + "\uFF09\u3002");
            return;
        }
        int type = TrialRunes.fragmentType(mat);
        mat.method_7934(need);
        // The stack was shrunk in place, so method_5431 is called on the container after it.
        inv.method_5431();
        // The fragment's type carries over to the rune. rune() already marked RT and RU, and the
        // next lines write a fresh compound holding just those two keys, replacing the whole
        // custom-data component.
        class_1799 out = TrialRunes.rune(type, tier);
        class_2487 nbt = new class_2487();
        nbt.method_10569("RT", type);
        nbt.method_10569("RU", tier);
        class_9279.method_57453(class_9334.field_49628, out, nbt);
        // Leftover fragments stay in the slot; the rune then goes to the player.
        if (mat.method_7960()) {
            // With no fragments left, the new rune takes over slot 12.
            inv.method_5447(12, out);
        } else {
            TrialRunes.collect(p, out);
        }
        GeneratedMod.tell(p, TrialLang.tr("\u00A75\u5408\u6210\u6210\u529F\uFF01\u00A7r\u83B7\u5F97 \u00A7f") + TrialRunes.runeLabel(out) + " " + ROMAN[tier] + "\u00A75\uFF08" + TrialRunes.effectDesc(type, tier) + TrialLang.tr("\uFF09\uFF0C\u53EF\u4EE5\u62FF\u53BB\u9576\u5D4C\u4E86\u3002"));
        p.method_5783(class_3417.field_26980, 0.9f, 1.2f);
    }

    // Writes an int into the stack's custom data, keeping existing keys.
    private static void mark(class_1799 stack, String key, int value) {
        class_9279 old = stack.method_57824(class_9334.field_49628);
        // Starting from the current compound lets RT and RU, written by two successive calls, both
        // survive; a stack with no custom data starts from an empty compound.
        class_2487 nbt = old == null ? new class_2487() : old.method_57461();
        nbt.method_10569(key, value);
        class_9279.method_57453(class_9334.field_49628, stack, nbt);
    }

    private static int flag(class_1799 stack, String key) {
        // Returns 0 when the stack has no custom-data component, and 0 is a valid type index,
        // which is why isRune and isFragment also match the item.
        class_9279 c = stack.method_57824(class_9334.field_49628);
        return c == null ? 0 : c.method_57463().method_10550(key);
    }

    /**
     * Clears the slot to field_8037 when one or no item is left, otherwise shrinks the stack by
     * one in place; an empty slot is left alone.
     */
    private static void consumeOne(class_1263 inv, int slot) {
        class_1799 s = inv.method_5438(slot);
        if (s.method_7960()) {
            return;
        }
        if (s.method_7947() <= 1) {
            inv.method_5447(slot, class_1799.field_8037);
        } else {
            s.method_7934(1);
        }
    }
}
