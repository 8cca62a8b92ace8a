/*
 * Static helpers for boss combat, none of which keep state. One turns a yaw toward a horizontal
 * direction with a capped step. One solves for the tick at which a shot of a given speed meets a
 * target moving at constant velocity. Two spread shots into lanes and offsets, and the rest
 * decide, from the passed config and phase, whether a support attack or another chained attack may
 * follow and how long recovery lasts.
 */
package cn.ixvemex.generated.bossbossaibgmbossai;

/** Pure combat algebra for hosted attacks and interception. */
public final class CombatMath {
    private CombatMath() {}

    public static double facing(double current, double dx, double dz, double turn) {
        // A direction shorter than 1e-4 has no usable angle, so the current yaw is kept.
        if (dx * dx + dz * dz < 1.0e-8) return current;
        // The -90 shift makes a direction along +z give 0: dx 0, dz 1 gives atan2 90, then 0.
        double wanted = Math.toDegrees(Math.atan2(dz, dx)) - 90;
        // IEEEremainder maps the difference into [-180, 180], so the turn goes the short way:
        // current 170, wanted -170 gives diff 20, not -340.
        double diff = Math.IEEEremainder(wanted - current, 360);
        // The step is clamped to ±turn (diff 20, turn 5 gives current + 5), and the result is not
        // wrapped back into any range.
        return current + Math.max(-turn, Math.min(turn, diff));
    }

    public static double interceptTicks(
            CelestialMotion.Vector relative,
            CelestialMotion.Vector targetVelocity,
            double projectileSpeed,
            double targetDelayTicks,
            double maxTicks) {
        // A non-positive cap returns 0 without solving.
        if (maxTicks <= 0) return 0.0;
        // The speed floor keeps the division in the fallback time away from zero.
        double speed = Math.max(0.12, projectileSpeed);
        double delay = Math.max(0.0, targetDelayTicks);
        // The target is advanced by the delay first, so t is measured from then and the delay is
        // added back at the end.
        CelestialMotion.Vector r = relative.add(targetVelocity.scale(delay));
        // These are the coefficients of |r + v·t| = speed·t squared: (v·v − s²)t² + 2(r·v)t + r·r
        // = 0.
        double a = targetVelocity.x() * targetVelocity.x()
                + targetVelocity.y() * targetVelocity.y()
                + targetVelocity.z() * targetVelocity.z() - speed * speed;
        double b = 2 * (r.x() * targetVelocity.x() + r.y() * targetVelocity.y() + r.z() * targetVelocity.z());
        double c = r.x() * r.x() + r.y() * r.y() + r.z() * r.z();
        // This is the fallback when no usable root exists: the time for the shot to cover the
        // current distance.
        double t = Math.sqrt(c) / speed;
        // When target speed equals shot speed the equation is linear, b·t + c = 0, and it has a
        // positive root only if b is negative, meaning the target is closing.
        if (Math.abs(a) < 1.0e-9) {
            if (b < -1.0e-9) t = -c / b;
        } else {
            double d = b * b - 4 * a * c;
            if (d >= 0) {
                double s = Math.sqrt(d);
                double first = (-b - s) / (2 * a);
                double second = (-b + s) / (2 * a);
                // This takes the smallest non-negative root, and both roots negative leave the
                // fallback. Example: r (10,0,0), v 0, speed 1 gives a −1, b 0, c 100, d 400, roots
                // 10 and −10, so t is 10.
                double candidate = Math.min(
                        first >= 0 ? first : Double.POSITIVE_INFINITY,
                        second >= 0 ? second : Double.POSITIVE_INFINITY);
                if (Double.isFinite(candidate)) t = candidate;
            }
        }
        // The result is clamped to [0, maxTicks].
        return Math.min(maxTicks, Math.max(0.0, t + delay));
    }

    public static double laneOffset(int index, int wave, double spacing) {
        if (index == 0) return 0;
        // Odd indices go to one side and even indices to the other, and an odd wave mirrors both.
        int side = (index % 2 == 1 ? 1 : -1) * (wave % 2 == 0 ? 1 : -1);
        // Integer division pairs indices 1,2 at one spacing, 3,4 at two, and so on. Example: index
        // 3, wave 0, spacing 2 gives +4, and index 4 gives −4.
        return side * ((index + 1) / 2) * spacing;
    }

    public static CelestialMotion.Vector homingOffset(int lane, double scatter) {
        // Every fourth lane, including lane 0, gets no offset.
        if (lane % 4 == 0) return new CelestialMotion.Vector(0, 0, 0);
        double angle = lane * 2.3999632297;
        // floorMod stays in 0..2 even for negative lanes, so the radius is 0.45, 0.725 or 1.0
        // times scatter.
        double ring = scatter * (0.45 + 0.55 * Math.floorMod(lane, 3) / 2.0);
        // The horizontal offset lies on a circle of that radius, and the vertical offset stays
        // within ±0.35.
        return new CelestialMotion.Vector(Math.cos(angle) * ring, Math.sin(angle * 1.7) * 0.35, Math.sin(angle) * ring);
    }

    /**
     * This maps a primary skill id to its fixed support id, or −1 when it has none.
     */
    public static int supportSkill(int primary) {
        return switch (primary) {
            case 8, 1, 12 -> 16;
            case 10, 20, 3 -> 6;
            default -> -1;
        };
    }

    public static boolean supportAllowed(
            BattleConfig cfg, int primary, int phase, boolean weakened) {
        int support = supportSkill(primary);
        // The checks run in this order: no support skill, weakened, combos or support switched
        // off, or phase below the combo minimum.
        if (support < 0 || weakened || !cfg.ai.combos() || !cfg.combat.support()
                || phase < cfg.combat.comboMinPhase()) return false;
        BattleConfig.Attack a = cfg.attack(primary);
        BattleConfig.Attack b = cfg.attack(support);
        // Both attacks must be enabled with a positive count, and the support also needs a
        // positive weight and its own minimum phase.
        return a.enabled() && a.count() > 0 && b.enabled() && b.count() > 0
                && b.weight() > 0 && phase >= b.minPhase();
    }

    public static boolean canChain(
            BattleConfig cfg, int skill, int phase, int attacksUsed, boolean weakened) {
        // The chain cap is the configured maximum, but no more than 3 from phase 3 and 2 before.
        // In phase 2 with none used, 0+1<2 allows a chain, and with one used it does not.
        int maximum = Math.min(cfg.combat.comboMaxAttacks(), phase >= 3 ? 3 : 2);
        return cfg.ai.combos() && !weakened
                && phase >= cfg.combat.comboMinPhase()
                && attacksUsed + 1 < maximum
                && skill != 24 && skill != 27;
    }

    public static int recovery(int base, int phase, int attacksUsed) {
        // After any chained attack, recovery is at least 48 ticks from phase 3 or 60 before, and a
        // higher base is kept.
        return attacksUsed > 0 ? Math.max(base, phase >= 3 ? 48 : 60) : base;
    }
}
