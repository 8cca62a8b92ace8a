/*
 * Draws a translucent spherical barrier for one BarrierEntity per call: render picks a mesh detail
 * level from the radius-to-distance ratio, fills per-vertex scratch arrays with rim and
 * outer-alpha values, then emits inner, middle and outer shells, impact ripples, a ground glow
 * disc and a textured flow layer as quads. Three unit-sphere meshes are built once at class load
 * and scaled by radius at each vertex, so every layer shares one index layout and the same
 * per-vertex fade, tint and projection-weight tables. Colour comes from one of two palettes chosen
 * per barrier, and brightness from AegisVisualMath helpers driven by game time, impact times and a
 * SizeProfile for the radius. The scratch arrays, ripple point buffers and flow UV cache are
 * static and overwritten on each call, so calls must not run concurrently. Each layer goes through
 * finishLayer before the next layer's buffer is requested; the outer buffer carries shell, ripples
 * and ground glow together.
 */
package cn.ixvemex.generated.idxianidxianaquapir.client;

import cn.ixvemex.generated.idxianidxianaquapir.XianMod;
import cn.ixvemex.generated.idxianidxianaquapir.entity.BarrierEntity;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

/**
 * 护盾渲染核心。封装球面网格生成 / 剔除 / 缓冲提交 / 各视觉层绘制。
 *
 * <p>设计要点：
 * <ul>
 *   <li><b>双向可见</b>：每个面按 {@code normal·camera vs r·planeDistance} 判断朝向，相机在内/外
 *       都正确。</li>
 *   <li><b>LOD</b>：按 radius / max(1, distance) → 48×96 / 24×48 / 12×24 三档。</li>
 *   <li>顶点写 {r,g,b,alpha} 显式 alpha。</li>
 * </ul>
 *
 * <p>纯静态，中间结果写入 static scratch（仅在单线程渲染阶段调用）。
 */
final class AegisRenderer {

    /**
     * Each row is {latitude divisions, longitude divisions} and row i is the mesh for LOD i; row 0
     * also sizes the scratch arrays, so it must stay the largest.
     */
    private static final int[][] MESH_LEVELS = {
            {48, 96}, // latitudes, longitudes — near
            {24, 48},
            {12, 24}
    };
    // LOD 切换阈值（比较 radius / max(1, distance)）
    private static final double DETAIL_NEAR = 0.070;
    /**
     * renderRipples reuses both thresholds to pick its ring segment count, so changing them shifts
     * mesh and ripple detail together.
     */
    private static final double DETAIL_MID = 0.020;

    /**
     * Declared before the palettes because static fields initialise in textual order and the
     * palette initialisers call a method on WHITE.
     */
    private static final Vec3 WHITE = new Vec3(1.0, 1.0, 1.0);
    static final ResourceLocation FLOW_TEXTURE = XianMod.id("textures/entity/aegis_flow.png");

    /**
     * shell and tips are the two ends of the gradient used by the outer shell and flow layer,
     * middle colours the middle shell, ripple colours impact rings, and tips also tints the ground
     * glow.
     */
    private record Palette(Vec3 shell, Vec3 tips, Vec3 middle, Vec3 ripple) {}

    private static final Palette CYAN_PALETTE = new Palette(
            rgb(0x3FD8FF), rgb(0x2EFFD0), rgb(0x1B6FFF), WHITE.m_165921_(rgb(0x3FD8FF), 0.25));
    /**
     * Chosen only by paletteFor, for a following barrier whose aegisStyle is 1.
     */
    private static final Palette GOLD_PALETTE = new Palette(
            rgb(0xFFD75E), rgb(0xFF9E2C), rgb(0xD98A18), WHITE.m_165921_(rgb(0xFFC24A), 0.30));

    /**
     * Built during class initialisation after MESH_LEVELS, and indexed directly by lodLevel's
     * result 0, 1 or 2.
     */
    private static final Mesh[] MESHES = new Mesh[]{
            sphereMesh(MESH_LEVELS[0][0], MESH_LEVELS[0][1]),
            sphereMesh(MESH_LEVELS[1][0], MESH_LEVELS[1][1]),
            sphereMesh(MESH_LEVELS[2][0], MESH_LEVELS[2][1])
    };

    // rim / outFactor / flow per-vertex 预计算 scratch（最大顶点数 = near mesh）；单线程 render
    private static final int MAX_VERTICES = (MESH_LEVELS[0][0] + 1) * MESH_LEVELS[0][1];
    /**
     * Indexed by mesh vertex and sized for the LOD 0 mesh, 49 × 96 = 4704 entries; smaller meshes
     * use only the first vertexCount entries in a call.
     */
    private static final float[] RIM_SCRATCH = new float[MAX_VERTICES];
    /**
     * Holds the outer alpha of each RIM_SCRATCH entry; renderShell reads it only for the outer
     * layer.
     */
    private static final float[] OUTER_SCRATCH = new float[MAX_VERTICES];
    /**
     * Filled at the start of renderFlow and read by flowVertex for the same mesh in the same call.
     */
    private static final float[] FLOW_ALPHA_SCRATCH = new float[MAX_VERTICES];

    // 扩散波环段数上界（5 ring × (SEG+1) = 645 个 3D 点 scratch）
    private static final int RIPPLE_MAX_SEGMENTS = 128;

    // 流光绘制 alpha 下界；外层背面按 outer alpha 剔除的阈值
    private static final float FLOW_ALPHA_FLOOR = 0.34f;
    /**
     * A back face of the outer shell is kept only if at least one of its four vertices has an
     * outer alpha of at least this value.
     */
    private static final float FAR_RIM_CUT = 0.12f;

    // 同帧流光 UV 偏移缓存：按 (gameTime, partialTick) 同帧只算一次
    private static long flowFrameGameTime = Long.MIN_VALUE;
    /**
     * NaN here, together with Long.MIN_VALUE above, forces a mismatch on the first call, since
     * Float.compare of NaN with any non-NaN value is nonzero.
     */
    private static float flowFramePartial = Float.NaN;
    /**
     * Shared by every barrier drawn with the same gameTime and partialTick.
     */
    private static double flowFrameU;
    private static double flowFrameV;

