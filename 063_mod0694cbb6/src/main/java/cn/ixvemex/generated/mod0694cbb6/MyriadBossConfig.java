/*
 * Defines the boss's Forge TOML config and exposes each setting as a public static handle. The
 * static block defines every value in five sections (combat, lifetime, effects, migration, drops)
 * and then builds SPEC. validDrop checks the format of extraDrops lines. On a Loading event for
 * this spec, onLoad rewrites values that still hold an older default, records revision 8 and saves
 * the file.
 */
package cn.ixvemex.generated.mod0694cbb6;

import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.fml.event.config.ModConfigEvent;

public final class MyriadBossConfig {
    public static final String FILE = "slashblade-brainhole-myriad-boss.toml";
    public static final ForgeConfigSpec SPEC;

    public static final ForgeConfigSpec.IntValue LEVEL;
    public static final ForgeConfigSpec.IntValue COMBO_INTERVAL;
    public static final ForgeConfigSpec.IntValue SA_INTERVAL;
    public static final ForgeConfigSpec.IntValue SA_CHARGE;
    public static final ForgeConfigSpec.IntValue SUMMON_GRACE;
    public static final ForgeConfigSpec.IntValue ABANDON_TICKS;
    public static final ForgeConfigSpec.IntValue REVISION;
    public static final ForgeConfigSpec.IntValue SA_MIN_INTERVAL;
    public static final ForgeConfigSpec.IntValue SA_MAX_INTERVAL;
    public static final ForgeConfigSpec.IntValue MOVE_INTERVAL;
    public static final ForgeConfigSpec.IntValue RAPID_INTERVAL;
    public static final ForgeConfigSpec.IntValue RESISTANCE_LEVEL;
    public static final ForgeConfigSpec.IntValue HEAL_LEVEL;
    public static final ForgeConfigSpec.IntValue HEAL_INTERVAL;
    public static final ForgeConfigSpec.IntValue REGEN_LEVEL;
    public static final ForgeConfigSpec.IntValue DAO_LIFETIME_SECONDS;
    public static final ForgeConfigSpec.IntValue OMEGA_LIFETIME_SECONDS;
    public static final ForgeConfigSpec.DoubleValue HEALTH;
    public static final ForgeConfigSpec.DoubleValue ATTACK;
    public static final ForgeConfigSpec.DoubleValue DAMAGE_SCALE;
    public static final ForgeConfigSpec.DoubleValue SPEED;
    public static final ForgeConfigSpec.DoubleValue ARMOR;
    public static final ForgeConfigSpec.DoubleValue REACH;
    public static final ForgeConfigSpec.DoubleValue SA_RANGE;
    public static final ForgeConfigSpec.DoubleValue LOCK_RANGE;
    public static final ForgeConfigSpec.DoubleValue MOVE_RANGE;
    public static final ForgeConfigSpec.DoubleValue MOVE_MIN_RANGE;
    public static final ForgeConfigSpec.DoubleValue COMBAT_SPACING;
    public static final ForgeConfigSpec.DoubleValue LIFE_STEAL;
    public static final ForgeConfigSpec.DoubleValue HELD_BLADE_CHANCE;

    /**
     * Earlier default combo strings. Only onLoad uses them, to spot an untouched old default and
     * replace it with DEFAULT_SEQUENCES.
     */
    private static final List<String> OLD_SEQUENCES =
            List.of("left,left,left,left@12", "forward@8,right,right,left@12", "back@8,jump@6,right,right,back@12");
    /**
     * Default for comboSequences and the migration target: the same actions as OLD_SEQUENCES with
     * shorter @ waits, for example 12 becomes 6.
     */
    private static final List<String> DEFAULT_SEQUENCES =
            List.of("left,left,left,left@6", "forward@6,right,right,left@6", "back@6,jump@4,right,right,back@6");
    public static final ForgeConfigSpec.BooleanValue DROP_BLADE;
    public static final ForgeConfigSpec.BooleanValue LOCK_ON;
    public static final ForgeConfigSpec.BooleanValue SPECIAL_MOVE;
    public static final ForgeConfigSpec.BooleanValue RAPID_SLASH;
    public static final ForgeConfigSpec.BooleanValue COMBO_TECHNIQUES;
    public static final ForgeConfigSpec.BooleanValue ALL_NATIVE_COMBOS;
    public static final ForgeConfigSpec.BooleanValue COPY_EQUIPMENT;
    public static final ForgeConfigSpec.BooleanValue COPY_CURIOS;
    public static final ForgeConfigSpec.ConfigValue<List<? extends String>> COMBO_SEQUENCES;
    public static final ForgeConfigSpec.ConfigValue<String> LOOT_TABLE;
    public static final ForgeConfigSpec.ConfigValue<List<? extends String>> EXTRA_DROPS;
    public static final ForgeConfigSpec.ConfigValue<List<? extends String>> BLADE_POOL;

