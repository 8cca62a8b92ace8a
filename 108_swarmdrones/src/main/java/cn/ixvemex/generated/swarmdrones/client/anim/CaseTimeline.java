/*
 * Plays a fixed 160-tick animation of a case mesh and the player's two arms, driven entirely by
 * keyframe tracks built once when the class loads. render samples every track at one tick.
 * applyRoot places the whole case, partPoseFor turns each mesh group name into a local pose,
 * ledColor tints the "led" group, and drawHand puts each arm at a point mapped through the same
 * root transform. Every track clamps outside its tick range, so ticks before 0 or after 160 hold
 * the end poses. Arm placement goes through static scratch objects shared by all calls.
 */
package cn.ixvemex.generated.swarmdrones.client.anim;

import cn.ixvemex.generated.swarmdrones.client.NukeCaseMesh;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;

import org.joml.Vector4f;

/**
 * 核装置盒体的脚本动画：盒体各部件（盖、锁扣、数字键、红钮、LED）、手指与双臂的关键帧。
 */
public final class CaseTimeline {

    private CaseTimeline() {
    }

    // ════════════════════════════════════════════════════════════════════
    // 时间轴（刻）
    // ════════════════════════════════════════════════════════════════════
    /** 动画总长（刻）。 */
    public static final float USE_DURATION = 160f;
    /** 警报音时刻（刻）。 */
    public static final float SIREN_TICK = 132f;

    /**
     * How a track fills the gap between two keys: a straight blend, a hold on the earlier key, or
     * a blend along easeOutBack.
     */
    enum Interp { LINEAR, STEP, EASE_OUT_BACK }

    /** 多维关键帧轨道（tick 升序，分量数在构造后固定）。 */
    static final class KeyframeTrack {
        /**
         * Ticks must ascend and match values in count; sample checks neither.
         */
        final float[] ticks;
        final float[][] values;
        final Interp mode;
        final int dim;

        /**
         * dim comes from the first key, so an empty values array throws here. Every key that gets
         * interpolated needs at least dim components.
         */
        KeyframeTrack(Interp mode, float[] ticks, float[][] values) {
            this.mode = mode;
            this.ticks = ticks;
            this.values = values;
            this.dim = values[0].length;
        }

        /**
         * Returns a new array on each call, so callers may change it without touching the track.
         */
        float[] sample(float tick) {
            int n = ticks.length;
            // Clamping first also means single-key tracks (n = 1) never reach the segment search.
            if (tick <= ticks[0]) {
                return values[0].clone();
            }
            if (tick >= ticks[n - 1]) {
                return values[n - 1].clone();
            }
            int i = 0;
            // Picks the segment where ticks[i] < tick <= ticks[i+1]; a tick landing exactly on a
            // key stays in the segment that ends there. Example: LED at tick 66 stops at i = 2
            // (62..66).
            while (i < n - 2 && tick > ticks[i + 1]) {
                i++;
            }
            // Because of that search, STEP switches to a key's value only just after its tick. LED
            // at exactly 40 still returns the first dark colour, and at 40.01 it returns green.
            if (mode == Interp.STEP) {
                return values[i].clone();
            }
            float span = ticks[i + 1] - ticks[i];
            // Guards two keys sharing one tick, which would otherwise divide by zero.
            float t = span <= 0 ? 0f : (tick - ticks[i]) / span;
            if (mode == Interp.EASE_OUT_BACK) {
                t = easeOutBack(t);
            }
            float[] a = values[i];
            float[] b = values[i + 1];
            float[] out = new float[dim];
            for (int d = 0; d < dim; d++) {
                // Example: LID_ROT at tick 51 gives t = 0.5, eased to 0.9875, so rx = -105 *
                // 0.9875 ≈ -103.7.
                out[d] = a[d] + (b[d] - a[d]) * t;
            }
            return out;
        }
    }

    /** back-out 缓动（轻微过冲回弹），锁盖/弹锁用。 */
    private static float easeOutBack(float t) {
        // Maps 0 to 0 and 1 to 1 but rises past 1 in between. The peak is near t ≈ 0.68 at about
        // 1.03, so the lid and latches briefly go about 3% past their end values before settling.
        float c1 = 0.9f;
        float c3 = 1.9f; // = c1 + 1
        float u = t - 1f;
        return 1f + c3 * u * u * u + c1 * u * u;
    }

