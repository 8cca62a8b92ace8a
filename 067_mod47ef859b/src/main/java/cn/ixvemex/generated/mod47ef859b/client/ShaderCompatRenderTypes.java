/*
 * Builds and caches render types for glow, additive and translucent effects, and provides geometry
 * helpers that write coloured quads into a caller's VertexConsumer. Each render-type getter picks
 * one of up to four variants in a fixed priority: a forward-pass material from
 * AnimeEnergyMaterial, a shader-pack variant, a variant built on a glow shader handed in through
 * acceptVanillaGlowShader, and a fallback on the eyes shader. Shader mod classes are found once by
 * reflection, but whether a pack is active is queried live on every call. The geometry helpers all
 * end in emitVertex, and several share static scratch arrays that each call overwrites.
 */
package cn.ixvemex.generated.mod47ef859b.client;

import cn.ixvemex.generated.mod47ef859b.client.vfx.shader.AnimeEnergyMaterial;
import cn.ixvemex.generated.mod47ef859b.client.vfx.shader.AnimeForwardGlslPipeline;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.shaders.BlendMode;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.ByteBufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.MeshData;
import com.mojang.blaze3d.vertex.VertexBuffer;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.LinkedHashMap;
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

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Extends RenderStateShard so that the protected shard constants it inherits, such as
 * RENDERTYPE_EYES_SHADER, CULL, LIGHTMAP and the transparency shards, can be named directly inside
 * the composite-state builders below.
 */
public final class ShaderCompatRenderTypes extends RenderStateShard {
    /**
     * Nothing in this class creates an instance; the constructor passes a name and two no-op setup
     * and clear callbacks only to satisfy the superclass.
     */
    private ShaderCompatRenderTypes() {
        super("shader_compat", () -> {}, () -> {});
    }


    /**
     * Null until acceptVanillaGlowShader supplies a shader. While it is non-null, the additive and
     * luminous getters pick the vanilla variants over the fallback ones. The ShaderStateShard
     * suppliers in those variants read this field when they are drawn, not when they are built.
     */
    private static volatile ShaderInstance vanillaGlowShader;

    /**
     * Besides storing the shader, this drops the cached vanilla additive types and the vanilla
     * luminous type, so the next lookup rebuilds them against the new value. The fallback and
     * shader-pack caches are left alone. Passing null makes hasVanillaGlowShader false, so later
     * lookups fall through to the fallback variants.
     */
    static void acceptVanillaGlowShader(ShaderInstance shader) {
        vanillaGlowShader = shader;
        VANILLA_ADDITIVE.clear();
        vanillaLuminousSolidType = null;
    }

    public static boolean hasVanillaGlowShader() {
        return vanillaGlowShader != null;
    }

    /**
     * Flushes one render type from the given buffers. With shaderHdrPasses at 3, a shader pack
     * active and buffers obtained from worldImmediateBufferSource, the batch is uploaded once and
     * drawn three times; with passes at 1, no active pack or any other BufferSource, it is flushed
     * once through the normal endBatch.
     */
    public static void flushWorldAdditive(MultiBufferSource.BufferSource buffers, RenderType type, int shaderHdrPasses) {
        // Inside the forward GLSL pass the multi-pass replay is never used, whatever the pass
        // count, and the batch is ended the ordinary way.
        if (AnimeForwardGlslPipeline.isInForwardPass()) {
            buffers.endBatch(type);
            return;
        }
        // The instanceof check is required because only ImmediateWorldBuffers has
        // endBatchMultiPass; a plain BufferSource passed in here always takes the single-flush
        // branch.
        if (shaderHdrPasses > 1 && isShaderPackActive() && buffers instanceof ImmediateWorldBuffers immediate) {
            immediate.endBatchMultiPass(type, shaderHdrPasses);
        } else {
            buffers.endBatch(type);
        }
    }

    /**
     * Created on first request and then reused for the life of the class; every caller of
     * worldImmediateBufferSource shares this one buffer source and its vertex storage.
     */
    private static ImmediateWorldBuffers worldImmediateBufferSource;

    public static MultiBufferSource.BufferSource worldImmediateBufferSource() {
        ImmediateWorldBuffers cached = worldImmediateBufferSource;
        if (cached == null) {
            // 4194304 bytes is 4 MiB of shared vertex storage for all render types written through
            // this source.
            cached = new ImmediateWorldBuffers(new ByteBufferBuilder(4194304));
            worldImmediateBufferSource = cached;
        }
        return cached;
    }

    /**
     * BufferSource that can replay one finished batch several times from its own VertexBuffer
     * instead of drawing it a single time.
     */
    private static final class ImmediateWorldBuffers extends MultiBufferSource.BufferSource {
        /**
         * Allocated on the first multi-pass flush and reused afterwards; each flush uploads fresh
         * data into it, which is why it is created with DYNAMIC usage.
         */
        private VertexBuffer replayVbo;

        ImmediateWorldBuffers(ByteBufferBuilder sharedBuffer) {
            // The fixed-buffer map is empty, so no render type gets a dedicated builder and every
            // type writes into the single shared ByteBufferBuilder.
            super(sharedBuffer, new LinkedHashMap<>());
        }

        // Uploads the batch once and replays it several times with the current shader.
        void endBatchMultiPass(RenderType renderType, int passes) {
            // A pass count of one or less falls back to the normal flush, so this method always
            // draws a batch at least once when it has vertices.
            if (passes <= 1) {
                endBatch(renderType);
                return;
            }
            // Removing the builder from startedBuilders marks the batch as consumed; if the type
            // was never started there is nothing to draw and nothing else is touched.
            BufferBuilder buf = startedBuilders.remove(renderType);
            if (buf == null) {
                return;
            }
            // When the removed builder was the open shared one, lastSharedType is cleared so the
            // base class no longer treats that type as still open.
            if (renderType == lastSharedType) {
                lastSharedType = null;
            }
            // build returns null when no vertices were written, in which case no upload or
            // render-state change happens.
            com.mojang.blaze3d.vertex.MeshData meshData = buf.build();
            if (meshData == null) {
                return;
            }
            // Types created with sortOnUpload set to true get their quads ordered with the current
            // vertex sorting before upload; the additive types below are created with it set to
            // false and skip this.
            if (renderType.sortOnUpload()) {
                meshData.sortQuads(sharedBuffer, com.mojang.blaze3d.systems.RenderSystem.getVertexSorting());
            }
            if (replayVbo == null) {
                replayVbo = new VertexBuffer(VertexBuffer.Usage.DYNAMIC);
            }
            // BufferUploader is reset before the direct bind because this method binds its own
            // VertexBuffer rather than going through the uploader.
            BufferUploader.reset();
            replayVbo.bind();
            replayVbo.upload(meshData);
            // Render state is set up before the shader is read, since the type's shader shard is
            // what installs the shader that RenderSystem.getShader returns next.
            renderType.setupRenderState();
            ShaderInstance shader = com.mojang.blaze3d.systems.RenderSystem.getShader();
            // If no shader is current after setup, the uploaded data is not drawn, but render
            // state is still cleared and the buffer unbound.
            if (shader != null) {
                org.joml.Matrix4f mv = com.mojang.blaze3d.systems.RenderSystem.getModelViewMatrix();
                org.joml.Matrix4f proj = com.mojang.blaze3d.systems.RenderSystem.getProjectionMatrix();
                // Each pass rebinds the buffer and draws with the same model-view and projection
                // matrices captured once before the loop; passes at 4 gives four identical draws
                // of one upload.
                for (int i = 0; i < passes; i++) {
                    replayVbo.bind();
                    replayVbo.drawWithShader(mv, proj, shader);
                }
            }
            // Clearing render state and unbinding afterwards restores GL state so that later
            // immediate draws start from a known binding.
            renderType.clearRenderState();
            VertexBuffer.unbind();
        }

    }


    /**
     * Tri-state cache: null means not yet checked, otherwise the result of the class lookup. A
     * race between threads only repeats the same lookup and writes the same value.
     */
    private static volatile Boolean optiFineInstalledCache;
    /**
     * Volatile flag written only at the very end of probeShaderMods, so a thread that reads it as
     * true also sees every reflective handle stored before it.
     */
    private static volatile boolean probeDone;
    /**
     * Reflective handles filled in by probeShaderMods; each stays null when its class, method or
     * field could not be resolved, and every reader checks for null first.
     */
    private static Object irisApiInstance;
    private static Method irisIsShaderPackInUse;
    private static Field irisIsRenderingLevel;
    private static Field irisShadowPassActive;
    private static Field optifineShaderPackLoaded;

    /**
     * Checks only whether the named class can be loaded; the result is computed once and cached
     * for all later calls.
     */
    public static boolean isOptiFineInstalled() {
        Boolean cached = optiFineInstalledCache;
        if (cached != null) {
            return cached;
        }
        boolean found = false;
        try {
            ClassLoader cl = ShaderCompatRenderTypes.class.getClassLoader();
            // Loads with initialize set to false, so the class's static initializers do not run
            // just because of this check.
            Class.forName("net.optifine.Config", false, cl);
            found = true;
        } catch (Throwable ignored) {
        }
        optiFineInstalledCache = found;
        return found;
    }

    /**
     * Returns true as soon as the IrisApi handle resolved, even when no shader pack is in use;
     * otherwise it defers to isShaderPackActive.
     */
    public static boolean isPhotonDisabled() {
        if (!probeDone) probeShaderMods();
        return irisApiInstance != null || isShaderPackActive();
    }

    /**
     * Reads the static ACTIVE field found during probing; with no such field, or any failure while
     * reading it, the answer is false.
     */
    public static boolean isShadowPass() {
        if (!probeDone) probeShaderMods();
        Field f = irisShadowPassActive;
        if (f != null) {
            try {
                return f.getBoolean(null);
            } catch (Throwable ignored) {
            }
        }
        return false;
    }

    /**
     * Queried live on each call rather than cached, so toggling a pack at runtime changes which
     * render-type variants the getters return. Any reflection failure makes the answer false.
     */
    public static boolean isShaderPackActive() {
        if (!probeDone) probeShaderMods();
        try {
            if (irisApiInstance != null && irisIsShaderPackInUse != null) {
                Object res = irisIsShaderPackInUse.invoke(irisApiInstance);
                if (Boolean.TRUE.equals(res)) {
                    // When the API reports a pack in use, this return is final: without an
                    // isRenderingLevel field the answer is true, otherwise it follows that field,
                    // and the OptiFine check below is not reached.
                    return irisIsRenderingLevel == null || irisIsRenderingLevel.getBoolean(null);
                }
            }
            // Reached only when the API handle is missing or reports no pack in use; reads the
            // private shaderPackLoaded field made accessible during probing.
            if (optifineShaderPackLoaded != null && optifineShaderPackLoaded.getBoolean(null)) {
                return true;
            }
        } catch (Throwable ignored) {
        }
        return false;
    }

    /**
     * Synchronized with a recheck of probeDone inside, so concurrent first callers run the probe
     * once. It never throws; every lookup failure just leaves the matching handle null.
     */
    private static synchronized void probeShaderMods() {
        if (probeDone) return;
        ClassLoader cl = ShaderCompatRenderTypes.class.getClassLoader();
        // The three arrays are indexed together: entry i of each names the same package layout,
        // and the loop tries layout 0 before layout 1.
        String[] apiNames = {
                "net.irisshaders.iris.api.v0.IrisApi",
                "net.coderbot.iris.api.v0.IrisApi"
        };
        String[] stateNames = {
                "net.irisshaders.iris.vertices.ImmediateState",
                "net.coderbot.iris.vertices.ImmediateState"
        };
        String[] shadowNames = {
                "net.irisshaders.iris.shadows.ShadowRenderer",
                "net.coderbot.iris.shadows.ShadowRenderer"
        };
        // For each layout, loading the class, fetching getInstance, invoking it and finding
        // isShaderPackInUse must all succeed before anything is stored; a failure at any step
        // moves on to the next layout.
        for (int i = 0; i < apiNames.length; i++) {
            try {
                Class<?> apiCls = Class.forName(apiNames[i], false, cl);
                Method getInstance = apiCls.getMethod("getInstance");
                Object instance = getInstance.invoke(null);
                Method inUse = apiCls.getMethod("isShaderPackInUse");
                irisApiInstance = instance;
                irisIsShaderPackInUse = inUse;
                // The isRenderingLevel and ACTIVE fields are optional; failing to find either
                // keeps the API handle and leaves that field null.
                try {
                    Class<?> stateCls = Class.forName(stateNames[i], false, cl);
                    Field f = stateCls.getField("isRenderingLevel");
                    irisIsRenderingLevel = f;
                } catch (Throwable ignored) {
                }
                try {
                    Class<?> shadowCls = Class.forName(shadowNames[i], false, cl);
                    Field sf = shadowCls.getField("ACTIVE");
                    irisShadowPassActive = sf;
                } catch (Throwable ignored) {
                }
                // Stops at the first layout whose API resolved, so the optional fields always come
                // from the same package as the API instance.
                break;
            } catch (Throwable ignored) {
            }
        }
        // Checked independently of the result above, so both sets of handles can be present at
        // once; isShaderPackActive consults the API handle first.
        if (isOptiFineInstalled()) {
            try {
                Class<?> ofCls = Class.forName("net.optifine.shaders.Shaders", false, cl);
                Field f = ofCls.getDeclaredField("shaderPackLoaded");
                f.setAccessible(true);
                optifineShaderPackLoaded = f;
            } catch (Throwable ignored) {
            }
        }
        // Set last, after all handles are written, so readers that see true never observe a
        // half-filled probe.
        probeDone = true;
    }


