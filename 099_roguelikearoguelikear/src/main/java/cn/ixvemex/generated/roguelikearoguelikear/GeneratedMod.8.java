package cn.ixvemex.generated.roguelikearoguelikear;

import java.util.HashSet;
import java.util.Set;

import net.fabricmc.api.ModInitializer;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3414;
import net.minecraft.class_3417;

// This file shows only part of the class GeneratedMod. The part here builds the
// tavern and trade menus and handles the clicks inside them. It uses this member,
// which is declared elsewhere in the class:
//   public static void tell(class_3222 p, String msg)
public final class GeneratedMod implements ModInitializer {

    private static void openTavern(class_3222 player, TrialRun run) {
        class_1799[] slots = TrialMenus.base();
        slots[0] = TrialMenus.icon(new class_1799(class_1802.field_8894), TrialLang.tr("§c烈酒：力量I 2分钟"), TrialLang.tr("§7价格 65 金币"));
        slots[1] = TrialMenus.icon(new class_1799(class_1802.field_8601), TrialLang.tr("§a药剂：再生II 30秒"), TrialLang.tr("§7价格 50 金币"));
        slots[2] = TrialMenus.icon(new class_1799(class_1802.field_8479), TrialLang.tr("§f糖块：速度I 2分钟"), TrialLang.tr("§7价格 40 金币"));
        slots[3] = TrialMenus.icon(new class_1799(class_1802.field_8675), TrialLang.tr("§b硬壳：抗性I 1分钟"), TrialLang.tr("§7价格 65 金币"));
        slots[4] = TrialMenus.icon(new class_1799(class_1802.field_8597), TrialLang.tr("§d金果：伤害吸收II"), TrialLang.tr("§7价格 75 金币"));
        slots[5] = TrialMenus.icon(new class_1799(class_1802.field_8423), TrialLang.tr("§6饱食：立即回满饥饿"), TrialLang.tr("§7价格 30 金币"));
        slots[6] = TrialMenus.icon(new class_1799(class_1802.field_8335), TrialLang.tr("§e急迫：挖掘+手速I 2分钟"), TrialLang.tr("§7价格 55 金币"));
        slots[7] = TrialMenus.icon(new class_1799(class_1802.field_8135), TrialLang.tr("§6火盔：火焰免疫 3分钟"), TrialLang.tr("§7价格 70 金币"));
        slots[8] = TrialMenus.icon(new class_1799(class_1802.field_8449), TrialLang.tr("§9夜视：黑暗中看得清 3分钟"), TrialLang.tr("§7价格 45 金币"));
        // 整局增益 + 隐藏酒
        slots[18] = TrialMenus.icon(new class_1799(class_1802.field_8574), TrialLang.tr("§5高级烈酒：力量II 2分钟"), TrialLang.tr("§7价格 150 金币"), TrialLang.tr("§8老酒鬼的私藏，比烈酒劲得多"));
        slots[20] = TrialMenus.icon(new class_1799(class_1802.field_8711), TrialLang.tr("§9幻影之酿：隐身 90秒"), TrialLang.tr("§7价格 115 金币"), TrialLang.tr("§8怪看不见你，但别撞脸上去"));
        slots[22] = TrialMenus.icon(new class_1799(class_1802.field_8071), TrialLang.tr("§6全套套餐（烈酒+药剂+糖块）"), TrialLang.tr("§7价格 140 金币"), TrialLang.tr("§7一次买齐最常见的三样，比单点省 15"));
        slots[10] = TrialMenus.icon(new class_1799(class_1802.field_8183), TrialLang.tr("§c§l烈焰之魂 · 整局"), TrialLang.tr("§7力量II 喝一次顶一小时"), TrialLang.tr("§6价格 780 金币"), TrialLang.tr("§8酒馆压箱底的烈酒，壮士干了这杯"));
        slots[12] = TrialMenus.icon(new class_1799(class_1802.field_8255), TrialLang.tr("§9§l铁壁之魂 · 整局"), TrialLang.tr("§7抗性II 喝一次顶一小时"), TrialLang.tr("§6价格 1000 金币"), TrialLang.tr("§8深渊里最贵的保险"));
        slots[14] = TrialMenus.icon(new class_1799(class_1802.field_8153), TrialLang.tr("§b§l疾风之魂 · 整局"), TrialLang.tr("§7速度II+跳跃提升 喝一次顶一小时"), TrialLang.tr("§6价格 570 金币"), TrialLang.tr("§8跑得快，命就长"));
        slots[16] = TrialMenus.icon(new class_1799(class_1802.field_8070), TrialLang.tr("§d§l回春之魂 · 整局"), TrialLang.tr("§7生命恢复II 喝一次顶一小时"), TrialLang.tr("§6价格 880 金币"), TrialLang.tr("§8伤口在酒里慢慢愈合"));
        slots[24] = TrialMenus.icon(new class_1799(class_1802.field_8367), TrialLang.tr("§5—— 整局增益 ————"), TrialLang.tr("§7下面四种喝一次管一整局（约60分钟），"), TrialLang.tr("§7价格也配得上这份底气。"));
        slots[26] = TrialMenus.icon(new class_1799(class_1802.field_8397), TrialLang.tr("§6余额："), TrialLang.tr("§7点击查看当前金币"));

        // Only these slots react to clicks; slot 24 is just an info icon and is handled before any
        // price lookup.
        var btns = Set.of(0, 1, 2, 3, 4, 5, 6, 7, 8, 10, 12, 14, 16, 18, 20, 22, 24, 26);
        TrialMenus.open(player, TrialLang.tr("营地酒馆（金币消耗）"), slots, btns, (clicker, currentRun, slot, clickType) -> {
            if (slot == 26) {
                tell(clicker, TrialLang.tr("§6试炼金币：§r") + TrialItems.countCoins(clicker) + TrialLang.tr(" 枚。"));
                return;
            }
            if (slot == 24) {
                // This list repeats the prices in the cost switch for slots 10, 14, 16 and 12;
                // change both together.
                tell(clicker, TrialLang.tr("§5整局增益§7：喝一次管一整局，力量 780 / 疾风 570 / 回春 880 / 铁壁 1000 金币。"));
                return;
            }
            int cost = switch (slot) {
                case 0 -> 65;
                case 1 -> 50;
                case 2 -> 40;
                case 3 -> 65;
                case 4 -> 75;
                case 5 -> 30;
                case 6 -> 55;
                case 7 -> 70;
                case 8 -> 45;
                case 10 -> 780;
                case 12 -> 1000;
                case 14 -> 570;
                case 16 -> 880;
                case 18 -> 150;
                case 20 -> 115;
                case 22 -> 140;
                // The default price matches slot 22, the bundle, and the default effect branch
                // below also applies the bundle, so the two switches must keep the same slot keys.
                default -> 140;
            };
            // Coins are taken before any effect is applied; if spending fails the click ends with
            // no effect and no charge.
            if (!TrialItems.spendCoins(clicker, cost)) {
                tell(clicker, TrialLang.tr("§c金币不足（需 ") + cost + "）。");
                return;
            }
            switch (slot) {
                // Durations are in ticks: 2400 is 2 minutes and 600 is 30 seconds, matching the
                // labels on slots 0 and 1; amplifier 0 is level I.
                case 0 -> clicker.method_6092(new class_1293(class_1294.field_5910, 2400, 0));
                case 1 -> clicker.method_6092(new class_1293(class_1294.field_5924, 600, 1));
                case 2 -> clicker.method_6092(new class_1293(class_1294.field_5904, 2400, 0));
                case 3 -> clicker.method_6092(new class_1293(class_1294.field_5907, 1200, 0));
                case 4 -> clicker.method_6092(new class_1293(class_1294.field_5898, 4800, 1));
                // A 60-tick effect at amplifier 8 tops up hunger quickly, standing in for "refill
                // hunger at once".
                case 5 -> clicker.method_6092(new class_1293(class_1294.field_5922, 60, 8));
                case 6 -> clicker.method_6092(new class_1293(class_1294.field_5917, 2400, 0));
                case 7 -> clicker.method_6092(new class_1293(class_1294.field_5918, 3600, 0));
                case 8 -> clicker.method_6092(new class_1293(class_1294.field_5925, 3600, 0));
                // 72000 ticks at 20 ticks per second is one hour, the "whole run" duration in the
                // labels; amplifier 1 is level II.
                case 10 -> clicker.method_6092(new class_1293(class_1294.field_5910, 72000, 1));
                case 12 -> clicker.method_6092(new class_1293(class_1294.field_5907, 72000, 1));
                case 14 -> {
                    clicker.method_6092(new class_1293(class_1294.field_5904, 72000, 1));
                    clicker.method_6092(new class_1293(class_1294.field_5913, 72000, 1));
                }
                case 16 -> clicker.method_6092(new class_1293(class_1294.field_5924, 72000, 1));
                case 18 -> clicker.method_6092(new class_1293(class_1294.field_5910, 2400, 1));
                case 20 -> clicker.method_6092(new class_1293(class_1294.field_5905, 1800, 0));
                // Reached only by slot 22, since slots 24 and 26 return earlier; gives the same
                // three effects as slots 0, 1 and 2, which cost 155 bought separately against 140
                // here.
                default -> {
                    clicker.method_6092(new class_1293(class_1294.field_5910, 2400, 0));
                    clicker.method_6092(new class_1293(class_1294.field_5924, 600, 1));
                    clicker.method_6092(new class_1293(class_1294.field_5904, 2400, 0));
                }
            }
            clicker.method_5783(class_3417.field_19149, 0.8f, 1.0f);
            tell(clicker, TrialLang.tr("§a酒馆老板递上了你的点单。§r剩余金币 ") + TrialItems.countCoins(clicker) + "。");
        });
    }

