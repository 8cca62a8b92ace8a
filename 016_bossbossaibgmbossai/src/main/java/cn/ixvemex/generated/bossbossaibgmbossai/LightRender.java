/*
 * Builds glowing shapes for rendering by writing raw quads into vertex buffers: circle-based
 * bands, walls and prisms, a line ribbon, a spike, a double pyramid and a bending textured panel.
 * Most shape methods take a lightning buffer from the supplied MultiBufferSource, work out corner
 * points around a circle or along a line, and send them through quad and vertex. Those helpers
 * transform each point by the top of the PoseStack and split a packed 0xRRGGBB colour into
 * channels. The wing path uses a translucent emissive textured buffer and its own helper, which
 * also sets UV, overlay, light and normal. All coordinates are local to whatever pose the caller
 * has pushed.
 */
package cn.ixvemex.generated.bossbossaibgmbossai;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

public final class LightRender {
    /**
     * Seven packed RGB colours with no alpha byte; alpha is always passed separately.
     */
    public static final int[] RAINBOW = {0xFF668F, 0xFFA65E, 0xFFE781, 0x84FFBD, 0x7CEEFF, 0xAAABFF, 0xE39AFF};

    /**
     * floorMod keeps any index in range, so -1 maps to the last entry and 9 maps to entry 2.
     */
    public static int color(int index) { return RAINBOW[Math.floorMod(index, RAINBOW.length)]; }

    /**
     * Each channel is masked to 0-255; for example 0xFF668F gives red 255, green 102, blue 143.
     */
    public static void vertex(VertexConsumer v, PoseStack pose, double x, double y, double z, int color, int alpha) {
        v.addVertex(pose.last().pose(), (float) x, (float) y, (float) z)
         .setColor((color >> 16) & 255, (color >> 8) & 255, color & 255, alpha);
    }

    /**
     * Corners must come in order around the quad's edge, and each array needs at least three
     * entries.
     */
    public static void quad(VertexConsumer v, PoseStack pose, double[] a, double[] b, double[] c, double[] d, int color, int alpha) {
        vertex(v, pose, a[0], a[1], a[2], color, alpha);
        vertex(v, pose, b[0], b[1], b[2], color, alpha);
        vertex(v, pose, c[0], c[1], c[2], color, alpha);
        vertex(v, pose, d[0], d[1], d[2], color, alpha);
    }

    public static void ring(PoseStack pose, MultiBufferSource buffers, double radius, double y, double width, int color, int alpha) {
        VertexConsumer v = buffers.getBuffer(RenderType.lightning());
        // Larger rings get more segments to keep the edge smooth; a radius of exactly 20 still
        // uses 48.
        int segments = radius > 20.0 ? 128 : 48;
        // With a negative colour, i / 6 gives six consecutive segments per palette entry; at 48
        // segments the last six get index 7, which wraps back to the first colour.
        for (int i = 0; i < segments; i++) {
            double a = i * Math.PI * 2.0 / segments, b = (i + 1) * Math.PI * 2.0 / segments;
            // a negative color cycles through the rainbow palette around the ring
            quad(v, pose,
                new double[]{Math.cos(a) * radius, y, Math.sin(a) * radius},
                new double[]{Math.cos(b) * radius, y, Math.sin(b) * radius},
                new double[]{Math.cos(b) * (radius + width), y, Math.sin(b) * (radius + width)},
                new double[]{Math.cos(a) * (radius + width), y, Math.sin(a) * (radius + width)},
                color < 0 ? color(i / 6) : color, alpha);
        }
    }

    public static void beam(PoseStack pose, MultiBufferSource buffers, double radius, double height, int color, int alpha) {
        VertexConsumer v = buffers.getBuffer(RenderType.lightning());
        // Draws the eight side panels of an octagonal prism from y 0 to height, with no top or
        // bottom caps.
        for (int i = 0; i < 8; i++) {
            double a = i * Math.PI / 4.0, b = (i + 1) * Math.PI / 4.0;
            quad(v, pose,
                new double[]{Math.cos(a) * radius, 0.0, Math.sin(a) * radius},
                new double[]{Math.cos(b) * radius, 0.0, Math.sin(b) * radius},
                new double[]{Math.cos(b) * radius, height, Math.sin(b) * radius},
                new double[]{Math.cos(a) * radius, height, Math.sin(a) * radius},
                color, alpha);
        }
    }

