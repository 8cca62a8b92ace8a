/*
 * Picks and prepares the render types and shader uniforms for a glowing energy effect and builds
 * the quad geometry drawn with them. Callers fill a mutable Params, either their own or the shared
 * forward context set up by beginForwardContext and updateForwardContext. They pass it to a
 * prepare or resolve method, which uploads uniforms to the energy shader and returns a RenderType
 * cached per texture. Next they emit tubes, domes or single quads into that type's buffer with the
 * same Params and time. Last they call flush with the same Params. When a shader pack is active
 * outside the forward pass, or the energy shader is missing, plain texture types from
 * ShaderCompatRenderTypes are returned instead, and emitEnergyQuad bakes the scroll and dissolve
 * into the UVs and vertex colour.
 */
package cn.ixvemex.generated.mod47ef859b.client.vfx.shader;

import cn.ixvemex.generated.mod47ef859b.client.ShaderCompatRenderTypes;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.shaders.BlendMode;
import com.mojang.blaze3d.shaders.Uniform;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

/**
 * Anime energy material.
 *
 * <p>Uploads the energy shader uniforms and returns cached per-texture {@link RenderType}s.
 * Falls back to plain texture render types when a shader pack is active outside the forward
 * pass or when the energy shader is unavailable.
 */
public final class AnimeEnergyMaterial extends RenderStateShard {

    /**
     * Extending RenderStateShard lets the builders below use its protected shard constants such as
     * COLOR_WRITE, NO_CULL, CULL, LIGHTMAP and OVERLAY. The private constructor passes no-op setup
     * and clear actions, and nothing in this class creates an instance.
     */
    private AnimeEnergyMaterial() {
        super("fate_anime_energy_material", () -> {}, () -> {});
    }

    /**
     * Packed lightmap value with the block half and the sky half both at 0xF0 (240), so every
     * emitted vertex is lit at full brightness whatever the surrounding light.
     */
    private static final int FULL_BRIGHT = 0xF000F0;

    // ── Blend states ─────────────────────────────────────────────────────
    private static final BlendMode BLEND_CACHE_OPAQUE = new BlendMode();
    /**
     * Two fixed BlendMode objects. Both transparency shards apply them before the RenderSystem
     * blend calls, so the RenderSystem calls that come after them decide the final blend state.
     */
    private static final BlendMode  BLEND_CACHE_TRANSLUCENT = new BlendMode(
        GlStateManager.SourceFactor.SRC_ALPHA.value,
        GlStateManager.DestFactor.ONE_MINUS_SRC_ALPHA.value,
        32774 // GL_FUNC_ADD
    );

    /** Additive blending: SRC_ALPHA, ONE. */
    private static final RenderStateShard.TransparencyStateShard ANIME_ADDITIVE =
        new RenderStateShard.TransparencyStateShard(
            "fate_vfx_anime_additive",
            () -> {
                // The setup applies the opaque mode first and the translucent mode second, then
                // enables blending with SRC_ALPHA, ONE. Adding source times alpha to the
                // destination means overlapping energy only brightens what is behind it and never
                // darkens it.
                BLEND_CACHE_OPAQUE.apply();
                BLEND_CACHE_TRANSLUCENT.apply();
                RenderSystem.enableBlend();
                RenderSystem.blendFunc(
                        GlStateManager.SourceFactor.SRC_ALPHA,
                        GlStateManager.DestFactor.ONE
                );
            },
            () -> {
                // Clearing turns blending off and restores the default blend function, so the next
                // render type does not inherit the additive function.
                BLEND_CACHE_OPAQUE.apply();
                RenderSystem.disableBlend();
                RenderSystem.defaultBlendFunc();
            }
        );

    /**
     * Same sequence as ANIME_ADDITIVE, but it keeps the default SRC_ALPHA, ONE_MINUS_SRC_ALPHA
     * function, so it mixes over the background instead of adding to it. The translucent builders
     * and the silhouette builder use this shard.
     */
    private static final RenderStateShard.TransparencyStateShard ANIME_TRANSLUCENT =
                new RenderStateShard.TransparencyStateShard(
                    "fate_vfx_anime_translucent",
                    () -> {
                        // The blend function is left at defaultBlendFunc, which is the only
                        // difference from the additive setup.
                        BLEND_CACHE_OPAQUE.apply();
                        BLEND_CACHE_TRANSLUCENT.apply();
                        RenderSystem.enableBlend();
                        RenderSystem.defaultBlendFunc();
                    },
                    () -> {
                        BLEND_CACHE_OPAQUE.apply();
                        RenderSystem.disableBlend();
                        RenderSystem.defaultBlendFunc();
                    }
                );

    // ── Noise modes (written to uCameraPos.w) ─────────────────────────────
    public static final int MODE_UV = 0;
    /**
     * These values equal the integer literals that prepareEnergy branches on and that the mode
     * stamp shards write. The branches compare against the literals, not these names.
     */
    public static final int MODE_TRIPLANAR_WORLD = 1;
    public static final int MODE_TEXTURE_PLUS_WORLD = 2;
    public static final int MODE_PURE_SILHOUETTE = 3;

    // ── RenderType caches per texture ─────────────────────────────────────
    /** UV mode, additive, no culling. */
    private static final Map<ResourceLocation, RenderType> VANILLA_ENERGY_TYPES = new ConcurrentHashMap<>();
        /** UV mode, additive, back faces culled. */
        private static final Map<ResourceLocation, RenderType> VANILLA_ENERGY_CULLED_TYPES = new ConcurrentHashMap<>();
    /**
     * UV mode, translucent. prepareEnergy picks it for non-additive params whose noise mode is 0
     * or any value other than 1, 2 or 3, and the cull flag is ignored there.
     */
    private static final Map<ResourceLocation, RenderType> VANILLA_TRANSLUCENT_ENERGY_TYPES = new ConcurrentHashMap<>();
    /** Triplanar mode, additive, no culling. */
    private static final Map<ResourceLocation, RenderType> FORWARD_TRIPLANAR_ADD_TYPES = new ConcurrentHashMap<>();
    /** Triplanar mode, additive, back faces culled. */
    private static final Map<ResourceLocation, RenderType> FORWARD_TRIPLANAR_CULLED_TYPES = new ConcurrentHashMap<>();
    /** Texture-plus-world mode, additive. */
    private static final Map<ResourceLocation, RenderType> FORWARD_TEX_WORLD_ADD_TYPES = new ConcurrentHashMap<>();
    /**
     * Texture-plus-world mode, translucent; the cull flag is ignored for mode 2.
     */
    private static final Map<ResourceLocation, RenderType> FORWARD_TEX_WORLD_TRANS_TYPES = new ConcurrentHashMap<>();
    /** Silhouette mode, translucent. */
    private static final Map<ResourceLocation, RenderType> FORWARD_SILHOUETTE_TYPES = new ConcurrentHashMap<>();
    /**
     * Scorch decal type, built lazily by prepareScorch and reused. invalidateCache resets it to
     * null so the next prepareScorch builds it again.
     */
    private static volatile RenderType vanillaScorchType;

