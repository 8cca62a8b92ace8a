/*
 * Drives the thunderstorm client visuals once per tick and draws a dark screen-space vignette
 * whose strength follows how close the player is to the nearest cloud. clientTick computes a
 * target strength from ThunderCloudVisualSync views, moves darkness toward it by a fixed step, and
 * then ticks the cloud, arc, circle and chain visuals in a fixed order. renderWorldOverlay reads
 * darkness and draws four elliptical bands of translucent near-black quads in an orthographic
 * pass, restoring the render state afterwards.
 */
package cn.ixvemex.generated.idxianidxianaquapir.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.blaze3d.vertex.VertexSorting;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

import org.joml.Matrix4f;

/**
 * 雷暴压暗层：靠近雷云时在画面上叠加暗角。
 *
 * <p>强度按玩家到云体边缘的水平距离线性回落，在云体边缘外 {@link #FALLOFF} 格归零；
 * 进入云体时为满值。整体过渡逐 tick 渐变，不因云朵进出范围而顿变。
 */
public final class ThunderAtmosphereRenderer {
    /** 暗角每 tick 向目标逼近的步长（6 tick 全开）。 */
    private static final float TRANSITION_PER_TICK = 1.0F / 6.0F;

    /** 暗角外延：暗化强度随「玩家到云体边缘的水平距离」从满值线性归零 */
    private static final double FALLOFF = 48.0;

    /** 满值时的压暗强度。 */
    private static final float MAX_VIGNETTE = 0.62F;

    /** 当前暗角强度 0~1，逐 tick 平滑跟随目标。 */
    private float darkness;

    @SubscribeEvent
    public void clientTick(TickEvent.ClientTickEvent event) {
        // Runs only on the END phase, so all the work happens once per tick.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        Minecraft minecraft = Minecraft.m_91087_();

        // 目标强度：最近云朵的水平 gap（玩家到云体边缘的距离，进入云体夹成 0）→满值，
        // gap ≥ FALLOFF 归零
        float target = 0.0F;
        if (minecraft.f_91073_ != null && minecraft.f_91074_ != null) {
            Vec3 center = minecraft.f_91074_.m_20191_().m_82399_();
            for (ThunderCloudVisualSync.View view : ThunderCloudVisualSync.views()) {
                double gapX = view.x - center.f_82479_;
                double gapZ = view.z - center.f_82481_;
                // Horizontal distance to the cloud centre minus its radius; e.g. radius 20 at 44
                // blocks gives gap 24 and strength 1 - 24/48 = 0.5.
                double gap = Math.sqrt(gapX * gapX + gapZ * gapZ) - view.radius;
                float strength = gap <= 0.0
                        ? 1.0F
                        : (float) Math.max(0.0, 1.0 - gap / FALLOFF);
                // Taking the max means the closest or strongest cloud alone sets the target;
                // overlapping clouds do not add up.
                target = Math.max(target, strength);
            }
        }
        // Moves at most 1/6 per tick, so going from 0 to full takes 6 ticks and reaching 0.5 takes
        // 3.
        if (darkness < target) {
            darkness = Math.min(target, darkness + TRANSITION_PER_TICK);
        } else if (darkness > target) {
            darkness = Math.max(target, darkness - TRANSITION_PER_TICK);
        }

        // The target above reads views before this call; ThunderArcVisuals.tick runs afterwards
        // and reads the views this call leaves.
        ThunderCloudVisualSync.tick(minecraft.f_91073_);
        ThunderCloudVisuals.tick();
        ThunderArcVisuals.tick(minecraft.f_91073_);
        ThunderCircleRenderer.tick(minecraft.f_91073_);
        ThunderChainRenderer.tickChains(minecraft.f_91073_);
    }

    @SubscribeEvent
    public void renderWorldOverlay(RenderLevelStageEvent event) {
        // Draws once per frame after the level, and only while darkness is still visible.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_LEVEL || darkness <= 0.001F) {
            return;
        }
        Minecraft minecraft = Minecraft.m_91087_();
        int width = minecraft.m_91268_().m_85441_();
        int height = minecraft.m_91268_().m_85442_();
        if (width <= 0 || height <= 0) {
            return;
        }

