/*
 * Drives a humanoid model from keyframe tracks: per-axis angles are read from FullKey or BodyKey
 * arrays into a PoseBuffer through a monotone cubic Hermite spline, then applyKinematicPose writes
 * those angles onto the model parts and moves their pivots so the body turns about a point 12
 * units below its own pivot while shoulders follow the turned torso. Every model posed this way
 * goes into a shared identity set, and restoreDefaultPivotsIfNeeded uses that set to put the pivot
 * positions of a player model back to their initial values, once per registration. smoother
 * supplies 0..1 blend envelopes for callers.
 */
package cn.ixvemex.generated.mod47ef859b.client;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.util.Mth;

/**
 * 人形骨骼关键帧简写 + 姿态快照 + 统一 IK 投射。
 */
public final class HumanoidRigHelper {
    /**
     * Compared by reference, not equals; a model enters in applyKinematicPose and leaves only when
     * restoreDefaultPivotsIfNeeded is called with it, so until then its pivots count as moved.
     */
    private static final Set<HumanoidModel<?>> ADJUSTED_MODELS = Collections.newSetFromMap(new IdentityHashMap<>());

    private HumanoidRigHelper() {}

    /**
     * One keyframe holding all six parts at a time in seconds; each angle is a rotation in radians
     * about that axis, sampled on its own spline, and tracks must list keys in ascending time.
     */
    public record FullKey(
        double time,
        float headX, float headY, float headZ,
        float bodyX, float bodyY, float bodyZ,
        float rArmX, float rArmY, float rArmZ,
        float lArmX, float lArmY, float lArmZ,
        float rLegX, float rLegY, float rLegZ,
        float lLegX, float lLegY, float lLegZ
    ) {
        /** 腿部 Y 轴旋转固定为 0 的简写 */
        public FullKey(double time,
                       float headX, float headY, float headZ,
                       float bodyX, float bodyY, float bodyZ,
                       float rArmX, float rArmY, float rArmZ,
                       float lArmX, float lArmY, float lArmZ,
                       float rLegX, float rLegZ,
                       float lLegX, float lLegZ) {
            // Leg Y rotations are filled with 0 here, so the leg-Y splines of a track built only
            // with this form stay at 0.
            this(time, headX, headY, headZ, bodyX, bodyY, bodyZ,
                rArmX, rArmY, rArmZ, lArmX, lArmY, lArmZ,
                rLegX, 0.0F, rLegZ, lLegX, 0.0F, lLegZ);
        }
    }

    /**
     * Keyframe without arm channels; sampleBodyTrack fills only head, body and legs from it.
     */
    public record BodyKey(
        double time,
        float headX, float headY, float headZ,
        float bodyX, float bodyY, float bodyZ,
        float rLegX, float rLegZ,
        float lLegX, float lLegZ
    ) {}

    /** 姿态缓冲 */
    public static final class PoseBuffer {
        /**
         * Working pose in radians, filled by the samplers and read by applyKinematicPose; callers
         * may add offsets in between.
         */
        public float headX, headY, headZ;
        public float bodyX, bodyY, bodyZ;
        public float rArmX, rArmY, rArmZ, lArmX, lArmY, lArmZ;
        public float rLegX, rLegY, rLegZ, lLegX, lLegY, lLegZ;
    }

