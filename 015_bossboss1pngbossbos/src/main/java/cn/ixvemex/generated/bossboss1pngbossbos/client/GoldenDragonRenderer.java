/*
 * Draws the golden dragon as a head, tapering body segments, legs and a tail fin laid along a
 * waving skeleton, with a glowing beam in phase 4 and a shrinking orb in phase 3. m_7392_ settles
 * a direction (facing, or fallbackLook when that is null), then either hands off to drawReturnOrb
 * or gets points from buildTrail and a piece count from visibleSegments, placing each piece by its
 * offset from the head. The beam and orb are built from the cylinderZ, ringZ, discZ, ring and
 * sphere helpers, which emit quads through quad or colorQuad with the current pose matrix. The
 * only state kept between calls is the shared model, which m_6973_ poses at the start of each
 * frame.
 */
package cn.ixvemex.generated.bossboss1pngbossbos.client;

import cn.ixvemex.generated.bossboss1pngbossbos.entity.nailong.GoldenDragonEntity;
import cn.ixvemex.generated.bossboss1pngbossbos.entity.nailong.NailongBeast;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

/**
 * 耐龙的百禽统领：金龙的渲染器。
 *
 * <p>龙身由一条沿朝向向后延伸的波动骨架驱动，头、段身、龙足与尾鳍逐段实时摆放；
 * 吐息阶段叠加光柱，归巢阶段渲染为收束的光球。
 */
public final class GoldenDragonRenderer extends EntityRenderer<GoldenDragonEntity> {

    /**
     * Texture for the body model; m_5478_ returns it, and the body buffer in m_7392_ is built from
     * it.
     */
    private static final ResourceLocation TEXTURE = new ResourceLocation(
            "boss_boss_1_png_boss_bos", "textures/entity/nailong/golden_dragon.png");
    /**
     * Texture wrapped onto every sphere drawn in drawReturnOrb.
     */
    private static final ResourceLocation ORB_TEX = new ResourceLocation(
            "boss_boss_1_png_boss_bos", "textures/entity/nailong/nailong_shield.png");

    /** 模型整体缩放。 */
    public static final float SCALE = 8.0f;
    /** 骨架波动幅度缩放。 */
    private static final float WAVE_SCALE = 4.0f;
    /**
     * Highest trail index that gets a body piece: the draw loop runs i from 0 to visibleSegments
     * inclusive, so at most 15 pieces (head plus 14 segments) are placed.
     */
    private static final int SEGMENTS = 14;
    private static final float SPACING = 4.4f;
    /**
     * Number of skeleton points computed per frame; drawing reads only indices 0 to SEGMENTS, so
     * trail[i + 1] stays in range.
     */
    private static final int TRAIL = 48;
    /**
     * Skeleton length covered by the drawn pieces, 14 × 4.4 = 61.6; buildTrail divides a point's
     * distance by it to compare with emergeProgress.
     */
    private static final float SPAN = SEGMENTS * SPACING;

    /**
     * Shared by every dragon this renderer draws; m_7392_ calls m_6973_ on it first each frame,
     * and the phase 4 jaw value must be written after that call to take effect.
     */
    private final GoldenDragonModel model = new GoldenDragonModel();

