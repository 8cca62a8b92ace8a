/*
 * Each frame, after translucent blocks are drawn, this previews what the block under the crosshair
 * would affect: till spots when holding a hoe, plant spots when holding a plantable item, or else
 * the chain or area mining targets. The candidate lists and the edge buffer are rebuilt at once
 * when the target position, block type, config revision or dimension changes, and otherwise every
 * RECOMPUTE_NS. Between rebuilds the cached lists only restore the counts. rebuildEdges turns the
 * lists into deduplicated edges in EDGES, and emitRibbons draws them twice as camera-facing quads,
 * first see-through and then solid. The three counts are zeroed at the start of each handled
 * frame, so the getters always report the current frame.
 */
package cn.ixvemex.generated.mod654b0a3c.client;

import cn.ixvemex.generated.mod654b0a3c.PlantLogic;
import cn.ixvemex.generated.mod654b0a3c.UiSettings;
import cn.ixvemex.generated.mod654b0a3c.VeinConfig;
import cn.ixvemex.generated.mod654b0a3c.VeinLogic;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * 连锁预览，模组内独立一套渲染——不复用原版方块轮廓。
 *
 * <ul>
 *   <li>连锁/区域挖掘生效时：绘制候选方块的整体外轮廓（内部棱不画）。</li>
 *   <li>持锄头准备耕地时：逐个标出可耕地的方块。</li>
 *   <li>持可种植物品时：逐个标出可种植的位置。</li>
 * </ul>
 *
 * 线段以朝向相机的四边形带绘制，分两遍：穿透（被遮挡部分半透明）+ 实心。
 * 候选计数（pendingCount / plantCount / tillCount）在 onRenderLevel 中设置，供 HUD 读取。
 */
@EventBusSubscriber(modid = "better_chain_destruction_north_grass", value = Dist.CLIENT)
public final class ChainOutlineRenderer {
    private ChainOutlineRenderer() {}

    // 绘制上限：最多处理的候选方块数与边数。
    private static final int MAX_DRAWN = 600;
    /**
     * MAX_EDGES also sizes EDGES and bounds how many keys EDGE_TABLE can hold, because addEdge
     * returns before inserting once this many edges exist.
     */
    private static final int MAX_EDGES = 12000;

    // 穿透遍（被遮挡部分）的不透明度。
    private static final float GHOST_ALPHA = 0.45F;

    // 候选区形状/边缓存：目标方块、配置版本或维度变化时立即重算，否则每隔 RECOMPUTE_NS 重算一次。
    // 预览每帧都绘制，彩虹颜色在绘制时计算。
    private static final long RECOMPUTE_NS = 150_000_000L;
    /**
     * cachePos starts null and cacheRevision starts at Long.MIN_VALUE, so the first frame always
     * counts as changed and rebuilds.
     */
    private static BlockPos cachePos = null;
    private static Block cacheBlock = null;
    private static ResourceKey<Level> cacheDim;
    private static long cacheRevision = Long.MIN_VALUE;
    private static long lastComputeNanos;
    /**
     * VEIN keeps the order returned by collectTargets for the MAX_DRAWN cap. VEIN_SET also holds
     * the origin and answers the neighbour lookups in addSilhouette.
     */
    private static final List<BlockPos> VEIN = new ArrayList<>();
    private static final Set<BlockPos> VEIN_SET = new HashSet<>();
    // 种植/耕地预览位置。
    private static final List<BlockPos> SPOTS = new ArrayList<>();
    private static final List<BlockPos> TILL_SPOTS = new ArrayList<>();

    // 边数组中每条边占用 7 个 float：x1,y1,z1, x2,y2,z2, hueAnchor（所属方块的色相锚点——
    // 同一方块的边共用一个颜色），颜色在渲染阶段计算，以让彩虹保持逐帧动态。
    private static final BlockPos.MutableBlockPos LOOKUP_POS = new BlockPos.MutableBlockPos();
    private static final BlockPos.MutableBlockPos FACE_POS = new BlockPos.MutableBlockPos();
    private static final float[] EDGES = new float[MAX_EDGES * 7];
    private static int edgeCount;
    /**
     * An open-addressing hash set of packed edge keys that addEdge uses to drop shared edges. A
     * slot holding 0 is empty, which is why every key is built to be non-zero. The length must
     * stay a power of two for EDGE_TABLE_MASK to work.
     */
    private static final long[] EDGE_TABLE = new long[32768];
    private static final int EDGE_TABLE_MASK = EDGE_TABLE.length - 1;
    /**
     * Origin of the current rebuild; addEdge packs edge positions relative to it so they fit in 10
     * bits per axis.
     */
    private static int edgeOriginX;
    private static int edgeOriginY;
    private static int edgeOriginZ;

