/*
 * Draws a painted block in two passes, or draws the block it wraps. method_74331 runs first and
 * fills the render state with the world, each face's visibility and the light of the cell outside
 * that face. method_3569 reads that state later. Faces that have a sprite are drawn as re-skinned
 * model parts through the block renderer. Other painted faces are drawn as hand-built quads, each
 * with its own texture. Face numbers become world directions through LOCAL_FACE and the facing
 * rotation, and every pass uses that same mapping. All instances share a per-block-state model
 * cache, a one-shot warning flag and a diagnostics timestamp.
 */
package cn.ixvemex.generated.memorycanvas.client;

import cn.ixvemex.generated.memorycanvas.GeneratedMod;
import cn.ixvemex.generated.memorycanvas.MemoryCanvasBlock;
import cn.ixvemex.generated.memorycanvas.PaintedBlockEntity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import net.minecraft.class_1058;
import net.minecraft.class_1060;
import net.minecraft.class_1087;
import net.minecraft.class_10889;
import net.minecraft.class_11659;
import net.minecraft.class_11683;
import net.minecraft.class_11954;
import net.minecraft.class_12075;
import net.minecraft.class_12249;
import net.minecraft.class_1921;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4608;
import net.minecraft.class_5614;
import net.minecraft.class_5819;
import net.minecraft.class_761;
import net.minecraft.class_777;
import net.minecraft.class_827;

import org.joml.Vector3f;
import org.joml.Vector3fc;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 绘忆方块渲染器：两条画面通道。
 * ① 有图集贴图的面：把方块模型的 quad 重皮成这些贴图，交给原版方块渲染器画。
 * ② 其余已画的面：用动态纹理自绘四边形，略向外挪以防 Z-fighting。
 * 被包住原方块时画的是原方块的模型。
 */
public class MemoryBlockRenderer implements class_827<PaintedBlockEntity, MemoryBlockRenderState> {

    /**
     * Outward shift in block units: it is passed as the outset of re-skinned parts when not
     * wrapped, and facePositions uses it to place hand-built quads just outside the unit cube.
     */
    private static final float OUT = 0.001f;

    public MemoryBlockRenderer(class_5614.class_5615 context) {}

    @Override
    public MemoryBlockRenderState method_74335() {
        MemoryBlockRenderState s = new MemoryBlockRenderState();
        s.field_62675 = GeneratedMod.PAINTED_BLOCK_ENTITY;
        return s;
    }

    public boolean method_3563() {
        return true;
    }

    public int method_33893() {
        return 256;
    }

    @Override
    public void method_74331(PaintedBlockEntity entity, MemoryBlockRenderState state, float partialTicks,
                             class_243 cameraPosition, class_11683.class_11792 crumblingOverlay) {
        // The shared helper fills the common fields before fillFrom copies the painted data; later
        // code reads field_62673 as the block position and field_62674 as the block state.
        class_11954.method_74399(entity, state, crumblingOverlay);
        state.fillFrom(entity);

        // 每个面取该面外侧相邻格的遮挡与光照，不取本格光照。
        class_2350 facing = facingOf(state);
        class_2338 pos = entity.method_11016();
        class_1937 world = entity.method_10997();
        state.world = world;
        // Face f is turned into a world direction first, so the neighbour tested is the world cell
        // that face looks at; with facing east, face 0 checks the east cell and face 1 the west
        // cell. Without a world, every face stays visible at the default light.
        for (int f = 0; f < 6; f++) {
            int packed = 15728880; // 满亮度
            boolean visible = true;
            if (world != null) {
                class_2338 outside = pos.method_10093(worldDirection(f, facing));
                visible = !world.method_8320(outside).method_26216(); // 外侧是遮挡方块 = 不可见
                packed = class_761.method_23794(world, outside);
            }
            state.faceVisible[f] = visible;
            state.faceLight[f] = packed;
        }
        // 本格光照：取第 0 面外侧的光照。
        state.field_62676 = state.faceLight[0];
    }

