/*
 * Draws the boss's skill effects on the client by registering a renderer per skill entity type,
 * and builds each effect from procedural geometry (spheres, tubes, flat rings, discs and crossed
 * billboards) rather than models. Each renderer takes the entity's tick age plus the partial tick
 * and turns it into clamped appear, fade and pulse factors. It then pushes the pose, moves to the
 * effect's origin and orientation, emits vertices through the shared static helpers, pops the pose
 * and calls the base render. Textured geometry uses layers that RenderType supplies for a texture
 * from tex(). Rings, discs and halos use the two colour-only layers in Layers. The helpers read
 * the top of the PoseStack when they are called, so every transform must be applied before the
 * helper call.
 */
package cn.ixvemex.generated.bossboss1pngbossbos.client;

import cn.ixvemex.generated.bossboss1pngbossbos.entity.nailong.NailongBeast;
import cn.ixvemex.generated.bossboss1pngbossbos.entity.nailong.NailongBreathEntity;
import cn.ixvemex.generated.bossboss1pngbossbos.entity.nailong.NailongOrbEntity;
import cn.ixvemex.generated.bossboss1pngbossbos.entity.nailong.NailongPalmEntity;
import cn.ixvemex.generated.bossboss1pngbossbos.entity.nailong.NailongQuakeEntity;
import cn.ixvemex.generated.bossboss1pngbossbos.entity.nailong.NailongRoarEntity;
import cn.ixvemex.generated.bossboss1pngbossbos.entity.nailong.NailongShieldEntity;
import cn.ixvemex.generated.bossboss1pngbossbos.entity.nailong.NailongSkillEntities;
import cn.ixvemex.generated.bossboss1pngbossbos.entity.nailong.NailongSkills;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.math.Axis;

import java.util.function.Function;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

