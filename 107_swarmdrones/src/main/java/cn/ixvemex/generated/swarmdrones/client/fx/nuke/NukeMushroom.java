/*
 * Builds a one-shot mushroom-cloud explosion effect: the constructor derives cloud sizes from
 * cloudHeight and fills fixed particle pools (fire, alpha smoke, block chunks, sparks) from one
 * seeded NukeRng, and nothing is spawned or freed afterwards. Each frame, beginFrame must run
 * first, because it stores the time and the detail, lodComp and endFade values that the emit
 * methods read. The emit methods then write quads into the caller's BufferBuilder, working out
 * each particle from its spawn time and current age. tick only counts ticks toward isDead. Alpha
 * smoke is copied into reusable per-frame arrays and drawn far to near.
 */
package cn.ixvemex.generated.swarmdrones.client.fx.nuke;

import cn.ixvemex.generated.swarmdrones.client.fx.FxSprites;
import cn.ixvemex.generated.swarmdrones.config.SwarmConfig;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.logging.LogUtils;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.state.BlockState;

import org.joml.Matrix4f;
import org.slf4j.Logger;

/**
 * 蘑菇云核爆 FX 实例。
 *
 * <p>构造时一次性生成全部粒子,之后每 tick 只推进寿命 [tick],每帧由 [beginFrame] 做 LOD 规划。
 *
 * <p>渲染分为以下几步:
 * <ol>
 *   <li>{@link #beginFrame}:逐帧 LOD 规划(detail / lodComp / endFade)。</li>
 *   <li>{@link #emitScorch}:地面焦痕。</li>
 *   <li>{@link #emitFireball}:火球核心 / 喷发火柱 / 冲击环。</li>
 *   <li>{@link #emitChunks}:使用方块贴图的飞溅碎块。</li>
 *   <li>{@link #emitSmokeAlpha}:柄体 / 伞盖 / 裙边 / 地爆 / 碎块烟,
 *       按到摄像机的距离 far→near 排序后输出。</li>
 *   <li>{@link #emitSparks} / {@link #emitFlash}:火花与起爆闪光。</li>
 * </ol>
 *
 * <p>视距 LOD(基于摄像机到爆心的距离):
 * <ul>
 *   <li>{@link #detail} := fxQualityFactor × lodFactor。{@code NukeSmoke.hash} 大于它的粒子被跳过。</li>
 *   <li>{@link #lodComp} := clamp(1/detail, 1, 2.6):粒子少时放大 alpha,维持厚度。</li>
 * </ul>
 */
public final class NukeMushroom {

    private static final Logger LOGGER = LogUtils.getLogger();

    /** 60s 总寿命。 */
    public static final int LIFETIME_TICKS = 1200;
    /**
     * Matches LIFETIME_TICKS at Minecraft's 20 ticks per second; the end fade is timed in these
     * seconds, while isDead counts ticks.
     */
    public static final float LIFETIME_SEC = 60f;

    // ── 粒子池规模 ──
    /** 火球核心:少量大绒球。 */
    private static final int CORE_COUNT = 90;
    /** 喷发火柱。 */
    private static final int JET_COUNT = 200;
    /** 冲击环沿地面外扩。 */
    private static final int RING_COUNT = 110;

    /** 火球池总数:核心 + 喷发 + 冲击环。 */
    private static final int FIRE_COUNT = CORE_COUNT + JET_COUNT + RING_COUNT;   // 400
    /** 柄体(kind 1):按时间逐步生成。 */
    private static final int STEM_COUNT = 520;
    /** 伞盖大团(kind 2):约 1.9s 集中生成,寿命较长。 */
    private static final int CAP_COUNT = 640;
    /** 裙边(kind 3):伞盖下缘外沿。 */
    private static final int SKIRT_COUNT = 300;
    /** 地面冲击烟尘(kind 4):水平外推。 */
    private static final int DUST_COUNT = 200;
    /** 碎块及伴生烟尘(kind 5):与 {@link #chunks} 一对一。 */
    private static final int CHUNK_COUNT = 150;

    /** alpha 烟池总容量。 */
    private static final int ALPHA_COUNT = STEM_COUNT + CAP_COUNT + SKIRT_COUNT
            + DUST_COUNT + CHUNK_COUNT;
    /** 前 110 个碎块属于第一波,其余属于第二波。 */
    private static final int CHUNK_WAVE1 = 110;

    /**
     * One spark per slot in sparks, all spawned within roughly the first 0.82 s by buildSparks.
     */
    private static final int SPARK_COUNT = 200;

    /** 闪光叠加层数(错峰起爆 → 白光迅速扩张)。 */
    private static final int FLASH_COUNT = 3;

