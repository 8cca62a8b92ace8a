/*
 * Holds every tunable of the commander system as public fields with defaults, serialised by Gson
 * to one pretty-printed JSON file in the Forge config directory. INSTANCE is set during class
 * initialisation by load, which writes the defaults when no file exists and otherwise calls
 * reload. reload replaces INSTANCE only when parsing yields an object, so a reference kept from
 * before stays on the old settings. fmt fills {key} placeholders in the message templates.
 * nbtFieldProblems checks the airdrop NBT strings with TagParser.
 */
package cn.ixvemex.generated.nbt6commandervotesta.config;

import cn.ixvemex.generated.nbt6commandervotesta.GeneratedMod;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.nbt.TagParser;
import net.minecraft.network.chat.Component;
import net.minecraftforge.fml.loading.FMLPaths;

/**
 * 指挥官系统配置：config/nbt_6_commander_vote_sta.json，缺失时按默认值写出。
 * 文本里的 {key} 由 {@link #fmt} 替换。
 */
public final class CommanderConfig {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();

    /**
     * Not final because reload replaces it; load also assigns it before returning, so the
     * assignment here and inside load name the same object.
     */
    public static CommanderConfig INSTANCE = load();

    /**
     * Gson creates this class through its implicit no-argument constructor, so any section absent
     * from the file keeps the default made here. A section present in the file replaces the whole
     * object, and keys missing inside it keep the nested class's defaults.
     */
    public MessagesCfg messages = new MessagesCfg();
    public VoteCfg vote = new VoteCfg();
    public PenaltyCfg penalty = new PenaltyCfg();
    public PointsCfg points = new PointsCfg();
    /** 六个技能各自的开关、冷却、等级与积分（键为技能 id）。 */
    public Map<String, SkillCfg> skills = defaultSkills();
    public ScanCfg scan = new ScanCfg();
    public SmokeCfg smoke = new SmokeCfg();
    public AirdropCfg airdrop = new AirdropCfg();
    public ArtilleryCfg artillery = new ArtilleryCfg();
    public BuffCfg assault = new BuffCfg("minecraft:strength", 0);
    public BuffCfg retreat = new BuffCfg("minecraft:resistance", 0);
    public WheelTextCfg wheel = new WheelTextCfg();

    public static final class MessagesCfg {
        /**
         * Only {name} placeholders are replaced by fmt; § colour codes in these texts pass through
         * untouched.
         */
        public String help = "§6/commander vote start|yes|no §7发起/参与本队指挥官投票\n"
                + "§6/commander skill scan|airdrop|smoke|artillery|assault|retreat §7释放指挥官技能（也可按 V 打开轮盘）";
        public String reloadDone = "§a配置已重新载入";
        public String reloadFailed = "§c配置载入失败：{error}";
        public String systemEnabled = "§a指挥官系统已开启";
        public String systemOff = "指挥官系统已关闭";
        public String levelLimitOn = "§a技能等级限制已开启";
        public String levelLimitOff = "§e技能等级限制已关闭";
        public String notCommander = "你不是指挥官";
        public String grantedYou = "§a你被任命为本队指挥官";
        public String grantedCount = "§a已任命 {count} 名指挥官";
        public String grantedSkipped = "§e，{count} 人因队伍已有指挥官被跳过";
        public String grantedTeamBusy = "§c{player} 所在队伍 {team}§c 已有指挥官";
        public String revokedYou = "§e你的指挥官身份已被撤销";
        public String revokedAll = "§e已撤销全部 {count} 名指挥官";
        public String voteStarted = "§6{player} 发起成为 {team}§6 指挥官的投票，{seconds} 秒内输入 /commander vote yes 或 no";
        public String voteCastYes = "§a你投了赞成票";
        public String voteCastNo = "§e你投了反对票";
        public String votePassed = "§a投票通过（{yes} 赞成 / {no} 反对）：{player} 成为 {team}§a 的指挥官";
        public String votePassedTeamBusy = "§e投票通过（{yes} 赞成 / {no} 反对），但 {team}§e 已有指挥官，{player} 未能上任";
        public String voteFailed = "§c投票未通过（{yes} 赞成 / {no} 反对）：{player} 未能成为 {team}§c 的指挥官";
        public String voteCancelled = "§e指挥官投票已取消";
        public String voteAlreadyActive = "已有一场投票在进行";
        public String voteNeedTeam = "你需要先加入一个队伍";
        public String voteAlreadyCommander = "你已经是指挥官了";
        public String voteTeamHasCommander = "你的队伍已经有指挥官了";
        public String voteNoPlayers = "没有其他在线队友可以投票";
        public String voteNoActive = "你的队伍没有进行中的投票";
        public String voteSelf = "你不能给自己投票";
        public String skillModuleOff = "该技能已被关闭";
        public String skillCooldown = "技能冷却中，还剩 {seconds} 秒";
        public String skillLevel = "需要等级 {required}（当前 {current}）";
        public String skillPoints = "积分不足：需要 {cost}（当前 {current}）";
        public String skillNoTarget = "准心没有对准方块";
        public String skillUsed = "§a已释放：{skill}";
        public String penaltyNotice = "§e短时间内释放过多，冷却 ×{mult}";
        public String scanResult = "§a扫描到 {count} 个目标";
        public String designatorGiven = "§a已发放炮击指示器，右键对准方块呼叫炮击";
    }