    private static final long RAINBOW_PERIOD_NS = 4_000_000_000L;
    private static final float HUE_PER_XZ = 0.05F;
    private static final float HUE_PER_Y = 0.08F;
    private static final double FALLBACK_SCALE = 0.00078;

    private static int pendingCount;
    private static int plantCount;
    private static int tillCount;

    /** 当前连锁候选方块数（含起始方块）；只有起始方块一个时为 0。 */
    public static int pendingCount() { return pendingCount; }

    /** 种植预览位数；不在种植预览时为 0。 */
    public static int plantCount() { return plantCount; }

    public static int tillCount() { return tillCount; }

    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS) return;
        // Counts are cleared before any early return, so the HUD sees zero candidates when the
        // player looks at air or has a screen open.
        pendingCount = 0;
        plantCount = 0;
        tillCount = 0;

        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        if (player == null || mc.level == null) return;
        if (mc.screen != null) return; // 不在配置/菜单中预览
        HitResult hit = mc.hitResult;
        if (hit == null || hit.getType() != HitResult.Type.BLOCK) return;
        BlockPos origin = ((BlockHitResult) hit).getBlockPos();
        BlockState oState = mc.level.getBlockState(origin);
        if (oState.isAir()) return;
        Block oBlock = oState.getBlock();

        long rev = VeinConfig.REVISION.get();
        var dim = mc.level.dimension();
        long now = System.nanoTime();
        // Any of these differences forces an immediate rebuild. Without one, the timed rebuild
        // still refreshes the lists, so terrain changes at an unchanged target show up within
        // about 150 ms.
        boolean changed = !origin.equals(cachePos) || oBlock != cacheBlock || rev != cacheRevision
                || dim != cacheDim;
        // 目标变化时立即重算，否则按 RECOMPUTE_NS 定期重算。
        boolean shouldRebuild = changed || now - lastComputeNanos >= RECOMPUTE_NS;
        if (shouldRebuild) {
            lastComputeNanos = now;
            cacheDim = dim;
            cachePos = origin;
            cacheBlock = oBlock;
            cacheRevision = rev;
            VEIN.clear();
            VEIN_SET.clear();
            SPOTS.clear();
            TILL_SPOTS.clear();
            // 配置要求 Shift 时，只有按住 Shift 才预览耕地/种植。
            boolean shiftOk = !VeinConfig.PLANT_REQUIRE_SHIFT.get() || mc.options.keyShift.isDown();
            // The till and plant previews are evaluated separately, so both counts can be set at
            // once; rebuildEdges then draws the plant spots and ignores the till spots.
            boolean tillPreview = VeinConfig.plantTillEnabled() && shiftOk && PlantLogic.isHoe(player.getMainHandItem());
            if (tillPreview) {
                TILL_SPOTS.addAll(PlantLogic.tillSpots(mc.level, origin, player, player.getMainHandItem()));
                tillCount = TILL_SPOTS.size();
            }
            boolean plantPreview = VeinConfig.PLANT_ENABLE.get() && shiftOk && PlantLogic.isPlantable(player.getMainHandItem());
            if (plantPreview) {
                SPOTS.addAll(PlantLogic.plantSpots(mc.level, origin, player, player.getMainHandItem()));
                plantCount = SPOTS.size();
            }
            // 挖掘预览：没有种植/耕地预览、处于生存或创造模式，且区域模式开启或连锁生效时才标候选方块。
            boolean areaOn = VeinConfig.AREA_ENABLE.get();
            boolean veinActive = ClientSetup.chainActiveClient(mc);
            // The mining preview runs only when neither other preview found a spot. Without area
            // mode, the chain must be active and the target block itself chainable. In every case
            // the block must be breakable by this player.
            boolean mineable = plantCount == 0 && tillCount == 0
                    && (mc.gameMode.getPlayerMode() == GameType.SURVIVAL || mc.gameMode.getPlayerMode() == GameType.CREATIVE)
                    && (areaOn || veinActive)
                    && (areaOn || VeinLogic.isChainable(oState))
                    && VeinLogic.breakable(oState, mc.level, origin, player);
            if (mineable) {
                VEIN.addAll(VeinLogic.collectTargets(mc.level, origin, oState, player, veinActive));
                VEIN_SET.addAll(VEIN);
                VEIN_SET.add(origin);
                // A lone origin is not a chain, so pendingCount stays 0 and nothing is drawn for
                // it.
                if (VEIN_SET.size() > 1) {
                    // 计数包含起始方块。
                    pendingCount = VEIN_SET.size();
                }
            }
            // 重建边；颜色在渲染阶段计算。
            rebuildEdges(origin);
        } else if (!SPOTS.isEmpty()) {
            // With no rebuild this frame, the count comes from whichever cached list is non-empty,
            // checked in the same priority as rebuildEdges (plant, then till, then vein), because
            // all counts were zeroed above.
            plantCount = SPOTS.size();
        } else if (!TILL_SPOTS.isEmpty()) {
            tillCount = TILL_SPOTS.size();
        } else if (!VEIN_SET.isEmpty()) {
            pendingCount = VEIN_SET.size() > 1 ? VEIN_SET.size() : 0;
        }

        // 候选预览一个方块都没有 → 无事可画。
        if (pendingCount <= 0 && plantCount <= 0 && tillCount <= 0) return;
        // Counts can be positive while the edge buffer is empty, and then there is nothing to
        // draw.
        if (edgeCount == 0) return;

        boolean rainbow = VeinConfig.RAINBOW_OUTLINE.get();
        // With rainbow off, the ribbons use this static colour instead of the hue from hsv().
        if (!rainbow) {
            // The border colour is read as 0xRRGGBB with any alpha byte masked off; for example
            // 0xFF3366 gives r = 1.0, g = 0.2, b = 0.4. The phase computed next runs from 0 up to,
            // but not including, 1, once every 4 s.
            int c = UiSettings.load().borderColor & 0xFFFFFF;
            RGB.set(((c >> 16) & 0xFF) / 255.0F, ((c >> 8) & 0xFF) / 255.0F, (c & 0xFF) / 255.0F);
        }
        // 彩虹相位，由时钟驱动，周期为 RAINBOW_PERIOD_NS。
        float phase = (System.nanoTime() % RAINBOW_PERIOD_NS) / (float) RAINBOW_PERIOD_NS;

        Vec3 cam = event.getCamera().getPosition();
        double camX = cam.x, camY = cam.y, camZ = cam.z;
        // 线宽（像素），至少为 1。
        float thicknessPx = Math.max(1.0F, VeinConfig.outlineThickness() / 10.0F);

        // thicknessPx is outlineThickness / 10, clamped to at least 1, so a setting of 25 gives
        // 2.5 px and a setting of 5 gives 1 px. scale turns pixels into world units per unit of
        // camera distance, and emitRibbons multiplies it by each endpoint's distance to get the
        // half-width.
        Matrix4f proj = RenderSystem.getProjectionMatrix();
        double scale;
        // The fallback constant is used when there is no projection matrix, when its m22 is not
        // positive, or when the window height is 0, which keeps the division away from zero.
        if (proj != null && proj.m22() > 0.0001F && mc.getWindow().getHeight() > 0) {
            // 按投影矩阵和窗口高度换算线宽。
            scale = thicknessPx / ((double) proj.m22() * mc.getWindow().getHeight());
        } else {
            scale = FALLBACK_SCALE * thicknessPx;
        }

        // Edge coordinates are absolute world positions, so the copied model-view matrix is
        // shifted by the camera position to place them relative to the viewer.
        Matrix4f m = new Matrix4f(event.getModelViewMatrix());
        m.translate((float) -camX, (float) -camY, (float) -camZ);

        // The shader colour is forced to opaque white so the per-vertex colours pass through
        // unchanged, and the previous value is restored at the end.
        float[] savedShaderColor = RenderSystem.getShaderColor();
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
        MultiBufferSource.BufferSource bufferSource = mc.renderBuffers().bufferSource();

        // 两遍：穿透（透过方块可见）然后实心（仅未被遮挡处可见）。
        RenderType ghostType = OutlineRenderTypes.GHOST;
        // The ghost pass uses no shift and GHOST_ALPHA. Ending its batch before requesting the
        // solid buffer keeps the two passes as separate draws in this order.
        emitRibbons(bufferSource.getBuffer(ghostType), m, rainbow, phase, GHOST_ALPHA, camX, camY, camZ, /*shift*/ 0.0, scale);
        bufferSource.endBatch(ghostType);

        RenderType solidType = OutlineRenderTypes.SOLID;
        // The solid pass pulls each endpoint SOLID_SHIFT toward the camera, so its ribbon sits
        // just in front of the block faces it lies on.
        emitRibbons(bufferSource.getBuffer(solidType), m, rainbow, phase, 1.0F, camX, camY, camZ, SOLID_SHIFT, scale);
        bufferSource.endBatch(solidType);

        RenderSystem.setShaderColor(savedShaderColor[0], savedShaderColor[1], savedShaderColor[2], savedShaderColor[3]);
    }

    /** 重建去重后的预览边。种植位优先，其次耕地位，最后是连锁区域的外轮廓。 */
    private static void rebuildEdges(BlockPos origin) {
        // The table is cleared and re-anchored on the origin at every rebuild, so keys from the
        // previous target cannot suppress new edges.
        edgeCount = 0;
        Arrays.fill(EDGE_TABLE, 0L);
        edgeOriginX = origin.getX();
        edgeOriginY = origin.getY();
        edgeOriginZ = origin.getZ();
        // Plant and till spots are drawn as separate full cubes; only the mining region is drawn
        // as one merged outline.
        if (plantCount > 0) {
            for (BlockPos p : SPOTS) addCubeEdges(p);
            return;
        }
        if (tillCount > 0) {
            for (BlockPos p : TILL_SPOTS) addCubeEdges(p);
            return;
        }
        // 起始方块也属于连锁区域，同样画轮廓。
        addSilhouette(origin);
        // The loop stops at the MAX_DRAWN cap or once the edge buffer is full. VEIN_SET still
        // holds every target, so blocks past the cap still hide the faces of drawn blocks that
        // touch them.
        int i = 0;
        for (BlockPos p : VEIN) {
            if (i++ > MAX_DRAWN || edgeCount >= MAX_EDGES) break;
            addSilhouette(p);
        }
    }

    /** 方块的 12 条棱。 */
    private static void addCubeEdges(BlockPos p) {
        // Each (u, v) pair fixes the other two coordinates at 0 or 1 and emits one edge along each
        // axis, so four pairs give the 12 edges. addEdge drops any edge already added by a
        // touching spot.
        double x = p.getX(), y = p.getY(), z = p.getZ();
        for (int u = 0; u <= 1; u++)
            for (int v = 0; v <= 1; v++) {
                addEdge(p, x, y + u, z + v, x + 1, y + u, z + v);
                addEdge(p, x + u, y, z + v, x + u, y + 1, z + v);
                addEdge(p, x + u, y + v, z, x + u, y + v, z + 1);
            }
    }

    /** 连锁区域的整体外轮廓。只画露在区域外的面上的棱，且跳过与相邻方块同平面外露面相接的棱，
     *  这样区域内部不会被切成很多小正方形。 */
    private static void addSilhouette(BlockPos p) {
        // Direction index di maps to axis di >> 1 (0 = x, 1 = y, 2 = z), and an even di points the
        // positive way, so that face's plane lies at coordinate + 1. a1 and a2 are the two axes
        // spanning the face.
        for (int di = 0; di < 6; di++) {
            int[] d = DIRS[di];
            LOOKUP_POS.set(p.getX() + d[0], p.getY() + d[1], p.getZ() + d[2]);
            if (VEIN_SET.contains(LOOKUP_POS)) continue; // 内部面，不单独画。
            int axis = di >> 1;
            int a1 = (axis + 1) % 3, a2 = (axis + 2) % 3;
            double fx = p.getX() + (axis == 0 && (di & 1) == 0 ? 1.0 : 0.0);
            double fy = p.getY() + (axis == 1 && (di & 1) == 0 ? 1.0 : 0.0);
            double fz = p.getZ() + (axis == 2 && (di & 1) == 0 ? 1.0 : 0.0);
            // Edges 0 and 1 run along a1 at the low and high side of a2, and edges 2 and 3 run
            // along a2 at the low and high side of a1. For example, with p = (0,0,0) and the top
            // face (di = 2), a1 = z and a2 = x. Edge 0 then runs from (0,1,0) to (0,1,1) beside
            // neighbour (-1,0,0), and edge 1 runs from (1,1,0) to (1,1,1) beside (1,0,0).
            for (int e = 0; e < 4; e++) {
                int along = e < 2 ? a1 : a2;
                int perp = e < 2 ? a2 : a1;
                int side = e & 1;

                int step = side == 1 ? 1 : -1;
                int ax = perp == 0 ? step : 0;
                int ay = perp == 1 ? step : 0;
                int az = perp == 2 ? step : 0;
                LOOKUP_POS.set(p.getX() + ax, p.getY() + ay, p.getZ() + az);
                // If the side neighbour is in the region and its face in the same direction is
                // also exposed, the two faces form one flat surface and the seam between them is
                // skipped. If that face is covered, the edge is a concave corner and is kept.
                if (VEIN_SET.contains(LOOKUP_POS)) {
                    FACE_POS.set(LOOKUP_POS.getX() + d[0], LOOKUP_POS.getY() + d[1], LOOKUP_POS.getZ() + d[2]);
                    if (!VEIN_SET.contains(FACE_POS)) continue;
                }

                double x1 = fx, y1 = fy, z1 = fz;
                double x2 = fx, y2 = fy, z2 = fz;
                if (side == 1) switch (perp) {
                    case 0 -> { x1 += 1; x2 += 1; }
                    case 1 -> { y1 += 1; y2 += 1; }
                    default -> { z1 += 1; z2 += 1; }
                }
                switch (along) {
                    case 0 -> x2 += 1;
                    case 1 -> y2 += 1;
                    default -> z2 += 1;
                }
                addEdge(p, x1, y1, z1, x2, y2, z2);
            }
        }
    }

    private static final int[][] DIRS = {
            { 1, 0, 0 }, { -1, 0, 0 }, { 0, 1, 0 }, { 0, -1, 0 }, { 0, 0, 1 }, { 0, 0, -1 }
    };

    /**
     * The axis is whichever coordinate differs between the endpoints, and (mx, my, mz) is the
     * lower endpoint. So an edge reached from either neighbouring block, with endpoints in either
     * order, gets the same key.
     */
    private static void addEdge(BlockPos owner, double x1, double y1, double z1, double x2, double y2, double z2) {
        if (edgeCount >= MAX_EDGES) return;
        int axis, mx, my, mz;
        if (x1 != x2) {
            axis = 0; mx = (int) Math.min(x1, x2); my = (int) y1; mz = (int) z1;
        } else if (y1 != y2) {
            axis = 1; mx = (int) x1; my = (int) Math.min(y1, y2); mz = (int) z1;
        } else {
            axis = 2; mx = (int) x1; my = (int) y1; mz = (int) Math.min(z1, z2);
        }

        int ox = mx - edgeOriginX;
        int oy = my - edgeOriginY;
        int oz = mz - edgeOriginZ;
        // Offsets within ±511 of the origin are shifted by 512 and packed as 10 bits per axis,
        // then multiplied by 4 with axis + 1 (1 to 3) added, so no key is 0. For example, the edge
        // along z from (0,1,0) with origin (0,0,0) gives ((512·1024 + 513)·1024 + 512)·4 + 3.
        // Edges farther out skip deduplication and are always added.
        if (Math.abs(ox) <= 511 && Math.abs(oy) <= 511 && Math.abs(oz) <= 511) {
            long key = (((ox + 512) * 1024L + (oy + 512)) * 1024L + (oz + 512)) * 4L + axis + 1L;
            if (!edgeTableAdd(key)) return; // 相邻方块共享的棱只画一次。
        }

        int at = edgeCount * 7;
        EDGES[at] = (float) x1;
        EDGES[at + 1] = (float) y1;
        EDGES[at + 2] = (float) z1;
        EDGES[at + 3] = (float) x2;
        EDGES[at + 4] = (float) y2;
        EDGES[at + 5] = (float) z2;
        // 色相锚点：同一方块的所有边同色。
        EDGES[at + 6] = (owner.getX() + owner.getZ()) * HUE_PER_XZ + owner.getY() * HUE_PER_Y;
        // Hue anchor example: owner (2, 64, 3) gives (2 + 3)·0.05 + 64·0.08 = 5.37, which hsv
        // reduces modulo 1, so with phase 0 the hue is 0.37. Each block step shifts the hue by
        // 0.05 horizontally and 0.08 vertically.
        edgeCount++;
    }

    private static boolean edgeTableAdd(long key) {
        // The key's high bits are folded down, the result is multiplied by the 64-bit golden-ratio
        // constant, and the top 15 bits pick the start slot; probing then moves linearly. The
        // method returns true when the key was inserted and false when it was already present. At
        // most MAX_EDGES keys go into 32768 slots per rebuild, so an empty slot always exists and
        // the loop ends.
        int slot = (int) ((key ^ (key >>> 20) ^ (key >>> 40)) * 0x9E3779B97F4A7C15L >>> 49) & EDGE_TABLE_MASK;
        while (true) {
            long cur = EDGE_TABLE[slot];
            if (cur == 0L) { EDGE_TABLE[slot] = key; return true; }
            if (cur == key) return false;
            slot = (slot + 1) & EDGE_TABLE_MASK;
        }
    }

    private static final double SOLID_SHIFT = 0.015;

    /** 把每条边写成朝向相机的四边形带；半宽与端点到相机的距离成正比。
     *  shift 把端点沿视线向相机方向移动。 */
    private static void emitRibbons(VertexConsumer vc, Matrix4f m, boolean rainbow, float phase, float alpha, double camX, double camY, double camZ, double shift, double scale) {
        // With rainbow on, each edge's colour is its hue anchor plus the frame phase, so the
        // gradient drifts across the region once per RAINBOW_PERIOD_NS. With it off, RGB keeps the
        // colour set in onRenderLevel.
        for (int e = 0, at = 0; e < edgeCount; e++, at += 7) {
            if (rainbow) hsv(phase + EDGES[at + 6], 0.95F, 1.0F, RGB);
            float r = RGB.x(), g = RGB.y(), b = RGB.z();

            double x1 = EDGES[at], y1 = EDGES[at + 1], z1 = EDGES[at + 2];
            double x2 = EDGES[at + 3], y2 = EDGES[at + 4], z2 = EDGES[at + 5];

            // 边方向（端点 1 → 端点 2）。
            double dx = x2 - x1, dy = y2 - y1, dz = z2 - z1;
            // 端点 1：相机到它的方向，以及朝相机的偏移。
            double avx = x1 - camX, avy = y1 - camY, avz = z1 - camZ;
            // An edge is skipped when the camera is within 0.001 of either endpoint, because the
            // view direction cannot be normalised there.
            double ad = Math.sqrt(avx * avx + avy * avy + avz * avz);
            if (ad < 1.0E-3) continue; // 相机与端点重合
            sideVector(SIDE_A, dx, dy, dz, avx / ad, avy / ad, avz / ad);
            // The half-width grows linearly with distance, so the ribbon keeps roughly the same
            // width on screen. The shift is divided by the distance because it scales the
            // unnormalised camera-to-endpoint vector, so the endpoint moves exactly shift world
            // units toward the camera.
            double aHalf = scale * ad;
            double aShift = shift / ad;
            double ax = x1 - avx * aShift, ay = y1 - avy * aShift, az = z1 - avz * aShift;

            // 端点 2 同上。
            double bvx = x2 - camX, bvy = y2 - camY, bvz = z2 - camZ;
            double bd = Math.sqrt(bvx * bvx + bvy * bvy + bvz * bvz);
            if (bd < 1.0E-3) continue;
            sideVector(SIDE_B, dx, dy, dz, bvx / bd, bvy / bd, bvz / bd);
            double bHalf = scale * bd;
            double bShift = shift / bd;
            double bx = x2 - bvx * bShift, by = y2 - bvy * bShift, bz = z2 - bvz * bShift;

            // The corners are added as A plus side, B plus side, B minus side, A minus side,
            // tracing the quad around its perimeter. Each end uses its own side vector because the
            // view direction differs at the two endpoints.
            vc.addVertex(m, (float) (ax + SIDE_A[0] * aHalf), (float) (ay + SIDE_A[1] * aHalf), (float) (az + SIDE_A[2] * aHalf)).setColor(r, g, b, alpha);
            vc.addVertex(m, (float) (bx + SIDE_B[0] * bHalf), (float) (by + SIDE_B[1] * bHalf), (float) (bz + SIDE_B[2] * bHalf)).setColor(r, g, b, alpha);
            vc.addVertex(m, (float) (bx - SIDE_B[0] * bHalf), (float) (by - SIDE_B[1] * bHalf), (float) (bz - SIDE_B[2] * bHalf)).setColor(r, g, b, alpha);
            vc.addVertex(m, (float) (ax - SIDE_A[0] * aHalf), (float) (ay - SIDE_A[1] * aHalf), (float) (az - SIDE_A[2] * aHalf)).setColor(r, g, b, alpha);
        }
    }

    // 复用的颜色与侧向量缓冲，避免每帧分配。
    private static final Vector3f RGB = new Vector3f();
    private static final double[] SIDE_A = new double[3];
    private static final double[] SIDE_B = new double[3];

    /** 边方向 e × 视线 v 的单位向量，写入 out。两者近乎平行时改用备用轴计算。 */
    private static void sideVector(double[] out, double ex, double ey, double ez, double vx, double vy, double vz) {
        // The cross product is perpendicular to both the edge and the line of sight, so offsetting
        // along it makes the ribbon face the camera. When the camera looks almost straight down
        // the edge, the method crosses with the x axis instead, or with the y axis if the edge
        // runs mostly along x. Unit x is the last resort.
        double sx = ey * vz - ez * vy;
        double sy = ez * vx - ex * vz;
        double sz = ex * vy - ey * vx;
        double len = Math.sqrt(sx * sx + sy * sy + sz * sz);
        if (len < 1.0E-5) {
            double rx, ry, rz;
            if (Math.abs(ex) < 0.9) { rx = 1; ry = 0; rz = 0; } else { rx = 0; ry = 1; rz = 0; }
            sx = ey * rz - ez * ry;
            sy = ez * rx - ex * rz;
            sz = ex * ry - ey * rx;
            len = Math.sqrt(sx * sx + sy * sy + sz * sz);
            if (len < 1.0E-5) { out[0] = 1; out[1] = 0; out[2] = 0; return; }
        }
        out[0] = sx / len;
        out[1] = sy / len;
        out[2] = sz / len;
    }

    /** HSV→RGB，写入复用的输出以避免分配。色相任意取值（按 1 取模），饱和度/明度为 [0,1]。每条边调用一次。 */
    private static void hsv(float h, float s, float v, Vector3f out) {
        // The double modulo maps negative hues into [0, 1) as well, so -0.25 becomes 0.75.
        // Multiplying by 6 gives 4.5, so sector i = 4 and f = 0.5. With s = 0.95 and v = 1, p =
        // 0.05 and t = 0.525, and the output is (0.525, 0.05, 1).
        h = ((h % 1.0f) + 1.0f) % 1.0f;
        h *= 6.0f;
        int i = (int) Math.floor(h);
        float f = h - i;
        float p = v * (1.0f - s);
        float q = v * (1.0f - s * f);
        float t = v * (1.0f - s * (1.0f - f));
        // Sectors 0 to 5 step around the colour wheel from red through yellow, green, cyan, blue
        // and magenta; sector 5 takes the default branch.
        switch (i % 6) {
            case 0 -> out.set(v, t, p);
            case 1 -> out.set(q, v, p);
            case 2 -> out.set(p, v, t);
            case 3 -> out.set(p, q, v);
            case 4 -> out.set(t, p, v);
            default -> out.set(v, p, q);
        }
    }

}