    /**
     * 单个部件相对静止位的姿态：平移 t，依次绕 X/Y/Z 旋转 r（度），再缩放 s。
     */
    static final class PartPose {
        final float[] t; // pos 偏移
        final float[] r; // 旋转 [x,y,z]°
        final float[] s; // scale

        PartPose(float[] t, float[] r, float[] s) {
            this.t = t;
            this.r = r;
            this.s = s;
        }

        PartPose(float tx, float ty, float tz, float rx, float ry, float rz,
                float sx, float sy, float sz) {
            this(new float[] {tx, ty, tz}, new float[] {rx, ry, rz}, new float[] {sx, sy, sz});
        }

        /**
         * Order matters: offset first, then X, Y and Z rotation, scale last, all about the pivot
         * that render moved to beforehand; a zero angle skips its rotation call.
         */
        void apply(PoseStack ps) {
            ps.m_252880_(t[0], t[1], t[2]);
            if (r[0] != 0) {
                ps.m_252781_(Axis.f_252529_.m_252977_(r[0]));
            }
            if (r[1] != 0) {
                ps.m_252781_(Axis.f_252436_.m_252977_(r[1]));
            }
            if (r[2] != 0) {
                ps.m_252781_(Axis.f_252403_.m_252977_(r[2]));
            }
            ps.m_85841_(s[0], s[1], s[2]);
        }

        /**
         * Shared by every group that has no track, so its arrays must not be modified.
         */
        static final PartPose IDENTITY = new PartPose(0, 0, 0, 0, 0, 0, 1, 1, 1);
    }

    // ════════════════════════════════════════════════════════════════════
    // 布局与 easing 常数
    // ════════════════════════════════════════════════════════════════════
    /** 数字键 0–9 的键中心 (x,z)。 */
    private static final float[][] KEY_POS =
            new float[10][2];

    static {
        // Keys form a 3x3 grid (columns at x -0.19, -0.08, 0.03; rows at z -0.135, -0.045, 0.045)
        // with 0 alone below 8. FINGER reads these positions to aim at each digit.
        KEY_POS[1] = new float[] { -0.19f, -0.135f };
        KEY_POS[2] = new float[] { -0.08f, -0.135f };
        KEY_POS[3] = new float[] { 0.03f, -0.135f };
        KEY_POS[4] = new float[] { -0.19f, -0.045f };
        KEY_POS[5] = new float[] { -0.08f, -0.045f };
        KEY_POS[6] = new float[] { 0.03f, -0.045f };
        KEY_POS[7] = new float[] { -0.19f, 0.045f };
        KEY_POS[8] = new float[] { -0.08f, 0.045f };
        KEY_POS[9] = new float[] { 0.03f, 0.045f };
        KEY_POS[0] = new float[] { -0.08f, 0.135f };
    }

    /** red_button 的 (x,z) 位置。 */
    private static final float RED_X = 0.19f;

    private static final float RED_Z = -0.08f;

    /** 手指悬停/按下时的高度（数字键与红钮）。 */
    private static final float KEY_HOVER = 0.138f;
    /**
     * Hover minus press is 0.012 for keys and 0.02 for the red button. These match the travel of
     * the key tracks (-0.012) and of RED (-0.02), so the fingertip and the part move down
     * together.
     */
    private static final float KEY_PRESS = 0.126f;
    private static final float BTN_HOVER = 0.146f;
    private static final float BTN_PRESS = 0.126f;

    // ════════════════════════════════════════════════════════════════════
    // root 基础姿态
    // ════════════════════════════════════════════════════════════════════
    private static final float[] ROOT_BASE_POS = {0.0f, -0.42f, -0.62f};
    private static final float[] ROOT_BASE_ROT = {34f, 0f, -6f};
    private static final float ROOT_BASE_SCALE = 0.9f;