    @Override
    public void method_3569(MemoryBlockRenderState state, class_4587 matrices, class_11659 queue,
                            class_12075 cameraState) {
        diag(state); // 限频输出诊断日志
        // Facing is computed once and shared by both passes, so sprite placement and the
        // dynamic-texture quads rotate the same way.
        class_2350 facing = facingOf(state);

        // 被包住原方块：先试用原方块模型重皮；不成则按原版方块渲染器画原方块模型本身。
        if (state.origin != null) {
            // A true result means the re-skinned submission was queued; the unmodified model below
            // is used only when re-skinning returned false. Both returns in this branch skip the
            // two passes, so dynamic-texture faces are not drawn for a wrapped block.
            if (submitReskinned(state, matrices, queue, facing, true)) {
                return;
            }
            // An empty part list, from a missing model or a failed lookup, means nothing is
            // submitted for the wrapped block.
            List<class_10889> parts = modelPartsFor(state.origin, state.field_62673);
            if (!parts.isEmpty()) {
                try {
                    queue.method_73483(matrices, class_12249.method_75972(),
                        (entry, consumer) -> renderAsVanillaBlock(entry, consumer, state, state.origin, parts));
                } catch (Throwable t) {
                    LoggerFactory.getLogger("memory_canvas")
                        .warn("绘忆块（被包住）兜底绘制失败", t);
                }
            }
            return;
        }

        // 通道①：方块模型重皮，贴图面外挪 OUT。
        submitReskinned(state, matrices, queue, facing, false);

        // 通道②：非图集的已画面逐面提交；单面异常只记日志，不影响其他面。
        for (int face = 0; face < 6; face++) {
            if (state.isAtlas(face)) continue; // 由方块管线负责
            if (!state.isPainted(face)) continue;
            if (!state.faceVisible[face]) continue; // 外侧被遮挡不画
            class_2350 dir = worldDirection(face, facing);
            // The light is copied into a local so the lambda captures this value rather than
            // reading the state array when the queue runs it.
            int faceLight = state.faceLight[face];
            try {
                class_2960 tex = state.textureFor(face);
                if (tex == null) continue;
                class_1921 layer = class_12249.method_75967(tex, 0.0f, 0.0f);
                // The lambda runs when the queue processes the submission, using the captured
                // direction and light.
                queue.method_73483(matrices, layer, (entry, consumer) -> quad(entry, consumer, dir, faceLight));
            } catch (Throwable t) {
                LoggerFactory.getLogger("memory_canvas")
                    .warn("绘忆块提交面 {} 失败 (回退路径)", face, t);
            }
        }
    }

    /**
     * 用方块模型套上各面贴图后提交。成功返回 true；无世界、无模型、无贴图或提交失败返回 false。
     */
    private static boolean submitReskinned(MemoryBlockRenderState state, class_4587 matrices,
                                           class_11659 queue, class_2350 facing,
                                           boolean wrapped) {
        // The world is required because renderAsVanillaBlock hands state.world to the block
        // renderer.
        if (state.world == null) return false;
        // 被包住时用原方块的模型，否则用绘忆块自身的方块状态。
        class_2680 source = wrapped ? state.origin : state.field_62674;
        if (source == null) return false;
        List<class_10889> parts = modelPartsFor(source, state.field_62673);
        if (parts.isEmpty()) return false;

        // 各页贴图按世界朝向归位（null = 该方向无图）。
        class_1058[] byDir = new class_1058[6];
        class_1058 first = null;
        for (int page = 0; page < 6; page++) {
            class_1058 sp = state.faceSprite[page];
            if (sp == null) continue;
            // first keeps the sprite of the lowest-numbered page that has one; it becomes the
            // fallback for a wrapped block.
            if (first == null) first = sp;
            byDir[worldDirection(page, facing).ordinal()] = sp;
        }
        if (first == null) return false; // 一张图都没有

        // 被包住时不外挪，且无图的方向取首张图；否则外挪 OUT，无图的方向保留原面。
        float outset = wrapped ? 0.0f : OUT;
        class_1058 fallback = wrapped ? first : null;
        List<class_10889> reskinned = new ArrayList<>(parts.size());
        for (class_10889 part : parts) {
            // Each part is wrapped rather than copied, and all wrappers share the one byDir array.
            reskinned.add(new ReskinPart(part, byDir, fallback, outset));
        }
        try {
            // The list is frozen before capture because the lambda runs later, when the queue is
            // processed.
            List<class_10889> list = List.copyOf(reskinned);
            queue.method_73483(matrices, class_12249.method_75972(),
                (entry, consumer) -> renderAsVanillaBlock(entry, consumer, state, source, list));
            return true;
        } catch (Throwable t) {
            LoggerFactory.getLogger("memory_canvas").warn("绘忆块提交几何失败", t);
            return false;
        }
    }

