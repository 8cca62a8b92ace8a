/*
 * Builds the NeoForge config spec for the appraisal glasses in a static initializer. Each field is
 * assigned once from a single builder, in two groups, and SPEC is built from that same builder at
 * the end. The "appraisal" section holds mana costs, lock range, scan parameters and the sync
 * interval. The "appraisal_hud" section holds display toggles, panel offsets and the resistance
 * list limit. Other code reads current values through the static handles, while SPEC is what gets
 * registered as the config file.
 */
package cn.ixvemex.generated.minecraft1211n422a;

import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * 专业鉴定眼镜的可调参数：魔素消耗、雷达扫描、屏幕 HUD 的显示开关。
 *
 * 所有数值都做了范围约束，防止配置手滑导致异常（例如把距离写成负数）。
 */
public final class AppraisalConfig {
    /**
     * SPEC is built last in the static block, so every value handle below is already attached to
     * it when it is created.
     */
    public static final ModConfigSpec SPEC;

    // 基础环境扫描与锁定的魔素消耗，单位：魔素 / 秒
    public static final ModConfigSpec.DoubleValue IDLE_MANA_COST;
    /**
     * The lock cost is a separate value from the idle cost; its own config comment says the two
     * are added together while a target is locked.
     */
    public static final ModConfigSpec.DoubleValue LOCK_MANA_COST;
    public static final ModConfigSpec.DoubleValue LOCK_RANGE;
    // 主动雷达扫描的魔素消耗与半径
    public static final ModConfigSpec.DoubleValue SCAN_MANA_COST;
    public static final ModConfigSpec.DoubleValue SCAN_RADIUS;
    public static final ModConfigSpec.IntValue SCAN_DURATION_TICKS;
    // 服务端向客户端同步解析结果的间隔（游戏刻）
    public static final ModConfigSpec.IntValue SYNC_INTERVAL_TICKS;

    // HUD 显示开关：不想看哪一类信息就关掉哪一类
    public static final ModConfigSpec.BooleanValue SHOW_TARGET_BARS;
    public static final ModConfigSpec.BooleanValue SHOW_REGEN_LINE;
    public static final ModConfigSpec.BooleanValue SHOW_RESISTANCE_LINE;
    public static final ModConfigSpec.BooleanValue SHOW_SKILL_LINE;
    public static final ModConfigSpec.BooleanValue SHOW_SCANLINE;
    public static final ModConfigSpec.BooleanValue SHOW_RADAR;
    // 目标面板相对准心的像素偏移
    public static final ModConfigSpec.IntValue HUD_OFFSET_X;
    public static final ModConfigSpec.IntValue HUD_OFFSET_Y;
    // 抗性 / 易伤每行最多列几条，超出部分用“+N”表示
    public static final ModConfigSpec.IntValue MAX_RESISTANCE_ENTRIES;