    // 扩散波环 3D 段缓冲
    private static final double[] RIPPLE_X = new double[645];
    /**
     * 645 = 5 rings × (128 + 1) points, the row length at RIPPLE_MAX_SEGMENTS; a point index is
     * ring × (segmentCount + 1) + segment, so smaller segment counts pack rows closer within the
     * same arrays.
     */
    private static final double[] RIPPLE_Y = new double[645];
    private static final double[] RIPPLE_Z = new double[645];

    // 地面光斑：三段同心环 × 圆周 64 段，cos/sin 预计算成表，逐帧不调三角函数
    private static final int GROUND_SEGMENTS = 64;
    /**
     * GROUND_SEGMENTS + 1 entries: entry 64 repeats angle 2π, so renderGroundGlow can read the
     * index one step ahead without wrapping.
     */
    private static final double[] GROUND_COS = new double[GROUND_SEGMENTS + 1];
    private static final double[] GROUND_SIN = new double[GROUND_SEGMENTS + 1];
    /**
     * Fractions of the cross-section radius bounding three bands, 0–0.5, 0.5–0.85 and 0.85–1.05,
     * the last reaching slightly past the sphere's edge.
     */
    private static final double[] GROUND_RADII = {0.0, 0.50, 0.85, 1.05};
    /**
     * Alpha at each matching radius; colours interpolate across each band, so the glow rises from
     * 0.035 at the centre to 0.34 at 0.85 and fades to 0 at 1.05.
     */
    private static final float[] GROUND_ALPHAS = {0.035f, 0.17f, 0.34f, 0.0f};

    static {
        // 地面光斑圆周参数表（一次性预算，逐帧不调三角函数）
        for (int i = 0; i <= GROUND_SEGMENTS; i++) {
            // Angle of entry i in radians; i = 16 gives π/2.
            double theta = Math.PI * 2.0 * i / GROUND_SEGMENTS;
            GROUND_COS[i] = Math.cos(theta);
            GROUND_SIN[i] = Math.sin(theta);
        }
    }

    /**
     * Not instantiable; every member is static.
     */
    private AegisRenderer() {
    }

    /**
     * 渲染 barrier 盾体（所有视觉层 + flow + ripple），末尾自动提交 buffer。
     *
     * @param radius       盾半径
     * @param pose         当前变换矩阵
     * @param cameraLocal  camera 在 barrier 局部空间的位置
     * @param groundLocal  地面在 barrier 局部空间的 Y（非有限值时不画地面光斑）
     */
    static void render(BarrierEntity barrier, float partialTick, float radius,
                       Matrix4f pose, MultiBufferSource buffers, Vec3 cameraLocal,
                       double groundLocal) {
        long gameTime = barrier.m_9236_().m_46467_();
        // Adding partialTick to the integer gameTime gives a clock in ticks that moves smoothly
        // between ticks.
        double animTime = (double) gameTime + partialTick;
        // Breathing factor between 0.8 and 1.0; sin(animTime / 10) repeats every 20π ≈ 62.8 ticks.
        float pulse = (float) (0.9 + 0.1 * Math.sin(animTime / 20.0 * 2.0));
        // 受击脉冲：多道 ripple 与 施法爆发共享——最强通道决定内层亮度 + 全体增益
        float impactGlow = 0f;
        // Taking the maximum means overlapping hits never add up beyond the strongest single
        // pulse.
        for (BarrierEntity.Impact impact : barrier.impacts()) {
            impactGlow = Math.max(impactGlow,
                    AegisVisualMath.pulse(animTime - impact.startedAt()));
        }
        // A negative formedTime yields no cast glow; otherwise the same pulse curve is measured
        // from formedTime.
        float castGlow = barrier.formedTime() < 0L ? 0f
                : AegisVisualMath.pulse(animTime - barrier.formedTime());
        AegisVisualMath.SizeProfile size = AegisVisualMath.forRadius(radius);

        Palette palette = paletteFor(barrier);

        // 内层 alpha 随受击/施法脉冲从 centerAlpha 过渡到 innerFlashAlpha
        float safeCenterAlpha = size.centerAlpha()
                + (size.innerFlashAlpha() - size.centerAlpha()) * Math.max(impactGlow, castGlow);
        // flowBoost uses impactGlow only, so casting brightens the inner shell through
        // safeCenterAlpha but leaves the middle, outer, flow and ground layers at their normal
        // level.
        float flowBoost = AegisVisualMath.flashMultiplier(impactGlow);
        float baseFlow = pulse * flowBoost;

        // 逐帧算 LOD 档（按 radius / max(1, 距离)）
        double cameraDist = cameraLocal.m_82553_();
        int lod = lodLevel(radius, cameraDist);
        // The chosen mesh is used by every layer below, each scaling it to its own radius.
        Mesh mesh = MESHES[lod];
        int vertexCount = mesh.vertices.length;

        // Rim is measured once on the full-radius outer shell and reused for outer alpha and for
        // the flow layer, whose radius is slightly larger.
        for (int i = 0; i < vertexCount; i++) {
            RIM_SCRATCH[i] = rim(mesh.vertices[i], radius, cameraLocal);
        }
        // Must run after the rim loop; renderShell reads OUTER_SCRATCH when drawing the outer
        // layer.
        for (int i = 0; i < vertexCount; i++) {
            OUTER_SCRATCH[i] = AegisVisualMath.outerAlpha(RIM_SCRATCH[i], size);
        }
        // shellGap spaces the nested shells: inner at radius − 2·gap, middle at radius − gap,
        // outer at radius.
        double shellGap = size.shellGap(radius);

        // 内层 / 中层只在近、中两档绘制
        if (lod < 2) {
            // Example: safeCenterAlpha 0.1 and pulse 0.9 give a starting vertex alpha of 0.1 × 0.9
            // × 1.8 = 0.162 before the height fade; farAlpha 0 drops every back face of this
            // layer.
            renderShell(buffers.m_6299_(ShellRenderTypes.INNER), pose,
                    radius - 2.0 * shellGap, cameraLocal, mesh, safeCenterAlpha * pulse * 1.8f, 0, 0f, palette);
            finishLayer(buffers, ShellRenderTypes.INNER);

            renderShell(buffers.m_6299_(ShellRenderTypes.MIDDLE), pose,
                    radius - shellGap, cameraLocal, mesh, size.middleAlpha() * baseFlow * 1.35f,
                    1, 0f, palette);
            finishLayer(buffers, ShellRenderTypes.MIDDLE);
        }

        // outer shell：最远档不画背面
        VertexConsumer outer = buffers.m_6299_(ShellRenderTypes.OUTER);
        // At LOD 2 back faces get factor 0 and are skipped outright; otherwise they are drawn at
        // farAlpha, subject to the FAR_RIM_CUT test in renderShell.
        float backFade = (lod == 2) ? 0f : size.farAlpha();
        renderShell(outer, pose, radius, cameraLocal, mesh,
                baseFlow, 2, backFade, palette);
        // Ripples and the ground glow write into the same outer buffer, so they share its additive
        // render type and are finished together with it.
        renderRipples(outer, pose, radius, cameraLocal, barrier, animTime, size, palette);
        renderGroundGlow(outer, pose, radius, groundLocal, baseFlow, palette, lod);
        finishLayer(buffers, ShellRenderTypes.OUTER);

        if (lod < 2) {
            // Three projection axes at LOD 0 and two at LOD 1; with two, flowVertex rescales the
            // weights of axes 0 and 1.
            int flowAxes = (lod == 0) ? 3 : 2;
            // The flow layer sits outside the outer shell by at least 60% of the shell gap.
            double flowLiftToUse = Math.max(size.flowLift(), shellGap * 0.6);
            // 同帧只算一次流光 UV 偏移
            if (flowFrameGameTime != gameTime
                    || Float.compare(flowFramePartial, partialTick) != 0) {
                // The offsets depend only on gameTime and partialTick, so reusing them for later
                // barriers in the same frame gives the same values.
                flowFrameU = AegisVisualMath.flowOffsetU(gameTime, partialTick);
                flowFrameV = AegisVisualMath.flowOffsetV(gameTime, partialTick);
                flowFrameGameTime = gameTime;
                flowFramePartial = partialTick;
            }
            renderFlow(buffers.m_6299_(ShellRenderTypes.FLOW), pose,
                    radius + flowLiftToUse, cameraLocal, mesh, baseFlow,
                    flowFrameU, flowFrameV, size, palette, flowAxes);
            finishLayer(buffers, ShellRenderTypes.FLOW);
        }
    }

