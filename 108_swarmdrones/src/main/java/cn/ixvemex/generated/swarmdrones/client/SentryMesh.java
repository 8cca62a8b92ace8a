/*
 * Loads the sentry voxel mesh from a JSON resource on first use and keeps it in a static instance.
 * A failed load is remembered, so later calls return null without retrying. Loading turns each
 * face entry of the base and turret groups into four vertices holding position, palette UV and
 * face normal, shifted so the turret pivot is the XZ origin and scaled by unit. The renderer draws
 * base and turret separately under different pose transforms. It places its flash with the muzzle
 * offset, which uses the same pivot-relative world units.
 */
package cn.ixvemex.generated.swarmdrones.client;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.io.BufferedReader;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

/**
 * 解析哨戒机枪体素网格（{@code swarm_drones:mesh/sentry_mesh.json}）。
 *
 * <p>网格拆成两组——<b>底座</b>（静止）与<b>炮塔</b>（绕 Y 转向 + 射击后坐）——各自烘成一份顶点缓冲
 * （位置 3f / UV 2f / 面法线 3f，UV 按面的色号取调色板格中心）。
 */
public final class SentryMesh {

    /** 每个网格单位对应的世界格数。 */
    public final float unit;
    /** 炮塔转向枢轴（网格 XZ 坐标）。 */
    public final float pivotX;
    public final float pivotZ;
    /** 枪口相对枢轴的世界偏移（已 ×unit）。 */
    public final float muzzleX;
    /**
     * muzzleY is only scaled by unit: the pivot has no Y component, so heights are still measured
     * from the mesh origin.
     */
    public final float muzzleY;
    public final float muzzleZ;
    /** 调色板贴图。 */
    public final ResourceLocation texture;

    /** 底座四边形：每 4 顶点 × 8 floats（x,y,z,u,v,nx,ny,nz），世界格单位（已 ×unit）。 */
    private final float[] base;
    /** 炮塔四边形同上。 */
    private final float[] turret;
    /** 每个四边形的 float 数（4 顶点 × 8 floats）。 */
    private static final int STRIDE = 8 * 4;

    /**
     * get loads only while instance is null and failed is false. A successful load sets instance,
     * and any exception sets failed instead.
     */
    private static SentryMesh instance;
    private static boolean failed;

    private SentryMesh(float unit, float pivotX, float pivotZ,
                       float muzzleX, float muzzleY, float muzzleZ,
                       ResourceLocation texture, float[] base, float[] turret) {
        this.unit = unit;
        this.pivotX = pivotX;
        this.pivotZ = pivotZ;
        this.muzzleX = muzzleX;
        this.muzzleY = muzzleY;
        this.muzzleZ = muzzleZ;
        this.texture = texture;
        this.base = base;
        this.turret = turret;
    }

    /** 枢轴世界 X。 */
    public float pivotWorldX() {
        return pivotX * unit;
    }

    /** 枢轴世界 Z。 */
    public float pivotWorldZ() {
        return pivotZ * unit;
    }

    /** 网格单位 → 世界格单位。 */
    public float world(float cells) {
        return cells * unit;
    }

    /** 渲染底座（调用方已平移到实体原点）。 */
    public void renderBase(PoseStack.Pose pose, VertexConsumer vc, int packedLight) {
        render(base, pose, vc, packedLight);
    }

    /** 渲染炮塔（调用方已绕 Y 转向，并叠加后坐平移）。 */
    public void renderTurret(PoseStack.Pose pose, VertexConsumer vc, int packedLight) {
        render(turret, pose, vc, packedLight);
    }

    private static void render(float[] quads, PoseStack.Pose pose, VertexConsumer vc, int packedLight) {
        Matrix4f m = pose.m_252922_();
        Matrix3f n = pose.m_252943_();
        // Walks the flat array one quad (32 floats) at a time and emits its four vertices in
        // stored order. Vertex colour is opaque white, so the palette texel alone sets the colour,
        // and normals pass through the pose's normal matrix.
        for (int i = 0; i < quads.length; i += STRIDE) {
            for (int v = 0; v < 4; v++) {
                int o = i + v * 8;
                vc.m_252986_(m, quads[o], quads[o + 1], quads[o + 2])
                        .m_6122_(0xFF, 0xFF, 0xFF, 0xFF)
                        .m_7421_(quads[o + 3], quads[o + 4])
                        .m_86008_(OverlayTexture.f_118083_)
                        .m_85969_(packedLight)
                        .m_252939_(n, quads[o + 5], quads[o + 6], quads[o + 7])
                        .m_5752_();
            }
        }
    }

    // ================================================================
    //  懒加载 / 解析（失败退化为不画，不抛出）
    // ================================================================

    /** 取已加载的网格；首次调用时解析。加载失败返回 null。 */
    public static SentryMesh get() {
        // Any Exception from load sets failed for the rest of the session and is printed rather
        // than thrown.
        if (instance == null && !failed) {
            try {
                instance = load();
            } catch (Exception e) {
                failed = true;
                System.err.println("[swarm_drones] 哨戒机枪网格加载失败，将退化为不渲染：" + e);
                e.printStackTrace();
            }
        }
        return instance;
    }

