/*
 * Loads difficulty scaling for boss attacks from a Properties object through ConfigFile: a Stage
 * of seven multipliers for each attack and phase, plus accuracy, boomerang, hazard-cap and
 * transition settings. The constructor first reads each phase's global Stage, then lets each of 28
 * attacks, keyed by BattlePatterns.KEYS, replace it, and stage returns the result with clamped
 * indices. fanDirection spreads boomerang directions over a sphere. template writes a default
 * properties text whose phase values come from the same defaults the constructor uses.
 */
package cn.ixvemex.generated.bossbossaibgmbossai;

import static cn.ixvemex.generated.bossbossaibgmbossai.ConfigFile.bool;
import static cn.ixvemex.generated.bossbossaibgmbossai.ConfigFile.integer;
import static cn.ixvemex.generated.bossbossaibgmbossai.ConfigFile.number;

import java.util.Properties;
import java.util.function.Consumer;

public final class PressureConfig {
    public record Stage(double speed, double density, double interval, double windup,
            double recovery, double damage, double constructs) {}

    /**
     * Indexed as [attack][phase - 1]; the 28 rows need BattlePatterns.KEYS to hold at least 28
     * keys.
     */
    private final Stage[][] stages = new Stage[28][3];
    public final double aimScatter, velocitySmoothing, fanSpeed, fanSize, fanCount, fanTurn,
            fanLead;
    public final int aimLock, releaseTicks, fanInterval, fanLife, maxFans, maxHazards,
            transitionTicks;
    public final boolean fanCollision;

    private PressureConfig(Properties p, Consumer<String> w) {
        for (int phase = 1; phase <= 3; phase++) {
            // The phase's global values become the defaults for every attack's own keys, so any
            // field an attack does not set inherits them.
            Stage base = readStage(p, "phase." + phase + ".", defaults(phase), w);
            for (int id = 0; id < stages.length; id++) {
                String key = "attack." + BattlePatterns.KEYS[id] + ".phase." + phase + ".";
                Stage custom = readStage(p, key, base, w);
                // Any key under this attack's prefix other than override counts as a customisation
                // and becomes the default for the override flag, so writing only
                // attack.x.phase.2.speed turns on the custom stage unless override is set to
                // false.
                boolean legacy = p.stringPropertyNames().stream().anyMatch(k -> k.startsWith(key) && !k.equals(key + "override"));
                stages[id][phase - 1] = bool(p, key + "override", legacy, w) ? custom : base;
            }
        }
        aimScatter = number(p, "accuracy.scatterScale", 0.45, 0, 2, w);
        velocitySmoothing = number(p, "accuracy.velocitySmoothing", 0.8, 0.1, 1, w);
        aimLock = integer(p, "accuracy.maxLockTicks", 3, 1, 12, w);
        releaseTicks = integer(p, "accuracy.homingReleaseTicks", 5, 2, 20, w);
        fanSpeed = number(p, "boomerang.speedScale", 5.0, 0.2, 15, w);
        fanSize = number(p, "boomerang.sizeScale", 0.30, 0.1, 1, w);
        fanCount = number(p, "boomerang.countScale", 3.0, 0.2, 8, w);
        fanTurn = number(p, "boomerang.turnDegrees", 12, 1, 45, w);
        fanLead = number(p, "boomerang.predictionTicks", 12, 0, 30, w);
        fanInterval = integer(p, "boomerang.volleyTicks", 48, 12, 160, w);
        fanLife = integer(p, "boomerang.lifetimeTicks", 76, 24, 200, w);
        maxFans = integer(p, "boomerang.maxActive", 72, 8, 160, w);
        maxHazards = integer(p, "global.maxInteractiveHazards", 160, 48, 320, w);
        fanCollision = bool(p, "boomerang.cancelOnCollision", false, w);
        transitionTicks = integer(p, "tempo.transitionCapTicks", 12, 0, 200, w);
    }

    public static PressureConfig parse(Properties p, Consumer<String> w) {
        return new PressureConfig(p, w);
    }

    public Stage stage(int attack, int phase) {
        // Out-of-range inputs are clamped instead of throwing: stage(40, 0) returns stages[27][0],
        // the last attack in phase 1.
        return stages[Math.max(0, Math.min(stages.length - 1, attack))][Math.max(0, Math.min(2, phase - 1))];
    }