    // ── 阶段常量 ──
    private static final float FIRE_ENVELOPE = 18.2f;                   // 火球渲染截止时间
    /**
     * Also caps each spark so that spawnAt + life stays within it, which lets emitSparks stop
     * drawing shortly after 3.2 s.
     */
    private static final float SPARK_ENVELOPE = 3.2f;                   // 火花寿命上限
    /**
     * buildChunks caps chunk life at this value minus spawnAt; emitChunks uses its own 6.8 s
     * cutoff.
     */
    private static final float CHUNK_ENVELOPE = 5.3f;                   // 碎块寿命上限基准
    private static final float STEM_BEGIN = 0.3f;                       // 柄体从 0.3s 开始生成
    private static final float STEM_SPAN = 34f;                         // 柄体生成时间跨度
    private static final float STEM_POW = 1.55f;                        // 柄体生成节奏指数
    private static final float CAP_SPAWN = 1.9f;                        // 伞盖生成时刻
    private static final float SKIRT_SPAWN = 2.35f;                     // 裙边生成时刻
    private static final float DUST_SPAN = 8f;                          // 地爆烟尘生成时间跨度
    private static final float END_FADE_START = 52f;                    // 52 开始淡出
    private static final float END_FADE_LEN = 8f;                       // 52→60 淡尽

    /**
     * Half-width of the ground scorch quad along both x and z.
     */
    private static final float SCORCH_RADIUS = 58f;
    private static final float SCORCH_LIFT = 0.06f;
    private static final float SCORCH_ALPHA = 0.9f;
    private static final float GROUND_LIFT = 0.9f;

    // ── 初速范围 ──
    private static final float CORE_SPEED_MIN = 10f, CORE_SPEED_MAX = 26f;
    private static final float JET_SPEED_MIN = 55f - 17.5f - 11.5f;     // 26
    private static final float JET_SPEED_MAX = 55f;
    private static final float RING_SPEED_MIN = 55f;
    private static final float RING_SPEED_MAX = 95f;
    private static final float STEM_SPEED_MIN = 0.8f, STEM_SPEED_MAX = 2.5f;
    private static final float DUST_SPEED_MIN = 45f, DUST_SPEED_MAX = 85f;
    // ── 闪光参数 ──
    private static final float FLASH_LIFE = 0.18f;
    private static final float FLASH_STAGGER = 0.03f;
    private static final float FLASH_R0 = 6f;
    private static final float FLASH_R1 = 40f;

    // ── 烟雾图集 UV ──
    private static final float SMOKE_CELL_U = 0.25f;
    private static final float SMOKE_INSET_U = 0.001953125f;
    private static final float SMOKE_INSET_V = 0.0078125f;

    // ── 构造期固定的爆心与云体尺寸 ──
    private final float ox, oy, oz;
    private final float cloudHeight;
    private final float capRadius;
    private final float capTop;     // 伞盖顶高度(相对爆心)
    private final float stemTop;    // 柄体顶高度(相对爆心)

    // ── 粒子池 ──
    /** 火球核心 / 喷发火柱 / 冲击环;
     *  由 {@link #emitFireball(BufferBuilder, Matrix4f, float[])} 统一 emit。 */
    private final NukeSmoke[] fire = new NukeSmoke[FIRE_COUNT];
    /** 柄体 / 伞盖 / 裙边 / 地爆 / 碎块烟;
     *  由 {@link #emitSmokeAlpha(BufferBuilder, Matrix4f, float[], float, float, float)}
     *  按远到近排序后 emit。 */
    private final NukeSmoke[] alpha = new NukeSmoke[ALPHA_COUNT];

    /** 飞溅碎块。 */
    private final NukeChunk[] chunks = new NukeChunk[CHUNK_COUNT];
    /** 火花。 */
    private final NukeSpark[] sparks = new NukeSpark[SPARK_COUNT];

    // ── 视距 LOD 规划(beginFrame 写)──
    private float detail = 1.0f;
    /**
     * Alpha multiplier set by beginFrame: with detail 0.4, 1/0.4 gives 2.5, so the particles that
     * survive the LOD skip are drawn 2.5 times as opaque.
     */
    private float lodComp = 1.0f;
    /** 60s 尾段统一淡出基数 ∈ [0,1]。 */
    private float endFade = 1.0f;

    // ── 当前帧时间 + 生命周期 ──
    private float t;
    /**
     * Advanced only by tick, independent of the time passed to beginFrame; only isDead and
     * lifeTicks() read it.
     */
    private int lifeTicks;

    // ── 逐帧排序缓冲(ALPHA_COUNT)──
    private final float[] keys = new float[ALPHA_COUNT];
    /**
     * The sorter owns the index array returned by order(); emitSmokeAlpha fills its first n
     * entries each frame.
     */
    private final NukeDepthSort sorter = new NukeDepthSort(ALPHA_COUNT);
    /**
     * Parallel arrays hold one visible alpha puff per index for the current frame (position,
     * radius, angle, colour, alpha, cell), so sorting moves only indices.
     */
    private final float[] sxp = new float[ALPHA_COUNT];
    private final float[] syp = new float[ALPHA_COUNT];
    private final float[] szp = new float[ALPHA_COUNT];
    private final float[] srad = new float[ALPHA_COUNT];
    private final float[] sang = new float[ALPHA_COUNT];
    private final float[] sr = new float[ALPHA_COUNT];
    private final float[] sg = new float[ALPHA_COUNT];
    private final float[] sb = new float[ALPHA_COUNT];
    private final float[] sa = new float[ALPHA_COUNT];
    private final int[] scell = new int[ALPHA_COUNT];

    /** 零分配的 sim 暂存槽。 */
    private final float[] pos = new float[4];
    /**
     * positionAt writes x, y, z into pos[0..2] plus a fourth value that radiusFromDecay takes; lit
     * receives r, g, b from lightAt, and genDir a direction from NukeGen.unitUp.
     */
    private final float[] lit = new float[3];
    private final float[] genDir = new float[3];

