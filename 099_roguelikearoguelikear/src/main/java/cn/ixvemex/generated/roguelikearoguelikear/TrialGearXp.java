package cn.ixvemex.generated.roguelikearoguelikear;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1322;
import net.minecraft.class_1799;
import net.minecraft.class_2398;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_5134;
import net.minecraft.class_9274;
import net.minecraft.class_9279;
import net.minecraft.class_9285;
import net.minecraft.class_9290;
import net.minecraft.class_9334;

/**
 * Gear-XP runtime: the held item gains points from the mobs killed with it;
 * at a threshold the item levels up, gains attack power and repairs 10% of
 * its durability. XP is stored as custom data on the stack ({@code GX}=current
 * points, {@code GL}=level); the level bonus is rewritten each upgrade as a
 * named attribute {@code gearxp_atk_N} so it never stacks.
 */
public final class TrialGearXp {
    private TrialGearXp() {}

    private static final int MAX_LEVEL = 10;
    private static final double ATK_PER_LEVEL = 0.15;

    /** Call on every monster-kill event. */
    public static void onKill(class_3222 player, class_3218 world) {
        // the main-hand stack grows; the off-hand only when the main hand is empty
        class_1799 main = player.method_6047();
        class_1799 stack = !main.method_7960() ? main : player.method_6079();
        if (stack.method_7960() || !growAble(stack)) return;
        class_2487 nbt = nbtOf(stack);
        // The stored level is clamped to 0..10, so a hand-edited or corrupt GL value can neither
        // go negative nor exceed the cap.
        int level = Math.min(MAX_LEVEL, Math.max(0, nbt.method_10550("GL")));
        // A maxed item stops counting kills entirely; GX is left as it was.
        if (level >= MAX_LEVEL) return;
        // A missing GX reads as 0, so the first kill on a fresh item stores 1.
        int xp = nbt.method_10550("GX") + 1;
        // each level needs two more kills than the previous one
        int need = 5 + level * 2;
        // Worked numbers: level 0 needs 5 kills, level 1 needs 7, level 9 needs 23.
        if (xp < need) {
            nbt.method_10569("GX", xp);
            save(stack, nbt);
            player.method_7353(class_2561.method_43470(TrialLang.tr("§b武器吸收经验 §7") + xp + "/" + need), true);
            return;
        }
        // --- level up ---
        level += 1;
        // GX is reset to 0, so extra kills never carry over into the next level.
        nbt.method_10569("GL", level);
        nbt.method_10569("GX", 0);
        save(stack, nbt);
        // The bonus is applied after save so the custom data holds the new level before the lore
        // label reads it back.
        applyBonus(stack, level);
        // Repair runs last, so the stack it mends already carries the new attributes.
        repairTen(stack);
        GeneratedMod.tell(player, TrialLang.tr("§b§l装备成长！§r§f") + stack.method_7964().getString() + TrialLang.tr(" §7升至 §b装备等级 ") + level + TrialLang.tr("§7（攻击 +") + fmt(level * ATK_PER_LEVEL) + TrialLang.tr("，耐久修复 10%）"));
        world.method_8396(null, player.method_24515(),
            class_3417.field_14559, class_3419.field_15248, 0.7f, 1.5f);
        world.method_14199(class_2398.field_11207, player.method_23317(),
            player.method_23318() + 1.0, player.method_23321(), 16, 0.3, 0.6, 0.3, 0.05);
    }

    /**
     * A stack with no custom data reads as level 0; any stored value is clamped to 0..10.
     */
    public static int levelOf(class_1799 stack) {
        class_9279 c = stack.method_57824(class_9334.field_49628);
        return c == null ? 0 : Math.min(MAX_LEVEL, Math.max(0, c.method_57463().method_10550("GL")));
    }

    /** Tooltip line shown on the stack. */
    public static String labelText(class_1799 stack) {
        int lv = levelOf(stack);
        if (lv <= 0) return TrialLang.tr("§7装备经验 Lv.0");
        return TrialLang.tr("§b装备经验 Lv.") + lv + TrialLang.tr("§7（攻击 +") + fmt(lv * ATK_PER_LEVEL) + "）";
    }

    /** Re-applies the attribute bonus from the level stored on the stack. */
    public static void reapplyBonus(class_1799 stack) {
        int lv = levelOf(stack);
        if (lv > 0) applyBonus(stack, lv);
    }

    // ----- internals -----