    private static Palette paletteFor(BarrierEntity barrier) {
        // Any barrier that is not following, or has a style other than 1, gets the cyan palette.
        if (!barrier.following() || barrier.aegisStyle() != 1) {
            return CYAN_PALETTE;
        }
        return GOLD_PALETTE;
    }

    /**
     * LOD 档（取 ratio = radius / max(1, dist)）：
     * <ul>
     *   <li>0：ratio &gt; 0.07 → 48×96</li>
     *   <li>1：ratio &gt; 0.02 → 24×48</li>
     *   <li>2：更远 → 12×24</li>
     * </ul>
     */
    private static int lodLevel(double radius, double dist) {
        // Distance is floored at 1 so a camera at the centre cannot divide by zero; with radius 5,
        // 50 blocks gives 0.1 → LOD 0, 100 gives 0.05 → LOD 1, 300 gives ≈0.017 → LOD 2.
        double angleRatio = radius / Math.max(1.0, dist);
        if (angleRatio > DETAIL_NEAR) return 0;
        if (angleRatio > DETAIL_MID) return 1;
        return 2;
    }

    /**
     * 关闭 layer：若为 BufferSource 则立即 endBatch(type) 提交该层。
     */
    private static void finishLayer(MultiBufferSource buffers, RenderType type) {
        // Other MultiBufferSource implementations are not flushed here.
        if (buffers instanceof MultiBufferSource.BufferSource src) {
            src.m_109912_(type);
        }
    }

    // ----------------------------------------------------------------
    // 几何
    // ----------------------------------------------------------------

    /** rim 系数 0=正面(朝向相机) 1=侧边。 */
    private static float rim(Vec3 normal, double radius, Vec3 cameraLocal) {
        // (nx, ny, nz) is the vector from the vertex on the radius-scaled sphere to the camera,
        // not a normal.
        double nx = cameraLocal.f_82479_ - normal.f_82479_ * radius;
        double ny = cameraLocal.f_82480_ - normal.f_82480_ * radius;
        double nz = cameraLocal.f_82481_ - normal.f_82481_ * radius;
        double len = Math.sqrt(nx * nx + ny * ny + nz * nz);
        double facing;
        if (len < 1e-8) {
            // 相机与该顶点重合：视为正对，rim=0
            facing = 1.0;
        } else {
            double dot = normal.f_82479_ * nx + normal.f_82480_ * ny + normal.f_82481_ * nz;
            // abs makes the result the same for a camera inside or outside; viewing a vertex 60°
            // off its normal gives facing 0.5 and rim 0.5, and min trims rounding above 1.
            facing = Math.min(1.0, Math.abs(dot / len));
        }
        return (float) (1.0 - facing);
    }

    /**
     * 双向可见：比较 cameraLocal·normal 与面的平面距离 × radius；
     * 相机在球内时取背向一侧的面，在球外时取朝向一侧的面。
     */
    private static boolean visible(Face f, Vec3 cameraLocal, double radius, boolean cameraInside) {
        // Face normals point outward by the winding in sphereMesh and planeDistance × radius is
        // the face plane's offset from the centre, so dotDist is the camera's signed distance to
        // that plane.
        double dotDist = f.normal.m_82526_(cameraLocal) - f.planeDistance * radius;
        // A camera lying exactly on the plane passes in both cases.
        return cameraInside ? (dotDist <= 0) : (dotDist >= 0);
    }

