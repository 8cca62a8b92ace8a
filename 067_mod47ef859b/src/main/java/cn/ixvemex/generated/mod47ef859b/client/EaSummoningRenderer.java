/*
 * Draws a summoning effect from procedural geometry driven by the entity's age in ticks: a key
 * that slides in and turns, a lattice tower that grows upward and later dissolves, bursts,
 * lightning, a final slash, and a glowing orb that fades on a separate finale countdown. render
 * computes fractional ages, notifies GilgameshVfxDirector, chooses a level-of-detail stride from
 * camera distance, rotates by entity yaw and then calls the key, lattice and orb phase renderers
 * in turn. The lattice is built once into a static segment list, with a parallel array of
 * per-segment disappearance thresholds indexed the same way. Every shape goes through emitBeam,
 * emitQuad and vertex into render types taken from EaSwordItemRenderer, and shouldRender culls by
 * distance and a fixed box.
 */
package cn.ixvemex.generated.mod47ef859b.client;

import cn.ixvemex.generated.mod47ef859b.EaSummoningEntity;
import cn.ixvemex.generated.mod47ef859b.client.vfx.integration.GilgameshVfxDirector;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.AABB;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

/**
 * Everything drawn is a function of the entity's summon and finale ages; apart from the static
 * lattice tables the renderer keeps no per-entity state.
 */
public final class EaSummoningRenderer extends EntityRenderer<EaSummoningEntity> {
    /**
     * Tick ages bounding the lattice phases: it grows from 64 to 104 and collapses from 190 to
     * 215, after which renderRunes draws nothing. The 25-tick collapse length and the 190 start
     * are also written as literals in renderRunes and renderSummoningOrb, so changing these
     * constants means changing those divisions too.
     */
    private static final int MAGIC_SEAL_START = 64;
    private static final int MAGIC_SEAL_END = 104;
    private static final int COLLAPSE_START = 190;
    private static final int COLLAPSE_END = 215;
    /**
     * Returned as the entity texture; the geometry itself is emitted into render types supplied by
     * EaSwordItemRenderer.
     */
    private static final ResourceLocation WHITE = ResourceLocation.fromNamespaceAndPath("mod_47ef859b", "textures/misc/ea_white_pixel.png");

    /**
     * Height of the sword tip above the entity origin. renderRunes translates by it, so lattice,
     * tether, burst and tendril coordinates are all relative to the tip, and shouldRender adds it
     * to the top of its box.
     */
    private static final float SWORD_TIP_Y = 3.0f;
    private static final float EFFECT_Z = 0.0f;
    /**
     * Centre of the orb and the key's final resting height; it equals SWORD_TIP_Y, so the key ends
     * at the tip.
     */
    private static final float ORB_CENTER_Y = 3.0f;
    // The runes extend upward from the sword tip into an upright square Ziggurat.
    private static final float PYRAMID_APEX_Y = 3.2f;
    /**
     * Lattice heights in the tip frame: the pyramid widens from a point at 3.2 to a square of half
     * width TOWER_HALF_WIDTH at 31.2 (28 units), and the tower shaft continues to RUNE_HEIGHT,
     * giving 108.8 units over which visibleTop grows.
     */
    private static final float PYRAMID_TOP_Y = 31.2f;
    private static final float RUNE_HEIGHT = 112.0f;
    private static final float TOWER_HALF_WIDTH = 16.5f;

    /**
     * Built once at class load. RUNE_DISAPPEAR must stay declared after this field because its
     * initializer reads the list, and its entries line up with these indices.
     */
    private static final List<LatticeSegment> RUNES = createRunes();
    private static final float[] RUNE_DISAPPEAR = createDisappear(RUNES);

    public EaSummoningRenderer(EntityRendererProvider.Context context) {
        super(context);
        // A zero radius keeps the floating effect from casting a ground shadow.
        this.shadowRadius = 0.0f;
    }

    @Override
    public void render(EaSummoningEntity entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        // Adding partialTick lets animation advance between ticks. Any negative finale age becomes
        // -1, which renderSummoningOrb reads as the finale not having started.
        float age = entity.summonAge() + partialTick;
        float finaleAge = entity.finaleAge() < 0 ? -1.0f : entity.finaleAge() + partialTick;
        GilgameshVfxDirector.onEaSummoningRender(entity, age, finaleAge);
        float distance = (float) Minecraft.getInstance().gameRenderer.getMainCamera().getPosition().distanceTo(entity.position());
        // Level of detail for the lattice: under 64 blocks every segment is drawn, from 64 up to
        // 130 every second one, beyond that every third; at 100 blocks, for example, stride is 2.
        int stride = distance < 64.0f ? 1 : (distance < 130.0f ? 2 : 3);
        poseStack.pushPose();
        // Yaw is applied once here, so all three phases draw in the entity's facing frame; the
        // matching pop restores the stack before super.render.
        poseStack.mulPose(Axis.YP.rotationDegrees(-entity.getYRot()));
        // The phases overlap in time (key until 94, lattice and orb from 64), so each decides on
        // its own whether to draw anything.
        renderUnlockKey(age, poseStack, buffer);
        renderRunes(age, poseStack, buffer, stride);
        renderSummoningOrb(age, finaleAge, poseStack, buffer);
        poseStack.popPose();
        super.render(entity, entityYaw, partialTick, poseStack, buffer, packedLight);
    }

    /**
     * Key phase, ages 0 to 94: four smoothstepped ramps drive fading in (0 to 42), sliding to the
     * tip (42 to 64), turning (64 to 82) and fading out (82 to 94). The mesh is drawn scaled and
     * rotated, then a glow, lens streaks, sparks and a ring are drawn at the same point without
     * the rotation.
     */
    private static void renderUnlockKey(float age, PoseStack poseStack, MultiBufferSource buffer) {
        if (age >= 94.0f) return;
        float appear = smooth(Mth.clamp(age / 42.0f, 0.0f, 1.0f));
        float insert = smooth(Mth.clamp((age - 42.0f) / 22.0f, 0.0f, 1.0f));
        float turn = smooth(Mth.clamp((age - 64.0f) / 18.0f, 0.0f, 1.0f));
        float vanish = 1.0f - smooth(Mth.clamp((age - 82.0f) / 12.0f, 0.0f, 1.0f));
        // The key slides in from (-1.25, 2.3, -0.42) to the sword tip, flipped 180° around Z, then turns.
        float scale = 0.045f * appear * (0.82f + vanish * 0.18f);
        // At age 0 appear is 0, so the scale is 0 and the method returns before the glow as well.
        // At age 21 appear is smooth(0.5)=0.5, giving scale 0.0225; at age 88 vanish is 0.5,
        // giving 0.045*0.91≈0.041, so the key shrinks only to 82% before the age-94 cut.
        if (scale <= 0.0001f) return;
        poseStack.pushPose();
        // Moves from (-1.25, 2.3, -0.42) to (0, ORB_CENTER_Y, 0) as insert goes from 0 to 1.
        poseStack.translate(Mth.lerp(insert, -1.25f, 0.0f), Mth.lerp(insert, 2.3f, ORB_CENTER_Y), Mth.lerp(insert, -0.42f, 0.0f));
        // Starts yawed -18° and turns a further 92° during the turn ramp, ending at 74°.
        poseStack.mulPose(Axis.YP.rotationDegrees(-18.0f + turn * 92.0f));
        poseStack.mulPose(Axis.ZP.rotationDegrees(180.0f));
        poseStack.scale(scale, scale, scale);
        EaKeyItemRenderer.renderSummonedMesh(poseStack, buffer, OverlayTexture.NO_OVERLAY);
        poseStack.popPose();

        poseStack.pushPose();
        // Flares follow the key's X/Y path but stay at z 0 and unrotated, so they face the entity
        // frame instead of spinning with the key.
        poseStack.translate(Mth.lerp(insert, -1.25f, 0.0f), Mth.lerp(insert, 2.3f, ORB_CENTER_Y), 0.0f);
        // Brightness rises to full during the turn and falls with vanish; at age 73 turn is 0.5,
        // so flash is 0.775 and the corona alpha is 190*0.775≈147.
        float flash = appear * (0.55f + turn * 0.45f) * vanish;
        Matrix4f km = poseStack.last().pose();
        Matrix3f kn = poseStack.last().normal();
        VertexConsumer glow = buffer.getBuffer(EaSwordItemRenderer.auraGlowType());
        // Warm corona + centre pinpoint.
        emitRadialGlow(km, kn, glow, 0.48f + turn * 0.62f, 255, 208, 86, (int) (190f * flash));
        emitRadialGlow(km, kn, glow, 0.24f + turn * 0.28f, 255, 252, 232, (int) (235f * flash));
        // Crossed lens streaks.
        VertexConsumer solid = buffer.getBuffer(EaSwordItemRenderer.auraSolidType());
        // One streak lies along X (rotation 0) and one along Y (π/2); both lengthen with turn.
        emitTaperedLensSlit(km, kn, solid, 2.2f + turn * 2.4f, 0.055f, 0f, 255, 244, 198, (int) (215f * flash));
        emitTaperedLensSlit(km, kn, solid, 1.4f + turn * 1.3f, 0.045f, (float) (Math.PI * 0.5), 255, 212, 92, (int) (175f * flash));
        // Radiating sparks and a small orbital ring.
        if (age < 82.0f) {
            // Eight spokes 45° apart rotate at 0.032 rad per tick; even spokes are full length and
            // paler, odd ones 68% long and more orange.
            for (int r = 0; r < 8; r++) {
                float ang = r * (float) (Math.PI * 0.25) + age * 0.032f;
                float len = (1.75f + 1.55f * appear) * (r % 2 == 0 ? 1f : 0.68f);
                emitTaperedNeedle(km, kn, solid, 0f, 0f, 0f, Mth.cos(ang) * len, Mth.sin(ang) * len, 0f,
                        0.068f, 255, r % 2 == 0 ? 236 : 206, r % 2 == 0 ? 168 : 78, (int) (165f * flash));
            }
            // The ring grows from 0.72 to 1.07 as appear rises and spins at 0.08 rad per tick.
            emitMiniOrbitalRing(km, kn, solid, 0.72f + 0.35f * appear, 0.028f, age * 0.08f, 0.35f, 36,
                    255, 218, 96, (int) (175f * flash));
        }
        poseStack.popPose();
    }

