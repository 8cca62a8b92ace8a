package cn.ixvemex.generated.memorycanvas.client;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1058;
import net.minecraft.class_2350;
import net.minecraft.class_777;

import org.joml.Vector3f;
import org.joml.Vector3fc;
import org.slf4j.LoggerFactory;

/**
 * Item model quads for painted icons.
 *
 * <p>{@link #buildVoxel} builds one small box per opaque pixel of the painted 16x16 texture,
 * laid over the X/Y bounds of the source quads. {@link #reskin} keeps the source geometry and
 * only remaps each quad onto a new sprite.
 */
public final class ItemSlab {

    private ItemSlab() {}

    /**
     * Re-skin a quad list so every face uses the given sprite with its full UV range.
     * Preserves order/geometry/face/shade/light, swaps the sprite and remaps each vertex U from
     * the quad's own U span onto [spriteU0,spriteU1] (V similarly). Returns null on empty input or failure.
     */
    public static List<class_777> reskin(List<class_777> src, class_1058 sprite) {
        if (src == null || src.isEmpty() || sprite == null) return null;
        try {
            float sMinU = sprite.method_4594(), sMaxU = sprite.method_4577();
            float sMinV = sprite.method_4593(), sMaxV = sprite.method_4575();
            List<class_777> out = new ArrayList<>(src.size());
            for (class_777 q : src) {
                float minU = Float.MAX_VALUE, maxU = -Float.MAX_VALUE;
                float minV = Float.MAX_VALUE, maxV = -Float.MAX_VALUE;
                float[] us = new float[4], vs = new float[4];
                for (int i = 0; i < 4; i++) {
                    long uv = q.method_76649(i);
                    // Each vertex UV is packed as U float bits in the high 32 and V in the low 32,
                    // the inverse of pack().
                    us[i] = Float.intBitsToFloat((int) (uv >> 32));
                    vs[i] = Float.intBitsToFloat((int) uv);
                    if (us[i] < minU) minU = us[i];
                    if (us[i] > maxU) maxU = us[i];
                    if (vs[i] < minV) minV = vs[i];
                    if (vs[i] > maxV) maxV = vs[i];
                }
                float du = maxU - minU, dv = maxV - minV;
                long[] packed = new long[4];
                for (int i = 0; i < 4; i++) {
                    // A quad with zero U or V span maps to the sprite's centre instead of dividing
                    // by zero.
                    float fu = du <= 1e-6f ? 0.5f : (us[i] - minU) / du;
                    float fv = dv <= 1e-6f ? 0.5f : (vs[i] - minV) / dv;
                    packed[i] = pack(sMinU + fu * (sMaxU - sMinU), sMinV + fv * (sMaxV - sMinV));
                }
                // Tint index is forced to -1, so the reskinned quads never take an item color
                // tint.
                out.add(new class_777(q.method_76648(0), q.method_76648(1), q.method_76648(2), q.method_76648(3),
                        packed[0], packed[1], packed[2], packed[3], -1, q.comp_3723(),
                        sprite, q.comp_3725(), q.comp_3726()));
            }
            return out;
        } catch (Throwable t) {
            return null;
        }
    }

    /** {@link #buildVoxel(List, int[], float, class_1058)} using the source quads' sprite. */
    public static List<class_777> buildVoxel(List<class_777> src, int[] argb16, float depthFactor) {
        return buildVoxel(src, argb16, depthFactor, null);
    }

