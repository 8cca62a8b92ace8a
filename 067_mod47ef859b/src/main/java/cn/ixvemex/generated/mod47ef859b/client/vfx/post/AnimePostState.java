/*
 * Holds one static, client-wide set of full-screen post-effect values and ages them once per
 * frame. The effects are bloom, anamorphic flare, chromatic aberration, an impact frame, up to
 * four shockwave rings and an atmosphere overlay. Trigger, pulse and sustain calls raise or set
 * the values. advanceFrame then decays the pulses exponentially, counts down the impact frame and
 * retires expired rings, and the getters pass the results to the renderer. Every caller shares
 * these fields, so advanceFrame must run each frame or pulses never fade and rings never expire.
 */
package cn.ixvemex.generated.mod47ef859b.client.vfx.post;

import java.util.Iterator;

import net.minecraft.util.Mth;

import org.jetbrains.annotations.Nullable;

/**
 * 帧后处理的时效状态，并按帧推进淡出/扩散。所有时间以秒为单位；tick 只在入口
 * {@link #triggerImpactFrame} 内换算为秒，之后不再混用。
 */
public final class AnimePostState {

    /**
     * Each mode keeps its number in its own id field instead of relying on ordinal(), so
     * reordering the constants does not change the number a reader gets from getImpactMode().id.
     */
    public enum ImpactMode {
        BW_INVERT(0),
        BW_STARK(1),
        CRIMSON_INK(2),
        GOLD_INK(3);

        public final int id;

        ImpactMode(int id) {
            this.id = id;
        }
    }

    /** 单个冲击环。 */
    public static final class Shockwave {
        /**
         * Null for rings started by triggerScreenShockwave. Rings from triggerShockwave keep the
         * given world position, and their screenX and screenY start at the screen centre and
         * remain writable.
         */
        @Nullable public final net.minecraft.world.phys.Vec3 worldPos;
        public float screenX     = 0.5F;    // 屏幕归一化中心 x（0..1）
        public float screenY     = 0.5F;    // 屏幕归一化中心 y（0..1）
        /**
         * advanceFrame removes a ring in the same step its age reaches durationSeconds, so readers
         * of the list only ever see progress values below 1.
         */
        public float ageSeconds;            // 当前龄（秒）— 由 advanceFrame 单调递进
        public final float durationSeconds; // 总时长（秒）
        public final float maxRadius;       // 扩散结束时的半径
        public final float initialStrength; // 起始 strength，末端淡到 0
        public final float ringWidth;       // 环宽

        Shockwave(@Nullable net.minecraft.world.phys.Vec3 worldPos, float screenX, float screenY,
                  float durationSeconds, float maxRadius, float initialStrength, float ringWidth) {
            this.worldPos = worldPos;
            this.screenX           = screenX;
            this.screenY           = screenY;
            // The 0.05 s floor keeps progress() from dividing by zero or by a negative duration.
            this.durationSeconds   = Math.max(0.05F, durationSeconds);
            this.maxRadius         = maxRadius;
            this.initialStrength   = initialStrength;
            this.ringWidth         = ringWidth;
        }

        /** 整体进度 t，裁剪到 0..1 */
        public float progress() {
            return Mth.clamp(ageSeconds / durationSeconds, 0F, 1F);
        }

        /** 当前半径：缓动 ease-out（1 - (1-t)^3） */
        public float currentRadius() {
            final float t = progress();
            // At t = 0.5 the ring has reached 1 - 0.5^3 = 0.875 of maxRadius, so it expands
            // quickly and slows near the end.
            final float eased = 1F - (1F - t) * (1F - t) * (1F - t);
            return eased * maxRadius;
        }

        /** 当前强度：(1 - t)^2 */
        public float currentStrength() {
            final float t = progress();
            final float k = 1F - t;
            // At t = 0.5 the strength is 0.25 of initialStrength, and it reaches 0 exactly when t
            // hits 1.
            return initialStrength * k * k;
        }
    }

    /**
     * Sustained and pulse values are stored separately and combined with max() in the getters, so
     * a short pulse can rise above a held glow without overwriting it.
     */
    private static float sustainedBloom;
    private static float sustainedAnamorphic;
    private static float pulseBloom;
    private static float pulseAnamorphic;
    private static float bloomThreshold = 0.72F;
    private static float bloomSoftKnee  = 0.16F;
    private static float bloomSaturation = 1.38F;
    /**
     * pulseBloom and sustainBloom share the flare tint, so whichever ran last sets the colour.
     */
    private static float flareTintR = 1.0F;
    private static float flareTintG = 0.94F;
    private static float flareTintB = 0.82F;