    static {
        // Each push opens a TOML table and the pop before the next push closes it, so every value
        // defined between them belongs to that table; pushes and pops must stay balanced before
        // build.
        ForgeConfigSpec.Builder b = new ForgeConfigSpec.Builder();
        b.comment("万剑化身共享战斗配置。此节时间单位为游戏刻：20刻=1秒；留场时间在lifetime节以秒设置。修改后重启世界/服务器，新召唤生效。").push("combat");
        LEVEL = b.comment("实际战斗经验等级，参与拔刀剑SE等级判定。").defineInRange("level", 1000, 1, 10000);
        HEALTH = b.comment("Boss生命值，2点=1颗心；默认4096点。").defineInRange("health", 4096D, 1D, 65536D);
        ATTACK = b.comment("战斗基础攻击力，另叠加随机刀的属性与连招倍率。").defineInRange("attackDamage", 20D, 0D, 2048D);
        DAMAGE_SCALE = b.comment("Boss输出伤害倍率，不修改掉落刀；同时适用于普通伤害和绝对伤害。")
                .defineInRange("damageMultiplier", 1D, 0D, 100D);
        SPEED = b.defineInRange("movementSpeed", 0.32D, 0.01D, 1D);
        ARMOR = b.defineInRange("armor", 20D, 0D, 30D);
        REACH = b.comment("开始近战连招的距离，同时作为近战选敌距离。").defineInRange("meleeReach", 4.0D, 1D, 16D);
        COMBAT_SPACING = b.comment("近战贴身距离；不再站在最大出刀距离外沿挥空。自动限制在meleeReach以内。")
                .defineInRange("combatSpacing", 1.8D, 0.8D, 8D);
        COMBO_INTERVAL = b.comment("连续出刀基础间隔；普通和^的额外等待减半，向上取整且至少1刻。默认2刻实际等待1刻；原刀尚未接受下一招时每刻重试，不跳过伤害帧。")
                .defineInRange("comboIntervalTicks", 2, 1, 200);
        SA_INTERVAL = b.comment("旧版固定冷却兼容值：0使用下方随机间隔；大于0则沿用旧版释放后再冷却的规则。")
                .defineInRange("saIntervalTicks", 0, 0, 12000);
        SA_MIN_INTERVAL = b.comment("两次SA释放之间的最短间隔，包含蓄力；默认60刻=3秒。")
                .defineInRange("saMinIntervalTicks", 60, 20, 12000);
        SA_MAX_INTERVAL = b.comment("两次SA释放之间的最长间隔，包含蓄力；默认100刻=5秒。小于最小值时自动交换。")
                .defineInRange("saMaxIntervalTicks", 100, 20, 12000);
        SA_CHARGE = b.comment("SA蓄力参数，不低于刀本身需要的时间；自动成就连招开启时在连段交界按此参数释放、不额外站桩，关闭时实际等待蓄力。")
                .defineInRange("saChargeTicks", 30, 10, 200);
        SA_RANGE = b.defineInRange("saRange", 24D, 2D, 64D);
        SUMMON_GRACE = b.comment("召唤后的准备时间。").defineInRange("summonGraceTicks", 60, 0, 1200);
        ABANDON_TICKS = b.comment("旧配置兼容占位，已不再使用。普通化身仅在挑战者确认死亡时消散；^和Ω不因玩家死亡消散，改用lifetime节的留场期限。")
                .defineInRange("abandonTicks", 200, 20, 12000);
        COPY_EQUIPMENT = b.comment("召唤时复制挑战者护甲和副手，不拿走原物品；主手仍为随机拔刀剑。复制件不作为死亡奖励。")
                .define("copyEquipment", true);
        COPY_CURIOS = b.comment("召唤时复制Curios饰品栏与其数据；未安装Curios时自动跳过。仅复制一次，不持续偷换玩家新装备。")
                .define("copyCurios", true);
        // An empty list is accepted. Each element must be a String for which
        // ResourceLocation.m_135820_ does not return null, so malformed IDs fail validation.
        BLADE_POOL = b.comment("留空随机抽取全部已注册named_blades及独立拔刀剑物品。可填命名刀ID限定池，如 slashblade:...；也支持物品ID。无有效刀则拒绝召唤，不吞物品。")
                .defineListAllowEmpty("bladePool", List.of(), v -> v instanceof String s && net.minecraft.resources.ResourceLocation.m_135820_(s) != null);
        LOCK_ON = b.comment("使用Shift锁定，持续朝向无遮挡的挑战者；关闭后仍普通追击。").define("lockOn", true);
        LOCK_RANGE = b.defineInRange("lockRange", 40D, 2D, 64D);
        RAPID_SLASH = b.comment("普通与^每轮连续3～9次原版Shift+前+右键迅冲斩，近战和追击均可使用；不发送瞬移按键。每段需落地且目标无遮挡；第三方刀保留自己的连招规则。Ω沿用自身节奏。")
                .define("rapidSlash", true);
        RAPID_INTERVAL = b.comment("迅冲斩轮间基础等待，普通和^减半，默认20刻实际等待10刻；每轮3～9次之间只等待原刀动作完成。原刀不接受时最多重试40刻，再退回普通招式。")
                .defineInRange("rapidSlashIntervalTicks", 20, 12, 12000);
        SPECIAL_MOVE = b.comment("仅距离超过specialMoveMinRange且在specialMoveRange内时通过特殊行动键瞬移；一般距离使用迅冲斩。无安全落点时继续寻路。")
                .define("specialMove", true);
        MOVE_MIN_RANGE = b.comment("瞬移距离分界，默认16格：超过此距离才允许瞬移，恰好16格仍用迅冲斩；同时必须在近战距离外。此值不小于最大距离时停用瞬移，改用迅冲斩追击。")
                .defineInRange("specialMoveMinRange", 16D, 2D, 128D);
        MOVE_INTERVAL = b.comment("远距离特殊移动尝试间隔，默认20刻=1秒；无安全落点时不瞬移。")
                .defineInRange("specialMoveIntervalTicks", 20, 5, 12000);
        MOVE_RANGE = b.comment("特殊行动追击最大距离，默认64格；更远则先寻路，不强制加载区块。")
                .defineInRange("specialMoveRange", 64D, 2D, 128D);
        COMBO_TECHNIQUES = b.comment("允许右键、前后方向和跳跃组合剑技；关闭则只连续左键。").define("comboTechniques", true);
        // Passing several strings to comment writes a multi-line TOML comment above the key.
        ALL_NATIVE_COMBOS = b.comment("按重锋成就指令轮换A/B/C/A绝、空中A/B、上斩、跃升斩、星旋天翔、空坠斩及迅速/精准蓄力。每刻尝试衔接但保留伤害帧，连段之间穿插SA和连续迅冲斩。",
                        "默认开启，旧存档无需删配置；关闭后使用下方自定义按键串。A绝只给本化身这一套连招原生强化资格，不添加力量增伤。")
                .define("allNativeCombos", true);
        // The list may be empty, and each element is checked by MyriadComboStep::validSequence.
        COMBO_SEQUENCES = b.comment("轮流执行的按键串，逗号分隔动作，@数字表示此动作后等待刻数（省略则用comboIntervalTicks）。",
                        "动作：left左键、right右键、forward前+右键、back后+右键、jump跳跃+右键、wait等待。",
                        "前后右键在开启锁定时含Shift；不会硬塞某个连招ID，实际剑技由原刀决定。")
                .defineListAllowEmpty("comboSequences", DEFAULT_SEQUENCES, MyriadComboStep::validSequence);
        // The comment is attached to the lifetime table that push opens, not to the combat table
        // that pop just closed.
        b.pop().comment("^和Ω从召唤时开始计时，20游戏刻=1秒。玩家死亡不消散；离线、跨维度和区块卸载不续期，世界关闭/暂停不计时。",
                "截止时刻随实体保存；修改只影响新召唤，旧版未保存期限的化身在首次加载时开始计时；到期消散不掉奖励。")
                .push("lifetime");
        DAO_LIFETIME_SECONDS = b.comment("万剑化身^留场秒数，默认300秒；范围1秒至7天。")
                .defineInRange("daoSeconds", 300, 1, 604800);
        OMEGA_LIFETIME_SECONDS = b.comment("万剑化身Ω留场秒数，默认150秒；范围1秒至7天。旧版默认100秒（更早版本600秒）自动升级为150秒，其他自定义值保留。")
                .defineInRange("omegaSeconds", 150, 1, 604800);
        b.pop().push("effects");
        RESISTANCE_LEVEL = b.comment("旧版兼容项，r105起固定全程抗性提升III，此值不再改变万剑化身系列。")
                .defineInRange("resistanceLevel", 3, 0, 5);
        HEAL_LEVEL = b.comment("旧版兼容项，r104起改为按最大生命百分比回血，此值不再使用。")
                .defineInRange("instantHealthLevel", 5, 0, 10);
        HEAL_INTERVAL = b.comment("旧版兼容项，r105起回血间隔固定为：半血每10刻、常驻每20刻；25%阶段已禁用。")
                .defineInRange("instantHealthIntervalTicks", 20, 1, 12000);
        REGEN_LEVEL = b.comment("旧版兼容项，r104起不再依赖原版生命恢复效果。")
                .defineInRange("regenerationLevel", 10, 0, 10);
        LIFE_STEAL = b.comment("仅半血增益期的自带吸血比例，默认2.0=200%；按实际扣除的生命回血，不计算护盾、取消伤害和溢出伤害；0关闭。刀和装备自身SE不受此开关影响。")
                .defineInRange("lifeStealRatio", 2.0D, 0D, 10D);
        b.pop().push("migration");
        // onLoad writes 8 here, so the upper bound must be at least the highest revision onLoad
        // writes.
        REVISION = b.comment("配置升级标记，请勿手动修改。只迁移旧版默认值，保留关闭选项和不同于旧默认的自定义值。")
                .defineInRange("revision", 0, 0, 8);
        b.pop().push("drops");
        DROP_BLADE = b.comment("胜利是否允许掉落Boss实际使用的刀；开启后再按heldBladeDropChance判定，保留耀魂、杀敌、SA/SE等数据。")
                .define("dropHeldBlade", true);
        HELD_BLADE_CHANCE = b.comment("胜利掉落持刀的独立概率：0.5=50%，0不掉，1必掉；不影响鸿蒙紫气或额外奖励，抢夺不改变此概率。")
                .defineInRange("heldBladeDropChance", 0.5D, 0D, 1D);
        // Same resource-location check as bladePool, applied to a single string.
        LOOT_TABLE = b.comment("胜利奖励战利品表，默认恰好一个鸿蒙紫气；可用数据包替换。填minecraft:empty关闭表奖励。")
                .define("lootTable", "slashblade_brainhole_sa_se:entities/myriad_sword_incarnation",
                        v -> v instanceof String s && net.minecraft.resources.ResourceLocation.m_135820_(s) != null);
        EXTRA_DROPS = b.comment("额外掉落，每行格式 物品ID|数量|概率；概率0到1，例如 minecraft:diamond|2|0.5。支持替换lootTable再用本列表完全自定义。")
                .defineListAllowEmpty("extraDrops", List.of(), MyriadBossConfig::validDrop);
        b.pop();
        // Built only after every define call, so each handle above is assigned exactly once inside
        // this static block.
        SPEC = b.build();
    }

