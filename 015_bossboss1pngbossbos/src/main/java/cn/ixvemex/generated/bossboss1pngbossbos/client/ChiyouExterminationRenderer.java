package cn.ixvemex.generated.bossboss1pngbossbos.client;

import cn.ixvemex.generated.bossboss1pngbossbos.GeneratedMod;
import cn.ixvemex.generated.bossboss1pngbossbos.effect.ExterminationTimeline;
import cn.ixvemex.generated.bossboss1pngbossbos.entity.ChiyouExterminationEntity;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

import org.joml.AxisAngle4f;
import org.joml.Quaternionf;

/** Renders the Chiyou extermination effect: sixteen falling swords with
 *  speed streaks and landing flashes, one giant sword, a black claw with
 *  glowing surface cracks, the impact shockwave and ground cracks, a spinning
 *  rune ring and the closing dispel rings. All geometry is drawn relative to
 *  the entity position. */
public final class ChiyouExterminationRenderer extends EntityRenderer<ChiyouExterminationEntity> {
    /** Scale of the sixteen volley swords. */
    private static final float DROP_SCALE = 4.857143F;
    /**
     * Scale of the giant sword, about eleven times DROP_SCALE.
     */
    private static final float GIANT_SCALE = 53.428574F;
    /**
     * Uniform scale applied to every claw part. The part sizes below are given before this scale.
     */
    private static final float CLAW_PROPORTION = 0.73333335F;
    /**
     * Near-black base colour. The per-face factors in box() brighten it at most 1.45x, so the claw
     * still reads as black.
     */
    private static final float BLACK_R = 0.006f;
    private static final float BLACK_G = 0.006f;
    private static final float BLACK_B = 0.008f;
    /**
     * Blade tip in the sword item's model space: y 23/16 = 1.4375, with a small x offset.
     * placeSword maps this point onto the requested tip position.
     */
    private static final org.joml.Vector3f TIP_ITEM_SPACE = new org.joml.Vector3f(0.0052f, 23.0f / 16.0f, 0.0f);
    /**
     * Packed light value used so the swords render at full brightness regardless of world light.
     */
    private static final int FULL_BRIGHT = 0x00F000F0;
    private static final ResourceLocation TEXTURE =
            new ResourceLocation("boss_boss_1_png_boss_bos", "textures/item/chiyou_materials.png");
    /**
     * Shared by every renderer instance. The fog setup and clear callbacks must always run as a
     * pair, or the clear step restores stale values.
     */
    private static float savedFogStart = 1.0f;
    /**
     * Only the NO_FOG_TEXTURING callbacks write these two fields.
     */
    private static float savedFogEnd = 1.0f;
    /** The claw's own buffer, so asking for the glow one does not end the claw batch. */
    private static final MultiBufferSource.BufferSource CLAW_BUFFERS =
            MultiBufferSource.m_109898_(new BufferBuilder(32768));

    /** Untextured POSITION_COLOR render types; the claw type also pushes the
     *  shader fog out of range while it draws. */
    private static final class Layers extends RenderType {
        private Layers() {
            // This constructor only exists so the nested class can reach RenderType's protected
            // state shards and factory. It is private and never called.
            super("chiyou_ext_unused", DefaultVertexFormat.f_85815_, VertexFormat.Mode.QUADS,
                    256, false, true, () -> {}, () -> {});
        }

        /** Saves the current shader fog range, moves it far away, and restores
         *  it afterwards. */
        static final TexturingStateShard NO_FOG_TEXTURING =
                new TexturingStateShard("chiyou_claw_no_fog", () -> {
                    savedFogStart = RenderSystem.getShaderFogStart();
                    savedFogEnd = RenderSystem.getShaderFogEnd();
                    // A fog start of 1e30 lies beyond any drawable distance, so the claw stays
                    // pure black at any range instead of taking on the fog colour.
                    RenderSystem.setShaderFogStart(1.0e30f);
                    RenderSystem.setShaderFogEnd(2.0e30f);
                }, () -> {
                    // Puts back the range captured at setup, so later geometry fogs normally.
                    RenderSystem.setShaderFogStart(savedFogStart);
                    RenderSystem.setShaderFogEnd(savedFogEnd);
                });

        /** Solid claw geometry: opaque, depth writes on, no fog. */
        static final RenderType CLAW = m_173215_("chiyou_ext_claw", DefaultVertexFormat.f_85815_,
                VertexFormat.Mode.QUADS, 32768, false, true, CompositeState.m_110628_()
                .m_173292_(f_173104_).m_110685_(f_110134_).m_110661_(f_110110_).m_110663_(f_110113_)
                .m_110687_(f_110114_).m_110683_(NO_FOG_TEXTURING).m_110691_(false));
        /** Glow geometry: additive blending, colour writes only. */
        static final RenderType GLOW = m_173215_("chiyou_ext_glow", DefaultVertexFormat.f_85815_,
                VertexFormat.Mode.QUADS, 65536, false, false, CompositeState.m_110628_()
                .m_173292_(f_173104_).m_110685_(f_110136_).m_110661_(f_110110_)
                .m_110663_(f_110113_).m_110687_(f_110115_).m_110691_(false));
    }

    private ItemStack swordStack;
    private final org.joml.Vector3f camLocal = new org.joml.Vector3f();
    /**
     * Keyed by block column (x in the high 32 bits, z in the low 32). The value is the ground
     * height relative to the entity.
     */
    private final java.util.HashMap<Long, Double> groundColumns = new java.util.HashMap<>();
    /**
     * -1 makes the first render always reset the cache.
     */
    private long groundCacheOwner = -1;
    private net.minecraft.world.level.Level groundCacheLevel;

    public ChiyouExterminationRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public ResourceLocation m_5478_(ChiyouExterminationEntity entity) {
        return TEXTURE;
    }

