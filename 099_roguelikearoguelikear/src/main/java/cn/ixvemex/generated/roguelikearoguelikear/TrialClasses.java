/*
 * Defines seven player classes plus a classless option: menu card text, a starting kit, flat
 * attribute bonuses and one cooldown-gated active skill for each class. NAMES, SKILL_DESC and CD
 * are parallel arrays indexed by class index 0–6, and index 7 stands for the classless choice.
 * choose stores the class in the player's profile, reapplies passives and swaps in the kit.
 * useSkill reads the stored class and the run's ready tick, and useScroll raises run counters
 * before reapplying passives. Because applyPassives first removes its four fixed-id modifiers,
 * calling it repeatedly never stacks them.
 */
package cn.ixvemex.generated.roguelikearoguelikear;

import java.util.List;
import java.util.Random;

import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1297;
import net.minecraft.class_1308;
import net.minecraft.class_1320;
import net.minecraft.class_1322;
import net.minecraft.class_1324;
import net.minecraft.class_1661;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1814;
import net.minecraft.class_238;
import net.minecraft.class_2394;
import net.minecraft.class_2398;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_5134;
import net.minecraft.class_6880;
import net.minecraft.class_9274;
import net.minecraft.class_9285;
import net.minecraft.class_9334;

/** Seven classes: passives + starting kit + one active skill each. */
public final class TrialClasses {

    /**
     * Class names, also stored as-is in the profile's cls field; classIndex maps a stored name
     * back to its position here, and that position indexes SKILL_DESC and CD as well.
     */
    public static final String[] NAMES = {"狂战士", "游侠", "术士", "刺客", "守卫", "决斗家", "圣骑士"};

    /** Name stored for the classless choice. */
    public static final String CLASSLESS = "无职业者";

    /** Player-facing skill names + what they do (brief). */
    public static final String[] SKILL_DESC = {
        TrialLang.tr("旋风斩：4格内敌人受重击"),
        TrialLang.tr("猎杀标记：狙杀最近敌人"),
        TrialLang.tr("暗紫爆裂：6格范围魔法伤害"),
        TrialLang.tr("影袭：传送突袭并加速"),
        TrialLang.tr("壁垒：抗性提升并治疗"),
        TrialLang.tr("剑刃风暴：2格内连斩"),
        TrialLang.tr("圣光守护：治疗并惩戒周围敌人")
    };

    /**
     * Base skill cooldowns in ticks, 20 per second, so the card shows 240 as 12 s and 160 as 8 s.
     * useSkill never lets the effective cooldown fall below half of these values.
     */
    private static final int[] CD = {240, 200, 300, 160, 400, 260, 320}; // ticks

    /**
     * Fixed identifiers for the four passive modifiers. Reusing the same ids lets applyPassives
     * remove the previous bonus before adding the new one.
     */
    private static final class_2960 ID_ATK =
            class_2960.method_60655("roguelike_a_roguelike_ar", "cls_atk");
    private static final class_2960 ID_HP =
            class_2960.method_60655("roguelike_a_roguelike_ar", "cls_hp");
    private static final class_2960 ID_SPD =
            class_2960.method_60655("roguelike_a_roguelike_ar", "cls_spd");
    private static final class_2960 ID_ARM =
            class_2960.method_60655("roguelike_a_roguelike_ar", "cls_arm");

    // ------------------------------------------------------------- selection card