    /**
     * Uniform parameters for one energy shape.
     */
    public static final class Params {
        /**
         * The texture may be null. prepareEnergy then uses the procedural plasma noise texture,
         * while the resolve and silhouette methods substitute the white texture themselves.
         */
        public ResourceLocation texture;
        /**
         * What additive and cull select depends on noiseMode. Mode 1 ignores additive and is
         * always additive. Mode 2 ignores cull. UV mode ignores cull when additive is false.
         */
        public boolean additive = true;
        public boolean cull = false;
        /** Written to uDissolve.w. */
        public boolean radialMask = false;
        /** 0 UV, 1 world triplanar, 2 texture plus world, 3 silhouette. */
        public int noiseMode = 0;
        /** Camera position written to uCameraPos.xyz. */
        public float camX, camY, camZ;
        /** Flow axis and world spatial frequency written to uFlowAxis. */
        public float flowX = 0.0f, flowY = 1.0f, flowZ = 0.0f;
        /**
         * The default flow axis (0, 1, 0) points straight up.
         */
        public float worldSpatialFreq = 0.25f;

        /**
         * These colour and shape defaults stay in effect only until applyPreset copies a preset's
         * values over them.
         */
        public float primaryR = 1.00f, primaryG = 0.78f, primaryB = 0.16f;
        public float coreR = 1.00f, coreG = 0.99f, coreB = 0.94f;
        public float coreThreshold = 0.58f;
        public float edgeR = 1.00f, edgeG = 0.75f, edgeB = 0.20f;
        public float scrollU1 = 1.6f, scrollV1 = -0.7f, scrollU2 = -1.1f, scrollV2 = 1.4f;
        public float perlinScale = 3.5f, voronoiScale = 6.0f;
        public float turbulenceAmp = 0.38f, ridgeContrast = 1.6f;
        public float fresnelPower = 2.3f, fresnelStrength = 1.45f;
        public float coreBoost = 2.0f, hdrIntensity = 1.55f;
        /**
         * The dissolve field can be written directly, which skips the clamp in dissolve(float).
         * applyPreset and the setters leave dissolveEdgeWidth and dissolveEdgeEmissive alone, so
         * those keep these defaults unless set directly.
         */
        public float dissolve = 0.0f, dissolveEdgeWidth = 0.14f, dissolveEdgeEmissive = 3.0f;
        /** Number of additive flush passes used when a shader pack is active. */
        public int irisHdrPasses = 3;

        /**
         * A fresh Params with the preset applied. Texture, mode, camera and flow keep their field
         * defaults, so a null texture falls back to the plasma noise in prepareEnergy.
         */
        public static Params fromPreset(AnimeEnergyPreset preset) {
            Params p = new Params();
            p.applyPreset(preset);
            return p;
        }

        /**
         * Copies only the colour, scroll, noise, fresnel, HDR and pass-count values. Texture,
         * additive, cull, radialMask, noiseMode, camera, flow, worldSpatialFreq and the dissolve
         * fields are left as they were. It returns this so a setter can be chained, as
         * beginForwardContext does with dissolve.
         */
        public Params applyPreset(AnimeEnergyPreset preset) {
            primaryR = preset.primaryR; primaryG = preset.primaryG; primaryB = preset.primaryB;
            coreR = preset.coreR; coreG = preset.coreG; coreB = preset.coreB;
            coreThreshold = preset.coreThreshold;
            edgeR = preset.edgeR; edgeG = preset.edgeG; edgeB = preset.edgeB;
            scrollU1 = preset.scrollU1; scrollV1 = preset.scrollV1;
            scrollU2 = preset.scrollU2; scrollV2 = preset.scrollV2;
            perlinScale = preset.perlinScale; voronoiScale = preset.voronoiScale;
            turbulenceAmp = preset.turbulenceAmp; ridgeContrast = preset.ridgeContrast;
            fresnelPower = preset.fresnelPower; fresnelStrength = preset.fresnelStrength;
            coreBoost = preset.coreBoost; hdrIntensity = preset.hdrIntensity;
            irisHdrPasses = preset.irisHdrPasses;
            return this;
        }

        public Params texture(ResourceLocation tex) { this.texture = tex; return this; }
        /** Dissolve amount, clamped to 0..1.05. */
        public Params dissolve(float amount) {
            // For example, 1.2 becomes 1.05 and -0.3 becomes 0. The 1.05 upper bound lets the
            // value pass 1, and in emitEnergyQuad's baked path any dissolve of 1 or more drives
            // alpha to zero.
            this.dissolve = Mth.clamp(amount, 0.0f, 1.05f);
            return this;
        }
        public Params additive(boolean additive) { this.additive = additive; return this; }
        public Params radialMask(boolean radial) { this.radialMask = radial; return this; }
        public Params fresnel(float power, float strength) {
            this.fresnelPower = power; this.fresnelStrength = strength; return this;
        }
        public Params scroll(float u1, float v1, float u2, float v2) {
            scrollU1 = u1; scrollV1 = v1; scrollU2 = u2; scrollV2 = v2; return this;
        }
    }

    // ── Forward context: shared scratch state ─────────────────────────────
    private static final Params FORWARD_CTX = new Params();
    private static final Params SILHOUETTE_CTX = new Params();
    /**
     * Time used by the resolve methods. Only beginForwardContext and updateForwardContext write
     * it.
     */
    private static float forwardTimeSeconds;
    /**
     * Set by beginForwardContext and cleared by endForwardContext. isForwardContextActive also
     * requires the forward pass and a loaded energy shader.
     */
    private static boolean forwardContextActive;

    /**
     * Opens the forward context with the preset, camera position, flow axis, world spatial
     * frequency and dissolve; the resolve methods then use it.
     */
    public static void beginForwardContext(AnimeEnergyPreset preset, float timeSeconds,
                                           Vec3 camPos, Vec3 flowAxis, float worldSpatialFreq, float dissolve) {
        // applyPreset runs before dissolve so the clamped dissolve value is written after the
        // preset copy.
        FORWARD_CTX.applyPreset(preset).dissolve(dissolve);
        FORWARD_CTX.camX = (float) camPos.x;
        FORWARD_CTX.camY = (float) camPos.y;
        FORWARD_CTX.camZ = (float) camPos.z;
        FORWARD_CTX.flowX = (float) flowAxis.x;
        FORWARD_CTX.flowY = (float) flowAxis.y;
        FORWARD_CTX.flowZ = (float) flowAxis.z;
        FORWARD_CTX.worldSpatialFreq = worldSpatialFreq;
        // Reset because applyPreset does not touch radialMask, so a value set by an earlier caller
        // on this shared object would otherwise persist. updateForwardContext does not reset it.
        FORWARD_CTX.radialMask = false;
        forwardTimeSeconds = timeSeconds;
        // The flag is set last, after every field of the context is filled.
        forwardContextActive = true;
    }

    /**
     * Refreshes preset, flow axis, world spatial frequency, dissolve and time of the open
     * context; the camera position is kept.
     */
    public static void updateForwardContext(AnimeEnergyPreset preset, float timeSeconds,
                                            Vec3 flowAxis, float worldSpatialFreq, float dissolve) {
        // It neither sets the active flag nor checks it, so calling it without an open context
        // still changes FORWARD_CTX and the time.
        FORWARD_CTX.applyPreset(preset).dissolve(dissolve);
        FORWARD_CTX.flowX = (float) flowAxis.x;
        FORWARD_CTX.flowY = (float) flowAxis.y;
        FORWARD_CTX.flowZ = (float) flowAxis.z;
        FORWARD_CTX.worldSpatialFreq = worldSpatialFreq;
        // The camera position and radialMask keep whatever beginForwardContext or a direct write
        // left in them.
        forwardTimeSeconds = timeSeconds;
    }

