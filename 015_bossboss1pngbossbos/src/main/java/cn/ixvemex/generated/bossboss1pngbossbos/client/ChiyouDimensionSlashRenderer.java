/*
 * Draws each ChiyouDimensionSlashEntity as a procedural mesh that depends on the camera, not as a
 * textured model. Each render call looks up or builds a DimensionSlashMesh for the entity and
 * packs the camera offset, axes and projection scale into a View. It then has the mesh emit four
 * passes in a fixed order, each into its own RenderType. emit connects the mesh's vertex callback
 * to Minecraft's VertexConsumer and flushes each layer at once, so the layers draw in the order
 * they are emitted.
 */
package cn.ixvemex.generated.bossboss1pngbossbos.client;

import cn.ixvemex.generated.bossboss1pngbossbos.entity.ChiyouDimensionSlashEntity;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

import org.joml.Matrix4f;

/** 按观察视角分四层发射次元斩网格。 */
public final class ChiyouDimensionSlashRenderer extends EntityRenderer<ChiyouDimensionSlashEntity> {
    /**
     * Returned only from m_5478_ to satisfy EntityRenderer; none of the Layers states set a
     * texture.
     */
    private static final ResourceLocation UNUSED =
            new ResourceLocation("boss_boss_1_png_boss_bos", "textures/item/chiyou_materials.png");
    /**
     * Holds one mesh per entity, seeded from the entity's UUID so the shape stays the same across
     * frames; the weak keys let an entry go once nothing else refers to the entity.
     */
    private final Map<ChiyouDimensionSlashEntity, DimensionSlashMesh> meshes = new WeakHashMap<>();

    public ChiyouDimensionSlashRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public ResourceLocation m_5478_(ChiyouDimensionSlashEntity entity) {
        return UNUSED;
    }

    @Override
    public void m_7392_(ChiyouDimensionSlashEntity entity, float yaw, float partialTick,
                       PoseStack pose, MultiBufferSource buffers, int lightIgnored) {
        // Variant 1 picks the violet palette, and every other value falls back to crimson.
        DimensionSlashMesh mesh = meshes.computeIfAbsent(entity, slash -> new DimensionSlashMesh(
                slash.m_20148_().getLeastSignificantBits(),
                slash.getVariant() == 1 ? DimensionSlashMesh.Palette.VIOLET : DimensionSlashMesh.Palette.CRIMSON));

        Camera camera = Minecraft.m_91087_().f_91063_.m_109153_();
        // Gives the camera position relative to the entity plus forward, right (left negated) and
        // up axes, so the mesh can orient its geometry toward the viewer in the entity's local
        // space.
        var relative = camera.m_90583_().m_82546_(entity.m_20182_());
        var forward = camera.m_253058_();
        var left = camera.m_252775_();
        var up = camera.m_253028_();
        Matrix4f projection = RenderSystem.getProjectionMatrix();
        // The last two values are reciprocals of the projection's x and y scale, with the divisor
        // floored at 0.01 so a degenerate matrix cannot divide by zero; for example, m11 = 1.73
        // gives about 0.578.
        DimensionSlashMesh.View view = new DimensionSlashMesh.View(
                new DimensionSlashMesh.V(relative.f_82479_, relative.f_82480_, relative.f_82481_),
                new DimensionSlashMesh.V(forward.x(), forward.y(), forward.z()),
                new DimensionSlashMesh.V(-left.x(), -left.y(), -left.z()),
                new DimensionSlashMesh.V(up.x(), up.y(), up.z()),
                1.0 / Math.max(0.01, Math.abs(projection.m00())),
                1.0 / Math.max(0.01, Math.abs(projection.m11())));

        double age = entity.effectAge(partialTick);
        // Order matters: emit flushes each pass before the next begins, so VEIL draws first and
        // LIGHT draws last, over the others.
        emit(mesh, age, view, DimensionSlashMesh.Pass.VEIL, Layers.VEIL, pose, buffers);
        emit(mesh, age, view, DimensionSlashMesh.Pass.GLASS, Layers.GLASS, pose, buffers);
        emit(mesh, age, view, DimensionSlashMesh.Pass.SLASH, Layers.SLASH, pose, buffers);
        emit(mesh, age, view, DimensionSlashMesh.Pass.LIGHT, Layers.LIGHT, pose, buffers);
        super.m_7392_(entity, yaw, partialTick, pose, buffers, lightIgnored);
    }