    public static class_1799 card(int i) {
        // Index 7 gets its own card built on the starter sword. Indices 0–6 read NAMES, SKILL_DESC
        // and CD, so callers must pass a value from 0 to 7.
        if (i == 7) { // the classless choice
            class_1799 c = TrialMenus.icon(TrialItems.starterSword(),
                    TrialLang.tr("§f无职业者"),
                    TrialLang.tr("§7被动: 攻击+1，生命+2"),
                    TrialLang.tr("§7技能: 无（靠卷轴与装备战斗）"),
                    TrialLang.tr("§7初始装备: 制式长剑 + 皮革胸甲"),
                    TrialLang.tr("§8想都别选就来试试这条路线"));
            return c;
        }
        // Picks the icon item. Only index 6 reaches the default branch here, because index 7 has
        // already returned.
        class_1799 base = switch (i) {
            case 0 -> new class_1799(TrialModItems.ROG_IRON_DOUBLE_AXE);
            case 1 -> new class_1799(class_1802.field_8102);
            case 2 -> new class_1799(class_1802.field_8894);
            case 3 -> new class_1799(TrialModItems.ROG_IRON_DAGGER);
            case 4 -> new class_1799(class_1802.field_8255);
            case 5 -> new class_1799(TrialModItems.PAL_IRON_CLAYMORE);
            default -> new class_1799(TrialModItems.PAL_DIAMOND_HOLY_STAFF);
        };
        // The cooldown line uses integer division, so 260 ticks shows as 13 seconds and any
        // fraction of a second is dropped.
        return TrialMenus.icon(base,
                "§d" + TrialLang.tr(NAMES[i]),
                TrialLang.tr("§7被动: ") + passiveDesc(i),
                TrialLang.tr("§7技能: ") + SKILL_DESC[i],
                TrialLang.tr("§7初始装备: ") + kitDesc(i),
                TrialLang.tr("§8冷却: ") + CD[i] / 20
                        + TrialLang.tr("秒 · 开局前可随时改选"));
    }

    /**
     * Card text only. The numbers actually granted are computed separately in applyPassives, so
     * any change has to be made in both places.
     */
    public static String passiveDesc(int i) {
        return switch (i) {
            case 0 -> TrialLang.tr("攻击+2，生命+2");
            case 1 -> TrialLang.tr("移动速度+8%");
            case 2 -> TrialLang.tr("生命+4");
            case 3 -> TrialLang.tr("攻击+1，移动速度+12%");
            case 4 -> TrialLang.tr("生命+6，护甲+2");
            case 5 -> TrialLang.tr("攻击+3");
            case 6 -> TrialLang.tr("攻击+1，生命+4，护甲+1");
            default -> TrialLang.tr("攻击+3");
        };
    }

    /**
     * Describes the gear that giveKit hands out for the same index, again as display text only.
     */
    public static String kitDesc(int i) {
        return switch (i) {
            case 0 -> TrialLang.tr("狂战士双头斧（进口·游侠武器库）");
            case 1 -> TrialLang.tr("游侠长弓 + 32支箭");
            case 2 -> TrialLang.tr("术士法杖（伤害+1.5）");
            case 3 -> TrialLang.tr("刺客短刃（出手极快）");
            case 4 -> TrialLang.tr("守卫盾牌 + 加固铁胸甲");
            case 5 -> TrialLang.tr("决斗家巨剑（进口·圣骑士武器库）");
            default -> TrialLang.tr("圣骑士圣杖（攻守兼备）");
        };
    }

    // --------------------------------------------------------------- choosing

    /** Sets the class, grants the starting kit and a one-time bonus on the first choice. */
    public static void choose(class_3222 player, TrialRun run, int idx, TrialStore store) {
        // The profile is changed in place and saved right away, before passives are applied,
        // because applyPassives looks the class up from the stored profile.
        TrialStore.Profile prof = store.profile(player.method_5667());
        prof.cls = idx == 7 ? CLASSLESS : NAMES[idx];
        store.save();
        applyPassives(player, run);
        giveKit(player, idx);
        // kitGiven is a profile flag that persists, so the rations and coins are granted once per
        // profile. Reselecting a class only swaps the kit.
        if (!prof.kitGiven) {
            prof.kitGiven = true;
            insert(player, TrialItems.ration(3));
            TrialItems.addCoins(player, 15);
            store.save();
        }
        // Visual and sound feedback at the player's position, 60 particles spread around chest
        // height.
        class_3218 sl = player.method_51469();
        sl.method_14199(class_2398.field_11207, player.method_23317(), player.method_23318() + 1.0, player.method_23321(), 60, 0.6, 1.0, 0.6, 0.02);
        sl.method_8396(null, player.method_24515(), class_3417.field_14703, class_3419.field_15248, 0.8f, 1.4f);
        if (idx == 7) {
            GeneratedMod.tell(player, TrialLang.tr("§f无职业者§r：长剑与皮甲已发放，没有技能但靠装备与卷轴照样能打。"));
        } else {
            GeneratedMod.tell(player, "§d" + TrialLang.tr(NAMES[idx]) + TrialLang.tr("§r：初始装备已发放，技能 ") + SKILL_DESC[idx]
                    + TrialLang.tr("（/trial skill 释放）。开局前随时可回到讲台改选，旧装备自动回收。"));
        }
        GeneratedMod.tell(player, TrialLang.tr("§7首次定职附赠：§f试炼干粮×3、试炼金币×15已入账线上钱包§r（改选不会重复发放）。"));
    }

