/*
 * Client-side lightning effects for thunder clouds: receive turns each target into a seeded Bolt
 * and queues it, tick advances every effect once per tick, and the public envelope and sampling
 * methods turn a bolt plus a fractional tick time into render factors. A Bolt holds a trunk Tube
 * plus branches, companion strands or beam filaments, and for finale beams a ring of orbit arcs
 * that is rebuilt every few ticks. When a bolt reaches GROW_END, tick adds impact Burst and
 * GroundArc entries, and for finale bolts Ripple entries, to their own lists, where they age out.
 * All state is static and mutable with no locking, including shared scratch fields and a shared
 * Random.
 */
package cn.ixvemex.generated.idxianidxianaquapir.client;

import cn.ixvemex.generated.idxianidxianaquapir.registry.XianSounds;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.minecraft.client.Minecraft;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

public final class ThunderCloudVisuals {
    /**
     * Ticks of pre-charge: receive starts each bolt at age -PRE_CHARGE, so tick skips its effects
     * for four ticks and chargeProgress reports the charge-up over them.
     */
    public static final int PRE_CHARGE = 4;
    public static final int GROW_END = 3;
    public static final int PEAK_END = 5;
    public static final int FADE_END = 7;
    /**
     * Normal and heavy bolts live 8 ticks, so tick drops them when age reaches 8.
     */
    public static final int LIFE = GROW_END + 5;
    /**
     * Bursts live 8 ticks, or 10 when heavy, as chosen in the Burst constructor.
     */
    public static final int BURST_LIFE = FADE_END + 1;
    public static final int BURST_LIFE_HEAVY = FADE_END + 3;
    public static final int ARC_LIFE = 4;
    /**
     * Finale lifetime when receive gets no positive beamTicks, and the length of the finale fade
     * at the end of that lifetime.
     */
    public static final int FINALE_LIFE = 30;
    public static final int FINALE_FADE = 10;
    public static final int RIPPLE_LIFE = 30;
    public static final double RIPPLE_START = 5.0;
    /**
     * Finale ripples repeat every 20 ticks counted from GROW_END, and the beam roll sound uses the
     * same beat.
     */
    public static final int RIPPLE_BEAT = 20;
    /**
     * Effects farther than this from the player position are culled; nearCamera compares against
     * its square, 1600.
     */
    public static final double PARTICLE_CULL = 40.0;
    /**
     * Orbit arcs are rebuilt at ages 1, 6, 11 and so on, since tick tests (age - 1) % 5.
     */
    public static final int ORBIT_WAVE_TICKS = 5;
    public static final double BEAM_CORE_RADIUS = 1.15;
    public static final double BEAM_CORE_BULGE = 1.6;
    public static final int BEAM_FILAMENTS_MIN = 10;
    public static final int BEAM_FILAMENTS_MAX = 12;
    public static final double BEAM_FILAMENT_DIST = 4.0;
    /**
     * Number of closing ticks over which shatterProgress climbs from 0 to 1.
     */
    public static final int FINALE_SHATTER = 6;

    /**
     * Live effect lists, added to by receive and onImpact and aged and pruned by tick. The
     * accessors below hand out these same lists, not copies.
     */
    private static final List<Bolt> BOLTS = new ArrayList<>();
    private static final List<Burst> BURSTS = new ArrayList<>();
    private static final List<GroundArc> ARCS = new ArrayList<>();
    private static final List<Ripple> RIPPLES = new ArrayList<>();
    /**
     * Counter mixed into every bolt seed, so bolts sent to the same target still get different
     * geometry.
     */
    private static long sequence;
    /**
     * One Random shared by particle code and reseeded from the bolt seed before each use, so a
     * given bolt and age always give the same particle pattern.
     */
    private static final Random PARTICLE_RANDOM = new Random();
    private static final DustParticleOptions IONIZED_SMOKE = new DustParticleOptions(new Vector3f(0.733f, 0.867f, 1.0f), 0.35f);
    private static final DustParticleOptions IMPACT_ICE = new DustParticleOptions(new Vector3f(0.784f, 0.957f, 1.0f), 0.5f);
    private static final DustParticleOptions IMPACT_WHITE = new DustParticleOptions(new Vector3f(1.0f, 1.0f, 1.0f), 0.45f);
    private static final DustParticleOptions IMPACT_VIOLET = new DustParticleOptions(new Vector3f(0.7f, 0.45f, 1.0f), 0.55f);

    /**
     * Output slots for pointAtScratch and randomDirectionScratch, used so particle loops avoid
     * allocating a Vec3; each value must be read before the next call overwrites it.
     */
    private static double scratchPX;
    private static double scratchPY;
    private static double scratchPZ;
    private static double scratchDX;
    private static double scratchDY;
    private static double scratchDZ;

    private ThunderCloudVisuals() {
    }

    /**
     * A polyline with a width per point, sampled by pointAt and radiusAt.
     */
    public static final class Tube {
        /**
         * points, radius and along are parallel arrays of the same length; along[i] is the running
         * sum of m_82554_ between neighbouring points, starting at 0.
         */
        public final Vec3[] points;
        public final float[] radius;
        public final double[] along;
        public final double length;
        /**
         * False for a bolt trunk and true for every other tube built here: branches, companions,
         * filaments and orbit arcs.
         */
        public final boolean branch;

        Tube(Vec3[] points, float[] radius, double[] along, boolean branch) {
            this.points = points;
            this.radius = radius;
            this.along = along;
            // length is the last along value, the upper clamp used when sampling by distance.
            this.length = along[along.length - 1];
            this.branch = branch;
        }
    }

    /**
     * One lightning strike and all the geometry drawn for it, with its age advanced by tick.
     */
    public static final class Bolt {
        public final int cloudId;
        public final Vec3 origin;
        public final Vec3 impact;
        public final Tube trunk;
        public final List<Tube> branches;
        public final List<Tube> companions;
        /**
         * Only finale bolts fill orbit; rollBeamArcs clears and refills it, and orbitSeq counts
         * those rebuilds so each one draws a new arrangement.
         */
        public final List<Tube> orbit = new ArrayList<>();
        int orbitSeq;
        public final float hueMix;
        public final boolean heavy;
        public final boolean finale;
        /**
         * Set only for finale bolts; lifeOf uses it as their lifetime when positive.
         */
        public int beamLife;
        public final long seed;
        /**
         * Begins at -PRE_CHARGE and rises by one each tick; negative values mean the bolt is still
         * charging.
         */
        public int age;
        /**
         * Guards onImpact so it runs once per bolt.
         */
        public boolean impactDone;