    private static void emit(DimensionSlashMesh mesh, double age, DimensionSlashMesh.View view,
                             DimensionSlashMesh.Pass pass, RenderType type,
                             PoseStack pose, MultiBufferSource buffers) {
        // Each mesh vertex is transformed by the current pose matrix and written with its color,
        // and the entity light value is never used. With a plain MultiBufferSource that is not a
        // BufferSource, no flush happens, and ordering is left to that source.
        VertexConsumer vertices = buffers.m_6299_(type);
        var matrix = pose.m_85850_().m_252922_();
        mesh.emit(age, view, pass, (x, y, z, r, g, b, a) ->
                vertices.m_252986_(matrix, (float) x, (float) y, (float) z)
                        .m_85950_(r, g, b, a).m_5752_());
        // 每个分层发射后立即结束对应的 batch。
        if (buffers instanceof MultiBufferSource.BufferSource source) source.m_109912_(type);
    }

    /** 次元斩各分层的渲染类型。 */
    private static final class Layers extends RenderType {
        /**
         * Never called: Layers subclasses RenderType only to reach its protected factory and
         * shared state fields for the static types below.
         */
        private Layers() {
            super("dimension_unused", DefaultVertexFormat.f_85815_, VertexFormat.Mode.QUADS,
                    256, false, false, () -> {}, () -> {});
        }

        /**
         * VEIL and GLASS set the sort-on-upload flag to true, unlike SLASH and LIGHT, and GLASS
         * reserves twice VEIL's buffer size.
         */
        static final RenderType VEIL = m_173215_("chiyou_dimension_veil", DefaultVertexFormat.f_85815_,
                VertexFormat.Mode.QUADS, 32768, false, true,
                RenderType.CompositeState.m_110628_().m_173292_(f_173104_)
                        .m_110685_(f_110139_).m_110661_(f_110110_)
                        .m_110663_(f_110113_).m_110687_(f_110115_).m_110691_(false));

        static final RenderType GLASS = m_173215_("chiyou_dimension_glass", DefaultVertexFormat.f_85815_,
                VertexFormat.Mode.QUADS, 65536, false, true,
                RenderType.CompositeState.m_110628_().m_173292_(f_173104_)
                        .m_110685_(f_110139_).m_110661_(f_110110_)
                        .m_110663_(f_110113_).m_110687_(f_110115_).m_110691_(false));

        static final RenderType SLASH = m_173215_("chiyou_dimension_slash", DefaultVertexFormat.f_85815_,
                VertexFormat.Mode.QUADS, 32768, false, false,
                RenderType.CompositeState.m_110628_().m_173292_(f_173104_)
                        .m_110685_(f_110139_).m_110661_(f_110110_)
                        .m_110663_(f_110113_).m_110687_(f_110115_).m_110691_(false));

        /**
         * LIGHT uses f_110136_ where the other three use f_110139_, and it reserves the largest
         * buffer, 524288.
         */
        static final RenderType LIGHT = m_173215_("chiyou_dimension_light", DefaultVertexFormat.f_85815_,
                VertexFormat.Mode.QUADS, 524288, false, false,
                RenderType.CompositeState.m_110628_().m_173292_(f_173104_)
                        .m_110685_(f_110136_).m_110661_(f_110110_)
                        .m_110663_(f_110113_).m_110687_(f_110115_).m_110691_(false));
    }
}
