/*
 * Keeps a per-player board of quests stored as pipe-separated strings in the profile's questData
 * list, parsing each line into a Quest only while it is read or changed and writing it back with
 * line(). The kill, room and round hooks first call ensure to top the list up to five entries.
 * They then advance matching quests, announce completions with a message and sound, and save the
 * store when anything changed. openBoard draws up to five quests into fixed slots and sends clicks
 * either to claim, which pays the reward and swaps that line for a fresh one, or to refreshAll,
 * which charges a fee and rerolls every unclaimed quest. Lines that fail to parse are copied
 * unchanged by bump, onRound and refreshAll.
 */
package cn.ixvemex.generated.roguelikearoguelikear;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_3222;
import net.minecraft.class_3417;

/**
 * 任务面板：同时挂 5 条随机任务（难度 简单/中等/困难），
 * 击杀、清房、轮次事件会推进进度，完成后面板里点击领取，领完自动补一条新任务。
 * 刷新：支付金币把所有未领取的任务整批换掉。
 * 任务数据 "种类|难度|目标|进度|完成|已领|标题"。
 */
public final class TrialQuests {
    // 种类
    private static final String[] KINDS = {"击杀", "精英", "Boss", "清房", "轮次"};
    // 难度 0简单 1中等 2困难
    private static final String[] DIFF_NAME = {TrialLang.tr("简单"), TrialLang.tr("中等"), TrialLang.tr("困难")};
    /**
     * Formatting codes indexed by difficulty, parallel to DIFF_NAME; questIcon indexes both with
     * q.diff, which parse clamps to 0..2.
     */
    private static final String[] DIFF_COLOR = {"§a", "§e", "§c"};
    // 各种类各难度的目标
    private static final int[][] TARGETS = {{18, 35, 55}, {3, 6, 9}, {1, 2, 3}, {5, 9, 14}, {3, 5, 7}};
    // 各难度奖励
    private static final int[] REWARD_COINS = {32, 70, 120};
    /**
     * Indexed by difficulty; claim adds this XP unscaled, while coins are multiplied by the skill
     * factor.
     */
    private static final long[] REWARD_XP = {26L, 75L, 150L};
    /**
     * Only the hard tier (index 2) grants crystals; claim and questIcon skip the crystal item and
     * text when the value is 0.
     */
    private static final int[] REWARD_CRYSTAL = {0, 0, 1};


    /**
     * Price of refreshAll, charged only after at least one quest has been found to reroll.
     */
    private static final int REFRESH_COST = 25;

    /**
     * One item per kind, in KINDS order; questIcon picks it through kindIndex.
     */
    private static final class_1792[] ICONS = {
            class_1802.field_8371, class_1802.field_22021, class_1802.field_8301,
            class_1802.field_8121, class_1802.field_8557};
    // 每种类的任务标题前缀
    private static final String[][] TITLE_PREFIX = {
            {TrialLang.tr("血债血偿"), TrialLang.tr("杀戮夜课"), TrialLang.tr("斩怪如麻")},
            {TrialLang.tr("猎首令"), TrialLang.tr("斩首行动"), TrialLang.tr("擒贼擒王")},
            {TrialLang.tr("弑君者"), TrialLang.tr("屠兽檄文"), TrialLang.tr("弑神之约")},
            {TrialLang.tr("破阵"), TrialLang.tr("横扫千军"), TrialLang.tr("一室不留")},
            {TrialLang.tr("深渊行者"), TrialLang.tr("逐层而下"), TrialLang.tr("深入黑暗")},
    };

    /**
     * Linear search giving the position in KINDS, or -1 for an unknown kind. parse uses -1 to
     * reject a line, while make and questIcon index arrays with the result directly and so need a
     * known kind.
     */
    private static int kindIndex(String kind) {
        for (int i = 0; i < KINDS.length; i++) if (KINDS[i].equals(kind)) return i;
        return -1;
    }

    /**
     * Any kind not matched by name falls to the default branch, which is how "轮次" (round) quests
     * get their text.
     */
    private static String objective(String kind, int target) {
        return switch (kind) {
            case "击杀" -> String.format(TrialLang.tr("击杀%d只试炼怪物"), target);
            case "精英" -> String.format(TrialLang.tr("斩下%d只精英"), target);
            case "Boss" -> String.format(TrialLang.tr("击败%d名Boss"), target);
            case "清房" -> String.format(TrialLang.tr("清空%d个房间"), target);
            default -> String.format(TrialLang.tr("抵达第%d轮"), target);
        };
    }

