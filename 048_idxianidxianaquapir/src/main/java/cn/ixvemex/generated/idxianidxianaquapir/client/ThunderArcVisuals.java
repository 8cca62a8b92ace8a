/*
 * Builds and ages the client-side lightning arcs: each spawn method bakes one or more jagged
 * trunks with short branches and per-point half-widths into an Arc, adds it to the shared ARCS
 * list (capped at MAX_ARCS), and tick ages and drops them while scattering sparks. Three sources
 * feed ARCS: tick spawns bursts around entities registered through registerCharging and inside
 * clouds whose view has positive charge, and spawnChargeFlash adds a single heavy downward arc
 * with a sound. Geometry comes from polyline and taper, seeded through mix, so the same inputs on
 * the same tick give the same shape. tick must run once per client tick, and a null level clears
 * all state.
 */
package cn.ixvemex.generated.idxianidxianaquapir.client;

import cn.ixvemex.generated.idxianidxianaquapir.registry.XianSounds;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/**
 * 闪电弧光的客户端生成与状态。
 *
 * <p>所有弧光的几何在 spawn 时一次算定。
 */
public final class ThunderArcVisuals {
    /** 施法状态的有效期（tick），每次登记时续期。 */
    private static final int CHARGE_TTL = 14;
    /** 全局活动上限，防止云层叠加导致同屏过密。 */
    private static final int MAX_ARCS = 48;

    /**
     * Live arcs, shared with whatever reads arcs(); entries are removed only by tick, either by
     * ageing out or by the null-level clear.
     */
    private static final List<Arc> ARCS = new ArrayList<>();
    /**
     * Caster entity id to ticks left before its charging state lapses; registerCharging resets it
     * to CHARGE_TTL.
     */
    private static final Map<Integer, Integer> CHARGING = new HashMap<>();
    /**
     * Caster entity id to ticks spent charging, kept only while the id is in CHARGING; it scales
     * the burst size in spawnCasterArc.
     */
    private static final Map<Integer, Integer> CHARGE_AGE = new HashMap<>();
    private static long sequence;

    private ThunderArcVisuals() {
    }

    /** 一道已烘焙的弧光。所有数组在 spawn 时固定。 */
    public static final class Arc {
        public final Vec3[] trunk;
        public final float[] trunkHalfWidth;
        public final Vec3[][] branches;
        public final float[][] branchHalfWidth;
        /**
         * Ticks the arc lives; tick removes it once age reaches this value.
         */
        public final int life;
        /**
         * Number of flicker cycles across the life, used by brightness.
         */
        public final int flickers;
        public final float thickness;
        /** 施法者周围生成的弧。 */
        public final boolean caster;
        public final long seed;
        /**
         * Starts at 0 and is raised by one per tick in tick; the only mutable field.
         */
        public int age;

        Arc(
                Vec3[] trunk,
                float[] trunkHalfWidth,
                Vec3[][] branches,
                float[][] branchHalfWidth,
                int life,
                int flickers,
                float thickness,
                boolean caster,
                long seed
        ) {
            this.trunk = trunk;
            this.trunkHalfWidth = trunkHalfWidth;
            this.branches = branches;
            this.branchHalfWidth = branchHalfWidth;
            this.life = life;
            this.flickers = flickers;
            this.thickness = thickness;
            this.caster = caster;
            this.seed = seed;
        }

        public float progress() {
            // Samples the middle of the current tick, e.g. age 0 with life 8 gives 0.5 / 8 =
            // 0.0625; the min keeps it at or below 1.
            return Math.min(1.0F, (this.age + 0.5F) / this.life);
        }

        /** 生命曲线：快速点亮、抖动闪烁并衰减。 */
        public float brightness() {
            // Ramps in over two ticks: age 0 with no partial tick gives 0, age 1 gives 0.5, age 2
            // and later give 1.
            float attack = Math.min(1.0F, (this.age + partial()) / 2.0F);
            float t = (this.age + 0.5F) / this.life;
            // Exponential fade, about 0.11 at t = 1.
            float decay = (float) Math.exp(-2.2 * t);
            // A rectified sine held between 0.42 and 1.0; the low two bits of the seed shift the
            // phase so arcs spawned together do not flicker in step.
            float flick = 0.42F + 0.58F
                    * Math.abs((float) Math.sin((t * this.flickers + 0.15F) * Math.PI * 2.0 + (this.seed & 0x3L)));
            return attack * decay * flick;
        }

