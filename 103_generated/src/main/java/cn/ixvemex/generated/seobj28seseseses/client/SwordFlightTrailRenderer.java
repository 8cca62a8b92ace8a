/*
 * Draws a SwordFlightTrail as two ribbons that face the camera, a wide faint one and a narrow
 * bright one, using a single custom quad render type. The class extends RenderType so it can build
 * that type from the protected state constants and factory it inherits. draw only queues vertices
 * into the GLOW buffer; finish must be called afterwards to flush them.
 */
package cn.ixvemex.generated.seobj28seseseses.client;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.phys.Vec3;

final class SwordFlightTrailRenderer extends RenderType {
    private SwordFlightTrailRenderer() {
        super("slashblade_casket_flight_trail", DefaultVertexFormat.f_85815_,
                VertexFormat.Mode.QUADS, 4096, false, false, () -> {}, () -> {});
    }

    /**
     * Both ribbons of every trail go into this one type, so a single finish call flushes all
     * trails drawn in a pass.
     */
    private static final RenderType GLOW = m_173215_(
            "slashblade_casket_flight_trail", DefaultVertexFormat.f_85815_,
            VertexFormat.Mode.QUADS, 4096, false, false,
            RenderType.CompositeState.m_110628_()
                    .m_173292_(SwordFlightTrailRenderer.f_173091_)
                    .m_110685_(SwordFlightTrailRenderer.f_110136_)
                    .m_110661_(SwordFlightTrailRenderer.f_110110_)
                    .m_110663_(SwordFlightTrailRenderer.f_110113_)
                    .m_110687_(SwordFlightTrailRenderer.f_110115_)
                    .m_110691_(false));

    static void draw(SwordFlightTrail trail, double time, Vec3 camera, PoseStack pose,
                     MultiBufferSource.BufferSource buffers) {
        // Trails with fewer than two samples return before any buffer is requested.
        if (trail.size() < 2) return;
        VertexConsumer vertices = buffers.m_6299_(GLOW);
        trail.segments(time, (start, end, startFade, endFade) -> {
            Vec3 direction = end.m_82546_(start);
            // side comes from the segment direction and the line to the camera, so the ribbon
            // turns toward the viewer; when that is near zero it falls back to the world Y axis,
            // then the X axis, and a segment where every attempt fails is skipped.
            Vec3 toCamera = camera.m_82546_(start.m_82549_(end).m_82490_(0.5D));
            Vec3 side = direction.m_82537_(toCamera);
            if (side.m_82556_() < 1.0E-10D) side = direction.m_82537_(new Vec3(0.0D, 1.0D, 0.0D));
            if (side.m_82556_() < 1.0E-10D) side = direction.m_82537_(new Vec3(1.0D, 0.0D, 0.0D));
            if (side.m_82556_() < 1.0E-10D) return;
            side = side.m_82541_();
            // The outer ribbon is 0.130 wide with alpha 80; the inner one, 0.036 wide with alpha
            // 200, is queued after it.
            ribbon(vertices, pose, camera, start, end, side, 0.130D, startFade, endFade,
                    65, 190, 255, 80);
            ribbon(vertices, pose, camera, start, end, side, 0.036D, startFade, endFade,
                    195, 245, 255, 200);
        });
    }

    static void finish(MultiBufferSource.BufferSource buffers) { buffers.m_109912_(GLOW); }

    /**
     * Emits two quads, one on each side of the centre line: centre vertices carry the faded alpha
     * and edge vertices alpha 0, so the glow fades toward the edges. Width scales with the square
     * root of fade, so fade 0.25 gives half width, while alpha scales linearly and is truncated,
     * e.g. 80 * 0.5 = 40. Points are made relative to the camera before they are transformed.
     */
    private static void ribbon(VertexConsumer out, PoseStack pose, Vec3 camera, Vec3 start, Vec3 end,
                               Vec3 side, double width, double startFade, double endFade,
                               int red, int green, int blue, int alpha) {
        Vec3 startRel = start.m_82546_(camera);
        Vec3 endRel = end.m_82546_(camera);
        Vec3 startOffset = side.m_82490_(width * Math.sqrt(startFade));
        Vec3 endOffset = side.m_82490_(width * Math.sqrt(endFade));
        int startAlpha = (int) (alpha * startFade);
        int endAlpha = (int) (alpha * endFade);
        vertex(out, pose, startRel.m_82546_(startOffset), red, green, blue, 0);
        vertex(out, pose, startRel, red, green, blue, startAlpha);
        vertex(out, pose, endRel, red, green, blue, endAlpha);
        vertex(out, pose, endRel.m_82546_(endOffset), red, green, blue, 0);
        vertex(out, pose, startRel, red, green, blue, startAlpha);
        vertex(out, pose, startRel.m_82549_(startOffset), red, green, blue, 0);
        vertex(out, pose, endRel.m_82549_(endOffset), red, green, blue, 0);
        vertex(out, pose, endRel, red, green, blue, endAlpha);
    }

    /**
     * Writes one vertex at the point through the pose stack's current matrix, with the given
     * colour, then ends it.
     */
    private static void vertex(VertexConsumer out, PoseStack pose, Vec3 point, int red, int green,
                               int blue, int alpha) {
        out.m_252986_(pose.m_85850_().m_252922_(), (float) point.f_82479_, (float) point.f_82480_,
                        (float) point.f_82481_)
                .m_6122_(red, green, blue, alpha).m_5752_();
    }
}