    /**
     * Per-pixel voxel mesh: the painted 16x16 (row 0 = top) fills the X/Y bounds of the source
     * quads; every opaque pixel becomes a box with front and back faces and side faces wherever the
     * neighbouring pixel is transparent or outside the grid. {@code override} (nullable) replaces the
     * source sprite for the UVs. Returns null when the input is unusable or no pixel is opaque.
     */
    public static List<class_777> buildVoxel(List<class_777> srcQuads, int[] argb16, float depthFactor,
                                           class_1058 override) {
        try {
            if (srcQuads == null || srcQuads.isEmpty()) return null;
            if (argb16 == null || argb16.length != 256) return null;

            // 1) The source quads' bounding box defines the X/Y rect the 16x16 pixels fill
            // and the front-face Z.
            float minX = Float.MAX_VALUE, maxX = -Float.MAX_VALUE;
            float minY = Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
            float maxZ = -Float.MAX_VALUE;
            class_777 t0 = srcQuads.get(0);
            // Needs a sprite on the first quad even when override is given, since that quad also
            // supplies tint, shade and light.
            if (t0.comp_3724() == null) return null;
            for (class_777 q : srcQuads) {
                for (int i = 0; i < 4; i++) {
                    Vector3fc vp = q.method_76648(i);
                    minX = Math.min(minX, vp.x()); maxX = Math.max(maxX, vp.x());
                    minY = Math.min(minY, vp.y()); maxY = Math.max(maxY, vp.y());
                    maxZ = Math.max(maxZ, vp.z());
                }
            }
            float spanX = maxX - minX, spanY = maxY - minY;
            // Flat or empty bounds cannot host a 16x16 grid.
            if (spanX <= 1e-3f || spanY <= 1e-3f) return null;
            float cellX = spanX / 16f, cellY = spanY / 16f;
            // 2) Depth = smaller cell size times depthFactor, at least 0.07; the back face sits
            // that far behind the source's front Z.
            float depth = Math.max(0.07f, Math.min(cellX, cellY) * depthFactor);
            // Written on every successful bounds pass, so concurrent builds simply overwrite one
            // another.
            lastDepth = depth;
            float backZ = maxZ - depth;
            LoggerFactory.getLogger("memory_canvas")
                    .info("ItemVoxel: span={}x{} cell={}x{} factor={} depth={}", spanX, spanY, cellX, cellY, depthFactor, depth);

            // 3) Sprite for the UVs (override or the source sprite); tint/shade/light come from the first source quad.
            class_1058 sprite = override != null ? override : t0.comp_3724(); // fall back to source sprite
            if (sprite == null) return null;
            float u0 = sprite.method_4594(), u1 = sprite.method_4577();
            float v0 = sprite.method_4593(), v1 = sprite.method_4575();
            int tint = t0.comp_3722();
            boolean shade = t0.comp_3725();
            int light = t0.comp_3726();

            // 4) Per-pixel extrude. on = opaque mask, i = column (left..right -> X),
            // j = row (top=0 -> bottom=15, y decreasing).
            List<class_777> out = new ArrayList<>();
            boolean[][] on = new boolean[16][16];
            // Any non-zero alpha counts as opaque; there is no threshold.
            for (int j = 0; j < 16; j++) for (int i = 0; i < 16; i++) on[j][i] = (argb16[j * 16 + i] >>> 24) != 0;

            int cubes = 0;
            for (int j = 0; j < 16; j++) for (int i = 0; i < 16; i++) {
                if (!on[j][i]) continue;
                float cx0 = minX + i * cellX;
                // Row 0 is the top of the painted image, so rows count down from maxY.
                float cy0 = maxY - (j + 1) * cellY; // j=0 -> top (+Y)
                float cx1 = cx0 + cellX, cy1 = cy0 + cellY;
                // Side faces are only needed where the neighbouring pixel is empty or off the grid.
                boolean oR = i + 1 < 16 && on[j][i + 1], oL = i > 0 && on[j][i - 1];
                boolean oT = j > 0 && on[j - 1][i], oB = j + 1 < 16 && on[j + 1][i];

                // One sprite UV (the cell center) for every face of this pixel.
                float pu = u0 + ((i + 0.5f) / 16f) * (u1 - u0);
                // Sampling the cell centre gives each voxel a single flat colour, not a stretched
                // slice. For i=0 it is 1/32 of the way into the sprite.
                float pv = v0 + ((j + 0.5f) / 16f) * (v1 - v0);
                long uv = pack(pu, pv);
                final float ZF = maxZ, ZB = backZ;

                // FRONT (+Z): bottom-left, bottom-right, top-right, top-left.
                out.add(quad(cx0, cy0, ZF, cx1, cy0, ZF, cx1, cy1, ZF, cx0, cy1, ZF, uv, class_2350.field_11035, sprite, tint, shade, light));
                // BACK (-Z).
                out.add(quad(cx1, cy1, ZB, cx1, cy0, ZB, cx0, cy0, ZB, cx0, cy1, ZB, uv, class_2350.field_11043, sprite, tint, shade, light));

                // RIGHT (+X).
                if (!oR) out.add(quad(cx1, cy0, ZB, cx1, cy1, ZB, cx1, cy1, ZF, cx1, cy0, ZF, uv, class_2350.field_11034, sprite, tint, shade, light));
                // LEFT (-X).
                if (!oL) out.add(quad(cx0, cy0, ZF, cx0, cy1, ZF, cx0, cy1, ZB, cx0, cy0, ZB, uv, class_2350.field_11039, sprite, tint, shade, light));
                // TOP (+Y).
                if (!oT) out.add(quad(cx0, cy1, ZF, cx1, cy1, ZF, cx1, cy1, ZB, cx0, cy1, ZB, uv, class_2350.field_11036, sprite, tint, shade, light));
                // BOTTOM (-Y).
                if (!oB) out.add(quad(cx0, cy0, ZB, cx1, cy0, ZB, cx1, cy0, ZF, cx0, cy0, ZF, uv, class_2350.field_11033, sprite, tint, shade, light));
                cubes++;
            }
            if (cubes == 0) return null;
            return out;
        } catch (Throwable t) {
            return null;
        }
    }

    /** Planar quad from 4 corners (one packed UV reused for all 4 verts → one sprite sample). */
    private static class_777 quad(float x0, float y0, float z0, float x1, float y1, float z1,
                                float x2, float y2, float z2, float x3, float y3, float z3,
                                long uv, class_2350 face, class_1058 sprite, int tint, boolean shade, int light) {
        return new class_777(
                new Vector3f(x0, y0, z0), new Vector3f(x1, y1, z1), new Vector3f(x2, y2, z2), new Vector3f(x3, y3, z3),
                uv, uv, uv, uv, tint, face, sprite, shade, light);
    }

    public static final float DEPTH_FACTOR = 0.54f;

    public static final int MAX_QUADS = 600;
    /** Pixel grid size of the painted texture. */
    public static final int GRID = 16;

    /** Depth used by the most recent {@link #buildVoxel} call. */
    public static volatile float lastDepth;

    private static long pack(float u, float v) {
        // The V bits are masked so sign extension of a negative int cannot overwrite U in the high
        // half.
        return ((long) Float.floatToIntBits(u) << 32) | (Float.floatToIntBits(v) & 0xFFFFFFFFL);
    }
}
