/*
 * Builds the mod's COMMON config spec in a static initializer and exposes read helpers that never
 * throw. The general section holds the spawn-rate multiplier (0.0 to 3.0), bed hiding and the
 * despair system. The stalkers section holds one boolean per variant, gathered into TOGGLES by the
 * private toggle helper, plus a standalone chaser2 flag. Each reader checks SPEC.isLoaded() first
 * and returns a permissive default (true, or the unscaled rate) when the spec is not loaded or
 * reading fails, so callers may query it at any time.
 */
package cn.ixvemex.generated.twixxelsstalkerltwix;

import cn.ixvemex.generated.twixxelsstalkerltwix.entity.StalkerEntity;

import java.util.EnumMap;
import java.util.Map;

import net.minecraftforge.common.ForgeConfigSpec;

/**
 * 模组的通用配置：刷新率倍率、床底躲藏、绝望值系统，以及每种跟踪者的自然刷新开关。
 */
public final class ModConfig {

    /**
     * Assigned at the very end of the static block, after every value has been defined on the
     * builder.
     */
    public static final ForgeConfigSpec SPEC;

    /**
     * 刷新率倍率：乘在所有自然生成的频率骰子上。
     * 1.0 = 这一版默认的频率（已经是调低过的），0.5 = 出现概率减半，2.0 = 翻倍。
     */
    public static final ForgeConfigSpec.DoubleValue SPAWN_RATE_MULTIPLIER;

    /** true = 允许蹲在床底（默认），false = 床恢复成原版睡觉用的床。 */
    public static final ForgeConfigSpec.BooleanValue BED_HIDING;

    /**
     * 绝望值系统开关：
     *  true = 开启整套绝望值玩法（左上角显示绝望值，按原本的规则正常加减，
     *         满 100 召唤绝望清除者，默认）；
     *  false = 整个系统关闭：不显示、不涨不落、不召唤，重新打开后从 0 开始。
     */
    public static final ForgeConfigSpec.BooleanValue DESPAIR_SYSTEM;

    /** 每种跟踪者各一个开关，默认全开。 */
    private static final Map<StalkerEntity.Variant, ForgeConfigSpec.BooleanValue> TOGGLES =
            new EnumMap<>(StalkerEntity.Variant.class);

    /** 追杀跟踪者2（四足那只）自己的开关。 */
    public static final ForgeConfigSpec.BooleanValue CHASER2;

    static {
        // TOGGLES is declared above this block, so it is initialized first; moving that
        // declaration below the block would leave it null when toggle() runs.
        ForgeConfigSpec.Builder b = new ForgeConfigSpec.Builder();
        // Every push must be matched by a pop; keys defined in between land in that section of the
        // file.
        b.comment("通用设置 / General").push("general");
        SPAWN_RATE_MULTIPLIER = b.comment(
                "刷新率倍率：乘在所有自然生成的频率骰子上。1.0 = 默认（这一版已经整体调低），",
                "0.5 = 出现概率减半（更清静），2.0 = 翻倍（更密集）。范围 0.0 ~ 3.0。")
                .defineInRange("spawnRateMultiplier", 1.0, 0.0, 3.0);
        BED_HIDING = b.comment(
                "是否可以躲在床底：true = 允许 shift + 右键床钻进床底躲起来（默认），",
                 "false = 关掉这套玩法，床恢复成原版睡觉用的床。")
                .define("bedHiding", true);
        DESPAIR_SYSTEM = b.comment(
                "绝望值系统：true = 开启整套绝望值玩法（左上角显示绝望值，",
                 "按原本的规则正常加减，满 100 召唤绝望清除者，默认）；",
                 "false = 整个系统关闭：不显示、不涨不落、不召唤，重新打开后从 0 开始。")
                .define("despairSystem", true);
        b.pop();

        b.comment(
                "允许哪些跟踪者自然刷新。",
                 "true = 允许（默认）；false = 自然生成不会再刷它。",
                 "无论开关怎么设，/stalker event 指令都还能手动把它叫出来。")
                .push("stalkers");
        toggle(b, StalkerEntity.Variant.STANDING,   "standing",   "站立跟踪者");
        toggle(b, StalkerEntity.Variant.DOOR,       "door",       "门外跟踪者（门外1）");
        toggle(b, StalkerEntity.Variant.DOOR2,      "door2",      "门外2（门 + 窗组合）");
        toggle(b, StalkerEntity.Variant.DOOR3,      "door3",      "门外3");
        toggle(b, StalkerEntity.Variant.TREE,       "tree",       "树后跟踪者1");
        toggle(b, StalkerEntity.Variant.TREE2,      "tree2",      "树后跟踪者2");
        toggle(b, StalkerEntity.Variant.TREE3,      "tree3",      "树后跟踪者3");
        toggle(b, StalkerEntity.Variant.WINDOW,     "window",     "窗外跟踪者1");
        toggle(b, StalkerEntity.Variant.WINDOW2,    "window2",    "窗外跟踪者2");
        toggle(b, StalkerEntity.Variant.WINDOW3,    "window3",    "窗外跟踪者3");
        toggle(b, StalkerEntity.Variant.WINDOW4,    "window4",    "窗外跟踪者4");
        toggle(b, StalkerEntity.Variant.WINDOW5,    "window5",    "窗外跟踪者5");
        toggle(b, StalkerEntity.Variant.WATCHER,      "watcher",      "坡后观察者");
        toggle(b, StalkerEntity.Variant.STAIR,        "stair",        "楼梯口跟踪者");
        toggle(b, StalkerEntity.Variant.CHASER,       "chaser",       "追杀跟踪者1");
        // CHASER2 sits in the stalkers section among the toggles but is never put into TOGGLES, so
        // it is read through chaser2Enabled, not enabled(Variant).
        CHASER2 =
                b.comment("追杀跟踪者2（四足那只）的自然刷新")
                        .define("chaser2", true);
        toggle(b, StalkerEntity.Variant.TORMENTOR,    "tormentor",    "折磨者");
        toggle(b, StalkerEntity.Variant.DESPAIR,      "despair",      "绝望清除者（绝望值满 100 时召唤）");
        toggle(b, StalkerEntity.Variant.BEHIND,       "behind",       "背后跟踪者");
        toggle(b, StalkerEntity.Variant.JUMPSCARE,    "jumpscare",    "背后跳杀者");
        toggle(b, StalkerEntity.Variant.CAVE,         "cave",         "挖矿背后的脸");
        toggle(b, StalkerEntity.Variant.UNDERBED,     "under_bed",    "床下跟踪者");
        b.pop();

        SPEC = b.build();
    }