    /**
     * Builder order matters: every builder draws from one rng stream, so reordering them changes
     * every later particle. Each alpha builder returns the number of slots it used, which becomes
     * the next base: stem 0–519, cap 520–1159, skirt 1160–1459, dust 1460–1659, chunk smoke from
     * 1660.
     */
    public NukeMushroom(float x, float y, float z, float seed, float cloudHeight) {
        this.ox = x;
        this.oy = y;
        this.oz = z;
        this.cloudHeight = cloudHeight;
        // Example: cloudHeight 100 gives capRadius 62, capTop 86 and stemTop 60.
        this.capRadius = cloudHeight * 0.62f;
        this.capTop = cloudHeight * 0.86f;
        this.stemTop = cloudHeight * 0.60f;

        // A given seed reproduces fire, stem, cap, skirt and dust exactly; chunks also depend on
        // the world blocks that get sampled.
        NukeRng rng = new NukeRng(seed);
        buildFire(rng);

        int aIdx = 0;
        aIdx += buildStem(rng, aIdx);
        aIdx += buildCap(rng, aIdx);
        aIdx += buildSkirt(rng, aIdx);
        aIdx += buildDust(rng, aIdx);
        aIdx += buildChunks(rng, aIdx);

        // Runs after buildChunks, which draws from rng only for chunks that have a sprite, so the
        // spark layout also depends on the sampled blocks.
        buildSparks(rng);

        if (aIdx > ALPHA_COUNT) {
            LOGGER.warn("[swarm_drones] 蘑菇云 alpha 池溢出：{} > {}，多余的烟团被丢弃",
                    aIdx, ALPHA_COUNT);
        }
    }

    // ─────────────────────── 构建 ───────────────────────

    private void buildFire(NukeRng rng) {
        // k runs on across all three loops, so cores fill fire[0..89], jets fire[90..289] and ring
        // puffs fire[290..399].
        int k = 0;

        // 1) 火球核心:少量大绒球。
        for (int i = 0; i < CORE_COUNT; i++, k++) {
            // Cores spawn evenly by index within the first 0.55 s.
            float spawnAt = 0.55f * i / CORE_COUNT;
            float life = rng.range(7f, 12f);
            NukeGen.unitUp(rng, 0.55f, genDir);
            float h = rng.range(8f, 20f);
            // Example: h 14 and life 10 give 14 / max(0.5, 60) ≈ 0.233; the 0.5 floor only takes
            // effect for lives under about 0.91 s.
            float upDecay = h / Math.max(0.5f, life * life * 0.6f);
            fire[k] = NukeSmoke.ofDirectional(
                    0, spawnAt, life, ox, oy, oz,
                    genDir[0], genDir[1], genDir[2], rng.range(10f, 26f),
                    upDecay, 4.0f, rng.range(22f, 30f),
                    0.05f, 0.30f + 0.10f * rng.next(),
                    rng.range(0f, 6.2832f), rng.next(), rng.cell(),
                    rng.range(-0.8f, 0.8f), rng.range(0f, 6.2832f));
        }

        // 2) 喷发火柱:近竖直向上喷出。
        for (int i = 0; i < JET_COUNT; i++, k++) {
            // Jets spawn over 0.35–14.93 s; with lives drawn from 1.4–3.2 s, the last one ends
            // near 18.1 s, inside FIRE_ENVELOPE.
            float spawnAt = 0.35f + 14.65f * i / JET_COUNT;
            float life = rng.range(1.4f, 3.2f);
            float tilt = 0.35f;
            NukeGen.unitUp(rng, 0.85f, genDir);
            // Only the horizontal parts of genDir are kept, scaled by tilt and paired with a
            // vertical 1, so jets stay near vertical; n rescales that (dx, 1, dz) vector.
            float dx = genDir[0] * tilt, dz = genDir[2] * tilt;
            float n = 1f / Mth.m_14116_(dx * dx + 1f + dz * dz);
            float upInitial = rng.range(12f, 26f);
            // Life is capped at 2.4 for the decay term only: upInitial 20 gives 20 / (2.4·2.4·0.6)
            // ≈ 5.79, even for a 3.2 s jet.
            float effLife = Math.min(life, 2.4f);
            float upDecay = upInitial
                    / Math.max(0.5f, effLife * effLife * 0.6f);
            fire[k] =
                    NukeSmoke.ofDirectional(
                            0, spawnAt, life, ox, oy, oz,
                            dx * n, n, dz * n, rng.range(JET_SPEED_MIN, JET_SPEED_MAX), upDecay, 3.0f,
                            rng.range(8f, 13f), 0.16f,
                            0.30f + 0.10f * rng.next(),
                            rng.range(0f, 6.2832f), rng.next(), rng.cell(),
                            rng.range(-1.2f, 1.2f), rng.range(0f, 6.2832f));
        }

        // 3) 冲击环:沿地面水平外扩。
        for (int i = 0; i < RING_COUNT; i++, k++) {
            // Ring puffs spawn over 0.15–7.43 s at angles spaced evenly by index, plus ±0.08 rad
            // of jitter.
            float spawnAt = 0.15f + 7.35f * i / RING_COUNT;
            float life = rng.range(1.8f, 3.5f);
            float a = (float) (Math.PI * 2.0 * i / RING_COUNT)
                    + rng.range(-0.08f, 0.08f);
            float outward = rng.range(RING_SPEED_MIN, RING_SPEED_MAX);
            float dy = rng.range(0.5f, 2.0f);
            // The vertical part is dy/outward, small beside the horizontal angle direction (at
            // most 2/55 ≈ 0.036 before rescaling), so ring puffs travel almost flat; outward is
            // then passed as the speed.
            float n = 1f / Mth.m_14116_(1f + (dy / outward) * (dy / outward));
            float upInitial = rng.range(0.5f, 2.5f);
            float upDecay = upInitial
                    / Math.max(0.5f, life * life * 0.6f);
            fire[k] = NukeSmoke.ofDirectional(
                    0, spawnAt, life,
                    ox, oy + 0.45f, oz,
                    Mth.m_14089_(a) * n, (dy / outward) * n, Mth.m_14031_(a) * n,
                    outward, upDecay, 4.0f, rng.range(10f, 16f), 0.18f,
                    0.30f + 0.10f * rng.next(),
                    rng.range(0f, 6.2832f), rng.next(), rng.cell(),
                    rng.range(-1.0f, 1.0f), rng.range(0f, 6.2832f));
        }
    }

