/*
 * Client-side controller that blends named, time-limited atmosphere styles into smoothed
 * darkening, vignette, tint and fog values, then applies them to the sky, clouds, fog and
 * post-processing. Callers register styles through pushDomain or pulseDarkening. Each client tick
 * and each fog-colour computation runs step(), which counts entries down, drops expired ones,
 * derives targets and eases the current values toward them before forwarding them to
 * AnimePostState. The static transform hooks only read the volatile smoothed fields. The DOMAINS
 * map is locked on itself when written or iterated, and logout wipes everything and resets the
 * timing base.
 */
package cn.ixvemex.generated.mod47ef859b.client.vfx.atmosphere;

import cn.ixvemex.generated.mod47ef859b.client.ShaderCompatRenderTypes;
import cn.ixvemex.generated.mod47ef859b.client.vfx.post.AnimePostState;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;

@EventBusSubscriber(modid = "mod_47ef859b", value = Dist.CLIENT)
public final class AnimeAtmosphereController {

    /** 领域风格：天空/世界压暗、暗角、色偏与雾压缩参数。 */
    public static final class DomainStyle {
        public final float skyDarkening;
        public final float worldDarkening;
        public final float vignette;
        public final float tintR;
        public final float tintG;
        public final float tintB;
        public final float tintStrength;
        public final float fogCompression;

        /**
         * Darkening, vignette, tint strength and fog compression are clamped to fixed ceilings,
         * while the tint RGB components are stored unclamped; for example, a skyDarkening of 1.2
         * becomes 0.99.
         */
        public DomainStyle(float skyDarkening, float worldDarkening, float vignette,
                           float tintR, float tintG, float tintB, float tintStrength, float fogCompression) {
            this.skyDarkening = Mth.clamp(skyDarkening, 0f, 0.99f);
            this.worldDarkening = Mth.clamp(worldDarkening, 0f, 0.94f);
            this.vignette = Mth.clamp(vignette, 0f, 0.92f);
            this.tintR = tintR;
            this.tintG = tintG;
            this.tintB = tintB;
            this.tintStrength = Mth.clamp(tintStrength, 0f, 1f);
            this.fogCompression = Mth.clamp(fogCompression, 0f, 0.85f);
        }

        // —— 预设风格 ——
        public static final DomainStyle ENUMA_ELISH = new DomainStyle(
                0.93f, 0.66f, 0.52f, 0.28f, 0.03f, 0.05f, 0.64f, 0.34f);

        /**
         * Preset arguments follow the constructor order: sky darkening, world darkening, vignette,
         * tint R, G, B, tint strength, fog compression.
         */
        public static final DomainStyle EXCALIBUR = new DomainStyle(
                0.88f, 0.58f, 0.46f, 0.05f, 0.08f, 0.18f, 0.52f, 0.26f);

        public static final DomainStyle RHONGOMYNIAD = new DomainStyle(
                0.88f, 0.58f, 0.46f, 0.09f, 0.08f, 0.15f, 0.52f, 0.28f);

        public static final DomainStyle ISHTAR_VENUS = new DomainStyle(
                0.93f, 0.66f, 0.52f, 0.12f, 0.03f, 0.22f, 0.62f, 0.32f);

        /** UBW 黄昏：轻度压暗 + 暖橙色偏。 */
        public static final DomainStyle UBW_DUSK = new DomainStyle(
                0.42f, 0.22f, 0.24f, 0.60f, 0.34f, 0.15f, 0.52f, 0.18f);

        /** UBW 咏唱：青色冷调。 */
        public static final DomainStyle UBW_CHANT_CYAN = new DomainStyle(
                0.76f, 0.48f, 0.38f, 0.05f, 0.15f, 0.26f, 0.48f, 0.22f);

        /** 狮子王风暴：紫色沉暗。 */
        public static final DomainStyle LION_KING_STORM = new DomainStyle(
                0.92f, 0.64f, 0.50f, 0.10f, 0.04f, 0.20f, 0.60f, 0.34f);

        /** 远方胜利黎明：冷蓝色调。 */
        public static final DomainStyle REMOTE_VICTORY_DAWN = new DomainStyle(
                0.86f, 0.56f, 0.44f, 0.08f, 0.08f, 0.16f, 0.50f, 0.26f);

        /** Caladbolg 风暴：深蓝色调。 */
        public static final DomainStyle CALADBOLG_TEMPEST = new DomainStyle(
                0.90f, 0.60f, 0.48f, 0.05f, 0.07f, 0.18f, 0.54f, 0.28f);
    }