        private static float partial() {
            Minecraft minecraft = Minecraft.m_91087_();
            // Returns 0 while the condition from m_91104_ holds, otherwise the frame's
            // partial-tick fraction.
            return minecraft.m_91104_() ? 0.0F : minecraft.m_91296_();
        }
    }

    public static List<Arc> arcs() {
        return ARCS;
    }

    /**
     * Order per tick: sparks from live arcs, age-out, charging bookkeeping with caster bursts,
     * then cloud arcs.
     */
    public static void tick(ClientLevel level) {
        if (level == null) {
            ARCS.clear();
            CHARGING.clear();
            CHARGE_AGE.clear();
            return;
        }
        // 本地玩家视点，用于火花的距离剔除。
        double eyeX = Double.NaN;
        double eyeY = Double.NaN;
        double eyeZ = Double.NaN;
        LocalPlayer local = Minecraft.m_91087_().f_91074_;
        if (local != null) {
            eyeX = local.m_20185_();
            eyeY = local.m_20188_();
            eyeZ = local.m_20189_();
        }
        // Sparks are spawned before ageing, so an arc with life 6 gets sparks at ages 0, 2 and 4.
        for (Arc arc : ARCS) {
            if (arc.age % 2 == 0) {
                spawnSparks(arc, eyeX, eyeY, eyeZ);
            }
        }
        // The age is raised before the test, so an arc with life 6 is gone on the tick its age
        // reaches 6.
        ARCS.removeIf(arc -> ++arc.age >= arc.life);

        // An explicit iterator is used so entries can be removed while CHARGING is being walked.
        for (var it = CHARGING.entrySet().iterator(); it.hasNext(); ) {
            var entry = it.next();
            int left = entry.getValue() - 1;
            if (left <= 0) {
                it.remove();
                // CHARGE_AGE is trimmed together with CHARGING so the two maps keep the same keys.
                CHARGE_AGE.remove(entry.getKey());
            } else {
                entry.setValue(left);
                Entity caster = level.m_6815_(entry.getKey());
                // A caster missing from the level or failing m_6084_ loses its charging state at
                // once, without waiting out the TTL.
                if (caster == null || !caster.m_6084_()) {
                    it.remove();
                    CHARGE_AGE.remove(entry.getKey());
                } else {
                    // A caster seen for the first time here gets 1, since merge inserts the value
                    // when the key is absent.
                    CHARGE_AGE.merge(entry.getKey(), 1, Integer::sum);
                    // Bursts only on ticks where the caster's f_19797_ is a multiple of 6.
                    if (caster.f_19797_ % 6 == 0) {
                        spawnCasterArc(caster, CHARGE_AGE.get(entry.getKey()));
                    }
                }
            }
        }

        // Cloud views are polled every tick; a view with zero or negative charge spawns nothing.
        for (ThunderCloudVisualSync.View view : ThunderCloudVisualSync.views()) {
            if (view.charge > 0.0F) {
                spawnCloudChargeArcs(view);
            }
        }
    }

    /** 登记施法状态：续期，新登记时施法年龄归零。 */
    public static void registerCharging(int casterId) {
        // A renewal while still charging keeps the accumulated age; only a fresh registration
        // resets it.
        if (!CHARGING.containsKey(casterId)) {
            CHARGE_AGE.put(casterId, 0);
        }
        CHARGING.put(casterId, CHARGE_TTL);
    }