    // ════════════════════════════════════════════════════════════════════
    // 手臂静止姿态
    // ════════════════════════════════════════════════════════════════════
    private static final float HAND_ROT_Y1 = 45f;
    /**
     * Fixed rest orientation of the model arm, applied in drawHand. The Y and Z angles are
     * mirrored for the left hand, while X is shared.
     */
    private static final float HAND_ROT_Z = 120f;
    private static final float HAND_ROT_X = 200f;
    private static final float HAND_ROT_Y2 = -135f;
    /** 右/左手的握持点偏移。 */
    private static final float[] HAND_A_RIGHT = {0.34648f, 0.56864f, -0.29640f};

    private static final float[] HAND_A_LEFT = {-0.34648f, 0.56864f, -0.29640f};
    /** 腕部偏航角（左右镜像）。 */
    private static final float HAND_WRIST_YAW = 50f;

    // ════════════════════════════════════════════════════════════════════
    // 关键帧构建
    // ════════════════════════════════════════════════════════════════════
    private static KeyframeTrack tr(Interp m, float[] ticks, float[][] vals) {
        return new KeyframeTrack(m, ticks, vals);
    }

    /**
     * Slides the case in over ticks 0–12 and out over 152–160; at tick 0 the root sits at (0.30,
     * -0.58, -0.56).
     */
    private static final KeyframeTrack ROOT_T = tr(Interp.LINEAR,
            new float[] { 0, 12, 152, 160 },
            new float[][] { { 0.30f, -0.16f, 0.06f }, { 0, 0, 0 }, { 0, 0, 0 }, { 0.14f, -0.12f, 0.04f } });

    /** 起始时绕 X 额外 8°，收尾时绕 Z −6°。 */
    private static final KeyframeTrack ROOT_R = tr(Interp.LINEAR,
            new float[] { 0, 12, 152, 160 },
            new float[][] { { 8f, 0, 0 }, { 0, 0, 0 }, { 0, 0, 0 }, { 0, 0, -6f } });

    /**
     * Small alternating offsets every 2 ticks from 134 to 152, zero elsewhere. Linear blending
     * between them gives a jitter of a few thousandths of a unit.
     */
    private static final KeyframeTrack SHAKE = tr(Interp.LINEAR,
            new float[] { 0, 134, 136, 138, 140, 142, 144, 146, 148, 150, 152, 160 },
            new float[][] {
                { 0, 0, 0 }, { 0, 0, 0 },
                { 0.003f, -0.002f, 0.002f }, { -0.003f, 0.002f, -0.002f },
                { 0.0025f, -0.0015f, 0.003f }, { -0.0025f, 0.0025f, -0.001f },
                { 0.003f, -0.001f, 0.002f }, { -0.002f, 0.0015f, -0.0025f },
                { 0.002f, -0.002f, 0.0015f }, { -0.0025f, 0.001f, -0.002f },
                { 0, 0, 0 }, { 0, 0, 0 } });

    /** case_lid 的旋转 [rx,ry,rz]，40–62 刻打开。 */
    private static final KeyframeTrack LID_ROT = tr(Interp.EASE_OUT_BACK,
            new float[] { 40, 62 },
            new float[][] { { 0, 0, 0 }, { -105f, 0, 0 } });

    /**
     * latch_l/r：Z 偏移与绕 X 的旋转。
     */
    private static final KeyframeTrack LATCH = tr(Interp.EASE_OUT_BACK,
            new float[] { 40, 52 },
            new float[][] { { 0, 0 }, { 0.025f, -42f } });

    /** red_button 在 130–134 刻下压。 */
    private static final KeyframeTrack RED = tr(Interp.LINEAR,
            new float[] { 130, 134 }, new float[][] { { 0 }, { -0.02f } });

    /** 按键序列中各数字键的下压轨道。 */
    private static final Map<Integer, KeyframeTrack> KEY_TRACKS = new HashMap<>();

    /** finger_left 的位置轨道：就位、依次按键、按红钮、撤离。 */
    private static final KeyframeTrack FINGER;

    /** LED 颜色（RGB，阶跃）。 */
    private static final KeyframeTrack LED;

    /** 右臂位置与旋转 [x,y,z,rx,ry,rz]。 */
    private static final KeyframeTrack RIGHT_ARM;

