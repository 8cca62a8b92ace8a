/*
 * Turns accumulated trauma into a per-frame camera offset. Add calls raise a shared static trauma
 * level and an optional directional impulse. Each sample call decays both by the wall-clock time
 * since the previous sample, fades the shake in, and builds yaw, pitch and translation from five
 * separately seeded noise channels. All state is static, so clear resets it, and decay only
 * advances while sample keeps being called.
 */
package cn.ixvemex.generated.swarmdrones.client;

import cn.ixvemex.generated.swarmdrones.config.SwarmConfig;

import net.minecraft.Util;

/**
 * 基于「创伤（trauma）」的相机抖动：
 * <ul>
 *   <li>{@link #add(float)} 与带方向的 {@link #add(float, float, float)} 累加创伤量；</li>
 *   <li>创伤随时间指数衰减，抖动强度 = 创伤^1.5，因此重击明显、轻击仅是余韵；</li>
 *   <li>多频平滑噪声 → 俯仰 / 偏航 / 平移抖动；带方向的创伤额外附加一个快速衰减的冲量；</li>
 *   <li>总强度 = 创伤^1.5 × 淡入 × 配置强度。</li>
 * </ul>
 */
public final class CameraShake {
    public static final class Offset {
        public float dx, dy, dz, yaw, pitch;
    }

    /**
     * Reused by every sample call, so a returned Offset is overwritten by the next sample.
     */
    private static final Offset RESULT = new Offset();
    /** 创伤在 0..TRAUMA_CAP 之间，超过 1 表示重击的过冲。 */
    private static final float TRAUMA_CAP = 1.2f;
    /** 创伤指数衰减速率。 */
    private static final float TRAUMA_DECAY = 1.65f;
    /** 冲量指数衰减速率。 */
    private static final float IMPULSE_DECAY = 6.0f;

    private static float trauma;
    private static float attack;
    private static long lastMs = -1L;
    private static float impulse;
    private static float impX;
    private static float impY;

    private CameraShake() {}

    /** 无方向的创伤。 */
    public static void add(float amount) {
        add(amount, 0f, 0f);
    }

    /**
     * 带方向的创伤——会附加一个快速衰减的冲量，
     * 让相机朝该方向偏转，再随主抖动一起衰减。
     */
    public static void add(float amount, float dirX, float dirY) {
        if (amount <= 0f) return;
        trauma = Math.min(TRAUMA_CAP, trauma + amount);
        // Impulse is 40% of the hit, capped at 0.30: 0.5 gives 0.20, and 1.0 or more gives 0.30. A
        // weaker hit never replaces the direction of a stronger live impulse.
        float imp = Math.min(0.30f, amount * 0.40f);
        if (imp > impulse) {
            impulse = imp;
            impX = dirX;
            impY = dirY;
        }
    }

    public static void clear() {
        trauma = 0f;
        attack = 0f;
        impulse = 0f;
        lastMs = -1L;
    }

    /** 采样当前抖动偏移；抖动可忽略时返回 null。 */
    public static Offset sample() {
        long now = Util.m_137550_();
        // The first sample after clear uses dt 0. Gaps are capped at 0.25 s, so a long pause
        // decays by at most a quarter second's worth.
        float dt = lastMs < 0L ? 0f : Math.min(0.25f, (now - lastMs) / 1000f);
        lastMs = now;

        trauma *= (float) Math.exp(-TRAUMA_DECAY * dt);
        impulse *= (float) Math.exp(-IMPULSE_DECAY * dt);
        attack = Math.min(1f, attack + dt * 16f);  // ~60ms ramp-in

        // Below the threshold everything snaps to zero, including attack, so the next hit fades in
        // again from nothing.
        if (trauma < 0.004f) { trauma = 0f; attack = 0f; impulse = 0f; }
        float strength = SwarmConfig.cameraShakeStrength();
        if (trauma <= 0f || strength <= 0f) return null;

        // Example: trauma 1.0 gives 1.0 and trauma 0.25 gives 0.125 before attack and strength
        // scale it. On the first sample after clear, attack is still 0 because dt is 0, so that
        // sample returns null.
        float intensity = (float) Math.pow(trauma, 1.5) * attack * strength;
        if (intensity < 0.0002f) return null;
        double t = now / 1000.0;
        // 偏航/俯仰各有不同频率的 fbm。
        float yawN = fbm(t * 0.85, 17);
        float pitN = fbm(t * 0.78, 53);
        float dxN = fbm(t * 0.95, 91);
        float dyN = fbm(t * 0.88, 29);
        float dzN = fbm(t * 0.92, 67);

        // 冲量项只作用在俯仰/偏航上。
        RESULT.yaw = intensity * (4.2f * yawN + impulse * impX * 1.3f);
        RESULT.pitch = intensity * (3.0f * pitN + impulse * impY * 1.6f);
        RESULT.dx = intensity * 0.10f * dxN;
        RESULT.dy = intensity * 0.08f * dyN;
        RESULT.dz = intensity * 0.10f * dzN;
        return RESULT;
    }

    /** 双八度平滑 1D 噪声，[-1, 1]。 */
    private static float fbm(double t, int seed) {
        // The weights sum to 1, so the result stays in [-1, 1]. The second octave runs 13/5 as
        // fast as the first, with a shifted seed.
        return 0.68f * noise(t * 5.0, seed) + 0.32f * noise(t * 13.0, seed + 0x47);
    }

    /** 平滑值噪声：哈希点之间的 smoothstep 插值，输出 [-1, 1]。 */
    private static float noise(double t, int seed) {
        int i = (int) Math.floor(t);
        float f = (float) (t - i);
        float a = hash(i, seed);
        float b = hash(i + 1, seed);
        // Smoothstep has zero slope at f 0 and f 1, so segments join smoothly at integer points; f
        // 0.5 gives u 0.5.
        float u = f * f * (3f - 2f * f);
        return (a + (b - a) * u) * 2f - 1f;
    }

    /** 整数哈希 → [0, 1]。 */
    private static float hash(int x, int seed) {
        // Int multiplication wraps on overflow; the mixing only needs the same bits for the same
        // (x, seed).
        int h = x * 0x27D4EB2D + seed * 0x165667B1;
        h ^= h >>> 15;
        h *= 0x85EBCA6B;
        h ^= h >>> 13;
        h *= 0xC2B2AE35;
        h ^= h >>> 16;
        // The low 24 bits divided by 2^24−1 map to [0, 1], with all ones giving exactly 1.
        return (h & 0xffffff) / 16777215f;
    }
}
