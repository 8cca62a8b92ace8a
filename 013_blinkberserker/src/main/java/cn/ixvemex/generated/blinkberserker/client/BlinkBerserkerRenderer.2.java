package cn.ixvemex.generated.blinkberserker.client;

import cn.ixvemex.generated.blinkberserker.entity.BlinkBerserker;
import cn.ixvemex.generated.blinkberserker.entity.LightWaveColors;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.math.Axis;

import java.util.ArrayDeque;
import java.util.Iterator;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;
import org.joml.Matrix4f;

public class BlinkBerserkerRenderer
        extends MobRenderer<BlinkBerserker, BlinkBerserkerRenderer.BerserkerModel> {

    private static void energyQuad(VertexConsumer consumer, Matrix4f m, Vec3 cam, float x0, float y0, float z0,
                                    float x1, float y1, float z1, float width, float alpha, boolean core) {
        Vec3 dir = new Vec3(x1 - x0, y1 - y0, z1 - z0);
        double len = dir.m_82553_();
        // Degenerate segments, and strips with alpha at or below 0.02, emit nothing.
        if (len < 1.0E-4 || alpha <= 0.02f) return;
        dir = dir.m_82490_(1.0 / len);
        Vec3 mid = new Vec3((x0 + x1) * 0.5, (y0 + y1) * 0.5, (z0 + z1) * 0.5);
        Vec3 toCam = cam.m_82546_(mid);
        // Without this check, a camera exactly at the midpoint would produce a zero side vector
        // when normalized.
        if (toCam.m_82556_() < 1.0E-6) return;
        toCam = toCam.m_82541_();
        // The side vector is perpendicular to both the segment and the view direction, so the
        // strip always shows its face to the camera.
        Vec3 side = dir.m_82537_(toCam).m_82541_().m_82490_(width * 0.5);
        float r = core ? 1.00f : 0.72f, g = core ? 0.34f : 0.03f, b = core ? 0.30f : 0.08f;
        float a = Mth.m_14036_(alpha, 0.0f, 1.0f);
        consumer.m_252986_(m, x0 + (float) side.f_82479_, y0 + (float) side.f_82480_, z0 + (float) side.f_82481_)
                .m_85950_(r, g, b, a).m_5752_();
        consumer.m_252986_(m, x0 - (float) side.f_82479_, y0 - (float) side.f_82480_, z0 - (float) side.f_82481_)
                .m_85950_(r, g, b, a).m_5752_();
        consumer.m_252986_(m, x1 - (float) side.f_82479_, y1 - (float) side.f_82480_, z1 - (float) side.f_82481_)
                .m_85950_(r, g, b, a).m_5752_();
        consumer.m_252986_(m, x1 + (float) side.f_82479_, y1 + (float) side.f_82480_, z1 + (float) side.f_82481_)
                .m_85950_(r, g, b, a).m_5752_();
    }

    private void renderTauntClones(BlinkBerserker entity, float partialTicks, float ageInTicks,
                                     PoseStack poseStack, MultiBufferSource bufferSource) {
        float prog = entity.phaseProgress(ageInTicks);
        float elapsed = prog * BlinkBerserker.Phase.CLAP.duration;
        float rise = smooth(Mth.m_14036_(elapsed / 10.0f, 0, 1));
        // Sink fades the clones out over the last 10 ticks of the CLAP phase, and rise fades them
        // in over the first 10. Their product is 1 only in between.
        float sink = 1 - smooth(Mth.m_14036_((elapsed - BlinkBerserker.Phase.CLAP.duration + 10.0f) / 10.0f, 0, 1));
        float pop = rise * sink;
        if (pop <= 0.01f) return;
        float bodyYaw = Mth.m_14189_(partialTicks, entity.f_20884_, entity.f_20883_);

        BerserkerModel model = (BerserkerModel) m_7200_();
        VertexConsumer consumer = bufferSource.m_6299_(RenderType.m_110466_());
        for (int i = 0; i < 3; i++) {
            // Three clones are spaced 120 degrees apart on a 1.35-block circle that turns at 0.55
            // rad per tick.
            float ang = ageInTicks * 0.55f + i * (float) Math.PI * 2f / 3f;
            float bob = 0.06f * Mth.m_14031_(ageInTicks * 0.45f + i * 2.1f);
            poseStack.m_85836_();
            poseStack.m_85837_(Mth.m_14089_(ang) * 1.35f, (double) ((pop - 1.0f) * 1.8f) + bob * pop,
                    Mth.m_14031_(ang) * 1.35f);
            poseStack.m_252781_(Axis.f_252436_.m_252977_(180.0f - bodyYaw));
            // The model is mirrored and lifted by 1.501 to match the standard living-entity model
            // transform. The extra 0.001 avoids z-fighting with the ground.
            poseStack.m_85841_(-1.0f, -1.0f, 1.0f);
            poseStack.m_252880_(0.0f, -1.501f, 0.0f);
            float alpha = 0.42f * pop * (0.82f + 0.18f * Mth.m_14031_(ageInTicks * 0.9f + i * 2.6f));
            // 15728880 is full block and sky light, so clones ignore world lighting.
            model.m_7695_(poseStack, consumer, 15728880, OverlayTexture.f_118083_,
                    1.0f, 0.18f, 0.18f, alpha);
            poseStack.m_85849_();
        }
    }

    private void renderStrikePhantoms(BlinkBerserker entity, float partialTicks, float ageInTicks,
                                        PoseStack poseStack, MultiBufferSource bufferSource) {
        if (entity.phantomStrikes.isEmpty()) return;
        BerserkerModel model = (BerserkerModel) m_7200_();
        model.hideWingsForClone();
        VertexConsumer consumer = bufferSource.m_6299_(RenderType.m_110466_());
        double ix = Mth.m_14139_(partialTicks, entity.f_19790_, entity.m_20185_());
        double iy = Mth.m_14139_(partialTicks, entity.f_19791_, entity.m_20186_());
        double iz = Mth.m_14139_(partialTicks, entity.f_19792_, entity.m_20189_());
        for (BlinkBerserker.StrikeFx fx : entity.phantomStrikes) {
            float life = ageInTicks - fx.birthTick;
            boolean landed = fx.landedTick >= 0;
            float rise = smooth(Mth.m_14036_(life / 2.0f, 0, 1));
            float sink = 1.0f;
            // After landing, a strike phantom stays fully visible until 4 ticks, then fades to 0
            // by 6 ticks.
            if (landed) sink = smooth(Mth.m_14036_((6.0f - (ageInTicks - fx.landedTick)) / 2.0f, 0, 1));
            float pop = rise * sink;
            if (pop <= 0.02f) continue;

            double px = Mth.m_14139_(partialTicks, fx.posOld.f_82479_, fx.pos.f_82479_);
            double py = Mth.m_14139_(partialTicks, fx.posOld.f_82480_, fx.pos.f_82480_);
            double pz = Mth.m_14139_(partialTicks, fx.posOld.f_82481_, fx.pos.f_82481_);

            if (landed) {
                model.applyAttackPose(fx.style, Mth.m_14036_((ageInTicks - fx.landedTick) / 6.0f, 0, 1), ageInTicks);
            } else {
                BerserkerModel.emotionPose(fx.emotion, ageInTicks, phantomPoseScratch);
                model.applyFrom(phantomPoseScratch);
            }

            // floorMod keeps negative or out-of-range emotion ids inside the table.
            float[] tint = STRIKE_PHANTOM_TINT[Math.floorMod(fx.emotion, STRIKE_PHANTOM_TINT.length)];
            poseStack.m_85836_();
            poseStack.m_85837_(px - ix, py - iy + (rise - 1.0f) * 1.35f, pz - iz);
            poseStack.m_252781_(Axis.f_252436_.m_252977_(180.0f - fx.yawDeg));
            poseStack.m_85841_(-1.0f, -1.0f, 1.0f);
            poseStack.m_252880_(0.0f, -1.501f, 0.0f);
            float flicker = 0.92f + 0.08f * Mth.m_14031_(ageInTicks * 1.6f + fx.birthTick * 2.3f);
            model.m_7695_(poseStack, consumer, 15728880, OverlayTexture.f_118083_,
                    tint[0] * flicker, tint[1] * flicker, tint[2] * flicker, 0.95f * pop);
            poseStack.m_85849_();
        }

        VertexConsumer fx = bufferSource.m_6299_(FX_SEE_THROUGH);
        Vec3 cam = f_114476_.f_114358_.m_90583_();
        poseStack.m_85836_();
        // Shifting by the negated interpolated entity position turns the pose into world space, so
        // the FX helpers can take absolute coordinates.
        poseStack.m_85837_(-ix, -iy, -iz);
        Matrix4f fm = poseStack.m_85850_().m_252922_();
        for (BlinkBerserker.StrikeFx s : entity.phantomStrikes) {
            float life = ageInTicks - s.birthTick;
            float rise = smooth(Mth.m_14036_(life / 2.0f, 0, 1));
            float pop = s.landedTick >= 0
                    ? rise * smooth(Mth.m_14036_((6.0f - (ageInTicks - s.landedTick)) / 2.0f, 0, 1))
                    : rise * Mth.m_14036_((43.0f - life) / 3.0f, 0, 1);
            if (pop <= 0.02f) continue;

            // The ground marker starts bright and dims over 8 ticks to a floor of 15% of pop.
            float gate = Mth.m_14036_(1.0f - life / 8.0f, 0.15f, 1.0f) * pop;
            fxQuad(fx, fm, cam, s.origin.m_82520_(0, 0.03, 0),
                    new Vec3(s.origin.f_82479_, s.origin.f_82480_ + 1.7, s.origin.f_82481_), 0.34f,
                    new float[]{1.10f, 0.10f, 0.14f}, 0.22f * gate);

            fxGlow(fx, fm, cam, new Vec3(s.origin.f_82479_, s.origin.f_82480_ + 0.06, s.origin.f_82481_),
                    new float[]{1.70f, 0.14f, 0.20f}, 0.50f * gate);

            double px = Mth.m_14139_(partialTicks, s.posOld.f_82479_, s.pos.f_82479_);
            double py = Mth.m_14139_(partialTicks, s.posOld.f_82480_, s.pos.f_82480_);
            double pz = Mth.m_14139_(partialTicks, s.posOld.f_82481_, s.pos.f_82481_);
            Vec3 p = new Vec3(px, py, pz);
            float[] tint = STRIKE_PHANTOM_TINT[Math.floorMod(s.emotion, STRIKE_PHANTOM_TINT.length)];
            float pulse = 0.9f + 0.16f * Mth.m_14031_(ageInTicks * (s.landedTick >= 0 ? 1.1f : 0.5f) + s.birthTick);
            float top = (float) (p.f_82480_ + 2.15 + 0.10 * Mth.m_14031_(ageInTicks * 0.4f + s.birthTick));
            fxQuad(fx, fm, cam, p.m_82520_(0, 0.05, 0), new Vec3(p.f_82479_, top, p.f_82481_), 0.66f,
                    dim(tint, 0.4f), 0.24f * pop * pulse);
            fxQuad(fx, fm, cam, p.m_82520_(0, 0.10, 0), new Vec3(p.f_82479_, top - 0.08, p.f_82481_), 0.34f,
                    tint, 0.4f * pop * pulse);
        }
        poseStack.m_85849_();
    }

    private static final float[][] PHANTOM_TINT = {
            {0.45f, 0.85f, 2.20f},
            {0.16f, 0.38f, 2.30f},
            {2.35f, 0.14f, 0.28f},
            {1.10f, 1.80f, 2.10f},
            {0.14f, 1.70f, 2.25f},
            {2.30f, 1.55f, 0.16f},
            {1.45f, 0.28f, 2.30f},
    };

    private static final float[][] STRIKE_PHANTOM_TINT = deepenStrikeTint();

    /**
     * Strike tints are the perform tints scaled by 1.45, for example 2.20 becomes 3.19. Components
     * above 1 feed the additive FX pass, making the colours brighter than white-clamped ones would
     * be.
     */
    private static float[][] deepenStrikeTint() {
        float[][] out = new float[PHANTOM_TINT.length][];
        for (int i = 0; i < out.length; i++) {
            out[i] = new float[]{PHANTOM_TINT[i][0] * 1.45f, PHANTOM_TINT[i][1] * 1.45f, PHANTOM_TINT[i][2] * 1.45f};
        }
        return out;
    }

    // Additive blend with depth test forced to always pass, so the effects show through terrain.
    private static final RenderType FX_SEE_THROUGH = new RenderType("blink_berserker_see_through",
            DefaultVertexFormat.f_85815_, VertexFormat.Mode.QUADS,
            256 * 1024, false, false,
            () -> {
                RenderSystem.setShader(GameRenderer::m_172811_);
                RenderSystem.enableBlend();
                // SRC_ALPHA with ONE is additive blending. Overlapping quads brighten instead of
                // occluding, so draw order among effects does not matter.
                RenderSystem.blendFunc(GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE);
                RenderSystem.enableDepthTest();
                // 519 is GL_ALWAYS, so every fragment passes the depth test. Together with
                // depthMask(false) these quads never write depth, and that is why effects stay
                // visible behind terrain without hiding later geometry.
                RenderSystem.depthFunc(519);
                RenderSystem.depthMask(false);
                // Culling is off because the quads turn to face the camera and their winding can
                // end up either way.
                RenderSystem.disableCull();
            },
            () -> {
                RenderSystem.depthMask(true);
                // 515 is GL_LEQUAL, the default depth function. It has to be restored here or
                // every later render type would also draw through walls.
                RenderSystem.depthFunc(515);
                RenderSystem.enableCull();
                RenderSystem.defaultBlendFunc();
                RenderSystem.disableBlend();
            }) {};

    /**
     * This scratch buffer is shared across phantoms and reused each frame. The pose is applied
     * before the next pose is written into it.
     */
    private final float[] phantomPoseScratch = new float[21];

    private void renderPerformPhantoms(BlinkBerserker entity, float partialTicks,
                                         PoseStack poseStack, MultiBufferSource bufferSource) {
        int slots = entity.performSlotsSynced();
        int chargeSlot = entity.performChargeSlot();
        BlockPos center = entity.performCageCenter();
        if (slots <= 0 || center == null) return;
        // The birth array lives on the entity and is created lazily on the client the first time a
        // perform is drawn.
        if (entity.performPhantomBirth == null) entity.performPhantomBirth = new float[7];
        // Birth ticks are recorded only for newly appeared slots, so phantoms that already exist
        // keep their rise timing. When the slot count drops, performSlotsSeen falls with it, and
        // any slot that reappears gets a fresh birth tick.
        if (slots > entity.performSlotsSeen) {
            for (int i = entity.performSlotsSeen; i < slots; i++) entity.performPhantomBirth[i] = entity.f_19797_;
        }
        entity.performSlotsSeen = slots;

        BerserkerModel model = (BerserkerModel) m_7200_();
        model.hideWingsForClone();
        VertexConsumer consumer = bufferSource.m_6299_(RenderType.m_110466_());
        double ix = Mth.m_14139_(partialTicks, entity.f_19790_, entity.m_20185_());
        double iy = Mth.m_14139_(partialTicks, entity.f_19791_, entity.m_20186_());
        double iz = Mth.m_14139_(partialTicks, entity.f_19792_, entity.m_20189_());
        // The seed mixes both halves of the UUID, so each entity gets a stable pose assignment per
        // slot from one frame to the next.
        long uuidSeed = entity.m_20148_().getMostSignificantBits() ^ entity.m_20148_().getLeastSignificantBits();
        for (int i = 0; i < slots; i++) {
            int pose = BlinkBerserker.performPoseForSlot(i, uuidSeed);
            Vec3 p = entity.performPhantomPos(i);
            float age = entity.f_19797_ + partialTicks - entity.performPhantomBirth[i];
            float rise = smooth(Mth.m_14036_(age / 10.0f, 0, 1));
            // Rise goes from 0 to 1 over 10 ticks after birth. Near-invisible phantoms are skipped
            // in both passes, so the second loop must use the same test to keep the model and aura
            // in step.
            if (rise <= 0.02f) continue;
            double dx = center.m_123341_() + 0.5 - p.f_82479_;
            double dz = center.m_123343_() + 0.5 - p.f_82481_;
            // The phantom faces the cage centre (block centre, +0.5), and an extra spin of 0.9
            // degrees per tick is added, offset 47.3 degrees per slot.
            float yaw = (float) Math.toDegrees(Mth.m_14136_(-dx, dz))
                    + ((entity.f_19797_ + partialTicks) * 0.9f + i * 47.3f);
            BerserkerModel.emotionPose(pose, entity.f_19797_ + partialTicks, phantomPoseScratch);
            model.applyFrom(phantomPoseScratch);
            float[] tint = PHANTOM_TINT[Math.floorMod(pose, PHANTOM_TINT.length)];
            boolean charging = i == chargeSlot;
            float breathe = charging ? 1.22f + 0.18f * Mth.m_14031_(entity.f_19797_ * 0.9f + i * 1.7f)
                                     : 0.86f + 0.14f * Mth.m_14031_(entity.f_19797_ * 0.24f + i * 1.7f);
            poseStack.m_85836_();
            // While rising, the body starts 1.8 blocks below its resting height and climbs as rise
            // reaches 1.
            poseStack.m_85837_(p.f_82479_ - ix, p.f_82480_ - iy + (rise - 1.0f) * 1.8f, p.f_82481_ - iz);
            poseStack.m_252781_(Axis.f_252436_.m_252977_(180.0f - yaw));
            poseStack.m_85841_(-1.0f, -1.0f, 1.0f);
            poseStack.m_252880_(0.0f, -1.501f, 0.0f);
            model.m_7695_(poseStack, consumer, 15728880, OverlayTexture.f_118083_,
                    tint[0] * breathe, tint[1] * breathe, tint[2] * breathe, (charging ? 0.93f : 0.72f) * rise);
            poseStack.m_85849_();
        }

        VertexConsumer fx = bufferSource.m_6299_(FX_SEE_THROUGH);
        Vec3 cam = f_114476_.f_114358_.m_90583_();
        poseStack.m_85836_();
        poseStack.m_85837_(-ix, -iy, -iz);
        Matrix4f fm = poseStack.m_85850_().m_252922_();
        for (int i = 0; i < slots; i++) {
            int pose = BlinkBerserker.performPoseForSlot(i, uuidSeed);
            Vec3 p = entity.performPhantomPos(i);
            float age = entity.f_19797_ + partialTicks - entity.performPhantomBirth[i];
            float rise = smooth(Mth.m_14036_(age / 10.0f, 0, 1));
            if (rise <= 0.02f) continue;
            float[] tint = PHANTOM_TINT[Math.floorMod(pose, PHANTOM_TINT.length)];
            boolean charging = i == chargeSlot;
            float pulse = (charging ? 0.94f : 0.82f)
                    + (charging ? 0.22f : 0.18f) * Mth.m_14031_(entity.f_19797_ * (charging ? 0.7f : 0.28f) + i * 2.1f);
            float base = Math.min(1.0f, rise * pulse);

            float top = (float) (p.f_82480_ + 2.15 + 0.10 * Mth.m_14031_(entity.f_19797_ * 0.14f + i));
            fxQuad(fx, fm, cam, p.m_82520_(0, 0.05, 0), new Vec3(p.f_82479_, top, p.f_82481_),
                    charging ? 0.86f : 0.58f, dim(tint, 0.4f), (charging ? 0.28f : 0.17f) * base);
            fxQuad(fx, fm, cam, p.m_82520_(0, 0.10, 0), new Vec3(p.f_82479_, top - 0.08, p.f_82481_),
                    charging ? 0.32f : 0.22f, tint, (charging ? 0.45f : 0.28f) * base);

        }
        poseStack.m_85849_();
    }

    private void renderPerformLasers(BlinkBerserker entity, float partialTicks,
                                       PoseStack poseStack, MultiBufferSource bufferSource) {
        ArrayDeque<BlinkBerserker.PerformBeam> beams = entity.performBeams;
        if (beams.isEmpty()) return;
        double ix = Mth.m_14139_(partialTicks, entity.f_19790_, entity.m_20185_());
        double iy = Mth.m_14139_(partialTicks, entity.f_19791_, entity.m_20186_());
        double iz = Mth.m_14139_(partialTicks, entity.f_19792_, entity.m_20189_());
        Vec3 cam = f_114476_.f_114358_.m_90583_();
        int travel = 6;
        int life = travel + 20 + 4;
        poseStack.m_85836_();
        poseStack.m_85837_(-ix, -iy, -iz);
        Matrix4f m = poseStack.m_85850_().m_252922_();
        VertexConsumer fx = bufferSource.m_6299_(FX_SEE_THROUGH);
        Iterator<BlinkBerserker.PerformBeam> it = beams.iterator();
        while (it.hasNext()) {
            BlinkBerserker.PerformBeam beam = it.next();
            float age = entity.f_19797_ + partialTicks - beam.startTick;
            // Beams that are too old, or whose start lies in the future, are removed from the
            // entity's own deque during the render pass. The deque is therefore consumed by this
            // method, and it must stay the only place that iterates it while removing. With travel
            // 6, lifetime is 6 + 20 + 4 = 30 ticks.
            if (age < 0 || age > life) { it.remove(); continue; }
            // Slot is clamped to at least 0, so a negative slot emits from slot 0's phantom.
            Vec3 from = entity.performPhantomPos(Math.max(0, beam.slot)).m_82520_(0.0, 1.35, 0.0);
            Vec3 lock = new Vec3(beam.lockX, beam.lockY, beam.lockZ);
            Vec3 dir = lock.m_82546_(from);
            double len = dir.m_82553_();
            float[] rgb = LightWaveColors.rgb(beam.color);
            if (age <= travel) {
                // During travel the tip moves linearly from the source to the lock, reaching it at
                // age 6.
                Vec3 end = from.m_165921_(lock, age / travel);
                fxBeam(fx, m, cam, from, end, rgb, 0.15f, 0.85f);
                fxOrb(fx, m, cam, end, rgb, 0.30f + 0.06f * Mth.m_14031_(age * 2.2f), 0.95f);
            } else {
                // The beam overshoots the lock point by 6 blocks along its direction. If the lock
                // is within 1e-4 of the source there is no usable direction, so the beam ends at
                // the lock.
                Vec3 end = len < 1.0E-4 ? lock : lock.m_82549_(dir.m_82490_(6.0 / len));
                float held = age - travel;
                // The first 1.5 of every 4 ticks widens the beam by 1.9x to make a strobe.
                float pulse = (held % 4.0f < 1.5f) ? 1.9f : 1.0f;
                // The beam holds at full strength for 16 ticks after travel, then fades over 4.
                // For example, held 18 gives clamp(2, 0, 4) / 4 = 0.5, and from held 20 onward the
                // value is 0.
                float fade = Mth.m_14036_(20.0f - held, 0.0f, 4.0f) / 4.0f;
                float flick = 0.86f + 0.14f * Mth.m_14031_(age * 4.7f);
                fxBeam(fx, m, cam, from, end, rgb, 0.12f * pulse, 0.85f * fade * flick);
                fxGlow(fx, m, cam, lock, rgb, fade * 0.9f);
            }
        }
        poseStack.m_85849_();
    }
}