    /** Hermite 单轴采样，切线单调裁剪以抑制过冲 */
    public static float sampleScalarSpline(double[] times, float[] values, double t) {
        int n = times.length;
        // Empty input gives 0, a time before the first key holds the first value, and a time after
        // the last key holds the last value.
        if (n == 0) return 0f;
        if (n == 1 || t <= times[0]) return values[0];
        if (t >= times[n - 1]) return values[n - 1];
        // Linear scan for the first segment holding t; times must ascend, otherwise no segment may
        // match and segment 0 is used.
        int i = 0;
        for (int k = 0; k < n - 1; k++) {
            if (t >= times[k] && t <= times[k + 1]) {
                i = k;
                break;
            }
        }
        double h = times[i + 1] - times[i];
        // A zero-length segment (duplicate times) would divide by h, so it snaps straight to the
        // right-hand value.
        if (h <= 1.0e-6) return values[i + 1];
        double m0 = computeMonotoneTangent(times, values, i);
        double m1 = computeMonotoneTangent(times, values, i + 1);
        // Normalised position u in 0..1 feeds the cubic Hermite basis; tangents are scaled by h
        // because they are per second. Example: u = 0.5 gives h00 = h01 = 0.5 and h10 = 0.125, h11
        // = -0.125, so with both tangents 0 the result is the plain average of the two keys.
        double u = Mth.clamp((t - times[i]) / h, 0.0, 1.0);
        double u2 = u * u;
        double u3 = u2 * u;
        double h00 = 2.0 * u3 - 3.0 * u2 + 1.0;
        double h10 = u3 - 2.0 * u2 + u;
        double h01 = -2.0 * u3 + 3.0 * u2;
        double h11 = u3 - u2;
        return (float) (h00 * values[i] + h10 * h * m0 + h01 * values[i + 1] + h11 * h * m1);
    }

    /** Fritsch-Carlson 变体：切线裁剪到邻段较小斜率的 2.4 倍，首尾关键帧切线为 0 */
    private static double computeMonotoneTangent(double[] times, float[] vals, int idx) {
        int n = times.length;
        // The first and last keys get a zero tangent, so a track eases in from its first key and
        // settles into its last.
        if (idx <= 0 || idx >= n - 1) return 0.0;
        double hPrev = times[idx] - times[idx - 1];
        double hNext = times[idx + 1] - times[idx];
        if (hPrev <= 1e-6 || hNext <= 1e-6) return 0.0;
        double dPrev = (vals[idx] - vals[idx - 1]) / hPrev;
        double dNext = (vals[idx + 1] - vals[idx]) / hNext;
        // When the slopes on either side differ in sign or one is flat, the key is a local peak or
        // plateau and gets a zero tangent, which keeps the curve from overshooting it.
        if (dPrev * dNext <= 0.0) return 0.0;
        // Length-weighted harmonic mean of the two neighbouring slopes. Example: hPrev = hNext =
        // 1, dPrev = 1, dNext = 3 gives w1 = w2 = 3 and m = 6 / (3 + 1) = 1.5.
        double w1 = 2.0 * hNext + hPrev;
        double w2 = hNext + 2.0 * hPrev;
        double m = (w1 + w2) / (w1 / dPrev + w2 / dNext);
        // Caps the tangent at 2.4 times the smaller slope; in the example above the cap is 2.4, so
        // 1.5 passes unchanged.
        double maxMag = 2.4 * Math.min(Math.abs(dPrev), Math.abs(dNext));
        return Mth.clamp(m, -maxMag, maxMag);
    }

