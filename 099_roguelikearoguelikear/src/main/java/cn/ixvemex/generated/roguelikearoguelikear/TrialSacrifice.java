/*
 * Builds the sacrifice altar menu and handles its five clickable slots. openMenu fills a base
 * layout with icons showing the player's souls and the three prices, then registers one click
 * handler that fetches the profile from the store again on each click. Slot 10 removes every
 * unlocked gear stack from the inventory for souls, and slot 12 flips the lock on the held gear.
 * Slots 14, 16 and 22 spend souls on a heal, a gear item or a skill point. Each branch that
 * changes the profile calls store.save; the lock toggle changes only the item.
 */
package cn.ixvemex.generated.roguelikearoguelikear;

import java.util.Random;
import java.util.Set;

import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_3222;

/**
 * 祭献台（灭魂祭坛）：献祭未上锁的装备换灭魂值（跨局保留，×灵契倍率），
 * 再花灭魂换本局增益 / 装备宝箱 / 技能点；祭坛里也能给手中装备上锁或解锁。
 */
public final class TrialSacrifice {
    private TrialSacrifice() {}

    /** 灵魂治疗 / 灵魂宝箱 / 灵魂技能点 的灭魂价格。 */
    static final int HEAL_COST = 15, BOX_COST = 30, SKILL_COST = 60;

    /** 一件装备献祭所得：(品质+1)×3，再乘灵契倍率。 */
    static int soulsFor(class_1799 s, TrialStore.Profile prof) {
        // Math.round on the double gives a long, cast back to int. Example: tier 2 with a
        // multiplier of 1.5 gives 3 × 3 × 1.5 = 13.5, which rounds to 14.
        return (int) Math.round((TrialItems.tierOf(s) + 1) * 3 * TrialSkills.soulGainMult(prof));
    }

    public static void openMenu(class_3222 p) {
        TrialStore store = GeneratedMod.store(p);
        TrialStore.Profile prof = store.profile(p.method_5667());
        class_1799[] s = TrialMenus.base();
        s[4] = TrialMenus.icon(new class_1799(class_1802.field_23842), TrialLang.tr("§5灭魂值：§d") + prof.souls,
                TrialLang.tr("§7跨局保留"));
        s[10] = TrialMenus.icon(new class_1799(class_1802.field_23842), TrialLang.tr("§5献祭背包里未上锁的装备"),
                TrialLang.tr("§7每件得 (品质+1)×3 灭魂"), TrialLang.tr("§5🔒 锁定的装备不会被献祭"));
        s[12] = TrialMenus.icon(new class_1799(class_1802.field_8288), TrialLang.tr("§e锁定 / 解锁手中装备"));
        s[14] = TrialMenus.icon(new class_1799(class_1802.field_8367), TrialLang.tr("§a灵魂治疗：回满生命 + 再生II 30秒"),
                TrialLang.tr("§7价格 ") + HEAL_COST + TrialLang.tr(" 灭魂"));
        s[16] = TrialMenus.icon(new class_1799(class_1802.field_8106), TrialLang.tr("§6灵魂宝箱：一件装备"),
                TrialLang.tr("§7价格 ") + BOX_COST + TrialLang.tr(" 灭魂"));
        s[22] = TrialMenus.icon(new class_1799(class_1802.field_8288), TrialLang.tr("§d灵魂技能点：+1 技能点"),
                TrialLang.tr("§7价格 ") + SKILL_COST + TrialLang.tr(" 灭魂"));
        TrialMenus.open(p, TrialLang.tr("祭献台（灭魂祭坛）"), s, Set.of(10, 12, 14, 16, 22), (pl, run, slot, h) -> {
            // Fetched again inside the handler rather than reusing prof, so each click acts on the
            // store's current profile.
            TrialStore.Profile pr = store.profile(pl.method_5667());
            if (slot == 10) {
                int count = 0, gained = 0;
                for (int i = 0; i < pl.method_31548().method_5439(); i++) {
                    class_1799 it = pl.method_31548().method_5438(i);
                    // Empty slots, non-gear items and locked gear are skipped and stay where they
                    // are.
                    if (it.method_7960() || !TrialItems.isGear(it) || TrialItems.isLocked(it)) continue;
                    // Souls are per item, so a stack counts once for each item in it: two tier-0
                    // items at a multiplier of 1 give 2 × 3 = 6.
                    gained += soulsFor(it, pr) * it.method_7947();
                    count += it.method_7947();
                    pl.method_31548().method_5447(i, class_1799.field_8037);
                }
                // With nothing sacrificed, the profile is left unchanged and nothing is saved.
                if (count == 0) { GeneratedMod.tell(pl, TrialLang.tr("§7背包里没有可献祭的装备。")); return; }
                pr.souls += gained;
                store.save();
                GeneratedMod.tell(pl, TrialLang.tr("§5献祭了 ") + count + TrialLang.tr(" 件装备，获得 §d") + gained
                        + TrialLang.tr("§5 灭魂（共 ") + pr.souls + "）。");
                return;
            }
            if (slot == 12) {
                class_1799 hand = pl.method_6047();
                if (!TrialItems.isGear(hand)) { GeneratedMod.tell(pl, TrialLang.tr("§7手中没有装备。")); return; }
                // The new state is the opposite of the current one, so one slot both locks and
                // unlocks.
                boolean lock = !TrialItems.isLocked(hand);
                TrialItems.setLocked(hand, lock);
                GeneratedMod.tell(pl, lock ? TrialLang.tr("§5🔒 已锁定手中装备。") : TrialLang.tr("§7已解锁手中装备。"));
                return;
            }
            // Only slots 14, 16 and 22 reach this line, so any slot other than 14 or 16 is the
            // skill point at SKILL_COST.
            int cost = slot == 14 ? HEAL_COST : slot == 16 ? BOX_COST : SKILL_COST;
            // The price is checked before any subtraction, so souls never drop below zero here.
            if (pr.souls < cost) {
                GeneratedMod.tell(pl, TrialLang.tr("§c灭魂不足（需 ") + cost + TrialLang.tr("，现有 ") + pr.souls + "）。");
                return;
            }
            pr.souls -= cost;
            if (slot == 14) {
                pl.method_6033(pl.method_6063());
                pl.method_6092(new class_1293(class_1294.field_5924, 600, 1));
                pr.soulHeals++;
                GeneratedMod.tell(pl, TrialLang.tr("§a灵魂治疗：生命已回满。"));
            } else if (slot == 16) {
                // The tier follows the run's round less one, clamped to 0–4: round 1 gives 0,
                // round 7 gives 4. Outside an active run it is 0.
                int tier = run.active ? Math.max(0, Math.min(4, run.round - 1)) : 0;
                class_1799 gear = TrialItems.gear(new Random(), tier, pr.setPoolOpen);
                // When method_7394 on the inventory returns false, the gear goes to
                // pl.method_7328(gear, false) instead.
                if (!pl.method_31548().method_7394(gear)) pl.method_7328(gear, false);
                pr.soulBoxes++;
                GeneratedMod.tell(pl, TrialLang.tr("§6灵魂宝箱开启：") + gear.method_7964().getString());
            } else {
                pr.skillPoints++;
                pr.soulSkills++;
                GeneratedMod.tell(pl, TrialLang.tr("§d获得 1 技能点。当前未用技能点：") + pr.skillPoints);
            }
            // One save covers all three purchases, after the souls and the counters have changed.
            store.save();
        });
    }
}
