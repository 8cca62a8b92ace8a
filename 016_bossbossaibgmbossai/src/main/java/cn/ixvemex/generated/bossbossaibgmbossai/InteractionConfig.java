/*
 * Reads the boss's interaction tuning from a Properties object into an immutable record and
 * supplies a default text template with the same keys. parse reads each value through
 * ConfigFile.number or ConfigFile.integer and hands warnings to the consumer w. It then passes the
 * values by position into the record constructor, so argument order must match component order.
 * The two boomerang radii are read first because the blind radius is checked against the outer
 * radius before construction. For every key, template() writes the first of the three numbers that
 * parse passes with it.
 */
package cn.ixvemex.generated.bossbossaibgmbossai;

import java.util.Properties;
import java.util.function.Consumer;

/**
 * Immutable snapshot of the tuning values. parse guarantees that fanBlind is at most fanRadius
 * minus 0.6.
 */
public record InteractionConfig(double acquireRange, double blinkDistance, int blinkCooldown, int phaseTicks,
        double flightTurn, double acceleration, int comboRest, double dawnSpeed, int dashTicks,
        int overloadTicks, double meleeBonus, int bladeTicks, double fanRadius, double fanBlind,
        double fanSeek, int fanOutbound, int fanHover, double starRadius, double starShrink, int starLive,
        int starFade, double beamWidth, double featherHealth, double featherFall, int featherFloat,
        int patchTicks, double patchRadius, double guardReduction, int counterInterval, int tidePause,
        int tideBurst) {
    /**
     * Each ConfigFile call gets a key, a number equal to the template's value for that key, two
     * further bounds, and the warning sink w. A blind radius that conflicts with the outer radius
     * is reported through w and clamped, and parsing continues.
     */
    public static InteractionConfig parse(Properties p, Consumer<String> w) {
        double fan = ConfigFile.number(p, "attack.neon_boomerang.bladeRadius", 2.4, 1.8, 4.0, w);
        double blind = ConfigFile.number(p, "attack.neon_boomerang.blindRadius", 1.15, 0.9, 2.0, w);
        // Keeps a solid ring at least 0.6 wide between the hole and the outer edge. With
        // bladeRadius 2.4 and blindRadius 2.0 the limit is 1.8, so a warning is sent and blind
        // becomes 1.8. The default 1.15 passes untouched.
        if (blind > fan - 0.6) {
            w.accept("回旋镖中心盲区过大，已缩至外半径减 0.6。");
            blind = fan - 0.6;
        }
        // Arguments are positional: fan and blind sit exactly where fanRadius and fanBlind are
        // declared. Adding a key therefore means inserting its call at the matching record
        // position.
        return new InteractionConfig(
                ConfigFile.number(p, "ai.acquireRange", 96.0, 24.0, 192.0, w),
                ConfigFile.number(p, "ai.blinkDistance", 48.0, 24.0, 128.0, w),
                ConfigFile.integer(p, "ai.blinkCooldownTicks", 160, 60, 1200, w),
                ConfigFile.integer(p, "ai.phaseTicks", 20, 12, 60, w),
                ConfigFile.number(p, "ai.flightTurnDegrees", 5.0, 1.0, 12.0, w),
                ConfigFile.number(p, "ai.flightAcceleration", 0.045, 0.01, 0.15, w),
                ConfigFile.integer(p, "ai.comboRestTicks", 20, 12, 80, w),
                ConfigFile.number(p, "attack.dawn_flash.dashSpeed", 2.6, 1.4, 4.0, w),
                ConfigFile.integer(p, "attack.dawn_flash.dashTicks", 12, 8, 20, w),
                ConfigFile.integer(p, "attack.dawn_flash.overloadTicks", 80, 50, 160, w),
                ConfigFile.number(p, "attack.dawn_flash.meleeBonus", 1.8, 1.0, 3.0, w),
                ConfigFile.integer(p, "attack.dawn_flash.bladeTicks", 24, 16, 60, w),
                fan, blind,
                ConfigFile.number(p, "attack.neon_boomerang.seekSpeed", 0.09, 0.025, 0.16, w),
                ConfigFile.integer(p, "attack.neon_boomerang.outboundTicks", 22, 12, 40, w),
                ConfigFile.integer(p, "attack.neon_boomerang.hoverTicks", 18, 10, 40, w),
                ConfigFile.number(p, "attack.constellation.starRadius", 12.0, 9.0, 18.0, w),
                ConfigFile.number(p, "attack.constellation.shrinkRatio", 0.58, 0.45, 0.85, w),
                ConfigFile.integer(p, "attack.constellation.liveTicks", 90, 50, 120, w),
                ConfigFile.integer(p, "attack.constellation.fadeTicks", 18, 12, 30, w),
                ConfigFile.number(p, "attack.constellation.beamWidth", 0.13, 0.08, 0.24, w),
                ConfigFile.number(p, "attack.falling_feathers.health", 6.0, 1.0, 30.0, w),
                ConfigFile.number(p, "attack.falling_feathers.fallSpeed", 0.09, 0.04, 0.18, w),
                ConfigFile.integer(p, "attack.falling_feathers.floatTicks", 24, 12, 60, w),
                ConfigFile.integer(p, "attack.falling_feathers.patchTicks", 60, 20, 120, w),
                ConfigFile.number(p, "attack.falling_feathers.patchRadius", 1.6, 0.8, 2.4, w),
                ConfigFile.number(p, "attack.falling_feathers.guardReduction", 0.40, 0.0, 0.7, w),
                ConfigFile.integer(p, "attack.falling_feathers.counterIntervalTicks", 32, 20, 80, w),
                ConfigFile.integer(p, "attack.radiant_tide.pauseTicks", 10, 6, 20, w),
                ConfigFile.integer(p, "attack.radiant_tide.burstTicks", 18, 10, 30, w));
    }

    /**
     * Returns the default file body as a text block; lines starting with # are Properties
     * comments. Keys here must stay in step with the strings in parse, since a renamed key would
     * no longer be found there.
     */
    public static String template() {
        return """
                # 全域追击：acquireRange 只用于发现陌生玩家；已交战目标没有场心距离/高度限制，不跨维度。
                ai.acquireRange=96
                ai.blinkDistance=48
                ai.blinkCooldownTicks=160
                ai.phaseTicks=20
                ai.flightTurnDegrees=5
                ai.flightAcceleration=0.045
                ai.comboRestTicks=20
                # 破晓冲刺结束必定过载；近战增伤，光刃提前消散，禁止连携跳过硬直。
                attack.dawn_flash.dashSpeed=2.6
                attack.dawn_flash.dashTicks=12
                attack.dawn_flash.overloadTicks=80
                attack.dawn_flash.meleeBonus=1.8
                attack.dawn_flash.bladeTicks=24
                # 环形光刃：中心空心可躲；同属一个女皇的收缩光刃相撞抵消。
                attack.neon_boomerang.bladeRadius=2.4
                attack.neon_boomerang.blindRadius=1.15
                attack.neon_boomerang.seekSpeed=0.09
                attack.neon_boomerang.outboundTicks=22
                attack.neon_boomerang.hoverTicks=18
                # 星座先连线、缓慢收缩，线消失后才爆星；count 强制限制到 7–13。
                attack.constellation.starRadius=12
                attack.constellation.shrinkRatio=0.58
                attack.constellation.liveTicks=90
                attack.constellation.fadeTicks=18
                attack.constellation.beamWidth=0.13
                # 光羽可被近战/箭矢击碎；落地前清理不会留下伤害区。
                attack.falling_feathers.health=6
                attack.falling_feathers.fallSpeed=0.09
                attack.falling_feathers.floatTicks=24
                attack.falling_feathers.patchTicks=60
                attack.falling_feathers.patchRadius=1.6
                attack.falling_feathers.guardReduction=0.4
                attack.falling_feathers.counterIntervalTicks=32
                # 涟漪内缩/外扩交替且间歇停伤；没有固定缺口。
                attack.radiant_tide.pauseTicks=10
                attack.radiant_tide.burstTicks=18
                """;
    }
}
