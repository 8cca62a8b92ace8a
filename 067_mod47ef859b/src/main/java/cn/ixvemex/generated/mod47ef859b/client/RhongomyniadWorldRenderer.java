/*
 * Draws the client-side visuals of every active cast held by ClientRhongomyniadState, driven by
 * each cast's elapsed seconds. There are two entry points. onRenderLevelStage draws an opaque
 * armored staff with lit, textured entity vertices, and only while a cast is between 3.5 and 5.35
 * seconds. renderForwardGlsl draws the glowing timeline through renderCastVfx inside an
 * AnimeEnergyMaterial forward context, one batch per cast. Both advance the clocks first, skip
 * casts farther than 420 blocks from the camera, and shift the pose stack by minus the camera
 * position, so every vertex is given in world coordinates. The glow helpers all read the frame
 * normal that renderForwardGlsl stores in static fields, so they may only run after it has set
 * them.
 */
package cn.ixvemex.generated.mod47ef859b.client;

import cn.ixvemex.generated.mod47ef859b.client.vfx.shader.AnimeEnergyMaterial;
import cn.ixvemex.generated.mod47ef859b.client.vfx.shader.AnimeEnergyPreset;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * 圣枪 Rhongomyniad 世界渲染。
 * <p>AFTER_PARTICLES 阶段使用 {@link net.minecraft.client.renderer.RenderType#entityCutoutNoCull}
 * 渲染第二阶段的实体支架；{@link #renderForwardGlsl} 负责发光特效几何体。</p>
 */
public class RhongomyniadWorldRenderer {
	/**
	 * One full turn in radians, kept as a float; most uses widen it back to double inside angle
	 * sums.
	 */
	private static final float PI2 = (float) (Math.PI * 2);
	/** 渲染距离上限（420 格平方）。 */
	private static final double MAX_RENDER_DIST_SQR = 420 * 420;
	/** 用于提取当前帧的上方向法线。 */
	private static final Vector3f FRAME_UP = new Vector3f(0.0f, 1.0f, 0.0f);
	/** 当前帧计算的法线，在 emit 方法中使用。 */
	private static float frameNx = 0.0f, frameNy = 1.0f, frameNz = 0.0f;
	/** 实体支架渲染用白色像素纹理 */
	private static final ResourceLocation WHITE_TEX = ResourceLocation.fromNamespaceAndPath(
			"mod_47ef859b", "textures/misc/ea_white_pixel.png");

	/**
	 * Reports whether any cast is active at all; unlike the two render methods it applies no
	 * distance limit, so it can return true while every cast is out of range.
	 */
	public static boolean isForwardActive() {
		// Clocks are advanced before the active list is read, the same order both render entry
		// points follow, so elapsed times match this frame.
		ClientRhongomyniadState.updateClocks();
		return !ClientRhongomyniadState.getAllActive().isEmpty();
	}

	/**
	 * AFTER_PARTICLES 阶段渲染圣枪第二阶段支架，用不透明材质渲染使其正确遮挡场景
	 */
	public static void onRenderLevelStage(RenderLevelStageEvent event) {
		// The event fires once per render stage each frame; without this filter the staff would be
		// emitted several times per frame.
		if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) {
			return;
		}

		ClientRhongomyniadState.updateClocks();
		if (ClientRhongomyniadState.getAllActive().isEmpty()) {
			return;
		}

		Vec3 camPos = event.getCamera().getPosition();

		// A first, cheap pass only asks whether any cast both sits in the staff window and is in
		// range, so frames without a visible staff skip the pose push and the buffer work
		// entirely.
		boolean anySolidStaff = false;
		for (ClientRhongomyniadState.CastInstance cast : ClientRhongomyniadState.getAllActive()) {
			double t = cast.getElapsedSeconds();
			// The staff exists from 3.5 s up to but not including 5.35 s. renderCastVfx starts its
			// glowing bar in the same stretch, igniting over 4.7–5.4 s, so solid staff and glow
			// overlap during the handoff. For example, t = 5.4 is already excluded here.
			if (t >= 3.5 && t < 5.35) {
				// Written as a negated greater-than, so a distance of exactly 420² counts as in
				// range, matching the <= test used by the forward path.
				if (!(cast.origin.distanceToSqr(camPos) > MAX_RENDER_DIST_SQR)) {
					anySolidStaff = true;
					break;
				}
			}
		}
		if (!anySolidStaff) {
			return;
		}

		PoseStack poseStack = event.getPoseStack();
		// Uses the mod's own immediate buffer source rather than the game's, the same source the
		// forward path uses.
		MultiBufferSource.BufferSource bufferSource = ShaderCompatRenderTypes.worldImmediateBufferSource();
		poseStack.pushPose();
		// With the camera subtracted once here, every helper can pass absolute world positions.
		// finally pops this push even if drawing throws.
		poseStack.translate(-camPos.x, -camPos.y, -camPos.z);
		try {
			com.mojang.blaze3d.vertex.PoseStack.Pose pose = poseStack.last();
			org.joml.Matrix4f mat = pose.pose();
			org.joml.Matrix3f normMat = pose.normal();
			// No-cull cutout lets solidQuad emit faces in any winding and still be seen from both
			// sides. Alpha is always written as 255, so the staff draws opaque and hides what is
			// behind it.
			RenderType solidType = RenderType.entityCutoutNoCull(WHITE_TEX);
			// One consumer is fetched for the whole loop, so all in-range casts land in one batch
			// of this render type.
			VertexConsumer solidVc = bufferSource.getBuffer(solidType);

			for (ClientRhongomyniadState.CastInstance cast : ClientRhongomyniadState.getAllActive()) {
				double t = cast.getElapsedSeconds();
				// Repeats the window and distance test of the first pass, per cast, because that
				// pass stopped at the first match.
				if (t < 3.5 || t >= 5.35 || cast.origin.distanceToSqr(camPos) > MAX_RENDER_DIST_SQR) {
					continue;
				}
				// renderStage2ArmoredStaff itself returns early while its lift envelope is still
				// at or below 0.02, so the first moments after 3.5 s add no geometry.
				renderStage2ArmoredStaff(solidVc, mat, normMat, cast, t);
			}

			// Draws the staff batch explicitly. The finally still calls the no-argument endBatch,
			// which flushes any other pending types and runs on the exception path too.
			bufferSource.endBatch(solidType);
		} finally {
			bufferSource.endBatch();
			poseStack.popPose();
		}
	}

	/** renderForwardGlsl：发光 FORWARD 几何体渲染。 */
	public static void renderForwardGlsl(RenderLevelStageEvent event, PoseStack poseStack, Vec3 camPos) {
		// Same clock-then-list order as onRenderLevelStage; an empty list costs no pose or buffer
		// work.
		ClientRhongomyniadState.updateClocks();
		if (ClientRhongomyniadState.getAllActive().isEmpty()) {
			return;
		}
		// Only distance is checked here, with no time window, because the glow timeline runs
		// across the whole life of a cast.
		boolean anyVisible = false;
		for (ClientRhongomyniadState.CastInstance cast : ClientRhongomyniadState.getAllActive()) {
			if (cast.origin.distanceToSqr(camPos) <= MAX_RENDER_DIST_SQR) {
				anyVisible = true;
				break;
			}
		}
		if (!anyVisible) {
			return;
		}

		// 使用 ShaderCompatRenderTypes.worldImmediateBufferSource() 而非 Minecraft 默认 bufferSource
		net.minecraft.client.renderer.MultiBufferSource.BufferSource bufferSource = ShaderCompatRenderTypes.worldImmediateBufferSource();
		poseStack.pushPose();
		// The camera is subtracted once, so renderCastVfx and every helper below can work in world
		// coordinates.
		poseStack.translate(-camPos.x, -camPos.y, -camPos.z);
		try {
			org.joml.Matrix4f mat = poseStack.last().pose();
			org.joml.Matrix3f normMat = poseStack.last().normal();

			// 帧上方向法线，供后续各 emit 调用使用
			ShaderCompatRenderTypes.extractUpNormal(normMat, FRAME_UP);
			// The extracted up normal is copied into the static fields that every emit helper
			// passes along. This must happen before the cast loop, or the helpers would use the
			// previous frame's normal.
			frameNx = FRAME_UP.x;
			frameNy = FRAME_UP.y;
			frameNz = FRAME_UP.z;

			for (ClientRhongomyniadState.CastInstance cast : ClientRhongomyniadState.getAllActive()) {
				// A per-cast distance check, since the pre-check above only proved that at least
				// one cast is near.
				if (cast.origin.distanceToSqr(camPos) > MAX_RENDER_DIST_SQR) continue;
				double t = cast.getElapsedSeconds();
				// 55.8-57.2s 与 57.6-59.0s 两段溶解
				float dissolve = 0.0f;
				// Between 57.2 and 57.6 neither branch applies, so dissolve stays 0 there before
				// the second ramp. For example, at t = 56.5 the first ramp gives x = 0.5 and
				// smooth = 0.5.
				if (t >= 55.8 && t < 57.2) {
					dissolve = (float) smooth(t, 55.8, 57.2);
				} else if (t >= 57.6) {
					dissolve = (float) smooth(t, 57.6, 59.0);
				}
				// The forward context gets the preset, the cast time, the camera, the beam
				// direction, 0.22 and the dissolve amount. It is always paired with
				// endForwardContext in the finally below, so one cast's context never carries into
				// the next cast, even when drawing throws.
				AnimeEnergyMaterial.beginForwardContext(
						AnimeEnergyPreset.EXCALIBUR, (float) t,
						camPos, cast.getBeamDirection(), 0.22f, dissolve);
				try {
					// Each cast gets its own batch, ended before its context is closed, so its
					// vertices are drawn while that cast's material state is still set.
					RenderType glowType = ShaderCompatRenderTypes.luminousSolid();
					renderCastVfx(bufferSource.getBuffer(glowType), mat, cast);
					bufferSource.endBatch(glowType);
				} finally {
					AnimeEnergyMaterial.endForwardContext();
				}
			}
		} finally {
			// This final flush and pop run whether or not a cast threw, so the pose stack stays
			// balanced for later stages.
			bufferSource.endBatch();
			poseStack.popPose();
		}
	}

	/**
	 * Picks effects by the cast's elapsed time t in overlapping windows: bar 3.5–15.2, star
	 * 14.95–16.3, cube 15.3–37.55, pillar 16.15–19.3, petals 22.5–27.2, storm 26.8–35.2, orb
	 * 37.0–38.2, lance 37.6–51.55, and beam with impact 51.45–59.0. Inside each window, smoothstep
	 * envelopes turn t into sizes and alphas, and every shape is emitted in world coordinates into
	 * the one consumer. Many windows overlap, so several effects can be drawn in the same frame.
	 */
	private static void renderCastVfx(VertexConsumer vc, Matrix4f mat, ClientRhongomyniadState.CastInstance cast) {
		double t = cast.getElapsedSeconds();
		Vec3 o = cast.origin;
		Vec3 fwd = cast.getHorizontalForward();
		Vec3 right = cast.getHorizontalRight();
		Vec3 up = new Vec3(0.0, 1.0, 0.0);
		Vec3 beamDir = cast.getBeamDirection();
		// Impact effects sit at the full beamLength from the muzzle, while the visible beam grows
		// toward that length through curLen.
		double impactDist = cast.beamLength;

		if (t >= 3.5 && t < 15.2) {
			// Three sequential envelopes shape the bar. lift raises the bar centre from 1.5 to 2.4
			// above the origin, ignite fades the glow in, and condense shrinks the half length
			// from 3.0 to 0.10. Example at t = 14.3: x = 0.7 / 1.45 ≈ 0.483, condense ≈ 0.474,
			// halfLen ≈ 1.62.
			double lift = smooth(t, 3.5, 4.7);
			double ignite = smooth(t, 4.7, 5.4);
			double condense = smooth(t, 13.6, 15.05);
			// The centre uses the same lift curve and heights as renderStage2ArmoredStaff, so the
			// glowing bar forms exactly where the solid staff stood.
			Vec3 barCenter = o.add(0.0, lerp(1.5, 2.4, lift), 0.0);
			double halfLen = lerp(3.0, 0.10, condense);
			Vec3 leftEnd = barCenter.subtract(right.scale(halfLen));
			Vec3 rightEnd = barCenter.add(right.scale(halfLen));
			// ignite is 0 before 4.7 s, so until then only the solid staff is visible.
			if (ignite > 0.01) {
				// The pulse scales widths between 0.88 and 1.12, swinging at 16 rad/s.
				float pulse = 1.0f + 0.12f * (float) Math.sin(t * 16.0);
				float a = (float) ignite;
				drawTaperedBeam(vc, mat, leftEnd, rightEnd, 0.09 * pulse, 0.09 * pulse, 16, 1.0f, 0.99f, 0.90f, a * 0.98f);
				drawTaperedBeam(vc, mat, leftEnd, rightEnd, 0.24 * pulse, 0.24 * pulse, 16, 1.0f, 0.80f, 0.18f, a * 0.56f);
				// The housing swells are faded by swellFade over condense 0.35–0.78, so they are
				// fully gone before this check stops drawing them.
				if (condense < 0.78) {
					double swellFade = 1.0 - smooth(condense, 0.35, 0.78);
					// The housing is proportional to the half length but capped. With halfLen 3.0
					// it spans min(1.18, 1.14) = 1.14; as the bar condenses it shrinks with it.
					double housingSpan = Math.min(1.18, halfLen * 0.38);
					// s mirrors the housing onto both ends of the bar along the right axis.
					for (int s : new int[]{-1, 1}) {
						Vec3 hInner = barCenter.add(right.scale(s * (halfLen - housingSpan)));
						Vec3 hMid = barCenter.add(right.scale(s * (halfLen - housingSpan * 0.42)));
						Vec3 hOuter = barCenter.add(right.scale(s * (halfLen + 0.12)));
						drawTaperedBeam(vc, mat, hInner, hMid, 0.16 * pulse, 0.34 * pulse, 14, 1.0f, 0.97f, 0.78f, (float) (a * swellFade * 0.88));
						drawTaperedBeam(vc, mat, hMid, hOuter, 0.34 * pulse, 0.20 * pulse, 14, 1.0f, 0.86f, 0.28f, (float) (a * swellFade * 0.76));
					}
				}
				drawSharpLensSlit(vc, mat, barCenter, right, up, (halfLen * 1.45 + 0.8) * pulse, 0.11 * pulse, 1.0f, 0.98f, 0.82f, a * 0.76f);
				// The end flares shorten with 1.45·(1 − condense) and are dropped once condense
				// reaches 0.88.
				if (condense < 0.88) {
					double flareLen = 1.45 * (1.0 - condense);
					drawWavySunburstRay(vc, mat, leftEnd, right.scale(-1.0), up, flareLen, 0.22 * pulse, t * 5.0, 1.0f, 0.90f, 0.34f, a * 0.82f);
					drawWavySunburstRay(vc, mat, rightEnd, right, up, flareLen, 0.22 * pulse, t * 5.0 + 1.9, 1.0f, 0.90f, 0.34f, a * 0.82f);
				}
				// The aura fades in over 7–9 s and is dimmed by up to 45% as the bar condenses.
				if (t >= 7.0) {
					float auraAlpha = (float) (smooth(t, 7.0, 9.0) * (1.0 - condense * 0.45));
					// Three helices offset by a third of a turn each, wound around a column from
					// 0.1 to 4.9 above the origin.
					for (int s = 0; s < 3; s++) {
						drawHelicalRibbon(vc, mat, o.add(0.0, 0.1, 0.0), o.add(0.0, 4.9, 0.0), 1.75, 0.78, 2.4, (float) (t * 2.5 + s * (PI2 / 3.0)), 0.13, 46, 1.0f, 0.88f, 0.30f, auraAlpha * 0.46f);
					}
					// Eighteen motes, each with its own frac that cycles 0→1 about every 2.38 s (1
					// / 0.42). The golden angle 2.39996 spreads their directions, the radius
					// shrinks from 2.1 to 0.85 as they rise 4.8, and sin(frac·π) fades each one in
					// and out at the ends of its rise.
					for (int m = 0; m < 18; m++) {
						double frac = (t * 0.42 + m * 0.137) % 1.0;
						double ang = m * 2.39996 + t * 0.85;
						double rad = lerp(2.1, 0.85, frac);
						Vec3 mp = o.add(Math.cos(ang) * rad, 0.25 + frac * 4.8, Math.sin(ang) * rad);
						float ma = (float) (Math.sin(frac * Math.PI) * auraAlpha * 0.74);
						drawSoftBokehStar(vc, mat, mp, 0.12 + (m % 3) * 0.04, 1.0f, 0.96f, 0.68f, ma);
					}
				}
				// From 12.5 s, lightning arcs run from both bar ends to the centre, fading in over
				// 12.5–14.8 s while the bar condenses.
				if (t >= 12.5) {
					float convA = (float) smooth(t, 12.5, 14.8);
					drawJaggedArc(vc, mat, leftEnd, barCenter, 0.26, 7, t * 22.0, 1.0f, 0.96f, 0.65f, convA * 0.85f);
					drawJaggedArc(vc, mat, rightEnd, barCenter, 0.26, 7, t * 22.0 + 3.1, 1.0f, 0.96f, 0.65f, convA * 0.85f);
				}
			}
		}
		// u rises over 14.95–15.22 and falls over 15.22–16.20, peaking at exactly 1 at t = 15.22.
		// The constant size terms keep sizes positive, but the alphas scale with u, and the star
		// helper returns early once its alpha is at or below 0.005.
		if (t >= 14.95 && t < 16.30) {
			double u = smooth(t, 14.95, 15.22) * (1.0 - smooth(t, 15.22, 16.20));
			Vec3 starPos = o.add(0.0, 2.55, 0.0);
			drawBeveledDiamondStar(vc, mat, starPos, fwd, right, up, 3.8 * u + 0.35, 1.0f, 0.98f, 0.78f, (float) (0.98 * u));
			drawSharpLensSlit(vc, mat, starPos, right, up, 5.4 * u + 0.50, 0.16 * u + 0.03, 1.0f, 0.99f, 0.92f, (float) (0.92 * u));
			drawSharpLensSlit(vc, mat, starPos, up, right, 3.6 * u + 0.40, 0.13 * u + 0.02, 1.0f, 0.92f, 0.48f, (float) (0.80 * u));
			// Six rays in the right–up plane, 60° apart, turning at 1.4 rad/s.
			for (int r = 0; r < 6; r++) {
				double ang = r * (PI2 / 6.0) + t * 1.4;
				Vec3 rDir = right.scale(Math.cos(ang)).add(up.scale(Math.sin(ang))).normalize();
				drawWavySunburstRay(vc, mat, starPos, rDir, fwd, 2.6 * u + 0.30, 0.18 * u, t * 8.0 + r, 1.0f, 0.90f, 0.38f, (float) (0.68 * u));
			}
		}
		// The cube bobs above the origin until 27 s. After that it sits 0.34 to the left, and from
		// 34.5 to 37.4 s it grows from 0.23 to 0.36 and spins up from 2.4 to 8.0.
		if (t >= 15.30 && t < 37.55) {
			Vec3 cubePos;
			double cubeSize;
			float rotSpeed;
			if (t < 27.0) {
				double bob = Math.sin(t * 3.0) * 0.08;
				cubePos = o.add(0.0, 2.68 + bob, 0.0);
				cubeSize = 0.24;
				rotSpeed = 1.6f;
			} else {
				cubePos = o.add(right.scale(-0.34)).add(0.0, 2.44, 0.0);
				double chargeBoost = smooth(t, 34.5, 37.4);
				cubeSize = lerp(0.23, 0.36, chargeBoost);
				rotSpeed = (float) lerp(2.4, 8.0, chargeBoost);
			}
			// The angles come from absolute t times the current speed, not from an accumulated
			// angle, so the spin follows directly from t.
			float rotY = (float) (t * rotSpeed);
			float rotX = (float) (t * rotSpeed * 0.55);
			drawOrnateAddCube(vc, mat, cubePos, cubeSize, rotY, rotX, t);
		}
		if (t >= 16.15 && t < 19.3) {
			// shootUp takes the pillar from 0 to 260 blocks high in under half a second
			// (16.15–16.62 s); fadeOut removes it over 17.7–19.3 s.
			double shootUp = smooth(t, 16.15, 16.62);
			double fadeOut = 1.0 - smooth(t, 17.7, 19.3);
			float a = (float) (shootUp * fadeOut);
			Vec3 pillarStart = o.add(0.0, 2.6, 0.0);
			double pillarH = 260.0 * shootUp;
			Vec3 pillarEnd = o.add(0.0, 2.6 + pillarH, 0.0);
			drawContouredVerticalSpire(vc, mat, pillarStart, pillarH, 0.58, 1.05, 28, t, 1.0f, 0.99f, 0.92f, a * 0.98f);
			drawContouredVerticalSpire(vc, mat, pillarStart, pillarH, 1.55, 3.10, 28, t + 0.7, 1.0f, 0.80f, 0.18f, a * 0.50f);
			// The sawteeth are capped at 150 blocks and the helices at 145·shootUp, so these
			// details cover only the lower part of the 260-block pillar.
			drawVerticalPlasmaSawteeth(vc, mat, pillarStart, Math.min(pillarH, 150.0), 1.65, 1.85, 16, t * 7.5, 1.0f, 0.95f, 0.56f, a * 0.76f);
			for (int h = 0; h < 2; h++) {
				drawHelicalRibbon(vc, mat, pillarStart, pillarStart.add(0.0, 145.0 * shootUp, 0.0), 1.45, 3.60, 5.2, (float) (t * 7.2 + h * Math.PI), 0.52, 60, 1.0f, 0.93f, 0.44f, a * 0.74f);
			}
			// Twenty-eight streaks climb within the first 92 blocks, with frac cycling about every
			// 0.69 s (1 / 1.45). st % 5 picks one of five orbit radii, from 2.2 to 6.8.
			for (int st = 0; st < 28; st++) {
				double frac = (t * 1.45 + st * 0.079) % 1.0;
				double ang = st * 2.39996 + t * 1.2;
				double rad = 2.2 + (st % 5) * 1.15;
				Vec3 p0 = pillarStart.add(Math.cos(ang) * rad, frac * Math.min(pillarH, 92.0), Math.sin(ang) * rad);
				Vec3 p1 = p0.add(0.0, 3.2 + (st % 3) * 1.4, 0.0);
				float sa = (float) (Math.sin(frac * Math.PI) * a * 0.78);
				drawSmoothCapsule(vc, mat, p0, p1, 0.12, 1.0f, 0.98f, 0.76f, sa);
			}
			// From 16.75 s a sky halo forms 62 blocks above the origin. Its radius grows from 6 to
			// 76 while ringAlpha falls from 0.90 to 0.18 at ringU = 1.
			if (t >= 16.75) {
				double ringU = smooth(t, 16.75, 19.10);
				double ringRadius = lerp(6.0, 76.0, ringU);
				float ringAlpha = (float) ((1.0 - ringU * 0.80) * 0.90);
				Vec3 skyCenter = o.add(0.0, 62.0, 0.0);
				drawLenticularCloudCap(vc, mat, skyCenter, ringRadius * 0.88, 9.5, 8, 36, 1.0f, 0.96f, 0.72f, 1.0f, 0.74f, 0.16f, ringAlpha * 0.42f);
				drawGlowingRing(vc, mat, skyCenter, up, ringRadius, 3.40, 60, 1.0f, 0.96f, 0.66f, ringAlpha * 0.88f);
				drawGlowingRing(vc, mat, skyCenter, up, ringRadius * 0.72, 1.60, 52, 1.0f, 0.80f, 0.20f, ringAlpha * 0.66f);
				// Twelve rays start at 24% of the ring radius and run for 95% of it, slowly
				// turning at 0.22 rad/s.
				for (int sp = 0; sp < 12; sp++) {
					double ang = PI2 * sp / 12.0 + t * 0.22;
					Vec3 dir = new Vec3(Math.cos(ang), 0.0, Math.sin(ang));
					Vec3 rayOrigin = skyCenter.add(dir.scale(ringRadius * 0.24));
					drawWavySunburstRay(vc, mat, rayOrigin, dir, up, ringRadius * 0.95, 1.45, t * 4.0 + sp * 1.1, 1.0f, 0.94f, 0.56f, ringAlpha * 0.58f);
				}
			}
		}
		if (t >= 22.50 && t < 27.20) {
			// grow scales every Bezier control offset and the width, so at grow 0 the petals
			// collapse onto the cube and then unfurl over 22.5–25 s.
			double grow = smooth(t, 22.5, 25.0);
			double fade = 1.0 - smooth(t, 26.5, 27.2);
			float a = (float) (grow * fade);
			Vec3 cubePos = o.add(0.0, 2.68, 0.0);
			// Ten petals spaced 36° apart; the tan offsets bend each one sideways, so together
			// they form a swirl turning at 1.4 rad/s.
			for (int p = 0; p < 10; p++) {
				double ang = t * 1.4 + p * (PI2 / 10.0);
				Vec3 dir = new Vec3(Math.cos(ang), 0.0, Math.sin(ang));
				Vec3 tan = new Vec3(-Math.sin(ang), 0.0, Math.cos(ang));
				Vec3 b0 = cubePos.add(0.0, -0.35, 0.0);
				Vec3 b1 = cubePos.add(dir.scale(1.6 * grow)).add(tan.scale(1.1 * grow)).add(0.0, 1.4 * grow, 0.0);
				Vec3 b2 = cubePos.add(dir.scale(3.6 * grow)).add(tan.scale(2.2 * grow)).add(0.0, 3.6 * grow, 0.0);
				Vec3 b3 = cubePos.add(dir.scale(5.2 * grow)).add(tan.scale(1.5 * grow)).add(0.0, 5.4 * grow, 0.0);
				drawCurvedBezierPetal(vc, mat, b0, b1, b2, b3, 0.28 * grow, 16, 1.0f, 0.95f, 0.56f, a * 0.80f);
			}
			// Four helices whose start radius, end radius and phase step per index; the end radius
			// and height scale with grow.
			for (int i = 0; i < 4; i++) {
				float phase = (float) (t * 3.2 + i * (PI2 / 4.0));
				Vec3 rStart = cubePos.add(0.0, -0.7, 0.0);
				Vec3 rEnd = cubePos.add(0.0, 5.8 * grow, 0.0);
				drawHelicalRibbon(vc, mat, rStart, rEnd, 0.4 + i * 0.16, (3.6 + i * 0.75) * grow, 1.7, phase, 0.30 * grow, 44, 1.0f, 0.90f, 0.36f, a * 0.72f);
			}
		}
		if (t >= 26.80 && t < 35.20) {
			// The storm fades in over 26.8–27.5 s and out over 34.4–35.2 s; surge (27–31 s) widens
			// almost every radius in it.
			double in = smooth(t, 26.8, 27.5);
			double out = 1.0 - smooth(t, 34.4, 35.2);
			float a = (float) (in * out);
			double surge = smooth(t, 27.0, 31.0);
			Vec3 haloCenter = o.add(right.scale(-0.34)).add(0.0, 2.68, 0.0);
			drawSharpLensSlit(vc, mat, haloCenter, right, up, 3.8 + surge * 2.2, 0.12, 1.0f, 0.99f, 0.88f, a * 0.84f);
			// Eight wind ribbons. w % 4 chooses the radius layer and base height; w % 2 chooses
			// the spin direction and ribbon height.
			for (int w = 0; w < 8; w++) {
				double rad = lerp(2.2, 6.8, surge) + (w % 4) * 1.15;
				double baseY = 0.7 + (w % 4) * 1.35;
				// Even w spin forward and odd w backward, with magnitudes 3.2, 4.1 or 5.0 rad/s
				// chosen by w % 3.
				double speed = ((w % 2 == 0) ? 1.0 : -1.0) * (3.2 + (w % 3) * 0.9);
				drawOrbitingWindRibbon(vc, mat, o.add(0.0, baseY, 0.0), rad, 0.42 + (w % 2) * 0.22, t * speed + w * 0.85, 2.35, 0.55, 22, 1.0f, 0.94f, 0.52f, a * 0.66f);
			}
			// Sixteen petals rising from a ring of radius 1.1 around the origin. Their reach grows
			// from 3.4 to 9.2 with surge, scaled by 0.85, 1.10 or 1.35 depending on p % 3.
			for (int p = 0; p < 16; p++) {
				double ang = t * 1.85 + p * (PI2 / 16.0);
				Vec3 dir = new Vec3(Math.cos(ang), 0.0, Math.sin(ang));
				Vec3 tan = new Vec3(-Math.sin(ang), 0.0, Math.cos(ang));
				double reach = lerp(3.4, 9.2, surge) * (0.85 + 0.25 * (p % 3));
				Vec3 p0 = o.add(dir.scale(1.1)).add(0.0, 0.4, 0.0);
				Vec3 p1 = o.add(dir.scale(reach * 0.42)).add(tan.scale(1.9)).add(0.0, 2.4 + (p % 2) * 0.9, 0.0);
				Vec3 p2 = o.add(dir.scale(reach * 0.78)).add(tan.scale(3.2)).add(0.0, 5.2 + (p % 3) * 1.1, 0.0);
				Vec3 p3 = o.add(dir.scale(reach * 0.95)).add(tan.scale(2.1)).add(0.0, 8.6 + (p % 2) * 1.5, 0.0);
				drawCurvedBezierPetal(vc, mat, p0, p1, p2, p3, 0.34, 16, 1.0f, 0.93f, 0.46f, a * 0.72f);
			}
			double vortexRad = lerp(4.6, 11.8, surge);
			// Thirty-two streaks spiral inward as they climb: the radius goes from 0.78 of
			// vortexRad down to 1.35 while the height goes from 0.3 to 8.5, each cycle lasting
			// about 1.05 s (1 / 0.95).
			for (int c = 0; c < 32; c++) {
				double frac = (t * 0.95 + c * 0.067) % 1.0;
				double ang = c * 2.39996 + t * 4.4;
				double rad = lerp(vortexRad * 0.78, 1.35, frac);
				double y = 0.3 + frac * 8.2;
				Vec3 c0 = o.add(Math.cos(ang) * rad, y, Math.sin(ang) * rad);
				// The 0.65 vertical part tilts each streak upward along its circular path before
				// normalising.
				Vec3 tangent = new Vec3(-Math.sin(ang), 0.65, Math.cos(ang)).normalize();
				Vec3 c1 = c0.add(tangent.scale(1.1 + (c % 3) * 0.45));
				float ca = (float) (Math.sin(frac * Math.PI) * a * 0.82);
				drawSmoothCapsule(vc, mat, c0, c1, 0.09, 1.0f, 0.98f, 0.76f, ca);
			}
			for (int band = 0; band < 4; band++) {
				// The tilts are −0.675, −0.225, 0.225 and 0.675 for bands 0–3; adding 0.58 gives
				// the polar angle of the ring normal, while spin sets its azimuth. Each band is
				// drawn twice, as a thin bright core and a wider dim halo.
				double tilt = (band - 1.5) * 0.45;
				double spin = t * (4.4 + band * 1.0) + band * 1.7;
				Vec3 norm = new Vec3(Math.sin(spin) * Math.sin(tilt + 0.58), Math.cos(tilt + 0.58), Math.cos(spin) * Math.sin(tilt + 0.58)).normalize();
				double rad = lerp(2.4, 5.2, surge) + band * 0.65;
				drawGlowingRing(vc, mat, o.add(0.0, 1.5 + band * 0.45, 0.0), norm, rad, 0.30, 48, 1.0f, 0.98f, 0.72f, a * 0.88f);
				drawGlowingRing(vc, mat, o.add(0.0, 1.5 + band * 0.45, 0.0), norm, rad, 0.72, 48, 1.0f, 0.78f, 0.16f, a * 0.38f);
			}
			// Four ground shockwaves a quarter cycle apart, each period about 0.645 s (1 / 1.55).
			// The radius grows from 1.6 to 20 while the alpha falls to 0; small height steps keep
			// them from sharing a plane.
			for (int k = 0; k < 4; k++) {
				double wave = (t * 1.55 + k * 0.25) % 1.0;
				double rad = lerp(1.6, 20.0, wave);
				float wa = (float) ((1.0 - wave) * a * 0.78);
				drawGlowingRing(vc, mat, o.add(0.0, 0.16 + k * 0.05, 0.0), up, rad, 0.78, 52, 1.0f, 0.86f, 0.26f, wa);
			}
		}
		if (t >= 37.00 && t < 38.20) {
			// The orb swells over 37.0–37.65 s and fades over 37.75–38.20 s; its slits and rays
			// all scale with the same radius.
			double u = smooth(t, 37.0, 37.65);
			double fade = 1.0 - smooth(t, 37.75, 38.20);
			Vec3 orbPos = o.add(right.scale(-0.34)).add(0.0, 2.45, 0.0);
			double rad = lerp(0.4, 5.6, u);
			drawSphere(vc, mat, orbPos, rad * 0.62, 14, 22, 1.0f, 0.99f, 0.92f, (float) (0.96 * fade));
			drawSphere(vc, mat, orbPos, rad * 0.95, 14, 22, 1.0f, 0.80f, 0.18f, (float) (0.58 * fade));
			drawSharpLensSlit(vc, mat, orbPos, right, up, rad * 3.8, rad * 0.12, 1.0f, 0.99f, 0.90f, (float) (0.95 * fade));
			drawSharpLensSlit(vc, mat, orbPos, up, right, rad * 2.5, rad * 0.10, 1.0f, 0.94f, 0.56f, (float) (0.82 * fade));
			for (int r = 0; r < 10; r++) {
				double ang = r * (PI2 / 10.0) + t * 2.1;
				Vec3 dir = right.scale(Math.cos(ang)).add(up.scale(Math.sin(ang))).normalize();
				drawWavySunburstRay(vc, mat, orbPos, dir, fwd, rad * 2.1, rad * 0.14, t * 10.0 + r * 1.4, 1.0f, 0.92f, 0.42f, (float) (0.72 * fade));
			}
		}
		if (t >= 37.60 && t < 51.55) {
			// grow builds the lance over about a second. aimBlend swings it from pointing up and
			// back to the beam direction over 48.2–50.0 s, and chargePower (49.5–51.45 s) drives
			// the lance's spin and seal effects.
			double grow = smooth(t, 37.6, 38.65);
			double aimBlend = smooth(t, 48.2, 50.0);
			double chargePower = smooth(t, 49.5, 51.45);
			// Points backward and upward (−0.56 along forward, +0.83 up), normalised, as the
			// resting pose before aiming.
			Vec3 skyBackDir = fwd.scale(-0.56).add(0.0, 0.83, 0.0).normalize();
			Vec3 lanceDir = skyBackDir.lerp(beamDir, aimBlend).normalize();
			Vec3 handGrip = o.add(right.scale(-0.42)).add(0.0, lerp(2.25, 1.55, aimBlend), 0.0);
			// Drawback pulls the grip 1.6 back over 49.6–50.45 s, then thrust pushes it 3.2
			// forward over 50.55–51.45 s, so at the end of the window the grip sits 1.6 ahead of
			// its hand position.
			double drawback = -1.6 * smooth(t, 49.6, 50.45);
			double thrust = 3.2 * smooth(t, 50.55, 51.45);
			Vec3 gripPos = handGrip.add(lanceDir.scale(drawback + thrust));
			renderConicalRhongomyniadLance(vc, mat, gripPos, lanceDir, right, up, grow, chargePower, t);
		}
		if (t >= 51.45 && t < 59.00) {
			// The beam fades in over 0.4 s and out over 57.6–58.95 s, and its length reaches the
			// full beamLength over 51.45–52.25 s.
			double beamStart = smooth(t, 51.45, 51.85);
			double beamEndFade = 1.0 - smooth(t, 57.6, 58.95);
			float a = (float) (beamStart * beamEndFade);
			// The muzzle is 2 blocks along the beam and 1.5 above the origin; every beam element
			// is measured from here.
			Vec3 muzzle = o.add(beamDir.scale(2.0)).add(0.0, 1.5, 0.0);
			double curLen = cast.beamLength * smooth(t, 51.45, 52.25);
			Vec3 beamTip = muzzle.add(beamDir.scale(curLen));
			// Crossing with world up fails when the beam is near vertical, so the X axis is used
			// as reference there; bu and bv then form a unit basis perpendicular to the beam.
			Vec3 ref = Math.abs(beamDir.y) < 0.95 ? up : new Vec3(1.0, 0.0, 0.0);
			Vec3 bu = beamDir.cross(ref).normalize();
			Vec3 bv = beamDir.cross(bu).normalize();
			if (t < 54.40) {
				float starFade = (float) (1.0 - smooth(t, 52.5, 54.4));
				// The muzzle star shrinks from 24 to 9.5 over 51.5–53.6 s and fades out over
				// 52.5–54.4 s.
				double starSize = lerp(24.0, 9.5, smooth(t, 51.5, 53.6));
				drawBeveledDiamondStar(vc, mat, muzzle, beamDir, bu, bv, starSize, 1.0f, 0.99f, 0.86f, starFade * 0.98f);
				drawSharpLensSlit(vc, mat, muzzle, bu, bv, starSize * 1.85, starSize * 0.05, 1.0f, 0.99f, 0.92f, starFade * 0.95f);
				drawSharpLensSlit(vc, mat, muzzle, bv, bu, starSize * 1.40, starSize * 0.045, 1.0f, 0.92f, 0.44f, starFade * 0.85f);
				// Three blade directions 2.1 rad apart, measured in the plane across the beam.
				double[] bladeAngs = {0.58, 2.68, 4.78};
				for (int b = 0; b < 3; b++) {
					Vec3 bDir = bu.scale(Math.cos(bladeAngs[b])).add(bv.scale(Math.sin(bladeAngs[b]))).normalize();
					drawWavySunburstRay(vc, mat, muzzle, bDir, beamDir, starSize * 1.15, starSize * 0.14, t * 9.0 + b * 2.1, 1.0f, 0.98f, 0.72f, starFade * 0.92f);
				}
			}
			if (t >= 51.55 && t < 53.30) {
				float slashFade = (float) (1.0 - smooth(t, 52.2, 53.3));
				// The slash axis leans forward from vertical (0.86 up, 0.51 forward). Two tapered
				// slashes cross the beam 4 and 8.5 blocks out, each reaching further along the
				// axis above the beam than below it.
				Vec3 slashAxis = up.scale(0.86).add(fwd.scale(0.51)).normalize();
				Vec3 s1 = muzzle.add(beamDir.scale(4.0)).subtract(slashAxis.scale(18.0));
				Vec3 e1 = muzzle.add(beamDir.scale(4.0)).add(slashAxis.scale(46.0));
				drawTaperedBeam(vc, mat, s1, e1, 0.95, 0.45, 16, 1.0f, 0.99f, 0.94f, slashFade * 0.95f);
				Vec3 s2 = muzzle.add(beamDir.scale(8.5)).subtract(slashAxis.scale(16.0));
				Vec3 e2 = muzzle.add(beamDir.scale(8.5)).add(slashAxis.scale(42.0));
				drawTaperedBeam(vc, mat, s2, e2, 0.68, 0.30, 16, 1.0f, 0.90f, 0.38f, slashFade * 0.80f);
				// Eight rays rise from points 7.5 blocks apart along the beam, alternating sides,
				// with sideways offsets of 4.5, 7.0 or 9.5 chosen by p % 3.
				for (int p = 0; p < 8; p++) {
					Vec3 pBase = muzzle.add(beamDir.scale(8.0 + p * 7.5)).add(right.scale(((p % 2 == 0) ? 1 : -1) * (4.5 + (p % 3) * 2.5)));
					drawWavySunburstRay(vc, mat, pBase.add(0.0, -1.5, 0.0), up, right, 24.0 + p * 2.5, 1.65, t * 8.0 + p * 1.3, 1.0f, 0.93f, 0.44f, slashFade * 0.64f);
				}
			}
			// The beam narrows to 28% of its width over 56.35–57.10 s, just as the impact flare
			// starts at 56.55 s.
			double pinpointFactor = 1.0 - 0.72 * smooth(t, 56.35, 57.10);
			float pulse = (float) ((1.0 + 0.07 * Math.sin(t * 40.0)) * pinpointFactor);
			// Four nested shells, each wider and dimmer than the one inside, run from a white core
			// to a deep orange outer shell.
			drawContouredLanceBeam(vc, mat, muzzle, beamDir, bu, bv, curLen, 1.85 * pulse, 4.8 * pulse, 34, 36, t, 1.0f, 0.995f, 0.96f, a * 0.99f);
			drawContouredLanceBeam(vc, mat, muzzle, beamDir, bu, bv, curLen, 3.9 * pulse, 10.6 * pulse, 32, 36, t * 1.1 + 0.8, 1.0f, 0.91f, 0.34f, a * 0.74f);
			drawContouredLanceBeam(vc, mat, muzzle, beamDir, bu, bv, curLen, 6.8 * pulse, 17.2 * pulse, 28, 32, t * 0.9 + 1.9, 1.0f, 0.74f, 0.12f, a * 0.34f);
			drawContouredLanceBeam(vc, mat, muzzle, beamDir, bu, bv, curLen, 9.6 * pulse, 23.0 * pulse, 24, 28, t * 0.7 + 3.1, 1.0f, 0.58f, 0.06f, a * 0.14f);
			// The extras are drawn only while pinpointFactor exceeds 0.36. helixA maps 0.30–1.0
			// onto 0–a, so at the cut-off they are already at about 8.6% (0.06 / 0.70) of full
			// alpha.
			if (pinpointFactor > 0.36) {
				float helixA = (float) (a * ((pinpointFactor - 0.30) / 0.70));
				for (int h = 0; h < 6; h++) {
					// Even helices spin at −16.5 rad/s with more turns and a wider ribbon; odd
					// ones spin at 0.75 of that speed in the opposite direction.
					float dirSign = (h % 2 == 0) ? -1.0f : 0.75f;
					float phase = (float) (dirSign * t * 16.5 + h * (PI2 / 6.0));
					drawHelicalRibbon(vc, mat, muzzle, beamTip, 5.2, 19.5, (h % 2 == 0) ? 10.5 : -7.5, phase, (h % 2 == 0) ? 1.48 : 0.92, 120, 1.0f, (h % 2 == 0) ? 0.95f : 0.86f, (h % 2 == 0) ? 0.48f : 0.22f, helixA * ((h % 2 == 0) ? 0.74f : 0.46f));
				}
				for (int rIdx = 0; rIdx < 14; rIdx++) {
					// Fourteen cones evenly spaced along the beam, each cycling every ~0.53 s (1 /
					// 1.9). They widen and deepen as they travel, and sin(frac·π) fades them at
					// both ends of the beam.
					double frac = (t * 1.9 + rIdx / 14.0) % 1.0;
					Vec3 coneApex = muzzle.add(beamDir.scale(curLen * frac));
					double rFront = lerp(4.2, 12.5, frac);
					double rBack = lerp(9.5, 25.5, frac);
					double coneDepth = lerp(6.0, 14.0, frac);
					float ra = (float) (Math.sin(frac * Math.PI) * helixA * 0.72);
					drawVolumetricMachCone(vc, mat, coneApex, beamDir, bu, bv, rFront, rBack, coneDepth, 36, 1.0f, 0.96f, 0.62f, 1.0f, 0.76f, 0.16f, ra);
				}
				for (int sp = 0; sp < 72; sp++) {
					double frac = (t * 1.25 + sp * 0.0371) % 1.0;
					// The floor of 12 keeps the spark range positive while curLen is still short
					// early in the window.
					double dist = 4.0 + frac * Math.max(12.0, curLen - 8.0);
					double spinAng = sp * 2.39996 + t * (7.5 + (sp % 5) * 1.1) + frac * 14.0;
					// (sp·17 % 11) / 10 gives each spark an index-based factor between 0 and 1.
					// For sp = 1: 17 % 11 = 6, so the multiplier is 0.72 + 0.34·0.6 = 0.924.
					double envRad = lerp(6.8, 25.0, frac) * (0.72 + 0.34 * (sp * 17 % 11) / 10.0);
					Vec3 radial = bu.scale(Math.cos(spinAng)).add(bv.scale(Math.sin(spinAng)));
					Vec3 tangent = bu.scale(-Math.sin(spinAng)).add(bv.scale(Math.cos(spinAng))).add(beamDir.scale(0.55)).normalize();
					Vec3 c0 = muzzle.add(beamDir.scale(dist)).add(radial.scale(envRad));
					Vec3 c1 = c0.add(tangent.scale(2.6 + (sp % 4) * 1.15));
					float sa = (float) (Math.sin(frac * Math.PI) * helixA * (0.58 + (sp % 3) * 0.14));
					// Every third spark is thicker and paler; the rest are thinner and more
					// orange.
					boolean bright = (sp % 3) == 0;
					drawSmoothCapsule(vc, mat, c0, c1, bright ? 0.18 : 0.13, 1.0f, bright ? 0.99f : 0.88f, bright ? 0.82f : 0.28f, sa);
				}
				// Twelve wake petals alternate sides of the beam and sweep back toward the muzzle
				// while rising. Their offsets, sweep length and width all grow with frac as they
				// travel outward.
				for (int vIdx = 0; vIdx < 12; vIdx++) {
					double frac = (t * 0.95 + vIdx / 12.0) % 1.0;
					double dist = 10.0 + frac * Math.max(18.0, curLen * 0.84);
					double sideSign = (vIdx % 2 == 0) ? 1.0 : -1.0;
					double baseOff = lerp(5.2, 16.5, frac) * sideSign;
					double sweepLen = lerp(9.0, 22.0, frac);
					double flareOut = lerp(4.5, 11.5, frac) * sideSign;
					Vec3 wakeAnchor = muzzle.add(beamDir.scale(dist)).add(right.scale(baseOff)).add(0.0, -lerp(1.4, 4.2, frac), 0.0);
					Vec3 w1 = wakeAnchor.subtract(beamDir.scale(sweepLen * 0.35)).add(right.scale(flareOut * 0.42)).add(0.0, 1.4, 0.0);
					Vec3 w2 = wakeAnchor.subtract(beamDir.scale(sweepLen * 0.75)).add(right.scale(flareOut * 0.86)).add(0.0, 3.6 + (vIdx % 3) * 1.1, 0.0);
					Vec3 w3 = wakeAnchor.subtract(beamDir.scale(sweepLen)).add(right.scale(flareOut * 1.12)).add(0.0, 5.2 + (vIdx % 3) * 1.5, 0.0);
					float pa = (float) (Math.sin(frac * Math.PI) * helixA * 0.62);
					boolean ivory = (vIdx % 3) == 0;
					drawCurvedBezierPetal(vc, mat, wakeAnchor, w1, w2, w3, lerp(1.05, 2.25, frac), 14, 1.0f, ivory ? 0.98f : 0.88f, ivory ? 0.84f : 0.38f, pa);
				}
				for (int arc = 0; arc < 5; arc++) {
					// The arc start wraps through the beam length using max(20, curLen − 25), then
					// adds 4. With curLen = 200 it cycles through 4…179, and d1 is clamped so no
					// arc runs past the beam tip.
					double d0 = (t * 48.0 + arc * 30.0) % Math.max(20.0, curLen - 25.0) + 4.0;
					double d1 = Math.min(curLen, d0 + 28.0);
					double a0 = t * 5.2 + arc * 1.4;
					double a1 = a0 + 1.15;
					Vec3 p0 = muzzle.add(beamDir.scale(d0)).add(bu.scale(Math.cos(a0) * 13.5)).add(bv.scale(Math.sin(a0) * 13.5));
					Vec3 p1 = muzzle.add(beamDir.scale(d1)).add(bu.scale(Math.cos(a1) * 15.5)).add(bv.scale(Math.sin(a1) * 15.5));
					drawJaggedArc(vc, mat, p0, p1, 3.0, 8, t * 28.0 + arc * 7.3, 1.0f, 0.97f, 0.68f, helixA * 0.85f);
				}
			}
			if (t >= 56.55) {
				// Placed at the full beamLength; by 52.25 s curLen has already reached that
				// length, so the impact sits at the beam tip.
				Vec3 impactPos = muzzle.add(beamDir.scale(impactDist));
				double domeU = smooth(t, 56.9, 58.65);
				float domeFade = (float) (1.0 - smooth(t, 58.2, 59.0));
				// The impact flare ramps in over 56.55–57.05 s and out over 57.25–58.10 s; after
				// that only the dome effects remain.
				if (t < 58.10) {
					float flareA = (float) (smooth(t, 56.55, 57.05) * (1.0 - smooth(t, 57.25, 58.10)));
					drawBeveledDiamondStar(vc, mat, impactPos, beamDir, right, up, 86.0, 1.0f, 0.99f, 0.82f, flareA * 0.99f);
					drawSharpLensSlit(vc, mat, impactPos, right, up, 128.0, 2.4, 1.0f, 0.99f, 0.94f, flareA * 0.96f);
					drawSharpLensSlit(vc, mat, impactPos, up, right, 96.0, 2.0, 1.0f, 0.94f, 0.54f, flareA * 0.88f);
				}
				// The dome grows from 8 to 88 over 56.9–58.65 s. Its base is 5 below the impact
				// point, and three nested shells (0.64, 0.86 and 1.0 of the radius) get dimmer
				// outward.
				double domeR = lerp(8.0, 88.0, domeU);
				Vec3 domeBase = impactPos.add(0.0, -5.0, 0.0);
				drawUpperHemisphere(vc, mat, domeBase, domeR * 0.64, 22, 48, 1.0f, 0.995f, 0.96f, 1.0f, 0.96f, 0.72f, domeFade * 0.96f);
				drawUpperHemisphere(vc, mat, domeBase, domeR * 0.86, 20, 48, 1.0f, 0.92f, 0.40f, 1.0f, 0.76f, 0.16f, domeFade * 0.66f);
				drawUpperHemisphere(vc, mat, domeBase, domeR, 18, 44, 1.0f, 0.72f, 0.14f, 1.0f, 0.48f, 0.06f, domeFade * 0.34f);
				// Twelve petals start near the dome rim and arch up over it to 1.85 dome radii,
				// slowly rotating as domeU grows.
				for (int r = 0; r < 12; r++) {
					double ang = r * (PI2 / 12.0) + domeU * 0.85;
					Vec3 dir = new Vec3(Math.cos(ang), 0.0, Math.sin(ang));
					Vec3 tan = new Vec3(-Math.sin(ang), 0.0, Math.cos(ang));
					double reach = domeR * (0.92 + 0.16 * (r % 3));
					Vec3 b0 = impactPos.add(dir.scale(domeR * 0.85)).add(0.0, 2.0, 0.0);
					Vec3 b1 = impactPos.add(dir.scale(reach)).add(tan.scale(reach * 0.25)).add(0.0, domeR * 0.48, 0.0);
					Vec3 b2 = impactPos.add(dir.scale(reach * 0.55)).add(tan.scale(reach * 0.35)).add(0.0, domeR * 1.15, 0.0);
					Vec3 b3 = impactPos.add(dir.scale(domeR * 0.24)).add(0.0, domeR * 1.85, 0.0);
					drawCurvedBezierPetal(vc, mat, b0, b1, b2, b3, lerp(1.0, 2.6, domeU), 18, 1.0f, (r % 2 == 0) ? 0.99f : 0.90f, (r % 2 == 0) ? 0.86f : 0.38f, domeFade * 0.76f);
				}
				drawGlowingRing(vc, mat, impactPos.add(0.0, 1.0, 0.0), up, domeR * 1.44, 5.2, 68, 1.0f, 0.95f, 0.50f, domeFade * 0.86f);
				drawGlowingRing(vc, mat, impactPos.add(0.0, 2.2, 0.0), up, domeR * 1.06, 3.2, 60, 1.0f, 0.99f, 0.86f, domeFade * 0.80f);
				drawGlowingRing(vc, mat, impactPos.add(0.0, 1.5, 0.0), beamDir, domeR * 0.94, 3.0, 56, 1.0f, 0.88f, 0.34f, domeFade * 0.58f);
				// The impact spire rises from 24 to 178 blocks while its radii grow with the dome.
				double spireH = lerp(24.0, 178.0, domeU);
				drawContouredVerticalSpire(vc, mat, impactPos, spireH, domeR * 0.22, domeR * 0.075, 38, t, 1.0f, 0.995f, 0.94f, domeFade * 0.94f);
				drawContouredVerticalSpire(vc, mat, impactPos, spireH, domeR * 0.38, domeR * 0.15, 38, t + 1.1, 1.0f, 0.86f, 0.24f, domeFade * 0.52f);
				// The sawteeth start 30% of the dome radius up. The floor of 12 keeps their height
				// above the 1.0 below which the helper draws nothing.
				drawVerticalPlasmaSawteeth(vc, mat, impactPos.add(0.0, domeR * 0.30, 0.0), Math.max(12.0, spireH - domeR * 0.30), domeR * 0.24, domeR * 0.22, 18, t * 8.5, 1.0f, 0.96f, 0.58f, domeFade * 0.72f);
				// The lens cloud cap sits at 72% of the spire height, with a ring around it
				// slightly wider than the cap.
				Vec3 capCenter = impactPos.add(0.0, spireH * 0.72, 0.0);
				drawLenticularCloudCap(vc, mat, capCenter, domeR * 1.12, domeR * 0.16, 12, 52, 1.0f, 0.98f, 0.82f, 1.0f, 0.78f, 0.20f, domeFade * 0.56f);
				drawGlowingRing(vc, mat, capCenter, up, domeR * 1.18, 2.8, 68, 1.0f, 0.96f, 0.62f, domeFade * 0.72f);
			}
		}
	}

	/**
	 * Builds the lance around a local basis (u, v) perpendicular to lanceDir. Every length and
	 * radius scales with grow, so the weapon grows out of nothing. chargePower speeds up the
	 * ridges and helices, expands and then shatters the three seal rings, and switches on the
	 * lightning and streaks. The tip flare uses the world right and up vectors, so it stays
	 * aligned with the world, not with the lance.
	 */
	private static void renderConicalRhongomyniadLance(VertexConsumer vc, Matrix4f mat, Vec3 gripPos, Vec3 lanceDir, Vec3 worldRight, Vec3 worldUp, double grow, double chargePower, double t) {
		// The lance is skipped while grow is at or below 0.01, so it adds no geometry at the very
		// start of its window.
		if (grow <= 0.01) {
			return;
		}
		// Same fallback as the beam basis: a near-vertical lance crosses with the X axis instead
		// of world up.
		Vec3 ref = Math.abs(lanceDir.y) < 0.95 ? new Vec3(0.0, 1.0, 0.0) : new Vec3(1.0, 0.0, 0.0);
		Vec3 u = lanceDir.cross(ref).normalize();
		Vec3 v = lanceDir.cross(u).normalize();
		// At full grow the cone is 38 long with a base radius of 3.8. It starts 2.6 ahead of the
		// grip, and the pommel sits 2 behind it.
		double lanceLen = 38.0 * grow;
		double baseRadius = 3.8 * grow;
		Vec3 coneBase = gripPos.add(lanceDir.scale(2.6 * grow));
		Vec3 coneTip = coneBase.add(lanceDir.scale(lanceLen));
		Vec3 pommel = gripPos.subtract(lanceDir.scale(2.0 * grow));
		drawTaperedBeam(vc, mat, pommel, coneBase, 0.18 * grow, 0.72 * grow, 18, 1.0f, 0.92f, 0.52f, 0.97f);
		drawSphere(vc, mat, pommel, 0.42 * grow, 16, 24, 1.0f, 0.97f, 0.76f, 0.96f);
		// Four collars of different radius step through the base of the cone, two behind it and
		// two ahead.
		drawGlowingRing(vc, mat, coneBase.subtract(lanceDir.scale(0.9 * grow)), lanceDir, baseRadius * 0.48, 0.40 * grow, 40, 1.0f, 0.88f, 0.34f, 0.92f);
		drawGlowingRing(vc, mat, coneBase.subtract(lanceDir.scale(0.25 * grow)), lanceDir, baseRadius * 0.88, 0.52 * grow, 44, 1.0f, 0.95f, 0.58f, 0.95f);
		drawGlowingRing(vc, mat, coneBase.add(lanceDir.scale(0.45 * grow)), lanceDir, baseRadius * 1.15, 0.64 * grow, 48, 1.0f, 0.98f, 0.72f, 0.97f);
		drawGlowingRing(vc, mat, coneBase.add(lanceDir.scale(3.6 * grow)), lanceDir, baseRadius * 1.04, 0.38 * grow, 48, 1.0f, 0.86f, 0.24f, 0.88f);
		// Both caps face back toward the grip, closing the wide end of the cone.
		drawCapHemisphere(vc, mat, coneBase, lanceDir.scale(-1.0), baseRadius * 0.95, 20, 40, 1.0f, 0.97f, 0.78f, 0.94f);
		drawCapHemisphere(vc, mat, coneBase, lanceDir.scale(-1.0), baseRadius * 1.18, 18, 36, 1.0f, 0.76f, 0.14f, 0.48f);
		// Three cone layers, each tapering to radius 0 at the tip; the outermost, faintest one
		// reaches 2.4·grow past the tip.
		drawTaperedBeam(vc, mat, coneBase, coneTip, baseRadius * 0.58, 0.0, 56, 1.0f, 0.995f, 0.94f, 0.99f);
		drawTaperedBeam(vc, mat, coneBase, coneTip, baseRadius, 0.0, 56, 1.0f, 0.89f, 0.28f, 0.84f);
		drawTaperedBeam(vc, mat, coneBase, coneTip.add(lanceDir.scale(2.4 * grow)), baseRadius * 1.24, 0.0, 52, 1.0f, 0.72f, 0.10f, 0.32f);
		// The ridges turn at 1.1 rad/s when uncharged and 4.9 rad/s at full charge.
		float ridgeSpin = (float) (t * (1.1 + chargePower * 3.8));
		int ridgeCount = 12;
		// Twelve ridges run from just outside the base rim to the tip; the even ones are brighter
		// and get an extra thin highlight strand.
		for (int i = 0; i < ridgeCount; i++) {
			double ang = ridgeSpin + PI2 * i / ridgeCount;
			Vec3 radDir = u.scale(Math.cos(ang)).add(v.scale(Math.sin(ang)));
			Vec3 rStart = coneBase.add(radDir.scale(baseRadius * 1.03));
			boolean bright = i % 2 == 0;
			drawTaperedBeam(vc, mat, rStart, coneTip, (bright ? 0.21 : 0.14) * grow, 0.0, 10, 1.0f, bright ? 0.995f : 0.82f, bright ? 0.92f : 0.20f, bright ? 0.96f : 0.80f);
			if (bright) {
				Vec3 specStart = coneBase.add(radDir.scale(baseRadius * 1.07));
				drawTaperedBeam(vc, mat, specStart, coneTip, 0.075 * grow, 0.0, 6, 1.0f, 1.0f, 0.98f, 0.94f);
			}
		}
		// Three tight spirals with 4.5 turns each, narrowing from just outside the base radius to
		// 0.04 at the tip.
		for (int s = 0; s < 3; s++) {
			float phase = (float) (t * (3.8 + chargePower * 5.0) + s * (PI2 / 3.0));
			drawHelicalRibbon(vc, mat, coneBase, coneTip, baseRadius * 1.05, 0.04, 4.5, phase, 0.34 * grow, 72, 1.0f, 0.98f, 0.78f, 0.94f);
		}
		// Two wide spirals start 1.8·grow up the cone and narrow from twice the base radius to
		// 0.30.
		for (int s = 0; s < 2; s++) {
			float phase = (float) (t * (4.8 + chargePower * 4.0) + s * Math.PI + 0.6);
			drawHelicalRibbon(vc, mat, coneBase.add(lanceDir.scale(1.8 * grow)), coneTip, baseRadius * 2.05, 0.30, 2.7, phase, 0.56 * grow, 68, 1.0f, 0.93f, 0.44f, 0.88f);
		}
		// The seals sit at 22%, 48% and 74% of the lance length, shrinking toward the tip as 1.28
		// − 0.68·sf. For example, sf 0.48 gives about 0.954 of the base radius.
		double[] sealFracs = {0.22, 0.48, 0.74};
		for (int sr = 0; sr < sealFracs.length; sr++) {
			double sf = sealFracs[sr];
			Vec3 sealPos = coneBase.add(lanceDir.scale(lanceLen * sf));
			double baseSealR = baseRadius * (1.28 - sf * 0.68);
			// Each seal turns the other way from its neighbour, and the speed steps up by 1.1 per
			// seal; spin is used only once the seals shatter.
			double spin = t * (2.6 + sr * 1.1) * (sr % 2 == 0 ? 1.0 : -1.0);
			// Below 0.35 charge each seal is one whole ring that widens slightly, reaching 1 +
			// 0.35·0.45 ≈ 1.157 times its radius at the threshold. That nearly matches the 1.16
			// the shard radius starts from, so the switch to shards has almost no jump in size.
			if (chargePower < 0.35) {
				double expand = 1.0 + chargePower * 0.45;
				drawGlowingRing(vc, mat, sealPos, lanceDir, baseSealR * expand, 0.26 * grow, 42, 1.0f, 0.96f, 0.60f, (float) (0.86 * grow));
			} else {
				// shatterU maps charge 0.35–1.0 onto 0–1; for example, charge 0.675 gives 0.5.
				double shatterU = Mth.clamp((chargePower - 0.35) / 0.65, 0.0, 1.0);
				float shardAlpha = (float) ((1.0 - shatterU * 0.82) * grow);
				double burstR = baseSealR * (1.16 + shatterU * (1.55 + sr * 0.45));
				// The shard arc span interpolates between these two fixed constants as shatterU
				// grows, so the arcs get shorter.
				double arcSpan = lerp(1.0134170132298623, 0.5463639549587084, shatterU);
				// Six shards 60° apart. Even and odd shards twist by ±0.45·shatterU and drift up
				// to 1.4 in opposite directions along the lance, and each has a spark just outside
				// its midpoint.
				for (int sh = 0; sh < 6; sh++) {
					double startAng = spin + sh * (PI2 / 6.0) + shatterU * (sh % 2 == 0 ? 0.45 : -0.45);
					Vec3 axialDrift = lanceDir.scale(((sh % 2 == 0) ? 1.0 : -1.0) * shatterU * 1.4);
					drawArcSegment(vc, mat, sealPos.add(axialDrift), u, v, burstR, startAng, startAng + arcSpan, 0.26 * grow * (1.0 - shatterU * 0.35), 8, 1.0f, 0.97f, 0.66f, shardAlpha * 0.92f);
					double midAng = startAng + arcSpan * 0.5;
					Vec3 sparkPos = sealPos.add(axialDrift).add(u.scale(Math.cos(midAng) * burstR * 1.08)).add(v.scale(Math.sin(midAng) * burstR * 1.08));
					drawSoftBokehStar(vc, mat, sparkPos, 0.28 * grow, 1.0f, 0.98f, 0.78f, shardAlpha * 0.85f);
				}
			}
		}
		// The lightning and inward streaks appear only once charge exceeds 0.05, and their alpha
		// follows chargePower.
		if (chargePower > 0.05) {
			for (int arc = 0; arc < 3; arc++) {
				double ang = t * 6.5 + arc * (PI2 / 3.0);
				Vec3 startRim = coneBase.add(u.scale(Math.cos(ang) * baseRadius * 1.5)).add(v.scale(Math.sin(ang) * baseRadius * 1.5));
				Vec3 midPt = coneBase.add(lanceDir.scale(lanceLen * 0.78)).add(u.scale(Math.cos(ang + 1.2) * baseRadius * 0.45)).add(v.scale(Math.sin(ang + 1.2) * baseRadius * 0.45));
				drawJaggedArc(vc, mat, startRim, midPt, 1.1, 8, t * 32.0 + arc * 4.7, 1.0f, 0.98f, 0.74f, (float) (chargePower * 0.92));
			}
			// Sixteen streaks travel from the base to the tip, each cycling about every 0.56 s (1
			// / 1.8) and closing in from 2.1 base radii to 0.35 toward the axis.
			for (int st = 0; st < 16; st++) {
				double frac = (t * 1.8 + st * 0.113) % 1.0;
				double ang = st * 2.39996 + t * 5.0;
				double rad = lerp(baseRadius * 2.1, 0.35, frac);
				Vec3 p0 = coneBase.add(lanceDir.scale(lanceLen * frac)).add(u.scale(Math.cos(ang) * rad)).add(v.scale(Math.sin(ang) * rad));
				Vec3 p1 = p0.add(lanceDir.scale(2.4));
				float sa = (float) (Math.sin(frac * Math.PI) * chargePower * 0.82);
				drawSmoothCapsule(vc, mat, p0, p1, 0.10, 1.0f, 0.99f, 0.80f, sa);
			}
		}
		// The tip flare's base size grows from 3.8 to 7.0 with charge and wobbles by ±0.65 at 20
		// rad/s.
		double tipPulse = 3.8 + 3.2 * chargePower + 0.65 * Math.sin(t * 20.0);
		drawBeveledDiamondStar(vc, mat, coneTip, lanceDir, worldRight, worldUp, tipPulse * grow, 1.0f, 0.995f, 0.90f, 0.98f);
		drawSharpLensSlit(vc, mat, coneTip, worldRight, worldUp, tipPulse * 2.2 * grow, 0.24 * grow, 1.0f, 0.995f, 0.94f, 0.96f);
		drawSharpLensSlit(vc, mat, coneTip, worldUp, worldRight, tipPulse * 1.35 * grow, 0.18 * grow, 1.0f, 0.94f, 0.56f, 0.84f);
		drawSoftBokehStar(vc, mat, coneTip, tipPulse * 0.55 * grow, 1.0f, 0.96f, 0.68f, 0.68f);
	}

	/**
	 * Draws a nested pair of rotated boxes, a bright inner one at 72% size and a tinted outer one,
	 * then twelve beams along the edges of a slightly larger cube, then two rings whose normals
	 * tumble with t.
	 */
	private static void drawOrnateAddCube(VertexConsumer vc, Matrix4f mat, Vec3 center, double h, float rotY, float rotX, double t) {
		drawGlowingBox(vc, mat, center, h * 0.72, rotY, rotX, 1.0f, 0.99f, 0.88f, 0.98f);
		drawGlowingBox(vc, mat, center, h, rotY, rotX, 1.0f, 0.84f, 0.18f, 0.80f);
		Vec3[] corners = new Vec3[8];
		int idx = 0;
		// The edges use a cube 6% larger than the outer box, so the edge beams sit just outside
		// its faces.
		double eh = h * 1.06;
		// Corners are numbered by sign bits, x·4 + y·2 + z, where a minus sign is 0 and a plus
		// sign is 1. Each pair in the edge table below differs in exactly one bit, which gives the
		// twelve edges of a cube.
		for (int dx = -1; dx <= 1; dx += 2) {
			for (int dy = -1; dy <= 1; dy += 2) {
				for (int dz = -1; dz <= 1; dz += 2) {
					// The X-then-Y rotation order matches drawGlowingBox, so the edges line up
					// with the boxes.
					Vec3 p = rotateY(rotateX(new Vec3(dx * eh, dy * eh, dz * eh), rotX), rotY);
					corners[idx++] = center.add(p);
				}
			}
		}
		int[][] edges = {{0, 1}, {2, 3}, {4, 5}, {6, 7}, {0, 2}, {1, 3}, {4, 6}, {5, 7}, {0, 4}, {1, 5}, {2, 6}, {3, 7}};
		for (int[] e : edges) {
			drawTaperedBeam(vc, mat, corners[e[0]], corners[e[1]], h * 0.09, h * 0.09, 5, 1.0f, 0.98f, 0.72f, 0.95f);
		}
		// These ring normals follow their own time-based rotations, independent of the cube's rotY
		// and rotX.
		Vec3 n1 = rotateY(rotateX(new Vec3(0.0, 1.0, 0.0), (float) (t * 2.1)), (float) (t * 1.4));
		Vec3 n2 = rotateY(rotateX(new Vec3(1.0, 0.0, 0.0), (float) (-t * 1.8)), (float) (t * 2.3));
		drawGlowingRing(vc, mat, center, n1, h * 2.0, h * 0.14, 30, 1.0f, 0.94f, 0.46f, 0.72f);
		drawGlowingRing(vc, mat, center, n2, h * 1.75, h * 0.16, 30, 1.0f, 0.82f, 0.20f, 0.62f);
	}

	/**
	 * Builds a beam tube as axialSteps rings of radialSegs quads each. The radius at each ring
	 * comes from lanceProfileRadius, and a four-lobed flutter of ±3.2% moves along the beam. Each
	 * quad is emitted with the alpha of its near ring on one side and its far ring on the other,
	 * so the last 8% of the length fades out.
	 */
	private static void drawContouredLanceBeam(VertexConsumer vc, Matrix4f mat, Vec3 origin, Vec3 dir, Vec3 u, Vec3 v, double length, double rNear, double rFar, int axialSteps, int radialSegs, double phase, float r, float g, float b, float a) {
		// Skips nearly invisible beams, and beams shorter than 0.5 such as the very first frames
		// of the beam window.
		if (a <= 0.005f || length <= 0.5) return;
		for (int st = 0; st < axialSteps; st++) {
			double f0 = (double) st / axialSteps;
			double f1 = (double) (st + 1) / axialSteps;
			double rad0 = lanceProfileRadius(f0, rNear, rFar, phase);
			double rad1 = lanceProfileRadius(f1, rNear, rFar, phase);
			Vec3 c0 = origin.add(dir.scale(length * f0));
			Vec3 c1 = origin.add(dir.scale(length * f1));
			// The alpha falls linearly over the last 8% of the length: at f = 0.96 it is half, and
			// at f = 1 it is 0.
			float a0 = a * (f0 > 0.92 ? (float) ((1.0 - f0) / 0.08) : 1.0f);
			float a1 = a * (f1 > 0.92 ? (float) ((1.0 - f1) / 0.08) : 1.0f);
			float segA = Math.max(a0, a1);
			// A segment is dropped only when both of its ends are effectively transparent.
			if (segA <= 0.005f) continue;
			for (int i = 0; i < radialSegs; i++) {
				double ang0 = PI2 * i / radialSegs;
				double ang1 = PI2 * (i + 1) / radialSegs;
				double fl00 = 1.0 + 0.032 * Math.sin(ang0 * 4.0 + f0 * 14.0 - phase * 6.0);
				double fl01 = 1.0 + 0.032 * Math.sin(ang1 * 4.0 + f0 * 14.0 - phase * 6.0);
				double fl10 = 1.0 + 0.032 * Math.sin(ang0 * 4.0 + f1 * 14.0 - phase * 6.0);
				double fl11 = 1.0 + 0.032 * Math.sin(ang1 * 4.0 + f1 * 14.0 - phase * 6.0);
				Vec3 d0 = u.scale(Math.cos(ang0)).add(v.scale(Math.sin(ang0)));
				Vec3 d1 = u.scale(Math.cos(ang1)).add(v.scale(Math.sin(ang1)));
				Vec3 p00 = c0.add(d0.scale(rad0 * fl00));
				Vec3 p01 = c0.add(d1.scale(rad0 * fl01));
				Vec3 p11 = c1.add(d1.scale(rad1 * fl11));
				Vec3 p10 = c1.add(d0.scale(rad1 * fl10));
				ShaderCompatRenderTypes.emitQuadGrad(vc, mat, frameNx, frameNy, frameNz, p00, p01, p11, p10, r, g, b, a0, r, g, b, a1);
			}
		}
	}

	/**
	 * Works out the beam radius at fraction f. The 0.78 exponent makes it widen faster near the
	 * muzzle than a straight line would, the ripple adds ±3% that moves with phase, and the
	 * square-root taper closes it to 0 over the last 12%. For example, at f = 0.94 the taper is
	 * sqrt(0.5) ≈ 0.707.
	 */
	private static double lanceProfileRadius(double f, double rNear, double rFar, double phase) {
		double base = lerp(rNear, rFar, Math.pow(f, 0.78));
		double ripple = 1.0 + 0.030 * Math.sin(f * 18.0 - phase * 12.0);
		double tipTaper = f > 0.88 ? Math.sqrt(Math.max(0.0, (1.0 - f) / 0.12)) : 1.0;
		return base * ripple * tipTaper;
	}

	/**
	 * Builds a vertical tube along world Y only, with a fixed 24 axial steps. The radius goes from
	 * rBot to rTop through f^0.75 with a ±4.5% travelling wobble, and the alpha fades linearly
	 * over the top 18%. Vertices are passed as raw floats to the float form of emitQuadGrad.
	 */
	private static void drawContouredVerticalSpire(VertexConsumer vc, Matrix4f mat, Vec3 base, double height, double rBot, double rTop, int radialSegs, double t, float r, float g, float b, float a) {
		if (a <= 0.005f || height <= 0.5) return;
		int steps = 24;
		for (int st = 0; st < steps; st++) {
			double f0 = (double) st / steps;
			double f1 = (double) (st + 1) / steps;
			double rad0 = lerp(rBot, rTop, Math.pow(f0, 0.75)) * (1.0 + 0.045 * Math.sin(f0 * 14.0 - t * 8.0));
			double rad1 = lerp(rBot, rTop, Math.pow(f1, 0.75)) * (1.0 + 0.045 * Math.sin(f1 * 14.0 - t * 8.0));
			float a0 = a * (f0 > 0.82 ? (float) ((1.0 - f0) / 0.18) : 1.0f);
			float a1 = a * (f1 > 0.82 ? (float) ((1.0 - f1) / 0.18) : 1.0f);
			double y0 = base.y + height * f0;
			double y1 = base.y + height * f1;
			for (int i = 0; i < radialSegs; i++) {
				double ang0 = PI2 * i / radialSegs;
				double ang1 = PI2 * (i + 1) / radialSegs;
				double c0 = Math.cos(ang0), s0 = Math.sin(ang0);
				double c1 = Math.cos(ang1), s1 = Math.sin(ang1);
				ShaderCompatRenderTypes.emitQuadGrad(vc, mat, frameNx, frameNy, frameNz,
						(float) (base.x + c0 * rad0), (float) y0, (float) (base.z + s0 * rad0),
						(float) (base.x + c1 * rad0), (float) y0, (float) (base.z + s1 * rad0),
						(float) (base.x + c1 * rad1), (float) y1, (float) (base.z + s1 * rad1),
						(float) (base.x + c0 * rad1), (float) y1, (float) (base.z + s0 * rad1),
						r, g, b, a0, r, g, b, a1);
			}
		}
	}

	/**
	 * Emits four vertices per tooth: a low and a high root on the spire surface, an outward tip
	 * nearly transparent, and a point nudged 0.18 along the tangent from the low root. The teeth
	 * are spread by the golden angle, and they drift upward and wrap as phase grows.
	 */
	private static void drawVerticalPlasmaSawteeth(VertexConsumer vc, Matrix4f mat, Vec3 base, double height, double baseRadius, double toothLen, int teethCount, double phase, float r, float g, float b, float a) {
		if (a <= 0.005f || height <= 1.0) return;
		for (int i = 0; i < teethCount; i++) {
			double frac = (i / (double) teethCount + phase * 0.04) % 1.0;
			double y = base.y + frac * height;
			double ang = i * 2.39996 + phase * 0.45;
			Vec3 radial = new Vec3(Math.cos(ang), 0.0, Math.sin(ang));
			Vec3 tan = new Vec3(-Math.sin(ang), 0.0, Math.cos(ang));
			double env = Math.sin(frac * Math.PI);
			double curTooth = toothLen * (0.65 + 0.55 * env);
			// Each tooth is at least 1.2 tall, otherwise 55% of the spacing between teeth.
			double halfH = Math.max(1.2, height / teethCount * 0.55);
			Vec3 rootLo = new Vec3(base.x, y - halfH, base.z).add(radial.scale(baseRadius));
			Vec3 rootHi = new Vec3(base.x, y + halfH, base.z).add(radial.scale(baseRadius));
			Vec3 tip = new Vec3(base.x, y + halfH * 0.45, base.z).add(radial.scale(baseRadius + curTooth));
			float ta = (float) (a * env);
			// The skip happens before any vertex of the tooth is written, so the output stays in
			// whole groups of four vertices.
			if (ta <= 0.01f) continue;
			ShaderCompatRenderTypes.emitVertexF(vc, mat, (float) rootLo.x, (float) rootLo.y, (float) rootLo.z, r, g, b, ta, frameNx, frameNy, frameNz);
			ShaderCompatRenderTypes.emitVertexF(vc, mat, (float) rootHi.x, (float) rootHi.y, (float) rootHi.z, r, g, b, ta * 0.7f, frameNx, frameNy, frameNz);
			ShaderCompatRenderTypes.emitVertexF(vc, mat, (float) tip.x, (float) tip.y, (float) tip.z, 1.0f, 0.99f, 0.9f, ta * 0.15f, frameNx, frameNy, frameNz);
			ShaderCompatRenderTypes.emitVertexF(vc, mat, (float) (rootLo.x + tan.x * 0.18), (float) rootLo.y, (float) (rootLo.z + tan.z * 0.18), r, g, b, ta, frameNx, frameNy, frameNz);
		}
	}

	private static void drawVolumetricMachCone(VertexConsumer vc, Matrix4f mat, Vec3 apexCenter, Vec3 beamDir, Vec3 u, Vec3 v, double rFront, double rBack, double depth, int segs, float r0, float g0, float b0, float r1, float g1, float b1, float a) {
		// Passes the current frame normal along with the cone parameters.
		ShaderCompatRenderTypes.drawVolumetricMachCone(vc, mat, frameNx, frameNy, frameNz, apexCenter, beamDir, u, v, rFront, rBack, depth, segs, r0, g0, b0, r1, g1, b1, a);
	}

	/**
	 * Builds a lens shape from two mirrored domes, side −1 below the centre and +1 above. The cos
	 * profile gives the full half height at the centre and zero at the rim, the alpha falls as (1
	 * − f)^0.85 to 0 at the rim, and the colour moves from the centre colour to the edge colour.
	 */
	private static void drawLenticularCloudCap(VertexConsumer vc, Matrix4f mat, Vec3 center, double radius, double halfHeight, int rings, int segs, float cr, float cg, float cb, float er, float eg, float eb, float a) {
		if (a <= 0.005f || radius <= 0.2) return;
		for (int side = -1; side <= 1; side += 2) {
			for (int rIdx = 0; rIdx < rings; rIdx++) {
				double f0 = (double) rIdx / rings;
				double f1 = (double) (rIdx + 1) / rings;
				double rad0 = radius * f0;
				double rad1 = radius * f1;
				double h0 = side * halfHeight * Math.cos(f0 * Math.PI * 0.5);
				double h1 = side * halfHeight * Math.cos(f1 * Math.PI * 0.5);
				float a0 = a * (float) Math.pow(1.0 - f0, 0.85);
				float a1 = a * (float) Math.pow(1.0 - f1, 0.85);
				float rr0 = (float) lerp(cr, er, f0), gg0 = (float) lerp(cg, eg, f0), bb0 = (float) lerp(cb, eb, f0);
				float rr1 = (float) lerp(cr, er, f1), gg1 = (float) lerp(cg, eg, f1), bb1 = (float) lerp(cb, eb, f1);
				for (int s = 0; s < segs; s++) {
					double p0 = PI2 * s / segs;
					double p1 = PI2 * (s + 1) / segs;
					double c0 = Math.cos(p0), s0 = Math.sin(p0);
					double c1 = Math.cos(p1), s1 = Math.sin(p1);
					Vec3 v00 = new Vec3(center.x + c0 * rad0, center.y + h0, center.z + s0 * rad0);
					Vec3 v01 = new Vec3(center.x + c1 * rad0, center.y + h0, center.z + s1 * rad0);
					Vec3 v11 = new Vec3(center.x + c1 * rad1, center.y + h1, center.z + s1 * rad1);
					Vec3 v10 = new Vec3(center.x + c0 * rad1, center.y + h1, center.z + s0 * rad1);
					quadGradDouble(vc, mat, v00, v01, v11, v10, rr0, gg0, bb0, a0, rr1, gg1, bb1, a1);
				}
			}
		}
	}

	private static void drawUpperHemisphere(VertexConsumer vc, Matrix4f mat, Vec3 baseCenter, double radius, int latSegs, int lonSegs, float topR, float topG, float topB, float rimR, float rimG, float rimB, float a) {
		// Passes the current frame normal along with the dome parameters.
		ShaderCompatRenderTypes.drawUpperHemisphere(vc, mat, frameNx, frameNy, frameNz, baseCenter, radius, latSegs, lonSegs, topR, topG, topB, rimR, rimG, rimB, a);
	}

	/**
	 * Samples a cubic Bezier curve and its derivative at steps + 1 points. At each point it builds
	 * two crossing strips, the second at 72% width, so the petal has body from any viewing angle.
	 * The width follows sin(f·π), so both ends pinch to zero; the first sample only seeds the
	 * previous edges.
	 */
	private static void drawCurvedBezierPetal(VertexConsumer vc, Matrix4f mat, Vec3 p0, Vec3 p1, Vec3 p2, Vec3 p3, double maxWidth, int steps, float r, float g, float b, float a) {
		if (a <= 0.005f) return;
		Vec3 prevA1 = null, prevB1 = null, prevA2 = null, prevB2 = null;
		for (int i = 0; i <= steps; i++) {
			double f = i / (double) steps;
			double u = 1.0 - f;
			Vec3 pos = p0.scale(u * u * u).add(p1.scale(3.0 * u * u * f)).add(p2.scale(3.0 * u * f * f)).add(p3.scale(f * f * f));
			Vec3 tan = p1.subtract(p0).scale(3.0 * u * u).add(p2.subtract(p1).scale(6.0 * u * f)).add(p3.subtract(p2).scale(3.0 * f * f));
			// A near-zero tangent, which happens when control points coincide such as at grow 0,
			// falls back to world up, so the cross products below stay defined.
			if (tan.lengthSqr() < 1.0E-6) {
				tan = new Vec3(0.0, 1.0, 0.0);
			} else {
				tan = tan.normalize();
			}
			// Switching the reference once the tangent is within about 23° of vertical keeps the
			// side vectors from collapsing.
			Vec3 ref = Math.abs(tan.y) < 0.92 ? new Vec3(0.0, 1.0, 0.0) : new Vec3(1.0, 0.0, 0.0);
			Vec3 s1 = tan.cross(ref).normalize();
			Vec3 s2 = tan.cross(s1).normalize();
			double w = maxWidth * Math.sin(f * Math.PI);
			Vec3 a1 = pos.subtract(s1.scale(w));
			Vec3 b1 = pos.add(s1.scale(w));
			Vec3 a2 = pos.subtract(s2.scale(w * 0.72));
			Vec3 b2 = pos.add(s2.scale(w * 0.72));
			if (prevA1 != null) {
				// The alpha uses the far end of the segment, so the last segment, where f reaches
				// 1, has near-zero alpha and falls under the 0.008 cut.
				float sa = a * (float) Math.pow(Math.sin(f * Math.PI), 0.55);
				if (sa > 0.008f) {
					quadDouble(vc, mat, prevA1, prevB1, b1, a1, r, g, b, sa);
					quadDouble(vc, mat, prevA2, prevB2, b2, a2, r, g, b, sa * 0.78f);
				}
			}
			prevA1 = a1;
			prevB1 = b1;
			prevA2 = a2;
			prevB2 = b2;
		}
	}

	/**
	 * Builds a ray of 10 segments as two crossing strips. Its centreline snakes sideways by a sine
	 * wave that moves with phase, and its width swells and then narrows toward the end. The alpha
	 * drops to 22% of a at the tip.
	 */
	private static void drawWavySunburstRay(VertexConsumer vc, Matrix4f mat, Vec3 origin, Vec3 dir, Vec3 refAxis, double length, double maxWidth, double phase, float r, float g, float b, float a) {
		if (a <= 0.005f || length <= 0.1) return;
		Vec3 d = dir.normalize();
		// If dir runs almost along refAxis, world Z is used instead, so the cross products below
		// do not vanish.
		Vec3 ref = Math.abs(d.dot(refAxis)) < 0.92 ? refAxis : new Vec3(0.0, 0.0, 1.0);
		Vec3 s1 = d.cross(ref).normalize();
		Vec3 s2 = d.cross(s1).normalize();
		int segs = 10;
		Vec3 pA1 = null, pB1 = null, pA2 = null, pB2 = null;
		for (int i = 0; i <= segs; i++) {
			double f = i / (double) segs;
			double wave = Math.sin(f * 7.0 - phase) * maxWidth * 0.35 * Math.sin(f * Math.PI);
			Vec3 c = origin.add(d.scale(length * f)).add(s1.scale(wave));
			double w = maxWidth * Math.pow(Math.sin(f * Math.PI), 0.75) * (1.0 - f * 0.45);
			Vec3 a1 = c.subtract(s1.scale(w));
			Vec3 b1 = c.add(s1.scale(w));
			Vec3 a2 = c.subtract(s2.scale(w * 0.75));
			Vec3 b2 = c.add(s2.scale(w * 0.75));
			if (pA1 != null) {
				float sa = a * (float) (1.0 - f * 0.78);
				quadDouble(vc, mat, pA1, pB1, b1, a1, r, g, b, sa);
				quadDouble(vc, mat, pA2, pB2, b2, a2, r, g, b, sa * 0.76f);
			}
			pA1 = a1;
			pB1 = b1;
			pA2 = a2;
			pB2 = b2;
		}
	}

	/**
	 * Sweeps a ribbon along an arc around the centre, with a wavy radius and a tilted rise. Each
	 * step emits two gradient quads, from a transparent lower edge to the brighter core line and
	 * from the core to a transparent upper edge. The height and alpha follow sin(f·π), so both
	 * ends vanish.
	 */
	private static void drawOrbitingWindRibbon(VertexConsumer vc, Matrix4f mat, Vec3 center, double radius, double halfHeight, double startAngle, double arcSpan, double verticalRise, int steps, float r, float g, float b, float a) {
		if (a <= 0.005f) return;
		// Mth.lerp(0.28, c, 1) moves each channel 28% of the way toward 1. For example, g = 0.94
		// becomes 0.957, giving a paler core.
		float rCore = Mth.lerp(0.28f, r, 1.0f);
		float gCore = Mth.lerp(0.28f, g, 1.0f);
		float bCore = Mth.lerp(0.28f, b, 1.0f);
		Vec3 prevLo = null, prevMid = null, prevHi = null;
		float prevSa = 0.0f;
		for (int i = 0; i <= steps; i++) {
			double f = i / (double) steps;
			double ang = startAngle + f * arcSpan;
			double env = Math.sin(f * Math.PI);
			double waveR = radius + Math.sin(f * 6.0 + startAngle) * 0.35;
			double yOff = (f - 0.5) * verticalRise + Math.cos(f * 5.0 + startAngle) * 0.25;
			Vec3 pos = center.add(Math.cos(ang) * waveR, yOff, Math.sin(ang) * waveR);
			double hh = halfHeight * env * 1.24;
			Vec3 lo = pos.add(0.0, -hh, 0.0);
			Vec3 hi = pos.add(0.0, hh, 0.0);
			float sa = a * (float) env;
			// A step is drawn when either end is visible; midA averages the two ends for the
			// shared core alpha.
			if (prevLo != null && Math.max(prevSa, sa) > 0.008f) {
				float midA = (prevSa + sa) * 0.5f;
				quadGradDouble(vc, mat, prevLo, lo, pos, prevMid, r, g, b, 0.0f, rCore, gCore, bCore, midA);
				quadGradDouble(vc, mat, prevMid, pos, hi, prevHi, rCore, gCore, bCore, midA, r, g, b, 0.0f);
			}
			prevLo = lo;
			prevMid = pos;
			prevHi = hi;
			prevSa = sa;
		}
	}

	private static void drawSharpLensSlit(VertexConsumer vc, Matrix4f mat, Vec3 center, Vec3 axis, Vec3 perp, double halfLength, double halfThickness, float r, float g, float b, float a) {
		// Passes the current frame normal along with the slit parameters.
		ShaderCompatRenderTypes.drawSharpLensSlit(vc, mat, frameNx, frameNy, frameNz, center, axis, perp, halfLength, halfThickness, r, g, b, a);
	}

	private static void drawSmoothCapsule(VertexConsumer vc, Matrix4f mat, Vec3 start, Vec3 end, double radius, float r, float g, float b, float a) {
		// Passes the current frame normal along with the capsule parameters.
		ShaderCompatRenderTypes.drawSmoothCapsule(vc, mat, frameNx, frameNy, frameNz, start, end, radius, r, g, b, a);
	}

	private static void drawSoftBokehStar(VertexConsumer vc, Matrix4f mat, Vec3 center, double radius, float r, float g, float b, float a) {
		// Passes the current frame normal along with the star parameters.
		ShaderCompatRenderTypes.drawSoftBokehStar(vc, mat, frameNx, frameNy, frameNz, center, radius, r, g, b, a);
	}

	/**
	 * Builds a star from five slits: a main cross in the right–up plane, a shorter slit along
	 * forward, and a thinner near-white cross on top for the hot core. The core thickness is 11%
	 * of the size.
	 */
	private static void drawBeveledDiamondStar(VertexConsumer vc, Matrix4f mat, Vec3 center, Vec3 forward, Vec3 right, Vec3 up, double size, float r, float g, float b, float a) {
		if (a <= 0.005f || size <= 0.05) return;
		double core = size * 0.11;
		drawSharpLensSlit(vc, mat, center, right, up, size, core, r, g, b, a);
		drawSharpLensSlit(vc, mat, center, up, right, size, core, r, g, b, a);
		drawSharpLensSlit(vc, mat, center, forward, up, size * 0.68, core * 0.85, r, g, b, a * 0.88f);
		drawSharpLensSlit(vc, mat, center, right, up, size * 0.82, core * 0.48, 1.0f, 0.995f, 0.95f, a);
		drawSharpLensSlit(vc, mat, center, up, right, size * 0.82, core * 0.48, 1.0f, 0.995f, 0.95f, a);
	}

	/**
	 * Draws a partial ring from startAng to endAng in the u–v plane, each step split into inner
	 * and outer gradient quads that are transparent at the edges and brightest on the centre
	 * radius. The alpha peaks at the middle of the arc and falls to about 35% at its ends.
	 */
	private static void drawArcSegment(VertexConsumer vc, Matrix4f mat, Vec3 center, Vec3 u, Vec3 v, double radius, double startAng, double endAng, double thickness, int segs, float r, float g, float b, float a) {
		if (a <= 0.005f || radius <= 0.05) return;
		float rCore = Mth.lerp(0.32f, r, 1.0f);
		float gCore = Mth.lerp(0.32f, g, 1.0f);
		float bCore = Mth.lerp(0.32f, b, 1.0f);
		double halfW = thickness * 0.62;
		// The inner radius is floored at 0.02, so a thick arc on a small radius never passes
		// through the centre.
		double rIn = Math.max(0.02, radius - halfW);
		double rOut = radius + halfW;
		for (int i = 0; i < segs; i++) {
			double f0 = i / (double) segs;
			double f1 = (i + 1) / (double) segs;
			double a0 = lerp(startAng, endAng, f0);
			double a1 = lerp(startAng, endAng, f1);
			Vec3 d0 = u.scale(Math.cos(a0)).add(v.scale(Math.sin(a0)));
			Vec3 d1 = u.scale(Math.cos(a1)).add(v.scale(Math.sin(a1)));
			float midA = a * (float) (0.35 + 0.65 * Math.sin((f0 + f1) * 0.5 * Math.PI));
			Vec3 in0 = center.add(d0.scale(rIn));
			Vec3 md0 = center.add(d0.scale(radius));
			Vec3 ot0 = center.add(d0.scale(rOut));
			Vec3 in1 = center.add(d1.scale(rIn));
			Vec3 md1 = center.add(d1.scale(radius));
			Vec3 ot1 = center.add(d1.scale(rOut));
			quadGradDouble(vc, mat, in0, in1, md1, md0, r, g, b, 0.0f, rCore, gCore, bCore, midA);
			quadGradDouble(vc, mat, md0, md1, ot1, ot0, rCore, gCore, bCore, midA, r, g, b, 0.0f);
		}
	}

	private static void drawJaggedArc(VertexConsumer vc, Matrix4f mat, Vec3 start, Vec3 end, double jitter, int segments, double seed, float r, float g, float b, float a) {
		// Scales the jitter by 0.85 and derives the bolt thickness from it. For example, jitter
		// 0.26 gives 0.09 + 0.0109 ≈ 0.101.
		ShaderCompatRenderTypes.drawRefinedLightningArc(vc, mat, frameNx, frameNy, frameNz, start, end, jitter * 0.85, segments, seed, 0.09 + jitter * 0.042, true, r, g, b, a);
	}

	private static void drawTaperedBeam(VertexConsumer vc, Matrix4f mat, Vec3 start, Vec3 end, double rStart, double rEnd, int segments, float r, float g, float b, float a) {
		// Passes the current frame normal along with the beam parameters.
		ShaderCompatRenderTypes.drawTaperedBeam(vc, mat, frameNx, frameNy, frameNz, start, end, rStart, rEnd, segments, r, g, b, a);
	}

	/**
	 * Builds a half sphere opening away from poleDir: latitude 0 is the full-radius rim at the
	 * centre, and latitude π/2 is the pole one radius along poleDir. Its quads go through the
	 * single-sided quad helper.
	 */
	private static void drawCapHemisphere(VertexConsumer vc, Matrix4f mat, Vec3 center, Vec3 poleDir, double radius, int latSegs, int lonSegs, float r, float g, float b, float a) {
		if (a <= 0.005f || radius <= 0.01) return;
		Vec3 axis = poleDir.normalize();
		// Same near-vertical fallback as the other bases, so u and v stay defined when poleDir
		// points up or down.
		Vec3 ref = Math.abs(axis.y) < 0.95 ? new Vec3(0.0, 1.0, 0.0) : new Vec3(1.0, 0.0, 0.0);
		Vec3 u = axis.cross(ref).normalize();
		Vec3 v = axis.cross(u).normalize();
		for (int lat = 0; lat < latSegs; lat++) {
			double theta0 = (Math.PI * 0.5) * lat / latSegs;
			double theta1 = (Math.PI * 0.5) * (lat + 1) / latSegs;
			double h0 = Math.sin(theta0) * radius;
			double h1 = Math.sin(theta1) * radius;
			double r0 = Math.cos(theta0) * radius;
			double r1 = Math.cos(theta1) * radius;
			for (int lon = 0; lon < lonSegs; lon++) {
				double phi0 = PI2 * lon / lonSegs;
				double phi1 = PI2 * (lon + 1) / lonSegs;
				Vec3 d0 = u.scale(Math.cos(phi0)).add(v.scale(Math.sin(phi0)));
				Vec3 d1 = u.scale(Math.cos(phi1)).add(v.scale(Math.sin(phi1)));
				Vec3 p00 = center.add(axis.scale(h0)).add(d0.scale(r0));
				Vec3 p01 = center.add(axis.scale(h0)).add(d1.scale(r0));
				Vec3 p11 = center.add(axis.scale(h1)).add(d1.scale(r1));
				Vec3 p10 = center.add(axis.scale(h1)).add(d0.scale(r1));
				quad(vc, mat, p00, p01, p11, p10, r, g, b, a);
			}
		}
	}

	private static void drawGlowingRing(VertexConsumer vc, Matrix4f mat, Vec3 center, Vec3 normal, double radius, double thickness, int segments, float r, float g, float b, float a) {
		// Passes the current frame normal along with the ring parameters.
		ShaderCompatRenderTypes.drawGlowingRing(vc, mat, frameNx, frameNy, frameNz, center, normal, radius, thickness, segments, r, g, b, a);
	}

	private static void drawHelicalRibbon(VertexConsumer vc, Matrix4f mat, Vec3 start, Vec3 end, double rStart, double rEnd, double turns, float phaseRad, double ribbonWidth, int steps, float r, float g, float b, float a) {
		// Passes the current frame normal along with the helix parameters.
		ShaderCompatRenderTypes.drawHelicalRibbon(vc, mat, frameNx, frameNy, frameNz, start, end, rStart, rEnd, turns, phaseRad, ribbonWidth, steps, r, g, b, a);
	}

	/**
	 * Builds a cube of half size h, rotated about X then Y. The corners use the same sign-bit
	 * numbering as drawOrnateAddCube, and the six single-sided quads below are its faces.
	 */
	private static void drawGlowingBox(VertexConsumer vc, Matrix4f mat, Vec3 center, double h, float rotY, float rotX, float r, float g, float b, float a) {
		if (a <= 0.005f) return;
		Vec3[] v = new Vec3[8];
		int idx = 0;
		for (int dx = -1; dx <= 1; dx += 2) {
			for (int dy = -1; dy <= 1; dy += 2) {
				for (int dz = -1; dz <= 1; dz += 2) {
					Vec3 p = new Vec3(dx * h, dy * h, dz * h);
					p = rotateX(p, rotX);
					p = rotateY(p, rotY);
					v[idx++] = center.add(p);
				}
			}
		}
		quad(vc, mat, v[0], v[1], v[3], v[2], r, g, b, a);
		quad(vc, mat, v[4], v[6], v[7], v[5], r, g, b, a);
		quad(vc, mat, v[0], v[4], v[5], v[1], r, g, b, a);
		quad(vc, mat, v[2], v[3], v[7], v[6], r, g, b, a);
		quad(vc, mat, v[0], v[2], v[6], v[4], r, g, b, a);
		quad(vc, mat, v[1], v[5], v[7], v[3], r, g, b, a);
	}

	private static void drawSphere(VertexConsumer vc, Matrix4f mat, Vec3 center, double radius, int latSegs, int lonSegs, float r, float g, float b, float a) {
		// Passes the current frame normal along with the sphere parameters.
		ShaderCompatRenderTypes.drawSphere(vc, mat, frameNx, frameNy, frameNz, center, radius, latSegs, lonSegs, r, g, b, a);
	}

	/** 发射四边形 — 委托给 ShaderCompatRenderTypes。 */
	private static void quad(VertexConsumer vc, Matrix4f mat, Vec3 a, Vec3 b, Vec3 c, Vec3 d, float r, float g, float bl, float al) {
		// Every quad gets the same per-frame normal from renderForwardGlsl, not a face normal.
		ShaderCompatRenderTypes.emitQuad(vc, mat, frameNx, frameNy, frameNz, a, b, c, d, r, g, bl, al);
	}

	/** 双面发射四边形 — 委托。 */
	private static void quadDouble(VertexConsumer vc, Matrix4f mat, Vec3 a, Vec3 b, Vec3 c, Vec3 d, float r, float g, float bl, float al) {
		ShaderCompatRenderTypes.emitQuadDouble(vc, mat, frameNx, frameNy, frameNz, a, b, c, d, r, g, bl, al);
	}

	/** 渐变双面四边形 — 委托。 */
	private static void quadGradDouble(VertexConsumer vc, Matrix4f mat, Vec3 a, Vec3 b, Vec3 c, Vec3 d, float r0, float g0, float b0, float a0, float r1, float g1, float b1, float a1) {
		ShaderCompatRenderTypes.emitQuadGradDouble(vc, mat, frameNx, frameNy, frameNz, a, b, c, d, r0, g0, b0, a0, r1, g1, b1, a1);
	}

	/**
	 * Rotates p about the X axis by rad; x is unchanged.
	 */
	private static Vec3 rotateX(Vec3 p, float rad) {
		double c = Math.cos(rad);
		double s = Math.sin(rad);
		return new Vec3(p.x, p.y * c - p.z * s, p.y * s + p.z * c);
	}

	/**
	 * Rotates p about the Y axis by rad; y is unchanged. The sign layout is the usual rotation
	 * matrix about Y.
	 */
	private static Vec3 rotateY(Vec3 p, float rad) {
		double c = Math.cos(rad);
		double s = Math.sin(rad);
		return new Vec3(p.x * c + p.z * s, p.y, -p.x * s + p.z * c);
	}

	/**
	 * Unclamped: t outside 0–1 extrapolates past a or b.
	 */
	private static double lerp(double a, double b, double t) {
		return a + (b - a) * t;
	}

	/**
	 * Smoothstep of t between start and end, clamped to 0–1 and eased at both ends. For example,
	 * over 3.5–4.7 s, t = 3.8 gives x = 0.25 and 0.15625, and t = 4.1 gives 0.5.
	 */
	private static double smooth(double t, double start, double end) {
		double x = Mth.clamp((t - start) / (end - start), 0.0, 1.0);
		return x * x * (3.0 - 2.0 * x);
	}

	// ==第二阶段实体支架==========================================
	// 每帧按热度混合颜色（深蓝/金/银），直接写入实体缓冲区

	private static void renderStage2ArmoredStaff(VertexConsumer vc, Matrix4f mat, Matrix3f normMat,
												 ClientRhongomyniadState.CastInstance cast, double t) {
		// lift matches the glow bar's lift curve, so the staff rises to the same centre. heat
		// reaches 1 at 5.32 s, just before the 5.35 s cutoff, so the staff fully turns to the pale
		// heat colour right before it stops being drawn.
		double lift = smooth(t, 3.50, 4.70);
		double heat = smooth(t, 4.70, 5.32);
		if (lift <= 0.02) return;
		Vec3 o = cast.origin;
		Vec3 fwd = cast.getHorizontalForward();
		Vec3 right = cast.getHorizontalRight();
		Vec3 up = new Vec3(0.0, 1.0, 0.0);
		Vec3 center = o.add(0.0, lerp(1.50, 2.40, lift), 0.0);
		float h = (float) heat;

		// Each palette colour is recomputed every frame from heat; at heat 1 all eight become the
		// same (255, 246, 192), so the staff's detailing fades into one colour.
		int[] navy = heatBlend(22, 46, 118, h);
		int[] blue = heatBlend(38, 78, 178, h);
		int[] blueHi = heatBlend(66, 114, 220, h);
		int[] goldD = heatBlend(172, 134, 54, h);
		int[] gold = heatBlend(230, 202, 122, h);
		int[] goldHi = heatBlend(252, 236, 168, h);
		int[] dark = heatBlend(28, 32, 46, h);
		int[] silver = heatBlend(238, 244, 255, h);

		// 中轴杆与金环
		solidFrustum(vc, mat, normMat, center, right, up, fwd, -1.94, 1.94, 0.072, 0.072, 10, navy, blue);
		// Four thin gold collars sit on the central rod, two each side of the centre.
		for (double gx : new double[]{-1.25, -0.78, 0.78, 1.25}) {
			solidFrustum(vc, mat, normMat, center, right, up, fwd, gx - 0.035, gx + 0.035, 0.088, 0.088, 10, gold, goldD);
		}

		// Each side uses ax = ±right, so the distances below are always measured outward from the
		// centre, and both ends of the staff come out as mirror images.
		for (int side : new int[]{-1, 1}) {
			Vec3 ax = right.scale(side);
			// 基座轮廓（颈→肩→体梯度）
			solidFrustum(vc, mat, normMat, center, ax, up, fwd, 1.88, 1.96, 0.078, 0.148, 12, goldD, goldHi);
			solidFrustum(vc, mat, normMat, center, ax, up, fwd, 1.96, 2.02, 0.148, 0.118, 12, gold, goldD);
			solidFrustum(vc, mat, normMat, center, ax, up, fwd, 2.02, 2.09, 0.118, 0.172, 12, goldD, goldHi);
			solidFrustum(vc, mat, normMat, center, ax, up, fwd, 2.09, 2.16, 0.172, 0.136, 12, gold, goldD);
			// 主体：色环式（深蓝→浅蓝→金）
			solidFrustum(vc, mat, normMat, center, ax, up, fwd, 2.16, 2.40, 0.132, 0.228, 10, navy, blue);
			solidFrustum(vc, mat, normMat, center, ax, up, fwd, 2.40, 2.74, 0.228, 0.275, 10, blue, blueHi);
			solidFrustum(vc, mat, normMat, center, ax, up, fwd, 2.74, 3.06, 0.275, 0.205, 10, blueHi, navy);
			solidFrustum(vc, mat, normMat, center, ax, up, fwd, 3.06, 3.24, 0.205, 0.075, 10, gold, goldD);

			// 外壳方块与上下侧翼
			solidBoxLocal(vc, mat, normMat, center, ax, up, fwd, 2.32, 2.58, -0.255, 0.255, -0.255, 0.255, gold, goldD);
			solidBoxLocal(vc, mat, normMat, center, ax, up, fwd, 2.56, 2.86, -0.215, 0.215, -0.275, 0.275, blue, navy);
			solidBoxLocal(vc, mat, normMat, center, ax, up, fwd, 2.78, 3.04, -0.240, 0.240, -0.235, 0.235, goldHi, goldD);
			// sy puts flanges above and below; min/max keep the low bound under the high one
			// whatever the sign.
			for (int sy : new int[]{-1, 1}) {
				double yIn = sy * 0.215, yOut1 = sy * 0.345, yOut2 = sy * 0.320;
				solidBoxLocal(vc, mat, normMat, center, ax, up, fwd, 2.36, 2.66, Math.min(yIn, yOut1), Math.max(yIn, yOut1), -0.075, 0.075, goldHi, goldD);
				solidBoxLocal(vc, mat, normMat, center, ax, up, fwd, 2.72, 3.00, Math.min(yIn, yOut2), Math.max(yIn, yOut2), -0.068, 0.068, gold, goldD);
				solidBoxLocal(vc, mat, normMat, center, ax, up, fwd, 2.46, 2.94, Math.min(yIn, sy * 0.295), Math.max(yIn, sy * 0.295), -0.135, 0.135, blueHi, navy);
			}

			// 前后嵌面与格栅
			for (int sf : new int[]{-1, 1}) {
				double zIn = sf * 0.235, zBezel = sf * 0.295, zCore = sf * 0.308;
				solidBoxLocal(vc, mat, normMat, center, ax, up, fwd, 2.58, 2.78, -0.105, 0.105, Math.min(zIn, zBezel), Math.max(zIn, zBezel), goldHi, goldD);
				solidBoxLocal(vc, mat, normMat, center, ax, up, fwd, 2.62, 2.74, -0.068, 0.068, Math.min(zBezel, zCore), Math.max(zBezel, zCore), dark, navy);
				solidBoxLocal(vc, mat, normMat, center, ax, up, fwd, 2.65, 2.71, -0.036, 0.036, Math.min(zCore, sf * 0.316), Math.max(zCore, sf * 0.316), goldHi, goldHi);
				solidBoxLocal(vc, mat, normMat, center, ax, up, fwd, 2.86, 3.06, -0.110, 0.110, Math.min(zIn, sf * 0.268), Math.max(zIn, sf * 0.268), dark, dark);
				for (int bar = 0; bar < 4; bar++) {
					// Four silver bars 0.052 apart, starting at −0.082, each 0.024 tall (−0.082,
					// −0.030, 0.022, 0.074).
					double by = -0.082 + bar * 0.052;
					solidBoxLocal(vc, mat, normMat, center, ax, up, fwd, 2.88, 3.04, by, by + 0.024,
							Math.min(sf * 0.262, sf * 0.286), Math.max(sf * 0.262, sf * 0.286), silver, silver);
				}
			}
			for (int p = 0; p < 4; p++) {
				// Four square prongs at 45°, 135°, 225° and 315° around the axis, at radius 0.16,
				// cap each end.
				double ang = p * (PI2 / 4.0) + Math.PI * 0.25;
				double py = Math.cos(ang) * 0.160;
				double pz = Math.sin(ang) * 0.160;
				solidBoxLocal(vc, mat, normMat, center, ax, up, fwd, 3.06, 3.30, py - 0.042, py + 0.042, pz - 0.042, pz + 0.042, goldHi, goldD);
			}
		}
	}

	/**
	 * Moves each channel toward (255, 246, 192) by heat and truncates to int. For example, r = 22
	 * at heat 0.5 gives 22 + 233·0.5 = 138.5, which becomes 138. The clamp keeps every channel
	 * within 0–255.
	 */
	private static int[] heatBlend(int r, int g, int b, float heat) {
		return new int[]{
				Mth.clamp((int) (r + (255 - r) * heat), 0, 255),
				Mth.clamp((int) (g + (246 - g) * heat), 0, 255),
				Mth.clamp((int) (b + (192 - b) * heat), 0, 255)
		};
	}

	private static Vec3 localPt(Vec3 origin, Vec3 ax, Vec3 up, Vec3 fwd, double a, double u, double f) {
		// Maps local coordinates (a along ax, u along up, f along fwd) to a world point.
		return origin.add(ax.scale(a)).add(up.scale(u)).add(fwd.scale(f));
	}

	private static void solidFrustum(VertexConsumer vc, Matrix4f mat, Matrix3f normMat, Vec3 origin, Vec3 ax, Vec3 up, Vec3 fwd,
									 double d0, double d1, double r0, double r1, int segs, int[] col0, int[] col1) {
		// The two end circles lie in the up–fwd plane at distances d0 and d1 along ax; col0
		// colours the d0 end and col1 the d1 end through solidQuad's vertex order.
		Vec3 c0 = origin.add(ax.scale(d0));
		Vec3 c1 = origin.add(ax.scale(d1));
		for (int i = 0; i < segs; i++) {
			double a0 = i * PI2 / segs;
			double a1 = (i + 1) * PI2 / segs;
			Vec3 dir0 = up.scale(Math.cos(a0)).add(fwd.scale(Math.sin(a0)));
			Vec3 dir1 = up.scale(Math.cos(a1)).add(fwd.scale(Math.sin(a1)));
			Vec3 p00 = c0.add(dir0.scale(r0));
			Vec3 p01 = c0.add(dir1.scale(r0));
			Vec3 p11 = c1.add(dir1.scale(r1));
			Vec3 p10 = c1.add(dir0.scale(r1));
			solidQuad(vc, mat, normMat, p00, p01, p11, p10, col0, col1);
		}
	}

	private static void solidBoxLocal(VertexConsumer vc, Matrix4f mat, Matrix3f normMat, Vec3 origin, Vec3 ax, Vec3 up, Vec3 fwd,
									  double a0, double a1, double u0, double u1, double f0, double f1, int[] topCol, int[] botCol) {
		// The corner names carry the (a, u, f) bits of each corner.
		Vec3 p000 = localPt(origin, ax, up, fwd, a0, u0, f0);
		Vec3 p100 = localPt(origin, ax, up, fwd, a1, u0, f0);
		Vec3 p110 = localPt(origin, ax, up, fwd, a1, u1, f0);
		Vec3 p010 = localPt(origin, ax, up, fwd, a0, u1, f0);
		Vec3 p001 = localPt(origin, ax, up, fwd, a0, u0, f1);
		Vec3 p101 = localPt(origin, ax, up, fwd, a1, u0, f1);
		Vec3 p111 = localPt(origin, ax, up, fwd, a1, u1, f1);
		Vec3 p011 = localPt(origin, ax, up, fwd, a0, u1, f1);
		// The top face gets topCol and the bottom face botCol; the four sides blend from botCol at
		// their low edge to topCol at their high edge.
		solidQuad(vc, mat, normMat, p011, p111, p110, p010, topCol, topCol);
		solidQuad(vc, mat, normMat, p000, p100, p101, p001, botCol, botCol);
		solidQuad(vc, mat, normMat, p001, p101, p111, p011, botCol, topCol);
		solidQuad(vc, mat, normMat, p100, p000, p010, p110, botCol, topCol);
		solidQuad(vc, mat, normMat, p101, p100, p110, p111, botCol, topCol);
		solidQuad(vc, mat, normMat, p000, p001, p011, p010, botCol, topCol);
	}

	/** 纯色四边形：按每顶点颜色与变换后的面法线写入实体缓冲区 */
	private static void solidQuad(VertexConsumer vc, Matrix4f mat, Matrix3f normMat,
								   Vec3 p0, Vec3 p1, Vec3 p2, Vec3 p3, int[] col0, int[] col1) {
		// The face normal comes from the cross product of two edges from p0; a degenerate quad
		// under 1e-5 long falls back to straight up.
		Vec3 n = p1.subtract(p0).cross(p2.subtract(p0));
		double nl = n.length();
		float nnx = nl > 1e-5 ? (float) (n.x / nl) : 0.0f;
		float nny = nl > 1e-5 ? (float) (n.y / nl) : 1.0f;
		float nnz = nl > 1e-5 ? (float) (n.z / nl) : 0.0f;
		// Each vertex gets full alpha, no overlay and full-bright packed light, so the staff
		// ignores world lighting. The normal is multiplied by the normal matrix by hand. The first
		// two vertices take col0 and the last two take col1, which is what gives the frustum and
		// box gradients.
		vc.addVertex(mat, (float) p0.x, (float) p0.y, (float) p0.z)
				.setColor(col0[0], col0[1], col0[2], 255).setUv(0.5f, 0.5f)
				.setOverlay(OverlayTexture.NO_OVERLAY).setLight(0xF000F0)
				.setNormal(normMat.m00() * nnx + normMat.m10() * nny + normMat.m20() * nnz,
						normMat.m01() * nnx + normMat.m11() * nny + normMat.m21() * nnz,
						normMat.m02() * nnx + normMat.m12() * nny + normMat.m22() * nnz);
		vc.addVertex(mat, (float) p1.x, (float) p1.y, (float) p1.z)
				.setColor(col0[0], col0[1], col0[2], 255).setUv(0.5f, 0.5f)
				.setOverlay(OverlayTexture.NO_OVERLAY).setLight(0xF000F0)
				.setNormal(normMat.m00() * nnx + normMat.m10() * nny + normMat.m20() * nnz,
						normMat.m01() * nnx + normMat.m11() * nny + normMat.m21() * nnz,
						normMat.m02() * nnx + normMat.m12() * nny + normMat.m22() * nnz);
		vc.addVertex(mat, (float) p2.x, (float) p2.y, (float) p2.z)
				.setColor(col1[0], col1[1], col1[2], 255).setUv(0.5f, 0.5f)
				.setOverlay(OverlayTexture.NO_OVERLAY).setLight(0xF000F0)
				.setNormal(normMat.m00() * nnx + normMat.m10() * nny + normMat.m20() * nnz,
						normMat.m01() * nnx + normMat.m11() * nny + normMat.m21() * nnz,
						normMat.m02() * nnx + normMat.m12() * nny + normMat.m22() * nnz);
		vc.addVertex(mat, (float) p3.x, (float) p3.y, (float) p3.z)
				.setColor(col1[0], col1[1], col1[2], 255).setUv(0.5f, 0.5f)
				.setOverlay(OverlayTexture.NO_OVERLAY).setLight(0xF000F0)
				.setNormal(normMat.m00() * nnx + normMat.m10() * nny + normMat.m20() * nnz,
						normMat.m01() * nnx + normMat.m11() * nny + normMat.m21() * nnz,
						normMat.m02() * nnx + normMat.m12() * nny + normMat.m22() * nnz);
	}

}
