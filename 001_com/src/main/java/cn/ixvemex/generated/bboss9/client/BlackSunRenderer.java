/*
 * Draws a boss entity as a textured core model wrapped in glowing additive-style geometry that is
 * built from quads at render time. m_7392_ reads the entity's clocks, phase and skill, then sets
 * up transforms and calls the helpers: corona or seraph halo and wings, orbits, transformation
 * rings, per-skill telegraphs, gust rings and a death sequence. Every helper draws through one
 * shared RADIANCE vertex consumer and the current pose. Shapes reduce to ring, arc, line and
 * spark, and all of them end in quad and vertex. Each m_85836_ is paired with an m_85849_, so each
 * block's transforms stay local to it.
 */
package cn.ixvemex.generated.bboss9.client;

import cn.ixvemex.generated.bboss9.BlackSunEntity;
import cn.ixvemex.generated.bboss9.CosmicPatterns;
import cn.ixvemex.generated.bboss9.SeraphWings;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

public final class BlackSunRenderer extends EntityRenderer<BlackSunEntity> {
    private static final ResourceLocation TEXTURE = new ResourceLocation("b_boss_9", "textures/entity/black_sun.png");
    private static final ResourceLocation SERAPH_TEXTURE = new ResourceLocation("b_boss_9", "textures/entity/seraph.png");
    /**
     * Packed 0xRRGGBB colors; vertex splits them into red, green and blue bytes with shifts of 16,
     * 8 and 0.
     */
    private static final int VIOLET = 0xac65ff, GOLD = 0xffc76b, CYAN = 0x67eaff, RED = 0xff427f, WHITE = 0xf3ebff;
    /**
     * Built once per renderer instance and drawn each frame with the core texture.
     */
    private final ModelPart core;

    public BlackSunRenderer(final EntityRendererProvider.Context context) {
        super(context);
        core = BlackSunGeometry.create();
        f_114477_ = 1.5F;
    }

    @Override
    public ResourceLocation m_5478_(final BlackSunEntity entity) {
        return TEXTURE;
    }

    @Override
    public boolean m_5523_(final BlackSunEntity entity, final Frustum frustum, final double x, final double y, final double z) {
        // Draws only while m_20275_ for the given coordinates stays below 16384, which is 128 ×
        // 128.
        return entity.m_20275_(x, y, z) < 16384d;
    }

    @Override
    public void m_7392_(final BlackSunEntity entity, final float yaw, final float partial, final PoseStack pose, final MultiBufferSource buffers, final int light) {
        // age drives continuous spin and drift. t is the entity's own visual clock and times skill
        // stages. death stays 0 while m_6084_ holds, and otherwise counts f_20919_ plus the
        // partial tick.
        final float age = entity.f_19797_ + partial;
        final float t = entity.visualClock(partial);
        final float death = entity.m_6084_() ? 0 : entity.f_20919_ + partial;
        final int skill = entity.skill();
        pose.m_85836_();
        pose.m_85837_(0, 1.5, 0);
        // Grow-in for skill -1: the scale is t/80 clamped to [.05, 1]. So t = 40 gives .5, and
        // from t = 80 onward the scale is 1.
        if (skill == -1) { final float s = Math.max(.05F, Math.min(1, t / 80F)); pose.m_85841_(s, s, s); }
        if (death > 0) {
            // The body collapses quadratically: death 26 gives contract .5 and scale .75. From
            // death 52 on, the scale is held at .001 so it never reaches zero. It also rises by up
            // to .65 at death 24 and settles back by death 48, while spinning faster as death
            // grows.
            final float contract = Math.min(1, death / 52F);
            final float scale = Math.max(.001F, 1 - contract * contract);
            pose.m_85837_(0, Math.sin(Math.min(1, death / 48F) * Math.PI) * .65, 0);
            pose.m_85841_(scale, scale, scale);
            pose.m_252781_(Axis.f_252436_.m_252977_(death * 1.3F));
        }
        // unfold is the seraph reveal factor in [0, 1]. It is 0 outside phase 2, follows
        // transitionProgress during skill -2, and is otherwise 1.
        float unfold = entity.phase() == 2 ? (skill == -2 ? entity.transitionProgress(partial) : 1) : 0;
        // While dying, unfold fades to 15% of its value by death 36, so wings and halo shrink with
        // the body.
        if (death > 0) unfold *= 1 - .85F * Math.min(1, death / 36F);
        // During skill -2 the seraph appears only once t passes 40, the same point where the core
        // stops shrinking on its own schedule.
        if (entity.phase() == 2 && (skill != -2 || t > 40F)) {
            pose.m_85836_();
            pose.m_252781_(Axis.f_252436_.m_252961_((float) (-entity.angle() - Math.PI / 2D)));
            // Even at unfold 0 the seraph is drawn at .15 scale, and it reaches full size at
            // unfold 1.
            final float reveal = .15F + .85F * unfold;
            pose.m_85841_(reveal, reveal, reveal);
            SeraphGeometry.render(pose, buffers.m_6299_(RenderType.m_110458_(SERAPH_TEXTURE)), age, unfold, entity.gustClock(partial));
            pose.m_85849_();
        }

        pose.m_85836_();
        // The core shrinks to .42 when fully unfolded. During the first 40 ticks of skill -2 it
        // follows 1 - t/65 instead, reaching about .4 at t = 39.
        float coreScale = 1 - unfold * .58F;
        if (skill == -2 && t < 40F) coreScale = 1 - t / 65F;
        pose.m_85841_(coreScale, coreScale, coreScale);
        pose.m_252781_(Axis.f_252436_.m_252977_(age * .35F));
        pose.m_252781_(Axis.f_252403_.m_252977_(12));
        // The light argument is not used here; the core is always drawn with the fixed value
        // 15728880.
        core.m_104301_(pose, buffers.m_6299_(RenderType.m_110458_(TEXTURE)), 15728880, OverlayTexture.f_118083_);
        pose.m_85849_();

        // Every glow shape below is written into this single consumer, so they all share the
        // RADIANCE render type.
        final VertexConsumer radiance = buffers.m_6299_(CosmicRenderTypes.RADIANCE);
        // The seraph halo and wing glow replace the corona as soon as unfold is above zero in
        // phase 2.
        if (entity.phase() == 2 && unfold > 0) {
            seraphHalo(age, unfold, pose, radiance);
            wingRadiance(entity, age, unfold, pose, radiance);
        } else corona(entity, age, pose, radiance);
        if (skill == -2) transformation(t, pose, radiance);

        // Phase 2 has five orbit rings scaled to .6, and other phases have three. Ring i has
        // radius 2.05 + .3i, so ring 4 reaches 3.25 before scaling. Each ring carries six white
        // sparks 60° apart.
        for (int i = 0; i < (entity.phase() == 2 ? 5 : 3); i++) {
            pose.m_85836_();
            pose.m_252781_(Axis.f_252436_.m_252977_(age * (i % 2 == 0 ? .7F : -.6F) + i * 60));
            pose.m_252781_(Axis.f_252529_.m_252977_(32 + i * 42));
            if (entity.phase() == 2) pose.m_85841_(.6F, .6F, .6F);
            final int orbitColor = entity.phase() == 2 ? (i % 2 == 0 ? GOLD : CYAN) : (i == 1 ? GOLD : VIOLET);
            ring(pose, radiance, Vec3.f_82478_, 2.05 + i * .3, .055, orbitColor, .8F);
            for (int j = 0; j < 6; j++) {
                final double a = age * .02 + j * Math.PI / 3;
                Vec3 star = new Vec3(Math.cos(a) * (2.05 + i * .3), 0, Math.sin(a) *(2.05 + i * .3));
                spark(pose, radiance, star, 0.12, WHITE);
            }
            pose.m_85849_();
        }
        if (skill < 0) {
            // For skill -1 the gold ring contracts from 7.8 at t = 0 to 3.0 at t = 120. For other
            // negative skills it breathes between 2.4 and 3.6. Twelve tethers reach from radius
            // 2.4 out to this ring.
            final double r = skill == -1 ? 3.0 + (120F - t) * .04 : 3.0 + .6 * Math.sin(t * .12);
            ring(pose, radiance, Vec3.f_82478_, r, .08, GOLD, .7F);
            for (int i = 0; i < 12; i++) {
                final double a = i * Math.PI / 6 + age * .01;
                line(pose, radiance, new Vec3(Math.cos(a) * 2.4, 0, Math.sin(a) * 2.4), new Vec3(Math.cos(a) * r, Math.sin(age * .06 + i), Math.sin(a) * r), .03, VIOLET, .5F);
            }
        }
        // Restores the pose saved before the 1.5 lift. Everything after this is placed from the
        // entity origin, without the body or death scaling.
        pose.m_85849_();

        // anchor is relative to the interpolated position, so skill patterns drawn in entity-local
        // space land on the world anchor.
        final Vec3 pos = entity.m_20318_(partial), anchor = entity.anchor().m_82546_(pos);
        if (skill > 0 && entity.m_6084_()) {
            effects(entity, skill, t, age, anchor, pose, radiance);
            astralField(entity, age, anchor, pose, radiance);
            CosmicSkillEffects.render(entity, t, age, anchor, pose, radiance, f_114476_.m_114471_(entity));
        }
        final float gust = entity.gustClock(partial);
        // A negative gust clock means no gust. The first 12 ticks show a windup: a fixed gold ring
        // and a white ring shrinking from 3.9 to about 1.5.
        if (gust >= 0) {
            final float windup = 12F;
            if (gust < windup) {
                ring(pose, radiance, new Vec3(0, .12, 0), 7, .09, GOLD, .75F);
                ring(pose, radiance, new Vec3(0, 1.5, 0), 1.5 + (windup - gust) * .2, .055, WHITE, .7F);
            } else {
                // After windup, progress runs 0 to 1 over ticks 12 to 26. At gust 19, progress .5
                // gives radius 4 and alpha .375. Past 26 the alpha turns negative, and ring draws
                // nothing.
                final float progress = (gust - windup) / (26F - windup);
                for (int i = 0; i < 3; i++) ring(pose, radiance, new Vec3(0, .3 + i * .65, 0), 1 + progress * 6, .14, GOLD, (1F - progress) * .75F);
            }
        }
        if (!entity.m_6084_()) deathSequence(entity, death, pose, radiance);
        super.m_7392_(entity, yaw, partial, pose, buffers, light);
    }

