/*
 * Declares every tunable number and switch for a disease system as one Forge config spec: cold
 * exposure leading to flu, armour protection, warmth, sleep and food relief, frostbite, food
 * poisoning with vomiting, vitamin A and night blindness, the golden apple cure and client
 * visuals. A single static initializer feeds one builder. It opens a named section with push,
 * defines each value with a default and an allowed range, and closes the section with pop. It then
 * builds SPEC. The public fields are the handles other code reads, and SPEC is what Forge loads
 * from a TOML file.
 */
package cn.ixvemex.generated.disease;

import net.minecraftforge.common.ForgeConfigSpec;

/** 疾病配置：寒冷与流感、装备防护、食物中毒、夜盲症与维生素A、金苹果疗法及客户端表现。 */
public final class FluConfig {

    /**
     * Assigned only after every value field, so each handle is already part of the spec when it is
     * built.
     */
    public static final ForgeConfigSpec SPEC;

    // ===== 寒冷、警告 =====
    public static final ForgeConfigSpec.IntValue COLD_THRESHOLD_SECONDS;
    /**
     * Counted from the moment the warning appears, not from the start of the cold, so with
     * defaults punishment begins 60 + 10 = 70 seconds into continuous cold.
     */
    public static final ForgeConfigSpec.IntValue WARNING_WAIT_SECONDS;
    /**
     * The minimum is 1, so this key cannot set the punishment chance to zero; the spec text names
     * armour protection as what scales it down.
     */
    public static final ForgeConfigSpec.IntValue PUNISHMENT_CHANCE_PERCENT;

    // ===== 流感 =====
    public static final ForgeConfigSpec.IntValue FLU_MIN_DURATION_SECONDS;
    /**
     * Paired with the minimum; the defaults of 1800 and 2400 seconds give a flu of 30 to 40
     * minutes.
     */
    public static final ForgeConfigSpec.IntValue FLU_MAX_DURATION_SECONDS;

    // ===== 温暖缓解 =====
    public static final ForgeConfigSpec.IntValue WARM_THRESHOLD_SECONDS;
    public static final ForgeConfigSpec.IntValue WARM_REDUCE_CHANCE_PERCENT;
    public static final ForgeConfigSpec.IntValue WARM_REDUCE_MIN_PERCENT;
    public static final ForgeConfigSpec.IntValue WARM_REDUCE_MAX_PERCENT;
    /**
     * Range 1 to 16 blocks; per the sleep spec text, the bed-side heat check uses this same
     * radius.
     */
    public static final ForgeConfigSpec.IntValue WARM_SCAN_RADIUS;

    // ===== 装备防护 =====
    public static final ForgeConfigSpec.IntValue LEATHER_PROTECTION_PER_PIECE;
    public static final ForgeConfigSpec.IntValue WOOL_PROTECTION_PER_PIECE;
    /**
     * Example from the spec text: 4 leather pieces at 15 each give 60, below the cap. A combined
     * 105 from leather and wool is held at 90, so at least 10 percent of the chance remains.
     */
    public static final ForgeConfigSpec.IntValue PROTECTION_MAX_PERCENT;

    // ===== 流感期间寒冷冻伤 =====
    public static final ForgeConfigSpec.IntValue COLD_DAMAGE_CHANCE_PERCENT;
    public static final ForgeConfigSpec.IntValue COLD_DAMAGE_MIN_DROPS;
    /**
     * Both drop bounds range 1 to 20, and one drop is one damage point; the defaults give 1 or 2
     * points per frostbite.
     */
    public static final ForgeConfigSpec.IntValue COLD_DAMAGE_MAX_DROPS;

    // ===== 进食缓解 =====
    public static final ForgeConfigSpec.IntValue FOOD_REDUCE_MIN_PERCENT;
    public static final ForgeConfigSpec.IntValue FOOD_REDUCE_MAX_PERCENT;

