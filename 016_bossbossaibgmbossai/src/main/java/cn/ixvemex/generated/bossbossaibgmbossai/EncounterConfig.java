/*
 * Reads the encounter settings from properties. Each setting is given a key, a default and, for
 * numbers, lower and upper bounds. Problems are passed to the warnings consumer.
 */
package cn.ixvemex.generated.bossbossaibgmbossai;

import java.util.Properties;
import java.util.function.Consumer;

/** Validated coverage, tracking, and idle-patrol settings. */
public record EncounterConfig(double gapScale, double gapSweep, double guidanceTime,
        double guidanceRange, double guidanceTurn, boolean idlePatrol) {
    /**
     * The argument order must match the record components. The gap sweep comes from a key ending
     * in Degrees.
     */
    static EncounterConfig parse(Properties props, Consumer<String> warnings) {
        return new EncounterConfig(ConfigFile.number(props,"coverage.gapScale",.4,0,1,warnings),
                ConfigFile.number(props,"coverage.gapSweepDegrees",23,0,60,warnings),
                ConfigFile.number(props,"guidance.timeScale",3,0,5,warnings),
                ConfigFile.number(props,"guidance.rangeScale",4,0,8,warnings),
                ConfigFile.number(props,"guidance.turnScale",1.6,.1,3,warnings),
                ConfigFile.bool(props,"boss.idlePatrol",true,warnings));
    }
    /**
     * Every key and value here matches the defaults in parse, so a generated file reproduces the
     * default config. Change both together.
     */
    public static String template() {
        return "# r16：缩窄并逐波移动安全口；0 关闭人为挖出的缺口，但仍有弹体间距。\n"
        + "coverage.gapScale=0.4\ncoverage.gapSweepDegrees=23\n"
        + "# 三分之一的定向弹束有限追踪；原追踪弹全部保留追踪。0 可关闭新增追踪时长。\n"
        + "# 乘在逐招 homingTicks/homingDistance/turnDegreesPerTick 上；近身仍永久释放。\n"
        + "guidance.timeScale=3\nguidance.rangeScale=4\nguidance.turnScale=1.6\n"
        + "# 没有生存目标时巡游、观察创造玩家；不会主动攻击创造或旁观玩家。\n"
        + "boss.idlePatrol=true\n";
    }
}