    /** Replaces any tracked kit (current or legacy unflagged) with the class's starting gear. */
    public static void giveKit(class_3222 player, int idx) {
        // First clears every stack carrying the kit flag or an old kit name, so switching classes
        // takes back the previous kit instead of piling up gear.
        class_1661 inv = player.method_31548();
        for (int s = 0; s < inv.method_5439(); s++) {
            class_1799 st = inv.method_5438(s);
            if (st.method_7960()) continue;
            if (TrialItems.isKit(st) || TrialItems.isLegacyKitName(st)) inv.method_5447(s, class_1799.field_8037); // legacy swept too
        }
        // This generator is used only to make the random modifier ids inside kitItem.
        Random rng = new Random();
        switch (idx) {
            case 0 -> insert(player, kitItem(new class_1799(TrialModItems.ROG_IRON_DOUBLE_AXE),
                    TrialLang.tr("§c狂战士双头斧"), null, 0, class_1322.class_1323.field_6328, class_9274.field_49217, 0, rng));
            case 1 -> {
                // 1200 is passed as the kit item's max-durability value; bow, shield and
                // chestplates get one, while the weapons passing 0 keep their default.
                insert(player, kitItem(new class_1799(class_1802.field_8102),
                        TrialLang.tr("§a游侠长弓"), null, 0, class_1322.class_1323.field_6328, class_9274.field_49217, 1200, rng));
                // The arrows bypass kitItem, so they carry the flag (and get swept on reselect)
                // but have no name or rarity override.
                class_1799 arrows = new class_1799(class_1802.field_8107, 32);
                TrialItems.kitFlag(arrows);
                insert(player, arrows);
            }
            case 2 -> insert(player, kitItem(new class_1799(class_1802.field_8894),
                    TrialLang.tr("§5术士法杖"), class_5134.field_23721, 1.5, class_1322.class_1323.field_6328, class_9274.field_49217, 0, rng));
            case 3 -> insert(player, kitItem(new class_1799(TrialModItems.ROG_IRON_DAGGER),
                    TrialLang.tr("§7刺客短刃"), null, 0, class_1322.class_1323.field_6328, class_9274.field_49217, 0, rng));
            case 4 -> {
                insert(player, kitItem(new class_1799(class_1802.field_8255),
                        TrialLang.tr("§9守卫盾牌"), null, 0, class_1322.class_1323.field_6328, class_9274.field_49217, 800, rng));
                // The guard chestplate's +2 armor and the paladin chestplate's +2 max health are
                // attached to the chest slot, so they apply only while the item is worn.
                insert(player, kitItem(new class_1799(class_1802.field_8523),
                        TrialLang.tr("§9守卫胸甲"), class_5134.field_23724, 2, class_1322.class_1323.field_6328, class_9274.field_49224, 700, rng));
            }
            case 5 -> insert(player, kitItem(new class_1799(TrialModItems.PAL_IRON_CLAYMORE),
                    TrialLang.tr("§b决斗家巨剑"), null, 0, class_1322.class_1323.field_6328, class_9274.field_49217, 0, rng));
            case 6 -> {
                insert(player, kitItem(new class_1799(TrialModItems.PAL_DIAMOND_HOLY_STAFF),
                        TrialLang.tr("§e圣骑士圣杖"), null, 0, class_1322.class_1323.field_6328, class_9274.field_49217, 0, rng));
                insert(player, kitItem(new class_1799(class_1802.field_8523),
                        TrialLang.tr("§e圣骑士胸甲"), class_5134.field_23716, 2, class_1322.class_1323.field_6328, class_9274.field_49224, 700, rng));
            }
            case 7 -> { // classless: starter sword and armor
                class_1799 sw = TrialItems.starterSword();
                TrialItems.kitFlag(sw);
                insert(player, sw);
                class_1799 ar = TrialItems.starterArmor();
                TrialItems.kitFlag(ar);
                insert(player, ar);
            }
            // Only reached for an index outside 0–7.
            default -> insert(player, kitItem(TrialItems.of(TrialItems.MACE),
                    TrialLang.tr("§f试炼飞锤"), null, 0, class_1322.class_1323.field_6328, class_9274.field_49217, 0, rng));
        }
        // Marks the inventory dirty after the removals and insertions so the changes are synced to
        // the client.
        player.method_31548().method_5431();
    }

