/*
 * Computes procedural pose data for the boss's transition animations from a phase number and a
 * tick age. Every curve is built from smooth, a clamped smoothstep, so each stage eases from 0 to
 * 1 over a fixed tick window. Products like a * (1 - b) rise with one stage and fall away as the
 * next stage begins. weight and lift give scalar envelopes, sample gives per-bone values in BONES
 * order, and dissolve gives a fade factor; phases 3 and 4 are TransitionState's SUMMON and DEATH.
 */
package cn.ixvemex.generated.bossboss5f6f;

public final class TransitionPose {
    public static final String[] BONES = {"body", "head", "right_arm", "left_arm", "right_leg", "left_leg", "mantle", "right_tasset", "left_tasset", "halo"};

    /**
     * Clamping first makes ages before a window give 0 and ages after it give 1; t = 0.5 gives
     * 0.25 * 2 = 0.5.
     */
    public static float smooth(float t) {
        t = Math.max(0.0F, Math.min(1.0F, t));
        return t * t * (3.0F - 2.0F * t);
    }

    /**
     * SUMMON holds 1 until age 82 and reaches 0 at 100, DEATH ramps in over 6 ticks and never
     * fades, and phases 1 and 2 fade out ending at 70 or 90, the values TransitionState.duration
     * returns.
     */
    public static float weight(int phase, float age) {
        if (phase == TransitionState.SUMMON) {
            return 1.0F - smooth((age - 82.0F) / 18.0F);
        }
        if (phase == TransitionState.DEATH) {
            return smooth(age / 6.0F);
        }
        float in = smooth(age / 7.0F);
        float start = phase == 2 ? 74.0F : 55.0F;
        float span = phase == 2 ? 16.0F : 15.0F;
        return in * (1.0F - smooth((age - start) / span));
    }

    /**
     * Phase 1 always gets 0; phase 2 peaks at 0.65 from age 34 and falls away between 54 and 60.
     */
    public static float lift(int phase, float age) {
        if (phase == TransitionState.SUMMON) return 0.8F * smooth(age / 24.0F) * (1.0F - smooth((age - 60.0F) / 12.0F));
        if (phase == TransitionState.DEATH) return 0.25F * smooth((age - 40.0F) / 20.0F);
        return phase == 2 ? 0.65F * smooth((age - 14.0F) / 20.0F) * (1.0F - smooth((age - 54.0F) / 6.0F)) : 0.0F;
    }

    /** 返回每根骨骼（顺序同 BONES）的 6 个分量：0-2 为弧度旋转，4 为下沉位移。 */
    public static float[][] sample(int phase, float age) {
        if (phase == TransitionState.SUMMON || phase == TransitionState.DEATH) return lifecycle(phase, age);
        float[][] p = new float[10][6];
        float open = smooth(age / 18.0F);
        float burstStart = phase == 2 ? 24.0F : 22.0F;
        float burst = smooth((age - burstStart) / (phase == 2 ? 22.0F : 16.0F));
        float landStart = phase == 2 ? 54.0F : 40.0F;
        float land = smooth((age - landStart) / 6.0F);
        float recoverStart = phase == 2 ? 66.0F : 47.0F;
        float recover = smooth((age - recoverStart) / 12.0F);
        // Phase 1 at age 30: open = 1, burst = smooth(0.5) = 0.5, land = recover = 0, so bend =
        // 1.5 and the body pitch below is 25 * 0.5 - 10 * 0.5 = 7.5 degrees.
        float bend = (phase == 2 ? 2.0F : 3.0F) * open * (1.0F - burst) + 3.0F * land * (1.0F - recover);
        p[0][0] = rad(25.0F * open * (1.0F - burst) - 10.0F * burst * (1.0F - land) + 22.0F * land * (1.0F - recover));
        p[1][0] = rad(23.0F * open * (1.0F - burst) - 24.0F * burst * (1.0F - land));
        p[2][0] = p[3][0] = rad(-55.0F * open * (1.0F - burst) + (phase == 2 ? -145.0F : -50.0F) * burst * (1.0F - land) - 30.0F * land * (1.0F - recover));
        p[2][1] = rad(-24.0F * open * (1.0F - burst)); p[3][1] = -p[2][1];
        p[2][2] = rad((phase == 2 ? 38.0F : 85.0F) * burst * (1.0F - land) + 18.0F * land * (1.0F - recover));
        p[3][2] = -p[2][2];
        p[4][0] = rad(-18.0F * open * (1.0F - burst) - 22.0F * land * (1.0F - recover));
        p[5][0] = rad(18.0F * open * (1.0F - burst) + 14.0F * land * (1.0F - recover));
        // Only body, head, arms and legs take the sink; mantle, tassets and halo keep their own
        // values.
        for (int i = 0; i < 6; i++) p[i][4] = bend;
        p[6][0] = rad(-28.0F * burst * (1.0F - recover)); p[7][2] = rad(18.0F * burst * (1.0F - recover)); p[8][2] = -p[7][2];
        // The halo completes one full turn exactly when weight begins fading, at 74 or 55.
        p[9][1] = (float) (Math.PI * 2.0 * smooth(age / (phase == 2 ? 74.0F : 55.0F)));
        p[9][4] = -3.0F * burst * (1.0F - recover);
        return p;
    }

