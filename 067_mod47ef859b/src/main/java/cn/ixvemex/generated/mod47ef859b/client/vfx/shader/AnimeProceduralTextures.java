/*
 * Builds five 256×256 white-with-alpha textures on the client the first time each is asked for,
 * registers each with the client texture manager, and caches its id. Each public accessor reads
 * its volatile field without a lock and, on null, calls a synchronized builder that checks again,
 * builds and registers once. Per pixel, u and v in [0,1) go through the noise helpers (layered
 * value noise built on hashFloat, and two Voronoi edge variants), are shaped with smoothstep and
 * pow, quantised by clampByte and written with packAbgr. The alpha channel carries most of the
 * shape because red, green and blue are always equal.
 */
package cn.ixvemex.generated.mod47ef859b.client.vfx.shader;

import com.mojang.blaze3d.platform.NativeImage;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

/**
 * 程序化动漫纹理工厂 —— 首次访问时在客户端合成并缓存 5 张功能化贴图，零外部依赖。
 *
 * <ul>
 *   <li>所有噪声均为<b>可平铺（周期 wrap）</b>版本——通过把 (x,y) 映射到周期坐标
 *       做哈希/插值实现，避免产物出现亮/暗格块边界。</li>
 *   <li>使用多八度 tileable value-noise。</li>
 *   <li>Voronoi 边距（Worley edge）做裂纹/光筋，cell count 可控。</li>
 *   <li>统一 256×256。</li>
 * </ul>
 *
 * <p>贴图通道为白色带 alpha（运行时一律再用顶点 / 着色器乘染色），所以 Alpha 也是主要控制量。
 */
public final class AnimeProceduralTextures {

    /**
     * Texture edge length, so u = x / SIZE spans 0 to 255/256 and never reaches 1.
     */
    private static final int SIZE = 256;

    /**
     * Null until the matching builder registers the texture; volatile so the unlocked read in an
     * accessor sees an id only after it was fully written under the class lock.
     */
    private static volatile ResourceLocation plasmaNoiseTex;
    private static volatile ResourceLocation slashStreakTex;
    private static volatile ResourceLocation moltenCrackTex;
    private static volatile ResourceLocation scorchCrustTex;
    private static volatile ResourceLocation radialCoreTex;

    private AnimeProceduralTextures() {}

    // ---------------------------------------------------------------- 公开 API

    public static ResourceLocation plasmaNoise() {
        // Fast path: one volatile read, with no lock once the texture exists; a null falls through
        // to the synchronized builder.
        ResourceLocation cached = plasmaNoiseTex;
        if (cached != null) return cached;
        return buildPlasmaNoise();
    }

    public static ResourceLocation slashStreak() {
        ResourceLocation cached = slashStreakTex;
        if (cached != null) return cached;
        return buildSlashStreak();
    }

    public static ResourceLocation moltenCracks() {
        ResourceLocation cached = moltenCrackTex;
        if (cached != null) return cached;
        return buildMoltenCracks();
    }

    public static ResourceLocation scorchCrust() {
        ResourceLocation cached = scorchCrustTex;
        if (cached != null) return cached;
        return buildScorchCrust();
    }

    public static ResourceLocation radialCore() {
        ResourceLocation cached = radialCoreTex;
        if (cached != null) return cached;
        return buildRadialCore();
    }

    // ---------------------------------------------------------------- 构建

    /** Plasma 噪声：多八度 tileable fbm + Voronoi 筋线。足以掩盖规则网格。 */
    private static synchronized ResourceLocation buildPlasmaNoise() {
        // Second check under the class lock, which every builder shares: a thread that waited
        // while another built the texture returns that id instead of building and registering it
        // again.
        if (plasmaNoiseTex != null) return plasmaNoiseTex;
        NativeImage img = new NativeImage(SIZE, SIZE, false);
        for (int y = 0; y < SIZE; y++) {
            float v = (float) y / SIZE;
            for (int x = 0; x < SIZE; x++) {
                float u = (float) x / SIZE;
                float n1 = tileableFbm(u * 1.5f, v * 0.75f, 4, 17);   // 水平偏拉伸
                float n2 = tileableFbm(u * 2.5f + 0.31f, v * 1.25f + 0.73f, 6, 53);
                float vor = tileableVoronoiRidge(u * 1.6f, v * 0.9f, 6, 97);
                // The weights add up to 1.38, so the clamp is needed; for example n1 = n2 = 0.5
                // and vor = 1 give 0.19 + 0.11 + 0.78 = 1.08, which clamps to 1.
                float raw = Mth.clamp((n1 * 0.38f + n2 * 0.22f) + (float) Math.pow(vor, 1.35) * 0.78f, 0f, 1f);
                // Raw values up to 0.24 become fully transparent and values from 0.84 up become
                // opaque; raw 0.54 maps to 0.5.
                float filament = smoothstep(0.24f, 0.84f, raw);
                // An exponent below 1 makes colour brighter than alpha, so 0.5 becomes about 0.58.
                float lum = (float) Math.pow(filament, 0.78);
                int c = clampByte(lum);
                int a = clampByte(filament);
                img.setPixelRGBA(x, y, packAbgr(a, c, c, c));
            }
        }
        plasmaNoiseTex = registerDynamic("vfx_plasma_noise", img);
        return plasmaNoiseTex;
    }

