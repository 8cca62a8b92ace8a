package cn.ixvemex.generated.blinkberserker.client;

import cn.ixvemex.generated.blinkberserker.entity.BlinkBerserker;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;
import org.joml.Matrix4f;

/**
 * Renderer for {@link BlinkBerserker}: overhead speech bubbles, item reveals
 * and camera-facing effect quads.
 */
public class BlinkBerserkerRenderer extends MobRenderer<BlinkBerserker, BlinkBerserkerRenderer.BerserkerModel> {
    private static final Component QUESTION_MARK = Component.m_237113_("?")
            .m_130944_(new ChatFormatting[]{ChatFormatting.YELLOW, ChatFormatting.BOLD});
    private static final Component SMILEY = Component.m_237113_(":D")
            .m_130944_(new ChatFormatting[]{ChatFormatting.GOLD, ChatFormatting.BOLD});
    private static final Component PERFORM_LINE = Component.m_237113_("\u8868\u6f14\u65f6\u523b")
            .m_130944_(new ChatFormatting[]{ChatFormatting.LIGHT_PURPLE, ChatFormatting.BOLD});
    private static final Component GOODBYE_LINE = Component.m_237113_("\u518d\u89c1\u5566\uff5e")
            .m_130944_(new ChatFormatting[]{ChatFormatting.AQUA, ChatFormatting.BOLD});
    private static final Component SCARE_LINE = Component.m_237113_("\u6015\u4e86\u5427\uff01")
            .m_130944_(new ChatFormatting[]{ChatFormatting.RED, ChatFormatting.BOLD});
    private static final Component ZZZ_LINE = Component.m_237113_("Zzz\u2026")
            .m_130944_(new ChatFormatting[]{ChatFormatting.GRAY, ChatFormatting.ITALIC});
    private static final Component SORRY_LINE = Component.m_237113_("\u62b1\u6b49\u62b1\u6b49")
            .m_130944_(new ChatFormatting[]{ChatFormatting.YELLOW, ChatFormatting.BOLD});
    private static final Component FORGOT_LINE = Component.m_237113_("\u5fd8\u4e86\u4f60\u4e86")
            .m_130944_(new ChatFormatting[]{ChatFormatting.LIGHT_PURPLE, ChatFormatting.BOLD});
    private static final Component COPY_LINE = Component.m_237113_("\u590d\u5236\uff01")
            .m_130944_(new ChatFormatting[]{ChatFormatting.WHITE, ChatFormatting.BOLD})
            .m_130938_(style -> style.m_178520_(15921906));
    /**
     * Shared stacks, reused for every frame and every entity.
     */
    private static final ItemStack STONE_SWORD_ICON = new ItemStack(Items.f_42425_);
    private static final ItemStack IRON_SWORD_ICON = new ItemStack(Items.f_42383_);
    private static final ItemStack DRINK_ICON = new ItemStack(Items.f_42787_);
    private static final Component BUBBLE_DOT = Component.m_237113_("~").m_130940_(ChatFormatting.LIGHT_PURPLE);

    private final ItemRenderer itemRenderer;

    /** Glowing orb: vertical + horizontal layered cards (cheap crossed sprites). */
    private static void fxOrb(VertexConsumer vc, Matrix4f m, Vec3 cam,
                              Vec3 c, float[] rgb, float r, float a) {
        // outer halo
        fxQuad(vc, m, cam, c.m_82520_(0.0, -r, 0.0), c.m_82520_(0.0, r, 0.0), r * 2.6F, dim(rgb, 0.45F), a * 0.35F);
        fxQuad(vc, m, cam, c.m_82520_(-r, 0.0, 0.0), c.m_82520_(r, 0.0, 0.0), r * 2.6F, dim(rgb, 0.45F), a * 0.35F);
        // core
        fxQuad(vc, m, cam, c.m_82520_(0.0, -r * 0.6, 0.0), c.m_82520_(0.0, r * 0.6, 0.0), r * 1.6F, rgb, a * 0.9F);
        fxQuad(vc, m, cam, c.m_82520_(-r * 0.6, 0.0, 0.0), c.m_82520_(r * 0.6, 0.0, 0.0), r * 1.6F, rgb, a * 0.9F);
    }