    public GoldenDragonRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
        this.f_114477_ = 0.0f;
    }

    // -----------------------------------------------------------------------
    // 自定义渲染类型：纯色 QUADS + 自发光叠加。
    // -----------------------------------------------------------------------

    private static final class Glow extends RenderType {
        private Glow() {
            super("dragon_glow_unused", DefaultVertexFormat.f_85815_, VertexFormat.Mode.QUADS,
                    256, false, false, () -> {}, () -> {});
        }

        /**
         * Render type for all glow geometry: the beam cylinders, rings and disc, the orb's crossed
         * planes and burst rings. Every vertex written to it comes from colorQuad, which sends
         * only position and colour.
         */
        static final RenderType ADD = m_173215_("dragon_add", DefaultVertexFormat.f_85815_,
                VertexFormat.Mode.QUADS, 32768, false, true,
                RenderType.CompositeState.m_110628_().m_173292_(f_173104_)
                        .m_110685_(f_110135_).m_110661_(f_110110_)
                        .m_110663_(f_110111_).m_110687_(f_110115_).m_110691_(false));
    }

    // -----------------------------------------------------------------------
    // 渲染主入口
    // -----------------------------------------------------------------------

    @Override
    public ResourceLocation m_5478_(GoldenDragonEntity entity) {
        return TEXTURE;
    }

    /**
     * Renders one frame. Phase 3 draws only the return orb and leaves early; every other phase
     * lays body pieces on the skeleton, and phase 4 also opens the jaw and draws the beam.
     * super.m_7392_ is called on both exit paths.
     */
    @Override
    public void m_7392_(GoldenDragonEntity dragon, float yaw, float partialTick, PoseStack pose,
                        MultiBufferSource buffer, int packedLight) {
        Entity ownerEntity = dragon.owner();
        NailongBeast beast = ownerEntity instanceof NailongBeast b ? b : null;

        // Fractional age on the same scale as the 460, 540 and 580 thresholds in drawBeam and
        // drawReturnOrb.
        float age = dragon.f_19797_ + partialTick;
        int phase = dragon.phase();

        // Head position for this frame, built with m_14139_ from the f_19854_-family fields and
        // the current coordinates at partialTick; each piece is later translated by its trail
        // point's offset from it, so the head lands at the incoming pose origin.
        Vec3 headPos = new Vec3(
                Mth.m_14139_(partialTick, dragon.f_19854_, dragon.m_20185_()),
                Mth.m_14139_(partialTick, dragon.f_19855_, dragon.m_20186_()),
                Mth.m_14139_(partialTick, dragon.f_19856_, dragon.m_20189_()));
        // facing() may return null; fallbackLook then supplies a non-zero direction for the basis
        // in buildTrail and the head rotation.
        Vec3 facing = dragon.facing(partialTick);
        if (facing == null) {
            facing = fallbackLook(dragon, beast, headPos);
        }

        model.m_6973_(dragon, 0f, 0f, age, 0f, 0f);
        // Overrides the jaw value m_6973_ set: in phase 4 it oscillates between 0.87 and 1.03
        // while the beam fires.
        if (phase == 4) {
            model.jaw.f_104203_ = 0.95f + 0.08f * Mth.m_14031_(age * 0.9f);
        }

        // Phase 3 skips the skeleton entirely; the body is replaced by the orb.
        if (phase == 3) {
            drawReturnOrb(dragon, age, pose, buffer);
            super.m_7392_(dragon, yaw, partialTick, pose, buffer, packedLight);
            return;
        }

        Vec3[] trail = buildTrail(dragon, beast, partialTick, headPos, facing);
        int visible = visibleSegments(dragon, partialTick);

        VertexConsumer vc = buffer.m_6299_(RenderType.m_110458_(TEXTURE));
        int overlay = OverlayTexture.f_118083_;
        int light = 15728880;

        // i = 0 is the head and i ≥ 1 are body segments; visible is at most SEGMENTS, so the loop
        // never reads past trail[14].
        for (int i = 0; i <= visible; i++) {
            Vec3 p = trail[i];
            Vec3 next = trail[Math.min(i + 1, TRAIL - 1)];
            Vec3 prev = trail[Math.max(i - 1, 0)];
            // The head uses facing.m_82548_(); a segment uses the difference between the next
            // trail point and its own. A result whose m_82556_ is below 1e-6, e.g. two points
            // flattened to the same spot by minY, falls back to the previous-point difference,
            // then to +Z, so the angle math below never gets a zero vector.
            Vec3 dir = (i == 0) ? facing.m_82548_() : next.m_82546_(p);
            if (dir.m_82556_() < 1.0e-6) dir = p.m_82546_(prev);
            if (dir.m_82556_() < 1.0e-6) dir = new Vec3(0, 0, 1);
            dir = dir.m_82541_();

            // Yaw and pitch from the unit direction: (0,0,1) gives 0° and 0°, (1,0,0) gives yaw
            // −90°. The vertical part is clamped to ±0.99, so pitch stays within about ±81.9° and
            // asin never sees a value past 1 from rounding.
            float yawDeg = (float) Math.toDegrees(Math.atan2(-dir.f_82479_, dir.f_82481_));
            float pitchDeg = (float) Math.toDegrees(-Math.asin(Mth.m_14008_(dir.f_82480_, -0.99, 0.99)));

            // Pushed here and popped at the end of the iteration, so legs and fin nested below
            // inherit this segment's transform and nothing carries into the next piece or the
            // beam.
            pose.m_85836_();
            pose.m_85837_(p.f_82479_ - headPos.f_82479_, p.f_82480_ - headPos.f_82480_,
                    p.f_82481_ - headPos.f_82481_);
            pose.m_252781_(Axis.f_252436_.m_252977_(yawDeg));
            pose.m_252781_(Axis.f_252529_.m_252977_(pitchDeg));
            // Negative X and Y scale mirror the model; the 0.6 shift below is in these scaled
            // model units.
            pose.m_85841_(-SCALE, -SCALE, SCALE);
            // 模型原点下移，使各段沿骨架点居中
            pose.m_252880_(0f, -0.6f, 0f);

            if (i == 0) {
                model.renderHead(pose, vc, light, overlay, 1f, 1f, 1f, 1f);
            } else {
                // Segments taper with index: i = 1 gives scale ≈ 0.975, i = 14 gives 0.55 + 0.45 ×
                // 0.222 ≈ 0.65.
                float t = 1f - i / 18f;
                float scale = 0.55f + 0.45f * t;
                model.renderSegment(pose, vc, light, overlay, 1f, 1f, 1f, 1f, scale);

                // Two leg pairs: segments 3 and 9 get the +X leg, 4 and 10 the −X leg, and the
                // last renderLeg argument marks the −X side. Each leg swings between −6° and 30°
                // with a phase offset of i radians per segment.
                if (i == 3 || i == 4 || i == 9 || i == 10) {
                    float sx = (i == 3 || i == 9) ? 1f : -1f;
                    pose.m_85836_();
                    pose.m_252880_(sx * 0.55f * scale, 0.15f, 0f);
                    pose.m_252781_(Axis.f_252403_.m_252977_(sx * 18f));
                    pose.m_252781_(Axis.f_252529_.m_252977_(12f + 18f * (float) Math.sin(age * 0.18f + i)));
                    model.renderLeg(pose, vc, light, overlay, 1f, 1f, 1f, 1f, sx < 0);
                    pose.m_85849_();
                }

                // Tail fin on the last drawn segment only, and not while fewer than three segments
                // are shown.
                if (i == visible && visible >= 3) {
                    pose.m_85836_();
                    pose.m_252880_(0f, 0f, 0.4f * 1f);
                    pose.m_85841_(scale, scale, scale);
                    model.renderTailFin(pose, vc, light, overlay, 1f, 1f, 1f, 1f);
                    pose.m_85849_();
                }
            }

            pose.m_85849_();
        }

        // Drawn after the loop has popped back to the starting pose, so the beam is placed
        // relative to the head.
        if (phase == 4) {
            drawBeam(dragon, headPos, facing, age, pose, buffer);
        }

        super.m_7392_(dragon, yaw, partialTick, pose, buffer, packedLight);
    }

    /**
     * Preference order: direction to targetPos in phases 2 and 4 (passed through m_82541_), then
     * the owner's m_20154_, then the dragon's own, then +Z if all are near zero. The two m_20154_
     * results are returned without m_82541_.
     */
    private static Vec3 fallbackLook(GoldenDragonEntity dragon, NailongBeast beast, Vec3 headPos) {
        if (dragon.phase() == 4 || dragon.phase() == 2) {
            Vec3 d = dragon.targetPos().m_82546_(headPos);
            if (d.m_82556_() > 1.0e-6) return d.m_82541_();
        }
        if (beast != null) {
            Vec3 d = beast.m_20154_();
            if (d.m_82556_() > 1.0e-6) return d;
        }
        Vec3 d = dragon.m_20154_();
        return d.m_82556_() > 1.0e-6 ? d : new Vec3(0, 0, 1);
    }

    private static int visibleSegments(GoldenDragonEntity dragon, float partialTick) {
        // Any phase above 0 shows all 14 segments; only the remaining phases use the emerge curve
        // below.
        if (dragon.phase() > 0) return SEGMENTS;
        float p = dragon.emergeProgress(partialTick);
        // The first 22% of emergeProgress shows only the head; the remaining 78% is rescaled to
        // 0..1 and eased out. Example: p = 0.61 gives 0.5, eased to 0.75, floor(0.75 × 14) = 10
        // segments.
        float body = Mth.m_14036_((p - 0.22f) / 0.78f, 0f, 1f);
        body = 1f - (1f - body) * (1f - body);
        return Mth.m_14045_((int) Math.floor(body * SEGMENTS), 0, SEGMENTS);
    }

    /**
     * 骨架：从头部沿朝向的反方向按 SPACING 逐点后延，再叠加随时间与段序变化的
     * 上下起伏和侧摆。
     */
    private Vec3[] buildTrail(GoldenDragonEntity dragon, NailongBeast beast, float partialTick,
                              Vec3 headPos, Vec3 facing) {
        // 基底：up（水平横向）+ up2（与朝向、横向都垂直）
        Vec3 fwd = facing.m_82541_();
        // up takes fwd's horizontal part with X and Z swapped and one sign flipped; when fwd is
        // straight up or down it has no length and +X is used instead. up2 is then derived from
        // fwd and up with m_82537_.
        Vec3 up = new Vec3(-fwd.f_82481_, 0, fwd.f_82479_);
        if (up.m_82556_() < 1.0e-6) up = new Vec3(1, 0, 0);
        up = up.m_82541_();
        Vec3 up2 = fwd.m_82537_(up).m_82541_();

        float age = dragon.f_19797_ + partialTick;
        // 阶段 0/1 时骨架不低于 beast 脚下 1.5 格之上，避免弧线扎进地底
        boolean clampToAir = dragon.phase() == 0 || dragon.phase() == 1;
        // Floor height is 1.5 above the owner, or 8 below the head when there is no owner; it is
        // applied only in phases 0 and 1 and before the emerge blend, so blended points may still
        // dip below it.
        double minY = beast != null ? beast.m_20186_() + 1.5 : headPos.f_82480_ - 8.0;
        Vec3[] trail = new Vec3[TRAIL];
        for (int i = 0; i < TRAIL; i++) {
            float s = i * SPACING;
            // The wave phase drops 0.55 rad per point, so crests travel back along the body as age
            // grows. Amplitudes grow with index up to i = 8: bob from 2.2 at the head to 4.76,
            // side sway from 1.4 to 3.32, both after WAVE_SCALE.
            float along = age * 0.18f - i * 0.55f;
            double bob = Math.sin(along) * (0.55 + 0.08 * Math.min(i, 8)) * WAVE_SCALE; // 上下起伏
            double lat = Math.sin(along * 0.55f + 0.8f) * (0.35 + 0.06 * Math.min(i, 8))
                    * WAVE_SCALE; // 慢速侧摆
            Vec3 p = headPos.m_82546_(fwd.m_82490_(s)).m_82549_(up2.m_82490_(bob)).m_82549_(up.m_82490_(lat));
            if (clampToAir && p.f_82480_ < minY) p = new Vec3(p.f_82479_, minY, p.f_82481_);
            // 神通从光球里"游"出来：前段随 emergeProgress 从召唤者身上一节节现形
            if (dragon.phase() == 0 && beast != null) {
                float prog = dragon.emergeProgress(partialTick);
                // Points whose fraction s/SPAN is at or below prog get pi = 0 and stay on the
                // skeleton; farther points are blended toward orbC by pi, fully once s/SPAN
                // exceeds prog by 1/2.2 ≈ 0.455. Example: prog = 0.5, i = 10 gives s/SPAN ≈ 0.714
                // and pi ≈ 0.47.
                float pi = Mth.m_14036_((s / SPAN - prog) * 2.2f, 0f, 1f);
                // orbC is raised 0.55 of the owner's m_20206_ from its m_20182_ and then offset by
                // fwd × SCALE × 1.25 = 10 through m_82546_.
                Vec3 orbC = beast.m_20182_().m_82520_(0, beast.m_20206_() * 0.55, 0)
                        .m_82546_(fwd.m_82490_(SCALE * 1.25));
                p = p.m_82549_(orbC.m_82546_(p).m_82490_(pi));
            }
            trail[i] = p;
        }
        return trail;
    }

    // -----------------------------------------------------------------------
    // 龙口炮——一道粗光柱
    // -----------------------------------------------------------------------

    private void drawBeam(GoldenDragonEntity dragon, Vec3 headPos, Vec3 facing, float age,
                          PoseStack pose, MultiBufferSource buffer) {
        // 从口部前端重新对准目标
        Vec3 mouth = headPos.m_82520_(facing.f_82479_ * 4.0, 1.0, facing.f_82481_ * 4.0);
        // The mouth point is 4 along facing's horizontal part and 1 up; aim switches to the target
        // only when diff's m_82556_ is at least 4, so a target right at the mouth keeps the head's
        // facing.
        Vec3 diff = dragon.targetPos().m_82546_(mouth);
        if (diff.m_82556_() >= 4.0) {
            facing = diff.m_82541_();
        }

        // Timeline on age: grow rises from 0 at 460 to 1 at 466, and fade falls from 1 at 532 to
        // its 0.25 floor at 538, so once grown alpha never drops below a quarter. Example: age 536
        // gives fade 0.5.
        float beamAge = Math.max(age - 460f, 0f);
        float grow = Mth.m_14036_(beamAge / 6f, 0f, 1f);
        float fade = Mth.m_14036_((540f - age) / 8f, 0f, 1f);
        fade = Math.max(fade, 0.25f);
        float alpha = grow * fade;

        double len0 = headPos.m_82554_(dragon.targetPos());
        // Length is the head-to-target distance clamped to 12..180 plus 10, so always 22 to 190.
        float beamLen = (float) Mth.m_14008_(len0, 12.0, 180.0) + 10f;
        float r = 2.5f;

        VertexConsumer add = buffer.m_6299_(Glow.ADD);
        pose.m_85836_();
        // The beam origin is 6 along facing and 1 up, not the mouth point used for aiming; the
        // rotations use the same yaw and pitch formula as the body pieces, with pitch clamped at
        // ±1 here.
        pose.m_85837_(facing.f_82479_ * 6.0, facing.f_82480_ * 6.0 + 1.0, facing.f_82481_ * 6.0);
        pose.m_252781_(Axis.f_252436_.m_252977_((float) Math.toDegrees(Math.atan2(-facing.f_82479_, facing.f_82481_))));
        pose.m_252781_(Axis.f_252529_.m_252977_((float) Math.toDegrees(-Math.asin(Mth.m_14008_(facing.f_82480_, -1.0, 1.0)))));

        float shimmer = 1f + 0.07f * Mth.m_14031_(beamAge * 0.45f);
        // Three nested cylinders from outer glow to core, radii 1.6, 1 and 0.45 of r, with alpha
        // 55, 120 and 225 scaled by alpha.
        cylinderZ(pose, add, beamLen, r * 1.6f * shimmer, 18, 255, 170, 40, (int) (55 * alpha));
        cylinderZ(pose, add, beamLen, r * shimmer, 18, 255, 220, 110, (int) (120 * alpha));
        cylinderZ(pose, add, beamLen, r * 0.45f * shimmer, 14, 255, 255, 225, (int) (225 * alpha));

        // Six rings spaced a sixth apart slide along the beam and wrap back via frac; one pass
        // takes 1 / 0.028 ≈ 35.7 ticks. Ring alpha peaks mid-beam (1.25 clamped to 1 at t = 0.5)
        // and falls to 0.3 at either end; radius swells from 1.1r at the ends to 1.4r at the
        // middle.
        for (int k = 0; k < 6; k++) {
            float t = frac(beamAge * 0.028f + k / 6f);
            float zz = t * beamLen;
            float rr = r * (1.1f + 0.3f * Mth.m_14031_((float) Math.PI * t));
            int ra = (int) (190 * alpha * Mth.m_14036_(1.25f - Math.abs(t - 0.5f) * 1.9f, 0f, 1f));
            ringZ(pose, add, zz, r * 0.35f, rr, 255, 244, 180, ra, 24);
        }

        // A flat disc of radius 1.3r just past the beam's start.
        discZ(pose, add, 0.4f, r * 1.3f, 255, 252, 230, (int) (235 * alpha), 20);
        pose.m_85849_();
    }

    // -----------------------------------------------------------------------
    // 归巢：光球收束并拖尾，末段爆出光环
    // -----------------------------------------------------------------------

    private void drawReturnOrb(GoldenDragonEntity dragon, float age, PoseStack pose,
                               MultiBufferSource buffer) {
        // t runs 0 to 1 over ages 540 to 580; the radius shrinks from 3.6 to 1.6 and pulses by
        // ±12%.
        float t = Mth.m_14036_((age - 540f) / 40f, 0f, 1f);
        float pulse = 1f + 0.12f * Mth.m_14031_(age * 0.7f);
        float radius = (3.6f - 2.0f * t) * pulse;

        VertexConsumer tex = buffer.m_6299_(RenderType.m_234338_(ORB_TEX));
        VertexConsumer add = buffer.m_6299_(Glow.ADD);

        // vel is the change from the f_19854_-family values to the current coordinates; when it is
        // near zero the four ghost spheres below are drawn in place on the main one.
        Vec3 vel = new Vec3(dragon.m_20185_() - dragon.f_19854_, dragon.m_20186_() - dragon.f_19855_,
                dragon.m_20189_() - dragon.f_19856_);
        boolean hasTail = vel.m_82556_() > 1.0e-6;

        // Ghost copies are drawn farthest first (i = 4) at −vel × i, shrinking to 1 − 0.17i of the
        // radius and fading from alpha 88 at i = 1 to 22 at i = 4.
        for (int i = 4; i >= 1; i--) {
            pose.m_85836_();
            if (hasTail) {
                pose.m_85837_(-vel.f_82479_ * i, -vel.f_82480_ * i, -vel.f_82481_ * i);
            }
            sphere(pose, tex, radius * (1f - i * 0.17f), 8, 12, 255, 215, 90, 110 - i * 22);
            pose.m_85849_();
        }
        pose.m_85836_();
        // Both core spheres share one spin of age × 0.15 through m_252961_; the inner one is 0.55
        // of the radius and more opaque.
        pose.m_252781_(Axis.f_252436_.m_252961_(age * 0.15f));
        sphere(pose, tex, radius, 10, 16, 255, 225, 90, 235);
        sphere(pose, tex, radius * 0.55f, 8, 12, 255, 250, 200, 250);
        pose.m_85849_();
        // Three square glow planes, each 3.4 × radius across, turned 60° and tilted 40° apart and
        // spinning at age × 9 degrees.
        for (int i = 0; i < 3; i++) {
            pose.m_85836_();
            pose.m_252781_(Axis.f_252436_.m_252977_(i * 60f + age * 9f));
            pose.m_252781_(Axis.f_252529_.m_252977_(i * 40f));
            float s = radius * 1.7f;
            colorQuad(add, pose.m_85850_().m_252922_(),
                    -s, -s, 0, s, -s, 0, s, s, 0, -s, s, 0, 255, 230, 90, 90);
            pose.m_85849_();
        }

        // The burst covers the last 28% of t (age 568.8 to 580): ring radius grows from 1.5 to 9.5
        // while alpha drops from 220 to 0; a second ring at 0.6 of that size uses 70% of the
        // alpha.
        float burst = Mth.m_14036_((t - 0.72f) / 0.28f, 0f, 1f);
        if (burst > 0f) {
            float rr = 1.5f + burst * 8f;
            int ba = (int) (220 * (1f - burst));
            ring(pose, add, rr - 0.6f, rr + 0.3f, 0f, 255, 235, 140, ba, 48);
            ring(pose, add, (rr - 0.6f) * 0.6f, (rr + 0.3f) * 0.6f, 0f, 255, 250, 200, (int) (ba * 0.7f), 40);
        }
    }

    // -----------------------------------------------------------------------
    // 底层顶点（法线朝上 = 免 shading 平铺）
    // -----------------------------------------------------------------------

    private static void quad(VertexConsumer vc, Matrix4f m, Matrix3f n,
                             float x0, float y0, float z0, float u0, float v0,
                             float x1, float y1, float z1, float u1, float v1,
                             float x2, float y2, float z2, float u2, float v2,
                             float x3, float y3, float z3, float u3, float v3,
                             int r, int g, int b, int a) {
        // Writes one textured quad; every vertex gets the same colour, the f_118083_ overlay, the
        // constant light value and the normal (0,1,0) passed through n. Only sphere calls it.
        vc.m_252986_(m, x0, y0, z0).m_6122_(r, g, b, a).m_7421_(u0, v0)
                .m_86008_(OverlayTexture.f_118083_).m_85969_(15728880).m_252939_(n, 0, 1, 0).m_5752_();
        vc.m_252986_(m, x1, y1, z1).m_6122_(r, g, b, a).m_7421_(u1, v1)
                .m_86008_(OverlayTexture.f_118083_).m_85969_(15728880).m_252939_(n, 0, 1, 0).m_5752_();
        vc.m_252986_(m, x2, y2, z2).m_6122_(r, g, b, a).m_7421_(u2, v2)
                .m_86008_(OverlayTexture.f_118083_).m_85969_(15728880).m_252939_(n, 0, 1, 0).m_5752_();
        vc.m_252986_(m, x3, y3, z3).m_6122_(r, g, b, a).m_7421_(u3, v3)
                .m_86008_(OverlayTexture.f_118083_).m_85969_(15728880).m_252939_(n, 0, 1, 0).m_5752_();
    }

    private static void colorQuad(VertexConsumer vc, Matrix4f m,
                                  float x0, float y0, float z0,
                                  float x1, float y1, float z1,
                                  float x2, float y2, float z2,
                                  float x3, float y3, float z3,
                                  int r, int g, int b, int a) {
        // Position and colour only; every call site passes the Glow.ADD buffer.
        vc.m_252986_(m, x0, y0, z0).m_6122_(r, g, b, a).m_5752_();
        vc.m_252986_(m, x1, y1, z1).m_6122_(r, g, b, a).m_5752_();
        vc.m_252986_(m, x2, y2, z2).m_6122_(r, g, b, a).m_5752_();
        vc.m_252986_(m, x3, y3, z3).m_6122_(r, g, b, a).m_5752_();
    }

    /** Z 轴圆柱 [0, length] */
    private static void cylinderZ(PoseStack pose, VertexConsumer vc, float length, float radius, int segs,
                                  int r, int g, int b, int a) {
        // Each of segs slices around Z is split into two quads at length / 2, together covering z
        // = 0 to length with open ends.
        Matrix4f m = pose.m_85850_().m_252922_();
        float hz = length / 2f;
        for (int i = 0; i < segs; i++) {
            double a0 = Math.PI * 2 * i / segs;
            double a1 = Math.PI * 2 * (i + 1) / segs;
            float x0 = (float) Math.cos(a0) * radius, y0 = (float) Math.sin(a0) * radius;
            float x1 = (float) Math.cos(a1) * radius, y1 = (float) Math.sin(a1) * radius;
            colorQuad(vc, m, x0, y0, 0, x1, y1, 0, x1, y1, hz, x0, y0, hz, r, g, b, a);
            colorQuad(vc, m, x0, y0, hz, x1, y1, hz, x1, y1, length, x0, y0, length, r, g, b, a);
        }
    }

    /** Z 平面上的细环 */
    private static void ringZ(PoseStack pose, VertexConsumer vc, float z, float inner, float outer,
                              int r, int g, int b, int a, int segs) {
        // A smaller inner radius is raised to 0.05, so the ring keeps a hole.
        if (inner < 0.05f) inner = 0.05f;
        Matrix4f m = pose.m_85850_().m_252922_();
        for (int i = 0; i < segs; i++) {
            double a0 = Math.PI * 2 * i / segs;
            double a1 = Math.PI * 2 * (i + 1) / segs;
            float x00 = (float) (Math.cos(a0) * outer), y00 = (float) (Math.sin(a0) * outer);
            float x10 = (float) (Math.cos(a1) * outer), y10 = (float) (Math.sin(a1) * outer);
            float x01 = (float) (Math.cos(a0) * inner), y01 = (float) (Math.sin(a0) * inner);
            float x11 = (float) (Math.cos(a1) * inner), y11 = (float) (Math.sin(a1) * inner);
            colorQuad(vc, m, x00, y00, z, x10, y10, z, x11, y11, z, x01, y01, z, r, g, b, a);
        }
    }

    /** Z 平面上的饼片 */
    private static void discZ(PoseStack pose, VertexConsumer vc, float z, float radius,
                              int r, int g, int b, int a, int segs) {
        Matrix4f m = pose.m_85850_().m_252922_();
        for (int i = 0; i < segs; i++) {
            double a0 = Math.PI * 2 * i / segs;
            double a1 = Math.PI * 2 * (i + 1) / segs;
            float x0 = (float) (Math.cos(a0) * radius), y0 = (float) (Math.sin(a0) * radius);
            float x1 = (float) (Math.cos(a1) * radius), y1 = (float) (Math.sin(a1) * radius);
            // Each slice is a quad whose first and last vertices share the centre point, so the
            // slices form a fan.
            colorQuad(vc, m, 0, 0, z, x0, y0, z, x1, y1, z, 0, 0, z, r, g, b, a);
        }
    }

    /** 水平环带（外半径→内半径） */
    private static void ring(PoseStack pose, VertexConsumer vc, double inner, double outer, float y,
                             int r, int g, int b, int a, int segs) {
        Matrix4f m = pose.m_85850_().m_252922_();
        for (int i = 0; i < segs; i++) {
            double a0 = Math.PI * 2 * i / segs;
            double a1 = Math.PI * 2 * (i + 1) / segs;
            // Lies in the XZ plane at height y; unlike ringZ there is no minimum inner radius.
            float x00 = (float) (Math.cos(a0) * outer), z00 = (float) (Math.sin(a0) * outer);
            float x10 = (float) (Math.cos(a1) * outer), z10 = (float) (Math.sin(a1) * outer);
            float x01 = (float) (Math.cos(a0) * inner), z01 = (float) (Math.sin(a0) * inner);
            float x11 = (float) (Math.cos(a1) * inner), z11 = (float) (Math.sin(a1) * inner);
            colorQuad(vc, m, x00, y, z00, x10, y, z10, x11, y, z11, x01, y, z01, r, g, b, a);
        }
    }

    /** 真球面（纬线×经线 QUAD 网格）。 */
    private static void sphere(PoseStack pose, VertexConsumer vc, float rr, int lats, int lons,
                               int r, int g, int b, int a) {
        Matrix4f m = pose.m_85850_().m_252922_();
        Matrix3f n = pose.m_85850_().m_252943_();
        // u = lo / lons and v = la / lats, so the texture spans the surface once; lats = 8 and
        // lons = 12 emits 96 quads.
        for (int la = 0; la < lats; la++) {
            float t0 = la / (float) lats, t1 = (la + 1) / (float) lats;
            float y0 = Mth.m_14089_(t0 * (float) Math.PI), y1 = Mth.m_14089_(t1 * (float) Math.PI);
            float rr0 = Mth.m_14031_(t0 * (float) Math.PI), rr1 = Mth.m_14031_(t1 * (float) Math.PI);
            for (int lo = 0; lo < lons; lo++) {
                float u0 = lo / (float) lons, u1 = (lo + 1) / (float) lons;
                float a0 = u0 * (float) (Math.PI * 2), a1 = u1 * (float) (Math.PI * 2);
                float x00 = rr0 * Mth.m_14089_(a0), z00 = rr0 * Mth.m_14031_(a0);
                float x10 = rr0 * Mth.m_14089_(a1), z10 = rr0 * Mth.m_14031_(a1);
                float x01 = rr1 * Mth.m_14089_(a0), z01 = rr1 * Mth.m_14031_(a0);
                float x11 = rr1 * Mth.m_14089_(a1), z11 = rr1 * Mth.m_14031_(a1);
                quad(vc, m, n,
                        x00 * rr, y0 * rr, z00 * rr, u0, t0,
                        x10 * rr, y0 * rr, z10 * rr, u1, t0,
                        x11 * rr, y1 * rr, z11 * rr, u1, t1,
                        x01 * rr, y1 * rr, z01 * rr, u0, t1,
                        r, g, b, a);
            }
        }
    }

    private static float frac(float v) {
        // drawBeam treats the result as a 0 to 1 position along the beam, which is what wraps the
        // rings back to the start.
        return v - Mth.m_14143_(v);
    }

    // 不做视锥剔除——龙可伸展 ~60 格，按实体 AABB 剔除会让龙在镜头转动时突然消失。
    @Override
    public boolean m_5523_(GoldenDragonEntity entity, Frustum camera,
                           double camX, double camY, double camZ) {
        return true;
    }
}