/** Client renderers for the Nailong skill entities. */
@Mod.EventBusSubscriber(modid = "boss_boss_1_png_boss_bos", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class NailongSkillRenderers {
    /**
     * Texture locations are built once at class load. SHIELD_TEX also skins the orb, and SIGIL_TEX
     * is the texture that both the quake and the roar renderers report.
     */
    private static final ResourceLocation SHIELD_TEX = tex("nailong_shield");
    private static final ResourceLocation CYCLONE_TEX = tex("nailong_cyclone");
    private static final ResourceLocation POISON_TEX = tex("nailong_poison");
    private static final ResourceLocation FLAME_TEX = tex("nailong_flame");
    private static final ResourceLocation SIGIL_TEX = tex("nailong_sigil");
    private static final ResourceLocation PILLAR_TEX = tex("nailong_pillar");
    private static final ResourceLocation PALM_TEX = tex("nailong_palm");

    /**
     * Builds namespace "boss_boss_1_png_boss_bos" with the path
     * textures/entity/nailong/<name>.png, so "nailong_palm" maps to
     * textures/entity/nailong/nailong_palm.png in the mod's assets.
     */
    private static ResourceLocation tex(String name) {
        return new ResourceLocation("boss_boss_1_png_boss_bos", "textures/entity/nailong/" + name + ".png");
    }

    private NailongSkillRenderers() {}

    /**
     * Runs on the client mod event bus. Each call pairs an entity type, resolved with get() when
     * the event fires, with a constructor reference that the game calls later with the renderer
     * provider context.
     */
    @SubscribeEvent
    public static void register(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(NailongSkillEntities.SHIELD.get(), ShieldRenderer::new);
        event.registerEntityRenderer(NailongSkillEntities.BREATH.get(), BreathRenderer::new);
        event.registerEntityRenderer(NailongSkillEntities.QUAKE.get(), QuakeRenderer::new);
        event.registerEntityRenderer(NailongSkillEntities.PALM.get(), PalmRenderer::new);
        event.registerEntityRenderer(NailongSkillEntities.ROAR.get(), RoarRenderer::new);
        event.registerEntityRenderer(NailongSkillEntities.ORB.get(), OrbRenderer::new);
        event.registerEntityRenderer(NailongSkillEntities.GOLDEN_DRAGON.get(), GoldenDragonRenderer::new);
    }

    // Untextured colour layers for rings, discs and halos; they differ only in blend and depth state.
    private static final class Layers extends RenderType {
        /**
         * Extending RenderType lets the static initialisers below reach its protected state
         * builder and shard constants. This private constructor passes no-op setup and clear
         * actions, and nothing in the file calls it. GLOW and ADD both use the colour-only vertex
         * format with quads and a buffer size of 32768, so only position and colour may be written
         * to them, which is exactly what colorQuad writes.
         */
        private Layers() {
            super("nailong_unused", DefaultVertexFormat.f_85815_, VertexFormat.Mode.QUADS, 256,
                    false, false, () -> {}, () -> {});
        }

        /** Translucent blended layer. */
        static final RenderType GLOW = m_173215_("nailong_glow", DefaultVertexFormat.f_85815_,
                VertexFormat.Mode.QUADS, 32768, false, true,
                CompositeState.m_110628_()
                        .m_173292_(f_173104_)
                        .m_110685_(f_110139_)
                        .m_110661_(f_110110_)
                        .m_110663_(f_110113_)
                        .m_110687_(f_110115_)
                        .m_110691_(false));

        /** Additive blended layer. */
        static final RenderType ADD = m_173215_("nailong_add", DefaultVertexFormat.f_85815_,
                VertexFormat.Mode.QUADS, 32768, false, true,
                CompositeState.m_110628_()
                        .m_173292_(f_173104_)
                        .m_110685_(f_110135_)
                        .m_110661_(f_110110_)
                        .m_110663_(f_110111_)
                        .m_110687_(f_110115_)
                        .m_110691_(false));
    }

    // ----------------------------------------------------------------- small helpers

    private static void quad(VertexConsumer vc, Matrix4f m, Matrix3f n,
            float x0, float y0, float z0, float u0, float v0,
            float x1, float y1, float z1, float u1, float v1,
            float x2, float y2, float z2, float u2, float v2,
            float x3, float y3, float z3, float u3, float v3,
            int r, int g, int b, int a) {
        // Emits the four corners in argument order, so the winding follows the caller's corner
        // order. Each vertex gets the shared colour, its own UV, the default overlay, one fixed
        // packed light value and the normal (0,1,0) transformed by n. Every quad gets that same
        // normal whichever way it faces.
        vc.m_252986_(m, x0, y0, z0).m_6122_(r, g, b, a).m_7421_(u0, v0).m_86008_(OverlayTexture.f_118083_).m_85969_(15728880).m_252939_(n, 0, 1, 0).m_5752_();
        vc.m_252986_(m, x1, y1, z1).m_6122_(r, g, b, a).m_7421_(u1, v1).m_86008_(OverlayTexture.f_118083_).m_85969_(15728880).m_252939_(n, 0, 1, 0).m_5752_();
        vc.m_252986_(m, x2, y2, z2).m_6122_(r, g, b, a).m_7421_(u2, v2).m_86008_(OverlayTexture.f_118083_).m_85969_(15728880).m_252939_(n, 0, 1, 0).m_5752_();
        vc.m_252986_(m, x3, y3, z3).m_6122_(r, g, b, a).m_7421_(u3, v3).m_86008_(OverlayTexture.f_118083_).m_85969_(15728880).m_252939_(n, 0, 1, 0).m_5752_();
    }

    /** Textureless coloured quad (POSITION_COLOR) used for rings, discs and halos. */
    private static void colorQuad(VertexConsumer vc, Matrix4f m,
            float x0, float y0, float z0, float x1, float y1, float z1,
            float x2, float y2, float z2, float x3, float y3, float z3,
            int r, int g, int b, int a) {
        // Writes only position and colour for each vertex, so the consumer must come from
        // Layers.GLOW or Layers.ADD. The corners are given in the local space of the caller's pose
        // matrix m.
        vc.m_252986_(m, x0, y0, z0).m_6122_(r, g, b, a).m_5752_();
        vc.m_252986_(m, x1, y1, z1).m_6122_(r, g, b, a).m_5752_();
        vc.m_252986_(m, x2, y2, z2).m_6122_(r, g, b, a).m_5752_();
        vc.m_252986_(m, x3, y3, z3).m_6122_(r, g, b, a).m_5752_();
    }

    /** Sphere of the given radius emitted as textured quads. */
    private static void sphere(PoseStack pose, VertexConsumer vc, float radius, int lat, int lon,
            int r, int g, int b, int a) {
        // Both matrices are read once, so the whole sphere uses the pose that was current at the
        // call. The mesh is lat bands of lon quads each; for example, 12 by 24 gives 288 quads.
        Matrix4f m = pose.m_85850_().m_252922_();
        Matrix3f n = pose.m_85850_().m_252943_();
        // Band fraction t runs from 0 to 1 and maps to the polar angle t·π. Its cosine is the
        // height (+1 at the top, -1 at the bottom) and its sine is the band's ring radius. With
        // lat 12 the first band spans 0 to 15 degrees, so y goes from 1 to about 0.966. In the top
        // and bottom bands one edge has radius 0, so two corners coincide and the quad collapses
        // to a triangle.
        for (int la = 0; la < lat; la++) {
            float t0 = (float) la / lat, t1 = (float) (la + 1) / lat;
            float y0 = Mth.m_14089_(t0 * (float) Math.PI);
            float y1 = Mth.m_14089_(t1 * (float) Math.PI);
            float r0 = Mth.m_14031_(t0 * (float) Math.PI);
            float r1 = Mth.m_14031_(t1 * (float) Math.PI);
            for (int lo = 0; lo < lon; lo++) {
                float u0 = (float) lo / lon, u1 = (float) (lo + 1) / lon;
                float a0 = u0 * (float) (Math.PI * 2), a1 = u1 * (float) (Math.PI * 2);
                float x00 = r0 * Mth.m_14089_(a0), z00 = r0 * Mth.m_14031_(a0);
                float x10 = r0 * Mth.m_14089_(a1), z10 = r0 * Mth.m_14031_(a1);
                float x01 = r1 * Mth.m_14089_(a0), z01 = r1 * Mth.m_14031_(a0);
                float x11 = r1 * Mth.m_14089_(a1), z11 = r1 * Mth.m_14031_(a1);
                // Corners go (top edge, a0), (top, a1), (bottom, a1), (bottom, a0). U is the
                // longitude fraction and V the band fraction, so the texture wraps once around and
                // once from top to bottom. Unit-sphere coordinates are scaled by radius only at
                // this point.
                quad(vc, m, n, x00 * radius, y0 * radius, z00 * radius, u0, t0,
                        x10 * radius, y0 * radius, z10 * radius, u1, t0,
                        x11 * radius, y1 * radius, z11 * radius, u1, t1,
                        x01 * radius, y1 * radius, z01 * radius, u0, t1, r, g, b, a);
            }
        }
    }

    /**
     * Flat ring on the local horizontal plane, spanning radii [inner..outer] at
     * height {@code y}.
     */
    private static void ring(PoseStack pose, VertexConsumer vc,
            double inner, double outer, float y, int r, int g, int b, int a, int segs) {
        // Each of the segs quads covers one angular step, running the outer edge first and then
        // the inner edge back, all at height y. With segs 72, one step is 5 degrees.
        Matrix4f m = pose.m_85850_().m_252922_();
        for (int i = 0; i < segs; i++) {
            double a0 = Math.PI * 2 * i / segs;
            double a1 = Math.PI * 2 * (i + 1) / segs;
            float x00 = (float) (Math.cos(a0) * outer), z00 = (float) (Math.sin(a0) * outer);
            float x10 = (float) (Math.cos(a1) * outer), z10 = (float) (Math.sin(a1) * outer);
            float x01 = (float) (Math.cos(a0) * inner), z01 = (float) (Math.sin(a0) * inner);
            float x11 = (float) (Math.cos(a1) * inner), z11 = (float) (Math.sin(a1) * inner);
            colorQuad(vc, m, x00, y, z00, x10, y, z10, x11, y, z11, x01, y, z01, r, g, b, a);
        }
    }

    /**
     * A vertical cross of two textured billboards at right angles. {@code uShift} scrolls
     * the texture horizontally.
     */
    private static void crossedBillboard(PoseStack pose, VertexConsumer vc,
            float halfW, float height, int r, int g, int b, int a, float uShift) {
        // n is captured before the loop, so both cards use the normal matrix from before their Y
        // turn. mm is re-read inside each push, so it does include the turn.
        Matrix3f n = pose.m_85850_().m_252943_();
        for (int i = 0; i < 2; i++) {
            // The push/pop pair around each card stops the 90-degree turn from piling into the
            // caller's pose. With i = 0 the card lies in the local XY plane; with i = 1 it is
            // turned a quarter around Y.
            pose.m_85836_();
            pose.m_252781_(Axis.f_252436_.m_252977_(i * 90.0F));
            Matrix4f mm = pose.m_85850_().m_252922_();
            // The card rises from y 0 to height, with V 1 at its base and 0 at its top. U runs
            // from uShift to 1 + uShift, so a growing uShift slides the image sideways across the
            // card's width of 2·halfW.
            quad(vc, mm, n,
                    -halfW, 0, 0, uShift, 1,
                    halfW, 0, 0, 1 + uShift, 1,
                    halfW, height, 0, 1 + uShift, 0,
                    -halfW, height, 0, uShift, 0, r, g, b, a);
            pose.m_85849_();
        }
    }

    // =========================================================================================
    // 龙甲护罩 / Dragon Scale Shield
    // =========================================================================================
    public static final class ShieldRenderer extends EntityRenderer<NailongShieldEntity> {
        public ShieldRenderer(EntityRendererProvider.Context ctx) { super(ctx); this.f_114477_ = 0.0F; }
        @Override public ResourceLocation m_5478_(NailongShieldEntity e) { return SHIELD_TEX; }

        @Override
        public void m_7392_(NailongShieldEntity e, float yaw, float partial, PoseStack pose,
                MultiBufferSource buffers, int light) {
            int left = e.ticksLeft();
            // With no ticks left, the method returns before pushing the pose, so neither the
            // spheres nor the base render run in that frame.
            if (left <= 0) return;
            float age = (float) e.f_19797_ + partial;
            // appear ramps up over the first 6 ticks of age, and fade ramps down over the last 12
            // ticks left; both scale alpha. For example, age 3 with 6 ticks left gives 0.5 × 0.5,
            // so alpha is (int)(185 × 0.25) = 46.
            float appear = Mth.m_14036_(age / 6.0F, 0, 1);
            float fade = Mth.m_14036_(left / 12.0F, 0, 1);
            // pulse swings within ±3.5 %, so the radius moves between about 7.14 and 7.66 around
            // the base 7.4.
            float pulse = 1.0F + 0.035F * Mth.m_14031_(age * 0.22F);
            float radius = 7.4F * pulse;
            int alpha = (int) (185 * appear * fade);
            pose.m_85836_();
            // Centres the sphere at 48 % of the entity's height above its feet, then turns it
            // about Y in step with age.
            pose.m_85837_(0, e.m_20206_() * 0.48, 0);
            pose.m_252781_(Axis.f_252436_.m_252961_(age * 0.04F));
            VertexConsumer vc = buffers.m_6299_(RenderType.m_234338_(SHIELD_TEX));
            sphere(pose, vc, radius, 12, 24, 255, 220, 80, alpha);
            // Adds a second shell 6 % larger, in a paler colour, at 35 % of the alpha. It writes
            // through the same consumer vc as the first.
            sphere(pose, vc, radius * 1.06F, 12, 24, 255, 245, 180, (int) (alpha * 0.35F));
            pose.m_85849_();
            // The base render runs after the pop, so it sees the caller's unmodified pose.
            super.m_7392_(e, yaw, partial, pose, buffers, light);
        }
    }

    // =========================================================================================
    // 毒雾 / 狂风 / 火焰三种吐息共用同一个实体
    // =========================================================================================
    public static final class BreathRenderer extends EntityRenderer<NailongBreathEntity> {
        public BreathRenderer(EntityRendererProvider.Context ctx) { super(ctx); this.f_114477_ = 0.0F; }

        @Override
        public ResourceLocation m_5478_(NailongBreathEntity e) {
            // kind 1 selects the poison texture, kind 2 the flame texture, and any other value the
            // cyclone texture. The draw switch further down uses the same mapping, so the two
            // switches must agree.
            switch (e.kind()) {
                case 1: return POISON_TEX;
                case 2: return FLAME_TEX;
                default: return CYCLONE_TEX;
            }
        }

        @Override
        public void m_7392_(NailongBreathEntity e, float yaw, float partial, PoseStack pose,
                MultiBufferSource buffers, int light) {
            float age = e.f_19797_ + partial;
            float appear = Mth.m_14036_(age / 6.0F, 0, 1);          // quick ignite
            float fade = Mth.m_14036_((100 - age) / 8.0F, 0, 1);    // gone by 100 ticks
            // length grows with appear and reaches 21 at age 6. For example, age 3 gives appear
            // 0.5, length 10.5 and a = (int)(230 × 0.5) = 115, while fade stays 1 until age 92.
            // half (5.225) is the base radius passed to every draw.
            float length = 21.0F * appear;
            float half = 5.225F;
            int a = (int) (230 * appear * fade);

            // dir is used only to orient the beam. The beam starts at the entity's render origin
            // and extends along local +Z. The pitch equals asin(dir.y) only when dir has length 1.
            Vec3 dir = e.direction();
            pose.m_85836_();
            // Turns the beam's local +Z onto dir. atan2(x, z) gives yaw 0 for (0,0,1) and 90 for
            // (1,0,0). The clamp keeps asin from returning NaN when dir.y drifts slightly past ±1.
            float aimYaw = (float) Math.toDegrees(Math.atan2(dir.f_82479_, dir.f_82481_));
            float aimPitch = (float) Math.toDegrees(-Math.asin(Mth.m_14008_(dir.f_82480_, -1, 1)));
            // Yaw is applied before pitch, so the pitch turns about the already-yawed X axis.
            // Swapping the two calls would tilt the beam away from dir for any aim that is not
            // level. For example, dir (0,0,-1) gives yaw 180 and pitch 0.
            pose.m_252781_(Axis.f_252436_.m_252977_(aimYaw));    // yaw about Y
            pose.m_252781_(Axis.f_252529_.m_252977_(aimPitch));  // pitch about local X

            switch (e.kind()) {
                case 1: drawPoisonMist(pose, buffers, age, length, half, a); break;
                case 2: drawFlame(pose, buffers, age, length, half, a); break;
                default: drawCyclone(pose, buffers, age, length, half, a); break;
            }
            // The pop comes before the base render, so the base render is unaffected by the aim
            // rotation.
            pose.m_85849_();
            super.m_7392_(e, yaw, partial, pose, buffers, light);
        }

        /** 狂风漩涡: a helically twisting outer gale tube, a counter-rotating inner vortex and
         *  rings travelling along the funnel. */
        private static void drawCyclone(PoseStack pose, MultiBufferSource buffers, float age, float L, float half, int a) {
            // r = 0.5 halves the funnel radius for this kind. At the widest point (funnel 1.5) the
            // outer tube therefore reaches about 5.225 × 0.5 × 1.5 ≈ 3.9 before noise.
            float r = 0.50F;
            VertexConsumer vc = buffers.m_6299_(RenderType.m_234338_(CYCLONE_TEX));
            // Outer gale and inner vortex spin in opposite directions with opposite helix twist.
            float spin = age * 0.30F;
            // The outer gale uses the funnel shape jittered by ±8 %, with 14 slices by 20 segments
            // around, which is 280 quads. t steps in fourteenths, so (int)(t × 14) gives each
            // slice edge its own noise index. uOff and vOff scroll backwards with age while spin
            // turns the geometry itself.
            tube(pose, vc, L, 14, 20, t -> funnel(t) * half * r * (0.92F + 0.16F * noise((int) (t * 14), age * 1.2F)),
                    2F, 2.4F, -age * 0.35F, -age * 0.16F, 0.9F, spin, 70, 225, 235, (int) (a * 0.80F));
            // The inner vortex uses the same slices at a fixed 0.52 of the funnel radius with no
            // noise. Its helix is opposite (-1.3), its spin is -0.8 times the outer one, and its
            // colour is paler.
            tube(pose, vc, L, 14, 20, t -> funnel(t) * half * r * 0.52F,
                    1.4F, 2.0F, age * 0.5F, -age * 0.12F, -1.3F, -spin * 0.8F, 205, 255, 252, (int) (a * 0.85F));
            // Rings travelling forward along the funnel, brightest mid-way.
            VertexConsumer glow = buffers.m_6299_(Layers.GLOW);
            // Three rings run a third of a cycle apart. t advances 0.022 per tick and frac wraps
            // it, so each ring crosses the beam in about 45 ticks. The alpha factor 1.2 - 2|t -
            // 0.5| is clamped to 1 between t 0.4 and 0.6 and falls to 0.2 at either end; for
            // example, t 0.1 gives 0.4.
            for (int k = 0; k < 3; k++) {
                float t = frac(age * 0.022F + k / 3.0F);
                // rr is 1.35 times the funnel radius at t, and the ring spans 0.55·rr to rr at z =
                // t × L.
                float rr = funnel(t) * half * r * 1.35F;
                int ra = (int) (a * 0.55F * Mth.m_14036_(1.2F - Math.abs(t - 0.5F) * 2.0F, 0, 1));
                ringXY(pose, glow, t * L, rr * 0.55F, rr, 150, 255, 250, ra, 32);
            }
        }

        /** 毒雾渗透: a faint purple mist tube with translucent blobs drifting along it. */
        private static void drawPoisonMist(PoseStack pose, MultiBufferSource buffers, float age, float L, float half, int a) {
            // The mist tube keeps a near-constant radius of half × 0.95 to 1.07, with no helix, a
            // slow spin, V scrolling backwards, and 30 % of the alpha. The blobs after it share
            // this consumer and texture.
            VertexConsumer vc = buffers.m_6299_(RenderType.m_234338_(POISON_TEX));
            // Faint outer mist tube.
            tube(pose, vc, L, 10, 14, t -> half * (0.95F + 0.12F * noise((int) (t * 10) + 5, age * 0.5F)),
                    2.2F, 2.2F, 0, -age * 0.10F, 0, age * 0.05F, 150, 70, 220, (int) (a * 0.30F));
            // Translucent blobs drifting forward.
            int blobs = 12;
            // Twelve blobs sit evenly along the beam. t moves 0.016 per tick, so each blob crosses
            // the beam in 62.5 ticks and frac brings it back to the start. Each blob costs 8×14 +
            // 6×10 = 172 quads, which is 2064 for all twelve.
            for (int j = 0; j < blobs; j++) {
                float t = frac(age * 0.016F + j / (float) blobs);  // position along the beam, wraps around.
                // The base size is half × 0.42 to 0.76 from noise, multiplied by sin(πt) scaling
                // from 0.75 at the ends up to 1.25 mid-beam. For example, noise 0.5 at t 0.5 gives
                // 5.225 × 0.59 × 1.25 ≈ 3.85.
                float rr = half * (0.42F + 0.34F * noise(j, age * 0.05F)) * (0.75F + 0.5F * Mth.m_14031_((float) Math.PI * t));
                pose.m_85836_();
                // Sideways jitter stays within ±0.225 × half in local X and Y and comes from
                // separate noise streams (indices j+31 and j+77). Z places the blob t × L along
                // the beam.
                pose.m_252880_((noise(j + 31, age * 0.04F) - 0.5F) * half * 0.45F,
                        (noise(j + 77, age * 0.04F) - 0.5F) * half * 0.45F, t * L);
                // Adding j × 1.7 to the angle gives each blob a different rotation at the same
                // age.
                pose.m_252781_(Axis.f_252403_.m_252961_(age * 0.06F + j * 1.7F));
                sphere(pose, vc, rr, 8, 14, 160, 66, 235, (int) (a * 0.5F));
                sphere(pose, vc, rr * 0.55F, 6, 10, 205, 130, 255, (int) (a * 0.55F)); // bright core per blob.
                pose.m_85849_();
            }
        }

        /** Flame breath: three nested tapering tubes, from a dark-red sheath to a pale core,
         *  all sharing one texture. */
        private static void drawFlame(PoseStack pose, MultiBufferSource buffers, float age, float L, float half, int a) {
            // The three layers share one consumer and texture, and each narrows toward the far
            // end. From t 0 to 1 the radius factors go 1.05→0.55, 0.72→0.40 and 0.34→0.22 before
            // noise. A negative vRepeat with a vOff that grows with age scrolls the texture along
            // the beam, faster for the inner layers (0.25, 0.35 and 0.45 per tick). The noise
            // indices are offset by 0, 7 and 13 and sampled at different rates, so the layers vary
            // independently.
            VertexConsumer vc = buffers.m_6299_(RenderType.m_234338_(FLAME_TEX));
            // Outer dark-red sheath.
            tube(pose, vc, L, 12, 24, t -> half * (1.05F - 0.5F * t) * (0.82F + 0.3F * noise((int) (t * 12), age * 1.7F)),
                    2.6F, -2.2F, 0, 2.2F + age * 0.25F, 0.15F, age * 0.03F, 240, 48, 26, (int) (a * 0.62F));
            // Middle orange sheath.
            tube(pose, vc, L, 12, 24, t -> half * (0.72F - 0.32F * t) * (0.85F + 0.25F * noise((int) (t * 12) + 7, age * 2.1F)),
                    2.0F, -1.8F, 0, 1.8F + age * 0.35F, -0.2F, -age * 0.04F, 255, 110, 32, (int) (a * 0.80F));
            // Pale core.
            tube(pose, vc, L, 12, 16, t -> half * (0.34F - 0.12F * t) * (0.9F + 0.2F * noise((int) (t * 12) + 13, age * 2.6F)),
                    1.6F, -1.6F, 0, 1.6F + age * 0.45F, 0, age * 0.05F, 255, 232, 160, (int) (a * 0.95F));
        }

        /** Radius multiplier along the beam: narrower at both ends, widest near the middle. */
        private static float funnel(float t) {
            // t 0 gives 0.45 + 1.05 × sin(0.12π) ≈ 0.84. The peak of 1.5 falls near t 0.44, where
            // the sine's argument reaches π/2. t 1 gives about 0.52, so the far end is narrower
            // than the start.
            return 0.45F + 1.05F * Mth.m_14031_((float) Math.PI * (0.12F + 0.86F * t));
        }

        /**
         * Takes the fractional part via floor, so the result stays in [0,1) for negative input
         * too; for example, -0.3 gives 0.7.
         */
        private static float frac(float v) { return v - Mth.m_14143_(v); }

        /** Cheap deterministic 1‑D noise in [0,1) for thickness variation. */
        private static float noise(int i, float t) {
            // The same i and t always give the same value, and i selects a separate stream. The
            // sine is multiplied by 43758.5453 before the fraction is taken, so even a small
            // change in t moves the result far across [0,1).
            double v = Math.sin(i * 12.9898 + t * 0.61) * 43758.5453;
            return (float) (v - Math.floor(v));
        }

        /**
         * Emit an open tube along local +Z with a per-slice radius. UVs: U = around
         * (scaled by {@code uRepeat}, offset by {@code uOff}, twisted by {@code helix}),
         * V = along (scaled by {@code vRepeat}, offset by {@code vOff}).
         */
        private static void tube(PoseStack pose, VertexConsumer vc, float length, int zSegs, int aSegs,
                Function<Float, Float> radius, float uRepeat, float vRepeat,
                float uOff, float vOff, float helix, float spin, int r, int g, int b, int a) {
            Matrix4f m = pose.m_85850_().m_252922_();
            Matrix3f n = pose.m_85850_().m_252943_();
            // The outer loop goes around (aSegs) and the inner loop along the tube (zSegs), giving
            // aSegs × zSegs quads with no end caps. The radius function is applied at both slice
            // edges of every quad, so it runs 2 × aSegs × zSegs times per call and must have no
            // side effects. spin shifts the vertex angles, which rotates the geometry, whereas
            // uOff only shifts the texture.
            for (int i = 0; i < aSegs; i++) {
                float a0 = spin + (float) (Math.PI * 2) * i / aSegs;
                float a1 = spin + (float) (Math.PI * 2) * (i + 1) / aSegs;
                float c0 = Mth.m_14089_(a0), s0 = Mth.m_14031_(a0);
                float c1 = Mth.m_14089_(a1), s1 = Mth.m_14031_(a1);
                // U depends only on the segment index, so uRepeat 2 wraps the texture twice around
                // the tube. helix adds a U shift that grows from 0 at the start to helix at the
                // far end, which twists the pattern along the length.
                float u0 = (float) i / aSegs * uRepeat, u1 = (float) (i + 1) / aSegs * uRepeat;
                for (int j = 0; j < zSegs; j++) {
                    float t0 = (float) j / zSegs, t1 = (float) (j + 1) / zSegs;
                    float r0 = radius.apply(t0), r1 = radius.apply(t1);
                    float z0 = t0 * length, z1 = t1 * length;
                    float v0 = t0 * vRepeat + vOff, v1 = t1 * vRepeat + vOff;
                    // per-slice helical U rotation gives the barrel twist.
                    quad(vc, m, n,
                            c0 * r0, s0 * r0, z0, u0 + helix * t0 + uOff, v0,
                            c1 * r0, s1 * r0, z0, u1 + helix * t0 + uOff, v0,
                            c1 * r1, s1 * r1, z1, u1 + helix * t1 + uOff, v1,
                            c0 * r1, s0 * r1, z1, u0 + helix * t1 + uOff, v1, r, g, b, a);
                }
            }
        }

        /** Thin XY-plane ring at local {@code z}. */
        private static void ringXY(PoseStack pose, VertexConsumer vc, float z,
                float inner, float outer, int r, int g, int b, int a, int segs) {
            // The clamp keeps the inner edge at least 0.05 from the axis. The ring lies in the
            // plane at right angles to the beam, at depth z.
            if (inner < 0.05F) inner = 0.05F;
            Matrix4f m = pose.m_85850_().m_252922_();
            for (int i = 0; i < segs; i++) {
                double a0 = Math.PI * 2 * i / segs, a1 = Math.PI * 2 * (i + 1) / segs;
                float x00 = (float) (Math.cos(a0) * outer), y00 = (float) (Math.sin(a0) * outer);
                float x10 = (float) (Math.cos(a1) * outer), y10 = (float) (Math.sin(a1) * outer);
                float x01 = (float) (Math.cos(a0) * inner), y01 = (float) (Math.sin(a0) * inner);
                float x11 = (float) (Math.cos(a1) * inner), y11 = (float) (Math.sin(a1) * inner);
                colorQuad(vc, m, x00, y00, z, x10, y10, z, x11, y11, z, x01, y01, z, r, g, b, a);
            }
        }
    }

    // =========================================================================================
    // 龙族镇压 / Dragon Clan Quake
    // =========================================================================================
    public static final class QuakeRenderer extends EntityRenderer<NailongQuakeEntity> {
        public QuakeRenderer(EntityRendererProvider.Context ctx) { super(ctx); this.f_114477_ = 0.0F; }
        @Override public ResourceLocation m_5478_(NailongQuakeEntity e) { return SIGIL_TEX; }

        @Override
        public void m_7392_(NailongQuakeEntity e, float yaw, float partial, PoseStack pose,
                MultiBufferSource buffers, int light) {
            float age = (float) e.f_19797_ + partial;
            // Two expanding golden rings riding the current growing radius.
            if (age < 26.0F) {
                // Both rings follow NailongQuakeEntity.ringRadius(age). fade stays 1 until age 18
                // and reaches 0 at 24, two ticks before this block stops drawing. The bright rim
                // spans r0-0.55 to r0+0.35 at y 0.12. A fainter band from r0-1.4 to r0-0.55 sits
                // slightly lower at y 0.08, so the two never share a plane.
                double r0 = NailongQuakeEntity.ringRadius(age);
                float fade = Mth.m_14036_((24.0F - age) / 6.0F, 0, 1);
                VertexConsumer glow = buffers.m_6299_(Layers.GLOW);
                pose.m_85836_();
                ring(pose, glow, r0 - 0.55, r0 + 0.35, 0.12F, 255, 220, 70, (int) (230 * fade), 72);
                ring(pose, glow, r0 - 1.4, r0 - 0.55, 0.08F, 255, 180, 40, (int) (90 * fade), 72);
                pose.m_85849_();
            }
            // Rotating sigil on the ground.
            if (age < 40.0F) {
                // The sigil fades in over the first 4 ticks and out between ages 32 and 40; for
                // example, both age 2 and age 36 give 0.5. size is a half-extent, so the sigil
                // covers 40 by 40 at y 0.04 and turns slowly about Y.
                float fade = Mth.m_14036_((40.0F - age) / 8.0F, 0, 1)
                        * Mth.m_14036_(age / 4.0F, 0, 1);
                float size = 20.0F;
                VertexConsumer vc = buffers.m_6299_(RenderType.m_234338_(SIGIL_TEX));
                pose.m_85836_();
                pose.m_252781_(Axis.f_252436_.m_252961_(age * 0.015F));
                Matrix4f m = pose.m_85850_().m_252922_();
                Matrix3f n = pose.m_85850_().m_252943_();
                int a = (int) (210 * fade);
                quad(vc, m, n, -size, 0.04F, -size, 0, 0, size, 0.04F, -size, 1, 0,
                        size, 0.04F, size, 1, 1, -size, 0.04F, size, 0, 1, 255, 220, 80, a);
                pose.m_85849_();
            }
            // Rising golden pillar crosses at the strike points.
            if (age >= 4.0F && age < 32.0F) {
                // Pillars start at age 4, and local counts from there. height grows to 15 over 6
                // ticks, and fade drops between local 22 and 28; for example, age 7 gives height
                // 7.5 at full alpha.
                float local = age - 4.0F;
                float grow = Mth.m_14036_(local / 6.0F, 0, 1);
                float fade = Mth.m_14036_((28.0F - local) / 6.0F, 0, 1);
                float height = 15.0F * grow;
                VertexConsumer vc = buffers.m_6299_(RenderType.m_234338_(PILLAR_TEX));
                // Pillar positions are absolute while the pose starts at the entity, so each
                // pillar is translated by its offset from origin. uShift = local × 0.12 slides the
                // pillar texture sideways over time.
                Vec3 origin = e.m_20182_();
                for (Vec3 p : e.pillars()) {
                    pose.m_85836_();
                    pose.m_85837_(p.f_82479_ - origin.f_82479_, p.f_82480_ - origin.f_82480_, p.f_82481_ - origin.f_82481_);
                    crossedBillboard(pose, vc, 1.15F, height, 255, 230, 90, (int) (230 * fade), local * 0.12F);
                    pose.m_85849_();
                }
            }
            super.m_7392_(e, yaw, partial, pose, buffers, light);
        }
    }

    // =========================================================================================
    // 恐怖铁掌 / Palm of Terror
    // =========================================================================================
    public static final class PalmRenderer extends EntityRenderer<NailongPalmEntity> {
        public PalmRenderer(EntityRendererProvider.Context ctx) { super(ctx); this.f_114477_ = 0.0F; }
        @Override public ResourceLocation m_5478_(NailongPalmEntity e) { return PALM_TEX; }

        @Override
        public void m_7392_(NailongPalmEntity e, float yaw, float partial, PoseStack pose,
                MultiBufferSource buffers, int light) {
            int phase = e.phase();
            float age = (float) e.f_19797_ + partial;
            VertexConsumer glow = buffers.m_6299_(Layers.GLOW);

            // Pulsing aiming ring, larger in phase 3.
            if (phase >= 1 && phase <= 3) {
                // Phases 1 to 3 show the aiming ring 4.5 above the entity. Phase 3 enlarges it
                // from 4.6 to 6.4 and raises the alpha from 110 to 160. pulse (±8 %) scales both
                // edges, and the band spans r·pulse - 0.35 to r·pulse + 0.25.
                float r = phase == 3 ? 6.4F : 4.6F;
                float pulse = 1.0F + 0.08F * Mth.m_14031_(age * 0.3F);
                int a = phase == 3 ? 160 : 110;
                pose.m_85836_();
                pose.m_85837_(0, 4.5, 0);
                ring(pose, glow, r * pulse - 0.35, r * pulse + 0.25, 0, 255, 215, 60, a, 48);
                pose.m_85849_();
            }
            // Giant hand.
            if (phase == 4) {
                // Phase 4 draws the hand at full scale and full alpha. Phases outside 1 to 5 draw
                // nothing but the base render.
                drawGiantPalm(pose, buffers, e, 1.0F, 1.0F);
            }
            // Slam: shockwave rings + fading hand.
            if (phase == 5) {
                // life counts up from 0 as ticksLeft() falls. ticksLeft 1 with partial 0 gives 0,
                // ticksLeft -19 gives 0.5, and the clamp holds it at 1 from ticksLeft -39 on. Over
                // that range the hand shrinks to 85 % and its alpha goes to 0.
                float life = Mth.m_14036_((-e.ticksLeft() + 1 + partial) / 40.0F, 0, 1);
                float fade = 1.0F - life;
                drawGiantPalm(pose, buffers, e, 1.0F - 0.15F * life, fade);
                // glow is fetched again after drawGiantPalm has requested the palm's own buffer,
                // so the rings go to a consumer obtained after that request.
                glow = buffers.m_6299_(Layers.GLOW);
                // The shockwave grows from radius 6 to 40. For example, life 0.5 gives r 23: the
                // outer band spans 21.8 to 23.6 at alpha 90, and the band at 0.62·r spans 13.46 to
                // 14.66 at alpha 49.
                double r = 6.0 + life * 34.0;
                int a = (int) (180 * fade);
                pose.m_85836_();
                ring(pose, glow, r - 1.2, r + 0.6, 0.25F, 255, 230, 90, a, 64);
                ring(pose, glow, r * 0.62 - 0.8, r * 0.62 + 0.4, 0.18F, 255, 200, 60, (int) (a * 0.55F), 48);
                pose.m_85849_();
            }
            super.m_7392_(e, yaw, partial, pose, buffers, light);
        }

        private static void drawGiantPalm(PoseStack pose, MultiBufferSource buffers, NailongPalmEntity e,
                float scale, float alpha) {
            // Lifts the card 0.6 above the entity, turns it by -palmYaw() degrees about Y, lays it
            // flat with 90 degrees about X, then scales it uniformly. The order matters: the X
            // turn and the scale act in the yawed frame. The card measures 48 by 62, V is 1 along
            // its -hh edge, and alpha multiplies 240.
            VertexConsumer vc = buffers.m_6299_(RenderType.m_234338_(PALM_TEX));
            pose.m_85836_();
            pose.m_85837_(0, 0.6, 0);
            pose.m_252781_(Axis.f_252436_.m_252977_(-e.palmYaw()));
            pose.m_252781_(Axis.f_252529_.m_252977_(90.0F)); // lay the card flat
            pose.m_85841_(scale, scale, scale);
            float hw = 24.0F, hh = 31.0F;
            Matrix4f m = pose.m_85850_().m_252922_();
            Matrix3f n = pose.m_85850_().m_252943_();
            int a = (int) (240 * alpha);
            quad(vc, m, n, -hw, -hh, 0, 0, 1, hw, -hh, 0, 1, 1, hw, hh, 0, 1, 0, -hw, hh, 0, 0, 0, 255, 220, 70, a);
            pose.m_85849_();
        }
    }

    // =========================================================================================
    // 龙哮 / Dragon Roar — expanding shockwave rings facing out of the active mouth
    // =========================================================================================
    public static final class RoarRenderer extends EntityRenderer<NailongRoarEntity> {
        public RoarRenderer(EntityRendererProvider.Context ctx) { super(ctx); this.f_114477_ = 0.0F; }
        @Override public ResourceLocation m_5478_(NailongRoarEntity e) { return SIGIL_TEX; }

        @Override
        public void m_7392_(NailongRoarEntity e, float yaw, float partial, PoseStack pose,
                MultiBufferSource buffers, int light) {
            int line = e.activeRing();
            // activeRing() below 0, or an owner that is not a NailongBeast, skips all geometry but
            // still runs the base render. Otherwise the ring index picks both the mouth and the
            // colour.
            if (line < 0 || !(e.owner() instanceof NailongBeast beast)) {
                super.m_7392_(e, yaw, partial, pose, buffers, light);
                return;
            }
            NailongSkills.Mouth mouth = NailongRoarEntity.mouthOf(line);
            // The origin and direction come from the beast's mouth for this ring. The translation
            // below is that origin minus the entity's position, because the pose starts at the
            // entity.
            Vec3 origin = NailongSkills.mouth(beast, mouth);
            Vec3 dir = NailongRoarEntity.direction(beast, mouth);
            float age = e.ringAge() + partial;
            float life = 40.0F;
            float t = Mth.m_14036_(age / life, 0, 1);
            // fade rises over the first 15 % of the 40-tick life (6 ticks), holds at 1 until t
            // 0.72, and falls to 0 at t 1. For example, age 34 gives t 0.85 and fade 0.15 / 0.28 ≈
            // 0.54. Over the same life, radius grows linearly from 0.8 to 22.8.
            float fade = t < 0.15F ? t / 0.15F : t > 0.72F ? Mth.m_14036_((1 - t) / 0.28F, 0, 1) : 1.0F;
            float radius = (float) (0.8 + 22.0 * t);
            int r; int g; int b;
            // Ring 1 is red, ring 2 is yellow, and any other index is purple.
            switch (line) {
                case 1: r = 255; g = 36; b = 18; break;
                case 2: r = 255; g = 230; b = 40; break;
                default: r = 180; g = 70; b = 255; break;
            }
            // Every ring and the flash go through the additive layer, so overlapping bands add
            // their light instead of covering each other.
            VertexConsumer add = buffers.m_6299_(Layers.ADD);
            pose.m_85836_();
            pose.m_85837_(origin.f_82479_ - e.m_20185_(), origin.f_82480_ - e.m_20186_(), origin.f_82481_ - e.m_20189_());
            // Same aiming math as the breath. dir (0,0,1) gives yaw 0, (1,0,0) gives yaw 90, and
            // straight up gives pitch -90.
            float aimYaw = (float) Math.toDegrees(Math.atan2(dir.f_82479_, dir.f_82481_));
            float aimPitch = (float) Math.toDegrees(-Math.asin(Mth.m_14008_(dir.f_82480_, -1, 1)));
            pose.m_252781_(Axis.f_252436_.m_252977_(aimYaw));
            pose.m_252781_(Axis.f_252529_.m_252977_(aimPitch));
            int a = (int) (255 * fade);
            // White leading ring.
            ringFacing(pose, add, radius - 0.25F, radius + 1.55F, 255, 255, 255, (int) (a * 0.85F), 64);
            // Three coloured rings of growing width and fading alpha trail behind it.
            ringFacing(pose, add, radius - 0.85F, radius + 2.40F, r, g, b, (int) (a * 0.95F), 64);
            // The trailing coloured rings widen on both sides, from 3.25 to 5.2 to 7.4 units
            // across. Their alpha factor roughly halves at each step (0.95, 0.55, 0.28), and the
            // widest uses 48 segments instead of 64.
            ringFacing(pose, add, radius - 1.80F, radius + 3.40F, r, g, b, (int) (a * 0.55F), 64);
            ringFacing(pose, add, radius - 2.80F, radius + 4.60F, r, g, b, (int) (a * 0.28F), 48);
            // During the first 8 ticks a flash disc grows from radius 0.15 by 0.55 per tick while
            // its alpha falls from 220 toward 0. For example, age 4 gives radius 2.35 and alpha
            // 110.
            if (age < 8) {
                float flash = 1.0F - age / 8.0F;
                discFacing(pose, add, 0.15F + age * 0.55F, r, g, b, (int) (220 * flash), 24);
            }
            pose.m_85849_();
            super.m_7392_(e, yaw, partial, pose, buffers, light);
        }

        private static void ringFacing(PoseStack pose, VertexConsumer vc,
                float inner, float outer, int r, int g, int b, int a, int segs) {
            // The ring lies in the local XY plane at z 0, so it faces along the aimed direction.
            // At age 0 the radius is 0.8, so the coloured rings' inner edges (-0.05, -1.0 and
            // -2.0) are all raised to 0.05 by this clamp.
            if (inner < 0.05F) inner = 0.05F;
            Matrix4f m = pose.m_85850_().m_252922_();
            for (int i = 0; i < segs; i++) {
                double a0 = Math.PI * 2 * i / segs, a1 = Math.PI * 2 * (i + 1) / segs;
                float x00 = (float) (Math.cos(a0) * outer), y00 = (float) (Math.sin(a0) * outer);
                float x10 = (float) (Math.cos(a1) * outer), y10 = (float) (Math.sin(a1) * outer);
                float x01 = (float) (Math.cos(a0) * inner), y01 = (float) (Math.sin(a0) * inner);
                float x11 = (float) (Math.cos(a1) * inner), y11 = (float) (Math.sin(a1) * inner);
                colorQuad(vc, m, x00, y00, 0, x10, y10, 0, x11, y11, 0, x01, y01, 0, r, g, b, a);
            }
        }

        private static void discFacing(PoseStack pose, VertexConsumer vc,
                float radius, int r, int g, int b, int a, int segs) {
            // Emits the disc as segs wedges. Each quad's fourth vertex repeats the centre, so it
            // draws as a triangle from the centre to two rim points.
            Matrix4f m = pose.m_85850_().m_252922_();
            for (int i = 0; i < segs; i++) {
                double a0 = Math.PI * 2 * i / segs, a1 = Math.PI * 2 * (i + 1) / segs;
                float x0 = (float) (Math.cos(a0) * radius), y0 = (float) (Math.sin(a0) * radius);
                float x1 = (float) (Math.cos(a1) * radius), y1 = (float) (Math.sin(a1) * radius);
                colorQuad(vc, m, 0, 0, 0, x0, y0, 0, x1, y1, 0, 0, 0, 0, r, g, b, a);
            }
        }
    }

    // =========================================================================================
    // 轰炸投射体 / Nailong's Orbs — a pulsing golden sphere with tilted halos.
    // =========================================================================================
    public static final class OrbRenderer extends EntityRenderer<NailongOrbEntity> {
        public OrbRenderer(EntityRendererProvider.Context ctx) { super(ctx); this.f_114477_ = 0.0F; }
        @Override public ResourceLocation m_5478_(NailongOrbEntity e) { return SHIELD_TEX; }

        @Override
        public void m_7392_(NailongOrbEntity e, float yaw, float partial, PoseStack pose,
                MultiBufferSource buffers, int light) {
            float age = (float) e.f_19797_ + partial;
            // appear ramps up over 4 ticks. pulse (±12 %) moves the radius between about 0.748 and
            // 0.952. The inner core sphere is 0.55 of that radius at 90 % of the alpha.
            float appear = Mth.m_14036_(age / 4.0F, 0, 1);
            float pulse = 1.0F + 0.12F * Mth.m_14031_(age * 0.45F);
            float radius = 0.85F * pulse;
            int a = (int) (230 * appear);
            pose.m_85836_();
            pose.m_85837_(0, 0.35, 0);
            pose.m_252781_(Axis.f_252436_.m_252961_(age * 0.18F));
            VertexConsumer vc = buffers.m_6299_(RenderType.m_234338_(SHIELD_TEX));
            sphere(pose, vc, radius, 10, 16, 255, 220, 60, a);
            sphere(pose, vc, radius * 0.55F, 8, 12, 255, 250, 180, (int) (a * 0.9F));
            // three cross-tilted halos
            VertexConsumer glow = buffers.m_6299_(Layers.GLOW);
            // The spinning pose is popped and a fresh one pushed with the same 0.35 lift, so the
            // halos do not inherit the spheres' spin. The glow consumer was fetched before the
            // pop, and fetching it does not depend on the pose.
            pose.m_85849_();
            pose.m_85836_();
            pose.m_85837_(0, 0.35, 0);
            for (int i = 0; i < 3; i++) {
                pose.m_85836_();
                // Halo i is yawed by i × 60 + age × 8 degrees and tilted i × 40 degrees about X,
                // giving tilts of 0, 40 and 80 degrees. Each halo is a square of side 3.1 × radius
                // at 35 % of the alpha, about 2.63 across at radius 0.85.
                pose.m_252781_(Axis.f_252436_.m_252977_(i * 60.0F + age * 8.0F));
                pose.m_252781_(Axis.f_252529_.m_252977_(i * 40.0F));
                Matrix4f m = pose.m_85850_().m_252922_();
                float s = radius * 1.55F;
                colorQuad(glow, m, -s, -s, 0, s, -s, 0, s, s, 0, -s, s, 0, 255, 230, 80, (int) (a * 0.35F));
                pose.m_85849_();
            }
            pose.m_85849_();
            super.m_7392_(e, yaw, partial, pose, buffers, light);
        }
    }

}
