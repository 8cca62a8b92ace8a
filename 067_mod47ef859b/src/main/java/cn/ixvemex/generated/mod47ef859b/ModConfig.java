/*
 * Builds one NeoForge config spec in a static initializer and keeps a value handle for each
 * setting, grouped into three sections, "ea", "excalibur" and "remoteVictory". Each define call
 * must run between its section's push and the matching pop, so that the key gets that section's
 * path. SPEC is built last, after every handle has been assigned. The final fields are assigned
 * exactly once in the static block and are read elsewhere through their handles.
 */
package cn.ixvemex.generated.mod47ef859b;

import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * 宝具技能的可配参数（EA、誓约胜利之剑、借物施放）。
 */
public final class ModConfig {

    /**
     * Assigned only after every section has been popped, so the spec contains every key defined
     * below.
     */
    public static final ModConfigSpec SPEC;

    // ---- 开闢之星 ----
    public static final ModConfigSpec.BooleanValue DAMAGE_BLOCKS;
    public static final ModConfigSpec.IntValue RIFT_LENGTH;
    public static final ModConfigSpec.IntValue RIFT_DAMAGE;
    public static final ModConfigSpec.IntValue COOLDOWN_TICKS;
    public static final ModConfigSpec.IntValue CHARGE_TICKS;
    public static final ModConfigSpec.IntValue SPIN_TICKS;
    public static final ModConfigSpec.IntValue RELEASE_DELAY_TICKS;
    public static final ModConfigSpec.IntValue BEAM_TICKS;
    public static final ModConfigSpec.IntValue FINISH_TICKS;
    public static final ModConfigSpec.IntValue BEAM_RADIUS;
    public static final ModConfigSpec.BooleanValue PIERCE_MOD_REDUCTIONS;
    public static final ModConfigSpec.BooleanValue FORCE_TRUE_DAMAGE;
    public static final ModConfigSpec.BooleanValue IGNORE_IFRAMES;
    public static final ModConfigSpec.BooleanValue EA_FLIGHT;

    // ---- 誓约胜利之剑 ----
    public static final ModConfigSpec.IntValue EXCALIBUR_CHARGE_TICKS;
    public static final ModConfigSpec.IntValue EXCALIBUR_DAMAGE;
    public static final ModConfigSpec.IntValue EXCALIBUR_BEAM_TICKS;
    public static final ModConfigSpec.IntValue EXCALIBUR_AFTERMATH_TICKS;
    public static final ModConfigSpec.IntValue EXCALIBUR_LENGTH;
    public static final ModConfigSpec.IntValue EXCALIBUR_HALF_WIDTH;
    public static final ModConfigSpec.IntValue EXCALIBUR_HALF_HEIGHT;
    public static final ModConfigSpec.IntValue EXCALIBUR_COOLDOWN_TICKS;
    public static final ModConfigSpec.BooleanValue EXCALIBUR_DAMAGE_BLOCKS;

    // ---- 永久·遙遠之剑 ----
    public static final ModConfigSpec.IntValue REMOTE_CHARGE_TICKS;
    public static final ModConfigSpec.IntValue REMOTE_FIRE_DELAY_TICKS;
    public static final ModConfigSpec.IntValue REMOTE_COOLDOWN_TICKS;
    public static final ModConfigSpec.IntValue REMOTE_DURABILITY_COST;
    public static final ModConfigSpec.IntValue REMOTE_LOOT_PERCENT;

