package cn.ixvemex.generated.swarmdrones.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import org.joml.Matrix3f;
import org.joml.Matrix4f;

/**
 * An axis-aligned box from (x0, y0, z0) to (x1, y1, z1), its six faces drawn full bright (or with the light given) in one
 * texel row {@code v} of the renderer's palette texture.
 */
public final class VoxelBox {

    /**
     * Block light 15 and sky light 15 packed as 0xF0 in each 16-bit half: full brightness.
     */
    private static final int FULL_BRIGHT = 0xF000F0;

    private VoxelBox() {
    }

    public static void box(PoseStack pose, VertexConsumer vc, float x0, float y0, float z0,
                           float x1, float y1, float z1, float v) {
        box(pose, vc, x0, y0, z0, x1, y1, z1, v, FULL_BRIGHT);
    }

    /** The same box lit by {@code light} (packed block and sky light). */
    static void box(PoseStack pose, VertexConsumer vc, float x0, float y0, float z0,
                    float x1, float y1, float z1, float v, int light) {
        // The normal matrix turns the face normals along with the pose, so lighting follows the
        // model's rotation.
        Matrix4f m = pose.last().pose();
        Matrix3f n = pose.last().normal();
        // Faces in order: bottom, top, north (-z), south (+z), west (-x), east (+x). Each gives
        // its outward normal and its four corners.
        quad(vc, m, n, v, light, 0, -1, 0, x0, y0, z0, x1, y0, z0, x1, y0, z1, x0, y0, z1);
        quad(vc, m, n, v, light, 0, 1, 0, x0, y1, z1, x1, y1, z1, x1, y1, z0, x0, y1, z0);
        quad(vc, m, n, v, light, 0, 0, -1, x0, y1, z0, x1, y1, z0, x1, y0, z0, x0, y0, z0);
        quad(vc, m, n, v, light, 0, 0, 1, x0, y0, z1, x1, y0, z1, x1, y1, z1, x0, y1, z1);
        quad(vc, m, n, v, light, -1, 0, 0, x0, y0, z1, x0, y1, z1, x0, y1, z0, x0, y0, z0);
        quad(vc, m, n, v, light, 1, 0, 0, x1, y0, z0, x1, y1, z0, x1, y1, z1, x1, y0, z1);
    }

    private static void quad(VertexConsumer vc, Matrix4f m, Matrix3f n, float v, int light, float nx, float ny, float nz,
                             float... xyz) {
        // Each call expects exactly four corners, 12 floats. Fewer throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < 12; i += 3) {
            // U is held at the column centre, so only v picks the colour. White vertex colour
            // leaves the texel untinted.
            vc.vertex(m, xyz[i], xyz[i + 1], xyz[i + 2]).color(1f, 1f, 1f, 1f).uv(0.5f, v)
                    .overlayCoords(OverlayTexture.NO_OVERLAY).uv2(light).normal(n, nx, ny, nz).endVertex();
        }
    }
}