    private static SentryMesh load() throws Exception {
        ResourceLocation mesh = ResourceLocation.fromNamespaceAndPath(
                "swarm_drones", "mesh/sentry_mesh.json");
        ResourceLocation palette = ResourceLocation.fromNamespaceAndPath(
                "swarm_drones", "textures/entity/sentry_palette.png");

        JsonObject root;
        // A missing resource becomes an IllegalStateException, which get catches. The
        // try-with-resources block closes the reader even if parsing throws.
        try (BufferedReader br = Minecraft.m_91087_().m_91098_()
                .m_213713_(mesh)
                .orElseThrow(() -> new IllegalStateException("缺少哨戒机枪网格资源：" + mesh))
                .m_215508_()) {
            root = JsonParser.parseReader(br).getAsJsonObject();
        }

        // Expected keys: unit, pivot as [x, z], muzzle as [x, y, z], and base and turret as arrays
        // of face entries.
        float unit = root.get("unit").getAsFloat();
        JsonArray pivot = root.getAsJsonArray("pivot");
        JsonArray muzzle = root.getAsJsonArray("muzzle");
        float px = pivot.get(0).getAsFloat();
        float pz = pivot.get(1).getAsFloat();
        float[] base = bake(root.getAsJsonArray("base"), unit, px, pz);
        float[] turret = bake(root.getAsJsonArray("turret"), unit, px, pz);
        // 枪口偏移换算到以枢轴为原点（与 base/turret 同坐标），再 ×unit 得世界偏移。
        return new SentryMesh(unit, px, pz,
                (muzzle.get(0).getAsFloat() - px) * unit,
                muzzle.get(1).getAsFloat() * unit,
                (muzzle.get(2).getAsFloat() - pz) * unit,
                palette, base, turret);
    }

    /** 把一个分组的四边形烘成世界格顶点（以枢轴为原点，含 unit 缩放）。 */
    private static float[] bake(JsonArray quads, float unit, float px, float pz) {
        List<float[]> out = new ArrayList<>(quads.size());
        for (JsonElement qe : quads) {
            JsonArray q = qe.getAsJsonArray();
            // Each face entry is [axis, sign, plane, u0, v0, u1, v1, color]. A sign of 1 means +1
            // and any other value means -1, and any axis other than 0 or 1 puts the normal on Z.
            int axis = q.get(0).getAsInt();
            int sign = q.get(1).getAsInt() == 1 ? 1 : -1;
            float plane = q.get(2).getAsFloat();
            float u0 = q.get(3).getAsFloat();
            float v0 = q.get(4).getAsFloat();
            float u1 = q.get(5).getAsFloat();
            float v1 = q.get(6).getAsFloat();
            int color = q.get(7).getAsInt();
            // 16×16 调色板中该色号格子的中心
            float uu = ((color % 16) + 0.5f) / 16f;
            float vv = ((color / 16) + 0.5f) / 16f;

            float[] buf = new float[32];
            float[][] corners = {{u0, v0}, {u1, v0}, {u1, v1}, {u0, v1}};
            // 面法线单位方向
            float nx = 0, ny = 0, nz = 0;
            if (axis == 0) nx = sign; else if (axis == 1) ny = sign; else nz = sign;
            for (int i = 0; i < 4; i++) {
                float[] p = new float[3];
                // The face lies in the plane of its axis, and the two in-plane coordinates follow
                // cyclically; for axis 1 (Y), u0 and u1 become Z and v0 and v1 become X.
                p[axis] = plane;
                p[(axis + 1) % 3] = corners[i][0];
                p[(axis + 2) % 3] = corners[i][1];
                int o = i * 8;
                // Only X and Z are shifted by the pivot, because the turret turns about a vertical
                // axis through it.
                buf[o] = (p[0] - px) * unit;
                buf[o + 1] = p[1] * unit;
                buf[o + 2] = (p[2] - pz) * unit;
                buf[o + 3] = uu;
                buf[o + 4] = vv;
                buf[o + 5] = nx;
                buf[o + 6] = ny;
                buf[o + 7] = nz;
            }
            out.add(buf);
        }
        // Packs the per-face arrays into one contiguous array of 32 floats per face, the layout
        // that render and quadCount rely on.
        float[] flat = new float[out.size() * 32];
        for (int i = 0; i < out.size(); i++) {
            System.arraycopy(out.get(i), 0, flat, i * 32, 32);
        }
        return flat;
    }

    /** 四边形总数。 */
    public int quadCount() {
        // Every stored face takes exactly STRIDE floats, so this division is exact.
        return (base.length + turret.length) / STRIDE;
    }

    /** 角度归一化到 -180..180。 */
    public static float wrapDegrees(float deg) {
        return Mth.m_14177_(deg);
    }
}
