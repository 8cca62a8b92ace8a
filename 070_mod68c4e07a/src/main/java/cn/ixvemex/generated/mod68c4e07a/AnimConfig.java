package cn.ixvemex.generated.mod68c4e07a;

import net.minecraftforge.common.ForgeConfigSpec;

/**
 * 运行时配置。键名为英文（程序用），注释中带中文说明每一项的实际行为。按分组归类，方便查找。
 */
public final class AnimConfig {

    /**
     * This field and every value below are final, so each must be assigned exactly once, inside
     * the static block.
     */
    public static final ForgeConfigSpec SPEC;

    // ============================================================
    //  分组：兼容与攻速
    //  总开关、生效名单、攻速修正、判定帧伤害。键名保持英文（程序用），每项注释首行为中文名。
    // ============================================================

    /** 【兼容总开关】总开关：Modular Golems 兼容层。关掉后完全不触发动画。 */
    public static final ForgeConfigSpec.BooleanValue ENABLE_MODULARGOLEMS_COMPAT;
    /** 【动画同步开关】动画开关：关闭后服务端不再发送动画同步包。 */
    public static final ForgeConfigSpec.BooleanValue ENABLE_BETTERCOMBAT_ANIMATIONS;
    /** 【生效傀儡名单】哪些傀儡实体（完整类名，逗号分隔）受本模组影响：攻击动画、攻速修正、原版挥臂取消只作用于名单内傀儡。
     *  默认只影响人形傀儡。大型傀儡(MetalGolemEntity)、犬型傀儡(DogGolemEntity)一律保持 Modular Golems 原生攻击方式。
     *  r15 起：大型/犬型谱系是代码级硬排除（即使把它们的类名追加进本名单也不会生效）——
     *  此前有用户照着旧版注释追加大型傀儡类名，导致攻速覆写误伤它们、攻击异常快。 */
    public static final ForgeConfigSpec.ConfigValue<String> GOLEM_CLASS_FILTER;
    /** 【动画距离过滤倍率】攻击范围倍率：打击距离超过 6 格 x 此倍率的攻击不播动画（纯视觉过滤，不影响伤害判定）。
     *  设 0 或负数 = 不做距离过滤。 */
    public static final ForgeConfigSpec.DoubleValue MOB_BEGIN_ATTACK_RANGE_MULTIPLIER;
    /** 【兜底动画名】最后一层回退：拳套属性也拿不到时用的动画名，须是 Better Combat 动画库里的键，
     *  例如 "bettercombat:one_handed_stab"；留空 = 走不通就什么都不播。
     *  优先级：主手武器的 Better Combat 属性 → 拳套属性(见下 use_fist_animation_when_no_weapon) → 本项。 */
    public static final ForgeConfigSpec.ConfigValue<String> DEFAULT_ANIMATION;
    /** 【空手拳套动画】人形傀儡空手、或手里拿的不是武器（在 Better Combat 属性表里查不到条目，
     *  比如花草、方块、食物、杂物）时，改用『拳套』的战斗动画出手 —— 直拳 bettercombat:one_handed_punch。
     *  在此之前这些傀儡出手只有原版横扫，什么动画都不播。
     *  手里拿着真正有 BC 属性的武器时不受本项影响，仍然按武器自己的连击动画。
     *  关闭 = 恢复 r15 行为（空手/杂物不播动画）。只对 golem_class_filter 名单内的傀儡生效，
     *  大型傀儡、犬型傀儡照旧完全不受本模组影响。 */
    public static final ForgeConfigSpec.BooleanValue USE_FIST_ANIM_WHEN_NO_WEAPON;
    /** 【拳套属性 ID】拳套属性取自 Better Combat 属性表里的哪个条目（注册 id）。
     *  默认 bettercombat:fist —— 就是 Better Combat 自带的拳套属性，内容与你上传的
     *  拳套-3.json 完全一致：单手、upswing 0.5、动画 bettercombat:one_handed_punch。
     *  整合包作者可以改成别的武器类型（如 bettercombat:claw 爪），资源包改了 fist.json 傀儡也会跟着变。
     *  该 id 取不到时（没装 BC、被资源包删了）自动回落到本模组 jar 里自带的同一份拳套文件。
     *  留空 = 只用 jar 内文件。 */
    public static final ForgeConfigSpec.ConfigValue<String> UNARMED_ATTRIBUTES_ID;
    /** 【攻速修正】攻速修正：MG 2.7.4 的攻击间隔公式是 ceil(20 / min(1, 攻速))，而人形傀儡攻速基础值 4.0，
     *  等于所有武器都被钳成 20 tick 一击 —— 傀儡攻击速度和动画才全都一个样。
     *  开启后改用原版玩家同款公式 ceil(20 / 攻速)：傀儡的真实挥击频率和动画播放速度
     *  都会随傀儡攻速属性（含武器攻速修正、升级加成）变化。关掉 = 恢复 MG 原生行为。
     *  注意：只对 golem_class_filter 名单内（默认即人形傀儡）的傀儡生效，
     *  大型/犬型傀儡一律保持 MG 原生攻速（r14 修复此前误伤导致攻击异常快；
     *  r15 起再加代码级硬排除，任何配置都无法让它们被本项影响）。 */
    public static final ForgeConfigSpec.BooleanValue FIX_GOLEM_ATTACK_SPEED;
    /** 【攻速保护上限】攻速保护上限：仅在 fix_golem_attack_speed=true 时生效。
     *  攻速高于此值的武器按此值算间隔，防止属性异常导致傀儡抽风式连击。0 = 不设上限。 */
    public static final ForgeConfigSpec.DoubleValue MAX_GOLEM_ATTACK_SPEED;
    /** 【攻速缩放】攻速缩放：仅在 fix_golem_attack_speed=true 时生效，且只作用于 golem_class_filter 名单内傀儡。
     *  0.5 = 名单内傀儡（默认人形）的真实攻击速度与攻击动画整体减半（攻击间隔翻倍）；1.0 = 不缩放。
     *  想更慢可调 0.33（三分之一），想更快可调大于 1。大型/犬型傀儡不受影响。 */
    public static final ForgeConfigSpec.DoubleValue GOLEM_ATTACK_SPEED_SCALE;
    /** 【空手攻速额外缩放】空手攻速缩放（r21 新增）：仅在 fix_golem_attack_speed=true 时生效，且只作用于 golem_class_filter 名单内傀儡。
     *  为什么单独一档：空手/拿杂物时主手物品没有任何攻速修正，傀儡攻速属性就是人形傀儡的基础值 4.0；
     *  拿武器时武器自己的 attack_speed 修正会把它拉低（钻石剑 1.6 等）。整体减半之后，
     *  空手仍是每秒 2 拳，明显快于拿剑的挥击。本项在 golem_attack_speed_scale 之上再乘一次，
     *  只作用于空手出手（主手为空；或 use_fist_animation_when_no_weapon=true 时，
     *  Better Combat 属性表里查不到条目的非武器物品——与 r20 拳套动画同一判据）。
     *  0.5 = 空手攻击速度与出拳动画在整体缩放之上再减半（默认）；1.0 = 空手不额外缩放。
     *  真实挥击与动画仍共用同一个间隔来源，节奏永远同步。大型/犬型傀儡不受影响。 */
    public static final ForgeConfigSpec.DoubleValue UNARMED_ATTACK_SPEED_SCALE;
    /** 【武器对齐玩家手持】手持对齐：开启后，过滤名单内傀儡手里的武器按"玩家手持同款"显示：
     *  ① 接管 MG 手部物品渲染层（跳过 GolemRenderItemInHandEvent，
     *     武器类 Addon（如奥法魔像）常借这个钩子把傀儡手里的武器拧成自定义方向）；
     *  ② 抹平 MG 的『攻击待机举臂』姿势（傀儡锁定目标且不挥击时，MG 把手臂抬到约 -103°，
     *     玩家从不这么持武；两次攻击之间傀儡回到举臂姿势，武器方向和玩家攻击动画对不上）。
     *  若你希望保留 MG/Addon 的原生持握姿势，把本项设为 false。 */
    public static final ForgeConfigSpec.BooleanValue ALIGN_GOLEM_WEAPON_TO_PLAYER;
    /** 【待机手臂俯仰角】傀儡待机持武的手臂俯仰角（度，仅在 align_golem_weapon_to_player=true 时生效）。
     *  0 = 与玩家一致的自然下垂；MG 原版姿势约为 -103（负值 = 手臂向前上方抬起）。 */
    public static final ForgeConfigSpec.DoubleValue GOLEM_IDLE_ARM_PITCH_DEGREES;
    /** 【应用武器姿态】武器姿态总开关（r29 重新设计）：开启后，玩家在人形傀儡装备界面里调好的
     *  『武器姿态』（手持/挥击两组角度与位移）才会叠加到傀儡手里的武器上。
     *  关掉 = 所有自定义姿态立即失效（数值仍保存在傀儡身上，重新打开就恢复）。
     *  r29 起姿态跟着傀儡走：写进傀儡 NBT、进存档、同步给所有玩家，
     *  幻化/换模型类模组改武器显示也不影响它（旧版按武器 id 存客户端 JSON 的做法已废弃）。 */
    public static final ForgeConfigSpec.BooleanValue APPLY_WEAPON_POSE;
    /** 【装备界面姿态按钮】r29：在人形金属傀儡的装备界面里（皮肤按钮正下方、
     *  与其同尺寸对齐的小剑图标）打开角度调整面板：手持/挥击两个板块 12 条滑杆，
     *  左右两格 3D 预览实时盯着鼠标。觉得碍眼可以关掉，关掉不影响已保存的姿态生效。 */
    public static final ForgeConfigSpec.BooleanValue SHOW_WEAPON_POSE_BUTTON;
    /** 【屏蔽原版挥臂】双动画修复：MG 真实挥击那一 tick 在发出 BC 动画包之后还会调用原版 swing()，
     *  原版横扫动画与 Better Combat 关键帧动画同时驱动双臂，一次攻击看起来叠了两套动作。
     *  开启后：动画包发出当刻起 1 tick 内取消这些傀儡的原版主手挥臂（与 Better Mob Combat
     *  接管原版生物时 stopMobAttackAnimation 的做法同款），只剩一套 BC 动画。
     *  关闭 = 保留 MG 原版挥臂（动画与挥臂可能叠加）。 */
    public static final ForgeConfigSpec.BooleanValue SUPPRESS_VANILLA_SWING;
    /** 【判定帧延迟伤害】判定帧伤害（r22 新增）：开启后，名单内傀儡播了 Better Combat 动画的那一刀，
     *  伤害不再在挥击 tick 立即落地，而是暂存进攻击上下文映射表，
     *  等动画播到『攻击判定帧』那一 tick 才调用 Modular Golems 原链路结算。
     *  判定帧时刻与 Better Mob Combat 服务端同款公式：
     *  判定 tick = 出手 + mob_begin_attack_delay + max(1, round(攻击间隔 × clamp(upswing,0,1) × BC 的 upswing_multiplier))。
     *  到帧执行前先复核：傀儡是否存活、目标是否还活着、是否同维度、主手物品是否被换（动画被打断）、
     *  目标是否还在攻击范围内——任一不过这一刀就挥空（和玩家空挥同语义），杜绝『先出伤后挥刀』的割裂感。
     *  伤害数值、附魔、暴击、击退全部仍由 MG 原版 doHurtTarget 计算，一分不改。
     *  关闭 = 恢复 r21 行为（动画照播，伤害仍是出手 tick 立即落地）。
     *  只对动画包真正发出的攻击生效：空手/非武器且未播动画、没装 BC、大型/犬型傀儡一律不受影响。 */
    public static final ForgeConfigSpec.BooleanValue DELAY_DAMAGE_UNTIL_HIT_FRAME;
    /** 【判定帧偏移(tick)】判定帧微调（仅在 delay_damage_until_hit_frame=true 时生效）：
     *  在上述公式算出的判定 tick 之上再加减的 tick 数。0 = 与公式完全一致。
     *  觉得伤害偏早就调大（更贴动画收刀），觉得手感黏就调小。 */
    public static final ForgeConfigSpec.IntValue HIT_FRAME_OFFSET_TICKS;
    /** 【判定帧距离容差·快照】判定帧距离容差·快照下限（仅在 delay_damage_until_hit_frame=true 时生效）：
     *  r22 旧规则，r23 起只作为保底——到判定帧执行时，目标与傀儡的『中心距离²』若不超过
     *  max(出手瞬间距离² × 此倍率, 出手距离² + 1)，直接判命中通过；
     *  超过时再走下面 hit_frame_extra_range_blocks 的宽松复核，两条都不过才算挥空。
     *  倍率只允许 ≥1：越大越宽松（目标小幅度后跳/闪身仍吃得到伤害）。 */
    public static final ForgeConfigSpec.DoubleValue HIT_FRAME_RANGE_TOLERANCE;
    /** 【判定帧额外余量(格)】判定帧额外余量·格（r23 新增，仅在 delay_damage_until_hit_frame=true 时生效）：
     *  MG 2.7.x 的近战 AI 会让傀儡贴着武器极限距离出手；攻击间隔越长的傀儡，前摇里傀儡
     *  还在持续走位/后撤，到判定帧那一刻经常比出手瞬间远出一两格——按出手快照算容差，
     *  会把这些刀判成挥空（表现为：移动快、攻速慢的傀儡对着站桩目标也打不中）。
     *  现在判定帧改用 MG 挥击门禁同一把尺（两个碰撞箱的间隙距离，已对照 2.7.4 字节码核实），
     *  只要判定帧当下 间隙距离 ≤ 武器极限距离 + 本项余量 就正常出伤。
     *  默认 1.0 = 超出极限攻击距离一格以内照样命中；0 = 严格贴武器极限（最接近 r22）。 */
    public static final ForgeConfigSpec.DoubleValue HIT_FRAME_EXTRA_RANGE_BLOCKS;
    /** 【判定帧伤害重试(tick)】判定帧伤害重试（r27 新增，仅在 delay_damage_until_hit_frame=true 时生效）：
     *  到判定帧结算时，若这一刀被原版『伤害冷却』吸收（目标刚被打过，10 tick 内的同额或更低伤害
     *  会被 LivingEntity#hurt 直接丢掉，表现为目标血量纹丝不动——多只傀儡围打同一个目标时最容易发生），
     *  或被别的模组在伤害事件里挡下（结果 hit=false 且目标血量没变），不再像 r26 那样直接放弃这一刀，
     *  而是逐 tick 重试，直到伤害真正落地或本项预算用完；目标死亡/真跑出范围立刻放弃，不追人。
     *  默认 12 = 足够跨过原版 10 tick 伤害冷却；0 = 关闭重试（恢复 r26 行为）。 */
    public static final ForgeConfigSpec.IntValue HIT_FRAME_DAMAGE_RETRY_TICKS;