    /** 单领域条目。 */
    private static final class DomainEntry {
        DomainStyle style;
        float weight;     // 0..1
        /**
         * Remaining lifetime, reduced by each step() by the elapsed seconds; the entry is removed
         * once it reaches zero or below.
         */
        float ttlSeconds;
    }

    /**
     * Keyed by caller-chosen strings, so different sources can hold independent entries at the
     * same time.
     */
    private static final Map<String, DomainEntry> DOMAINS = new HashMap<>(8);

    // —— 平滑后的当前值 ——
    private static volatile float curSkyDarken;
    private static volatile float curWorldDarken;
    private static volatile float curVignette;
    /**
     * The tint hue is only updated while some domain contributes tint, and clearAll never resets
     * it, so the last hue persists while the tint strength fades out.
     */
    private static volatile float curTintR = 0.08f;
    private static volatile float curTintG = 0.04f;
    private static volatile float curTintB = 0.14f;
    private static volatile float curTintStrength;
    private static volatile float curFogCompression;

    /**
     * Zero means no previous step; the next step() then assumes a 0.016 s frame.
     */
    private static long lastStepNanos = 0L;

    private AnimeAtmosphereController() {
    }

    /** 挂一个领域（同 key 覆盖）。 */
    public static void pushDomain(String key, DomainStyle style, float weight, float ttlSeconds) {
        if (key == null || style == null) {
            return;
        }
        synchronized (DOMAINS) {
            // Reusing an existing entry means pushing the same key again replaces its style and
            // weight and restarts its lifetime.
            DomainEntry entry = DOMAINS.computeIfAbsent(key, k -> new DomainEntry());
            entry.style = style;
            entry.weight = Mth.clamp(weight, 0f, 1f);
            // Lifetime is floored at 0.08 s, so zero or negative durations still register briefly.
            entry.ttlSeconds = Math.max(0.08f, ttlSeconds);
        }
    }

    /** 一闪而过的压暗。 */
    public static void pulseDarkening(float darkening, float tintR, float tintG, float tintB, float durationSeconds) {
        // World darkening, vignette and fog are derived from one value; for darkening 0.6 this
        // gives 0.288, 0.348 and 0.15, with a fixed tint strength of 0.55. The fixed key means a
        // new pulse replaces the previous one.
        DomainStyle pulse = new DomainStyle(
                darkening, darkening * 0.48f, darkening * 0.58f, tintR, tintG, tintB, 0.55f, darkening * 0.25f);
        pushDomain("__pulse__", pulse, 1f, durationSeconds);
    }

    /** 立刻移除某领域。 */
    public static void releaseDomain(String key) {
        synchronized (DOMAINS) {
            DOMAINS.remove(key);
        }
    }

    /** 清空全部（断线时调用）。 */
    public static void clearAll() {
        synchronized (DOMAINS) {
            DOMAINS.clear();
        }
        curSkyDarken = 0f;
        curWorldDarken = 0f;
        curVignette = 0f;
        curTintStrength = 0f;
        curFogCompression = 0f;
        // Zeros are pushed to the post state immediately, because onClientTick stops calling
        // step() once nothing is registered and nothing is active.
        AnimePostState.applyAtmosphereOverlay(0f, 0f, 0f, 0f, 0f, 0f);
    }

    /** 当前是否有可见的氛围效果。 */
    public static boolean isActive() {
        // Only sky darkening, world darkening and tint strength are checked; vignette and fog
        // compression are ignored here.
        return curSkyDarken > 0.002f || curTintStrength > 0.002f || curWorldDarken > 0.002f;
    }

    public static float getSkyDarkening() {
        return curSkyDarken;
    }

    // =================== 钩子：颜色变换 ===================