        private Bolt(int cloudId, Vec3 origin, Vec3 impact, Tube trunk, List<Tube> branches, List<Tube> companions, float hueMix, boolean heavy, boolean finale, long seed) {
            this.cloudId = cloudId;
            this.origin = origin;
            this.impact = impact;
            this.trunk = trunk;
            this.branches = branches;
            this.companions = companions;
            this.hueMix = hueMix;
            this.heavy = heavy;
            this.finale = finale;
            this.seed = seed;
        }
    }

    /**
     * Impact flash at a bolt's landing point; heavy bursts last two ticks longer.
     */
    public static final class Burst {
        public final Vec3 center;
        public final float scale;
        public final boolean heavy;
        public final long seed;
        public final int life;
        public int age;

        Burst(Vec3 center, float scale, boolean heavy, long seed) {
            this.center = center;
            this.scale = scale;
            this.heavy = heavy;
            this.seed = seed;
            this.life = heavy ? BURST_LIFE_HEAVY : BURST_LIFE;
        }
    }

    /** 临时锯齿短闪电。 */
    public static final class GroundArc {
        /**
         * Ground crack path of five points, built by onImpact.
         */
        public final Vec3[] points;
        public final long seed;
        public final int life;
        public int age;

        GroundArc(Vec3[] points, long seed, int life) {
            this.points = points;
            this.seed = seed;
            this.life = life;
        }
    }

    /** 落点地面的圆形波纹。 */
    public static final class Ripple {
        public final Vec3 center;
        public final double reach;
        public final long seed;
        public final float strength;
        public final int life;
        public int age;

        Ripple(Vec3 center, double reach, float strength, long seed) {
            this(center, reach, strength, seed, RIPPLE_LIFE);
        }

        Ripple(Vec3 center, double reach, float strength, long seed, int life) {
            this.center = center;
            // reach is raised to at least 6, so a small cloud radius still gives a visible ring.
            this.reach = Math.max(6.0, reach);
            this.strength = strength;
            this.seed = seed;
            this.life = life;
        }
    }

    /**
     * Each accessor returns the live list, so changes made by the caller affect what tick
     * processes.
     */
    public static List<Bolt> bolts() {
        return BOLTS;
    }

    public static List<Burst> bursts() {
        return BURSTS;
    }

    public static List<GroundArc> groundArcs() {
        return ARCS;
    }

    public static List<Ripple> ripples() {
        return RIPPLES;
    }

    /**
     * Builds one bolt per target and adds them all after the loop. mode 1 makes heavy bolts, and
     * mode 2 makes finale beams, which are heavy as well. An empty target list does nothing.
     */
    public static void receive(int cloudId, Vec3 cloudBase, List<Vec3> targets, int mode, int beamTicks) {
        if (targets.isEmpty()) {
            return;
        }
        boolean heavy = mode >= 1;
        boolean finale = mode == 2;
        // For a finale with a known view, the bolt starts at the view position and every target is
        // replaced by one point 35.9 below it, so all finale bolts share their start and end.
        if (finale) {
            ThunderCloudVisualSync.View view = ThunderCloudVisualSync.view(cloudId);
            if (view != null) {
                cloudBase = new Vec3(view.x, view.y, view.z);
                Vec3 anchored = new Vec3(view.x, view.y - 36.0 + 0.1, view.z);
                List<Vec3> snapped = new ArrayList<>(targets.size());
                for (int i = 0; i < targets.size(); i++) {
                    snapped.add(anchored);
                }
                targets = snapped;
            }
        }
        List<Bolt> batch = new ArrayList<>(targets.size());
        for (Vec3 target : targets) {
            // Seeds come from the target position mixed with the running sequence, so two bolts on
            // one spot still differ while each stays reproducible from its seed.
            long seed = mix(seedOf(target)) ^ ((sequence++) * -7046029254386353131L);
            Bolt bolt = build(cloudId, cloudBase, target, seed, heavy, finale);
            if (bolt == null) {
                continue;
            }
            if (finale) {
                // A finale lasts beamTicks when that is positive, otherwise FINALE_LIFE (30).
                bolt.beamLife = beamTicks > 0 ? beamTicks : FINALE_LIFE;
            }
            bolt.age = -PRE_CHARGE;
            ThunderArcVisuals.spawnChargeFlash(cloudBase, target, seed);
            batch.add(bolt);
        }
        BOLTS.addAll(batch);
    }