    /** 左臂位置与旋转 [x,y,z,rx,ry,rz]。 */
    private static final KeyframeTrack LEFT_ARM;

    static {
        // code and starts are paired by index. With starts 14 apart, each key is released at s +
        // 14, exactly when the finger hovers over the next digit.
        int[] code = { 7, 3, 1, 4 };
        float[] starts = { 62, 76, 90, 104 };
        for (int i = 0; i < code.length; i++) {
            float s = starts[i];
            // Per key: down 0.012 over 4 ticks, hold for 4, rise over 6. A digit repeated in code
            // would replace its earlier track in the map.
            KEY_TRACKS.put(code[i], tr(Interp.LINEAR,
                    new float[] { s, s + 4, s + 8, s + 14 },
                    new float[][] { { 0f }, { -0.012f }, { -0.012f }, { 0f } }));
        }

        // Exactly 20 frames are written (3 lead-in, 3 per digit, 1 at 118, 3 for the red button, 1
        // exit). Adding a frame needs a larger array, or it throws.
        float[] fTicks = new float[20];
        float[][] fVals = new float[20][];
        int n = 0;
        fTicks[n] = 0f; fVals[n++] = new float[] { -0.40f, 0.220f, 0.34f };
        fTicks[n] = 12f; fVals[n++] = new float[] { -0.40f, 0.220f, 0.34f };
        // ── 就位 ──
        fTicks[n] = 40f; fVals[n++] = new float[] { 0.0f, 0.200f, 0.22f };
        // 依次按下密码键：悬停、下压、停留。
        for (int i = 0; i < code.length; i++) {
            int d = code[i];
            float s = starts[i];
            float kx = KEY_POS[d][0], kz = KEY_POS[d][1];
            // Hover at s, press at s + 4 and hold to s + 8, then drift linearly to the next hover,
            // e.g. from key 7 at tick 70 to key 3's hover at 76.
            fTicks[n] = s; fVals[n++] = new float[] { kx, KEY_HOVER, kz };            // 悬停
            fTicks[n] = s + 4; fVals[n++] = new float[] { kx, KEY_PRESS, kz };           // 下压
            fTicks[n] = s + 8; fVals[n++] = new float[] { kx, KEY_PRESS, kz };       // 停留
        }
        // Lifts off the last digit (4) to hover height before moving to the red button.
        fTicks[n] = 118f; fVals[n++] = new float[] { KEY_POS[4][0], KEY_HOVER, KEY_POS[4][1] };
        // 按下红钮并保持。
        fTicks[n] = 130f; fVals[n++] = new float[] { RED_X, BTN_HOVER, RED_Z };
        // The press arrives at 134 together with RED's full depth, and the finger holds there
        // until 152.
        fTicks[n] = 134f; fVals[n++] = new float[] { RED_X, BTN_PRESS, RED_Z };
        fTicks[n] = 152f; fVals[n++] = new float[] { RED_X, BTN_PRESS, RED_Z };
        // 撤离。
        fTicks[n] = 160f; fVals[n++] = new float[] { -0.35f, 0.200f, 0.30f };
        // Trims to the frames written; with all 20 used, this is a copy of the same length.
        FINGER = tr(Interp.LINEAR,
                java.util.Arrays.copyOf(fTicks, n),
                java.util.Arrays.copyOf(fVals, n));

        // As a STEP track, the LED turns green after 40, then shows yellow during each 4-tick key
        // press and dim amber after it. It goes dark after 118 and red after 130, and the repeated
        // red key holds red to the end.
        LED = tr(Interp.STEP,
                new float[] { 0, 40, 62, 66, 76, 80, 90, 94, 104, 108, 118, 130, 160 },
                new float[][] {
                    { 24, 6, 6 }, { 70, 220, 90 },       // 暗 → 绿 @40
                    { 255, 178, 34 }, { 60, 30, 0 },     // 键 7 闪黄
                    { 255, 178, 34 }, { 60, 30, 0 },     // 键 3
                    { 255, 178, 34 }, { 60, 30, 0 },     // 键 1
                    { 255, 178, 34 }, { 60, 30, 0 },     // 键 4
                    { 24, 6, 6 },                        // 暗 @118
                    { 255, 50, 42 }, { 255, 50, 42 } }); // 红 @130

        // Each key has six components, but only the first three are non-zero. The right arm rises
        // by tick 12, nudges at 40, and returns by 152 before dropping away.
        RIGHT_ARM = tr(Interp.LINEAR,
                new float[] { 0, 12, 40, 152, 160 },
                new float[][] {
                    { 0.60f, -0.30f, 0.20f, 0, 0, 0 },
                    { 0.38f, 0.19f, -0.10f, 0, 0, 0 },
                    { 0.390f, 0.210f, -0.090f, 0, 0, 0 },
                    { 0.38f, 0.19f, -0.10f, 0, 0, 0 },
                    { 0.52f, -0.22f, 0.16f, 0, 0, 0 } });

        // The left arm reaches in by 40, stays put from 62 to 118 during code entry, shifts toward
        // the button by 130 and withdraws after 152.
        LEFT_ARM = tr(Interp.LINEAR,
                new float[] { 0, 12, 40, 62, 118, 130, 152, 160 },
                new float[][] {
                    { -0.60f, -0.30f, 0.20f, 0, 0, 0 },
                    { -0.55f, -0.18f, 0.18f, 0, 0, 0 },
                    { -0.340f, 0.220f, 0.020f, 0, 0, 0 },
                    { -0.38f, 0.20f, -0.10f, 0, 0, 0 },
                    { -0.38f, 0.20f, -0.10f, 0, 0, 0 },
                    { -0.35f, 0.210f, -0.120f, 0, 0, 0 },
                    { -0.35f, 0.210f, -0.120f, 0, 0, 0 },
                    { -0.52f, -0.20f, 0.16f, 0, 0, 0 } });
    }