    /**
     * 渲染形状层（0=INNER 白 / 1=MIDDLE / 2=OUTER 渐变色），逐顶点 alpha = viewAlpha·height（OUTER 再乘 outer alpha）。
     *
     * @param farAlpha  背面的 alpha 系数（0=不画背面）
     */
    private static void renderShell(VertexConsumer vc, Matrix4f pose, double radius,
                                    Vec3 cameraLocal, Mesh mesh, float viewAlpha, int which,
                                    float farAlpha, Palette palette) {
        // Inside or outside is judged against this layer's own radius, so the camera can be
        // outside the inner shell while inside the outer one.
        boolean cameraInside = cameraLocal.m_82556_() <= radius * radius;
        // Only the outer layer has per-vertex outer alpha; for inner and middle bodyRim is null,
        // which also makes the check below drop all their back faces.
        float[] bodyRim = (which == 2) ? OUTER_SCRATCH : null;

        for (Face f : mesh.faces) {
            boolean facingCamera = visible(f, cameraLocal, radius, cameraInside);
            float layerAlpha = facingCamera ? 1f : farAlpha;
            // Front faces use factor 1 and back faces farAlpha, so a farAlpha of 0 skips every
            // back face before the rim test.
            if (layerAlpha <= 0f) continue;
            // 背面只在 OUTER 层绘制，且四顶点 outer alpha 全低于阈值时剔除
            if (!facingCamera && (bodyRim == null
                    || (bodyRim[f.a] < FAR_RIM_CUT && bodyRim[f.b] < FAR_RIM_CUT
                    && bodyRim[f.c] < FAR_RIM_CUT && bodyRim[f.d] < FAR_RIM_CUT))) {
                continue;
            }
            // Multiplying only for back faces leaves front-face alpha exactly viewAlpha.
            float vertexAlpha = (layerAlpha == 1f) ? viewAlpha : viewAlpha * layerAlpha;
            // Four vertices per face in a, b, c, d order match the QUADS mode of the shell render
            // types.
            shellVertex(vc, pose, f.a, radius, bodyRim, mesh, vertexAlpha, which, palette);
            shellVertex(vc, pose, f.b, radius, bodyRim, mesh, vertexAlpha, which, palette);
            shellVertex(vc, pose, f.c, radius, bodyRim, mesh, vertexAlpha, which, palette);
            shellVertex(vc, pose, f.d, radius, bodyRim, mesh, vertexAlpha, which, palette);
        }
    }

    private static void shellVertex(VertexConsumer vc, Matrix4f pose, int idx, double radius,
                                    float[] bodyRim, Mesh mesh, float viewAlpha, int which, Palette palette) {
        // Starts from the precomputed height fade of the unit-sphere vertex.
        float a = viewAlpha * mesh.height[idx];
        if (which == 2) {
            a *= bodyRim[idx];
        }
        // Capped at 1 so boosted layers never exceed full opacity.
        a = Math.min(1f, a);
        if (which == 0) {
            coloredVertex(vc, pose, mesh.vertices[idx], radius,
                    (float) WHITE.f_82479_, (float) WHITE.f_82480_, (float) WHITE.f_82481_, a);
        } else if (which == 1) {
            coloredVertex(vc, pose, mesh.vertices[idx], radius,
                    (float) palette.middle().f_82479_,
                    (float) palette.middle().f_82480_,
                    (float) palette.middle().f_82481_, a);
        } else {
            // OUTER：lerp(shell, tips)
            float t = mesh.tints[idx];
            // t is 0.35 × bottomTint, so for a bottomTint of 1 the colour sits 35% of the way from
            // shell to tips.
            float r = (float) (palette.shell.f_82479_ + (palette.tips.f_82479_ - palette.shell.f_82479_) * t);
            float g = (float) (palette.shell.f_82480_ + (palette.tips.f_82480_ - palette.shell.f_82480_) * t);
            float b = (float) (palette.shell.f_82481_ + (palette.tips.f_82481_ - palette.shell.f_82481_) * t);
            coloredVertex(vc, pose, mesh.vertices[idx], radius, r, g, b, a);
        }
    }

    /**
     * 渲染 flow layer：按轴投影贴图 + UV 平移，alpha = flowAlpha × 投影权重；
     * 四顶点加权 alpha 之和过小的面跳过。
     */
    private static void renderFlow(VertexConsumer vc, Matrix4f pose, double radius,
                                   Vec3 cameraLocal, Mesh mesh, float baseAlpha,
                                   double offsetU, double offsetV,
                                   AegisVisualMath.SizeProfile size, Palette palette, int axes) {
        // Visibility here uses the flow radius, which is larger than the outer shell's.
        boolean cameraInside = cameraLocal.m_82556_() <= radius * radius;
        // Dividing local positions by flowTileSize repeats the texture once per tile; with tile 2,
        // a point 1 unit along the axis gets u = 0.5 + offsetU.
        double invTileSize = 1.0 / size.flowTileSize();

        int vertexCount = mesh.vertices.length;
        for (int i = 0; i < vertexCount; i++) {
            // Flow alpha is computed once per vertex and reused by every axis pass.
            FLOW_ALPHA_SCRATCH[i] = AegisVisualMath.flowAlpha(RIM_SCRATCH[i], mesh.height[i], baseAlpha, size);
        }

        // Each axis makes its own pass over all faces, so a visible face can be emitted up to axes
        // times and the passes add together.
        for (int axis = 0; axis < axes; axis++) {
            float[] weights = mesh.weights[axis];
            for (Face f : mesh.faces) {
                if (!visible(f, cameraLocal, radius, cameraInside)) continue;
                float sumAlpha = FLOW_ALPHA_SCRATCH[f.a] * weights[f.a]
                        + FLOW_ALPHA_SCRATCH[f.b] * weights[f.b]
                        + FLOW_ALPHA_SCRATCH[f.c] * weights[f.c]
                        + FLOW_ALPHA_SCRATCH[f.d] * weights[f.d];
                // Faces whose weighted alpha sum is at most 0.004 would add almost nothing and are
                // skipped.
                if (sumAlpha <= 0.004f) continue;
                flowVertex(vc, pose, f.a, radius, axis, offsetU, offsetV, invTileSize, mesh, weights, palette, axes);
                flowVertex(vc, pose, f.b, radius, axis, offsetU, offsetV, invTileSize, mesh, weights, palette, axes);
                flowVertex(vc, pose, f.c, radius, axis, offsetU, offsetV, invTileSize, mesh, weights, palette, axes);
                flowVertex(vc, pose, f.d, radius, axis, offsetU, offsetV, invTileSize, mesh, weights, palette, axes);
            }
        }
    }

