package cn.ixvemex.generated.bossboss1pngbossbos.effect;

/**
 * Timing and geometry of the extermination effect: a volley of swords
 * launched from beside the caster lands around the anchor, a giant sword
 * forms above it, a claw descends and grips it, the sword presses down and
 * dives, cracks spread from the impact and the sky dispels.
 *
 * All functions are pure in the effect age (ticks).
 */
public final class ExterminationTimeline {
    private ExterminationTimeline() {}

    // --- Tuning ---------------------------------------------------------

    public static final int SWORD_COUNT      = 16;
    public static final double LOCK_RANGE    = 30.0D;
    public static final int COOLDOWN         = 340;
    public static final float VOLLEY_DAMAGE  = 50.0F;
    public static final float IMPACT_DAMAGE  = 200.0F;
    public static final double IMPACT_RADIUS = 2.5D;

    /** Each sword launches this many ticks after the previous one. */
    public static final int LAUNCH_STEP = 1;
    /** Flight time of each sword, in ticks. */
    public static final int FLIGHT = 11;

    // --- Stages (ticks, server age) ---
    public static final int VOLLEY_END = 26;   // blades settled
    public static final int GIANT_BORN = 26;   // giant sword begins to form
    public static final int GIANT_READY = 34;  // giant sword fully formed
    public static final int CLAW_FROM = 86;    // claw appears and descends
    public static final int CLAW_GRIP = 116;   // claw reaches the grip, fingers start closing
    /** Start of the accelerating dive. */
    public static final int PLUNGE = 146;
    /**
     * 158: the dive lasts 12 ticks.
     */
    public static final int IMPACT = PLUNGE + 12;   // dive ends
    public static final int FADE_END = 198;    // giant, claw and cracks vanish
    public static final int DISPEL_END = 211;
    public static final int TOTAL = DISPEL_END;

    /** Height of the giant sword's tip above the anchor while it hovers, in
     *  blocks. */
    public static final double HOVER = 9.0D;

    // --- Sword geometry (blocks) ---
    /** Standard blade length and the giant's scale factor. */
    public static final double STANDARD_LENGTH = 4.0D;
    public static final double GIANT_MULT = 11.0D;
    public static final double GIANT_LENGTH = STANDARD_LENGTH * GIANT_MULT;

    /** Tip height at the end of the press (blocks). */
    public static final double PRESS_BOTTOM = 4.0D;
    /** Tip height after the dive (blocks). */
    public static final double PLUNGE_DEPTH = -2.0D;

    /** Outer radius of the landing cluster. */
    public static final double CLUSTER_R = 0.72D;
    /** Tilt of landed swords from vertical: the minimum plus a random share
     *  of the span (degrees). */
    public static final double TILT_MIN_DEG = 13.0D;
    public static final double TILT_SPAN_DEG = 8.0D;

    /** Height above the anchor that swords aim at before the final drop. */
    public static final double SWORD_AIM_HEIGHT = 1.5D;
    /** Fraction of the flight spent heading for the aim point; the rest
     *  drops straight down onto the landing spot. */
    public static final double DIVE_AT = 0.86D;

    // --- Hash ------------------------------------------------------------

    /** Deterministic hash of (i, salt) mapped to [0, 1). */
    public static double rnd(int i, int salt) {
        // 64-bit mixing with wrapping overflow; the same (i, salt) always gives the same value, so
        // every client places the swords identically without sharing random numbers.
        long x = (long) i * -7046029254386353131L + (long) salt * -4417276706812531889L;
        x ^= x >>> 27;
        x *= -7723592293110705685L;
        x ^= x >>> 31;
        x ^= x >>> 23;
        x *= 2388976653695073345L;
        x ^= x >>> 27;
        // The top 53 bits fill a double's mantissa, so the result lies in [0, 1) and never reaches
        // 1.
        return (double) ((x >>> 11) & ((1L << 53) - 1)) / (double) (1L << 53);
    }