    @Override
    public void m_7392_(ChiyouExterminationEntity entity, float entityYaw,
                        float partial, PoseStack pose, MultiBufferSource buffers, int light) {
        // Effect age in ticks, interpolated by the partial tick.
        double t = entity.effectAge(partial);
        // The whole effect spans ticks 0 to 212. Outside that range nothing is drawn, and the
        // cache is not touched.
        if (t < 0.0 || t > 212.0) return;
        // Built on first use rather than in the constructor.
        if (swordStack == null) swordStack = new ItemStack(GeneratedMod.CHIYOU_SWORD.get());
        /* The ground height cache belongs to one entity in one level; clear it
         * when either changes. */
        if (entity.m_19879_() != groundCacheOwner || entity.m_9236_() != groundCacheLevel) {
            groundCacheOwner = entity.m_19879_();
            groundCacheLevel = entity.m_9236_();
            groundColumns.clear();
        }
        /* Positions are expressed relative to the entity. */
        net.minecraft.world.phys.Vec3 o = entity.origin();
        net.minecraft.world.phys.Vec3 look = entity.look();
        // Offsets from the entity to the volley origin. Every sub-renderer works in entity-local
        // space because the pose is already at the entity.
        double ox = o.f_82479_ - entity.m_20185_();
        double oy = o.f_82480_ - entity.m_20186_();
        double oz = o.f_82481_ - entity.m_20189_();
        /* Camera position relative to the entity, used for camera-facing ribbons. */
        net.minecraft.world.phys.Vec3 cam = net.minecraft.client.Minecraft.m_91087_().f_91063_
                .m_109153_().m_90583_();
        // Kept in a field so the ribbon helpers can face the camera without extra parameters. It
        // is only valid during the current m_7392_ call.
        camLocal.set((float)(cam.f_82479_ - entity.m_20185_()),
                (float)(cam.f_82480_ - entity.m_20186_()),
                (float)(cam.f_82481_ - entity.m_20189_()));

        renderVolley(entity, pose, buffers, t, ox, oy, oz,
                look.f_82479_, look.f_82480_, look.f_82481_);
        renderGiant(entity, pose, buffers, t);
        renderClaw(entity, pose, buffers, t);
        renderImpact(entity, pose, buffers, t);
        renderRuneRing(entity, pose, buffers, t);
        renderDispel(entity, pose, buffers, t);
        // The base renderer call comes last, after all effect geometry has been queued.
        super.m_7392_(entity, entityYaw, partial, pose, buffers, light);
    }

    /* ---- volley swords: fly from the origin, then stay planted where they landed ---- */

    private void renderVolley(ChiyouExterminationEntity entity, PoseStack pose,
                              MultiBufferSource buffers, double t, double ox, double oy, double oz,
                              double lx, double ly, double lz) {
        double alpha = ExterminationTimeline.volleyAlpha(t);
        // Below roughly 1/255 the volley would be invisible, so the whole loop is skipped.
        if (alpha <= 0.004) return;
        double[] tip = new double[3];
        double[] dir = new double[3];
        org.joml.Matrix4f mat = pose.m_85850_().m_252922_();
        for (int i = 0; i < 16; i++) {
            int launch = ExterminationTimeline.launchTick(i);
            // Swords that have not launched yet are not drawn at all.
            if (t < launch) continue;
            boolean flying = t < ExterminationTimeline.landTick(i);
            // A flying sword follows its computed path. A landed sword is pinned to its landing
            // tip and direction.
            if (flying) ExterminationTimeline.flyingTip(i, t, ox, oy, oz, lx, ly, lz, 0, 0, 0, tip, dir);
            else { ExterminationTimeline.landingTip(i, 0, 0, 0, tip); ExterminationTimeline.landedDir(i, dir); }
            /* Speed streak while flying (two ribbons: wide dark-red shadow
             * + bright core); width and reach scale with flight speed. */
            if (flying) {
                double speed = ExterminationTimeline.flightSpeedFactor(i, t);
                VertexConsumer glow = buffers.m_6299_(Layers.GLOW);
                speedStreak(mat, glow, tip, dir, speed);
            }
            // placeSword pushes a pose; the pop after the item draw balances it.
            placeSword(pose, tip[0], tip[1], tip[2], dir[0], dir[1], dir[2], DROP_SCALE);
            net.minecraft.client.Minecraft.m_91087_().m_91291_().m_269128_(
                    swordStack, net.minecraft.world.item.ItemDisplayContext.GROUND, FULL_BRIGHT,
                    net.minecraft.client.renderer.texture.OverlayTexture.f_118083_,
                    pose, buffers, entity.m_9236_(), i * 7 + 1);
            pose.m_85849_();
            /* Touchdown: a fast expanding ring plus a thinner inner ring for
             * the first four ticks after landing. */
            int land = ExterminationTimeline.landTick(i);
            double since = t - land;
            // since is negative while the sword is still flying, so the flash only shows during
            // ticks 0 to 4 after landing.
            if (since >= 0 && since < 4.0) {
                VertexConsumer glow = buffers.m_6299_(Layers.GLOW);
                double k = since / 4.0;
                // Worked example: halfway through (k = 0.5) the outer ring radius is 0.35 + 2.3 *
                // 0.5 = 1.5, and alpha is 0.45.
                flashRing(mat, glow, tip[0], 0.06, tip[2], 0.35 + 2.3 * k, 0.13,
                        i * 1.7, 2, 1.0f, 0.55f - 0.4f * (float) k, 0.10f,
                        (float)(1.0 - k) * 0.9f);
                flashRing(mat, glow, tip[0], 0.06, tip[2], 0.2 + 1.1 * k, 0.09,
                        -i * 2.3, 0, 1.0f, 0.92f, 0.78f, (float)(1.0 - k) * 0.85f);
            }
        }
    }

    /** Two camera-facing ribbons behind the blade: a wide dark-scarlet shadow
     *  under a narrow hot-gold core, width and reach scaling with flight speed. */
    private void speedStreak(org.joml.Matrix4f mat, VertexConsumer out, double[] tip,
                             double[] dir, double speed) {
        /* Camera-facing side vector n = unit(dir x (cam - tip)), falling back
         * to a horizontal perpendicular when that is degenerate. */
        float ax = (float) dir[0], ay = (float) dir[1], az = (float) dir[2];
        float vx = camLocal.x - (float) tip[0];
        float vy = camLocal.y - (float) tip[1];
        float vz = camLocal.z - (float) tip[2];
        // Cross product dir x (cam - tip). This is perpendicular to both the blade and the view
        // line, so the ribbon shows its broad side to the camera.
        float sx = ay * vz - az * vy;
        float sy = az * vx - ax * vz;
        float sz = ax * vy - ay * vx;
        float n = (float) Math.sqrt(sx * sx + sy * sy + sz * sz);
        // Degenerate when the camera lies on the blade line.
        if (n < 1.0e-4f) {
            float nn = (float) Math.sqrt(ax * ax + az * az);
            if (nn < 1.0e-4f) {
                // The blade is vertical here, so any horizontal axis is perpendicular to it; x is
                // used.
                sx = 1.0f; sy = 0.0f; sz = 0.0f;
            } else {
                // (-az, 0, ax) / nn is horizontal and its dot product with dir is zero.
                sx = -az / nn; sy = 0.0f; sz = ax / nn;
            }
        } else {
            sx /= n; sy /= n; sz /= n;
        }
        // Speed is capped at 1.45. At the cap the reach is 1.6 + 6.4 * 1.45 = 10.88 and the shadow
        // half-width is 0.532.
        float sp = (float) Math.min(1.45, speed);
        float back = 1.6f + 6.4f * sp;            // reach along dir
        float hwOut = 0.30f + 0.16f * sp;         // dark shadow half-width
        // The shadow starts 0.35 behind the tip and narrows to 12% of its width at the far end.
        ribbon(out, mat, tip, ax, ay, az, sx, sy, sz, 0.35f, back, hwOut,
                hwOut * 0.12f, 0.95f, 0.20f, 0.06f, 0.42f);
        ribbon(out, mat, tip, ax, ay, az, sx, sy, sz, 0.0f, back * 0.78f,
                0.09f + 0.05f * sp, 0.01f, 1.0f, 0.86f, 0.62f, 0.70f);
    }