    public static void arc(PoseStack pose, MultiBufferSource buffers, double radius, double start, double sweep, double width, int color, int alpha) {
        VertexConsumer v = buffers.getBuffer(RenderType.lightning());
        int segments = 36;
        for (int i = 0; i < segments; i++) {
            double a = start + sweep * i / segments, b = start + sweep * (i + 1) / segments;
            // Alpha follows a sine over the segment midpoints, so both ends nearly vanish; with
            // alpha 200, segment 0 gets 8 and segment 17 gets 199.
            int fade = (int) (alpha * Math.sin(Math.PI * (i + 0.5) / segments));
            quad(v, pose,
                new double[]{Math.cos(a) * radius, 0.0, Math.sin(a) * radius},
                new double[]{Math.cos(b) * radius, 0.0, Math.sin(b) * radius},
                new double[]{Math.cos(b) * (radius + width), 0.0, Math.sin(b) * (radius + width)},
                new double[]{Math.cos(a) * (radius + width), 0.0, Math.sin(a) * (radius + width)},
                color, fade);
        }
    }

    public static void tide(PoseStack pose, MultiBufferSource buffers, double radius, double width, double height, double gap, double gapDegrees, int color) {
        VertexConsumer v = buffers.getBuffer(RenderType.lightning());
        // The start skips half the gap, which centres the gap on angle gap; with 60 degrees the
        // band runs from gap+30 to gap+330 degrees.
        double start = gap + Math.toRadians(gapDegrees) * 0.5;
        double sweep = Math.PI * 2.0 - Math.toRadians(gapDegrees);
        int segments = 96;
        for (int i = 0; i < segments; i++) {
            double a = start + sweep * i / segments, c = start + sweep * (i + 1) / segments;
            // Inner is clamped at zero, so a width larger than the radius cannot push points
            // across the centre.
            double inner = Math.max(0.0, radius - width), outer = radius + width;
            // Flat band at the given height, drawn fairly opaque.
            quad(v, pose,
                new double[]{Math.cos(a) * inner, height, Math.sin(a) * inner},
                new double[]{Math.cos(c) * inner, height, Math.sin(c) * inner},
                new double[]{Math.cos(c) * outer, height, Math.sin(c) * outer},
                new double[]{Math.cos(a) * outer, height, Math.sin(a) * outer}, color, 145);
            // Fainter vertical wall at the radius, joining the ground to the band.
            quad(v, pose,
                new double[]{Math.cos(a) * radius, 0.0, Math.sin(a) * radius},
                new double[]{Math.cos(c) * radius, 0.0, Math.sin(c) * radius},
                new double[]{Math.cos(c) * radius, height, Math.sin(c) * radius},
                new double[]{Math.cos(a) * radius, height, Math.sin(a) * radius}, color, 65);
        }
    }

    public static void ribbon(PoseStack pose, MultiBufferSource buffers, Vec3 a, Vec3 b, double width, int color, int alpha) {
        VertexConsumer v = buffers.getBuffer(RenderType.lightning());
        Vec3 direction = b.subtract(a).normalize();
        // Skips a segment whose direction did not normalise to unit length, for example when a and
        // b coincide.
        if (direction.lengthSqr() < 0.01) return;
        // The reference axis is picked so it is never nearly parallel to the direction, because a
        // near-parallel cross product would collapse towards zero.
        Vec3 reference = Math.abs(direction.y) > 0.9 ? new Vec3(1.0, 0.0, 0.0) : new Vec3(0.0, 1.0, 0.0);
        // Side and up are perpendicular to the direction and to each other, and both have length
        // width, so the two planes cross and the ribbon shows from any angle.
        Vec3 side = direction.cross(reference).normalize().scale(width);
        Vec3 up = direction.cross(side).normalize().scale(width);
        ribbonPlane(v, pose, a, b, side, color, alpha);
        ribbonPlane(v, pose, a, b, up, color, alpha);
    }