    // --- Volley ------------------------------------------------------------

    /** Launch tick for sword i. */
    public static int launchTick(int i) { return i * LAUNCH_STEP; }

    public static int landTick(int i) { return launchTick(i) + FLIGHT; }

    /** Landing tip of sword i: a small random offset around the anchor,
     *  slightly below it. */
    public static void landingTip(int i, double ax, double ay, double az, double[] o) {
        double a = rnd(i, 1) * Math.PI * 2;
        double u = rnd(i, 2);
        // Squaring u pulls most swords toward the centre; r lies in 0.08..0.72, the outer bound
        // matching CLUSTER_R.
        double r = 0.08 + 0.64 * u * u;
        o[0] = ax + Math.cos(a) * r;
        // Tips sink 0.12 to 0.42 blocks below the anchor.
        o[1] = ay - (0.12 + 0.30 * rnd(i, 3));
        o[2] = az + Math.sin(a) * r;
    }

    /** Angle of sword i around the anchor (radians). */
    public static double landingAngle(int i) { return rnd(i, 1) * Math.PI * 2; }

    /** Direction of landed sword i: tilted from vertical by
     *  TILT_MIN_DEG + TILT_SPAN_DEG * rnd(i,5) toward its landing angle. */
    public static void landedDir(int i, double[] o) {
        // Uses the same salt as landingTip, so each sword leans toward the side it landed on.
        double a = landingAngle(i);
        double tilt = Math.toRadians(TILT_MIN_DEG + TILT_SPAN_DEG * rnd(i, 5));
        o[0] = Math.cos(a) * Math.sin(tilt);
        o[1] = Math.cos(tilt);
        o[2] = Math.sin(a) * Math.sin(tilt);
    }

    /** Launch point of sword i: alternating sides of the origin, spreading
     *  further out and forward with the index, above the origin. */
    public static void launchPoint(int i, double ox, double oy, double oz,
                                   double lx, double ly, double lz, double[] o) {
        // Horizontal side vector perpendicular to the look direction.
        double hlen = Math.max(Math.hypot(lx, lz), 0.18D);
        double rx = -lz / hlen;
        double rz = lx / hlen;
        // Even indices launch on one side and odd on the other; k moves each pair further out.
        double side = (i % 2 == 0) ? 1.0D : -1.0D;
        int k = i / 2;
        double lateral = 1.85D + 0.16 * k + 0.35 * rnd(i, 6);
        double forward = 0.55D + 0.14 * k + 0.30 * rnd(i, 7);
        // Height varies by up to ±0.40 around 1.55 blocks.
        double vy = 1.55D + (rnd(i, 8) - 0.5D) * 0.80D;
        o[0] = ox + rx * side * lateral + lx * forward;
        o[1] = oy + vy + ly * forward;
        o[2] = oz + rz * side * lateral + lz * forward;
    }

