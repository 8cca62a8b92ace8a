package cn.ixvemex.generated.roguelikearoguelikear;
import java.util.Random;
import java.util.Set;

import net.fabricmc.api.ModInitializer;
import net.minecraft.class_1263;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_3222;
import net.minecraft.class_3417;

public final class GeneratedMod implements ModInitializer {

    private static void openRewardMenu(class_3222 p, TrialRun run, TrialStore.Profile prof) {
        class_1799[] s = TrialMenus.base();
        // The tier also indexes TIER_NAME, so the label clamps it to 4 to stay within the five
        // quality names.
        int tier = tierFor(run, prof);
        s[1] = TrialMenus.icon(new class_1799(class_1802.field_8106), TrialLang.tr("§a普通奖励"),
                TrialLang.tr("§7词缀装备(品质 ")+TrialItems.TIER_NAME[Math.min(4,tier)]+")"+TrialLang.tr(" + 卷轴 + 金币"), TrialLang.tr("§8无代价"));
        s[4] = TrialMenus.icon(new class_1799(class_1802.field_22016), TrialLang.tr("§d诅咒奖励"),
                TrialLang.tr("§7高品质词缀装备 + 双卷轴"),
                TrialLang.tr("§c代价：30秒虚弱 + 下一房间怪物增伤15%"), TrialLang.tr("§8高风险高回报"));
        s[7] = TrialMenus.icon(new class_1799(class_1802.field_8288), TrialLang.tr("§5精英挑战"),
                TrialLang.tr("§7在本房间击败2名精英怪"), TrialLang.tr("§7奖励：试炼结晶×1 + 强化装备×1"));
        TrialMenus.open(p, TrialLang.tr("奖励祭坛·三选一"), s, Set.of(1,4,7), (pl, r, slot, h) -> {
            // The menu is closed and the reward is marked taken before anything is handed out, so
            // every branch, including the elite challenge, uses up the altar.
            pl.method_7346(); r.rewardTaken = true;
            if (slot == 1) {
                give(pl, TrialItems.gear(new Random(), tier, prof.setPoolOpen));
                give(pl, TrialItems.scroll(TrialLang.tr("随机")));
                TrialItems.addCoins(pl, 18);
                tell(pl, TrialLang.tr("§a普通奖励已领取，下一房间的三选一即将弹出。"));
            } else if (slot == 4) {
                // The cursed choice raises the tier by 2 with a cap of 4. For example, tier 1
                // gives 3, and tier 3 gives 4.
                give(pl, TrialItems.gear(new Random(), Math.min(4, tier + 2), prof.setPoolOpen));
                give(pl, TrialItems.scroll(TrialLang.tr("随机")));
                give(pl, TrialItems.scroll(TrialLang.tr("随机")));
                r.cursed = true;
                // 600 ticks is 30 seconds at 20 ticks per second, matching the "30秒虚弱" label.
                // Amplifier 0 is level I.
                pl.method_6092(new class_1293(class_1294.field_5911, 600, 0));
                tell(pl, TrialLang.tr("§d诅咒已生效：§r下一房间怪物伤害+15%，你获得30秒虚弱。但高品质装备已在手中。"));
            } else {
                r.eliteChallenge = true;
                // Spawns 2 elite mobs. The reward for beating them is handled outside this menu.
                TrialWorld.spawnWave(pl.method_51469(), r, pl, 2, true);
                tell(pl, TrialLang.tr("§5精英挑战开始！§r击败两名精英怪即可获得结晶与强化装备。"));
            }
        });
    }

    private static void openVaultMenu(class_3222 p, TrialRun run, TrialStore.Profile prof) {
        // The vault gives one tier above the reward altar, capped at 4. For example, base tier 3
        // becomes 4, and base tier 4 stays 4.
        int tier = Math.min(4, tierFor(run, prof) + 1);
        class_1799[] s = TrialMenus.base();
        s[1] = TrialMenus.icon(new class_1799(class_1802.field_8106), TrialLang.tr("§6宝箱 · 甲"), TrialLang.tr("§7装备×2（一件品质+1）"));
        s[4] = TrialMenus.icon(new class_1799(class_1802.field_8466), TrialLang.tr("§6宝箱 · 乙"), TrialLang.tr("§7装备×1 + 护符×1"),
                TrialLang.tr("§7护符是第14轮新增的饰品装备"));
        // The coin reward grows by 8 per round. For example, round 5 gives 45 + 40 = 85. Line 66
        // must use the same formula as this label.
        s[7] = TrialMenus.icon(new class_1799(class_1802.field_8494), TrialLang.tr("§6宝箱 · 丙"), TrialLang.tr("§7装备×1 + 金币×")+(45+run.round*8));
        TrialMenus.open(p, TrialLang.tr("宝库·三选一（点完自动继续）"), s, Set.of(1,4,7), (pl, r, slot, h) -> {
            pl.method_7346(); r.rewardTaken = true;
            if (slot == 1) {
                give(pl, TrialItems.gear(new Random(), tier, prof.setPoolOpen));
                // The second item of chest A goes one more tier up, still capped at 4. For
                // example, tier 4 gives two tier-4 items.
                give(pl, TrialItems.gear(new Random(), Math.min(4, tier + 1), prof.setPoolOpen));
            } else if (slot == 4) {
                give(pl, TrialItems.gear(new Random(), tier, prof.setPoolOpen));
                give(pl, TrialItems.talismanDrop(new Random(), tier, prof.setPoolOpen));
            } else {
                give(pl, TrialItems.gear(new Random(), tier, prof.setPoolOpen));
                TrialItems.addCoins(pl, 45 + r.round*8);
            }
            pl.method_5783(class_3417.field_48793, 0.9f, 1.1f);
            tell(pl, TrialLang.tr("§6金库开启！战利品已入手，下一间房间即将刷新。"));
        });
    }

