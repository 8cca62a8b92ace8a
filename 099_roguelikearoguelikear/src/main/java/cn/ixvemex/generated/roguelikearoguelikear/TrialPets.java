/*
 * Runs a per-player companion pet whose whole state lives in the player's TrialStore profile:
 * petOwned, petType, petName, petLevel, petXp and petId. Players adopt for coins, summon or recall
 * a live mob, feed it, gain kill experience, buy level boosts, cycle names and cycle types. petId
 * holds the live entity's UUID string so findPet can find it again, and an empty petId means no
 * live pet is tracked. openMenu's click handler routes each slot to one of these actions. Level or
 * type changes are followed by store.save() and applyPetPassives, which rebuilds the owner's
 * modifiers, and by syncPet or onPetLevelUp, which refresh the live pet.
 */
package cn.ixvemex.generated.roguelikearoguelikear;

import java.util.Set;
import java.util.UUID;

import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1308;
import net.minecraft.class_1321;
import net.minecraft.class_1322;
import net.minecraft.class_1324;
import net.minecraft.class_1440;
import net.minecraft.class_1451;
import net.minecraft.class_1453;
import net.minecraft.class_1493;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2398;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3414;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_4019;
import net.minecraft.class_5134;

/**
 * 宠物系统：
 *  - 5 种类型（狼/猫/鹦鹉/狐狸/熊猫），各有专属战力，升级带来的主人加成由 applyPetPassives 施加；
 *  - 上限 Lv20，可用金币强化；
 *  - 改名（5 个预设名循环切换）；
 *  - 更换宠物（保留等级换种类）。
 */
public final class TrialPets {
    private TrialPets() {
    }

    /**
     * Level cap for the level-up loops and the enhance check; bonus and attribute code also clamps
     * the level into 1..MAX_LEVEL, so a stored 25 is treated as 20 and a stored 0 as 1.
     */
    private static final int MAX_LEVEL = 20;
    /**
     * Coins charged by adopt; menu and prompt texts spell 60 out literally rather than reading
     * this constant.
     */
    private static final int ADOPT_COST = 60;
    /**
     * Coins charged by changeType for each switch to the next type.
     */
    private static final int CHANGE_COST = 30;

    /**
     * Names that rename cycles through in array order; adopt always starts with NAMES[0].
     */
    private static final String[] NAMES = {"小影", "小焰", "小雷", "小霜", "小星"};
    /**
     * Stored verbatim in prof.petType and matched by typeIndex; the index order (0 wolf to 4
     * panda) drives every per-type switch in the class.
     */
    public static final String[] TYPES = {"狼", "猫", "鹦鹉", "狐狸", "熊猫"};
    /**
     * Indexed with typeIndex, so it must stay parallel to TYPES.
     */
    public static final String[] TYPE_DESC = {
            TrialLang.tr("§c战斗型：主动帮你咬敌人，主人加成偏攻击"),
            TrialLang.tr("§b守护型：安静陪同但体质更好，主人加成偏生命"),
            TrialLang.tr("§a幸运型：站在肩头卖萌，主人加成偏幸运"),
            TrialLang.tr("§6敏捷型：机灵的小跟班，主人加成偏幸运"),
            TrialLang.tr("§e坦克型：皮糙肉厚抗揍，主人加成偏生命"),
    };

    /**
     * Fixed modifier ids, so applyPetPassives can remove the previous modifier by id before adding
     * a new one instead of stacking copies.
     */
    private static final class_2960 ID_HP = class_2960.method_60655("roguelike_a_roguelike_ar", "pet_hp");
    private static final class_2960 ID_ATK = class_2960.method_60655("roguelike_a_roguelike_ar", "pet_atk");
    private static final class_2960 ID_LUCK = class_2960.method_60655("roguelike_a_roguelike_ar", "pet_luck");

