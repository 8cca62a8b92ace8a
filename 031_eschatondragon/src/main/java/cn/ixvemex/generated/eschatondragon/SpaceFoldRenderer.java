/*
 * Draws a space-fold entity as a web of branching cracks that spreads out from a point one block
 * above the entity origin, written into a buffer the caller supplies rather than through the
 * normal entity render call. The crack geometry is generated once per entity from a seed taken
 * from its UUID and kept in a static cache, so every frame and every client gets the same shape.
 * Each frame, renderRefraction reads the entity's progress and close progress, cuts every branch
 * at a radius that grows with progress, and emits it as two crossed ribbons. The vertex colours
 * carry a refraction direction and strength, and the alpha carries the fade-out.
 */
package cn.ixvemex.generated.eschatondragon;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

/**
 * 空间折叠渲染器。
 * 从中央向外逐渐浮现的裂纹。
 * 裂纹为带状管线，会按概率分叉出细枝；宽度沿主干递减、随分支深度再次收细。
 * 表面以折射外观呈现。
 */
public final class SpaceFoldRenderer extends EntityRenderer<SpaceFoldEntity> {

    /**
     * 复用原版方块纹理作参考。实际像素由下方画成裂纹条带。
     */
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("minecraft", "textures/block/glass.png");

    /**
     * Height of the crack origin; every generated point is placed relative to (0, CENTER_HEIGHT,
     * 0).
     */
    private static final double CENTER_HEIGHT = 1.0;
    /**
     * Floor applied inside halfWidth before densityMult scales the width, so during a fade the
     * drawn width can still go below this value.
     */
    private static final double MIN_HALF_WIDTH = 0.015;   // 最小半宽

    // 裂纹几何
    /** 根部主干半宽 */
    private static final double ROOT_HALF_WIDTH = 0.16;
    /**
     * Segment lengths are drawn uniformly from [MIN_SEG, MAX_SEG), so a trunk needs at least five
     * segments to cover the radius of 10.
     */
    private static final double MIN_SEG = 1.0;         // 段长范围
    private static final double MAX_SEG = 2.2;
    /**
     * Each trunk starts in its own direction, drawn uniformly over the sphere.
     */
    private static final int TRUNK_COUNT = 16;         // 主干数量

    /** 各层分叉概率：深层渐少，总数更可控。 */
    private static final double[] BRANCH_CHANCES = {0.70, 0.60, 0.52, 0.44, 0.38, 0.32};
    /** 分支最大递归深度。 */
    private static final int MAX_DEPTH = BRANCH_CHANCES.length;