    /**
     * Bound as the texture of the untextured solid and luminous types; emitVertex always samples
     * it at UV 0.5, 0.5.
     */
    public static final ResourceLocation WHITE_TEX =
            ResourceLocation.fromNamespaceAndPath("mod_47ef859b", "textures/misc/ea_white_pixel.png");

    public static final ResourceLocation GLOW_TEX =
            ResourceLocation.fromNamespaceAndPath("mod_47ef859b", "textures/misc/ea_glow.png");

    /**
     * Lazily built single render types, one per variant. Each is created on first demand and
     * reused; acceptVanillaGlowShader resets only the vanilla luminous one.
     */
    private static volatile RenderType vanillaLuminousSolidType;
    private static volatile RenderType fallbackLuminousSolidType;
    private static volatile RenderType shaderLuminousSolidType;
    /**
     * Per-texture additive caches for the shader-pack, glow-shader and fallback paths;
     * computeIfAbsent builds at most one type per texture in each map.
     */
    private static final Map<ResourceLocation, RenderType> VANILLA_ADDITIVE = new ConcurrentHashMap<>();
    private static final Map<ResourceLocation, RenderType> FALLBACK_ADDITIVE = new ConcurrentHashMap<>();
    private static final Map<ResourceLocation, RenderType> SHADER_ADDITIVE = new ConcurrentHashMap<>();

    /**
     * Per-texture translucent caches; EMISSIVE_TRANSLUCENT_TEX is filled only while a shader pack
     * is active.
     */
    private static final Map<ResourceLocation, RenderType> VANILLA_TRANSLUCENT_TEX = new ConcurrentHashMap<>();
    private static final Map<ResourceLocation, RenderType> SHADER_TRANSLUCENT_TEX = new ConcurrentHashMap<>();
    private static final Map<ResourceLocation, RenderType> EMISSIVE_TRANSLUCENT_TEX = new ConcurrentHashMap<>();

    private static volatile RenderType vanillaDarkTranslucentType;
    private static volatile RenderType shaderDarkTranslucentType;


    /**
     * Default-constructed BlendMode used as the opaque entry in the BlendMode cache sync.
     */
    private static final BlendMode BLEND_CACHE_OPAQUE                = new BlendMode();
    /**
     * Source alpha and one-minus-source-alpha factors with an equation constant given as a plain
     * int, applied when the BlendMode cache is brought in sync.
     */
    private static final BlendMode BLEND_CACHE_VANILLA_TRANSLUCENT   = new BlendMode(
            GlStateManager.SourceFactor.SRC_ALPHA.value,
            GlStateManager.DestFactor.ONE_MINUS_SRC_ALPHA.value,
            32774);

    // Brings the BlendMode cache in sync before blend state is changed directly.
    private static void alignVanillaBlendCache() {
        BLEND_CACHE_OPAQUE.apply();
        BLEND_CACHE_VANILLA_TRANSLUCENT.apply();
    }


    /**
     * Additive blending: the fragment colour times its alpha is added to what is already drawn. A
     * fragment of 0.5 with alpha 0.5 over a stored 0.2 gives 0.2 plus 0.25, so 0.45, and
     * overlapping effects only ever brighten.
     */
    private static final TransparencyStateShard EA_ADDITIVE_TRANSPARENCY = new TransparencyStateShard(
            "ea_additive_transparency",
            () -> {
                // The BlendMode cache is synced before blend state is changed directly, so the
                // direct blendFunc call below is what stays in effect for this type.
                alignVanillaBlendCache();
                RenderSystem.enableBlend();
                RenderSystem.blendFunc(GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE);
            },
            () -> {
                // On clear, the opaque BlendMode is applied again, then blending is disabled and
                // the default blend function restored, leaving later types with the normal
                // translucent factors.
                BLEND_CACHE_OPAQUE.apply();
                RenderSystem.disableBlend();
                RenderSystem.defaultBlendFunc();
            });





    /**
     * Untextured additive type: in a forward context AnimeEnergyMaterial supplies it, otherwise it
     * is the additive type for WHITE_TEX from whichever path additiveTexture selects.
     */
    public static RenderType additiveSolid() {
        if (AnimeEnergyMaterial.isForwardContextActive()) {
            return AnimeEnergyMaterial.resolveForwardAdditiveSolid();
        }
        return additiveTexture(WHITE_TEX);
    }

    /**
     * Same selection as additiveSolid but keyed on GLOW_TEX, with the forward-context variant
     * resolved as a textured one.
     */
    public static RenderType additiveGlow() {
        if (AnimeEnergyMaterial.isForwardContextActive()) {
            return AnimeEnergyMaterial.resolveForwardAdditiveTexture(GLOW_TEX);
        }
        return additiveTexture(GLOW_TEX);
    }

    /**
     * Picks one variant in strict order: forward context, then an active shader pack, then a
     * supplied glow shader, then the fallback. The same texture can therefore map to different
     * render types from frame to frame as a pack is toggled or a glow shader arrives.
     */
    public static RenderType additiveTexture(ResourceLocation texture) {
        if (AnimeEnergyMaterial.isForwardContextActive()) {
            return AnimeEnergyMaterial.resolveForwardAdditiveTexture(texture);
        }
        if (isShaderPackActive()) {
            // Each branch has its own map, so switching paths never returns a type built for
            // another path; the first lookup for a texture on a path creates and keeps its type.
            return SHADER_ADDITIVE.computeIfAbsent(texture, ShaderCompatRenderTypes::buildShaderAdditive);
        }
        if (vanillaGlowShader != null) {
            return VANILLA_ADDITIVE.computeIfAbsent(texture, ShaderCompatRenderTypes::buildVanillaAdditive);
        }
        return FALLBACK_ADDITIVE.computeIfAbsent(texture, ShaderCompatRenderTypes::buildFallbackAdditive);
    }

    public static void beginAdditivePass() {
    }

    public static void endAdditivePass() {
    }

    /**
     * Full-bright solid type with the same four-way priority as the additive getters, each
     * non-forward variant cached in its own field.
     */
    public static RenderType luminousSolid() {
        if (AnimeEnergyMaterial.isForwardContextActive()) {
            return AnimeEnergyMaterial.resolveForwardLuminousSolid();
        }
        if (isShaderPackActive()) {
            RenderType cached = shaderLuminousSolidType;
            if (cached == null) {
                // Shader-pack variant: eyes shader with the lightning transparency shard, colour
                // writes only with no depth write, back faces culled and sortOnUpload false.
                cached = RenderType.create(
                        "fate_shader_luminous_solid",
                        DefaultVertexFormat.NEW_ENTITY,
                        VertexFormat.Mode.QUADS,
                        4194304,
                        false,
                        false,
                        RenderType.CompositeState.builder()
                                .setShaderState(RENDERTYPE_EYES_SHADER)
                                .setTextureState(new TextureStateShard(WHITE_TEX, false, false))
                                .setTransparencyState(LIGHTNING_TRANSPARENCY)
                                .setWriteMaskState(COLOR_WRITE)
                                .setCullState(CULL)
                                .setLightmapState(LIGHTMAP)
                                .setOverlayState(OVERLAY)
                                .createCompositeState(false));
                shaderLuminousSolidType = cached;
            }
            return cached;
        }
        if (vanillaGlowShader != null) {
            RenderType cached = vanillaLuminousSolidType;
            if (cached == null) {
                // Glow-shader variant: additive blending with colour and depth writes and
                // sortOnUpload true. The shader supplier reads vanillaGlowShader at draw time;
                // acceptVanillaGlowShader nulls this cache so it is rebuilt after a change.
                cached = RenderType.create(
                        "fate_vanilla_luminous_solid",
                        DefaultVertexFormat.NEW_ENTITY,
                        VertexFormat.Mode.QUADS,
                        4194304,
                        false,
                        true,
                        RenderType.CompositeState.builder()
                                .setShaderState(new ShaderStateShard(() -> vanillaGlowShader))
                                .setTextureState(new TextureStateShard(WHITE_TEX, false, false))
                                .setTransparencyState(EA_ADDITIVE_TRANSPARENCY)
                                .setWriteMaskState(COLOR_DEPTH_WRITE)
                                .setCullState(CULL)
                                .setLightmapState(LIGHTMAP)
                                .setOverlayState(OVERLAY)
                                .createCompositeState(false));
                vanillaLuminousSolidType = cached;
            }
            return cached;
        }
        RenderType cached = fallbackLuminousSolidType;
        if (cached == null) {
            // Fallback when no pack is active and no glow shader is set: same additive
            // transparency and depth writes as the glow-shader variant, but drawn with the eyes
            // shader.
            cached = RenderType.create(
                    "fate_fallback_luminous_solid",
                    DefaultVertexFormat.NEW_ENTITY,
                    VertexFormat.Mode.QUADS,
                    4194304,
                    false,
                    true,
                    RenderType.CompositeState.builder()
                            .setShaderState(RENDERTYPE_EYES_SHADER)
                            .setTextureState(new TextureStateShard(WHITE_TEX, false, false))
                            .setTransparencyState(EA_ADDITIVE_TRANSPARENCY)
                            .setWriteMaskState(COLOR_DEPTH_WRITE)
                            .setCullState(CULL)
                            .setLightmapState(LIGHTMAP)
                            .setOverlayState(OVERLAY)
                            .createCompositeState(false));
            fallbackLuminousSolidType = cached;
        }
        return cached;
    }

    /**
     * Alpha-blended solid type; a forward context resolves it as a silhouette of WHITE_TEX. With
     * no pack active it uses the eyes shader; there is no separate glow-shader variant.
     */
    public static RenderType translucentSolid() {
        if (AnimeEnergyMaterial.isForwardContextActive()) {
            return AnimeEnergyMaterial.resolveForwardSilhouette(WHITE_TEX);
        }
        if (isShaderPackActive()) {
            RenderType cached = shaderDarkTranslucentType;
            if (cached == null) {
                // Under a shader pack the entity solid shader is used with normal translucent
                // blending, colour writes only and no culling, so both faces of a quad show.
                cached = RenderType.create(
                        "fate_shader_translucent_solid",
                        DefaultVertexFormat.NEW_ENTITY,
                        VertexFormat.Mode.QUADS,
                        4194304,
                        false,
                        true,
                        RenderType.CompositeState.builder()
                                .setShaderState(RENDERTYPE_ENTITY_SOLID_SHADER)
                                .setTextureState(new TextureStateShard(WHITE_TEX, false, false))
                                .setTransparencyState(TRANSLUCENT_TRANSPARENCY)
                                .setWriteMaskState(COLOR_WRITE)
                                .setCullState(NO_CULL)
                                .setLightmapState(LIGHTMAP)
                                .setOverlayState(OVERLAY)
                                .createCompositeState(false));
                shaderDarkTranslucentType = cached;
            }
            return cached;
        }
        RenderType cached = vanillaDarkTranslucentType;
        if (cached == null) {
            // Non-pack variant: identical state except the eyes shader replaces the entity solid
            // shader.
            cached = RenderType.create(
                    "fate_vanilla_translucent_solid",
                    DefaultVertexFormat.NEW_ENTITY,
                    VertexFormat.Mode.QUADS,
                    4194304,
                    false,
                    true,
                    RenderType.CompositeState.builder()
                            .setShaderState(RENDERTYPE_EYES_SHADER)
                            .setTextureState(new TextureStateShard(WHITE_TEX, false, false))
                            .setTransparencyState(TRANSLUCENT_TRANSPARENCY)
                            .setWriteMaskState(COLOR_WRITE)
                            .setCullState(NO_CULL)
                            .setLightmapState(LIGHTMAP)
                            .setOverlayState(OVERLAY)
                            .createCompositeState(false));
            vanillaDarkTranslucentType = cached;
        }
        return cached;
    }

    /**
     * Textured counterpart of translucentSolid, cached per texture; the texture shard enables
     * blur, unlike the WHITE_TEX types.
     */
    public static RenderType translucentTexture(ResourceLocation texture) {
        if (AnimeEnergyMaterial.isForwardContextActive()) {
            return AnimeEnergyMaterial.resolveForwardSilhouette(texture);
        }
        if (isShaderPackActive()) {
            // Each type's name appends the texture path, so two textures in different namespaces
            // with the same path produce types with the same name.
            return SHADER_TRANSLUCENT_TEX.computeIfAbsent(texture, tex -> RenderType.create(
                    "fate_shader_translucent_tex_" + tex.getPath(),
                    DefaultVertexFormat.NEW_ENTITY,
                    VertexFormat.Mode.QUADS,
                    4194304,
                    false,
                    true,
                    RenderType.CompositeState.builder()
                            .setShaderState(RENDERTYPE_ENTITY_SOLID_SHADER)
                            .setTextureState(new TextureStateShard(tex, true, false))
                            .setTransparencyState(TRANSLUCENT_TRANSPARENCY)
                            .setWriteMaskState(COLOR_WRITE)
                            .setCullState(NO_CULL)
                            .setLightmapState(LIGHTMAP)
                            .setOverlayState(OVERLAY)
                            .createCompositeState(false)));
        }
        return VANILLA_TRANSLUCENT_TEX.computeIfAbsent(texture, tex -> RenderType.create(
                "fate_vanilla_translucent_tex_" + tex.getPath(),
                DefaultVertexFormat.NEW_ENTITY,
                VertexFormat.Mode.QUADS,
                4194304,
                false,
                true,
                RenderType.CompositeState.builder()
                        .setShaderState(RENDERTYPE_EYES_SHADER)
                        .setTextureState(new TextureStateShard(tex, true, false))
                        .setTransparencyState(TRANSLUCENT_TRANSPARENCY)
                        .setWriteMaskState(COLOR_WRITE)
                        .setCullState(NO_CULL)
                        .setLightmapState(LIGHTMAP)
                        .setOverlayState(OVERLAY)
                        .createCompositeState(false)));
    }

