/*
 * Builds a single Forge common config spec in a static initializer. Values are grouped into
 * binding, logistics, feedback, compat and tag_match sections through push and pop. Each define
 * call returns a live handle that is kept in a public static field, and SPEC is built only after
 * every value is defined. Three helpers read the loaded values: pickupPresets cleans the preset
 * list, pickupAmount cycles through it by index, and modAllowed tests a namespace against the
 * whitelist.
 */
package cn.ixvemex.generated.maidbettergap;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraftforge.common.ForgeConfigSpec;

/**
 * 通用配置：绑定与距离、取物与自动补货、反馈、兼容、类别匹配。
 * <p>
 * 配置文件位置：config/maid_gap_enhanced-common.toml。
 */
public final class MaidGapConfig {

    /**
     * Assigned last in the static block, after every define call, and passed to registerConfig by
     * the mod constructor.
     */
    public static final ForgeConfigSpec SPEC;

    // ── 绑定与距离 ──────────────────────────────
    public static final ForgeConfigSpec.IntValue MAX_BIND_DISTANCE;
    public static final ForgeConfigSpec.BooleanValue INFINITE_RANGE;
    public static final ForgeConfigSpec.IntValue MAX_BOUND_CONTAINERS;
    public static final ForgeConfigSpec.BooleanValue ALLOW_FLUID_TANKS;
    public static final ForgeConfigSpec.ConfigValue<List<? extends String>> MOD_WHITELIST;

    // ── 取物与自动补货 ──────────────────────────
    public static final ForgeConfigSpec.ConfigValue<List<? extends Integer>> PICKUP_PRESETS;
    public static final ForgeConfigSpec.BooleanValue AUTO_REFILL_ENABLED;
    public static final ForgeConfigSpec.IntValue AUTO_REFILL_THRESHOLD;
    public static final ForgeConfigSpec.IntValue AUTO_REFILL_INTERVAL;

    // ── 反馈 ────────────────────────────────────
    public static final ForgeConfigSpec.BooleanValue SOUND_FEEDBACK;
    public static final ForgeConfigSpec.BooleanValue PARTICLE_FEEDBACK;

    // ── 兼容：把原版隙间物品也变成增强终端 ──────
    public static final ForgeConfigSpec.BooleanValue ENHANCE_ORIGINAL_GAP;
    public static final ForgeConfigSpec.IntValue MAID_IO_INTERVAL;
    public static final ForgeConfigSpec.ConfigValue<List<? extends String>> EXTRA_GAP_ITEMS;

    // ── 类别匹配：把"同类"按物品标签归类 ──────────
    public static final ForgeConfigSpec.ConfigValue<List<? extends String>> TAG_MATCH_NAMESPACES;
    public static final ForgeConfigSpec.ConfigValue<List<? extends String>> TAG_MATCH_BLACKLIST;