    private static void ribbon(VertexConsumer out, org.joml.Matrix4f mat, double[] tip,
                               float ax, float ay, float az, float sx, float sy, float sz,
                               float a0, float a1, float w0, float w1,
                               float r, float g, float b, float alpha) {
        // Fully transparent ribbons emit no quad.
        if (alpha <= 0.004f) return;
        // a0 and a1 are distances along dir from the tip. Positive values run back along the blade
        // direction passed in.
        float x0 = (float)(tip[0] + ax * a0), y0 = (float)(tip[1] + ay * a0), z0 = (float)(tip[2] + az * a0);
        float x1 = (float)(tip[0] + ax * a1), y1 = (float)(tip[1] + ay * a1), z1 = (float)(tip[2] + az * a1);
        quad(mat, out,
                x0 + sx * w0, y0 + sy * w0, z0 + sz * w0,
                x1 + sx * w1, y1 + sy * w1, z1 + sz * w1,
                x1 - sx * w1, y1 - sy * w1, z1 - sz * w1,
                x0 - sx * w0, y0 - sy * w0, z0 - sz * w0,
                r, g, b, alpha);
    }

    /** Pushes a pose that places the sword item so its mesh tip (local
     *  +Y 1.4375, x=+0.0052) sits at (tipX,tipY,tipZ), aligned along the unit
     *  direction (ux,uy,uz) and scaled by s. The tip offset is computed through
     *  the same rotations plus the item's display offset and scale. The caller
     *  pops the pose. */
    private static void placeSword(PoseStack pose, double tipX, double tipY, double tipZ,
                                   double ux, double uy, double uz, float s) {
        // Clamped because acos returns NaN for inputs just past +/-1 caused by rounding.
        double pitch = Math.acos(net.minecraft.util.Mth.m_14008_(uy, -1.0, 1.0));
        // atan2(x, z) gives the yaw about Y, measured from +Z.
        double yaw = Math.atan2(ux, uz);
        org.joml.Matrix4f m = new org.joml.Matrix4f();
        // This matrix must repeat the pose operations pushed below, in the same order, followed by
        // the item's translate(0, 0.125, 0) and scale(0.35). If either side changes alone, the
        // rendered tip drifts off target.
        m.scale(s);
        m.rotateY((float) yaw);
        m.rotateX((float) pitch);
        m.rotateZ((float) Math.PI);
        m.translate(0.0f, 0.125f, 0.0f);
        m.scale(0.35f);
        org.joml.Vector3f tip = m.transformPosition(TIP_ITEM_SPACE, new org.joml.Vector3f());
        pose.m_85836_();
        // Translating by target minus transformed tip makes the mesh tip land exactly on (tipX,
        // tipY, tipZ).
        pose.m_85837_(tipX - tip.x, tipY - tip.y, tipZ - tip.z);
        pose.m_85841_(s, s, s);
        pose.m_252781_(new Quaternionf(new AxisAngle4f((float) yaw, 0.0f, 1.0f, 0.0f)));
        pose.m_252781_(new Quaternionf(new AxisAngle4f((float) pitch, 1.0f, 0.0f, 0.0f)));
        pose.m_252781_(new Quaternionf(new AxisAngle4f((float) Math.PI, 0.0f, 0.0f, 1.0f)));
    }

    /* ---- giant sword: materializes, falls, and straightens after tick 146 ---- */

    private void renderGiant(ChiyouExterminationEntity entity, PoseStack pose,
                             MultiBufferSource buffers, double t) {
        double alpha = ExterminationTimeline.giantAlpha(t);
        if (alpha <= 0.004) return;
        double h = ExterminationTimeline.giantTipHeight(t);
        /* Blade axis: a fixed yaw with a small tilt that eases from 2.5 to
         * 0.6 degrees over the 12 ticks after tick 146. */
        double len = 44.0;
        double giantYaw = 0.42;
        double tiltDeg = 2.5;
        if (t >= 146.0) {
            // The tilt eases linearly. At tick 152, fk = 0.5 and the tilt is 2.5 - 0.95 = 1.55
            // degrees. From tick 158 on it holds at 0.6.
            double fk = ExterminationTimeline.clamp((t - 146.0) / 12.0);
            tiltDeg = 2.5 - 1.9 * fk;
        }
        double giantTilt = Math.toRadians(tiltDeg);
        double ux = Math.sin(giantYaw) * Math.sin(giantTilt);
        double uy = Math.cos(giantTilt);
        double uz = Math.cos(giantYaw) * Math.sin(giantTilt);
        /* While falling, draw fading ghost ribbons at earlier heights and a
         * drag ribbon above the tip. */
        double fall = ExterminationTimeline.giantFallSpeed(t);
        // Below a fall speed of 0.02 the blade counts as at rest, and no wake is drawn.
        if (fall > 0.02) {
            // Fading wake at the heights of the previous four ticks.
            for (int k = 4; k >= 1; k--) {
                double ghost = ExterminationTimeline.giantTipHeight(t - k);
                float ga = (float)(alpha * 0.20 * (1.0 - k * 0.18));
                bladeRibbon(pose.m_85850_().m_252922_(), buffers.m_6299_(Layers.GLOW),
                        ghost + len * 0.06, ghost + len * (0.95 - k * 0.04),
                        1.35 - k * 0.15, false, 1.0f, 0.16f, 0.06f, ga);
                bladeRibbon(pose.m_85850_().m_252922_(), buffers.m_6299_(Layers.GLOW),
                        ghost + len * 0.06, ghost + len * (0.95 - k * 0.04),
                        1.35 - k * 0.15, true, 1.0f, 0.16f, 0.06f, ga * 0.7f);
            }
            // Drag ribbon starting just below the tip; its alpha grows with fall speed.
            bladeRibbon(pose.m_85850_().m_252922_(), buffers.m_6299_(Layers.GLOW),
                    h - 1.0, h + Math.min(len * 0.60, 4.0 + fall * 2.2), 0.70,
                    false, 1.0f, 0.55f, 0.16f,
                    (float)(alpha * Math.min(1.0, fall * 0.35)));
        }
        placeSword(pose, 0, h, 0, ux, uy, uz, GIANT_SCALE);
        net.minecraft.client.Minecraft.m_91087_().m_91291_().m_269128_(
                swordStack, net.minecraft.world.item.ItemDisplayContext.GROUND, FULL_BRIGHT,
                net.minecraft.client.renderer.texture.OverlayTexture.f_118083_,
                pose, buffers, entity.m_9236_(), 99);
        // Balances the push inside placeSword.
        pose.m_85849_();
        /* Materialization: a shrinking glow pillar plus rising particles. */
        VertexConsumer glow = buffers.m_6299_(Layers.GLOW);
        org.joml.Matrix4f mat = pose.m_85850_().m_252922_();
        // The pillar and particles only appear in the first 34 ticks. The pillar narrows from 2.9
        // to 0.7 as birth goes from 0 to 1.
        if (t < 34.0) {
            double birth = ExterminationTimeline.giantMaterialize(t);
            bladeRibbon(mat, glow, 0, h + 10, 2.2 * (1.0 - birth) + 0.7, false,
                    1.0f, 0.75f, 0.35f, (float)((1.0 - birth) * 0.85));
            bladeRibbon(mat, glow, 0, h + 10, 2.2 * (1.0 - birth) + 0.7, true,
                    1.0f, 0.75f, 0.35f, (float)((1.0 - birth) * 0.85));
            for (int i = 0; i < 10; i++) {
                // Ten points spaced around a circle of radius 2.5 that rotates 0.3 rad per tick.
                // Particles are added on every rendered frame.
                double a = i * Math.PI * 2 / 10 + t * 0.3;
                entity.m_9236_().m_7106_(net.minecraft.core.particles.ParticleTypes.f_123745_,
                        entity.m_20185_() + Math.cos(a) * 2.5,
                        entity.m_20186_() + h + Math.random() * 30.0 * birth,
                        entity.m_20189_() + Math.sin(a) * 2.5, 0, 0.4, 0);
            }
        }
    }