    /**
     * Each call both defines a default-true key in the current section and stores its handle under
     * the variant; a second call for the same variant would replace the map entry.
     */
    private static void toggle(ForgeConfigSpec.Builder b, StalkerEntity.Variant v, String key, String label) {
        TOGGLES.put(v, b.comment(label).define(key, true));
    }

    private ModConfig() {}

    /** 这个变体允许自然刷新吗。config 还没加载好之前一律放行，绝不因为读不到配置就把怪关了。 */
    public static boolean enabled(StalkerEntity.Variant v) {
        // A variant with no entry in TOGGLES yields null here and is treated as enabled.
        ForgeConfigSpec.BooleanValue t = TOGGLES.get(v);
        return t == null || flag(t, true);
    }

    /** 每种跟踪者自己的开关。 */
    public static ForgeConfigSpec.BooleanValue toggle(StalkerEntity.Variant v) { return TOGGLES.get(v); }

    public static boolean chaser2Enabled() { return flag(CHASER2, true); }

    /** 允许躲床底吗。config 还没加载好之前一律放行。 */
    public static boolean bedHidingEnabled() { return flag(BED_HIDING, true); }

    /** 绝望值系统开着吗。config 还没加载好之前一律放行。 */
    public static boolean despairSystemEnabled() { return flag(DESPAIR_SYSTEM, true); }

    /** 刷新率乘完的有效值。config 还没加载好之前原样放行，绝不因为读不到配置就卡死生成。 */
    public static float rate(float base) {
        // Before loading, the base passes through unchanged: rate(0.02f) returns 0.02 whatever the
        // multiplier is set to.
        if (!SPEC.isLoaded()) {
            return base;
        }
        try {
            // With the multiplier at 1.5, rate(0.02f) gives 0.03; at 0.0 any base gives 0, and
            // Math.max keeps the result from going below zero.
            return (float) Math.max(0.0, base * SPAWN_RATE_MULTIPLIER.get());
        } catch (Throwable ignored) {
            return base;
        }
    }

    /** 读 boolean 开关：config 没加载好就返回默认值，绝不抛异常。 */
    private static boolean flag(ForgeConfigSpec.BooleanValue value, boolean fallback) {
        // A null handle, which toggle(Variant) can return, also falls back here.
        if (value == null || !SPEC.isLoaded()) {
            return fallback;
        }
        try {
            // Boolean.TRUE.equals turns a null value into false instead of throwing on unboxing.
            return Boolean.TRUE.equals(value.get());
        } catch (Throwable ignored) {
            return fallback;
        }
    }
}