    /**
     * Builds the slot array from TrialMenus.base(), fills the button slots with icons whose text
     * reflects the current profile, and opens it with a handler that runs an action per slot.
     */
    public static void openMenu(class_3222 player) {
        TrialStore store = GeneratedMod.store(player);
        TrialStore.Profile prof = store.profile(player.method_5667());
        class_1799[] slots = TrialMenus.base();

        // The header shows the pet name, or a not-adopted label, plus progressText's level,
        // experience and bonus line.
        slots[4] = TrialMenus.icon(new class_1799(class_1802.field_8606), TrialLang.tr("§d宠物档案 · ") + (prof.petOwned ? TrialLang.tr(prof.petName) : TrialLang.tr("未领养")), progressText(prof));

        // Before adoption this still shows the type and TYPE_DESC for whatever petType the profile
        // holds; typeIndex maps an unknown type to the wolf entry.
        slots[5] = TrialMenus.icon(
                new class_1799(class_1802.field_8397),
                prof.petOwned ? (TrialLang.tr("§a已领养（") + typeIcon(prof.petType) + " " + TrialLang.tr(prof.petType) + "）")
                        : TrialLang.tr("§d领养宠物（60 金币）"),
                prof.petOwned
                        ? TrialLang.tr("§7你已经有一只伙伴了，去召唤它吧。")
                        : TrialLang.tr("§7点击花 60 金币领养一只随从宠物（") + typeIcon(prof.petType) + " " + TrialLang.tr(prof.petType) + "）。",
                TYPE_DESC[typeIndex(prof.petType)],
                TrialLang.tr("§7宠物会跟你一起战斗，倒下后可免费复活。")
        );

        slots[10] = TrialMenus.icon(new class_1799(class_1802.field_8719), TrialLang.tr("§a召唤 / 传送到身边"), TrialLang.tr("§7把宠物召到身边；倒下或未加载时会免费重生一只。"), TrialLang.tr("§8宠物倒下后可在宠物小屋免费复活。"));
        slots[11] = TrialMenus.icon(new class_1799(class_1802.field_8407), TrialLang.tr("§e收回宠物"), TrialLang.tr("§7把宠物收进宠物小屋（档案），不占实体。"));
        slots[12] = TrialMenus.icon(new class_1799(class_1802.field_8229), TrialLang.tr("§6喂食（1 个试炼干粮）"), TrialLang.tr("§7宠物经验 +5，并回满生命。"), TrialLang.tr("§8背包里没有试炼干粮就无法喂食。"));
        // The price tracks the current level: at Lv.3 both the title and the last line show 40 + 3
        // * 8 = 64 coins.
        slots[13] = TrialMenus.icon(new class_1799(class_1802.field_8287), TrialLang.tr("§b强化（") + enhanceCost(prof.petLevel) + TrialLang.tr(" 金币）"), TrialLang.tr("§7宠物等级直接 +1（上限 ") + MAX_LEVEL + TrialLang.tr(" 级）。"),
                TrialLang.tr("§8越往后越贵：等级越高，强化价格越高。"),
                TrialLang.tr("§8当前强化价：") + enhanceCost(prof.petLevel) + TrialLang.tr(" 金币。"));
        slots[14] = TrialMenus.icon(new class_1799(class_1802.field_8448), TrialLang.tr("§d改名"), TrialLang.tr("§7按预设名字循环切换：小影 / 小焰 / 小雷 / 小霜 / 小星"), TrialLang.tr("§8切换立即生效，并同步场上宠物头顶名字。"));
        slots[15] = TrialMenus.icon(new class_1799(class_1802.field_8175), TrialLang.tr("§6更换宠物（30 金币）"), TrialLang.tr("§7五种宠物任你换：") + typeIcon("狼") + TrialLang.tr("狼 §7/ ") + typeIcon("猫") + TrialLang.tr("猫 §7/ ") + typeIcon("鹦鹉") + "鹦鹉 §7/ " + typeIcon("狐狸") + TrialLang.tr("狐狸 §7/ ") + typeIcon("熊猫") + "熊猫",
                TYPE_DESC[typeIndex(prof.petType)], TrialLang.tr("§8换种类保留等级与经验，立即重新召唤。"));
        slots[16] = TrialMenus.icon(new class_1799(class_1802.field_8687), TrialLang.tr("§a主人加成说明（只读）"), bonusRuleText(), TrialLang.tr("§7点击可查看当前加成数值。"));
        slots[26] = TrialMenus.icon(new class_1799(class_1802.field_8077), TrialLang.tr("§c关闭"), TrialLang.tr("§7关闭宠物小屋。"));

        // Only these slot numbers are handed to TrialMenus as buttons; any other slot that reaches
        // the handler falls to the empty default branch.
        Set<Integer> btns = Set.of(4, 5, 10, 11, 12, 13, 14, 15, 16, 26);
        TrialMenus.open(player, TrialLang.tr("宠物小屋"), slots, btns, (clicker, actionType, slot, extra) -> {
            // Reads the store again for the clicker instead of reusing prof from when the menu was
            // built, so each click sees current values.
            TrialStore clickStore = GeneratedMod.store(clicker);
            TrialStore.Profile clickProf = clickStore.profile(clicker.method_5667());
            switch (slot) {
                case 4 -> GeneratedMod.tell(clicker, TrialLang.tr("§d[宠物档案] §r") + progressText(clickProf));
                // adopt reopens the menu itself on success, so this branch does not call openMenu.
                case 5 -> adopt(clicker, clickProf, clickStore);
                case 10 -> {
                    // Each action below is followed by openMenu so the icons show the changed
                    // level, cost or name.
                    summon(clicker);
                    openMenu(clicker);
                }
                case 11 -> {
                    despawn(clicker);
                    openMenu(clicker);
                }
                case 12 -> {
                    feed(clicker, clickProf, clickStore);
                    openMenu(clicker);
                }
                case 13 -> {
                    enhance(clicker, clickProf, clickStore);
                    openMenu(clicker);
                }
                case 14 -> {
                    rename(clicker, clickProf, clickStore);
                    openMenu(clicker);
                }
                case 15 -> {
                    changeType(clicker, clickProf, clickStore);
                    openMenu(clicker);
                }
                case 16 -> GeneratedMod.tell(clicker, TrialLang.tr("§a[宠物加成] §r") + bonusText(clickProf));
                case 26 -> clicker.method_7346();
                default -> { /* 空白 / 装饰 */ }
            }
        });
    }

