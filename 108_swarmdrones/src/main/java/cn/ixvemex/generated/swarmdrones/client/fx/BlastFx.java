/*
 * Builds and animates one client-side explosion made of five particle groups (fire, smoke, dust,
 * sparks, embers) plus a brief central flash. The constructor fills a flat float array per group
 * from a Random seeded by the seed argument, so equal seeds and quality give the same layout. Each
 * frame the caller computes age from a millisecond clock and calls emitSmoke and emitGlow with
 * camera right/up/look vectors; both append quads to the BufferBuilder and return vertex counts,
 * six per quad. The static RB array is shared scratch: rotBasis must run immediately before each
 * puff, which reads it.
 */
package cn.ixvemex.generated.swarmdrones.client.fx;

import com.mojang.blaze3d.vertex.BufferBuilder;

import java.util.Random;

import net.minecraft.util.Mth;

import org.joml.Matrix4f;

/**
 * 一次命中爆炸的客户端表现——多层延时程序化粒子群。
 *
 * 五层效果，叠加出"火球→烟团→碎片→火星→余烬"的可读时序：
 *  · flash  极短（~85ms）的中心白闪核——冲击感
 *  · fire   火焰核 7/11/14 颗（按画质），快速膨胀 + 减速，早段亮白黄/亮橙，随后转暗红余烬
 *  · smoke  软烟团 14/20/26 颗，慢浮起 + 漂移 + 摆动，后段淡出
 *  · dust   地面尘环 5/7/9 颗，向四周水平铺开后缓淡
 *  · sparks 高速火星 14/22/30 颗，受重力下落成弧，沿运动方向拉伸
 *  · ember  缓慢上飘余烬 6/10/14 颗，明暗闪烁
 *
 * 外观随"能量"power 缩放。同位置多发命中时，可对 near() 相邻的旧爆调 reinforce()
 * 抬 power（不重新分配粒子）。
 *
 * age<0 表示尚未到爆炸时刻，emit 系返回 0。
 *
 * 渲染结构：粒子不持有网格，每帧把四边向量追加进传入的 BufferBuilder，
 * emit 系返回追加的顶点数。
 */
public final class BlastFx {

    /**
     * Each group's lifetime constant is multiplied by a per-particle factor stored at offset 7.
     * For example, fire factor 1.0 gives 0.58 s.
     */
    private static final float FIRE_LIFE  = 0.58f;
    private static final float SMOKE_LIFE = 2.90f;
    private static final float DUST_LIFE  = 1.15f;
    private static final float SPARK_LIFE = 1.05f;
    private static final float EMBER_LIFE = 2.20f;
    private static final float FLASH_LIFE = 0.085f;
    /** 爆炸整体寿命（= 烟团最长寿命）；客户端以此判断移除。 */
    public static final float TOTAL_LIFE = 2.9f;
    /**
     * Full turn in radians. It is used to draw random initial phases in [0, TAU).
     */
    private static final float TAU = (float) (Math.PI * 2.0);
    /**
     * Downward acceleration, used only by sparks. It bends their straight flight into a parabola.
     */
    private static final float GRAVITY = 15.0f;

    /**
     * Explosion centre. Every stored particle offset is relative to it.
     */
    private final float cx, cy, cz;
    private float power;                   // 可被 reinforce() 叠加；draw 系读它
    /**
     * Clock reading at construction. It is in the same unit as the nowMs later passed to age and
     * the emit methods.
     */
    private final long startMs;

    /**
     * Counts are fixed at construction. Every loop walks count × 10 floats, so an array and its
     * count must always agree.
     */
    private final int fireCount, smokeCount, dustCount, sparkCount, emberCount;

    // 每组一个连续 float[]，按 10 步进。stride 布局: ox,oy,oz, vx,vy,vz, rad, life, phase, spin
    private final float[] fire;
    private final float[] smoke, smokeShade;        // 每颗独立色调（灰度差）
    private final float[] dust;
    private final float[] spark;
    private final float[] ember;