    /**
     * Lattice phase, ages 64 to 215: draws the visible part of RUNES in a spinning, collapsing
     * frame, then draws tether, formation burst, lightning, finale slash and flare in the plain
     * tip frame. All of it is skipped while the growth front is still at the apex.
     */
    private static void renderRunes(float age, PoseStack poseStack, MultiBufferSource buffer, int stride) {
        if (age < MAGIC_SEAL_START || age >= COLLAPSE_END) return;
        // Growth example: at age 84 grow is smooth(0.5)=0.5, so visibleTop is 3.2+108.8*0.5=57.6.
        float grow = smooth(Mth.clamp((age - MAGIC_SEAL_START) / (float) (MAGIC_SEAL_END - MAGIC_SEAL_START), 0.0f, 1.0f));
        float collapse = smooth(Mth.clamp((age - COLLAPSE_START) / 25.0f, 0.0f, 1.0f));
        // The pyramid appears from the blade tip. Early rows stay hidden until
        // the Ziggurat has actually reached them.
        float visibleTop = PYRAMID_APEX_Y + (RUNE_HEIGHT - PYRAMID_APEX_Y) * grow;
        // At age 64 grow is 0 and visibleTop equals the apex, so the method returns before any
        // burst or tether is drawn; drawing starts once the front has climbed more than 0.05.
        if (visibleTop <= PYRAMID_APEX_Y + 0.05f) return;
        // Collapse squeezes the lattice horizontally to 24% and sinks it 2 units; both are applied
        // only inside the inner pose, not to the effects drawn after it.
        float compressXZ = Mth.lerp(collapse, 1.0f, 0.24f);
        float dropY = Mth.lerp(collapse, 0.0f, -2.0f);
        // Spin starts at 12° and adds 0.14° per tick, for example 26° at age 164.
        float slowSpinDeg = 12.0f + (age - MAGIC_SEAL_START) * 0.14f;
        poseStack.pushPose();
        poseStack.translate(0.0, SWORD_TIP_Y, 0.0);
        // Inner pose holds the lattice transform; popping it later returns to the tip frame used
        // for wMat.
        poseStack.pushPose();
        poseStack.translate(0.0, dropY, 0.0);
        poseStack.mulPose(Axis.YP.rotationDegrees(slowSpinDeg));
        poseStack.scale(compressXZ, 1.0f, compressXZ);
        Matrix4f matrix = poseStack.last().pose();
        Matrix3f normals = poseStack.last().normal();
        VertexConsumer solid = buffer.getBuffer(EaSwordItemRenderer.auraSolidType());
        float pulse = 0.9f + 0.1f * Mth.sin(age * 0.56f);
        // Stepping by stride skips segments without renumbering, so each drawn segment still reads
        // its own RUNE_DISAPPEAR entry through index.
        for (int index = 0; index < RUNES.size(); index += stride) {
            LatticeSegment segment = RUNES.get(index);
            // Relies on LatticeSegment ordering its ends so y0 is the lower one; segments starting
            // at or above the front are not drawn.
            if (segment.y0() >= visibleTop) continue;
            float x0 = segment.x0();
            float z0 = segment.z0();
            float x1 = segment.x1();
            float y1 = segment.y1();
            float z1 = segment.z1();
            // Segments crossing the front are cut at it. Example: ends at y 3.2 and 31.2 with
            // visibleTop 17.2 give t=0.5, so the upper end moves halfway along in X and Z and y1
            // becomes 17.2.
            if (y1 > visibleTop) {
                float span = y1 - segment.y0();
                if (span > 0.0001f) {
                    float t = Mth.clamp((visibleTop - segment.y0()) / span, 0.0f, 1.0f);
                    x1 = x0 + (x1 - x0) * t;
                    z1 = z0 + (z1 - z0) * t;
                    y1 = visibleTop;
                }
            }
            // Segments near the front are dimmer: a clipped one has y1 equal to visibleTop and
            // gets the 0.22 floor, one ending 3 units below gets 0.5, and 6 or more below gets
            // full strength.
            float growthEdge = Mth.clamp((visibleTop - y1) / 6.0f, 0.22f, 1.0f);
            // Starts as a complete upright pyramid; every rune disappears during
            // the collapse instead of sliding vertically out of frame.
            float collapseVis = runeCollapseVisibility(index, collapse);
            float segmentAlpha = pulse * growthEdge * collapseVis;
            if (segmentAlpha <= 0.01f) continue;
            // The XZ scale also thins the beams, so width is divided to compensate; the 0.45 floor
            // means that at compress 0.24 widths grow by about 2.2 times rather than 4.2.
            float width = segment.width() / Math.max(0.45f, compressXZ);
            int mainAlpha = (int) (225.0f * segmentAlpha);
            // The floor of 2 keeps the halo above emitBeam's zero-alpha cutoff whenever the
            // segment passes the 0.01 test.
            int haloAlpha = Math.max(2, (int) (54.0f * segmentAlpha));
            // Three layers share one path: a wide dark-red halo at 2.8 times the width, the red
            // main beam, and for hot segments a pale core at 0.36 times the width.
            emitBeam(matrix, normals, solid, x0, segment.y0(), z0, x1, y1, z1, width * 2.8f, 205, 8, 46, haloAlpha);
            emitBeam(matrix, normals, solid, x0, segment.y0(), z0, x1, y1, z1, width, 255, 22, 68, mainAlpha);
            if (segment.hot()) {
                emitBeam(matrix, normals, solid, x0, segment.y0(), z0, x1, y1, z1, width * 0.36f, 255, 198, 214, (int) (215.0f * segmentAlpha));
            }
        }
        poseStack.popPose();
        // Tether and flare belong to the item-space origin at the sword tip, not to the
        // collapsed Ziggurat.
        Matrix4f wMat = poseStack.last().pose();
        Matrix3f wNorm = poseStack.last().normal();
        VertexConsumer glow = buffer.getBuffer(EaSwordItemRenderer.auraSolidType());
        // The tether is full once grow reaches 1/2.2≈0.45 and fades out over the last 15% of the
        // collapse. Example: collapse 0.925 gives smooth(0.5)=0.5, so half strength.
        float tether = (1.0f - smooth(Mth.clamp((collapse - 0.85f) / 0.15f, 0.0f, 1.0f)))
                * Mth.clamp(grow * 2.2f, 0.0f, 1.0f);
        if (tether > 0.02f) {
            // Follows dropY so the line still meets the sunk lattice apex, for example 2.2 when
            // dropY is -1.
            float apexY = Math.max(0.25f, PYRAMID_APEX_Y + dropY);
            emitBeam(wMat, wNorm, glow, 0f, 0f, 0f, 0f, apexY, 0f, 0.095f, 220, 12, 52, (int) (95f * tether));
            emitBeam(wMat, wNorm, glow, 0f, 0f, 0f, 0f, apexY, 0f, 0.036f, 255, 200, 218, (int) (230f * tether));
        }

        // Formation burst: tilted ring arcs, corner shards and rising streaks.
        if (age < 138.0f) {
            // The burst fades in over ages 64 to 78 and out over 108 to 138, and the block is
            // skipped from 138 on.
            float burstIn = smooth(Mth.clamp((age - 64.0f) / 14.0f, 0.0f, 1.0f));
            float burstOut = 1.0f - smooth(Mth.clamp((age - 108.0f) / 30.0f, 0.0f, 1.0f));
            float burstA = burstIn * burstOut;
            if (burstA > 0.02f) {
                for (int ring = 0; ring < 5; ring++) {
                    // Ring radius and height step up with ring index (radius 14 to 26.4, height 12
                    // to 50), and odd rings tilt and rotate the opposite way to even ones.
                    float rad = 14.0f + ring * 3.1f;
                    float yBase = 12.0f + ring * 9.5f;
                    float tilt = (ring % 2 == 0 ? 1f : -1f) * (0.2f + ring * 0.04f);
                    float startAng = age * (0.24f + ring * 0.04f) * (ring % 2 == 0 ? 1f : -1f) + ring * 1.35f;
                    // Each arc is open, sweeping between 1.15π and 1.39π depending on ring % 3.
                    float sweep = (float) Math.PI * (1.15f + 0.12f * (ring % 3));
                    int segs = 22;
                    for (int s = 0; s < segs; s++) {
                        float f0 = (float) s / segs;
                        float f1 = (float) (s + 1) / segs;
                        float a0 = startAng + f0 * sweep;
                        float a1 = startAng + f1 * sweep;
                        // A half-sine envelope across the arc brightens and widens the middle;
                        // pieces whose alpha falls under 6 are skipped, so the ends fade away.
                        float env = Mth.sin(f0 * (float) Math.PI);
                        int sa = (int) (190f * burstA * env);
                        if (sa < 6) continue;
                        float px0 = Mth.cos(a0) * rad;
                        float pz0 = Mth.sin(a0) * rad;
                        // Height varies with sin of the angle times tilt, which tips the circle
                        // out of the horizontal plane.
                        float py0 = yBase + Mth.sin(a0) * rad * tilt;
                        float px1 = Mth.cos(a1) * rad;
                        float pz1 = Mth.sin(a1) * rad;
                        float py1 = yBase + Mth.sin(a1) * rad * tilt;
                        emitBeam(wMat, wNorm, glow, px0, py0, pz0, px1, py1, pz1, 0.24f * (0.4f + 0.6f * env), 255, 22, 56, sa);
                        emitBeam(wMat, wNorm, glow, px0, py0, pz0, px1, py1, pz1, 0.08f * env, 255, 195, 210, (int) (sa * 0.85f));
                    }
                }
                // Corner shards around the formation.
                int ba = (int) (210f * burstA);
                for (int corner = 0; corner < 8; corner++) {
                    // Eight shards 45° apart, offset by 0.39 rad; each gets a tangential arm, a
                    // vertical arm 1.15 times as long and a short inward arm, with radius and
                    // height varying by corner parity and corner % 4.
                    float ang = corner * (float) (Math.PI * 0.25) + 0.39f;
                    float ca = Mth.cos(ang), sa = Mth.sin(ang);
                    float tx = -sa, tz = ca;
                    float rOut = 21.5f + (corner % 2) * 3.8f;
                    float yC = 22.0f + (corner % 4) * 11.0f;
                    float arm = 5.4f;
                    float cx = ca * rOut, cz = sa * rOut;
                    emitBeam(wMat, wNorm, glow, cx, yC, cz, cx + tx * arm, yC, cz + tz * arm, 0.14f, 255, 72, 48, ba);
                    emitBeam(wMat, wNorm, glow, cx, yC, cz, cx, yC + arm * 1.15f, cz, 0.14f, 255, 152, 64, ba);
                    emitBeam(wMat, wNorm, glow, cx, yC, cz, cx - ca * 2.2f, yC, cz - sa * 2.2f, 0.1f, 255, 215, 145, ba);
                }
                // Short dark streaks rising around the core.
                int da = (int) (175f * burstA);
                for (int d = 0; d < 12; d++) {
                    float ang = d * (float) (Math.PI / 6.0) + 0.2f;
                    float dr = 3.2f + (d % 3) * 2.6f;
                    float dx = Mth.cos(ang) * dr;
                    float dz = Mth.sin(ang) * dr;
                    // The modulo wraps each dark streak's base between heights 10 and 58, so the
                    // streaks rise at 1.8 per tick and restart at the bottom, each offset by 7.
                    float y0 = 10.0f + (age * 1.8f + d * 7f) % 48.0f;
                    emitBeam(wMat, wNorm, glow, dx, y0, dz, dx, y0 + 12.0f, dz, 0.18f, 34, 2, 10, da);
                }
            }
        }

        // Brief white lightning strokes, peaking at age 112.
        if (age >= 104.0f && age <= 120.0f) {
            // Triangle pulse over ages 104 to 120, peaking at 112; at age 108 fracP is 0.5, so fa
            // is 120, and strokes under alpha 9 are skipped.
            float fracP = 1.0f - Math.abs((age - 112.0f) / 8.0f);
            int fa = (int) (240f * Mth.clamp(fracP, 0.0f, 1.0f));
            if (fa > 8) {
                for (int i = 0; i < 16; i++) {
                    float a0 = i * (float) (Math.PI / 8.0) + 0.31f;
                    float yMid = 14.0f + (i % 5) * 14.0f;
                    float rad = 14.0f + (i % 3) * 6.5f;
                    emitBeam(wMat, wNorm, glow, 0f, yMid - 5f, 0f, Mth.cos(a0) * rad, yMid + 11f, Mth.sin(a0) * rad, 0.13f, 255, 246, 250, fa);
                }
            }
        }

        // Collapse finale: vertical slash, horizontal cross slits and a central flash.
        if (age >= 190.0f) {
            // pU runs from 0 to 1 over ages 190 to 215; sin(pU·π) peaks at pU 0.5, around age
            // 202.5, and returns to 0 as the method stops drawing at 215.
            float pU = smooth(Mth.clamp((age - 190.0f) / 25.0f, 0.0f, 1.0f));
            float pAlpha = (float) Math.sin(pU * Math.PI);
            if (pAlpha > 0.02f) {
                // The slashes originate at the sword tip.
                emitBeam(wMat, wNorm, glow, 0f, 0f, 0f, 0f, 118.0f, 0f, 1.45f * (1.0f - pU * 0.45f), 255, 18, 54, (int) (155f * pAlpha));
                emitBeam(wMat, wNorm, glow, 0f, 0f, 0f, 0f, 118.0f, 0f, 0.42f, 255, 224, 232, (int) (240f * pAlpha));
                // Horizontal reach peaks at 38, the same radius shouldRender uses for its culling
                // box.
                float hReach = 38.0f * pAlpha;
                emitTaperedLensSlit(wMat, wNorm, glow, hReach, 0.42f, 0f, 255, 22, 66, (int) (215f * pAlpha));
                emitTaperedLensSlit(wMat, wNorm, glow, hReach * 0.74f, 0.14f, 0f, 255, 246, 250, (int) (248f * pAlpha));
                emitTaperedLensSlitZ(wMat, wNorm, glow, hReach * 0.88f, 0.34f, 255, 22, 66, (int) (185f * pAlpha));
                emitSphere(wMat, wNorm, glow, 1.35f * pAlpha, 18, 30, 255, 246, 250, (int) (235f * pAlpha));
                emitTaperedLensSlit(wMat, wNorm, glow, 7.5f * pAlpha, 0.22f, (float) (Math.PI * 0.5), 255, 240, 246, (int) (220f * pAlpha));
            }
        }

        // The finished Ziggurat releases a red/gold countercurrent below the
        // blade tip. These tendrils are tapered light ribbons.
        float flare = grow * (1.0f - collapse) * (0.78f + 0.22f * Mth.sin(age * 0.7f));
        if (flare > 0.02f) {
            float reach = 7.8f;
            emitTaperedLensSlit(wMat, wNorm, glow, reach, 0.115f, 0f, 255, 26, 60, (int) (145f * flare));
            emitTaperedLensSlit(wMat, wNorm, glow, reach * 0.58f, 0.038f, 0f, 255, 232, 238, (int) (210f * flare));
            emitTaperedLensSlitZ(wMat, wNorm, glow, reach * 0.85f, 0.092f, 255, 32, 66, (int) (105f * flare));
            // -2.82 in the tip frame is 0.18 above the entity origin.
            float floorY = -2.82f;
            float sealR = 6.8f * grow;
            float sealRot = age * 0.045f;
            for (int i = 0; i < 8; i++) {
                float a0 = -sealRot * 1.4f + i * (float) (Math.PI * 0.25);
                float rIn = sealR * 0.92f;
                float swirlA = a0 + 0.85f;
                float apexTargetY = 6.4f;
                // Each cubic tendril starts on the seal circle, passes inward at 35% and 75% of
                // the height, and ends at radius 1.35 and height 6.4, with its start angle
                // rotating over time; even tendrils are gold and odd ones red.
                emitCurvedTendril(wMat, wNorm, glow,
                        Mth.cos(a0) * rIn, floorY, Mth.sin(a0) * rIn,
                        Mth.cos(a0 + 0.42f) * (rIn * 0.72f), Mth.lerp(0.35f, floorY, apexTargetY), Mth.sin(a0 + 0.42f) * (rIn * 0.72f),
                        Mth.cos(swirlA) * 2.4f, Mth.lerp(0.75f, floorY, apexTargetY), Mth.sin(swirlA) * 2.4f,
                        Mth.cos(swirlA + 0.35f) * 1.35f, apexTargetY, Mth.sin(swirlA + 0.35f) * 1.35f,
                        0.046f, 10, 255, i % 2 == 0 ? 198 : 34, i % 2 == 0 ? 78 : 68, (int) (165f * flare));
            }
        }

        poseStack.popPose();
    }