    private void deathSequence(final BlackSunEntity entity, final float t, final PoseStack p, final VertexConsumer v) {
        final Vec3 origin = new Vec3(0, 1.5, 0);
        final int tint = entity.phase() == 2 ? GOLD : VIOLET;
        // Everything in the death sequence fades linearly and is invisible from t = 80.
        final float fade = Math.max(0F, 1F - t / 80F);

        // Rings of arcs that shrink inward, then burst outward after t = 48.
        for (int r = 0; r < 3; r++) {
            p.m_85836_();
            p.m_85837_(0, origin.f_82480_, 0);
            p.m_252781_(Axis.f_252403_.m_252977_(r * 58F + t * (r % 2 == 0 ? .6F : -.8F)));
            // Before t = 48 ring r shrinks from 3.8 + .7r toward zero, and ring 0 is about .43 at
            // t = 47. After that it regrows from .5 at .32 + .1r per tick.
            final double ring = t < 48F ? (3.8 + r * .7) * (1 - t / 53F) : .5 + (t - 48F) * (.32 + r * .10);
            for (int i = 0; i < 12; i++) arc(p, v, ring, i * Math.PI / 6 + t * .02, .32, .045, tint, fade);
            p.m_85849_();
        }

        // Inward streaks, then a flash beam and a nova.
        if (t < 48F) for (int i = 0; i < 12; i++) {
            // Twelve streaks start on a sphere of radius 6 that collapses to 0 at t = 48. Their
            // alpha rises to .7 as they close in.
            final double a = i * 2.39996 + t * .014, radius = (1F - t / 48F) * 6F;
            final Vec3 star = origin.m_82520_(Math.cos(a) * radius, Math.sin(i * 1.7) * radius, Math.sin(a) * radius);
            line(p, v, star, star.m_165921_(origin, .32), .025, tint, t / 48F * .7F);
        }
        if (t >= 40F && t < 60F) {
            // pulse peaks at 1 at t = 50, so the white beam spans from 3 below to 12 above origin
            // at that moment, and it vanishes at t = 40 and t = 60.
            final float pulse = (float)Math.sin((t - 40F) / 20F * Math.PI);
            radiantBeam(p, v, origin.m_82520_(0, -3 * pulse, 0), origin.m_82520_(0, 12 * pulse, 0), .14 * pulse, WHITE);
        }
        // The nova wave runs 0 to 1 over t 48 to 80, matching the end of fade.
        if (t >= 48F) nova(p, v, origin, (t - 48F) / 32F, tint);

        // Feathers that drift outward, fall and fade.
        for (int i = 0; i < 36; i++) {
            // Feather i is drawn only while 12 + i%6 < t < 72 + i%6. The end states progress 0 and
            // 1 are skipped.
            float progress = Math.max(0F, Math.min(1F, (t - 12F - i % 6) / 60F));
            if (progress <= 0 || progress >= 1) continue;
            final double a = i * 2.39996;
            Vec3 base = origin.m_82520_(Math.cos(a) * 3, Math.sin(i * 1.4) * 2.8, Math.sin(a) * 1.6);
            // Vertical travel is 2p - 5p², which peaks at .2 when p = .2 and drops to -3 at p = 1,
            // so feathers lift briefly and then fall.
            Vec3 point = base.m_82520_(Math.cos(a) * progress * 5, progress * 2 - progress * progress * 5, Math.sin(a) * progress * 5);
            double width = .25 * (1 - progress);
            Vec3 l = point.m_82520_(width * .6, width, 0), L = point.m_82520_(-width * .6, -width, 0);
            quad(p, v, l, point.m_82520_(width, 0, width * .25), L, point.m_82520_(-width, 0, -width * .25), tint, (1 - progress) * .7F);
            line(p, v, l, L, .014, WHITE, (1 - progress) * .8F);
        }
    }