    private static void flowVertex(VertexConsumer vc, Matrix4f pose, int idx, double radius,
                                   int axis, double offsetU, double offsetV, double invTileSize,
                                   Mesh mesh, float[] weights, Palette palette, int axes) {
        // Mesh vertices are unit directions; scaling by radius gives the local position written
        // below.
        Vec3 v = mesh.vertices[idx];
        double ex = v.f_82479_ * radius;
        double ey = v.f_82480_ * radius;
        double ez = v.f_82481_ * radius;
        double u;
        double vv;
        // Axis 0 projects onto the y–z plane, axis 1 onto x–z and axis 2 onto x–y, each tiling the
        // texture across its plane.
        if (axis == 0) {
            u = ez * invTileSize + offsetU;
            vv = ey * invTileSize + offsetV;
        } else if (axis == 1) {
            u = ex * invTileSize + offsetU;
            vv = ez * invTileSize + offsetV;
        } else {
            u = ex * invTileSize + offsetU;
            vv = ey * invTileSize + offsetV;
        }
        // Same shell-to-tips gradient as the outer shell.
        float t = mesh.tints[idx];
        float r = (float) (palette.shell.f_82479_ + (palette.tips.f_82479_ - palette.shell.f_82479_) * t);
        float g = (float) (palette.shell.f_82480_ + (palette.tips.f_82480_ - palette.shell.f_82480_) * t);
        float b = (float) (palette.shell.f_82481_ + (palette.tips.f_82481_ - palette.shell.f_82481_) * t);
        float weight = weights[idx];
        // With two axes the weights of axes 0 and 1 are rescaled to sum to 1: 0.3 and 0.1 become
        // 0.75 and 0.25, and a sum at or below 1e-5 gives weight 0.
        if (axes < 3) {
            float planarWeight = mesh.weights[0][idx] + mesh.weights[1][idx];
            weight = (planarWeight > 1e-5f) ? (weight / planarWeight) : 0f;
        }
        float wantAlpha = FLOW_ALPHA_SCRATCH[idx] * weight;
        // drawAlpha never drops below 0.34; alphaScale dims the colour instead, so wantAlpha 0.17
        // gives alpha 0.34 and scale 0.5.
        float drawAlpha = flowDrawAlpha(wantAlpha);
        float alphaScale = flowDrawScale(wantAlpha);
        // Equals alphaScale × (0.78·r + 0.22), a 22% blend toward white; under the flow layer's
        // SRC_ALPHA, ONE blend the added light is colour × 0.5 × 0.34 = colour × 0.17 in the
        // example above, matching an alpha of wantAlpha.
        r = r * alphaScale * 0.78f + 0.22f * alphaScale;
        g = g * alphaScale * 0.78f + 0.22f * alphaScale;
        b = b * alphaScale * 0.78f + 0.22f * alphaScale;
        vc.m_252986_(pose, (float) ex, (float) ey, (float) ez)
                .m_85950_(r, g, b, drawAlpha)
                .m_7421_((float) u, (float) vv)
                .m_5752_();
    }

    /**
     * 实际绘制的流光 alpha：不低于 FLOW_ALPHA_FLOOR。
     */
    static float flowDrawAlpha(float wantAlpha) {
        // For wantAlpha of 0.34 or more the value passes through unchanged.
        return Math.max(FLOW_ALPHA_FLOOR, wantAlpha);
    }

    /**
     * 颜色缩放系数 = wantAlpha / drawAlpha，补偿 alpha 下界抬高后的亮度。
     */
    static float flowDrawScale(float wantAlpha) {
        // wantAlpha ≤ 0 gives 0, so the vertex carries black at alpha 0.34 and adds nothing under
        // additive blending; from 0.34 upward the scale is 1.
        return (wantAlpha <= 0f) ? 0f : wantAlpha / flowDrawAlpha(wantAlpha);
    }

