/*
 * Simulates and draws one thrown cube of the mushroom cloud. of() freezes its launch state, and
 * isAlive(t) tells the caller whether time t falls inside its life. emit() derives position, spin,
 * warmth and fade from the age t − spawnAt alone, then writes six faces through emitFace into
 * FxSprites.quadUV. Nothing changes after construction, so a chunk can be emitted for any t in any
 * order, and the same t always gives the same geometry.
 */
package cn.ixvemex.generated.swarmdrones.client.fx.nuke;

import cn.ixvemex.generated.swarmdrones.client.fx.FxSprites;

import com.mojang.blaze3d.vertex.BufferBuilder;

import net.minecraft.util.Mth;

import org.joml.Matrix4f;

/**
 * 蘑菇云的一整块抛飞方块——一块几何立方体，不是薄片。
 * <p>
 * 抛物线飞行 + 中段自转 + 寿命末尾淡出。亮度：上面最亮、底面最暗、东西 / 南北
 * 中间——正午顶光的手搓版。
 */
public final class NukeChunk {

    /**
     * Half of the downward acceleration, used directly in the age² term. With vy = 10 the chunk
     * peaks at age 10/22 ≈ 0.45 and is back at launch height at age 10/11 ≈ 0.91.
     */
    private static final float HALF_GRAVITY = 11.0F;
    /** 寿命末尾的淡出窗口。 */
    private static final float FADE_OUT = 0.7F;
    /** 一块中六个面各自的亮度——上最亮、底最暗、东西南北居中。 */
    private static final float BRIGHT_TOP = 1.0F;
    private static final float BRIGHT_BOTTOM = 0.45F;
    /**
     * The brightness follows the chunk's own rotated axes, so as it spins the brightest face turns
     * with it instead of staying toward the sky.
     */
    private static final float BRIGHT_X = 0.62F;
    private static final float BRIGHT_Z = 0.8F;
    /** 火球余温：刚抛出去的那一段带橙，冷了就是纯灰。 */
    private static final float WARM_WINDOW = 1.6F;

    /**
     * spawnAt and life share the time base of the t passed to isAlive and emit, and every derived
     * value depends only on t − spawnAt.
     */
    private final float spawnAt;
    private final float life;
    private final float ox;
    private final float oy;
    private final float oz;
    private final float vx;
    private final float vy;
    private final float vz;
    private final float spinX;
    private final float spinY;
    private final float spinZ;
    /**
     * Half the cube's edge length. Every face offset and every arm is a rotated unit axis scaled
     * by it.
     */
    private final float half;

    /**
     * One texture rectangle is handed unchanged to all six faces, so every face shows the same
     * image area.
     */
    private final float u0;
    private final float v0;
    private final float u1;
    private final float v1;

    private NukeChunk(float spawnAt, float life,
                      float ox, float oy, float oz,
                      float vx, float vy, float vz,
                      float spinX, float spinY, float spinZ, float half,
                      float u0, float v0, float u1, float v1) {
        this.spawnAt = spawnAt;
        this.life = life;
        this.ox = ox;
        this.oy = oy;
        this.oz = oz;
        this.vx = vx;
        this.vy = vy;
        this.vz = vz;
        this.spinX = spinX;
        this.spinY = spinY;
        this.spinZ = spinZ;
        this.half = half;
        this.u0 = u0;
        this.v0 = v0;
        this.u1 = u1;
        this.v1 = v1;
    }

    public static NukeChunk of(float spawnAt, float life,
                               float ox, float oy, float oz,
                               float vx, float vy, float vz,
                               float spinX, float spinY, float spinZ, float half,
                               float u0, float v0, float u1, float v1) {
        return new NukeChunk(spawnAt, life, ox, oy, oz, vx, vy, vz,
                spinX, spinY, spinZ, half, u0, v0, u1, v1);
    }

    /** 还在寿命内——出生前与寿命结束后不画。 */
    public boolean isAlive(float t) {
        // Both ends are inclusive, so age == life still counts as alive. At that age emit's fade
        // check drops the frame instead.
        float age = t - spawnAt;
        return age >= 0.0F && age <= life;
    }