    /** Beam as layered camera-facing ribbons: dim halo, colored body, bright core. */
    private static void fxBeam(VertexConsumer vc, Matrix4f m, Vec3 cam, Vec3 a, Vec3 b,
                               float[] c, float width, float a0) {
        float[] halo = dim(c, 0.45F);
        float[] core = new float[]{Math.min(1.0F, c[0] + 0.55F),
                Math.min(1.0F, c[1] + 0.55F), Math.min(1.0F, c[2] + 0.55F)};
        fxQuad(vc, m, cam, a, b, width * 3.0F, halo, a0 * 0.35F);
        fxQuad(vc, m, cam, a, b, width, c, a0);
        fxQuad(vc, m, cam, a, b, width * 0.4F, core, Math.min(1.0F, a0 * 1.25F));
    }

    /** Small glow (tiny cross quads at a point). */
    private static void fxGlow(VertexConsumer vc, Matrix4f m, Vec3 cam,
                               Vec3 c, float[] rgb, float a) {
        if (a <= 0.01F) return;
        fxQuad(vc, m, cam, c.m_82520_(0.0, -0.4, 0.0), c.m_82520_(0.0, 0.4, 0.0), 0.26F, rgb, a * 0.8F);
        fxQuad(vc, m, cam, c.m_82520_(-0.4, 0.0, 0.0), c.m_82520_(0.4, 0.0, 0.0), 0.26F, rgb, a * 0.6F);
    }

    /** Quad spanning a to b, widened sideways so it faces the camera. */
    private static void fxQuad(VertexConsumer vc, Matrix4f m, Vec3 cam,
                               Vec3 a, Vec3 b, float size, float[] c, float a0) {
        // The negated comparison also rejects a NaN alpha, which a plain a0 <= 0.01 test would let
        // through.
        if (size <= 0 || !(a0 > 0.01f)) return;
        double ax = a.f_82479_, ay = a.f_82480_, az = a.f_82481_;
        double bx = b.f_82479_, by = b.f_82480_, bz = b.f_82481_;
        double dx = bx - ax, dy = by - ay, dz = bz - az;
        double len = Math.sqrt(dx * dx + dy * dy + dz * dz);
        // Degenerate inputs return without emitting vertices, so every call adds four vertices or
        // none and the quad stream stays aligned.
        if (!(len > 1.0e-4)) return;
        dx /= len; dy /= len; dz /= len;
        double vx = cam.f_82479_ - (ax + bx) * 0.5, vy = cam.f_82480_ - (ay + by) * 0.5, vz = cam.f_82481_ - (az + bz) * 0.5;
        double vl = Math.sqrt(vx * vx + vy * vy + vz * vz);
        // A camera sitting on the segment midpoint has no usable view direction, so nothing is
        // drawn.
        if (!(vl > 1.0e-4)) return;
        vx /= vl; vy /= vl; vz /= vl;
        // side vector = direction x view
        double sx = dy * vz - dz * vy, sy = dz * vx - dx * vz, sz = dx * vy - dy * vx;
        double sl = Math.sqrt(sx * sx + sy * sy + sz * sz);
        // A segment pointing straight at the camera gives a zero cross product and no visible
        // width, so it is skipped.
        if (!(sl > 1.0e-4)) return;
        // Dividing by the unnormalized cross length turns the side vector into half the quad
        // width, so the quad spans exactly size across. Example: size 0.26 leaves 0.13 each side
        // of the a-b line.
        double k = size * 0.5 / sl;
        sx *= k; sy *= k; sz *= k;
        float x0 = (float) (ax + sx), y0 = (float) (ay + sy), z0 = (float) (az + sz);
        float x1 = (float) (ax - sx), y1 = (float) (ay - sy), z1 = (float) (az - sz);
        float x2 = (float) (bx - sx), y2 = (float) (by - sy), z2 = (float) (bz - sz);
        float x3 = (float) (bx + sx), y3 = (float) (by + sy), z3 = (float) (bz + sz);
        float r = channel(c, 0);
        float g = channel(c, 1);
        float bb = channel(c, 2);
        float aa = Mth.m_14036_(a0, 0.0f, 1.0f);
        // Corners go +side, -side at a, then -side, +side at b, tracing the outline without
        // crossing; the vertex format is position and color only.
        vc.m_252986_(m, x0, y0, z0).m_85950_(r, g, bb, aa).m_5752_();
        vc.m_252986_(m, x1, y1, z1).m_85950_(r, g, bb, aa).m_5752_();
        vc.m_252986_(m, x2, y2, z2).m_85950_(r, g, bb, aa).m_5752_();
        vc.m_252986_(m, x3, y3, z3).m_85950_(r, g, bb, aa).m_5752_();
    }