    /**
     * Disappearance thresholds per segment, by height: the midpoint is normalised over the lattice
     * span and inverted, then mapped into 0.22 to 0.86. A segment centred at the top (112) gets
     * 0.22, one centred at 57.6 gets 0.54, and lower segments approach 0.86, so the lattice
     * dissolves from the top down.
     */
    private static float[] createDisappear(List<LatticeSegment> runes) {
        float[] result = new float[runes.size()];
        for (int index = 0; index < runes.size(); index++) {
            LatticeSegment segment = runes.get(index);
            float centerY = (segment.y0() + segment.y1()) * 0.5f;
            float topDown = 1.0f - Mth.clamp((centerY - PYRAMID_APEX_Y) / (RUNE_HEIGHT - PYRAMID_APEX_Y), 0.0f, 1.0f);
            // Top corners vanish a little earlier; the lower square base closes
            // the collapse. This reads as dissolution, not elevator descent.
            result[index] = 0.22f + topDown * 0.64f;
        }
        return result;
    }

    /**
     * Visibility falls smoothly from 1 to 0 as collapse moves through 0.18 past the segment's
     * threshold. Example: a top segment (0.22) at collapse 0.31 is half visible and gone by 0.40.
     */
    private static float runeCollapseVisibility(int index, float collapse) {
        // Outside the collapse every segment is fully visible, so the array lookup is not needed.
        if (collapse <= 0.0f) return 1.0f;
        float disappearAt = RUNE_DISAPPEAR[index];
        return 1.0f - smooth(Mth.clamp((collapse - disappearAt) / 0.18f, 0.0f, 1.0f));
    }