    /**
     * Reuses the tracked pet entity when findPet finds it; otherwise it spawns a fresh one and
     * records its UUID. Unadopted players only get a prompt.
     */
    public static void summon(class_3222 player) {
        TrialStore store = GeneratedMod.store(player);
        TrialStore.Profile prof = store.profile(player.method_5667());
        if (!prof.petOwned) {
            GeneratedMod.tell(player, TrialLang.tr("§e先在宠物小屋花 60 金币领养一只宠物，再召唤它。"));
            return;
        }
        class_3218 world = player.method_51469();
        class_1308 pet = findPet(world, prof);
        // Existing-pet branch: moves the pet 1.5 blocks along x from the player and refreshes its
        // name tag, then returns without saving because petId is unchanged.
        if (pet != null) {
            double x = player.method_23317() + 1.5;
            double y = player.method_23318();
            double z = player.method_23321();
            pet.method_5808(x, y, z, player.method_36454(), 0.0F);
            if (pet instanceof class_1321 tame) {
                tame.method_24346(false);
            }
            pet.method_5971();
            applyPetName(pet, prof);
            world.method_14199(class_2398.field_11214, x, y + 1.0, z, 24, 0.3, 0.6, 0.3, 0.2);
            world.method_8396(null, pet.method_24515(), petAmbient(prof.petType), class_3419.field_15254, 0.8F, 1.1F);
            GeneratedMod.tell(player, "§a" + TrialLang.tr(prof.petName) + TrialLang.tr(" §7已经回到你身边了。"));
            return;
        }
        // No live pet was found (none tracked, or the stored id no longer matches a living mob),
        // so a new one is built from the profile's type and level.
        pet = spawnPet(world, player, prof);
        if (pet == null) {
            GeneratedMod.tell(player, TrialLang.tr("§c宠物召唤失败，请稍后再试。"));
            return;
        }
        // Storing the new UUID and saving is what lets later findPet calls, feed, syncPet and
        // despawn reach this entity.
        prof.petId = pet.method_5667().toString();
        store.save();
        world.method_14199(class_2398.field_11201, pet.method_23317(), pet.method_23318() + 1.0, pet.method_23321(), 8, 0.4, 0.5, 0.4, 0.02);
        world.method_8396(null, pet.method_24515(), petAmbient(prof.petType), class_3419.field_15254, 0.8F, 1.2F);
        GeneratedMod.tell(player, "§a" + TrialLang.tr(prof.petName) + " §7Lv." + prof.petLevel + TrialLang.tr(" §7已召唤到身边。§r") + TrialLang.tr("宠物倒下后可在宠物小屋免费复活。"));
    }

    /**
     * Removes the live pet, if any, and clears petId while leaving petOwned set, so a later summon
     * spawns a new entity.
     */
    public static void despawn(class_3222 player) {
        TrialStore store = GeneratedMod.store(player);
        TrialStore.Profile prof = store.profile(player.method_5667());
        class_3218 world = player.method_51469();
        class_1308 pet = findPet(world, prof);
        if (pet != null) {
            world.method_14199(class_2398.field_11251, pet.method_23317(), pet.method_23318() + 0.8, pet.method_23321(), 14, 0.3, 0.4, 0.3, 0.02);
            pet.method_31472();
        }
        // Only a player with no live pet, no stored id and no adoption gets the hint and an early
        // return; in every other case petId is cleared and saved, even when the stored id pointed
        // at nothing.
        if (pet == null && prof.petId.isEmpty() && !prof.petOwned) {
            GeneratedMod.tell(player, TrialLang.tr("§7你还没有宠物，先在宠物小屋领养一只吧。"));
            return;
        }
        prof.petId = "";
        store.save();
        GeneratedMod.tell(player, "§e" + TrialLang.tr(prof.petName) + TrialLang.tr(" §7已被收回宠物小屋。"));
    }