    /**
     * Truncates each channel and keeps its low 8 bits; e.g. {255, 178, 34} packs to 0xFFB222.
     */
    private static int ledColor(float tick) {
        float[] c = LED.sample(tick);
        int r = (int) c[0] & 0xFF;
        int g = (int) c[1] & 0xFF;
        int b = (int) c[2] & 0xFF;
        return (r << 16) | (g << 8) | b;
    }

    // ════════════════════════════════════════════════════════════════════
    // 逐 pivot 取姿
    // ════════════════════════════════════════════════════════════════════
    private static PartPose partPoseFor(String name, float tick) {
        // Only the named cases below and "key_" groups have tracks. latch_l and latch_r share one
        // track, so both latches move identically.
        switch (name) {
            case "case_lid": {
                float[] r = LID_ROT.sample(tick);
                return new PartPose(0, 0, 0, r[0], r[1], r[2], 1, 1, 1);
            }
            case "latch_l":
            case "latch_r": {
                float[] v = LATCH.sample(tick);
                // LATCH packs two values: v[0] is a Z offset and v[1] the X rotation.
                return new PartPose(0, 0, v[0], v[1], 0, 0, 1, 1, 1);
            }
            case "red_button": {
                float y = RED.sample(tick)[0];
                return new PartPose(0, y, 0, 0, 0, 0, 1, 1, 1);
            }
            case "finger_left": {
                float[] p = FINGER.sample(tick);
                return new PartPose(p[0], p[1], p[2], 0, 0, 0, 1, 1, 1);
            }
            default:
                break;
        }
        if (name.startsWith("key_")) {
            // Reads only the fifth character, so "key_7" gives 7. Digits not in the code have no
            // track and stay at rest. A name that is exactly "key_" would throw here.
            int d = name.charAt(4) - '0';
            KeyframeTrack kt = KEY_TRACKS.get(d);
            if (kt == null) {
                return PartPose.IDENTITY;
            }
            return new PartPose(0, kt.sample(tick)[0], 0, 0, 0, 0, 1, 1, 1);
        }
        return PartPose.IDENTITY;
    }