    /** 0-1 color channel lookup; missing entries read as 1. */
    private static float channel(float[] color, int idx) {
        if (color == null || idx < 0 || idx >= color.length) return 1.0f;
        return Mth.m_14036_(color[idx], 0.0f, 1.0f);
    }

    private static float[] dim(float[] c, float k) {
        return new float[]{Math.min(1.0F, c[0] * k), Math.min(1.0F, c[1] * k), Math.min(1.0F, c[2] * k)};
    }

    // ---- Bubble rendering (falls back to the nametag for NONE) ----

    @Override
    protected boolean m_6512_(BlinkBerserker entity) {
        // While a bubble is active it is shown even without a custom name.
        if (entity.bubbleState() != BlinkBerserker.Bubble.NONE) {
            // The bubble takes the vanilla distance limit, squared and 32 blocks when crouching,
            // but it needs no custom name.
            double distance = f_114476_.m_114471_(entity);
            float cap = entity.m_20163_() ? 32.0F : 64.0F;
            if (distance >= cap * cap) return false;
            Minecraft mc = Minecraft.m_91087_();
            // The bubble is hidden when the entity is invisible to the local player, is the camera
            // entity, or has passengers.
            return !entity.m_20177_(mc.f_91074_) && entity != mc.m_91288_()
                    && !entity.m_20160_();
        }
        return super.m_6512_(entity);
    }

    @Override
    protected void m_7649_(BlinkBerserker entity, Component displayName, PoseStack poseStack,
                           MultiBufferSource buffer, int packedLight) {
        BlinkBerserker.Bubble bubble = entity.bubbleState();
        if (bubble == BlinkBerserker.Bubble.NONE) {
            super.m_7649_(entity, displayName, poseStack, buffer, packedLight);
            return;
        }
        float partialTick = Minecraft.m_91087_().m_91296_();
        // Adding the partial tick lets animation progress move between ticks instead of stepping
        // at 20 Hz.
        float progress = entity.phaseProgress(entity.f_19797_ + partialTick);
        switch (bubble) {
            case QUESTION -> drawBubbleText(poseStack, buffer, packedLight, entity, QUESTION_MARK, 6.5F, progress);
            case SMILE -> drawBubbleText(poseStack, buffer, packedLight, entity, SMILEY, 6.0F, progress);
            case SWORD -> drawSwordReveal(entity, poseStack, buffer, packedLight, progress, partialTick);
            case DRINK -> drawDrinkReveal(entity, poseStack, buffer, packedLight, progress);
            case PERFORM -> {
                // late in PERFORM_SHOW the text is hidden
                if (entity.combatPhase() == BlinkBerserker.Phase.PERFORM_SHOW
                        && progress * BlinkBerserker.Phase.PERFORM_SHOW.duration > 80.0F) {
                    break;
                }
                // During PERFORM_WAVE the progress is passed through; in any other phase it is
                // pinned at 1.
                drawBubbleText(poseStack, buffer, packedLight, entity, PERFORM_LINE, 4.4F,
                        entity.combatPhase() == BlinkBerserker.Phase.PERFORM_WAVE ? progress : 1.0F);
            }
            // Scaling progress by 3.2 and clamping saturates it at about 31% of the phase.
            case GOODBYE -> drawBubbleText(poseStack, buffer, packedLight, entity, GOODBYE_LINE, 4.8F,
                    Mth.m_14036_(progress * 3.2F, 0.0F, 1.0F));
            case SCARE -> drawBubbleText(poseStack, buffer, packedLight, entity, SCARE_LINE, 5.6F, progress);
            case ZZZ -> drawBubbleText(poseStack, buffer, packedLight, entity, ZZZ_LINE, 4.6F, 1.0F);
            case SORRY -> drawBubbleText(poseStack, buffer, packedLight, entity, SORRY_LINE, 5.0F,
                    Mth.m_14036_(progress * 3.0F, 0.0F, 1.0F));
            case FORGOT -> drawBubbleText(poseStack, buffer, packedLight, entity, FORGOT_LINE, 5.0F,
                    Mth.m_14036_(progress * 3.0F, 0.0F, 1.0F));
            case COPY -> drawBubbleText(poseStack, buffer, packedLight, entity, COPY_LINE, 5.2F,
                    Mth.m_14036_(progress * 3.0F, 0.0F, 1.0F));
            default -> {}
        }
    }