    /** Vertical ribbon from bottom to top, either facing the camera or lying in the z direction. */
    private void bladeRibbon(org.joml.Matrix4f mat, VertexConsumer out, double bottom,
                             double top, double halfWidth, boolean alongZ, float r, float g,
                             float b, float alpha) {
        // Nothing is drawn when the ribbon is invisible or shorter than 0.1.
        if (alpha <= 0.004f || top - bottom < 0.1) return;
        double sx, sz;
        if (alongZ) { sx = 0; sz = 1; }
        else {
            double vx = camLocal.x, vz = camLocal.z;
            // Only the horizontal camera offset is used, so the ribbon stays upright and turns
            // about Y.
            double n = Math.hypot(vx, vz);
            // With the camera straight above or below, the side vector falls back to the x axis.
            if (n < 1.0e-5) { sx = 1; sz = 0; } else { sx = -vz / n; sz = vx / n; }
        }
        float hw = (float) halfWidth;
        quad(mat, out,
                (float)(sx * hw), (float) bottom, (float)(sz * hw),
                (float)(sx * hw), (float) top, (float)(sz * hw),
                (float)(-sx * hw), (float) top, (float)(-sz * hw),
                (float)(-sx * hw), (float) bottom, (float)(-sz * hw),
                r, g, b, alpha);
    }

    /* ---- claw: opaque black boxes with glowing cracks, fingers curling with the grip ---- */

    private void renderClaw(ChiyouExterminationEntity entity, PoseStack pose,
                            MultiBufferSource buffers, double t) {
        if (!ExterminationTimeline.clawVisible(t)) return;
        double grip = ExterminationTimeline.clawGrip(t);
        // The palm is drawn 5.5 units above the height reported by the timeline.
        double palmY = ExterminationTimeline.clawPalmHeight(t) + 5.5;
        VertexConsumer claw = CLAW_BUFFERS.m_6299_(Layers.CLAW);
        VertexConsumer glow = buffers.m_6299_(Layers.GLOW);
        // The same pulse value drives all crack alphas in this frame, so every part flickers
        // together.
        float stripe = pulseStripe(t);
        /* Crack glow stays high, pulsing between 0.62 and 1.0. */
        float crackA = (float)(0.62 + 0.38 * stripe);
        // Outer pose for the whole claw, popped at the end of this method.
        pose.m_85836_();
        pose.m_85837_(0, palmY, 0);
        pose.m_85841_(CLAW_PROPORTION, CLAW_PROPORTION, CLAW_PROPORTION);
        // 0.42 rad, the same yaw as the giant sword, so the claw lines up with the blade.
        pose.m_252781_(new Quaternionf(new AxisAngle4f(0.42f, 0, 1, 0)));
        /* Wrist cuff. */
        blackPart(pose, claw, glow, 9, 30, 0, 8, 24, 15, 0, crackA, 1.0f);
        /* Palm. */
        tiltBlackPart(pose, claw, glow, 8, 12, 0, 8, 13, 16, (float) Math.toRadians(-14), 1.0f, crackA, 0.9f);
        /* Lower palm, tilted the other way. */
        tiltBlackPart(pose, claw, glow, 6.8f, 0.5f, 0, 6, 15, 24,
                (float) Math.toRadians(6), 2.0f, crackA, 1.15f);
        /* Four fingers of three segments each; every joint curls with the grip. */
        float[] fz = {8.6f, 2.9f, -2.9f, -8.6f};
        float[] fl = {4.6f, 3.6f, 2.9f};
        float[] curl = {(float) Math.toRadians(52), (float) Math.toRadians(64), (float) Math.toRadians(70)};
        // Each finger pushes its own pose, so finger transforms never leak into one another.
        for (int f = 0; f < 4; f++) {
            pose.m_85836_();
            pose.m_252880_(4.4f, -6.4f, fz[f]);
            for (int s = 0; s < 3; s++) {
                // The rotations accumulate down the finger, so each segment curls relative to the
                // one before. At full grip the tip turns 52 + 64 + 70 = 186 degrees in total.
                pose.m_252781_(new Quaternionf(new AxisAngle4f(-curl[s] * (float) grip, 0, 0, 1)));
                float w = 3.4f - s * 0.5f;
                // The box is centred half a segment below the joint, so it hangs from the pivot.
                // Crack alpha drops 12% per segment toward the tip.
                blackPart(pose, claw, glow, 0, -fl[s] / 2.0f, 0, 3, fl[s], w, 3 + f * 4 + s, crackA * (1.0f - s * 0.12f), 0.6f);
                /* Joint glow brightens as the grip closes. */
                jointCrack(pose, glow, 0, -fl[s], 0, w, crackA * (float)(0.45 + 0.55 * grip), f * 2.0f + s, f * 3 + s);
                // Moves to the end of this segment so the next joint pivots there.
                pose.m_252880_(0, -fl[s], 0);
            }
            pose.m_85849_();
        }
        /* Thumb. */
        pose.m_85836_();
        pose.m_252880_(3.6f, -3.0f, 13.2f);
        // The thumb swings in and curls as the grip closes; at grip 0 it stays straight.
        pose.m_252781_(new Quaternionf(new AxisAngle4f((float) Math.toRadians(30) * (float) grip, 0, 1, 0)));
        pose.m_252781_(new Quaternionf(new AxisAngle4f((float) Math.toRadians(-30) * (float) grip, 0, 0, 1)));
        blackPart(pose, claw, glow, 0, -2.2f, 0, 3.2f, 5.0f, 4.4f, 20, crackA, 0.65f);
        // Moves to the end of the first thumb segment before bending the second.
        pose.m_252880_(0, -4.4f, 0);
        pose.m_252781_(new Quaternionf(new AxisAngle4f((float) Math.toRadians(-58) * (float) grip, 0, 0, 1)));
        blackPart(pose, claw, glow, 0, -1.8f, 0, 2.8f, 4.0f, 3.8f, 21, crackA, 0.6f);
        pose.m_85849_();
        pose.m_85849_();
        // The opaque claw is drawn now, before the glow batch that its cracks went into.
        CLAW_BUFFERS.m_109911_();
    }

