package cn.ixvemex.generated.roguelikearoguelikear;
import java.util.Random;
import java.util.Set;

import net.fabricmc.api.ModInitializer;
import net.minecraft.class_1263;
import net.minecraft.class_1661;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_3222;
import net.minecraft.class_3414;
import net.minecraft.class_3417;

public final class GeneratedMod implements ModInitializer {

    private static void openClassHall(class_3222 player, TrialRun run, TrialStore store) {
        TrialStore.Profile prof = store.profile(player.method_5667());
        class_1799[] slots = TrialMenus.base();
        // 七张职业卡片放在第一排
        for (int i = 0; i < 7; i++) slots[1 + i] = TrialClasses.card(i);
        slots[8] = TrialClasses.card(7); // 无职业者

        // If the profile has no class or an empty one, a placeholder label is shown. This value is
        // captured once when the menu opens, so the slot 17 message does not reflect a class
        // chosen later in the same menu.
        String cur = prof.cls == null || prof.cls.isEmpty() ? TrialLang.tr("尚未定职") : prof.cls;
        // 改选职业不收费，强化/专属装备收费
        slots[13] = TrialMenus.icon(new class_1799(class_1802.field_8733),
                TrialLang.tr("§a职业强化 +1 — ") + (80 + 50 * run.enhance) + TrialLang.tr("金币"),
                TrialLang.tr("§7攻击/生命再+1、技能冷却缩短，可重复购买"),
                TrialLang.tr("§8第 25 轮起价格随强化等级上涨：80 + 50×当前等级"),
                run.active ? TrialLang.tr("§e本局生效，结算后重置")
                        : TrialLang.tr("§8需开始试炼后才能购买"));
        slots[15] = TrialMenus.icon(new class_1799(class_1802.field_8598),
                TrialLang.tr("§d专属装备 — 130金币"),
                TrialLang.tr("§7获得一件高于当前品质的随机词缀装备"),
                run.active ? TrialLang.tr("§e本局生效")
                        : TrialLang.tr("§8需开始试炼后才能购买"));
        slots[17] = TrialMenus.icon(new class_1799(class_1802.field_8529),
                TrialLang.tr("§9当前职业：") + cur,
                TrialLang.tr("§7七个职业+无职业者，试炼未开始时可反复改选，每次改选自动回收旧初始装备。"),
                run.active
                        ? TrialLang.tr("§c试炼进行中不能改职业（先 /trial end 结算）")
                        : TrialLang.tr("§a点击上方卡片即可定职/改职"));
        slots[26] = TrialMenus.icon(new class_1799(class_1802.field_8077), TrialLang.tr("§7离开讲台"), TrialLang.tr("§7只要不点这个，就能一直改选下去"));

        // Only the listed slots respond to clicks, and all other slots in the base layout stay
        // inert.
        TrialMenus.open(player, TrialLang.tr("职业讲台（开局前可反复改选）"), slots,
                Set.of(1, 2, 3, 4, 5, 6, 7, 8, 13, 15, 17, 26),
                (who, trial, slot, handler) -> {
                    if (slot == 26) {
                        who.method_7346();
                        return;
                    }
                    if (slot == 17) {
                        tell(who, TrialLang.tr("§9当前职业：§r") + cur + (trial.active
                                ? TrialLang.tr("（技能：按 R 键释放）") : TrialLang.tr("（未开始试炼，可任意改选）")));
                        return;
                    }
                    if (slot == 13 || slot == 15) {
                        if (!trial.active) {
                            tell(who, TrialLang.tr("§c还没开始试炼。强化只对当前局有效，开局后再来买。"));
                            return;
                        }
                        // This dereferences prof.cls directly, unlike the null check used for cur
                        // above.
                        if (prof.cls.isEmpty()) {
                            tell(who, TrialLang.tr("§c先在上方选一个职业。"));
                            return;
                        }
                        // The enhancement price grows with the current level: 80 + 50×enhance.
                        // Level 0 costs 80 and level 2 costs 180. Exclusive gear always costs 130.
                        int cost = slot == 13 ? (80 + 50 * trial.enhance) : 130;
                        // Coins are spent before the reward is applied. Every failure branch
                        // returns before this point, so coins are only taken when a purchase goes
                        // through.
                        if (!TrialItems.spendCoins(who, cost)) {
                            tell(who, TrialLang.tr("§c金币不足（需 ") + cost + TrialLang.tr("）。去房间多刷怪或到商人柜台卖装备。"));
                            return;
                        }
                        if (slot == 13) {
                            trial.enhance++;
                            // Passives are reapplied right after the increment so the new level
                            // takes effect immediately.
                            TrialClasses.applyPassives(who, trial);
                            tell(who, TrialLang.tr("§a职业强化！当前强化等级 ") + trial.enhance + TrialLang.tr("（攻击/生命+") + trial.enhance + "）。");
                        } else {
                            // The gear tier is one above the player's current tier, capped at 4.
                            give(who, TrialItems.gear(new Random(), Math.min(4, tierFor(trial, prof) + 1), prof.setPoolOpen));
                            tell(who, TrialLang.tr("§d专属装备已发放。"));
                        }
                        who.method_5783(class_3417.field_14559, 0.8f, 1.0f);
                        return;
                    }
                    // Slots that reach this point are the class cards 1..8. Changing class is
                    // blocked while a trial is running.
                    if (trial.active) {
                        tell(who, TrialLang.tr("§c试炼进行中不能改职业；用 /trial end 结算后就能回讲台随便改。"));
                        return;
                    }
                    // Slot 1..8 maps to card index 0..7, and index 7 is the classless option.
                    TrialClasses.choose(who, trial, slot - 1, store);
                });
    }

