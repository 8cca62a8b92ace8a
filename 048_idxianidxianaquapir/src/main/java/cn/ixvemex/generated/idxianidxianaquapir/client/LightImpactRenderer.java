/*
 * Draws a short light-impact effect whose every phase is driven by the entity's interpolated
 * visual age, with nothing drawn once that age reaches 32. The draw method takes one vertex
 * consumer for LightRenderTypes.GLOW and hands it, with the pose stack, first to renderBurst (two
 * expanding rings plus a brief three-orientation flash) and then to renderAscension (a spindle
 * column, twin helices and two rising rings between LightImpactEntity.columnBottom and columnTop).
 * Each sub-drawing pushes and pops the pose stack around its own transforms, so one phase's
 * rotations never leak into the next.
 */
package cn.ixvemex.generated.idxianidxianaquapir.client;

import cn.ixvemex.generated.idxianidxianaquapir.XianMod;
import cn.ixvemex.generated.idxianidxianaquapir.entity.LightImpactEntity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

public final class LightImpactRenderer extends EntityRenderer<LightImpactEntity> {
    public LightImpactRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.f_114477_ = 0.0F;
    }

    @Override
    public void m_7392_(LightImpactEntity entity, float yaw, float partialTick, PoseStack poses, MultiBufferSource buffers, int light) {
        float age = entity.visualAge(partialTick);
        // By age 32 every phase has ended: the burst rings finish at 14.5 and the ascension fade
        // reaches zero at 19 + 13 = 32.
        if (age >= 32.0F) {
            return;
        }
        VertexConsumer vertices = buffers.m_6299_(LightRenderTypes.GLOW);
        renderBurst(vertices, poses, age);
        renderAscension(vertices, poses, age);
        super.m_7392_(entity, yaw, partialTick, poses, buffers, light);
    }

    private static void renderBurst(VertexConsumer vertices, PoseStack poses, float age) {
        for (int i = 0; i < 2; i++) {
            // Ring i starts 2.5 age units after ring 0 and lives 12 units; e.g. age 8.5, i = 1
            // gives t = 0.5, radius 0.12 + 4.88 × 0.75 = 3.78, alpha 0.70 × 0.25 = 0.175.
            float t = (age - i * 2.5F) / 12.0F;
            if (t < 0.0F || t >= 1.0F) {
                continue;
            }
            float radius = 0.12F + 4.88F * (1.0F - (1.0F - t) * (1.0F - t));
            float alpha = 0.70F * (1.0F - t) * (1.0F - t);
            poses.m_85836_();
            poses.m_252880_(0.0F, 0.08F + i * 0.07F, 0.0F);
            LightGeometry.ring(vertices, poses.m_85850_().m_252922_(), radius, 0.11F + t * 0.16F, alpha);
            // The second copy of each ring is tilted 65 degrees and then twisted by 25 or -35
            // degrees depending on i, so the two rings' tilted copies do not overlap.
            poses.m_252781_(Axis.f_252529_.m_252977_(65.0F));
            poses.m_252781_(Axis.f_252403_.m_252977_(i == 0 ? 25.0F : -35.0F));
            LightGeometry.ring(vertices, poses.m_85850_().m_252922_(), radius * 0.92F, 0.10F, alpha * 0.55F);
            poses.m_85849_();
        }
        // The flash lasts 7 units; its size follows a sine peaking at age 3.5 (t = 0.5, size 1.05,
        // spindle radius 0.315, alpha 0.55 × 0.25 ≈ 0.14), while its alpha decays quadratically.
        if (age < 7.0F) {
            float t = age / 7.0F;
            float flash = (1.0F - t) * (1.0F - t);
            float size = 0.25F + 0.80F * (float) Math.sin(t * Math.PI);
            // The same spindle is drawn along three orientations: unrotated, then rotated 90
            // degrees about two different axes.
            for (int axis = 0; axis < 3; axis++) {
                poses.m_85836_();
                if (axis == 1) {
                    poses.m_252781_(Axis.f_252529_.m_252977_(90.0F));
                }
                if (axis == 2) {
                    poses.m_252781_(Axis.f_252436_.m_252977_(90.0F));
                }
                spindle(vertices, poses, size * 0.30F, -size, size, flash * 0.55F);
                poses.m_85849_();
            }
        }
    }

    private static void renderAscension(VertexConsumer vertices, PoseStack poses, float age) {
        // Ascension starts after age 2; t spans the next 30 units.
        if (age <= 2.0F) {
            return;
        }
        float t = Mth.m_14036_((age - 2.0F) / 30.0F, 0.0F, 1.0F);
        // Fade stays at 1 until age 19 and eases to 0 at 32, while grow eases from 0 to 1 between
        // ages 2 and 7.
        float fade = 1.0F - smooth((age - 19.0F) / 13.0F);
        float grow = smooth((age - 2.0F) / 5.0F);
        float top = LightImpactEntity.columnTop(age);
        float bottom = LightImpactEntity.columnBottom(age);
        // Radius narrows from 0.485 to 0.025 over the ascension, scaled by grow; e.g. age 17 gives
        // t = 0.5, smooth(t) = 0.5, radius 0.23 + 0.025 = 0.255.
        float radius = grow * (0.46F * (1.0F - smooth(t)) + 0.025F);
        poses.m_85836_();
        // The spindle and helices are drawn in this rotated frame, while the rings below are
        // placed along the unrotated y axis at the same bottom-to-top fractions.
        poses.m_252781_(Axis.f_252529_.m_252977_(-90.0F));
        spindle(vertices, poses, radius, bottom, top, grow * fade);
        LightGeometry.helix(vertices, poses.m_85850_().m_252922_(), bottom, top, radius * 1.30F, 0.035F * fade, -age * 0.30F, 1.6F, 0.40F * grow * fade);
        // Offset by pi from the first helix, so it sits half a turn away and is thinner and
        // dimmer.
        LightGeometry.helix(vertices, poses.m_85850_().m_252922_(), bottom, top, radius * 1.30F, 0.025F * fade, -age * 0.30F + 3.1415927F, 1.6F, 0.25F * grow * fade);
        poses.m_85849_();
        for (int i = 0; i < 2; i++) {
            // Ring i starts 4·i units after age 4 and climbs over 22 units; clamped endpoints are
            // skipped because sin(progress·pi) makes their alpha zero there.
            float progress = Mth.m_14036_((age - 4.0F - i * 4) / 22.0F, 0.0F, 1.0F);
            if (progress <= 0.0F || progress >= 1.0F) {
                continue;
            }
            poses.m_85836_();
            poses.m_252880_(0.0F, bottom + (top - bottom) * progress, 0.0F);
            LightGeometry.ring(vertices, poses.m_85850_().m_252922_(), radius * (1.60F - progress * 0.50F), 0.07F * fade, 0.50F * fade * (float) Math.sin(progress * Math.PI));
            poses.m_85849_();
        }
    }

    private static void spindle(VertexConsumer vertices, PoseStack poses, float radius, float bottom, float top, float alpha) {
        // An empty or inverted span, or zero alpha, draws nothing; this covers the flash and
        // ascension once their alpha has decayed to zero.
        if (top <= bottom || alpha <= 0.0F) {
            return;
        }
        // Eight sections whose radius follows sin from 0 at both ends to full in the middle, each
        // drawn as three nested tubes at 1, 0.48 and 0.16 of the radius, with alpha factors 0.16,
        // 0.38 and 0.85 rising toward the core.
        int sections = 8;
        for (int i = 0; i < sections; i++) {
            float u = i / (float) sections;
            float v = (i + 1) / (float) sections;
            float startSin = (float) Math.sin(u * Math.PI);
            float endSin = (float) Math.sin(v * Math.PI);
            float z0 = bottom + (top - bottom) * u;
            float z1 = bottom + (top - bottom) * v;
            LightGeometry.tube(vertices, poses.m_85850_().m_252922_(), z0, z1, radius * startSin, radius * endSin, 0.12F, 0.96F, 0.80F, alpha * startSin * 0.16F, alpha * endSin * 0.16F);
            LightGeometry.tube(vertices, poses.m_85850_().m_252922_(), z0, z1, radius * startSin * 0.48F, radius * endSin * 0.48F, 0.55F, 1.0F, 0.91F, alpha * startSin * 0.38F, alpha * endSin * 0.38F);
            LightGeometry.tube(vertices, poses.m_85850_().m_252922_(), z0, z1, radius * startSin * 0.16F, radius * endSin * 0.16F, 0.95F, 1.0F, 1.0F, alpha * startSin * 0.85F, alpha * endSin * 0.85F);
        }
    }

    /**
     * Clamps t to [0, 1] and then applies 3t² − 2t³; e.g. 0.5 gives 0.5 and 0.25 gives 0.15625.
     */
    private static float smooth(float t) {
        t = Mth.m_14036_(t, 0.0F, 1.0F);
        return t * t * (3.0F - 2.0F * t);
    }

    @Override
    public ResourceLocation m_5478_(LightImpactEntity entity) {
        return XianMod.id("light_impact");
    }
}