    /**
     * Offsets both ends by plus and minus side, so the strip is twice width across.
     */
    private static void ribbonPlane(VertexConsumer v, PoseStack pose, Vec3 a, Vec3 b, Vec3 side, int color, int alpha) {
        vertex(v, pose, a.x - side.x, a.y - side.y, a.z - side.z, color, alpha);
        vertex(v, pose, b.x - side.x, b.y - side.y, b.z - side.z, color, alpha);
        vertex(v, pose, b.x + side.x, b.y + side.y, b.z + side.z, color, alpha);
        vertex(v, pose, a.x + side.x, a.y + side.y, a.z + side.z, color, alpha);
    }

    public static void bolt(PoseStack pose, MultiBufferSource buffers, double radius, double length, int color, int alpha) {
        VertexConsumer v = buffers.getBuffer(RenderType.lightning());
        for (int i = 0; i < 4; i++) {
            double a = i * Math.PI / 2.0, b = (i + 1) * Math.PI / 2.0;
            // Each of the four faces is a kite from the origin, out to the radius at 28% of the
            // length, then up to the tip.
            quad(v, pose, new double[]{0.0, 0.0, 0.0}, new double[]{Math.cos(a) * radius, length * 0.28, Math.sin(a) * radius},
                new double[]{0.0, length, 0.0}, new double[]{Math.cos(b) * radius, length * 0.28, Math.sin(b) * radius}, color, alpha);
        }
    }

    public static void core(PoseStack pose, MultiBufferSource buffers, double radius, int color) {
        VertexConsumer v = buffers.getBuffer(RenderType.lightning());
        for (int i = 0; i < 8; i++) {
            double a = i * Math.PI / 4.0, b = (i + 1) * Math.PI / 4.0;
            double[] first = {Math.cos(a) * radius, 0.0, Math.sin(a) * radius}, second = {Math.cos(b) * radius, 0.0, Math.sin(b) * radius};
            // Repeating the apex as the fourth vertex turns each quad into a triangle.
            quad(v, pose, new double[]{0.0, radius, 0.0}, first, second, new double[]{0.0, radius, 0.0}, color, 245);
            // First and second are swapped so the lower faces wind consistently when seen from
            // below.
            quad(v, pose, new double[]{0.0, -radius, 0.0}, second, first, new double[]{0.0, -radius, 0.0}, color, 245);
        }
    }

    public static void wing(PoseStack pose, MultiBufferSource buffers, ResourceLocation texture, float width, float height, int tint, int alpha, float flex) {
        VertexConsumer v = buffers.getBuffer(RenderType.entityTranslucentEmissive(texture, false));
        int segments = 6;
        for (int i = 0; i < segments; i++) {
            float u = i / (float) segments, next = (i + 1) / (float) segments;
            // Depth grows with the square of u; with flex 1, the middle column bends by 0.25 and
            // the far edge by 1.
            float z = flex * u * u, zn = flex * next * next;
            // Texture v is 1 at the bottom and 0 at the top, so the image stands upright.
            textured(v, pose, width * u, 0, z, u, 1, tint, alpha);
            textured(v, pose, width * next, 0, zn, next, 1, tint, alpha);
            textured(v, pose, width * next, height, zn, next, 0, tint, alpha);
            textured(v, pose, width * u, height, z, u, 0, tint, alpha);
        }
    }

    private static void textured(VertexConsumer v, PoseStack p, float x, float y, float z, float u, float t, int color, int alpha) {
        // 0xF000F0 is full-bright packed light, and the normal is always -z even when the panel
        // bends.
        v.addVertex(p.last().pose(), x, y, z).setColor((color >> 16) & 255, (color >> 8) & 255, color & 255, alpha)
         .setUv(u, t).setOverlay(OverlayTexture.NO_OVERLAY).setLight(0xF000F0).setNormal(p.last(), 0.0f, 0.0f, -1.0f);
    }
}