    static {
        // One builder is shared by all sections, and its push/pop path stack gives each key its
        // full path, such as "ea.riftLength".
        ModConfigSpec.Builder b = new ModConfigSpec.Builder();

        b.comment("天地乖離·開闢之星设置").push("ea");
        DAMAGE_BLOCKS = b.comment("是否破坏断层路径上的方块")
                .define("damageBlocks", true);
        RIFT_LENGTH = b.comment("断层长度，单位方块；实际最短为 256 格")
                .defineInRange("riftLength", 256, 16, 256);
        RIFT_DAMAGE = b.comment("断层对生物造成的伤害；默认值足以击杀伏守者")
                .defineInRange("riftDamage", 1200, 1, 100000);
        COOLDOWN_TICKS = b.comment("技能冷却，单位 tick（r346 已移除 EA 冷却，此项保留相容）")
                .defineInRange("cooldownTicks", 0, 0, 12000);
        CHARGE_TICKS = b.comment("第一段咏唱时间，单位 tick；默认 8.2 秒")
                .defineInRange("chantOneTicks", 164, 40, 600);
        SPIN_TICKS = b.comment("第二段咏唱、三节逆向旋转与举手时间，单位 tick；默认 15.8 秒")
                .defineInRange("chantTwoTicks", 316, 20, 600);
        RELEASE_DELAY_TICKS = b.comment("第三段咏唱与前伸时间，单位 tick；默认 2.3 秒，结束时发射")
                .defineInRange("chantThreeTicks", 46, 20, 160);
        BEAM_TICKS = b.comment("第三阶段螺旋断层持续时间，单位 tick")
                .defineInRange("beamTicks", 140, 40, 360);
        FINISH_TICKS = b.comment("光束收尾停留时间，单位 tick")
                .defineInRange("finishTicks", 76, 20, 240);
        BEAM_RADIUS = b.comment("光束和破坏范围半径，单位方块")
                .defineInRange("beamRadius", 6, 2, 16);
        // Passing several strings to comment writes each one as its own comment line above the key
        // in the config file.
        PIERCE_MOD_REDUCTIONS = b.comment(
                        "宝具伤害是否连模组自订的减伤与免伤一起穿透",
                        "开启后：其它模组在 LivingAttack/Hurt/Damage 事件里削减或取消的伤害会被还原；",
                        "在 hurt 或 setHealth 里直接乘系数的减伤，会在结算后把差额补打回去。",
                        "另外会自动把伤害类型加进 EEEAB's Mobs 的 bypasses_damage_adapt / damage_cap / hurt_reduction 标签。",
                        "关掉后只保留原版的护甲 / 抗性提升 / 保护附魔 / 无敌 / 盾牌穿透。")
                .define("pierceModReductions", true);
        FORCE_TRUE_DAMAGE = b.comment(
                        "补差仍打不动时，是否直接写目标血量作为最后兜底",
                        "只对非玩家、非末影龙生物生效；会补上击杀归属，血量见底时调用目标自己的 die。",
                        "若担心误伤某模组的免伤 NPC，可以关掉。")
                .define("forceTrueDamage", true);
        IGNORE_IFRAMES = b.comment(
                        "是否连原版受击无敌帧一起无视",
                        "开启后同一 tick 的齐射、以及持续光束的每一 tick 都会打出完整伤害，",
                        "整体强度会显著变高。默认关，保持原版受击节奏。")
                .define("ignoreInvulnerabilityFrames", false);
        EA_FLIGHT = b.comment(
                        "手持乖離劍 EA 时是否获得创造模式同款飞行能力",
                        "只打开玩家自己的飞行开关（连按空格切换飞行、悬停、飞行速度都走原版逻辑），",
                        "不会切换游戏模式；创造 / 旁观或其它模组已经给过的飞行不会被接管、也不会被撤掉。")
                .define("flightWhileHoldingEa", true);
        b.pop();

        // Keys such as damageBlocks and cooldownTicks are reused here, but they do not clash
        // because the paths differ: "excalibur.damageBlocks" versus "ea.damageBlocks".
        b.comment("誓約勝利之劍（Excalibur）设置").push("excalibur");
        EXCALIBUR_CHARGE_TICKS = b.comment(
                        "續力时间，单位 tick；默认 234（11.70 秒，与 saber-excalibur1.ogg 完全等长）",
                        "續满后继续按住不会自动施放，续力特效会一直保留到放开为止。")
                .defineInRange("chargeTicks", 234, 20, 1200);
        EXCALIBUR_DAMAGE = b.comment(
                        "光炮奔流命中生物的伤害基准（参考誓约胜利之剑的对城宝具定位）",
                        "与乖离剑同一套结算：无视抗性/护甲/减伤，持续光束按基准的 1/6 逐 tick 结算。",
                        "r291 起基准由 2000 提到 4500，整条光束打完的总伤害约为基准的 2.5 倍。")
                .defineInRange("damage", 4500, 1, 100000);
        EXCALIBUR_BEAM_TICKS = b.comment(
                        "黄金奔流持续时间，单位 tick；默认 90（4.5 秒）",
                        "放开后先在原地蓄势 48 tick（2.4 秒，第二段音效射出的那一刻）才喷出奔流。")
                .defineInRange("beamTicks", 90, 10, 400);
        EXCALIBUR_AFTERMATH_TICKS = b.comment(
                        "光炮之后的撞击收尾时间，单位 tick；默认 110（5.5 秒）",
                        "只保留落点巨型爆炸、蘑菇云与沿途焦痕光屑；第二段音频已裁成 13 秒，",
                        "不再等待射完之后的头顶漩涡、红弧、光球、引爆与十字天象。")
                .defineInRange("aftermathTicks", 110, 0, 1200);
        EXCALIBUR_LENGTH = b.comment("光炮长度，单位方块（数十公尺）；默认 160，贯穿小～中型山体")
                .defineInRange("beamLength", 160, 16, 320);
        // The full width is twice the half width: 2 × 13 = 26 blocks, and the range 1..40 allows
        // up to 80.
        EXCALIBUR_HALF_WIDTH = b.comment("光炮与焦痕半宽，单位方块；13 = 宽 26 格，可清出山体级通道")
                .defineInRange("beamHalfWidth", 13, 1, 40);
        // 2 × 9 = 18 blocks tall, and the range 1..24 allows up to 48.
        EXCALIBUR_HALF_HEIGHT = b.comment("光炮与焦痕半高，单位方块；9 = 高 18 格，可覆盖山坡与山顶")
                .defineInRange("beamHalfHeight", 9, 1, 24);
        // 700 / 20 = 35 s.
        EXCALIBUR_COOLDOWN_TICKS = b.comment("技能冷却，单位 tick；默认 700（35 秒，覆盖续力与整段撞击演出）")
                .defineInRange("cooldownTicks", 700, 20, 12000);
        EXCALIBUR_DAMAGE_BLOCKS = b.comment("光炮是否沿途蒸发非基岩方块（犁出宽 26、高 18 格的发光深槽）")
                .define("damageBlocks", true);
        b.pop();

        b.comment("永久·遙遠的勝利之劍（借物施放）设置").push("remoteVictory");
        // 154 / 20 = 7.7 s.
        REMOTE_CHARGE_TICKS = b.comment("借物續力时间；默认 154 tick，约等于 fake1 音效的 7.72 秒")
                .defineInRange("chargeTicks", 154, 20, 1200);
        // 100 / 20 = 5 s.
        REMOTE_FIRE_DELAY_TICKS = b.comment("fake2 起播后到射出的延迟；默认 100 tick，即第 5 秒")
                .defineInRange("fireDelayTicks", 100, 20, 600);
        // 300 / 20 = 15 s.
        REMOTE_COOLDOWN_TICKS = b.comment("借物技能冷却；默认 300 tick，即 15 秒")
                .defineInRange("cooldownTicks", 300, 20, 12000);
        REMOTE_DURABILITY_COST = b.comment("借物施放固定耐久消耗；默认 150")
                .defineInRange("durabilityCost", 150, 1, 100000);
        // The value is a percentage restricted to 0..100.
        REMOTE_LOOT_PERCENT = b.comment("所有原版宝箱加入记录书的概率百分比；默认 10")
                .defineInRange("lootPercent", 10, 0, 100);
        b.pop();

        // Runs after the last pop, with the path stack back at the root.
        SPEC = b.build();
    }

    /**
     * The private constructor blocks instances; the class exposes only static members.
     */
    private ModConfig() {}
}