    /** 云朵在云体内随机起弧，数量随 charge。 */
    public static void spawnCloudChargeArcs(ThunderCloudVisualSync.View view) {
        // Seeded from the view id and tick count, so repeated calls for the same view in the same
        // tick give identical arcs.
        Random random = new Random(mix(view.id, view.tickCount, 0x5A17L));
        // Charge 0.6 gives 1 + 1 = 2 arcs and charge 1.0 gives 3; the fraction is truncated.
        int count = 1 + (int) (view.charge * 2.0F);
        for (int i = 0; i < count; i++) {
            if (ARCS.size() >= MAX_ARCS) {
                // Hitting the cap ends the whole batch, not just this arc.
                return;
            }
            double angle = random.nextDouble() * Math.PI * 2.0;
            // The square root spreads anchors evenly over the disc area instead of bunching them
            // at the centre, out to 70% of the cloud radius.
            double dist = Math.sqrt(random.nextDouble()) * view.radius * 0.7;
            Vec3 anchor = new Vec3(
                    view.x + Math.cos(angle) * dist,
                    view.y + 1.5 + random.nextDouble() * 8.0,
                    view.z + Math.sin(angle) * dist
            );
            Vec3 direction = randomDirection(random);
            Vec3[] trunk = polyline(anchor, direction, 4.0 + random.nextDouble() * 4.0, 8, random, 0.9, 0.5);
            float trunkWidth = 0.1F + random.nextFloat() * 0.1F;
            float[] trunkHalf = taper(trunk.length, trunkWidth, 0.4F);
            Vec3[][] branches = new Vec3[1 + random.nextInt(2)][];
            float[][] branchHalf = new float[branches.length][];
            for (int b = 0; b < branches.length; b++) {
                // Picks index 1 to length - 1, so a branch never starts at the trunk's first
                // point.
                Vec3 base = trunk[1 + random.nextInt(trunk.length - 1)];
                Vec3 branchDir = randomDirection(random);
                branches[b] = polyline(base, branchDir, 0.8 + random.nextDouble() * 1.6, 4, random, 0.3, 0.2);
                branchHalf[b] = taper(branches[b].length, trunkWidth * 0.5F, 0.15F);
            }
            ARCS.add(new Arc(
                    trunk,
                    trunkHalf,
                    branches,
                    branchHalf,
                    6 + random.nextInt(5),
                    2 + random.nextInt(2),
                    1.2F,
                    false,
                    mix(view.id, view.tickCount, i)
            ));
        }
    }

    private static void spawnCasterArc(Entity caster, int ageTicks) {
        // The id and tick mix gives each caster a different burst every time.
        Random random = new Random(mix(caster.m_19879_() * 3210233709L + caster.f_19797_));
        double progress = Math.min(1.0, ageTicks / 160.0);
        // Grows with time spent charging: 80 ticks gives progress 0.5, so burst 6 and 6 to 8 arcs;
        // from 160 ticks on it stays at 8 plus 0 to 2.
        int burst = 4 + (int) Math.round(progress * 4.0);
        int count = burst + random.nextInt(3);
        Vec3 core = caster.m_20182_().m_82520_(0.0, caster.m_20206_() * 0.5, 0.0);
        for (int i = 0; i < count; i++) {
            if (ARCS.size() >= MAX_ARCS) {
                return;
            }
            // 在施法者周围的球壳上随机取起点。
            double theta = random.nextDouble() * Math.PI * 2.0;
            // The acos of a uniform value spreads the start points evenly over the sphere rather
            // than clustering at the poles.
            double phi = Math.acos(2.0 * random.nextDouble() - 1.0);
            double radius = 1.0 + random.nextDouble() * 2.2;
            Vec3 radial = new Vec3(
                    Math.sin(phi) * Math.cos(theta),
                    Math.cos(phi),
                    Math.sin(phi) * Math.sin(theta)
            );
            Vec3 anchor = core.m_82549_(radial.m_82490_(radius));
            // A radial close to vertical gives a near-zero cross product, so the x axis is used
            // instead.
            Vec3 tangent = radial.m_82537_(new Vec3(0.0, 1.0, 0.0));
            if (tangent.m_82556_() < 1.0E-6) {
                tangent = new Vec3(1.0, 0.0, 0.0);
            }
            tangent = tangent.m_82541_();
            double twist = random.nextDouble() * Math.PI * 2.0;
            Vec3 bitangent = radial.m_82537_(tangent).m_82541_();
            // Scales the tangent by cos(twist), adds the bitangent, scales the sum by sin(twist),
            // adds -0.25 to y and normalizes, so arcs lean downward.
            Vec3 direction = tangent.m_82490_(Math.cos(twist))
                    .m_82520_(bitangent.f_82479_, bitangent.f_82480_, bitangent.f_82481_)
                    .m_82490_(Math.sin(twist))
                    .m_82520_(0.0, -0.25, 0.0)
                    .m_82541_();
            Vec3[] trunk = polyline(anchor, direction, 0.8 + random.nextDouble() * 2.2, 6, random, 0.24, 0.18);
            float trunkWidth = 0.02F + random.nextFloat() * 0.04F;
            float[] trunkHalf = taper(trunk.length, trunkWidth, 0.5F);
            Vec3[][] branches = new Vec3[1 + random.nextInt(2)][];
            float[][] branchHalf = new float[branches.length][];
            for (int b = 0; b < branches.length; b++) {
                Vec3 base = trunk[1 + random.nextInt(trunk.length - 1)];
                Vec3 branchDir = randomDirection(random);
                branches[b] = polyline(base, branchDir, 0.3 + random.nextDouble() * 0.5, 3, random, 0.12, 0.1);
                branchHalf[b] = taper(branches[b].length, trunkWidth * 0.5F, 0.15F);
            }
            ARCS.add(new Arc(
                    trunk,
                    trunkHalf,
                    branches,
                    branchHalf,
                    4 + random.nextInt(5),
                    3 + random.nextInt(3),
                    0.85F,
                    true,
                    mix(caster.m_19879_(), caster.f_19797_, i)
            ));
        }
    }