    /**
     * Draws text through the vanilla nametag path, scaled up; the offset keeps
     * the scaled text anchored just above the normal name height.
     */
    private void drawBubbleText(PoseStack poseStack, MultiBufferSource buffer, int packedLight,
                                  BlinkBerserker entity, Component text, float scale, float progress) {
        float yOffset = entity.m_278726_(); // vanilla name tag height
        poseStack.m_85836_();
        // Vanilla draws the tag at yOffset + 0.5 in unscaled space; after scaling by s the tag
        // sits at s * yOffset, so this shift lands the scaled text's base 0.2 above the normal
        // name height. Example: yOffset 2.0, scale 5 gives 2.2 - 10 = -7.8.
        poseStack.m_85837_(0.0, (yOffset + 0.2F) - scale * yOffset, 0.0);
        poseStack.m_85841_(scale, scale, scale);
        super.m_7649_(entity, text, poseStack, buffer, packedLight);
        poseStack.m_85849_();
    }

    /** Sword icon grows above the head, cants and sinks down, shedding particles. */
    private void drawSwordReveal(BlinkBerserker entity, PoseStack poseStack, MultiBufferSource buffer,
                                   int packedLight, float progress, float partialTick) {
        // below 34%: shrinking question mark
        if (progress < 0.34F) {
            float u = progress / 0.34F;
            float size = Mth.m_14179_(u * u, 6.5F, 1.2F);
            drawBubbleText(poseStack, buffer, packedLight, entity, QUESTION_MARK, size, progress);
        }
        if (progress < 0.18F) return;
        // t remaps the span after 0.18 to 0-1; the question mark is still shrinking until 0.34, so
        // the two overlap as a cross-fade.
        float t = Mth.m_14036_((progress - 0.18F) / 0.82F, 0.0F, 1.0F);
        // The raise finishes at t 0.45 and the pull starts at 0.42, so the motions overlap a
        // little and the sword never stops between them.
        float raiseP = smooth(Mth.m_14036_(t / 0.45F, 0.0F, 1.0F));
        float pull = smooth(Mth.m_14036_((t - 0.42F) / 0.58F, 0.0F, 1.0F));

        float yOff = entity.m_278726_();
        poseStack.m_85836_();
        poseStack.m_85837_(0.0, (yOff + 0.2F) - 6.5F * yOff, 0.0);
        poseStack.m_85841_(6.5F, 6.5F, 6.5F);
        // Translations after the 6.5 scale are in scaled units, so world offsets are divided by
        // 6.5. Here a full pull sinks the sword 0.85 blocks.
        double riseWorld = 0.85 * pull / 6.5;
        poseStack.m_85837_(0.0, -riseWorld, 0.0);
        // camera billboard
        poseStack.m_252781_(Axis.f_252436_.m_252977_(-f_114476_.f_114358_.m_90590_()));
        poseStack.m_252781_(Axis.f_252529_.m_252977_(f_114476_.f_114358_.m_90589_()));
        // The constant times 6.5 comes to about 0.55, the full-raise world size; the sword starts
        // at 35% of that.
        float swordSize = 0.08461539F * (0.35F + 0.65F * raiseP);
        poseStack.m_85841_(swordSize, swordSize, swordSize);
        poseStack.m_252781_(Axis.f_252403_.m_252977_(Mth.m_14179_(pull, -28.0F, 18.0F)));
        // GUI item rendering is centred on (0.5, 0.5), so this shift centres the icon on the
        // rotation pivot.
        poseStack.m_85837_(-0.5, -0.5, 0.0);
        ItemStack icon = entity.weapon() == BlinkBerserker.Weapon.IRON ? IRON_SWORD_ICON : STONE_SWORD_ICON;
        // The light value passed here is full brightness, so the icon ignores local light.
        itemRenderer.m_269128_(icon,
                ItemDisplayContext.GUI, 15728880, OverlayTexture.f_118083_, poseStack, buffer,
                entity.m_9236_(), 0);
        poseStack.m_85849_();

        // Particles are only spawned on a client level and not at the very start or end of the
        // reveal; the y follows the sword down as it sinks.
        if (t > 0.05F && t < 0.98F && entity.m_9236_() instanceof ClientLevel client) {
            float y = (float) entity.m_20186_() + 2.55F - 0.85F * pull;
            for (int i = 0; i < 2; i++) {
                double ox = (client.m_213780_().m_188500_() - 0.5) * 0.45;
                double oz = (client.m_213780_().m_188500_() - 0.5) * 0.45;
                client.m_7106_(ParticleTypes.f_123799_, entity.m_20185_() + ox,
                        y + (client.m_213780_().m_188500_() - 0.5) * 0.3,
                        entity.m_20189_() + oz, 0, -0.03, 0);
                client.m_7106_(ParticleTypes.f_123771_, entity.m_20185_() + ox,
                        y + (client.m_213780_().m_188500_() - 0.5) * 0.3,
                        entity.m_20189_() + oz, 0, -0.02, 0);
            }
        }
    }