    // ============================================================
    //  分组：动画播放
    //  动画节奏参数，客户端读取本地配置。
    // ============================================================

    /** 【动画起播延迟(tick)】攻击前延迟：攻击发生后延迟 N tick 在客户端起播动画（纯视觉，0 = 与挥击同 tick）。 */
    public static final ForgeConfigSpec.IntValue MOB_BEGIN_ATTACK_DELAY;
    /** 【动画速度整体缩放】播放速度整体缩放：动画默认精确铺满一个攻击周期（傀儡/武器攻速自动折算），
     *  此倍率在之上再做微调。1.0 = 与攻击节奏完全同步；调大 = 动画播得更快留白，调小 = 更慢被下一击重启。 */
    public static final ForgeConfigSpec.DoubleValue MOB_ADDITIONAL_UPSWING_MULTIPLIER;

    // ============================================================
    //  分组：调试
    // ============================================================

    /** 【调试日志】输出调试日志，用于确认注入点/事件是否被触发、动画是否被解析。 */
    public static final ForgeConfigSpec.BooleanValue DEBUG_LOGGING;

    static {
        // Each push/pop pair becomes a TOML table, so a value's full path is section plus key,
        // e.g. compatibility.golem_class_filter. Moving a define to another section or renaming
        // its key string changes that path, and a value a user already saved under the old path is
        // no longer read.
        ForgeConfigSpec.Builder b = new ForgeConfigSpec.Builder();

        b.comment("【分组：兼容与攻速】总开关、生效名单、攻速修正、判定帧伤害。键名保持英文（程序用），每项注释首行为中文名。")
            .push("compatibility");

        // Field names and TOML keys do not always match: USE_FIST_ANIM_WHEN_NO_WEAPON is stored as
        // use_fist_animation_when_no_weapon and SUPPRESS_VANILLA_SWING as
        // suppress_vanilla_golem_swing. The help texts point at each other by TOML key, so a key
        // rename has to be carried into every string that mentions it.
        ENABLE_MODULARGOLEMS_COMPAT = b.comment("【兼容总开关】总开关：Modular Golems 兼容层。关掉后完全不触发动画。")
            .define("enable_modulargolems_compat", true);

        ENABLE_BETTERCOMBAT_ANIMATIONS = b.comment("【动画同步开关】动画开关：关闭后服务端不再发送动画同步包。")
            .define("enable_bettercombat_animations", true);

        // The Javadoc above each field and the builder strings repeat the same text. Only the
        // builder strings are written into the config file, so both copies must be edited
        // together.
        GOLEM_CLASS_FILTER = b.comment(
                "【生效傀儡名单】哪些傀儡实体（完整类名，逗号分隔）受本模组影响：攻击动画、攻速修正、原版挥臂取消只作用于名单内傀儡。",
                "默认只影响人形傀儡。大型傀儡(MetalGolemEntity)、犬型傀儡(DogGolemEntity)一律保持 Modular Golems 原生攻击方式。",
                "r15 起：大型/犬型谱系是代码级硬排除（即使把它们的类名追加进本名单也不会生效）——",
                "此前有用户照着旧版注释追加大型傀儡类名，导致攻速覆写误伤它们、攻击异常快。")
            .define("golem_class_filter",
                    "dev.xkmc.modulargolems.content.entity.humanoid.HumanoidGolemEntity");

        // The range deliberately allows negative values, because the text treats 0 or below as "no
        // distance filter". At 1.5 the limit in the text becomes 6 × 1.5 = 9 blocks.
        MOB_BEGIN_ATTACK_RANGE_MULTIPLIER = b.comment(
                "【动画距离过滤倍率】攻击范围倍率：打击距离超过 6 格 x 此倍率的攻击不播动画（纯视觉过滤，不影响伤害判定）。",
                "设 0 或负数 = 不做距离过滤。")
            .defineInRange("mob_begin_attack_range_multiplier", 1.0, -1.0, 10.0);

        DEFAULT_ANIMATION = b.comment(
                "【兜底动画名】最后一层回退：拳套属性也拿不到时用的动画名，须是 Better Combat 动画库里的键，",
                "例如 \"bettercombat:one_handed_stab\"；留空 = 走不通就什么都不播。",
                "优先级：主手武器的 Better Combat 属性 → 拳套属性(见下 use_fist_animation_when_no_weapon) → 本项。")
            .define("default_animation", "");

        USE_FIST_ANIM_WHEN_NO_WEAPON = b.comment(
                "【空手拳套动画】人形傀儡空手、或手里拿的不是武器（在 Better Combat 属性表里查不到条目，",
                "比如花草、方块、食物、杂物）时，改用『拳套』的战斗动画出手 —— 直拳 bettercombat:one_handed_punch。",
                "在此之前这些傀儡出手只有原版横扫，什么动画都不播。",
                "手里拿着真正有 BC 属性的武器时不受本项影响，仍然按武器自己的连击动画。",
                "关闭 = 恢复 r15 行为（空手/杂物不播动画）。只对 golem_class_filter 名单内的傀儡生效，",
                "大型傀儡、犬型傀儡照旧完全不受本模组影响。")
            .define("use_fist_animation_when_no_weapon", true);

        UNARMED_ATTRIBUTES_ID = b.comment(
                "【拳套属性 ID】拳套属性取自 Better Combat 属性表里的哪个条目（注册 id）。",
                "默认 bettercombat:fist —— 就是 Better Combat 自带的拳套属性，内容与你上传的 拳套-3.json 完全一致：",
                "单手、upswing 0.5、动画 bettercombat:one_handed_punch。",
                "整合包作者可以改成别的武器类型（如 bettercombat:claw 爪），资源包改了 fist.json 傀儡也会跟着变。",
                "该 id 取不到时（没装 BC、被资源包删了）自动回落到本模组 jar 里自带的同一份拳套文件。留空 = 只用 jar 内文件。")
            .define("unarmed_attributes_id", "bettercombat:fist");

        // Worked numbers from the help text, at attack speed 4.0: the native interval is ceil(20 /
        // min(1, 4.0)) = 20 ticks. The player formula gives ceil(20 / 4.0) = 5 ticks.
        FIX_GOLEM_ATTACK_SPEED = b.comment(
                "【攻速修正】攻速修正：MG 2.7.4 的攻击间隔公式是 ceil(20 / min(1, 攻速))，而人形傀儡攻速基础值 4.0，",
                "等于所有武器都被钳成 20 tick 一击 —— 傀儡攻击速度和动画才全都一个样。",
                "开启后改用原版玩家同款公式 ceil(20 / 攻速)：傀儡的真实挥击频率和动画播放速度",
                "都会随傀儡攻速属性（含武器攻速修正、升级加成）变化。关掉 = 恢复 MG 原生行为。",
                "注意：只对 golem_class_filter 名单内（默认即人形傀儡）的傀儡生效，",
                "大型/犬型傀儡一律保持 MG 原生攻速（r14 修复此前误伤导致攻击异常快；",
                "r15 起再加代码级硬排除，任何配置都无法让它们被本项影响）。")
            .define("fix_golem_attack_speed", true);

        // The minimum has to stay at 0, because the help text gives 0 the meaning "no cap".
        // Raising the bound would make that setting unreachable.
        MAX_GOLEM_ATTACK_SPEED = b.comment(
                "【攻速保护上限】攻速保护上限：仅在 fix_golem_attack_speed=true 时生效。",
                "攻速高于此值的武器按此值算间隔，防止属性异常导致傀儡抽风式连击。0 = 不设上限。")
            .defineInRange("max_golem_attack_speed", 0.0, 0.0, 100.0);

        // The range 0.05 to 4.0 keeps the scale strictly positive. The default of 0.5 turns base
        // speed 4.0 into 2.0, which is ceil(20 / 2.0) = 10 ticks under the player formula.
        GOLEM_ATTACK_SPEED_SCALE = b.comment(
                "【攻速缩放】攻速缩放：仅在 fix_golem_attack_speed=true 时生效，且只作用于 golem_class_filter 名单内傀儡。",
                "0.5 = 名单内傀儡（默认人形）的真实攻击速度与攻击动画整体减半（攻击间隔翻倍）；1.0 = 不缩放。",
                "想更慢可调 0.33（三分之一），想更快可调大于 1。大型/犬型傀儡不受影响。")
            .defineInRange("golem_attack_speed_scale", 0.5, 0.05, 4.0);

        // This scale multiplies on top of golem_attack_speed_scale. With both at 0.5 and base
        // speed 4.0, the effective speed is 4.0 × 0.5 × 0.5 = 1.0, giving ceil(20 / 1.0) = 20
        // ticks per punch. The 0.05 lower bound keeps the product above zero.
        UNARMED_ATTACK_SPEED_SCALE = b.comment(
                "【空手攻速额外缩放】空手攻速缩放（r21 新增）：仅在 fix_golem_attack_speed=true 时生效，且只作用于 golem_class_filter 名单内傀儡。",
                "为什么单独一档：空手/拿杂物时主手物品没有任何攻速修正，傀儡攻速属性就是人形傀儡的基础值 4.0；",
                "拿武器时武器自己的 attack_speed 修正会把它拉低（钻石剑 1.6 等）。整体减半之后，",
                "空手仍是每秒 2 拳，明显快于拿剑的挥击。本项在 golem_attack_speed_scale 之上再乘一次，",
                "只作用于空手出手（主手为空；或 use_fist_animation_when_no_weapon=true 时，",
                "Better Combat 属性表里查不到条目的非武器物品——与 r20 拳套动画同一判据）。",
                "0.5 = 空手攻击速度与出拳动画在整体缩放之上再减半（默认）；1.0 = 空手不额外缩放。",
                "真实挥击与动画仍共用同一个间隔来源，节奏永远同步。大型/犬型傀儡不受影响。")
            .defineInRange("unarmed_attack_speed_scale", 0.5, 0.05, 4.0);

        ALIGN_GOLEM_WEAPON_TO_PLAYER = b.comment(
                "【武器对齐玩家手持】手持对齐：开启后，过滤名单内傀儡手里的武器按\"玩家手持同款\"显示：",
                "① 接管 MG 手部物品渲染层（跳过 GolemRenderItemInHandEvent，",
                "武器类 Addon（如奥法魔像）常借这个钩子把傀儡手里的武器拧成自定义方向）；",
                "② 抹平 MG 的『攻击待机举臂』姿势（傀儡锁定目标且不挥击时，MG 把手臂抬到约 -103°，",
                "玩家从不这么持武；两次攻击之间傀儡回到举臂姿势，武器方向和玩家攻击动画对不上）。",
                "若你希望保留 MG/Addon 的原生持握姿势，把本项设为 false。")
            .define("align_golem_weapon_to_player", true);

        GOLEM_IDLE_ARM_PITCH_DEGREES = b.comment(
                "【待机手臂俯仰角】傀儡待机持武的手臂俯仰角（度，仅在 align_golem_weapon_to_player=true 时生效）。",
                "0 = 与玩家一致的自然下垂；MG 原版姿势约为 -103（负值 = 手臂向前上方抬起）。")
            .defineInRange("golem_idle_arm_pitch_degrees", 0.0, -180.0, 180.0);

        APPLY_WEAPON_POSE = b.comment(
                "【应用武器姿态】武器姿态总开关（r29 重新设计）：开启后，玩家在人形傀儡装备界面里调好的",
                "『武器姿态』（手持/挥击两组角度与位移）才会叠加到傀儡手里的武器上。",
                "关掉 = 所有自定义姿态立即失效（数值仍保存在傀儡身上，重新打开就恢复）。",
                "r29 起姿态跟着傀儡走：写进傀儡 NBT、进存档、同步给所有玩家，",
                "幻化/换模型类模组改武器显示也不影响它（旧版按武器 id 存客户端 JSON 的做法已废弃）。")
            .define("apply_weapon_pose", true);

        SHOW_WEAPON_POSE_BUTTON = b.comment(
                "【装备界面姿态按钮】r29：在人形金属傀儡的装备界面里（皮肤按钮正下方、",
                "与其同尺寸对齐的小剑图标）打开角度调整面板：手持/挥击两个板块 12 条滑杆，",
                "左右两格 3D 预览实时盯着鼠标。觉得碍眼可以关掉，关掉不影响已保存的姿态生效。")
            .define("show_weapon_pose_button", true);

        SUPPRESS_VANILLA_SWING = b.comment(
                "【屏蔽原版挥臂】双动画修复：MG 真实挥击那一 tick 在发出 BC 动画包之后还会调用原版 swing()，",
                "原版横扫动画与 Better Combat 关键帧动画同时驱动双臂，一次攻击看起来叠了两套动作。",
                "开启后：动画包发出当刻起 1 tick 内取消这些傀儡的原版主手挥臂（与 Better Mob Combat",
                "接管原版生物时 stopMobAttackAnimation 的做法同款），只剩一套 BC 动画。",
                "关闭 = 保留 MG 原版挥臂（动画与挥臂可能叠加）。")
            .define("suppress_vanilla_golem_swing", true);

        // Worked example of the formula in this text: interval 20, upswing 0.5, upswing_multiplier
        // 1.0 and mob_begin_attack_delay 0 give max(1, round(20 × 0.5 × 1.0)) = 10. Damage then
        // lands 10 ticks after the swing, before hit_frame_offset_ticks is added.
        DELAY_DAMAGE_UNTIL_HIT_FRAME = b.comment(
                "【判定帧延迟伤害】判定帧伤害（r22 新增）：开启后，名单内傀儡播了 Better Combat 动画的那一刀，",
                "伤害不再在挥击 tick 立即落地，而是暂存进攻击上下文映射表，",
                "等动画播到『攻击判定帧』那一 tick 才调用 Modular Golems 原链路结算。",
                "判定帧时刻与 Better Mob Combat 服务端同款公式：",
                "判定 tick = 出手 + mob_begin_attack_delay + max(1, round(攻击间隔 × clamp(upswing,0,1) × BC 的 upswing_multiplier))。",
                "到帧执行前先复核：傀儡是否存活、目标是否还活着、是否同维度、主手物品是否被换（动画被打断）、",
                "目标是否还在攻击范围内——任一不过这一刀就挥空（和玩家空挥同语义），杜绝『先出伤后挥刀』的割裂感。",
                "伤害数值、附魔、暴击、击退全部仍由 MG 原版 doHurtTarget 计算，一分不改。",
                "关闭 = 恢复 r21 行为（动画照播，伤害仍是出手 tick 立即落地）。",
                "只对动画包真正发出的攻击生效：空手/非武器且未播动画、没装 BC、大型/犬型傀儡一律不受影响。")
            .define("delay_damage_until_hit_frame", true);

        // Negative offsets are allowed down to -20, so the offset can move the hit tick earlier
        // than the formula's result as well as later.
        HIT_FRAME_OFFSET_TICKS = b.comment(
                "【判定帧偏移(tick)】判定帧微调（仅在 delay_damage_until_hit_frame=true 时生效）：",
                "在上述公式算出的判定 tick 之上再加减的 tick 数。0 = 与公式完全一致。",
                "觉得伤害偏早就调大（更贴动画收刀），觉得手感黏就调小。")
            .defineInRange("hit_frame_offset_ticks", 0, -20, 40);

        // The 1.0 lower bound is what enforces the "≥1 only" rule stated in the text. With the
        // default 1.5 and a swing-time distance² of 4, the threshold is max(4 × 1.5, 4 + 1) = 6.
        HIT_FRAME_RANGE_TOLERANCE = b.comment(
                "【判定帧距离容差·快照】判定帧距离容差·快照下限（仅在 delay_damage_until_hit_frame=true 时生效）：",
                "r22 旧规则，r23 起只作为保底——到判定帧执行时，目标与傀儡的『中心距离²』若不超过",
                "max(出手瞬间距离² × 此倍率, 出手距离² + 1)，直接判命中通过；",
                "超过时再走下面 hit_frame_extra_range_blocks 的宽松复核，两条都不过才算挥空。",
                "倍率只允许 ≥1：越大越宽松（目标小幅度后跳/闪身仍吃得到伤害）。")
            .defineInRange("hit_frame_range_tolerance", 1.5, 1.0, 16.0);

        HIT_FRAME_EXTRA_RANGE_BLOCKS = b.comment(
                "【判定帧额外余量(格)】判定帧额外余量·格（r23 新增，仅在 delay_damage_until_hit_frame=true 时生效）：",
                "MG 2.7.x 的近战 AI 会让傀儡贴着武器极限距离出手；攻击间隔越长的傀儡，前摇里傀儡",
                "还在持续走位/后撤，到判定帧那一刻经常比出手瞬间远出一两格——按出手快照算容差，",
                "会把这些刀判成挥空（表现为：移动快、攻速慢的傀儡对着站桩目标也打不中）。",
                "现在判定帧改用 MG 挥击门禁同一把尺（两个碰撞箱的间隙距离，已对照 2.7.4 字节码核实），",
                "只要判定帧当下 间隙距离 ≤ 武器极限距离 + 本项余量 就正常出伤。",
                "默认 1.0 = 超出极限攻击距离一格以内照样命中；0 = 严格贴武器极限（最接近 r22）。")
            .defineInRange("hit_frame_extra_range_blocks", 1.0, 0.0, 16.0);

        // The default of 12 sits just above the 10-tick hurt cooldown named in the text. A value
        // of 0 turns retrying off.
        HIT_FRAME_DAMAGE_RETRY_TICKS = b.comment(
                "【判定帧伤害重试(tick)】判定帧伤害重试（r27 新增，仅在 delay_damage_until_hit_frame=true 时生效）：",
                "到判定帧结算时，若这一刀被原版『伤害冷却』吸收（目标刚被打过，10 tick 内的同额或更低伤害",
                "会被 LivingEntity#hurt 直接丢掉，表现为目标血量纹丝不动——多只傀儡围打同一个目标时最容易发生），",
                "或被别的模组在伤害事件里挡下（结果 hit=false 且目标血量没变），不再像 r26 那样直接放弃这一刀，",
                "而是逐 tick 重试，直到伤害真正落地或本项预算用完；目标死亡/真跑出范围立刻放弃，不追人。",
                "默认 12 = 足够跨过原版 10 tick 伤害冷却；0 = 关闭重试（恢复 r26 行为）。")
            .defineInRange("hit_frame_damage_retry_ticks", 12, 0, 40);

        // This pop closes "compatibility", so the "animation" table that follows is a top-level
        // sibling rather than nested inside it.
        b.pop();

        // ============================================================
        //  分组：动画播放
        //  动画节奏参数，客户端读取本地配置。
        // ============================================================
        b.comment("【分组：动画播放】动画节奏参数，客户端读取本地配置。")
            .push("animation");

        MOB_BEGIN_ATTACK_DELAY = b.comment(
                "【动画起播延迟(tick)】攻击前延迟：攻击发生后延迟 N tick 在客户端起播动画（纯视觉，0 = 与挥击同 tick）。")
            .defineInRange("mob_begin_attack_delay", 0, 0, 100);

        // The floor of 0.2 keeps the playback multiplier positive. At the range ends, playback
        // runs at one fifth to five times the base rate.
        MOB_ADDITIONAL_UPSWING_MULTIPLIER = b.comment(
                "【动画速度整体缩放】播放速度整体缩放：动画默认精确铺满一个攻击周期（傀儡/武器攻速自动折算），",
                "此倍率在之上再做微调。1.0 = 与攻击节奏完全同步；调大 = 动画播得更快留白，调小 = 更慢被下一击重启。")
            .defineInRange("mob_additional_upswing_multiplier", 1.0, 0.2, 5.0);

        b.pop();

        // Here the section comment and push are chained on one line. Every push needs a matching
        // pop before build().
        b.comment("【分组：调试】日志开关。").push("debug");
        DEBUG_LOGGING = b.comment("【调试日志】输出调试日志，用于确认注入点/事件是否被触发、动画是否被解析。")
            .define("debug_logging", false);
        b.pop();
        // SPEC is built only after every define and the last pop, so all value fields are already
        // assigned when it exists. Forge's ConfigValue.get() throws if called before the
        // registered config has loaded, so none of these values can be read during class
        // initialisation.
        SPEC = b.build();
    }

    /**
     * The class only holds static config handles and is never instantiated.
     */
    private AnimConfig() {}
}