    public static Params forwardContextParams() {
        // Returns the shared object itself. Changes made through it affect every later resolve
        // call and the camera that the mode stamp shards write.
        return FORWARD_CTX;
    }

    public static void endForwardContext() {
        // Only the flag changes; FORWARD_CTX keeps its last values, which the stamp shards still
        // read at render setup.
        forwardContextActive = false;
    }

    /** True while a context is open, the forward pass is running and the energy shader is loaded. */
    public static boolean isForwardContextActive() {
        // The three conditions are evaluated in order, and the registry lookup happens only when
        // the first two hold.
        return forwardContextActive && AnimeForwardGlslPipeline.isInForwardPass()
                && AnimeShaderRegistry.animeEnergy() != null;
    }

    /** White texture, additive, triplanar, back faces culled. */
    public static RenderType resolveForwardLuminousSolid() {
        // Each resolve method overwrites texture, additive, cull and noiseMode on the shared
        // context before calling prepareEnergy, so the result depends only on which method was
        // called last, not on earlier calls.
        FORWARD_CTX.texture = ShaderCompatRenderTypes.WHITE_TEX;
        FORWARD_CTX.additive = true;
        FORWARD_CTX.cull = true;
        // Mode 1 with cull true maps to FORWARD_TRIPLANAR_CULLED_TYPES in prepareEnergy.
        FORWARD_CTX.noiseMode = 1;
        return prepareEnergy(FORWARD_CTX, forwardTimeSeconds);
    }

    /** White texture, additive, triplanar, no culling. */
    public static RenderType resolveForwardAdditiveSolid() {
        FORWARD_CTX.texture = ShaderCompatRenderTypes.WHITE_TEX;
        FORWARD_CTX.additive = true;
        FORWARD_CTX.cull = false;
        FORWARD_CTX.noiseMode = 1;
        return prepareEnergy(FORWARD_CTX, forwardTimeSeconds);
    }

    /** Additive texture in texture-plus-world mode. */
    public static RenderType resolveForwardAdditiveTexture(ResourceLocation texture) {
        // A null texture becomes the white texture here, so prepareEnergy's plasma-noise fallback
        // is never reached from this path.
        FORWARD_CTX.texture = texture != null ? texture : ShaderCompatRenderTypes.WHITE_TEX;
        FORWARD_CTX.additive = true;
        FORWARD_CTX.cull = false;
        FORWARD_CTX.noiseMode = 2;
        return prepareEnergy(FORWARD_CTX, forwardTimeSeconds);
    }

    /** Translucent texture in texture-plus-world mode. */
    public static RenderType resolveForwardTranslucentEmissiveTexture(ResourceLocation texture) {
        // With additive false and mode 2, prepareEnergy returns a FORWARD_TEX_WORLD_TRANS_TYPES
        // entry, or one of the non-additive fallbacks when no energy type can be used.
        FORWARD_CTX.texture = texture != null ? texture : ShaderCompatRenderTypes.WHITE_TEX;
        FORWARD_CTX.additive = false;
        FORWARD_CTX.cull = false;
        FORWARD_CTX.noiseMode = 2;
        return prepareEnergy(FORWARD_CTX, forwardTimeSeconds);
    }

    /**
     * Silhouette render type without uploading uniforms; falls back to a plain translucent
     * texture when the energy shader is unavailable.
     */
    public static RenderType resolveForwardSilhouette(ResourceLocation texture) {
        // Unlike prepareEnergy, this method uploads no uniforms and does not check for a shader
        // pack, so it relies on uniforms that were already set.
        ResourceLocation tex = texture != null ? texture : ShaderCompatRenderTypes.WHITE_TEX;

        // The fallback is the plain translucent texture, matching prepareEnergy's non-additive
        // fallback when the shader is missing.
        if (AnimeShaderRegistry.animeEnergy() == null) {
            return ShaderCompatRenderTypes.translucentTexture(tex);
        }

        // It shares the cache with prepareEnergy's mode 3 branch, so both return the same
        // RenderType for a given texture.
        return FORWARD_SILHOUETTE_TYPES.computeIfAbsent(tex, AnimeEnergyMaterial::buildForwardSilhouette);
    }

    static void invalidateCache() {
        // All eight per-texture maps and the scorch type are dropped. The next prepare or resolve
        // call rebuilds entries through computeIfAbsent.
        VANILLA_ENERGY_TYPES.clear();
        VANILLA_ENERGY_CULLED_TYPES.clear();
        VANILLA_TRANSLUCENT_ENERGY_TYPES.clear();
        FORWARD_TRIPLANAR_ADD_TYPES.clear();
        FORWARD_TRIPLANAR_CULLED_TYPES.clear();
        FORWARD_TEX_WORLD_ADD_TYPES.clear();
        FORWARD_TEX_WORLD_TRANS_TYPES.clear();
        FORWARD_SILHOUETTE_TYPES.clear();
        // Without this reset, prepareScorch would keep returning the type built before the
        // invalidation.
        vanillaScorchType = null;
    }

    // ── prepare ───────────────────────────────────────────────────────────

    /**
     * Uploads the energy uniforms and returns the render type for the params' noise mode.
     * Falls back to plain texture types when a shader pack is active outside the forward pass
     * or the energy shader is unavailable.
     */
    public static RenderType prepareEnergy(Params params, float timeSeconds) {
        // Resolved before any branch, so the fallback types also receive a non-null texture.
        ResourceLocation tex = params.texture != null ? params.texture : AnimeProceduralTextures.plasmaNoise();

        // Queried once so both the shader-pack check and the branches below use the same answer.
        boolean forwardPass = AnimeForwardGlslPipeline.isInForwardPass();

        // First exit: with a shader pack active outside the forward pass, plain types are used and
        // no uniform is uploaded. The non-additive choice here is the emissive translucent
        // variant.
        if (!forwardPass && ShaderCompatRenderTypes.isShaderPackActive()) {
            return params.additive
                ? ShaderCompatRenderTypes.additiveTexture(tex)
                : ShaderCompatRenderTypes.translucentEmissiveTexture(tex);
        }

        // Second exit: without the energy shader the non-additive choice is the plain translucent
        // texture, not the emissive one picked above.
        ShaderInstance shader = AnimeShaderRegistry.animeEnergy();
        if (shader == null) {
            // In both fallback cases emitEnergyQuad also detects the same conditions and bakes
            // scroll and dissolve into the vertices.
            return params.additive
                ? ShaderCompatRenderTypes.additiveTexture(tex)
                : ShaderCompatRenderTypes.translucentTexture(tex);
        }

        // Uniforms go to the shared shader instance now, before the type is returned. A later
        // prepare call with different Params before this batch is drawn overwrites them, which is
        // why flush follows each prepare.
        uploadEnergyUniforms(shader, params, timeSeconds);

        // Mode 3 ignores both additive and cull and always uses the translucent silhouette type.
        if (params.noiseMode == 3) {
            return FORWARD_SILHOUETTE_TYPES.computeIfAbsent(tex, AnimeEnergyMaterial::buildForwardSilhouette);
        }

        // Both triplanar builders use the additive shard, so additive is not consulted. Only cull
        // picks between the two maps.
        if (params.noiseMode == 1) {
            // World-space triplanar sampling.
            return params.cull
                ? FORWARD_TRIPLANAR_CULLED_TYPES.computeIfAbsent(tex, AnimeEnergyMaterial::buildForwardTriplanarCulled)
                : FORWARD_TRIPLANAR_ADD_TYPES.computeIfAbsent(tex, AnimeEnergyMaterial::buildForwardTriplanarAdditive);
        }

        // Mode 2 ignores cull. Both texture-plus-world builders disable culling.
        if (params.noiseMode == 2) {
            // Texture plus world-space flow.
            return params.additive
                ? FORWARD_TEX_WORLD_ADD_TYPES.computeIfAbsent(tex, AnimeEnergyMaterial::buildForwardTexWorldAdditive)
                : FORWARD_TEX_WORLD_TRANS_TYPES.computeIfAbsent(tex, AnimeEnergyMaterial::buildForwardTexWorldTranslucent);
        }

        // Reached for mode 0 and for any value not handled above, such as 5. In that case the
        // stamp shard of the UV type writes 0 to uCameraPos.w at render setup, replacing the 5
        // just uploaded.
        if (!params.additive) {
            return VANILLA_TRANSLUCENT_ENERGY_TYPES.computeIfAbsent(tex, AnimeEnergyMaterial::buildVanillaTranslucentEnergy);
        }

        // Only the additive UV path uses the cull flag.
        return params.cull
                ? VANILLA_ENERGY_CULLED_TYPES.computeIfAbsent(tex, AnimeEnergyMaterial::buildVanillaAdditiveEnergyCulled)
                : VANILLA_ENERGY_TYPES.computeIfAbsent(tex, AnimeEnergyMaterial::buildVanillaAdditiveEnergy);
    }

