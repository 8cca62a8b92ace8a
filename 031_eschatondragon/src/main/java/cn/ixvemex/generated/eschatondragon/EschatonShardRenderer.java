/*
 * Draws shard entities and unfolded ReGenesisFieldEntity domains into the main render target with
 * the shared shardShader. renderShards is the only method that scans the level: each frame it
 * caches shard entities near the camera and, when EschatonShader.stageField is set, unfolded
 * fields, and then draws the alpha-blended main pass. renderShardGlow and renderDomainShells only
 * read those caches, so they must run after renderShards in the same frame or they draw the
 * previous frame's set. A null shader or an absent level makes every method draw nothing.
 */
package cn.ixvemex.generated.eschatondragon;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.MeshData;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

/**
 * 神碎世界渲染器：扫描附近的碎片实体（{@link EschatonShardEntity}）与已展开的领域
 * （{@link ReGenesisFieldEntity}），并用 shardShader 绘制碎片与领域碎片壳
 */
final class EschatonShardRenderer {
    /**
     * Assigned outside this class; while it is null, every pass returns without drawing.
     */
    static ShaderInstance shardShader;

    private static final double SHARD_QUERY_RANGE = 96.0;
    private static final double DOMAIN_SHARD_RANGE = 128.0;
    private static final double DOMAIN_SHARD_RADIUS_RATIO = 0.97;
    private static final float DOMAIN_SHELL_ALPHA = 0.45F;
    private static final double DOMAIN_SHELL_RADIUS = 64.0;
    /**
     * 64 * 0.97 = 62.08 blocks, which places the domain shards just inside the 64-block shell.
     */
    private static final double DOMAIN_SHARD_RADIUS = DOMAIN_SHELL_RADIUS * DOMAIN_SHARD_RADIUS_RATIO;
    /** 发光相的碎片加宽倍率 */
    private static final double GLOW_WIDTH_BOOST = 1.25;

    /** 扫描范围内的碎片实体（每帧扫描后缓存给主相与发光相） */
    private static List<EschatonShardEntity> shardFrameCache = List.of();
    /** 扫描范围内已展开的领域 */
    private static List<ReGenesisFieldEntity> domainShardCache = List.of();

    private EschatonShardRenderer() {}

    /** 每帧扫描附近的碎片实体与已展开的领域，并绘制主相 */
    static void renderShards(RenderLevelStageEvent event) {
        Minecraft mc = Minecraft.getInstance();
        // The caches are cleared here so that the glow and shell passes, which only check the
        // caches, draw nothing this frame.
        if (shardShader == null || mc.level == null) {
            shardFrameCache = List.of();
            domainShardCache = List.of();
            return;
        }
        Vec3 cam = event.getCamera().getPosition();
        // The query box is a cube of side 192 centred on the camera, not a sphere; the domain
        // query below uses a 256-block cube.
        shardFrameCache = mc.level.getEntitiesOfClass(
                EschatonShardEntity.class,
                new AABB(cam, cam).inflate(SHARD_QUERY_RANGE)
        );
        // 仅在 EschatonShader.stageField 开启时扫描已展开的领域
        domainShardCache = EschatonShader.stageField
                ? mc.level.getEntitiesOfClass(
                        ReGenesisFieldEntity.class,
                        new AABB(cam, cam).inflate(DOMAIN_SHARD_RANGE),
                        ReGenesisFieldEntity::isUnfolded
                )
                : List.of();
        // 回收已不在范围内的领域的相位锚
        if (!domainPhaseAnchors.isEmpty()) {
            // Drops anchors of fields that are no longer cached, so the map only holds fields in
            // range. Turning stageField off empties the cache, and the next frame then clears
            // every anchor.
            List<Integer> alive = new ArrayList<>(domainShardCache.size());
            for (ReGenesisFieldEntity f : domainShardCache) alive.add(f.getId());
            domainPhaseAnchors.keySet().retainAll(alive);
        }

        drawShards(event, false);
    }

    /** 发光相：以叠加混合重绘碎片 */
    static void renderShardGlow(RenderLevelStageEvent event) {
        drawShards(event, true);
    }

    /**
     * 以半透明绘制已展开领域的碎片壳（不写深度）
     */
    static void renderDomainShells(RenderLevelStageEvent event) {
        if (shardShader == null || domainShardCache.isEmpty()) return;
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) return;
        RenderTarget target = mc.getMainRenderTarget();
        Vec3 cam = event.getCamera().getPosition();
        float tickDelta = event.getPartialTick().getGameTimeDeltaPartialTick(true);