    public static void sampleFullTrack(FullKey[] track, double t, PoseBuffer out) {
        int n = track.length;
        // 时间数组只建一次
        double[] ts = new double[n];
        for (int i = 0; i < n; i++) ts[i] = track[i].time;
        float[] buf = new float[n];
        for (int i = 0; i < n; i++) buf[i] = track[i].headX;
        out.headX = sampleScalarSpline(ts, buf, t);
        for (int i = 0; i < n; i++) buf[i] = track[i].headY;
        out.headY = sampleScalarSpline(ts, buf, t);
        for (int i = 0; i < n; i++) buf[i] = track[i].headZ;
        out.headZ = sampleScalarSpline(ts, buf, t);
        for (int i = 0; i < n; i++) buf[i] = track[i].bodyX;
        out.bodyX = sampleScalarSpline(ts, buf, t);
        for (int i = 0; i < n; i++) buf[i] = track[i].bodyY;
        out.bodyY = sampleScalarSpline(ts, buf, t);
        for (int i = 0; i < n; i++) buf[i] = track[i].bodyZ;
        out.bodyZ = sampleScalarSpline(ts, buf, t);
        for (int i = 0; i < n; i++) buf[i] = track[i].rArmX;
        out.rArmX = sampleScalarSpline(ts, buf, t);
        for (int i = 0; i < n; i++) buf[i] = track[i].rArmY;
        out.rArmY = sampleScalarSpline(ts, buf, t);
        for (int i = 0; i < n; i++) buf[i] = track[i].rArmZ;
        out.rArmZ = sampleScalarSpline(ts, buf, t);
        for (int i = 0; i < n; i++) buf[i] = track[i].lArmX;
        out.lArmX = sampleScalarSpline(ts, buf, t);
        for (int i = 0; i < n; i++) buf[i] = track[i].lArmY;
        out.lArmY = sampleScalarSpline(ts, buf, t);
        for (int i = 0; i < n; i++) buf[i] = track[i].lArmZ;
        out.lArmZ = sampleScalarSpline(ts, buf, t);
        for (int i = 0; i < n; i++) buf[i] = track[i].rLegX;
        out.rLegX = sampleScalarSpline(ts, buf, t);
        for (int i = 0; i < n; i++) buf[i] = track[i].rLegY;
        out.rLegY = sampleScalarSpline(ts, buf, t);
        for (int i = 0; i < n; i++) buf[i] = track[i].rLegZ;
        out.rLegZ = sampleScalarSpline(ts, buf, t);
        for (int i = 0; i < n; i++) buf[i] = track[i].lLegX;
        out.lLegX = sampleScalarSpline(ts, buf, t);
        for (int i = 0; i < n; i++) buf[i] = track[i].lLegY;
        out.lLegY = sampleScalarSpline(ts, buf, t);
        for (int i = 0; i < n; i++) buf[i] = track[i].lLegZ;
        out.lLegZ = sampleScalarSpline(ts, buf, t);
    }

    public static void sampleBodyTrack(BodyKey[] track, double t, PoseBuffer out) {
        int n = track.length;
        double[] ts = new double[n];
        for (int i = 0; i < n; i++) ts[i] = track[i].time;
        float[] buf = new float[n];
        for (int i = 0; i < n; i++) buf[i] = track[i].headX;
        out.headX = sampleScalarSpline(ts, buf, t);
        for (int i = 0; i < n; i++) buf[i] = track[i].headY;
        out.headY = sampleScalarSpline(ts, buf, t);
        for (int i = 0; i < n; i++) buf[i] = track[i].headZ;
        out.headZ = sampleScalarSpline(ts, buf, t);
        for (int i = 0; i < n; i++) buf[i] = track[i].bodyX;
        out.bodyX = sampleScalarSpline(ts, buf, t);
        for (int i = 0; i < n; i++) buf[i] = track[i].bodyY;
        out.bodyY = sampleScalarSpline(ts, buf, t);
        for (int i = 0; i < n; i++) buf[i] = track[i].bodyZ;
        out.bodyZ = sampleScalarSpline(ts, buf, t);
        // Arm fields of out are not written here, so they keep whatever the buffer already held.
        for (int i = 0; i < n; i++) buf[i] = track[i].rLegX;
        out.rLegX = sampleScalarSpline(ts, buf, t);
        for (int i = 0; i < n; i++) buf[i] = track[i].rLegZ;
        out.rLegZ = sampleScalarSpline(ts, buf, t);
        for (int i = 0; i < n; i++) buf[i] = track[i].lLegX;
        out.lLegX = sampleScalarSpline(ts, buf, t);
        for (int i = 0; i < n; i++) buf[i] = track[i].lLegZ;
        out.lLegZ = sampleScalarSpline(ts, buf, t);
        // BodyKey carries no leg Y, so both are set to 0 rather than left from an earlier sample.
        out.rLegY = 0.0F;
        out.lLegY = 0.0F;
    }