    /**
     * 按方块状态缓存的模型 part（按访问顺序，最多 256 项）。
     */
    private static final Map<class_2680, CachedParts> modelCache =
        new LinkedHashMap<class_2680, CachedParts>(64, 0.75f, true) {
            @Override
            protected boolean removeEldestEntry(Map.Entry<class_2680, CachedParts> e) {
                return size() > 256;
            }
        };

    /** 缓存项：part 及其取自的模型；模型换了（如资源重载）则重取 part。 */
    private record CachedParts(class_1087 model, List<class_10889> parts) {}

    /**
     * The model is looked up on every call; the cached parts are reused only while the lookup
     * returns the same model instance (reference equality), so a new model forces a rebuild. The
     * pos argument is not read here.
     */
    private static List<class_10889> modelPartsFor(class_2680 origin, class_2338 pos) {
        CachedParts cached = modelCache.get(origin);
        class_1087 model = null;
        try {
            model = class_310.method_1551().method_1541().method_3349(origin);
        } catch (Throwable t) {
            // The warning is logged only when nothing is cached. After a first failure, the entry
            // (null, empty list) is stored, so later failures return that empty list without
            // logging again until the entry is evicted.
            if (cached == null) LoggerFactory.getLogger("memory_canvas").warn("取原方块模型失败 {}", origin, t);
        }
        // Empty lists are cached too, so a state with no model or a failed lookup is not rebuilt
        // on every frame while its model stays the same.
        if (cached != null && cached.model() == model) return cached.parts();
        List<class_10889> out = new ArrayList<>();
        try {
            // A fixed seed 0 makes models with random variants give the same parts every time,
            // which keeps the cached parts stable.
            if (model != null) model.method_68513(class_5819.method_43049(0L), out);
        } catch (Throwable t) {
            LoggerFactory.getLogger("memory_canvas").warn("取原方块模型失败 {}", origin, t);
        }
        // The cache and the caller get the same immutable list, so callers cannot change cached
        // data.
        List<class_10889> frozen = List.copyOf(out);
        modelCache.put(origin, new CachedParts(model, frozen));
        return frozen;
    }

    /**
     * 包住原方块模型的 part：逐 quad 按其朝向换成对应世界面的贴图，原 UV 只用来量 quad 内的相对位置；
     * 可沿法向外挪。该方向无图且无 fallback 时保留原 quad。
     */
    private static final class ReskinPart implements class_10889 {
        private final class_10889 delegate;
        /**
         * Indexed by direction ordinal; a null slot means that side has no sprite of its own.
         */
        private final class_1058[] byDir;
        private final class_1058 fallback;
        private final float outset;

        ReskinPart(class_10889 delegate, class_1058[] byDir, class_1058 fallback, float outset) {
            this.delegate = delegate;
            this.byDir = byDir;
            this.fallback = fallback;
            this.outset = outset;
        }

        @Override
        public List<class_777> method_68509(class_2350 direction) {
            List<class_777> src = delegate.method_68509(direction);
            if (src.isEmpty()) return src;
            List<class_777> out = new ArrayList<>(src.size());
            for (class_777 q : src) {
                class_777 r = reskin(q);
                out.add(r != null ? r : q);
            }
            return out;
        }

        @Override
        public boolean comp_3751() {
            return delegate.comp_3751();
        }

        @Override
        public class_1058 comp_3752() {
            return delegate.comp_3752();
        }

