/*
 * Derives repeatable pseudo-random values from floats with no state between calls: hash gives
 * [0,1), and jitter maps a channel-offset seed to [-1,1).
 */
package cn.ixvemex.generated.swarmdrones.client.fx;

/**
 * 程序化粒子用的确定性伪噪声——以种子为唯一随机源。
 *
 * <p>只要种子不变，从这里按索引算出的"随机"量逐帧稳定、可复算。
 */
final class FxGeometry {

    private FxGeometry() {}

    /** 标量正弦哈希，返回 [0,1)。同一 x 恒得同值。 */
    static float hash(float x) {
        float s = (float) Math.sin(x * 12.9898F) * 43758.5453F;
        return s - (float) Math.floor(s);
    }

    /** 哈希映射到 [-1,1)，用于加扰动。 */
    static float jitter(float seed, float channel) {
        return hash(seed + channel * 7.13F) * 2.0F - 1.0F;
    }
}