    /**
     * Mutable form of one stored line, with fields in the stored order; done and rewarded act as
     * flags and are only ever compared with 1.
     */
    private static final class Quest {
        String kind;
        int diff, target, progress, done, rewarded;
        String title;

        /**
         * Writes the same seven fields, in the same order, that parse reads.
         */
        String line() {
            return kind + "|" + diff + "|" + target + "|" + progress + "|" + done + "|" + rewarded + "|" + title;
        }

        /**
         * Returns null for a null line, fewer than seven fields or an unknown kind. Limit -1 keeps
         * trailing empty fields, so an empty title still counts as a field. Example:
         * "清房|5|x|-3|1|0|" gives diff 2 (clamped), target TARGETS[3][2] = 14 (fallback), progress
         * 0, done 1, and a title rebuilt from the first prefix.
         */
        static Quest parse(String line) {
            if (line == null) return null;
            String[] f = line.split("\\|", -1);
            if (f.length < 7) return null;
            Quest q = new Quest();
            if (kindIndex(f[0]) < 0) return null;
            q.kind = f[0];
            // Clamped so diff can always index the three-entry difficulty tables.
            q.diff = Math.max(0, Math.min(2, parseInt(f[1], 0)));
            int ki = kindIndex(q.kind);
            // Falls back to the kind/difficulty table, and the floor of 1 means completion needs
            // at least one step of progress.
            q.target = Math.max(1, parseInt(f[2], TARGETS[ki][q.diff]));
            q.progress = Math.max(0, parseInt(f[3], 0));
            q.done = parseInt(f[4], 0);
            q.rewarded = parseInt(f[5], 0);
            q.title = f[6];
            if (q.title.isEmpty()) q.title = TITLE_PREFIX[ki][0] + "：" + objective(q.kind, q.target);
            return q;
        }

        /**
         * Trims the text and returns def on any exception, including an unparseable number.
         */
        private static int parseInt(String s, int def) {
            try {
                return Integer.parseInt(s.trim());
            } catch (Exception e) {
                return def;
            }
        }
    }

    /** 确保挂 5 条任务（种类尽量不重复）。 */
    public static void ensure(TrialStore.Profile prof) {
        // The used kinds are recomputed on every pass, so each quest added here avoids the kinds
        // added before it. An empty list therefore ends up with all five kinds once each. The loop
        // only adds, so a list already holding five or more entries is left as it is.
        Random rng = new Random();
        while (prof.questData.size() < 5) {
            Set<String> used = new HashSet<>();
            for (String line : prof.questData) {
                Quest q = Quest.parse(line);
                if (q != null) used.add(q.kind);
            }
            List<String> pool = new ArrayList<>();
            for (String k : KINDS) if (!used.contains(k)) pool.add(k);
            if (pool.isEmpty()) pool = List.of(KINDS[rng.nextInt(KINDS.length)]);
            prof.questData.add(make(rng, pool.get(rng.nextInt(pool.size())), rng.nextInt(3)));
        }
    }

    /**
     * Requires a known kind. Example: kind "轮次" with diff 1 gives target TARGETS[4][1] = 5 and the
     * line "轮次|1|5|0|0|0|<random prefix>：<goal text>".
     */
    private static String make(Random rng, String kind, int diff) {
        int ki = kindIndex(kind);
        int target = TARGETS[ki][diff];
        String title = TITLE_PREFIX[ki][rng.nextInt(TITLE_PREFIX[ki].length)]
                + "：" + objective(kind, target);
        return kind + "|" + diff + "|" + target + "|0|0|0|" + title;
    }

    /** 补位：挑一个当前没有的种类 + 随机难度，造一条新的。 */
    private static String rollReplacement(TrialStore.Profile prof, Random rng) {
        // Counts kinds in the current list, including the line about to be replaced. In claim, the
        // claimed quest's own kind is therefore avoided unless it is the only free one.
        Set<String> used = new HashSet<>();
        for (String line : prof.questData) {
            Quest q = Quest.parse(line);
            if (q != null) used.add(q.kind);
        }
        List<String> pool = new ArrayList<>();
        for (String k : KINDS) if (!used.contains(k)) pool.add(k);
        // When every kind is already on the board, any kind may be picked, so duplicates can
        // occur.
        if (pool.isEmpty()) pool = List.of(KINDS[rng.nextInt(KINDS.length)]);
        return make(rng, pool.get(rng.nextInt(pool.size())), rng.nextInt(3));
    }

