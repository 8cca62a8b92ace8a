/*
 * Declares a NeoForge config spec whose values are all built once in the static initializer,
 * grouped into general, outline, range, areamine, planting and whitelist sections. The int
 * accessors below read a value, clamp it to the same bounds it was defined with, and can turn a
 * block count into a half-width around a centre block through radius(). REVISION is a shared
 * counter that only touch() advances in this class.
 */
package cn.ixvemex.generated.mod654b0a3c;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.common.ModConfigSpec;

public final class VeinConfig {
    /** 配置修订号，每次 touch() 时 +1 */
    public static final AtomicLong REVISION = new AtomicLong();

    /**
     * Assigned only after every value has been defined on the builder, because build() captures
     * just the entries defined before it.
     */
    public static final ModConfigSpec SPEC;

    public static final ModConfigSpec.BooleanValue ENABLE;
    public static final ModConfigSpec.IntValue RANGE_X, RANGE_Z, RANGE_Y, MAX_BLOCKS;
    public static final ModConfigSpec.BooleanValue NO_DURABILITY, WARN_TOOL, TEMP_CHAIN, IDLE_WARN, DIRECT_INVENTORY;
    public static final ModConfigSpec.BooleanValue RAINBOW_OUTLINE;
    public static final ModConfigSpec.IntValue OUTLINE_THICKNESS;
    public static final ModConfigSpec.BooleanValue PLANT_ENABLE, PLANT_TILL_ENABLE, PLANT_REQUIRE_SHIFT;
    public static final ModConfigSpec.IntValue PLANT_RANGE_X, PLANT_RANGE_Z, PLANT_MAX;
    public static final ModConfigSpec.BooleanValue AREA_ENABLE;
    public static final ModConfigSpec.IntValue AREA_X, AREA_Z, AREA_Y;

    public static final ModConfigSpec.BooleanValue WHITELIST_ON, ALL_BLOCKS;
    public static final ModConfigSpec.ConfigValue<List<? extends String>> WHITELIST;

    /** 递增配置修订号 */
    public static void touch() {
        REVISION.incrementAndGet();
    }

    static {
        ModConfigSpec.Builder b = new ModConfigSpec.Builder();

        // Each push opens a named section and the matching pop closes it; a missing pop would nest
        // every later key under this section.
        b.push("general");
        ENABLE = b.comment("连锁挖矿总开关").define("enable", true);
        NO_DURABILITY = b.comment("连锁挖掘的方块不消耗工具耐久（最初手动破坏的方块仍按原版消耗）")
                .define("no_durability", false);
        WARN_TOOL = b.comment("工具不适合挖掘当前方块时，用红色文字提示玩家").define("warn_tool", true);
        TEMP_CHAIN = b.comment("短促连锁：开启后长按 SHIFT 可临时进入连锁状态，松开 SHIFT 自动关闭")
                .define("temp_chain", false);
        IDLE_WARN = b.comment("连锁开启后 10 秒内没有挖掘任何方块时，聊天栏提醒一次（可关闭）")
                .define("idle_warn", true);
        DIRECT_INVENTORY = b.comment("连锁挖掉的掉落物（含你手动挖的那一块）直接放进背包：自动合并堆叠到 64，快捷栏满了进背包；全部放不下才掉在挖掘点")
                .define("direct_inventory", true);
        b.pop();

        b.push("outline");
        RAINBOW_OUTLINE = b.comment("彩虹描边：连锁生效时，用可透视的彩虹流动细线圈出将要连锁的方块范围；关闭则不绘制任何轮廓线")
                .define("rainbow_outline", true);
        OUTLINE_THICKNESS = b.comment("彩虹描边粗细，10 到 100，每档相差 10；数值越大线越粗")
                .defineInRange("outline_thickness", 50, 10, 100);
        b.pop();

        b.push("range");
        RANGE_X = b.comment("连锁范围 长(X方向方块总数，奇数效果最均匀)")
                .defineInRange("range_x", 16, 1, 64);
        RANGE_Z = b.comment("连锁范围 宽(Z方向方块总数)").defineInRange("range_z", 16, 1, 64);
        RANGE_Y = b.comment("连锁范围 高(Y方向方块总数)").defineInRange("range_y", 16, 1, 64);
        MAX_BLOCKS = b.comment("单次连锁最多挖掘的方块数").defineInRange("max_blocks", 64, 1, 512);
        b.pop();

        b.push("areamine");
        AREA_ENABLE = b.comment("3×3挖掘：开=以你挖的方块为中心，把 长×宽×高 盒子里所有挖得动的方块一起破坏。"
                + "独立功能：连锁总开关关闭时照样生效，也可与连锁同时开启取并集")
                .define("area_enable", false);
        AREA_X = b.comment("3×3挖掘 长(X方向方块总数，3 就是左右各一格)")
                .defineInRange("area_x", 3, 1, 16);
        AREA_Z = b.comment("3×3挖掘 宽(Z方向方块总数)").defineInRange("area_z", 3, 1, 16);
        AREA_Y = b.comment("3×3挖掘 高(Y方向方块总数)").defineInRange("area_y", 3, 1, 16);
        b.pop();

        b.push("planting");
        PLANT_ENABLE = b.comment("连锁种植：手持种子/树苗右键时，在 长×宽 范围内一次种满（只接受作物、树苗这类植物方块）")
                .define("plant_enable", false);
        PLANT_TILL_ENABLE = b.comment("连锁耕地：手持锄头右键时，在连锁种植的 长×宽 范围内一次耕好可耕地")
                .define("plant_till_enable", false);
        PLANT_RANGE_X = b.comment("连锁种植 长(X方向格子总数，奇数最均匀)").defineInRange("plant_range_x", 3, 1, 32);
        PLANT_RANGE_Z = b.comment("连锁种植 宽(Z方向格子总数)").defineInRange("plant_range_z", 3, 1, 32);
        PLANT_MAX = b.comment("一次右键最多种多少格（防止一整片地一次种完）").defineInRange("plant_max", 64, 1, 512);
        PLANT_REQUIRE_SHIFT = b.comment("需要按住 SHIFT：开=只有长按 SHIFT 右键才范围种植，普通右键按原版只种一格")
                .define("plant_require_shift", false);
        b.pop();

        b.push("whitelist");
        WHITELIST_ON = b.comment("自定义方块白名单开关：开启后，列表里的方块追加到内置安全名单一起可连锁")
                .define("whitelist_on", false);
        ALL_BLOCKS = b.comment("所有方块都可连锁：开启后任意方块都参与连锁判定（相当于把所有方块放进白名单），"
                        + "不再需要维护白名单列表；连锁仍然只挖与目标方块相同种类的相邻方块")
                .define("all_blocks", false);
        WHITELIST = b.comment("自定义方块ID列表，例如 minecraft:stone")
                .defineListAllowEmpty("blocks", new ArrayList<>(), o ->
                        o instanceof String s && ResourceLocation.tryParse(s) != null);
        b.pop();

        SPEC = b.build();
    }