    /** Builds a kit item: named, flagged, common rarity, with an optional attribute modifier
     *  and an optional max durability. */
    private static class_1799 kitItem(class_1799 stack, String name, class_6880<class_1320> attr, double attrValue,
                                      class_1322.class_1323 op, class_9274 slot, int damage, Random rng) {
        // Sets the display name and a lore line saying the item is reclaimed at the lectern when
        // the class changes.
        TrialMenus.icon(stack, name, TrialLang.tr("§7职业初始装备（改选职业时由讲台回收）"));
        // Only the staff and the two chestplates pass an attribute. Each modifier gets an id of
        // the form kit_N with N from 0 to 99999, chosen at random per item.
        if (attr != null) {
            class_9285.class_9286 b = class_9285.method_57480();
            b.method_57487(attr, new class_1322(
                    class_2960.method_60655("roguelike_a_roguelike_ar", "kit_" + Math.abs(rng.nextInt(100000))),
                    attrValue, op), slot);
            stack.method_57379(class_9334.field_49636, b.method_57486());
        }
        // The parameter named damage is written as the max-durability component, not as damage
        // taken; 0 leaves the item's own durability untouched.
        if (damage > 0) stack.method_57379(class_9334.field_50072, damage);
        // The kit flag is what giveKit uses to recognise and remove the item on the next
        // selection.
        TrialItems.kitFlag(stack);
        stack.method_57379(class_9334.field_50073, class_1814.field_8907); // kit gear always shows as common
        return stack;
    }

    private static void insert(class_3222 player, class_1799 stack) {
        // When the inventory does not take the stack, it is dropped at the player instead, so kit
        // items are never silently lost.
        if (!player.method_31548().method_7394(stack)) player.method_7328(stack, false);
    }

    // -------------------------------------------------------------- attributes