        RenderSystem.backupProjectionMatrix();
        // Top and bottom are swapped so y = 0 is the top of the screen in pixels; with the -2000
        // translation the z = 0 vertices sit inside the 1000 to 3000 depth range.
        RenderSystem.setProjectionMatrix(
                new Matrix4f().setOrtho(0.0F, width, height, 0.0F, 1000.0F, 3000.0F),
                VertexSorting.f_276633_
        );
        // 绘制本 pass 的修改先整块存起来，离开本 pass 时一并复原。
        PoseStack pose = RenderSystem.getModelViewStack();
        // The push here is matched by the pop in finally, so the shared model-view stack is left
        // as it was even when drawing throws.
        pose.m_85836_();
        BufferBuilder builder = Tesselator.m_85913_().m_85915_();
        // Tracks whether the builder was begun but not yet ended, so the catch block can end it
        // and leave it ready for the next user.
        boolean building = false;
        try {
            pose.m_166856_();
            pose.m_85837_(0.0, 0.0, -2000.0);
            RenderSystem.applyModelViewMatrix();
            RenderSystem.disableDepthTest();
            RenderSystem.depthMask(false);
            RenderSystem.enableBlend();
            RenderSystem.defaultBlendFunc();
            RenderSystem.setShader(GameRenderer::m_172811_);
            builder.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85815_);
            building = true;

            // At full darkness the inner band's alpha is 0.47 × 0.62 ≈ 0.29 and the outer edge's
            // is 0.655 × 0.62 ≈ 0.41.
            float alphaCenter = darkness * MAX_VIGNETTE;
            // 四层椭圆环带，透明度由内向外递增。
            radialBand(builder, width, height, 0.00F, 0.52F, 0.47F, 0.47F, alphaCenter);
            radialBand(builder, width, height, 0.52F, 0.78F, 0.47F, 0.545F, alphaCenter);
            radialBand(builder, width, height, 0.78F, 1.08F, 0.545F, 0.62F, alphaCenter);
            // A screen corner lies at about 1.414 half-sizes along the diagonal, so the last band
            // ending at 1.48 covers the corners.
            radialBand(builder, width, height, 1.08F, 1.48F, 0.62F, 0.655F, alphaCenter);

            BufferUploader.m_231202_(builder.m_231175_());
            building = false;
        } catch (Throwable fault) {
            if (building) {
                try {
                    builder.m_231175_();
                } catch (Throwable ignored) {
                }
            }
            ThunderRenderFaults.report("压暗层", fault);
        } finally {
            RenderSystem.depthMask(true);
            RenderSystem.enableDepthTest();
            RenderSystem.disableBlend();
            pose.m_85849_();
            RenderSystem.applyModelViewMatrix();
            RenderSystem.restoreProjectionMatrix();
        }
    }

    /** 以屏幕中心为原点、按半屏尺寸逐点缩放的椭圆环带。 */
    private static void radialBand(BufferBuilder builder, int width, int height,
                                   float innerScale, float outerScale,
                                   float innerAlpha, float outerAlpha, float alphaCenter) {
        float cx = width * 0.5F;
        float cy = height * 0.5F;
        // Separate x and y half-sizes stretch each ring into an ellipse that matches the screen's
        // aspect ratio.
        float rx = width * 0.5F;
        float ry = height * 0.5F;
        int segments = 48;
        // 48 quads per band, each joining two neighbouring angles on the inner ring to the same
        // angles on the outer ring, with alpha interpolated from inner to outer.
        for (int i = 0; i < segments; i++) {
            double angle0 = Math.PI * 2.0 * i / segments;
            double angle1 = Math.PI * 2.0 * (i + 1) / segments;
            float ix0 = cx + (float) Math.cos(angle0) * rx * innerScale;
            float iy0 = cy + (float) Math.sin(angle0) * ry * innerScale;
            float ix1 = cx + (float) Math.cos(angle1) * rx * innerScale;
            float iy1 = cy + (float) Math.sin(angle1) * ry * innerScale;
            float ox0 = cx + (float) Math.cos(angle0) * rx * outerScale;
            float oy0 = cy + (float) Math.sin(angle0) * ry * outerScale;
            float ox1 = cx + (float) Math.cos(angle1) * rx * outerScale;
            float oy1 = cy + (float) Math.sin(angle1) * ry * outerScale;
            // Counter-clockwise on screen, the front face, so face culling keeps the quad.
            vertex(builder, ix0, iy0, 0.01F, 0.02F, 0.03F, innerAlpha * alphaCenter);
            vertex(builder, ix1, iy1, 0.01F, 0.02F, 0.03F, innerAlpha * alphaCenter);
            vertex(builder, ox1, oy1, 0.01F, 0.02F, 0.03F, outerAlpha * alphaCenter);
            vertex(builder, ox0, oy0, 0.01F, 0.02F, 0.03F, outerAlpha * alphaCenter);
        }
    }

    private static void vertex(BufferBuilder builder, float x, float y, float r, float g, float b, float a) {
        // Emits one position and colour vertex at depth 0 and closes it.
        builder.m_5483_(x, y, 0.0).m_85950_(r, g, b, a).m_5752_();
    }
}