    private static void openBossMenu(class_3222 p, TrialRun run, TrialStore store) {}

    private static void openFusionMenu(class_3222 p, TrialRun run) {
        class_1799[] s = TrialMenus.base();
        s[0] = TrialMenus.icon(new class_1799(class_1802.field_8674), TrialLang.tr("§e融合规则"),
                TrialLang.tr("§7主格：带词缀的试炼装备"), TrialLang.tr("§7材料格：同类装备 或 能力卷轴"), TrialLang.tr("§7核心格：融合核心"),
                TrialLang.tr("§8融合费用45金币；成功品质+1、随机追加新词缀；失败不消耗主装备"),
                TrialLang.tr("§8重铸费用80金币+核心1：品质不变，全部词缀重新随机"),
                TrialLang.tr("§8修补磨损：主格放装备，费用按品质 30~110 金币"),
                TrialLang.tr("§a每次只吃掉 1 个材料与 1 个核心"));
        s[4] = TrialMenus.icon(new class_1799(class_1802.field_8407), TrialLang.tr("§d使用能力卷轴"), TrialLang.tr("§7每次点击只消耗 1 卷轴：随机获得本局能力"));
        s[6] = TrialMenus.icon(new class_1799(class_1802.field_8477), TrialLang.tr("§b随机刷新"), TrialLang.tr("§780金币：换一件当前品质的随机装备"));
        // 符文台入口
        s[2] = TrialMenus.icon(new class_1799(class_1802.field_8296), TrialLang.tr("§5符文镶嵌"),
                TrialLang.tr("§7掉落的符文可以镶进武器/盔甲/护符"), TrialLang.tr("§7每件装备最多 3 枚，镶嵌收费 I/II/III 级 20/40/60 金币"),
                TrialLang.tr("§8点击打开镶嵌台"));
        s[11] = TrialMenus.icon(new class_1799(class_1802.field_27063), TrialLang.tr("§d符文合成"),
                TrialLang.tr("§7同类碎片攒够 3/5 枚可合成完整符文"), TrialLang.tr("§73碎片+20金币→I级 · 5碎片+45金币→II级"),
                TrialLang.tr("§8点击打开符文合成台"));
        // 修补磨损入口
        s[13] = TrialMenus.icon(new class_1799(class_1802.field_8620), TrialLang.tr("§f修补磨损"),
                TrialLang.tr("§7主格放入装备后点击：把磨损清零"),
                TrialLang.tr("§7战斗会缓慢磨损装备（武器每次命中磨1点，护甲受击也损耗）"),
                TrialLang.tr("§7磨到底的装备会被自动收回、不会碎掉；修补后继续用"),
                TrialLang.tr("§7费用按品质：白30 / 黄50 / 青70 / 紫90 / 金110 金币"));
        s[8] = TrialMenus.icon(new class_1799(class_1802.field_8077), TrialLang.tr("§7关闭"), TrialLang.tr("§7输入格内物品会退回背包"));
        s[19] = TrialMenus.icon(new class_1799(class_1802.field_8131), TrialLang.tr("§a开 始 融 合"), TrialLang.tr("§7先放入三格材料"));
        s[21] = TrialMenus.icon(new class_1799(class_1802.field_16311), TrialLang.tr("§b开 始 重 铸"),
                TrialLang.tr("§7主格放装备，核心格放 1 核心即可"), TrialLang.tr("§7品质/套装/名字/等级需求全部保留，只重掷随机词缀"), TrialLang.tr("§8费用 80 金币 + 融合核心×1"));
        s[10] = class_1799.field_8037; s[12] = class_1799.field_8037; s[14] = class_1799.field_8037;
        // Slots 0, 2, 4, 6, 8, 11, 13, 19 and 21 are clickable buttons. Slots 10, 12 and 14 are
        // the main, material and core input cells and start empty.
        TrialMenus.open(p, TrialLang.tr("融合台（铁砧）"), s,
            Set.of(0,2,4,6,8,11,13,19,21), Set.of(10,12,14),
            (pl, r, slot, h) -> {
                if (slot == 8) { pl.method_7346(); return; }
                if (slot == 0) { tell(pl, TrialLang.tr("§7融合：主格放试炼装备，材料格放同类装备或卷轴，核心格放融合核心。")); return; }
                if (slot == 2) { pl.method_7346(); TrialRunes.openSocketMenu(pl); return; }
                if (slot == 11) { pl.method_7346(); TrialRunes.openCombineMenu(pl); return; }
                // Repair does not return or close the menu, so the player can repair and keep
                // working in the same screen. Control then falls through the later slot checks,
                // which do not match 13.
                if (slot == 13) { doRepair(pl, h); }   // 修补磨损：不关闭菜单
                if (slot == 4) {
                    if (!TrialClasses.useScroll(pl, r, new Random()))
                        tell(pl, TrialLang.tr("§c背包里没有能力卷轴。"));
                    return;
                }
                if (slot == 6) {
                    if (!TrialItems.spendCoins(pl, 80)) { tell(pl, TrialLang.tr("§c金币不足（80）。")); return; }
                    // The profile is looked up again through the clicking player, so the tier and
                    // set pool follow that player's current profile.
                    give(pl, TrialItems.gear(new Random(), tierFor(r, store(pl).profile(pl.method_5667())), store(pl).profile(pl.method_5667()).setPoolOpen));
                    tell(pl, TrialLang.tr("§b随机刷新完成。")); return;
                }
                // Fusion and reforge read their inputs from the live menu inventory (slots 10, 12
                // and 14), so the menu stays open for them as well.
                if (slot == 19) { doFusion(pl, r, h); }
                if (slot == 21) { doReforge(pl, h); }
            });
    }