    /**
     * White additive energy mesh in triplanar mode with the given camera position and flow axis;
     * {@code cull} selects back-face culling.
     */
    public static RenderType prepareMainMeshEnergy(Params params, float timeSeconds, Vec3 camPos,
                                                   Vec3 flowAxis, float worldSpatialFreq, boolean cull) {
        // Writes straight into the caller's Params, so these fields stay changed after the call
        // returns.
        params.texture = ShaderCompatRenderTypes.WHITE_TEX;
        params.additive = true;
        params.cull = cull;
        params.noiseMode = 1;
        params.camX = (float) camPos.x;
        params.camY = (float) camPos.y;
        params.camZ = (float) camPos.z;
        params.flowX = (float) flowAxis.x;
        params.flowY = (float) flowAxis.y;
        params.flowZ = (float) flowAxis.z;
        params.worldSpatialFreq = worldSpatialFreq;
        return prepareEnergy(params, timeSeconds);
    }

    /**
     * Textured energy shape in texture-plus-world mode with the given camera position and flow axis.
     */
    public static RenderType prepareTexturedEnergy(Params params, ResourceLocation texture, float timeSeconds,
                                                   Vec3 camPos, Vec3 flowAxis, float worldSpatialFreq,
                                                   boolean additive) {
        // A null texture is kept as null here, so prepareEnergy substitutes the plasma noise, not
        // the white texture.
        params.texture = texture;
        params.additive = additive;
        params.cull = false;
        params.noiseMode = 2;
        params.camX = (float) camPos.x;
        params.camY = (float) camPos.y;
        params.camZ = (float) camPos.z;
        params.flowX = (float) flowAxis.x;
        params.flowY = (float) flowAxis.y;
        params.flowZ = (float) flowAxis.z;
        params.worldSpatialFreq = worldSpatialFreq;
        return prepareEnergy(params, timeSeconds);
    }

    /**
     * Silhouette pass: translucent, no culling, no dissolve, time zero.
     */
    public static RenderType prepareSilhouettePass(Params scratchParams, ResourceLocation texture) {
        // Only the white-texture fallback, the mode fields and dissolve are changed. Colours and
        // camera keep whatever the scratch object already held.
        scratchParams.texture = texture != null ? texture : ShaderCompatRenderTypes.WHITE_TEX;
        scratchParams.additive = false;
        scratchParams.cull = false;
        scratchParams.noiseMode = 3;
        // Assigned directly, not through dissolve(float). Zero needs no clamp.
        scratchParams.dissolve = 0.0f;
        return prepareEnergy(scratchParams, 0.0f);
    }

    /**
     * Scorch decal with molten cracks; falls back to plain textures when a shader pack is active
     * or the decal shader is unavailable.
     */
    public static RenderType prepareScorch(float timeSeconds, float coolProgress, float crackScale,
                                           float crackWidth, float emissiveBoost,
                                           float magmaR, float magmaG, float magmaB, float crustOpacity) {
        // Checks only the shader pack, not the forward pass, so unlike prepareEnergy it falls back
        // even inside the forward pass.
        if (ShaderCompatRenderTypes.isShaderPackActive()) {
            return ShaderCompatRenderTypes.additiveTexture(AnimeProceduralTextures.moltenCracks());
        }

        // The scorch uses its own shader from the registry, separate from the energy shader.
        ShaderInstance shader = AnimeShaderRegistry.scorchDecal();
        if (shader == null) {
            return ShaderCompatRenderTypes.translucentTexture(AnimeProceduralTextures.moltenCracks());
        }

        setUniform1f(shader, "uTime", timeSeconds);
        // Only coolProgress is clamped to 0..1. Crack scale, width and boost are uploaded as
        // given.
        setUniform4f(shader, "uScorchParams", Mth.clamp(coolProgress, 0.0F, 1.0F), crackScale, crackWidth, emissiveBoost);
        setUniform4f(shader, "uMagmaColor", magmaR, magmaG, magmaB, crustOpacity);

        // Read into a local once, so the null check and the return use the same reference.
        RenderType cached = vanillaScorchType;
        if (cached == null) {
            // 4 * 1024 * 1024 is a 4 MiB buffer. The sixth argument, true, requests sorting on
            // upload, as the translucent energy types do.
            cached = RenderType.create(
                "fate_vfx_scorch_decal",
                DefaultVertexFormat.NEW_ENTITY,
                VertexFormat.Mode.QUADS,
                4 * 1024 * 1024,
                false,
                true,
                RenderType.CompositeState.builder()
                    .setShaderState(new RenderStateShard.ShaderStateShard(AnimeShaderRegistry::scorchDecal))
                    .setTextureState(new RenderStateShard.TextureStateShard(AnimeProceduralTextures.moltenCracks(), true, false))
                    .setTransparencyState(TRANSLUCENT_TRANSPARENCY)
                    .setWriteMaskState(COLOR_WRITE)
                    .setCullState(NO_CULL)
                    .setLightmapState(LIGHTMAP)
                    .setOverlayState(OVERLAY)
                    .createCompositeState(false)
            );
            // Published after the type is fully built. invalidateCache clears it again.
            vanillaScorchType = cached;
        }
        return cached;
    }

    // ── Flush ─────────────────────────────────────────────────────────────