    /**
     * Only while a shader pack is active does this build a separate type on the translucent
     * emissive entity shader; without a pack it returns exactly what translucentTexture returns
     * for the same texture.
     */
    public static RenderType translucentEmissiveTexture(ResourceLocation texture) {
        if (AnimeEnergyMaterial.isForwardContextActive()) {
            return AnimeEnergyMaterial.resolveForwardTranslucentEmissiveTexture(texture);
        }
        if (!isShaderPackActive()) {
            return translucentTexture(texture);
        }
        return EMISSIVE_TRANSLUCENT_TEX.computeIfAbsent(texture, tex -> RenderType.create(
                "fate_emissive_translucent_tex_" + tex.getPath(),
                DefaultVertexFormat.NEW_ENTITY,
                VertexFormat.Mode.QUADS,
                4194304,
                false,
                true,
                RenderType.CompositeState.builder()
                        .setShaderState(RENDERTYPE_ENTITY_TRANSLUCENT_EMISSIVE_SHADER)
                        .setTextureState(new TextureStateShard(tex, true, false))
                        .setTransparencyState(TRANSLUCENT_TRANSPARENCY)
                        .setWriteMaskState(COLOR_WRITE)
                        .setCullState(NO_CULL)
                        .setLightmapState(LIGHTMAP)
                        .setOverlayState(OVERLAY)
                        .createCompositeState(false)));
    }

    /**
     * Additive type drawn with the supplied glow shader: blurred texture, colour writes only, no
     * culling, no sorting on upload.
     */
    private static RenderType buildVanillaAdditive(ResourceLocation texture) {
        return RenderType.create(
                "ea_aura_additive_" + texture.getPath(),
                DefaultVertexFormat.NEW_ENTITY,
                VertexFormat.Mode.QUADS,
                4194304,
                false,
                false,
                RenderType.CompositeState.builder()
                        .setShaderState(new ShaderStateShard(() -> vanillaGlowShader))
                        .setTextureState(new TextureStateShard(texture, true, false))
                        .setTransparencyState(EA_ADDITIVE_TRANSPARENCY)
                        .setWriteMaskState(COLOR_WRITE)
                        .setCullState(NO_CULL)
                        .setLightmapState(LIGHTMAP)
                        .setOverlayState(OVERLAY)
                        .createCompositeState(false));
    }

    /**
     * Same state as buildVanillaAdditive except that the eyes shader is used in place of the
     * supplied glow shader.
     */
    private static RenderType buildFallbackAdditive(ResourceLocation texture) {
        return RenderType.create(
                "fate_fallback_additive_" + texture.getPath(),
                DefaultVertexFormat.NEW_ENTITY,
                VertexFormat.Mode.QUADS,
                4194304,
                false,
                false,
                RenderType.CompositeState.builder()
                        .setShaderState(RENDERTYPE_EYES_SHADER)
                        .setTextureState(new TextureStateShard(texture, true, false))
                        .setTransparencyState(EA_ADDITIVE_TRANSPARENCY)
                        .setWriteMaskState(COLOR_WRITE)
                        .setCullState(NO_CULL)
                        .setLightmapState(LIGHTMAP)
                        .setOverlayState(OVERLAY)
                        .createCompositeState(false));
    }

    /**
     * Shader-pack additive type: the eyes shader with the lightning transparency shard instead of
     * the custom additive blend, so blend setup is left to that shard.
     */
    private static RenderType buildShaderAdditive(ResourceLocation texture) {
        return RenderType.create(
                "fate_shader_additive_" + texture.getPath(),
                DefaultVertexFormat.NEW_ENTITY,
                VertexFormat.Mode.QUADS,
                4194304,
                false,
                false,
                RenderType.CompositeState.builder()
                        .setShaderState(RENDERTYPE_EYES_SHADER)
                        .setTextureState(new TextureStateShard(texture, true, false))
                        .setTransparencyState(LIGHTNING_TRANSPARENCY)
                        .setWriteMaskState(COLOR_WRITE)
                        .setCullState(NO_CULL)
                        .setLightmapState(LIGHTMAP)
                        .setOverlayState(OVERLAY)
                        .createCompositeState(false));
    }


    /**
     * Writes into out the normal matrix applied to the up vector, scaled to unit length. A uniform
     * scale of 2 gives (0, 2, 0), length squared 4, inverse root 0.5, so (0, 1, 0). A near-zero
     * result resets out to straight up instead of dividing by almost nothing.
     */
    public static void extractUpNormal(Matrix3f normMat, Vector3f out) {
        out.set(0, 1, 0).mul(normMat);
        float lenSq = out.lengthSquared();
        if (lenSq > 1e-6f) {
            out.mul(Mth.invSqrt(lenSq));
        } else {
            out.set(0, 1, 0);
        }
    }

    /**
     * Maps a 0 to 1 channel to a byte with rounding and clamping: 0.5 gives 127.5 plus 0.5, so
     * 128; 1.2 gives 306 and clamps to 255; any negative input ends at 0.
     */
    private static int toByte(float v) {
        int i = (int) (v * 255f + 0.5f);
        return i < 0 ? 0 : (i > 255 ? 255 : i);
    }

    /**
     * Float-colour entry point; each channel is converted with toByte before the vertex is
     * written.
     */
    public static void emitVertexF(VertexConsumer vc,
                                   Matrix4f mat,
                                   float x, float y, float z,
                                   float r, float g, float b, float a,
                                   float nx, float ny, float nz) {
        emitVertex(vc, mat, x, y, z, toByte(r), toByte(g), toByte(b), toByte(a), nx, ny, nz);
    }

    /**
     * Every helper in this class writes its vertices here. UV is fixed at the texture centre,
     * overlay is NO_OVERLAY, and light is the same constant for each vertex, so output does not
     * depend on world light. The normal is passed through as given and is not transformed by mat.
     */
    public static void emitVertex(VertexConsumer vc,
                                  Matrix4f mat,
                                  float x, float y, float z,
                                  int r, int g, int b, int a,
                                  float nx, float ny, float nz) {
        vc.addVertex(mat, x, y, z)
                .setColor(r, g, b, a)
                .setUv(0.5f, 0.5f)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(15728880)
                .setNormal(nx, ny, nz);
    }

    /**
     * Unlike emitVertex, this takes real UVs and an overlay, and it transforms the normal by the
     * normal matrix before writing it.
     */
    public static void emitAdditiveTexturedVertex(VertexConsumer vc,
                                                   Matrix4f mat,
                                                   Matrix3f normals,
                                                   float x, float y, float z,
                                                   float u, float v,
                                                   int r, int g, int b, int a,
                                                   int overlay,
                                                   float nx, float ny, float nz) {
        // Computes the normal matrix times the input normal written out per row; the result is not
        // renormalised, so a scaled matrix yields a scaled normal.
        float tnx = normals.m00() * nx + normals.m10() * ny + normals.m20() * nz;
        float tny = normals.m01() * nx + normals.m11() * ny + normals.m21() * nz;
        float tnz = normals.m02() * nx + normals.m12() * ny + normals.m22() * nz;
        vc.addVertex(mat, x, y, z)
                .setColor(r, g, b, a)
                .setUv(u, v)
                .setOverlay(overlay)
                .setLight(15728880)
                .setNormal(tnx, tny, tnz);
    }

    /**
     * Writes one quad in the order given, all four corners in one colour; the corner order sets
     * the winding, which matters for the culled types.
     */
    public static void emitQuad(VertexConsumer vc,
                                Matrix4f mat,
                                float nx, float ny, float nz,
                                float x0, float y0, float z0,
                                float x1, float y1, float z1,
                                float x2, float y2, float z2,
                                float x3, float y3, float z3,
                                float r, float g, float b, float a) {
        int ia = toByte(a);
        // Alpha bytes of 0 or 1 skip the quad entirely: any alpha below about 0.0059 rounds to 1
        // or less and nothing is written.
        if (ia <= 1) return;
        int ir = toByte(r), ig = toByte(g), ib = toByte(b);
        emitVertex(vc, mat, x0, y0, z0, ir, ig, ib, ia, nx, ny, nz);
        emitVertex(vc, mat, x1, y1, z1, ir, ig, ib, ia, nx, ny, nz);
        emitVertex(vc, mat, x2, y2, z2, ir, ig, ib, ia, nx, ny, nz);
        emitVertex(vc, mat, x3, y3, z3, ir, ig, ib, ia, nx, ny, nz);
    }

    /**
     * Vec3 overload that narrows the double coordinates to float and delegates to the float
     * version.
     */
    public static void emitQuad(VertexConsumer vc,
                                Matrix4f mat,
                                float nx, float ny, float nz,
                                Vec3 a, Vec3 b, Vec3 c, Vec3 d,
                                float r, float g, float bl, float al) {
        emitQuad(vc, mat, nx, ny, nz,
                (float) a.x, (float) a.y, (float) a.z,
                (float) b.x, (float) b.y, (float) b.z,
                (float) c.x, (float) c.y, (float) c.z,
                (float) d.x, (float) d.y, (float) d.z,
                r, g, bl, al);
    }

    /**
     * Writes the quad, then the same four corners in reverse order, so it stays visible from
     * either side even on render types that cull back faces.
     */
    public static void emitQuadDouble(VertexConsumer vc,
                                      Matrix4f mat,
                                      float nx, float ny, float nz,
                                      float x0, float y0, float z0,
                                      float x1, float y1, float z1,
                                      float x2, float y2, float z2,
                                      float x3, float y3, float z3,
                                      float r, float g, float b, float a) {
        int ia = toByte(a);
        if (ia <= 1) return;
        int ir = toByte(r), ig = toByte(g), ib = toByte(b);
        emitVertex(vc, mat, x0, y0, z0, ir, ig, ib, ia, nx, ny, nz);
        emitVertex(vc, mat, x1, y1, z1, ir, ig, ib, ia, nx, ny, nz);
        emitVertex(vc, mat, x2, y2, z2, ir, ig, ib, ia, nx, ny, nz);
        emitVertex(vc, mat, x3, y3, z3, ir, ig, ib, ia, nx, ny, nz);
        // The reversed copy starts at corner 3, producing the opposite winding over the same area.
        emitVertex(vc, mat, x3, y3, z3, ir, ig, ib, ia, nx, ny, nz);
        emitVertex(vc, mat, x2, y2, z2, ir, ig, ib, ia, nx, ny, nz);
        emitVertex(vc, mat, x1, y1, z1, ir, ig, ib, ia, nx, ny, nz);
        emitVertex(vc, mat, x0, y0, z0, ir, ig, ib, ia, nx, ny, nz);
    }

    public static void emitQuadDouble(VertexConsumer vc,
                                      Matrix4f mat,
                                      float nx, float ny, float nz,
                                      Vec3 a, Vec3 b, Vec3 c, Vec3 d,
                                      float r, float g, float bl, float al) {
        emitQuadDouble(vc, mat, nx, ny, nz,
                (float) a.x, (float) a.y, (float) a.z,
                (float) b.x, (float) b.y, (float) b.z,
                (float) c.x, (float) c.y, (float) c.z,
                (float) d.x, (float) d.y, (float) d.z,
                r, g, bl, al);
    }

    /**
     * Two-colour quad: corners 0 and 1 take the first colour, corners 2 and 3 the second, so the
     * fill blends from edge 0-1 to edge 2-3. It is skipped only when both alphas round to 1 or
     * less.
     */
    public static void emitQuadGrad(VertexConsumer vc,
                                    Matrix4f mat,
                                    float nx, float ny, float nz,
                                    float x0, float y0, float z0,
                                    float x1, float y1, float z1,
                                    float x2, float y2, float z2,
                                    float x3, float y3, float z3,
                                    float r0, float g0, float b0, float a0,
                                    float r1, float g1, float b1, float a1) {
        int ia0 = toByte(a0), ia1 = toByte(a1);
        // A fully transparent end does not cancel the quad; with a0 at 0 and a1 at 1 the quad
        // still fades in from one edge.
        if (ia0 <= 1 && ia1 <= 1) return;
        int ir0 = toByte(r0), ig0 = toByte(g0), ib0 = toByte(b0);
        int ir1 = toByte(r1), ig1 = toByte(g1), ib1 = toByte(b1);
        emitVertex(vc, mat, x0, y0, z0, ir0, ig0, ib0, ia0, nx, ny, nz);
        emitVertex(vc, mat, x1, y1, z1, ir0, ig0, ib0, ia0, nx, ny, nz);
        emitVertex(vc, mat, x2, y2, z2, ir1, ig1, ib1, ia1, nx, ny, nz);
        emitVertex(vc, mat, x3, y3, z3, ir1, ig1, ib1, ia1, nx, ny, nz);
    }