    /**
     * Grants one pet experience per call and processes any resulting level-ups; unadopted players
     * are ignored.
     */
    public static void onKill(class_3222 player) {
        TrialStore store = GeneratedMod.store(player);
        TrialStore.Profile prof = store.profile(player.method_5667());
        if (!prof.petOwned) {
            return;
        }
        // 击杀经验 +1
        int cap = MAX_LEVEL;
        // Pets already at the cap gain nothing and skip the save and passive refresh.
        if (prof.petLevel >= cap) return;
        prof.petXp += 1L;
        // The loop allows several level-ups at once and carries the remainder: Lv.1 with 49 xp
        // reaches 50, which meets xpToNext(1) = 50, leaving 0 xp at Lv.2.
        while (prof.petLevel < cap && prof.petXp >= xpToNext(prof.petLevel)) {
            prof.petXp -= xpToNext(prof.petLevel);
            prof.petLevel++;
            onPetLevelUp(player, prof);
        }
        store.save();
        // Runs after every counted kill, not only on level-up, to keep the owner's modifiers in
        // line with the saved level.
        applyPetPassives(player);
    }

    /**
     * Recomputes the owner's three bonus modifiers from pet type and level; it is called after
     * adoption, level changes and type changes.
     */
    public static void applyPetPassives(class_3222 player) {
        TrialStore.Profile prof = GeneratedMod.store(player).profile(player.method_5667());
        class_1324 hp = player.method_5996(class_5134.field_23716);
        class_1324 atk = player.method_5996(class_5134.field_23721);
        class_1324 luck = player.method_5996(class_5134.field_23726);
        // Removal comes before the ownership check so a player without a pet ends with no bonus,
        // and repeated calls replace rather than stack.
        hp.method_6200(ID_HP);
        atk.method_6200(ID_ATK);
        luck.method_6200(ID_LUCK);
        int lv = Math.max(1, Math.min(MAX_LEVEL, prof.petLevel));
        if (!prof.petOwned) {
            return;
        }
        double hpV = 0.0;
        double atkV = 0.0;
        double luckV = 0.0;
        // Wolf example at Lv.5: hp 0.4 * 4 = 1.6 and atk 0.2 * 2 = 0.4. Parrot at Lv.10: hp 1.8
        // and luck 0.45. These formulas are repeated in bonusText, which must change with them.
        switch (typeIndex(prof.petType)) {
            default -> {                          // 狼（基准）
                hpV = lv >= 2 ? 0.4 * (lv - 1) : 0.0;
                atkV = lv >= 4 ? 0.2 * (lv - 3) : 0.0;
            }
            case 1 -> {                           // 猫：血量偏高、攻击微弱
                hpV = 0.6 * (lv - 1);
                atkV = lv >= 4 ? 0.1 * (lv - 3) : 0.0;
            }
            case 2 -> {                           // 鹦鹉：血加成 + 幸运
                hpV = 0.2 * (lv - 1);
                luckV = lv >= 2 ? 0.05 * (lv - 1) : 0.0;
            }
            case 3 -> {                           // 狐狸：血加成 + 幸运（略低）
                hpV = 0.2 * (lv - 1);
                luckV = lv >= 2 ? 0.04 * (lv - 1) : 0.0;
            }
            case 4 -> {                           // 熊猫：血量最高
                hpV = 0.8 * (lv - 1);
            }
        }
        // Only positive values become modifiers, so a Lv.1 pet adds none of the three.
        if (hpV > 0) {
            hp.method_26837(new class_1322(ID_HP, hpV, class_1322.class_1323.field_6328));
        }
        if (atkV > 0) {
            atk.method_26837(new class_1322(ID_ATK, atkV, class_1322.class_1323.field_6328));
        }
        if (luckV > 0) {
            luck.method_26837(new class_1322(ID_LUCK, luckV, class_1322.class_1323.field_6328));
        }
    }