    /**
     * Adds n to each unfinished quest of the given kind, capped at its target. Example: target 18
     * with progress 17 and n = 1 gives 18, so the quest is marked done and announced. Quests
     * already done are skipped, so each completion is announced only once.
     */
    private static void bump(class_3222 p, TrialStore.Profile prof, String kind, int n) {
        List<String> updated = new ArrayList<>();
        boolean changed = false;
        for (String line : prof.questData) {
            Quest q = Quest.parse(line);
            if (q == null) {
                updated.add(line);
                continue;
            }
            if (q.kind.equals(kind) && q.done != 1) {
                q.progress = Math.min(q.target, q.progress + n);
                if (q.progress >= q.target) {
                    q.done = 1;
                    GeneratedMod.tell(p, TrialLang.tr("§a[任务] ") + q.title
                            + TrialLang.tr(" 完成！回任务面板领取"));
                    p.method_5783(class_3417.field_15195, 0.8F, 1.4F);
                }
                updated.add(q.line());
                changed = true;
            } else updated.add(line);
        }
        // Clears and refills the existing list, so the profile keeps the same list object, and
        // saves only when a matching quest was touched.
        if (changed) {
            prof.questData.clear();
            prof.questData.addAll(updated);
            GeneratedMod.store(p).save();
        }
    }

    /** 击杀事件入口：按 Boss/精英/普通怪推进对应任务。 */
    public static void onKill(class_3222 p, TrialRun run, boolean elite, boolean boss) {
        // A kill flagged both boss and elite advances both quest kinds. A plain kill quest only
        // advances when neither flag is set.
        TrialStore.Profile prof = GeneratedMod.store(p).profile(p.method_5667());
        ensure(prof);
        if (boss) bump(p, prof, "Boss", 1);
        if (elite) bump(p, prof, "精英", 1);
        if (!elite && !boss) bump(p, prof, "击杀", 1);
    }

    /**
     * Each call counts as one cleared room.
     */
    public static void onRoom(class_3222 p, TrialRun run) {
        TrialStore.Profile prof = GeneratedMod.store(p).profile(p.method_5667());
        ensure(prof);
        bump(p, prof, "清房", 1);
    }

    /**
     * Round quests track the highest round reached instead of counting events. Example: target 5,
     * progress 3 and run.round 6 give reach = min(5, max(3, 6)) = 5, so the quest completes.
     * Because of the max, progress never goes down.
     */
    public static void onRound(class_3222 p, TrialRun run) {
        TrialStore.Profile prof = GeneratedMod.store(p).profile(p.method_5667());
        ensure(prof);
        List<String> updated = new ArrayList<>();
        boolean changed = false;
        for (String line : prof.questData) {
            Quest q = Quest.parse(line);
            if (q == null) {
                updated.add(line);
                continue;
            }
            if (!q.kind.equals("轮次")) {
                updated.add(line);
                continue;
            }
            int reach = Math.min(q.target, Math.max(q.progress, run.round));
            // The second condition also completes a quest whose stored progress already equals its
            // target but is not yet marked done.
            if (reach != q.progress || (q.done != 1 && reach >= q.target)) {
                q.progress = reach;
                changed = true;
                if (q.done != 1 && reach >= q.target) {
                    q.done = 1;
                    GeneratedMod.tell(p, TrialLang.tr("§a[任务] ") + q.title
                            + TrialLang.tr(" 完成！回任务面板领取"));
                    p.method_5783(class_3417.field_15195, 0.8F, 1.4F);
                }
            }
            // Every round quest is re-serialized, but the list is written back only if some quest
            // changed.
            updated.add(q.line());
        }
        if (changed) {
            prof.questData.clear();
            prof.questData.addAll(updated);
            GeneratedMod.store(p).save();
        }
    }