    public static void emitQuadGrad(VertexConsumer vc,
                                    Matrix4f mat,
                                    float nx, float ny, float nz,
                                    Vec3 a, Vec3 b, Vec3 c, Vec3 d,
                                    float r0, float g0, float b0, float a0,
                                    float r1, float g1, float b1, float a1) {
        emitQuadGrad(vc, mat, nx, ny, nz,
                (float) a.x, (float) a.y, (float) a.z,
                (float) b.x, (float) b.y, (float) b.z,
                (float) c.x, (float) c.y, (float) c.z,
                (float) d.x, (float) d.y, (float) d.z,
                r0, g0, b0, a0, r1, g1, b1, a1);
    }

    /**
     * Two-sided version of emitQuadGrad; the reversed copy keeps each corner paired with its own
     * colour, so both faces show the same gradient.
     */
    public static void emitQuadGradDouble(VertexConsumer vc,
                                          Matrix4f mat,
                                          float nx, float ny, float nz,
                                          float x0, float y0, float z0,
                                          float x1, float y1, float z1,
                                          float x2, float y2, float z2,
                                          float x3, float y3, float z3,
                                          float r0, float g0, float b0, float a0,
                                          float r1, float g1, float b1, float a1) {
        int ia0 = toByte(a0), ia1 = toByte(a1);
        if (ia0 <= 1 && ia1 <= 1) return;
        int ir0 = toByte(r0), ig0 = toByte(g0), ib0 = toByte(b0);
        int ir1 = toByte(r1), ig1 = toByte(g1), ib1 = toByte(b1);
        emitVertex(vc, mat, x0, y0, z0, ir0, ig0, ib0, ia0, nx, ny, nz);
        emitVertex(vc, mat, x1, y1, z1, ir0, ig0, ib0, ia0, nx, ny, nz);
        emitVertex(vc, mat, x2, y2, z2, ir1, ig1, ib1, ia1, nx, ny, nz);
        emitVertex(vc, mat, x3, y3, z3, ir1, ig1, ib1, ia1, nx, ny, nz);
        emitVertex(vc, mat, x3, y3, z3, ir1, ig1, ib1, ia1, nx, ny, nz);
        emitVertex(vc, mat, x2, y2, z2, ir1, ig1, ib1, ia1, nx, ny, nz);
        emitVertex(vc, mat, x1, y1, z1, ir0, ig0, ib0, ia0, nx, ny, nz);
        emitVertex(vc, mat, x0, y0, z0, ir0, ig0, ib0, ia0, nx, ny, nz);
    }

    public static void emitQuadGradDouble(VertexConsumer vc,
                                          Matrix4f mat,
                                          float nx, float ny, float nz,
                                          Vec3 a, Vec3 b, Vec3 c, Vec3 d,
                                          float r0, float g0, float b0, float a0,
                                          float r1, float g1, float b1, float a1) {
        emitQuadGradDouble(vc, mat, nx, ny, nz,
                (float) a.x, (float) a.y, (float) a.z,
                (float) b.x, (float) b.y, (float) b.z,
                (float) c.x, (float) c.y, (float) c.z,
                (float) d.x, (float) d.y, (float) d.z,
                r0, g0, b0, a0, r1, g1, b1, a1);
    }

    /**
     * Upper bound on longitude or ring segments; the scratch tables hold one extra entry because
     * each ring stores both its start angle and its closing angle.
     */
    private static final int MAX_TRIG = 128;
    private static final float[] SCRATCH_COS = new float[MAX_TRIG + 1];
    private static final float[] SCRATCH_SIN = new float[MAX_TRIG + 1];

    /**
     * UV sphere built from latitude bands, one quad per band and longitude step; all vertices
     * share the normal passed in, not per-vertex sphere normals.
     */
    public static void drawSphere(VertexConsumer vc,
                                  Matrix4f mat,
                                  float nx, float ny, float nz,
                                  Vec3 center, double radius,
                                  int latSegs, int lonSegs,
                                  float r, float g, float b, float a) {
        int ia = toByte(a);
        // Skipped for near-zero alpha, a radius of 0.01 or less, or a non-positive segment count
        // in either direction.
        if (ia <= 1 || radius <= 0.01 || latSegs <= 0 || lonSegs <= 0) return;
        int ir = toByte(r), ig = toByte(g), ib = toByte(b);

        // Longitude is capped at 128 to fit the scratch tables; latitude is not capped, so its
        // count fixes the number of bands directly.
        int clampedLon = Math.min(lonSegs, MAX_TRIG);

        // Fills the shared cos and sin tables for angles 0 through 2π inclusive; these tables are
        // overwritten by each call here, in drawUpperHemisphere and in drawVolumetricMachCone.
        for (int lon = 0; lon <= clampedLon; lon++) {
            float phi = Mth.TWO_PI * lon / clampedLon;
            SCRATCH_COS[lon] = Mth.cos(phi);
            SCRATCH_SIN[lon] = Mth.sin(phi);
        }

        float cx = (float) center.x, cy = (float) center.y, cz = (float) center.z;
        float rad = (float) radius;
        for (int lat = 0; lat < latSegs; lat++) {
            // Latitude runs from -π/2 at the bottom pole to +π/2 at the top. With latSegs 4 the
            // bands are bounded at -90, -45, 0, 45 and 90 degrees; ring radius is the cosine, so
            // the pole rings have zero radius and their quads collapse to triangles.
            float theta0 = Mth.PI * lat / latSegs - Mth.PI * 0.5f;
            float theta1 = Mth.PI * (lat + 1) / latSegs - Mth.PI * 0.5f;
            float y0 = cy + Mth.sin(theta0) * rad;
            float y1 = cy + Mth.sin(theta1) * rad;
            float r0 = Mth.cos(theta0) * rad;
            float r1 = Mth.cos(theta1) * rad;

            // Each quad joins two adjacent longitudes on the lower and upper rings of the band;
            // entry lon plus 1 exists for the last step because the tables were filled up to
            // clampedLon.
            for (int lon = 0; lon < clampedLon; lon++) {
                float c0 = SCRATCH_COS[lon];
                float s0 = SCRATCH_SIN[lon];
                float c1 = SCRATCH_COS[lon + 1];
                float s1 = SCRATCH_SIN[lon + 1];

                emitVertex(vc, mat, cx + c0 * r0, y0, cz + s0 * r0, ir, ig, ib, ia, nx, ny, nz);
                emitVertex(vc, mat, cx + c1 * r0, y0, cz + s1 * r0, ir, ig, ib, ia, nx, ny, nz);
                emitVertex(vc, mat, cx + c1 * r1, y1, cz + s1 * r1, ir, ig, ib, ia, nx, ny, nz);
                emitVertex(vc, mat, cx + c0 * r1, y1, cz + s0 * r1, ir, ig, ib, ia, nx, ny, nz);
            }
        }
    }

    /**
     * Soft-edged ring in the plane whose normal is given, built as a bright middle circle fading
     * to transparent inner and outer edges.
     */
    public static void drawGlowingRing(VertexConsumer vc,
                                       Matrix4f mat,
                                       float nx, float ny, float nz,
                                       Vec3 center,
                                       Vec3 normal,
                                       double radius,
                                       double thickness,
                                       int segments,
                                       float r, float g, float b, float a) {
        // The middle alpha is boosted 10 percent and capped at 1, so an input alpha of 0.95 still
        // gives 255.
        int iaMid = toByte(Math.min(1f, a * 1.1f));
        if (iaMid <= 1 || radius <= 0.01 || segments <= 0) return;
        double nLen = normal.length();
        // A zero-length normal gives no plane to build in, so nothing is drawn.
        if (nLen < 1e-6) return;
        double dnx = normal.x / nLen, dny = normal.y / nLen, dnz = normal.z / nLen;
        double ux, uy, uz;
        // Chooses an in-plane axis u perpendicular to the normal. For a mostly horizontal normal
        // (-nz, 0, nx) works; near vertical that vector shrinks toward zero, so (0, nz, -ny) is
        // used instead. Both have a zero dot product with the normal.
        if (Math.abs(dny) < 0.95) {
            ux = -dnz; uy = 0; uz = dnx;
        } else {
            ux = 0; uy = dnz; uz = -dny;
        }
        double uInv = 1.0 / Math.sqrt(ux * ux + uy * uy + uz * uz);
        ux *= uInv; uy *= uInv; uz *= uInv;
        // v is the cross product of the normal and u, completing a right-handed basis in the ring
        // plane.
        double vx = dny * uz - dnz * uy;
        double vy = dnz * ux - dnx * uz;
        double vz = dnx * uy - dny * ux;

        // Half width is 62 percent of thickness: radius 1 and thickness 0.5 give 0.31, so rings at
        // 0.69, 1 and 1.31. The inner radius never drops below 0.01.
        float halfW = (float) (thickness * 0.62);
        float rMid = (float) radius;
        float rIn  = Math.max(0.01f, rMid - halfW);
        float rOut = rMid + halfW;
        float cx = (float) center.x, cy = (float) center.y, cz = (float) center.z;
        float fux = (float) ux, fuy = (float) uy, fuz = (float) uz;
        float fvx = (float) vx, fvy = (float) vy, fvz = (float) vz;
        int ir = toByte(r), ig = toByte(g), ib = toByte(b);
        // The middle colour is moved 28 percent toward white: a channel of 0.5 becomes 0.64, which
        // rounds to byte 163.
        int irMid = toByte(Mth.lerp(0.28f, r, 1f));
        int igMid = toByte(Mth.lerp(0.28f, g, 1f));
        int ibMid = toByte(Mth.lerp(0.28f, b, 1f));

        // Starts at u, the direction for angle zero; each step connects the previous direction to
        // the new one.
        float prevDx = fux, prevDy = fuy, prevDz = fuz;
        for (int i = 1; i <= segments; i++) {
            // The last step uses exactly 0 instead of 2π so it lands on the starting direction
            // with no seam from rounding.
            float ang = (i == segments) ? 0f : (Mth.TWO_PI * i / segments);
            float ca = Mth.cos(ang), sa = Mth.sin(ang);
            float dx = fux * ca + fvx * sa;
            float dy = fuy * ca + fvy * sa;
            float dz = fuz * ca + fvz * sa;

            float in0x = cx + prevDx * rIn,  in0y = cy + prevDy * rIn,  in0z = cz + prevDz * rIn;
            float md0x = cx + prevDx * rMid, md0y = cy + prevDy * rMid, md0z = cz + prevDz * rMid;
            float ot0x = cx + prevDx * rOut, ot0y = cy + prevDy * rOut, ot0z = cz + prevDz * rOut;
            float in1x = cx + dx * rIn,  in1y = cy + dy * rIn,  in1z = cz + dz * rIn;
            float md1x = cx + dx * rMid, md1y = cy + dy * rMid, md1z = cz + dz * rMid;
            float ot1x = cx + dx * rOut, ot1y = cy + dy * rOut, ot1z = cz + dz * rOut;

            // Inner band: transparent inner edge to opaque middle, drawn once in each winding so
            // it shows from both sides.
            emitVertex(vc, mat, in0x, in0y, in0z, ir, ig, ib, 0, nx, ny, nz);
            emitVertex(vc, mat, md0x, md0y, md0z, irMid, igMid, ibMid, iaMid, nx, ny, nz);
            emitVertex(vc, mat, md1x, md1y, md1z, irMid, igMid, ibMid, iaMid, nx, ny, nz);
            emitVertex(vc, mat, in1x, in1y, in1z, ir, ig, ib, 0, nx, ny, nz);

            emitVertex(vc, mat, in1x, in1y, in1z, ir, ig, ib, 0, nx, ny, nz);
            emitVertex(vc, mat, md1x, md1y, md1z, irMid, igMid, ibMid, iaMid, nx, ny, nz);
            emitVertex(vc, mat, md0x, md0y, md0z, irMid, igMid, ibMid, iaMid, nx, ny, nz);
            emitVertex(vc, mat, in0x, in0y, in0z, ir, ig, ib, 0, nx, ny, nz);

            // Outer band: opaque middle to transparent outer edge, again in both windings; four
            // quads per segment in total.
            emitVertex(vc, mat, md0x, md0y, md0z, irMid, igMid, ibMid, iaMid, nx, ny, nz);
            emitVertex(vc, mat, ot0x, ot0y, ot0z, ir, ig, ib, 0, nx, ny, nz);
            emitVertex(vc, mat, ot1x, ot1y, ot1z, ir, ig, ib, 0, nx, ny, nz);
            emitVertex(vc, mat, md1x, md1y, md1z, irMid, igMid, ibMid, iaMid, nx, ny, nz);

            emitVertex(vc, mat, md1x, md1y, md1z, irMid, igMid, ibMid, iaMid, nx, ny, nz);
            emitVertex(vc, mat, ot1x, ot1y, ot1z, ir, ig, ib, 0, nx, ny, nz);
            emitVertex(vc, mat, ot0x, ot0y, ot0z, ir, ig, ib, 0, nx, ny, nz);
            emitVertex(vc, mat, md0x, md0y, md0z, irMid, igMid, ibMid, iaMid, nx, ny, nz);

            prevDx = dx; prevDy = dy; prevDz = dz;
        }
    }

