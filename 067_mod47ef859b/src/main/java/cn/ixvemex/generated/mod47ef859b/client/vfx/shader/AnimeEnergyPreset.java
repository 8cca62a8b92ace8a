/*
 * Defines a fixed set of named energy-material presets. Each one is an immutable bundle of
 * colours, two-layer texture scroll speeds, noise and fresnel settings, HDR values and an Iris HDR
 * pass count. The constructor copies its 23 arguments by position into public final fields.
 * toParams passes the whole preset to AnimeEnergyMaterial.Params.fromPreset to build runtime
 * parameters.
 */
package cn.ixvemex.generated.mod47ef859b.client.vfx.shader;

public enum AnimeEnergyPreset {

    /**
     * Each constant's arguments follow the constructor order row by row: primary RGB; core RGB and
     * core threshold; edge RGB; scroll U1, V1, U2, V2; Perlin scale, Voronoi scale, turbulence,
     * ridge contrast, fresnel power, fresnel strength, core boost and HDR intensity; then the Iris
     * pass count.
     */
    ENUMA_ELISH(
        0.96F, 0.08F, 0.12F,
        1.0F, 0.94F, 0.92F, 0.58F,
        1.0F, 0.24F, 0.06F,
        1.85F, -0.95F, -1.25F, 1.7F,
        3.8F, 6.4F, 0.44F, 1.75F, 2.1F, 1.55F, 2.2F, 1.65F,
        3),

    EXCALIBUR(
        1.0F, 0.78F, 0.16F,
        1.0F, 0.99F, 0.90F, 0.55F,
        1.0F, 0.92F, 0.45F,
        2.2F, -0.4F, -1.1F, 1.35F,
        3.2F, 5.5F, 0.34F, 1.5F, 2.4F, 1.4F, 2.1F, 1.6F,
        3),

    RHONGOMYNIAD(
        0.22F, 0.72F, 1.0F,
        0.94F, 0.99F, 1.0F, 0.56F,
        0.55F, 0.94F, 1.0F,
        1.6F, -1.8F, -0.9F, 2.1F,
        3.6F, 6.2F, 0.4F, 1.65F, 2.2F, 1.5F, 2.0F, 1.55F,
        3),

    /**
     * The only preset that asks for four Iris HDR passes; the others use two or three.
     */
    LION_KING(
        1.0F, 0.88F, 0.42F,
        1.0F, 1.0F, 0.96F, 0.5F,
        1.0F, 0.82F, 0.25F,
        1.4F, -2.2F, -1.3F, 2.4F,
        3.0F, 5.8F, 0.36F, 1.45F, 2.3F, 1.45F, 2.35F, 1.7F,
        4),

    ISHTAR_VENUS(
        1.0F, 0.24F, 0.74F,
        1.0F, 0.96F, 0.88F, 0.58F,
        1.0F, 0.76F, 0.18F,
        1.95F, -0.75F, -1.45F, 1.5F,
        3.5F, 6.8F, 0.42F, 1.6F, 2.2F, 1.5F, 2.0F, 1.6F,
        3),

    /**
     * scrollV1 is positive here, as in RHO_AIAS, so the first layer scrolls in V with the opposite
     * sign to the other presets.
     */
    EMIYA_TRACE(
        0.14F, 0.96F, 0.78F,
        0.92F, 1.0F, 0.98F, 0.6F,
        0.35F, 1.0F, 0.92F,
        1.5F, 0.85F, -1.15F, 1.25F,
        4.2F, 7.2F, 0.32F, 1.7F, 2.6F, 1.4F, 1.75F, 1.45F,
        2),

    CALADBOLG(
        0.78F, 0.16F, 0.98F,
        0.96F, 0.98F, 1.0F, 0.56F,
        0.22F, 0.94F, 1.0F,
        2.45F, -1.4F, -1.8F, 2.1F,
        4.0F, 7.5F, 0.46F, 1.8F, 2.0F, 1.6F, 2.15F, 1.65F,
        3),

    /**
     * Has the lowest turbulence amplitude (0.24) and the lowest Voronoi scale (5.2) of the set.
     */
    RHO_AIAS(
        1.0F, 0.34F, 0.68F,
        1.0F, 0.92F, 0.97F, 0.64F,
        1.0F, 0.64F, 0.86F,
        0.85F, 0.45F, -0.6F, 0.75F,
        3.2F, 5.2F, 0.24F, 1.35F, 2.8F, 1.65F, 1.55F, 1.35F,
        2);

    // ────── 主色 ──────
    public final float primaryR;
    public final float primaryG;
    public final float primaryB;
    // ────── 核心 HDR 热点色 ──────
    public final float coreR;
    public final float coreG;
    public final float coreB;
    public final float coreThreshold;
    // ────── 边缘色 ──────
    public final float edgeR;
    public final float edgeG;
    public final float edgeB;
    // ────── 双层纹理滚动速度 ──────
    public final float scrollU1;
    public final float scrollV1;
    public final float scrollU2;
    public final float scrollV2;
    // ────── FBM 能量层参数 ──────
    /** Perlin FBM 频率 */
    public final float perlinScale;
    /** Voronoi 频率 — 细胞结构大小 */
    public final float voronoiScale;
    /** 扰动放大强度 */
    public final float turbulenceAmp;
    /** 岭状对比度 */
    public final float ridgeContrast;
    // ────── 菲涅耳 ──────
    public final float fresnelPower;
    public final float fresnelStrength;
    // ────── HDR / 后处理 ──────
    /** 核心热点额外亮度提升 */
    public final float coreBoost;
    /** 出口全局 HDR 量 */
    public final float hdrIntensity;
    /** Iris 下的 HDR pass 次数 */
    public final int irisHdrPasses;

    /**
     * Nothing here checks ranges, and 22 float parameters sit in a row. A swapped pair compiles
     * without complaint, so check new rows against the field order.
     */
    AnimeEnergyPreset(float primaryR, float primaryG, float primaryB,
                      float coreR, float coreG, float coreB, float coreThreshold,
                      float edgeR, float edgeG, float edgeB,
                      float scrollU1, float scrollV1, float scrollU2, float scrollV2,
                      float perlinScale, float voronoiScale, float turbulenceAmp, float ridgeContrast,
                      float fresnelPower, float fresnelStrength, float coreBoost, float hdrIntensity,
                      int irisHdrPasses) {
        this.primaryR       = primaryR;
        this.primaryG       = primaryG;
        this.primaryB       = primaryB;
        this.coreR          = coreR;
        this.coreG          = coreG;
        this.coreB          = coreB;
        this.coreThreshold  = coreThreshold;
        this.edgeR          = edgeR;
        this.edgeG          = edgeG;
        this.edgeB          = edgeB;
        this.scrollU1       = scrollU1;
        this.scrollV1       = scrollV1;
        this.scrollU2        = scrollU2;
        this.scrollV2        = scrollV2;
        this.perlinScale     = perlinScale;
        this.voronoiScale    = voronoiScale;
        this.turbulenceAmp   = turbulenceAmp;
        this.ridgeContrast   = ridgeContrast;
        this.fresnelPower    = fresnelPower;
        this.fresnelStrength = fresnelStrength;
        this.coreBoost       = coreBoost;
        this.hdrIntensity    = hdrIntensity;
        this.irisHdrPasses  = irisHdrPasses;
    }

    /** 由此预设构造 Params */
    public AnimeEnergyMaterial.Params toParams() {
        // The constant itself is passed, so fromPreset reads whatever fields it needs directly
        // from this preset.
        return AnimeEnergyMaterial.Params.fromPreset(this);
    }
}
