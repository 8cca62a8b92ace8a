/*
 * Builds one Forge config spec in a static initializer, placing every entry inside the
 * super_hostile section and keeping each entry's handle in a public static field for later reads.
 * The section is popped before the spec is built, so SPEC describes the complete, closed section.
 * SuperHostileState clamps some of these values again when it copies them in.
 */
package cn.ixvemex.generated.SuperHostileMod;

import net.minecraftforge.common.ForgeConfigSpec;

/**
 * 超级敌对模式的通用配置，落盘到 config/superhostile.toml。
 * 时长字段的单位是「秒」。
 */
public final class SuperHostileConfig {
    public static final ForgeConfigSpec SPEC;
    /**
     * Allowed range is 0..3600 seconds, so the value is never negative and 0 is left free to mean
     * the random interval.
     */
    public static final ForgeConfigSpec.IntValue WAVE_INTERVAL_SECONDS;
    /**
     * Validation here accepts 1..99, and SuperHostileState.clampCount raises those values to 100
     * later; for example, 50 becomes 100.
     */
    public static final ForgeConfigSpec.IntValue WAVE_SPAWN_COUNT;
    /**
     * This is the only entry whose lower bound is -1, so that value can act as a marker separate
     * from 0. The upper bound is 360000 seconds.
     */
    public static final ForgeConfigSpec.IntValue DESPAWN_SECONDS;
    public static final ForgeConfigSpec.BooleanValue LIGHTNING_STORM;
    public static final ForgeConfigSpec.BooleanValue THUNDER_WEATHER;
    public static final ForgeConfigSpec.BooleanValue BLINDNESS_EFFECT;
    public static final ForgeConfigSpec.BooleanValue SUPER_RESISTANCE;
    public static final ForgeConfigSpec.BooleanValue SWARM_AGGRO;     // 联动仇恨
    // 取消友伤：超敌之间的伤害一律作废，玩家和其它生物照常受伤。
    public static final ForgeConfigSpec.BooleanValue NO_FRIENDLY_FIRE;
    public static final ForgeConfigSpec.BooleanValue WOOL_HELMET;

    /**
     * The private constructor means the class only holds the static handles and is never
     * instantiated.
     */
    private SuperHostileConfig() {
    }

    static {
        // A single builder serves the whole spec, and the comment set just before push is attached
        // to the section rather than to an entry.
        ForgeConfigSpec.Builder b = new ForgeConfigSpec.Builder();
        b.comment("超级敌对模式：移植自愚人节'Java版2.0'")
                .push("super_hostile");

        WAVE_INTERVAL_SECONDS = b
                .comment("模式开启后，每隔多少秒在所有玩家周围开一波：0 = 原版随机 40–90 秒，>0 = 固定秒数")
                .defineInRange("wave_interval_seconds", 0, 0, 3600);

        WAVE_SPAWN_COUNT = b
                .comment("每波生成的生物固定数量：0 = 原版（每波随机尝试刷 100–200 只，可能被未加载区块少刷几只），100–200 = 每波足额刷出这么多只（不足会自动补刷怪点）；1–99 按 100 处理，超过 200 截断为 200")
                .defineInRange("wave_spawn_count", 0, 0, 200);

        DESPAWN_SECONDS = b
                .comment("波次刷出的怪物留存多少秒后被清场：-1 = 原版事件时长（随机 15–30 秒），0 = 不自动清场，>0 = 固定秒数")
                .defineInRange("despawn_seconds", -1, -1, 360000);

        LIGHTNING_STORM = b
                .comment("刷怪时是否给每只怪物劈一道闪电（原版的招牌演出，和平难度下也只剩这个）")
                .define("lightning_storm", true);

        THUNDER_WEATHER = b
                .comment("开波时是否把主世界天气强制成雷暴（原版：开启时天气变为雷暴）")
                .define("thunder_weather", false);

        // The key stored on disk is blinding rather than the field name, so hand edits to the TOML
        // file must use that key.
        BLINDNESS_EFFECT = b
                .comment("开波时是否给玩家失明效果（原版：给予玩家失明效果），时长与本次事件一致")
                .define("blinding", false);

        SUPER_RESISTANCE = b
                .comment("怪物是否附带 256 放大倍率、1000000 游戏刻的抗性提升（原版记载）。开着时怪物几乎打不死、只能等事件结束消失；关掉后玩家可以反杀并捡它们掉的盔甲武器")
                .define("super_resistance", false);

        SWARM_AGGRO = b
                .comment("联动仇恨（斗蛐蛐）：阵营确认按“超敌个体 × 敌人个体”记——某敌人第一次打到超敌 M 时，M 立刻还手锁定它，同时它 96 格内所有还没确认过这个敌人、此刻也没有目标的超敌一起把它当成目标（初次索敌时统一确定敌人是谁）；已经各有仇视目标的超敌绝不被抢走目标，也没有任何周期性“均摊打散”。召唤师把同一只生物再召唤一遍是新个体，对每只超敌都算初次照面，会被重新共同仇视；同一个敌人再打已确认过它的超敌不重复广播。创造/旁观模式下的玩家不参与：打超敌不会被群体围攻。超敌自身索敌半径也已抬到 96 格。false = 关闭")
                .define("swarm_aggro", true);

        NO_FRIENDLY_FIRE = b
                .comment("取消友伤：超敌打超敌一律作废——骷髅的箭穿过队友、烈焰人火球不打自己不点燃、近战互抡不掉血也不记仇（苦力怕爆炸照常炸到自己人——“不会炸飞其它超敌生物”这一保护已按需求去掉）；同时拦下苦力怕爆炸留下的滞留药水云。玩家和其它模组的生物照旧吃全额伤害。false = 关闭")
                .define("no_friendly_fire", true);

        WOOL_HELMET = b
                .comment("头盔槽位彩蛋：穿甲的怪（骷髅/僵尸/僵尸猪灵）每只都有 25% 概率不戴头盔，头上改成随机颜色的一格羊毛（就是羊毛方块本身，不换成别的物件）。游戏内可用 /superhostile wool true|false 开关，改的就是这一行")
                .define("wool_helmet", true);

        // Popping here closes the section opened by push, and build runs only after that, so the
        // spec is built with the section closed.
        b.pop();
        SPEC = b.build();
    }
}
