/*
 * Defines a common config file of boolean switches and turns them into on/off answers for
 * structure reworks and nest features. Static fields initialize in textual order, so the builder B
 * must exist before the flags are defined, and SPEC must be built after the last one. Every lookup
 * goes through value, which falls back to defaults until the file is loaded, and every feature
 * check is also gated by the master ENABLED switch.
 */
package cn.ixvemex.generated.moded266e74;

import net.neoforged.fml.ModList;
import net.neoforged.fml.ModLoadingContext;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;

public final class AncientConfig {
    public static final String FILE =
            "twilight_forest_reviving_ancient_buildings-common.toml";

    private static final ModConfigSpec.Builder B = new ModConfigSpec.Builder();
    public static final ModConfigSpec.BooleanValue ENABLED =
            flag("enabled", "所有新结构改造的总开关；关闭后新地标使用暮色原版。");
    public static final ModConfigSpec.BooleanValue NAGA =
            flag("nagaCourtyard", "娜迦神殿改造。");
    public static final ModConfigSpec.BooleanValue MAZE =
            flag("minotaurMaze", "米诺菇迷宫改造。");
    public static final ModConfigSpec.BooleanValue KNIGHT =
            flag("knightStronghold", "幻影骑士陵寝改造。");
    public static final ModConfigSpec.BooleanValue YETI =
            flag("yetiCave", "雪怪洞窟改造。");
    public static final ModConfigSpec.BooleanValue TOWER =
            flag("darkTower", "使用 stonewright 恶魂高塔，仍在最高树冠上方40格。");
    public static final ModConfigSpec.BooleanValue NEST =
            flag("infernalDragonNest", "炼狱魔龙巢穴；仅首领崛起实际版本2.1.2可启用。");
    public static final ModConfigSpec.BooleanValue CREDIT =
            flag("towerCredit", "首次靠近改造高塔显示建筑作者致谢。");
    public static final ModConfigSpec.BooleanValue MECHANICS =
            flag("nestMechanics", "巢穴火口轮转、三阶段内灌、火焰结界和飞龙之骨重生。");
    public static final ModConfigSpec SPEC = B.build();

    private AncientConfig() {
    }

    /**
     * Every option defaults to true, carries a shared second comment line and needs a world
     * restart to take effect.
     */
    private static ModConfigSpec.BooleanValue flag(String key, String comment) {
        return B.comment(comment,
                        "跨存档生效；修改后退出世界重新进入。已生成建筑不回滚。")
                .translation("config.twilight_forest_reviving_ancient_buildings." + key)
                .worldRestart()
                .define(key, true);
    }

    public static void register() {
        ModLoadingContext.get().getActiveContainer().registerConfig(
                ModConfig.Type.COMMON, SPEC, FILE);
    }

    private static boolean value(ModConfigSpec.BooleanValue option) {
        // Before the file has loaded, answers come from the declared defaults, so early callers
        // see true.
        return SPEC.isLoaded() ? option.get() : option.getDefault();
    }

    public static boolean enabled(ModConfigSpec.BooleanValue option) {
        return value(ENABLED) && value(option);
    }

    /**
     * Maps a landmark kind to its flag; INFERNAL also requires the compatible boss mod, and any
     * kind without a case yields false.
     */
    public static boolean replacement(RenewedLandmarkPiece.Kind kind) {
        return switch (kind) {
            case MAZE -> enabled(MAZE);
            case KNIGHT -> enabled(KNIGHT);
            case YETI -> enabled(YETI);
            case TOWER -> enabled(TOWER);
            case INFERNAL -> nest();
            default -> false;
        };
    }

    public static boolean compatibleVersion(String version) {
        return "2.1.2".equals(version);
    }

    /**
     * False when ModList is null or the block_factorys_bosses mod is absent; otherwise its version
     * string must equal 2.1.2 exactly, so 2.1.3 fails.
     */
    public static boolean bossAvailable() {
        return ModList.get() != null && ModList.get()
                .getModContainerById("block_factorys_bosses")
                .map(mod -> compatibleVersion(
                        mod.getModInfo().getVersion().toString()))
                .orElse(false);
    }

    public static boolean nest() {
        return enabled(NEST) && bossAvailable();
    }
}
