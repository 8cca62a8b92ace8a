package cn.ixvemex.generated.roguelikearoguelikear;
import java.util.Set;

import net.fabricmc.api.ModInitializer;
import net.minecraft.class_1297;
import net.minecraft.class_1542;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;

public final class GeneratedMod implements ModInitializer {
    // 自动拾取筛选档位名称，下标即 TrialStore.Profile.autoSalvage：
    // 0=关闭，1..3=白色/精良/暗影（该品质及以下的掉落装备直接折算成金币）。
    private static final String[] SALVAGE_NAME = {TrialLang.tr("关闭"), TrialLang.tr("白色"), TrialLang.tr("精良"), TrialLang.tr("暗影")};

    private static void spawn(class_3218 w, class_1297 at, class_1799 stack) {
        // Spawns the item entity 0.4 above the target's position.
        class_1542 it = new class_1542(w, at.method_23317(), at.method_23318() + 0.4, at.method_23321(),
                stack);
        // Sets a 20-tick pickup delay, about one second at the standard 20 ticks per second, so
        // the drop can't be picked up the instant it appears.
        it.method_6982(20);
        w.method_8649(it);
    }

    /**
     * Builds the lobby menu from the current run and profile state. The labels are fixed when it
     * opens, so values such as coins or the salvage level only refresh when it is reopened.
     */
    private static void openCampMenu(class_3222 player, TrialRun run, TrialStore store) {
        // One profile per player UUID; the class, skill points, quest count, salvage level and run
        // name shown below all come from it.
        TrialStore.Profile profile = store.profile(player.method_5667());
        class_1799[] slots = TrialMenus.base();
        slots[0] = TrialMenus.icon(new class_1799(class_1802.field_8448),
                TrialLang.tr("§d玩家面板"), TrialLang.tr("§7生命/攻击/护甲/攻速/金币/战绩/当前穿戴一览"), TrialLang.tr("§7试炼中也可随时按 §dP 键§r 打开"));
        slots[1] = TrialMenus.icon(new class_1799(class_1802.field_8371),
                TrialLang.tr("§d开始 / 继续试炼"),
                TrialLang.tr("§7本局进度：") + (run.active ? TrialLang.tr("第") + run.round + TrialLang.tr("轮 房间") + run.room + "/9"
                                : TrialLang.tr("未开始")),
                TrialLang.tr("§7职业：") + (profile.cls.isEmpty() ? TrialLang.tr("未定职（先到讲台选）") : profile.cls));
        slots[2] = TrialMenus.icon(new class_1799(class_1802.field_8397),
                TrialLang.tr("§6钱包：") + TrialItems.countCoins(player) + TrialLang.tr(" 金币"),
                TrialLang.tr("§7打怪、清房、卖货自动入账，不占背包"),
                TrialLang.tr("§3试炼结晶：") + TrialItems.countCrystals(player) + TrialLang.tr("（背包内）"));
        slots[3] = TrialMenus.icon(new class_1799(class_1802.field_8687),
                TrialLang.tr("§a营地商店（买）"), TrialLang.tr("§7金币→补给、武器与材料"));
        slots[5] = TrialMenus.icon(new class_1799(class_1802.field_8529),
                TrialLang.tr("§3图鉴与局外解锁"), TrialLang.tr("§7用试炼结晶永久解锁掉落池/套装池"));
        slots[7] = TrialMenus.icon(new class_1799(class_1802.field_20417),
                TrialLang.tr("§d营地酒馆"), TrialLang.tr("§7金币购买临时增益：力量/再生/速度等"));
        slots[8] = TrialMenus.icon(new class_1799(class_1802.field_8137),
                run.active ? TrialLang.tr("§c结束并结算本局") : TrialLang.tr("§7本局结算"),
                TrialLang.tr("§7回到大厅，统计金币与结晶；结算后可回讲台改选职业"));
        slots[11] = TrialMenus.icon(new class_1799(class_1802.field_8183), TrialLang.tr("§b技能树"),
                TrialLang.tr("§7用升级获得的技能点点亮节点：攻击/生命/冷却/幸运等"),
                TrialLang.tr("§7当前技能点：") + profile.skillPoints, TrialLang.tr("§7试炼中也可按 §dP 键§r 在面板里打开"));
        slots[13] = TrialMenus.icon(new class_1799(class_1802.field_8674),
                TrialLang.tr("§e任务面板"), TrialLang.tr("§7随机任务（击杀/精英/Boss/清房/轮次），难度越高奖励越厚"), TrialLang.tr("§7历史完成：") + profile.questsDone + TrialLang.tr(" 个"));
        slots[9] = TrialMenus.icon(new class_1799(class_1802.field_23842), TrialLang.tr("§5祭献台（灭魂祭坛）"),
                TrialLang.tr("§7献祭装备换§d灭魂值§r（跨局保留），"), TrialLang.tr("§7再花灭魂换本局增益/装备/技能点。"), TrialLang.tr("§7大厅西侧黑石圣坛也可以直接右键打开"));
        slots[15] = TrialMenus.icon(new class_1799(class_1802.field_8606), TrialLang.tr("§d宠物小屋"),
                TrialLang.tr("§7领养一只随从宠物：跟随战斗、打怪升级、"), TrialLang.tr("§7倒下免费复活；宠物等级给主人小额加成"), TrialLang.tr("§7大厅东南干草窝也可以直接右键打开"));
        slots[10] = TrialMenus.icon(new class_1799(class_1802.field_8849), TrialLang.tr("§6命运赌盘"),
                TrialLang.tr("§7押金下桌搏翻倍：输赢自负，期望略亏"), TrialLang.tr("§7大厅东北角也可以直接右键赌盅"));
        slots[12] = TrialMenus.icon(new class_1799(class_1802.field_8638), TrialLang.tr("§c炼药锅"),
                TrialLang.tr("§7用干粮+金币合成小红瓶/大红瓶"), TrialLang.tr("§7大厅西南酒馆的炼药锅也可以直接右键打开"));
        slots[16] = TrialMenus.icon(new class_1799(class_1802.field_8239),
                profile.autoSalvage > 0
                        ? TrialLang.tr("§a自动拾取筛选：开启（") + SALVAGE_NAME[Math.max(0, Math.min(3, profile.autoSalvage))]
                                + TrialLang.tr("及以下自动换金币）")
                        : TrialLang.tr("§7自动拾取筛选：关闭"),
                TrialLang.tr("§7点击切换档位：关闭→白装→精良→暗影→关闭"),
                TrialLang.tr("§7开启后：该品质及以下的掉落装备直接折算成金币"),
                TrialLang.tr("§7另外低于本局档位的装备默认自动折算金币"),
                TrialLang.tr("§8战斗战利品现在全部自动收进背包，不用追着捡"));
        slots[19] = TrialMenus.icon(new class_1799(class_1802.field_8360), TrialLang.tr("§e生涯排行榜"),
                TrialLang.tr("§7每一局都是一位独立的“试炼者”，"), TrialLang.tr("§7以自己的代号上榜，比谁走得更深"),
                TrialLang.tr("§7本局代号：")
                        + (profile.runName.isEmpty() ? TrialLang.tr("（还没开局）") : profile.runName));
        TrialMenus.open(player, TrialLang.tr("起点石碑·试炼大厅"), slots,
                Set.of(0, 1, 2, 3, 5, 7, 8, 9, 10, 11, 12, 13, 15, 16, 19),
                (clicker, current, slot, button) -> {
                    // Slots 0 and 2 return early without closing the menu. Slot 0 hands off to the
                    // player panel, and slot 2 only prints the wallet balance.
                    if (slot == 0) {
                        TrialPanel.open(clicker);
                        return;
                    }
                    if (slot == 2) {
                        tell(clicker, TrialLang.tr("§6线上钱包：") + TrialItems.countCoins(clicker)
                                + TrialLang.tr(" 金币 §7（打怪/清房/卖货自动入账）"));
                        return;
                    }
                    if (slot == 1) {
                        // The menu is closed before starting the run so the camp screen doesn't
                        // stay open over the trial.
                        clicker.method_7346();
                        beginRun(clicker, store);
                    } else if (slot == 3) {
                        openTrade(clicker, current);
                    } else if (slot == 5) {
                        openCodex(clicker, current, store);
                    } else if (slot == 7) {
                        openTavern(clicker, current);
                    } else if (slot == 8 && current.active) {
                        clicker.method_7346();
                        finishRun(clicker, store);
                    } else if (slot == 9) {
                        TrialSacrifice.openMenu(clicker);
                    } else if (slot == 10) {
                        clicker.method_7346();
                        openGamble(clicker, current);
                    } else if (slot == 11) {
                        TrialSkills.openTree(clicker);
                    } else if (slot == 12) {
                        clicker.method_7346();
                        openBrewMenu(clicker, current);
                    } else if (slot == 13) {
                        TrialQuests.openBoard(clicker);
                    } else if (slot == 15) {
                        TrialPets.openMenu(clicker);
                    } else if (slot == 16) {
                        // Reads the profile again for the clicker rather than reusing the one
                        // captured when the menu was built.
                        cycleAutoSalvage(clicker, store.profile(clicker.method_5667()));
                    } else if (slot == 19) {
                        clicker.method_7346();
                        TrialLadder.openBoard(clicker);
                    }
                });
    }

    // 自动拾取筛选档位循环：每点一次推进一档，过了最高档回到关闭。
    private static void cycleAutoSalvage(class_3222 player, TrialStore.Profile profile) {
        // Wraps 0→1→2→3→0, so autoSalvage stays a valid SALVAGE_NAME index; e.g. 3 + 1 = 4, and 4
        // % 4 = 0 turns it off.
        profile.autoSalvage = (profile.autoSalvage + 1) % 4;
        // Persists the store right after the change, so the new level is kept without waiting for
        // another save.
        store(player).save();
        tell(player, profile.autoSalvage == 0
                ? TrialLang.tr("§e自动拾取筛选已关闭：所有掉落照常落进背包。")
                : TrialLang.tr("§a自动拾取筛选已开启：§f") + SALVAGE_NAME[profile.autoSalvage]
                        + TrialLang.tr("§a品质及以下的掉落装备直接折算成金币")
                        + TrialLang.tr("（按收购价折算，不亏）。§7另外，低于本局档位的装备现在默认自动折算金币，不用手动开。"));
        // The sound plays after the message, at volume 0.7 and pitch 1.2, to confirm the toggle.
        player.method_5783(class_3417.field_15015.comp_349(), 0.7f, 1.2f);
    }
}
