package cn.ixvemex.generated.mod47ef859b.client.vfx.compat;

import com.lowdragmc.kilagraph.rendertype.RenderTypeGraph;
import com.lowdragmc.kilagraph.rendertype.runtime.RenderTypeFactory;
import com.lowdragmc.kilagraph.rendertype.runtime.RenderTypeGraphMaterial;
import com.mojang.logging.LogUtils;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.fml.ModList;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector4f;
import org.slf4j.Logger;

/**
 * 可选的 KilaGraph 集成：把编译后的 {@link RenderTypeGraphMaterial} 包装成一个可复用句柄，
 * 提供渲染类型与 uniform/纹理 setter。
 *
 * <p>KilaGraph 的每个触点都通过惰性 inner class 调用（{@link Impl}），仅当 KilaGraph 与 LDLib2
 * 均已加载时才触发；否则 {@link #compile(Object)} 短路为 {@code null}，由调用方自行回退。
 */
public final class KilaGraphBridge {
    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Boxed so that null means the mod list has not been checked yet; once set, the answer never
     * changes for the rest of the run.
     */
    private static volatile Boolean installedCache;

    private KilaGraphBridge() {
    }

    /** 当 KilaGraph 与 LDLib2 均已加载时返回 true；结果会被缓存。 */
    public static boolean isAvailable() {
        // Read the volatile field once into a local so the null check and the return use the same
        // value. Two threads racing here just compute the same answer twice.
        Boolean cached = installedCache;
        if (cached != null) {
            return cached;
        }
        boolean loaded = ModList.get().isLoaded("kilagraph") && ModList.get().isLoaded("ldlib2");
        installedCache = loaded;
        return loaded;
    }

    /**
     * 从 {@code RenderTypeGraph}（以不透明的 {@code Object} 传入）创建材质句柄。
     *
     * <p>返回 null 若：KilaGraph 不可用、参数为 null 或不是 {@code RenderTypeGraph}，
     * 或 {@code RenderTypeFactory.createMaterial} 返回 null/抛出异常。
     */
    @Nullable
    public static MaterialHandle compile(Object renderTypeGraph) {
        // This guard has to come before the Impl reference, so that with KilaGraph absent the
        // KilaGraph classes are never resolved.
        if (!isAvailable() || renderTypeGraph == null) {
            return null;
        }
        try {
            return Impl.compile(renderTypeGraph);
        } catch (Throwable t) {
            LOGGER.warn("[FateVFX] Failed to compile KilaGraph material", t);
            return null;
        }
    }

    /** 编译后的节点材质，持有 {@link RenderType} + typed uniform setter。 */
    public interface MaterialHandle extends AutoCloseable {
        /** 材质对应的 Minecraft render type。 */
        RenderType renderType();

        /** 设置 float uniform；在 {@link #applyUniforms()} 时推入 shader。 */
        void setFloat(String uniformName, float value);

        /** 设置 vec4 uniform。 */
        void setVec4(String uniformName, float x, float y, float z, float w);

        /** 为指定 sampler 设置纹理。 */
        void setTexture(String samplerName, ResourceLocation texture);

        /** 把待定的 uniform 变更同步进编译后的 shader。 */
        void applyUniforms();

        @Override
        void close();
    }

    // ---- inner class 隔离，使 KilaGraph 类的解析只在 compile() 实际触发时发生 ----

    private static final class Impl {
        @Nullable
        static MaterialHandle compile(Object obj) {
            // Any non-graph object yields null rather than throwing, which lets callers pass
            // whatever they hold without a cast.
            if (!(obj instanceof RenderTypeGraph graph)) {
                return null;
            }
            RenderTypeGraphMaterial mat = RenderTypeFactory.createMaterial(graph);
            if (mat == null) {
                return null;
            }
            return new MaterialHandle() {
                // One vector is reused for every setVec4 call on this handle, so nothing is
                // allocated per frame. This relies on setUniform not holding on to the instance,
                // and it makes concurrent calls on one handle unsafe.
                private final Vector4f scratchVec4 = new Vector4f();

                @Override
                public RenderType renderType() {
                    return mat.renderType();
                }

                @Override
                public void setFloat(String uniformName, float value) {
                    mat.setUniform(uniformName, value);
                }

                @Override
                public void setVec4(String uniformName, float x, float y, float z, float w) {
                    mat.setUniform(uniformName, scratchVec4.set(x, y, z, w));
                }

                @Override
                public void setTexture(String samplerName, ResourceLocation texture) {
                    mat.setTexture(samplerName, texture);
                }

                @Override
                public void applyUniforms() {
                    mat.applyUniforms();
                }

                @Override
                public void close() {
                    // Closing only forwards to the material. Any later use of the handle goes
                    // straight to the closed material.
                    mat.close();
                }
            };
        }
    }
}