    /**
     * @param quality 0=低(粒子少) 1=中 2=高
     */
    public BlastFx(float x, float y, float z, float power, float seed, int quality, long nowMs) {
        this.cx = x; this.cy = y; this.cz = z;
        this.power = power;
        this.startMs = nowMs;

        // Any q other than 0 or 1 takes the last branch of each ternary. For example, quality 2
        // gives 14 fire, 26 smoke, 9 dust, 30 sparks and 14 embers.
        int q = Mth.m_14045_(quality, 0, 2);
        this.fireCount  = q == 0 ? 7  : q == 1 ? 11 : 14;
        this.smokeCount = q == 0 ? 14 : q == 1 ? 20 : 26;
        this.dustCount  = q == 0 ? 5  : q == 1 ? 7  : 9;
        this.sparkCount = q == 0 ? 14 : q == 1 ? 22 : 30;
        this.emberCount = q == 0 ? 6  : q == 1 ? 10 : 14;

        // The float seed is scaled by 1_000_003 before truncation to long, so nearby fractional
        // seeds still produce different streams. It is then XORed with a fixed constant.
        Random rnd = new Random(((long) (seed * 1_000_003f)) ^ 0x5DEECE66DL);
        // One scratch vector is reused by every sphereDir call in the constructor.
        float[] d = new float[3];

        this.fire = new float[fireCount * 10];
        for (int i = 0; i < fireCount; i++) {
            int o = i * 10;
            sphereDir(rnd, d);
            float r0 = 0.1f + rnd.nextFloat() * 0.45f;
            // Start offsets lie within radius r0 along a random direction. The vertical part is
            // squashed to 0.8 and lifted 0.1, so the fireball starts slightly above centre.
            fire[o] = d[0] * r0; fire[o + 1] = d[1] * r0 * 0.8f + 0.1f; fire[o + 2] = d[2] * r0;
            float sp = 2.4f + rnd.nextFloat() * 3.6f;       // 初速强→减速扩张
            fire[o + 3] = d[0] * sp; fire[o + 4] = 1.3f + d[1] * sp * 0.45f + rnd.nextFloat() * 1.4f; fire[o + 5] = d[2] * sp;
            fire[o + 6] = 0.45f + rnd.nextFloat() * 0.7f;   // rad
            fire[o + 7] = 0.68f + rnd.nextFloat() * 0.62f;  // life
            fire[o + 8] = rnd.nextFloat() * TAU;            // phase
            fire[o + 9] = (rnd.nextFloat() - 0.5f) * 2.4f;  // spin
        }

        this.smoke = new float[smokeCount * 10]; this.smokeShade = new float[smokeCount];
        for (int i = 0; i < smokeCount; i++) {
            int o = i * 10;
            sphereDir(rnd, d);
            float r0 = 0.25f + rnd.nextFloat() * 0.95f;
            smoke[o] = d[0] * r0; smoke[o + 1] = d[1] * r0 * 0.75f + 0.25f; smoke[o + 2] = d[2] * r0;
            float sp = 1.0f + rnd.nextFloat() * 2.6f;       // 很快减速→之后慢漂移+浮起
            // Smoke gets a base upward speed plus extra lift only for upward-pointing directions
            // (d[1] > 0). The upper half of the puff cloud therefore rises faster.
            smoke[o + 3] = d[0] * sp; smoke[o + 4] = 0.45f + d[1] * sp * 0.35f + rnd.nextFloat() * 1.05f + Math.max(0f, d[1]) * 1.6f;
            smoke[o + 5] = d[2] * sp;
            smoke[o + 6] = 0.70f + rnd.nextFloat() * 0.90f;   // rad
            smoke[o + 7] = 0.75f + rnd.nextFloat() * 0.55f;   // life
            smoke[o + 8] = rnd.nextFloat() * TAU;             // phase
            smoke[o + 9] = (rnd.nextFloat() - 0.5f) * 1.1f;   // spin
            smokeShade[i] = 0.78f + rnd.nextFloat() * 0.44f;   // shade
        }

        this.dust = new float[dustCount * 10];
        for (int i = 0; i < dustCount; i++) {
            int o = i * 10;
            double theta = rnd.nextDouble() * Math.PI * 2.0;
            float dx = (float) Math.cos(theta), dz = (float) Math.sin(theta);
            float r0 = 0.15f + rnd.nextFloat() * 0.4f;
            // Dust starts 0.1 below centre and spreads in a horizontal ring. Its direction comes
            // from a single angle, not sphereDir.
            dust[o] = dx * r0; dust[o + 1] = -0.1f; dust[o + 2] = dz * r0;
            float sp = 2.6f + rnd.nextFloat() * 3.4f;
            dust[o + 3] = dx * sp; dust[o + 4] = 0.15f + rnd.nextFloat() * 0.25f; dust[o + 5] = dz * sp;
            dust[o + 6] = 0.65f + rnd.nextFloat() * 0.75f;   // rad
            dust[o + 7] = 0.75f + rnd.nextFloat() * 0.5f;    // life
            dust[o + 8] = rnd.nextFloat() * TAU;             // phase
            dust[o + 9] = (rnd.nextFloat() - 0.5f) * 0.6f;   // spinRate
        }

        this.spark = new float[sparkCount * 10];
        for (int i = 0; i < sparkCount; i++) {
            int o = i * 10;
            sphereDir(rnd, d);
            // Sparks start exactly at the centre. The 2.8 added to vertical speed biases them
            // upward before gravity pulls them down.
            spark[o] = 0f; spark[o + 1] = 0f; spark[o + 2] = 0f;
            float sp = 5.0f + rnd.nextFloat() * 9.0f;
            spark[o + 3] = d[0] * sp; spark[o + 4] = 2.8f + d[1] * sp * 0.85f; spark[o + 5] = d[2] * sp;
            spark[o + 6] = 0.14f + rnd.nextFloat() * 0.30f;   // 半长
            spark[o + 7] = 0.45f + rnd.nextFloat() * 0.85f;   // life
            spark[o + 8] = rnd.nextFloat() * TAU;             // phase
            spark[o + 9] = 0f;                                // spin
        }

        this.ember = new float[emberCount * 10];
        for (int i = 0; i < emberCount; i++) {
            int o = i * 10;
            sphereDir(rnd, d);
            // Embers start on a sphere of radius 0.35 around a point lifted 0.2. Their vertical
            // velocity ignores direction and is always positive.
            ember[o] = d[0] * 0.35f; ember[o + 1] = 0.2f + d[1] * 0.35f; ember[o + 2] = d[2] * 0.35f;
            float sp = 0.8f + rnd.nextFloat() * 2.2f;
            ember[o + 3] = d[0] * sp; ember[o + 4] = 0.6f + rnd.nextFloat() * 1.4f; ember[o + 5] = d[2] * sp;
            ember[o + 6] = 0.05f + rnd.nextFloat() * 0.07f;   // rad
            ember[o + 7] = 0.55f + rnd.nextFloat() * 0.85f;   // life
            ember[o + 8] = rnd.nextFloat() * TAU;             // phase
            ember[o + 9] = 0f;                                // spin
        }
    }