    /** 覆盖天空渲染基础色（Vec3）。 */
    public static Vec3 transformSkyColor(Vec3 vanilla) {
        float d = curSkyDarken;
        float ts = curTintStrength;
        if (d <= 0.002f && ts <= 0.002f) {
            return vanilla;
        }
        // The sky keeps 1 − 0.96·d of its brightness: at d = 0.93 that is about 10.7%.
        float lumKeep = 1f - d * 0.96f;
        double r = vanilla.x * lumKeep;
        double g = vanilla.y * lumKeep;
        double b = vanilla.z * lumKeep;
        if (ts > 0.002f) {
            // Stronger darkening weakens the tint blend. With ts = 0.64 and d = 0.93, tintMix ≈
            // 0.416 × 0.3676 ≈ 0.153, blended toward 35% of the tint colour.
            float tintMix = ts * 0.65f * (1f - d * 0.68f);
            r = Mth.lerp(tintMix, r, curTintR * 0.35f);
            g = Mth.lerp(tintMix, g, curTintG * 0.35f);
            b = Mth.lerp(tintMix, b, curTintB * 0.35f);
        }
        return new Vec3(Mth.clamp(r, 0, 1), Mth.clamp(g, 0, 1), Mth.clamp(b, 0, 1));
    }

    /** 覆盖云层颜色：压暗并混入色偏。 */
    public static Vec3 transformCloudColor(Vec3 vanilla) {
        float d = curSkyDarken;
        // Clouds react only to sky darkening; tint alone leaves them unchanged.
        if (d <= 0.002f) {
            return vanilla;
        }
        float lumKeep = 1f - d * 0.93f;
        double r = Mth.lerp(curTintStrength * 0.45f, vanilla.x * lumKeep, curTintR * 0.3f);
        double g = Mth.lerp(curTintStrength * 0.45f, vanilla.y * lumKeep, curTintG * 0.3f);
        double b = Mth.lerp(curTintStrength * 0.45f, vanilla.z * lumKeep, curTintB * 0.3f);
        return new Vec3(Mth.clamp(r, 0, 1), Mth.clamp(g, 0, 1), Mth.clamp(b, 0, 1));
    }

    /** 按当前压暗缩放亮度系数，下限 0.05。 */
    public static float transformSkyDarken(float vanilla) {
        float d = curSkyDarken;
        if (d <= 0.002f) {
            return vanilla;
        }
        // At d = 0.99 the factor is 0.109, so a vanilla value of 1 becomes 0.109; the 0.05 floor
        // stops the result from reaching black.
        float factor = 1f - d * 0.9f;
        return Mth.clamp(vanilla * factor, 0.05f, 1f);
    }

    // =================== tick：混合所有活跃领域 ===================

