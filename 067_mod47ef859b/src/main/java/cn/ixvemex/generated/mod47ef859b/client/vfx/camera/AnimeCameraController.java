/*
 * Drives a client-side action camera from static state: FOV tracks, position/angle offset tracks,
 * three bands of decaying shake trauma, and recoil angles. The push, add and trigger methods queue
 * or raise effects. stepClock advances a shared frame clock, ages tracks and drops finished ones,
 * decays trauma and recoil, and advances AnimeHitstopManager. The two viewport hooks and
 * sampleLocalPositionOffset each call stepClock. Whichever of them runs first in a frame moves
 * time forward, and calls less than 0.5 ms later see no step. Logging out clears every effect and
 * restarts the clock.
 */
package cn.ixvemex.generated.mod47ef859b.client.vfx.camera;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.util.Mth;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;

import org.joml.Vector3f;

/**
 * 动漫风格动作相机控制器（纯客户端事件挂接）。
 *
 * <ul>
 *   <li>{@link ViewportEvent.ComputeFov}：累加多条 FOV 轨道（蓄力收紧、释放扩张）。</li>
 *   <li>{@link ViewportEvent.ComputeCameraAngles}：低/中/高频 trauma 程序化抖动 + recoil 欧拉角 +
 *       位置偏移轨道附带的角度增量。</li>
 * </ul>
 */
@EventBusSubscriber(modid = "mod_47ef859b", value = Dist.CLIENT)
public final class AnimeCameraController {

    /**
     * pushFovShift caps this list at 8 entries by dropping the oldest; stepClock removes tracks
     * once they finish.
     */
    private static final List<FovTrack> FOV_TRACKS = new ArrayList<>(6);
    /**
     * pushCameraOffset caps this list at 6 entries by dropping the oldest.
     */
    private static final List<OffsetTrack> OFFSET_TRACKS = new ArrayList<>(6);

    /**
     * Each band stays in [0, 1.4]; shake amplitude uses the square, so a trauma of 0.5 gives a
     * quarter of the full swing.
     */
    private static float lowTrauma, midTrauma, highTrauma;
    /**
     * Linear decay per second, so a low trauma of 1.0 reaches zero after about 0.56 s.
     */
    private static float lowDecay = 1.8F;
    private static float midDecay = 3.2F;
    private static float highDecay = 5.4F;

    /** 抖动中翻滚（Roll）分量的缩放系数。 */
    private static float shakeRollScale = 1.0F;

    /**
     * Recoil in degrees: kicks add to it, and stepClock fades it exponentially.
     */
    private static float recoilPitch, recoilYaw, recoilRoll;

    /**
     * Zero means the clock has not started, so the next stepClock only records the time.
     */
    private static long lastFrameNanos;
    /**
     * Accumulated effect time in seconds; it sets the phase of every shake sine.
     */
    private static float clockSec;

    /**
     * Reused buffer that receives the hitstop jitter without allocating each frame.
     */
    private static final Vector3f SCRATCH_JITTER = new Vector3f();

    private AnimeCameraController() {
    }

    // ===================== FOV =====================

    public static void pushFovShift(float peakDeltaDegrees,
                                    float attackSec,
                                    float holdSec,
                                    float releaseSec,
                                    AnimeEasing attackEase,
                                    AnimeEasing releaseEase) {
        // When the list is full, the oldest track is evicted so the new push always takes effect.
        if (FOV_TRACKS.size() >= 8) {
            FOV_TRACKS.remove(0);
        }
        // The peak is clamped to [-38, 42] degrees; negative values narrow the view.
        FOV_TRACKS.add(new FovTrack(Mth.clamp(peakDeltaDegrees, -38.0F, 42.0F), attackSec, holdSec, releaseSec,
                attackEase, releaseEase));
    }