    /**
     * Builds the full lattice: an inverted stepped pyramid from the apex to the top square, then a
     * braced square tower up to RUNE_HEIGHT. Segments are added in a fixed order, which fixes both
     * the stride sampling and the disappearance thresholds.
     */
    private static List<LatticeSegment> createRunes() {
        // 2400 is only a starting capacity for the list.
        List<LatticeSegment> result = new ArrayList<>(2400);
        int pyrTiers = 8;
        float pyrH = PYRAMID_TOP_Y - PYRAMID_APEX_Y;
        // Pyramid hull: slant lines from the tip to the top square, then
        // stepped tiers with sparse interior bracing.
        for (int c = 0; c < 4; c++) {
            // Sign pairs give the four corners in order (+,+), (-,+), (-,-), (+,-).
            float sx = (c == 0 || c == 3) ? 1f : -1f;
            float sz = (c == 0 || c == 1) ? 1f : -1f;
            // Each corner gets a thick hot edge to the outer square and a thinner edge to the 62%
            // inner square.
            result.add(new LatticeSegment(0f, PYRAMID_APEX_Y, 0f, sx * TOWER_HALF_WIDTH, PYRAMID_TOP_Y, sz * TOWER_HALF_WIDTH, 0.092f, true));
            result.add(new LatticeSegment(0f, PYRAMID_APEX_Y, 0f, sx * TOWER_HALF_WIDTH * 0.62f, PYRAMID_TOP_Y, sz * TOWER_HALF_WIDTH * 0.62f, 0.052f, false));
        }
        // Diamond radius 1.18 times the half width (about 19.5), used for the axis spokes, diamond
        // rings and diamond columns.
        float diagR = TOWER_HALF_WIDTH * 1.18f;
        result.add(new LatticeSegment(0f, PYRAMID_APEX_Y, 0f, diagR, PYRAMID_TOP_Y, 0f, 0.080f, true));
        result.add(new LatticeSegment(0f, PYRAMID_APEX_Y, 0f, -diagR, PYRAMID_TOP_Y, 0f, 0.080f, true));
        result.add(new LatticeSegment(0f, PYRAMID_APEX_Y, 0f, 0f, PYRAMID_TOP_Y, diagR, 0.080f, true));
        result.add(new LatticeSegment(0f, PYRAMID_APEX_Y, 0f, 0f, PYRAMID_TOP_Y, -diagR, 0.080f, true));
        // Eight tiers split the pyramid evenly: tier 4, for example, sits at y 17.2 with half
        // width 8.25.
        for (int tier = 1; tier <= pyrTiers; tier++) {
            float f = tier / (float) pyrTiers;
            float fPrev = (tier - 1) / (float) pyrTiers;
            float y = PYRAMID_APEX_Y + pyrH * f;
            float yPrev = PYRAMID_APEX_Y + pyrH * fPrev;
            float r = TOWER_HALF_WIDTH * f;
            float rPrev = TOWER_HALF_WIDTH * fPrev;
            // Even tiers, including the top one, are major: thicker and hot.
            boolean major = tier == pyrTiers || tier % 2 == 0;
            addSquareRing(result, y, r, major ? 0.068f : 0.044f, major);
            addDiamondRing(result, y, r * 1.18f, major ? 0.056f : 0.038f, tier == pyrTiers);
            if (tier >= 2) {
                addSquareRing(result, y, r * 0.62f, 0.036f, false);
            }
            // Each face is split into more pieces at higher tiers, with at least 2: tier 1 has 2,
            // tier 8 has 8.
            int subs = Math.max(2, tier);
            for (int face = 0; face < 4; face++) {
                for (int s = 0; s < subs; s++) {
                    float u0 = -1f + 2f * s / subs;
                    float u1 = -1f + 2f * (s + 1) / subs;
                    float[] a = facePoint(face, u0, r);
                    float[] b = facePoint(face, u1, r);
                    float[] aPrev = facePoint(face, u0, rPrev);
                    float[] bPrev = facePoint(face, u1, rPrev);
                    // A checkerboard chosen by (s + tier) parity crosses alternate face panels
                    // with an X between this tier and the one below.
                    if ((s + tier) % 2 == 0) {
                        result.add(new LatticeSegment(aPrev[0], yPrev, aPrev[1], b[0], y, b[1], 0.034f, false));
                        result.add(new LatticeSegment(bPrev[0], yPrev, bPrev[1], a[0], y, a[1], 0.034f, false));
                    }
                    if (s > 0 && s < subs) {
                        // A vertical drops from point a to a height that is lower near the face
                        // centre. Example: tier 8, s 4 of 8 gives u0 0, clamped to 0.12, so yDrop
                        // is 3.2+28*0.12=6.56 and the line is 24.64 long; lines under 0.8 long are
                        // skipped, and the centre one is hot.
                        float yDrop = PYRAMID_APEX_Y + pyrH * Math.max(Math.abs(u0), 0.12f) * f;
                        if (y - yDrop > 0.8f) {
                            result.add(new LatticeSegment(a[0], yDrop, a[1], a[0], y, a[1], 0.038f, s == subs / 2));
                        }
                    }
                }
            }
        }
        // Tower shaft above the pyramid: vertical face lines, floor rings and
        // braced bays up to the rune height.
        int towerFloors = 15;
        float towerH = RUNE_HEIGHT - PYRAMID_TOP_Y;
        float floorH = towerH / towerFloors;
        float innerR = TOWER_HALF_WIDTH * 0.62f;
        float coreR = 4.62f;
        // Only the first four stops are used per face because facePoint's u=1 on one face is the
        // same corner as u=-1 on the next, so 16 distinct columns result.
        float[] faceStops = {-1f, -0.5f, 0f, 0.5f, 1f};
        for (int face = 0; face < 4; face++) {
            for (int si = 0; si < faceStops.length - 1; si++) {
                float u = faceStops[si];
                boolean isCorner = si == 0;
                boolean isMid = si == 2;
                float[] p = facePoint(face, u, TOWER_HALF_WIDTH);
                result.add(new LatticeSegment(p[0], PYRAMID_TOP_Y, p[1], p[0], RUNE_HEIGHT, p[1],
                        isCorner ? 0.088f : (isMid ? 0.056f : 0.038f), isCorner || isMid));
            }
        }
        // Columns at the diamond-ring radius.
        result.add(new LatticeSegment(diagR, PYRAMID_TOP_Y, 0f, diagR, RUNE_HEIGHT, 0f, 0.072f, true));
        result.add(new LatticeSegment(-diagR, PYRAMID_TOP_Y, 0f, -diagR, RUNE_HEIGHT, 0f, 0.072f, true));
        result.add(new LatticeSegment(0f, PYRAMID_TOP_Y, diagR, 0f, RUNE_HEIGHT, diagR, 0.072f, true));
        result.add(new LatticeSegment(0f, PYRAMID_TOP_Y, -diagR, 0f, RUNE_HEIGHT, -diagR, 0.072f, true));
        for (int c = 0; c < 4; c++) {
            float sx = (c == 0 || c == 3) ? 1f : -1f;
            float sz = (c == 0 || c == 1) ? 1f : -1f;
            result.add(new LatticeSegment(sx * innerR, PYRAMID_TOP_Y, sz * innerR, sx * innerR, RUNE_HEIGHT, sz * innerR, 0.048f, false));
            // Core columns start at 11.2, inside the pyramid, rather than at its top.
            result.add(new LatticeSegment(sx * coreR, 11.2f, sz * coreR, sx * coreR, RUNE_HEIGHT, sz * coreR, 0.036f, false));
        }
        // Central spine from the apex to the top of the tower.
        result.add(new LatticeSegment(0f, PYRAMID_APEX_Y, 0f, 0f, RUNE_HEIGHT, 0f, 0.052f, true));
        for (int fl = 0; fl < towerFloors; fl++) {
            float y0 = PYRAMID_TOP_Y + fl * floorH;
            // min keeps float rounding from carrying the last floor past RUNE_HEIGHT.
            float y1 = Math.min(RUNE_HEIGHT, y0 + floorH);
            // Every third floor (0, 3, 6, 9, 12) is thicker and hot.
            boolean majorFloor = fl % 3 == 0;
            addSquareRing(result, y1, TOWER_HALF_WIDTH, majorFloor ? 0.068f : 0.042f, majorFloor);
            addDiamondRing(result, y1, diagR, majorFloor ? 0.052f : 0.036f, false);
            // Even floors add an inner square and four struts tying its corners to the outer ones.
            if (fl % 2 == 0) {
                addSquareRing(result, y1, innerR, 0.036f, false);
                for (int c = 0; c < 4; c++) {
                    float sx = (c == 0 || c == 3) ? 1f : -1f;
                    float sz = (c == 0 || c == 1) ? 1f : -1f;
                    result.add(new LatticeSegment(sx * innerR, y1, sz * innerR, sx * TOWER_HALF_WIDTH, y1, sz * TOWER_HALF_WIDTH, 0.032f, false));
                }
            }
            for (int face = 0; face < 4; face++) {
                for (int bay = 0; bay < 4; bay++) {
                    float u0 = -1f + bay * 0.5f;
                    float u1 = u0 + 0.5f;
                    float[] p0 = facePoint(face, u0, TOWER_HALF_WIDTH);
                    float[] p1 = facePoint(face, u1, TOWER_HALF_WIDTH);
                    // Bays alternate like a checkerboard between an X brace and a diamond through
                    // the bay's midpoints.
                    boolean xBay = (bay + fl) % 2 == 0;
                    if (xBay) {
                        result.add(new LatticeSegment(p0[0], y0, p0[1], p1[0], y1, p1[1], 0.034f, false));
                        result.add(new LatticeSegment(p1[0], y0, p1[1], p0[0], y1, p0[1], 0.034f, false));
                    } else {
                        // The diamond joins the bottom and top centre points to the side edges at
                        // mid-height.
                        float[] pm = facePoint(face, (u0 + u1) * 0.5f, TOWER_HALF_WIDTH);
                        float ym = (y0 + y1) * 0.5f;
                        result.add(new LatticeSegment(pm[0], y0, pm[1], p1[0], ym, p1[1], 0.030f, false));
                        result.add(new LatticeSegment(p1[0], ym, p1[1], pm[0], y1, pm[1], 0.030f, false));
                        result.add(new LatticeSegment(pm[0], y1, pm[1], p0[0], ym, p0[1], 0.030f, false));
                        result.add(new LatticeSegment(p0[0], ym, p0[1], pm[0], y0, pm[1], 0.030f, false));
                    }
                }
            }
        }
        // An immutable copy, so the shared table cannot change after load.
        return List.copyOf(result);
    }

