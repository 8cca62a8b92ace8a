/*
 * Turns event XP into trial levels. addXp scales the grant by a skill multiplier and loops through
 * every threshold crossed, calling onLevelUp for each: coins, message, effects and a skill point
 * every fourth level. It then saves once, re-derives the HP and attack modifiers from the new
 * level, and syncs the level. applyLevelPassives can be called alone, for example after respawn,
 * because it rebuilds the modifiers from scratch.
 */
package cn.ixvemex.generated.roguelikearoguelikear;

import net.minecraft.class_1322;
import net.minecraft.class_1324;
import net.minecraft.class_1799;
import net.minecraft.class_2398;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_5134;

/**
 * Trial leveling: level-ups grant passive stat bumps, a level-up fanfare and
 * coin rewards, and every 4 levels award a skill point.
 */
public final class TrialLevels {
    private TrialLevels() {}

    private static final class_2960 ID_HP = class_2960.method_60655("roguelike_a_roguelike_ar", "trial_level_hp");
    private static final class_2960 ID_ATK = class_2960.method_60655("roguelike_a_roguelike_ar", "trial_level_atk");

    /** XP needed to go from {@code level} to {@code level+1}. */
    public static int xpToNext(int level) {
        // Grows linearly: level 1 needs 40, level 2 needs 70, level 5 needs 160.
        return 40 + (level - 1) * 30;
    }

    /** Add XP for an event; processes level-ups, awards coins + skill points. */
    public static void addXp(class_3222 player, long amount, String reason) {
        if (amount <= 0) return;
        TrialStore store = GeneratedMod.store(player);
        TrialStore.Profile prof = store.profile(player.method_5667());
        // Math.round on the scaled value: 10 XP at a 1.25 multiplier adds 13.
        prof.xp += Math.round(amount * TrialSkills.xpGainMult(prof));
        // One grant can cross several levels. From level 1 with 0 XP, +120 gives level 2 with 80,
        // then level 3 with 10, and stops because 100 is needed.
        while (prof.xp >= xpToNext(prof.level)) {
            prof.xp -= xpToNext(prof.level);
            prof.level++;
            onLevelUp(player, prof, reason);
        }
        store.save();
        applyLevelPassives(player);
        GeneratedMod.syncLevel(player, levelOf(prof));
    }

    private static void onLevelUp(class_3222 player, TrialStore.Profile prof, String reason) {
        // At level 5 with a 1.0 multiplier this pays 20 coins.
        int coins = (int) Math.round((10 + prof.level * 2) * TrialSkills.levelCoinMult(prof));
        GeneratedMod.tell(player, TrialLang.tr("§6§l升级！§r§e等级 ") + prof.level
            + " §7（" + reason + "）" + TrialLang.tr(" · 奖励金币 ") + coins + TrialLang.tr(" 枚已入账钱包"));
        player.method_51469().method_8396(null, player.method_24515(),
            class_3417.field_14709, class_3419.field_15248, 0.9f, 1.0f);
        // a restrained celebration
        player.method_51469().method_14199(class_2398.field_11207, player.method_23317(),
            player.method_23318() + 1.0, player.method_23321(), 60, 0.4, 1.6, 0.4, 0.05);
        player.method_51469().method_14199(class_2398.field_11220, player.method_23317(),
            player.method_23318() + 1.0, player.method_23321(), 30, 0.6, 0.8, 0.6, 0.1);
        // reward coins
        TrialItems.addCoins(player, coins);
        // skill point on every 4th level
        if (prof.level % 4 == 0) {
            prof.skillPoints += 1;
            GeneratedMod.tell(player, TrialLang.tr("§d获得 1 技能点，可在技能树（大厅菜单或 /trial tree）点亮。§r") + TrialLang.tr("当前未用技能点：") + prof.skillPoints);
        }
    }

    /** Passive stat bumps from the current level (HP every level, attack every 2). */
    public static void applyLevelPassives(class_3222 player) {
        TrialStore.Profile prof = GeneratedMod.store(player).profile(player.method_5667());
        int level = levelOf(prof);
        class_1324 hp = player.method_5996(class_5134.field_23716);
        class_1324 atk = player.method_5996(class_5134.field_23721);
        // Removing by fixed id first means repeated calls replace the bonus instead of stacking
        // it.
        hp.method_6200(ID_HP);
        atk.method_6200(ID_ATK);
        // Integer division on attack: level 1 gives +0/+0, level 5 gives +2.0 HP and +1.0 attack.
        double hpV = (level - 1) * 0.5;
        double atkV = (level / 2) * 0.5;
        if (hpV > 0) hp.method_26837(new class_1322(ID_HP, hpV, class_1322.class_1323.field_6328));
        if (atkV > 0) atk.method_26837(new class_1322(ID_ATK, atkV, class_1322.class_1323.field_6328));
    }

    public static int levelOf(TrialStore.Profile prof) {
        // Stored levels below 1 are reported as 1.
        return Math.max(1, prof.level);
    }

    public static String progressText(TrialStore.Profile prof) {
        int level = levelOf(prof);
        return TrialLang.tr("§d等级 ") + level + TrialLang.tr(" §7· §f经验 ") + prof.xp + "/" + xpToNext(level);
    }

    private static void give(class_3222 player, class_1799 stack) {
        // If the inventory cannot take the stack, it is dropped at the player instead.
        if (!player.method_31548().method_7394(stack)) player.method_7328(stack, false);
    }
}
