/*
 * Deterministic random source with one state per instance. The float seed sets a 64-bit state, and
 * each next() advances that state by a fixed step and mixes it, so equal seeds replay equal
 * sequences.
 */
package cn.ixvemex.generated.swarmdrones.client.fx.nuke;

/**
 * 蘑菇云用的轻量确定性 RNG，每个实例独立种子。
 * 只用于渲染效果，不要拿它做逻辑判定。
 */
final class NukeRng {

    private long state;

    NukeRng(float seed) {
        state = Double.doubleToLongBits(seed) ^ 0x5deece66dL;
    }

    /** 返回 [0,1) 的浮点——splitmix64 混合后取高 24 位。 */
    float next() {
        state += 0x9e3779b97f4a7c15L;
        long z = state;
        z = (z ^ (z >>> 30)) * 0xbf58476d1ce4e5b9L;
        z = (z ^ (z >>> 27)) * 0x94d049bb133111ebL;
        z ^= (z >>> 31);
        // Keeps 24 bits and divides by 2^24, so results are multiples of 2^−24 from 0 up to just
        // below 1.
        return ((z >>> 40) & 0xFFFFFFL) / (float) 0x1000000L;
    }

    float range(float lo, float hi) {
        return lo + (hi - lo) * next();
    }

    /** 0..3 整数。 */
    int cell() {
        // next() × 4 stays below 4, giving 0 to 3, and the mask keeps that range.
        return (int) (next() * 4.0F) & 3;
    }
}