    // ── 合并 / 查询 ──────────────────────────────────────────────
    public boolean near(double x, double y, double z, double radius) {
        double dx = x - cx, dy = y - cy, dz = z - cz;
        // Compares squared distances, so no square root is taken. radius is assumed non-negative.
        return dx * dx + dy * dy + dz * dz <= radius * radius;
    }

    public void reinforce(float extra) {
        // Adds 35% of extra and caps at 1.6. For example, power 1.0 with extra 1.0 gives 1.35, and
        // a second call hits the cap 1.6.
        this.power = Math.min(1.6f, this.power + extra * 0.35f);
    }

    /**
     * Elapsed seconds. For example, startMs 1000 and nowMs 1500 give 0.5. It is negative when
     * nowMs precedes startMs.
     */
    public float age(long nowMs) { return (nowMs - startMs) / 1000f; }

    /**
     * Strictly greater, so at exactly 2.9 s the effect is still alive.
     */
    public boolean dead(long nowMs) { return age(nowMs) > TOTAL_LIFE; }

    // ── 烟 / 尘 / 火焰核 ────────────────────────────
    public int emitSmoke(BufferBuilder b, Matrix4f m, long nowMs,
                          float rgtX, float rgtY, float rgtZ,
                          float upX, float upY, float upZ) {
        float t = age(nowMs);
        // Negative age (delayed start) and expired age both emit nothing and return 0 vertices.
        if (t < 0f || t > TOTAL_LIFE) return 0;
        int before = 0;

        // 尘环：从地面向外铺开
        if (t < DUST_LIFE) {
            // The whole dust pass is skipped once t reaches DUST_LIFE, in addition to each
            // particle's own life check.
            for (int i = 0; i < dustCount; i++) {
                int o = i * 10;
                float life = DUST_LIFE * dust[o + 7];
                if (t > life) continue;
                float tt = t / life;
                // damp gives displacement per unit of initial velocity. At t = 0.5, k = 2.4, it is
                // (1 − e^−1.2)/2.4 ≈ 0.29, and it never exceeds 1/2.4 ≈ 0.42.
                float travel = damp(t, 2.4f);
                float px = cx + dust[o] + dust[o + 3] * travel;
                float py = cy + dust[o + 1] + dust[o + 4] * travel;
                float pz = cz + dust[o + 2] + dust[o + 5] * travel;
                // Radius grows linearly with normalised age tt, from 0.85× to 2.95× the stored
                // size, scaled by power.
                float rad = dust[o + 6] * (0.85f + 2.1f * tt) * power;
                float a = 0.30f * fadeIn(t, 0.06f) * (1f - tt) * (1f - tt);
                float k = 1f - 0.18f * tt;  // 轻微变暗
                rotBasis(rgtX, rgtY, rgtZ, upX, upY, upZ, dust[o + 8] + dust[o + 9] * t);
                before += puff(b, m, px, py, pz, 0.44f * k, 0.40f * k, 0.34f * k, a, rad, 0.42f);
            }
        }

        // 烟团：后段缓慢扩散、淡出——alpha 按 fade×√fade 衰减
        for (int i = 0; i < smokeCount; i++) {
            // All smoke particles run for up to SMOKE_LIFE times their factor. The TOTAL_LIFE
            // check above still stops everything at 2.9 s.
            int o = i * 10;
            float life = SMOKE_LIFE * smoke[o + 7];
            if (t > life) continue;
            float tt = t / life;
            float travel = damp(t, 1.25f);
            float sway = 0.24f * t * power;
            // Sideways sway amplitude grows linearly with time and power. X and Z use different
            // frequencies and phases, so the drift is not a straight line.
            float px = cx + smoke[o] + smoke[o + 3] * travel + Mth.m_14031_(t * 2.3f + smoke[o + 8]) * sway;
            float py = cy + smoke[o + 1] + smoke[o + 4] * travel + 0.6f * t * power;
            float pz = cz + smoke[o + 2] + smoke[o + 5] * travel + Mth.m_14089_(t * 2.1f + smoke[o + 8] * 1.7f) * sway;
            float rad = smoke[o + 6] * (0.80f + 2.1f * tt) * power;
            // Warmth falls from 1 to 0 over the first 0.85 s and is then squared. For example, t =
            // 0.425 gives 0.5, which becomes 0.25.
            float warm = Mth.m_14036_(1f - t / 0.85f, 0f, 1f);     // 前段留一点余烬暖意
            warm = warm * warm;
            float brighten = 1f + 0.22f * tt;                    // 随寿命略提亮
            float sh = smokeShade[i];
            float cr = (0.22f + 0.32f * warm) * brighten * sh;
            float cg = (0.21f + 0.18f * warm) * brighten * sh;
            float cb = (0.20f + 0.06f * warm) * brighten * sh;
            float fade = 1f - tt;
            // With fade = 1 − tt, alpha falls as fade^1.5. At tt = 0.75 it is 0.68 × 0.25 × 0.5 ≈
            // 0.085, once the 0.1 s fade-in is done.
            float a = 0.68f * fadeIn(t, 0.10f) * fade * (float) Math.sqrt(fade);
            rotBasis(rgtX, rgtY, rgtZ, upX, upY, upZ, smoke[o + 8] + smoke[o + 9] * t);
            // The flatten factor scales only the rotated up axis. Older smoke quads are therefore
            // stretched up to 1.3× along it.
            before += puff(b, m, px, py, pz, cr, cg, cb, a, rad, 1f + 0.3f * tt);
        }

        // 火焰核：早段 bright→亮橙→暗红余烬
        for (int i = 0; i < fireCount; i++) {
            // Fire quads are emitted after smoke and dust in the same buffer, so they follow them
            // in vertex order.
            int o = i * 10;
            float life = FIRE_LIFE * fire[o + 7];
            if (t > life) continue;
            float tt = t / life;
            float travel = damp(t, 2.4f);
            float px = cx + fire[o] + fire[o + 3] * travel;
            float py = cy + fire[o + 1] + fire[o + 4] * travel;
            float pz = cz + fire[o + 2] + fire[o + 5] * travel;
            // The size curve reaches its maximum at half of the particle's life. For example, tt =
            // 0.125 gives sqrt(0.25) = 0.5.
            float grow = (float) Math.sqrt(Mth.m_14036_(tt * 2f, 0f, 1f));
            float rad = fire[o + 6] * (0.55f + 1.3f * grow) * power;
            float cr, cg, cb;
            // Three linear colour segments split at tt 0.32 and 0.68. For example, tt = 0.5 gives
            // k = 0.5 and colour (0.975, 0.51, 0.12).
            if (tt < 0.32f) {                       // bright → 亮橙
                float k = tt / 0.32f;
                cr = 1f; cg = 0.95f - 0.26f * k; cb = 0.80f - 0.62f * k;
            } else if (tt < 0.68f) {                // 亮橙 → 深橙红
                float k = (tt - 0.32f) / 0.36f;
                cr = 1f - 0.05f * k; cg = 0.69f - 0.36f * k; cb = 0.18f - 0.12f * k;
            } else {                                // 深橙红 → 暗红余烬
                float k = (tt - 0.68f) / 0.32f;
                cr = 0.95f - 0.66f * k; cg = 0.33f - 0.27f * k; cb = 0.06f - 0.04f * k;
            }
            // Alpha is 0.72 at birth and reaches 0 at tt = 1, falling slightly faster than linear.
            float a = 0.72f * (1f - tt) * (1f - 0.3f * tt);
            // A small per-particle offset derived from the phase is added to red and 0.6× to
            // green. The results are clamped back into 0..1.
            float tint = Mth.m_14031_(fire[o + 8]) * 0.05f;
            cr = Mth.m_14036_(cr + tint, 0f, 1f); cg = Mth.m_14036_(cg + tint * 0.6f, 0f, 1f);
            rotBasis(rgtX, rgtY, rgtZ, upX, upY, upZ, fire[o + 8] + fire[o + 9] * t);
            before += puff(b, m, px, py, pz, cr, cg, cb, a, rad, 1f);
        }
        return before;
    }