    /** 纵向能量剑光条纹：沿 U/V 的纵向羽化遮罩 × 噪声 + Voronoi 筋线。 */
    private static synchronized ResourceLocation buildSlashStreak() {
        if (slashStreakTex != null) return slashStreakTex;
        NativeImage img = new NativeImage(SIZE, SIZE, false);
        for (int y = 0; y < SIZE; y++) {
            float v = (float) y / SIZE;
            // Fades in over v from 0.02 to 0.2, stays at 1 through 0.22, then fades out slowly
            // until 0.98.
            float band = v < 0.22f
                ? smoothstep(0.02f, 0.2f, v)
                : 1f - smoothstep(0.22f, 0.98f, v);
            for (int x = 0; x < SIZE; x++) {
                float u = (float) x / SIZE;
                // Zero at u = 0, full from 0.14 to 0.76, and back to zero at u = 1, so the streak
                // ends softly along u.
                float longitudinal = smoothstep(0f, 0.14f, u) * (1f - smoothstep(0.76f, 1f, u));
                float streak = tileableFbm(u * 3f, v * 1.4f, 6, 131);
                float rib = (float) Math.pow(tileableVoronoiRidge(u * 2f, v, 5, 179), 1.4);
                // The 0.55 base keeps the streak visible where the noise is low; the factor can
                // reach 0.55 + 0.65 + 0.55 = 1.75, which is why the result is clamped.
                float val = Mth.clamp(band * longitudinal * (0.55f + streak * 0.65f + rib * 0.55f), 0f, 1f);
                int c = clampByte((float) Math.pow(val, 0.65));
                int a = clampByte(val);
                img.setPixelRGBA(x, y, packAbgr(a, c, c, c));
            }
        }
        slashStreakTex = registerDynamic("vfx_slash_streak", img);
        return slashStreakTex;
    }

    /** 岩浆裂纹：多尺度 Voronoi 边距作为裂纹线。 */
    private static synchronized ResourceLocation buildMoltenCracks() {
        if (moltenCrackTex != null) return moltenCrackTex;
        NativeImage img = new NativeImage(SIZE, SIZE, false);
        for (int y = 0; y < SIZE; y++) {
            float v = (float) y / SIZE;
            for (int x = 0; x < SIZE; x++) {
                float u = (float) x / SIZE;
                // Two crack layers: a coarse one with 4 cells and wide lines, and a shifted one
                // with 8 cells and thin lines dimmed to 0.78. Taking the max keeps whichever line
                // is stronger.
                float ridgeA = tileableVoronoiCrack(u, v, 4, 211, 0.24f);
                float ridgeB = tileableVoronoiCrack(u + 0.37f, v + 0.23f, 8, 307, 0.16f) * 0.78f;
                float molten = Mth.clamp(Math.max(ridgeA, ridgeB), 0f, 1f);
                float core = (float) Math.pow(molten, 0.75);
                int c = clampByte(core);
                // Alpha is raised by 1.25, so any molten value of 0.8 or more is fully opaque.
                int a = clampByte(Mth.clamp(molten * 1.25f, 0f, 1f));
                img.setPixelRGBA(x, y, packAbgr(a, c, c, c));
            }
        }
        moltenCrackTex = registerDynamic("vfx_molten_cracks", img);
        return moltenCrackTex;
    }

    /** 焦痕尘壳：深色主调 alpha 遮罩（运行时乘深色着出焦痕，而非高亮噪声）。 */
    private static synchronized ResourceLocation buildScorchCrust() {
        if (scorchCrustTex != null) return scorchCrustTex;
        NativeImage img = new NativeImage(SIZE, SIZE, false);
        for (int y = 0; y < SIZE; y++) {
            float v = (float) y / SIZE;
            for (int x = 0; x < SIZE; x++) {
                float u = (float) x / SIZE;
                float ash = tileableFbm(u, v, 5, 419);
                float crack = tileableVoronoiCrack(u, v, 4, 211, 0.24f);
                // The colour stays dark, from 0.06 to 0.18. Alpha is at least 0.76 and can reach
                // 1.18 before the clamp, so the crust covers almost everywhere and the cracks only
                // add opacity.
                float tone = 0.06f + ash * 0.12f;
                float alpha = Mth.clamp(0.76f + ash * 0.24f + crack * 0.18f, 0f, 1f);
                int c = clampByte(tone);
                int a = clampByte(alpha);
                img.setPixelRGBA(x, y, packAbgr(a, c, c, c));
            }
        }
        scorchCrustTex = registerDynamic("vfx_scorch_crust", img);
        return scorchCrustTex;
    }