    /**
     * 蓄力：拉近（FOV 变小）；{@code chargeSec} 决定收紧与保持的时长。
     */
    public static void triggerChargeZoom(float zoomInDegrees, float chargeSec) {
        // With chargeSec 1.0, the zoom eases in over 0.65 s, holds for 0.25 s and releases over a
        // fixed 0.22 s.
        pushFovShift(-Math.abs(zoomInDegrees), chargeSec * 0.65F, chargeSec * 0.25F, 0.22F, AnimeEasing.CUBIC_IN_OUT,
                AnimeEasing.EXPO_OUT);
    }

    /** 释放瞬间 FOV 短暂扩张，随后在 {@code recoverySec} 内恢复。 */
    public static void triggerReleaseBurstFov(float burstDegrees, float recoverySec) {
        // A fixed 45 ms attack and 60 ms hold make the widening near instant; recoverySec only
        // sets the release.
        pushFovShift(Math.abs(burstDegrees), 0.045F, 0.06F, recoverySec, AnimeEasing.EXPO_OUT, AnimeEasing.CUBIC_OUT);
    }

    // ===================== 位移 =====================

    /**
     * @param rightMeters/upMeters/backMeters 相机本地空间平移增量（米）
     * @param yawDeg/pitchDeg/rollDeg        叠加到最终 Yaw/Pitch/Roll 的角度增量（度）
     */
    public static void pushCameraOffset(float rightMeters,
                                        float upMeters,
                                        float backMeters,
                                        float yawDeg,
                                        float pitchDeg,
                                        float rollDeg,
                                        float attackSec,
                                        float holdSec,
                                        float releaseSec,
                                        AnimeEasing attackEase,
                                        AnimeEasing releaseEase) {
        // When the list is full, the oldest offset is evicted.
        if (OFFSET_TRACKS.size() >= 6) {
            OFFSET_TRACKS.remove(0);
        }
        OFFSET_TRACKS.add(new OffsetTrack(rightMeters, upMeters, backMeters, yawDeg, pitchDeg, rollDeg, attackSec,
                holdSec, releaseSec, attackEase, releaseEase));
    }

    // ===================== 震动 / 后坐 =====================

    public static void addShake(float lowBand, float midBand, float highBand, float rollScale) {
        // Max, not sum: a weaker call never shortens a stronger shake, so low 0.8 followed by 0.5
        // stays 0.8. The roll scale is simply overwritten by the latest call.
        lowTrauma = Mth.clamp(Math.max(lowTrauma, lowBand), 0.0F, 1.4F);
        midTrauma = Mth.clamp(Math.max(midTrauma, midBand), 0.0F, 1.4F);
        highTrauma = Mth.clamp(Math.max(highTrauma, highBand), 0.0F, 1.4F);
        shakeRollScale = Mth.clamp(rollScale, 0.0F, 2.2F);
    }

    public static void addImpactShake(float intensity) {
        // Intensity 1.0 gives bands 1.0, 0.92 and 0.78 with a roll scale of 1.15.
        float s = Mth.clamp(intensity, 0.0F, 1.4F);
        addShake(s, s * 0.92F, s * 0.78F, 1.15F);
    }

    /** 向 recoil 栈追加一次即时欧拉角脉冲（度），由 {@link #onComputeCameraAngles} 消费。 */
    public static void addRecoilKick(float pitchDeg, float yawDeg, float rollDeg) {
        // Kicks accumulate but saturate at ±14 degrees for pitch and yaw and ±12 for roll.
        recoilPitch = Mth.clamp(recoilPitch + pitchDeg, -14.0F, 14.0F);
        recoilYaw = Mth.clamp(recoilYaw + yawDeg, -14.0F, 14.0F);
        recoilRoll = Mth.clamp(recoilRoll + rollDeg, -12.0F, 12.0F);
    }

    /**
     * Resets effects and hitstop, but shakeRollScale and the frame clock keep their values.
     */
    public static void clearAll() {
        FOV_TRACKS.clear();
        OFFSET_TRACKS.clear();
        lowTrauma = 0.0F;
        midTrauma = 0.0F;
        highTrauma = 0.0F;
        recoilPitch = 0.0F;
        recoilYaw = 0.0F;
        recoilRoll = 0.0F;
        AnimeHitstopManager.clear();
    }