    private static boolean growAble(class_1799 stack) {
        // gear always grows; otherwise any weapon type except shields and "other"
        if (TrialItems.isGear(stack)) return true;
        String T = TrialEquip.weaponType(stack);
        return !T.equals(TrialEquip.T_OTHER) && !T.equals(TrialEquip.T_SHIELD);
    }

    /** Replace the stack's own +atk attribute with the new level's bonus (no stacking). */
    private static void applyBonus(class_1799 stack, int level) {
        // The modifier list is rebuilt from scratch, so the old gearxp_ entries are simply not
        // copied over.
        class_9285.class_9286 b = class_9285.method_57480();
        // keep every non-gearxp modifier
        class_9285 existing = stack.method_57825(class_9334.field_49636, class_9285.field_49326);
        for (class_9285.class_9287 e : existing.comp_2393()) {
            class_2960 id = e.comp_2396().comp_2447();
            // Only the path is matched, so any modifier whose path starts with gearxp_ is dropped,
            // whatever its namespace.
            if (!id.method_12832().startsWith("gearxp_")) b.method_57487(e.comp_2395(), e.comp_2396(), e.comp_2397());
        }
        // For level 0 only the filtered modifiers are written back, with no gear bonus added.
        if (level > 0) {
            // talismans take their bonus in the off-hand, everything else in the main hand
            class_9274 slot = TrialItems.isTalisman(stack) ? class_9274.field_49218 : class_9274.field_49217;
            // Worked numbers: level 4 adds 4 × 0.15 = 0.6 attack damage.
            b.method_57487(class_5134.field_23721,
                new class_1322(class_2960.method_60655("roguelike_a_roguelike_ar", "gearxp_atk_" + level), level * ATK_PER_LEVEL, class_1322.class_1323.field_6328),
                slot);
            // The main-hand copy uses a distinct id so it does not collide with the off-hand
            // entry.
            if (TrialItems.isTalisman(stack)) {
                // talismans also get the same bonus in the main hand
                b.method_57487(class_5134.field_23721,
                    new class_1322(class_2960.method_60655("roguelike_a_roguelike_ar", "gearxp_atk_o_" + level), level * ATK_PER_LEVEL, class_1322.class_1323.field_6328),
                    class_9274.field_49217);
            }
        }
        stack.method_57379(class_9334.field_49636, b.method_57486());
        updateLore(stack, level);
    }

    /**
     * Replaces the first lore line containing the level label, or appends one, so the label
     * appears only once.
     */
    private static void updateLore(class_1799 stack, int level) {
        class_9290 lore = stack.method_57825(class_9334.field_49632, class_9290.field_49340);
        List<class_2561> lines = new ArrayList<>(lore.comp_2400());
        // This rereads the stored level rather than using the argument, so GL must already be
        // saved.
        String labelNew = labelText(stack);
        boolean found = false;
        for (int i = 0; i < lines.size(); i++) {
            // The match uses the label translated for the current language, so a line written
            // under the other language is not found and a second label is appended.
            if (lines.get(i).getString().contains(TrialLang.tr("装备经验 Lv."))) { lines.set(i, class_2561.method_43470(labelNew)); found = true; break; }
        }
        if (!found) lines.add(class_2561.method_43470(labelNew));
        stack.method_57379(class_9334.field_49632, new class_9290(lines));
    }

    /**
     * Restores 10% of max durability, at least 1 point, never below zero damage; e.g. max 250
     * removes 25 damage.
     */
    private static void repairTen(class_1799 stack) {
        int max = stack.method_7936();
        if (max <= 0) return; // non-damageable item, nothing to repair
        stack.method_7974(Math.max(0, stack.method_7919() - Math.max(1, max / 10)));
    }

    private static class_2487 nbtOf(class_1799 stack) {
        class_9279 c = stack.method_57824(class_9334.field_49628);
        // A fresh compound is returned when the stack has no custom data, so reads default to 0.
        return c == null ? new class_2487() : c.method_57461();
    }

    private static void save(class_1799 stack, class_2487 nbt) {
        class_9279.method_57453(class_9334.field_49628, stack, nbt);
    }

    private static String fmt(double v) {
        // Whole numbers print without decimals (1.5 × 2 shows as "3"), others with two decimals,
        // e.g. 0.45.
        return v == Math.floor(v) ? String.valueOf((long) v) : String.format("%.2f", v);
    }
}