    private void seraphHalo(final float age, final float unfold, final PoseStack p, final VertexConsumer v) {
        p.m_85836_();
        // The halo rings are flat shapes, so this rotation pair turns them to face the camera.
        p.m_252781_(f_114476_.m_253208_());
        p.m_252781_(Axis.f_252529_.m_252977_(90));

        // Camera-facing halo: layered rings, rune marks and spokes.
        ring(p, v, Vec3.f_82478_, 3.8 * unfold, .035, GOLD, .85F);
        ring(p, v, Vec3.f_82478_, 4.15 * unfold, .080, WHITE, .30F);
        ring(p, v, Vec3.f_82478_, 4.45 * unfold, .180, GOLD, .09F);
        ring(p, v, Vec3.f_82478_, 4.65 * unfold, .026, GOLD, .7F);
        for (int i = 0; i < 12; i++) {
            final double a = i * Math.PI / 6 - age * .006;
            arc(p, v, 4.95 * unfold, a, .32, .04, WHITE, .55F);
            // Each of the 12 rune marks is a diamond: four lines join the tips at c plus and minus
            // the radial and tangent offsets.
            final Vec3 c = polar(4.65 * unfold, a, 0);
            final Vec3 radial = new Vec3(Math.cos(a), 0, Math.sin(a)).m_82490_(.21 * unfold), tan = new Vec3(-Math.sin(a), 0, Math.cos(a)).m_82490_(.10 * unfold);
            line(p, v, c.m_82549_(radial), c.m_82549_(tan), .019, GOLD, .85F); line(p, v, c.m_82549_(tan), c.m_82546_(radial), .019, GOLD, .85F);
            line(p, v, c.m_82546_(radial), c.m_82546_(tan), .019, GOLD, .85F); line(p, v, c.m_82546_(tan), c.m_82549_(radial), .019, GOLD, .85F);
        }
        for (int i = 0; i < 24; i++) {
            final double a = i * Math.PI / 12 + age * .003;
            final Vec3 inner = new Vec3(Math.cos(a) * 3.8 * unfold, 0, Math.sin(a) * 3.8 * unfold), outer = new Vec3(Math.cos(a) * 4.12 * unfold, 0, Math.sin(a) * 4.12 * unfold);
            // Only even spokes get a cyan spark, so 12 of the 24 have one.
            line(p, v, inner, outer, .024, GOLD, .8F); if (i % 2 == 0) spark(p, v, outer, .10, CYAN);
        }
        p.m_85849_();
        // These sparks come after the pose is restored, so they orbit in entity space rather than
        // in the camera-facing plane.
        for (int i = 0; i < 20; i++) {
            final double a = i * 2.399 + age * .012;
            spark(p, v, new Vec3(Math.cos(a) * 5, Math.sin(a * 2) * 3, Math.sin(a) * 2), .07, WHITE);
        }
    }

    /** Glowing wing spines with drifting sparks, plus feathers falling around the seraph. */
    private void wingRadiance(final BlackSunEntity entity, final float age, final float unfold, final PoseStack p, final VertexConsumer v) {
        p.m_85836_();
        // Uses the same yaw and reveal scale as the seraph model in m_7392_, so the glow lines
        // stay on the modelled wings.
        p.m_252781_(Axis.f_252436_.m_252961_((float)(-entity.angle() - Math.PI / 2D)));
        final float reveal = .15F + .85F * unfold;
        p.m_85841_(reveal, reveal, reveal);
        for (int side = -1; side <= 1; side += 2) for (int row = 0; row < 3; row++) {
            final double y = row == 0 ? .75 : row == 1 ? .0625 : -.75, z = row == 0 ? .3125 : row == 1 ? 0 : .4375;
            // age - f_19797_ gives back the partial tick, so the gust clock matches the one used
            // for the model. The translation puts each of the three rows on its side of the body.
            final float gust = entity.gustClock(age - entity.f_19797_); p.m_85836_(); p.m_85837_(side * .75, y, z);
            p.m_252781_(Axis.f_252436_.m_252977_(SeraphWings.yaw(side, row, age, unfold, gust)));
            p.m_252781_(Axis.f_252403_.m_252977_(SeraphWings.roll(side, row, age, unfold, gust)));

            // A gently arched spine along the wing.
            Vec3 spinePoint = new Vec3(0, .45, -0.31); for (int i = 1; i <= 16; i++) {
                // The spine has 16 segments with a sine arch that peaks .18 high at mid-span. Each
                // segment is drawn twice: a wide faint gold glow and a thin white core.
                final double s = i / 16D, lift = Math.sin(s * Math.PI) * .18;
                final Vec3 q = new Vec3(side * s * 4.1, .45 + lift, -0.31); line(p, v, spinePoint, q, .080, GOLD, .10F * unfold); line(p, v, spinePoint, q, .018, WHITE, .8F * unfold); spinePoint = q;
            }
            for (int f = 0; f < 3; f++) {
                // Three sparks spaced a third of a span apart slide from root to tip, each pass
                // taking about 91 ticks, 1/.011, and then wrap around.
                final double u = ((age * .011 + f / 3D) % 1);
                spark(p, v, new Vec3(side * u * 4.1, .45 + Math.sin(u * Math.PI) * .18, -0.34), .08 * unfold, CYAN);
            }
            // After the loop, spinePoint is the wing tip at x = 4.1 × side, which gets the largest
            // spark.
            spark(p, v, spinePoint, .19 * unfold, WHITE); p.m_85849_();
        }
        // Feathers drifting down around the body.
        for (int i = 0; i < 18; i++) {
            final double fall = ((age * .006 + i / 18D) % 1D), a = i * 2.39996 + age * .008;
            // Each feather cycles from y 3.4 down to -3.6. Its width follows sin(fall·π), so it is
            // zero at both ends and does not pop when it wraps.
            Vec3 root = new Vec3(Math.cos(a) * (3.5 + fall), 3.4 - fall * 7.0, Math.sin(a) * 1.8); double w = .24 * Math.sin(fall * Math.PI) * unfold;
            Vec3 l = root.m_82520_(.08, w, 0), L = root.m_82520_(-.08, -w, 0); quad(p, v, l, root.m_82520_(w * .48, 0, .035), L, root.m_82520_(-w * .48, 0, -.035), WHITE, .55F * unfold); line(p, v, l, L, .012, GOLD, .8F * unfold);
        }
        p.m_85849_();
    }

