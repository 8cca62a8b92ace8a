/*
 * Describes one smoke or fire puff as a pure function of its age. A factory fixes the kind and
 * either a directional launch (ofDirectional) or a ring placement (ofRing). Callers then ask
 * positionAt, radiusFromDecay, angleAt and lightAt for a given age. positionAt leaves the decay in
 * out[3], and radiusFromDecay takes it instead of recomputing the exponential, so those two calls
 * go in that order with the same age. The kind also decides buoyancy, the extra swell over the
 * lifetime and colour tweaks, and nothing changes after construction.
 */
package cn.ixvemex.generated.swarmdrones.client.fx.nuke;

import net.minecraft.util.Mth;

/**
 * 蘑菇云里的一团烟——各类烟团共用的不可变积分器：
 * 出生位置 + 阻力位移 + 呼吸扰动，构造时定 kind。
 */
public final class NukeSmoke {

    // 烟团种类
    public static final int KIND_FIRE = 0;
    /**
     * The kind decides which field set positionAt reads: KIND_CAP and KIND_SKIRT read the ring
     * fields, every other value reads the directional ones. The factory must match the kind,
     * otherwise the set that factory zeroed is the one read.
     */
    public static final int KIND_STEM = 1;
    public static final int KIND_CAP = 2;
    public static final int KIND_SKIRT = 3;
    /** 地面扬起的尘土，颜色偏暖偏黄。 */
    public static final int KIND_DUST = 4;
    /**
     * 柄上飘起的烟团：走方向模式，不受浮力与半径缓胀影响。
     */
    public static final int KIND_PUFF = 5;

    // === 节奏常量 ====================================================
    public static final float DRAG_K = 1.6F;
    /**
     * Precomputed so dirPosition multiplies instead of dividing. Directional travel approaches
     * speed × DRAG_INV, which is 5 blocks at speed 8.
     */
    private static final float DRAG_INV = 1.0F / DRAG_K;
    private static final float RING_K = 1.1F;
    private static final float TURB_AMP = 0.6F;
    /**
     * 0.40 cycles per unit of age gives the ring's breathing a period of 2.5.
     */
    private static final float BREATH_HZ = 0.40F;
    private static final float BREATH_AMP = 1.50F;
    private static final float TWO_PI = 6.2831855F;
    /** 竖直方向上浮速率（格/秒） */
    private static final float BUOYANCY = 0.18F;

    /**
     * spawnAt and life share the time base of t in ageAt. life also divides age in radiusFromDecay
     * and in lightAt's fire path.
     */
    private final float spawnAt;
    private final float life;
    private final int kind;

    // 出生
    private final float originX;
    private final float originY;
    private final float originZ;

    // 方向模式（非 cap / skirt）：出生沿 (dx,dy,dz) 射出并按 drag 衰减
    private final float dirX;
    private final float dirY;
    private final float dirZ;
    /**
     * speed and rise are read only in directional mode, and ofRing leaves them at zero.
     */
    private final float speed;
    private final float rise;

    // 圆盘模式（cap / skirt）：出生落在 (cosT, sinT) ring 上，辐射 drag
    private final float ringR;
    private final float ringR0;
    private final float ringTop;
    /**
     * cosT and sinT are computed once in ofRing, so position calls avoid the trig.
     */
    private final float cosT;
    private final float sinT;

    // 渲染
    private final float r0;
    private final float r1;
    private final float alpha0;
    /** 基准明暗，决定光照的亮度锚。 */
    private final float shade;
    /**
     * phase offsets every sine term, so puffs with different phases do not wobble in step.
     */
    private final float phase;
    private final float hash;
    /**
     * hash and cell are stored only to be returned by their getters.
     */
    private final int cell;
    private final float spin;
    private final float angle0;

    private NukeSmoke(int kind, float spawnAt, float life,
                      float originX, float originY, float originZ,
                      float dirX, float dirY, float dirZ, float speed, float rise,
                      float ringR, float ringR0, float ringTop,
                      float cosT, float sinT,
                      float r0, float r1, float alpha0,
                      float shade,
                      float phase, float hash, int cell, float spin, float angle0) {
        this.kind = kind;
        this.spawnAt = spawnAt;
        this.life = life;
        this.originX = originX;
        this.originY = originY;
        this.originZ = originZ;
        this.dirX = dirX;
        this.dirY = dirY;
        this.dirZ = dirZ;
        this.speed = speed;
        this.rise = rise;
        this.ringR = ringR;
        this.ringR0 = ringR0;
        this.ringTop = ringTop;
        this.cosT = cosT;
        this.sinT = sinT;
        this.r0 = r0;
        this.r1 = r1;
        this.alpha0 = alpha0;
        this.shade = shade;
        this.phase = phase;
        this.hash = hash;
        this.cell = cell;
        this.spin = spin;
        this.angle0 = angle0;
    }