    private VeinConfig() {
    }

    /**
     * 取配置值，钳位到 [lo, hi]。
     */
    private static int get(ModConfigSpec.IntValue v, int lo, int hi) {
        // Reads the stored value and clamps it into [lo, hi], so callers never see a value outside
        // those bounds even if the spec returns one.
        Integer raw = v.get();
        int i = raw == null ? lo : raw; // 防御：get() 返回 null 时取下限
        // Example: a raw value of 20 with lo 1 and hi 16 gives min(16, 20) = 16, then max(1, 16) =
        // 16.
        return Math.max(lo, Math.min(hi, i));
    }

    /**
     * 把"总方块数"换算成"以中心为轴向两侧扩展的半径"，偶数向下取整。
     */
    public static int radius(int total) {
        // Totals below 1 count as 1. Example: 3 gives 1, one block on each side; 4 also gives 1,
        // so an even total covers one block fewer than asked; 1 or 0 gives 0, the centre only.
        return (Math.max(1, total) - 1) / 2;
    }

    public static int areaX() {
        return get(AREA_X, 1, 16);
    }

    public static int areaZ() {
        return get(AREA_Z, 1, 16);
    }

    public static int outlineThickness() {
        return get(OUTLINE_THICKNESS, 10, 100);
    }
    public static int areaY() {
        return get(AREA_Y, 1, 16);
    }

    public static int areaRadiusX() {
        return radius(areaX());
    }

    public static int areaRadiusZ() {
        return radius(areaZ());
    }

    public static int areaRadiusY() {
        return radius(areaY());
    }

    /**
     * Uses the clamped sizes, so the result ranges from 1 up to 16 × 16 × 16 = 4096; the defaults
     * give 3 × 3 × 3 = 27.
     */
    public static int areaVolume() {
        return areaX() * areaZ() * areaY();
    }

    public static boolean plantTillEnabled() {
        // Returns the boolean as stored, with no clamping.
        return PLANT_TILL_ENABLE.get();
    }

    // ================= 连锁种植 =================
    public static int plantX() {
        return get(PLANT_RANGE_X, 1, 32);
    }

    public static int plantZ() {
        return get(PLANT_RANGE_Z, 1, 32);
    }

    public static int plantMax() {
        // Clamped to 1..512, the same bounds PLANT_MAX is defined with.
        return get(PLANT_MAX, 1, 512);
    }

    public static int plantRadiusX() {
        // With the default width of 3 this gives 1, one cell on each side of the clicked one.
        return radius(plantX());
    }

    public static int plantRadiusZ() {
        return radius(plantZ());
    }
}