    public static void flush(MultiBufferSource.BufferSource buffers, RenderType type, Params params) {
        // Callers should pass the same Params used to prepare the type, because the additive flag
        // picks the flush path.
        if (AnimeForwardGlslPipeline.isInForwardPass()) {
            // Inside the forward pass the batch is drawn right away.
            buffers.endBatch(type);
        } else if (params.additive) {
            // With an additive type outside the forward pass, the batch is handed over with the
            // pass count from the params, 3 by default, to ShaderCompatRenderTypes.
            ShaderCompatRenderTypes.flushWorldAdditive(buffers, type, params.irisHdrPasses);
        } else {
            buffers.endBatch(type);
        }
    }

    // ── Quad emitter ──────────────────────────────────────────────────────

    /** Emits one full-bright energy quad (four vertices with position and UV). */
    public static void emitEnergyQuad(VertexConsumer vc, Matrix4f mat, Params params, float timeSeconds,
                                      float x0, float y0, float z0, float u0, float v0,
                                      float x1, float y1, float z1, float u1, float v1,
                                      float x2, float y2, float z2, float u2, float v2,
                                      float x3, float y3, float z3, float u3, float v3,
                                      float nx, float ny, float nz, float alpha) {
        // Without the energy shader (or outside the forward pass with a shader pack active),
        // scroll and dissolve are baked into the UVs and vertex colour.
        boolean bakeColor = (AnimeForwardGlslPipeline.isInForwardPass() ? false : ShaderCompatRenderTypes.isShaderPackActive())
            || AnimeShaderRegistry.animeEnergy() == null;
        // The UV offsets stay zero and the colour stays the primary colour when the shader handles
        // scroll and dissolve itself.
        float uo = 0.0F;
        float vo = 0.0F;
        float cr = params.primaryR;
        float cg = params.primaryG;
        float cb = params.primaryB;
        float effAlpha = alpha;
        // Only the first scroll pair is baked. The second pair and the noise values have no effect
        // in this path.
        if (bakeColor) {
            // Java's % keeps the sign of the left side. At t = 1.0 with the defaults, uo = 1.6 % 1
            // = 0.6 and vo = -0.7 % 1 = -0.7. The offset is added to every UV of the quad, so the
            // texture appears to scroll.
            uo = (timeSeconds * params.scrollU1) % 1.0F;
            vo = (timeSeconds * params.scrollV1) % 1.0F;
            // Dissolve values of 0.001 or less leave alpha and colour untouched.
            if (params.dissolve > 0.001F) {
                // Alpha falls with the square of what remains. At dissolve 0.5, rem = 0.5 and
                // alpha is multiplied by 0.25. At dissolve 1.0 or above, rem is 0 and the quad is
                // dropped below.
                float rem = Mth.clamp(1.0F - params.dissolve, 0.0F, 1.0F);
                effAlpha *= rem * rem;
                // The colour shifts toward the edge colour faster than alpha fades. At dissolve
                // 0.5, edgeBlend = 0.7, so the colour is 70% of the way from primary to edge. From
                // dissolve 0.72 or so onward it is fully the edge colour.
                float edgeBlend = Mth.clamp(params.dissolve * 1.4F, 0.0F, 1.0F);
                cr = Mth.lerp(edgeBlend, cr, params.edgeR);
                cg = Mth.lerp(edgeBlend, cg, params.edgeG);
                cb = Mth.lerp(edgeBlend, cb, params.edgeB);
            }
        }

        // The alpha is converted before the colour so an invisible quad costs no further work.
        int ia = toByte(effAlpha);
        // A byte alpha of 0 or 1 emits nothing, not even an empty quad. For example, alpha 0.005
        // gives (1.275 + 0.5) truncated to 1 and is skipped.
        if (ia <= 1) {
            return;
        }
        int ir = toByte(cr);
        int ig = toByte(cg);
        int ib = toByte(cb);

        // All four vertices share the colour, full-bright light, no overlay and the one face
        // normal. They are emitted in the order the caller gives, which defines the quad's
        // winding.
        vc.addVertex(mat, x0, y0, z0).setColor(ir, ig, ib, ia).setUv(u0 + uo, v0 + vo)
            .setOverlay(OverlayTexture.NO_OVERLAY).setLight(FULL_BRIGHT).setNormal(nx, ny, nz);
        vc.addVertex(mat, x1, y1, z1).setColor(ir, ig, ib, ia).setUv(u1 + uo, v1 + vo)
            .setOverlay(OverlayTexture.NO_OVERLAY).setLight(FULL_BRIGHT).setNormal(nx, ny, nz);
        vc.addVertex(mat, x2, y2, z2).setColor(ir, ig, ib, ia).setUv(u2 + uo, v2 + vo)
            .setOverlay(OverlayTexture.NO_OVERLAY).setLight(FULL_BRIGHT).setNormal(nx, ny, nz);
        vc.addVertex(mat, x3, y3, z3).setColor(ir, ig, ib, ia).setUv(u3 + uo, v3 + vo)
            .setOverlay(OverlayTexture.NO_OVERLAY).setLight(FULL_BRIGHT).setNormal(nx, ny, nz);
    }

    /** Energy tube along the local Z axis. */
    public static void renderEnergyTube(VertexConsumer vc, Matrix4f mat, Params params, float timeSeconds,
                                        float zStart, float zEnd, float radiusStart, float radiusEnd,
                                        int segments, float uRepeatLength, float alpha) {
        // At least six segments, so a request of 0 or 3 still yields a hexagonal cross-section.
        int segs = Math.max(6, segments);
        // V runs from 0 to the tube length divided by the repeat length, at least 0.5, with the
        // result at least 0.25. For z from 0 to 4 with repeat 2 the result is 2.0. For a length of
        // 0.1 with repeat 1 it is 0.1, raised to 0.25.
        float vScale = Math.max(0.25F, Math.abs(zEnd - zStart) / Math.max(0.5F, uRepeatLength));
        for (int i = 0; i < segs; i++) {
            // t runs 0..1 around the circumference and serves both as the angle fraction and as U,
            // so the texture wraps once around the tube.
            float t0 = (float) i / segs;
            float t1 = (float) (i + 1) / segs;
            float a0 = t0 * (Mth.TWO_PI);
            float a1 = t1 * (Mth.TWO_PI);
            float c0 = Mth.cos(a0), s0 = Mth.sin(a0);
            float c1 = Mth.cos(a1), s1 = Mth.sin(a1);
            // The normal points outward at the segment's middle angle in the XY plane with no Z
            // part, so a cone's slope is not reflected in it.
            float nx = Mth.cos((a0 + a1) * 0.5F), ny = Mth.sin((a0 + a1) * 0.5F);
            // The start ring goes from c0 to c1 and the end ring goes back from c1 to c0, giving a
            // consistently wound quad that a radius of 0 at one end collapses to a triangle.
            emitEnergyQuad(vc, mat, params, timeSeconds,
                c0 * radiusStart, s0 * radiusStart, zStart, t0, 0.0F,
                c1 * radiusStart, s1 * radiusStart, zStart, t1, 0.0F,
                c1 * radiusEnd, s1 * radiusEnd, zEnd, t1, vScale,
                c0 * radiusEnd, s0 * radiusEnd, zEnd, t0, vScale,
                nx, ny, 0.0F, alpha);
        }
    }

    // ── World-space energy shapes ─────────────────────────────────────────

