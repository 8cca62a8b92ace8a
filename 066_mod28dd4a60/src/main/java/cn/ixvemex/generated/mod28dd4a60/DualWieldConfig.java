/*
 * Builds a single Forge config specification in a static initializer, grouping its values under
 * three sections: combat, onehand and weapons. Each section is opened with push and closed with
 * pop on the same builder, so every value defined between those calls is stored under that
 * section's key. The public static handles are assigned as each value is defined. SPEC is built
 * only after the last section is closed, so it covers every value.
 */
package cn.ixvemex.generated.mod28dd4a60;

import java.util.List;

import net.minecraftforge.common.ForgeConfigSpec;

public final class DualWieldConfig {

    /**
     * The class holds only static state, and the private constructor keeps it from being
     * instantiated.
     */
    private DualWieldConfig() {
    }

    /**
     * Assigned last in the static block, once every value handle below has been defined on the
     * builder.
     */
    public static final ForgeConfigSpec SPEC;

    // Combat
    public static final ForgeConfigSpec.BooleanValue MELEE_IGNORE_INVULNERABILITY;
    /**
     * The declaration order of these handles differs from their definition order in the static
     * block. The config file follows the order of the define calls, not the order of these fields.
     */
    public static final ForgeConfigSpec.BooleanValue CANCEL_INTERACT_WHILE_ATTACKING;
    public static final ForgeConfigSpec.ConfigValue<Double> OFFHAND_ATTACK_REACH;

    // Weapons
    public static final ForgeConfigSpec.ConfigValue<List<? extends String>> OFFHAND_WHITELIST;
    public static final ForgeConfigSpec.ConfigValue<List<? extends String>> OFFHAND_BLACKLIST;

    /**
     * The Double handles are created with defineInRange and Double.class, so the stored type
     * matches the ConfigValue<Double> field type.
     */
    public static final ForgeConfigSpec.ConfigValue<Double> OFFHAND_DAMAGE_RATIO;
    public static final ForgeConfigSpec.ConfigValue<Double> OFFHAND_REQUIRED_CHARGE;
    public static final ForgeConfigSpec.ConfigValue<Double> MAINHAND_REQUIRED_CHARGE;
    public static final ForgeConfigSpec.BooleanValue AUTO_ATTACK;
    public static final ForgeConfigSpec.BooleanValue ONEHAND_DISABLE_RENDER;
    public static final ForgeConfigSpec.BooleanValue ONEHAND_DISABLE_ATTRIBUTES;
    public static final ForgeConfigSpec.BooleanValue OFFHAND_SWING_ENTERS_COOLDOWN;
    public static final ForgeConfigSpec.BooleanValue OFFHAND_FOLLOW_MELEE_DISABLE;