    /**
     * 裂纹目标作用半径（直径 20 → 半径 10）。
     */
    private static final double CRACK_TARGET_RADIUS = 10.0;
    /** 裂纹半径随进度扩展的幂次。 */
    private static final double CRACK_GROWTH_EXPONENT = 0.35;
    public SpaceFoldRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
        // A zero shadow radius means no ground shadow is drawn under the effect.
        this.shadowRadius = 0.0f;
    }

    @Override
    public void render(SpaceFoldEntity entity, float yaw, float partialTicks, PoseStack poseStack,
                       MultiBufferSource buffer, int packedLight) {
        // 不走 EntityRenderer 默认管线 —— 由 renderRefraction 写入折射批次。
    }

    /** 按实体 UUID 缓存生成的裂纹；超过上限时整体清空。 */
    private static final Map<UUID, List<Branch>> BRANCH_CACHE = new HashMap<>();
    /**
     * With 64 entries, the 65th distinct entity clears the map; evicted entities later regenerate
     * identical branches from their UUID.
     */
    private static final int BRANCH_CACHE_LIMIT = 64;

    /**
     * Positions are written relative to the entity origin, and camPos is not read in this method.
     * Nothing is drawn while progress is zero or negative.
     */
    public static void renderRefraction(SpaceFoldEntity entity, Vec3 camPos, BufferBuilder buffer) {
        // Progress above 1 is clamped, so the radius never passes CRACK_TARGET_RADIUS.
        float progress = Math.min(1.0f, entity.getProgress());
        if (progress <= 0.0f) return;

        // 可见半径随 progress 非线性扩展。
        double currentRadius = CRACK_TARGET_RADIUS * Math.pow(progress, CRACK_GROWTH_EXPONENT);
        // The 0.35 exponent makes the radius grow fast at first: at progress 0.1 it is already
        // about 4.47, and at 0.5 about 7.85. The separate close progress then thins and fades that
        // shape.
        float vanish = entity.getCloseProgress();

        List<Branch> all = branchesFor(entity);
        final long gridSeed = entity.getUUID().getMostSignificantBits() ^ entity.getUUID().getLeastSignificantBits();
        // Same UUID seed as generateBranches, mixed with a fixed constant so these values do not
        // replay the geometry sequence. Because a new Random is built each frame, every branch
        // gets the same direction and strength on every frame.
        Random rnd = new Random(gridSeed ^ 0x9E3779B97F4A7C15L);
        for (Branch b : all) {
            // theta picks a unit direction (dx, dy) in the plane; emitBranch packs it into the red
            // and green channels.
            double theta = rnd.nextDouble() * Math.PI * 2.0;
            double dx = Math.cos(theta);
            double dy = Math.sin(theta);
            // Strength lies in [0.5, 1.0) and becomes the blue channel.
            double strength = 0.5 + rnd.nextDouble() * 0.5;
            // 消散仅由 vanish 驱动：消散段越来越细、整体越来越透明，直至完全不可见。
            double densityMult = Math.max(0.0, 1.0 - (double) vanish);
            // At vanish 0.6, densityMult is 0.4: the ribbons are 40% as wide. The draws above
            // happen before this skip, so a skipped branch does not shift the values later
            // branches receive.
            if (densityMult <= 0.001) continue;
            // Alpha stays at 1 until densityMult drops below about 0.556, so transparency only
            // rises in the last part of the fade; at 0.4 it is 0.72.
            float alpha = (float) Math.min(1.0, densityMult * 1.8);
            emitBranch(buffer, b.verts(), b.depth(), alpha, (float) densityMult, currentRadius, dx, dy, strength);
        }
    }

    /**
     * On a miss, the branch list is generated and stored under the entity's UUID. The returned
     * list is the cached instance itself, so callers must not modify it.
     */
    private static List<Branch> branchesFor(SpaceFoldEntity entity) {
        UUID key = entity.getUUID();
        List<Branch> cached = BRANCH_CACHE.get(key);
        if (cached != null) return cached;
        List<Branch> generated = generateBranches(entity);
        // Clearing before the put means the new entry always survives, and the map never holds
        // more than BRANCH_CACHE_LIMIT entries.
        if (BRANCH_CACHE.size() >= BRANCH_CACHE_LIMIT) {
            BRANCH_CACHE.clear();
        }
        BRANCH_CACHE.put(key, generated);
        return generated;
    }

    /** 生成全部裂纹：从中央起点向外生长的主干及其分支。 */
    private static List<Branch> generateBranches(SpaceFoldEntity entity) {
        List<Branch> out = new ArrayList<>();
        // 用实体 UUID 作种子，保证每条裂纹形态稳定（多人视角一致）。
        final long seed = entity.getUUID().getMostSignificantBits() ^ entity.getUUID().getLeastSignificantBits();
        // Trunk directions, segment lengths, jitter and branch decisions all draw from this one
        // Random in a fixed order, so changing the number or order of draws changes every crack
        // shape.
        Random rnd = new Random(seed);
        // Geometry is always built to the full target radius; the cut that depends on progress
        // happens only at emit time.
        double maxRadius = CRACK_TARGET_RADIUS;
        Vec3 center = new Vec3(0.0, CENTER_HEIGHT, 0.0);
        // 主干向各向发散；分支在 growBranch 内递归生成。
        for (int i = 0; i < TRUNK_COUNT; i++) {
            Vec3 dir = randomUnit(rnd);
            // For trunks, start equals the centre, so their first vertex has distance 0 and the
            // widest half width.
            growBranch(out, center, center, dir, maxRadius, rnd, 0);
        }
        return out;
    }

    /**
     * 生长一条裂纹：每段之后方向沿径向轻微抖动。
     * 路径不越过目标半径——超出的末端投影回边界，命中边界即停。
     */
    private static void growBranch(List<Branch> out, Vec3 center, Vec3 start, Vec3 dir,
                                   double maxRadius, Random rnd, int depth) {
        List<Vertex> pts = new ArrayList<>();
        // Each vertex keeps its distance from the centre, which halfWidth and the radius cut at
        // emit time both read.
        pts.add(new Vertex(start, start.distanceTo(center)));
        Vec3 cur = start;
        Vec3 d = dir;   // 首段方向，此后每段重新计算
        int guard = 0;
        // The guard caps a polyline at 64 segments (65 vertices).
        while (guard++ < 64) {
            double dist = cur.distanceTo(center);
            // The small tolerance lets a point that was projected onto the boundary end the loop
            // despite floating-point error.
            if (dist >= maxRadius - 0.001) break;
            double seg = MIN_SEG + rnd.nextDouble() * (MAX_SEG - MIN_SEG);
            Vec3 next = cur.add(d.scale(seg));
            double nextDist = next.distanceTo(center);
            // Example: a 2.0 step taken from distance 9.0 that lands at 11.0 is pulled back along
            // its radial line to exactly 10.0, and the next pass stops.
            if (nextDist > maxRadius) {
                // 把末端投影回边界
                next = center.add(next.subtract(center).normalize().scale(maxRadius));
                nextDist = maxRadius;
            }
            pts.add(new Vertex(next, nextDist));
            cur = next;
            // 方向沿径向并带随机偏移，整体向外发散
            d = outwardJitter(cur.subtract(center).normalize(), rnd);
        }
        // The parent is added before its children, so the list is a depth-first pre-order and each
        // trunk precedes its own children.
        out.add(new Branch(pts, depth));

        // Depths 0 to 5 may branch. A depth-6 child is still grown and emitted but starts no
        // children.
        if (depth < MAX_DEPTH) {
            double chance = BRANCH_CHANCES[depth];
            int n = pts.size();
            // Only inner vertices can spawn children. At depth 0 with chance 0.70, a trunk of 7
            // vertices has 5 inner points and expects 3.5 children.
            for (int i = 1; i < n - 1; i++) {
                if (rnd.nextDouble() < chance) {
                    Vec3 p = pts.get(i).pos();
                    Vec3 outward = p.subtract(center).normalize();
                    // Children recurse at once with the same Random, so each child's draws happen
                    // before the parent's next inner point is tested.
                    Vec3 axis = branchDirection(outward, rnd);
                    // 子支从该点以偏离径向的方向生长
                    growBranch(out, center, p, axis, maxRadius, rnd, depth + 1);
                }
            }
        }
    }

    /** 沿裂纹路径的半宽：根部最宽，向可见半径处收细；深层分支更细。 */
    private static double halfWidth(double distFromCenter, double maxRadius, int depth) {
        // A non-positive radius forces the fraction to 1, which gives the minimum width.
        double clamped = maxRadius <= 0 ? 1.0 : Math.min(1.0, distFromCenter / maxRadius);
        // 低于 1 的幂次使主体宽度缓慢下降，只在末梢快速收细。
        double trunk = Math.pow(1.0 - clamped, 0.65);
        double depthFalloff = 1.0 + depth * 0.85;
        // Example at depth 0, distance 5 of radius 10: 0.5^0.65 ≈ 0.637, so the half width is ≈
        // 0.102. At depth 2 the divisor is 2.7, giving ≈ 0.038.
        return Math.max(MIN_HALF_WIDTH, ROOT_HALF_WIDTH * (trunk / depthFalloff));
    }

    /** 均匀随机单位向量（球面均匀）。 */
    private static Vec3 randomUnit(Random r) {
        double theta = r.nextDouble() * Math.PI * 2.0;
        // Taking acos of a uniform value in [-1, 1) makes cos(phi) uniform, which spreads points
        // evenly over the sphere instead of clustering them at the poles.
        double phi = Math.acos(2.0 * r.nextDouble() - 1.0);
        return new Vec3(
                Math.sin(phi) * Math.cos(theta),
                Math.sin(phi) * Math.sin(theta),
                Math.cos(phi));
    }

    /**
     * 在径向方向上叠加一个随机偏移，让裂纹整体向外发散但不完全笔直。
     */
    private static Vec3 outwardJitter(Vec3 radial, Random r) {
        // Adding a vector of length 0.55 to the unit radial keeps the result within about 33.4
        // degrees (asin 0.55) of straight outward.
        Vec3 jitter = randomUnit(r).scale(0.55);
        return radial.add(jitter).normalize();
    }

    /** 子裂纹的出发方向：与外法线成约 26°~89° 的夹角，绕法线随机转向。 */
    private static Vec3 branchDirection(Vec3 radial, Random r) {
        Vec3 out = radial.normalize();
        // The x-axis fallback is needed only when the radial is nearly parallel to y, where the
        // cross product with y vanishes.
        Vec3 t1 = out.cross(new Vec3(0.0, 1.0, 0.0));
        if (t1.lengthSqr() < 1.0e-6) {
            t1 = out.cross(new Vec3(1.0, 0.0, 0.0));
        }
        t1 = t1.normalize();
        Vec3 t2 = out.cross(t1).normalize();

        // 与外法线的夹角（弧度 0.45~1.55）
        double theta = 0.45 + r.nextDouble() * 1.1;
        // 在局部切平面上随机一个转向
        double phi = r.nextDouble() * Math.PI * 2.0;
        Vec3 tangent = t1.scale(Math.cos(phi)).add(t2.scale(Math.sin(phi)));
        // theta stays below pi/2, so cos(theta) is positive and a child never points back toward
        // the centre.
        return out.scale(Math.cos(theta)).add(tangent.scale(Math.sin(theta))).normalize();
    }

    private static Vec3 lerp(Vec3 a, Vec3 b, float t) {
        return a.add(b.subtract(a).scale(t));
    }

    /**
     * 发出一条裂纹：沿折线为每个顶点建立正交基（侧向沿用上一顶点的侧向并重新正交化），
     * 以两条相互垂直的带组成十字截面；超出可见半径的部分被截断。
     * 顶点颜色编码折射方向（dx、dy）与强度。
     */
    private static void emitBranch(BufferBuilder buffer, List<Vertex> pts, int depth,
                                   float blockAlpha, float densityMult, double showRadius,
                                   double worldDx, double worldDy, double densityLayer) {
        int n = pts.size();
        // A polyline needs at least two vertices to form a segment.
        if (n < 2) return;
        // Each vertex gets four edge points: ±u for the first ribbon and ±v for the second.
        Vec3[] s1a = new Vec3[n];
        Vec3[] s1b = new Vec3[n];
        Vec3[] s2a = new Vec3[n];
        Vec3[] s2b = new Vec3[n];
            Vec3 prevU = null;
            for (int i = 0; i < n; i++) {
                Vec3 p = pts.get(i).pos();
                // The width is measured against the current visible radius, not the generation
                // radius. A point at distance 4 is near the tip when showRadius is 4.47, but about
                // half of the root width when showRadius is 10.
                double hw = halfWidth(pts.get(i).dist(), showRadius, depth) * densityMult;
                Vec3 tan = tangentAt(pts, i);
                Vec3 u;
                if (prevU == null) {
                    // 首个顶点：没有上一侧向，用最不退化的基
                    u = tan.cross(new Vec3(0.0, 1.0, 0.0));
                    if (u.lengthSqr() < 1.0e-6) u = tan.cross(new Vec3(1.0, 0.0, 0.0));
                    u = u.normalize();
                } else {
                    // 沿用上一顶点的侧向，去掉切向分量，避免翻折跳动
                    Vec3 fu = prevU.subtract(tan.scale(prevU.dot(tan)));
                    if (fu.lengthSqr() < 1.0e-6) {
                        // 退化时重新取基
                        fu = tan.cross(new Vec3(0.0, 1.0, 0.0));
                        if (fu.lengthSqr() < 1.0e-6) fu = tan.cross(new Vec3(1.0, 0.0, 0.0));
                    }
                    u = fu.normalize();
                }
                prevU = u;
                // v is perpendicular to both tan and u, which puts the second ribbon at right
                // angles to the first.
                Vec3 v = tan.cross(u).normalize();
                if (v.lengthSqr() < 1.0e-6) v = new Vec3(0.0, 1.0, 0.0);
                Vec3 uw = u.scale(hw);
                Vec3 vw = v.scale(hw);
                s1a[i] = p.add(uw);
                s1b[i] = p.subtract(uw);
                s2a[i] = p.add(vw);
                s2b[i] = p.subtract(vw);
            }
        float dark = blockAlpha;
        // Alpha is scaled to a 0–255 byte.
        int br = (int) (dark * 255.0f);
            // dx of -1 maps to 0, dx of 1 to 255, and dx of 0 to 127.
            int cr = (int) ((0.5 + worldDx * 0.5) * 255.0);
            int cg = (int) ((0.5 + worldDy * 0.5) * 255.0);
            // Strength in [0.5, 1) maps to 127–254.
            int cb = (int) (densityLayer * 255.0);

            for (int i = 0; i < n - 1; i++) {
                Vertex a = pts.get(i), b = pts.get(i + 1);
                // The first segment that starts at or beyond the visible radius ends the loop, so
                // later segments are dropped even if they come back inside.
                if (a.dist() >= showRadius) break;
                Vec3 a1a = s1a[i], a1b = s1b[i], a2a = s2a[i], a2b = s2b[i];
                Vec3 b1a = s1a[i + 1], b1b = s1b[i + 1], b2a = s2a[i + 1], b2b = s2b[i + 1];
                float rb = 1f;
                // Example: with a at distance 4, b at 6 and showRadius 4.47, t = 0.235, so the far
                // edge points move 23.5% along the segment and rb takes that t as the clipped U.
                if (b.dist() > showRadius) {
                    float t = (float) ((showRadius - a.dist()) / (b.dist() - a.dist()));
                    b1a = lerp(s1a[i], s1a[i + 1], t); b1b = lerp(s1b[i], s1b[i + 1], t);
                    b2a = lerp(s2a[i], s2a[i + 1], t); b2b = lerp(s2b[i], s2b[i + 1], t);
                    rb = t;
                }
                // 两条带，每带两个三角形
                addVertex(buffer, a1a, br, 0.0f, cr, cg, cb);
                // The first ribbon runs U from 0 on the +u edge to 1 on the -u edge. The second
                // ribbon stays at U 0.5, and V is always 0.
                addVertex(buffer, a1b, br, 1.0f, cr, cg, cb);
                addVertex(buffer, b1b, br, rb, cr, cg, cb);
                addVertex(buffer, a1a, br, 0.0f, cr, cg, cb);
                addVertex(buffer, b1b, br, rb, cr, cg, cb);
                addVertex(buffer, b1a, br, 0.0f, cr, cg, cb);

                addVertex(buffer, a2a, br, 0.5f, cr, cg, cb);
                addVertex(buffer, a2b, br, 0.5f, cr, cg, cb);
                addVertex(buffer, b2b, br, 0.5f, cr, cg, cb);
                addVertex(buffer, a2a, br, 0.5f, cr, cg, cb);
                addVertex(buffer, b2b, br, 0.5f, cr, cg, cb);
                addVertex(buffer, b2a, br, 0.5f, cr, cg, cb);
            }
    }

    /** 写入一个带颜色与 UV 的顶点。 */
    private static void addVertex(BufferBuilder buffer, Vec3 p, int br, float u, int cr, int cg, int cb) {
        // Position must come first for each vertex, then colour and UV. br is passed as the alpha
        // component.
        buffer.addVertex((float) p.x, (float) p.y, (float) p.z)
              .setColor(cr, cg, cb, br)
              .setUv(u, 0.0f);
    }

    /** 某顶点处的裂纹走向（相邻点差分；端点用单侧差分）。 */
    private static Vec3 tangentAt(List<Vertex> pts, int i) {
        // Interior vertices use a central difference, and a single-vertex list falls back to
        // straight up.
        if (pts.size() == 1) return new Vec3(0.0, 1.0, 0.0);
        if (i == 0) return pts.get(1).pos().subtract(pts.get(0).pos()).normalize();
        if (i == pts.size() - 1) return pts.get(i).pos().subtract(pts.get(i - 1).pos()).normalize();
        return pts.get(i + 1).pos().subtract(pts.get(i - 1).pos()).normalize();
    }

    private record Vertex(Vec3 pos, double dist) {}
    /**
     * Depth is 0 for trunks and rises by one per generation of children.
     */
    private record Branch(List<Vertex> verts, int depth) {}

    @Override
    public ResourceLocation getTextureLocation(SpaceFoldEntity entity) {
        return TEXTURE;
    }
}
