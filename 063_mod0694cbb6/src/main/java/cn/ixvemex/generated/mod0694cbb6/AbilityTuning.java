/*
 * Holds a fixed table of ability settings, each with a config section category, ability id, key,
 * default, inclusive range, whole-number flag and description text. Current values live in two
 * static arrays indexed by ordinal: the local array, filled from the defaults when the class
 * initialises, and an optional server array that is null until values arrive. Lookups read the
 * server array whenever it is set and the local array otherwise. loadLocal and receiveServer
 * validate a full-length array before swapping it in, and restoreLocal clears the server array so
 * lookups fall back to the local one.
 */
package cn.ixvemex.generated.mod0694cbb6;

/**
 * Tunable ability values. Values received from the server take precedence over the local ones while set.
 */
public enum AbilityTuning {
    /**
     * Integer literals select the int constructor, so this entry is flagged as whole-number and
     * checked rejects fractional values such as 200.5 by returning 200.
     */
    MIRROR_DURATION("sa", "hatred_mirror", "durationTicks", 200, 1, 72000,
        "仇恨镜像：残影持续时间，单位 tick，20 tick 为1秒。"),
    /**
     * Double literals select the double constructor, so the integer flag is false and any finite
     * value from 1 to 128 is kept as given.
     */
    MIRROR_RADIUS("sa", "hatred_mirror", "aggroRadius", 32D, 1D, 128D,
        "仇恨镜像：吸引敌对生物的范围，单位格。"),
    CHAOS_OWN_WEIGHT("sa", "chaos_blade_art", "ownArtWeight", 1, 0, 1000,
        "混沌剑决：每个本附属SA的抽取权重，0表示不抽取；所有权重为0时不释放。"),
    CHAOS_OTHER_WEIGHT("sa", "chaos_blade_art", "otherArtWeight", 1, 0, 1000,
        "混沌剑决：每个其他模组SA的抽取权重；同权重时每个SA机会相等。"),
    DECONSTRUCT_BUDGET("sa", "chunk_deconstruction", "blocksPerTick", 2048, 1, 4096,
        "区块解构：每tick最多检查的方块数，越大越快，也越容易卡顿；范围仍为当前区块。"),
    ORE_BUDGET("sa", "chunk_ore_structure", "blocksPerTick", 2048, 1, 4096,
        "区块结构·矿物：每tick最多检查的方块数；范围仍为当前区块。"),
    REFINING_RATIO("sa", "hongmeng_refining", "maxHealthDamageRatio", 0.01D, 0D, 1D,
        "鸿蒙炼化：每种伤害每次结算占目标最大生命的比例，0.01表示1%。"),
    REFINING_RADIUS_SCALE("sa", "hongmeng_refining", "viewRadiusMultiplier", 1D, 0.01D, 1D,
        "鸿蒙炼化：有效视距范围倍率，不加载视距外区块。"),
    KUNPENG_DISTANCE("sa", "kunpeng", "travelDistance", 45000D, 1D, 100000D,
        "鲲鹏：普通远行的最大距离，单位格。"),
    KUNPENG_SPEED("sa", "kunpeng", "speed", 48D, 0.1D, 48D,
        "鲲鹏：普通远行最高速度，单位格每tick；高速飞行可能造成区块加载卡顿。"),
    RETURN_RADIUS("sa", "return_fire", "reflectRadius", 32D, 1D, 128D,
        "回风返火：主动扫描并反弹投射物的范围，单位格。"),
    RETURN_DAMAGE("sa", "return_fire", "returnedDamageMultiplier", 1D, 0D, 100D,
        "回风返火：返还非投射物攻击的伤害倍率，不改变免伤。"),
    RETURN_SPEED("sa", "return_fire", "projectileSpeedMultiplier", 1.05D, 0.1D, 5D,
        "回风返火：被反弹投射物的速度倍率。"),
    CLEAVE_DAMAGE("sa", "world_cleaving", "damageMultiplier", 1D, 0D, 100D,
        "开天辟地：在数据包伤害和通用SA倍率基础上额外相乘。"),
    CLEAVE_LENGTH("sa", "world_cleaving", "lengthMultiplier", 1D, 0.01D, 1D,
        "开天辟地：剑身长度相对有效视距的倍率，不影响鸿蒙炼化。"),
    TRAVEL_DURATION("sa", "spirit_travel", "durationTicks", 300, 1, 72000,
        "天罡·游神御气：神魂持续时间，20 tick为1秒。"),
    TRAVEL_SPEED("sa", "spirit_travel", "flyingSpeed", 0.12D, 0.01D, 1D,
        "天罡·游神御气：飞行速度参数，原版创造飞行为0.05。"),
    ARROWS_RATIO("sa", "seven_arrows", "maxHealthDamageRatio", 0.14D, 0D, 1D,
        "天罡·钉头七箭：每剑占目标最大生命的伤害比例；七剑数量和动画不变，0表示不造成伤害。"),
    ARROWS_RANGE("sa", "seven_arrows", "lockRange", 64D, 1D, 128D,
        "天罡·钉头七箭：锁定距离，单位格。"),
    AVATAR_DAMAGE("sa", "celestial_avatar", "damageMultiplier", 10D, 0D, 100D,
        "法天象地：本体近战及继承本体倍率的剑技伤害倍率。"),
    AVATAR_DURATION("sa", "celestial_avatar", "durationTicks", 600, 1, 72000,
        "法天象地：持续时间，20 tick为1秒；模型比例不变。"),
    AVATAR_COOLDOWN("sa", "celestial_avatar", "cooldownTicks", 2000, 0, 72000,
        "法天象地：结束后的冷却时间；三花聚顶仍可豁免。"),
    /**
     * The minimum of -1 lets -1 pass checked as a real setting rather than being replaced, since
     * the range test is inclusive.
     */
    FORMLESS_MIN("se", "formless", "minIntervalTicks", -1, -1, 72000,
        "无形无相：随机换外观的最短间隔；-1沿用本文件的formless通用设置，其他值至少按1tick执行；三花可豁免等待。"),
    FORMLESS_MAX("se", "formless", "maxIntervalTicks", -1, -1, 72000,
        "无形无相：随机换外观的最长间隔；-1沿用本文件的formless通用设置，上下限写反会自动交换。"),
    FORMLESS_COST("se", "formless", "experiencePointCost", -1, -1, 1000,
        "无形无相：每次换外观的经验点消耗；-1沿用本文件的formless通用设置，0免费，不是经验等级。"),
    /**
     * The range here runs from -1 to 0.995, so checked accepts any value in that span, including
     * ones between -1 and 0.80.
     */
    SLIDE_INERTIA("se", "phase_slide", "inertia", -1D, -1D, 0.995D,
        "相位滑动：-1沿用本文件的phaseSlide.inertia；其他值限制到0.80～0.995，越大滑行越远。"),
    DISINTEGRATION_THRESHOLD("se", "disintegration", "healthThresholdRatio", 0.1D, 0D, 1D,
        "兵解：生命低于最大生命的此比例时触发，0.10为10%，0不触发。"),
    DISINTEGRATION_HEALTH("se", "disintegration", "permanentHealthBonus", 10D, 0D, 1000D,
        "兵解：每次新增的永久最大生命值，2点为1颗心，不改已经获得的加成。"),
    DISINTEGRATION_ABSORPTION("se", "disintegration", "absorptionHealth", 100D, 0D, 1024D,
        "兵解：提供的伤害吸收生命值，2点为1颗黄心。"),
    DISINTEGRATION_DURATION("se", "disintegration", "absorptionTicks", 100, 1, 72000,
        "兵解：伤害吸收持续时间，20 tick为1秒。"),
    RELEASE_RADIUS("se", "chaos_release", "radius", 12D, 1D, 64D,
        "混沌释放：影响范围，单位格。"),
    RELEASE_INTERVAL("se", "chaos_release", "intervalTicks", 5, 1, 1200,
        "混沌释放：触发间隔；三花可豁免等待。"),
    RELEASE_DURABILITY("se", "chaos_release", "durabilityRatio", 0.001D, 0D, 1D,
        "混沌释放：每次削减目标装备最大耐久的比例。"),
    RELEASE_WITHER("se", "chaos_release", "witherLevel", 5, 1, 10,
        "混沌释放：凋灵等级，1表示I级。"),
    EVOLUTION_ATTACK("se", "evolution_echo", "attackPerKill", 1D, 0D, 1000D,
        "进化回响：每次击杀新增的刀基础攻击，剑匣内的刀使用同一设置。"),
    SHADOW_INTERVAL("se", "upright_shadow", "aggroCleanupIntervalTicks", 1, 1, 100,
        "正立无影：清理已有生物仇恨的间隔；隐身和阻止新锁定仍持续有效。"),
    ABSOLUTE_SEAL("se", "absolute_damage", "healthSealTicks", 1, 0, 200,
        "绝对伤害：阻止伤后血量回滚的额外tick数；0仅保护当前tick，不改变伤害结算方式。"),
    RECURSION_CHANCE("se", "buff_recursion", "triggerChance", 0.2D, 0D, 1D,
        "增益递归：每次有效攻击触发概率，0.20为20%。"),
    RECURSION_LEVELS("se", "buff_recursion", "levelsPerTrigger", 1, 1, 255,
        "增益递归：每次触发提高的正面效果等级。"),
    /**
     * Zero is inside the range, so a cap of 0 survives validation instead of falling back to 1000.
     */
    FPS_CAP("se", "fps_power", "maxAcceptedFps", 1000, 0, 1000,
        "FPS之力：参与增伤的帧数上限，0表示不提供帧数增伤。"),
    FPS_PER_POINT("se", "fps_power", "damageBonusPerFps", 0.01D, 0D, 1D,
        "FPS之力：每帧额外伤害倍率，最终倍率为1加帧数乘此值。"),
    GROWTH_RADIUS("se", "all_growth", "radius", 12, 1, 16,
        "万物生长：扫描半径，单位格；扫描量随半径大幅增加。"),
    GROWTH_INTERVAL("se", "all_growth", "intervalTicks", 20, 1, 1200,
        "万物生长：扫描间隔，20 tick为1秒；三花可豁免。"),
    SPIRIT_DAMAGE("se", "sword_spirit", "baseAttackRatio", 0.25D, 0D, 100D,
        "剑灵：每次挥砍的基础攻击比例，0.25为25%。"),
    SPIRIT_INTERVAL("se", "sword_spirit", "attackPeriodTicks", 32, 1, 1200,
        "剑灵：出击检查周期；飞行中的剑灵不重置，三花可豁免回位后等待。"),
    SHURIKEN_DAMAGE("se", "sword_spirit_shuriken", "baseAttackRatio", 0.1D, 0D, 100D,
        "剑灵·旋镖：每次旋切的基础攻击比例。"),
    SHURIKEN_INTERVAL("se", "sword_spirit_shuriken", "attackPeriodTicks", 43, 1, 1200,
        "剑灵·旋镖：出击检查周期；往返动画不变，三花可豁免回位后等待。"),
    SAW_DAMAGE("se", "sword_spirit_saw", "baseAttackRatio", 0.05D, 0D, 100D,
        "剑灵·飞锯：每次切割的基础攻击比例。"),
    SAW_INTERVAL("se", "sword_spirit_saw", "cutIntervalTicks", 1, 1, 1200,
        "剑灵·飞锯：飞抵后的切割间隔；三花可豁免，飞抵前不会伤害目标。"),
    TECHNIQUE_INTERVAL("se", "sword_spirit_technique", "effectIntervalTicks", 5, 1, 1200,
        "剑灵·剑技：剑灵触发SE链的最短间隔；三花可豁免，防递归保护不变。"),
    WINGS_SPEED("se", "kunpeng_wings", "flightSpeed", 2.8D, 0.1D, 48D,
        "北冥鲲鹏翼：普通可控飞行速度，单位格每tick。"),
    WINGS_CRUISE("se", "kunpeng_wings", "cruiseSpeed", 48D, 0.1D, 48D,
        "北冥鲲鹏翼：巡航速度，单位格每tick；高速飞行可能造成区块加载卡顿。"),
    HIT_MARK("se", "absolute_hit", "markDurationTicks", 200, 1, 72000,
        "绝对命中：接触目标后的追踪标记持续时间，20 tick为1秒。"),
    STRIP_PICKUP("se", "chaos_stripping", "pickupDelayTicks", 40, 0, 1200,
        "混沌剥离：剥下的装备落地后等待多久可以拾取；每次仍剥离一件。"),
    FIRE_IMMUNITY("se", "earthly_fire", "immunityChance", 1D, 0D, 1D,
        "地煞·坐火：每次火焰伤害被免疫的概率；1保持完全免疫并自动灭火，低于1不再持续灭火。"),
    WATER_AIR("se", "earthly_water", "airSupplyRatio", 1D, 0.01D, 1D,
        "地煞·入水：水下维持的氧气占最大氧气的比例，不改变水下飞行。"),
    ROOT_CHANCE("se", "earthly_root", "triggerChance", 0.25D, 0D, 1D,
        "地煞·定身：每次命中触发概率。"),
    ROOT_DURATION("se", "earthly_root", "durationTicks", 60, 1, 72000,
        "地煞·定身：持续时间，20 tick为1秒。"),
    FASTING_FOOD("se", "earthly_fasting", "minimumFoodLevel", 0, 0, 20,
        "地煞·辟谷：额外保证的最低饥饿值；0仅保持原有饥饿值，20为满值。"),
    FASTING_SATURATION("se", "earthly_fasting", "minimumSaturation", 0D, 0D, 20D,
        "地煞·辟谷：额外保证的最低饱和度，不超过当前饥饿值；0保持原机制。"),
    FOG_RADIUS("se", "earthly_fog", "radius", 64D, 1D, 128D,
        "地煞·布雾：影响其他玩家的距离，单位格。"),
    FOG_VISIBILITY("se", "earthly_fog", "visibility", 4D, 1D, 64D,
        "地煞·布雾：被影响玩家能看清的距离，单位格；联机使用服务器数值。"),
    QI_CHANCE("se", "qi_ban", "triggerChance", 0.05D, 0D, 1D,
        "地煞·气禁：每次命中触发概率。"),
    QI_DURATION("se", "qi_ban", "durationTicks", 60, 1, 72000,
        "地煞·气禁：持续时间，20 tick为1秒。"),
    SEVERANCE_CHANCE("se", "earthly_severance", "triggerChance", 0.25D, 0D, 1D,
        "地煞·断流：每次命中触发概率。"),
    SEVERANCE_DURATION("se", "earthly_severance", "durationTicks", 100, 1, 72000,
        "地煞·断流：禁疗持续时间，20 tick为1秒。"),
    GAZE_RADIUS("se", "death_gaze", "radius", 64D, 1D, 128D,
        "死亡凝视：正前方可见目标的最远距离，单位格。"),
    GAZE_WITHER("se", "death_gaze", "witherLevel", 2, 1, 10,
        "死亡凝视：凋灵等级，1表示I级。"),
    FLOWERS_DAMAGE("se", "three_flowers", "finalDamageMultiplier", 3D, 0D, 100D,
        "三花聚顶：最终伤害倍率，不改变必暴及领域兼容。"),
    FLOWERS_XP("se", "three_flowers", "experienceMultiplier", 100, 0, 1000,
        "三花聚顶：获得经验点的倍率，不放大扣除的经验。"),
    FLOWERS_BUFF("se", "three_flowers", "buffLevel", 255, 1, 255,
        "三花聚顶：力量抗性再生等强效增益等级，1表示I级。"),
    PURPLE_CHANCE("se", "hongmeng_purple_qi", "dropChance", 0.001D, 0D, 1D,
        "鸿蒙紫气：击杀敌对生物时掉落鸿蒙之气的概率，0.001为千分之一。"),
    THUNDER_DAMAGE("se", "myriad_thunder", "damageMultiplier", 1D, 0D, 100D,
        "万雷诛仙：闪电链雷击与雷环的伤害倍率。"),
    THUNDER_INTERVAL("se", "myriad_thunder", "boltIntervalTicks", 20, 1, 1200,
        "万雷诛仙：自动雷击间隔，20 tick为1秒。"),
    THUNDER_TARGETS("se", "myriad_thunder", "boltTargets", 3, 1, 32,
        "万雷诛仙：每轮自动雷击最多攻击的目标数。"),
    THUNDER_PARALYSIS("se", "myriad_thunder", "paralysisTicks", 40, 1, 1200,
        "万雷诛仙：雷环麻痹持续时间。"),
    DAO_DAMAGE_PER_LEVEL("se", "hongmeng_dao", "damageBonusPerLevel", 0.01D, 0D, 1D,
        "鸿蒙道：每级经验额外伤害倍率，最终倍率为1加等级乘此值。"),
    DAO_RADIUS("se", "hongmeng_dao", "suppressionRadius", 64D, 1D, 128D,
        "鸿蒙道：等级压制范围，单位格。"),
    DAO_XP_RADIUS("se", "hongmeng_dao", "experienceRadius", 128D, 1D, 128D,
        "鸿蒙道：收取已加载经验球的范围，不加载新区域。"),
    DAO_XP_INTERVAL("se", "hongmeng_dao", "experienceIntervalTicks", 100, 1, 72000,
        "鸿蒙道：收取经验球的间隔，20 tick为1秒。"),
    LOTUS_DAMAGE("se", "burning_red_lotus", "damageMultiplier", 1D, 0D, 100D,
        "红莲焚天：火星触发的持续伤害倍率。"),
    LOTUS_HEAL_RADIUS("se", "burning_red_lotus", "healingBlockRadius", 64D, 1D, 128D,
        "红莲焚天：禁止治疗和回血的范围，单位格。"),
    WUJI_RADIUS("se", "hunyuan_wuji", "curseRadius", 64D, 1D, 128D,
        "混元无极：给敌人施加负面效果的范围，单位格。"),
    WUJI_DURATION("se", "hunyuan_wuji", "curseDurationTicks", 60, 1, 72000,
        "混元无极：负面效果持续时间，20 tick为1秒。"),
    WUJI_INTERVAL("se", "hunyuan_wuji", "curseIntervalTicks", 20, 1, 1200,
        "混元无极：刷新负面效果的间隔。"),
    XUANWEI_RADIUS("se", "zhimiao_xuanwei", "shareRadius", 64D, 1D, 128D,
        "至妙玄薇：伤害共享领域范围，单位格。"),
    XUANWEI_DAMAGE("se", "zhimiao_xuanwei", "sharedDamageMultiplier", 1D, 0D, 100D,
        "至妙玄薇：复制给其他目标的最终伤害倍率，不改变原目标伤害，也不递归复制。"),
    LIETIAN_DAMAGE("se", "hongmeng_lietian", "damageMultiplier", 1D, 0D, 100D,
        "太虚玄空：每次挥刀对周围64格内敌人的斩击伤害倍率；无视护甲、朝向与遮挡。"),
    SLASH_ONE_SCALE("se", "slash_one", "visualScale", 1D, 0.1D, 4D,
        "太虚玄空：范围内敌对生物斩痕在五倍基础大小上的额外倍率；只改画面，不重复增伤。"),
    DAO_LIGHT_ONE_SCALE("se", "dao_light_one", "visualScale", 1D, 0.1D, 10D,
        "刀光1：替换原版刀光模型后的画面大小倍率；只改画面，不改伤害与判定。");

