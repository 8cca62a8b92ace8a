/*
 * Keeps server-wide save data as a persistent-state object: one profile per player UUID, a server
 * run serial and a list of ladder strings. method_75 flattens all of it into NBT under fixed keys,
 * and read rebuilds a store from those same keys, clamping some numbers and filling default pet
 * names. of finds the one instance in the trial world's state storage, or the overworld's when the
 * trial world is absent, so callers share one object, edit its fields in place and then call save.
 */
package cn.ixvemex.generated.roguelikearoguelikear;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_18;
import net.minecraft.class_1937;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2519;
import net.minecraft.class_2520;
import net.minecraft.class_3218;
import net.minecraft.class_7225;
import net.minecraft.server.MinecraftServer;

/** 服务器级持久化存档：每名玩家的档案（职业、成长、宠物、统计）、全服冒险序号与排行榜。*/
public final class TrialStore extends class_18 {
    /**
     * Mutable per-player record. The field initialisers are the defaults for a new player, and
     * read overwrites most of them from NBT, falling back where noted there.
     */
    public static final class Profile {
        public String cls = "";                       // 职业
        public boolean classLocked;
        public boolean seenIntro;
        public boolean affixPoolPlus;                 // 词缀池扩展
        public boolean setPoolOpen;                   // 套装是否进入装备池
        public boolean kitGiven;                      // 起手装备是否已发放
        /**
         * TrialShop takes the highest bestRound across all profiles to set its gear tier.
         */
        public int bestRound;
        public int bestKills;
        /**
         * codex and treeNodes are sets, so duplicate IDs collapse and the order they are saved in
         * is arbitrary.
         */
        public final Set<String> codex = new HashSet<>();
        // 成长
        public int level = 1;
        public long xp;
        public int skillPoints;
        public final Set<String> treeNodes = new HashSet<>();  // 已点亮的天赋树节点 ID
        /**
         * questData is a list, and its order is kept through save and load.
         */
        public final List<String> questData = new ArrayList<>(); // 任务状态行
        public int questsDone;
        public int souls;
        public boolean petOwned;                    // 是否拥有宠物
        public int petLevel = 1;
        public long petXp;
        public String petId = "";                   // 宠物 ID 字符串；空=无
        public String petName = "小影";             // 宠物名
        public int autoSalvage;                     // 自动分解等级（读档时限制在 0-3）
        public String petType = "狼";               // 宠物形态
        // 玩法统计
        public int gambles, gambleWins, gambleBest;   // 赌局次数 / 赢的局数 / 单局最佳
        public int totalRuns, totalKills, totalDeaths; // 总冒险次数 / 累计击杀 / 累计死亡
        public int soulHeals, soulBoxes, soulSkills;  // 灵魂治疗 / 灵魂宝箱 / 灵魂技能次数
        public int coins;                              // 金币
        public String runName = "";                   // 本次冒险的称号
    }

    /**
     * Keyed by player UUID; entries are created on demand through profile, and this class never
     * removes any.
     */
    public final Map<UUID, Profile> profiles = new HashMap<>();
    public final List<String> ladder = new ArrayList<>();
    /** 全服冒险序号。 */
    public int runSerial;

    /**
     * computeIfAbsent means asking for an unknown player creates and stores a default profile, so
     * the result is never null.
     */
    public Profile profile(UUID id) { return profiles.computeIfAbsent(id, k -> new Profile()); }
    public void save() { this.method_80(); }

    @Override
    public class_2487 method_75(class_2487 nbt, class_7225.class_7874 registries) {
        // Each profile becomes a compound with fixed keys, appended to the Profiles list; a key
        // renamed here but not in read loads as its default.
        class_2499 list = new class_2499();
        for (Map.Entry<UUID, Profile> e : profiles.entrySet()) {
            class_2487 t = new class_2487();
            t.method_25927("Id", e.getKey());
            Profile p = e.getValue();
            t.method_10582("Cls", p.cls);
            t.method_10556("Locked", p.classLocked);
            t.method_10556("Intro", p.seenIntro);
            t.method_10556("AffixPlus", p.affixPoolPlus);
            t.method_10556("SetPool", p.setPoolOpen);
            t.method_10556("KitGiven", p.kitGiven);
            t.method_10569("BestRound", p.bestRound);
            t.method_10569("BestKills", p.bestKills);
            class_2499 cod = new class_2499();
            for (String c : p.codex) cod.method_10531(cod.size(), class_2519.method_23256(c));
            t.method_10566("Codex", cod);
            t.method_10569("Level", p.level);
            t.method_10544("Xp", p.xp);
            t.method_10569("SkillPts", p.skillPoints);
            t.method_10569("QuestsDone", p.questsDone);
            class_2499 tl = new class_2499();
            for (String n : p.treeNodes) tl.method_10531(tl.size(), class_2519.method_23256(n));
            t.method_10566("TreeNodes", tl);
            class_2499 qd = new class_2499();
            for (String q : p.questData) qd.method_10531(qd.size(), class_2519.method_23256(q));
            t.method_10566("QuestData", qd);
            t.method_10569("Souls", p.souls);
            t.method_10556("PetOwned", p.petOwned);
            t.method_10569("PetLevel", p.petLevel);
            t.method_10544("PetXp", p.petXp);
            t.method_10582("PetId", p.petId);
            t.method_10582("PetName", p.petName);
            t.method_10569("AutoSalvage", p.autoSalvage);
            t.method_10582("PetType", p.petType);
            t.method_10569("Gambles", p.gambles);
            t.method_10569("GambleWins", p.gambleWins);
            t.method_10569("GambleBest", p.gambleBest);
            t.method_10569("TotalRuns", p.totalRuns);
            t.method_10569("TotalKills", p.totalKills);
            t.method_10569("TotalDeaths", p.totalDeaths);
            t.method_10569("SoulHeals", p.soulHeals);
            t.method_10569("SoulBoxes", p.soulBoxes);
            t.method_10569("SoulSkills", p.soulSkills);
            t.method_10569("Coins", p.coins);
            t.method_10582("RunName", p.runName);
            list.method_10531(list.size(), t);
        }
        nbt.method_10566("Profiles", list);
        nbt.method_10569("RunSerial", runSerial);
        class_2499 lb = new class_2499();
        for (String e : ladder) lb.method_10531(lb.size(), class_2519.method_23256(e));
        nbt.method_10566("Ladder", lb);
        return nbt;
    }