    /** 把这一整块方块发射进缓冲。 */
    public void emit(BufferBuilder bb, Matrix4f m, float t) {
        // emit does not check isAlive itself. A negative age would still compute a position and
        // draw at full fade, so callers filter first.
        float age = t - spawnAt;
        float px = ox + vx * age;
        float py = oy + vy * age - HALF_GRAVITY * age * age;
        float pz = oz + vz * age;

        // 热度 = 余温窗口内的衰减量
        float warm = Mth.m_14036_(1.0F - age / WARM_WINDOW, 0.0F, 1.0F);

        // 淡出 = 寿命最后一段，只看「距寿命还剩多久」
        float fade = 1.0F;
        // Start of the fade window. With life = 3 it begins at age 2.3, and at age 2.65 fade = (3
        // − 2.65) / 0.7 = 0.5.
        float fadeIn = life - FADE_OUT;
        if (age > fadeIn) {
            fade = Mth.m_14036_((life - age) / FADE_OUT, 0.0F, 1.0F);
        }
        // Skips all six faces once the chunk is nearly invisible. This also covers any age past
        // life, where the ratio above turns negative.
        if (fade <= 0.01F) {
            return;
        }

        // 自转 = 三个轴绕角，角度随「年纪」线性走——不插值，省事就好
        float angleX = spinX * age;
        float angleY = spinY * age;
        float angleZ = spinZ * age;

        // Each angle's pair is computed once and shared by the nine matrix terms below.
        float c1 = Mth.m_14089_(angleX);
        float s1 = Mth.m_14031_(angleX);
        float c2 = Mth.m_14089_(angleY);
        float s2 = Mth.m_14031_(angleY);
        float c3 = Mth.m_14089_(angleZ);
        float s3 = Mth.m_14031_(angleZ);

        // 三个轴方向，已乘上正交化的旋转矩阵——用它们推六个面
        float x0 = c2 * c3;
        float x1 = c2 * s3;
        float x2 = -s2;
        float y0 = c3 * s1 * s2 - c1 * s3;
        float y1 = c1 * c3 + s1 * s2 * s3;
        float y2 = c2 * s1;
        float z0 = c1 * c3 * s2 + s1 * s3;
        float z1 = c1 * s2 * s3 - c3 * s1;
        float z2 = c1 * c2;

        float h = half;
        // 六个面——每面一个旋转后的法线 (x,y,z 轴) + 一个亮度
        emitFace(bb, m, px, py, pz,  h * x0,  h * x1,  h * x2,  h * y0,  h * y1,  h * y2,  h * z0,  h * z1,  h * z2, BRIGHT_X, warm, fade);
        // Opposite faces list their arms in swapped order (y then z on the +x face, z then y
        // here), which reverses the corner order quadUV receives.
        emitFace(bb, m, px, py, pz, -h * x0, -h * x1, -h * x2,  h * z0,  h * z1,  h * z2,  h * y0,  h * y1,  h * y2, BRIGHT_X, warm, fade);
        emitFace(bb, m, px, py, pz,  h * y0,  h * y1,  h * y2,  h * z0,  h * z1,  h * z2,  h * x0,  h * x1,  h * x2, BRIGHT_TOP, warm, fade);
        emitFace(bb, m, px, py, pz, -h * y0, -h * y1, -h * y2,  h * x0,  h * x1,  h * x2,  h * z0,  h * z1,  h * z2, BRIGHT_BOTTOM, warm, fade);
        emitFace(bb, m, px, py, pz,  h * z0,  h * z1,  h * z2,  h * x0,  h * x1,  h * x2,  h * y0,  h * y1,  h * y2, BRIGHT_Z, warm, fade);
        emitFace(bb, m, px, py, pz, -h * z0, -h * z1, -h * z2,  h * y0,  h * y1,  h * y2,  h * x0,  h * x1,  h * x2, BRIGHT_Z, warm, fade);
    }

    /** 一面 = 中心 + 两个轴臂的 quad。 */
    private void emitFace(BufferBuilder bb, Matrix4f m,
                          float mx, float my, float mz,
                          float fx, float fy, float fz,
                          float ax, float ay, float az,
                          float bx, float by, float bz,
                          float brightness, float warm, float fade) {
        // 余温让颜色偏暖：红多、绿少、蓝几乎不变
        float r = Mth.m_14036_(brightness * (0.82F + 0.38F * warm), 0.0F, 1.0F);
        // Warmth pushes the mix toward red. At warm = 1 the factors are 1.20, 0.97 and 0.83, at
        // warm = 0 they are 0.82, 0.79 and 0.78, each multiplied by the face brightness before
        // bounding.
        float g = Mth.m_14036_(brightness * (0.79F + 0.18F * warm), 0.0F, 1.0F);
        float b = Mth.m_14036_(brightness * (0.78F + 0.05F * warm), 0.0F, 1.0F);
        // The face centre is the chunk position plus the face offset, and fade goes in as the
        // alpha.
        FxSprites.quadUV(bb, m,
                mx + fx, my + fy, mz + fz, ax, ay, az, bx, by, bz,
                u0, v0, u1, v1, r, g, b, fade);
    }
}