    /** 柄体:近竖直上升的烟柱,按时间逐步生成。 */
    private int buildStem(NukeRng rng, int base) {
        for (int i = 0; i < STEM_COUNT; i++) {
            float u = i / (float) STEM_COUNT;
            // The power 1.55 front-loads spawning: u 0.5 gives 0.3 + 34·0.5^1.55 ≈ 11.9 s, so half
            // the stem puffs appear in the first third of the span.
            float spawnAt = STEM_BEGIN + STEM_SPAN * (float) Math.pow(u, STEM_POW);
            float life = rng.range(14f, 22f);
            float h = NukeGen.heightFraction(rng);
            float spread = 0.16f;
            NukeGen.unitUp(rng, 1.0f, genDir);
            float dx = genDir[0] * spread, dz = genDir[2] * spread;
            float n = 1f / Mth.m_14116_(dx * dx + 1f + dz * dz);
            // upInitial rises with the height fraction h, from 0.1·stemTop at h 0 to stemTop at h
            // 1, while the (20 − 8h) and (0.34 − 0.18h) arguments below shrink as h rises.
            float upInitial = stemTop * (0.10f + 0.90f * h);
            // The decay uses life capped at 4.2: with stemTop 60 and h 1 it is 60 / (4.2·4.2·0.6)
            // ≈ 5.67.
            float effLife = Math.min(life, 4.2f);
            float upDecay = upInitial
                    / Math.max(0.5f, effLife * effLife * 0.6f);
            alpha[base + i] = NukeSmoke.ofDirectional(
                    1, spawnAt, life, ox, oy + GROUND_LIFT, oz,
                    dx * n, n, dz * n,
                    rng.range(0.8f, 2.5f), upDecay, 5.0f * rng.range(0.85f, 1.15f),
                    (20f - 8f * h) * rng.range(0.85f, 1.15f),
                    (0.34f - 0.18f * h) * rng.range(0.85f, 1.15f),
                    0.28f + 0.12f * rng.next(),
                    rng.range(0f, 6.2832f), rng.next(), rng.cell(),
                    rng.range(-0.5f, 0.5f), rng.range(0f, 6.2832f));
        }
        return STEM_COUNT;
    }

    /** 伞盖:按三层壳(i % 3)围成一圈。 */
    private int buildCap(NukeRng rng, int base) {
        for (int i = 0; i < CAP_COUNT; i++) {
            // All cap puffs spawn within 1.8–2.0 s and live 38–54 s, so the cap lasts into the
            // 52–60 s end fade.
            float spawnAt = CAP_SPAWN + rng.range(-0.10f, 0.10f);
            float life = rng.range(38f, 54f);
            float a = (float) (Math.PI * 2.0 * i / CAP_COUNT)
                    + rng.range(-0.05f, 0.05f);
            // Consecutive indices cycle through three shells, each taking its radius and height
            // factors from NukeGen by shell index, so each shell gets about a third of the angles
            // around the circle.
            int ring = i % 3;
            alpha[base + i] = NukeSmoke.ofRing(
                    2, spawnAt, life, ox, oy, oz, a,
                    capRadius * NukeGen.shellRadius(ring)
                            * rng.range(0.92f, 1.08f),
                    rng.range(4f, 9f),
                    capTop * NukeGen.shellHeight(ring) * rng.range(0.92f, 1.08f),
                    8.0f * rng.range(0.85f, 1.15f),
                    rng.range(14f, 24f),
                    rng.range(0.11f, 0.21f), 0.22f + 0.24f * rng.next(),
                    rng.range(0f, 6.2832f), rng.next(), rng.cell(),
                    rng.range(-0.35f, 0.35f), rng.range(0f, 6.2832f));
        }
        return CAP_COUNT;
    }