    /**
     * Builds the trunk, then branches and companions, all from one Random seeded with seed, so
     * equal seeds give equal geometry.
     */
    private static Bolt build(int cloudId, Vec3 cloudBase, Vec3 target, long seed, boolean heavy, boolean finale) {
        Random random = new Random(seed);
        double topY = cloudBase.f_82480_;
        // Keeps the impact at least 3 below topY. With topY 100 and a target at 99, bottomY is 97.
        double bottomY = Math.min(target.f_82480_, topY - 3.0);
        // Horizontal offset of the origin from the target: up to ±2.5 for normal bolts and ±4 for
        // heavy ones, while a finale starts exactly above at the cloud base.
        double jitter = finale ? 0.0 : (heavy ? 8.0 : 5.0);
        double originX = finale ? cloudBase.f_82479_ : target.f_82479_ + (random.nextDouble() - 0.5) * jitter;
        double originZ = finale ? cloudBase.f_82481_ : target.f_82481_ + (random.nextDouble() - 0.5) * jitter;
        Vec3 origin = new Vec3(originX, topY, originZ);
        Vec3 impact = new Vec3(target.f_82479_, bottomY, target.f_82481_);
        if (origin.f_82480_ - impact.f_82480_ < 3.0) {
            origin = new Vec3(originX, impact.f_82480_ + 4.0, originZ);
        }

        // finale 10, heavy 14, normal 12 segments; every per-point array has segments + 1 entries.
        int segments = finale ? 10 : (heavy ? 14 : 12);
        Vec3[] pts = new Vec3[segments + 1];
        float[] radius = new float[segments + 1];
        double[] along = new double[segments + 1];
        // Kink indices are drawn from 1 to segments - 3 (1..9 for 12 segments). Repeats are
        // skipped, so kinkAt can end up shorter than kinks.
        int kinks = finale ? 3 : (heavy ? 4 : 2 + random.nextInt(3));
        boolean[] isKink = new boolean[segments];
        List<Integer> kinkAt = new ArrayList<>();
        for (int i = 0; i < kinks; i++) {
            int index = 1 + random.nextInt(segments - 3);
            if (!isKink[index]) {
                isKink[index] = true;
                kinkAt.add(index);
            }
        }

        double lateralX = 0.0;
        double lateralZ = 0.0;
        double[] driftX = new double[segments + 1];
        double[] driftZ = new double[segments + 1];
        double angle = random.nextDouble() * Math.PI * 2.0;
        // Sideways drift gets a kick at each inner kink and then shrinks by 0.86 per point. A kick
        // of 2.0 at point 3 leaves 2.0, 1.72 and 1.48 at points 3, 4 and 5.
        for (int i = 0; i <= segments; i++) {
            if (i > 0 && i < segments && isKink[i]) {
                angle += (random.nextDouble() - 0.5) * 2.2;
                double kick = finale ? 0.22 + random.nextDouble() * 0.34 : (1.2 + random.nextDouble() * 1.4) * (heavy ? 1.5 : 1.0);
                lateralX += Math.cos(angle) * kick;
                lateralZ += Math.sin(angle) * kick;
            }
            driftX[i] = lateralX;
            driftZ[i] = lateralZ;
            lateralX *= 0.86;
            lateralZ *= 0.86;
        }
        // 扣除首尾间的线性漂移，使端点仍落在起点与落点上
        for (int i = 0; i <= segments; i++) {
            double fraction = (double) i / (double) segments;
            // driftX[0] is always 0, so the correction is 0 at i = 0 and driftX[segments] -
            // driftX[segments] = 0 at the last point, which keeps both ends on the straight line.
            double correctionX = driftX[i] - (driftX[segments] - driftX[0]) * fraction - driftX[0];
            double correctionZ = driftZ[i] - (driftZ[segments] - driftZ[0]) * fraction - driftZ[0];
            pts[i] = new Vec3(
                    origin.f_82479_ + (impact.f_82479_ - origin.f_82479_) * fraction + correctionX,
                    origin.f_82480_ + (impact.f_82480_ - origin.f_82480_) * fraction,
                    origin.f_82481_ + (impact.f_82481_ - origin.f_82481_) * fraction + correctionZ
            );
            // A finale core bulges from 1.15 at the ends to 1.6 at the middle. Heavy trunks widen
            // from 0.6 to 0.9 and normal ones from 0.25 to 0.4 toward the impact.
            radius[i] = finale
                    ? (float) (BEAM_CORE_RADIUS + (BEAM_CORE_BULGE - BEAM_CORE_RADIUS) * Math.sin(fraction * Math.PI))
                    : (heavy ? (float) (0.6 + 0.3 * fraction) : (float) (0.25 + 0.15 * fraction));
            along[i] = i == 0 ? 0.0 : along[i - 1] + pts[i].m_82554_(pts[i - 1]);
        }
        Tube trunk = new Tube(pts, radius, along, false);

        List<Tube> branches = new ArrayList<>();
        // Branches come off kink points, and one kink may carry several. Finales get none, heavy
        // bolts 4–5 and normal bolts 3–5.
        int wanted = finale ? 0 : (heavy ? 4 + random.nextInt(2) : 3 + random.nextInt(3));
        for (int branch = 0; branch < wanted && !kinkAt.isEmpty(); branch++) {
            int attach = kinkAt.get(random.nextInt(kinkAt.size()));
            branches.add(buildBranch(pts[attach], radius[attach], random, attach, heavy));
        }
        List<Tube> companions = new ArrayList<>();
        if (finale) {
            // A finale gets 10 to 12 spiral filaments, a heavy bolt 4 or 5 companions, and a
            // normal bolt none.
            int count = BEAM_FILAMENTS_MIN + random.nextInt(BEAM_FILAMENTS_MAX - BEAM_FILAMENTS_MIN + 1);
            for (int filament = 0; filament < count; filament++) {
                companions.add(buildBeamFilament(origin, impact, random, filament, count));
            }
        } else if (heavy) {
            int count = 4 + random.nextInt(2);
            for (int companion = 0; companion < count; companion++) {
                companions.add(buildCompanion(origin, impact, random, companion, count));
            }
        }
        // hueMix is drawn from 0.55–1.0 for heavy bolts and 0–0.85 otherwise.
        return new Bolt(cloudId, origin, impact, trunk, branches, companions,
                heavy ? 0.55f + random.nextFloat() * 0.45f : random.nextFloat() * 0.85f, heavy, finale, seed);
    }

    /**
     * Side strand that runs beside the trunk and meets it at both ends.
     */
    private static Tube buildCompanion(Vec3 origin, Vec3 impact, Random random, int index, int total) {
        int segments = 10;
        Vec3[] pts = new Vec3[segments + 1];
        float[] radius = new float[segments + 1];
        double[] along = new double[segments + 1];
        // Strands are spread evenly around the trunk by index/total, each with up to ±0.55 rad of
        // jitter. Their distance from it is 0.8–2.1.
        double baseAngle = Math.PI * 2.0 * index / total + (random.nextDouble() - 0.5) * 1.1;
        double dist = 0.8 + random.nextDouble() * 1.3;
        double halfW = 0.13 + random.nextDouble() * 0.12;
        double ang2 = random.nextDouble() * Math.PI * 2.0;
        double lx = 0.0;
        double lz = 0.0;
        double[] zigX = new double[segments + 1];
        double[] zigZ = new double[segments + 1];
        for (int i = 0; i <= segments; i++) {
            if (i > 0 && i < segments && random.nextInt(3) == 0) {
                ang2 += (random.nextDouble() - 0.5) * 2.8;
                double kick = 0.35 + random.nextDouble() * 0.55;
                lx += Math.cos(ang2) * kick;
                lz += Math.sin(ang2) * kick;
            }
            zigX[i] = lx;
            zigZ[i] = lz;
            lx *= 0.78;
            lz *= 0.78;
        }
        for (int i = 0; i <= segments; i++) {
            double fraction = (double) i / segments;
            // converge is sin(πf), which is 0 at both ends, so the offset and zigzag vanish there
            // and the strand starts at origin and ends at impact.
            double converge = Math.sin(fraction * Math.PI);
            double ang = baseAngle + fraction * 1.2;
            Vec3 center = origin.m_165921_(impact, fraction);
            pts[i] = center.m_82520_(
                    Math.cos(ang) * dist * converge + zigX[i] * converge * 0.6,
                    0.0,
                    Math.sin(ang) * dist * converge + zigZ[i] * converge * 0.6
            );
            // Clamping the fraction to 0.03–0.97 keeps the end width near 0.41·halfW, rising to
            // halfW at the middle.
            double env = Math.sin(Math.PI * Math.min(0.97, Math.max(0.03, fraction)));
            radius[i] = (float) (halfW * (0.35 + 0.65 * env));
            along[i] = i == 0 ? 0.0 : along[i - 1] + pts[i].m_82554_(pts[i - 1]);
        }
        return new Tube(pts, radius, along, true);
    }