        private class_777 reskin(class_777 q) {
            // Either a quad without a direction or a side without a sprite falls back; when
            // fallback is also null the quad is left as it was.
            class_1058 page = q.comp_3723() == null ? fallback : byDir[q.comp_3723().ordinal()];
            if (page == null) page = fallback;
            if (page == null) return null;

            // 原 UV 的范围，用来算各顶点在 quad 内的相对位置
            float[] us = new float[4], vs = new float[4];
            float minU = Float.MAX_VALUE, maxU = -Float.MAX_VALUE, minV = Float.MAX_VALUE, maxV = -Float.MAX_VALUE;
            for (int i = 0; i < 4; i++) {
                // The long holds u in the high 32 bits and v in the low 32, the same layout that
                // packUv writes.
                long uv = q.method_76649(i);
                us[i] = Float.intBitsToFloat((int) (uv >> 32));
                vs[i] = Float.intBitsToFloat((int) uv);
                if (us[i] < minU) minU = us[i];
                if (us[i] > maxU) maxU = us[i];
                if (vs[i] < minV) minV = vs[i];
                if (vs[i] > maxV) maxV = vs[i];
            }
            float du = maxU - minU, dv = maxV - minV;

            // 映射到新贴图 sprite 的整张 UV 范围
            float sMinU = page.method_4594(), sMaxU = page.method_4577();
            float sMinV = page.method_4593(), sMaxV = page.method_4575();

            long[] packed = new long[4];
            for (int i = 0; i < 4; i++) {
                // Each vertex keeps its relative place inside the quad's old UV box, and the whole
                // new sprite is stretched over the quad. A quad using u from 0.25 to 0.5 with a
                // vertex at 0.375 gives fu = 0.5, the middle of the sprite's u range. A collapsed
                // range (at most 1e-6) puts the vertex at the centre, 0.5.
                float fu = du <= 1e-6f ? 0.5f : (us[i] - minU) / du;
                float fv = dv <= 1e-6f ? 0.5f : (vs[i] - minV) / dv;
                float nu = sMinU + fu * (sMaxU - sMinU);
                float nv = sMinV + fv * (sMaxV - sMinV);
                packed[i] = packUv(nu, nv);
            }

            float ox = 0f, oy = 0f, oz = 0f;
            // The shift follows the quad's own direction vector: an upward quad with outset 0.001
            // moves 0.001 in y. Quads without a direction are not moved.
            if (outset != 0.0f && q.comp_3723() != null) {
                ox = q.comp_3723().method_10148() * outset;
                oy = q.comp_3723().method_10164() * outset;
                oz = q.comp_3723().method_10165() * outset;
            }
            Vector3f[] p = new Vector3f[4];
            for (int i = 0; i < 4; i++) {
                Vector3fc v = q.method_76648(i);
                p[i] = new Vector3f(v.x() + ox, v.y() + oy, v.z() + oz);
            }
            // The new quad has tint index -1 and the chosen sprite; its direction and its last two
            // values are copied from the source quad.
            return new class_777(
                p[0], p[1], p[2], p[3], packed[0], packed[1], packed[2], packed[3],
                -1, q.comp_3723(), page, q.comp_3725(), q.comp_3726());
        }
    }

    /**
     * Shared by all blocks, so the block-renderer failure is logged at most once while the program
     * runs.
     */
    private static final AtomicBoolean vanillaPathWarned = new AtomicBoolean(false);

    /** 用原版方块渲染器画给定的模型 part，异常只记一次。 */
    private static void renderAsVanillaBlock(class_4587.class_4665 entry, class_4588 consumer,
                                             MemoryBlockRenderState state, class_2680 renderState,
                                             List<class_10889> parts) {
        try {
            // 以提交时的矩阵项新建一个 PoseStack 交给方块渲染器
            class_4587 ms = new class_4587();
            // The fresh stack's top entry is loaded from the submitted entry, so the block
            // renderer starts from the transform used at submit time.
            ms.method_23760().method_66521(entry);
            class_310.method_1551().method_1541().method_3350()
                .method_3374(state.world, parts, renderState, state.field_62673, ms, consumer,
                    true, class_4608.field_21444);
        } catch (Throwable t) {
            if (vanillaPathWarned.compareAndSet(false, true)) {
                LoggerFactory.getLogger("memory_canvas")
                    .warn("绘忆块：走原版渲染器画面失败（已退回『不画这些面』，不会崩）。请把这行连同堆栈发给开发者", t);
            }
        }
    }