    public final String category;
    public final String ability;
    public final String key;
    public final String comment;
    public final double defaultValue;
    public final double minimum;
    public final double maximum;
    /**
     * True only for entries built through the int constructor; checked uses it to reject values
     * with a fractional part.
     */
    public final boolean integer;

    /**
     * Enum constants are created before this initialiser runs, so values() inside defaults()
     * already sees every constant. The array is replaced whole rather than edited in place, and
     * volatile makes each new array visible to other threads.
     */
    private static volatile double[] local = defaults();
    /**
     * Null means no server values are active; receiveServer sets it and restoreLocal clears it.
     */
    private static volatile double[] remote;

    /**
     * Java picks this overload when all three numeric arguments are int literals; they widen to
     * double and the entry is marked integer.
     */
    AbilityTuning(String category, String ability, String key, int defaultValue, int minimum, int maximum, String comment) {
        this(category, ability, key, defaultValue, minimum, maximum, comment, true);
    }

    /**
     * Used when any numeric argument is a double literal, so the entry is marked as a fractional
     * setting.
     */
    AbilityTuning(String category, String ability, String key, double defaultValue, double minimum, double maximum, String comment) {
        this(category, ability, key, defaultValue, minimum, maximum, comment, false);
    }

    AbilityTuning(String category, String ability, String key, double defaultValue, double minimum, double maximum, String comment, boolean integer) {
        this.category = category;
        this.ability = ability;
        this.key = key;
        this.comment = comment;
        this.defaultValue = defaultValue;
        this.minimum = minimum;
        this.maximum = maximum;
        this.integer = integer;
    }

