/*
 * Builds a one-screen character sheet for a server player and shows it as a grid of item icons
 * through TrialMenus. Live attribute values, the current run from TrialRun and the stored profile
 * from GeneratedMod's store are read once on each open and baked into icon labels, so the panel
 * does not update while it stays open. Clicks on cells 19, 20 and 22 close the panel and open the
 * ladder, quest or skill-tree screen, cell 26 just closes it, and cell 21 changes the auto-salvage
 * tier in place.
 */
package cn.ixvemex.generated.roguelikearoguelikear;

import java.util.Set;

import net.minecraft.class_1304;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_5134;

/** P 面板：一眼看清角色的一切——属性、战绩、当前穿戴。 */
public final class TrialPanel {
    /**
     * Every value shown is captured when this runs, so reopening the panel is the only way to see
     * changed numbers.
     */
    public static void open(class_3222 player) {
        var run = TrialRun.get(player);
        var profile = GeneratedMod.store(player).profile(player.method_5667());
        double maxHp = player.method_5996(class_5134.field_23716).method_6194();
        double atk = player.method_5996(class_5134.field_23721).method_6194();
        double arm = player.method_5996(class_5134.field_23724).method_6194();
        double tough = player.method_5996(class_5134.field_23725).method_6194();
        double spd = player.method_5996(class_5134.field_23719).method_6194();
        double aspd = player.method_5996(class_5134.field_23723).method_6194();
        // The run object is used even when no run is active, so enhance level and kills still
        // print and only the round, room and "in effect" wording depend on this flag.
        boolean inRun = run.active;

        class_1799[] slots = TrialMenus.base();
        slots[0] = TrialMenus.icon(new class_1799(class_1802.field_8448), TrialLang.tr("§d§l玩家面板"),
                TrialLang.tr("§7实时属性 · 战绩 · 当前穿戴"), TrialLang.tr("§7按 §dP 键§r 随时打开（试炼中也可用）"));
        // An empty class string picks a different icon and the "unassigned" label; any other value
        // is passed through the translator as a key.
        slots[1] = TrialMenus.icon(new class_1799(profile.cls.isEmpty() ? class_1802.field_8077 : class_1802.field_8687),
                TrialLang.tr("§a职业：") + (profile.cls.isEmpty() ? TrialLang.tr("未定职") : TrialLang.tr(profile.cls)),
                TrialLang.tr("§7强化等级：") + run.enhance + (inRun ? TrialLang.tr("（本局生效）") : TrialLang.tr("（未开局）")), TrialLang.tr("§7技能：战斗中按 §dR 键§r 释放"));
        // Both numbers are rounded with no decimals, so a current health of 17.6 with a maximum of
        // 20 reads "18 / 20".
        slots[2] = TrialMenus.icon(new class_1799(class_1802.field_8463), TrialLang.tr("§c生命 ") + String.format("%.0f", player.method_6032()) + " / " + String.format("%.0f", maxHp),
                TrialLang.tr("§7含职业被动、强化与装备词缀加成"));
        slots[3] = TrialMenus.icon(new class_1799(class_1802.field_8371), TrialLang.tr("§6攻击力 ") + String.format("%.1f", atk), TrialLang.tr("§7武器基础伤害 + 词缀 + 职业被动之和"));
        slots[4] = TrialMenus.icon(new class_1799(class_1802.field_8523), TrialLang.tr("§9护甲 ") + String.format("%.0f", arm) + TrialLang.tr(" §7韧性 ") + String.format("%.0f", tough), TrialLang.tr("§7护甲减免大部分物理伤害"));
        // 原版基础移速为 0.1，乘 1000 即以 100% 为基准
        slots[5] = TrialMenus.icon(new class_1799(class_1802.field_8153), TrialLang.tr("§b移动速度 ") + String.format("%.0f", spd * 1000) + "%", TrialLang.tr("§7以原版行走速度 100% 为基准"));
        slots[6] = TrialMenus.icon(new class_1799(class_1802.field_8557), TrialLang.tr("§e攻速 ") + String.format("%.1f", aspd) + TrialLang.tr(" 次/秒"), TrialLang.tr("§7原版徒手基准为 4.0"));
        slots[7] = TrialMenus.icon(new class_1799(class_1802.field_8397), TrialLang.tr("§6试炼金币：") + TrialItems.countCoins(player),
                TrialLang.tr("§3试炼结晶：") + TrialItems.countCrystals(player), TrialLang.tr("§7商店交易与图鉴解锁的两种货币"));

        // The room count is always printed out of a fixed 9, whatever the run's actual layout.
        slots[8] = TrialMenus.icon(new class_1799(class_1802.field_8687), TrialLang.tr("§d战绩"),
                TrialLang.tr("§7本局：") + (inRun ? TrialLang.tr("第") + run.round + TrialLang.tr("轮 房间") + run.room + "/9" : TrialLang.tr("未开局")) + TrialLang.tr(" · 击杀 ") + run.kills,
                TrialLang.tr("§7历史：最深第 ") + profile.bestRound + TrialLang.tr(" 轮 · 最多击杀 ") + profile.bestKills,
                TrialLang.tr("§7套装图鉴收藏：") + profile.codex.size() + TrialLang.tr(" 件"));

        slots[16] = TrialMenus.icon(new class_1799(class_1802.field_8287),
                TrialLang.tr("§a等级：") + profile.level, "§7" + TrialLevels.progressText(profile),
                TrialLang.tr("§7打怪、清房、做任务都会给经验；升级自动加生命与攻击"));
        slots[17] = TrialMenus.icon(new class_1799(class_1802.field_8183), TrialLang.tr("§b技能点：") + profile.skillPoints,
                TrialLang.tr("§7已点亮节点：") + profile.treeNodes.size() + TrialLang.tr(" 个（共 28 节点）"), TrialLang.tr("§7每升 4 级获得 1 技能点，可在技能树解锁强化"));

        slots[18] = TrialMenus.icon(new class_1799(class_1802.field_8360), TrialLang.tr("§9生涯档案"),
                TrialLang.tr("§7历局：") + profile.totalRuns + TrialLang.tr(" · 击杀：") + profile.totalKills + TrialLang.tr(" · 阵亡：") + profile.totalDeaths,
                TrialLang.tr("§7最深第 §d") + profile.bestRound + TrialLang.tr(" §7轮 · 最多击杀 §f") + profile.bestKills,
                TrialLang.tr("§7赌盘战绩：") + profile.gambles + TrialLang.tr(" 局 / 赢 ") + profile.gambleWins + TrialLang.tr(" / 单赢峰值 §6") + profile.gambleBest);

        slots[19] = TrialMenus.icon(new class_1799(class_1802.field_8862), TrialLang.tr("§e生涯排行榜"),
                TrialLang.tr("§7每一局都是一位独立的试炼者，以代号上榜"),
                TrialLang.tr("§7本局代号：") + (profile.runName.isEmpty() ? TrialLang.tr("（还没开局）") : profile.runName),
                TrialLang.tr("§7点开看看谁走得更深"));
        // The clamp keeps the name index in 0..3 even if a stored value is out of range, so a
        // value of 5 still shows the third tier. The ternary only reaches it when the value is
        // above zero.
        slots[21] = TrialMenus.icon(new class_1799(class_1802.field_8239),
                profile.autoSalvage > 0 ? TrialLang.tr("§a自动拾取筛选：开启（") + SALVAGE_NAME[Math.max(0, Math.min(3, profile.autoSalvage))] + TrialLang.tr("及以下自动换金币）")
                        : TrialLang.tr("§7自动拾取筛选：关闭"),
                TrialLang.tr("§7点击切换：关闭→白→精良→暗影→关闭"),
                TrialLang.tr("§7低于档位的掉落装备直接按收购价折成金币"),
                TrialLang.tr("§8战斗战利品自动收进背包，不用追着捡"));
        // Cells 10 to 15 mirror the six equipment slots. Empty ones get a placeholder icon from
        // orPlaceholder so the cell is never blank.
        slots[10] = TrialMenus.icon(orPlaceholder(player.method_6118(class_1304.field_6169)), TrialLang.tr("§7头盔"), TrialLang.tr("§8头顶装备"));
        slots[11] = TrialMenus.icon(orPlaceholder(player.method_6118(class_1304.field_6174)), TrialLang.tr("§7胸甲"), TrialLang.tr("§8上身装备"));
        slots[12] = TrialMenus.icon(orPlaceholder(player.method_6118(class_1304.field_6172)), TrialLang.tr("§7护腿"), TrialLang.tr("§8腿部装备"));
        slots[13] = TrialMenus.icon(orPlaceholder(player.method_6118(class_1304.field_6166)), TrialLang.tr("§7战靴"), TrialLang.tr("§8脚部装备"));
        slots[14] = TrialMenus.icon(orPlaceholder(player.method_6118(class_1304.field_6173)), TrialLang.tr("§7主手武器"), TrialLang.tr("§8当前手持"));
        slots[15] = TrialMenus.icon(orPlaceholder(player.method_6118(class_1304.field_6171)), TrialLang.tr("§7副手"), TrialLang.tr("§8盾牌、护符等"));
        slots[20] = TrialMenus.icon(new class_1799(class_1802.field_8674), TrialLang.tr("§e任务面板"), TrialLang.tr("§7查看随机任务进度与奖励"));
        slots[22] = TrialMenus.icon(new class_1799(class_1802.field_8183), TrialLang.tr("§b技能树"), TrialLang.tr("§7用技能点点亮节点强化自己"));
        slots[26] = TrialMenus.icon(new class_1799(class_1802.field_8077), TrialLang.tr("§7关闭面板"), TrialLang.tr("§7按 Esc 也可以"));
        // The callback looks the profile up again through the clicking player v instead of reusing
        // the captured one. For cells 19, 20 and 22 the panel is closed before the next screen
        // opens, so the two menus never overlap.
        TrialMenus.open(player, TrialLang.tr("玩家面板"), slots, Set.of(18, 19, 20, 21, 22, 26), (v, state, slot, button) -> {
            if (slot == 26) {
                v.method_7346();
            } else if (slot == 19) {
                v.method_7346(); TrialLadder.openBoard(v);
            } else if (slot == 20) {
                v.method_7346(); TrialQuests.openBoard(v);
            } else if (slot == 21) {
                // This branch leaves the panel open. The new tier is reported by chat message, not
                // by redrawing cell 21.
                cycleAutoSalvage(v, GeneratedMod.store(v).profile(v.method_5667()));
            } else if (slot == 22) {
                v.method_7346(); TrialSkills.openTree(v);
            }
        });
        // The sound plays after the menu opens, at volume 0.7 and a raised pitch of 1.4.
        player.method_5783(class_3417.field_17481, 0.7F, 1.4F);
    }