    /**
     * Gives a point on a circle of radius r in the XZ plane at height y.
     */
    private static Vec3 polar(final double r, final double a, final double y) { return new Vec3(Math.cos(a) * r, y, Math.sin(a) * r); }
    /**
     * Draws a band r ± width wide spanning arc radians from start, as 12 quads. In the death rings
     * arc is .32.
     */
    private static void arc(final PoseStack p, final VertexConsumer v, final double r, final double start, final double arc, final double width, final int color, final float alpha) {
        final int segments = 12;
        for (int i = 0; i < segments; i++) { final double a = start + arc * i / segments, b = start + arc * (i + 1) / segments; quad(p, v, polar(r - width, a, 0), polar(r + width, a, 0), polar(r + width, b, 0), polar(r - width, b, 0), color, alpha); }
    }

    private void transformation(final float t, final PoseStack p, final VertexConsumer v) {
        // Before t = 45 three violet rings contract toward a .1 floor. The top ring starts at
        // 6.35.
        if (t < 45F) for (int i = 0; i < 3; i++) ring(p, v, new Vec3(0, i - 1, 0), Math.max(.1, (45F - t) * .13 + i * .25), .06, VIOLET, .75F);
        else {
            // After t = 45, progress reaches 1 at t = 140. Rings grow and fade, and the six beams
            // reach full 8-unit height at t = 92.5. The white nova only plays from t 45 to 75.
            final float progress = Math.min(1, (t - 45F) / 95F);
            for (int i = 0; i < 3; i++) ring(p, v, new Vec3(0, -1 + i * .5, 0), 2 + progress * (6 + i * 2), .09, GOLD, (1F - progress) * .8F);
            for (int i = 0; i < 6; i++) { final double a = i * Math.PI / 3 + t * .009; final Vec3 bottom = new Vec3(Math.cos(a)*2, -1.5, Math.sin(a)*2); radiantBeam(p, v, bottom, bottom.m_82520_(0, 8 * Math.sin(progress * Math.PI), 0), .1, WHITE); }
            if (t < 75F) nova(p, v, Vec3.f_82478_, (t - 45F) / 30F, WHITE);
        }
    }
    private void corona(final BlackSunEntity e, final float age, final PoseStack p, final VertexConsumer v) {
        // Rays and glows turn red in phase 2 and violet otherwise.
        final int hot = e.phase() == 2 ? RED : VIOLET;
        p.m_85836_();
        p.m_252781_(f_114476_.m_253208_());
        p.m_252781_(Axis.f_252529_.m_252977_(90));
        // Camera-facing solar rings with hot rays flaring from a bright equator line.
        ring(p, v, Vec3.f_82478_, 1.6, .055, GOLD, .85F);
        ring(p, v, Vec3.f_82478_, 1.77, .12, hot, .22F);
        ring(p, v, Vec3.f_82478_, 1.98, .20, hot, .07F);
        for (int i = 0; i < 40; i++) {
            final double a = i * Math.PI * 2 / 40 + age * .004;
            final double flare = .25 + .35 * (.5 + .5 * Math.sin(age * .06 + i * 2.4));
            // Every fifth ray, 8 of the 40, gets .55 extra length. Base flare length varies
            // between .25 and .6.
            final double length = flare + (i % 5 == 0 ? .55 : 0);
            final Vec3 start = new Vec3(Math.cos(a) * 1.62, 0, Math.sin(a) * 1.62), end = new Vec3(Math.cos(a) * (1.85 + length), 0, Math.sin(a) * (1.85 + length));
            line(p, v, start, end, .035, hot, .30F);
            line(p, v, start, start.m_165921_(end, .65), .012, GOLD, .75F);
        }
        p.m_85849_();

        // Four spiral arms on a tilted plane.
        p.m_85836_();
        p.m_252781_(Axis.f_252403_.m_252977_(22));
        p.m_252781_(Axis.f_252529_.m_252977_(12));
        for (int arm = 0; arm < 4; arm++) {
            // The first point has no predecessor, so it only seeds the next segment. Radius grows
            // from 1.9 to about 3.73 over 40 points, and the last point gets a white spark.
            Vec3 previous = null;
            for (int i = 0; i < 40; i++) {
                final double a = age * .025 + arm * Math.PI / 2 + i * .075;
                final double radius = 1.9 + i * .047;
                final Vec3 ray = new Vec3(Math.cos(a) * radius, Math.sin(a * 2) * .1, Math.sin(a) * radius);
                if (previous != null) { line(p,v,previous,ray,.13,hot,.08F); line(p,v,previous,ray,.025, arm%2==0 ? GOLD : CYAN,.58F); }
                previous = ray;
            }
            spark(p, v, previous, .14, WHITE);
        }
        p.m_85849_();

        // Tilted arc layers, a wavy curtain and comets with fading tails.
        p.m_85836_();
        p.m_252781_(Axis.f_252403_.m_252977_(22));
        p.m_252781_(Axis.f_252529_.m_252977_(12));
        for (int layer = 0; layer < 3; layer++) for (int star = 0; star < 3; star++) {
            // Three layers at radii 2.5, 3.02 and 3.54 each hold three 1.45-radian arcs, 120°
            // apart. Each arc is a faint wide band plus a thin core.
            final double a = age * (.018 + layer * .004) + star * Math.PI * 2 / 3 + layer * .6, r = 2.5 + layer * .52;
            arc(p, v, r, a, 1.45, .18, hot, .09F);
            arc(p, v, r, a, 1.45, .025, layer == 1 ? CYAN : GOLD, .65F);
        }
        for (int star = 0; star < 3; star++) for (int i = 0; i < 24; i++) {
            // Three curtain sections each span 24 steps of .045 rad, about 1.08 rad. The top edge
            // waves between heights .3 and .8.
            final double a = age * .008 + star * Math.PI * 2 / 3 + i * .045, na = a + .045;
            final double h = .30 + .50 * (.5 + .5 * Math.sin(a * 5 - age * .04)), nh = .30 + .50 * (.5 + .5 * Math.sin(na * 5 - age * .04));
            quad(p,v,polar(3.85,a,-.10),polar(3.85,a,h),polar(3.85,na,nh),polar(3.85,na,-.10),hot,.075F);
            line(p,v,polar(3.85,a,h),polar(3.85,na,nh),.012,CYAN,.35F);
        }
        // Each of the six comets trails 10 short segments. Width and alpha drop by a tenth per
        // segment, down to .1 at the last one.
        for (int i = 0; i < 6; i++) { final double a = age * .032 + i * Math.PI / 3, r = 4.1 + .22 * Math.sin(i * 2.7); for (int tail = 0; tail < 10; tail++) { final double ta = a - tail * .06; final float fade = 1F - tail / 10F; line(p,v,polar(r,ta,.18),polar(r,ta-.06,.18),.032*fade,i%2==0?CYAN:GOLD,.7F*fade); } spark(p,v,polar(r,a,.18),.10,WHITE); }
        p.m_85849_();

        for (int i = 0; i < 24; i++) {
            final double a = i * 2.39996 + age * (i % 2 == 0 ? .012 : -.009), y = Math.sin(i * 1.73 + age * .012) * 2.7, r = 3.2 + .5 * Math.sin(i * 1.2 + age * .02);
            spark(p,v,new Vec3(Math.cos(a)*r,y,Math.sin(a)*r),.045+.03*(1+Math.sin(age*.09+i)),i%3==0?GOLD:CYAN);
        }
    }
    private void astralField(final BlackSunEntity e, final float age, final Vec3 a, final PoseStack p, final VertexConsumer v) {
        final int color = e.phase() == 2 ? GOLD : VIOLET;
        // Thirteen points close a ring of radius 10 around the anchor, since point 12 repeats
        // point 0's angle. Only the first 12 get sparks, so the closing point is not doubled.
        Vec3 prev = null; for (int i = 0; i <= 12; i++) { double ang = i * Math.PI /6 + e.angle(); Vec3 q = a.m_82520_(Math.cos(ang)*10,7+Math.sin(ang*3+age*.012)*1.3,Math.sin(ang)*10); if(prev!=null) line(p,v,prev,q,.013,color,.18F); if(i<12) spark(p,v,q,.09+.04*Math.sin(age*.05+i),CYAN); prev=q; }
        // Motes arc from the boss toward the anchor.
        final Vec3 low = new Vec3(0, 1.5, 0), high = a.m_82520_(0, 1.5, 0); for(int i=0;i<8;i++){double q=(age*.012+i/8.0)%1;spark(p,v,low.m_165921_(high,q).m_82520_(0,Math.sin(q*Math.PI)*2,0),.055,i%2==0?GOLD:color);}
    }