    /** 轮盘上的文字；留空时客户端用语言文件里的文字。 */
    public static final class WheelTextCfg {
        public String centerTitle = "", centerSummary = "", centerHint = "", centerPoints = "";
        public String statusSystemOff = "", statusNotCommander = "", statusModuleOff = "", statusCooldown = "";
        public String statusLevel = "", statusPoints = "", statusPenalty = "", statusReady = "";
    }

    public static final class VoteCfg {
        public int durationSeconds = 60;
    }

    public static final class PenaltyCfg {
        public int windowSeconds = 60;
        /** 窗口内前几次释放不受罚；之后每多一次，冷却倍数加一。 */
        public int freeCasts = 3;
    }

    public static final class PointsCfg {
        /** 开启时技能消耗经验点数作为积分。 */
        public boolean enabled = false;
    }

    /**
     * Gson builds skills read from the file with the no-argument constructor. A skill object
     * giving only some keys gets enabled true and 0 for cooldown, level and cost it leaves out.
     */
    public static final class SkillCfg {
        public boolean enabled = true;
        public int cooldownSeconds;
        public int requiredLevel;
        public int pointCost;
        public String name = "";
        public String shortName = "";
        public String desc = "";

        SkillCfg() {
        }

        SkillCfg(int cooldownSeconds, int requiredLevel, int pointCost) {
            this.cooldownSeconds = cooldownSeconds;
            this.requiredLevel = requiredLevel;
            this.pointCost = pointCost;
        }
    }

    public static final class ScanCfg {
        public double radius = 48;
        public int glowSeconds = 10;
    }

    public static final class SmokeCfg {
        public double range = 32;
        public double upOffset = 3;
        public boolean blockWalls = true;
        public int durationSeconds = 20;
        public double movePerTick = 0.05;
        public String particle = "minecraft:campfire_cosy_smoke";
        public double width = 6;
        public double height = 3;
        public String sound = "";
        public int speedAmplifier = 1;
        public int jumpAmplifier = 0;
    }

    public static final class AirdropCfg {
        public int height = 30;
        public double fallSpeed = 0.5;
        public String trailParticle = "minecraft:cloud";
        public String fallSound = "";
        public String particle = "minecraft:poof";
        public String landSound = "";
        public boolean landAsItems = false;
        public int chestSeconds = 120;
        public int beamSeconds = 15;
        public String beamColor = "#FFD24A";
        /**
         * Wrapped in ArrayList so the default lists can be changed in place, which List.of alone
         * would refuse.
         */
        public List<AirdropType> types = new ArrayList<>(List.of(new AirdropType("supply", "补给箱", "一箱食物与补给", "", "")));
        public List<LootItem> loot = new ArrayList<>(List.of(new LootItem("minecraft:golden_carrot", 8, ""),
                new LootItem("minecraft:ender_pearl", 2, ""), new LootItem("minecraft:golden_apple", 1, "")));

        /** "#RRGGBB" 或 "RRGGBB"；写错时为白色。 */
        public int beamColorRgb() {
            // Every # is stripped and the rest parsed as hex, then masked to 24 bits. "#FFD24A"
            // gives 0xFFD24A and "12345678" gives 0x345678. "FFFFFFFF" overflows int parsing and a
            // null field throws; both give white.
            try {
                return Integer.parseInt(beamColor.replace("#", "").trim(), 16) & 0xFFFFFF;
            } catch (RuntimeException e) {
                return 0xFFFFFF;
            }
        }
    }

    /** 空投种类：有 entity 时落下该实体（nbt 为其数据），否则落下补给箱。 */
    public static final class AirdropType {
        public String id = "", name = "", desc = "", entity = "", nbt = "";

        AirdropType() {
        }

        AirdropType(String id, String name, String desc, String entity, String nbt) {
            this.id = id;
            this.name = name;
            this.desc = desc;
            this.entity = entity;
            this.nbt = nbt;
        }
    }

    public static final class LootItem {
        public String item = "minecraft:air";
        public int count = 1;
        public String nbt = "";

        LootItem() {
        }

        LootItem(String item, int count, String nbt) {
            this.item = item;
            this.count = count;
            this.nbt = nbt;
        }
    }

    public static final class ArtilleryCfg {
        /** true 时轮盘不进入瞄准，改为发放炮击指示器。 */
        public boolean toolkit = false;
        public int strikes = 5;
        public double scatter = 3;
        public boolean sameSpot = false;
        public int intervalTicks = 10;
        public double radius = 4;
        public float damage = 12;
        public String approach = "vertical";
        public int mortarAngle = 45;
        public String mortarBearing = "look";
        public double shakeIntensity = 1.0;
    }

    public static final class BuffCfg {
        public double radius = 24;
        public int seconds = 15;
        public String effect = "";
        public int amplifier;
        public int speedAmplifier = 0;

        BuffCfg() {
        }