    private static void doReforge(class_3222 p, TrialMenus.MenuHandler h) {
        class_1263 inv = h.method_7629();
        class_1799 base = inv.method_5438(10), core = inv.method_5438(14);
        if (base.method_7960() || !TrialItems.isGear(base)) { tell(p, TrialLang.tr("§c重铸主格需要一件带词缀的试炼装备。")); return; }
        if (!TrialItems.isCore(core)) { tell(p, TrialLang.tr("§c核心格需要 1 个融合核心。")); return; }
        // Coins are charged only after both inputs pass their checks. A rejected reforge therefore
        // costs nothing, and the core is taken only once payment succeeds.
        if (!TrialItems.spendCoins(p, 80)) { tell(p, TrialLang.tr("§c金币不足（80）。")); return; }
        // Only one core is taken from the stack in slot 14, whatever its count.
        consumeOne(inv, 14);
        TrialItems.reforge(base, new Random());
        // The gear bonus is applied again after the affixes are rerolled, so it sits on top of the
        // new affix set.
        TrialGearXp.reapplyBonus(base);
        tell(p, TrialLang.tr("§b重铸完成！品质、套装与名字不变，全部词缀已重新随机。"));
        p.method_5783(class_3417.field_16865, 0.8f, 1.1f);
    }

    private static void doRepair(class_3222 p, TrialMenus.MenuHandler h) {
        class_1263 inv = h.method_7629();
        class_1799 base = inv.method_5438(10);
        if (base.method_7960() || !TrialItems.isGear(base)) { tell(p, TrialLang.tr("§c修补主格需要一件试炼装备。")); return; }
        int max = TrialItems.maxWear(base);
        if (max <= 0) { tell(p, TrialLang.tr("§7这件装备不会磨损。")); return; }
        // Durability left is clamped at 0 for display, so wear above max shows as 0/max rather
        // than a negative number.
        int left = Math.max(0, max - TrialItems.wearOf(base));
        // A fully new item is refused before any coin check, so repairing it is never charged.
        if (TrialItems.wearOf(base) == 0) { tell(p, TrialLang.tr("§a这件装备还很新，不需要修补。")); return; }
        int cost = TrialItems.repairCost(base);
        if (!TrialItems.spendCoins(p, cost)) {
            tell(p, TrialLang.tr("§c金币不足（需 ")+cost+TrialLang.tr("）。到商人柜台卖点杂物换金币。")); return;
        }
        TrialItems.repair(base);
        // The wear lore is rewritten after the repair so the item tooltip matches the reset wear.
        TrialItems.wearLore(base);
        tell(p, TrialLang.tr("§f修补完成！§7耐久恢复 §a满值 ")+left+"/"+max+" §7→ §a"+max+"/"+max+TrialLang.tr("，花费 ")+cost+TrialLang.tr(" 金币。"));
        p.method_5783(class_3417.field_14559, 0.8f, 1.3f);
    }

}