    public static void applyKinematicPose(HumanoidModel<?> model, PoseBuffer pose, boolean groundedStance) {
        // Registered before any part is moved so restoreDefaultPivotsIfNeeded knows these pivots
        // need resetting.
        ADJUSTED_MODELS.add(model);

        PartPose initHead = model.head.getInitialPose();
        PartPose initBody = model.body.getInitialPose();
        PartPose initRArm = model.rightArm.getInitialPose();
        PartPose initLArm = model.leftArm.getInitialPose();
        PartPose initRLeg = model.rightLeg.getInitialPose();
        PartPose initLLeg = model.leftLeg.getInitialPose();

        float pelvisDropY = 0.0F;
        // Grounded stance lowers the pelvis as the legs spread: the largest leg X/Z angle, capped
        // at 0.65 rad, gives 12 * (1 - cos a) * 0.85. Example: a = 0.65 gives 12 * 0.204 * 0.85,
        // about 2.08 units; straight legs give 0.
        if (groundedStance) {
            float maxLegAngle = Math.max(Math.max(Math.abs(pose.rLegX), Math.abs(pose.lLegX)),
                                          Math.max(Math.abs(pose.rLegZ), Math.abs(pose.lLegZ)));
            pelvisDropY = 12.0F * (1.0F - Mth.cos(Math.min(maxLegAngle, 0.65F))) * 0.85F;
        }

        float cx = Mth.cos(pose.bodyX);
        float sx = Mth.sin(pose.bodyX);
        float cy = Mth.cos(pose.bodyY);
        float sy = Mth.sin(pose.bodyY);
        float cz = Mth.cos(pose.bodyZ);
        float sz = Mth.sin(pose.bodyZ);

        // Rotation matrix Rz(bodyZ) * Ry(bodyY) * Rx(bodyX); its second column is the body's
        // turned local Y axis and the whole matrix carries shoulder offsets.
        float m00 = cz * cy;
        float m01 = cz * sy * sx - sz * cx;
        float m02 = cz * sy * cx + sz * sx;
        float m10 = sz * cy;
        float m11 = sz * sy * sx + cz * cx;
        float m12 = sz * sy * cx - cz * sx;
        float m20 = -sy;
        float m21 = cy * sx;
        float m22 = cy * cx;

        // Where the point 12 units down the body's local Y ends up after rotation, measured from
        // the body pivot.
        float hipLocalX = m01 * 12.0F;
        float hipLocalY = m11 * 12.0F;
        float hipLocalZ = m21 * 12.0F;

        // The pivot is shifted so that point stays at the initial pivot plus (0, 12 + drop, 0),
        // making the torso swing about the hip. Example: zero rotation gives hipLocal (0, 12, 0),
        // so the body only moves down by pelvisDropY.
        float bodyPosX = initBody.x - hipLocalX;
        float bodyPosY = initBody.y + (12.0F + pelvisDropY) - hipLocalY;
        float bodyPosZ = initBody.z - hipLocalZ;

        model.body.x = bodyPosX;
        model.body.y = bodyPosY;
        model.body.z = bodyPosZ;
        model.body.xRot = pose.bodyX;
        model.body.yRot = pose.bodyY;
        model.body.zRot = pose.bodyZ;

        // The head takes the same pivot shift as the body but not the body rotation; its angles
        // come straight from the pose.
        model.head.x = initHead.x + (bodyPosX - initBody.x);
        model.head.y = initHead.y + (bodyPosY - initBody.y);
        model.head.z = initHead.z + (bodyPosZ - initBody.z);
        model.head.xRot = pose.headX;
        model.head.yRot = pose.headY;
        model.head.zRot = pose.headZ;
        model.hat.copyFrom(model.head);

        // Shoulder offset from the initial body pivot, rotated by the body matrix, so the arms
        // stay attached to a tilted torso; arm angles themselves are set directly and are not
        // composed with the body rotation.
        float rLocalX = initRArm.x - initBody.x;
        float rLocalY = initRArm.y - initBody.y;
        float rLocalZ = initRArm.z - initBody.z;
        model.rightArm.x = bodyPosX + m00 * rLocalX + m01 * rLocalY + m02 * rLocalZ;
        model.rightArm.y = bodyPosY + m10 * rLocalX + m11 * rLocalY + m12 * rLocalZ;
        model.rightArm.z = bodyPosZ + m20 * rLocalX + m21 * rLocalY + m22 * rLocalZ;
        model.rightArm.xRot = pose.rArmX;
        model.rightArm.yRot = pose.rArmY;
        model.rightArm.zRot = pose.rArmZ;

        float lLocalX = initLArm.x - initBody.x;
        float lLocalY = initLArm.y - initBody.y;
        float lLocalZ = initLArm.z - initBody.z;
        model.leftArm.x = bodyPosX + m00 * lLocalX + m01 * lLocalY + m02 * lLocalZ;
        model.leftArm.y = bodyPosY + m10 * lLocalX + m11 * lLocalY + m12 * lLocalZ;
        model.leftArm.z = bodyPosZ + m20 * lLocalX + m21 * lLocalY + m22 * lLocalZ;
        model.leftArm.xRot = pose.lArmX;
        model.leftArm.yRot = pose.lArmY;
        model.leftArm.zRot = pose.lArmZ;

        // Legs keep their initial x and z and only drop with the pelvis, so the hip point computed
        // above stays over them.
        model.rightLeg.x = initRLeg.x;
        model.rightLeg.y = initRLeg.y + pelvisDropY;
        model.rightLeg.z = initRLeg.z;
        model.rightLeg.xRot = pose.rLegX;
        model.rightLeg.yRot = pose.rLegY;
        model.rightLeg.zRot = pose.rLegZ;

        model.leftLeg.x = initLLeg.x;
        model.leftLeg.y = initLLeg.y + pelvisDropY;
        model.leftLeg.z = initLLeg.z;
        model.leftLeg.xRot = pose.lLegX;
        model.leftLeg.yRot = pose.lLegY;
        model.leftLeg.zRot = pose.lLegZ;

        // Player overlay layers copy the final pose and position of the part beneath them so they
        // stay aligned.
        if (model instanceof PlayerModel<?> pm) {
            pm.jacket.copyFrom(model.body);
            pm.rightSleeve.copyFrom(model.rightArm);
            pm.leftSleeve.copyFrom(model.leftArm);
            pm.rightPants.copyFrom(model.rightLeg);
            pm.leftPants.copyFrom(model.leftLeg);
        }
    }