    private static float chromaStrength;
    private static float chromaCenterX = 0.5F;
    private static float chromaCenterY = 0.5F;

    private static float heatShimmerAmp;

    private static float impactRemainingSeconds;
    private static float impactTotalSeconds;
    private static float impactPeakIntensity;
    private static ImpactMode impactMode = ImpactMode.BW_INVERT;
    private static float impactCenterX = 0.5F;
    private static float impactCenterY = 0.5F;
    @Nullable private static net.minecraft.world.phys.Vec3 impactWorldCenter;
    private static float impactThreshold = 0.46F;
    private static float impactSpeedlines = 44F;
    private static float impactFlashBoost = 0.35F;

    private static float worldDarkening;
    private static float vignetteStrength;
    private static float vignetteSoftness = 0.35F;
    private static float atmoTintR = 0.06F, atmoTintG = 0.03F, atmoTintB = 0.12F;
    private static float atmoTintStrength = 0.0F;

    /**
     * Holds at most four rings, because both trigger methods drop the oldest entry before adding
     * once the size is four.
     */
    private static final java.util.List<Shockwave> SHOCKWAVES = new java.util.ArrayList<>(6);

    /**
     * Accumulates the clamped frame deltas, so it falls behind wall time whenever a frame takes
     * longer than 0.1 s.
     */
    private static float elapsedTime;

    private AnimePostState() {}

    public static void triggerImpactFrame(int durationTicks, ImpactMode mode,
                                          @Nullable net.minecraft.world.phys.Vec3 worldCenter,
                                          float intensity, float speedlineCount) {
        // Durations under 4 ticks are raised to 4. At 20 ticks per second, 2 ticks becomes 0.2 s
        // and 10 ticks becomes 0.5 s.
        final int enforcedTicks = Math.max(4, durationTicks);
        final float dur = enforcedTicks / 20F;
        impactTotalSeconds   = dur;
        impactRemainingSeconds = dur;
        impactMode           = mode != null ? mode : ImpactMode.BW_INVERT;
        impactWorldCenter    = worldCenter;
        // Each trigger restarts the impact at full length and recentres it on screen.
        // setImpactScreenCenter can move it afterwards.
        impactCenterX        = 0.5F;
        impactCenterY        = 0.5F;
        // The floor of 0.88 is applied before the clamp, so the peak always lands in 0.88..1.
        // Passing 0.3 gives 0.88, and passing 1.2 gives 1.
        impactPeakIntensity  = Mth.clamp(Math.max(intensity, 0.88F), 0F, 1F);
        impactSpeedlines     = Mth.clamp(speedlineCount, 32F, 96F);
        // This compares the raw argument, so a null mode becomes BW_INVERT but takes the 0.48
        // threshold.
        impactThreshold      = mode == ImpactMode.GOLD_INK ? 0.42F : 0.48F;
        // The flash boost tracks the peak: a peak of 0.88 gives 0.4224, and a peak of 1 gives
        // 0.48.
        impactFlashBoost     = 0.48F * impactPeakIntensity;
    }

    public static void triggerImpactFrame(int durationTicks, ImpactMode mode) {
        triggerImpactFrame(Math.max(4, durationTicks), mode, null, 1.0F, 64F);
    }

    /**
     * 在世界坐标处触发一个冲击环，屏幕中心初始为画面中央。
     * 至多保留 4 个，超出按 FIFO 弹出最早一个。
     */
    public static void triggerShockwave(net.minecraft.world.phys.Vec3 worldCenter, float durationSeconds,
                                        float maxScreenRadius, float distortionStrength,
                                        float ringWidth, float chromaticKick) {
        if (SHOCKWAVES.size() >= 4) SHOCKWAVES.remove(0);
        SHOCKWAVES.add(new Shockwave(worldCenter, 0.5F, 0.5F, durationSeconds, maxScreenRadius,
                distortionStrength, ringWidth));
        pulseChromaticAberration(chromaticKick);
    }

    public static void triggerScreenShockwave(float screenX, float screenY, float durationSeconds,
                                              float maxRadius, float strength, float chromaticKick) {
        if (SHOCKWAVES.size() >= 4) SHOCKWAVES.remove(0);
        // Screen-space rings use a fixed ring width of 0.11 instead of a caller-supplied one.
        SHOCKWAVES.add(new Shockwave(null, screenX, screenY, durationSeconds, maxRadius, strength, 0.11F));
        pulseChromaticAberration(chromaticKick);
    }

