/*
 * Keeps a persistent run leaderboard in the shared store. assignName advances the store's run
 * serial and stamps a title-plus-serial name onto the profile; record appends each finished run as
 * a "name|round|kills" string, trimmed to the newest 90; openBoard parses, ranks and renders the
 * top twelve as menu icons. Every change saves the store immediately.
 */
package cn.ixvemex.generated.roguelikearoguelikear;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_3222;
import net.minecraft.class_3417;

/**
 * The run leaderboard. Every run gets a fresh identity — a title from a
 * rotating pool plus a serial number. The board ranks by farthest round,
 * then by kills.
 */
public final class TrialLadder {
    private TrialLadder() {}

    private static final String[] TITLES = {TrialLang.tr("守夜人"), TrialLang.tr("逐暗者"), TrialLang.tr("断刃客"), TrialLang.tr("灰袍行脚"), TrialLang.tr("孤星"), TrialLang.tr("拾荒者"),
        TrialLang.tr("无名之辈"), TrialLang.tr("暗渊旅人"), TrialLang.tr("残阳"), TrialLang.tr("熄灯人"), TrialLang.tr("石阶行者"), TrialLang.tr("余烬"), TrialLang.tr("回声"), TrialLang.tr("提灯人")};

    /** Stamps a fresh run name onto the profile. */
    public static String assignName(TrialStore store, TrialStore.Profile prof) {
        // Negative stored serials are treated as 0, so the first run is serial 1.
        int serial = Math.max(0, store.runSerial) + 1;
        store.runSerial = serial;
        // Titles cycle by serial: serial 3 gives the third title and "03", and serial 15 wraps
        // back to the first title as "·15". %02d only pads, so serial 100 prints "100".
        String name = TITLES[(serial - 1) % TITLES.length] + "·" + String.format("%02d", serial);
        prof.runName = name;
        store.save();
        return name;
    }

    /** Record a finished run into the persistent board. */
    public static void record(TrialStore store, String runName, int round, int kills) {
        if (runName == null || runName.isEmpty()) return;
        // Round is clamped to at least 1 and kills to at least 0 before storing.
        store.ladder.add(runName + "|" + Math.max(1, round) + "|" + Math.max(0, kills));
        // keep only the newest 90 entries
        while (store.ladder.size() > 90) store.ladder.remove(0);
        store.save();
    }

    private static List<Entry> sorted(TrialStore store) {
        List<Entry> out = new ArrayList<>();
        for (String s : store.ladder) {
            String[] p = s.split("\\|");
            // Entries with fewer than three fields are skipped, as are those whose numbers fail to
            // parse on the next line.
            if (p.length < 3) continue;
            try { out.add(new Entry(p[0], Integer.parseInt(p[1]), Integer.parseInt(p[2]))); } catch (NumberFormatException ignored) {}
        }
        // reversed() applies to the whole chain, so ranking is highest round first, then most
        // kills. The sort is stable, so exact ties keep their stored order, oldest first.
        out.sort(Comparator.<Entry>comparingInt(e -> e.round)
            .thenComparingInt(e -> e.kills).reversed());
        return out;
    }

    private record Entry(String name, int round, int kills) {}

    public static void openBoard(class_3222 player) {
        TrialStore store = GeneratedMod.store(player);
        TrialStore.Profile prof = store.profile(player.method_5667());
        List<Entry> board = sorted(store);

        class_1799[] slots = TrialMenus.base();
        slots[4] = TrialMenus.icon(new class_1799(class_1802.field_8360),
            TrialLang.tr("§e§l生涯排行榜"),
            TrialLang.tr("§7每一局都是一位独立的试炼者，以代号上榜。"),
            TrialLang.tr("§7你的本局代号：§d") + (prof.runName.isEmpty() ? TrialLang.tr("（还没开局）") : prof.runName),
            TrialLang.tr("§7上榜条件：§f走得更深、杀得更多。共 ") + store.ladder.size() + TrialLang.tr(" 条记录。"));
        // Twelve slot indexes, 9–17 then 19–21 with 18 skipped, so at most the top twelve runs are
        // shown.
        int[] rows = {9, 10, 11, 12, 13, 14, 15, 16, 17, 19, 20, 21};
        for (int i = 0; i < rows.length && i < board.size(); i++) {
            Entry e = board.get(i);
            // Rank 1 is gold and bold, ranks 2–3 aqua, the rest gray.
            String rank = (i == 0 ? "§6§l" : (i < 3 ? "§b" : "§7")) + "#" + (i + 1) + " §f" + e.name();
            // Names carry the run serial, so the match marks the player's current run rather than
            // an older run with the same title.
            String mark = e.name().equals(prof.runName) ? TrialLang.tr(" §a（你的本局）") : "";
            slots[rows[i]] = TrialMenus.icon(new class_1799(i < 3 ? class_1802.field_8494 : class_1802.field_8407),
                rank + mark,
                TrialLang.tr("§7走到 §d第 ") + e.round() + TrialLang.tr(" 轮"),
                TrialLang.tr("§7击杀 §f") + e.kills() + TrialLang.tr(" §7只试炼怪物"));
        }
        if (board.isEmpty()) {
            slots[13] = TrialMenus.icon(new class_1799(class_1802.field_8077),
                TrialLang.tr("§8榜单还空着"), TrialLang.tr("§7开一局试炼并结算，就会以你的代号上榜。"));
        }
        slots[24] = TrialMenus.icon(new class_1799(class_1802.field_8557),
            TrialLang.tr("§f刷新榜单"), TrialLang.tr("§7查看最新排名。"));
        slots[26] = TrialMenus.icon(new class_1799(class_1802.field_8077), TrialLang.tr("§7关闭"), " ");

        TrialMenus.open(player, TrialLang.tr("生涯排行榜（每局一位试炼者）"), slots,
            Set.of(4,9,10,11,12,13,14,15,16,17,19,20,21,24,26),
            (p, sync, idx, type) -> {
                if (idx == 26) { p.method_7346(); return; }
                // Slots 24 and 4 rebuild the whole menu by calling openBoard again, which re-reads
                // the store for fresh rankings.
                if (idx == 24 || idx == 4) { p.method_5783(class_3417.field_15015.comp_349(), 0.6f, 1.3f); openBoard(p); }
            });
        player.method_5783(class_3417.field_17481, 0.7f, 1.4f);
    }
}