    public static void applyPassives(class_3222 player, TrialRun run) {
        // Every call starts by clearing the four class modifiers, so a player whose cls is null or
        // empty ends up with no class bonus at all.
        TrialStore.Profile prof = GeneratedMod.store(player).profile(player.method_5667());
        class_1324 atk = player.method_5996(class_5134.field_23721);
        class_1324 hp = player.method_5996(class_5134.field_23716);
        class_1324 spd = player.method_5996(class_5134.field_23719);
        class_1324 arm = player.method_5996(class_5134.field_23724);
        atk.method_6200(ID_ATK);
        hp.method_6200(ID_HP);
        spd.method_6200(ID_SPD);
        arm.method_6200(ID_ARM);
        if (prof.cls == null || prof.cls.isEmpty()) return;
        // classIndex returns -1 for any name not in NAMES, including the classless name; the
        // ternaries below give that case attack +1 and health +2, matching its card.
        int i = classIndex(prof.cls);
        // Run bonuses are added on top of the class base. For example, a berserker (base 2) with
        // enhance 1 and abilityAtk 2 gets +5 attack.
        double atkV = (i >= 0 ? switch (i) {
            case 0 -> 2;
            case 3 -> 1;
            case 5 -> 3;
            case 6 -> 1;
            default -> 0;
        } : 1) + run.enhance + run.abilityAtk;
        double hpV = (i >= 0 ? switch (i) {
            case 0 -> 2;
            case 2 -> 4;
            case 4 -> 6;
            case 6 -> 4;
            default -> 0;
        } : 2) + run.enhance + run.abilityHp;
        // Speed bonuses come only from the class, with no run component: 0.08 for the ranger and
        // 0.12 for the assassin. They use a different operation from the flat bonuses, which the
        // cards show as a percentage.
        double spdV = i >= 0 ? switch (i) {
            case 1 -> 0.08;
            case 3 -> 0.12;
            default -> 0.0;
        } : 0.0;
        // Armor applies only to the guard (2) and paladin (1); the classless option gets none.
        double armV = i == 4 ? 2.0 : i == 6 ? 1 : 0;
        // A zero value adds nothing, so an unused attribute holds no leftover modifier.
        if (atkV != 0) atk.method_26837(new class_1322(ID_ATK, atkV, class_1322.class_1323.field_6328));
        if (hpV != 0) hp.method_26837(new class_1322(ID_HP, hpV, class_1322.class_1323.field_6328));
        if (spdV != 0) spd.method_26837(new class_1322(ID_SPD, spdV, class_1322.class_1323.field_6330));
        if (armV != 0) arm.method_26837(new class_1322(ID_ARM, armV, class_1322.class_1323.field_6328));
        // Level and skill-tree passives are applied after the class bonuses have been reset and
        // re-added.
        TrialLevels.applyLevelPassives(player); // stack level bonuses on the fresh base
        TrialSkills.applyTreePassives(player);  // skill-tree passives
    }

    public static int classIndex(String name) {
        for (int i = 0; i < NAMES.length; i++) if (NAMES[i].equals(name)) return i;
        return -1;
    }

    // ------------------------------------------------------------------- skill