    /**
     * 脉冲 bloom — 强度取较大值覆盖，之后按帧衰减。
     */
    public static void pulseBloom(float bloomStrength, float anamorphicStrength, float flareR, float flareG, float flareB) {
        // Because the max is taken, repeated pulses do not stack. A 0.5 pulse after a 0.9 pulse
        // leaves 0.9, which then decays.
        pulseBloom = Math.max(pulseBloom, Mth.clamp(bloomStrength, 0F, 1.35F));
        pulseAnamorphic = Math.max(pulseAnamorphic, Mth.clamp(anamorphicStrength, 0F, 1.5F));
        flareTintR = flareR; flareTintG = flareG; flareTintB = flareB;
    }

    /**
     * 持续辉光 — 强度取较大值覆盖，同时设定阈值与光晕色；需调用端反复调用以维持。
     */
    public static void sustainBloom(float bloomStrength, float anamorphicStrength, float threshold,
                                    float flareR, float flareG, float flareB) {
        sustainedBloom = Math.max(sustainedBloom, Mth.clamp(bloomStrength, 0F, 0.9F));
        sustainedAnamorphic = Math.max(sustainedAnamorphic, Mth.clamp(anamorphicStrength, 0F, 0.95F));
        // The threshold is overwritten rather than maxed, so the last caller decides it.
        bloomThreshold = Mth.clamp(threshold, 0.68F, 0.94F);
        flareTintR = flareR; flareTintG = flareG; flareTintB = flareB;
    }

    /** 脉冲色差 — 强度上限 0.026，取较大值覆盖 */
    public static void pulseChromaticAberration(float strength) {
        chromaStrength = Math.max(chromaStrength, Mth.clamp(strength, 0F, 0.026F));
    }

    /**
     * 热浪效果已停用：无论传入何值都置 0。
     */
    public static void sustainHeatShimmer(float amplitude) {
        heatShimmerAmp = 0F;
    }

    /**
     * 环境覆层：压暗、暗角与色调；tintStrength 传入 0 时不着色。
     */
    public static void applyAtmosphereOverlay(float darkening, float vignette, float tintR, float tintG, float tintB,
                                              float tintStrength) {
        // These values are plain assignments that advanceFrame never decays. The overlay stays
        // until this method is called with zeros or clearAll runs.
        worldDarkening = Mth.clamp(darkening, 0F, 0.94F);
        vignetteStrength = Mth.clamp(vignette, 0F, 0.92F);
        atmoTintR = tintR; atmoTintG = tintG; atmoTintB = tintB;
        atmoTintStrength = Mth.clamp(tintStrength, 0F, 1F);
    }

    /**
     * 帧循环入口 — 推进淡出、衰变、清理过期冲击环。每帧调用一次。
     */
    public static void advanceFrame(float dtSeconds) {
        // Clamping dt to 0.1 s stops a long stall from wiping out every effect in one step. A
        // negative dt is treated as 0.
        final float dt = Mth.clamp(dtSeconds, 0F, 0.1F);
        elapsedTime += dt;

        // 冲击帧淡出
        if (impactRemainingSeconds > 0F) {
            impactRemainingSeconds = Math.max(0F, impactRemainingSeconds - dt);
        }

        // 脉冲类指数衰变 — 不同时长常量
        final float decayFast = (float) Math.exp(-dt * 8.5);
        final float decayMed  = (float) Math.exp(-dt * 4.2);
        final float decaySustain = (float) Math.exp(-dt * 6.0);
        pulseBloom         *= decayMed;
        pulseAnamorphic    *= decayMed;
        // Sustained bloom decays faster than pulse bloom, so sustainBloom has to be called every
        // frame to hold a steady level.
        sustainedBloom      *= decaySustain;
        sustainedAnamorphic *= decaySustain;
        chromaStrength      *= decayFast;
        heatShimmerAmp      *= decayFast;

        // clamp 到 0，避免无穷尾巴
        if (pulseBloom < 0.002F)         pulseBloom = 0F;
        if (pulseAnamorphic < 0.002F)    pulseAnamorphic = 0F;
        if (sustainedBloom < 0.002F)     sustainedBloom = 0F;
        if (sustainedAnamorphic < 0.002F) sustainedAnamorphic = 0F;
        if (chromaStrength < 0.0003F)    chromaStrength = 0F;
        if (heatShimmerAmp < 0.0002F)    heatShimmerAmp = 0F;

        // 推进冲击环，过期移除
        final Iterator<Shockwave> it = SHOCKWAVES.iterator();
        while (it.hasNext()) {
            final Shockwave sw = it.next();
            sw.ageSeconds += dt;
            if (sw.ageSeconds >= sw.durationSeconds) it.remove();
        }
    }