    // ── 光 / 碎片（高光贴片 + 线段火星）──────
    public int emitGlow(BufferBuilder b, Matrix4f m, long nowMs,
                         float rgtX, float rgtY, float rgtZ,
                         float upX, float upY, float upZ,
                         float lookX, float lookY, float lookZ) {
        float t = age(nowMs);
        if (t < 0f || t > TOTAL_LIFE) return 0;
        int before = 0;

        // 中心白闪：极短，炽白，迅速扩大并淡出
        if (t < FLASH_LIFE) {
            // The flash needs no particle array. It is drawn at the centre with an unrotated
            // basis. At tt = 0.5, rad = 1.545 × power and alpha ≈ 0.21.
            float tt = t / FLASH_LIFE;
            float rad = (0.72f + 1.65f * tt) * power;
            float a = (1f - tt) * (1f - tt) * 0.85f;
            rotBasis(rgtX, rgtY, rgtZ, upX, upY, upZ, 0f);
            before += puff(b, m, cx, cy, cz, 1f, 0.96f, 0.84f, a, rad, 1f);
        }

        // 火焰核发辉（轻量：只取一半粒子、弱系数）
        for (int i = 0; i < fireCount; i += 2) {
            // Stepping by 2 uses even indices only. For example, 14 fire particles give 7 glow
            // quads. The motion matches emitSmoke's fire, so glow stays aligned with each flame.
            int o = i * 10;
            float life = FIRE_LIFE * fire[o + 7];
            if (t > life) continue;
            float tt = t / life;
            float travel = damp(t, 2.4f);
            float px = cx + fire[o] + fire[o + 3] * travel;
            float py = cy + fire[o + 1] + fire[o + 4] * travel;
            float pz = cz + fire[o + 2] + fire[o + 5] * travel;
            float grow = (float) Math.sqrt(Mth.m_14036_(tt * 2f, 0f, 1f));
            float rad = fire[o + 6] * (0.55f + 1.3f * grow) * power * 0.62f;
            float a = 0.22f * (1f - tt) * (1f - tt);   // 弱系数——叠加出"核心最亮"
            rotBasis(rgtX, rgtY, rgtZ, upX, upY, upZ, fire[o + 8] + fire[o + 9] * t);
            before += puff(b, m, px, py, pz, 1f, 0.62f, 0.24f, a, rad, 1f);
        }

        // Sparks and embers receive the already computed age, not nowMs. They add their vertex
        // counts to the same total.
        before += emitSparks(b, m, t, lookX, lookY, lookZ);
        before += emitEmbers(b, m, t, rgtX, rgtY, rgtZ, upX, upY, upZ);
        return before;
    }