    // ════════════════════════════════════════════════════════════════════
    // root 与手臂
    // ════════════════════════════════════════════════════════════════════
    private static void applyRoot(PoseStack ps, float tick) {
        // All three tracks are sampled at the same tick, so the shake adds to the slide offsets
        // rather than replacing them.
        float[] t = ROOT_T.sample(tick);
        float[] r = ROOT_R.sample(tick);
        float[] sh = SHAKE.sample(tick);
        ps.m_252880_(ROOT_BASE_POS[0] + t[0] + sh[0],
                ROOT_BASE_POS[1] + t[1] + sh[1],
                ROOT_BASE_POS[2] + t[2] + sh[2]);
        // Each base angle is combined with its track angle before rotating; e.g. tick 6 gives X =
        // 34 + 4 = 38°.
        ps.m_252781_(Axis.f_252529_.m_252977_(ROOT_BASE_ROT[0] + r[0]));
        ps.m_252781_(Axis.f_252436_.m_252977_(ROOT_BASE_ROT[1] + r[1]));
        ps.m_252781_(Axis.f_252403_.m_252977_(ROOT_BASE_ROT[2] + r[2]));
        ps.m_85841_(ROOT_BASE_SCALE, ROOT_BASE_SCALE, ROOT_BASE_SCALE);
    }

    private static final PoseStack ROOT_SCRATCH = new PoseStack();
    private static final Vector4f ROOT_POINT = new Vector4f();

    /** 根变换应用到局部点（使用独立的 PoseStack，不碰渲染 PoseStack）。 */
    private static float[] rootPoint(float x, float y, float z, float tick) {
        // Resets both matrices of the scratch stack's top entry, so earlier calls leave nothing
        // behind.
        ROOT_SCRATCH.m_85850_().m_252922_().identity();
        ROOT_SCRATCH.m_85850_().m_252943_().identity();
        applyRoot(ROOT_SCRATCH, tick);
        // w = 1 makes the matrix's translation apply to the point.
        ROOT_POINT.set(x, y, z, 1f);
        ROOT_SCRATCH.m_85850_().m_252922_().transform(ROOT_POINT);
        // Copied out because ROOT_POINT is reused by the next call.
        return new float[] { ROOT_POINT.x, ROOT_POINT.y, ROOT_POINT.z };
    }

    /**
     * 用原版玩家手臂模型在动画位置绘制一只手臂；绘制后恢复模型状态。
     */
    private static void drawHand(PoseStack ps, MultiBufferSource buf, int light,
            AbstractClientPlayer player, boolean right, float tick) {
        // If this player has no PlayerRenderer, no arm is drawn.
        if (!(Minecraft.m_91087_().m_91290_().m_114382_(player) instanceof PlayerRenderer renderer)) {
            return;
        }
        float[] v = (right ? RIGHT_ARM : LEFT_ARM).sample(tick);
        // Only the arm's position follows the root, including slide and shake. Its orientation
        // leaves out the root rotation, because render has already left the root space.
        float[] p = rootPoint(v[0], v[1], v[2], tick);

        PlayerModel<AbstractClientPlayer> model = renderer.m_7200_();
        ModelPart arm = right ? model.f_102811_ : model.f_102812_;
        // 暂存模型状态，绘制期间清零攻击/骑乘/潜行/游泳并重置手臂姿态
        float oldAttack = model.f_102608_;
        boolean oldRiding = model.f_102609_;
        boolean oldCrouch = model.f_102817_;
        float oldSwim = model.f_102818_;
        float oldX = arm.f_104200_, oldY = arm.f_104201_, oldZ = arm.f_104202_;
        float oldXR = arm.f_104203_, oldYR = arm.f_104204_, oldZR = arm.f_104205_;
        // Paired with the call in finally, so ps ends at the same depth even if drawing throws.
        ps.m_85836_();
        try {
            model.f_102608_ = 0f;
            model.f_102609_ = false;
            model.f_102817_ = false;
            model.f_102818_ = 0f;
            // Arm placement is set to (-5, 2, 0) for the right arm and (5, 2, 0) for the left,
            // with zero angles, so the drawn arm ignores the player's current pose.
            arm.f_104200_ = right ? -5f : 5f;
            arm.f_104201_ = 2f;
            arm.f_104202_ = 0f;
            arm.f_104203_ = 0f;
            arm.f_104204_ = 0f;
            arm.f_104205_ = 0f;

            // f mirrors the yaw and roll angles for the left hand.
            float f = right ? 1f : -1f;
            float[] a = right ? HAND_A_RIGHT : HAND_A_LEFT;
            ps.m_252880_(p[0], p[1], p[2]);
            ps.m_252781_(Axis.f_252436_.m_252977_(f * HAND_WRIST_YAW));
            // In the current arm tracks these three components are always zero, so these rotations
            // are skipped.
            if (v[3] != 0) {
                ps.m_252781_(Axis.f_252529_.m_252977_(v[3]));
            }
            if (v[4] != 0) {
                ps.m_252781_(Axis.f_252436_.m_252977_(v[4]));
            }
            if (v[5] != 0) {
                ps.m_252781_(Axis.f_252403_.m_252977_(v[5]));
            }
            // Steps back by the grip offset in the yawed frame; the left offset is the right one
            // with x negated.
            ps.m_252880_(-a[0], -a[1], -a[2]);
            ps.m_252781_(Axis.f_252436_.m_252977_(f * HAND_ROT_Y1));
            ps.m_252781_(Axis.f_252403_.m_252977_(f * HAND_ROT_Z));
            ps.m_252781_(Axis.f_252529_.m_252977_(HAND_ROT_X));
            ps.m_252781_(Axis.f_252436_.m_252977_(f * HAND_ROT_Y2));

            if (right) {
                renderer.m_117770_(ps, buf, light, player);
            } else {
                renderer.m_117813_(ps, buf, light, player);
            }
        } finally {
            // Restores every saved field, so later rendering of the player model sees its original
            // state.
            ps.m_85849_();
            model.f_102608_ = oldAttack;
            model.f_102609_ = oldRiding;
            model.f_102817_ = oldCrouch;
            model.f_102818_ = oldSwim;
            arm.f_104200_ = oldX;
            arm.f_104201_ = oldY;
            arm.f_104202_ = oldZ;
            arm.f_104203_ = oldXR;
            arm.f_104204_ = oldYR;
            arm.f_104205_ = oldZR;
        }
    }