    /** Sine pulse between 0 and 1 used for the crack glow. */
    private static float pulseStripe(double t) {
        // The sine runs 0.310 rad per tick, giving a period of about 20.3 ticks.
        return 0.5f + 0.5f * net.minecraft.util.Mth.m_14031_((float)(t * 0.310));
    }

    private static void blackPart(PoseStack pose, VertexConsumer solid, VertexConsumer glow,
                                  float cx, float cy, float cz,
                                  float sx, float sy, float sz, float crackSeed,
                                  float crackAlpha, float crackScale) {
        pose.m_85836_();
        pose.m_252880_(cx, cy, cz);
        box(pose, solid, 0, 0, 0, sx, sy, sz, BLACK_R, BLACK_G, BLACK_B);
        // Cracks use the same local pose as the box, so they stay glued to its faces.
        surfaceCracks(pose, glow, sx, sy, sz, crackSeed, crackAlpha, crackScale);
        pose.m_85849_();
    }

    private static void tiltBlackPart(PoseStack pose, VertexConsumer solid, VertexConsumer glow,
                                      float cx, float cy, float cz,
                                      float sx, float sy, float sz, float zRot,
                                      float crackSeed, float crackAlpha, float crackScale) {
        pose.m_85836_();
        pose.m_252880_(cx, cy, cz);
        // The tilt is applied about the part's own centre after translating.
        pose.m_252781_(new Quaternionf(new AxisAngle4f(zRot, 0, 0, 1)));
        box(pose, solid, 0, 0, 0, sx, sy, sz, BLACK_R, BLACK_G, BLACK_B);
        surfaceCracks(pose, glow, sx, sy, sz, crackSeed, crackAlpha, crackScale);
        pose.m_85849_();
    }

    /** Cracks painted on the two faces across the box's third axis: jagged
     *  polylines running along the longest axis, each segment drawn as a wide
     *  dark stroke under a bright core. The wander is deterministic per seed. */
    private static void surfaceCracks(PoseStack pose, VertexConsumer glow,
                                      float sx, float sy, float sz, float seed,
                                      float alpha, float scale) {
        // Cracks are drawn across the two faces perpendicular to the axis called third here.
        if (alpha <= 0.02f) return;
        float[] h = {sx / 2, sy / 2, sz / 2};
        // Uses >= so ties go to the later axis. A cube runs its cracks along z.
        int axis = 0;
        if (h[1] >= h[axis]) axis = 1;
        if (h[2] >= h[axis]) axis = 2;
        // sec and third are the other two axes in cyclic order, so the three indices are always
        // distinct.
        int sec = (axis + 1) % 3;
        int third = (axis + 2) % 3;
        float halfA = h[axis];
        float halfSec = h[sec];
        // Parts with crack scale 0.9 or below count as thin. The palm sits exactly at 0.9.
        boolean thin = scale <= 0.9f;
        /* Thin parts get fewer segments and a single line. */
        int segs = thin ? 4 : 5;
        int lines = thin ? 1 : 2;
        org.joml.Matrix4f m = pose.m_85850_().m_252922_();
        // Truncated to an int, so seeds that differ by less than 1/13 share a pattern.
        int sSeed = (int)(seed * 13.0f);
        for (int face = 0; face < 2; face++) {
            float sign = face == 0 ? 1.0f : -1.0f;
            for (int line = 0; line < lines; line++) {
                float base = (float)((ExterminationTimeline.rnd(sSeed + line * 7 + face * 3, 21) - 0.5)
                        * halfSec * 0.85) + (line == 0 ? 0.0f : halfSec * 0.42f);
                // Kept within 90% of the face, so the crack starts inside the face.
                base = net.minecraft.util.Mth.m_14036_(base, -halfSec * 0.90f, halfSec * 0.90f);
                float lastA = -halfA, lastS = base;
                for (int s = 1; s <= segs; s++) {
                    float a = -halfA + 2.0f * halfA * s / segs;
                    float so = base + (float)((ExterminationTimeline.rnd(sSeed + s * 31 + line * 97 + face * 5, 32) - 0.5)
                            * halfSec * 0.55);
                    // Later points may reach the face edge, but never beyond it.
                    so = net.minecraft.util.Mth.m_14036_(so, -halfSec, halfSec);
                    // The width tapers to half along the crack. Example, scale 1 at s = 1 of 5:
                    // 0.56 * 0.9 = 0.504.
                    float w = (0.26f + 0.30f * scale) * (1.0f - (float) s / segs * 0.5f);
                    /* Dark wide stroke first, then the hot core on top. */
                    crackSeg(m, glow, axis, sec, third, sign, h, lastA, lastS, a, so,
                            w * 2.2f, 0.32f, 0.010f, 0.012f, alpha * 0.5f);
                    crackSeg(m, glow, axis, sec, third, sign, h, lastA, lastS, a, so,
                            w, 1.0f, 0.035f, 0.045f, alpha);
                    lastA = a;
                    lastS = so;
                }
            }
        }
    }

    private static void crackSeg(org.joml.Matrix4f m, VertexConsumer out, int axis, int sec,
                                 int third, float sign, float[] h, float a0, float s0,
                                 float a1, float s1, float w, float r, float g, float b, float alpha) {
        if (alpha <= 0.01f) return;
        float[] p0 = new float[3], p1 = new float[3];
        p0[axis] = a0; p0[sec] = s0; p1[axis] = a1; p1[sec] = s1;
        // Raised 0.03 above the face to avoid depth fighting with the box surface.
        p0[third] = p1[third] = sign * (h[third] + 0.03f);
        float dx = p1[0] - p0[0], dy = p1[1] - p0[1], dz = p1[2] - p0[2];
        float nx, ny, nz;
        // The normal is the face axis crossed with the segment, so it lies in the face plane, at
        // right angles to the segment.
        if (third == 0) { nx = 0; ny = -dz; nz = dy; }
        else if (third == 1) { nx = dz; ny = 0; nz = -dx; }
        else { nx = -dy; ny = dx; nz = 0; }
        float nn = (float) Math.sqrt(nx * nx + ny * ny + nz * nz);
        // Zero-length segments are skipped.
        if (nn < 1.0e-4f) return;
        float k = w / nn;
        quad(m, out,
                p0[0] + nx * k, p0[1] + ny * k, p0[2] + nz * k,
                p1[0] + nx * k, p1[1] + ny * k, p1[2] + nz * k,
                p1[0] - nx * k, p1[1] - ny * k, p1[2] - nz * k,
                p0[0] - nx * k, p0[1] - ny * k, p0[2] - nz * k,
                r, g, b, alpha);
    }