    /** Tip position and direction of sword i at a given age. Until DIVE_AT
     *  it flies from its launch point toward the aim point above its landing
     *  spot, pointing back along the flight; after that it drops straight
     *  down onto the landing tip, pointing up. */
    public static void flyingTip(int i, double age, double ox, double oy, double oz,
                                 double lx, double ly, double lz,
                                 double ax, double ay, double az, double[] o, double[] dir) {
        double[] s = new double[3];
        launchPoint(i, ox, oy, oz, lx, ly, lz, s);
        double sx = s[0], sy = s[1], sz = s[2];
        double[] end = new double[3];
        landingTip(i, ax, ay, az, end);
        // 1.5 matches SWORD_AIM_HEIGHT above the anchor.
        double gx = end[0], gy = ay + 1.5D, gz = end[2];
        double t = clamp((age - launchTick(i)) / (double) FLIGHT);
        double sm = flightEase(t);
        if (t <= DIVE_AT) {
            double dx = gx - sx;
            double dy = gy - sy;
            double dz = gz - sz;
            double n = Math.sqrt(dx * dx + dy * dy + dz * dz);
            // Guards the normalisation when the launch and aim points coincide.
            if (n < 1.0E-6D) {
                dx = 0.0D; dy = 1.0D; dz = 0.0D; n = 1.0D;
            }
            // Scaled so the sword reaches the aim point at DIVE_AT.
            double u = sm / flightEase(DIVE_AT);
            o[0] = sx + dx * u; o[1] = sy + dy * u; o[2] = sz + dz * u;
            dir[0] = -dx / n; dir[1] = -dy / n; dir[2] = -dz / n;
        } else {
            // Remaps the remaining easing from about 0.826..1 to 0..1 for the drop.
            double v = (sm - flightEase(DIVE_AT)) / (1.0D - flightEase(DIVE_AT));
            o[0] = gx + (end[0] - gx) * v;
            o[1] = gy + (end[1] - gy) * v;
            o[2] = gz + (end[2] - gz) * v;
            dir[0] = 0.0D; dir[1] = 1.0D; dir[2] = 0.0D;
        }
    }

    /** Flight easing: 0.72 t + 0.28 t², speeding up toward the end. */
    public static double flightEase(double t) {
        t = clamp(t);
        return t * (0.72D + 0.28D * t);
    }

    /** Progress made over the next tick relative to the average per-tick
     *  progress, clamped to 0..1. */
    public static double flightSpeedFactor(int i, double age) {
        double t0 = clamp((age - launchTick(i)) / (double) FLIGHT);
        double t1 = clamp((age + 1 - launchTick(i)) / (double) FLIGHT);
        // Dividing by 1/FLIGHT gives speed relative to the average; clamping caps the fast end at
        // 1 and gives 0 before launch and after landing.
        return clamp((flightEase(t1) - flightEase(t0)) / (1.0D / FLIGHT));
    }

    // --- The giant sword -----------------------------------------------------

    /** Materialization envelope of the giant sword: 0 before GIANT_BORN,
     *  1 once fully formed. */
    public static double giantMaterialize(double age) {
        return smooth((age - GIANT_BORN) / 8.0D);
    }

    /** Tip height of the giant sword above the anchor. It settles into the
     *  hover while forming, hovers until the claw grips, presses down to
     *  PRESS_BOTTOM, then dives with increasing speed to PLUNGE_DEPTH. */
    public static double giantTipHeight(double age) {
        if (age < GIANT_READY) {
            // Eases into the hover as it materializes.
            return HOVER + (1.0D - giantMaterialize(age)) * 3.0D;
        }
        if (age < CLAW_GRIP) {
            return HOVER;                    // suspended, claw approaching
        }
        if (age < PLUNGE) {
            // Slow press from HOVER down to PRESS_BOTTOM.
            double press = smooth((age - CLAW_GRIP) / 30.0D);
            // Pressing 5 blocks from HOVER 9 ends at 4, which is PRESS_BOTTOM.
            return HOVER - press * 5.0D;
        }
        if (age < IMPACT) {
            // Accelerating dive from the press line down to PLUNGE_DEPTH.
            double t = clamp((age - PLUNGE) / 12.0D);
            double dive = t * t;
            // Quadratic from 4 down to -2, so speed peaks at impact.
            return (HOVER - 5.0D) + (PLUNGE_DEPTH - (HOVER - 5.0D)) * dive;
        }
        return PLUNGE_DEPTH;
    }

    /** Vertical speed of the tip during the dive, blocks/tick; 0 outside
     *  PLUNGE..IMPACT. */
    public static double giantFallSpeed(double age) {
        if (age < PLUNGE || age >= IMPACT) return 0.0D;
        double dt = 0.5D;
        // Backward difference over half a tick.
        return (giantTipHeight(age) - giantTipHeight(age - dt)) / dt;
    }