    /** World-space energy tube from {@code start} to {@code end}. */
    public static void renderWorldEnergyTube(VertexConsumer vc, Matrix4f mat, Params params, float timeSeconds,
                                             Vec3 start, Vec3 end, float radiusStart, float radiusEnd,
                                             int radialSegments, int lengthStations, float vRepeatMeters, float alpha) {
        // Nearly invisible, missing or, as checked next, very short tubes are skipped before any
        // geometry work.
        if (alpha <= 0.01F || start == null || end == null) {
            return;
        }

        double dx = end.x - start.x;
        double dy = end.y - start.y;
        double dz = end.z - start.z;
        double len = Math.sqrt(dx * dx + dy * dy + dz * dz);

        // Below 0.05 units the direction would be too unstable to normalise usefully.
        if (len < 0.05D) {
            return;
        }

        // Orthonormal basis around the tube direction.
        double dirX = dx / len;
        double dirY = dy / len;
        double dirZ = dz / len;
        // The reference axis is world Y unless the tube is within about 20 degrees of vertical
        // (|dirY| of 0.94 or more), where world X is used so the cross product does not approach
        // zero.
        double refX = Math.abs(dirY) < 0.94D ? 0.0D : 1.0D;
        double refY = Math.abs(dirY) < 0.94D ? 1.0D : 0.0D;
        double refZ = 0.0D;

        // u = dir × ref. For dir (0, 0, 1) and ref (0, 1, 0) this gives u = (-1, 0, 0). For dir
        // (0, 1, 0) the ref is X and u = (0, 0, -1).
        double ux = dirY * refZ - dirZ * refY;
        double uy = dirZ * refX - dirX * refZ;
        double uz = dirX * refY - dirY * refX;
        double uLen = Math.sqrt(ux * ux + uy * uy + uz * uz);

        // Guards the normalisation below against a degenerate cross product.
        if (uLen < 1.0e-5D) {
            return;
        }

        ux /= uLen;
        uy /= uLen;
        uz /= uLen;

        // v = dir × u. It is already unit length because dir and u are orthonormal. For dir (0, 0,
        // 1) and u (-1, 0, 0) it is (0, -1, 0). Together u and v span the ring plane.
        double vx = dirY * uz - dirZ * uy;
        double vy = dirZ * ux - dirX * uz;
        double vz = dirX * uy - dirY * ux;

        // At least eight segments around and one station along, so any request still produces a
        // closed tube.
        int segs = Math.max(8, radialSegments);
        int stations = Math.max(1, lengthStations);
        // V spans the length divided by the repeat distance, at least 1 metre, with the total at
        // least 0.5. A 10-unit tube with vRepeatMeters 4 gives 2.5. A 0.3-unit tube gives 0.3,
        // raised to 0.5.
        float totalV = Math.max(0.5F, (float) (len / Math.max(1.0F, vRepeatMeters)));

        for (int s = 0; s < stations; s++) {
            float f0 = (float) s / stations;
            float f1 = (float) (s + 1) / stations;

            double p0x = start.x + dx * f0;
            double p0y = start.y + dy * f0;
            double p0z = start.z + dz * f0;
            double p1x = start.x + dx * f1;
            double p1y = start.y + dy * f1;
            double p1z = start.z + dz * f1;

            // The radius is linearly interpolated per station, so a tube with different end radii
            // tapers evenly in steps of 1/stations.
            float r0 = Mth.lerp(f0, radiusStart, radiusEnd);
            float r1 = Mth.lerp(f1, radiusStart, radiusEnd);
            float v0 = f0 * totalV;
            float v1 = f1 * totalV;

            for (int i = 0; i < segs; i++) {
                float u0 = (float) i / segs;
                float u1 = (float) (i + 1) / segs;
                float a0 = u0 * (Mth.TWO_PI);
                float a1 = u1 * (Mth.TWO_PI);
                float c0 = Mth.cos(a0); float s0 = Mth.sin(a0);
                float c1 = Mth.cos(a1); float s1 = Mth.sin(a1);

                // n0 and n1 are the unit ring directions at the two edges of this segment, used
                // both to offset the positions and to build the normal.
                float n0x = (float) (ux * c0 + vx * s0);
                float n0y = (float) (uy * c0 + vy * s0);
                float n0z = (float) (uz * c0 + vz * s0);
                float n1x = (float) (ux * c1 + vx * s1);
                float n1y = (float) (uy * c1 + vy * s1);
                float n1z = (float) (uz * c1 + vz * s1);
                // The face normal is the unnormalised average of the two edge directions. Its
                // length is cos(π / segs), about 0.924 for eight segments.
                float nx = (n0x + n1x) * 0.5F;
                float ny = (n0y + n1y) * 0.5F;
                float nz = (n0z + n1z) * 0.5F;

                // U is doubled so the texture wraps twice around the circumference. Positions are
                // in the same coordinates as start and end and are transformed by mat when each
                // vertex is added.
                emitEnergyQuad(vc, mat, params, timeSeconds,
                    (float) p0x + n0x * r0, (float) p0y + n0y * r0, (float) p0z + n0z * r0, u0 * 2.0F, v0,
                    (float) p0x + n1x * r0, (float) p0y + n1y * r0, (float) p0z + n1z * r0, u1 * 2.0F, v0,
                    (float) p1x + n1x * r1, (float) p1y + n1y * r1, (float) p1z + n1z * r1, u1 * 2.0F, v1,
                    (float) p1x + n0x * r1, (float) p1y + n0y * r1, (float) p1z + n0z * r1, u0 * 2.0F, v1,
                    nx, ny, nz, alpha);
            }
        }
    }

    /** World-space energy dome (upper hemisphere) or full sphere. */
    public static void renderWorldEnergyDome(VertexConsumer vc, Matrix4f mat, Params params, float timeSeconds,
                                             Vec3 center, float radius, boolean upperHemisphereOnly,
                                             int latRings, int lonSegments, float alpha) {
        // Radii of 0.05 or less are skipped along with near-zero alpha and a null centre.
        if (alpha <= 0.01F || center == null || radius <= 0.05F) {
            return;
        }

        int rings = Math.max(4, latRings);
        int segs = Math.max(8, lonSegments);

        // Latitude runs from the equator (0) or the bottom pole (-π/2) up to the top pole. With a
        // full sphere the same ring count covers twice the angle, so each ring is twice as tall.
        float phiMin = upperHemisphereOnly ? 0.0F : -Mth.HALF_PI;
        float phiMax = Mth.HALF_PI;

        for (int r = 0; r < rings; r++) {
            float v0 = (float) r / rings;
            float v1 = (float) (r + 1) / rings;
            // Latitudes are interpolated per ring. At the top pole cos(p1) is about 0, so the last
            // ring's upper corners meet and its quads become triangles.
            float p0 = Mth.lerp(v0, phiMin, phiMax);
            float p1 = Mth.lerp(v1, phiMin, phiMax);
            float cp0 = Mth.cos(p0), sp0 = Mth.sin(p0);
            float cp1 = Mth.cos(p1), sp1 = Mth.sin(p1);

            for (int i = 0; i < segs; i++) {
                float u0 = (float) i / segs;
                float u1 = (float) (i + 1) / segs;
                float t0 = u0 * (Mth.TWO_PI);
                float t1 = u1 * (Mth.TWO_PI);
                float ct0 = Mth.cos(t0), st0 = Mth.sin(t0);
                float ct1 = Mth.cos(t1), st1 = Mth.sin(t1);

                // Corners of the unit sphere: x = cos φ cos θ, y = sin φ, z = cos φ sin θ. They
                // are scaled by radius and offset by the centre below.
                float x00 = cp0 * ct0, y00 = sp0, z00 = cp0 * st0;
                float x10 = cp0 * ct1, y10 = sp0, z10 = cp0 * st1;
                float x11 = cp1 * ct1, y11 = sp1, z11 = cp1 * st1;
                float x01 = cp1 * ct0, y01 = sp1, z01 = cp1 * st0;

                // The normal is the unnormalised mean of the four corner directions, slightly
                // shorter than 1.
                float nx = (x00 + x10 + x11 + x01) * 0.25F;
                float ny = (y00 + y10 + y11 + y01) * 0.25F;
                float nz = (z00 + z10 + z11 + z01) * 0.25F;

                // U and V are both doubled, so the texture repeats twice around and twice from
                // bottom to top of the covered range.
                emitEnergyQuad(vc, mat, params, timeSeconds,
                    (float) center.x + x00 * radius, (float) center.y + y00 * radius, (float) center.z + z00 * radius, u0 * 2.0F, v0 * 2.0F,
                    (float) center.x + x10 * radius, (float) center.y + y10 * radius, (float) center.z + z10 * radius, u1 * 2.0F, v0 * 2.0F,
                    (float) center.x + x11 * radius, (float) center.y + y11 * radius, (float) center.z + z11 * radius, u1 * 2.0F, v1 * 2.0F,
                    (float) center.x + x01 * radius, (float) center.y + y01 * radius, (float) center.z + z01 * radius, u0 * 2.0F, v1 * 2.0F,
                    nx, ny, nz, alpha);
            }
        }
    }