    /** Three short glowing arcs around a finger joint. */
    private static void jointCrack(PoseStack pose, VertexConsumer out, float cx, float cy,
                                   float cz, float fingerW, float alpha, float seed, int idx) {
        if (alpha <= 0.02f) return;
        pose.m_85836_();
        pose.m_252880_(cx, cy, cz);
        org.joml.Matrix4f m = pose.m_85850_().m_252922_();
        float r = fingerW * 0.56f;
        for (int i = 0; i < 3; i++) {
            double a0 = i * 2.1 + idx * 0.7 + seed;
            // Wraps the start angle into one turn; cos and sin give the same result either way.
            a0 = a0 % 6.2831853;
            double a1 = a0 + 0.9;
            // Each arc is a slanted band: 0.9 rad long, from y -0.30 to 0.30, widening 8% outward.
            quad(m, out,
                    Math.cos(a0) * r, -0.30f, Math.sin(a0) * r,
                    Math.cos(a1) * r, 0.24f, Math.sin(a1) * r,
                    Math.cos(a1) * r * 1.08f, 0.30f, Math.sin(a1) * r * 1.08f,
                    Math.cos(a0) * r * 1.08f, -0.24f, Math.sin(a0) * r * 1.08f,
                    i == 0 ? 1.0f : 0.85f, 0.03f, 0.04f, alpha * (i == 0 ? 0.9f : 0.55f));
        }
        pose.m_85849_();
    }

    private static void box(PoseStack pose, VertexConsumer out, float cx, float cy, float cz,
                            float sx, float sy, float sz, float r, float g, float b) {
        org.joml.Matrix4f m = pose.m_85850_().m_252922_();
        float hx = sx / 2, hy = sy / 2, hz = sz / 2;
        /* Each face gets a fixed brightness factor so the shape reads without lighting. */
        quad(m,out,cx-hx,cy+hy,cz-hz, cx+hx,cy+hy,cz-hz, cx+hx,cy+hy,cz+hz, cx-hx,cy+hy,cz+hz, r*1.45f,g*1.45f,b*1.45f,1);
        quad(m,out,cx-hx,cy-hy,cz+hz, cx+hx,cy-hy,cz+hz, cx+hx,cy-hy,cz-hz, cx-hx,cy-hy,cz-hz, r*.55f,g*.55f,b*.55f,1);
        quad(m,out,cx-hx,cy-hy,cz+hz, cx+hx,cy-hy,cz+hz, cx+hx,cy+hy,cz+hz, cx-hx,cy+hy,cz+hz, r*.95f,g*.95f,b*.95f,1);
        quad(m,out,cx+hx,cy-hy,cz-hz, cx-hx,cy-hy,cz-hz, cx-hx,cy+hy,cz-hz, cx+hx,cy+hy,cz-hz, r*.72f,g*.72f,b*.72f,1);
        quad(m,out,cx+hx,cy-hy,cz-hz, cx+hx,cy-hy,cz+hz, cx+hx,cy+hy,cz+hz, cx+hx,cy+hy,cz-hz, r*1.12f,g*1.12f,b*1.12f,1);
        quad(m,out,cx-hx,cy-hy,cz+hz, cx-hx,cy-hy,cz-hz, cx-hx,cy+hy,cz-hz, cx-hx,cy+hy,cz+hz, r*.62f,g*.62f,b*.62f,1);
    }

    private static void quad(org.joml.Matrix4f m, VertexConsumer out,
                             double x0, double y0, double z0, double x1, double y1, double z1,
                             double x2, double y2, double z2, double x3, double y3, double z3,
                             float r, float g, float b, float a) {
        // Position, colour and end in that order, matching the POSITION_COLOR format of both
        // layers.
        out.m_252986_(m, (float) x0, (float) y0, (float) z0).m_85950_(r, g, b, a).m_5752_();
        out.m_252986_(m, (float) x1, (float) y1, (float) z1).m_85950_(r, g, b, a).m_5752_();
        out.m_252986_(m, (float) x2, (float) y2, (float) z2).m_85950_(r, g, b, a).m_5752_();
        out.m_252986_(m, (float) x3, (float) y3, (float) z3).m_85950_(r, g, b, a).m_5752_();
    }

    /* ---- impact: shockwave rings, glowing pool and ground cracks ---- */

    private void renderImpact(ChiyouExterminationEntity entity, PoseStack pose,
                              MultiBufferSource buffers, double t) {
        double shock = ExterminationTimeline.shockProgress(t);
        // A negative progress means the shockwave is not active.
        if (shock < 0.0) return;
        VertexConsumer glow = buffers.m_6299_(Layers.GLOW);
        org.joml.Matrix4f mat = pose.m_85850_().m_252922_();
        // Ease-out: shock 0.5 gives 0.75, so the rings spread fast and then slow down.
        double ease = 1.0 - (1.0 - shock) * (1.0 - shock);
        drawRing(mat, glow, 2.0 + 16.0 * ease, 1.2 * (1.0 - shock) + 0.25, 0.06,
                1.0f, 0.06f, 0.06f, (float)((1.0 - shock) * 0.8f));        // outer red ring
        drawRing(mat, glow, 1.0 + 11.5 * ease, 1.8 * (1.0 - shock) + 0.3, 0.05,
                1.0f, 0.02f, 0.03f, (float)((1.0 - shock) * 0.7f));       // inner crimson ring
        /* Shock wall: a vertical band on the outer ring that shrinks as it spreads. */
        drawRingWall(mat, glow, 2.0 + 16.0 * ease, 8.0 * (1.0 - shock) * (1.0 - shock),
                1.0f, 0.08f, 0.07f, (float)((1.0 - shock) * 0.45f));
        drawRing(mat, glow, 3.4 * (1.0 - shock) + 0.6, 0.6, 0.045,
                1.0f, 0.92f, 0.88f, (float)(1.0 - shock));                // near-white core
        double grow = ExterminationTimeline.crackGrow(t);
        float crackA = (float) ExterminationTimeline.crackAlpha(t);
        // Once cracks are invisible, the pool and crack geometry are skipped. The rings above are
        // still drawn.
        if (crackA <= 0.01f) return;
        // Ground height under the centre, lifted slightly to sit above the surface.
        double gy = groundCached(entity, 0, 0) + 0.05;
        double poolK = 1.0 - grow;
        /* Red glow patch where the blade struck. */
        quad(mat, glow, -1.9 * grow, gy, -1.5 * grow, 1.9 * grow, gy, -1.5 * grow,
                1.9 * grow, gy, 1.5 * grow, -1.9 * grow, gy, 1.5 * grow,
                1.0f, 0.05f, 0.05f, crackA * 0.9f);
        /* Small hot pool on top, paler while the cracks are still growing. */
        quad(mat, glow, -0.9*grow, gy + 0.01, -0.7*grow, 0.9*grow, gy + 0.01, -0.7*grow,
                0.9*grow, gy + 0.01, 0.7*grow, -0.9*grow, gy + 0.01, 0.7*grow,
                1.0f, 0.55f + 0.35f*(float)poolK, 0.45f + 0.30f*(float)poolK, crackA*0.8f);
        /* Eighteen radial cracks, seeded per entity so the pattern stays stable. */
        java.util.Random random = new java.util.Random(entity.m_19879_() * 31L + 7);
        for (int i = 0; i < 18; i++) {
            double ang = i * Math.PI * 2 / 18 + (random.nextDouble() - 0.5) * 0.42;
            double[] end = new double[3];
            // end receives the trunk's last point and heading for the forks.
            crackPath(mat, glow, entity, random, 0.0, 0.0, ang, grow, crackA, 11, 0.50, 0, end);
            /* Every second trunk forks into two shorter branches at its end. */
            if (i % 2 == 0) {
                // end[2] holds the trunk's final angle. The branches leave at +0.85 and -0.72 rad
                // from it.
                double drift = end[2];
                crackPath(mat, glow, entity, random, end[0], end[1], drift + 0.85, grow, crackA*0.7f, 5, 0.26, 1, null);
                crackPath(mat, glow, entity, random, end[0], end[1], drift - 0.72, grow, crackA*0.62f, 4, 0.22, 1, null);
            }
        }
    }