    /**
     * Four edges walking the square's corners at height y; all share width and hot flag.
     */
    private static void addSquareRing(List<LatticeSegment> out, float y, float r, float w, boolean hot) {
        out.add(new LatticeSegment(-r, y, -r, r, y, -r, w, hot));
        out.add(new LatticeSegment(r, y, -r, r, y, r, w, hot));
        out.add(new LatticeSegment(r, y, r, -r, y, r, w, hot));
        out.add(new LatticeSegment(-r, y, r, -r, y, -r, w, hot));
    }

    /**
     * Four edges joining the axis points (±r, 0) and (0, ±r), a square turned 45°.
     */
    private static void addDiamondRing(List<LatticeSegment> out, float y, float r, float w, boolean hot) {
        out.add(new LatticeSegment(r, y, 0f, 0f, y, r, w, hot));
        out.add(new LatticeSegment(0f, y, r, -r, y, 0f, w, hot));
        out.add(new LatticeSegment(-r, y, 0f, 0f, y, -r, w, hot));
        out.add(new LatticeSegment(0f, y, -r, r, y, 0f, w, hot));
    }

    /**
     * Maps a face index and u in -1..1 to an XZ point on a square of half size r, walking the
     * perimeter so each face's u=1 end meets the next face's u=-1 end. Face 0 is z=-r, 1 is x=r, 2
     * is z=r and every other index is x=-r.
     */
    private static float[] facePoint(int face, float u, float r) {
        return switch (face) {
            case 0 -> new float[] {u * r, -r};
            case 1 -> new float[] {r, u * r};
            case 2 -> new float[] {-u * r, r};
            default -> new float[] {-r, -u * r};
        };
    }