    /**
     * 从云底、落点上方向下生成一道短促的强弧，并播放电弧音效。
     */
    public static void spawnChargeFlash(Vec3 cloudBase, Vec3 target, long seed) {
        // The seed comes from the target's x and z bits plus the caller's seed, so the same strike
        // repeats the same shape and pitch.
        Random random = new Random(mix(target.f_82479_, target.f_82481_, seed));
        Vec3 start = new Vec3(
                target.f_82479_ + (random.nextDouble() - 0.5) * 0.7,
                cloudBase.f_82480_ - 0.12,
                target.f_82481_ + (random.nextDouble() - 0.5) * 0.7
        );
        Vec3 direction = new Vec3((random.nextDouble() - 0.5) * 0.5, -0.55, (random.nextDouble() - 0.5) * 0.5)
                .m_82541_();
        Vec3[] trunk = polyline(start, direction, 1.6 + random.nextDouble() * 1.1, 6, random, 0.3, 0.08);
        float trunkWidth = 0.62F + random.nextFloat() * 0.22F;
        float[] trunkHalf = taper(trunk.length, trunkWidth, 0.5F);
        Vec3[][] branches = new Vec3[2 + random.nextInt(2)][];
        float[][] branchHalf = new float[branches.length][];
        for (int b = 0; b < branches.length; b++) {
            Vec3 base = trunk[1 + random.nextInt(trunk.length - 1)];
            // Adding 0.6 of the trunk direction pulls each branch toward the trunk's downward
            // course.
            Vec3 branchDir = randomDirection(random).m_82549_(direction.m_82490_(0.6)).m_82541_();
            branches[b] = polyline(base, branchDir, 0.6 + random.nextDouble() * 0.9, 4, random, 0.2, 0.12);
            branchHalf[b] = taper(branches[b].length, 0.2F, 0.15F);
        }
        ARCS.add(new Arc(trunk, trunkHalf, branches, branchHalf, 4, 3, 1.9F, false, mix(target.f_82479_, target.f_82481_, seed)));
        playFizz(start, random);
    }

    /**
     * 从起点沿方向采样折线。横移量按「与方向正交的局部基」分摊，保证每段头尾连续、
     * 无跳变；端点锁死方向上的精确点，分叉能可靠地接到主干上。
     */
    private static Vec3[] polyline(
            Vec3 origin,
            Vec3 direction,
            double length,
            int segments,
            Random random,
            double jitter,
            double bowFactor
    ) {
        // segments + 1 points, e.g. 8 segments give 9 points at t = 0, 0.125, …, 1.
        Vec3[] points = new Vec3[segments + 1];
        // side and up form a basis across the direction; a direction along the y axis falls back
        // to the x axis.
        Vec3 side = direction.m_82537_(new Vec3(0.0, 1.0, 0.0));
        if (side.m_82556_() < 1.0E-6) {
            side = new Vec3(1.0, 0.0, 0.0);
        }
        side = side.m_82541_();
        Vec3 up = direction.m_82537_(side);
        // One bow per line, up to ±0.5 × bowFactor × length, so the whole line curves one way.
        double bow = (random.nextDouble() - 0.5) * bowFactor * length;
        for (int i = 0; i <= segments; i++) {
            double t = (double) i / segments;
            // Jitter is zero at both ends, and sin(t·π) bow vanishes there as well, so the
            // endpoints sit on the straight line.
            double j = (i == 0 || i == segments) ? 0.0 : (random.nextDouble() - 0.5) * jitter;
            double arc = Math.sin(t * Math.PI) * bow;
            points[i] = origin.m_82549_(direction.m_82490_(length * t))
                    .m_82520_(side.f_82479_ * j, side.f_82480_ * j + arc * 0.35, side.f_82481_ * j)
                    .m_82520_(up.f_82479_ * arc, up.f_82480_ * arc * 0.2, up.f_82481_ * arc);
        }
        return points;
    }