    /** 打开任务面板。 */
    public static void openBoard(class_3222 p) {
        // Reads the profile once here; the click handler below keeps using these same prof and
        // store references.
        TrialStore store = GeneratedMod.store(p);
        TrialStore.Profile prof = store.profile(p.method_5667());
        ensure(prof);
        TrialRun run = TrialRun.get(p);
        class_1799[] s = TrialMenus.base();
        s[4] = TrialMenus.icon(new class_1799(class_1802.field_8529),
                TrialLang.tr("§d历史完成任务：") + prof.questsDone,
                TrialLang.tr("§7同时挂 §e5 条§r 随机任务，完成后面板点领取"),
                TrialLang.tr("§7领完自动补一条新任务，难度越高奖励越厚"));
        // Quest slots map to list indexes 0..4. The switch in the click handler mirrors this
        // mapping, so the two must change together.
        int[] slots = {9, 11, 13, 15, 17};
        for (int i = 0; i < 5 && i < prof.questData.size(); i++) {
            Quest q = Quest.parse(prof.questData.get(i));
            if (q == null) continue;
            // Display only: during an active run the current round is shown as progress without
            // being saved. Completion still waits for onRound.
            if (q.kind.equals("轮次") && run.active) q.progress = Math.min(q.target, Math.max(q.progress, run.round));
            s[slots[i]] = questIcon(q);
        }
        // 整批换掉未领取的任务（刷新）
        s[21] = TrialMenus.icon(new class_1799(class_1802.field_8397),
                TrialLang.tr("§6换一批任务 — ") + REFRESH_COST
                        + TrialLang.tr(" 金币"),
                TrialLang.tr("§7不满意的任务可以整批换掉："),
                TrialLang.tr("§7所有未完成的任务全部刷新成新任务。"),
                TrialLang.tr("§8已完成未领取的任务也会被换掉，先领奖再刷新！"));
        s[26] = TrialMenus.icon(new class_1799(class_1802.field_8077), TrialLang.tr("§7关闭面板"), " ");
        // These are the slots holding board icons, passed to TrialMenus.open as the locked set.
        Set<Integer> locked = Set.of(4, 9, 11, 13, 15, 17, 21, 26);
        TrialMenus.open(p, TrialLang.tr("任务面板（点击可领取的任务）"), s, locked, (pl, r, slot, type) -> {
            if (slot == 26) {
                pl.method_7346();
                return;
            }
            if (slot == 4) {
                GeneratedMod.tell(pl, TrialLang.tr("§d历史完成任务：§r") + prof.questsDone
                        + TrialLang.tr(" 个。"));
                return;
            }
            if (slot == 21) {
                refreshAll(pl, prof, store);
                return;
            }
            // Slot 17, and any other slot not matched above, maps to index 4.
            int idx = switch (slot) {
                case 9 -> 0;
                case 11 -> 1;
                case 13 -> 2;
                case 15 -> 3;
                default -> 4;
            };
            // Re-reads the stored line at click time rather than the icon drawn at open time, so
            // changes made after opening are respected. An index past the end of the list does
            // nothing.
            Quest q = idx < prof.questData.size() ? Quest.parse(prof.questData.get(idx)) : null;
            if (q == null) return;
            // Only a done, unclaimed quest pays out; the menu is then closed and reopened to
            // redraw the replacement quest.
            if (q.done == 1 && q.rewarded != 1) {
                claim(pl, idx, q);
                pl.method_7346();
                openBoard(pl);
            } else {
                GeneratedMod.tell(pl, TrialLang.tr("§7任务「") + q.title
                        + TrialLang.tr("」尚未完成：") + objective(q.kind, q.target)
                        + "（" + q.progress + "/" + q.target + TrialLang.tr("）。继续加油！"));
            }
        });
    }

    /** 把所有未领取（含已完成未领）的任务换成全新任务。已领奖励的不动。 */
    private static void refreshAll(class_3222 p, TrialStore.Profile prof, TrialStore store) {
        // Builds the new list before paying. Nothing is charged when there is nothing to reroll,
        // and the list is replaced only after payment succeeds. Completed but unclaimed quests are
        // rerolled too, and lose their reward.
        List<String> kept = new ArrayList<>();
        int replaced = 0;
        Random rng = new Random();
        for (int i = 0; i < prof.questData.size(); i++) {
            Quest q = Quest.parse(prof.questData.get(i));
            if (q == null) kept.add(prof.questData.get(i));
            else if (q.rewarded != 1) {
                // prof.questData is unchanged during this loop, so every reroll picks from the
                // same old set of free kinds, and replacements may share a kind.
                kept.add(rollReplacement(prof, rng));
                replaced++;
            } else kept.add(prof.questData.get(i));
        }
        if (replaced == 0) {
            GeneratedMod.tell(p, TrialLang.tr("§e没有可刷新的任务：先完成或先领取现有任务的奖励。"));
            return;
        }
        // If payment fails, the rebuilt list is thrown away and nothing is saved.
        if (!TrialItems.spendCoins(p, REFRESH_COST)) {
            GeneratedMod.tell(p, TrialLang.tr("§c金币不足（刷新需 ")
                    + REFRESH_COST + "）。");
            return;
        }
        prof.questData.clear();
        prof.questData.addAll(kept);
        store.save();
        GeneratedMod.tell(p, TrialLang.tr("§a已刷新 ") + replaced
                + TrialLang.tr(" 条任务，新一批任务已发布！§7剩余金币 ")
                + TrialItems.countCoins(p) + "。");
        p.method_5783(class_3417.field_14725.comp_349(), 0.9F, 1.3F);
        // Reopens the board so the new quests are shown.
        openBoard(p);
    }

