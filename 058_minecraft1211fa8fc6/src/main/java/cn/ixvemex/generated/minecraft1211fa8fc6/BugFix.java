/*
 * Lists the six switchable fixes. Each one carries the key looked up in the config file's fixes
 * object, the id used in log lines, a one-line description and the mod ids whose presence turns
 * the fix off while conflict avoidance is on. BugFixConfig iterates values() to read, default and
 * summarise them, so a new constant automatically gets a config key, a default entry and a summary
 * line.
 */
package cn.ixvemex.generated.minecraft1211fa8fc6;

import java.util.List;

/** 六项原版问题的修复项 */
public enum BugFix {

    /**
     * An empty List.of() means no loaded mod can switch this fix off automatically; only the
     * config file can.
     */
    MC219981("mc219981_zombie_leader_health", "MC-219981",
            "首领僵尸出生血量不满（血量按原版随机20~100）", List.of()),

    MC302687("mc302687_gui_drop_use_animation", "MC-302687",
            "物品栏按Q触发长矛戳刺动画", List.of("combatroll", "bettercombat")),

    MC267023("mc267023_dried_kelp_burn_time", "MC-267023",
            "干海带块燃烧时间浮点误差", List.of()),

    MC306614("mc306614_offhand_fire_aspect", "MC-306614",
            "副手火焰附加长矛不触发熟食掉落", List.of("combatroll", "bettercombat")),

    MC310787("mc310787_villager_level_up_delay", "MC-310787",
            "村民升级强制等待时间", List.of("bettervillagers", "laziervillagers")),

    MC265423("mc265423_villager_experience_overflow", "MC-265423",
            "村民升级经验溢出", List.of("bettervillagers", "laziervillagers"));

    /** 配置键名（配置文件中 fixes 对象的键） */
    private final String configKey;

    /** Mojira 编号，用于日志与配置描述 */
    private final String mojiraId;

    /** 该修复项所修复的原版问题的一句话描述 */
    private final String description;

    /** 与本修复项存在语义重叠的模组 mod id 列表（按精确 id 或小写包含匹配） */
    private final List<String> conflictMods;

    BugFix(String configKey, String mojiraId, String description, List<String> conflictMods) {
        this.configKey = configKey;
        this.mojiraId = mojiraId;
        this.description = description;
        this.conflictMods = conflictMods;
    }

    public String configKey() {
        return configKey;
    }

    public String mojiraId() {
        return mojiraId;
    }

    public String description() {
        return description;
    }

    public List<String> conflictMods() {
        return conflictMods;
    }
}