    /** Voronoi 裂纹边距：距离第二近 cell 的差值作为线条强度。 */
    private static float tileableVoronoiCrack(float u, float v, int cells, int seed, float width) {
        // Scales to cell units and puts one hashed feature point in each cell. floorMod wraps only
        // the hash index, so points repeat every `cells` cells, while distances use the unwrapped
        // cx+i and stay continuous.
        float x = u * cells;
        float y = v * cells;
        int cx = Mth.floor(x);
        int cy = Mth.floor(y);
        // 10 is larger than any squared distance in the 3×3 neighbourhood (at most 2² + 2² = 8),
        // so the first two samples always replace it.
        float f1 = 10f;
        float f2 = 10f;
        for (int j = -1; j <= 1; j++) {
            for (int i = -1; i <= 1; i++) {
                int gx = Math.floorMod(cx + i, cells);
                int gy = Math.floorMod(cy + j, cells);
                float ox = hashFloat(gx, gy, seed);
                float oy = hashFloat(gx, gy, seed + 193);
                float dx = (cx + i + ox) - x;
                float dy = (cy + j + oy) - y;
                float d = dx * dx + dy * dy;
                // Keeps the smallest squared distance in f1 and the second smallest in f2.
                if (d < f1) { f2 = f1; f1 = d; }
                else if (d < f2) { f2 = d; }
            }
        }
        // Zero on the bisector between the two nearest points, so it measures closeness to a cell
        // border.
        float edge = Mth.sqrt(f2) - Mth.sqrt(f1);
        // Gives 1 on the border and 0 once edge reaches width; for example edge 0.12 with width
        // 0.24 gives smoothstep 0.5, so 0.5.
        return 1f - smoothstep(0f, width, edge);
    }

    /** 中心软核：陡峭的内核 + 平缓的外晕，纯径向，不含噪声。 */
    private static synchronized ResourceLocation buildRadialCore() {
        if (radialCoreTex != null) return radialCoreTex;
        NativeImage img = new NativeImage(SIZE, SIZE, false);
        for (int y = 0; y < SIZE; y++) {
            // Maps rows to -1 up to just below 1, which puts the centre at pixel 128; corners
            // reach r ≈ √2.
            float dy = ((float) y / SIZE) * 2f - 1f;
            for (int x = 0; x < SIZE; x++) {
                float dx = ((float) x / SIZE) * 2f - 1f;
                float r = Mth.sqrt(dx * dx + dy * dy);
                // 径向内核：中心最亮，圆盘外迅速衰减；不暴露噪声方格。
                float core = (float) Math.pow(Mth.clamp(1f - r, 0f, 1f), 2.2);
                // A wide, shallow falloff that reaches 0 near r ≈ 1.02. At r = 0.5, core ≈ 0.22
                // and halo ≈ 0.25, which sum to about 0.46; at the centre the sum is 1.45 and
                // clamps to 1.
                float halo = (float) Math.pow(Mth.clamp(1f - r * 0.98f, 0f, 1f), 0.9) * 0.45f;
                float val = Mth.clamp(core + halo, 0f, 1f);
                int c = clampByte((float) Math.pow(val, 0.75));
                int a = clampByte(val);
                img.setPixelRGBA(x, y, packAbgr(a, c, c, c));
            }
        }
        radialCoreTex = registerDynamic("vfx_radial_core", img);
        return radialCoreTex;
    }

    // ---------------------------------------------------------------- 运行时注册

    private static ResourceLocation registerDynamic(String path, NativeImage image) {
        // Wraps the image in a DynamicTexture that uploads it. setFilter(true, false) turns on
        // linear filtering and turns off mipmaps.
        DynamicTexture dyn = new DynamicTexture(image);
        dyn.setFilter(true, false);
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath("mod_47ef859b", path);
        // Needs the client instance and its texture manager, which is why textures are only built
        // on first use on the client.
        Minecraft.getInstance().getTextureManager().register(id, dyn);
        return id;
    }

    // ---------------------------------------------------------------- 可平铺噪声 (周期 wrap → 坐标映射到周期格点)

    private static float tileableFbm(float u, float v, int baseFreq, int seed) {
        // Three octaves with frequencies baseFreq, 2×, 4× and amplitudes 0.55, 0.275, 0.1375.
        // Since each noise value lies in [0,1], the sum stays at or below 0.9625. Each octave uses
        // its own frequency as the wrap period and a seed offset by 31.
        float sum = 0f, amp = 0.55f;
        int freq = baseFreq;
        for (int oct = 0; oct < 3; oct++) {
            sum += amp * tileableValueNoise(u * freq, v * freq, freq, seed + oct * 31);
            freq *= 2;
            amp *= 0.5f;
        }
        return Mth.clamp(sum, 0f, 1f);
    }