    /**
     * Side wall of a truncated cone from start to end, radius rStart at start and rEnd at end, one
     * flat-coloured single-sided quad per segment and no end caps.
     */
    public static void drawTaperedBeam(VertexConsumer vc,
                                       Matrix4f mat,
                                       float nx, float ny, float nz,
                                       Vec3 start, Vec3 end,
                                       double rStart, double rEnd,
                                       int segments,
                                       float r, float g, float b, float a) {
        int ia = toByte(a);
        if (ia <= 1 || segments <= 0) return;
        double ax = end.x - start.x;
        double ay = end.y - start.y;
        double az = end.z - start.z;
        double lenSq = ax*ax + ay*ay + az*az;
        // A start and end closer than 0.001 apart give no axis direction, so nothing is drawn.
        if (lenSq < 1e-6) return;

        double invLen = 1.0 / Math.sqrt(lenSq);
        ax *= invLen; ay *= invLen; az *= invLen;

        double ux, uy, uz;
        // Same perpendicular choice as drawGlowingRing, with the beam axis in place of the ring
        // normal.
        if (Math.abs(ay) < 0.95) {
            ux = -az; uy = 0.0; uz = ax;
        } else {
            ux = 0.0; uy = az; uz = -ay;
        }
        double uInv = 1.0 / Math.sqrt(ux*ux + uy*uy + uz*uz);
        ux *= uInv; uy *= uInv; uz *= uInv;

        double vx = ay * uz - az * uy;
        double vy = az * ux - ax * uz;
        double vz = ax * uy - ay * ux;

        float sx = (float) start.x, sy = (float) start.y, sz = (float) start.z;
        float ex = (float) end.x,   ey = (float) end.y, ez = (float) end.z;
        float rs = (float) rStart, re = (float) rEnd;
        float fux = (float) ux, fuy = (float) uy, fuz = (float) uz;
        float fvx = (float) vx, fvy = (float) vy, fvz = (float) vz;

        int ir = toByte(r), ig = toByte(g), ib = toByte(b);
        float prevDx = fux, prevDy = fuy, prevDz = fuz;
        // Directions go around the axis from u; the last step uses angle 0 exactly so the wall
        // closes on its first edge.
        for (int i = 1; i <= segments; i++) {
            float ang = (i == segments) ? 0f : (Mth.TWO_PI * i / segments);
            float ca = Mth.cos(ang), sa = Mth.sin(ang);
            float dx = fux * ca + fvx * sa;
            float dy = fuy * ca + fvy * sa;
            float dz = fuz * ca + fvz * sa;

            emitVertex(vc, mat, sx + prevDx * rs, sy + prevDy * rs, sz + prevDz * rs, ir, ig, ib, ia, nx, ny, nz);
            emitVertex(vc, mat, sx + dx * rs,     sy + dy * rs,     sz + dz * rs,     ir, ig, ib, ia, nx, ny, nz);
            emitVertex(vc, mat, ex + dx * re,     ey + dy * re,     ez + dz * re,     ir, ig, ib, ia, nx, ny, nz);
            emitVertex(vc, mat, ex + prevDx * re, ey + prevDy * re, ez + prevDz * re, ir, ig, ib, ia, nx, ny, nz);

            prevDx = dx; prevDy = dy; prevDz = dz;
        }
    }

    /**
     * Ribbon wound as a helix around the start-to-end axis, widest and most opaque in the middle
     * and tapering to nothing at both ends.
     */
    public static void drawHelicalRibbon(VertexConsumer vc,
                                         Matrix4f mat,
                                         float nx, float ny, float nz,
                                         Vec3 start, Vec3 end,
                                         double rStart, double rEnd,
                                         double turns,
                                         float phaseRad,
                                         double ribbonWidth,
                                         int steps,
                                         float r, float g, float b, float a) {
        // Checks the float alpha rather than its byte, and needs at least one step, because steps
        // is the divisor for the sample position.
        if (a <= 0.005f || steps <= 0) return;

        double ax = end.x - start.x;
        double ay = end.y - start.y;
        double az = end.z - start.z;
        double len = Math.sqrt(ax * ax + ay * ay + az * az);
        if (len < 1e-4) return;

        double dx = ax / len;
        double dy = ay / len;
        double dz = az / len;

        double ux, uy, uz;
        if (Math.abs(dy) < 0.95) {
            ux = -dz; uy = 0.0; uz = dx;
        } else {
            ux = 0.0; uy = dz; uz = -dy;
        }
        double uInv = 1.0 / Math.sqrt(ux * ux + uy * uy + uz * uz);
        ux *= uInv; uy *= uInv; uz *= uInv;

        double vx = dy * uz - dz * uy;
        double vy = dz * ux - dx * uz;
        double vz = dx * uy - dy * ux;

        float sx = (float) start.x;
        float sy = (float) start.y;
        float sz = (float) start.z;
        float fdx = (float) dx;
        float fdy = (float) dy;
        float fdz = (float) dz;
        float fux = (float) ux;
        float fuy = (float) uy;
        float fuz = (float) uz;
        float fvx = (float) vx;
        float fvy = (float) vy;
        float fvz = (float) vz;
        float fLen = (float) len;
        float fRStart = (float) rStart;
        float fREnd = (float) rEnd;
        float fTurns = (float) turns;
        float fWidth = (float) ribbonWidth;

        int ir = toByte(r), ig = toByte(g), ib = toByte(b);
        int irCore = toByte(Mth.lerp(0.32f, r, 1f));
        int igCore = toByte(Mth.lerp(0.32f, g, 1f));
        int ibCore = toByte(Mth.lerp(0.32f, b, 1f));

        boolean hasPrev = false;
        float pAx = 0f, pAy = 0f, pAz = 0f;
        float pCx = 0f, pCy = 0f, pCz = 0f;
        float pBx = 0f, pBy = 0f, pBz = 0f;
        int prevIa = 0;

        // steps plus 1 samples are taken at f from 0 to 1; quads are only emitted from the second
        // sample on, each joining it to the previous one.
        for (int i = 0; i <= steps; i++) {
            float f = (float) i / (float) steps;
            // The helix turns turns times over the full length, starting at phaseRad; its radius
            // changes linearly from rStart to rEnd.
            float angle = phaseRad + f * fTurns * Mth.TWO_PI;
            float rad = fRStart + (fREnd - fRStart) * f;

            float ca = Mth.cos(angle);
            float sa = Mth.sin(angle);
            float rx = fux * ca + fvx * sa;
            float ry = fuy * ca + fvy * sa;
            float rz = fuz * ca + fvz * sa;

            // The centre point moves along the axis by len times f and outward by the current
            // radius in the rotating direction.
            float cx = sx + fdx * (fLen * f) + rx * rad;
            float cy = sy + fdy * (fLen * f) + ry * rad;
            float cz = sz + fdz * (fLen * f) + rz * rad;

            // Width envelope: the sine of f times π is 0 at both ends and 1 in the middle, so
            // width runs from 0.0496 to 1.24 times ribbonWidth; the max clamps any small negative
            // sine at the end.
            float sinPi = Math.max(0f, Mth.sin(f * Mth.PI));
            float taperW = fWidth * (0.04f + 0.96f * Mth.sqrt(sinPi)) * 1.24f;
            // The half-offset between the ribbon's two edges points half along the axis and 0.30
            // outward along the current radius, so the ribbon is slanted rather than flat to the
            // axis.
            float hx = fdx * (taperW * 0.5f) + rx * (taperW * 0.30f);
            float hy = fdy * (taperW * 0.5f) + ry * (taperW * 0.30f);
            float hz = fdz * (taperW * 0.5f) + rz * (taperW * 0.30f);

            float cAx = cx - hx;
            float cAy = cy - hy;
            float cAz = cz - hz;
            float cBx = cx + hx;
            float cBy = cy + hy;
            float cBz = cz + hz;

            // Alpha follows the sine envelope to the power 0.55: at f 0.25 the sine is about
            // 0.707, giving a factor near 0.83, and both ends reach 0.
            int curIa = toByte(a * (float) Math.pow(sinPi, 0.55));

            // A step is skipped only when both its ends round to alpha 1 or less, which drops the
            // invisible first and last steps.
            if (hasPrev && (prevIa > 1 || curIa > 1)) {
                // Four quads per step: edge A to centre and centre to edge B, each in both
                // windings; edges carry alpha 0 and the centre a colour 32 percent toward white.
                emitVertex(vc, mat, pAx, pAy, pAz, ir, ig, ib, 0, nx, ny, nz);
                emitVertex(vc, mat, pCx, pCy, pCz, irCore, igCore, ibCore, prevIa, nx, ny, nz);
                emitVertex(vc, mat, cx, cy, cz, irCore, igCore, ibCore, curIa, nx, ny, nz);
                emitVertex(vc, mat, cAx, cAy, cAz, ir, ig, ib, 0, nx, ny, nz);

                emitVertex(vc, mat, cAx, cAy, cAz, ir, ig, ib, 0, nx, ny, nz);
                emitVertex(vc, mat, cx, cy, cz, irCore, igCore, ibCore, curIa, nx, ny, nz);
                emitVertex(vc, mat, pCx, pCy, pCz, irCore, igCore, ibCore, prevIa, nx, ny, nz);
                emitVertex(vc, mat, pAx, pAy, pAz, ir, ig, ib, 0, nx, ny, nz);

                emitVertex(vc, mat, pCx, pCy, pCz, irCore, igCore, ibCore, prevIa, nx, ny, nz);
                emitVertex(vc, mat, pBx, pBy, pBz, ir, ig, ib, 0, nx, ny, nz);
                emitVertex(vc, mat, cBx, cBy, cBz, ir, ig, ib, 0, nx, ny, nz);
                emitVertex(vc, mat, cx, cy, cz, irCore, igCore, ibCore, curIa, nx, ny, nz);

                emitVertex(vc, mat, cx, cy, cz, irCore, igCore, ibCore, curIa, nx, ny, nz);
                emitVertex(vc, mat, cBx, cBy, cBz, ir, ig, ib, 0, nx, ny, nz);
                emitVertex(vc, mat, pBx, pBy, pBz, ir, ig, ib, 0, nx, ny, nz);
                emitVertex(vc, mat, pCx, pCy, pCz, irCore, igCore, ibCore, prevIa, nx, ny, nz);
            }

            pAx = cAx; pAy = cAy; pAz = cAz;
            pCx = cx; pCy = cy; pCz = cz;
            pBx = cBx; pBy = cBy; pBz = cBz;
            prevIa = curIa;
            hasPrev = true;
        }
    }

    /**
     * Dome from the equator up to the top, graded from the bottom colour at the rim to the top
     * colour at the crown, with alpha cut down near the rim.
     */
    public static void drawUpperHemisphere(VertexConsumer vc,
                                           Matrix4f mat,
                                           float nx, float ny, float nz,
                                           Vec3 center,
                                           double radius,
                                           int latSegs,
                                           int lonSegs,
                                           float rTop, float gTop, float bTop,
                                           float rBot, float gBot, float bBot,
                                           float a) {
        // Radius must exceed 0.1 here, a higher minimum than the other shapes use.
        if (a <= 0.005f || radius <= 0.1 || latSegs <= 0 || lonSegs <= 0) return;
        // Same shared cos and sin tables and the same 128 cap as drawSphere.
        int clampedLon = Math.min(lonSegs, MAX_TRIG);
        for (int lon = 0; lon <= clampedLon; lon++) {
            float phi = Mth.TWO_PI * lon / clampedLon;
            SCRATCH_COS[lon] = Mth.cos(phi);
            SCRATCH_SIN[lon] = Mth.sin(phi);
        }
        float cx = (float) center.x, cy = (float) center.y, cz = (float) center.z;
        float rad = (float) radius;

        for (int lat = 0; lat < latSegs; lat++) {
            float f0 = (float) lat / (float) latSegs;
            float f1 = (float) (lat + 1) / (float) latSegs;
            // Latitude covers only 0 to π/2, so band f runs from the equator at 0 to the top at 1.
            float th0 = (Mth.PI * 0.5f) * f0;
            float th1 = (Mth.PI * 0.5f) * f1;
            float y0 = cy + Mth.sin(th0) * rad;
            float y1 = cy + Mth.sin(th1) * rad;
            float r0 = Mth.cos(th0) * rad;
            float r1 = Mth.cos(th1) * rad;
            // Rim fade: below f 0.16 the alpha factor rises from 0.08 to 0.78, and above it from
            // 0.78 to 1. At f 0.08 the factor is 0.43, at f 0.58 it is 0.89.
            float skirt0 = f0 < 0.16f
                    ? Mth.lerp(f0 / 0.16f, 0.08f, 0.78f)
                    : Mth.lerp((f0 - 0.16f) / 0.84f, 0.78f, 1f);
            float skirt1 = f1 < 0.16f
                    ? Mth.lerp(f1 / 0.16f, 0.08f, 0.78f)
                    : Mth.lerp((f1 - 0.16f) / 0.84f, 0.78f, 1f);

            // Colour is interpolated by f from the bottom set to the top set, separately at each
            // band edge.
            int ir0 = toByte(Mth.lerp(f0, rBot, rTop));
            int ig0 = toByte(Mth.lerp(f0, gBot, gTop));
            int ib0 = toByte(Mth.lerp(f0, bBot, bTop));
            int ia0 = toByte(a * skirt0);

            int ir1 = toByte(Mth.lerp(f1, rBot, rTop));
            int ig1 = toByte(Mth.lerp(f1, gBot, gTop));
            int ib1 = toByte(Mth.lerp(f1, bBot, bTop));
            int ia1 = toByte(a * skirt1);

            // Bands whose two edges both round to alpha 1 or less are skipped whole.
            if (ia0 <= 1 && ia1 <= 1) continue;
            for (int lon = 0; lon < clampedLon; lon++) {
                float c0 = SCRATCH_COS[lon], s0 = SCRATCH_SIN[lon];
                float c1 = SCRATCH_COS[lon + 1], s1 = SCRATCH_SIN[lon + 1];
                // Corners are written lower-left, upper-left, upper-right, lower-right, the
                // opposite winding from drawSphere; only one winding is emitted.
                emitVertex(vc, mat, cx + c0 * r0, y0, cz + s0 * r0, ir0, ig0, ib0, ia0, nx, ny, nz);
                emitVertex(vc, mat, cx + c0 * r1, y1, cz + s0 * r1, ir1, ig1, ib1, ia1, nx, ny, nz);
                emitVertex(vc, mat, cx + c1 * r1, y1, cz + s1 * r1, ir1, ig1, ib1, ia1, nx, ny, nz);
                emitVertex(vc, mat, cx + c1 * r0, y0, cz + s1 * r0, ir0, ig0, ib0, ia0, nx, ny, nz);
            }
        }
    }