    /** Fires the player's class skill. Returns false if no class / on cooldown. */
    public static boolean useSkill(class_3222 player, TrialRun run) {
        // A null or unknown class, including the classless name, yields -1 and the skill is
        // refused without touching the cooldown.
        TrialStore.Profile prof = GeneratedMod.store(player).profile(player.method_5667());
        int i = prof.cls == null ? -1 : classIndex(prof.cls);
        if (i < 0) {
            GeneratedMod.tell(player, TrialLang.tr("§c你还不是七个职业之一。营地西侧紫色地毯上的职业讲台可以随时定职。"));
            return false;
        }
        // Cooldowns are measured against the world's tick counter and stored on the run, not on
        // the profile.
        long now = player.method_51469().method_8510();
        if (now < run.skillReadyAt) {
            // Shown on the action bar. The remaining seconds are rounded up by one, so 30 ticks
            // left shows 2s and 1 tick left shows 1s.
            player.method_7353(class_2561.method_43470(TrialLang.tr("§7技能冷却中…… ") + ((run.skillReadyAt - now) / 20L + 1L) + "s"), true);
            return false;
        }
        // Cooldown shortened by the skill tree and by enhance, but never below half the base.
        run.skillReadyAt = now + Math.max(CD[i] / 2, TrialSkills.cdReductionTicks(prof, CD[i]) - run.enhance * 20);
        // Clears the run's skillAnnounced flag on every successful cast.
        run.skillAnnounced = false;
        class_3218 world = player.method_51469();
        // Base skill damage. With enhance 1, abilityAtk 2 and a multiplier of 1 it is (8 + 2 + 2)
        // = 12, so the whirlwind hit deals 24.
        float dmg = (float) ((8f + run.enhance * 2f + run.abilityAtk) * TrialSkills.skillDamageMult(prof));
        switch (i) {
            case 0 -> { // whirlwind: heavy hit + knockback within 4 blocks
                for (class_1308 m : mobsIn(world, player, 4.0)) {
                    // Damage is attributed to the player as the attacker.
                    m.method_5643(world.method_48963().method_48802(player), dmg * 2);
                    double dx = m.method_23317() - player.method_23317(), dz = m.method_23321() - player.method_23321();
                    // The 0.4 floor avoids dividing by zero, or pushing extremely hard, when a mob
                    // stands almost on the player. A mob 3 east and 4 south (d = 5) gets velocity
                    // 0.54, 0.25, 0.72.
                    double d = Math.max(0.4, Math.sqrt(dx * dx + dz * dz));
                    m.method_5762(dx / d * 0.9, 0.25, dz / d * 0.9);
                    // Marks the velocity as changed so the knockback is sent to clients.
                    m.field_6037 = true;
                }
                burst(world, player, class_2398.field_11205, 80);
                world.method_8396(null, player.method_24515(), class_3417.field_15152.comp_349(), class_3419.field_15248, 0.6f, 1.7f);
            }
            case 1 -> { // hunter mark: big hit + slowing
                // Only one target, the closest living mob within 24 blocks.
                class_1308 m = nearest(world, player, 24.0);
                if (m != null) {
                    m.method_5643(world.method_48963().method_48802(player), dmg * 3);
                    m.method_6092(new class_1293(class_1294.field_5909, 120, 2));
                    burst(world, m, class_2398.field_11205, 40);
                } else {
                    GeneratedMod.tell(player, TrialLang.tr("§e24格内没有可狙杀的敌人，技能未进入冷却。"));
                }
                // On a miss the ready tick is reset to now, so the cooldown set above is discarded
                // and the skill can be used again at once.
                if (m == null) run.skillReadyAt = now; // no cooldown burn on miss
            }
            case 2 -> { // arcane burst: AoE magic
                for (class_1308 m : mobsIn(world, player, 6.0)) {
                    // Uses a magic damage source that does not name the player as attacker.
                    m.method_5643(world.method_48963().method_48831(), dmg * 2.5f);
                }
                burst(world, player, class_2398.field_11249, 120);
                world.method_8396(null, player.method_24515(), class_3417.field_14703, class_3419.field_15248, 0.8f, 0.7f);
            }
            case 3 -> { // shadow step: blink toward + strike + speed
                // The speed and short buff below are applied even when no mob is found; only the
                // teleport and the strike need a target.
                class_1308 m = nearest(world, player, 12.0);
                player.method_6092(new class_1293(class_1294.field_5904, 160, 2));
                player.method_6092(new class_1293(class_1294.field_5905, 60, 0));
                if (m != null) {
                    double dx = m.method_23317() - player.method_23317(), dz = m.method_23321() - player.method_23321();
                    double d = Math.sqrt(dx * dx + dz * dz);
                    // Teleports to 1.6 blocks short of the mob, on the horizontal line from the
                    // player to it, 0.2 above its feet, keeping the player's facing. The 0.001
                    // floor guards the division when the two stand at the same spot.
                    player.method_14251(world, m.method_23317() - dx / Math.max(0.001, d) * 1.6, m.method_23318() + 0.2,
                            m.method_23321() - dz / Math.max(0.001, d) * 1.6, player.method_36454(), player.method_36455());
                    m.method_5643(world.method_48963().method_48802(player), dmg * 2.5f);
                    burst(world, m, class_2398.field_11251, 60);
                }
                world.method_8396(null, player.method_24515(), class_3417.field_14879, class_3419.field_15248, 0.8f, 1.5f);
            }
            case 4 -> { // bulwark: resistance + heal + push
                player.method_6092(new class_1293(class_1294.field_5907, 200, 1));
                player.method_6092(new class_1293(class_1294.field_5924, 200, 1));
                player.method_6025(6f);
                // Same knockback shape as the whirlwind but stronger (1.2 horizontal, 0.3 up) and
                // without damage.
                for (class_1308 m : mobsIn(world, player, 4.0)) {
                    double dx = m.method_23317() - player.method_23317(), dz = m.method_23321() - player.method_23321();
                    double d = Math.max(0.4, Math.sqrt(dx * dx + dz * dz));
                    m.method_5762(dx / d * 1.2, 0.3, dz / d * 1.2);
                    m.field_6037 = true;
                }
                burst(world, player, class_2398.field_11211, 60);
            }
            case 6 -> { // holy guard: heal + smite nearby enemies
                // Heals 10 health points, then adds two effects and a magic hit plus an effect on
                // every living mob within 5 blocks.
                player.method_6025(10f);
                player.method_6092(new class_1293(class_1294.field_5907, 200, 1));
                player.method_6092(new class_1293(class_1294.field_5924, 120, 1));
                for (class_1308 m : mobsIn(world, player, 5.0)) {
                    m.method_5643(world.method_48963().method_48831(), dmg * 2);
                    m.method_6092(new class_1293(class_1294.field_5912, 200, 0));
                }
                burst(world, player, class_2398.field_11207, 140);
                world.method_8396(null, player.method_24515(), class_3417.field_14709, class_3419.field_15248, 1f, 0.8f);
            }
            // Handles class 5 (the duelist), the only index left once the earlier cases and the i
            // < 0 check are excluded.
            default -> { // blade storm: hit everything within 2.5 blocks + buff
                for (class_1308 m : mobsIn(world, player, 2.5)) {
                    m.method_5643(world.method_48963().method_48802(player), dmg * 1.6f);
                }
                player.method_6092(new class_1293(class_1294.field_5910, 140, 0));
                burst(world, player, class_2398.field_11227, 50);
            }
        }
        return true;
    }

