/*
 * Loads each cloud texture listed in the storm config, plus those of the default type spec, as a
 * BakedAlphaTexture under the thundercloud namespace. It caches one texture object per path and
 * hands out cached layer and eye render types per path. reloadAll clears all three caches and
 * loads eagerly, while get loads lazily on a cache miss through the same ensure path. Each loaded
 * texture gets blur-mipmap and, where the driver reports support, anisotropic filtering.
 */
package cn.ixvemex.generated.thundercloud.client;

import cn.ixvemex.generated.thundercloud.config.CloudTypeSpec;
import cn.ixvemex.generated.thundercloud.config.StormConfigManager;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.AbstractTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;

import org.lwjgl.opengl.GL11;
import org.slf4j.Logger;

public final class CloudTextures {
    private static final Logger LOGGER = LogUtils.getLogger();

    // GL_EXT_texture_filter_anisotropic 的枚举值，用裸常量手动开启各向异性过滤。
    private static final int GL_TEXTURE_MAX_ANISOTROPY_EXT = 0x84FE;
    private static final int GL_MAX_TEXTURE_MAX_ANISOTROPY_EXT = 0x84FF;
    private static final float WANTED_ANISOTROPY = 8.0f;

    /**
     * 云材质相对 textures/ 的路径，解析到 thundercloud 命名空间。
     */
    public static ResourceLocation resolve(String texturePath) {
        // Example: "cloud/cloud_core_a.png" resolves to
        // thundercloud:textures/cloud/cloud_core_a.png.
        return ResourceLocation.fromNamespaceAndPath("thundercloud", "textures/" + texturePath);
    }

    private static final CloudTypeSpec DEFAULT_SPEC = new CloudTypeSpec();
    private static final Map<String, AbstractTexture> TEXTURES = new HashMap<>();
    private static final Map<String, RenderType> LAYER_TYPES = new HashMap<>();
    private static final Map<String, RenderType> EYE_TYPES = new HashMap<>();

    private CloudTextures() {}

    /**
     * 资源重载时调用：清空缓存，每个云贴图用 {@link BakedAlphaTexture} 手动加载并注册，
     * 再经 {@link #applySoftFilter(AbstractTexture)} 开启 mipmap 与 anisotropic 过滤。
     */
    public static void reloadAll(ResourceManager resourceManager) {
        TEXTURES.clear();
        LAYER_TYPES.clear();
        EYE_TYPES.clear();
        // Null specs are skipped, and a path shared by several specs loads only once because of
        // the cache in ensure.
        for (CloudTypeSpec spec : StormConfigManager.get().types.values()) {
            if (spec == null) continue;
            for (String path : spec.textures) ensure(path, resourceManager);
            if (spec.eye != null && spec.eye.texture != null) ensure(spec.eye.texture, resourceManager);
        }
        // The default spec's textures are always loaded, even when the config lists none.
        for (String path : DEFAULT_SPEC.textures) ensure(path, resourceManager);
        if (DEFAULT_SPEC.eye != null && DEFAULT_SPEC.eye.texture != null) ensure(DEFAULT_SPEC.eye.texture, resourceManager);
    }

    public static AbstractTexture get(String texturePath) {
        return ensure(texturePath, Minecraft.m_91087_().m_91098_());
    }

    public static RenderType layerType(String texturePath) {
        // Render types are cached apart from the textures, and reloadAll empties both of these
        // maps.
        return LAYER_TYPES.computeIfAbsent(texturePath, p -> StormRenderTypes.layer(resolve(p), false));
    }

    public static RenderType eyeType(String texturePath) {
        return EYE_TYPES.computeIfAbsent(texturePath, p -> StormRenderTypes.layer(resolve(p), true));
    }

    private static AbstractTexture ensure(String texturePath, ResourceManager rm) {
        AbstractTexture tex = TEXTURES.get(texturePath);
        if (tex == null) {
            ResourceLocation loc = resolve(texturePath);
            BakedAlphaTexture baked = new BakedAlphaTexture(loc);
            // A load failure is only logged; the texture is still passed on, filtered and cached,
            // so the path is not retried until reloadAll clears the cache.
            try { baked.m_6704_(rm); } catch (IOException e) { LOGGER.warn("[ThunderCloudCore] 云贴图加载失败: {}", texturePath); }
            Minecraft.m_91087_().m_91097_().m_118495_(loc, baked);
            applySoftFilter(baked);
            tex = baked;
            TEXTURES.put(texturePath, tex);
        }
        return tex;
    }

    private static void applySoftFilter(AbstractTexture tex) {
        // Blur-mipmap is set before the GL calls, so it still applies if the anisotropy step
        // throws.
        tex.setBlurMipmap(true, false);
        try {
            int id = tex.m_117963_();
            if (id == -1) return;
            GlStateManager._bindTexture(id);
            float max = GL11.glGetFloat(GL_MAX_TEXTURE_MAX_ANISOTROPY_EXT);
            // Example: a driver maximum of 16 gives 8; a maximum of 0 or 1 gives 1, and the
            // parameter is then left unset.
            float want = Math.min(WANTED_ANISOTROPY, Math.max(1.0f, max));
            if (want > 1.0f) GL11.glTexParameterf(GL11.GL_TEXTURE_2D, GL_TEXTURE_MAX_ANISOTROPY_EXT, want);
        } catch (Throwable ignored) { /* 不支持 anisotropic 的环境静默忽略 */ }
    }

}
