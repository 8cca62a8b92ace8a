/*
 * Declares two render pipelines for drawing selection outlines as position-color quads: GHOST
 * stays visible through blocks and SOLID is hidden by them. Both blend translucently and skip face
 * culling. Callers pick one by field and feed it quads.
 */
package cn.ixvemex.generated.mod654b0a3c.client;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.client.renderer.RenderType;

/**
 * 框选外轮廓专用管线，均为 {@code POSITION_COLOR} 四边形、半透明、不剔除。
 *
 * <p>继承 {@link RenderType} 只为访问 {@code protected} 的 create 工厂方法，本类不可实例化。
 */
final class OutlineRenderTypes extends RenderType {

    /** 无深度测试、只写颜色：穿透方块始终可见。 */
    static final RenderType GHOST = RenderType.create(
            "bcdng_outline_ghost",
            DefaultVertexFormat.POSITION_COLOR,
            VertexFormat.Mode.QUADS,
            131072,
            false, false,
            CompositeState.builder()
                    .setShaderState(POSITION_COLOR_SHADER)
                    .setTransparencyState(TRANSLUCENT_TRANSPARENCY)
                    .setDepthTestState(NO_DEPTH_TEST)
                    .setCullState(NO_CULL)
                    .setWriteMaskState(COLOR_WRITE)
                    .createCompositeState(false));

    /** LEQUAL 深度测试并写入深度：会被方块遮挡。 */
    static final RenderType SOLID = RenderType.create(
            "bcdng_outline_solid",
            DefaultVertexFormat.POSITION_COLOR,
            VertexFormat.Mode.QUADS,
            131072,
            false, false,
            CompositeState.builder()
                    .setShaderState(POSITION_COLOR_SHADER)
                    .setTransparencyState(TRANSLUCENT_TRANSPARENCY)
                    .setDepthTestState(LEQUAL_DEPTH_TEST)
                    .setCullState(NO_CULL)
                    .setWriteMaskState(COLOR_DEPTH_WRITE)
                    .createCompositeState(false));

    /**
     * Never completes: Java requires the super constructor call, and the throw keeps any instance
     * from being created.
     */
    private OutlineRenderTypes() {
        // The zero buffer size and the empty setup and clear actions are never used, because the
        // constructor always throws right after.
        super("bcdng_outline_types_holder", DefaultVertexFormat.POSITION_COLOR,
                VertexFormat.Mode.TRIANGLES, 0, false, false, () -> {}, () -> {});
        throw new AssertionError();
    }
}
