/*
 * Compiles five custom core shaders when the client fires RegisterShadersEvent and hands each
 * finished instance to a callback that stores it in a volatile field. Code that renders gets them
 * through the accessors and must handle null, which occurs before loading, after a failed load, or
 * for every shader when OptiFine is detected. Two entity shaders use NEW_ENTITY; three full-screen
 * post shaders use POSITION_TEX and are usable together only when isPostPipelineReady is true.
 * Loading the energy shader also clears AnimeEnergyMaterial's cache.
 */
package cn.ixvemex.generated.mod47ef859b.client.vfx.shader;

import cn.ixvemex.generated.mod47ef859b.client.ShaderCompatRenderTypes;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.logging.LogUtils;

import java.util.function.Consumer;

import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterShadersEvent;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;

/**
 * 动漫特效自研 Core 着色器的注册入口。
 *
 * <p>{@link RegisterShadersEvent} 中把自研的 {@code .vsh / .fsh} 编译成 {@link ShaderInstance}，
 * 并通过回调把实例交给本类托管；运行时通过各 accessor 借出，未加载时返回 null。
 *
 * <p>vertex format：能量核心用 {@code NEW_ENTITY}，屏幕后处理用 {@code POSITION_TEX}。
 */
@EventBusSubscriber(modid = "mod_47ef859b", value = Dist.CLIENT)
public final class AnimeShaderRegistry {

    private static final Logger LOGGER = LogUtils.getLogger();

    /** 能量几何体 ShaderProgram id（{@code NEW_ENTITY} format）。 */
    public static final ResourceLocation ID_ANIME_ENERGY =
        ResourceLocation.fromNamespaceAndPath("mod_47ef859b", "fate_anime_energy");

    /** 贴地焦痕 ShaderProgram id。 */
    public static final ResourceLocation ID_SCORCH_DECAL =
        ResourceLocation.fromNamespaceAndPath("mod_47ef859b", "fate_scorch_decal");

    // ---------- 后处理 Core ShaderProgram（fullscreen quad，POSITION_TEX） ----------

    /** 后处理：bloom 亮部提取。 */
    public static final ResourceLocation ID_POST_BLOOM_EXTRACT =
        ResourceLocation.fromNamespaceAndPath("mod_47ef859b", "fate_post_bloom_extract");

    /** 后处理：模糊。 */
    public static final ResourceLocation ID_POST_BLUR =
        ResourceLocation.fromNamespaceAndPath("mod_47ef859b", "fate_post_blur");

    /** 后处理：场景与 bloom 合成。 */
    public static final ResourceLocation ID_POST_COMPOSITE =
        ResourceLocation.fromNamespaceAndPath("mod_47ef859b", "fate_post_composite");

    /**
     * Written only by the load callbacks and read through the accessors; volatile so a newly
     * loaded instance is visible to any reading thread.
     */
    @Nullable private static volatile ShaderInstance animeEnergyShader;
    @Nullable private static volatile ShaderInstance scorchDecalShader;
    @Nullable private static volatile ShaderInstance postBloomExtractShader;
    @Nullable private static volatile ShaderInstance postBlurShader;
    @Nullable private static volatile ShaderInstance postCompositeShader;

    private AnimeShaderRegistry() {
    }

    /**
     * 资源管理器此时可用，可以安全 {@code new ShaderInstance(...)}。
     *
     * <p><b>OptiFine 兼容</b>：只要检测到 OF 在场，整段直接 return —— 不注册任何自研 ShaderInstance；
     * 统一回退到 OF 兼容管线（见 {@link ShaderCompatRenderTypes}）。
     * 没 OF 时逐个注册；某个失败 → 关联 accessor 返回 null。
     */
    @SubscribeEvent
    public static void onRegisterShaders(RegisterShadersEvent event) {
        // The early return leaves every field untouched, so on a first load every accessor returns
        // null and isPostPipelineReady is false.
        if (ShaderCompatRenderTypes.isOptiFineInstalled()) {
            // 检测到 OptiFine → 跳过全部自研着色器。
            LOGGER.info("[FateVFX] Detected OptiFine; skipping custom Core shaders and using native compat pipeline.");
            return;
        }
        registerSafe(event, ID_ANIME_ENERGY, DefaultVertexFormat.NEW_ENTITY,
            (ShaderInstance s) -> {
                // The field is set before the cache is cleared, so anything rebuilding after the
                // clear reads the new instance.
                animeEnergyShader = s;
                AnimeEnergyMaterial.invalidateCache();
            });
        // The decal shader uses the same NEW_ENTITY format as the energy shader.
        registerSafe(event, ID_SCORCH_DECAL, DefaultVertexFormat.NEW_ENTITY, s -> scorchDecalShader = s);

        // 后处理 post 专用 core shader（fullscreen quad，POSITION_TEX）。坏/缺失时对应 accessor 返回 null。
        registerSafe(event, ID_POST_BLOOM_EXTRACT, DefaultVertexFormat.POSITION_TEX, s -> postBloomExtractShader = s);
        // Each post shader is registered separately, so one failure does not stop the others; the
        // readiness check handles a partial set.
        registerSafe(event, ID_POST_BLUR, DefaultVertexFormat.POSITION_TEX, s -> postBlurShader = s);
        registerSafe(event, ID_POST_COMPOSITE, DefaultVertexFormat.POSITION_TEX, s -> postCompositeShader = s);
    }

    /** 单个 ShaderProgram 的非致命注册封装：缺失/损坏只记警告，调用方后续按 null 回退即可。 */
    private static void registerSafe(RegisterShadersEvent event, ResourceLocation id, VertexFormat format, Consumer<ShaderInstance> onLoad) {
        try {
            // ShaderInstance is created here, so errors from missing or broken shader files are
            // thrown inside the try. On failure onLoad is never called and that field is not
            // updated.
            event.registerShader(new ShaderInstance(event.getResourceProvider(), id, format), onLoad);
        } catch (Throwable t) {
            // Catching Throwable stops any error from escaping the event handler, so the
            // registrations after this one still run.
            LOGGER.warn("[FateVFX] Failed to register shader {}; falling back gracefully.", id, t);
        }
    }

    /**
     * Each accessor returns the current field as it is, with no loading or fallback of its own.
     */
    @Nullable public static ShaderInstance animeEnergy() { return animeEnergyShader; }
    @Nullable public static ShaderInstance scorchDecal() { return scorchDecalShader; }
    @Nullable public static ShaderInstance postBloomExtract() { return postBloomExtractShader; }
    @Nullable public static ShaderInstance postBlur() { return postBlurShader; }
    @Nullable public static ShaderInstance postComposite() { return postCompositeShader; }

    /** 后处理 core program 是否全部可用（任一缺失 → false）。 */
    public static boolean isPostPipelineReady() {
        // The post pipeline needs extract, blur and composite together; if any one is null, the
        // result is false and callers fall back.
        return postBloomExtractShader != null && postBlurShader != null && postCompositeShader != null;
    }
}