    /**
     * These labels are translated once when the class loads, unlike the other labels, which are
     * translated on every open. Index 0 matches the "off" setting.
     */
    private static final String[] SALVAGE_NAME = {TrialLang.tr("关闭"), TrialLang.tr("白色"), TrialLang.tr("精良"), TrialLang.tr("暗影")};

    /**
     * The tier steps through 0, 1, 2, 3 and wraps back to 0, so 3 + 1 = 4 becomes 4 % 4 = 0 (off).
     * The store is saved right away so the choice outlives the session before the player is told.
     */
    private static void cycleAutoSalvage(class_3222 player, TrialStore.Profile profile) {
        profile.autoSalvage = (profile.autoSalvage + 1) % 4;
        GeneratedMod.store(player).save();
        GeneratedMod.tell(player, profile.autoSalvage == 0
                ? TrialLang.tr("§e自动拾取筛选已关闭：所有掉落照常落进背包。")
                : TrialLang.tr("§a自动拾取筛选已开启：§f") + SALVAGE_NAME[profile.autoSalvage] + TrialLang.tr("§a品质及以下的掉落装备直接折算成金币。"));
    }

    /**
     * Returns a placeholder item for an empty slot. Otherwise it returns the result of method_7972
     * on the worn stack rather than the stack itself.
     */
    private static class_1799 orPlaceholder(class_1799 stack) {
        return stack.method_7960() ? new class_1799(class_1802.field_8871) : stack.method_7972();
    }
}