    // ===================== 相机位置偏移读数 =====================

    public static boolean hasActivePositionOffset() {
        // Also true when only low trauma above 0.02 remains, because that band adds positional
        // sway.
        return !OFFSET_TRACKS.isEmpty() || AnimeHitstopManager.isActive() || lowTrauma > 0.02F;
    }

    /**
     * 计算当前位置轨道 + hitstop 微抖动 + 低频震动在相机局部空间的近似平移量。
     */
    public static void sampleLocalPositionOffset(Vector3f outRightUpBack) {
        // Calling this also ages tracks and decays shake, just like the viewport hooks.
        stepClock();
        float r = 0.0F, u = 0.0F, b = 0.0F;
        int n = OFFSET_TRACKS.size();
        for (int i = 0; i < n; i++) {
            OffsetTrack tr = OFFSET_TRACKS.get(i);
            // Each track's translation is weighted by its attack/hold/release envelope.
            float env = tr.envelope();
            r += tr.right * env;
            u += tr.up * env;
            b += tr.back * env;
        }

        if (AnimeHitstopManager.isActive()) {
            AnimeHitstopManager.sampleMicroJitter(SCRATCH_JITTER);
            r += SCRATCH_JITTER.x;
            u += SCRATCH_JITTER.y;
            b += SCRATCH_JITTER.z;
        }

        // Low-band sway has amplitude 0.14 × trauma², so a trauma of 1.0 sways by 0.14 m and 0.5
        // by 0.035 m.
        if (lowTrauma > 0.02F) {
            float p = lowTrauma * lowTrauma * 0.14F;
            r += Mth.sin(clockSec * 53.0F) * p;
            u += Mth.cos(clockSec * 47.0F + 0.8F) * p;
        }

        outRightUpBack.set(r, u, b);
    }

    // ===================== 时钟/衰减 =====================

    private static void stepClock() {
        long now = System.nanoTime();
        if (lastFrameNanos == 0L) {
            lastFrameNanos = now;
            return;
        }
        long deltaNs = now - lastFrameNanos;
        // Ignores gaps under 0.5 ms, so several callers in one frame advance time only once.
        if (deltaNs < 500_000L) {
            return;
        }
        lastFrameNanos = now;
        // dt is capped at 0.1 s, so a 250 ms stall counts as 100 ms and short effects are not
        // skipped entirely.
        float dt = Mth.clamp(deltaNs / 1_000_000_000.0F, 0.0F, 0.1F);
        clockSec += dt;

        // Hitstop shares this dt, so its countdown follows the camera clock.
        AnimeHitstopManager.advance(dt);

        // Removal goes through the iterator so the list can shrink during traversal.
        Iterator<FovTrack> fit = FOV_TRACKS.iterator();
        while (fit.hasNext()) {
            FovTrack tr = fit.next();
            tr.age += dt;
            if (tr.age >= tr.totalDuration()) {
                fit.remove();
            }
        }
        Iterator<OffsetTrack> oit = OFFSET_TRACKS.iterator();
        while (oit.hasNext()) {
            OffsetTrack tr = oit.next();
            tr.age += dt;
            if (tr.age >= tr.totalDuration()) {
                oit.remove();
            }
        }

        // Trauma decays linearly per band, and the higher bands fade faster.
        if (lowTrauma > 0.0F) {
            lowTrauma = Math.max(0.0F, lowTrauma - lowDecay * dt);
        }
        if (midTrauma > 0.0F) {
            midTrauma = Math.max(0.0F, midTrauma - midDecay * dt);
        }
        if (highTrauma > 0.0F) {
            highTrauma = Math.max(0.0F, highTrauma - highDecay * dt);
        }

        // Exponential fade with a half-life of ln2/11.5 ≈ 0.06 s; at 60 fps (dt ≈ 0.0167) each
        // step multiplies recoil by about 0.826.
        float recoilFade = (float) Math.exp(-dt * 11.5D);
        recoilPitch *= recoilFade;
        recoilYaw *= recoilFade;
        recoilRoll *= recoilFade;
        // Snapping tiny values to zero lets hasRecoil become false, so the angle hook can exit
        // early.
        if (Math.abs(recoilPitch) < 0.01F) {
            recoilPitch = 0.0F;
        }
        if (Math.abs(recoilYaw) < 0.01F) {
            recoilYaw = 0.0F;
        }
        if (Math.abs(recoilRoll) < 0.01F) {
            recoilRoll = 0.0F;
        }
    }