    /**
     * Charges ADOPT_COST, marks the profile adopted, then summons the pet and reopens the menu.
     */
    private static void adopt(class_3222 player, TrialStore.Profile prof, TrialStore store) {
        if (prof.petOwned) {
            GeneratedMod.tell(player, TrialLang.tr("§7你已经领养过宠物了（") + TrialLang.tr(prof.petName) + TrialLang.tr("）。想换种类点“更换宠物”。"));
            return;
        }
        // When spendCoins returns false the profile is left untouched and the menu is not
        // reopened.
        if (!TrialItems.spendCoins(player, ADOPT_COST)) {
            GeneratedMod.tell(player, TrialLang.tr("§c金币不足（领养需 ") + ADOPT_COST + TrialLang.tr("）。§7去商人柜台卖些装备换金币吧。"));
            return;
        }
        prof.petOwned = true;
        // A level kept in the profile from before is preserved; only values below 1 are raised to
        // 1.
        prof.petLevel = Math.max(1, prof.petLevel);
        prof.petXp = 0L;
        prof.petName = NAMES[0];
        store.save();
        applyPetPassives(player);
        GeneratedMod.tell(player, TrialLang.tr("§d§l领养成功！§r") + TrialLang.tr(prof.petName) + TrialLang.tr(" §7加入你的队伍，正在召唤到身边。"));
        // Summoning after saving lets summon read petOwned as true and store the new pet's id.
        summon(player);
        openMenu(player);
    }

    /**
     * Consumes one ration item for 5 pet experience, tops up a live pet, and runs the same
     * level-up loop as onKill.
     */
    private static void feed(class_3222 player, TrialStore.Profile prof, TrialStore store) {
        if (!prof.petOwned) {
            GeneratedMod.tell(player, TrialLang.tr("§e先领养宠物再喂食。"));
            return;
        }
        int idx = findRation(player);
        if (idx < 0) {
            GeneratedMod.tell(player, TrialLang.tr("§c背包里没有试炼干粮。§7房间掉落与清房奖励都可能给干粮。"));
            return;
        }
        // One item is taken from the first matching slot, and the inventory is marked changed with
        // method_5431.
        player.method_31548().method_5438(idx).method_7934(1);
        player.method_31548().method_5431();
        prof.petXp += 5L;
        class_3218 world = player.method_51469();
        class_1308 pet = findPet(world, prof);
        if (pet != null) {
            pet.method_6033(pet.method_6063());
            world.method_14199(class_2398.field_11201, pet.method_23317(), pet.method_23318() + 1.0, pet.method_23321(), 6, 0.3, 0.4, 0.3, 0.02);
            world.method_8396(null, pet.method_24515(), class_3417.field_14807, class_3419.field_15254, 0.7F, 1.2F);
        }
        // Example: Lv.2 with 82 xp gains 5 to reach 87, meets xpToNext(2) = 85, and ends at Lv.3
        // with 2 xp.
        while (prof.petLevel < MAX_LEVEL && prof.petXp >= xpToNext(prof.petLevel)) {
            prof.petXp -= xpToNext(prof.petLevel);
            prof.petLevel++;
            onPetLevelUp(player, prof);
        }
        store.save();
        applyPetPassives(player);
        GeneratedMod.tell(player, TrialLang.tr("§6喂食成功：§r") + TrialLang.tr(prof.petName) + TrialLang.tr(" §7经验 +5，") + progressText(prof));
    }

    /** 花金币把宠物等级直接 +1，上限为 MAX_LEVEL。 */
    private static void enhance(class_3222 player, TrialStore.Profile prof, TrialStore store) {
        // Ownership and the cap are checked before any coins are taken, so a maxed pet costs
        // nothing.
        if (!prof.petOwned) {
            GeneratedMod.tell(player, TrialLang.tr("§e先领养宠物再强化。"));
            return;
        }
        if (prof.petLevel >= MAX_LEVEL) {
            GeneratedMod.tell(player, "§b" + TrialLang.tr(prof.petName) + TrialLang.tr(" §7已经是 §a满级 ") + MAX_LEVEL + TrialLang.tr(" 级§7了。"));
            return;
        }
        // The price is fixed from the level before the increase: Lv.10 costs 40 + 80 = 120 coins.
        int cost = enhanceCost(prof.petLevel);
        if (!TrialItems.spendCoins(player, cost)) {
            GeneratedMod.tell(player, TrialLang.tr("§c金币不足（强化需 ") + cost + "）。");
            return;
        }
        prof.petLevel++;
        // Experience restarts at zero for the new level rather than carrying over.
        prof.petXp = 0L;
        store.save();
        syncPet(player, prof);
        applyPetPassives(player);
        class_3218 world = player.method_51469();
        world.method_8396(null, player.method_24515(), class_3417.field_14703, class_3419.field_15248, 0.8F, 1.3F);
        GeneratedMod.tell(player, TrialLang.tr("§b强化成功：§r") + TrialLang.tr(prof.petName) + TrialLang.tr(" §7提升到 §dLv.") + prof.petLevel + "§7。" + bonusText(prof));
    }