    /** 裙边:伞盖下缘外沿围一圈。 */
    private int buildSkirt(NukeRng rng, int base) {
        for (int i = 0; i < SKIRT_COUNT; i++) {
            // Skirt puffs appear just after the cap, around 2.23–2.47 s, on a ring 2–14% wider
            // than capRadius at 48–60% of cloudHeight.
            float spawnAt = SKIRT_SPAWN + rng.range(-0.12f, 0.12f);
            float life = rng.range(20f, 34f);
            float a = (float) (Math.PI * 2.0 * i / SKIRT_COUNT)
                    + rng.range(-0.06f, 0.06f);
            alpha[base + i] = NukeSmoke.ofRing(
                    3, spawnAt, life, ox, oy, oz, a,
                    capRadius * rng.range(1.02f, 1.14f),
                    rng.range(5f, 10f), cloudHeight * rng.range(0.48f, 0.60f),
                    7.0f * rng.range(0.85f, 1.15f),
                    rng.range(12f, 20f),
                    rng.range(0.10f, 0.18f), 0.22f + 0.22f * rng.next(),
                    rng.range(0f, 6.2832f), rng.next(), rng.cell(),
                    rng.range(-0.4f, 0.4f), rng.range(0f, 6.2832f));
        }
        return SKIRT_COUNT;
    }

    /** 地面冲击烟尘:一批从爆心水平向外推开的尘团。 */
    private int buildDust(NukeRng rng, int base) {
        for (int i = 0; i < DUST_COUNT; i++) {
            // Spawn times spread evenly over 8 s by index, plus up to 0.05 s of jitter: puff 100
            // starts near 4 s.
            float spawnAt = (DUST_SPAN * i / DUST_COUNT) + rng.range(0f, 0.05f);
            float life = rng.range(2.5f, 5.0f);
            float a = (float) (Math.PI * 2.0 * i / DUST_COUNT)
                    + rng.range(-0.10f, 0.10f);
            // The direction has no vertical part, so dust is pushed straight outward from
            // GROUND_LIFT above the origin.
            float dx = Mth.m_14089_(a), dz = Mth.m_14031_(a);
            float upInitial = rng.range(0.5f, 2.5f);
            float upDecay = upInitial
                    / Math.max(0.5f, life * life * 0.6f);
            alpha[base + i] = NukeSmoke.ofDirectional(
                    4, spawnAt, life,
                    ox, oy + GROUND_LIFT, oz,
                    dx, 0f, dz,
                    rng.range(DUST_SPEED_MIN, DUST_SPEED_MAX), upDecay,
                    rng.range(6f, 11f), rng.range(18f, 32f),
                    rng.range(0.10f, 0.18f), 0.30f + 0.10f * rng.next(),
                    rng.range(0f, 6.2832f), rng.next(), rng.cell(),
                    rng.range(-0.6f, 0.6f), rng.range(0f, 6.2832f));
        }
        return DUST_COUNT;
    }

    /** 飞溅碎块 + 伴生烟尘;返回实际生成的碎块数。 */
    private int buildChunks(NukeRng rng, int base) {
        // waveSize is 40, the chunks that come after the first wave.
        int waveSize = CHUNK_COUNT - CHUNK_WAVE1;
        BlockState[] states = new BlockState[CHUNK_COUNT];
        float[] points = new float[CHUNK_COUNT * 3];
        // The sampler fills states and points with x, y, z triples and returns a count; with found
        // ≤ 0, no chunks or chunk smoke are built and no alpha slots are claimed.
        int found = NukeChunkSampler.sample(ox, oy, oz, states, points);
        if (found <= 0) {
            return 0;
        }
        int idx = 0;
        for (int i = 0; i < CHUNK_COUNT; i++) {
            // Samples are reused in a cycle when fewer were found than CHUNK_COUNT: with found 40,
            // chunk 45 uses sample 5.
            BlockState st = states[i % found];
            TextureAtlasSprite sprite = NukeChunkSampler.spriteOf(st);
            // Skipping does not advance idx, so chunks stays packed from index 0 and its unused
            // tail stays null.
            if (sprite == null) {
                continue;
            }
            float sx = points[(i % found) * 3] + rng.range(-0.5f, 0.5f);
            float sy = points[(i % found) * 3 + 1] + rng.range(-0.5f, 0.5f);
            float sz = points[(i % found) * 3 + 2] + rng.range(-0.5f, 0.5f);
            float dx = sx - ox, dy = sy - oy, dz = sz - oz;
            float d = Mth.m_14116_(dx * dx + dy * dy + dz * dz);
            // A start point within 0.5 of the origin gives no usable outward direction, so a
            // random upward one replaces it, and d is set to 1 so the division below keeps it
            // unchanged.
            if (d < 0.5f) {
                NukeGen.unitUp(rng, 0.6f, genDir);
                dx = genDir[0]; dy = genDir[1]; dz = genDir[2]; d = 1f;
            }
            float speed = rng.range(12f, 30f);
            // Velocity points away from the origin at speed 12–30, with an extra 6–14 upward.
            float vx = dx / d * speed, vy = dy / d * speed + rng.range(6f, 14f),
                  vz = dz / d * speed;

            float spawnAt;
            // Chunks 0–109 spawn in 0–0.4 s; the remaining 40 spawn from 1.1 s to about 1.9 s,
            // e.g. chunk 130 at 1.1 + 0.8·20/40 = 1.5 s plus jitter.
            if (i < CHUNK_WAVE1) {
                spawnAt = 0.35f * i / CHUNK_WAVE1
                        + rng.range(0f, 0.05f);
            } else {
                spawnAt = 1.1f + 0.8f
                        * (i - CHUNK_WAVE1) / waveSize
                        + rng.range(0f, 0.05f);
            }
            // 碎块寿命不超过 CHUNK_ENVELOPE。
            float life = Mth.m_14036_(rng.range(2.2f, 3.4f), 1.2f,
                    CHUNK_ENVELOPE - spawnAt);

            // Each of the three values drawn from 2–7 gets its own random sign.
            chunks[idx] = NukeChunk.of(
                    spawnAt, life,
                    sx, sy, sz, vx, vy, vz,
                    rng.range(2f, 7f) * (rng.next() < 0.5f ? -1 : 1),
                    rng.range(2f, 7f) * (rng.next() < 0.5f ? -1 : 1),
                    rng.range(2f, 7f) * (rng.next() < 0.5f ? -1 : 1),
                    rng.range(0.275f, 0.575f),
                    sprite.m_118409_(), sprite.m_118411_(),
                    sprite.m_118410_(), sprite.m_118412_());
            // Chunk smoke takes the slot that matches chunk idx after the dust range; it has zero
            // velocity and a fixed 0.8 s life at the chunk's start point.
            if (base + idx < ALPHA_COUNT) {
                alpha[base + idx] = NukeSmoke.ofDirectional(
                        5, spawnAt, 0.8f, sx, sy, sz,
                        0f, 0f, 0f, 0f, 0f, 1.2f, 1.2f, 0.22f,
                        0.30f + 0.08f * rng.next(), rng.range(0f, 6.2832f),
                        rng.next(), rng.cell(), rng.range(-0.9f, 0.9f),
                        rng.range(0f, 6.2832f));
            }
            idx++;
        }
        // Only chunks that were actually built claim alpha slots, so this count becomes the final
        // offset.
        return idx;
    }