    static {
        // Each push opens a TOML table and needs its matching pop. Without the pop, the next
        // section would nest inside the previous one.
        ForgeConfigSpec.Builder b = new ForgeConfigSpec.Builder();

        b.comment("隙间容器绑定与距离 (container binding and distance)").push("binding");
        // Accepted range 1 to 128 with a default of 32.
        MAX_BIND_DISTANCE = b.comment("可绑定容器的最大距离（方块数，1-128）。仅对同维度生效。")
                .defineInRange("max_bind_distance", 32, 1, 128);
        INFINITE_RANGE = b.comment("无限距离模式：无视距离上限，还可以跨维度绑定和访问容器。")
                .define("infinite_range", false);
        // Accepted range 1 to 8 with a default of 4.
        MAX_BOUND_CONTAINERS = b.comment("一个隙间最多可同时绑定的容器数量。")
                .defineInRange("max_bound_containers", 4, 1, 8);
        ALLOW_FLUID_TANKS = b.comment("允许绑定流体储罐并抽取液体（每次点击取 1 桶 = 1000 mB）。")
                .define("allow_fluid_tanks", true);
        // The default supplier yields an empty list. Per-element validation rejects non-strings
        // and blank strings, and an empty list is allowed; modAllowed treats empty as allowing
        // every namespace.
        MOD_WHITELIST = b.comment("可绑定容器的模组白名单。留空 = 允许所有模组。"
                        + "例如: [\"sophisticatedstorage\", \"mekanism\"]")
                .defineListAllowEmpty("mod_whitelist", List::of,
                        o -> o instanceof String s && !s.isBlank());
        b.pop();

        b.comment("取物与自动补货 (pickup and auto refill)").push("logistics");
        // The default is [1, 8, 16, 32, 64]. Each element must be an Integer from 1 to 64.
        PICKUP_PRESETS = b.comment("预设拿取数量列表，终端界面里点击按钮循环切换。")
                .defineListAllowEmpty("pickup_presets", () -> List.of(1, 8, 16, 32, 64),
                        o -> o instanceof Integer i && i >= 1 && i <= 64);
        AUTO_REFILL_ENABLED = b.comment("自动补货模式的总开关（玩家端仍需在界面里单独开启）。")
                .define("auto_refill_enabled", true);
        // Accepted range 1 to 64 with a default of 8.
        AUTO_REFILL_THRESHOLD = b.comment("背包物品数量低于或等于这个值时，视为“快耗尽”，自动从绑定容器补充。")
                .defineInRange("auto_refill_threshold", 8, 1, 64);
        // Accepted range 10 to 600 ticks with a default of 40.
        AUTO_REFILL_INTERVAL = b.comment("自动补货扫描间隔（游戏刻，20 tick = 1 秒）。")
                .defineInRange("auto_refill_interval_ticks", 40, 10, 600);
        b.pop();

        b.comment("视觉与音效反馈（沿用原版隙间的传送风格）").push("feedback");
        SOUND_FEEDBACK = b.comment("绑定 / 解绑 / 取物时播放原版音效。").define("sounds", true);
        PARTICLE_FEEDBACK = b.comment("绑定 / 解绑 / 取物时显示原版传送粒子。").define("particles", true);
        b.pop();

        b.comment("增强目标：把原模组的隙间物品也变成增强终端").push("compat");
        ENHANCE_ORIGINAL_GAP = b.comment(
                "直接增强车万女仆原版隙间 (touhou_little_maid:wireless_io)：",
                "用本模组的增强逻辑替换原版饰品逻辑（多容器绑定、可调距离、跨维度、传送反馈），",
                "原版 GUI 与 NBT 数据完全兼容。关掉则原版隙间保持原样。")
                .define("enhance_original_gap", true);
        // Accepted range 20 to 600 ticks with a default of 100.
        MAID_IO_INTERVAL = b.comment("女仆戴着隙间自动搬运的间隔（游戏刻，20 tick = 1 秒；原版是 100）。")
                .defineInRange("maid_io_interval_ticks", 100, 20, 600);
        // An entry is valid only if it is a String whose first colon sits after index 0. For
        // example, "a:b" passes, while ":b" and "ab" are rejected.
        EXTRA_GAP_ITEMS = b.comment(
                "这些物品 ID 也会被当作“隙间”：可进女仆饰品栏、潜行+右键绑定、按 G 打开增强终端。",
                "默认包含车万女仆原版隙间。例如: [\"touhou_little_maid:wireless_io\", \"some_maid_mod:maid_gap\"]")
                .defineListAllowEmpty("enhanced_gap_items", () -> List.of("touhou_little_maid:wireless_io"),
                        o -> o instanceof String s && s.indexOf(':') > 0);
        b.pop();

        b.comment("类别匹配（按物品标签归类）").push("tag_match");
        // The defaults are minecraft, forge and c. Non-strings and blank entries are rejected, and
        // an empty list is allowed.
        TAG_MATCH_NAMESPACES = b.comment(
                "哪些命名空间的物品标签参与类别匹配。留空 = 全部参与。",
                "默认只认原版与通用约定标签，避免别的模组的私有标签造成意外归类；",
                "需要时往里加即可，例如 [\"minecraft\", \"forge\", \"c\", \"some_furniture_mod\"]。")
                .defineListAllowEmpty("tag_match_namespaces", () -> List.of("minecraft", "forge", "c"),
                        o -> o instanceof String s && !s.isBlank());
        // Entries use the same colon rule as enhanced_gap_items, so each must have a non-empty
        // namespace before the colon.
        TAG_MATCH_BLACKLIST = b.comment(
                "不参与类别匹配的标签 ID。默认排除\"行为用途\"标签",
                "（它们把不相干的物品凑在一起，比如\"能破坏装饰罐的物品\"= 斧头+锻造模板）。")
                .defineListAllowEmpty("tag_match_blacklist", () -> List.of(
                        "minecraft:completes_find_tree_tutorial",
                        "minecraft:cluster_max_harvestables",
                        "minecraft:breaks_decorated_pots",
                        "minecraft:beacon_payment_items",
                        "minecraft:smelts_to_glass",
                        "minecraft:dampens_vibrations",
                        "minecraft:axolotl_tempt_items",
                        "minecraft:fox_food",
                        "minecraft:piglin_food",
                        "minecraft:piglin_loved",
                        "minecraft:piglin_repellents",
                        "minecraft:ignored_by_piglin_babies",
                        "minecraft:sniffer_food",
                        "minecraft:villager_plantable_seeds",
                        "minecraft:freeze_immune_wearables",
                        "minecraft:creeper_igniters",
                        "minecraft:creeper_drop_music_discs",
                        "minecraft:tradeable",
                        "minecraft:enchantable/armor",
                        "minecraft:enchantable/crossbow",
                        "minecraft:enchantable/durability",
                        "minecraft:enchantable/equippable",
                        "minecraft:enchantable/fishing",
                        "minecraft:enchantable/weapon",
                        "forge:spawn_egg"),
                        o -> o instanceof String s && s.indexOf(':') > 0);
        b.pop();

        // Freezes the builder into the spec. The handles above only read real values once Forge
        // has loaded the file against this spec.
        SPEC = b.build();
    }