    /** Opacity of the giant sword: fades in while forming, gone at FADE_END. */
    public static double giantAlpha(double age) {
        if (age < GIANT_BORN || age >= FADE_END) return 0.0D;
        if (age < GIANT_READY) return giantMaterialize(age);
        return 1.0D;
    }

    // --- The claw -------------------------------------------------------------

    /** Whether the claw is drawn. */
    public static boolean clawVisible(double age) { return age >= CLAW_FROM && age < FADE_END; }

    /** How tightly the fingers have closed on the grip: 0 open -> 1 full
     *  grip. */
    public static double clawGrip(double age) {
        if (age < CLAW_FROM) return 0.0D;
        if (age < CLAW_GRIP) return 0.0D;                 // reaching, open
        if (age < CLAW_GRIP + 10) {
            return smooth((age - CLAW_GRIP) / 10.0D);     // fingers bind
        }
        // Holds until two ticks after impact (tick 160), then opens over 10 ticks.
        if (age < PLUNGE + 12 + 2) {
            return 1.0D;                                  // holding the hilt
        }
        // Released shortly after impact.
        return 1.0D - smooth((age - (PLUNGE + 12) - 2) / 10.0D);
    }

    /** Height of the claw's palm above the anchor. It starts 40 blocks above
     *  the grip point, descends onto it between CLAW_FROM and CLAW_GRIP and
     *  then follows the giant sword. */
    public static double clawPalmHeight(double age) {
        double swordTip = giantTipHeight(age);
        // Grip point along the giant blade.
        double gripY = swordTip + 42.239999999999995D;
        if (age < CLAW_FROM) return gripY + 40.0D;
        if (age < CLAW_GRIP) {
            double d = smooth((age - CLAW_FROM) / 30.0D);
            // Linear blend from 40 blocks above the grip, eased so the claw settles onto the grip
            // at CLAW_GRIP.
            return (gripY + 40.0D) * (1.0D - d) + gripY * d;
        }
        return gripY;
    }

    /** Claw opacity: fully opaque while visible. */
    public static double clawAlpha(double age) { return clawVisible(age) ? 1.0D : 0.0D; }

    /** The volley swords stay visible until FADE_END. */
    public static double volleyAlpha(double age) { return age < FADE_END ? 1.0D : 0.0D; }

    /** True while the effect tracks its target. */
    public static boolean locking(double age) { return age >= 0 && age < FADE_END; }

    // --- The crack -------------------------------------------------------------

    /** Impact shockwave progress, 0..1 over 9 ticks after impact; -1 before
     *  impact. */
    public static double shockProgress(double age) {
        if (age < IMPACT) return -1.0D;
        return clamp((age - IMPACT) / 9.0D);
    }

    /** How far crack lines have grown (0..1 by age). */
    public static double crackGrow(double age) { return clamp((age - IMPACT) / 5.0D); }

    /** Crack lines persist, then fade out before FADE_END. */
    public static double crackAlpha(double age) {
        if (age < IMPACT || age >= FADE_END) return 0.0D;
        // Full opacity for 10 ticks after impact, then fades over 30 ticks to 0 at tick 198, which
        // is FADE_END.
        return 1.0D - smooth((age - IMPACT - 10) / 30.0D);
    }

    // --- Sky dispel --------------------------------------------------------------

    /** Sky dispel progress, 0..1 between FADE_END and DISPEL_END, -1
     *  otherwise. */
    public static double dispelProgress(double age) {
        // Reaches 1 at tick 210, one tick before DISPEL_END.
        if (age < FADE_END || age >= DISPEL_END) return -1.0D;
        return clamp((age - FADE_END) / 12.0D);
    }

    // --- Helpers --------------------------------------------------------------------

    public static double clamp(double v) { return Math.max(0.0D, Math.min(1.0D, v)); }
    public static double easeInOut(double v) { return smooth(v); }
    public static double smooth(double v) { v = clamp(v); return v * v * (3.0D - 2.0D * v); }
}