    private static void radiantBeam(final PoseStack p, final VertexConsumer v, final Vec3 start, final Vec3 end, final double radius, final int color) {
        // Four layered lines: widths 1.65, 1, .45 and .12 times radius, with alpha rising from .07
        // to .95. The innermost line is always white.
        line(p, v, start, end, radius * 1.65, color, .07F); line(p, v, start, end, radius, color, .30F);
        line(p, v, start, end, radius * .45, color, .65F); line(p, v, start, end, radius * .12, WHITE, .95F);
    }

    private static void nova(final PoseStack p, final VertexConsumer v, final Vec3 center, final double wave, final int color) {
        // Everything scales with 1 - wave, so at wave 1 the nova is fully transparent and draws
        // nothing.
        final float fade = (float)Math.max(0, 1 - wave);
        for (int i = 0; i < 16; i++) {
            // Sixteen rays are spaced 22.5° apart with varied upward tilt. Each ray's start moves
            // from .5 to 4.5 and its end from 1.5 to 8.5 as wave goes from 0 to 1.
            final double a = i * Math.PI / 8; final Vec3 dir = new Vec3(Math.cos(a), .3 + .4 * Math.sin(i*2.7), Math.sin(a));
            final Vec3 start=center.m_82549_(dir.m_82490_(.5+wave*4)), end=center.m_82549_(dir.m_82490_(1.5+wave*7)); line(p,v,start,end,.045,color,fade*.7F); spark(p,v,end,.12*fade,WHITE);
        }
        ring(p, v, center.m_82520_(0,.15,0), .6 + wave * 5, .11, color, fade * .8F);
    }
    /**
     * Draws the telegraph and impact visuals for skills 1 to 15 around anchor a. Each case times
     * its stages from t, and any other skill draws nothing.
     */
    private void effects(final BlackSunEntity e,final int skill,final float t,final float age,final Vec3 a,final PoseStack pose,final VertexConsumer v){
        switch(skill){
        // Seven strikes land at t = 60 + 9i. A falling head appears 24 ticks before each, starting
        // 19.2 above, and an impact ring and nova play for 14 ticks after it lands.
        case 1:for(int i=0;i<7;i++){float hit=60+i*9;Vec3 p=CosmicPatterns.meteor(a,i,e.angle());if(t<hit){ring(pose,v,p,2.5,.07,GOLD,.7F);ring(pose,v,p,2.5*Math.max(0,(hit-t)/hit),.035,VIOLET,.7F);if(t>hit-24){Vec3 head=p.m_82520_(0,(hit-t)*.8,0);radiantBeam(pose,v,head,head.m_82520_(0,7,0),.32,VIOLET);line(pose,v,head,head.m_82520_(0,3,0),.06,WHITE,1F);spark(pose,v,head,.6,GOLD);}}else if(t<hit+14){ring(pose,v,p,(t-hit)*.36,.16,CYAN,.8F);nova(pose,v,p,(t-hit)/14F,GOLD);}}
         break;case 2:ring(pose,v,a,13,.06,VIOLET,.5F);ring(pose,v,a,2.6,.1,RED,.8F); for(int j=0;j<4;j++){Vec3 prev=null;for(int i=0;i<=48;i++){double r=1+i*.24,ang=i*.16-age*.08+j*Math.PI/2;Vec3 q=a.m_82520_(Math.cos(ang)*r,.1+.08*Math.sin(ang),Math.sin(ang)*r);if(prev!=null)line(pose,v,prev,q,.03,j%2==0?VIOLET:CYAN,.6F);prev=q;}}
            ring(pose,v,a.m_82520_(0,.3,0),1.2+.2*Math.sin(age*.2),.15,GOLD,.9F);
            // Besides the four flat spirals, which reach radius 12.52, three helices rise 5 units
            // while widening from .6 to 2.9. A violet nova starts at t = 136 and plays over 14
            // ticks.
            for(int j=0;j<3;j++){Vec3 prev=null;for(int i=0;i<=36;i++){double q=i/36.0,r=.6+q*2.3,ang=q*Math.PI*3-age*.075+j*Math.PI*2/3;Vec3 p=a.m_82520_(Math.cos(ang)*r,q*5,Math.sin(ang)*r);if(prev!=null)line(pose,v,prev,p,.035,CYAN,.45F);prev=p;}}
         if(t>=136)nova(pose,v,a,(t-136)/14F,VIOLET);break;
        // The beam crosses the anchor 24 units each way at height 1. Its angle starts turning
        // after t = 50 at .019 rad per tick, and before that three parallel guide lines show the
        // path.
        case 3:{double target=e.angle()+Math.max(0,t-50)*.019;Vec3 d=new Vec3(Math.cos(target)*24,0,Math.sin(target)*24);Vec3 s=a.m_82520_(0,1,0).m_82546_(d),en=a.m_82520_(0,1,0).m_82549_(d);
            if(t<50){Vec3 n=new Vec3(-Math.sin(target),0,Math.cos(target)).m_82490_(1.1);line(pose,v,s,en,.035,GOLD,.65F);line(pose,v,s.m_82549_(n),en.m_82549_(n),.022,GOLD,.7F);line(pose,v,s.m_82546_(n),en.m_82546_(n),.022,GOLD,.7F);}else{radiantBeam(pose,v,s,en,.65,VIOLET);for(int i=0;i<12;i++){double q=(i/12.0+age*.008)%1;spark(pose,v,s.m_165921_(en,q),.18,CYAN);}}
            ring(pose,v,a,4,.07,CYAN,.6F);}break;
        // After t = 50 the shockwave radius grows .4 per tick, so t = 75 gives radius 10. The nova
        // is shown only until then.
        case 4:if(t<50){ring(pose,v,a,24,.035,GOLD,.45F);ring(pose,v,a,3*(1-t/50F),.16,GOLD,.9F);line(pose,v,a,a.m_82520_(0,t*.2,0),.12,VIOLET,.6F);}else{double r=(t-50)*.4;ring(pose,v,a.m_82520_(0,.2,0),r,.18,GOLD,.85F);ring(pose,v,a.m_82520_(0,.55,0),r,.06,WHITE,.9F);ring(pose,v,a,Math.max(0,r-.7),.08,VIOLET,.6F);ring(pose,v,a.m_82520_(0,.25,0),r,.60,GOLD,.10F);if(t<75)nova(pose,v,a,(t-50)/25F,GOLD);for(int i=0;i<24;i++){double ang=i*Math.PI/12;spark(pose,v,a.m_82520_(Math.cos(ang)*r,.5,Math.sin(ang)*r),.16,WHITE);}}break;
        // Joining star i to star (i+2)%5 links every second point. From t = 60 the lines thicken
        // and beams rise.
        case 5:for(int i=0;i<5;i++){Vec3 s=CosmicPatterns.star(a,i,e.angle()),en=CosmicPatterns.star(a,(i+2)%5,e.angle());line(pose,v,s.m_82520_(0,.2,0),en.m_82520_(0,.2,0),t<60?.04:.18,t<60?GOLD:CYAN,.8F);if(t>=60)line(pose,v,s.m_82520_(0,1.6,0),en.m_82520_(0,1.6,0),.055,VIOLET,.65F);if(t>=60)radiantBeam(pose,v,s,s.m_82520_(0,6,0),.15,VIOLET);else line(pose,v,s,s.m_82520_(0,5,0),.07,VIOLET,.75F);spark(pose,v,s.m_82520_(0,5,0),.32,WHITE);for(int j=0;j<3;j++)ring(pose,v,s.m_82520_(0,1+j*1.5,0),.35+.15*Math.sin(age*.08+j),.03,GOLD,.6F);}break;
        // Four lances start 18 out, 90° apart, aimed at the anchor raised 1. Lance i launches at t
        // = 50 + 22i and moves .9 per tick for 32 ticks, 28.8 units in all, carrying a tapering
        // 9-segment trail.
        case 6:for(int i=0;i<4;i++){double b=e.angle()+i*Math.PI/2;Vec3 s=a.m_82520_(Math.cos(b)*18,2,Math.sin(b)*18),t2=a.m_82520_(0,1,0);float local=t-50-i*22;if(local<0){line(pose,v,s,t2,.025,GOLD,.5F);spark(pose,v,s,.4,VIOLET);}else if(local<=32){Vec3 d=t2.m_82546_(s).m_82541_(),cur=s.m_82549_(d.m_82490_(local*.9));for(int j=0;j<9;j++){Vec3 q=cur.m_82546_(d.m_82490_(j)),r=cur.m_82546_(d.m_82490_(j+1));line(pose,v,q,r,.42*(1-j/10.0),CYAN,.65F*(1-j/10F));line(pose,v,q.m_82520_(0,Math.sin(age*.2+j)*.22,0),r,.06,VIOLET,.7F);}radiantBeam(pose,v,cur,cur.m_82546_(d.m_82490_(4)),.15,CYAN);spark(pose,v,cur,.65,GOLD);}}break;
        // Ring i closes in from radius 19 at t = 45 + 28i, shrinking .35 per tick to .8 after 52
        // ticks.
        case 7:if(t<45)ring(pose,v,a,19,.055,GOLD,.8F);for(int i=0;i<3;i++){float local=t-45-i*28;if(local>=0&&local<=52){double r=19-local*.35;ring(pose,v,a.m_82520_(0,.3,0),r,.17,VIOLET,.85F);ring(pose,v,a.m_82520_(0,.85,0),r,.045,CYAN,.75F);ring(pose,v,a.m_82520_(0,.35,0),r,.42,VIOLET,.12F);for(int j=0;j<18;j++){double ang=j*Math.PI/9+age*.015;spark(pose,v,a.m_82520_(Math.cos(ang)*r,.4,Math.sin(ang)*r),.12,CYAN);}}}break;
        // Two lanes at right angles, each 40 long between rails 1.4 to either side. The beams fire
        // only for t from 65 to 135.
        case 8:for(int i=0;i<2;i++){double b=e.angle()+i*Math.PI/2;Vec3 d=new Vec3(Math.cos(b)*20,0,Math.sin(b)*20),n=new Vec3(-Math.sin(b),0,Math.cos(b)).m_82490_(1.4);line(pose,v,a.m_82546_(d).m_82549_(n),a.m_82549_(d).m_82549_(n),.04,GOLD,.8F);line(pose,v,a.m_82546_(d).m_82546_(n),a.m_82549_(d).m_82546_(n),.04,GOLD,.8F);if(t>=65&&t<=135){radiantBeam(pose,v,a.m_82520_(0,1,0).m_82546_(d),a.m_82520_(0,1,0).m_82549_(d),.9,CYAN);radiantBeam(pose,v,a.m_82546_(d),a.m_82520_(0,8,0).m_82546_(d),.3,VIOLET);radiantBeam(pose,v,a.m_82549_(d),a.m_82520_(0,8,0).m_82549_(d),.3,VIOLET);line(pose,v,a.m_82520_(0,1,0).m_82546_(d),a.m_82520_(0,1,0).m_82549_(d),.1,WHITE,.95F);}}break;
        // The gold ring closes from 23 to 4.5 over the first 110 ticks, then stacked rings and
        // pillars fade out by t = 145. The pose is moved 10 above the anchor so the camera-facing
        // rings turn about that point.
        case 9:ring(pose,v,a,4.5,.14,CYAN,.9F);ring(pose,v,a,23,.07,RED,.6F);if(t<110){ring(pose,v,a,4.5+18.5*(1-t/110),.12,GOLD,.9F);for(int i=0;i<12;i++){double ang=i*Math.PI/6+age*.004;Vec3 root=a.m_82520_(Math.cos(ang)*23,0,Math.sin(ang)*23);line(pose,v,root,root.m_82520_(0,2+t*.06,0),.035,VIOLET,.6F);}}else if(t<145){float fade=1-(t-110)/35F;for(int i=0;i<7;i++)ring(pose,v,a.m_82520_(0,i*.5,0),4.65+i*2.8+(t-110)*.07,.12,i%2==0?GOLD:VIOLET,fade*.7F);for(int i=0;i<12;i++){double ang=i*Math.PI/6;Vec3 r=a.m_82520_(Math.cos(ang)*14,0,Math.sin(ang)*14);line(pose,v,r,r.m_82520_(0,14*fade,0),.25,VIOLET,fade*.4F);spark(pose,v,r.m_82520_(0,14*fade,0),.4*fade,GOLD);}}pose.m_85836_();pose.m_85837_(a.f_82479_,a.f_82480_+10,a.f_82481_);pose.m_252781_(f_114476_.m_253208_());pose.m_252781_(Axis.f_252529_.m_252977_(90));ring(pose,v,Vec3.f_82478_,2.8,.07,GOLD,.9F);ring(pose,v,Vec3.f_82478_,3,.22,VIOLET,.15F);pose.m_85849_();break;
        // Six beams fire at t = 60 + 15i. Before that, guides sit 1.1 to each side along the
        // beam's direction crossed with up. After firing, beam and nova last 12 ticks.
        case 10:for(int i=0;i<6;i++){float hit=60+i*15;Vec3 s=a.m_82520_(0,1,0),en=CosmicPatterns.radial(a,i,6,e.angle(),22).m_82520_(0,1,0);if(t<hit){Vec3 side=en.m_82546_(s).m_82541_().m_82537_(new Vec3(0,1,0)).m_82490_(1.1);line(pose,v,s.m_82549_(side),en.m_82549_(side),.03,GOLD,.7F);line(pose,v,s.m_82546_(side),en.m_82546_(side),.03,GOLD,.7F);spark(pose,v,en,.25,CYAN);}else if(t<hit+12){radiantBeam(pose,v,s,en,.65,GOLD);nova(pose,v,en,(t-hit)/12F,WHITE);}}break;
        // Eight pillars alternate between radius 6 and 11 and hit at t = 65 + 10i. The eye and
        // ring stay until 16 ticks after the hit.
        case 11:for(int i=0;i<8;i++){Vec3 p=CosmicPatterns.radial(a,i,8,e.angle(),i%2==0?6:11);float hit=65+i*10;if(t<hit+16){celestialEye(pose,v,p.m_82520_(0,9,0),.85,age+i*4);ring(pose,v,p,2.6,.08,GOLD,.8F);if(t<hit){ring(pose,v,p,2.6*Math.max(0,(hit-t)/hit),.04,CYAN,.8F);line(pose,v,p,p.m_82520_(0,9,0),.015,GOLD,.3F);}else{radiantBeam(pose,v,p,p.m_82520_(0,9,0),.85,WHITE);nova(pose,v,p,(t-hit)/16F,GOLD);}}}break;
        // Wave w is visible for local from -35 to 30, and its sweep crosses from -18 to +18 at 1.2
        // per tick. Lane w - 1 is left clear, so lanes -1, 0 and 1 are the gaps for waves 0, 1 and
        // 2.
        case 12:for(int w=0;w<3;w++){float local=t-55-w*35;if(local<-35||local>30)continue;for(int lane=-3;lane<=3;lane++){boolean safe=lane==w-1;Vec3 s=CosmicPatterns.local(a,e.angle(),lane*4,.12,-18),en=CosmicPatterns.local(a,e.angle(),lane*4,.12,18);if(local<0){line(pose,v,s,en,safe?.1:.035,safe?CYAN:GOLD,.6F);if(safe)ring(pose,v,s,1.4,.05,CYAN,.8F);else spark(pose,v,s.m_82520_(0,2,0),.2,WHITE);}else{if(safe)line(pose,v,s,en,.1,CYAN,.65F);else{Vec3 l=CosmicPatterns.local(a,e.angle(),lane*4-1.4,1,-18+local*1.2),r=CosmicPatterns.local(a,e.angle(),lane*4+1.4,1,-18+local*1.2);radiantBeam(pose,v,l,r,.22,WHITE);Vec3 tail=CosmicPatterns.local(a,e.angle(),lane*4,1,-21+local*1.2);line(pose,v,l,tail,.09,GOLD,.7F);line(pose,v,r,tail,.09,GOLD,.7F);}}}}break;
        // Three shockwaves start 35 ticks apart, and each grows to radius 21 over 50 ticks. The
        // middle one is raised 2.8 and tinted cyan.
        case 13:if(t<55){ring(pose,v,a,21,.04,GOLD,.6F);celestialEye(pose,v,a.m_82520_(0,7,0),1.4,age);}for(int i=0;i<3;i++){float local=t-55-i*35;if(local<0||local>50)continue;double r=local*.42,y=i==1?2.8:.35;Vec3 c=a.m_82520_(0,y,0);ring(pose,v,c,r,.23,i==1?CYAN:GOLD,.8F);ring(pose,v,c,r,.55,WHITE,.12F);for(int j=0;j<24;j++)spark(pose,v,CosmicPatterns.radial(c,j,24,0,r),.13,WHITE);}break;
        // Two charge points sit 9 to each side. Their rings close over 120 ticks, then a nova and
        // a beam narrowing from width 2 play until t = 150.
        case 14:for(int i=0;i<2;i++){Vec3 p=CosmicPatterns.local(a,e.angle(),i==0?-9:9,0,0);ring(pose,v,p,7,.08,GOLD,.8F);if(t<120){ring(pose,v,p,7*(1-t/120F),.06,i==0?CYAN:VIOLET,.8F);celestialEye(pose,v,p.m_82520_(0,3,0),1.3,age*(i==0?1:-1));for(int j=0;j<12;j++){double ang=j*Math.PI/6+age*.04,r=1+((j+age*.09)%6);spark(pose,v,p.m_82520_(Math.cos(ang)*r,.6+j*.16,Math.sin(ang)*r),.13,i==0?CYAN:GOLD);}}else if(t<150){nova(pose,v,p,(t-120)/30F,GOLD);radiantBeam(pose,v,p,p.m_82520_(0,12,0),2*(1-(t-120)/30F),WHITE);}}Vec3 a1=CosmicPatterns.local(a,e.angle(),0,.15,-10),b1=CosmicPatterns.local(a,e.angle(),0,.15,10);line(pose,v,a1,b1,.08,CYAN,.9F);break;
        // wave changes at t = 106 and 146, exactly when each 16-tick burst starting at 90 + 40w
        // ends. So the marked sanctuary always follows the next burst.
        case 15:{int wave=t<106?0:t<146?1:2;Vec3 safe=CosmicPatterns.sanctuary(a,e.angle(),wave);float hit=90+wave*40;ring(pose,v,a,23,.08,GOLD,.8F);ring(pose,v,safe,3.6,.16,CYAN,.95F);ring(pose,v,safe.m_82520_(0,.2,0),3.35,.05,WHITE,.85F);celestialEye(pose,v,a.m_82520_(0,12,0),2.5,age);if(t<hit){ring(pose,v,safe,3.6+5*(hit-t)/90,.04,CYAN,.45F);for(int i=0;i<18;i++){Vec3 p=CosmicPatterns.radial(a,i,18,e.angle(),21);line(pose,v,p,p.m_82520_(0,9,0),.03,GOLD,.5F);}}for(int w=0;w<3;w++){float local=t-90-w*40;if(local<0||local>=16)continue;Vec3 sanctuary=CosmicPatterns.sanctuary(a,e.angle(),w);for(int i=0;i<24;i++){Vec3 p=CosmicPatterns.radial(a,i,24,e.angle(),16);radiantBeam(pose,v,p,p.m_82520_(0,12*(1-local/16F),0),.35,GOLD);}for(int i=0;i<5;i++)ring(pose,v,sanctuary.m_82520_(0,i*.8,0),3.6,.06,CYAN,.75F*(1-local/16F));}}break;
        default:}
    }