    /**
     * Only the exact category "sa" maps to the slash-arts section; every other category, including
     * "se", maps to the special-effects section.
     */
    public String section() {
        return category.equals("sa") ? "slashArtsValues" : "specialEffectsValues";
    }

    /**
     * The volatile field is read once into a local, so the null test and the array access use the
     * same array even if restoreLocal runs on another thread in between.
     */
    public double get() {
        double[] server = remote;
        return (server == null ? local : server)[ordinal()];
    }

    /**
     * The cast truncates toward zero. Integer entries hold whole numbers after validation, so they
     * convert exactly, and -1 for FORMLESS_MIN stays -1.
     */
    public int ticks() {
        return (int) get();
    }

    public float asFloat() {
        return (float) get();
    }

    /**
     * Multiplies in double and clamps the result to between 0 and Float.MAX_VALUE before
     * narrowing. With original 10 and RETURN_SPEED at 1.05 the result is 10.5. A negative product
     * becomes 0, and an overflowing one becomes Float.MAX_VALUE instead of infinity.
     */
    public float scale(float original) {
        return (float) Math.min(Float.MAX_VALUE, Math.max(0D, original * get()));
    }

    /**
     * Out-of-range values are not clamped; they are replaced by the default. For example,
     * DECONSTRUCT_BUDGET given 5000 exceeds 4096 and becomes 2048. NaN and infinities also fall
     * back to the default, and both bounds are inclusive.
     */
    public double checked(double value) {
        if (!Double.isFinite(value) || value < this.minimum || value > this.maximum)
            return this.defaultValue;
        // Math.rint returns the nearest whole number, so any fractional value fails this
        // comparison. For instance, 2.5 for RELEASE_WITHER becomes 5.
        if (this.integer && value != Math.rint(value))
            return this.defaultValue;
        return value;
    }