    static {
        // One builder is shared by all three sections. Push and pop must stay balanced, or later
        // keys end up nested under the wrong section.
        ForgeConfigSpec.Builder builder = new ForgeConfigSpec.Builder();

        // Opens the combat section. Every define call up to the next pop lands under combat.
        builder.comment("战斗设置 / Combat").push("combat");

        // A boolean key under combat that defaults to false.
        MELEE_IGNORE_INVULNERABILITY = builder.comment(
                        "玩家的近战攻击是否忽视无敌帧。",
                        "true = 每次近战命中都能完整结算伤害（可以在原版 10 帧无敌时间内连续命中）；",
                        "false = 保持原版行为。",
                        "注意：武器若带有 #noframe:allow 标签，无论此项如何设置都会忽视无敌帧；",
                        "带有 #noframe:deny 标签的武器则无论此项如何设置都不会忽视无敌帧。")
                .define("melee_ignore_invulnerability_frames", false);

        CANCEL_INTERACT_WHILE_ATTACKING = builder.comment(
                        "当副手持有可能攻击的武器、准星瞄准生物并按住副手攻击键时，",
                        "是否屏蔽对该生物的右键交互（例如攻击村民时不会打开交易界面）。",
                        "设为 false 则交互和副手攻击都可能发生。")
                .define("cancel_interact_while_attacking", true);

        // Defaults to 0.0 and is bounded to 0 through 16.
        OFFHAND_ATTACK_REACH = builder.comment(
                        "副手攻击的服务端距离保底（格），超过该距离的命中会被服务端拒绝，防止作弊客户端。",
                        "实际可用距离 = max(本配置, 玩家实体范围属性 + 副手武器的实体范围修正)：",
                        "副手武器带有实体交互范围（minecraft:entity_interaction_range）或",
                        "Forge 攻击距离（forge:entity_reach）加成时，副手攻击距离会随武器正确变长。",
                        "默认 0 = 不额外保底，完全按玩家/武器的实体范围走（与主手同一套规则）。")
                .defineInRange("offhand_attack_reach", 0.0D, 0.0D, 16.0D, Double.class);

        // Defaults to 0.5 and is bounded to 0 through 1.
        OFFHAND_DAMAGE_RATIO = builder.comment(
                        "副手伤害比例：副手攻击造成的伤害乘多少倍（按护甲前的原始伤害计算，含横扫溅射）。",
                        "0.5 = 副手只打出一半伤害；1.0 = 与主手完全一致；0 = 副手攻击不再造成伤害。",
                        "主手攻击不受影响。")
                .defineInRange("offhand_damage_ratio", 0.5D, 0.0D, 1.0D, Double.class);

        // Defaults to 0.0 and is bounded to 0 through 1, the same as the mainhand charge key
        // defined further down.
        OFFHAND_REQUIRED_CHARGE = builder.comment(
                        "副手发动攻击前需要把【副手自己的冷却条】充到多少比例（0~1）。",
                        "副手冷却独立于主手蓄力条，按副手武器的攻速计时，伤害始终按冷却进度缩放。",
                        "0 = 与原版主手一致（冷却条走到 10% 即可出手，这是原版的最低下限）；",
                        "0.5 = 冷却条充到一半才能出手；1.0 = 必须满冷却才能出手（未满时按键无动作）。")
                .defineInRange("offhand_required_charge", 0.0D, 0.0D, 1.0D, Double.class);

        // Defined after the charge key even though its field is declared near the end, so the key
        // sits between the two charge keys in the combat section.
        OFFHAND_SWING_ENTERS_COOLDOWN = builder.comment(
                        "副手空挥（对着空气挥击、没有命中任何生物）是否也让副手冷却条重新开始计时。",
                        "true = 与原版主手行为一致：空挥同样消耗冷却；",
                        "false = 空挥只播放动画，不影响冷却进度。")
                .define("offhand_swing_enters_cooldown", true);

        MAINHAND_REQUIRED_CHARGE = builder.comment(
                        "主手发动攻击前需要把冷却条充到多少比例（0~1）。",
                        "0 = 与原版一致：任何冷却进度都能出手（伤害按冷却缩放）；",
                        "0.5 = 冷却条充到一半前，主手左键攻击完全无效；",
                        "1.0 = 必须满冷却才能出手。",
                        "只拦主手近战（含空手），副手攻击看 offhand_required_charge，互不影响。",
                        "未达比例时客户端不发包、不挥臂、不重置冷却条（挖矿和空挥仍按原版）。")
                .defineInRange("mainhand_required_charge", 0.0D, 0.0D, 1.0D, Double.class);

        // A boolean that defaults to false.
        AUTO_ATTACK = builder.comment(
                        "自动战斗：true = 准星对准生物并【长按】攻击键时，对应的手在冷却充满的那一刻自动出手",
                        "（主手长按原版攻击键打主手，按住副手攻击键打副手）。",
                        "自动出手与手动按键走完全相同的流程（含其他模组在 InputEvent / AttackEntityEvent 里",
                        "对近战攻击的禁用与取消），不会绕过任何“禁止攻击”的效果；",
                        "吃东西、打开界面、旁观模式时不会自动攻击。",
                        "false = 关闭（默认，纯手动）。")
                .define("auto_attack", false);

        // The field is named differently from its key, offhand_follows_mainhand_melee_disable. The
        // default is true.
        OFFHAND_FOLLOW_MELEE_DISABLE = builder.comment(
                        "有些模组会在特定情况下把玩家的近战攻击整个禁掉（剧情保护、PvP 开关、",
                        "缴械状态、某些武器模组的特殊姿态等），它们的通用做法是取消原版的",
                        "左键输入事件（InputEvent.InteractionKeyMappingTriggered）或服务端的",
                        "AttackEntityEvent。副手攻击走的是本模组自己的按键，默认不经过这些总入口。",
                        "true = 主手近战被禁用时，副手同样不许出手：不发请求包、不播副手挥击动画、",
                        "也不消耗副手冷却（服务端取消 AttackEntityEvent 的那一类，副手这一记还会",
                        "顺带不进冷却、不把挥臂广播给别人），表现与主手被禁时完全一致；",
                        "false = 副手不跟随，其他模组禁主手时副手照样能打。")
                .define("offhand_follows_mainhand_melee_disable", true);

        // Closes combat and returns to the root, so the next push creates a sibling section rather
        // than a nested one.
        builder.pop();

        // The multi-line comment passed here is attached to the onehand section itself, not to any
        // single value.
        builder.comment("单手武器 / Onehand",
                        "带 #onehand:true 标签的物品是“单手武器”：",
                        "在主手 → 禁用副手物品的任何功能（右键使用、副手攻击等）；",
                        "在副手 → 禁用主手物品的任何功能（近战、挖掘、右键使用等）；",
                        "双持 → 两只手都禁用。",
                        "标签由数据包定义：data/onehand/tags/items/true.json。")
                .push("onehand");

        // Both onehand booleans default to true.
        ONEHAND_DISABLE_RENDER = builder.comment(
                        "被单手武器禁用的那只手，是否同时禁止它的第一人称渲染（手和物品都消失）。",
                        "true = 隐藏被禁用的手；false = 照常渲染，只是物品功能被封。")
                .define("disable_blocked_hand_render", true);

        ONEHAND_DISABLE_ATTRIBUTES = builder.comment(
                        "被单手武器禁用的那只手，其物品的属性加成（攻击伤害、攻速等）是否一并移除。")
                .define("disable_blocked_hand_attributes", true);

        // Closes onehand before the weapons section is opened.
        builder.pop();

        builder.comment("副手武器名单 / Weapons",
                        "每一项写物品 ID（例如 minecraft:diamond_sword），",
                        "或以 # 开头的标签（例如 #minecraft:swords）。",
                        "特殊条目：air（或 minecraft:air）代表【空手】，用于控制副手空手能不能攻击。",
                        "带 #dual:allow 标签的物品无视本名单，永远可以副手攻击；",
                        "带 #dual:deny 标签的物品永远禁止副手攻击（优先级最高）。")
                .push("weapons");

        // The validator accepts only String elements. The default is an empty list.
        OFFHAND_WHITELIST = builder.comment(
                        "白名单：允许用副手攻击的物品。",
                        "留空 = 默认所有物品都允许（只受黑名单限制）；",
                        "非空 = 仅名单内物品（或带 #dual:allow 标签的物品）允许。",
                        "想让空手也能攻击时，把 air 加入白名单（并从黑名单移除）。")
                .defineList("whitelist", List.of(), o -> o instanceof String);

        // The default list holds ten string entries, starting with "air". They are checked by the
        // same String validator as the whitelist.
        OFFHAND_BLACKLIST = builder.comment(
                        "黑名单：禁止用副手攻击的物品。",
                        "带 #dual:allow 标签的物品无视黑名单；带 #dual:deny 标签的物品永远禁止。",
                        "air = 空手，默认在黑名单里（副手空手不能攻击）。")
                .defineList("blacklist", List.of(
                        "air",
                        "minecraft:shield",
                        "minecraft:bow",
                        "minecraft:crossbow",
                        "minecraft:totem_of_undying",
                        "minecraft:filled_map",
                        "minecraft:water_bucket",
                        "minecraft:lava_bucket",
                        "minecraft:milk_bucket",
                        "minecraft:spyglass"
                ), o -> o instanceof String);

        // Closes weapons, which leaves the builder back at the root level for build.
        builder.pop();

        // Built after the final pop, so the spec includes all three sections and their values.
        SPEC = builder.build();
    }
}