    /**
     * A camera-facing eye: the outer ring is stretched 1.5 by .65 into an ellipse inside its own
     * nested pose, with a cyan pupil at .42 of size and a faint halo at 1.7.
     */
    private void celestialEye(final PoseStack p,final VertexConsumer v,final Vec3 c,final double size,final float age){p.m_85836_();p.m_85837_(c.f_82479_,c.f_82480_,c.f_82481_);p.m_252781_(f_114476_.m_253208_());p.m_252781_(Axis.f_252529_.m_252977_(90));p.m_85836_();p.m_85841_(1.5F,1,.65F);ring(p,v,Vec3.f_82478_,size,.035,GOLD,.9F);p.m_85849_();ring(p,v,Vec3.f_82478_,size*.42,.10,CYAN,.85F);ring(p,v,Vec3.f_82478_,size*1.7,.025,WHITE,.35F);spark(p,v,new Vec3(size*.15,0,-size*.15),.10,WHITE);p.m_85849_();}
    private static void spark(final PoseStack p, final VertexConsumer v, final Vec3 c, final double s, final int color) {
        // Three axis-aligned bars of length 2s cross at c. Their width is .14s, so the spark
        // scales evenly with s.
        line(p, v, c.m_82520_(-s,0,0), c.m_82520_(s,0,0), s * .14, color, .95F);
        line(p, v, c.m_82520_(0,-s,0), c.m_82520_(0,s,0), s * .14, color, .95F);
        line(p, v, c.m_82520_(0,0,-s), c.m_82520_(0,0,s), s * .14, color, .95F);
    }