    private MaidGapConfig() {}

    /** 解析预设数量列表（过滤非法值，保证至少一个档位）。 */
    public static java.util.List<Integer> pickupPresets() {
        // Rebuilt from the live config value on every call. Only non-null, positive entries are
        // copied, in order; for example, [0, 8, null, 16] yields [8, 16].
        java.util.List<Integer> out = new java.util.ArrayList<>();
        java.util.List<? extends Integer> raw = PICKUP_PRESETS.get();
        if (raw != null) {
            for (Integer i : raw) {
                if (i != null && i > 0) {
                    out.add(i);
                }
            }
        }
        // Falls back to a single 64 so the result is never empty. pickupAmount depends on that,
        // because it takes a modulo by the list size.
        if (out.isEmpty()) {
            out.add(64);
        }
        return out;
    }

    /** 按下标循环取档位数量（下标对档位数取模）。 */
    public static int pickupAmount(int index) {
        java.util.List<Integer> presets = pickupPresets();
        // floorMod keeps the index non-negative for any input. With the five default presets,
        // index 7 maps to slot 2 (16) and index -1 maps to slot 4 (64).
        return presets.get(Math.floorMod(index, presets.size()));
    }

    /** 检查某个命名空间是否在白名单内（空白名单 = 全放行）。 */
    public static boolean modAllowed(String namespace) {
        java.util.List<? extends String> wl = MOD_WHITELIST.get();
        // A null or empty whitelist allows every namespace, and namespace is not touched at all on
        // this path.
        if (wl == null || wl.isEmpty()) {
            return true;
        }
        for (String s : wl) {
            // Comparison is case-insensitive under Locale.ROOT, and null entries are skipped. The
            // namespace must be non-null here, because it is lowercased for each entry.
            if (s != null && s.toLowerCase(java.util.Locale.ROOT).equals(namespace.toLowerCase(java.util.Locale.ROOT))) {
                return true;
            }
        }
        return false;
    }
}