    /**
     * Flared cone trailing behind frontCenter along minus dir, in three bands between four rings.
     * dir, u and v come from the caller and are used without normalising, so their lengths scale
     * the depth and the radii directly.
     */
    public static void drawVolumetricMachCone(VertexConsumer vc,
                                               Matrix4f mat,
                                               float nx, float ny, float nz,
                                               Vec3 frontCenter, Vec3 dir,
                                               Vec3 u, Vec3 v,
                                               double rFront, double rBack,
                                               double depth,
                                               int segs,
                                               float rF, float gF, float bF,
                                               float rB, float gB, float bB,
                                               float a) {
        if (a <= 0.005f || segs <= 0) return;
        int clampedSegs = Math.min(segs, MAX_TRIG);
        for (int i = 0; i <= clampedSegs; i++) {
            // Ring directions are computed once into the shared tables, with the closing angle set
            // to exactly 0 so each ring joins its first segment.
            float ang = (i == clampedSegs) ? 0f : (Mth.TWO_PI * i / clampedSegs);
            SCRATCH_COS[i] = Mth.cos(ang);
            SCRATCH_SIN[i] = Mth.sin(ang);
        }

        float fx = (float) frontCenter.x;
        float fy = (float) frontCenter.y;
        float fz = (float) frontCenter.z;
        float dx = (float) dir.x;
        float dy = (float) dir.y;
        float dz = (float) dir.z;
        float fux = (float) u.x, fuy = (float) u.y, fuz = (float) u.z;
        float fvx = (float) v.x, fvy = (float) v.y, fvz = (float) v.z;
        float rf = (float) rFront;
        float rb = (float) rBack;
        float dep = (float) depth;

        // Ring depths are 0, 16, 54 and 100 percent of depth: a depth of 2 puts them at 0, 0.32,
        // 1.08 and 2. Radii go from 94 percent of rFront toward rBack.
        float[] ringD = {0f, dep * 0.16f, dep * 0.54f, dep};
        float[] ringR = {rf * 0.94f, Mth.lerp(0.20f, rf, rb), Mth.lerp(0.58f, rf, rb), rb};

        // The second ring is pushed 24 percent toward white, the third is 52 percent of the way
        // from front colour to back colour, and the last ring takes the back colour.
        int[] ringCR = {toByte(rF), toByte(Mth.lerp(0.24f, rF, 1f)), toByte(Mth.lerp(0.52f, rF, rB)), toByte(rB)};
        int[] ringCG = {toByte(gF), toByte(Mth.lerp(0.24f, gF, 1f)), toByte(Mth.lerp(0.52f, gF, gB)), toByte(gB)};
        int[] ringCB = {toByte(bF), toByte(Mth.lerp(0.24f, bF, 1f)), toByte(Mth.lerp(0.52f, bF, bB)), toByte(bB)};
        // Alpha is 8 percent of a at the front ring, full at the second, 42 percent at the third
        // and 0 at the back, so the cone is brightest just behind its opening and fades to
        // nothing.
        int[] ringCA = {toByte(a * 0.08f), toByte(a), toByte(a * 0.42f), 0};

        for (int band = 0; band < 3; band++) {
            float d0 = ringD[band];
            float d1 = ringD[band + 1];
            float rad0 = ringR[band];
            float rad1 = ringR[band + 1];
            // Both ring centres step back from frontCenter along minus dir.
            float c0x = fx - dx * d0, c0y = fy - dy * d0, c0z = fz - dz * d0;
            float c1x = fx - dx * d1, c1y = fy - dy * d1, c1z = fz - dz * d1;
            int ir0 = ringCR[band], ig0 = ringCG[band], ib0 = ringCB[band], ia0 = ringCA[band];
            int ir1 = ringCR[band + 1], ig1 = ringCG[band + 1], ib1 = ringCB[band + 1], ia1 = ringCA[band + 1];
            if (ia0 <= 1 && ia1 <= 1) continue;

            float pDx = fux, pDy = fuy, pDz = fuz;
            for (int i = 1; i <= clampedSegs; i++) {
                float ca = SCRATCH_COS[i], sa = SCRATCH_SIN[i];
                float rdx = fux * ca + fvx * sa;
                float rdy = fuy * ca + fvy * sa;
                float rdz = fuz * ca + fvz * sa;

                float x00 = c0x + pDx * rad0, y00 = c0y + pDy * rad0, z00 = c0z + pDz * rad0;
                float x01 = c0x + rdx * rad0, y01 = c0y + rdy * rad0, z01 = c0z + rdz * rad0;
                float x11 = c1x + rdx * rad1, y11 = c1y + rdy * rad1, z11 = c1z + rdz * rad1;
                float x10 = c1x + pDx * rad1, y10 = c1y + pDy * rad1, z10 = c1z + pDz * rad1;

                // Each quad is written in both windings, so the shell shows from inside and
                // outside.
                emitVertex(vc, mat, x00, y00, z00, ir0, ig0, ib0, ia0, nx, ny, nz);
                emitVertex(vc, mat, x01, y01, z01, ir0, ig0, ib0, ia0, nx, ny, nz);
                emitVertex(vc, mat, x11, y11, z11, ir1, ig1, ib1, ia1, nx, ny, nz);
                emitVertex(vc, mat, x10, y10, z10, ir1, ig1, ib1, ia1, nx, ny, nz);
                emitVertex(vc, mat, x10, y10, z10, ir1, ig1, ib1, ia1, nx, ny, nz);
                emitVertex(vc, mat, x11, y11, z11, ir1, ig1, ib1, ia1, nx, ny, nz);
                emitVertex(vc, mat, x01, y01, z01, ir0, ig0, ib0, ia0, nx, ny, nz);
                emitVertex(vc, mat, x00, y00, z00, ir0, ig0, ib0, ia0, nx, ny, nz);

                pDx = rdx; pDy = rdy; pDz = rdz;
            }
        }
    }

    /**
     * Two crossed flat strips along start to end, one in the u plane and one in the v plane, each
     * with a full-width opaque middle section and pointed transparent ends.
     */
    public static void drawSmoothCapsule(VertexConsumer vc,
                                         Matrix4f mat,
                                         float nx, float ny, float nz,
                                         Vec3 start, Vec3 end,
                                         double radius,
                                         float r, float g, float b, float a) {
        int ia = toByte(a);
        if (ia <= 1) return;
        double ax = end.x - start.x;
        double ay = end.y - start.y;
        double az = end.z - start.z;
        double len = Math.sqrt(ax * ax + ay * ay + az * az);
        // Endpoints closer than 0.0001 apart skip drawing, because the axis could not be
        // normalised.
        if (len < 1e-4) return;

        double dx = ax / len;
        double dy = ay / len;
        double dz = az / len;
        double ux, uy, uz;
        // Perpendicular choice as in the other shapes, but switching at 0.94 instead of 0.95.
        if (Math.abs(dy) < 0.94) {
            ux = -dz;
            uy = 0.0;
            uz = dx;
        } else {
            ux = 0.0;
            uy = dz;
            uz = -dy;
        }
        double uInv = 1.0 / Math.sqrt(ux * ux + uy * uy + uz * uz);
        ux *= uInv;
        uy *= uInv;
        uz *= uInv;

        double vx = dy * uz - dz * uy;
        double vy = dz * ux - dx * uz;
        double vz = dx * uy - dy * ux;

        float sx = (float) start.x;
        float sy = (float) start.y;
        float sz = (float) start.z;
        float ex = (float) end.x;
        float ey = (float) end.y;
        float ez = (float) end.z;
        // The straight section spans 24 to 76 percent of the length; the remaining 24 percent at
        // each end becomes a tapered tip.
        float m1x = Mth.lerp(0.24f, sx, ex);
        float m1y = Mth.lerp(0.24f, sy, ey);
        float m1z = Mth.lerp(0.24f, sz, ez);
        float m2x = Mth.lerp(0.76f, sx, ex);
        float m2y = Mth.lerp(0.76f, sy, ey);
        float m2z = Mth.lerp(0.76f, sz, ez);
        float rad = (float) radius;
        int ir = toByte(r), ig = toByte(g), ib = toByte(b);

        // Pass 0 offsets along u and pass 1 along v, giving a cross-shaped outline when seen end
        // on.
        for (int p = 0; p < 2; p++) {
            float wx = (float) (p == 0 ? ux : vx) * rad;
            float wy = (float) (p == 0 ? uy : vy) * rad;
            float wz = (float) (p == 0 ? uz : vz) * rad;

            // Middle rectangle, both windings, full alpha at all four corners.
            emitVertex(vc, mat, m1x - wx, m1y - wy, m1z - wz, ir, ig, ib, ia, nx, ny, nz);
            emitVertex(vc, mat, m1x + wx, m1y + wy, m1z + wz, ir, ig, ib, ia, nx, ny, nz);
            emitVertex(vc, mat, m2x + wx, m2y + wy, m2z + wz, ir, ig, ib, ia, nx, ny, nz);
            emitVertex(vc, mat, m2x - wx, m2y - wy, m2z - wz, ir, ig, ib, ia, nx, ny, nz);
            emitVertex(vc, mat, m2x - wx, m2y - wy, m2z - wz, ir, ig, ib, ia, nx, ny, nz);
            emitVertex(vc, mat, m2x + wx, m2y + wy, m2z + wz, ir, ig, ib, ia, nx, ny, nz);
            emitVertex(vc, mat, m1x + wx, m1y + wy, m1z + wz, ir, ig, ib, ia, nx, ny, nz);
            emitVertex(vc, mat, m1x - wx, m1y - wy, m1z - wz, ir, ig, ib, ia, nx, ny, nz);

            // Start tip: a quad whose two points both sit at start, so it collapses to a triangle
            // fading from the section edge to alpha 0 at start, in both windings.
            emitVertex(vc, mat, sx, sy, sz, ir, ig, ib, 0, nx, ny, nz);
            emitVertex(vc, mat, sx, sy, sz, ir, ig, ib, 0, nx, ny, nz);
            emitVertex(vc, mat, m1x + wx, m1y + wy, m1z + wz, ir, ig, ib, ia, nx, ny, nz);
            emitVertex(vc, mat, m1x - wx, m1y - wy, m1z - wz, ir, ig, ib, ia, nx, ny, nz);
            emitVertex(vc, mat, m1x - wx, m1y - wy, m1z - wz, ir, ig, ib, ia, nx, ny, nz);
            emitVertex(vc, mat, m1x + wx, m1y + wy, m1z + wz, ir, ig, ib, ia, nx, ny, nz);
            emitVertex(vc, mat, sx, sy, sz, ir, ig, ib, 0, nx, ny, nz);
            emitVertex(vc, mat, sx, sy, sz, ir, ig, ib, 0, nx, ny, nz);

            // End tip: the same collapsed quad toward end, written as the forward winding followed
            // by the reversed one.
            emitVertex(vc, mat, m2x - wx, m2y - wy, m2z - wz, ir, ig, ib, ia, nx, ny, nz);
            emitVertex(vc, mat, m2x + wx, m2y + wy, m2z + wz, ir, ig, ib, ia, nx, ny, nz);
            emitVertex(vc, mat, ex, ey, ez, ir, ig, ib, 0, nx, ny, nz);
            emitVertex(vc, mat, ex, ey, ez, ir, ig, ib, 0, nx, ny, nz);
            emitVertex(vc, mat, ex, ey, ez, ir, ig, ib, 0, nx, ny, nz);
            emitVertex(vc, mat, ex, ey, ez, ir, ig, ib, 0, nx, ny, nz);
            emitVertex(vc, mat, m2x + wx, m2y + wy, m2z + wz, ir, ig, ib, ia, nx, ny, nz);
            emitVertex(vc, mat, m2x - wx, m2y - wy, m2z - wz, ir, ig, ib, ia, nx, ny, nz);
        }
    }