    /**
     * 周期 value-noise：在 [0,period) 的整数格点上哈希，跨边界 wrap（floorMod period），
     * 再 smoothstep 插值——产物原则上边界连续，避免格块。
     */
    private static float tileableValueNoise(float x, float y, int period, int seed) {
        int ix = Mth.floor(x);
        int iy = Mth.floor(y);
        // fx and fy are the position inside the lattice cell. ux and uy apply the cubic fade 3t² −
        // 2t³, so the slope is zero at the lattice points.
        float fx = x - ix;
        float fy = y - iy;
        float ux = fx * fx * (3f - 2f * fx);
        float uy = fy * fy * (3f - 2f * fy);
        // Corner indices wrap by period. For x = 4.25 with period 4: ix = 4, x0 = 0, x1 = 1, fx =
        // 0.25 and ux = 0.15625.
        int x0 = Math.floorMod(ix, period);
        int x1 = Math.floorMod(ix + 1, period);
        int y0 = Math.floorMod(iy, period);
        int y1 = Math.floorMod(iy + 1, period);
        float a = hashFloat(x0, y0, seed);
        float b = hashFloat(x1, y0, seed);
        float c = hashFloat(x0, y1, seed);
        float d = hashFloat(x1, y1, seed);
        return Mth.lerp(uy, Mth.lerp(ux, a, b), Mth.lerp(ux, c, d));
    }

    /** Voronoi 筋线：到最近/次近 cell 距离，差值接近 0 → 强光筋；用 ^p 收窄线条。 */
    private static float tileableVoronoiRidge(float u, float v, int cells, int seed) {
        // Same nearest and second-nearest search as tileableVoronoiCrack, with the same 3×3
        // neighbourhood and the same limit of 10, but it shapes the edge distance differently.
        float x = u * cells;
        float y = v * cells;
        int cx = Mth.floor(x);
        int cy = Mth.floor(y);
        float f1 = 10f, f2 = 10f;
        for (int j = -1; j <= 1; j++) {
            for (int i = -1; i <= 1; i++) {
                int gx = Math.floorMod(cx + i, cells);
                int gy = Math.floorMod(cy + j, cells);
                float ox = hashFloat(gx, gy, seed);
                float oy = hashFloat(gx, gy, seed + 193);
                float dx = (cx + i + ox) - x;
                float dy = (cy + j + oy) - y;
                float d = dx * dx + dy * dy;
                if (d < f1) { f2 = f1; f1 = d; }
                else if (d < f2) { f2 = d; }
            }
        }
        // f2-f1 越小越接近 cell 边界 → 越亮；^1.8 收窄为细线
        float edge = Mth.sqrt(f2) - Mth.sqrt(f1);
        // Drops to 0 once edge reaches 1/2.4 ≈ 0.42; edge 0.2 gives 0.52^1.8 ≈ 0.31.
        return (float) Math.pow(Mth.clamp(1f - edge * 2.4f, 0f, 1f), 1.8);
    }

    /** 整数格点哈希 → [0,1]。 */
    private static float hashFloat(int x, int y, int seed) {
        // Integer multiplications wrap on overflow in Java. The result depends only on x, y and
        // seed, so a rebuilt texture is identical.
        int h = x * 374761393 + y * 668265263 + seed * 1442695041;
        h = (h ^ (h >>> 13)) * 1274126177;
        // Keeps the low 16 bits and divides by 65535, so the range includes both 0 and 1.
        return ((h ^ (h >>> 16)) & 0xFFFF) / 65535f;
    }

    // ---------------------------------------------------------------- 数学 / 打包

    private static float smoothstep(float edge0, float edge1, float x) {
        // Every caller passes edge0 < edge1. Inputs are clamped to the edges; for example
        // smoothstep(0.24, 0.84, 0.54) gives t = 0.5 and a result of 0.5.
        float t = Mth.clamp((x - edge0) / (edge1 - edge0), 0f, 1f);
        return t * t * (3f - 2f * t);
    }

    private static int clampByte(float v) {
        // Rounds to the nearest step, so 0.5 becomes 128; values outside 0 to 1 are clamped to 0
        // or 255.
        int i = (int) (v * 255f + 0.5f);
        return i < 0 ? 0 : (i > 255 ? 255 : i);
    }

    private static int packAbgr(int a, int b, int g, int r) {
        // Puts alpha in bits 24–31 and the first colour argument in bits 16–23, down to red in
        // bits 0–7; with alpha ≥ 128 the int is negative, which does not change the bits.
        return (a << 24) | (b << 16) | (g << 8) | r;
    }
}