    /**
     * Orb phase: from age 64 until finale age 22, draws three nested spheres, two orbital rings
     * and two glow quads at ORB_CENTER_Y. It does not check COLLAPSE_END, so it keeps drawing
     * after the lattice is gone.
     */
    private static void renderSummoningOrb(float age, float finaleAge, PoseStack poseStack, MultiBufferSource buffer) {
        if (age < MAGIC_SEAL_START || finaleAge >= 22.0f) return;
        float appear = smooth(Mth.clamp((age - MAGIC_SEAL_START) / 18.0f, 0.0f, 1.0f));
        float collapse = smooth(Mth.clamp((age - COLLAPSE_START) / 25.0f, 0.0f, 1.0f));
        // With no finale the fade is 1; during a finale the orb holds for 5 ticks and fades over
        // the next 17, reaching 0 at 22, where the early return also stops it.
        float finaleFade = finaleAge < 0.0f ? 1.0f : 1.0f - smooth(Mth.clamp((finaleAge - 5.0f) / 17.0f, 0.0f, 1.0f));
        float alpha = appear * finaleFade;
        if (alpha <= 0.01f) return;
        poseStack.pushPose();
        poseStack.translate(0.0, ORB_CENTER_Y, 0.0);
        float pulse = 1.0f + 0.045f * Mth.sin(age * 0.62f);
        // Base radius grows from 0.16 to 0.46 as it appears and to 0.64 through the collapse, with
        // a pulse of ±4.5%.
        float radius = (0.16f + appear * 0.30f + collapse * 0.18f) * pulse;
        // During a finale the radius swells by up to 72% over the first 12 ticks.
        if (finaleAge >= 0.0f) radius *= 1.0f + smooth(Mth.clamp(finaleAge / 12.0f, 0.0f, 1.0f)) * 0.72f;
        Matrix4f matrix = poseStack.last().pose();
        Matrix3f normals = poseStack.last().normal();
        VertexConsumer solid = buffer.getBuffer(EaSwordItemRenderer.auraSolidType());
        // Outer orange shell, gold body and pale core; their alphas rise toward the centre.
        emitSphere(matrix, normals, solid, radius * 1.38f, 18, 30, 255, 138, 28, (int) (72.0f * alpha));
        emitSphere(matrix, normals, solid, radius, 20, 32, 255, 198, 52, (int) (212.0f * alpha));
        emitSphere(matrix, normals, solid, radius * 0.66f, 18, 28, 255, 252, 224, (int) (248.0f * alpha));
        // The two rings rotate in opposite directions with opposite tilts, at 1.85 and 2.35 times
        // the radius.
        emitMiniOrbitalRing(matrix, normals, solid, radius * 1.85f, 0.026f, age * 0.11f, 0.42f, 40, 255, 212, 86, (int) (195f * alpha));
        emitMiniOrbitalRing(matrix, normals, solid, radius * 2.35f, 0.020f, -age * 0.085f + 1.2f, -0.55f, 40, 255, 42, 74, (int) (165f * alpha));
        VertexConsumer soft = buffer.getBuffer(EaSwordItemRenderer.auraGlowType());
        emitRadialGlow(matrix, normals, soft, radius * 2.15f, 255, 146, 36, (int) (135.0f * alpha));
        emitRadialGlow(matrix, normals, soft, radius * 1.15f, 255, 255, 238, (int) (225.0f * alpha));
        poseStack.popPose();
    }

    /**
     * Two crossed quads, one in the XY plane and one in the YZ plane, each mapping the whole
     * texture, so a glow shows from most angles; skipped for alpha up to 2 or a tiny radius.
     */
    private static void emitRadialGlow(Matrix4f matrix, Matrix3f normals, VertexConsumer consumer, float radius, int red, int green, int blue, int alpha) {
        if (alpha <= 2 || radius <= 0.001f) return;
        // Unlike vertex, which fixes UV at 0.5, these corners span UV 0 to 1.
        uvVertex(matrix, normals, consumer, -radius, -radius, 0f, 0f, 1f, red, green, blue, alpha);
        uvVertex(matrix, normals, consumer, radius, -radius, 0f, 1f, 1f, red, green, blue, alpha);
        uvVertex(matrix, normals, consumer, radius, radius, 0f, 1f, 0f, red, green, blue, alpha);
        uvVertex(matrix, normals, consumer, -radius, radius, 0f, 0f, 0f, red, green, blue, alpha);
        uvVertex(matrix, normals, consumer, 0f, -radius, -radius, 0f, 1f, red, green, blue, alpha);
        uvVertex(matrix, normals, consumer, 0f, -radius, radius, 1f, 1f, red, green, blue, alpha);
        uvVertex(matrix, normals, consumer, 0f, radius, radius, 1f, 0f, red, green, blue, alpha);
        uvVertex(matrix, normals, consumer, 0f, radius, -radius, 0f, 0f, red, green, blue, alpha);
    }

    /**
     * Draws a two-pointed lens centred on the origin, reaching halfLen both ways along rotRad in
     * the XY plane (0 for X, π/2 for Y). One pass widens it within that plane and the other along
     * Z.
     */
    private static void emitTaperedLensSlit(Matrix4f matrix, Matrix3f normals, VertexConsumer consumer,
                                            float halfLen, float halfThick, float rotRad, int red, int green, int blue, int alpha) {
        if (alpha <= 2 || halfLen <= 0.01f) return;
        float ax = Mth.cos(rotRad);
        float ay = Mth.sin(rotRad);
        // Perpendicular to the direction within XY, scaled to halfThick.
        float px = -ay * halfThick;
        float py = ax * halfThick;
        float tx = ax * halfLen;
        float ty = ay * halfLen;
        for (int p = 0; p < 2; p++) {
            float sx = p == 0 ? px : 0f;
            float sy = p == 0 ? py : 0f;
            float sz = p == 0 ? 0f : halfThick;
            vertex(matrix, normals, consumer, -sx, -sy, -sz, red, green, blue, alpha, 0f, 1f, 0f);
            vertex(matrix, normals, consumer, sx, sy, sz, red, green, blue, alpha, 0f, 1f, 0f);
            // Each tip is emitted twice, so every quad collapses to a triangle, and tip alpha 0
            // fades the streak toward its points.
            vertex(matrix, normals, consumer, tx, ty, 0f, red, green, blue, 0, 0f, 1f, 0f);
            vertex(matrix, normals, consumer, tx, ty, 0f, red, green, blue, 0, 0f, 1f, 0f);
            vertex(matrix, normals, consumer, sx, sy, sz, red, green, blue, alpha, 0f, 1f, 0f);
            vertex(matrix, normals, consumer, -sx, -sy, -sz, red, green, blue, alpha, 0f, 1f, 0f);
            vertex(matrix, normals, consumer, -tx, -ty, 0f, red, green, blue, 0, 0f, 1f, 0f);
            vertex(matrix, normals, consumer, -tx, -ty, 0f, red, green, blue, 0, 0f, 1f, 0f);
        }
    }