    // ===== 食物中毒（吃腐肉/蜘蛛眼/河豚/生肉） =====
    public static final ForgeConfigSpec.IntValue FP_JUNK_CHANCE_PERCENT;
    public static final ForgeConfigSpec.IntValue FP_RAW_MEAT_CHANCE_PERCENT;
    public static final ForgeConfigSpec.IntValue FP_MIN_DURATION_SECONDS;
    /**
     * The defaults of 300 and 360 seconds make poisoning last 5 to 6 minutes.
     */
    public static final ForgeConfigSpec.IntValue FP_MAX_DURATION_SECONDS;
    // 中毒呕吐：每秒概率→低头呕吐、扣饱食与血量、期间无法进食
    public static final ForgeConfigSpec.IntValue FP_VOMIT_CHANCE_PERCENT;
    public static final ForgeConfigSpec.IntValue FP_VOMIT_MIN_DURATION_SECONDS;
    /**
     * The range caps both vomit bounds at 6 seconds, unlike the disease durations, which allow up
     * to 2000000.
     */
    public static final ForgeConfigSpec.IntValue FP_VOMIT_MAX_DURATION_SECONDS;
    public static final ForgeConfigSpec.IntValue FP_VOMIT_HUNGER_COST;
    /**
     * Both costs accept 0, which turns that penalty off while vomiting still happens.
     */
    public static final ForgeConfigSpec.IntValue FP_VOMIT_HEALTH_COST;
    // 流感打喷嚏：带流感期间每秒的概率
    public static final ForgeConfigSpec.IntValue SNEEZE_CHANCE_PERCENT;

    // ===== 夜盲症 / 维生素A =====
    /** 维生素A每分钟衰减的上限（百分点）：每分钟在 0~上限 内随机 */
    public static final ForgeConfigSpec.IntValue VA_DECAY_MAX_PERCENT_PER_MINUTE;
    public static final ForgeConfigSpec.IntValue VA_CARROT_MIN_PERCENT;
    public static final ForgeConfigSpec.IntValue VA_CARROT_MAX_PERCENT;
    public static final ForgeConfigSpec.IntValue VA_GOLDEN_CARROT_MIN_PERCENT;
    public static final ForgeConfigSpec.IntValue VA_GOLDEN_CARROT_MAX_PERCENT;
    /** 夜盲症痊愈门槛下限：染病时门槛在此区间随机一个，维生素A养回到门槛以上才痊愈 */
    public static final ForgeConfigSpec.IntValue VA_CURE_MIN_PERCENT;
    /**
     * The cure threshold bounds start at 1, while the other vitamin A bounds allow 0.
     */
    public static final ForgeConfigSpec.IntValue VA_CURE_MAX_PERCENT;
    /** 夜盲症失明的光线水平：亮度<=此值会被持续施加失明。默认7，0~15，15=啥时候都算暗 */
    public static final ForgeConfigSpec.IntValue VA_BLIND_LIGHT_LEVEL;

    // ===== 金苹果一次性治好所有疾病 =====
    /** 是否启用：关闭后金苹果按普通食物对待 */
    public static final ForgeConfigSpec.BooleanValue GOLDEN_APPLE_CURE_ENABLED;

    // ===== 睡觉疗养 =====
    public static final ForgeConfigSpec.IntValue SLEEP_REDUCE_MINUTES;

    // ===== 客户端表现（读各自本机配置） =====
    /** 流感深蓝暗角、食物中毒深绿暗角 */
    public static final ForgeConfigSpec.BooleanValue VIGNETTE_ENABLED;
    /** 暗角强度（百分比）：100 = 贴图原样 */
    public static final ForgeConfigSpec.IntValue VIGNETTE_INTENSITY_PERCENT;
    /** 流感期间把血量心形染成深蓝（食物中毒期间心形自动显示为深绿） */
    public static final ForgeConfigSpec.BooleanValue BLUE_HEARTS_ENABLED;