    /**
     * 渲染扩散波：5 条环线围成 4 条环带，每条环线 alpha 见 bandAlpha。
     */
    private static void renderRipples(VertexConsumer vc, Matrix4f pose, double radius,
                                       Vec3 cameraLocal, BarrierEntity barrier,
                                       double animTime, AegisVisualMath.SizeProfile size, Palette palette) {
        // 半径过小或无受击时不画
        if (radius < 0.05 || barrier.impacts().isEmpty()) return;
        // Rings sit just outside the outer shell, lifted by 0.012 × detailScale and at most 0.048.
        double shellRadius = radius + 0.012 * Math.min(4.0, size.detailScale());
        // Inside or outside is tested against this slightly larger radius.
        boolean cameraInside = cameraLocal.m_82556_() <= shellRadius * shellRadius;
        float maxAlpha = size.rippleMaxAlpha();

        // 环线段数按与网格 LOD 相同的阈值分档
        double angularLod = shellRadius / Math.max(1.0, cameraLocal.m_82553_());
        // Same thresholds as lodLevel, giving 128, 72 or 40 segments per ring.
        int segmentCount = angularLod > DETAIL_NEAR ? RIPPLE_MAX_SEGMENTS
                : angularLod > DETAIL_MID ? 72 : 40;
        // One extra point per ring repeats segment 0 at angle 2π, closing the ring without
        // wrap-around indexing.
        int ringRowLength = segmentCount + 1;

        for (BarrierEntity.Impact impact : barrier.impacts()) {
            double timeSinceImpact = animTime - impact.startedAt();
            float ringEnvelope = AegisVisualMath.pulse(timeSinceImpact);
            // Impacts whose pulse envelope is not positive draw no rings.
            if (ringEnvelope <= 0f) continue;

            Vec3 direction = impact.normal();
            double nx = direction.f_82479_;
            double ny = direction.f_82480_;
            double nz = direction.f_82481_;
            double tangentX = 0;
            double tangentY = 0;
            double tangentZ = 0;
            // Picks a helper axis not nearly parallel to the impact normal: y unless |ny| ≥ 0.9,
            // then x.
            if (Math.abs(ny) < 0.9) {
                tangentY = 1;
            } else {
                tangentX = 1;
            }
            // tangent = normal × helper, normalised below; a near-zero result, as from a zero
            // normal, falls back to the x axis.
            double toX = ny * tangentZ - nz * tangentY;
            double toY = nz * tangentX - nx * tangentZ;
            double toZ = nx * tangentY - ny * tangentX;
            double toLength = Math.sqrt(toX * toX + toY * toY + toZ * toZ);
            double tangentU;
            double tangentV;
            double tangentW;
            if (toLength < 1e-6) {
                tangentU = 1;
                tangentV = 0;
                tangentW = 0;
            } else {
                tangentU = toX / toLength;
                tangentV = toY / toLength;
                tangentW = toZ / toLength;
            }
            // bitangent = normal × tangent, completing the frame in which each ring is laid out.
            double btX = ny * tangentW - nz * tangentV;
            double btY = nz * tangentU - nx * tangentW;
            double btZ = nx * tangentV - ny * tangentU;
            double btLength = Math.sqrt(btX * btX + btY * btY + btZ * btZ);
            if (btLength > 1e-6) {
                btX /= btLength;
                btY /= btLength;
                btZ /= btLength;
            }

            double travelDist = AegisVisualMath.rippleDistance(timeSinceImpact, size);
            // The chord is capped at 1.98 × shellRadius so the asin argument stays at most 0.99.
            double capDist = Math.min(travelDist, shellRadius * 1.98);
            // Turns chord length into the ring's central angle: a chord equal to shellRadius gives
            // 2·asin(0.5) = π/3.
            double bandAngle = 2 * Math.asin(capDist / (2 * shellRadius));
            // Dividing by shellRadius turns the ripple width into an angle on the sphere.
            double ripWidth = AegisVisualMath.rippleWidth(shellRadius, size) / shellRadius;

            // fill 3D segment buffer (ring × segment)
            for (int ring = 0; ring < 5; ring++) {
                // Five rings at −1, −0.5, 0, 0.5 and 1 × ripWidth around bandAngle; with ripWidth
                // 0.2 that is bandAngle ± 0.2, ± 0.1 and 0.
                double angle = bandAngle + ((ring - 2) * ripWidth * 0.5);
                // Clamping to [0, π] makes rings short of the impact point collapse onto it and
                // rings past the opposite pole stop there.
                if (angle < 0) angle = 0;
                if (angle > Math.PI) angle = Math.PI;
                double sinAngle = Math.sin(angle);
                double cosAngle = Math.cos(angle);
                int baseRing = ring * ringRowLength;
                for (int segment = 0; segment <= segmentCount; segment++) {
                    double angleU = segment * Math.PI * 2 / segmentCount;
                    double cu = Math.cos(angleU);
                    double su = Math.sin(angleU);
                    // A circle on the unit sphere at `angle` from the impact normal: cos(angle)
                    // along the normal plus sin(angle) around the tangent plane.
                    RIPPLE_X[baseRing + segment] = nx * cosAngle + (tangentU * cu + btX * su) * sinAngle;
                    RIPPLE_Y[baseRing + segment] = ny * cosAngle + (tangentV * cu + btY * su) * sinAngle;
                    RIPPLE_Z[baseRing + segment] = nz * cosAngle + (tangentW * cu + btZ * su) * sinAngle;
                }
            }

            // Each of the four bands joins ring i to ring i + 1, its edges taking those rings'
            // bandAlpha, so the alpha-0 ring 0 gives the band a soft inner edge.
            for (int ring = 0; ring < 4; ring++) {
                int ringA = ring * ringRowLength;
                int ringB = (ring + 1) * ringRowLength;
                float alphaA = bandAlpha(ring, maxAlpha) * ringEnvelope;
                float alphaB = bandAlpha(ring + 1, maxAlpha) * ringEnvelope;
                for (int segment = 0; segment < segmentCount; segment++) {
                    int v0 = ringA + segment;
                    int v1 = ringA + segment + 1;
                    int v2 = ringB + segment;
                    int v3 = ringB + segment + 1;

                    // 单向可见性（每 quad 中心方向 vs shell）
                    double cx = (RIPPLE_X[v0] + RIPPLE_X[v1] + RIPPLE_X[v2] + RIPPLE_X[v3]) * 0.25;
                    double cy = (RIPPLE_Y[v0] + RIPPLE_Y[v1] + RIPPLE_Y[v2] + RIPPLE_Y[v3]) * 0.25;
                    double cz = (RIPPLE_Z[v0] + RIPPLE_Z[v1] + RIPPLE_Z[v2] + RIPPLE_Z[v3]) * 0.25;
                    double clen = Math.sqrt(cx * cx + cy * cy + cz * cz);
                    // A near-zero centre has no direction and is skipped.
                    if (clen < 1e-6) continue;
                    double dot = cx * cameraLocal.f_82479_ + cy * cameraLocal.f_82480_ + cz * cameraLocal.f_82481_;
                    // Projecting the camera onto the quad's centre direction gives its signed
                    // distance to the tangent plane at shellRadius; culling mirrors visible().
                    double plane = (dot / clen) - shellRadius;
                    boolean culled = cameraInside ? plane > 0.0 : plane < 0.0;
                    if (culled) continue;

                    // Order v0, v1, v3, v2 walks the quad's perimeter, since v3 is diagonal to v0
                    // in the ring grid.
                    rippleVertex(vc, pose, v0, shellRadius, alphaA, palette);
                    rippleVertex(vc, pose, v1, shellRadius, alphaA, palette);
                    rippleVertex(vc, pose, v3, shellRadius, alphaB, palette);
                    rippleVertex(vc, pose, v2, shellRadius, alphaB, palette);
                }
            }
        }
    }