    /**
     * Indexes by ordinal so that get, checkedSnapshot and the config arrays all share one slot per
     * constant in declaration order.
     */
    private static double[] defaults() {
        AbilityTuning[] values = values();
        double[] result = new double[values.length];
        for (AbilityTuning option : values)
            result[option.ordinal()] = option.defaultValue;
        return result;
    }

    /**
     * A null source throws NullPointerException on the length read, and a length mismatch throws
     * IllegalArgumentException. Either way nothing is stored.
     */
    private static double[] checkedSnapshot(double[] source) {
        if (source.length != values().length)
            throw new IllegalArgumentException("能力数值配置数量不匹配");
        // Working on a clone means the caller's array is never stored or modified, so later
        // changes to it cannot affect lookups.
        double[] result = source.clone();
        // Each slot is validated on its own, so one bad entry falls back to its default while the
        // valid entries in the same array are kept.
        for (AbilityTuning option : values())
            result[option.ordinal()] = option.checked(result[option.ordinal()]);
        return result;
    }

    /** Validates and stores the local values. */
    public static void loadLocal(double[] values) {
        // On a bad length the exception leaves the previous local array in place. While server
        // values are active, newly loaded local values do not show up in get.
        local = checkedSnapshot(values);
    }

    /** Validates and stores values received from the server; they take precedence over the local ones. */
    public static void receiveServer(double[] values) {
        // Replaces any earlier server array as a whole. Every value read through get switches to
        // these values from the next call.
        remote = checkedSnapshot(values);
    }

    /** Drops the server values so the local ones apply again. */
    public static void restoreLocal() {
        // Lookups made after this point read the local array, including any values loaded by
        // loadLocal while the server array was set.
        remote = null;
    }

    /** Returns a copy of the local values. */
    public static double[] snapshot() {
        // Always returns the local values, even while server values are in effect. The clone keeps
        // callers from changing the stored array.
        return local.clone();
    }
}