    private static void openTrade(class_3222 player, TrialRun run) {
        class_3218 trial = player.method_51469();
        // The shop state is ensured for this world before its shelves, timer or backpack flag are
        // read to build the icons.
        TrialShop.ensure(trial);

        class_1799[] slots = TrialMenus.base();
        slots[0] = TrialMenus.icon(new class_1799(class_1802.field_8674), TrialLang.tr("§e商店规则"),
                TrialLang.tr("§7货架上的货是定时定好的：买走一份少一份，"),
                TrialLang.tr("§7每 4 分钟整架换一批新货（装备也会换新）。"),
                TrialLang.tr("§7花 120 金币可以立刻换一批新货。"),
                TrialLang.tr("§7货架上：第一排 9-15 是补给品，第二排是装备货。"),
                TrialShop.hasBackpacks() ? TrialLang.tr("§6今天有背包上架：小/中/大/末影，越大的越贵。") : TrialLang.tr("§8未检测到「实用背包」模组，背包不下架。"));
        // 两排货架摆上当前的货
        for (int i = 0; i < 15; i++) {
            // Fifteen shelf entries fill menu slots 9–17 for indices 0–8, then 18–23 for indices
            // 9–14; slots 24–26 stay free for the restock, timer and balance icons.
            int slot = i < 9 ? 9 + i : 18 + (i - 9);
            slots[slot] = TrialShop.display(trial, i);
        }
        slots[24] = TrialMenus.icon(new class_1799(class_1802.field_17525), TrialLang.tr("§6立即补货 — 120金币"), TrialLang.tr("§7不等时间，立刻整架换一批新货"));
        slots[25] = TrialMenus.icon(new class_1799(class_1802.field_8557), TrialLang.tr("§f距下次补货："), "§7" + TrialShop.refreshIn(trial) + TrialLang.tr(" 秒"));
        slots[26] = TrialMenus.icon(new class_1799(class_1802.field_8397), TrialLang.tr("§6余额"), TrialLang.tr("§7点击查看当前金币"));

        // The same slot mapping as above, kept as a set so the click handler can tell shelf slots
        // from the control slots.
        var shelf = new HashSet<Integer>();
        for (int i = 0; i < 15; i++) {
            shelf.add(i < 9 ? 9 + i : 18 + (i - 9));
        }
        var btns = new HashSet<Integer>(shelf);
        // Slots 0 and 17 accept clicks but do nothing on their own; they fall through to the hint
        // message at the end.
        btns.addAll(Set.of(0, 17, 24, 25, 26));
        TrialMenus.open(player, TrialLang.tr("营地商店（金币·定时补货）"), slots, btns, (clicker, currentRun, slot, clickType) -> {
            // The world is read from the clicker and ensured again, since the handler runs later
            // than the menu was built.
            class_3218 world = clicker.method_51469();
            TrialShop.ensure(world);
            if (slot == 26) {
                tell(clicker, TrialLang.tr("§6试炼金币：§r") + TrialItems.countCoins(clicker) + TrialLang.tr(" 枚。"));
                return;
            }
            if (slot == 25) {
                tell(clicker, TrialLang.tr("§f距下次补货还有 §a") + TrialShop.refreshIn(world) + TrialLang.tr(" §f秒。"));
                return;
            }
            if (slot == 24) {
                // The 120-coin restock price also appears in the rule text and the slot 24 icon;
                // keep them in step.
                if (!TrialItems.spendCoins(clicker, 120)) {
                    tell(clicker, TrialLang.tr("§c金币不足（需 120）。"));
                    return;
                }
                TrialShop.forceRefresh(world);
                tell(clicker, TrialLang.tr("§a商人收起旧货架，摆上了全新一批货！§7重新打开商店即可查看。"));
                clicker.method_5783((class_3414) class_3417.field_14725.comp_349(), 1.0f, 1.0f);
                // The menu is closed and rebuilt after a change so the shelves, prices and timer
                // reflect the new shop state.
                clicker.method_7346();
                openTrade(clicker, currentRun);
                return;
            }
            if (shelf.contains(slot)) {
                // Inverse of the shelf layout: menu slots 9–17 give shelf indices 0–8 and slots
                // 18–23 give 9–14, so slot 20 buys index 11.
                int idx = slot < 18 ? slot - 9 : 9 + (slot - 18);
                // A non-null result is an error message for the player; null means the purchase
                // went through.
                String err = TrialShop.buy(clicker, idx, world);
                if (err != null) {
                    tell(clicker, err);
                    return;
                }
                tell(clicker, TrialLang.tr("§a成交！剩余金币 ") + TrialItems.countCoins(clicker) + TrialLang.tr("，距下次补货 ") + TrialShop.refreshIn(world) + TrialLang.tr(" 秒。"));
                clicker.method_5783(class_3417.field_15197, 0.8f, 1.2f);
                // 重新打开商店刷新货价与剩余
                clicker.method_7346();
                openTrade(clicker, currentRun);
                return;
            }
            tell(clicker, TrialLang.tr("§7点两排货架格购买商品。"));
        });
    }
}