    private static void openSeller(class_3222 player, TrialRun run) {
        class_1799[] slots = TrialMenus.base();
        slots[0] = TrialMenus.icon(new class_1799(class_1802.field_8674), TrialLang.tr("§e收购价目表"),
                TrialLang.tr("§7装备收购 = 品质底价：白9/黄26/青44/紫62/金85"),
                TrialLang.tr("§a 再叠加词缀数值加成：同样的品质，属性越高卖得越贵"),
                TrialLang.tr("§7套装×1.8 · 每级融合+6 · 卷轴8 核心45 结晶70 · 干粮6 · 药水12/28"),
                TrialLang.tr("§a把要卖的东西放进下面一排格子，点确认出售"),
                TrialLang.tr("§e★ 按住 Shift 点击背包物品 → 不用放格子，直接卖掉"),
                TrialLang.tr("§5🔒 锁定的装备（祭坛里上锁）不会被卖掉"));
        slots[2] = TrialMenus.icon(new class_1799(class_1802.field_8397), TrialLang.tr("§6余额"), TrialLang.tr("§7点击查看当前金币"));
        slots[19] = TrialMenus.icon(new class_1799(class_1802.field_8131), TrialLang.tr("§a确 认 出 售"), TrialLang.tr("§7卖掉格子里的全部物品"));
        slots[21] = TrialMenus.icon(new class_1799(class_1802.field_8239), TrialLang.tr("§6一键回收白色装备"),
                TrialLang.tr("§7背包（不含身上穿的）里所有非套装白品质装备直接换金币"),
                TrialLang.tr("§5🔒 锁定的装备会被跳过"));
        slots[26] = TrialMenus.icon(new class_1799(class_1802.field_8077), TrialLang.tr("§7关闭柜台"), TrialLang.tr("§7格子里没卖掉的物品会退回背包"));

        // The middle row, slots 9..17, is the sell input area. Items left there are returned when
        // the counter closes, as the close button describes.
        Set<Integer> inputs = Set.of(9, 10, 11, 12, 13, 14, 15, 16, 17);
        TrialMenus.open(player, TrialLang.tr("商人柜台（出售换金币）"), slots, Set.of(0, 2, 19, 21, 26), inputs,
                (who, trial, slot, handler) -> {
                    class_1263 inv = handler.method_7629();
                    if (slot == 26) { who.method_7346(); return; }
                    if (slot == 0 || slot == 2) {
                        tell(who, TrialLang.tr("§6当前金币：§r") + TrialItems.countCoins(who) + TrialLang.tr(" 枚。"));
                        return;
                    }
                    if (slot == 19) {
                        int total = 0;
                        int count = 0;
                        for (int i : inputs) {
                            class_1799 s = inv.method_5438(i);
                            // Coins are skipped and left in the input slots. This way coins can
                            // never be sold back for coins.
                            if (s.method_7960() || TrialItems.isCoin(s)) continue;
                            if (TrialItems.isLocked(s)) { tell(who, "§5🔒 " + s.method_7964().getString() + TrialLang.tr(" §7已锁定，跳过不出售。")); continue; }
                            // This uses the same pricing rule as quick sell: 4 per rune tier, 2
                            // per fragment, otherwise the item's sell price. Stacks pay unit price
                            // times stack size.
                            int unit = TrialRunes.isRune(s) ? 4 * TrialRunes.runeTier(s)
                                    : TrialRunes.isFragment(s) ? 2 : TrialItems.sellPrice(s);
                            total += unit * s.method_7947();
                            count += s.method_7947();
                            inv.method_5447(i, class_1799.field_8037);
                        }
                        // If nothing was sellable, no coins are added and no sound plays. Skipped
                        // coins and locked items stay in their slots.
                        if (count == 0) { tell(who, TrialLang.tr("§c格子里没有可出售的物品（金币自己不收）。")); return; }
                        TrialItems.addCoins(who, total);
                        tell(who, TrialLang.tr("§a商人收下了 ") + count + TrialLang.tr(" 件物品，付给你 ") + total + TrialLang.tr(" 枚金币。"));
                        who.method_5783((class_3414) class_3417.field_14622.comp_349(), 1f, 1.2f);
                        return;
                    }
                    if (slot == 21) {
                        // 一键回收白色（试炼品质0）非套装装备
                        int total = 0; int count = 0;
                        class_1661 pinv = who.method_31548();
                        // Only indices 0..35 are scanned, meaning the hotbar and main inventory.
                        // Worn armour and the offhand are never touched, which matches the button
                        // text.
                        for (int i = 0; i < 36; i++) {
                            class_1799 s = pinv.method_5438(i);
                            // Only tier 0 gear that is not part of a set is recycled. Set pieces
                            // and higher tiers are kept even if they are white.
                            if (!TrialItems.isGear(s) || TrialItems.tierOf(s) != 0 || TrialItems.isSet(s)) continue;
                            if (TrialItems.isLocked(s)) continue; // 上锁的不卖
                            total += TrialItems.sellPrice(s) * s.method_7947();
                            count += s.method_7947();
                            pinv.method_5447(i, class_1799.field_8037);
                        }
                        if (count == 0) { tell(who, TrialLang.tr("§e背包里没有白色（试炼品质）非套装装备可回收。")); return; }
                        TrialItems.addCoins(who, total);
                        tell(who, TrialLang.tr("§6一键回收 ") + count + TrialLang.tr(" 件白色装备，换得 ") + total + TrialLang.tr(" 枚金币。"));
                        who.method_5783((class_3414) class_3417.field_14622.comp_349(), 1f, 1.0f);
                    }
                },
                (who, screenSlot) -> quickSell(who, screenSlot));
    }