    private static float[][] lifecycle(int phase, float age) {
        float[][] p = new float[10][6];
        if (phase == TransitionState.SUMMON) {
            float split = smooth((age - 16.0F) / 30.0F), seat = smooth((age - 60.0F) / 12.0F), stand = smooth((age - 76.0F) / 20.0F);
            // bend is 1 at age 0, 0 when split ends at 46, 0.65 when seat completes at 72, and 0
            // again when stand ends at 96.
            float bend = 1.0F - split + 0.65F * seat * (1.0F - stand);
            p[0][0] = rad(28.0F * bend - 8.0F * split * (1.0F - seat)); p[1][0] = rad(24.0F * bend - 18.0F * split * (1.0F - seat));
            p[2][0] = p[3][0] = rad(-60.0F * (1.0F - split) - 30.0F * split * (1.0F - stand));
            p[2][2] = rad(78.0F * split * (1.0F - seat) + 18.0F * seat * (1.0F - stand)); p[3][2] = -p[2][2];
            p[4][0] = rad(-22.0F * bend); p[5][0] = rad(22.0F * bend);
            for (int i = 0; i < 6; i++) p[i][4] = 3.0F * bend;
            p[6][0] = rad(-32.0F * split * (1.0F - stand)); p[7][2] = rad(22.0F * split * (1.0F - stand)); p[8][2] = -p[7][2];
            p[9][1] = rad(360.0F * smooth(age / 82.0F)); p[9][4] = -4.0F * split * (1.0F - stand);
        } else {
            // Stages run over ticks 0-14, 18-42 and 46-64; at full knee the legs bend unevenly,
            // -72 and -40 degrees.
            float shock = smooth(age / 14.0F), knee = smooth((age - 18.0F) / 24.0F), rise = smooth((age - 46.0F) / 18.0F);
            p[0][0] = rad(-12.0F * shock * (1.0F - knee) + 36.0F * knee); p[0][2] = rad(7.0F * shock * (1.0F - knee));
            p[1][0] = rad(-16.0F * shock * (1.0F - knee) + 26.0F * knee);
            p[2][0] = rad(-48.0F * shock * (1.0F - rise) - 20.0F * rise); p[3][0] = rad(-28.0F * shock * (1.0F - rise) - 20.0F * rise);
            p[2][2] = rad(18.0F * shock + 40.0F * rise); p[3][2] = -p[2][2];
            p[4][0] = rad(-72.0F * knee); p[5][0] = rad(-40.0F * knee);
            for (int i = 0; i < 6; i++) p[i][4] = 5.0F * knee;
            p[6][0] = rad(-12.0F * knee - 28.0F * rise); p[7][2] = rad(18.0F * knee); p[8][2] = -p[7][2];
            p[9][1] = rad(420.0F * smooth(age / 90.0F)); p[9][4] = -6.0F * rise;
        }
        return p;
    }

    private static float rad(float degrees) { return degrees * (float) Math.PI / 180.0F; }

    /** 前 64 tick 保持完全可见，随后在 25 tick 内平滑淡出至 0.02。 */
    public static float dissolve(float age) { return 1.0F - 0.98F * smooth((age - 64.0F) / 25.0F); }
}