    /** One jagged crack following the ground height: a dark wide stroke under
     *  a hot core, tapering and cooling towards its end. Stores the end point
     *  and final angle into {@code out} (lastX, lastZ, angle) when given. */
    private void crackPath(org.joml.Matrix4f mat, VertexConsumer glow,
                           ChiyouExterminationEntity entity, java.util.Random random,
                           double sx, double sz, double ang, double grow, float alpha,
                           int segs, double step, int depth, double[] out) {
        double lastX = sx, lastZ = sz;
        double lastY = groundCached(entity, sx, sz) + 0.05;
        for (int s = 1; s <= segs; s++) {
            // Reach grows linearly per segment. For a trunk (step 0.5) at s = 11: 0.35 + 11 =
            // 11.35, times grow.
            double reach = (0.35 + s * step * 2.0) * grow;
            double px = sx + Math.cos(ang) * reach + (random.nextDouble() - 0.5) * 0.45 * grow;
            double pz = sz + Math.sin(ang) * reach + (random.nextDouble() - 0.5) * 0.45 * grow;
            // Each point follows the terrain, so cracks climb and drop with the ground.
            double py = groundCached(entity, px, pz) + 0.05;
            /* Trunks are wider than branches; both taper along their length. */
            double taper = 1.0 - (double) s / segs * 0.62;
            double wCore = (depth == 0 ? 0.46 : 0.26) * taper;
            double wBase = wCore * 2.35;
            // The start is pulled back 2% of the segment to overlap the previous one. The width is
            // applied along the x = z diagonal, not across the crack's heading.
            quad(mat, glow, lastX - (px - lastX)*0.02 - wBase, lastY, lastZ - (pz - lastZ)*0.02 - wBase,
                    px - wBase, py, pz - wBase, px + wBase, py, pz + wBase,
                    lastX + wBase, lastY, lastZ + wBase, 0.42f, 0.01f, 0.014f, alpha * 0.55f);
            /* The core cools by up to 35% towards the end. */
            float heat = (float)(1.0 - (double) s / segs * 0.35);
            // The core sits 0.012 above the dark stroke so it draws over it.
            quad(mat, glow, lastX - (px - lastX)*0.02 - wCore, lastY + 0.012, lastZ - (pz - lastZ)*0.02 - wCore,
                    px - wCore, py + 0.012, pz - wCore, px + wCore, py + 0.012, pz + wCore,
                    lastX + wCore, lastY + 0.012, lastZ + wCore,
                    1.0f, 0.045f * heat, 0.050f * heat, alpha);
            lastX = px; lastZ = pz; lastY = py;
            // The heading wanders by up to +/-0.17 rad per segment.
            ang += (random.nextDouble() - 0.5) * 0.34;
        }
        // Stores the end point and the heading after the last wander.
        if (out != null) { out[0] = lastX; out[1] = lastZ; out[2] = ang; }
    }

    private static void drawRing(org.joml.Matrix4f mat, VertexConsumer out, double radius,
                                 double width, double y, float r, float g, float b, float alpha) {
        // A radius of zero or less would collapse the ring, so nothing is drawn.
        if (alpha <= 0.01f || radius <= 0) return;
        int steps = 40;
        for (int i = 0; i < steps; i++) {
            double a0 = i * Math.PI * 2 / steps;
            double a1 = (i + 1) * Math.PI * 2 / steps;
            double c0 = Math.cos(a0), s0 = Math.sin(a0);
            double c1 = Math.cos(a1), s1 = Math.sin(a1);
            quad(mat, out,
                    c0 * radius, y, s0 * radius, c0 * (radius + width), y, s0 * (radius + width),
                    c1 * (radius + width), y, s1 * (radius + width), c1 * radius, y, s1 * radius,
                    r, g, b, alpha);
        }
    }

    /** Vertical cylindrical band from y=0.05 up to the given height. */
    private static void drawRingWall(org.joml.Matrix4f mat, VertexConsumer out, double radius,
                                     double height, float r, float g, float b, float alpha) {
        // The band starts at 0.05, so heights at or below that are skipped.
        if (alpha <= 0.01f || height <= 0.05) return;
        int steps = 40;
        for (int i = 0; i < steps; i++) {
            double a0 = i * Math.PI * 2 / steps, a1 = (i + 1) * Math.PI * 2 / steps;
            double x0 = Math.cos(a0) * radius, z0 = Math.sin(a0) * radius;
            double x1 = Math.cos(a1) * radius, z1 = Math.sin(a1) * radius;
            quad(mat, out, x0, 0.05, z0, x1, 0.05, z1, x1, height, z1, x0, height, z0,
                    r, g, b, alpha);
        }
    }

    /** Ground height relative to the entity at a local column, found by a
     *  block raycast from 6 above to 5 below; 0 when nothing is hit. */
    private double ground(ChiyouExterminationEntity entity, double lx, double lz) {
        // The ray runs from 6 above to 5 below the column, so ground outside that band reads as 0.
        net.minecraft.world.phys.Vec3 from = entity.m_20182_().m_82520_(lx, 6, lz);
        net.minecraft.world.phys.Vec3 to = entity.m_20182_().m_82520_(lx, -5, lz);
        net.minecraft.world.phys.HitResult hit = entity.m_9236_().m_45547_(
                new net.minecraft.world.level.ClipContext(from, to,
                        net.minecraft.world.level.ClipContext.Block.COLLIDER,
                        net.minecraft.world.level.ClipContext.Fluid.NONE, entity));
        // A miss returns 0, which is the entity's own height.
        return hit.m_6662_() == net.minecraft.world.phys.HitResult.Type.MISS
                ? 0.0 : hit.m_82450_().f_82480_ - entity.m_20186_();
    }