    /** 渲染盒体与双臂，tick 为动画时刻。 */
    public static void render(PoseStack ps, MultiBufferSource buf, int packedLight,
            float tick, AbstractClientPlayer player) {
        // With no mesh, nothing is drawn, hands included.
        NukeCaseMesh mesh = NukeCaseMesh.get();
        if (mesh == null) {
            return;
        }
        ps.m_85836_();
        try {
            // The root is applied once; each group then pushes its own entry on top of it.
            applyRoot(ps, tick);
            VertexConsumer vc = buf.m_6299_(RenderType.m_110458_(mesh.texture()));
            // This first pass draws every group lit by packedLight. The second pass below repeats
            // the same pivot and pose for each group's glow parts, so both passes line up.
            for (String name : mesh.groupNames()) {
                ps.m_85836_();
                // Moving to the pivot first makes partPoseFor's rotations turn the part about that
                // point.
                float[] pv = mesh.pivot(name);
                ps.m_252880_(pv[0], pv[1], pv[2]);
                partPoseFor(name, tick).apply(ps);
                mesh.renderGroup(name, ps.m_85850_(), vc, packedLight);
                ps.m_85849_();
            }
            // 自发光部件；LED 按时间轴着色
            for (String name : mesh.groupNames()) {
                ps.m_85836_();
                float[] pv = mesh.pivot(name);
                ps.m_252880_(pv[0], pv[1], pv[2]);
                partPoseFor(name, tick).apply(ps);
                // Only "led" takes the tick-driven colour; the other groups use the overload
                // without a colour.
                if (name.equals("led")) {
                    mesh.renderGlowGroup(name, ps.m_85850_(), vc, ledColor(tick));
                } else {
                    mesh.renderGlowGroup(name, ps.m_85850_(), vc);
                }
                ps.m_85849_();
            }
        } finally {
            // Pops the root before the hands are drawn; the hands get their position through
            // rootPoint instead.
            ps.m_85849_();
        }
        drawHand(ps, buf, packedLight, player, true, tick);
        drawHand(ps, buf, packedLight, player, false, tick);
    }
}