    /**
     * 地面光斑：在地面平面（略抬高 0.025）绘制径向渐变圆环，半径取球体在该高度的截面半径。
     */
    private static void renderGroundGlow(VertexConsumer vc, Matrix4f pose, double radius,
                                          double groundLocal, float viewAlpha, Palette palette, int lod) {
        // Barriers under 0.3 radius get no glow.
        if (radius < 0.3 || !Double.isFinite(groundLocal)) return;
        final double groundOffset = 0.025;
        double y = groundLocal + groundOffset;
        // Sphere cross-section at height y: radius 4 and y = −2.4 give √(16 − 5.76) = 3.2; a
        // height beyond the radius gives 0, dropped by the 0.12 check.
        double outerRadius = Math.sqrt(Math.max(0, radius * radius - y * y));
        if (outerRadius < 0.12) return;
        // Clamping to 1.6 caps a band's peak alpha at 0.34 × 1.6 ≈ 0.54.
        float clampedAlpha = Math.max(0f, Math.min(1.6f, viewAlpha));
        Vec3 tips = palette.tips();
        // Mixes 45% white into the tips colour so the glow reads paler than the shell.
        float r = (float) (0.45 + 0.55 * tips.f_82479_);
        float g = (float) (0.45 + 0.55 * tips.f_82480_);
        float b = (float) (0.45 + 0.55 * tips.f_82481_);

        // 圆周采样步长随 LOD 加大
        int step = lod <= 0 ? 1 : (lod == 1 ? 2 : 4);
        int segs = GROUND_SEGMENTS / step;
        for (int j = 0; j < segs; j++) {
            int j2 = j * step;
            int j3 = (j + 1) * step;
            double cx2 = GROUND_COS[j2];
            double sx2 = GROUND_SIN[j2];
            double cx3 = GROUND_COS[j3];
            double sx3 = GROUND_SIN[j3];
            // The innermost band starts at radius 0, so its two inner vertices coincide at the
            // centre and that quad is a triangle.
            for (int ring = 0; ring < 3; ring++) {
                double r0 = outerRadius * GROUND_RADII[ring];
                double r1 = outerRadius * GROUND_RADII[ring + 1];
                float a0 = GROUND_ALPHAS[ring] * clampedAlpha;
                float a1 = GROUND_ALPHAS[ring + 1] * clampedAlpha;
                // Vertices go (j, r0), (j+1, r0), (j+1, r1), (j, r1) around each band quad.
                vc.m_252986_(pose, (float) (cx2 * r0), (float) y, (float) (sx2 * r0))
                        .m_85950_(r, g, b, a0).m_5752_();
                vc.m_252986_(pose, (float) (cx3 * r0), (float) y, (float) (sx3 * r0))
                        .m_85950_(r, g, b, a0).m_5752_();
                vc.m_252986_(pose, (float) (cx3 * r1), (float) y, (float) (sx3 * r1))
                        .m_85950_(r, g, b, a1).m_5752_();
                vc.m_252986_(pose, (float) (cx2 * r1), (float) y, (float) (sx2 * r1))
                        .m_85950_(r, g, b, a1).m_5752_();
            }
        }
    }

    /** 环线 alpha 阶梯：最内环为 0，第 3 环最亮，最外环减弱。 */
    private static float bandAlpha(int ring, float maxAlpha) {
        // Any ring outside 1..4, including 0, gets 0.
        return switch (ring) {
            case 1 -> maxAlpha * 0.34f;
            case 2 -> maxAlpha * 0.72f;
            case 3 -> maxAlpha;
            case 4 -> maxAlpha * 0.42f;
            default -> 0f;
        };
    }

    private static void rippleVertex(VertexConsumer vc, Matrix4f pose, int idx,
                                     double radius, float alpha, Palette palette) {
        // Stored ring points lie on the unit sphere; scaling by radius places them on the ripple
        // shell, and the height fade reads the unit y as for shell vertices.
        double x = RIPPLE_X[idx];
        double y = RIPPLE_Y[idx];
        double z = RIPPLE_Z[idx];
        // alpha 按高度渐隐（与盾体同款）
        Vec3 rp = palette.ripple();
        vc.m_252986_(pose, (float) (x * radius), (float) (y * radius), (float) (z * radius))
                .m_85950_((float) rp.f_82479_, (float) rp.f_82480_, (float) rp.f_82481_,
                        alpha * AegisVisualMath.heightFade(y))
                .m_5752_();
    }

    private static void coloredVertex(VertexConsumer vc, Matrix4f pose, Vec3 normal, double radius,
                                      float r, float g, float b, float alpha) {
        // normal is a unit-sphere direction scaled to the layer's radius.
        vc.m_252986_(pose, (float) (normal.f_82479_ * radius),
                (float) (normal.f_82480_ * radius), (float) (normal.f_82481_ * radius))
                .m_85950_(r, g, b, alpha)
                .m_5752_();
    }

    private static Vec3 rgb(int hex) {
        // Unpacks 0xRRGGBB into 0..1 components; 0x80FF00 gives 128/255 ≈ 0.502, 1.0 and 0.0.
        return new Vec3(((hex >> 16) & 0xFF) / 255.0, ((hex >> 8) & 0xFF) / 255.0, (hex & 0xFF) / 255.0);
    }

    // ----------------------------------------------------------------
    // 球面网格生成（一次性，静态缓存）
    // ----------------------------------------------------------------