    /**
     * Status priority is claimed, then done, then in progress. Round quests show the round reached
     * instead of a count.
     */
    private static class_1799 questIcon(Quest q) {
        int ki = kindIndex(q.kind);
        String status;
        if (q.rewarded == 1) status = TrialLang.tr("§8已领取");
        else if (q.done == 1) status = TrialLang.tr("§a已完成 · 点击领取");
        else status = TrialLang.tr("§e进行中");
        String reward = TrialLang.tr("§6奖励：金币") + REWARD_COINS[q.diff]
                + TrialLang.tr(" + 经验") + REWARD_XP[q.diff]
                + (REWARD_CRYSTAL[q.diff] > 0 ? TrialLang.tr(" + 试炼结晶") + REWARD_CRYSTAL[q.diff] : "");
        String color = DIFF_COLOR[q.diff];
        return TrialMenus.icon(new class_1799(ICONS[ki]),
                color + "【" + DIFF_NAME[q.diff] + "】" + q.title,
                TrialLang.tr("§7种类：§f") + TrialLang.tr(q.kind)
                        + TrialLang.tr(" §7难度：") + color + DIFF_NAME[q.diff],
                TrialLang.tr("§7目标：") + objective(q.kind, q.target),
                q.kind.equals("轮次")
                        ? TrialLang.tr("§7进度：已抵达第") + q.progress + TrialLang.tr("轮（目标第")
                        + q.target + TrialLang.tr("轮）")
                        : TrialLang.tr("§7进度：") + q.progress + "/" + q.target,
                status, reward);
    }

    /** 领取任务奖励，并把该条任务替换成一条新任务。 */
    private static void claim(class_3222 p, int idx, Quest q) {
        TrialStore store = GeneratedMod.store(p);
        TrialStore.Profile prof = store.profile(p.method_5667());
        // Coins are scaled by the skill multiplier and rounded. Example: diff 1 with multiplier
        // 1.25 gives 70 × 1.25 = 87.5, which rounds to 88.
        int coins = (int) Math.round(REWARD_COINS[q.diff] * TrialSkills.questCoinMult(prof));
        long xp = REWARD_XP[q.diff];
        int cry = REWARD_CRYSTAL[q.diff];
        TrialItems.addCoins(p, coins);
        if (cry > 0) give(p, TrialItems.crystal(cry));
        TrialLevels.addXp(p, xp, TrialLang.tr("任务：") + q.title);
        q.rewarded = 1;
        // Lifetime counter shown in slot 4 of the board.
        prof.questsDone++;
        // The replacement takes the same index, so the board keeps its slot order.
        prof.questData.set(idx, rollReplacement(prof, new Random()));
        store.save();
        GeneratedMod.tell(p, TrialLang.tr("§a[任务] 「") + q.title
                + TrialLang.tr("」已领取：§6金币") + coins
                + TrialLang.tr("§a + §b经验") + xp
                + (cry > 0 ? TrialLang.tr("§a + §3试炼结晶") + cry : "") + TrialLang.tr("。新任务已发布！"));
        p.method_5783(class_3417.field_14709, 0.9F, 1.2F);
    }

    private static void give(class_3222 p, class_1799 stack) {
        // If the insert call reports failure, the stack is passed to method_7328 instead;
        // method_5431 is called afterwards in both cases.
        if (!p.method_31548().method_7394(stack)) p.method_7328(stack, false);
        p.method_31548().method_5431();
    }
}
