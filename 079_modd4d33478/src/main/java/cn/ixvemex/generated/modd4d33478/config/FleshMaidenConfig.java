/*
 * Defines the addon's global switches and spread speed as a Forge config spec, registers it as a
 * COMMON config through reflection, and reads values through getters that never throw. The static
 * initializer builds the spec once with two sections, maidensummon and fleshspread, each opened by
 * push and closed by pop. If registration or a read fails, each getter returns its built-in
 * fallback: true for both switches and 3 for the speed. FleshMaidenSettings layers per-save
 * overrides over the two switches.
 */
package cn.ixvemex.generated.modd4d33478.config;

import net.minecraftforge.common.ForgeConfigSpec;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * 全局配置：血肉娘能不能在血肉城堡里被召唤、血肉蔓延开关与蔓延速度。
 * 存档级设置会覆盖两个开关，见 {@link FleshMaidenSettings}。
 */
public final class FleshMaidenConfig {

    private static final Logger LOGGER = LogManager.getLogger("FleshMaidenAddon");

    public static final ForgeConfigSpec SPEC;

    /** 血肉娘能不能在血肉城堡里被召唤（maidensummon.allow_maiden_summon_in_castle，默认 true）。 */
    public static final ForgeConfigSpec.BooleanValue ALLOW_MAIDEN_SUMMON_IN_CASTLE;

    /** 血肉蔓延：她感染出来的肉地会不会自己往外啃（fleshspread.allow_flesh_spread，默认 true）。 */
    public static final ForgeConfigSpec.BooleanValue ALLOW_FLESH_SPREAD;

    /** 蔓延速度档 1~10（fleshspread.spread_speed，默认 3）。 */
    public static final ForgeConfigSpec.IntValue FLESH_SPREAD_SPEED;

    static {
        // Every define must happen before build, so the value fields are assigned inside this
        // block and SPEC is built last.
        ForgeConfigSpec.Builder b = new ForgeConfigSpec.Builder();
        b.comment("血肉娘模组设置").push("maidensummon");
        ALLOW_MAIDEN_SUMMON_IN_CASTLE = b
                .comment("血肉娘能不能在血肉城堡里被召唤（全局默认值，对所有没单独设置的存档生效）。",
                         "true  = 允许：母体就算端坐在竣工的护母堡里，到点照样在城内生下血肉娘（老行为）。",
                         "false = 禁止：到点时若血肉娘的落脚点在任意一座竣工血肉城堡的城墙圈内，跳过这次召唤，",
                         "        并给附近的玩家一句提示。母体在城外正常召唤不受影响。",
                         "想只改当前这一个存档：进游戏输 /flesh castle-summon allow|deny|reset（需要开作弊/OP）。")
                .define("allow_maiden_summon_in_castle", true);
        // Each pop closes the section opened by the matching push. Without it, fleshspread would
        // nest inside maidensummon and the option paths would change.
        b.pop();

        b.comment("血肉蔓延：她感染出来的肉地会自己一格一格往外啃").push("fleshspread");
        ALLOW_FLESH_SPREAD = b
                .comment("血肉娘感染的方块会不会自己蔓延（全局默认值，对所有没单独设置的存档生效）。",
                         "true  = 会爬：每一格肉地定期从旁边啃一格下来，伤口越长越大。",
                         "false = 不爬：肉地只长在她亲自踩过、同化过的地方。",
                         "肉只吃自然地皮（泥土草地砂石石头树木花草，清单见数据包 tags/blocks/flesh_spreadable.json），",
                         "玩家砌的墙、玻璃、熔炉、农田作物、矿石一律不吃；游戏规则 mobGriefing=false 时彻底不吃。",
                         "想只改当前这一个存档：进游戏输 /flesh spread allow|deny|reset（需要开作弊/OP）。")
                .define("allow_flesh_spread", true);
        // defineInRange bounds the stored value to 1 through 10 and uses 3 as the default.
        FLESH_SPREAD_SPEED = b
                .comment("蔓延速度档 1~10：越大越凶。",
                         "每格血肉两次动口的间隔 ≈ 2×(12-档位) 秒；每秒每个维度最多啃掉「档位」格新方块。",
                         "1 = 几乎看不出的慢性子；3 = 出厂默认，看着它在爬但不慌；10 = 肉眼追着往外摊。",
                         "另有一道总闸：单维度最多同时记 4096 格伤口，长满一圈的老肉地会自动休眠。")
                .defineInRange("spread_speed", 3, 1, 10);
        b.pop();

        SPEC = b.build();
    }

    private FleshMaidenConfig() {}

    /**
     * 通过反射把规格注册为 COMMON 配置（config/mod_d4d33478.toml）。
     * 注册失败只记一条警告，开关回落默认值。
     */
    public static void register() {
        try {
            // Every Forge type is looked up by name, so a missing class or method ends in the
            // catch block instead of failing when this class loads.
            Class<?> ctxClass = Class.forName("net.minecraftforge.fml.ModLoadingContext");
            Object ctx = ctxClass.getMethod("get").invoke(null);
            Class<?> typeClass = Class.forName("net.minecraftforge.fml.config.ModConfig$Type");
            Object common = typeClass.getField("COMMON").get(null);
            Class<?> specClass = Class.forName("net.minecraftforge.fml.config.IConfigSpec");
            // This resolves registerConfig(type, spec, fileName) and calls it with the COMMON
            // type, SPEC and the file name given here.
            ctxClass.getMethod("registerConfig", typeClass, specClass, String.class)
                    .invoke(ctx, common, SPEC, "mod_d4d33478.toml");
        } catch (Throwable t) {
            // Throwable is caught, so even linkage errors only produce this warning. The spec then
            // stays unregistered, and any getter whose get() throws returns its fallback.
            LOGGER.warn("挂载 config/mod_d4d33478.toml 失败（不影响游戏，城堡召唤开关退回默认：允许）：{}",
                    t.toString());
        }
    }

    /** 血肉城堡内召唤的全局默认值。配置读不到时放行。 */
    public static boolean allowMaidenSummonInCastleDefault() {
        try {
            return ALLOW_MAIDEN_SUMMON_IN_CASTLE.get();
        } catch (Throwable t) {
            // Reading can throw when the spec was never loaded; the switch then defaults to
            // allowing.
            return true;
        }
    }

    /** 血肉蔓延的全局默认值。配置读不到时放行。 */
    public static boolean allowFleshSpreadDefault() {
        try {
            return ALLOW_FLESH_SPREAD.get();
        } catch (Throwable t) {
            return true;
        }
    }

    /** 蔓延速度档位（1~10）。配置读不到时回落默认档 3。 */
    public static int spreadSpeed() {
        try {
            // The value is clamped again even though the spec bounds it, so 0 would become 1 and
            // 15 would become 10.
            return Math.max(1, Math.min(10, FLESH_SPREAD_SPEED.get()));
        } catch (Throwable t) {
            return 3;
        }
    }
}