    // ===================== 事件钩子 =====================

    @SubscribeEvent
    public static void onComputeFov(ViewportEvent.ComputeFov event) {
        // Does nothing unless the event reports the configured FOV. With no tracks the clock is
        // not stepped here.
        if (!event.usedConfiguredFov() || FOV_TRACKS.isEmpty()) {
            return;
        }
        stepClock();

        float delta = 0.0F;
        int n = FOV_TRACKS.size();
        for (int i = 0; i < n; i++) {
            delta += FOV_TRACKS.get(i).sample();
        }

        if (Math.abs(delta) > 0.01F) {
            // The result is clamped to [26, 132] degrees, so a base of 70 with a summed delta of
            // +20 gives 90.
            double next = Mth.clamp(event.getFOV() + delta, 26.0D, 132.0D);
            event.setFOV(next);
        }
    }

    @SubscribeEvent
    public static void onComputeCameraAngles(ViewportEvent.ComputeCameraAngles event) {
        // When nothing is active the hook returns before stepping the clock.
        boolean hasShake = lowTrauma > 0.002F || midTrauma > 0.002F || highTrauma > 0.002F;
        boolean hasRecoil = recoilPitch != 0.0F || recoilYaw != 0.0F || recoilRoll != 0.0F;
        boolean hasOffset = !OFFSET_TRACKS.isEmpty();
        if (!hasShake && !hasRecoil && !hasOffset) {
            return;
        }
        stepClock();

        // Recoil is applied in full as the base angle offset.
        float dYaw = recoilYaw;
        float dPitch = recoilPitch;
        float dRoll = recoilRoll;

        if (hasOffset) {
            int n = OFFSET_TRACKS.size();
            for (int i = 0; i < n; i++) {
                OffsetTrack tr = OFFSET_TRACKS.get(i);
                float env = tr.envelope();
                dYaw += tr.yawDeg * env;
                dPitch += tr.pitchDeg * env;
                dRoll += tr.rollDeg * env;
            }
        }

        // Three bands, each with a rising frequency and falling gain. Yaw, pitch and roll use
        // different rates and phases so their motions do not line up.
        if (hasShake) {
            float t = clockSec;
            float aLow = lowTrauma * lowTrauma;
            float aMid = midTrauma * midTrauma;
            float aHigh = highTrauma * highTrauma;

            dYaw += aLow * 2.6F * Mth.sin(t * 56.5F + 0.3F)
                    + aMid * 1.45F * Mth.sin(t * 144.0F + 1.9F)
                    + aHigh * 0.55F * Mth.sin(t * 326.0F + 4.1F);
            dPitch += aLow * 2.2F * Mth.cos(t * 51.0F + 1.1F)
                    + aMid * 1.25F * Mth.cos(t * 137.0F + 2.7F)
                    + aHigh * 0.48F * Mth.cos(t * 311.0F + 0.5F);
            // Only the roll sum is multiplied by shakeRollScale.
            dRoll += (aLow * 3.1F * Mth.sin(t * 43.0F + 2.4F)
                    + aMid * 1.6F * Mth.cos(t * 118.0F + 0.7F)
                    + aHigh * 0.5F * Mth.sin(t * 289.0F)) * shakeRollScale;
        }

        event.setYaw(event.getYaw() + dYaw);
        // Pitch is clamped to ±89.5 degrees so shake cannot tip the view past vertical; yaw and
        // roll are not clamped.
        event.setPitch(Mth.clamp(event.getPitch() + dPitch, -89.5F, 89.5F));
        event.setRoll(event.getRoll() + dRoll);
    }