        // Binds the main target without resetting the viewport, which is set explicitly further
        // down.
        target.bindWrite(false);
        // All state changes below happen inside the guard's try-with-resources, so its close runs
        // even when a draw throws.
        try (EschatonGlUtil.GlStateGuard guard = new EschatonGlUtil.GlStateGuard(target)) {
            // The model-view stack is replaced by the event's matrix because vertices are built
            // relative to the camera position.
            RenderSystem.getModelViewStack().identity();
            RenderSystem.getModelViewStack().mul(event.getModelViewMatrix());
            RenderSystem.applyModelViewMatrix();
            RenderSystem.enableBlend();
            RenderSystem.blendFuncSeparate(
                    GlStateManager.SourceFactor.SRC_ALPHA,
                    GlStateManager.DestFactor.ONE_MINUS_SRC_ALPHA,
                    GlStateManager.SourceFactor.ONE,
                    GlStateManager.DestFactor.ONE_MINUS_SRC_ALPHA
            );
            RenderSystem.enableDepthTest();
            // Depth is tested but not written, so the translucent shell does not hide geometry
            // drawn after it. Culling is off so the shell shows from both inside and outside.
            RenderSystem.depthMask(false);
            RenderSystem.disableCull();
            RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, 1.0f);
            RenderSystem.viewport(0, 0, target.width, target.height);

            // Game time is reduced modulo 100000 before the float maths to keep precision. For
            // example, gameTime 123456 with tickDelta 0.5 gives (23456 + 0.5) * 0.05 = 1172.825.
            shardShader.safeGetUniform("Time").set((mc.level.getGameTime() % 100000 + tickDelta) * 0.05f);
            shardShader.safeGetUniform("Glow").set(0f);
            shardShader.safeGetUniform("RimEdge").set(0f);
            // Every shell uses the same fixed fade of 0.45, unlike the shards, which are faded one
            // by one.
            shardShader.safeGetUniform("Fade").set(DOMAIN_SHELL_ALPHA);