    /**
     * 清空所有效果状态。
     */
    public static void clearAll() {
        // Resets strengths, the impact countdown and the rings. Thresholds, tint colours, impact
        // mode and elapsedTime are left unchanged.
        sustainedBloom = 0F;
        sustainedAnamorphic = 0F;
        pulseBloom = 0F;
        pulseAnamorphic = 0F;
        chromaStrength = 0F;
        heatShimmerAmp = 0F;
        impactRemainingSeconds = 0F;
        worldDarkening = 0F;
        vignetteStrength = 0F;
        atmoTintStrength = 0F;
        SHOCKWAVES.clear();
    }

    public static boolean hasAnyActiveEffect() {
        // These limits sit slightly above the snap-to-zero cut-offs in advanceFrame. For example,
        // chroma between 0.0003 and 0.0004 is still nonzero but already counts as inactive.
        return getBloomStrength() > 0.002F
            || getAnamorphicStrength() > 0.002F
            || getImpactIntensity() > 0.004F
            || chromaStrength > 0.0004F
            || heatShimmerAmp > 0.0003F
            || worldDarkening > 0.002F
            || vignetteStrength > 0.002F
            || !SHOCKWAVES.isEmpty();
    }

    public static float getElapsedTime() { return elapsedTime; }
    /**
     * The larger source wins rather than the sum: sustained 0.4 with pulse 0.7 reads 0.7.
     */
    public static float getBloomStrength() { return Math.max(sustainedBloom, pulseBloom); }
    public static float getAnamorphicStrength() { return Math.max(sustainedAnamorphic, pulseAnamorphic); }
    public static float getBloomThreshold() { return bloomThreshold; }
    public static float getBloomSoftKnee() { return bloomSoftKnee; }
    public static float getBloomSaturation() { return bloomSaturation; }
    public static float getFlareTintR() { return flareTintR; }
    public static float getFlareTintG() { return flareTintG; }
    public static float getFlareTintB() { return flareTintB; }
    public static float getChromaStrength() { return chromaStrength; }
    public static float getChromaCenterX() { return chromaCenterX; }
    public static float getChromaCenterY() { return chromaCenterY; }
    public static float getHeatShimmerAmp() { return heatShimmerAmp; }
    public static float getWorldDarkening() { return worldDarkening; }
    public static float getVignetteStrength() { return vignetteStrength; }
    public static float getVignetteSoftness() { return vignetteSoftness; }
    public static float getAtmoTintR() { return atmoTintR; }
    public static float getAtmoTintG() { return atmoTintG; }
    public static float getAtmoTintB() { return atmoTintB; }
    public static float getAtmoTintStrength() { return atmoTintStrength; }
    public static ImpactMode getImpactMode() { return impactMode; }
    @Nullable public static net.minecraft.world.phys.Vec3 getImpactWorldCenter() { return impactWorldCenter; }
    public static float getImpactCenterX() { return impactCenterX; }
    public static float getImpactCenterY() { return impactCenterY; }

    /** 写入冲击帧的屏幕归一化中心。 */
    public static void setImpactScreenCenter(float x, float y) {
        impactCenterX = x;
        impactCenterY = y;
    }

    public static float getImpactThreshold() { return impactThreshold; }
    public static float getImpactSpeedlines() { return impactSpeedlines; }
    public static float getImpactFlashBoost() { return impactFlashBoost; }
    /**
     * Returns the live list itself, so any change a caller makes to it, or to a ring's fields,
     * alters the state advanceFrame works on.
     */
    public static java.util.List<Shockwave> getShockwaves() { return SHOCKWAVES; }

    /**
     * 当前帧冲击帧强度（0..1）。
     * 剩余时长的最后 18% 线性淡出，避免硬剪切。
     */
    public static float getImpactIntensity() {
        // Returns 0 once the countdown ends. The total check avoids dividing by zero before any
        // trigger has run.
        if (impactRemainingSeconds <= 0F || impactTotalSeconds <= 0F) return 0F;
        final float frac = impactRemainingSeconds / impactTotalSeconds;
        // With 0.5 s total and 0.045 s left, frac is 0.09 and env is 0.5, so the result is half
        // the peak.
        final float env = frac > 0.18F ? 1F : frac / 0.18F;
        return impactPeakIntensity * env;
    }
}