    /** 粗细包络：中段饱满、两端收细。 */
    private static float[] taper(int points, float maxHalfWidth, float rootFraction) {
        float[] widths = new float[points];
        for (int i = 0; i < points; i++) {
            // A single point is treated as the middle and gets the full width.
            float t = points == 1 ? 0.5F : (float) i / (points - 1);
            // Clamping t to 0.02–0.98 keeps the ends slightly above rootFraction, e.g. root 0.4
            // and max 0.15 give about 0.066 at the ends and 0.15 at the middle.
            float fat = (float) Math.sin(Math.PI * Math.min(0.98F, Math.max(0.02F, t)));
            widths[i] = maxHalfWidth * (rootFraction + (1.0F - rootFraction) * fat);
        }
        return widths;
    }

    private static Vec3 randomDirection(Random random) {
        double theta = random.nextDouble() * Math.PI * 2.0;
        // Same sphere-uniform sampling as spawnCasterArc.
        double phi = Math.acos(2.0 * random.nextDouble() - 1.0);
        return new Vec3(Math.sin(phi) * Math.cos(theta), Math.cos(phi), Math.sin(phi) * Math.sin(theta));
    }

    private static void playFizz(Vec3 at, Random random) {
        Minecraft minecraft = Minecraft.m_91087_();
        ClientLevel level = minecraft.f_91073_;
        if (level == null || minecraft.m_91288_() == null) {
            return;
        }
        // Plays only within 48 blocks of the m_91288_() entity, compared as squared distance to
        // avoid a square root.
        if (at.m_82557_(minecraft.m_91288_().m_20182_()) <= 48.0 * 48.0) {
            level.m_7785_(
                    at.f_82479_,
                    at.f_82480_,
                    at.f_82481_,
                    XianSounds.THUNDER_ARC_FIZZ.get(),
                    SoundSource.WEATHER,
                    0.30F,
                    0.92F + random.nextFloat() * 0.30F,
                    false
            );
        }
    }

    /** 非施法弧在主干的随机点上生成电火花，离视点过远时跳过。 */
    private static void spawnSparks(Arc arc, double ex, double ey, double ez) {
        Minecraft minecraft = Minecraft.m_91087_();
        ClientLevel level = minecraft.f_91073_;
        // Arcs flagged as caster never make sparks.
        if (level == null || arc.caster || arc.age % 2 != 0) {
            return;
        }
        if (!Double.isNaN(ex)) {
            Vec3 anchor = arc.trunk[0];
            double dx = anchor.f_82479_ - ex;
            double dy = anchor.f_82480_ - ey;
            double dz = anchor.f_82481_ - ez;
            // Culls at 40 blocks from the eye position, measured to the trunk's first point and
            // compared squared.
            if (dx * dx + dy * dy + dz * dz > 40.0 * 40.0) {
                return;
            }
        }
        RandomSource random = level.f_46441_;
        // Uses the level's own random, so spark placement is not reproducible, unlike the arc
        // geometry.
        Vec3 point = arc.trunk[random.m_188503_(arc.trunk.length)];
        level.m_7106_(
                ParticleTypes.f_175830_,
                point.f_82479_ + (random.m_188500_() - 0.5) * 0.5,
                point.f_82480_ + (random.m_188500_() - 0.5) * 0.3,
                point.f_82481_ + (random.m_188500_() - 0.5) * 0.5,
                (random.m_188500_() - 0.5) * 0.05,
                -0.02,
                (random.m_188500_() - 0.5) * 0.05
        );
    }

    private static long mix(long value) {
        return mix(value, 0L, 0L);
    }

    private static long mix(long a, long b, long c) {
        // Multiplies each input by a distinct odd constant and sums them, then alternates
        // xor-shifts and multiplies to spread the bits across the whole long.
        long value = a * 0x9E3779B97F4A7C15L + b * 0xBF58476D1CE4E5B9L + c * 0x94D049BB133111EBL;
        value ^= value >>> 30;
        value *= 0xBF58476D1CE4E5B9L;
        value ^= value >>> 27;
        value *= 0x94D049BB133111EBL;
        return value ^ (value >>> 31);
    }

    private static long mix(double x, double z, long seed) {
        // Uses the raw bit patterns, so 0.0 and -0.0 give different seeds.
        return mix(Double.doubleToLongBits(x), Double.doubleToLongBits(z), seed);
    }
}