    /** Smoothstep on 0-1. */
    private static float smooth(float v) {
        return v * v * (3.0F - 2.0F * v);
    }

    /** Bottle comes down, tilts to drink with gulp pops, then goes back up. */
    private void drawDrinkReveal(BlinkBerserker entity, PoseStack poseStack, MultiBufferSource buffer,
                                   int packedLight, float progress) {
        // progress is a 0-1 fraction of the phase, so multiplying by the phase duration gives
        // ticks and lets the timings below be written in ticks.
        float e = progress * BlinkBerserker.Phase.DRINK.duration; // elapsed ticks in the phase
        float dotPlate = smooth(Mth.m_14036_((e - 2.5F) / 2.5F, 0.0F, 1.0F))
                * (1.0F - smooth(Mth.m_14036_((e - 55.0F) / 5.0F, 0.0F, 1.0F)));
        if (dotPlate > 0.06F) {
            // e is passed as the progress argument, but drawBubbleText does not use that
            // parameter.
            drawBubbleText(poseStack, buffer, packedLight, entity, BUBBLE_DOT, 6.5F * (0.32F + 0.28F * dotPlate), e);
        }
        // The bottle exists only from tick 7 to 60.5; the dot bubble above runs from 2.5 to 60
        // independently.
        if (e < 7.0F || e > 60.5F) return;
        float takeDown = smooth(Mth.m_14036_((e - 8.0F) / 10.0F, 0.0F, 1.0F));
        float putBack = smooth(Mth.m_14036_((e - 51.0F) / 9.0F, 0.0F, 1.0F));
        float settle = takeDown * (1.0F - putBack);
        float tilt = smooth(Mth.m_14036_((e - 20.0F) / 5.0F, 0.0F, 1.0F))
                * (1.0F - smooth(Mth.m_14036_((e - 49.0F) / 4.0F, 0.0F, 1.0F)));
        // gulp recoil pops: 22/30/40/48
        float recoil = 0.0F;
        // Each pop is a triangular pulse 2.5 ticks wide at peak 0.55. The pulses are 8 or more
        // ticks apart, so they never overlap; the clamp is only a guard.
        int[] hits = {22, 30, 40, 48};
        for (int h : hits) {
            float dd = Mth.m_14154_(e - h);
            if (dd < 2.5F) recoil += (1.0F - dd / 2.5F) * 0.55F;
        }
        recoil = Mth.m_14036_(recoil, 0.0F, 1.0F);
        float raise = smooth(Mth.m_14036_((e - 7.0F) / 3.0F, 0.0F, 1.0F));
        float vis = 1.0F - smooth(Mth.m_14036_((e - 57.5F) / 3.0F, 0.0F, 1.0F));

        float yOff = entity.m_278726_();
        poseStack.m_85836_();
        poseStack.m_85837_(0.0, (yOff + 0.2F) - 6.5F * yOff, 0.0);
        poseStack.m_85841_(6.5F, 6.5F, 6.5F);
        // The tiny sine wobble rides on the settle so the resting bottle bobs, and it vanishes
        // when the bottle is raised away.
        double rise = (0.92 * settle + 0.012 * settle * Mth.m_14031_(e * 0.7F)) / 6.5;
        poseStack.m_85837_(0.08 * settle / 6.5, -rise, 0.0);
        poseStack.m_252781_(Axis.f_252436_.m_252977_(-f_114476_.f_114358_.m_90590_()));
        poseStack.m_252781_(Axis.f_252529_.m_252977_(f_114476_.f_114358_.m_90589_()));
        float drinkSize = 0.07692308F * (0.45F + 0.55F * raise) * (0.35F + 0.65F * vis);
        poseStack.m_85841_(drinkSize, drinkSize, drinkSize);
        // Tilt adds up to 128 degrees for drinking, plus up to 16 more on each gulp pop.
        float tiltAngle = Mth.m_14179_(settle, -14.0F, 24.0F) + tilt * (128.0F + 16.0F * recoil);
        poseStack.m_252781_(Axis.f_252403_.m_252977_(tiltAngle));
        poseStack.m_85837_(-0.5, -0.5, 0.0);
        itemRenderer.m_269128_(DRINK_ICON,
                ItemDisplayContext.GUI, 15728880, OverlayTexture.f_118083_, poseStack, buffer,
                entity.m_9236_(), 0);
        poseStack.m_85849_();

        // Particles fall only while the bottle is coming down (8-18) or going back up (51-60).
        if (entity.m_9236_() instanceof ClientLevel client && (e > 8.0F && e < 18.0F || e > 51.0F && e < 60.0F)) {
            float y = (float) entity.m_20186_() + 2.35F - 0.92F * settle;
            client.m_7106_(ParticleTypes.f_123771_, entity.m_20185_()
                            + (client.m_213780_().m_188500_() - 0.5) * 0.4, y
                            + (client.m_213780_().m_188500_() - 0.5) * 0.25,
                    entity.m_20189_() + (client.m_213780_().m_188500_() - 0.5) * 0.4, 0, -0.02, 0);
        }
    }

    /** Blinks for 4 of every 150 ticks, offset per entity id. */
    static boolean isBlinking(BlinkBerserker entity, float partialTicks) {
        // The id term shifts each entity's cycle so neighbours do not blink together. Example: id
        // 100 gives floorMod 3, offset 4.11 ticks, so blinking covers cycle times 145.89 to
        // 149.89.
        float t = (entity.f_19797_ + partialTicks + Math.floorMod(entity.m_19879_(), 97) * 1.37F) % 150.0F;
        return t < 4.0F;
    }

}