    private void buildSparks(NukeRng rng) {
        for (int i = 0; i < SPARK_COUNT; i++) {
            // Sparks spawn evenly by index over 0–0.8 s, with up to 0.02 s of jitter.
            float spawnAt = 0.8f * i / SPARK_COUNT + rng.range(0f, 0.02f);
            float life = rng.range(0.8f, 3.2f);
            // A spark spawned at 0.5 s may live at most 2.7 s and at least 0.4 s.
            life = Mth.m_14036_(life, 0.4f, SPARK_ENVELOPE - spawnAt);
            NukeGen.unitUp(rng, 0.45f, genDir);
            float sp = rng.range(20f, 55f);
            sparks[i] = new NukeSpark(spawnAt, life, ox, oy, oz,
                    genDir[0] * sp, genDir[1] * sp, genDir[2] * sp, rng.next());
        }
    }

    // ─────────────────────── 每帧准备 ───────────────────────

    public void beginFrame(float time, float camX, float camY, float camZ) {
        // Every emit method except emitFlash reads t, so this must run before them each frame.
        this.t = time;

        int qLevel = SwarmConfig.fxQuality();
        // Quality levels 0 and 1 keep 40% and 65% of detail; any other value keeps all of it.
        float qF = switch (qLevel) {
            case 0 -> 0.40f; case 1 -> 0.65f; default -> 1.0f;
        };
        float dx = camX - ox, dy = camY - oy, dz = camZ - oz;
        float cam = Mth.m_14116_(dx * dx + dy * dy + dz * dz);
        float lod = NukeGen.lodFactor(cam);
        // The fire, alpha and spark pools skip any particle whose hash() exceeds detail; chunks do
        // not check it.
        this.detail = qF * lod;
        // The 0.2 floor keeps the division finite when detail reaches zero, and the 2.6 cap then
        // bounds the boost.
        this.lodComp = Mth.m_14036_(1f / Math.max(0.2f, detail), 1f, 2.6f);

        // 60s 尾段淡出:52-60s 的 smoothstep。
        endFade = Mth.m_14036_((END_FADE_START + END_FADE_LEN - time) / END_FADE_LEN,
                0f, 1f);
        // Example: at 56 s the linear value (60 − 56)/8 = 0.5 stays 0.5 after smoothstep; at 58 s,
        // 0.25 becomes 0.156. Before 52 s it stays 1.
        endFade = endFade * endFade * (3f - 2f * endFade);
    }

    // ─────────────────────── 逐 tick ───────────────────────

    public void tick() {
        this.lifeTicks++;
    }

    /**
     * True once 1200 ticks have passed, no matter what time beginFrame was given.
     */
    public boolean isDead() {
        return lifeTicks >= LIFETIME_TICKS;
    }

    public int lifeTicks() {
        return lifeTicks;
    }

    // ─────────────────────── 渲染阶段输出 ───────────────────────

    /** 地面焦痕,随 endFade 淡出。 */
    public void emitScorch(BufferBuilder bb, Matrix4f m) {
        // The scorch stops drawing once endFade drops below about 0.011, close to the 60 s mark.
        float a = SCORCH_ALPHA * endFade;
        if (a <= 0.01f) {
            return;
        }
        float y = oy + SCORCH_LIFT;
        // The axes (58, 0, 0) and (0, 0, 58) lie in the horizontal plane, 0.06 above the origin.
        FxSprites.quad(bb, m, ox, y, oz, SCORCH_RADIUS,
                0f, 0f, 0f, 0f, SCORCH_RADIUS,
                1f, 0.96f, 0.92f, a);
    }