    /** 把 (u, v) 两个 float 打包成 quad UV 用的 long（高 32 位 u，低 32 位 v）。 */
    private static long packUv(float u, float v) {
        // Masking v stops sign extension: a negative v has its top bit set, and without the mask
        // the cast would fill the high 32 bits, which hold u, with ones.
        return ((long) Float.floatToIntBits(u) << 32) | (Float.floatToIntBits(v) & 0xFFFFFFFFL);
    }

    /** 方块朝向：取方块状态的 FACING，没有时为北。 */
    private static class_2350 facingOf(MemoryBlockRenderState state) {
        class_2680 bs = state.field_62674;
        // A missing block state or one without FACING falls back to north, the same direction as
        // an unrotated block.
        if (bs != null && bs.method_28498(MemoryCanvasBlock.FACING)) {
            return bs.method_11654(MemoryCanvasBlock.FACING);
        }
        return class_2350.field_11043;
    }

    /**
     * 面序号 → 局部朝向（北、南、东、西、上、下）。竖面随 facing 转动，顶/底面不动。
     */
    private static final class_2350[] LOCAL_FACE = {
        class_2350.field_11043, class_2350.field_11035, class_2350.field_11034,
        class_2350.field_11039, class_2350.field_11036, class_2350.field_11033
    };

    /** 水平顺时针四连（北→东→南→西），供局部↔世界朝向换算。 */
    private static final class_2350[] H_CYCLE = {class_2350.field_11043, class_2350.field_11034,
        class_2350.field_11035, class_2350.field_11039};

    /**
     * Returns -1 for up and down, which worldDirection reads as "do not rotate".
     */
    private static int horizontalIndex(class_2350 d) {
        for (int i = 0; i < H_CYCLE.length; i++) if (H_CYCLE[i] == d) return i;
        return -1;
    }

    private static class_2350 worldDirection(int face, class_2350 facing) {
        class_2350 local = LOCAL_FACE[face];
        // 顶/底不随 facing 转；非水平 facing 时不转。
        if (local.method_10166() == class_2350.class_2351.field_11052) return local;
        int base = horizontalIndex(facing);
        int step = horizontalIndex(local);
        if (base < 0 || step < 0) return local;
        // Rotation adds positions on the clockwise ring; with facing west (3) and face 2, local
        // east (1), (3 + 1) % 4 = 0 gives north. Facing north (0) leaves every side unchanged.
        return H_CYCLE[(base + step) % 4];
    }

    /** 一整面 quad（4 个顶点，外挪 + 整张 0..1 UV + 世界朝向法向）。 */
    private static void quad(class_4587.class_4665 entry, class_4588 c, class_2350 dir, int light) {
        float[][] p = facePositions(dir);
        // UV corners match the vertex order of facePositions, so the whole 0..1 texture covers the
        // face exactly once.
        float[][] UV = {{0, 0}, {0, 1}, {1, 1}, {1, 0}};
        float nx = dir.method_10148(), ny = dir.method_10164(), nz = dir.method_10165();
        for (int k = 0; k < 4; k++) {
            float[] v = p[k];
            emit(entry, c, v[0], v[1], v[2], UV[k][0], UV[k][1], light, nx, ny, nz);
        }
    }