    /**
     * Star-like slit of two crossed planes, each with two concave arms running out from the centre
     * along plus and minus mainAxis.
     */
    public static void drawSharpLensSlit(VertexConsumer vc,
                                         Matrix4f mat,
                                         float nx, float ny, float nz,
                                         Vec3 center,
                                         Vec3 mainAxis,
                                         Vec3 crossAxis,
                                         double halfLen,
                                         double halfWidth,
                                         float r, float g, float b, float a) {
        if (a <= 0.005f || halfLen <= 0.05) return;
        double mLen = mainAxis.length();
        double cLen = crossAxis.length();
        // Either axis of zero length means no direction to build along, so nothing is drawn.
        if (mLen < 1e-6 || cLen < 1e-6) return;

        double ax = mainAxis.x / mLen;
        double ay = mainAxis.y / mLen;
        double az = mainAxis.z / mLen;
        // The second plane's width direction is the cross product of the main axis and the
        // normalised cross axis; if the cross axis is parallel to the main axis the product is
        // near zero and is left unnormalised.
        double p1x = crossAxis.x / cLen, p1y = crossAxis.y / cLen, p1z = crossAxis.z / cLen;
        double p2x = ay * p1z - az * p1y;
        double p2y = az * p1x - ax * p1z;
        double p2z = ax * p1y - ay * p1x;
        double p2Len = Math.sqrt(p2x * p2x + p2y * p2y + p2z * p2z);
        if (p2Len > 1e-6) {
            p2x /= p2Len; p2y /= p2Len; p2z /= p2Len;
        }

        float mx = (float) (ax * halfLen);
        float my = (float) (ay * halfLen);
        float mz = (float) (az * halfLen);
        float cx = (float) center.x;
        float cy = (float) center.y;
        float cz = (float) center.z;
        int ir = toByte(r), ig = toByte(g), ib = toByte(b);

        // Each plane emits one arm toward plus mainAxis and a mirrored one toward minus mainAxis.
        for (int pl = 0; pl < 2; pl++) {
            float kx = (float) ((pl == 0 ? p1x : p2x) * halfWidth);
            float ky = (float) ((pl == 0 ? p1y : p2y) * halfWidth);
            float kz = (float) ((pl == 0 ? p1z : p2z) * halfWidth);
            emitConcaveSlitArm(vc, mat, nx, ny, nz, cx, cy, cz,  mx,  my,  mz, kx, ky, kz, ir, ig, ib, a);
            emitConcaveSlitArm(vc, mat, nx, ny, nz, cx, cy, cz, -mx, -my, -mz, kx, ky, kz, ir, ig, ib, a);
        }
    }

    /**
     * Arm profile at four sections: position along the half length, width factor and alpha factor
     * at each knot. Width falls faster than linearly, giving the concave taper.
     */
    private static final float[] SLIT_T = {0.0f, 0.14f, 0.36f, 0.66f, 1.0f};
    private static final float[] SLIT_W = {1.00f, 0.68f, 0.34f, 0.095f, 0.00f};
    private static final float[] SLIT_A = {1.00f, 0.84f, 0.54f, 0.22f, 0.00f};

    /**
     * Writes one arm. With halfLen 2 and halfWidth 0.5 the knots sit at 0, 0.28, 0.72, 1.32 and 2
     * along the axis with half widths 0.5, 0.34, 0.17, 0.0475 and 0.
     */
    private static void emitConcaveSlitArm(VertexConsumer vc,
                                              Matrix4f mat,
                                              float nx, float ny, float nz,
                                              float cx, float cy, float cz,
                                              float mx, float my, float mz,
                                              float kx, float ky, float kz,
                                              int ir, int ig, int ib, float baseA) {
        for (int s = 0; s < 4; s++) {
            float t0 = SLIT_T[s];
            float t1 = SLIT_T[s + 1];
            float w0 = SLIT_W[s];
            float w1 = SLIT_W[s + 1];
            int ia0 = toByte(baseA * SLIT_A[s]);
            int ia1 = toByte(baseA * SLIT_A[s + 1]);
            // Sections whose two ends both round to alpha 1 or less are skipped, which can drop
            // the outer sections at low base alpha.
            if (ia0 <= 1 && ia1 <= 1) continue;

            float p0x = cx + mx * t0, p0y = cy + my * t0, p0z = cz + mz * t0;
            float p1x = cx + mx * t1, p1y = cy + my * t1, p1z = cz + mz * t1;
            float k0x = kx * w0, k0y = ky * w0, k0z = kz * w0;
            float k1x = kx * w1, k1y = ky * w1, k1z = kz * w1;

            // Each section is written in both windings so the arm shows from either side.
            emitVertex(vc, mat, p0x - k0x, p0y - k0y, p0z - k0z, ir, ig, ib, ia0, nx, ny, nz);
            emitVertex(vc, mat, p0x + k0x, p0y + k0y, p0z + k0z, ir, ig, ib, ia0, nx, ny, nz);
            emitVertex(vc, mat, p1x + k1x, p1y + k1y, p1z + k1z, ir, ig, ib, ia1, nx, ny, nz);
            emitVertex(vc, mat, p1x - k1x, p1y - k1y, p1z - k1z, ir, ig, ib, ia1, nx, ny, nz);

            emitVertex(vc, mat, p1x - k1x, p1y - k1y, p1z - k1z, ir, ig, ib, ia1, nx, ny, nz);
            emitVertex(vc, mat, p1x + k1x, p1y + k1y, p1z + k1z, ir, ig, ib, ia1, nx, ny, nz);
            emitVertex(vc, mat, p0x + k0x, p0y + k0y, p0z + k0z, ir, ig, ib, ia0, nx, ny, nz);
            emitVertex(vc, mat, p0x - k0x, p0y - k0y, p0z - k0z, ir, ig, ib, ia0, nx, ny, nz);
        }
    }

    /**
     * Three diamonds in the XY, ZY and XZ planes through the centre, each bright at the middle and
     * transparent at its tips.
     */
    public static void drawSoftBokehStar(VertexConsumer vc,
                                            Matrix4f mat,
                                            float nx, float ny, float nz,
                                            Vec3 center,
                                            double radius,
                                            float r, float g, float b, float a) {
        // Alpha is cut to 92 percent of the input before the visibility test, and the tips reach
        // 1.35 times the radius: radius 1 puts them at plus and minus 1.35 on each axis.
        int ia = toByte(a * 0.92f);
        if (ia <= 1 || radius <= 0.01) return;
        float cx = (float) center.x;
        float cy = (float) center.y;
        float cz = (float) center.z;
        float rad = (float) (radius * 1.35);
        int ir = toByte(r), ig = toByte(g), ib = toByte(b);

        // The diamonds use fixed world-axis directions, not the matrix or any caller-supplied
        // orientation.
        emitBokehDiamond(vc, mat, nx, ny, nz, cx, cy, cz,  rad,  0,    0,    0,  rad,    0, ir, ig, ib, ia);
        emitBokehDiamond(vc, mat, nx, ny, nz, cx, cy, cz,    0,  0,  rad,    0,  rad,    0, ir, ig, ib, ia);
        emitBokehDiamond(vc, mat, nx, ny, nz, cx, cy, cz,  rad,  0,    0,    0,    0,  rad, ir, ig, ib, ia);
    }

    /**
     * Splits one diamond into four triangles, each from the centre to two neighbouring tips.
     */
    private static void emitBokehDiamond(VertexConsumer vc,
                                          Matrix4f mat,
                                          float nx, float ny, float nz,
                                          float cx, float cy, float cz,
                                          float ux, float uy, float uz,
                                          float vx, float vy, float vz,
                                          int r, int g, int b, int a) {
        float px0 = cx + ux, py0 = cy + uy, pz0 = cz + uz;
        float px1 = cx + vx, py1 = cy + vy, pz1 = cz + vz;
        float px2 = cx - ux, py2 = cy - uy, pz2 = cz - uz;
        float px3 = cx - vx, py3 = cy - vy, pz3 = cz - vz;

        emitBokehQuadrant(vc, mat, nx, ny, nz, cx, cy, cz, px0, py0, pz0, px1, py1, pz1, r, g, b, a);
        emitBokehQuadrant(vc, mat, nx, ny, nz, cx, cy, cz, px1, py1, pz1, px2, py2, pz2, r, g, b, a);
        emitBokehQuadrant(vc, mat, nx, ny, nz, cx, cy, cz, px2, py2, pz2, px3, py3, pz3, r, g, b, a);
        emitBokehQuadrant(vc, mat, nx, ny, nz, cx, cy, cz, px3, py3, pz3, px0, py0, pz0, r, g, b, a);
    }

    /**
     * Writes a triangle as a quad that repeats the centre vertex, in both windings; the centre
     * keeps the alpha and the tips get 0.
     */
    private static void emitBokehQuadrant(VertexConsumer vc,
                                           Matrix4f mat,
                                           float nx, float ny, float nz,
                                           float cx, float cy, float cz,
                                           float ax, float ay, float az,
                                           float bx, float by, float bz,
                                           int r, int g, int b, int a) {
        emitVertex(vc, mat, cx, cy, cz, r, g, b, a, nx, ny, nz);
        emitVertex(vc, mat, ax, ay, az, r, g, b, 0, nx, ny, nz);
        emitVertex(vc, mat, bx, by, bz, r, g, b, 0, nx, ny, nz);
        emitVertex(vc, mat, cx, cy, cz, r, g, b, a, nx, ny, nz);

        emitVertex(vc, mat, cx, cy, cz, r, g, b, a, nx, ny, nz);
        emitVertex(vc, mat, bx, by, bz, r, g, b, 0, nx, ny, nz);
        emitVertex(vc, mat, ax, ay, az, r, g, b, 0, nx, ny, nz);
        emitVertex(vc, mat, cx, cy, cz, r, g, b, a, nx, ny, nz);
    }

    /**
     * Node buffers for the arc and its forks, shared by every call: the main arc fills up to n
     * plus 1 entries and each fork overwrites the start of them.
     */
    private static final int MAX_ARC_NODES = 32;
    private static final float[] ARC_PX = new float[MAX_ARC_NODES];
    private static final float[] ARC_PY = new float[MAX_ARC_NODES];
    private static final float[] ARC_PZ = new float[MAX_ARC_NODES];
    private static final float[] ARC_W = new float[MAX_ARC_NODES];
    private static final float[] ARC_A = new float[MAX_ARC_NODES];