    /**
     * Accepts only a String of the form id|count|chance. Example: "minecraft:diamond|2|0.5" splits
     * into three parts, the ID parses, count 2 is within 1..4096 and chance 0.5 is within 0..1, so
     * it returns true. "minecraft:diamond|0|0.5" fails the count check.
     */
    public static boolean validDrop(Object value) {
        if (!(value instanceof String text)) return false;
        // The limit of -1 keeps trailing empty strings. "id|2|" therefore gives three parts, and
        // parsing the empty chance throws, which returns false; "id|2|0.5|x" gives four parts and
        // is rejected.
        String[] parts = text.split("\\|", -1);
        if (parts.length != 3 || net.minecraft.resources.ResourceLocation.m_135820_(parts[0]) == null) return false;
        try {
            int count = Integer.parseInt(parts[1]);
            double chance = Double.parseDouble(parts[2]);
            // Double.parseDouble accepts "NaN" and "Infinity", so isFinite is needed to reject
            // them.
            return count >= 1 && count <= 4096 && Double.isFinite(chance) && chance >= 0D && chance <= 1D;
        } catch (NumberFormatException error) { return false; }
    }

    /**
     * Events for other configs are ignored, and revision 8 or above means this file was already
     * migrated. Each step changes a value only if it still equals a former default, so custom
     * values survive. The steps run in order within one load, so values chain: a combo interval of
     * 10 at revision 0 becomes 4 and then 2. Resistance 3 at revision 0 becomes 4, then returns to
     * 3 in the final step.
     */
    public static void onLoad(ModConfigEvent.Loading event) {
        if (event.getConfig().getSpec() != SPEC || REVISION.get() >= 8) return;
        if (REVISION.get() < 1) {
            if (COMBO_INTERVAL.get() == 10) COMBO_INTERVAL.set(4);
            if (SA_INTERVAL.get() == 120) SA_INTERVAL.set(0);
        }
        if (REVISION.get() < 2) {
            if (COMBO_INTERVAL.get() == 4) COMBO_INTERVAL.set(2);
            if (HEAL_LEVEL.get() == 1) HEAL_LEVEL.set(2);
            // List equality compares elements in order, so any edited or reordered list is kept.
            if (COMBO_SEQUENCES.get().equals(OLD_SEQUENCES)) COMBO_SEQUENCES.set(DEFAULT_SEQUENCES);
        }
        if (REVISION.get() < 3) {
            if (RESISTANCE_LEVEL.get() == 3) RESISTANCE_LEVEL.set(4);
            if (HEAL_LEVEL.get() == 2) HEAL_LEVEL.set(5);
            if (REGEN_LEVEL.get() == 5) REGEN_LEVEL.set(10);
            // Exact double comparison works here because 24 and 64 are stored exactly.
            if (MOVE_RANGE.get() == 24D) MOVE_RANGE.set(64D);
        }
        if (REVISION.get() < 4 && HEALTH.get() == 1000D) HEALTH.set(4096D);
        // && binds tighter than ||. A value of 100 is replaced at any revision below 8, while 600
        // is replaced only when the revision is below 5; other values are kept.
        if (OMEGA_LIFETIME_SECONDS.get() == 100 || REVISION.get() < 5 && OMEGA_LIFETIME_SECONDS.get() == 600) OMEGA_LIFETIME_SECONDS.set(150);
        if (REVISION.get() < 8) {
            if (LIFE_STEAL.get() == 1D) LIFE_STEAL.set(2D);
            if (RESISTANCE_LEVEL.get() == 4) RESISTANCE_LEVEL.set(3);
        }
        // Recording revision 8 and saving makes the guard at the top return on later loads, so the
        // chains above run only once.
        REVISION.set(8);
        event.getConfig().save();
    }

    /**
     * Holds only static state, so it cannot be instantiated.
     */
    private MyriadBossConfig() {}
}