    /** 构造方向模式实例：dir 为出射方向，speed 为初速，rise 为上升系数。 */
    public static NukeSmoke ofDirectional(int kind, float spawnAt, float life,
                                          float originX, float originY, float originZ,
                                          float dirX, float dirY, float dirZ, float speed, float rise,
                                          float r0, float r1, float alpha0, float shade,
                                          float phase, float hash, int cell, float spin, float angle0) {
        return new NukeSmoke(kind, spawnAt, life, originX, originY, originZ,
                dirX, dirY, dirZ, speed, rise,
                0.0F, 0.0F, 0.0F, 0.0F, 0.0F,
                r0, r1, alpha0, shade,
                phase, hash, cell, spin, angle0);
    }

    /** 构造圆盘模式实例（cap / skirt）：theta 为方位角，半径从 ringR0 长到 ringR，ringTop 为升高量。 */
    public static NukeSmoke ofRing(int kind, float spawnAt, float life,
                                   float originX, float originY, float originZ,
                                   float theta, float ringR, float ringR0, float ringTop,
                                   float r0, float r1, float alpha0, float shade,
                                   float phase, float hash, int cell, float spin, float angle0) {
        return new NukeSmoke(kind, spawnAt, life, originX, originY, originZ,
                0.0F, 0.0F, 0.0F, 0.0F, 0.0F,
                ringR, ringR0, ringTop,
                Mth.m_14089_(theta), Mth.m_14031_(theta),
                r0, r1, alpha0, shade,
                phase, hash, cell, spin, angle0);
    }

    public float life() {
        return life;
    }

    public float hash() {
        return hash;
    }

    public int cell() {
        return cell;
    }

    public float alpha0() {
        return alpha0;
    }

    /** 距出生的时长；小于 0 表示尚未出生。 */
    public float ageAt(float t) {
        return t - spawnAt;
    }

    /**
     * writes (x, y, z, decay) into out[]——decay = exp(-k × age)（方向模式 k = DRAG_K，圆盘模式 k = RING_K），
     * 可交给 {@link #radiusFromDecay} 复用，省一遍 exp。
     */
    public void positionAt(float age, float[] out) {
        if (kind == KIND_CAP || kind == KIND_SKIRT) {
            ringPosition(age, out);
        } else {
            dirPosition(age, out);
        }
        // stem / cap / skirt 整体上浮；fire / dust / puff 不带浮力
        if (kind == KIND_STEM || kind == KIND_CAP || kind == KIND_SKIRT) {
            // For a skirt this rise combines with its sinking into a net drift of 0.18 − 0.90 =
            // −0.72 per unit of age, before ringTop growth and turbulence.
            out[1] += BUOYANCY * age;
        }
    }

    private void dirPosition(float age, float[] out) {
        // With speed 8 at age 1, decay ≈ 0.202 and travel ≈ 0.499, so the puff has moved about 4
        // of its 5-block limit along dir.
        float decay = (float) Math.exp(-DRAG_K * age);
        float travel = (1.0F - decay) * DRAG_INV;
        // 前 4.2 秒按 rise 平方加速上升，之后以 1.2 格/秒匀速上升
        float sat = Math.min(age, 4.2F);
        // For example, rise 0.5 at age 6 gives 0.5 × 4.2² × 0.6 ≈ 5.29 plus 1.8 × 1.2 = 2.16,
        // about 7.45 blocks of lift.
        float lift = rise * (sat * sat * 0.6F) + (age - sat) * 1.2F;
        float x = originX + dirX * speed * travel;
        float y = originY + dirY * speed * travel + lift;
        float z = originZ + dirZ * speed * travel;
        // 湍流：sin 扰动——别读得硬
        x += TURB_AMP * Mth.m_14031_(age * 1.7F + phase);
        y += TURB_AMP * Mth.m_14031_(age * 1.3F + phase * 1.7F);
        z += TURB_AMP * Mth.m_14089_(age * 1.9F + phase);
        out[0] = x;
        out[1] = y;
        out[2] = z;
        out[3] = decay;
    }

    private void ringPosition(float age, float[] out) {
        // Uses RING_K, so a ring puff's decay falls more slowly than a directional one's, and
        // radiusFromDecay also grows it more slowly.
        float decay = (float) Math.exp(-RING_K * age);
        // grow is 0 at birth and only approaches 1, so ringTop is reached only in the limit. The
        // birth radius is ringR0 plus the breath term at the phase offset, up to ±1.5.
        float grow = 1.0F - decay;
        // 环半径：从 ringR0 长到 ringR
        float radius = ringR0 + (ringR - ringR0) * grow;
        // 慢呼吸：半径 ±1.5 格正弦摆——活的烟，不是散开的环
        radius += BREATH_AMP * Mth.m_14031_(age * TWO_PI * BREATH_HZ + phase);
        // 环顶随 grow 升高；skirt 整体下沉
        float y = originY + ringTop * grow;
        if (kind == KIND_SKIRT) {
            // Sinks 0.90 per unit of age with no limit, unlike the ring growth, which saturates.
            y -= 0.90F * age;
        }
        float x = originX + cosT * radius;
        float z = originZ + sinT * radius;
        x += TURB_AMP * Mth.m_14031_(age * 1.7F + phase);
        y += TURB_AMP * Mth.m_14031_(age * 1.3F + phase * 1.7F);
        z += TURB_AMP * Mth.m_14089_(age * 1.9F + phase);
        out[0] = x;
        out[1] = y;
        out[2] = z;
        out[3] = decay;
    }