    /**
     * Advances petName to the next entry of NAMES and pushes it onto the live pet's name tag
     * through syncPet.
     */
    private static void rename(class_3222 player, TrialStore.Profile prof, TrialStore store) {
        if (!prof.petOwned) {
            GeneratedMod.tell(player, TrialLang.tr("§e先领养宠物再改名。"));
            return;
        }
        // If petName matches no entry, cur stays -1 and the next name is NAMES[0]; from the last
        // name, (4 + 1) % 5 wraps back to index 0.
        int cur = -1;
        for (int i = 0; i < NAMES.length; i++) {
            if (NAMES[i].equals(prof.petName)) cur = i;
        }
        String next = NAMES[(cur + 1) % NAMES.length];
        prof.petName = next;
        store.save();
        syncPet(player, prof);
        GeneratedMod.tell(player, TrialLang.tr("§d宠物已改名为 §f") + next + TrialLang.tr("§d，场上宠物的头顶名字已同步。"));
    }

    /* ============ 工具 ============ */

    /** 升级所需经验：基础 50，每级 +35。 */
    private static int xpToNext(int level) {
        // Level 1 needs 50, level 2 needs 85, level 19 needs 50 + 18 * 35 = 680.
        return 50 + (level - 1) * 35;
    }

    /**
     * Levels below 1 are priced as level 1, so level 0 and level 1 both cost 48.
     */
    private static int enhanceCost(int level) {
        return 40 + Math.max(1, level) * 8;
    }

    /**
     * Unknown or null strings fall back to index 0, so every per-type switch treats them as the
     * wolf.
     */
    private static int typeIndex(String type) {
        for (int i = 0; i < TYPES.length; i++) {
            if (TYPES[i].equals(type)) return i;
        }
        return 0;
    }

    /**
     * Returns the coloured type label for menus and messages, with the wolf label for index 0 and
     * unknown types.
     */
    private static String typeIcon(String type) {
        return switch (typeIndex(type)) {
            case 1 -> TrialLang.tr("§b猫");
            case 2 -> TrialLang.tr("§a鹦鹉");
            case 3 -> TrialLang.tr("§6狐狸");
            case 4 -> TrialLang.tr("§e熊猫");
            default -> TrialLang.tr("§d狼");
        };
    }

    /**
     * Chooses the sound played on summon, with index 0 and unknown types sharing the default.
     */
    private static class_3414 petAmbient(String type) {
        return switch (typeIndex(type)) {
            case 1 -> class_3417.field_15051;
            case 2 -> class_3417.field_15132;
            case 3 -> class_3417.field_18056;
            case 4 -> class_3417.field_14604;
            default -> class_3417.field_14724;
        };
    }

    /** 加成说明（按类型各不同）。 */
    private static String bonusRuleText() {
        // Static display text only; the values actually applied come from applyPetPassives.
        return TrialLang.tr("§7狼：生命+0.4/级·攻击+0.2(≥4级) §8| §7猫：生命+0.6/级·攻击+0.1(≥4级) §8| §7鹦鹉：生命+0.2/级·幸运+0.05/级 §8| §7狐狸：生命+0.2/级·幸运+0.04/级 §8| §7熊猫：生命+0.8/级");
    }

    /** 更换宠物：消耗 30 金币，销毁当前宠物，切换到下一种类型，保留等级与经验，立即重新召唤。 */
    private static void changeType(class_3222 player, TrialStore.Profile prof, TrialStore store) {
        // Unadopted players are refused before any coins are spent.
        if (!prof.petOwned) {
            GeneratedMod.tell(player, TrialLang.tr("§e先领养宠物（花 60 金币）再换种类。"));
            return;
        }
        if (!TrialItems.spendCoins(player, CHANGE_COST)) {
            GeneratedMod.tell(player, TrialLang.tr("§c金币不足（换宠物需 ") + CHANGE_COST + "）。");
            return;
        }
        // Despawning first clears petId, so the summon below spawns an entity of the new type
        // instead of moving the old one.
        despawn(player);
        String cur = prof.petType;
        // Types cycle in TYPES order: index 4 wraps to index 0, and an unknown type (read as 0)
        // becomes index 1.
        prof.petType = TYPES[(typeIndex(cur) + 1) % TYPES.length];
        store.save();
        // The owner's modifiers are rebuilt for the new type before the pet reappears.
        applyPetPassives(player);
        summon(player);
        GeneratedMod.tell(player, TrialLang.tr("§6宠物已更换为 ") + typeIcon(prof.petType) + TrialLang.tr(prof.petType) + "§r！" + TYPE_DESC[typeIndex(prof.petType)] + "。" + bonusText(prof));
        player.method_5783(class_3417.field_14724, 1.0F, 1.2F);
    }

