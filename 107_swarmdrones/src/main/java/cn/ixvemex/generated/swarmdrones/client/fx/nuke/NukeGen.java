/*
 * Stateless helpers shared by the cloud generators: a distance-based budget factor, an
 * upward-leaning random direction, a piecewise height distribution and per-shell cap sizes. All
 * randomness comes from the NukeRng passed in.
 */
package cn.ixvemex.generated.swarmdrones.client.fx.nuke;

import net.minecraft.util.Mth;

/**
 * 共用的随机与几何原语——纯数学，不碰 GL：单位球方向、高度分布、冠层壳半径。
 */
final class NukeGen {

    /** 近景距离——镜头在这距离内才给满额度。 */
    static final float LOD_NEAR = 64.0F;

    private NukeGen() {
    }

    /** 远近折扣：越远越省。64 格内满额，到 280 后只留 15%。 */
    static float lodFactor(float distance) {
        // Four steps, not a ramp. Distance 100 gives 0.55, 200 gives 0.30, and exactly 280 already
        // gives 0.15.
        return distance < LOD_NEAR ? 1.0F : (distance < 160.0F ? 0.55F : (distance < 280.0F ? 0.30F : 0.15F));
    }

    /** 单位球面均匀方向 + 上抬偏置——出来的是单位向量，直接×速度就是出速率向量。 */
    static void unitUp(NukeRng rng, float upBias, float[] out) {
        float v = rng.range(-1.0F, 1.0F);
        float theta = rng.range(0.0F, 6.2832F);
        float ring = Mth.m_14116_(Math.max(0.0F, 1.0F - v * v));
        // upBias 0 leaves dy = v, the plain sphere, while upBias 1 forces dy = 1. With 0.5 the
        // lowest v = −1 maps to 0, so no direction points downward.
        float dy = v * (1.0F - upBias) + upBias;
        // 水平环 + 竖向拧一下，偏上但不至于全指天
        float inv = 1.0F / Math.max(0.0001F, Mth.m_14116_(ring * ring + dy * dy));
        out[0] = Mth.m_14089_(theta) * ring * inv;
        out[1] = dy * inv;
        out[2] = Mth.m_14031_(theta) * ring * inv;
    }

    /** 0..1 的高度分数：45% / 27% / 18% / 10% 分落四段，把出生点堆到茎与冠上。 */
    static float heightFraction(NukeRng rng) {
        float r = rng.next();
        if (r < 0.45F) {
            // The four pieces meet at 0.30, 0.55 and 0.78, so the mapping is continuous. For
            // example, r = 0.6 gives 0.30 + 0.25 × 0.15 / 0.27 ≈ 0.44.
            return 0.30F * (r / 0.45F);
        }
        if (r < 0.72F) {
            return 0.30F + 0.25F * ((r - 0.45F) / 0.27F);
        }
        if (r < 0.90F) {
            return 0.55F + 0.23F * ((r - 0.72F) / 0.18F);
        }
        return 0.78F + 0.22F * ((r - 0.90F) / 0.10F);
    }

    /** 冠层壳半径与相对顶高（0 / 1 / 2 三层）。 */
    static float shellRadius(int shell) {
        // Any shell index other than 0 or 1 gets shell 2's values, here and in shellHeight.
        return shell == 0 ? 0.82F : (shell == 1 ? 1.00F : 1.14F);
    }

    static float shellHeight(int shell) {
        return shell == 0 ? 1.0F : (shell == 1 ? 0.84F : 0.66F);
    }
}