    /**
     * Same lens shape laid along Z, reaching halfLen both ways, with one pass widened along X and
     * one along Y.
     */
    private static void emitTaperedLensSlitZ(Matrix4f matrix, Matrix3f normals, VertexConsumer consumer,
                                             float halfLen, float halfThick, int red, int green, int blue, int alpha) {
        if (alpha <= 2 || halfLen <= 0.01f) return;
        for (int p = 0; p < 2; p++) {
            float sx = p == 0 ? halfThick : 0f;
            float sy = p == 0 ? 0f : halfThick;
            vertex(matrix, normals, consumer, -sx, -sy, 0f, red, green, blue, alpha, 0f, 1f, 0f);
            vertex(matrix, normals, consumer, sx, sy, 0f, red, green, blue, alpha, 0f, 1f, 0f);
            vertex(matrix, normals, consumer, 0f, 0f, halfLen, red, green, blue, 0, 0f, 1f, 0f);
            vertex(matrix, normals, consumer, 0f, 0f, halfLen, red, green, blue, 0, 0f, 1f, 0f);
            vertex(matrix, normals, consumer, sx, sy, 0f, red, green, blue, alpha, 0f, 1f, 0f);
            vertex(matrix, normals, consumer, -sx, -sy, 0f, red, green, blue, alpha, 0f, 1f, 0f);
            vertex(matrix, normals, consumer, 0f, 0f, -halfLen, red, green, blue, 0, 0f, 1f, 0f);
            vertex(matrix, normals, consumer, 0f, 0f, -halfLen, red, green, blue, 0, 0f, 1f, 0f);
        }
    }

    /**
     * A spike from the first point to the second that narrows to a point and fades to alpha 0
     * there; one triangle is widened across the line in XY and the other along Z, both baseThick
     * each side at the base.
     */
    private static void emitTaperedNeedle(Matrix4f matrix, Matrix3f normals, VertexConsumer consumer,
                                          float x0, float y0, float z0, float x1, float y1, float z1,
                                          float baseThick, int red, int green, int blue, int alpha) {
        float dx = x1 - x0;
        float dy = y1 - y0;
        float dz = z1 - z0;
        float lenSq = dx * dx + dy * dy + dz * dz;
        if (lenSq < 0.000001f || alpha <= 2) return;
        // Two tapered quads: one widened across the line in XY, one widened along Z.
        float inv = baseThick / Mth.sqrt(lenSq);
        float px = -dy * inv;
        float py = dx * inv;
        vertex(matrix, normals, consumer, x0 - px, y0 - py, z0, red, green, blue, alpha, 0f, 1f, 0f);
        vertex(matrix, normals, consumer, x0 + px, y0 + py, z0, red, green, blue, alpha, 0f, 1f, 0f);
        vertex(matrix, normals, consumer, x1, y1, z1, red, green, blue, 0, 0f, 1f, 0f);
        vertex(matrix, normals, consumer, x1, y1, z1, red, green, blue, 0, 0f, 1f, 0f);
        vertex(matrix, normals, consumer, x0, y0, z0 - baseThick, red, green, blue, alpha, 0f, 1f, 0f);
        vertex(matrix, normals, consumer, x0, y0, z0 + baseThick, red, green, blue, alpha, 0f, 1f, 0f);
        vertex(matrix, normals, consumer, x1, y1, z1, red, green, blue, 0, 0f, 1f, 0f);
        vertex(matrix, normals, consumer, x1, y1, z1, red, green, blue, 0, 0f, 1f, 0f);
    }

    /**
     * Approximates a ring with segs straight beams; skipped for faint or tiny rings.
     */
    private static void emitMiniOrbitalRing(Matrix4f matrix, Matrix3f normals, VertexConsumer consumer,
                                            float radius, float halfThick, float rot, float tilt, int segs,
                                            int red, int green, int blue, int alpha) {
        if (alpha <= 2 || radius <= 0.05f) return;
        float px = 0f;
        float py = 0f;
        float pz = 0f;
        // Running to i equal to segs makes the last point repeat the first angle plus 2π, so the
        // ring closes.
        for (int i = 0; i <= segs; i++) {
            float ang = rot + Mth.TWO_PI * i / segs;
            float cx = Mth.cos(ang) * radius;
            float cz = Mth.sin(ang) * radius;
            // Height follows a sine phase-shifted by half of rot, scaled by tilt, so the tilted
            // ring also wobbles as it rotates.
            float cy = Mth.sin(ang + rot * 0.5f) * radius * tilt;
            if (i > 0) {
                emitBeam(matrix, normals, consumer, px, py, pz, cx, cy, cz, halfThick, red, green, blue, alpha);
            }
            px = cx;
            py = cy;
            pz = cz;
        }
    }

    /**
     * Samples a cubic Bezier through four control points in steps pieces and draws each piece as a
     * beam that is thickest and brightest mid-curve.
     */
    private static void emitCurvedTendril(Matrix4f matrix, Matrix3f normals, VertexConsumer consumer,
                                          float x0, float y0, float z0,
                                          float x1, float y1, float z1,
                                          float x2, float y2, float z2,
                                          float x3, float y3, float z3,
                                          float maxThick, int steps, int red, int green, int blue, int alpha) {
        if (alpha <= 2) return;
        float px = x0;
        float py = y0;
        float pz = z0;
        for (int i = 1; i <= steps; i++) {
            float f = (float) i / steps;
            float u = 1f - f;
            // Bernstein weights of the cubic; they sum to 1 and give the first control point at f
            // 0 and the last at f 1.
            float b0 = u * u * u;
            float b1 = 3f * u * u * f;
            float b2 = 3f * u * f * f;
            float b3 = f * f * f;
            float cx = b0 * x0 + b1 * x1 + b2 * x2 + b3 * x3;
            float cy = b0 * y0 + b1 * y1 + b2 * y2 + b3 * y3;
            float cz = b0 * z0 + b1 * z1 + b2 * z2 + b3 * z3;
            // Envelope is evaluated at each piece's far end, so alpha runs from 0.28 to 1 times
            // alpha and thickness from 0.35 to 1 times maxThick; pieces at alpha 3 or below are
            // skipped.
            float env = Mth.sin(f * (float) Math.PI);
            int sa = (int) (alpha * (0.28f + 0.72f * env));
            if (sa > 3) {
                emitBeam(matrix, normals, consumer, px, py, pz, cx, cy, cz, maxThick * (0.35f + 0.65f * env), red, green, blue, sa);
            }
            px = cx;
            py = cy;
            pz = cz;
        }
    }

    /**
     * Textured variant of vertex with caller-supplied UV and an upward normal.
     */
    private static void uvVertex(Matrix4f matrix, Matrix3f normals, VertexConsumer consumer, float x, float y, float z, float u, float v, int red, int green, int blue, int alpha) {
        ShaderCompatRenderTypes.emitAdditiveTexturedVertex(consumer, matrix, normals, x, y, z, u, v, red, green, blue, alpha, OverlayTexture.NO_OVERLAY, 0f, 1f, 0f);
    }