    /**
     * Sparks are oriented by velocity and view direction instead of rotBasis, so they do not touch
     * RB.
     */
    private int emitSparks(BufferBuilder b, Matrix4f m, float t, float lookX, float lookY, float lookZ) {
        int before = 0;
        for (int i = 0; i < sparkCount; i++) {
            int o = i * 10;
            float life = SPARK_LIFE * spark[o + 7];
            if (t > life) continue;
            float tt = t / life;
            // 线性下落（-重力·t），被重力拉弯成抛物线
            float vx = spark[o + 3], vy = spark[o + 4] - GRAVITY * t, vz = spark[o + 5];
            float px = cx + spark[o] + vx * t;
            // This is closed-form ballistic motion. For example, vy0 = 5 at t = 0.4 gives 2 − 1.2
            // = 0.8 above the start, with velocity now −1, so the spark is falling.
            float py = cy + spark[o + 1] + spark[o + 4] * t - 0.5f * GRAVITY * t * t;
            float pz = cz + spark[o + 2] + vz * t;

            // 线方向沿瞬时速度，拉伸成火星条——让火星看起来是"在飞"
            float len = (float) Math.sqrt(vx * vx + vy * vy + vz * vz);
            // A spark at the top of its arc, with zero speed, has no direction and is skipped for
            // that frame.
            if (len < 1e-4f) continue;
            float dx = vx / len, dy = vy / len, dz = vz / len;
            // The width axis is the cross product of the flight direction and the look vector. The
            // strip is therefore perpendicular to both its motion and the view.
            float sx = dy * lookZ - dz * lookY;
            float sy = dz * lookX - dx * lookZ;
            float sz = dx * lookY - dy * lookX;
            float sl = (float) Math.sqrt(sx * sx + sy * sy + sz * sz);
            // When flight direction is parallel to the look vector the cross product vanishes.
            // World X is then used as the width axis.
            if (sl < 1e-4f) { sx = 1f; sy = 0f; sz = 0f; }
            else { sx /= sl; sy /= sl; sz /= sl; }

            float halfLen = spark[o + 6] * (1f - 0.75f * tt) * power;   // 后段变短
            float halfW = (0.026f + 0.030f * (1f - tt)) * power;
            // 亮黄 → 橙红；轻微闪烁
            float cr = 1.0f;
            float cg = 0.88f - 0.52f * tt;
            float cb = 0.58f - 0.48f * tt;
            // The fast per-particle oscillation keeps flicker between 0.44 and 1.0, so a spark
            // never fully vanishes from it.
            float flick = 0.72f + 0.28f * Mth.m_14031_(t * 41f + spark[o + 8]);
            float a = (1f - tt) * (float) Math.sqrt(1f - tt) * 0.95f * flick;

            float ax = dx * halfLen, ay = dy * halfLen, az = dz * halfLen;
            float bx = sx * halfW, by = sy * halfW, bz = sz * halfW;
            // The quad spans ±halfLen along flight and ±halfW across it. Six vertices are counted,
            // the same as puff.
            FxSprites.quad(b, m, px, py, pz, ax, ay, az, bx, by, bz, cr, cg, cb, a);
            before += 6;
        }
        return before;
    }