    /* ============ 生成 / 同步 ============ */

    private static class_1308 findPet(class_3218 world, TrialStore.Profile prof) {
        // Returns the tracked mob only when petId parses as a UUID, resolves in this world, is a
        // class_1308 and passes method_5805; any other case yields null.
        if (prof.petId == null || prof.petId.isEmpty()) {
            return null;
        }
        try {
            class_1297 entity = world.method_14190(UUID.fromString(prof.petId));
            return entity instanceof class_1308 mob && mob.method_5805() ? mob : null;
        } catch (IllegalArgumentException ignored) {
            return null;
        }
    }

    /**
     * Creates the entity class matching the type index, with the wolf for index 0 and unknown
     * types, places it 1.5 blocks along x from the player, configures it and adds it to the world.
     */
    private static class_1308 spawnPet(class_3218 world, class_3222 player, TrialStore.Profile prof) {
        class_1308 pet = switch (typeIndex(prof.petType)) {
            case 1 -> new class_1451(class_1299.field_16281, world);
            case 2 -> new class_1453(class_1299.field_6104, world);
            case 3 -> new class_4019(class_1299.field_17943, world);
            case 4 -> new class_1440(class_1299.field_6146, world);
            default -> new class_1493(class_1299.field_6055, world);
        };
        double x = player.method_23317() + 1.5;
        double y = player.method_23318();
        double z = player.method_23321();
        pet.method_5808(x, y, z, player.method_36454(), 0.0F);
        // 狐狸与熊猫不可驯服，只有可驯服的类型才认主
        if (pet instanceof class_1321 tame) {
            tame.method_6173(true, true);
            tame.method_6170(player);
            tame.method_24346(false);
        }
        pet.method_5971();
        // Attributes, name and health are set before method_8649 adds the pet, so it enters the
        // world already sized for its level.
        applyPetAttributes(pet, prof);
        applyPetName(pet, prof);
        pet.method_6033(pet.method_6063());
        world.method_8649(pet);
        return pet;
    }

    /** 按类型与等级设置宠物血量 + 攻击。 */
    private static void applyPetAttributes(class_1308 pet, TrialStore.Profile prof) {
        // The level is clamped into 1..MAX_LEVEL; a Lv.5 wolf gets 20 + 25 = 45 for maxHp and 4 +
        // 5 = 9 for atk, and a Lv.20 panda gets 150 and 9.
        int lv = Math.max(1, Math.min(MAX_LEVEL, prof.petLevel));
        class_1324 maxHp = pet.method_5996(class_5134.field_23716);
        class_1324 atk = pet.method_5996(class_5134.field_23721);
        if (maxHp != null) {
            double value = switch (typeIndex(prof.petType)) {
                case 1 -> 16 + lv * 4;     // 猫：偏脆
                case 2 -> 8 + lv * 2;       // 鹦鹉：血低
                case 3 -> 12 + lv * 3;
                case 4 -> 30 + lv * 6;     // 熊猫：肉盾
                default -> 20 + lv * 5;    // 狼：均衡
            };
            maxHp.method_6192(value);
        }
        if (atk != null) {
            double value = switch (typeIndex(prof.petType)) {
                case 1 -> 2.0 + lv * 0.5;
                case 2 -> 0.0;              // 鹦鹉：不主动攻击
                case 3 -> 2.0 + lv * 0.6;
                case 4 -> 1.0 + lv * 0.4;
                default -> 4 + lv;          // 狼：最强攻击
            };
            atk.method_6192(value);
        }
        // Health is set from the new maxHp value, falling back to method_6063 when the pet has no
        // such attribute.
        pet.method_6033((float) (maxHp == null ? pet.method_6063() : maxHp.method_6194()));
    }

    /**
     * Re-applies attributes and the name tag to the live pet after a level or name change; when no
     * pet is tracked it does nothing, and the saved profile still holds the change.
     */
    private static void syncPet(class_3222 player, TrialStore.Profile prof) {
        class_1308 pet = findPet(player.method_51469(), prof);
        if (pet == null) {
            return;
        }
        applyPetAttributes(pet, prof);
        applyPetName(pet, prof);
        if (pet instanceof class_1321 tame) {
            tame.method_24346(false);
        }
    }