    private static void burst(class_3218 world, class_1297 e, class_2394 p, int n) {
        // Particles are centred one block above the entity's feet with a spread of 0.8 on each
        // axis.
        world.method_14199(p, e.method_23317(), e.method_23318() + 1.0, e.method_23321(), n, 0.8, 0.8, 0.8, 0.05);
    }

    private static List<class_1308> mobsIn(class_3218 world, class_3222 player, double r) {
        // The search box is the player's bounding box grown by r on both horizontal axes and by
        // 1.5 vertically, so it is square rather than round and reaches r blocks past the player's
        // edges. Only living mobs are returned.
        class_238 box = player.method_5829().method_1009(r, 1.5, r);
        return world.method_8390(class_1308.class, box, class_1308::method_5805);
    }

    private static class_1308 nearest(class_3218 world, class_3222 player, double r) {
        class_1308 best = null;
        // Starting the best distance at r² makes the search ignore mobs that sit in the box's
        // corners farther than r away. Because the distance is squared, no square root is needed.
        double bd = r * r;
        for (class_1308 m : mobsIn(world, player, r)) {
            double d = player.method_5858(m);
            if (d < bd) {
                bd = d;
                best = m;
            }
        }
        return best;
    }

    // ------------------------------------------------------------------ scrolls

    public static boolean useScroll(class_3222 player, TrialRun run, Random rng) {
        // consume one scroll from the inventory
        int slot = -1;
        // Takes the first scroll found in slot order and shrinks that one stack by one.
        for (int s = 0; s < player.method_31548().method_5439(); s++) {
            if (TrialItems.isScroll(player.method_31548().method_5438(s))) {
                slot = s;
                break;
            }
        }
        // Without a scroll nothing is rolled and the method returns false.
        if (slot < 0) return false;
        player.method_31548().method_5438(slot).method_7934(1);
        player.method_31548().method_5431();
        // roll one of three effects, kept for the rest of the run
        int kind = rng.nextInt(3);
        // Each of the three outcomes has a 1/3 chance. All of them change counters on the run,
        // which last for the rest of that run.
        String name;
        if (kind == 0) {
            run.abilityAtk += 1;
            name = TrialLang.tr("锋锐：本局攻击+1");
        } else if (kind == 1) {
            run.abilityHp += 2;
            name = TrialLang.tr("活力：本局生命+2");
        } else {
            // enhance also raises skill damage by 2 per point and shortens the skill cooldown by
            // 20 ticks per point, down to the half-cooldown floor.
            run.enhance += 1;
            name = TrialLang.tr("洞察：职业强化+1（技能冷却缩短）");
        }
        // Reapplies passives so that new attack or health bonuses take effect right away.
        applyPassives(player, run);
        GeneratedMod.tell(player, "§d" + name + TrialLang.tr("§r 已永久写入本局。"));
        return true;
    }
}