    // ── Uniform upload ────────────────────────────────────────────────────

    private static void uploadEnergyUniforms(ShaderInstance shader, Params p, float timeSeconds) {
        // Each call skips a uniform the shader does not declare, so a shader missing one of these
        // names still accepts the others.
        setUniform1f(shader, "uTime", timeSeconds);
        setUniform4f(shader, "uScroll", p.scrollU1, p.scrollV1, p.scrollU2, p.scrollV2);
        setUniform4f(shader, "uNoiseScale", p.perlinScale, p.voronoiScale, p.turbulenceAmp, p.ridgeContrast);
        setUniform4f(shader, "uEnergyParams", p.fresnelPower, p.fresnelStrength, p.coreBoost, p.hdrIntensity);
        // The radial mask flag becomes 1.0 or 0.0 in the w component.
        setUniform4f(shader, "uDissolve", p.dissolve, p.dissolveEdgeWidth, p.dissolveEdgeEmissive, p.radialMask ? 1.0F : 0.0F);
        setUniform4f(shader, "uCoreColor", p.coreR, p.coreG, p.coreB, p.coreThreshold);
        setUniform4f(shader, "uEdgeColor", p.edgeR, p.edgeG, p.edgeB, 1.0F);
        // noiseMode is widened from int to float for the w component. The stamp shard of the
        // chosen render type writes this vector again at setup.
        setUniform4f(shader, "uCameraPos", p.camX, p.camY, p.camZ, p.noiseMode);
        setUniform4f(shader, "uFlowAxis", p.flowX, p.flowY, p.flowZ, p.worldSpatialFreq);
    }

    /**
     * Writes the noise mode to uCameraPos.w when the render type is set up, with the camera
     * position of {@link #FORWARD_CTX}.
     */
    private static RenderStateShard.TexturingStateShard modeStampShard(String name, int noiseMode) {
        // The setup action runs when the render type is set up for drawing. The clear action does
        // nothing, so the uniform keeps the value it last received.
        return new RenderStateShard.TexturingStateShard(name, () -> {
            ShaderInstance shader = AnimeShaderRegistry.animeEnergy();
            if (shader != null) {
                // The camera comes from FORWARD_CTX, not from the Params passed to prepareEnergy.
                // At setup, a type prepared with a caller's own Params therefore gets the forward
                // context's camera in uCameraPos.xyz.
                setUniform4f(shader, "uCameraPos", FORWARD_CTX.camX, FORWARD_CTX.camY, FORWARD_CTX.camZ, noiseMode);
            }
        }, () -> {});
    }

    /**
     * One stamp per noise mode, shared by every builder of that mode. Each type's setup writes the
     * mode that type was built for.
     */
    private static final RenderStateShard.TexturingStateShard MODE_STAMP_UV =
        modeStampShard("fate_mode_uv", 0);
    private static final RenderStateShard.TexturingStateShard MODE_STAMP_TRIPLANAR =
        modeStampShard("fate_mode_triplanar", 1);
    private static final RenderStateShard.TexturingStateShard MODE_STAMP_TEX_WORLD =
        modeStampShard("fate_mode_tex_world", 2);
    private static final RenderStateShard.TexturingStateShard MODE_STAMP_SILHOUETTE =
        modeStampShard("fate_mode_silhouette", 3);

    // ── RenderType builders ───────────────────────────────────────────────

    private static RenderType buildVanillaAdditiveEnergy(ResourceLocation texture) {
        // The type name is built from the texture path only, so two textures with the same path in
        // different namespaces get equal names but separate cache entries.
        return RenderType.create(
            "fate_vfx_energy_add_" + texture.getPath(),
            DefaultVertexFormat.NEW_ENTITY,
            VertexFormat.Mode.QUADS,
            4 * 1024 * 1024,
            false,
            false,
            RenderType.CompositeState.builder()
                .setShaderState(new RenderStateShard.ShaderStateShard(AnimeShaderRegistry::animeEnergy))
                .setTextureState(new RenderStateShard.TextureStateShard(texture, true, false))
                .setTexturingState(MODE_STAMP_UV)
                .setTransparencyState(ANIME_ADDITIVE)
                .setWriteMaskState(COLOR_WRITE)
                .setCullState(NO_CULL)
                .setLightmapState(LIGHTMAP)
                .setOverlayState(OVERLAY)
                .createCompositeState(false)
        );
    }

        /**
         * Identical to buildVanillaAdditiveEnergy except for the CULL state, which hides back
         * faces.
         */
        private static RenderType buildVanillaAdditiveEnergyCulled(ResourceLocation texture) {
        return RenderType.create(
                        "fate_vfx_energy_add_cull_" + texture.getPath(),
                        DefaultVertexFormat.NEW_ENTITY,
                        VertexFormat.Mode.QUADS,
                        4 * 1024 * 1024,
                        false,
                        false,
                        RenderType.CompositeState.builder()
                                        .setShaderState(new RenderStateShard.ShaderStateShard(AnimeShaderRegistry::animeEnergy))
                                        .setTextureState(new RenderStateShard.TextureStateShard(texture, true, false))
                                        .setTexturingState(MODE_STAMP_UV)
                                        .setTransparencyState(ANIME_ADDITIVE)
                                        .setWriteMaskState(COLOR_WRITE)
                                        .setCullState(CULL)
                                        .setLightmapState(LIGHTMAP)
                                        .setOverlayState(OVERLAY)
                                        .createCompositeState(false)
        );
        }

