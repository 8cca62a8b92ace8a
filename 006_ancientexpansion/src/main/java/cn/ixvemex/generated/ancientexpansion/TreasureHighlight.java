/*
 * Runs on the client only: while the player has the treasure effect, keeps a list of ancient
 * debris positions within a 64-block sphere and outlines each one in orange. After the level
 * renders it rescans when due, draws the boxes, and caches that frame's camera-relative pose and
 * projection. Just before the GUI draws, the cached matrices are reused to draw the same boxes
 * once more. FRAME_READY ties the two events together so the GUI draw happens at most once per
 * captured frame. When the effect ends the hits and scan timers are reset.
 */
package cn.ixvemex.generated.ancientexpansion;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.blaze3d.vertex.VertexSorting;

import java.util.ArrayList;
import java.util.List;
import java.util.OptionalDouble;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.joml.Matrix4f;
import org.joml.Matrix4fStack;

/**
 * 「萃取」效果期间，在客户端高亮玩家周围的远古残骸。
 *
 * <p>世界渲染结束后先画一次轮廓，并缓存该帧的视图与投影矩阵；
 * GUI 渲染前再用缓存的矩阵无深度测试地重画一次，使轮廓浮于画面之上。
 * 玩家移动超过 8 格或每隔 {@link #SCAN_INTERVAL_FRAMES} 帧重新扫描一次。</p>
 */
@EventBusSubscriber(modid = "ancient_expansion", value = Dist.CLIENT)
public final class TreasureHighlight {
    /** 扫描半径（格） */
    private static final int RADIUS = 64;
    /** 两次扫描之间的帧数 */
    private static final int SCAN_INTERVAL_FRAMES = 20;
    /** 2px 宽、无深度测试的线框 */
    private static final RenderType TREASURE_OUTLINE = RenderType.create(
            "ancient_expansion_treasure_outline",
            DefaultVertexFormat.POSITION_COLOR_NORMAL,
            VertexFormat.Mode.LINES,
            1536,
            RenderType.CompositeState.builder()
                    .setShaderState(RenderStateShard.RENDERTYPE_LINES_SHADER)
                    .setLineState(new RenderStateShard.LineStateShard(OptionalDouble.of(2.0)))
                    .setLayeringState(RenderStateShard.VIEW_OFFSET_Z_LAYERING)
                    .setTransparencyState(RenderStateShard.TRANSLUCENT_TRANSPARENCY)
                    .setOutputState(RenderStateShard.MAIN_TARGET)
                    .setWriteMaskState(RenderStateShard.COLOR_WRITE)
                    .setDepthTestState(RenderStateShard.NO_DEPTH_TEST)
                    .setCullState(RenderStateShard.NO_CULL)
                    .createCompositeState(false));
    /**
     * Filled only by rescan and read by drawBoxes, both on the render thread.
     */
    private static final List<BlockPos> HITS = new ArrayList<>();
    /**
     * Counts down frames until the next timed rescan.
     */
    private static int FRAMES_LEFT = 0;
    /**
     * NaN in LAST_X means no scan has happened yet and forces a rescan; LAST_Y and LAST_Z are read
     * only after that check fails.
     */
    private static double LAST_X = Double.NaN, LAST_Y, LAST_Z;
    /** 本帧的方块空间姿态（已减去相机位置） */
    private static final PoseStack FRAME_POSE = new PoseStack();
    /** 本帧的投影矩阵 */
    private static final Matrix4f FRAME_PROJECTION = new Matrix4f();
    private static boolean FRAME_READY = false;