        BuffCfg(String effect, int amplifier) {
            this.effect = effect;
            this.amplifier = amplifier;
        }
    }

    /**
     * LinkedHashMap keeps the six skills in this order when written to the file and when iterated.
     */
    private static Map<String, SkillCfg> defaultSkills() {
        Map<String, SkillCfg> map = new LinkedHashMap<>();
        map.put("scan", new SkillCfg(30, 0, 0));
        map.put("airdrop", new SkillCfg(120, 5, 0));
        map.put("smoke", new SkillCfg(45, 0, 0));
        map.put("artillery", new SkillCfg(180, 10, 0));
        map.put("assault", new SkillCfg(60, 0, 0));
        map.put("retreat", new SkillCfg(60, 0, 0));
        return map;
    }

    /**
     * Returns null for an unknown id. It also returns null for any default skill left out when the
     * file has its own skills map, since Gson replaces the whole map.
     */
    public SkillCfg skill(String id) {
        return skills.get(id);
    }

    private static Path file() {
        return FMLPaths.CONFIGDIR.get().resolve(GeneratedMod.MOD_ID + ".json");
    }

    /** 读配置文件；没有文件时写出默认值，读不懂时先用默认值。 */
    private static CommanderConfig load() {
        // INSTANCE gets defaults first because reload keeps the current INSTANCE on failure and
        // save writes INSTANCE. Without this, both would see null during class initialisation.
        INSTANCE = new CommanderConfig();
        if (Files.exists(file())) {
            // A failed reload leaves the file as it is and runs on the defaults set above; the
            // error text is not shown here.
            reload();
        } else {
            save();
        }
        return INSTANCE;
    }

    /** 重新读取配置文件：成功返回 null 并换上新配置，失败返回错误文本、保留原配置。 */
    public static String reload() {
        try {
            // Gson returns null for an empty or whitespace-only file, which is reported as "empty
            // file". Syntax and type errors reach the catch instead.
            CommanderConfig read = GSON.fromJson(Files.readString(file(), StandardCharsets.UTF_8), CommanderConfig.class);
            if (read == null) {
                return "empty file";
            }
            INSTANCE = read;
            return null;
        } catch (Exception e) {
            // String.valueOf turns a null exception message into the text "null", so a failure
            // never returns null, which callers read as success.
            return String.valueOf(e.getMessage());
        }
    }

    public static void save() {
        try {
            // Creates the config directory if needed. Any failure becomes an unchecked
            // IllegalStateException; when reached from load during class initialisation, that
            // makes the class fail to initialise.
            Files.createDirectories(file().getParent());
            Files.writeString(file(), GSON.toJson(INSTANCE), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new IllegalStateException("Cannot write " + file(), e);
        }
    }

    public static Component line(String text) {
        // A null text becomes an empty component instead of failing.
        return Component.literal(text == null ? "" : text);
    }

    /** 把模板里的 {key} 换成对应的值，参数按 key, value 成对给出。 */
    public static String fmt(String template, String... keyValues) {
        String out = template == null ? "" : template;
        // Pairs are applied left to right, each replacing every occurrence, and a trailing key
        // without a value is ignored. fmt(penaltyNotice, "mult", "2") gives "§e短时间内释放过多，冷却 ×2". A
        // value containing a later {key} is replaced too, and a null value throws from
        // String.replace.
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            out = out.replace("{" + keyValues[i] + "}", keyValues[i + 1]);
        }
        return out;
    }

    /** 配置里各 nbt 字段能否被 TagParser 解析；全部正确时返回 null。 */
    public static String nbtFieldProblems() {
        List<String> problems = new ArrayList<>();
        List<AirdropType> types = INSTANCE.airdrop.types;
        // Each entry is named by its JSON path with index, such as airdrop.loot[2].nbt, so the
        // user can find it in the file.
        for (int i = 0; i < types.size(); i++) {
            check(problems, "airdrop.types[" + i + "].nbt", types.get(i).nbt);
        }
        List<LootItem> loot = INSTANCE.airdrop.loot;
        for (int i = 0; i < loot.size(); i++) {
            check(problems, "airdrop.loot[" + i + "].nbt", loot.get(i).nbt);
        }
        return problems.isEmpty() ? null : String.join("; ", problems);
    }

    private static void check(List<String> problems, String field, String nbt) {
        // A missing or blank NBT string means none and is not counted as a problem.
        if (nbt == null || nbt.isBlank()) {
            return;
        }
        try {
            TagParser.parseTag(nbt);
        } catch (Exception e) {
            // TagParser's own message is kept, and the nested-list hint is added when it applies.
            problems.add(field + "：" + e.getMessage() + nestedArrayHint(nbt));
        }
    }

    /** 文本里列表直接套列表时，附一句提示；否则为空串。 */
    public static String nestedArrayHint(String text) {
        // Spaces are removed before the test so "[ [" counts as "[[" too; tabs and line breaks are
        // not removed.
        return text != null && text.replace(" ", "").contains("[[")
                ? "\n§7提示：列表里套列表时，每个内层列表都要用 ] 闭合并以逗号隔开" : "";
    }
}