            for (ReGenesisFieldEntity field : domainShardCache) {
                // Interpolates between the last and current tick positions and subtracts the
                // camera: xOld 10, x 12 and tickDelta 0.25 give 10.5 - cam.x.
                Vec3 rel = new Vec3(
                        Mth.lerp(tickDelta, field.xOld, field.getX()) - cam.x,
                        Mth.lerp(tickDelta, field.yOld, field.getY()) - cam.y,
                        Mth.lerp(tickDelta, field.zOld, field.getZ()) - cam.z
                );
                BufferBuilder buffer = Tesselator.getInstance()
                        .begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION_COLOR);
                EschatonShards.emitShell(rel, DOMAIN_SHELL_RADIUS, buffer);
                MeshData mesh = buffer.build();
                // A null mesh means nothing was emitted for this field, so there is nothing to
                // upload.
                if (mesh == null) continue;
                RenderSystem.setShader(() -> shardShader);
                BufferUploader.drawWithShader(mesh);
            }
        }
    }

    /** 领域相位锚：与实体相位偏差超过 DOMAIN_PHASE_RESYNC tick 时重新同步 */
    private static final Map<Integer, Long> domainPhaseAnchors = new HashMap<>();
    private static final long DOMAIN_PHASE_RESYNC = 40L;

    /**
     * 领域碎片的平滑时间相位：锚定的游戏时间 + 分帧时间差
     */
    private static float smoothDomainPhase(ReGenesisFieldEntity field, float tickDelta) {
        Minecraft mc = Minecraft.getInstance();
        long now = mc.level == null ? 0L : mc.level.getGameTime();
        Long anchor = domainPhaseAnchors.get(field.getId());
        // The anchor is the game time at which the field's phase was zero, and it is kept while
        // local time and the entity's phase agree within 40 ticks. Example: now 1000 and phase 200
        // set anchor 800 and return 200 + tickDelta. At now 1001 with phase still 200 the gap is
        // 1, so the anchor stays. If phase then jumps to 300, the gap is 99 and the anchor moves
        // to 701.
        if (anchor == null || Math.abs(now - anchor - field.getPhase()) > DOMAIN_PHASE_RESYNC) {
            anchor = now - field.getPhase();
            domainPhaseAnchors.put(field.getId(), anchor);
        }
        // Between resyncs the result grows by one per local tick instead of following each update
        // of the synced phase.
        return (now - anchor) + tickDelta;
    }

    private static void drawShards(RenderLevelStageEvent event, boolean glow) {
        // Runs when either cache has content. The glow and main passes share this body and differ
        // only in blending, depth writes, the Glow uniform and the width factor.
        if (shardShader == null || (shardFrameCache.isEmpty() && domainShardCache.isEmpty())) return;
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) return;
        RenderTarget target = mc.getMainRenderTarget();
        Vec3 cam = event.getCamera().getPosition();
        float tickDelta = event.getPartialTick().getGameTimeDeltaPartialTick(true);

        target.bindWrite(false);
        try (EschatonGlUtil.GlStateGuard guard = new EschatonGlUtil.GlStateGuard(target)) {
            RenderSystem.getModelViewStack().identity();
            RenderSystem.getModelViewStack().mul(event.getModelViewMatrix());
            RenderSystem.applyModelViewMatrix();
            RenderSystem.enableBlend();
            // The glow pass adds source colour straight onto the frame (ONE, ONE) and keeps
            // destination alpha (ZERO, ONE), so it only adds light and never changes alpha.
            if (glow) {
                // 发光相：叠加混合，不写深度
                RenderSystem.blendFuncSeparate(
                        GlStateManager.SourceFactor.ONE, GlStateManager.DestFactor.ONE,
                        GlStateManager.SourceFactor.ZERO, GlStateManager.DestFactor.ONE
                );
                RenderSystem.enableDepthTest();
                RenderSystem.depthMask(false);
            } else {
                RenderSystem.blendFuncSeparate(
                        GlStateManager.SourceFactor.SRC_ALPHA,
                        GlStateManager.DestFactor.ONE_MINUS_SRC_ALPHA,
                        GlStateManager.SourceFactor.ONE,
                        GlStateManager.DestFactor.ONE_MINUS_SRC_ALPHA
                );
                // 主相：常规 alpha 混合，深度测试并写入深度
                RenderSystem.enableDepthTest();
                // The main pass writes depth so that shards hide geometry drawn after them at
                // greater depth.
                RenderSystem.depthMask(true);
            }
            RenderSystem.disableCull();
            RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, 1.0f);
            RenderSystem.viewport(0, 0, target.width, target.height);

            // Uses the same time base as the shell pass, so both animate in step.
            shardShader.safeGetUniform("Time").set((mc.level.getGameTime() % 100000 + tickDelta) * 0.05f);
            shardShader.safeGetUniform("Glow").set(glow ? 1f : 0f);
            shardShader.safeGetUniform("RimEdge").set(EschatonShards.glowEdgeBary());

            // 碎片实体：按各自渐隐值逐个绘制
            for (EschatonShardEntity shard : shardFrameCache) {
                float fade = EschatonShards.fadeOf(shard, tickDelta);
                // Shards with a fade at or below 0.004 are skipped before any vertices are built.
                if (fade <= 0.004f) continue;
                BufferBuilder buffer = Tesselator.getInstance()
                        .begin(VertexFormat.Mode.TRIANGLES, DefaultVertexFormat.POSITION_COLOR);
                EschatonShards.emit(shard, cam, tickDelta, buffer, glow ? GLOW_WIDTH_BOOST : 1.0);
                MeshData mesh = buffer.build();
                if (mesh == null) continue;
                // Fade is set just before each draw because every shard carries its own value.
                shardShader.safeGetUniform("Fade").set(fade);
                RenderSystem.setShader(() -> shardShader);
                BufferUploader.drawWithShader(mesh);
            }

            // 领域碎片：按起势之后的年龄渐隐
            for (ReGenesisFieldEntity field : domainShardCache) {
                float smoothTime = smoothDomainPhase(field, tickDelta);
                // Age counts from the end of the windup and is clamped at zero: smoothTime 130
                // with windup 100 gives 30, while 80 gives 0.
                float age = Math.max(0f, smoothTime - field.getWindup());
                float fade = EschatonShards.domainFade(age);
                if (fade <= 0.004f) continue;
                Vec3 rel = new Vec3(
                        Mth.lerp(tickDelta, field.xOld, field.getX()) - cam.x,
                        Mth.lerp(tickDelta, field.yOld, field.getY()) - cam.y,
                        Mth.lerp(tickDelta, field.zOld, field.getZ()) - cam.z
                );
                BufferBuilder buffer = Tesselator.getInstance()
                        .begin(VertexFormat.Mode.TRIANGLES, DefaultVertexFormat.POSITION_COLOR);
                // XOR of the two UUID halves gives a seed that stays the same for a given field
                // across frames and across both passes.
                EschatonShards.emitDomain(
                        field.getUUID().getMostSignificantBits() ^ field.getUUID().getLeastSignificantBits(),
                        rel, DOMAIN_SHARD_RADIUS, age, buffer, glow ? GLOW_WIDTH_BOOST : 1.0
                );
                MeshData mesh = buffer.build();
                if (mesh == null) continue;
                shardShader.safeGetUniform("Fade").set(fade);
                RenderSystem.setShader(() -> shardShader);
                BufferUploader.drawWithShader(mesh);
            }
        }
    }

}