    public static TrialStore read(class_2487 nbt, class_7225.class_7874 registries) {
        TrialStore store = new TrialStore();
        // Type id 10 asks for compound entries, and the string lists use 8, which matches the
        // casts to class_2519. Keys missing from a save read back as 0, false or an empty string.
        class_2499 list = nbt.method_10554("Profiles", 10);
        for (int i = 0; i < list.size(); i++) {
            class_2487 t = list.method_10602(i);
            UUID id = t.method_25926("Id");
            // Because profile reuses existing entries, two entries with the same Id merge: scalar
            // fields come from the later one, codex and treeNodes entries accumulate, and
            // questData keeps only the later list because it is cleared first.
            Profile p = store.profile(id);
            p.cls = t.method_10558("Cls");
            p.classLocked = t.method_10577("Locked");
            p.seenIntro = t.method_10577("Intro");
            p.affixPoolPlus = t.method_10577("AffixPlus");
            p.setPoolOpen = t.method_10577("SetPool");
            p.kitGiven = t.method_10577("KitGiven");
            p.bestRound = t.method_10550("BestRound");
            p.bestKills = t.method_10550("BestKills");
            for (class_2520 c : t.method_10554("Codex", 8)) p.codex.add(((class_2519) c).method_10714());
            // A missing or zero Level loads as 1, and PetLevel is handled the same way.
            p.level = Math.max(1, t.method_10550("Level"));
            p.xp = t.method_10537("Xp");
            p.skillPoints = t.method_10550("SkillPts");
            p.questsDone = t.method_10550("QuestsDone");
            for (class_2520 n : t.method_10554("TreeNodes", 8)) p.treeNodes.add(((class_2519) n).method_10714());
            p.questData.clear();
            for (class_2520 q : t.method_10554("QuestData", 8)) p.questData.add(((class_2519) q).method_10714());
            p.souls = t.method_10550("Souls");
            p.petOwned = t.method_10577("PetOwned");
            p.petLevel = Math.max(1, t.method_10550("PetLevel"));
            p.petXp = t.method_10537("PetXp");
            p.petId = t.method_10558("PetId");
            // An empty or missing name falls back to 小影, the same as a new profile; PetType falls
            // back to 狼 in the same way.
            p.petName = t.method_10558("PetName").isEmpty() ? "小影" : t.method_10558("PetName");
            // Clamped into 0..3, so a stored 7 loads as 3 and -2 as 0.
            p.autoSalvage = Math.max(0, Math.min(3, t.method_10550("AutoSalvage")));
            String pt = t.method_10558("PetType");
            p.petType = pt.isEmpty() ? "狼" : pt;
            p.gambles = t.method_10550("Gambles");
            p.gambleWins = t.method_10550("GambleWins");
            p.gambleBest = t.method_10550("GambleBest");
            p.totalRuns = t.method_10550("TotalRuns");
            p.totalKills = t.method_10550("TotalKills");
            p.totalDeaths = t.method_10550("TotalDeaths");
            // Soul counters and coins are floored at 0, while the gamble stats and the run, kill
            // and death totals load unchanged.
            p.soulHeals = Math.max(0, t.method_10550("SoulHeals"));
            p.soulBoxes = Math.max(0, t.method_10550("SoulBoxes"));
            p.soulSkills = Math.max(0, t.method_10550("SoulSkills"));
            p.coins = Math.max(0, t.method_10550("Coins"));
            p.runName = t.method_10558("RunName");
        }
        // RunSerial is floored at 0, and the ladder is refilled in its saved order.
        store.runSerial = Math.max(0, nbt.method_10550("RunSerial"));
        store.ladder.clear();
        for (class_2520 e : nbt.method_10554("Ladder", 8)) store.ladder.add(((class_2519) e).method_10714());
        return store;
    }

    /**
     * Factory handed to state storage: TrialStore::new builds a fresh store and read rebuilds a
     * saved one.
     */
    private static final class_18.class_8645<TrialStore> TYPE = new class_18.class_8645<>(TrialStore::new, TrialStore::read, null);

    /** 存档挂在试炼世界上；试炼世界不存在时退回主世界。 */
    public static TrialStore of(MinecraftServer server) {
        // The variable overworld first holds the trial world and only falls back to the actual
        // overworld when that lookup returns null.
        class_3218 overworld = server.method_3847(GeneratedMod.TRIAL_WORLD);
        if (overworld == null) overworld = server.method_3847(class_1937.field_25179);
        return overworld.method_17983().method_17924(TYPE, "trial_profiles");
    }
}