    /**
     * The tag reads the translated name followed by the level, with levels below 1 shown as 1.
     */
    private static void applyPetName(class_1308 pet, TrialStore.Profile prof) {
        pet.method_5665(class_2561.method_43470("§d" + TrialLang.tr(prof.petName) + " §7Lv." + Math.max(1, prof.petLevel)));
        pet.method_5880(true);
    }

    /**
     * Called inside the level-up loops after petLevel has been increased, so the message,
     * attributes and tag use the new level; the sound plays even when no live pet is found.
     */
    private static void onPetLevelUp(class_3222 player, TrialStore.Profile prof) {
        GeneratedMod.tell(player, TrialLang.tr("§d§l宠物升级！§r") + TrialLang.tr(prof.petName) + " §7→ §dLv." + prof.petLevel + TrialLang.tr("§7，已回满血。") + bonusText(prof));
        class_1308 pet = findPet(player.method_51469(), prof);
        if (pet != null) {
            applyPetAttributes(pet, prof);
            applyPetName(pet, prof);
            player.method_51469().method_14199(class_2398.field_11201, pet.method_23317(), pet.method_23318() + 1.0, pet.method_23321(), 12, 0.4, 0.5, 0.4, 0.02);
        }
        player.method_51469().method_8396(null, player.method_24515(), class_3417.field_14724, class_3419.field_15248, 0.9F, 1.3F);
    }

    /**
     * Scans inventory slots from 0 upward and returns the first non-empty stack whose TrialItems
     * flag "TR" equals 1, or -1 when none is found.
     */
    private static int findRation(class_3222 player) {
        for (int i = 0; i < player.method_31548().method_5439(); i++) {
            class_1799 stack = player.method_31548().method_5438(i);
            if (!stack.method_7960() && TrialItems.flag(stack, "TR") == 1) {
                return i;
            }
        }
        return -1;
    }

    private static String progressText(TrialStore.Profile prof) {
        if (!prof.petOwned) {
            return TrialLang.tr("§7尚未领养宠物 §8（花 60 金币在宠物小屋领养）");
        }
        // The level shown and the divisor passed to xpToNext are floored at 1; the MAX suffix
        // appears once petLevel reaches 20.
        int lv = Math.max(1, prof.petLevel);
        String bar = prof.petLevel >= MAX_LEVEL ? " §aMAX" : "";
        return "§d" + TrialLang.tr(prof.petName) + "§7（" + typeIcon(prof.petType) + "§7）§7Lv." + lv + TrialLang.tr(" §f经验 ")
                + prof.petXp + "/" + xpToNext(lv) + bar
                + TrialLang.tr(" §7主人加成：") + bonusText(prof);
    }

    /**
     * Builds the bonus summary with the same per-type formulas and clamping as applyPetPassives,
     * so the shown numbers match what is applied.
     */
    private static String bonusText(TrialStore.Profile prof) {
        if (!prof.petOwned) {
            return TrialLang.tr("§8无（未领养）");
        }
        int lv = Math.max(1, Math.min(MAX_LEVEL, prof.petLevel));
        double hp = 0.0;
        double atk = 0.0;
        double luck = 0.0;
        switch (typeIndex(prof.petType)) {
            default -> {
                hp = lv >= 2 ? 0.4 * (lv - 1) : 0.0;
                atk = lv >= 4 ? 0.2 * (lv - 3) : 0.0;
            }
            case 1 -> {
                hp = 0.6 * (lv - 1);
                atk = lv >= 4 ? 0.1 * (lv - 3) : 0.0;
            }
            case 2 -> {
                hp = 0.2 * (lv - 1);
                luck = lv >= 2 ? 0.05 * (lv - 1) : 0.0;
            }
            case 3 -> {
                hp = 0.2 * (lv - 1);
                luck = lv >= 2 ? 0.04 * (lv - 1) : 0.0;
            }
            case 4 -> {
                hp = 0.8 * (lv - 1);
            }
        }
        // Health and attack are always printed to one decimal, and luck is printed to two decimals
        // only when positive, for example "+0.45" for a Lv.10 parrot.
        return TrialLang.tr("§a生命 +") + String.format("%.1f", hp) + TrialLang.tr(" §f/ §a攻击 +") + String.format("%.1f", atk)
                + (luck > 0 ? TrialLang.tr(" §f/ §a幸运 +") + String.format("%.2f", luck) : "")
                + " §8（" + prof.petType + "Lv." + lv + "）";
    }
}