    /**
     * Spiral filament for finale beams; it winds 1.2–2.2 turns, in a randomly chosen direction,
     * around the beam axis.
     */
    private static Tube buildBeamFilament(Vec3 origin, Vec3 impact, Random random, int index, int total) {
        int segments = 14;
        Vec3[] pts = new Vec3[segments + 1];
        float[] radius = new float[segments + 1];
        double[] along = new double[segments + 1];
        double baseAngle = Math.PI * 2.0 * index / total + (random.nextDouble() - 0.5) * 0.8;
        // dist ranges from 3.2 to 4.88. spread is 0.35·dist at the ends and full dist mid-beam, so
        // unlike companions the filaments do not close onto the axis.
        double dist = BEAM_FILAMENT_DIST * (0.8 + random.nextDouble() * 0.42);
        double turns = 1.2 + random.nextDouble() * 1.0;
        if (random.nextBoolean()) {
            turns = -turns;
        }
        double halfW = 0.10 + random.nextDouble() * 0.07;
        double ang2 = random.nextDouble() * Math.PI * 2.0;
        double lx = 0.0;
        double lz = 0.0;
        double[] zigX = new double[segments + 1];
        double[] zigZ = new double[segments + 1];
        for (int i = 0; i <= segments; i++) {
            if (i > 0 && i < segments && random.nextInt(3) == 0) {
                ang2 += (random.nextDouble() - 0.5) * 2.6;
                double kick = 0.30 + random.nextDouble() * 0.50;
                lx += Math.cos(ang2) * kick;
                lz += Math.sin(ang2) * kick;
            }
            zigX[i] = lx;
            zigZ[i] = lz;
            lx *= 0.74;
            lz *= 0.74;
        }
        for (int i = 0; i <= segments; i++) {
            double fraction = (double) i / segments;
            double converge = Math.sin(fraction * Math.PI);
            double ang = baseAngle + turns * Math.PI * 2.0 * fraction;
            Vec3 center = origin.m_165921_(impact, fraction);
            double spread = dist * (0.35 + 0.65 * converge);
            pts[i] = center.m_82520_(
                    Math.cos(ang) * spread + zigX[i] * converge * 0.7,
                    0.0,
                    Math.sin(ang) * spread + zigZ[i] * converge * 0.7
            );
            double env = Math.sin(Math.PI * Math.min(0.97, Math.max(0.03, fraction)));
            radius[i] = (float) (halfW * (0.45 + 0.55 * env));
            along[i] = i == 0 ? 0.0 : along[i - 1] + pts[i].m_82554_(pts[i - 1]);
        }
        return new Tube(pts, radius, along, true);
    }

    /**
     * Replaces bolt.orbit with 5–7 new arcs around the trunk's lower point. tick calls this every
     * ORBIT_WAVE_TICKS, and the orbitSeq increment makes each call differ.
     */
    public static void rollBeamArcs(Bolt bolt) {
        Random random = new Random(mix(bolt.seed, bolt.orbitSeq++ * -7046029254386353131L, 0xB3A9L));
        bolt.orbit.clear();
        Vec3 top = bolt.trunk.points[0];
        Vec3 bottom = bolt.trunk.points[bolt.trunk.points.length - 1];
        int count = 5 + random.nextInt(3);
        // Height of the trunk, at least 4, used to choose where each arc begins.
        double span = Math.max(4.0, top.f_82480_ - bottom.f_82480_);
        for (int arc = 0; arc < count; arc++) {
            int segments = 9;
            Vec3[] pts = new Vec3[segments + 1];
            float[] radius = new float[segments + 1];
            double[] along = new double[segments + 1];
            double baseAngle = random.nextDouble() * Math.PI * 2.0;
            double turns = (0.30 + random.nextDouble() * 0.55) * (random.nextBoolean() ? 1.0 : -1.0);
            // Each arc begins startFrac·span below the top (up to 65% of the way down) and falls a
            // further 6–15 over its length, clamped to 0.3 below the trunk bottom.
            double startFrac = random.nextDouble() * 0.65;
            double drop = 6.0 + random.nextDouble() * 9.0;
            double surface = 5.4 + random.nextDouble() * 1.4;
            double halfW = 0.20 + random.nextDouble() * 0.18;
            double wobblePhase = random.nextDouble() * Math.PI * 2.0;
            for (int i = 0; i <= segments; i++) {
                double fraction = (double) i / segments;
                double y = Math.max(bottom.f_82480_ - 0.3, top.f_82480_ - (startFrac * span + drop * fraction));
                double ang = baseAngle + turns * Math.PI * 2.0 * fraction
                        + (random.nextDouble() - 0.5) * 0.55;
                // Orbit radius 5.4–6.8, varied by ±26% along the arc. Each point also gets its own
                // ±0.275 rad angle jitter.
                double rr = surface * (1.0 + 0.26 * Math.sin(fraction * Math.PI * 2.2 + wobblePhase));
                pts[i] = new Vec3(bottom.f_82479_ + Math.cos(ang) * rr, y,
                        bottom.f_82481_ + Math.sin(ang) * rr);
                double env = Math.sin(Math.PI * Math.min(0.98, Math.max(0.02, fraction)));
                radius[i] = (float) (halfW * (0.30 + 0.70 * env));
                along[i] = i == 0 ? 0.0 : along[i - 1] + pts[i].m_82554_(pts[i - 1]);
            }
            bolt.orbit.add(new Tube(pts, radius, along, true));
        }
    }

    /**
     * Short 5-segment side fork starting near attach. salt, the kink index, slightly raises the
     * wobble.
     */
    private static Tube buildBranch(Vec3 attach, float trunkRadius, Random random, int salt, boolean heavy) {
        int segments = 5;
        Vec3[] pts = new Vec3[segments + 1];
        float[] radius = new float[segments + 1];
        double[] along = new double[segments + 1];
        double angle = random.nextDouble() * Math.PI * 2.0;
        // pitch lies in -0.315..0.585 rad. The -0.25 on dy pulls branches downward, giving dy from
        // about -0.56 to 0.30.
        double pitch = (random.nextDouble() - 0.35) * 0.9;
        double reach = (2.0 + random.nextDouble() * 4.0) * (heavy ? 1.5 : 1.0);
        double dx = Math.cos(angle) * Math.cos(pitch);
        double dy = Math.sin(pitch) - 0.25;
        double dz = Math.sin(angle) * Math.cos(pitch);
        // The start is jittered by up to half the trunk radius sideways and ±0.3 vertically, so
        // forks do not all come from the axis.
        Vec3 start = attach.m_82549_(new Vec3(
                (random.nextDouble() - 0.5) * trunkRadius,
                (random.nextDouble() - 0.5) * 0.6,
                (random.nextDouble() - 0.5) * trunkRadius
        ));
        // Wobble terms are scaled by fraction, so each branch starts exactly at start and bends
        // more toward its tip.
        double wobble = 0.22 + salt * 0.01;
        for (int i = 0; i <= segments; i++) {
            double fraction = (double) i / segments;
            pts[i] = start.m_82520_(
                    dx * reach * fraction + Math.sin(fraction * 5.0 + angle) * wobble * fraction,
                    dy * reach * fraction,
                    dz * reach * fraction + Math.cos(fraction * 4.0 + angle) * wobble * fraction
            );
            // Branches taper toward the tip: heavy 0.28 to 0.20 and normal 0.15 to 0.10.
            radius[i] = heavy ? (float) (0.20 + 0.08 * (1.0 - fraction)) : (float) (0.10 + 0.05 * (1.0 - fraction));
            along[i] = i == 0 ? 0.0 : along[i - 1] + pts[i].m_82554_(pts[i - 1]);
        }
        return new Tube(pts, radius, along, true);
    }