    private static void step() {
        long now = System.nanoTime();
        // Elapsed time comes from the wall clock and is capped at 0.1 s. Because of this,
        // lifetimes count real seconds even though both the tick and the fog-colour event call
        // step(), and a long stall cannot expire everything at once.
        float dt = lastStepNanos == 0L ? 0.016f : Mth.clamp((now - lastStepNanos) / 1_000_000_000f, 0f, 0.1f);
        lastStepNanos = now;

        float targetSky = 0f;
        float targetWorld = 0f;
        float targetVig = 0f;
        float targetFog = 0f;

        // 色偏：按 (style.tintStrength * weight) 做加权平均
        float accumTintW = 0f;
        float accumR = 0f, accumG = 0f, accumB = 0f;

        synchronized (DOMAINS) {
            Iterator<Map.Entry<String, DomainEntry>> it = DOMAINS.entrySet().iterator();
            while (it.hasNext()) {
                DomainEntry e = it.next().getValue();
                e.ttlSeconds -= dt;
                if (e.ttlSeconds <= 0f) {
                    it.remove();
                    continue;
                }
                float w = e.weight;
                DomainStyle s = e.style;
                // Each darkening channel takes the strongest weighted domain instead of a sum. For
                // example, a 0.93 sky at weight 0.5 (0.465) and a 0.42 sky at weight 1 give a
                // target of 0.465.
                targetSky = Math.max(targetSky, s.skyDarkening * w);
                targetWorld = Math.max(targetWorld, s.worldDarkening * w);
                targetVig = Math.max(targetVig, s.vignette * w);
                targetFog = Math.max(targetFog, s.fogCompression * w);

                // The hue is a weighted average in which each domain counts by tintStrength ×
                // weight, while the summed weight, capped at 1, becomes the target strength.
                float tw = s.tintStrength * w;
                if (tw > 0.001f) {
                    accumR += s.tintR * tw;
                    accumG += s.tintG * tw;
                    accumB += s.tintB * tw;
                    accumTintW += tw;
                }
            }
        }

        // 指数接近：进入快、退场慢
        float speed = (targetSky > curSkyDarken) ? 7.5f : 3.2f;
        float k = 1f - (float) Math.exp(-dt * speed);
        curSkyDarken = Mth.lerp(k, curSkyDarken, targetSky);
        curWorldDarken = Mth.lerp(k, curWorldDarken, targetWorld);
        curVignette = Mth.lerp(k, curVignette, targetVig);
        curFogCompression = Mth.lerp(k, curFogCompression, targetFog);

        float targetTintStrength = Mth.clamp(accumTintW, 0f, 1f);
        curTintStrength = Mth.lerp(k, curTintStrength, targetTintStrength);
        if (accumTintW > 0.001f) {
            float rr = accumR / accumTintW;
            float gg = accumG / accumTintW;
            float bb = accumB / accumTintW;
            curTintR = Mth.lerp(k, curTintR, rr);
            curTintG = Mth.lerp(k, curTintG, gg);
            curTintB = Mth.lerp(k, curTintB, bb);
        }

        // Snapping tiny residues to exactly zero ends the exponential tail, which lets isActive()
        // become false and ticking stop.
        if (curSkyDarken < 0.0015f && targetSky == 0f) {
            curSkyDarken = 0f;
        }
        if (curWorldDarken < 0.0015f && targetWorld == 0f) {
            curWorldDarken = 0f;
        }
        if (curVignette < 0.0015f && targetVig == 0f) {
            curVignette = 0f;
        }
        if (curTintStrength < 0.0015f && targetTintStrength == 0f) {
            curTintStrength = 0f;
        }
        if (curFogCompression < 0.0015f && targetFog == 0f) {
            curFogCompression = 0f;
        }

        // With a shader pack active, the post darkening is the midpoint of world and sky
        // darkening; for 0.58 and 0.88 that is 0.73.
        float postDarken = ShaderCompatRenderTypes.isShaderPackActive()
                ? Mth.lerp(0.5f, curWorldDarken, curSkyDarken) : curWorldDarken;
        AnimePostState.applyAtmosphereOverlay(
                postDarken,
                curVignette,
                curTintR, curTintG, curTintB,
                curTintStrength);
    }

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        // Skips all work once no domains remain and the visible values have settled.
        if (DOMAINS.isEmpty() && !isActive()) {
            return;
        }
        step();
    }

    /** 地平线 / 雾天空色也被领域染黑（像被墨侵入）。 */
    @SubscribeEvent
    public static void onComputeFogColor(ViewportEvent.ComputeFogColor event) {
        if (DOMAINS.isEmpty() && !isActive()) {
            return;
        }
        // Also stepping here advances the smoothing once per rendered frame in addition to once
        // per tick.
        step();
        float d = curSkyDarken;
        float ts = curTintStrength;
        if (d <= 0.002f && ts <= 0.002f) {
            return;
        }
        // Fog keeps 1 − 0.93·d of its brightness and uses a tint mix of ts·0.55·(1 − 0.55·d),
        // blended toward 35% of the tint colour.
        float lumKeep = 1f - d * 0.93f;
        float r = event.getRed() * lumKeep;
        float g = event.getGreen() * lumKeep;
        float b = event.getBlue() * lumKeep;
        if (ts > 0.002f) {
            float mix = ts * 0.55f * (1f - d * 0.55f);
            r = Mth.lerp(mix, r, curTintR * 0.35f);
            g = Mth.lerp(mix, g, curTintG * 0.35f);
            b = Mth.lerp(mix, b, curTintB * 0.35f);
        }
        event.setRed(Mth.clamp(r, 0f, 1f));
        event.setGreen(Mth.clamp(g, 0f, 1f));
        event.setBlue(Mth.clamp(b, 0f, 1f));
    }

    /** 按雾压缩量把近/远雾距离拉近。 */
    @SubscribeEvent
    public static void onRenderFog(ViewportEvent.RenderFog event) {
        float comp = curFogCompression;
        if (comp <= 0.01f) {
            return;
        }
        // Both fog planes shrink by the same factor: a compression of 0.34 gives about 0.80, and
        // the 0.85 maximum gives about 0.51.
        float scale = 1f - comp * 0.58f;
        event.scaleNearPlaneDistance(scale);
        event.scaleFarPlaneDistance(scale);
        // 取消事件，使修改后的雾距离生效
        event.setCanceled(true);
    }

    @SubscribeEvent
    public static void onLogout(ClientPlayerNetworkEvent.LoggingOut event) {
        clearAll();
        // Resetting the timestamp makes the first step of the next session use the default frame
        // time instead of the whole gap since logout.
        lastStepNanos = 0L;
    }
}