    static {
        // One builder serves both sections, so each push must be paired with a pop for keys to
        // land under the right table.
        ModConfigSpec.Builder builder = new ModConfigSpec.Builder();

        // push opens the "appraisal" table, so keys defined before the next pop are stored as
        // appraisal.idle_mana_cost and so on.
        builder.comment(
                "专业鉴定眼镜：魔素消耗、雷达扫描与 HUD 显示设置。",
                "Professional Appraisal Glasses: mana costs, radar scan and HUD layout.",
                "眼镜戴在「首饰」栏位；魔素为 0 时只会退回「只显示生命值」的基础模式。"
        ).push("appraisal");

        IDLE_MANA_COST = builder.comment(
                "佩戴时每秒的基础魔素消耗（默认 0.8）。",
                "只要戴在首饰栏就会扣，不需要拿在手上；扣到 0 为止，不会因此进入魔力枯竭。",
                "Mana drained per second while equipped."
        ).translation("config.dimensional_mana.appraisal.idle_mana_cost").defineInRange("idle_mana_cost", 0.8D, 0.0D, 10000.0D);

        LOCK_MANA_COST = builder.comment(
                "准心锁定生物、解析其深层数据时，每秒额外消耗的魔素（默认 0.5）。",
                "与基础消耗叠加：锁定状态下总计 0.8 + 0.5 = 1.3 魔素/秒。",
                "Extra mana per second while a mob is under the crosshair."
        ).translation("config.dimensional_mana.appraisal.lock_mana_cost").defineInRange("lock_mana_cost", 0.5D, 0.0D, 10000.0D);

        // The lower bound of 1 block keeps the lock distance positive; the value is a double, so
        // fractional distances such as 12.5 are accepted.
        LOCK_RANGE = builder.comment(
                "准心锁定的最远距离，单位格（默认 12.0）。",
                "超过这个距离就只显示环境浓度，不解析生物数据。",
                "Maximum range (in blocks) for locking a target."
        ).translation("config.dimensional_mana.appraisal.lock_range").defineInRange("lock_range", 12.0D, 1.0D, 128.0D);

        SCAN_MANA_COST = builder.comment(
                "主动扫描（默认 V 键）一次消耗的魔素（默认 20）。",
                "魔素不足时不会发出扫描，也不会扣魔素。",
                "Mana cost of one active radar scan."
        ).translation("config.dimensional_mana.appraisal.scan_mana_cost").defineInRange("scan_mana_cost", 20.0D, 0.0D, 100000.0D);

        SCAN_RADIUS = builder.comment(
                "主动扫描的半径，单位格（默认 32.0）。"
        ).translation("config.dimensional_mana.appraisal.scan_radius").defineInRange("scan_radius", 32.0D, 1.0D, 256.0D);

        // The range is 1 to 72000 ticks; at 20 ticks per second the default 100 gives 5 seconds
        // and the maximum gives one hour.
        SCAN_DURATION_TICKS = builder.comment(
                "主动扫描的轮廓光持续多少刻（默认 100 刻 = 5 秒）。"
        ).translation("config.dimensional_mana.appraisal.scan_duration_ticks").defineInRange("scan_duration_ticks", 100, 1, 72000);

        // The lower bound of 1 rules out a zero interval; at 20 ticks per second the default 5
        // means four pushes per second.
        SYNC_INTERVAL_TICKS = builder.comment(
                "服务端把解析结果同步给客户端的间隔（默认 5 刻 = 0.25 秒）。",
                "调小看起来更流畅但发包更频繁；调大到 20 刻就是每秒刷新一次。",
                "How often (in ticks) the server pushes appraisal data to the client."
        ).translation("config.dimensional_mana.appraisal.sync_interval_ticks").defineInRange("sync_interval_ticks", 5, 1, 100);

        // Closes the "appraisal" table so the HUD table opens beside it rather than inside it.
        builder.pop();

        builder.comment(
                "HUD 显示开关：不想看哪一类就关掉哪一类。",
                "HUD toggles; turn off any part you do not want to see."
        ).push("appraisal_hud");

        SHOW_TARGET_BARS = builder.comment("显示目标名称与生命 / 魔素 / 斗气三条状态条（默认开启）。")
                .translation("config.dimensional_mana.appraisal_hud.show_target_bars").define("show_target_bars", true);

        SHOW_REGEN_LINE = builder.comment("在准心下方显示「M恢复 / B恢复」每秒恢复量（默认开启）。")
                .translation("config.dimensional_mana.appraisal_hud.show_regen_line").define("show_regen_line", true);

        SHOW_RESISTANCE_LINE = builder.comment("在准心下方显示抗性与易伤（默认开启）。")
                .translation("config.dimensional_mana.appraisal_hud.show_resistance_line").define("show_resistance_line", true);

        SHOW_SKILL_LINE = builder.comment("显示目标专属技能的冷却状态（默认开启）。")
                .translation("config.dimensional_mana.appraisal_hud.show_skill_line").define("show_skill_line", true);

        SHOW_SCANLINE = builder.comment("在屏幕右侧显示生命 / 魔素 / 斗气的时间轴扫描小窗（默认开启）。")
                .translation("config.dimensional_mana.appraisal_hud.show_scanline").define("show_scanline", true);

        SHOW_RADAR = builder.comment("允许使用主动扫描的轮廓光（关闭后按键不生效、也不扣魔素）。")
                .translation("config.dimensional_mana.appraisal_hud.show_radar").define("show_radar", true);

        // The range allows negative values, so the panel can be shifted left of the crosshair as
        // well as right.
        HUD_OFFSET_X = builder.comment(
                "目标面板距离准心向右的像素偏移（默认 12）。",
                "右边放不下时面板会自动翻到准心左侧。"
        ).translation("config.dimensional_mana.appraisal_hud.hud_offset_x").defineInRange("hud_offset_x", 12, -400, 400);
        HUD_OFFSET_Y = builder.comment(
                "目标面板相对准心的上下微调（默认 0 = 上下居中）。",
                "负数往上、正数往下；面板本来就以准心为中心，不需要再手动挪。"
        ).translation("config.dimensional_mana.appraisal_hud.hud_offset_y").defineInRange("hud_offset_y", 0, -400, 400);
        // The minimum of 1 means every line is allowed at least one entry.
        MAX_RESISTANCE_ENTRIES = builder.comment("抗性 / 易伤每行最多列几条（默认 3），超出部分用「+N」表示。")
                .translation("config.dimensional_mana.appraisal_hud.max_resistance_entries").defineInRange("max_resistance_entries", 3, 1, 12);

        builder.pop();
        // This must come after the final pop; the handles assigned above belong to this spec.
        SPEC = builder.build();
    }

    /**
     * The private constructor means the class only holds static config handles.
     */
    private AppraisalConfig() {
    }
}