    /** 由 decay 算半径；stem / cap / skirt 在整个寿命内再缓胀 10%。 */
    public float radiusFromDecay(float decay, float age) {
        // Takes the decay from positionAt. With r0 = 2, r1 = 6 and decay 0.5 the radius is 4, and
        // a stem at half its life scales that by 1.05 to 4.2.
        float r = r0 + (r1 - r0) * (1.0F - decay);
        if (kind == KIND_STEM || kind == KIND_CAP || kind == KIND_SKIRT) {
            r *= 1.0F + 0.1F * age / life;
        }
        return r;
    }

    /** 贴图自转角，随年龄匀速增加。 */
    public float angleAt(float age) {
        return angle0 + spin * age;
    }

    /** 把颜色写进 {@code out[0..2]}：火焰按寿命取色阶，其余按相对高度、距离与年龄手算。 */
    public void lightAt(float age, float dist, float relY, float capTop, float[] out) {
        if (kind == KIND_FIRE) {
            // Fire ignores dist, relY and capTop and picks a fixed colour band from age as a
            // fraction of life.
            fireColor(age / life, out);
            return;
        }
        // 越高越亮：相对冠顶的高度比例抬高日照
        float t = Mth.m_14036_(relY / Math.max(1.0F, capTop), 0.0F, 1.0F);
        // sun runs from 0.88 at the base to 1.10 at the cap top.
        float sun = 0.88F + 0.22F * t;
        // 冠底以下逐渐压暗
        float under = 0.16F * Mth.m_14036_(-(relY - capTop * 0.15F) / 35.0F,
                0.0F, 1.0F);
        // 亮度锚由 shade 决定
        float base = 0.83F + (this.shade - 0.34F) * 1.6F;
        // under is 0 above 15% of capTop and reaches its full 0.16 once relY is 35 below that
        // point. base is 0.83 for shade 0.34 and 1.086 for shade 0.5.
        float luma = Mth.m_14036_(base * sun - under, 0.0F, 1.0F);
        // 靠近中心且年轻的烟带火光暖色
        float warm = Mth.m_14036_(1.0F - dist / 22.0F, 0.0F, 1.0F) * Mth.m_14036_(1.0F - age / 9.0F, 0.0F, 1.0F);
        // warm fades linearly to 0 at distance 22 and at age 9. At dist 11 and age 4.5 it is 0.25,
        // adding about 0.14, 0.065 and 0.015 to red, green and blue.
        float r = luma + 0.55F * warm;
        float g = luma + 0.26F * warm;
        float b = luma + 0.06F * warm;
        if (kind == KIND_SKIRT) {
            // 地裙整体压暗一些
            r *= 0.92F;
            g *= 0.92F;
            b *= 0.92F;
        }
        if (kind == KIND_DUST) {
            // 尘土偏暖偏黄：红略增、蓝减少
            r *= 1.06F;
            g *= 1.0F;
            b *= 0.82F;
        }
        // The final bound comes after the skirt and dust scaling, so warmth added to a bright luma
        // still ends at 1.
        out[0] = Mth.m_14036_(r, 0.0F, 1.0F);
        out[1] = Mth.m_14036_(g, 0.0F, 1.0F);
        out[2] = Mth.m_14036_(b, 0.0F, 1.0F);
    }

    /** 火焰球五段色阶：白 → 焦黄 → 橙火 → 暗红 → 烟黑。 */
    private static void fireColor(float a, float[] out) {
        // Bands are checked in rising order. a = 0.4 falls in the third band and gives (1, 0.52,
        // 0.14), and anything from 0.80 upward, including ages past life, gets the last band.
        if (a < 0.10F) {
            out[0] = 1.0F;
            out[1] = 0.97F;
            out[2] = 0.90F;
        } else if (a < 0.30F) {
            out[0] = 1.0F;
            out[1] = 0.86F;
            out[2] = 0.45F;
        } else if (a < 0.55F) {
            out[0] = 1.0F;
            out[1] = 0.52F;
            out[2] = 0.14F;
        } else if (a < 0.80F) {
            out[0] = 0.72F;
            out[1] = 0.22F;
            out[2] = 0.06F;
        } else {
            out[0] = 0.35F;
            out[1] = 0.10F;
            out[2] = 0.04F;
        }
    }
}