    public static CelestialMotion.Vector fanDirection(int index, int count, double rotation) {
        // Heights step evenly from near 1 to near -1 while the angle advances a fixed step per
        // index, so the points wind around the sphere; with count 4, index 0 gets y = 0.75 and a
        // horizontal radius of sqrt(0.4375) ≈ 0.66. A count of zero is treated as one.
        double y = 1.0 - 2.0 * (index + 0.5) / Math.max(1, count);
        double a = index * 2.3999632297 + rotation;
        // If y falls outside [-1, 1], as when index is not below count, the zero floor makes the
        // radius 0 instead of NaN.
        double r = Math.sqrt(Math.max(0.0, 1.0 - y * y));
        return new CelestialMotion.Vector(Math.cos(a) * r, y, Math.sin(a) * r);
    }

    /**
     * Values rise with phase, and any phase other than 2 or 3 gets the phase-1 set.
     */
    private static Stage defaults(int phase) {
        return switch (phase) {
            case 2 -> new Stage(2.1, 2.2, 0.62, 0.60, 0.60, 1.18, 1.5);
            case 3 -> new Stage(2.75, 3.0, 0.46, 0.50, 0.45, 1.40, 2.1);
            default -> new Stage(1.6, 1.5, 0.8, 0.75, 0.75, 1, 1);
        };
    }

    /**
     * Each field has its own bounds, and damage is the only one whose lower bound is 0.
     */
    private static Stage readStage(Properties p, String k, Stage d, Consumer<String> w) {
        return new Stage(number(p, k + "speed", d.speed(), 0.25, 5, w), number(p, k + "density", d.density(), 0.25, 6, w),
                number(p, k + "interval", d.interval(), 0.2, 2, w), number(p, k + "windup", d.windup(), 0.2, 2, w),
                number(p, k + "recovery", d.recovery(), 0.2, 2, w), number(p, k + "damage", d.damage(), 0, 5, w),
                number(p, k + "constructs", d.constructs(), 0.25, 4, w));
    }

    public static String template() {
        StringBuilder s = new StringBuilder("\n# r13 阶段强化：乘在原有参数之后；阶段数为 1/2/3，不是逐阶段累乘。\n");
        // Phase lines are generated from defaults, so they always match what the constructor falls
        // back to.
        for (int phase = 1; phase <= 3; phase++) {
            Stage d = defaults(phase);
            String k = "phase." + phase + ".";
            s.append(k + "speed=" + d.speed() + "\n" + k + "density=" + d.density() + "\n"
                    + k + "interval=" + d.interval() + "\n" + k + "windup=" + d.windup() + "\n"
                    + k + "recovery=" + d.recovery() + "\n" + k + "damage=" + d.damage() + "\n"
                    + k + "constructs=" + d.constructs() + "\n");
        }
        // These accuracy, boomerang, hazard and tempo values are literal text and have to be
        // edited by hand to stay equal to the constructor's defaults.
        s.append("# 每招可覆盖任意阶段字段，未写就继承全局；取消注释后生效，例如：\n"
                + "# attack.prismatic_rain.phase.3.speed=2.75\n"
                + "# 全部 28 招均支持 speed density interval windup recovery damage constructs。\n"
                + "# density 只复制普通弹；constructs 控制回旋镖、星辰、羽毛与爆星弹数量。\n"
                + "accuracy.scatterScale=0.45\naccuracy.velocitySmoothing=0.8\naccuracy.maxLockTicks=3\naccuracy.homingReleaseTicks=5\n"
                + "# 旧回旋镖参数仍为基础值，以下为额外倍率；不再贴地，支持三维追踪。\n"
                + "boomerang.speedScale=5\nboomerang.sizeScale=0.3\nboomerang.countScale=3\nboomerang.turnDegrees=12\nboomerang.predictionTicks=12\nboomerang.volleyTicks=48\nboomerang.lifetimeTicks=76\nboomerang.maxActive=72\nboomerang.cancelOnCollision=false\nglobal.maxInteractiveHazards=160\n"
                + "# 转阶段/昼夜切换仍清场，但不再发文字、闪光和提示音；此值限制停火长度。\ntempo.transitionCapTicks=12\n");
        return s.toString();
    }
}