    /**
     * Emberss drift linearly with an added wobble rather than the damped motion used by fire and
     * smoke.
     */
    private int emitEmbers(BufferBuilder b, Matrix4f m, float t,
                            float rgtX, float rgtY, float rgtZ,
                            float upX, float upY, float upZ) {
        int before = 0;
        for (int i = 0; i < emberCount; i++) {
            int o = i * 10;
            float life = EMBER_LIFE * ember[o + 7];
            if (t > life) continue;
            float tt = t / life;
            float ph = ember[o + 8];
            // Wobble amplitude is a fixed 0.35, unlike smoke sway, which grows with time and
            // power.
            float px = cx + ember[o] + ember[o + 3] * t + 0.35f * Mth.m_14031_(t * 1.7f + ph);
            float py = cy + ember[o + 1] + ember[o + 4] * t * 0.75f + 0.22f * t;   // 缓慢上飘
            float pz = cz + ember[o + 2] + ember[o + 5] * t + 0.35f * Mth.m_14089_(t * 1.5f + ph * 1.3f);
            float rad = ember[o + 6] * (1f - 0.45f * tt) * power;
            // The absolute value keeps flicker in 0.4..1.0, pulsing twice per period of the
            // oscillation.
            float flick = 0.40f + 0.60f * Math.abs(Mth.m_14031_(t * 9.5f + ph));
            float a = flick * (1f - tt) * 0.85f;
            rotBasis(rgtX, rgtY, rgtZ, upX, upY, upZ, ph + t * 1.3f);
            before += puff(b, m, px, py, pz, 1f, 0.44f, 0.11f, a, rad, 1f);
        }
        return before;
    }