    /**
     * Latitude and longitude grid from the south pole to the north pole, one quad per cell; cost
     * grows with the product of the two step counts.
     */
    private static void emitSphere(Matrix4f matrix, Matrix3f normals, VertexConsumer consumer, float radius, int latitudeSteps, int longitudeSteps, int red, int green, int blue, int alpha) {
        for (int latitude = 0; latitude < latitudeSteps; latitude++) {
            float v0 = -Mth.HALF_PI + Mth.PI * latitude / latitudeSteps;
            float v1 = -Mth.HALF_PI + Mth.PI * (latitude + 1) / latitudeSteps;
            float ring0 = Mth.cos(v0) * radius;
            float ring1 = Mth.cos(v1) * radius;
            float y0 = Mth.sin(v0) * radius;
            float y1 = Mth.sin(v1) * radius;
            for (int longitude = 0; longitude < longitudeSteps; longitude++) {
                float u0 = Mth.TWO_PI * longitude / longitudeSteps;
                float u1 = Mth.TWO_PI * (longitude + 1) / longitudeSteps;
                emitQuad(matrix, normals, consumer, Mth.cos(u0) * ring0, y0, Mth.sin(u0) * ring0, Mth.cos(u1) * ring0, y0, Mth.sin(u1) * ring0, Mth.cos(u1) * ring1, y1, Mth.sin(u1) * ring1, Mth.cos(u0) * ring1, y1, Mth.sin(u0) * ring1, red, green, blue, alpha);
            }
        }
    }

    /**
     * Draws a straight bar of square cross section between two points, with half side halfThick;
     * zero-length bars and alpha of 0 or less are skipped.
     */
    private static void emitBeam(Matrix4f matrix, Matrix3f normals, VertexConsumer consumer, float x0, float y0, float z0, float x1, float y1, float z1, float halfThick, int red, int green, int blue, int alpha) {
        float dx = x1 - x0, dy = y1 - y0, dz = z1 - z0;
        float lenSq = dx * dx + dy * dy + dz * dz;
        if (lenSq < 1.0e-7f || alpha <= 0) return;
        float invLen = 1.0f / Mth.sqrt(lenSq);
        float ax = dx * invLen, ay = dy * invLen, az = dz * invLen;
        float ux, uy, uz;
        // For directions not near vertical the perpendicular is horizontal, (-az, 0, ax); near
        // vertical that vector shrinks toward zero, so one built against the X axis is used
        // instead.
        if (Math.abs(ay) < 0.94f) { ux = -az; uy = 0f; uz = ax; } else { ux = 0f; uy = az; uz = -ay; }
        float uInv = halfThick / Mth.sqrt(ux * ux + uy * uy + uz * uz);
        ux *= uInv; uy *= uInv; uz *= uInv;
        // v is the cross product of the unit axis with u, so it is perpendicular to both and also
        // has length halfThick.
        float vx = ay * uz - az * uy, vy = az * ux - ax * uz, vz = ax * uy - ay * ux;
        // Offsets ±u±v are the four corners of the cross section, listed in order around it.
        float ox0 = ux + vx, oy0 = uy + vy, oz0 = uz + vz;
        float ox1 = -ux + vx, oy1 = -uy + vy, oz1 = -uz + vz;
        float ox2 = -ux - vx, oy2 = -uy - vy, oz2 = -uz - vz;
        float ox3 = ux - vx, oy3 = uy - vy, oz3 = uz - vz;
        // Four side faces join the matching corners at each end; the ends are left open.
        emitQuad(matrix, normals, consumer, x0 + ox0, y0 + oy0, z0 + oz0, x0 + ox1, y0 + oy1, z0 + oz1, x1 + ox1, y1 + oy1, z1 + oz1, x1 + ox0, y1 + oy0, z1 + oz0, red, green, blue, alpha);
        emitQuad(matrix, normals, consumer, x0 + ox1, y0 + oy1, z0 + oz1, x0 + ox2, y0 + oy2, z0 + oz2, x1 + ox2, y1 + oy2, z1 + oz2, x1 + ox1, y1 + oy1, z1 + oz1, red, green, blue, alpha);
        emitQuad(matrix, normals, consumer, x0 + ox2, y0 + oy2, z0 + oz2, x0 + ox3, y0 + oy3, z0 + oz3, x1 + ox3, y1 + oy3, z1 + oz3, x1 + ox2, y1 + oy2, z1 + oz2, red, green, blue, alpha);
        emitQuad(matrix, normals, consumer, x0 + ox3, y0 + oy3, z0 + oz3, x0 + ox0, y0 + oy0, z0 + oz0, x1 + ox0, y1 + oy0, z1 + oz0, x1 + ox3, y1 + oy3, z1 + oz3, red, green, blue, alpha);
    }

    private static void emitQuad(Matrix4f matrix, Matrix3f normals, VertexConsumer consumer, float x0, float y0, float z0, float x1, float y1, float z1, float x2, float y2, float z2, float x3, float y3, float z3, int red, int green, int blue, int alpha) {
        vertex(matrix, normals, consumer, x0, y0, z0, red, green, blue, alpha, 0.0f, 1.0f, 0.0f);
        vertex(matrix, normals, consumer, x1, y1, z1, red, green, blue, alpha, 0.0f, 1.0f, 0.0f);
        vertex(matrix, normals, consumer, x2, y2, z2, red, green, blue, alpha, 0.0f, 1.0f, 0.0f);
        vertex(matrix, normals, consumer, x3, y3, z3, red, green, blue, alpha, 0.0f, 1.0f, 0.0f);
    }

    /**
     * Every plain vertex samples the texture centre (UV 0.5, 0.5) with no overlay and the caller's
     * normal.
     */
    private static void vertex(Matrix4f matrix, Matrix3f normals, VertexConsumer consumer, float x, float y, float z, int red, int green, int blue, int alpha, float nx, float ny, float nz) {
        ShaderCompatRenderTypes.emitAdditiveTexturedVertex(consumer, matrix, normals, x, y, z, 0.5f, 0.5f, red, green, blue, alpha, OverlayTexture.NO_OVERLAY, nx, ny, nz);
    }

    /**
     * Smoothstep, 3v²-2v³, with zero slope at 0 and 1; for example smooth(0.25) is 0.15625.
     */
    private static float smooth(float value) {
        return value * value * (3.0f - 2.0f * value);
    }

    @Override
    public boolean shouldRender(EaSummoningEntity entity, Frustum frustum, double cameraX, double cameraY, double cameraZ) {
        if (entity.distanceToSqr(cameraX, cameraY, cameraZ) >= 65536.0 * 4.0) {
            return false;
        }
        if (frustum == null) return true;
        // 38 matches the longest horizontal reach, the finale slit, and an axis-aligned square of
        // that half size holds the slit at any yaw.
        double radius = 38.0;
        // The box spans the wide horizontal effects and the full tower height
        // above the entity, with only a small margin below it.
        double minY = entity.getY() - 4.0;
        // The top covers the tip height, the full lattice and the 118-unit slash with a small
        // margin.
        double maxY = entity.getY() + SWORD_TIP_Y + RUNE_HEIGHT + 8.0;
        return frustum.isVisible(new AABB(entity.getX() - radius, minY, entity.getZ() - radius, entity.getX() + radius, maxY, entity.getZ() + radius));
    }

    @Override
    public ResourceLocation getTextureLocation(EaSummoningEntity entity) {
        return WHITE;
    }

    /**
     * One lattice line with its half width and whether it gets the extra core beam.
     */
    private record LatticeSegment(float x0, float y0, float z0, float x1, float y1, float z1, float width, boolean hot) {
        LatticeSegment {
            // Swaps the ends when needed so y0 is never above y1, keeping each x and z with its y;
            // renderRunes' skip and clipping depend on this order.
            if (y0 > y1) {
                float tx = x0, ty = y0, tz = z0;
                x0 = x1; y0 = y1; z0 = z1; x1 = tx; y1 = ty; z1 = tz;
            }
        }
    }
}