    /** Shift 点击背包物品 → 不用放格子，直接卖掉。已处理返回 true，否则返回 false。 */
    private static boolean quickSell(class_3222 player, int screenSlot) {
        // 界面 slots 27..53 对应背包 index 9..35，slots 54..62 对应快捷栏 index 0..8。
        if (screenSlot < 27 || screenSlot >= 63) return false;
        // Screen slots 27..53 map to main inventory 9..35 and 54..62 map to the hotbar 0..8. For
        // example, screen slot 30 gives index 12 and screen slot 56 gives index 2. Anything
        // outside 27..62 returns false so the menu handles the click normally.
        int invIndex = screenSlot >= 54 ? (screenSlot - 54) : (9 + (screenSlot - 27));
        class_1661 pinv = player.method_31548();
        class_1799 s = pinv.method_5438(invIndex);
        if (s.method_7960() || TrialItems.isCoin(s)) return false;
        if (TrialItems.isLocked(s)) {
            tell(player, "§5🔒 " + s.method_7964().getString() + TrialLang.tr(" §7已锁定，商人不会收。"));
            return true;
        }
        // Runes sell for 4 per tier, fragments for 2, and everything else uses the item's own sell
        // price. For example, a tier 3 rune sells for 12 each.
        int unit = TrialRunes.isRune(s) ? 4 * TrialRunes.runeTier(s)
                : TrialRunes.isFragment(s) ? 2 : TrialItems.sellPrice(s);
        // A unit price of zero or below means the merchant refuses the item. It still returns
        // true, so the shift-click is consumed and the item stays where it is.
        if (unit <= 0) { tell(player, TrialLang.tr("§7这件商人不收。")); return true; }
        int count = s.method_7947();
        // The stack is cleared before coins are added, so the paid item is already gone if adding
        // coins drops into the same inventory. The count is read first because the original stack
        // reference is still used afterwards for the name and the total.
        pinv.method_5447(invIndex, class_1799.field_8037);
        pinv.method_5431();
        TrialItems.addCoins(player, unit * count);
        tell(player, TrialLang.tr("§a快捷出售 ") + count + TrialLang.tr(" 件 §f") + s.method_7964().getString()
                + "§a，+" + (unit * count) + TrialLang.tr(" 金币。§8（Shift+点击继续卖，🔒锁定的不会卖）"));
        player.method_5783((class_3414) class_3417.field_14622.comp_349(), 0.9f, 1.3f);
        return true;
    }

}