    // ── 通用 puff 发射（2 三角）──
    private static int puff(BufferBuilder b, Matrix4f m, float px, float py, float pz,
                             float cr, float cg, float cb, float a, float rad, float flatten) {
        // This reads RB, which the preceding rotBasis call filled. Calling puff without a fresh
        // rotBasis reuses the previous particle's rotation.
        FxSprites.quad(b, m, px, py, pz,
                RB[0] * rad,             RB[1] * rad,             RB[2] * rad,
                RB[3] * flatten * rad,   RB[4] * flatten * rad,   RB[5] * flatten * rad,
                cr, cg, cb, a);
        // The fixed return of 6 is what every emit method sums into its vertex count.
        return 6;
    }

    /**
     * 把 right/up 基向量在其平面内旋转 ang 弧度，结果写入 RB：
     *  ang=0 → right=(rx,ry,rz), up=(ux,uy,uz)
     */
    private static void rotBasis(float rx, float ry, float rz,
                                  float ux, float uy, float uz, float ang) {
        // c and s are taken from the Mth helpers at ang. The two rows are rotated copies of right
        // and up, each mixing in the other axis, so they stay perpendicular if the inputs are.
        float c = Mth.m_14089_(ang), s = Mth.m_14031_(ang);
        RB[0] = rx * c + ux * s; RB[1] = ry * c + uy * s; RB[2] = rz * c + uz * s;
        RB[3] = -rx * s + ux * c; RB[4] = -ry * s + uy * c; RB[5] = -rz * s + uz * c;
    }
    /** [rotright(3) | rotup(3)]，供 puff 读。 */
    private static final float[] RB = new float[6];

    // ── 公用数学 ──
    /** 指数阻尼积分 (1-e^(-k·t))/k：位移先快后缓。 */
    private static float damp(float t, float k) { return (1f - (float) Math.exp(-k * t)) / k; }
    /** 前 dur 秒从 0 线性爬到 1。 */
    private static float fadeIn(float t, float dur) { return Mth.m_14036_(t / dur, 0f, 1f); }

    /**
     * Picks u uniformly in [−1, 1] as height and an angle around the vertical axis. This gives
     * directions uniform over the unit sphere.
     */
    private static void sphereDir(Random rnd, float[] out) {
        double theta = rnd.nextDouble() * Math.PI * 2.0;
        double u = rnd.nextDouble() * 2.0 - 1.0;
        // max(0, …) keeps the square root argument from going negative through rounding when u is
        // near ±1.
        double s = Math.sqrt(Math.max(0, 1.0 - u * u));
        out[0] = (float) (s * Math.cos(theta));
        out[1] = (float) u;
        out[2] = (float) (s * Math.sin(theta));
    }
}