    public void emitFireball(BufferBuilder bb, Matrix4f m, float[] basis) {
        // Every fire puff has ended by this time, so the whole loop is skipped from then on.
        if (t > FIRE_ENVELOPE) {
            return;
        }
        for (NukeSmoke s : fire) {
            if (s == null) {
                continue;
            }
            if (s.hash() > detail) {
                continue;
            }
            float age = s.ageAt(t);
            if (age < 0f || age > s.life()) {
                continue;
            }
            float u = age / s.life();
            // Fire alpha follows fireAlpha's life curve, multiplied by the shared end fade and the
            // LOD compensation.
            float a = s.alpha0() * fireAlpha(u) * endFade * lodComp;
            if (a <= 0.01f) {
                continue;
            }
            s.positionAt(age, pos);
            // Fire is lit with zero distance and height arguments, instead of the per-puff values
            // used for smoke.
            s.lightAt(age, 0f, 0f, capTop, lit);
            emitSmokeQuad(bb, m, basis, pos[0], pos[1], pos[2],
                    s.radiusFromDecay(pos[3], age),
                    s.angleAt(age),
                    lit[0], lit[1], lit[2], a, s.cell());
        }
    }

    /**
     * Ramps from 0 to 1 over the first 5% of life, holds until 30%, then falls linearly to 0 at
     * the end: u 0.65 gives 0.35/0.70 = 0.5.
     */
    private static float fireAlpha(float u) {
        float up = Mth.m_14036_(u / 0.05f, 0f, 1f);
        float down = u <= 0.30f ? 1f : Mth.m_14036_((1f - u) / 0.70f, 0f, 1f);
        return up * down;
    }

    /** 碎块层 — 使用方块贴图。 */
    public void emitChunks(BufferBuilder bb, Matrix4f m) {
        // Chunks are not drawn at all after 6.8 s; before that, each chunk's isAlive decides.
        if (t > 6.8f) {
            return;
        }
        for (NukeChunk ck : chunks) {
            if (ck == null) continue;
            if (!ck.isAlive(t)) continue;
            ck.emit(bb, m, t);
        }
    }

    /**
     * alpha 烟池 — 柄体 / 伞盖 / 裙边 / 地爆 / 碎块烟。
     *
     * <p>先收集可见烟团,再按到摄像机的距离 far→near 排序后输出。
     */
    public void emitSmokeAlpha(BufferBuilder bb, Matrix4f m, float[] basis,
            float camX, float camY, float camZ) {
        // The first n entries of order are set to 0..n−1 below, one per visible puff, before
        // sorting.
        int[] order = sorter.order();

        int n = 0;
        for (int i = 0; i < alpha.length; i++) {
            NukeSmoke s = alpha[i];
            if (s == null) {
                continue;
            }
            if (s.hash() > detail) {
                continue;
            }
            float age = s.ageAt(t);
            if (age < 0f || age > s.life()) {
                continue;
            }

            s.positionAt(age, pos);
            float vx = pos[0] - camX, vy = pos[1] - camY, vz = pos[2] - camZ;

            // Fades in over the first 0.25 s and out over the last min(0.9, life/2) s: a 0.8 s
            // chunk puff fades out over its last 0.4 s.
            float fadeIn = Mth.m_14036_(age / 0.25f, 0f, 1f);
            float gen = Math.min(0.9f, s.life() * 0.5f);
            float rem = s.life() - age;
            float fadeOut = Mth.m_14036_(rem / gen, 0f, 1f);
            float a = s.alpha0() * fadeIn * fadeOut * endFade * lodComp;
            if (a <= 0.01f) {
                continue;
            }
            // Height above the origin and straight-line distance from it are passed to lightAt, so
            // a puff's colour depends on where it sits in the cloud.
            float dyb = pos[1] - oy;
            float capR = Mth.m_14116_((pos[0] - ox) * (pos[0] - ox)
                    + dyb * dyb + (pos[2] - oz) * (pos[2] - oz));
            s.lightAt(age, capR, dyb, capTop, lit);

            sxp[n] = pos[0]; syp[n] = pos[1]; szp[n] = pos[2];
            srad[n] = s.radiusFromDecay(pos[3], age);
            sang[n] = s.angleAt(age);
            sr[n] = lit[0]; sg[n] = lit[1]; sb[n] = lit[2]; sa[n] = a;
            scell[n] = s.cell();
            // Squared distance sorts in the same order as distance, so no root is needed for the
            // key.
            keys[n] = vx * vx + vy * vy + vz * vz;
            order[n] = n;
            n++;
        }

        if (n == 0) {
            return;
        }
        // Sorting reorders order by keys while the attribute arrays stay in place; the loop reads
        // them through order, so the farthest puff is drawn first.
        sorter.sortFarToNear(keys, n);
        for (int idx = 0; idx < n; idx++) {
            int k = order[idx];
            emitSmokeQuad(bb, m, basis, sxp[k], syp[k], szp[k], srad[k],
                    sang[k], sr[k], sg[k], sb[k], sa[k], scell[k]);
        }
    }