    static {
        // A single local builder is used. Each define call registers a key under whatever section
        // is currently pushed, so the order of these calls, not the order of the field
        // declarations, decides where a key lands in the file.
        ForgeConfigSpec.Builder b = new ForgeConfigSpec.Builder();

        // Keys defined between this push and the matching pop are written under the section, for
        // example cold.cold_threshold_seconds in the TOML file.
        b.comment("寒冷、警告与惩罚阶段设置").push("cold");
        COLD_THRESHOLD_SECONDS = b
                .comment("未安装意志坚定时：在寒冷环境（雪原等低温生物群系/细雪）连续待多少秒后，经验条上方出现“尽快取暖，否则你会生病的”警告（秒）")
                .defineInRange("cold_threshold_seconds", 60, 1, 200000);
        WARNING_WAIT_SECONDS = b
                .comment("警告出现后，继续挨冻多少秒才进入惩罚阶段（每秒有几率染上流感）。装了意志坚定时：只有体温极低（ICY）才显示警告，显示后即开始这段倒计时")
                .defineInRange("warning_wait_seconds", 10, 1, 200000);
        PUNISHMENT_CHANCE_PERCENT = b
                .comment("惩罚阶段里，每秒染上流感的几率（百分比）；皮革/羊毛装备可按防护比例削减")
                .defineInRange("punishment_chance_percent", 1, 1, 100);
        // Each push is closed before the next section opens, so every section sits at one level.
        b.pop();

        b.comment("装备防护设置").push("protection");
        LEATHER_PROTECTION_PER_PIECE = b
                .comment("每穿一件皮革护甲（材质为皮革的胸甲/头盔/裤靴都算），染病几率降低的百分比")
                .defineInRange("leather_protection_per_piece", 15, 0, 100);
        WOOL_PROTECTION_PER_PIECE = b
                .comment("每穿一件意志坚定的羊毛装备（Wool Hood/Jacket/Pants/Boots），染病几率降低的百分比")
                .defineInRange("wool_protection_per_piece", 15, 0, 100);
        PROTECTION_MAX_PERCENT = b
                .comment("皮革与羊毛防护叠加后的上限（百分比），防止几率被削减到 0 完全免疫")
                .defineInRange("protection_max_percent", 90, 0, 100);
        b.pop();

        b.comment("流感效果设置").push("flu");
        FLU_MIN_DURATION_SECONDS = b
                .comment("流感最短持续时间（秒），默认 30 分钟")
                .defineInRange("flu_min_duration_seconds", 1800, 1, 2000000);
        FLU_MAX_DURATION_SECONDS = b
                .comment("流感最长持续时间（秒），默认 40 分钟")
                .defineInRange("flu_max_duration_seconds", 2400, 1, 2000000);
        // The field is declared among the food poisoning fields but defined here, so its key lives
        // in the flu section as flu.sneeze_chance_percent.
        SNEEZE_CHANCE_PERCENT = b
                .comment("带流感期间，每秒打喷嚏的几率（百分比）。喷嚏：视角强制低头约 30°、白色粒子、自动后退半格，并打断挖掘与移动约 1 秒")
                .defineInRange("sneeze_chance_percent", 1, 0, 100);
        b.pop();

        b.comment("温暖缓解设置（火把/营火/火焰/岩浆/熔炉等）").push("warm");
        WARM_THRESHOLD_SECONDS = b
                .comment("靠近取暖源累计多少秒后：惩罚阶段结束，且开始有几率减轻流感")
                .defineInRange("warm_threshold_seconds", 10, 1, 200000);
        WARM_REDUCE_CHANCE_PERCENT = b
                .comment("达到阈值后，每秒触发一次减轻的几率（百分比）")
                .defineInRange("warm_reduce_chance_percent", 25, 1, 100);
        WARM_REDUCE_MIN_PERCENT = b
                .comment("温暖单次减轻流感时长的下限（百分比）")
                .defineInRange("warm_reduce_min_percent", 5, 1, 100);
        WARM_REDUCE_MAX_PERCENT = b
                .comment("温暖单次减轻流感时长的上限（百分比）")
                .defineInRange("warm_reduce_max_percent", 10, 1, 100);
        // Values outside 1 to 16 fail the range check, and Forge corrects such entries when it
        // loads the file.
        WARM_SCAN_RADIUS = b
                .comment("检测周围热源的半径（格），不建议超过 8")
                .defineInRange("warm_scan_radius", 2, 1, 16);
        b.pop();

        b.comment("睡觉疗养设置").push("sleep");
        // This is a flat number of minutes rather than a percentage, unlike warm and food relief.
        // With the default of 20, a 30-minute flu drops to 10 minutes after one night.
        SLEEP_REDUCE_MINUTES = b
                .comment("在火把/营火/岩浆/熔炉/火焰等热源旁（扫描半径内）的床上睡觉，并成功跳过夜晚时，直接减少的流感时长（分钟，默认 20 分钟）")
                .defineInRange("sleep_reduce_minutes", 20, 1, 10000);
        b.pop();

        b.comment("进食缓解设置").push("food");
        // This is a percentage of the flu duration; for example, 10 percent of a 2000-second flu
        // removes 200 seconds.
        FOOD_REDUCE_MIN_PERCENT = b
                .comment("吃普通食物后单次减轻流感时长的下限（百分比）")
                .defineInRange("food_reduce_min_percent", 5, 1, 100);
        FOOD_REDUCE_MAX_PERCENT = b
                .comment("吃普通食物后单次减轻流感时长的上限（百分比）")
                .defineInRange("food_reduce_max_percent", 10, 1, 100);
        b.pop();

        b.comment("流感期间寒冷冻伤设置").push("cold_damage");
        // The range starts at 0, so frostbite can be switched off entirely, unlike
        // punishment_chance_percent.
        COLD_DAMAGE_CHANCE_PERCENT = b
                .comment("带着流感仍处于寒冷状态（低温生物群系/细雪，或意志坚定体温 COLD/ICY 档）时，每秒掉血几率（百分比）")
                .defineInRange("cold_damage_chance_percent", 10, 0, 100);
        COLD_DAMAGE_MIN_DROPS = b
                .comment("一次冻伤最少掉几滴血（1 滴 = 1 点伤害，即半个心形图标）")
                .defineInRange("cold_damage_min_drops", 1, 1, 20);
        COLD_DAMAGE_MAX_DROPS = b
                .comment("一次冻伤最多掉几滴血（默认 1~2 滴）")
                .defineInRange("cold_damage_max_drops", 2, 1, 20);
        b.pop();

        b.comment("食物中毒设置").push("food_poisoning");
        // Setting this to 0 stops poisoning from these junk foods without touching raw meat, which
        // has its own key.
        FP_JUNK_CHANCE_PERCENT = b
                .comment("吃下腐肉、蜘蛛眼、河豚时，染上食物中毒的几率（百分比，默认 20%）")
                .defineInRange("fp_junk_chance_percent", 20, 0, 100);
        FP_RAW_MEAT_CHANCE_PERCENT = b
                .comment("吃下生的肉类（生牛肉/生猪排/生鸡肉/生羊肉/生兔肉）时，染上食物中毒的几率（百分比，默认 10%）")
                .defineInRange("fp_raw_meat_chance_percent", 10, 0, 100);
        FP_MIN_DURATION_SECONDS = b
                .comment("食物中毒最短持续时间（秒），默认 300 = 5 分钟")
                .defineInRange("fp_min_duration_seconds", 300, 1, 2000000);
        FP_MAX_DURATION_SECONDS = b
                .comment("食物中毒最长持续时间（秒），默认 360 = 6 分钟")
                .defineInRange("fp_max_duration_seconds", 360, 1, 2000000);
        FP_VOMIT_CHANCE_PERCENT = b
                .comment("食物中毒期间，每秒呕吐的几率（百分比，默认 1%）。呕吐：视角低头 30° 并持续 2~5 秒、期间深绿色呕吐物粒子源源不断、扣饱食度与血量；期间无法进食，尝试吃东西会在经验条上方显示“你没有食欲”")
                .defineInRange("fp_vomit_chance_percent", 1, 0, 100);
        FP_VOMIT_MIN_DURATION_SECONDS = b
                .comment("单次呕吐最短持续时间（秒，默认 2 秒）。呕吐期间视角保持压低、嘴边持续生成呕吐物粒子，结束即停（上限 6 秒）")
                .defineInRange("fp_vomit_min_duration_seconds", 2, 1, 6);
        FP_VOMIT_MAX_DURATION_SECONDS = b
                .comment("单次呕吐最长持续时间（秒，默认 5 秒；上限 6 秒）")
                .defineInRange("fp_vomit_max_duration_seconds", 5, 1, 6);
        FP_VOMIT_HUNGER_COST = b
                .comment("每次呕吐扣除的饱食度（点数，1 点 = 半个鸡腿图标，默认 2）")
                .defineInRange("fp_vomit_hunger_cost", 2, 0, 20);
        FP_VOMIT_HEALTH_COST = b
                .comment("每次呕吐扣除的血量（点数，1 点 = 半个心形图标，默认 3）")
                .defineInRange("fp_vomit_health_cost", 3, 0, 20);
        b.pop();

        b.comment("夜盲症与维生素A设置").push("night_blindness");
        // Per the spec text, the minute's random loss is spread across its seconds; a value of 0
        // stops decay.
        VA_DECAY_MAX_PERCENT_PER_MINUTE = b
                .comment("维生素A每分钟衰减的上限（百分点，默认 5：即每分钟随机掉 0~5%，拆到每秒微量下降；100% 大约能撑 20~100 分钟）")
                .defineInRange("va_decay_max_percent_per_minute", 5, 0, 100);
        VA_CARROT_MIN_PERCENT = b
                .comment("吃一根胡萝卜提升维生素A的下限（百分点，默认 5%）")
                .defineInRange("va_carrot_min_percent", 5, 0, 100);
        VA_CARROT_MAX_PERCENT = b
                .comment("吃一根胡萝卜提升维生素A的上限（百分点，默认 10%）")
                .defineInRange("va_carrot_max_percent", 10, 0, 100);
        VA_GOLDEN_CARROT_MIN_PERCENT = b
                .comment("吃一根金胡萝卜提升维生素A的下限（百分点，默认 30%）")
                .defineInRange("va_golden_carrot_min_percent", 30, 0, 100);
        // With defaults, one golden carrot restores 30 to 50 points against 5 to 10 for a carrot.
        VA_GOLDEN_CARROT_MAX_PERCENT = b
                .comment("吃一根金胡萝卜提升维生素A的上限（百分点，默认 50%）")
                .defineInRange("va_golden_carrot_max_percent", 50, 0, 100);
        VA_CURE_MIN_PERCENT = b
                .comment("夜盲症痊愈门槛下限（百分点，默认 20：染病时门槛在 20~25 之间随机定，维生素A从 0% 养回到门槛以上，夜盲症才会消失）")
                .defineInRange("va_cure_min_percent", 20, 1, 100);
        VA_CURE_MAX_PERCENT = b
                .comment("夜盲症痊愈门槛上限（百分点，默认 25）")
                .defineInRange("va_cure_max_percent", 25, 1, 100);
        // 15 is the highest light level, so at 15 every position counts as dark.
        VA_BLIND_LIGHT_LEVEL = b
                .comment("带夜盲症时，所处位置亮度小于等于多少会被持续施加失明（默认 7；离开暗处立刻恢复。0~15，15 = 什么时候都算暗）")
                .defineInRange("va_blind_light_level", 7, 0, 15);
        b.pop();

        b.comment("金苹果疗法设置").push("golden_apple_cure");
        // Defined with define rather than defineInRange, this is a plain boolean key with a
        // default of true.
        GOLDEN_APPLE_CURE_ENABLED = b
                .comment("是否启用：吃掉金苹果/附魔金苹果一次性治好全部疾病（流感、食物中毒、夜盲症及其症状）；食物中毒的“无法进食”对这两种苹果放行；附魔金苹果还会把维生素A立刻恢复到 100%。关闭后金苹果按普通食物对待")
                .define("golden_apple_cure_enabled", true);
        b.pop();

        b.comment("客户端表现设置（屏幕暗角/变色心形，读各自本机配置）").push("client_effects");
        VIGNETTE_ENABLED = b
                .comment("是否启用：流感期间深蓝暗角、食物中毒期间深绿暗角（屏幕四周常驻半透明）")
                .define("vignette_enabled", true);
        // The lower bound of 5 keeps the vignette from being set fully transparent;
        // vignette_enabled is the key that switches it off.
        VIGNETTE_INTENSITY_PERCENT = b
                .comment("暗角强度（百分比）：100 为贴图原样（推荐观感），数值越小四角越淡")
                .defineInRange("vignette_intensity_percent", 100, 5, 100);
        BLUE_HEARTS_ENABLED = b
                .comment("是否启用：流感期间血量心形显示为深蓝色（食物中毒期间自动显示为深绿色）")
                .define("blue_hearts_enabled", true);
        b.pop();

        // build turns the collected definitions into the spec, so no key can be added after this
        // line.
        SPEC = b.build();
    }

    /**
     * The private constructor blocks instances; everything is reached through the static fields.
     */
    private FluConfig() {
    }
}