    @SubscribeEvent
    public static void onLogout(ClientPlayerNetworkEvent.LoggingOut event) {
        clearAll();
        // After rejoining, the first stepClock only records the time instead of counting the
        // logout gap.
        lastFrameNanos = 0L;
    }

    // ===================== 内部轨道数据 =====================

    private static final class FovTrack {
        /**
         * Fields give the peak FOV change in degrees and the phase lengths in seconds; age is
         * seconds since the push, advanced by stepClock.
         */
        final float peakDeltaDegrees;
        final float attackSec;
        final float holdSec;
        final float releaseSec;
        final AnimeEasing attackEase;
        final AnimeEasing releaseEase;
        float age;

        FovTrack(float peakDeltaDegrees,
                 float attackSec,
                 float holdSec,
                 float releaseSec,
                 AnimeEasing attackEase,
                 AnimeEasing releaseEase) {
            this.peakDeltaDegrees = peakDeltaDegrees;
            // Minimum attack and release lengths keep the divisions in sample above zero.
            this.attackSec = Math.max(0.01F, attackSec);
            this.holdSec = Math.max(0.0F, holdSec);
            this.releaseSec = Math.max(0.02F, releaseSec);
            // Null easings fall back to defaults.
            this.attackEase = attackEase != null ? attackEase : AnimeEasing.CUBIC_OUT;
            this.releaseEase = releaseEase != null ? releaseEase : AnimeEasing.CUBIC_IN_OUT;
        }

        float totalDuration() {
            return attackSec + holdSec + releaseSec;
        }

        float sample() {
            // Eases from 0 to the peak, holds it, then eases back to 0. For peak -10 and attack
            // 0.65 s, an age of 0.325 s gives -10 × attackEase(0.5).
            if (age <= attackSec) {
                return peakDeltaDegrees * attackEase.evaluate(age / attackSec);
            }
            if (age <= attackSec + holdSec) {
                return peakDeltaDegrees;
            }
            // stepClock removes tracks with age ≥ totalDuration before sampling, so relT stays
            // below 1 here.
            float relT = (age - attackSec - holdSec) / releaseSec;
            return peakDeltaDegrees * (1.0F - releaseEase.evaluate(relT));
        }
    }

    /**
     * Uses the same timing as FovTrack, but envelope is a unitless weight applied to both the
     * translation and the angle deltas.
     */
    private static final class OffsetTrack {
        final float right, up, back;
        final float yawDeg, pitchDeg, rollDeg;
        final float attackSec;
        final float holdSec;
        final float releaseSec;
        final AnimeEasing attackEase;
        final AnimeEasing releaseEase;
        float age;

        OffsetTrack(float right,
                    float up,
                    float back,
                    float yawDeg,
                    float pitchDeg,
                    float rollDeg,
                    float attackSec,
                    float holdSec,
                    float releaseSec,
                    AnimeEasing attackEase,
                    AnimeEasing releaseEase) {
            this.right = right;
            this.up = up;
            this.back = back;
            this.yawDeg = yawDeg;
            this.pitchDeg = pitchDeg;
            this.rollDeg = rollDeg;
            this.attackSec = Math.max(0.01F, attackSec);
            this.holdSec = Math.max(0.0F, holdSec);
            this.releaseSec = Math.max(0.02F, releaseSec);
            this.attackEase = attackEase != null ? attackEase : AnimeEasing.CUBIC_OUT;
            // The default release easing is SMOOTHSTEP, unlike FovTrack's CUBIC_IN_OUT.
            this.releaseEase = releaseEase != null ? releaseEase : AnimeEasing.SMOOTHSTEP;
        }

        float totalDuration() {
            return attackSec + holdSec + releaseSec;
        }

        float envelope() {
            if (age <= attackSec) {
                return attackEase.evaluate(age / attackSec);
            }
            if (age <= attackSec + holdSec) {
                return 1.0F;
            }
            float relT = (age - attackSec - holdSec) / releaseSec;
            return 1.0F - releaseEase.evaluate(relT);
        }
    }
}