    private TreasureHighlight() {
    }

    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent e) {
        // Other stages return before touching the flag, so only the after-level pass resets it.
        if (e.getStage() != RenderLevelStageEvent.Stage.AFTER_LEVEL)
            return;
        // A fresh capture per frame — never carry one across
        FRAME_READY = false;
        Minecraft mc = Minecraft.getInstance();
        ClientLevel level = mc.level;
        LocalPlayer player = mc.player;
        if (level == null || player == null)
            return;
        if (!player.hasEffect(GeneratedMod.TREASURE)) {
            // effect ended: drop the stale hits
            if (!HITS.isEmpty()) {
                HITS.clear();
                FRAMES_LEFT = 0;
                LAST_X = Double.NaN;
            }
            return;
        }
        double px = player.getX(),
                py = player.getY(),
                pz = player.getZ();
        // A step of more than 8 blocks on any single axis counts as moving far.
        boolean movedFar = Double.isNaN(LAST_X)
                || Math.abs(px - LAST_X) > 8
                || Math.abs(py - LAST_Y) > 8
                || Math.abs(pz - LAST_Z) > 8;
        // Post-decrement, and skipped when movedFar short-circuits: set to 20 after a scan, the
        // value reaches 0 on the 21st frame, so a still player is rescanned every 21 frames.
        if (movedFar || FRAMES_LEFT-- <= 0) {
            rescan(level, px, py, pz);
            LAST_X = px;
            LAST_Y = py;
            LAST_Z = pz;
            FRAMES_LEFT = SCAN_INTERVAL_FRAMES;
        }
        if (HITS.isEmpty())
            return;
        // cache the block-space matrix so the GUI-layer draw can reuse it
        FRAME_POSE.last().pose().set(e.getModelViewMatrix());
        Vec3 cam = e.getCamera().getPosition();
        // Moving by minus the camera position lets drawBoxes pass world block coordinates
        // directly.
        FRAME_POSE.translate(-cam.x, -cam.y, -cam.z);
        FRAME_PROJECTION.set(e.getProjectionMatrix());
        FRAME_READY = true; // release the GUI-layer draw for this frame
        drawBoxes(FRAME_POSE, false);
    }

    @SubscribeEvent
    public static void onRenderGuiPre(RenderGuiEvent.Pre e) {
        // Skips GUI frames with no fresh level-pass capture, such as frames with no hits.
        if (!FRAME_READY)
            return;
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null || mc.player == null
                || !mc.player.hasEffect(GeneratedMod.TREASURE))
            return;
        // Cleared before drawing so the cached matrices are used once.
        FRAME_READY = false;
        drawBoxes(FRAME_POSE, true);
    }

    /**
     * 画出所有命中方块的轮廓；{@code overrideMatrices} 为真时临时换上缓存的投影矩阵
     * 与单位视图矩阵，结束后恢复雾与着色器颜色等渲染状态。
     */
    private static void drawBoxes(PoseStack poseStack, boolean overrideMatrices) {
        // Saves fog range and shader colour, then restores them in the finally block even if
        // drawing throws. In override mode the projection is swapped for the cached one and the
        // model-view stack is set to identity, because the pose passed in already holds the full
        // view transform; both are put back afterwards.
        MultiBufferSource.BufferSource buffers = Minecraft.getInstance().renderBuffers().bufferSource();
        Matrix4fStack modelViewStack = RenderSystem.getModelViewStack();
        float fogStart = RenderSystem.getShaderFogStart();
        float fogEnd = RenderSystem.getShaderFogEnd();
        float[] shaderColor = RenderSystem.getShaderColor();
        float colorR = shaderColor[0];
        float colorG = shaderColor[1];
        float colorB = shaderColor[2];
        float colorA = shaderColor[3];
        if (overrideMatrices) {
            RenderSystem.backupProjectionMatrix();
            RenderSystem.setProjectionMatrix(FRAME_PROJECTION, VertexSorting.DISTANCE_TO_ORIGIN);
            modelViewStack.pushMatrix();
            modelViewStack.identity();
            RenderSystem.applyModelViewMatrix();
        }
        try {
            VertexConsumer vertexConsumer = buffers.getBuffer(TREASURE_OUTLINE);
            // push fog out of range so distant outlines stay visible
            RenderSystem.setShaderFogStart(1.7014117E38F);
            RenderSystem.setShaderFogEnd(Float.MAX_VALUE);
            RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
            // One unit cube per hit, coloured red 1, green 0.78, blue 0.24, fully opaque.
            for (BlockPos pos : HITS) {
                LevelRenderer.renderLineBox(poseStack, vertexConsumer, pos.getX(), pos.getY(), pos.getZ(),
                        pos.getX() + 1.0, pos.getY() + 1.0, pos.getZ() + 1.0, 1.0F, 0.78F, 0.24F, 1.0F);
            }
            // Flushes now, while the fog, colour and matrix overrides still apply.
            buffers.endBatch(TREASURE_OUTLINE);
        } finally {
            RenderSystem.setShaderFogStart(fogStart);
            RenderSystem.setShaderFogEnd(fogEnd);
            RenderSystem.setShaderColor(colorR, colorG, colorB, colorA);
            // Leaves depth testing and depth writes on for whatever renders next.
            RenderSystem.enableDepthTest();
            RenderSystem.depthMask(true);
            // Undone in the reverse order of the setup.
            if (overrideMatrices) {
                RenderSystem.restoreProjectionMatrix();
                modelViewStack.popMatrix();
                RenderSystem.applyModelViewMatrix();
            }
        }
    }

    /**
     * 扫描已加载区块中半径 {@link #RADIUS} 球内的远古残骸；
     * 不含残骸的区段通过 {@code maybeHas} 整段跳过。
     */
    private static void rescan(ClientLevel level, double px, double py, double pz) {
        // Cleared first, so a scan that finds no loaded chunks leaves no hits.
        HITS.clear();
        // 64 squared is 4096; comparing squared distances avoids a square root per block.
        double radiusSq = (double) RADIUS * RADIUS;
        int minX = Mth.floor(px - RADIUS);
        int maxX = Mth.floor(px + RADIUS);
        int minZ = Mth.floor(pz - RADIUS);
        int maxZ = Mth.floor(pz + RADIUS);
        // Y bounds are clamped to the build limits so sections outside the world are never
        // scanned.
        int minY = Math.max(level.getMinBuildHeight(), Mth.floor(py - RADIUS));
        int maxY = Math.min(level.getMaxBuildHeight() - 1, Mth.floor(py + RADIUS));
        // Section i starts at world Y (minSection + i) × 16; with a minimum section of −4, section
        // 0 starts at −64.
        int baseSection = level.getMinSection();
        // The shift by 4 floors toward negative infinity, so negative coordinates map to the right
        // chunk.
        for (int chunkX = minX >> 4; chunkX <= maxX >> 4; chunkX++) {
            for (int chunkZ = minZ >> 4; chunkZ <= maxZ >> 4; chunkZ++) {
                // Chunks that are not loaded on the client, or not at full status, are skipped
                // rather than loaded.
                if (!level.hasChunk(chunkX, chunkZ)
                        || !(level.getChunk(chunkX, chunkZ, ChunkStatus.FULL, false) instanceof LevelChunk chunk)) {
                    continue;
                }
                LevelChunkSection[] sections = chunk.getSections();
                for (int i = 0; i < sections.length; i++) {
                    LevelChunkSection section = sections[i];
                    int sectionMinY = (baseSection + i) << 4;
                    // Whole sections are skipped if they lie outside the Y range, hold only air,
                    // or have a palette that cannot contain debris.
                    if (sectionMinY + 15 < minY || sectionMinY > maxY || section.hasOnlyAir()
                            || !section.maybeHas(state -> state.is(Blocks.ANCIENT_DEBRIS))) {
                        continue;
                    }
                    for (int localY = 0; localY < 16; localY++) {
                        int worldY = sectionMinY + localY;
                        // Sections only partly inside the Y range are trimmed row by row.
                        if (worldY < minY || worldY > maxY) {
                            continue;
                        }
                        for (int localZ = 0; localZ < 16; localZ++) {
                            int worldZ = (chunkZ << 4) + localZ;
                            for (int localX = 0; localX < 16; localX++) {
                                int worldX = (chunkX << 4) + localX;
                                if (!section.getBlockState(localX, localY, localZ).is(Blocks.ANCIENT_DEBRIS)) {
                                    continue;
                                }
                                // Distances are measured from block centres, so a block counts
                                // when its centre is in the sphere.
                                double dx = worldX + 0.5 - px;
                                double dy = worldY + 0.5 - py;
                                double dz = worldZ + 0.5 - pz;
                                // The comparison is inclusive, so blocks exactly on the radius are
                                // kept.
                                if (dx * dx + dy * dy + dz * dz <= radiusSq) {
                                    HITS.add(new BlockPos(worldX, worldY, worldZ));
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