    /** 火花 — 沿速度方向拉长的条状 quad,带重力下沉。 */
    public void emitSparks(BufferBuilder bb, Matrix4f m, float[] basis) {
        if (t > SPARK_ENVELOPE + 0.05f) {
            return;
        }
        for (NukeSpark sp : sparks) {
            if (sp == null) {
                continue;
            }
            if (sp.hash > detail) {
                continue;
            }
            float age = t - sp.spawnAt;
            if (age < 0f || age > sp.life) {
                continue;
            }
            float u = age / sp.life;
            // Alpha falls quadratically with life: at half life it is 0.25·0.95 ≈ 0.24.
            float a = (1f - u) * (1f - u) * 0.95f;
            if (a <= 0.01f) {
                continue;
            }
            // Velocity loses 18 per second, which matches the −9·age² term in the position below,
            // so the streak lines up with the falling arc.
            float vx = sp.vx, vy = sp.vy - 18f * age, vz = sp.vz;
            float len = Mth.m_14116_(vx * vx + vy * vy + vz * vz);
            // A near-zero velocity gives no direction to stretch along, so that spark is skipped.
            if (len < 0.001f) {
                continue;
            }
            float inv = 1f / len;
            float dirX = vx * inv, dirY = vy * inv, dirZ = vz * inv;
            // Faster sparks make longer streaks: speed 40 gives 0.35 + 0.8 = 1.15.
            float streak = 0.35f + len * 0.02f;
            float px = sp.ox + sp.vx * age;
            float py = sp.oy + sp.vy * age - 9f * age * age;
            float pz = sp.oz + sp.vz * age;
            // Width comes from basis[0..2] scaled by 0.045; colour shifts from (1, 0.85, 0.5) at
            // birth to (0.6, 0.15, 0.05) at end of life.
            FxSprites.quad(bb, m, px, py, pz,
                    dirX * streak, dirY * streak, dirZ * streak,
                    basis[0] * 0.045f, basis[1] * 0.045f, basis[2] * 0.045f,
                    1f - 0.4f * u, 0.85f - 0.7f * u, 0.50f - 0.45f * u, a);
        }
    }

    /** 起爆闪光 — 爆心三层错峰扩张的白光。 */
    public void emitFlash(BufferBuilder bb, Matrix4f m, float[] basis,
            float time) {
        for (int f = 0; f < FLASH_COUNT; f++) {
            // Layers start 0.03 s apart and each lasts 0.18 s, so the flash covers 0–0.24 s of the
            // time argument, which is passed in rather than read from t.
            float age = time - f * FLASH_STAGGER;
            if (age < 0f || age > FLASH_LIFE) {
                continue;
            }
            float u = age / FLASH_LIFE;
            // Radius grows from FLASH_R0 to FLASH_R1 over the layer's life.
            float rad = FLASH_R0 + (FLASH_R1 - FLASH_R0) * Mth.m_14116_(u);
            float a = (1f - u) * (1f - u) * 0.90f;
            if (a <= 0.01f) {
                continue;
            }
            // Layers are offset along basis[3..5]: layer 0 by −0.03·rad, layer 1 centred, layer 2
            // by +0.03·rad.
            float off = (f - 1) * FLASH_STAGGER * rad;
            FxSprites.quad(bb, m, ox + basis[3] * off, oy + basis[4] * off,
                    oz + basis[5] * off,
                    basis[0] * rad, basis[1] * rad, basis[2] * rad,
                    basis[3] * rad, basis[4] * rad, basis[5] * rad,
                    1f, 0.97f, 0.90f, a);
        }
    }

    // ─────────────────────── 烟粒子单条 quad ───────────────────────

    /** 从 atlas 单元裁片绘一个 billboard quad。
     *  angle 旋转 quad 平面,u0/v0/u1/v1 内缩半个像素消除 atlas 边缘接缝。 */
    private static void emitSmokeQuad(BufferBuilder bb, Matrix4f m,
            float[] basis, float x, float y, float z, float radius,
            float angle, float r, float g, float b, float a, int cell) {
        // The two axes taken from basis are rotated by angle and scaled by radius, which spins the
        // quad in its plane without changing its size.
        float ca = Mth.m_14089_(angle) * radius;
        float sa = Mth.m_14031_(angle) * radius;
        float ax = basis[0] * ca + basis[3] * sa;
        float ay = basis[1] * ca + basis[4] * sa;
        float az = basis[2] * ca + basis[5] * sa;
        float bx = -basis[0] * sa + basis[3] * ca;
        float by = -basis[1] * sa + basis[4] * ca;
        float bz = -basis[2] * sa + basis[5] * ca;
        // Cell n covers u from n·0.25 to (n+1)·0.25, less the inset on each side, and v spans the
        // full height less its inset.
        float u0 = cell * SMOKE_CELL_U + SMOKE_INSET_U;
        float u1 = (cell + 1) * SMOKE_CELL_U - SMOKE_INSET_U;
        float v0 = SMOKE_INSET_V;
        float v1 = 1f - SMOKE_INSET_V;
        FxSprites.quadUV(bb, m, x, y, z, ax, ay, az, bx, by, bz,
                u0, v0, u1, v1, r, g, b, a);
    }
}