    /** 该面四个顶点在方块局部坐标系里的位置（向外挪 OUT，防 Z-fighting）。 */
    private static float[][] facePositions(class_2350 dir) {
        // Only the coordinate on the face's axis sits OUT beyond the cube, at -0.001 or 1.001; the
        // other two coordinates span the full 0..1. The switch is on the world direction that is
        // already worked out, and the positions are in the block's local frame.
        float nLo = -OUT, nHi = 1.0f + OUT;
        float a = 0.0f, b = 1.0f;
        return switch (dir) {
            case field_11043 -> new float[][]{{b, b, nLo}, {b, a, nLo}, {a, a, nLo}, {a, b, nLo}};
            case field_11035 -> new float[][]{{a, b, nHi}, {a, a, nHi}, {b, a, nHi}, {b, b, nHi}};
            case field_11039 -> new float[][]{{nLo, b, a}, {nLo, a, a}, {nLo, a, b}, {nLo, b, b}};
            case field_11034 -> new float[][]{{nHi, b, b}, {nHi, a, b}, {nHi, a, a}, {nHi, b, a}};
            case field_11036 -> new float[][]{{a, nHi, a}, {a, nHi, b}, {b, nHi, b}, {b, nHi, a}};
            case field_11033 -> new float[][]{{a, nLo, b}, {a, nLo, a}, {b, nLo, a}, {b, nLo, b}};
        };
    }

    private static void emit(class_4587.class_4665 entry, class_4588 c,
                             float x, float y, float z, float u, float v,
                             int light, float nx, float ny, float nz) {
        // Each vertex is opaque white, so the texture shows unchanged; the position goes through
        // the entry's matrix and the normal through the entry.
        c.method_22918(entry.method_23761(), x, y, z)
            .method_1336(255, 255, 255, 255)
            .method_22913(u, v)
            .method_22922(class_4608.field_21444)
            .method_60803(light)
            .method_60831(entry, nx, ny, nz);
    }

    /**
     * Static and shared by all blocks, so across every painted block at most one diagnostic dump
     * runs per 2000 ms, for whichever block renders first after that interval.
     */
    private static long lastDiag = 0L;

    private static void diag(MemoryBlockRenderState state) {
        long now = System.currentTimeMillis();
        if (now - lastDiag < 2000L) return;
        lastDiag = now;
        try {
            class_1060 tm = class_310.method_1551().method_1531();
            Logger log = LoggerFactory.getLogger("memory_canvas");
            log.info("[diag] 绘忆块 render 已调用 pos={} facing={} 已画面数={} 本格光照=0x{} 逐面外侧光照=[{} {} {} {} {} {}] 槽位已用=方块{}/{}/物品{}/{}",
                state.field_62673, facingOf(state), state.paintedFaces(), Integer.toHexString(state.field_62676),
                Integer.toHexString(state.faceLight[0]), Integer.toHexString(state.faceLight[1]),
                Integer.toHexString(state.faceLight[2]), Integer.toHexString(state.faceLight[3]),
                Integer.toHexString(state.faceLight[4]), Integer.toHexString(state.faceLight[5]),
                MemoryFaceAtlas.used(),
                1024,
                MemoryFaceAtlas.usedItems(),
                256);
            for (int f = 0; f < 6; f++) {
                if (!state.isPainted(f)) continue;
                // Atlas faces log their UV box from faceUv; the others log their texture and
                // whether the texture manager knows it.
                if (state.isAtlas(f)) {
                    float[] uv = state.faceUv[f];
                    log.info("[diag] 绘忆块面{} 世界朝向={} 通道=图集(方块管线) 光照=0x{} UV=[{},{},{},{}]",
                        f, worldDirection(f, facingOf(state)), Integer.toHexString(state.faceLight[f]),
                        uv[0], uv[1], uv[2], uv[3]);
                } else {
                    class_2960 tex = state.textureFor(f);
                    boolean registered;
                    // Any failure while looking up the texture is logged as not registered rather
                    // than ending the dump.
                    try { registered = tm.method_4619(tex) != null; } catch (Throwable t) { registered = false; }
                    log.info("[diag] 绘忆块面{} 世界朝向={} 通道=动态纹理(回退,会略暗) 光照=0x{} 贴图={} 已注册={}",
                        f, worldDirection(f, facingOf(state)), Integer.toHexString(state.faceLight[f]),
                        tex, registered);
                }
            }
        } catch (Throwable ignored) {
            // 诊断绝不能反过来搞挂主流程
        }
    }
}