    /**
     * Jagged bolt from start to end with a tapering width, plus up to two side forks on longer
     * arcs. The same seed always gives the same shape.
     */
    public static void drawRefinedLightningArc(VertexConsumer vc,
                                               Matrix4f mat,
                                               float nx, float ny, float nz,
                                               Vec3 start,
                                               Vec3 end,
                                               double jitter,
                                               int segments,
                                               double seed,
                                               double baseHalfWidth,
                                               boolean hotCore,
                                               float r, float g, float b, float a) {
        // Skips for near-zero alpha or a base half width of 0.002 or less.
        if (a <= 0.005f || baseHalfWidth <= 0.002) return;

        double ax = end.x - start.x;
        double ay = end.y - start.y;
        double az = end.z - start.z;
        double lenSq = ax * ax + ay * ay + az * az;
        if (lenSq < 1.0e-4) return;
        double len = Math.sqrt(lenSq);
        double dx = ax / len;
        double dy = ay / len;
        double dz = az / len;

        double ux;
        double uy;
        double uz;
        // Perpendicular basis as in drawSmoothCapsule; jitter and width offsets are taken in the u
        // and v directions across the arc.
        if (Math.abs(dy) < 0.94) {
            ux = -dz; uy = 0.0; uz = dx;
        } else {
            ux = 0.0; uy = dz; uz = -dy;
        }
        double uInv = 1.0 / Math.sqrt(ux * ux + uy * uy + uz * uz);
        ux *= uInv; uy *= uInv; uz *= uInv;
        double vx = dy * uz - dz * uy;
        double vy = dz * ux - dx * uz;
        double vz = dx * uy - dy * ux;

        // The node count is twice segments with a minimum of 10 and a maximum of 31, so indices 0
        // to n fit in the 32-entry buffers. segments 3 gives n 10; segments 20 gives 31.
        int n = Mth.clamp(Math.max(segments * 2, 10), 8, MAX_ARC_NODES - 1);
        float fux = (float) ux, fuy = (float) uy, fuz = (float) uz;
        float fvx = (float) vx, fvy = (float) vy, fvz = (float) vz;
        float fSeed = (float) seed;
        float fJit = (float) jitter;
        float fW = (float) baseHalfWidth;

        // Node positions lie on the straight line first; only interior nodes are then displaced.
        for (int i = 0; i <= n; i++) {
            float f = (float) i / (float) n;
            float px = (float) (start.x + ax * f);
            float py = (float) (start.y + ay * f);
            float pz = (float) (start.z + az * f);

            // Interior offset combines two seeded sine terms in u and two cosine terms in v,
            // weighted 0.68 and 0.32, times jitter and an envelope that is 0 at both ends and 1
            // midway.
            if (i > 0 && i < n) {
                float env = Mth.sin(f * Mth.PI);
                float ju = (Mth.sin(fSeed + i * 2.47f) * 0.68f
                        + Mth.sin(fSeed * 2.13f + i * 6.83f) * 0.32f) * fJit * env;
                float jv = (Mth.cos(fSeed * 1.37f + i * 3.29f) * 0.68f
                        + Mth.cos(fSeed * 2.71f + i * 7.91f) * 0.32f) * fJit * env;
                px += fux * ju + fvx * jv;
                py += fuy * ju + fvy * jv;
                pz += fuz * ju + fvz * jv;

                // Interior width follows the envelope to the power 0.68, with a seeded 80 to 100
                // percent wobble; endpoints get width and alpha 0, so the bolt tapers to points.
                ARC_W[i] = fW * (float) Math.pow(Math.max(0f, env), 0.68)
                        * (0.80f + 0.20f * Mth.cos(fSeed + i * 3.90f));
                ARC_A[i] = (float) Math.pow(Math.max(0f, env), 0.42);
            } else {
                ARC_W[i] = 0f;
                ARC_A[i] = 0f;
            }
            ARC_PX[i] = px;
            ARC_PY[i] = py;
            ARC_PZ[i] = pz;
        }

        // A hot core draws a wide feathered pass at 68 percent alpha, then a thin core at 34
        // percent width pushed 82 percent toward white; otherwise one solid pass at 82 percent
        // width.
        if (hotCore) {
            emitArcPolyline(vc, mat, nx, ny, nz, n,
                    fux, fuy, fuz, fvx, fvy, fvz, 1.35f,
                    toByte(r), toByte(g), toByte(b), a * 0.68f, true);
            emitArcPolyline(vc, mat, nx, ny, nz, n,
                    fux, fuy, fuz, fvx, fvy, fvz, 0.34f,
                    toByte(Mth.lerp(0.82f, r, 1f)),
                    toByte(Mth.lerp(0.82f, g, 1f)),
                    toByte(Mth.lerp(0.82f, b, 1f)),
                    Math.min(1f, a * 1.05f), false);
        } else {
            emitArcPolyline(vc, mat, nx, ny, nz, n,
                    fux, fuy, fuz, fvx, fvy, fvz, 0.82f,
                    toByte(r), toByte(g), toByte(b), a, false);
        }

        // The second fork's origin is read before the first fork overwrites the node buffers.
        boolean hasSecondFork = len > 14.0 && n >= 12;
        // The second fork starts 70 percent along the node list, with a minimum index of 3: n 20
        // gives node 14.
        int fork2Idx = Math.max(3, n * 7 / 10);
        float f2x0 = hasSecondFork ? ARC_PX[fork2Idx] : 0f;
        float f2y0 = hasSecondFork ? ARC_PY[fork2Idx] : 0f;
        float f2z0 = hasSecondFork ? ARC_PZ[fork2Idx] : 0f;

        // With n always at least 10, this fork depends only on the arc being longer than 4.5; it
        // starts 40 percent along, so n 10 gives node 4.
        if (len > 4.5 && n >= 10) {
            int forkIdx = Math.max(2, n * 4 / 10);
            float fx0 = ARC_PX[forkIdx];
            float fy0 = ARC_PY[forkIdx];
            float fz0 = ARC_PZ[forkIdx];
            float forkAng = fSeed * 1.7f;
            float sideU = Mth.cos(forkAng);
            float sideV = Mth.sin(forkAng);
            // Fork direction is 0.62 of the arc direction plus 0.78 of a side direction at a
            // seeded angle in the u and v plane, a vector of length close to 1.
            float fdx = (float) dx * 0.62f + (fux * sideU + fvx * sideV) * 0.78f;
            float fdy = (float) dy * 0.62f + (fuy * sideU + fvy * sideV) * 0.78f;
            float fdz = (float) dz * 0.62f + (fuz * sideU + fvz * sideV) * 0.78f;
            float forkLen = (float) (len * 0.26);
            int fn = 4;
            // The fork has four sections over 26 percent of the arc length; its interior nodes get
            // a small seeded sideways kick that is 0 at both ends.
            for (int i = 0; i <= fn; i++) {
                float ff = (float) i / (float) fn;
                float kick = (i > 0 && i < fn) ? Mth.sin(fSeed * 3.1f + i * 4.9f) * fJit * 0.34f * Mth.sin(ff * Mth.PI) : 0f;
                ARC_PX[i] = fx0 + fdx * (forkLen * ff) + fux * kick - fvx * (kick * 0.6f);
                ARC_PY[i] = fy0 + fdy * (forkLen * ff) + fuy * kick - fvy * (kick * 0.6f);
                ARC_PZ[i] = fz0 + fdz * (forkLen * ff) + fuz * kick - fvz * (kick * 0.6f);
                // Width and alpha fall linearly from the fork root to zero at its tip.
                ARC_W[i] = fW * 0.46f * (1f - ff);
                ARC_A[i] = (1f - ff) * 0.78f;
            }
            if (hotCore) {
                emitArcPolyline(vc, mat, nx, ny, nz, fn,
                        fux, fuy, fuz, fvx, fvy, fvz, 1.15f,
                        toByte(r), toByte(g), toByte(b), a * 0.54f, true);
                emitArcPolyline(vc, mat, nx, ny, nz, fn,
                        fux, fuy, fuz, fvx, fvy, fvz, 0.32f,
                        toByte(Mth.lerp(0.78f, r, 1f)),
                        toByte(Mth.lerp(0.78f, g, 1f)),
                        toByte(Mth.lerp(0.78f, b, 1f)),
                        a * 0.88f, false);
            } else {
                emitArcPolyline(vc, mat, nx, ny, nz, fn,
                        fux, fuy, fuz, fvx, fvy, fvz, 0.72f,
                        toByte(r), toByte(g), toByte(b), a * 0.82f, false);
            }
        }

        // Uses the origin saved before the first fork, with a different seeded angle, 18 percent
        // of the arc length and three sections.
        if (hasSecondFork) {
            float forkAng2 = fSeed * 2.3f + 2.55f;
            float sideU = Mth.cos(forkAng2);
            float sideV = Mth.sin(forkAng2);
            float fdx = (float) dx * 0.56f + (fux * sideU + fvx * sideV) * 0.82f;
            float fdy = (float) dy * 0.56f + (fuy * sideU + fvy * sideV) * 0.82f;
            float fdz = (float) dz * 0.56f + (fuz * sideU + fvz * sideV) * 0.82f;
            float forkLen = (float) (len * 0.18);
            int fn = 3;
            for (int i = 0; i <= fn; i++) {
                float ff = (float) i / (float) fn;
                float kick = (i > 0 && i < fn) ? Mth.cos(fSeed * 4.3f + i * 5.7f) * fJit * 0.28f * Mth.sin(ff * Mth.PI) : 0f;
                ARC_PX[i] = f2x0 + fdx * (forkLen * ff) + fux * kick + fvx * (kick * 0.55f);
                ARC_PY[i] = f2y0 + fdy * (forkLen * ff) + fuy * kick + fvy * (kick * 0.55f);
                ARC_PZ[i] = f2z0 + fdz * (forkLen * ff) + fuz * kick + fvz * (kick * 0.55f);
                ARC_W[i] = fW * 0.34f * (1f - ff);
                ARC_A[i] = (1f - ff) * 0.66f;
            }
            if (hotCore) {
                emitArcPolyline(vc, mat, nx, ny, nz, fn,
                        fux, fuy, fuz, fvx, fvy, fvz, 1.05f,
                        toByte(r), toByte(g), toByte(b), a * 0.44f, true);
                emitArcPolyline(vc, mat, nx, ny, nz, fn,
                        fux, fuy, fuz, fvx, fvy, fvz, 0.28f,
                        toByte(Mth.lerp(0.75f, r, 1f)),
                        toByte(Mth.lerp(0.75f, g, 1f)),
                        toByte(Mth.lerp(0.75f, b, 1f)),
                        a * 0.76f, false);
            } else {
                emitArcPolyline(vc, mat, nx, ny, nz, fn,
                        fux, fuy, fuz, fvx, fvy, fvz, 0.62f,
                        toByte(r), toByte(g), toByte(b), a * 0.72f, false);
            }
        }
    }

    /**
     * Draws the strip stored in the node buffers for nodeCount sections, in two crossed planes
     * offset along u and along v by the node width times widthScale.
     */
    private static void emitArcPolyline(VertexConsumer vc,
                                        Matrix4f mat,
                                        float nx, float ny, float nz,
                                        int nodeCount,
                                        float fux, float fuy, float fuz,
                                        float fvx, float fvy, float fvz,
                                        float widthScale,
                                        int ir, int ig, int ib,
                                        float baseA,
                                        boolean crossFeather) {
        for (int pl = 0; pl < 2; pl++) {
            float sx = (pl == 0 ? fux : fvx) * widthScale;
            float sy = (pl == 0 ? fuy : fvy) * widthScale;
            float sz = (pl == 0 ? fuz : fvz) * widthScale;
            // Reads node i and node i plus 1, so the buffers must hold nodeCount plus 1 filled
            // entries.
            for (int i = 0; i < nodeCount; i++) {
                int ia0 = toByte(baseA * ARC_A[i]);
                int ia1 = toByte(baseA * ARC_A[i + 1]);
                if (ia0 <= 1 && ia1 <= 1) continue;
                float w0 = ARC_W[i];
                float w1 = ARC_W[i + 1];
                float p0x = ARC_PX[i], p0y = ARC_PY[i], p0z = ARC_PZ[i];
                float p1x = ARC_PX[i + 1], p1y = ARC_PY[i + 1], p1z = ARC_PZ[i + 1];
                float o0x = sx * w0, o0y = sy * w0, o0z = sz * w0;
                float o1x = sx * w1, o1y = sy * w1, o1z = sz * w1;

                // Feathered mode splits each section into two half strips that run from an opaque
                // centre line to transparent edges, each in both windings: four quads per section
                // per plane.
                if (crossFeather) {
                    emitVertex(vc, mat, p0x - o0x, p0y - o0y, p0z - o0z, ir, ig, ib, 0, nx, ny, nz);
                    emitVertex(vc, mat, p0x,        p0y,        p0z,      ir, ig, ib, ia0, nx, ny, nz);
                    emitVertex(vc, mat, p1x,        p1y,        p1z,      ir, ig, ib, ia1, nx, ny, nz);
                    emitVertex(vc, mat, p1x - o1x,  p1y - o1y, p1z - o1z, ir, ig, ib, 0, nx, ny, nz);

                    emitVertex(vc, mat, p1x - o1x,  p1y - o1y, p1z - o1z, ir, ig, ib, 0, nx, ny, nz);
                    emitVertex(vc, mat, p1x,        p1y,        p1z,      ir, ig, ib, ia1, nx, ny, nz);
                    emitVertex(vc, mat, p0x,        p0y,        p0z,      ir, ig, ib, ia0, nx, ny, nz);
                    emitVertex(vc, mat, p0x - o0x, p0y - o0y, p0z - o0z, ir, ig, ib, 0, nx, ny, nz);

                    emitVertex(vc, mat, p0x,        p0y,        p0z,      ir, ig, ib, ia0, nx, ny, nz);
                    emitVertex(vc, mat, p0x + o0x, p0y + o0y, p0z + o0z, ir, ig, ib, 0, nx, ny, nz);
                    emitVertex(vc, mat, p1x + o1x, p1y + o1y, p1z + o1z, ir, ig, ib, 0, nx, ny, nz);
                    emitVertex(vc, mat, p1x,        p1y,        p1z,      ir, ig, ib, ia1, nx, ny, nz);

                    emitVertex(vc, mat, p1x,        p1y,        p1z,      ir, ig, ib, ia1, nx, ny, nz);
                    emitVertex(vc, mat, p1x + o1x, p1y + o1y, p1z + o1z, ir, ig, ib, 0, nx, ny, nz);
                    emitVertex(vc, mat, p0x + o0x, p0y + o0y, p0z + o0z, ir, ig, ib, 0, nx, ny, nz);
                    emitVertex(vc, mat, p0x,        p0y,        p0z,      ir, ig, ib, ia0, nx, ny, nz);
                } else {
                    // Solid mode uses one quad spanning both edges with each node's alpha, in both
                    // windings.
                    emitVertex(vc, mat, p0x - o0x, p0y - o0y, p0z - o0z, ir, ig, ib, ia0, nx, ny, nz);
                    emitVertex(vc, mat, p0x + o0x, p0y + o0y, p0z + o0z, ir, ig, ib, ia0, nx, ny, nz);
                    emitVertex(vc, mat, p1x + o1x, p1y + o1y, p1z + o1z, ir, ig, ib, ia1, nx, ny, nz);
                    emitVertex(vc, mat, p1x - o1x, p1y - o1y, p1z - o1z, ir, ig, ib, ia1, nx, ny, nz);

                    emitVertex(vc, mat, p1x - o1x, p1y - o1y, p1z - o1z, ir, ig, ib, ia1, nx, ny, nz);
                    emitVertex(vc, mat, p1x + o1x, p1y + o1y, p1z + o1z, ir, ig, ib, ia1, nx, ny, nz);
                    emitVertex(vc, mat, p0x + o0x, p0y + o0y, p0z + o0z, ir, ig, ib, ia0, nx, ny, nz);
                    emitVertex(vc, mat, p0x - o0x, p0y - o0y, p0z - o0z, ir, ig, ib, ia0, nx, ny, nz);
                }
            }
        }
    }
}
