/*
 * Holds the client's visual and music settings as one immutable record. It is read from a property
 * file through load, or from the client section of the unified config through parse. Each setting
 * has a key, a default and a range, and template() gives file text with the same defaults.
 */
package cn.ixvemex.generated.bossbossaibgmbossai;

import static cn.ixvemex.generated.bossbossaibgmbossai.ConfigFile.bool;
import static cn.ixvemex.generated.bossbossaibgmbossai.ConfigFile.integer;
import static cn.ixvemex.generated.bossbossaibgmbossai.ConfigFile.number;

import java.nio.file.Path;
import java.util.Properties;
import java.util.function.Consumer;

public record VisualConfig(int effects, boolean musicEnabled,
    double wingOpacity, boolean customBossBar, double musicVolume,
    int particleBudget, int trailSegments, boolean afterimages,
    boolean edgeGlow, boolean tintFog, boolean distinctShots,
    int meteorTrailSegments, double trailOpacity) {
  /**
   * Passes the path and template() to ConfigFile.load, then parses the properties it returns.
   */
  public static VisualConfig load(Path file, Consumer<String> warn) {
    return parse(ConfigFile.load(file, template(), warn), warn);
  }

  /**
   * The arguments are positional, so their order must match the record components. For example,
   * musicVolume comes fifth, after customBossBar.
   */
  static VisualConfig parse(Properties props, Consumer<String> warn) {
    return new VisualConfig(
        integer(props, "effects", 2, 0, 2, warn),
        bool(props, "music", true, warn),
        number(props, "wingOpacity", .36, .12, .65, warn),
        bool(props, "customBossBar", true, warn),
        number(props, "musicVolume", .62, 0, 1, warn),
        integer(props, "particleBudget", 48, 0, 128, warn),
        integer(props, "trailSegments", 6, 0, 12, warn),
        bool(props, "afterimages", true, warn),
        bool(props, "edgeGlow", true, warn),
        bool(props, "tintFog", true, warn),
        bool(props, "distinctShots", true, warn),
        integer(props, "meteorTrailSegments", 10, 0, 12, warn),
        number(props, "trailOpacity", .8, .15, 1, warn));
  }

  /**
   * Each value written here equals the matching default in parse, so changing one means changing
   * the other.
   */
  public static String template() {
    return "# 光之女皇：本机画面与音乐（UTF-8），重启游戏生效，不改变伤害或弹量。\n"
        + "# effects：0 精简，1 柔和，2 完整；所有档位始终显示真实弹芯，不显示危险预警。\n"
        + "effects=2\n"
        + "music=true\n"
        + "# 音量 0–1，仍受游戏音乐滑块影响。\n"
        + "musicVolume=0.62\n"
        + "# 翅膀不透明度 0.12–0.65。\n"
        + "wingOpacity=0.36\n"
        + "customBossBar=true\n"
        + "# 每 tick 装饰粒子预算 0–128；柔和模式还会限制为 16，精简为 0。\n"
        + "particleBudget=48\n"
        + "# 弹体尾迹段数 0–12；不会隐藏亮弹芯，精简模式无长尾迹。\n"
        + "trailSegments=6\n"
        + "# 逐招外观差异、天球流星尾长、装饰尾迹透明度；不改变碰撞。\n"
        + "distinctShots=true\n"
        + "meteorTrailSegments=10\n"
        + "trailOpacity=0.8\n"
        + "afterimages=true\n"
        + "# 满特效下的屏幕边缘色光与淡雾染色，可分别关闭。\n"
        + "edgeGlow=true\n"
        + "tintFog=true\n";
  }
}