    private static void ring(final PoseStack p, final VertexConsumer v, final Vec3 c, final double r, final double w, final int color, final float a) {
        // Skips any ring with zero or negative radius, alpha or width. The width is clamped to r
        // so the inner edge never crosses the center; for example, r .05 with w .1 gives a filled
        // disk of radius .1.
        if (r <= 0 || a <= 0 || w <= 0) return; final double width = Math.min(w, r);
        // Ninety-six flat quads span the band r ± width in the XZ plane around c.
        for (int i = 0; i < 96; i++) { final double a0 = i * Math.PI * 2 / 96, a1 = (i + 1) * Math.PI * 2 / 96;
            quad(p, v, c.m_82520_(Math.cos(a0) * (r - width), 0, Math.sin(a0) * (r - width)), c.m_82520_(Math.cos(a0) * (r + width), 0, Math.sin(a0) * (r + width)),
                c.m_82520_(Math.cos(a1) * (r + width), 0, Math.sin(a1) * (r + width)), c.m_82520_(Math.cos(a1) * (r - width), 0, Math.sin(a1) * (r - width)), color, a); }
    }

    private static void line(final PoseStack p, final VertexConsumer v, final Vec3 from, final Vec3 to, final double w, final int color, final float a) {
        // Nearly equal endpoints are skipped, since their direction could not be normalized.
        if (w <= 0 || a <= 0 || from.m_82557_(to) < 1.0E-6) return;
        final Vec3 dir = to.m_82546_(from).m_82541_();
        // The reference axis switches to X when dir is more than .9 vertical, so the cross product
        // never becomes too small to normalize.
        final Vec3 side = dir.m_82537_(Math.abs(dir.f_82480_) > .9 ? new Vec3(1, 0, 0) : new Vec3(0, 1, 0)).m_82541_().m_82490_(w);
        final Vec3 up = dir.m_82537_(side).m_82541_().m_82490_(w);
        // Two perpendicular quads, each 2w across, form a cross-shaped ribbon.
        quad(p, v, from.m_82546_(side), from.m_82549_(side), to.m_82549_(side), to.m_82546_(side), color, a);
        quad(p, v, from.m_82546_(up), from.m_82549_(up), to.m_82549_(up), to.m_82546_(up), color, a);
    }

    private static void quad(final PoseStack p, final VertexConsumer v, final Vec3 a, final Vec3 b, final Vec3 c, final Vec3 d, final int color, final float alpha) {
        // Reads the matrix on top of the pose at each call, so any transform pushed before the
        // helper call is applied to these four vertices.
        final Matrix4f m = p.m_85850_().m_252922_(); vertex(v, m, a, color, alpha); vertex(v, m, b, color, alpha); vertex(v, m, c, color, alpha); vertex(v, m, d, color, alpha);
    }

    private static void vertex(final VertexConsumer v, final Matrix4f m, final Vec3 p, final int color, final float a) {
        // Alpha is scaled to 0–255 and truncated, so .75 becomes 191.
        v.m_252986_(m, (float)p.f_82479_, (float)p.f_82480_, (float)p.f_82481_).m_6122_(color >> 16 & 255, color >> 8 & 255, color & 255, (int)(a * 255)).m_5752_();
    }
}
