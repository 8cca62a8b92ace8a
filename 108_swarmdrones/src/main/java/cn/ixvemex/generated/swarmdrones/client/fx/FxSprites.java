package cn.ixvemex.generated.swarmdrones.client.fx;

import com.mojang.blaze3d.vertex.BufferBuilder;

import net.minecraft.util.Mth;

import org.joml.Matrix4f;

/**
 * 粒子 quad 的几何工具——把铺 quad 的顶点样板抽成共享零件。
 *
 * <p>每个 quad 以两个三角形（6 个顶点）写进传入的 {@link BufferBuilder}。
 */
public final class FxSprites {

    private FxSprites() {}

    /**
     * 铺一片 quad：沿给定的切向 {@code a}/{@code b} 各落半边长，UV 跨 [0,1]。
     */
    public static void quad(BufferBuilder bb, Matrix4f m,
                            float cx, float cy, float cz,
                            float ax, float ay, float az,
                            float bx, float by, float bz,
                            float r, float g, float b, float a) {
        // 在切向 (a, b) 上各落半边长。
        float blx = cx - ax - bx, bly = cy - ay - by, blz = cz - az - bz; // 0,1
        // Corners are c ± a ± b, so a and b are half-extents: the full side length is twice their
        // length.
        float brx = cx + ax - bx, bry = cy + ay - by, brz = cz + az - bz; // 1,1
        float trx = cx + ax + bx, _try = cy + ay + by, trz = cz + az + bz; // 1,0
        float tlx = cx - ax + bx, tly = cy - ay + by, tlz = cz - az + bz; // 0,0
        vert(bb, m, blx, bly, blz, 0f, 1f, r, g, b, a);
        vert(bb, m, brx, bry, brz, 1f, 1f, r, g, b, a);
        vert(bb, m, trx, _try, trz, 1f, 0f, r, g, b, a);
        // Second triangle reuses the bottom-left and top-right corners, splitting the quad along
        // that diagonal with the same winding.
        vert(bb, m, blx, bly, blz, 0f, 1f, r, g, b, a);
        vert(bb, m, trx, _try, trz, 1f, 0f, r, g, b, a);
        vert(bb, m, tlx, tly, tlz, 0f, 0f, r, g, b, a);
    }

    /**
     * 同一 quad 几何（切向 (a, b) 各落半边长），但 U 沿 {@code u0..u1}、V 沿 {@code v0..v1}
     * 取值（即把图集里选定的一小格映到这片 quad），而非满贴 [0,1]。
     */
    public static void quadUV(BufferBuilder bb, Matrix4f m,
                              float cx, float cy, float cz,
                              float ax, float ay, float az,
                              float bx, float by, float bz,
                              float u0, float v0, float u1, float v1,
                              float r, float g, float b, float a) {
        // V increases toward the -b side, so v1 sits on the bottom edge and v0 on the top,
        // matching quad.
        float blx = cx - ax - bx, bly = cy - ay - by, blz = cz - az - bz; // (u0, v1)
        float brx = cx + ax - bx, bry = cy + ay - by, brz = cz + az - bz; // (u1, v1)
        float trx = cx + ax + bx, _try = cy + ay + by, trz = cz + az + bz; // (u1, v0)
        float tlx = cx - ax + bx, tly = cy - ay + by, tlz = cz - az + bz; // (u0, v0)
        vert(bb, m, blx, bly, blz, u0, v1, r, g, b, a);
        vert(bb, m, brx, bry, brz, u1, v1, r, g, b, a);
        vert(bb, m, trx, _try, trz, u1, v0, r, g, b, a);
        vert(bb, m, blx, bly, blz, u0, v1, r, g, b, a);
        vert(bb, m, trx, _try, trz, u1, v0, r, g, b, a);
        vert(bb, m, tlx, tly, tlz, u0, v0, r, g, b, a);
    }

    /** 按角度 {@code rot} 旋转的方形粒子格，半边长 {@code radius}。 */
    public static void billboard(BufferBuilder bb, Matrix4f m,
                                 float cx, float cy, float cz,
                                 float radius, float rot,
                                 float r, float g, float b, float a) {
        // Tangents (c, s) and (-s, c) are perpendicular and each of length radius, in the XY plane
        // only, not facing the camera.
        float c = Mth.m_14089_(rot) * radius, s = Mth.m_14031_(rot) * radius;
        // 在 XY 平面内旋转的方格。
        quad(bb, m, cx, cy, cz, c, s, 0f, -s, c, 0f, r, g, b, a);
    }

    /**
     * 沿一个圆环均匀排布 {@code count} 枚粒子格。
     *
     * @param rightX,rightY,rightZ 与 upX,upY,upZ  圆环所在平面的两个基向量
     * @param radius  圆环半径
     * @param count   粒子格数
     * @param eachRadius 每枚粒子格半边长
     * @return 写入顶点数（恒为 6 的整数倍，故 {@code vertices/6} 即 quad 数）
     */
    public static int ringOfSprites(BufferBuilder bb, Matrix4f m,
                                    float cx, float cy, float cz,
                                    float rightX, float rightY, float rightZ,
                                    float upX, float upY, float upZ,
                                    float radius,
                                    int count, float eachRadius,
                                    float r, float g, float b, float a) {
        for (int i = 0; i < count; i++) {
            // Even spacing: with count = 4, angles are 0, π/2, π and 3π/2.
            float ang = (float) (i * Math.PI * 2.0 / count);
            float cs = Mth.m_14089_(ang), sn = Mth.m_14031_(ang);
            // 环上位置——在 [right, up] 平面内。
            float px = cx + (rightX * cs + upX * sn) * radius;
            float py = cy + (rightY * cs + upY * sn) * radius;
            float pz = cz + (rightZ * cs + upZ * sn) * radius;
            billboard(bb, m, px, py, pz, eachRadius, ang, r, g, b, a);
        }
        // Each billboard writes 6 vertices; when count is 0 or negative the loop is skipped and
        // the result is 0 or negative.
        return count * 6;
    }

    private static void vert(BufferBuilder bb, Matrix4f m,
                             float x, float y, float z,
                             float u, float v,
                             float r, float g, float b, float a) {
        // Vertex order matches FORMAT_TEX as used by the caller: position through matrix m, then
        // UV, then colour.
        bb.m_252986_(m, x, y, z).m_7421_(u, v).m_85950_(r, g, b, a).m_5752_();
    }
}