    private double groundCached(ChiyouExterminationEntity entity, double lx, double lz) {
        // Floored to the block column, so every local point inside one block shares a single
        // raycast.
        int ax = net.minecraft.util.Mth.m_14107_(entity.m_20185_() + lx);
        int az = net.minecraft.util.Mth.m_14107_(entity.m_20189_() + lz);
        // The mask keeps a negative z from sign-extending into the x bits. For example, ax = 1 and
        // az = -1 give 0x00000001FFFFFFFF.
        long key = ((long) ax << 32) ^ (az & 0xFFFFFFFFL);
        Double c = groundColumns.get(key);
        if (c != null) return c;
        double h = ground(entity, lx, lz);
        groundColumns.put(key, h);
        return h;
    }

    /** Two counter-rotating segmented rings on the ground, shown from tick 26
     *  while the volley is visible. */
    private void renderRuneRing(ChiyouExterminationEntity entity, PoseStack pose,
                                MultiBufferSource buffers, double t) {
        double a = ExterminationTimeline.volleyAlpha(t);
        // The ring only appears from tick 26 on, and only while the volley is visible.
        if (t < 26.0 || a <= 0.02) return;
        VertexConsumer glow = buffers.m_6299_(Layers.GLOW);
        org.joml.Matrix4f mat = pose.m_85850_().m_252922_();
        float alpha = (float)(a * 0.30);
        double spin = t * 0.05;
        int steps = 28;
        for (int i = 0; i < steps; i++) {
            /* Every third segment is left out; the gaps shift over time. */
            if ((i + (int) t / 3) % 3 == 0) continue;
            double a0 = i * Math.PI * 2 / steps + spin;
            double a1 = (i + 1) * Math.PI * 2 / steps + spin;
            quad(mat, glow, Math.cos(a0) * 2.35, 0.06, Math.sin(a0) * 2.35,
                    Math.cos(a0) * 2.6, 0.06, Math.sin(a0) * 2.6,
                    Math.cos(a1) * 2.6, 0.06, Math.sin(a1) * 2.6,
                    Math.cos(a1) * 2.35, 0.06, Math.sin(a1) * 2.35,
                    0.75f, 0.07f, 0.05f, alpha);
        }
        for (int i = 0; i < steps; i++) {
            // The index here can go negative. Java's % then gives a negative remainder, but it is
            // still 0 exactly at multiples of 4, so one quarter is skipped.
            if ((i - (int) t / 4) % 4 == 0) continue;
            // Turns the opposite way at 0.6 times the outer speed.
            double a0 = i * Math.PI * 2 / steps - spin * 0.6;
            double a1 = (i + 1) * Math.PI * 2 / steps - spin * 0.6;
            quad(mat, glow, Math.cos(a0) * 1.15, 0.05, Math.sin(a0) * 1.15,
                    Math.cos(a0) * 1.28, 0.05, Math.sin(a0) * 1.28,
                    Math.cos(a1) * 1.28, 0.05, Math.sin(a1) * 1.28,
                    Math.cos(a1) * 1.15, 0.05, Math.sin(a1) * 1.15,
                    0.85f, 0.10f, 0.06f, alpha * 0.8f);
        }
    }

    /** Closing dispel: flash rings at every landing point, at the centre, a
     *  descending stack of rings and one at the claw's palm height. */
    private void renderDispel(ChiyouExterminationEntity entity, PoseStack pose,
                              MultiBufferSource buffers, double t) {
        double dt = ExterminationTimeline.dispelProgress(t);
        if (dt < 0.0) return;
        // The fade falls quadratically. At dt = 0.5 it is 0.75.
        float fade = (float)(1.0 - dt * dt);
        float ease = (float) ExterminationTimeline.smooth(dt);
        VertexConsumer glow = buffers.m_6299_(Layers.GLOW);
        org.joml.Matrix4f mat = pose.m_85850_().m_252922_();
        double[] tip = new double[3];

        /* A ring at every landing point. */
        for (int i = 0; i < 16; i++) {
            // Uses the same landing points as the volley, so the rings appear where the swords
            // stand.
            ExterminationTimeline.landingTip(i, 0, 0, 0, tip);
            flashRing(mat, glow, tip[0], tip[1] + 0.25, tip[2], 0.45 + 1.05 * ease, 0.14,
                    t * 0.6 + i, 4, 0.85f, 0.20f, 0.10f, fade * 0.75f);
        }
        /* Centre rings. */
        flashRing(mat, glow, 0, 0.08, 0, 1.9 + 2.6 * ease, 0.20, -t * 0.35, 0,
                0.8f, 0.10f, 0.07f, fade * 0.85f);
        flashRing(mat, glow, 0, 0.08, 0, 3.1 + 3.8 * ease, 0.12, t * 0.5, 5,
                1.0f, 0.70f, 0.35f, fade * 0.6f);

        /* Five stacked rings that widen and sink as the dispel progresses. */
        double hover = 9.0, gap = 8.8;
        for (int k = 0; k < 5; k++) {
            // At ease 1 each ring sits at 9 + 8.8k - 13, from -4 up to 31.2.
            double y = hover + k * gap - ease * (hover + 4.0);
            flashRing(mat, glow, 0, y, 0, 1.6 + k * 0.9 + 5.0 * ease, 0.16, t * 0.4 + k * 1.3,
                    3 + k, 0.95f, 0.28f, 0.12f, fade * (0.85f - k * 0.12f));
        }
        /* Shrinking ring at the claw's palm height as of tick 198. */
        double palmY = ExterminationTimeline.clawPalmHeight(198.0) + 5.5;
        flashRing(mat, glow, 0, palmY, 0, 7.5 - 4.5 * ease, 0.22, -t * 0.45, 7,
                0.25f, 0.85f, 0.75f, fade * 0.55f);
    }

    /** Segmented flat ring (gaps rotate with spin). */
    private static void flashRing(org.joml.Matrix4f mat, VertexConsumer out, double cx, double cy,
                                  double cz, double radius, double width, double spin, int gaps,
                                  float r, float g, float b, float alpha) {
        if (alpha <= 0.01f || radius <= 0.05) return;
        int steps = 40;
        for (int i = 0; i < steps; i++) {
            // For non-negative indices, two of every six segments are left out. The gap pattern
            // shifts with spin and with the gaps value.
            if (gaps > 0 && (i + gaps + (int)(spin * 2)) % 6 < 2) continue;
            // The whole ring rotates by spin * 0.05 rad.
            double a0 = i * Math.PI * 2 / steps + spin * 0.05;
            double a1 = (i + 1) * Math.PI * 2 / steps + spin * 0.05;
            double c0 = Math.cos(a0), s0 = Math.sin(a0);
            double c1 = Math.cos(a1), s1 = Math.sin(a1);
            quad(mat, out,
                    cx + c0 * radius, cy, cz + s0 * radius, cx + c0 * (radius + width), cy, cz + s0 * (radius + width),
                    cx + c1 * (radius + width), cy, cz + s1 * (radius + width), cx + c1 * radius, cy, cz + s1 * radius,
                    r, g, b, alpha);
        }
    }
}