    /**
     * 单位球面 quad 网格：每个顶点预算高度渐隐、底部色调与三轴投影权重，
     * 每个面记录法线与平面距离供可见性判断。
     */
    private static Mesh sphereMesh(int latDivisions, int lonDivisions) {
        // Each latitude row holds lonDivisions vertices, pole rows included, where all share one
        // position; 48 × 96 gives 49 × 96 = 4704 vertices.
        int vertexCount = (latDivisions + 1) * lonDivisions;
        Vec3[] vertices = new Vec3[vertexCount];
        float[] height = new float[vertexCount];
        float[] tints = new float[vertexCount];
        float[][] weights = new float[3][vertexCount];

        for (int latitude = 0; latitude <= latDivisions; latitude++) {
            // polar runs from −π/2 at latitude 0, the south pole, to +π/2 at the north pole.
            double polar = -Math.PI * 0.5 + Math.PI * latitude / latDivisions;
            for (int longitude = 0; longitude < lonDivisions; longitude++) {
                double azimuth = Math.PI * 2 * longitude / lonDivisions;
                int index = latitude * lonDivisions + longitude;
                Vec3 normal;
                // Pole vertices are set exactly to (0, ±1, 0) instead of from cos/sin.
                if (latitude == 0) {
                    normal = new Vec3(0, -1, 0);
                } else if (latitude == latDivisions) {
                    normal = new Vec3(0, 1, 0);
                } else {
                    double cosP = Math.cos(polar);
                    normal = new Vec3(Math.cos(azimuth) * cosP, Math.sin(polar), Math.sin(azimuth) * cosP);
                }
                vertices[index] = normal;
                height[index] = AegisVisualMath.heightFade(normal.f_82480_);
                // The tint, 0.35 × bottomTint of the vertex height, is later the shell-to-tips
                // lerp factor.
                tints[index] = (float) (0.35 * AegisVisualMath.bottomTint(normal.f_82480_));
                for (int axis = 0; axis < 3; axis++) {
                    // One projection weight per axis per vertex, read only by the flow layer.
                    weights[axis][index] = AegisVisualMath.projectionWeight(
                            normal.f_82479_, normal.f_82480_, normal.f_82481_, axis);
                }
            }
        }

        // One quad per latitude band and longitude step: 48 × 96 = 4608 faces at LOD 0.
        Face[] faces = new Face[latDivisions * lonDivisions];
        for (int latitude = 0; latitude < latDivisions; latitude++) {
            for (int longitude = 0; longitude < lonDivisions; longitude++) {
                // Longitude wraps so the last column joins column 0.
                int nextLon = (longitude + 1) % lonDivisions;
                // a and b lie on the lower row, c and d on the row above; this order makes the
                // cross product below point outward.
                int a = latitude * lonDivisions + longitude;
                int b = latitude * lonDivisions + nextLon;
                int c = (latitude + 1) * lonDivisions + nextLon;
                int d = (latitude + 1) * lonDivisions + longitude;
                Vec3 normal;
                if (latitude == 0) {
                    // 底部极点处 a、b 重合，改用 b 为原点求法线
                    Vec3 topToBottom = vertices[d].m_82546_(vertices[b]);
                    // Edges d − b and c − b keep the same outward orientation as the general case.
                    Vec3 topToTop = vertices[c].m_82546_(vertices[b]);
                    normal = topToBottom.m_82537_(topToTop).m_82541_();
                } else {
                    // In the top band c and d coincide at the north pole, but c − a and b − a stay
                    // non-degenerate.
                    Vec3 firstEdge = vertices[c].m_82546_(vertices[a]);
                    Vec3 secondEdge = vertices[b].m_82546_(vertices[a]);
                    normal = firstEdge.m_82537_(secondEdge).m_82541_();
                }
                // planeDistance is normal · a on the unit sphere; visible() scales it by the layer
                // radius.
                faces[latitude * lonDivisions + longitude] =
                        new Face(a, b, c, d, normal, normal.m_82526_(vertices[a]));
            }
        }

        return new Mesh(vertices, faces, height, tints, weights);
    }

    // ----------------------------------------------------------------
    // 内部数据结构
    // ----------------------------------------------------------------

    private record Face(int a, int b, int c, int d, Vec3 normal, double planeDistance) {
    }

    /**
     * height, tints and each weights[axis] row are parallel to vertices; faces hold indices into
     * them.
     */
    private record Mesh(Vec3[] vertices,
                        Face[] faces,
                        float[] height,
                        float[] tints,
                        float[][] weights) {
    }

    // ----------------------------------------------------------------
    // 自定义 RenderType
    // ----------------------------------------------------------------

    private static final class ShellRenderTypes extends RenderStateShard {
        /**
         * Additive blend: source colour × alpha is added to the framebuffer; teardown disables
         * blending and restores the default function.
         */
        private static final TransparencyStateShard ALPHA_ADDITIVE = new TransparencyStateShard(
                "immortal_spells_shell_alpha_additive",
                () -> {
                    RenderSystem.enableBlend();
                    RenderSystem.blendFunc(GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE);
                },
                () -> {
                    RenderSystem.disableBlend();
                    RenderSystem.defaultBlendFunc();
                });

        /**
         * Inner and middle use an inherited transparency shard, outer and flow the additive one;
         * only FLOW is textured.
         */
        private static final RenderType INNER = layer("immortal_spells_shell_inner", f_110139_, false);
        private static final RenderType MIDDLE = layer("immortal_spells_shell_middle", f_110139_, false);
        private static final RenderType OUTER = layer("immortal_spells_shell_outer", ALPHA_ADDITIVE, false);
        private static final RenderType FLOW = layer("immortal_spells_shell_flow", ALPHA_ADDITIVE, true);

        /**
         * The texture flag picks the shader shard, texture shard and vertex format together, so
         * only a textured layer binds FLOW_TEXTURE.
         */
        private static RenderType layer(String name, TransparencyStateShard transparency, boolean texture) {
            RenderType.CompositeState state = RenderType.CompositeState.m_110628_()
                    .m_173292_(texture ? f_173101_ : f_173104_)
                    .m_173290_(texture
                            ? new TextureStateShard(FLOW_TEXTURE, true, false)
                            : f_110147_)
                    .m_110685_(transparency)
                    .m_110663_(f_110113_)
                    .m_110661_(f_110110_)
                    .m_110687_(f_110115_)
                    .m_110675_(f_110125_)
                    .m_110691_(false);
            // QUADS mode is why every emitter in this class writes vertices in groups of four.
            return RenderType.m_173215_(name,
                    texture ? DefaultVertexFormat.f_85818_ : DefaultVertexFormat.f_85815_,
                    VertexFormat.Mode.QUADS,
                    524288, false, true, state);
        }

        /**
         * Never instantiated; subclassing RenderStateShard lets the nested code use its inherited
         * shard fields unqualified.
         */
        private ShellRenderTypes() {
            super("immortal_spells_shell_render_types", () -> {}, () -> {});
        }
    }
}