    /**
     * Called once per client tick. It clears every list when f_91073_ is null; otherwise it
     * advances bolts and then ages bursts, arcs and ripples.
     */
    public static void tick() {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91073_ == null) {
            BOLTS.clear();
            BURSTS.clear();
            ARCS.clear();
            RIPPLES.clear();
            return;
        }
        // With more than six bolts, particle density falls in proportion; 12 bolts give 0.5. The
        // options setting then multiplies it by 0.55 or 0.15.
        float density = Math.min(1.0f, 6.0f / Math.max(1, BOLTS.size()));
        switch (minecraft.f_91066_.m_231929_().m_231551_()) {
            case DECREASED -> density *= 0.55f;
            case MINIMAL -> density *= 0.15f;
            case ALL -> {}
        }
        Vec3 ear = minecraft.f_91074_ == null ? null : minecraft.f_91074_.m_20299_(1.0f);
        int cracksPlayed = 0;

        // 原地压缩仍存活的闪电，保持原有顺序
        int write = 0;
        // Compacts the list in place with separate read and write indexes, so expired bolts drop
        // out without changing the order of the rest.
        for (int read = 0; read < BOLTS.size(); read++) {
            Bolt bolt = BOLTS.get(read);
            bolt.age++;
            if (bolt.age >= lifeOf(bolt)) {
                continue;
            }
            if (write != read) {
                BOLTS.set(write, bolt);
            }
            write++;
            // Charging bolts are kept but produce no effects yet.
            if (bolt.age < 0) {
                continue;
            }
            if (bolt.finale && (bolt.age - 1) % ORBIT_WAVE_TICKS == 0) {
                rollBeamArcs(bolt);
            }
            if (bolt.finale) {
                pulseRipple(bolt);
                // For beams longer than FINALE_FADE, the roll sound plays at ages 3, 23, 43 and so
                // on.
                if (bolt.beamLife > FINALE_FADE && bolt.age >= GROW_END && (bolt.age - GROW_END) % RIPPLE_BEAT == 0) {
                    playBeamRoll(bolt, ear);
                }
            }
            spawnPhaseParticles(bolt, density, ear);
            // Impact fires at age GROW_END, which is 3.
            if (bolt.age == GROW_END && !bolt.impactDone) {
                bolt.impactDone = true;
                onImpact(bolt, density, ear);
                // At most four crack sounds play per tick, however many bolts land in it.
                if (cracksPlayed < 4) {
                    playCrack(bolt, ear);
                    cracksPlayed++;
                }
            }
        }
        // Removes the tail slots left over after compaction.
        while (BOLTS.size() > write) {
            BOLTS.remove(BOLTS.size() - 1);
        }
        // Ages are increased inside the predicate, so entries added by onImpact earlier in this
        // same call already end the tick at age 1, and a ripple created at -6 ends it at -5.
        BURSTS.removeIf(burst -> ++burst.age >= burst.life);
        ARCS.removeIf(arc -> ++arc.age >= arc.life);
        RIPPLES.removeIf(ripple -> ++ripple.age >= ripple.life);
    }

    /** 云层前兆蓄能进度；没有蓄能中的闪电时返回 -1。 */
    public static float chargeProgress(int cloudId, float partialTick) {
        float best = -1f;
        for (Bolt bolt : BOLTS) {
            if (bolt.cloudId == cloudId && bolt.age < 0) {
                // progress = (age + 4 + partialTick) / 4; a bolt at age -3 with partialTick 0.5
                // gives 0.375. The largest value among the cloud's bolts is returned.
                float progress = (bolt.age + PRE_CHARGE + partialTick) / PRE_CHARGE;
                best = Math.max(best, Math.min(1.0f, progress));
            }
        }
        return best;
    }

    /**
     * Normal and heavy bolts last LIFE (8) ticks; finales last beamLife, or 30 if that is not
     * positive.
     */
    public static int lifeOf(Bolt bolt) {
        if (!bolt.finale) {
            return LIFE;
        }
        return bolt.beamLife > 0 ? bolt.beamLife : FINALE_LIFE;
    }

    /**
     * Finale fading starts 10 ticks before the end but not before PEAK_END: life 30 gives 20, and
     * life 12 gives 5. Other bolts start fading at 7.
     */
    public static int fadeStartOf(Bolt bolt) {
        return bolt.finale ? Math.max(PEAK_END, lifeOf(bolt) - FINALE_FADE) : FADE_END;
    }

    /**
     * Non-zero only for finales in their last FINALE_SHATTER ticks. With life 30 it climbs from 0
     * at 24 to 1 at 30.
     */
    public static float shatterProgress(Bolt bolt, float tickTime) {
        if (bolt == null || !bolt.finale) {
            return 0f;
        }
        float start = lifeOf(bolt) - FINALE_SHATTER;
        if (tickTime < start) {
            return 0f;
        }
        return clamp01((tickTime - start) / FINALE_SHATTER);
    }

    /**
     * Fraction of the trunk drawn so far. Finales reach 1 at t = 4, since (t - 1) / 3; other bolts
     * reach it at t = 3.
     */
    public static float reveal(Bolt bolt, float tickTime) {
        if (bolt != null && bolt.finale) {
            return clamp01((tickTime - 1f) / (GROW_END + 1f - 1f));
        }
        float raw = (tickTime - 1f) / 2f;
        return clamp01(raw);
    }

    /**
     * Non-finale width goes 0.85, then rises to 1.0 by t = 3, jumps to 1.2 until 5, eases to 0.85
     * by 7, and stays 0.5 after that. For example t = 6 gives 1.025.
     */
    public static float widthEnvelope(Bolt bolt, float tickTime) {
        if (bolt != null && bolt.finale) {
            float fadeStart = fadeStartOf(bolt);
            if (tickTime < 2f) {
                return 0.85f + 0.15f * clamp01(tickTime - 1f);
            }
            if (tickTime < fadeStart) {
                return 1.0f;
            }
            return 1.0f - 0.4f * clamp01((tickTime - fadeStart) / FINALE_FADE);
        }
        if (tickTime < 1f) {
            return 0.85f;
        }
        if (tickTime < GROW_END) {
            return 0.85f + 0.15f * ((tickTime - 1f) / 2f);
        }
        if (tickTime < PEAK_END) {
            return 1.2f;
        }
        if (tickTime < FADE_END) {
            return 1.2f - 0.35f * ((tickTime - PEAK_END) / (FADE_END - PEAK_END));
        }
        return 0.5f;
    }

    /**
     * Finale alpha rises from 0.7 to 1, holds, then falls to 0.05 over FINALE_FADE. Other bolts
     * dip to 0.55 at t = 1, climb back to 1 by 3 and hold until 5.
     */
    public static float alphaEnvelope(Bolt bolt, float tickTime) {
        if (bolt != null && bolt.finale) {
            float fadeStart = fadeStartOf(bolt);
            if (tickTime < 2f) {
                return 0.7f + 0.3f * clamp01(tickTime - 1f);
            }
            if (tickTime < fadeStart) {
                return 1.0f;
            }
            return Math.max(0.0f, 1.0f - 0.95f * clamp01((tickTime - fadeStart) / FINALE_FADE));
        }
        if (tickTime < 1f) {
            return 1.0f;
        }
        if (tickTime < GROW_END) {
            return 0.55f + 0.45f * ((tickTime - 1f) / 2f);
        }
        if (tickTime < PEAK_END) {
            return 1.0f;
        }
        if (tickTime < FADE_END) {
            return 1.0f - 0.65f * ((tickTime - PEAK_END) / (FADE_END - PEAK_END));
        }
        // After FADE_END alpha drops from 0.35 by one per tick, reaching 0 at t = 7.35.
        return Math.max(0.0f, 0.35f - (tickTime - FADE_END));
    }

    /**
     * Progress of the fade, 0 before it starts and 1 when done: PEAK_END to FADE_END for normal
     * bolts, and FINALE_FADE ticks from fadeStartOf for finales.
     */
    public static float fadeProgress(Bolt bolt, float tickTime) {
        if (bolt != null && bolt.finale) {
            float start = fadeStartOf(bolt);
            if (tickTime < start) {
                return 0f;
            }
            return clamp01((tickTime - start) / FINALE_FADE);
        }
        if (tickTime < PEAK_END) {
            return 0f;
        }
        return clamp01((tickTime - PEAK_END) / (FADE_END - PEAK_END));
    }

    /**
     * Brightness bands that move along a tube. A band value stays fixed where along = 3t + c, so
     * the bands travel 3 units of along per tick.
     */
    public static double flowGlow(double along, float tickTime) {
        double band = along * 0.45 - tickTime * 1.35;
        double f = band - Math.floor(band);
        // 0.32 / 0.64 is 0.5, so the factor is 1 - 0.45·sin(πf): 1.0 at f = 0 and 0.55 at f = 0.5.
        // Below f = 0.16 a boost is added, up to 1.384 at f = 0.
        return 1.0 - 0.45 * Math.sin(f * Math.PI * 2.0 * (0.32 / 0.64))
                + (f < 0.16 ? (0.16 - f) * 2.4 : 0.0);
    }

    /**
     * Particles for each phase of a bolt; nothing spawns when f_91073_ is null or the impact is
     * beyond PARTICLE_CULL.
     */
    private static void spawnPhaseParticles(Bolt bolt, float density, Vec3 ear) {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91073_ == null || !nearCamera(bolt.impact, ear)) {
            return;
        }
        int fadeStart = fadeStartOf(bolt);
        int life = lifeOf(bolt);
        Random random = PARTICLE_RANDOM;
        // Reseeding from seed and age makes the pattern repeatable for each bolt and tick.
        random.setSeed(bolt.seed ^ (bolt.age * 3210233709L));

        // Ages 0–2: particles fall from the bolt origin.
        if (bolt.age < GROW_END) {
            for (int i = 0; i < scaled(3, density); i++) {
                minecraft.f_91073_.m_7106_(ParticleTypes.f_123810_,
                        bolt.origin.f_82479_ + (random.nextDouble() - 0.5) * 0.8,
                        bolt.origin.f_82480_ - random.nextDouble() * 0.3,
                        bolt.origin.f_82481_ + (random.nextDouble() - 0.5) * 0.8,
                        0.0,
                        -0.22 - random.nextDouble() * 0.1,
                        0.0);
            }
        }
        if (bolt.age >= 1 && bolt.age < PEAK_END) {
            // Particles stay on the part of the trunk drawn so far; for a normal bolt at age 1
            // that is reveal(1.5) = 0.25 of its length.
            double reveal = reveal(bolt, bolt.age + 0.5f);
            int arcs = scaled(4, density);
            int flow = scaled(3, density);
            for (int i = 0; i < arcs; i++) {
                pointAtScratch(bolt.trunk, reveal * bolt.trunk.length * random.nextDouble());
                randomDirectionScratch(random);
                minecraft.f_91073_.m_7106_(ParticleTypes.f_175830_,
                        scratchPX + scratchDX * 0.8,
                        scratchPY + scratchDY * 0.8,
                        scratchPZ + scratchDZ * 0.8,
                        scratchDX * 0.14,
                        scratchDY * 0.06,
                        scratchDZ * 0.14);
            }
            for (int i = 0; i < flow; i++) {
                pointAtScratch(bolt.trunk, reveal * bolt.trunk.length * random.nextDouble());
                randomDirectionScratch(random);
                minecraft.f_91073_.m_7106_(ParticleTypes.f_175830_,
                        scratchPX + scratchDX * 0.6,
                        scratchPY,
                        scratchPZ + scratchDZ * 0.6,
                        scratchDX * 0.02,
                        -0.32 - random.nextDouble() * 0.15,
                        scratchDZ * 0.02);
            }
        }
        // Smoke puffs along the whole trunk, on even ages only, until fading starts.
        if (bolt.age >= 1 && bolt.age < fadeStart && bolt.age % 2 == 0) {
            DustParticleOptions ionized = IONIZED_SMOKE;
            int count = scaled(2, density);
            for (int i = 0; i < count; i++) {
                pointAtScratch(bolt.trunk, bolt.trunk.length * random.nextDouble());
                randomDirectionScratch(random);
                minecraft.f_91073_.m_7106_(ionized,
                        scratchPX + scratchDX, scratchPY + scratchDY * 0.4, scratchPZ + scratchDZ,
                        scratchDX * 0.02, 0.015, scratchDZ * 0.02);
            }
        }
        // Once fading starts, particles rise around the impact point instead.
        if (bolt.age >= fadeStart && bolt.age < life) {
            int count = scaled(3, density);
            for (int i = 0; i < count; i++) {
                minecraft.f_91073_.m_7106_(ParticleTypes.f_175830_,
                        bolt.impact.f_82479_ + (random.nextDouble() - 0.5) * 2.0,
                        bolt.impact.f_82480_ + 0.3 + random.nextDouble() * 1.2,
                        bolt.impact.f_82481_ + (random.nextDouble() - 0.5) * 2.0,
                        (random.nextDouble() - 0.5) * 0.08,
                        0.03,
                        (random.nextDouble() - 0.5) * 0.08);
            }
        }
    }

    /**
     * Runs once per bolt at GROW_END. Bursts are always queued; particles and ground arcs only
     * appear when the impact is near the player.
     */
    private static void onImpact(Bolt bolt, float density, Vec3 ear) {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91073_ == null) {
            return;
        }
        boolean close = nearCamera(bolt.impact, ear);
        // Heavy impacts get two stacked bursts with different scales and seeds.
        if (bolt.heavy) {
            BURSTS.add(new Burst(bolt.impact, 1.15f, true, bolt.seed));
            BURSTS.add(new Burst(bolt.impact.m_82520_(0.0, 0.02, 0.0), 1.9f, true, bolt.seed ^ 0x5bf03635L));
        } else {
            BURSTS.add(new Burst(bolt.impact, 1.0f, false, bolt.seed));
        }
        if (!close) {
            return;
        }
        Random random = PARTICLE_RANDOM;
        random.setSeed(bolt.seed ^ 0x94d049ddL);
        DustParticleOptions ice = IMPACT_ICE;
        DustParticleOptions white = IMPACT_WHITE;
        DustParticleOptions violet = IMPACT_VIOLET;
        // 12–19 sparks scaled by density and doubled when heavy. A base of 16 at density 0.5 gives
        // 8, or 16 heavy.
        int sparks = scaled(12 + random.nextInt(8), density) * (bolt.heavy ? 2 : 1);
        for (int i = 0; i < sparks; i++) {
            Vec3 burst = randomDirection(random);
            double speed = (0.25 + random.nextDouble() * 0.45) * (bolt.heavy ? 1.25 : 1.0);
            // Math.abs on the vertical part, plus 0.15, makes every spark move upward.
            minecraft.f_91073_.m_7106_(random.nextBoolean() ? ParticleTypes.f_175830_ : ice,
                    bolt.impact.f_82479_, bolt.impact.f_82480_ + 0.1, bolt.impact.f_82481_,
                    burst.f_82479_ * speed, Math.abs(burst.f_82480_) * speed + 0.15, burst.f_82481_ * speed);
        }
        if (bolt.heavy) {
            for (int i = 0; i < sparks / 3; i++) {
                Vec3 burst = randomDirection(random);
                minecraft.f_91073_.m_7106_(violet,
                        bolt.impact.f_82479_ + burst.f_82479_ * 0.5, bolt.impact.f_82480_ + 0.15, bolt.impact.f_82481_ + burst.f_82481_ * 0.5,
                        burst.f_82479_ * 0.3, 0.12 + random.nextDouble() * 0.2, burst.f_82481_ * 0.3);
            }
        }
        for (int i = 0; i < scaled(7, density) * (bolt.heavy ? 2 : 1); i++) {
            Vec3 burst = randomDirection(random);
            minecraft.f_91073_.m_7106_(white,
                    bolt.impact.f_82479_ + burst.f_82479_ * 0.4, bolt.impact.f_82480_ + 0.2, bolt.impact.f_82481_ + burst.f_82481_ * 0.4,
                    burst.f_82479_ * 0.12, 0.1, burst.f_82481_ * 0.12);
        }
        // Finale impacts end here, without ground arcs.
        if (bolt.finale) {
            return;
        }
        // Heavy impacts add 6–9 ground arcs and normal ones 3–5. Each is a 5-point path from the
        // impact that wanders by up to ±0.55 rad per step.
        int traces = bolt.heavy ? 6 + random.nextInt(4) : 3 + random.nextInt(3);
        for (int i = 0; i < traces; i++) {
            double angle = random.nextDouble() * Math.PI * 2.0;
            Vec3[] path = new Vec3[5];
            double px = bolt.impact.f_82479_;
            double pz = bolt.impact.f_82481_;
            for (int s = 0; s < path.length; s++) {
                // Each arc point sits 0.12 above the impact height.
                path[s] = new Vec3(px, bolt.impact.f_82480_ + 0.12, pz);
                angle += (random.nextDouble() - 0.5) * 1.1;
                double step = (0.45 + random.nextDouble() * 0.5) * (bolt.heavy ? 1.4 : 1.0);
                px += Math.cos(angle) * step;
                pz += Math.sin(angle) * step;
            }
            ARCS.add(new GroundArc(path, bolt.seed + i, ARC_LIFE));
        }
    }

    /**
     * Only for finales; adds rings at GROW_END and then every RIPPLE_BEAT ticks while age < life -
     * 8. With life 30 only age 3 qualifies, while life 60 gives ages 3, 23 and 43.
     */
    private static void pulseRipple(Bolt bolt) {
        if (bolt.age < GROW_END) {
            return;
        }
        if (bolt.age >= lifeOf(bolt) - FINALE_FADE + 2) {
            return;
        }
        if ((bolt.age - GROW_END) % RIPPLE_BEAT != 0) {
            return;
        }
        long seed = mix(bolt.seed, (bolt.age), 0xC01L);
        double reach = rippleReach(bolt.cloudId);
        boolean first = bolt.age == GROW_END;
        // 主环：首响更强、寿命更长
        RIPPLES.add(new Ripple(bolt.impact, reach, first ? 1.25f : 1.0f, seed, first ? RIPPLE_LIFE + 4 : RIPPLE_LIFE));
        // 第二环：同心、略窄更淡，延迟 6 tick 出现；负龄表示尚未开始
        Ripple echo = new Ripple(bolt.impact, Math.max(6.0, reach * 0.78), first ? 0.62f : 0.5f,
                seed ^ 0x51a5ed43L, RIPPLE_LIFE - 6);
        // The echo starts at age -6, and its life is 6 ticks shorter than the main ring's.
        echo.age = -6;
        RIPPLES.add(echo);
        if (first) {
            // 首响额外加一圈延迟 2 tick 的外扩环
            Ripple sweep = new Ripple(bolt.impact, Math.max(8.0, reach * 0.94), 0.72f, seed ^ 0x2e7b1a9dL, RIPPLE_LIFE + 8);
            // The sweep ring, added on the first beat only, starts at age -2 and lasts RIPPLE_LIFE
            // + 8 ticks.
            sweep.age = -2;
            RIPPLES.add(sweep);
        }
    }

    /**
     * Ring size follows the synced cloud radius, or 64 when no view is known.
     */
    private static double rippleReach(int cloudId) {
        ThunderCloudVisualSync.View view = ThunderCloudVisualSync.view(cloudId);
        return view != null ? view.radius : 64.0;
    }

    /**
     * Passes when no player position is known; otherwise compares m_82557_ with 1600.
     */
    private static boolean nearCamera(Vec3 at, Vec3 ear) {
        return ear == null || at.m_82557_(ear) < PARTICLE_CULL * PARTICLE_CULL;
    }

    /**
     * Rounds half up and can reach zero: base 3 at density 0.15 gives 0, at 0.55 it gives 2.
     */
    private static int scaled(int base, float density) {
        return (int) (base * density + 0.5f);
    }

    /**
     * Lower-pitched, quieter repeat of the crack sound for finale beams, skipped beyond the 4096.0
     * (64 squared) check.
     */
    private static void playBeamRoll(Bolt bolt, Vec3 ear) {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91073_ == null || ear == null) {
            return;
        }
        if (bolt.impact.m_82557_(ear) > 4096.0) {
            return;
        }
        minecraft.f_91073_.m_7785_(bolt.impact.f_82479_, bolt.impact.f_82480_, bolt.impact.f_82481_,
                XianSounds.THUNDER_BOLT_CRACK.get(), SoundSource.WEATHER,
                1.15f, 0.6f + minecraft.f_91073_.f_46441_.m_188501_() * 0.12f, false);
    }

    /**
     * Heavy bolts play louder (2.0) and at a lower pitch (0.82 to 0.94) than normal ones (1.5,
     * 0.94 to 1.06).
     */
    private static void playCrack(Bolt bolt, Vec3 ear) {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91073_ == null || ear == null) {
            return;
        }
        if (bolt.impact.m_82557_(ear) > 4096.0) {
            return;
        }
        minecraft.f_91073_.m_7785_(bolt.impact.f_82479_, bolt.impact.f_82480_, bolt.impact.f_82481_,
                XianSounds.THUNDER_BOLT_CRACK.get(), SoundSource.WEATHER,
                bolt.heavy ? 2.0f : 1.5f,
                (bolt.heavy ? 0.82f : 0.94f) + minecraft.f_91073_.f_46441_.m_188501_() * 0.12f, false);
    }

    /**
     * Like pointAt but writes into the scratch fields. The distance is clamped to 0..length; a
     * scan finds the first point whose along reaches it, and a zero-length segment gives f = 0.
     */
    private static void pointAtScratch(Tube tube, double distance) {
        double d = Math.max(0.0, Math.min(distance, tube.length));
        for (int i = 1; i < tube.points.length; i++) {
            if (tube.along[i] >= d) {
                double span = tube.along[i] - tube.along[i - 1];
                double f = span < 1.0E-6 ? 0.0 : (d - tube.along[i - 1]) / span;
                Vec3 a = tube.points[i - 1];
                Vec3 b = tube.points[i];
                scratchPX = a.f_82479_ + (b.f_82479_ - a.f_82479_) * f;
                scratchPY = a.f_82480_ + (b.f_82480_ - a.f_82480_) * f;
                scratchPZ = a.f_82481_ + (b.f_82481_ - a.f_82481_) * f;
                return;
            }
        }
        Vec3 last = tube.points[tube.points.length - 1];
        scratchPX = last.f_82479_;
        scratchPY = last.f_82480_;
        scratchPZ = last.f_82481_;
    }

    /**
     * A uniform z in -1..1 and a random angle give a random unit vector, written to the scratch
     * direction fields.
     */
    private static void randomDirectionScratch(Random random) {
        double z = random.nextDouble() * 2.0 - 1.0;
        double angle = random.nextDouble() * Math.PI * 2.0;
        float r = (float) Math.sqrt(Math.max(0.0, 1.0 - z * z));
        scratchDX = r * Math.cos(angle);
        scratchDY = z;
        scratchDZ = r * Math.sin(angle);
    }

    /**
     * Point at a given distance along the tube, interpolated within the segment; out-of-range
     * distances clamp to the ends.
     */
    public static Vec3 pointAt(Tube tube, double distance) {
        double d = Math.max(0.0, Math.min(distance, tube.length));
        for (int i = 1; i < tube.points.length; i++) {
            if (tube.along[i] >= d) {
                double span = tube.along[i] - tube.along[i - 1];
                double f = span < 1.0E-6 ? 0.0 : (d - tube.along[i - 1]) / span;
                Vec3 a = tube.points[i - 1];
                Vec3 b = tube.points[i];
                return a.m_165921_(b, f);
            }
        }
        return tube.points[tube.points.length - 1];
    }

    /**
     * Width at a given distance, interpolated between neighbouring radius values and clamped like
     * pointAt.
     */
    public static float radiusAt(Tube tube, double distance) {
        double d = Math.max(0.0, Math.min(distance, tube.length));
        for (int i = 1; i < tube.points.length; i++) {
            if (tube.along[i] >= d) {
                double span = tube.along[i] - tube.along[i - 1];
                double f = span < 1.0E-6 ? 0.0 : (d - tube.along[i - 1]) / span;
                return (float) (tube.radius[i - 1] + (tube.radius[i] - tube.radius[i - 1]) * f);
            }
        }
        return tube.radius[tube.radius.length - 1];
    }

    /**
     * Allocating version of randomDirectionScratch.
     */
    private static Vec3 randomDirection(Random random) {
        double z = random.nextDouble() * 2.0 - 1.0;
        double angle = random.nextDouble() * Math.PI * 2.0;
        float r = (float) Math.sqrt(Math.max(0.0, 1.0 - z * z));
        return new Vec3(r * Math.cos(angle), z, r * Math.sin(angle));
    }

    /**
     * Combines the coordinates' bit patterns into a seed; overflow wraps silently.
     */
    private static long seedOf(Vec3 target) {
        long bits = Double.doubleToLongBits(target.f_82479_) * 31L
                + Double.doubleToLongBits(target.f_82480_) * 17L
                + Double.doubleToLongBits(target.f_82481_);
        return bits;
    }

    /**
     * Scrambles the bits so that nearby inputs give unrelated seeds.
     */
    private static long mix(long value) {
        value ^= value >>> 30;
        value *= -4658895280553007687L;
        value ^= value >>> 27;
        value *= -7723592293110705685L;
        return value ^ (value >>> 31);
    }

    /**
     * Folds three values into one before mixing.
     */
    private static long mix(long a, long b, long c) {
        return mix(a + b * -7046029254386353131L + c * -4658895280553007687L);
    }

    /**
     * Clamps to 0..1.
     */
    public static float clamp01(float value) {
        return Math.max(0.0f, Math.min(1.0f, value));
    }
}
