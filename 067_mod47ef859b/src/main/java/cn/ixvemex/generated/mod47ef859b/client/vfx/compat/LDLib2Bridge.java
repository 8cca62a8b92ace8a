package cn.ixvemex.generated.mod47ef859b.client.vfx.compat;

import com.lowdragmc.lowdraglib2.client.shader.HDRTarget;
import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.logging.LogUtils;

import net.neoforged.fml.ModList;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL30;
import org.slf4j.Logger;

/**
 * LDLib2 HDR 帧缓冲 bridge。当 LDLib2 存在时，创建 {@code GL_RGBA16F} 内部格式的 FBO，
 * 使颜色值在写入时不被压到 [0,1]。
 *
 * <p>与 {@link Photon2Bridge} 一样，LDLib2 的类只在内部 holder class {@link Impl} 中引用，
 * 因此仅在确认 LDLib2 已加载后才会被解析。
 */
public final class LDLib2Bridge {
    private static final Logger LOGGER = LogUtils.getLogger();

    private static volatile Boolean installedCache;
    /**
     * Once set, this is never cleared, so a single failed HDR allocation makes every later call
     * use the standard target until restart.
     */
    private static volatile boolean hdrFailed;

    private LDLib2Bridge() {
    }

    public static boolean isAvailable() {
        Boolean cached = installedCache;
        if (cached != null) {
            return cached;
        }
        boolean loaded = ModList.get().isLoaded("ldlib2");
        installedCache = loaded;
        return loaded;
    }

    /**
     * 创建颜色目标，优先 HDR FBO（LDLib2 {@link Impl}），否则降级到标准 {@link TextureTarget}。
     * 调用方负责在不需要时 destroy。
     *
     * @param width  framebuffer 宽度 px（至少为 1）
     * @param height framebuffer 高度 px（至少为 1）
     * @param preferHdr 为 true 且 LDLib2 已加载、此前 HDR 分配未失败时得到 HDR 目标
     * @return 就绪的颜色目标；HDR 分配失败时不抛，降级为标准目标
     */
    public static RenderTarget createColorTarget(int width, int height, boolean preferHdr) {
        // Clamping keeps zero or negative sizes from reaching the FBO allocation; for example,
        // 0x720 becomes 1x720.
        int w = Math.max(1, width);
        int h = Math.max(1, height);
        // Impl is only touched when LDLib2 is loaded, so LDLib2 classes stay unresolved otherwise.
        if (preferHdr && isAvailable() && !hdrFailed) {
            try {
                return Impl.createHdr(w, h);
            } catch (Throwable t) {
                // 标记失败后不再重试，避免每次调用反复抛出。
                hdrFailed = true;
                LOGGER.warn("[FateVFX] LDLib2 HDRTarget allocation failed; using standard TextureTarget.", t);
            }
        }
        // Same cleared, transparent, linearly filtered colour target as the HDR path, so callers
        // can treat both kinds the same way.
        TextureTarget target = new TextureTarget(w, h, false, true);
        target.setClearColor(0f, 0f, 0f, 0f);
        target.setFilterMode(GL11.GL_LINEAR);
        return target;
    }

    /** LDLib2 {@code HDRTarget} 隔离调用，使其类只在首次调用时解析。 */
    private static final class Impl {
        /** 用 {@code GL_RGBA16F} 内部格式分配 HDR FBO。 */
        static RenderTarget createHdr(int w, int h) {
            HDRTarget hdr = new HDRTarget(w, h, GL30.GL_RGBA16F, false);
            hdr.setClearColor(0f, 0f, 0f, 0f);
            hdr.setFilterMode(GL11.GL_LINEAR, true);
            return hdr;
        }
    }
}