    /**
     * Translucent variants pass true for sorting on upload, where the additive ones pass false,
     * and use ANIME_TRANSLUCENT instead of ANIME_ADDITIVE.
     */
    private static RenderType buildVanillaTranslucentEnergy(ResourceLocation texture) {
        return RenderType.create(
            "fate_vfx_energy_trans_" + texture.getPath(),
            DefaultVertexFormat.NEW_ENTITY,
            VertexFormat.Mode.QUADS,
            4 * 1024 * 1024,
            false,
            true,
            RenderType.CompositeState.builder()
                .setShaderState(new RenderStateShard.ShaderStateShard(AnimeShaderRegistry::animeEnergy))
                .setTextureState(new RenderStateShard.TextureStateShard(texture, true, false))
                .setTexturingState(MODE_STAMP_UV)
                .setTransparencyState(ANIME_TRANSLUCENT)
                .setWriteMaskState(COLOR_WRITE)
                .setCullState(NO_CULL)
                .setLightmapState(LIGHTMAP)
                .setOverlayState(OVERLAY)
                .createCompositeState(false)
        );
    }

    /**
     * All builders write colour only through COLOR_WRITE and share the energy shader, lightmap and
     * overlay shards. They differ in stamp mode, transparency, cull and sorting.
     */
    private static RenderType buildForwardTriplanarAdditive(ResourceLocation texture) {
        return RenderType.create(
                "fate_vfx_fwd_tri_add_" + texture.getPath(),
                DefaultVertexFormat.NEW_ENTITY,
                VertexFormat.Mode.QUADS,
                4 * 1024 * 1024,
                false,
                false,
                RenderType.CompositeState.builder()
                        .setShaderState(new RenderStateShard.ShaderStateShard(AnimeShaderRegistry::animeEnergy))
                        .setTextureState(new RenderStateShard.TextureStateShard(texture, true, false))
                        .setTexturingState(MODE_STAMP_TRIPLANAR)
                        .setTransparencyState(ANIME_ADDITIVE)
                        .setWriteMaskState(COLOR_WRITE)
                        .setCullState(NO_CULL)
                        .setLightmapState(LIGHTMAP)
                        .setOverlayState(OVERLAY)
                        .createCompositeState(false)
        );
    }

    /**
     * The triplanar pair differs only in cull state. Both are additive, which is why prepareEnergy
     * consults only cull for mode 1.
     */
    private static RenderType buildForwardTriplanarCulled(ResourceLocation texture) {
        return RenderType.create(
                "fate_vfx_fwd_tri_cull_" + texture.getPath(),
                DefaultVertexFormat.NEW_ENTITY,
                VertexFormat.Mode.QUADS,
                4 * 1024 * 1024,
                false,
                false,
                RenderType.CompositeState.builder()
                        .setShaderState(new RenderStateShard.ShaderStateShard(AnimeShaderRegistry::animeEnergy))
                        .setTextureState(new RenderStateShard.TextureStateShard(texture, true, false))
                        .setTexturingState(MODE_STAMP_TRIPLANAR)
                        .setTransparencyState(ANIME_ADDITIVE)
                        .setWriteMaskState(COLOR_WRITE)
                        .setCullState(CULL)
                        .setLightmapState(LIGHTMAP)
                        .setOverlayState(OVERLAY)
                        .createCompositeState(false)
        );
    }

    /**
     * The texture-plus-world pair differs in transparency and sorting, and both disable culling,
     * which is why prepareEnergy consults only additive for mode 2.
     */
    private static RenderType buildForwardTexWorldAdditive(ResourceLocation texture) {
        return RenderType.create(
                "fate_vfx_fwd_tex_add_" + texture.getPath(),
                DefaultVertexFormat.NEW_ENTITY,
                VertexFormat.Mode.QUADS,
                4 * 1024 * 1024,
                false,
                false,
                RenderType.CompositeState.builder()
                        .setShaderState(new RenderStateShard.ShaderStateShard(AnimeShaderRegistry::animeEnergy))
                        .setTextureState(new RenderStateShard.TextureStateShard(texture, true, false))
                        .setTexturingState(MODE_STAMP_TEX_WORLD)
                        .setTransparencyState(ANIME_ADDITIVE)
                        .setWriteMaskState(COLOR_WRITE)
                        .setCullState(NO_CULL)
                        .setLightmapState(LIGHTMAP)
                        .setOverlayState(OVERLAY)
                        .createCompositeState(false)
        );
    }

    /**
     * Sorted on upload and blended with ANIME_TRANSLUCENT. prepareEnergy reaches it for
     * non-additive params in mode 2.
     */
    private static RenderType buildForwardTexWorldTranslucent(ResourceLocation texture) {
        return RenderType.create(
                "fate_vfx_fwd_tex_trans_" + texture.getPath(),
                DefaultVertexFormat.NEW_ENTITY,
                VertexFormat.Mode.QUADS,
                4 * 1024 * 1024,
                false,
                true,
                RenderType.CompositeState.builder()
                        .setShaderState(new RenderStateShard.ShaderStateShard(AnimeShaderRegistry::animeEnergy))
                        .setTextureState(new RenderStateShard.TextureStateShard(texture, true, false))
                        .setTexturingState(MODE_STAMP_TEX_WORLD)
                        .setTransparencyState(ANIME_TRANSLUCENT)
                        .setWriteMaskState(COLOR_WRITE)
                        .setCullState(NO_CULL)
                        .setLightmapState(LIGHTMAP)
                        .setOverlayState(OVERLAY)
                        .createCompositeState(false)
        );
    }

    /**
     * Translucent, unculled and stamped with mode 3. It serves both resolveForwardSilhouette and
     * prepareEnergy's mode 3 branch through the same cache.
     */
    private static RenderType buildForwardSilhouette(ResourceLocation texture) {
        return RenderType.create(
                "fate_vfx_fwd_sil_" + texture.getPath(),
                DefaultVertexFormat.NEW_ENTITY,
                VertexFormat.Mode.QUADS,
                4 * 1024 * 1024,
                false,
                true,
                RenderType.CompositeState.builder()
                        .setShaderState(new RenderStateShard.ShaderStateShard(AnimeShaderRegistry::animeEnergy))
                        .setTextureState(new RenderStateShard.TextureStateShard(texture, true, false))
                        .setTexturingState(MODE_STAMP_SILHOUETTE)
                        .setTransparencyState(ANIME_TRANSLUCENT)
                        .setWriteMaskState(COLOR_WRITE)
                        .setCullState(NO_CULL)
                        .setLightmapState(LIGHTMAP)
                        .setOverlayState(OVERLAY)
                        .createCompositeState(false)
        );
    }

    // ── Helpers ───────────────────────────────────────────────────────────

    private static void setUniform1f(ShaderInstance shader, String name, float v) {
        // getUniform returns null for a name the shader does not declare, and the write is then
        // skipped without error.
        Uniform u = shader.getUniform(name);
        if (u != null) u.set(v);
    }

    private static void setUniform4f(ShaderInstance shader, String name, float a, float b, float c, float d) {
        Uniform u = shader.getUniform(name);
        if (u != null) u.set(a, b, c, d);
    }

    private static int toByte(float v) {
        // Rounds to the nearest byte step: 1.0 becomes 255.5 and then 255, and 0.5 becomes 128. A
        // NaN input casts to 0.
        int i = (int) (v * 255.0F + 0.5F);
        // Negative results clamp to 0 and values above 1 clamp to 255, so HDR colour components
        // over 1 saturate in baked vertex colour.
        return i < 0 ? 0 : Math.min(255, i);
    }
}