    public static void restoreDefaultPivotsIfNeeded(PlayerModel<?> model) {
        // Models never registered, or already restored, are left untouched; only x, y and z are
        // reset, so rotations remain as last set.
        if (!ADJUSTED_MODELS.remove(model)) return;
        resetPartPosition(model.head);
        resetPartPosition(model.hat);
        resetPartPosition(model.body);
        resetPartPosition(model.jacket);
        resetPartPosition(model.rightArm);
        resetPartPosition(model.rightSleeve);
        resetPartPosition(model.leftArm);
        resetPartPosition(model.leftSleeve);
        resetPartPosition(model.rightLeg);
        resetPartPosition(model.rightPants);
        resetPartPosition(model.leftLeg);
        resetPartPosition(model.leftPants);
    }

    private static void resetPartPosition(ModelPart part) {
        PartPose init = part.getInitialPose();
        part.x = init.x;
        part.y = init.y;
        part.z = init.z;
    }

    public static float smoother(double t, double start, double end) {
        // A zero or reversed interval counts as already finished and returns 1.
        if (end <= start) return 1.0F;
        float x = (float) Mth.clamp((t - start) / (end - start), 0.0, 1.0);
        // Smootherstep 6x^5 - 15x^4 + 10x^3, flat in slope and curvature at both ends. Example: x
        // = 0.5 gives 0.125 * (0.5 * (3 - 15) + 10) = 0.5.
        return x * x * x * (x * (x * 6.0F - 15.0F) + 10.0F);
    }
}
