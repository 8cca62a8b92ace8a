/*
 * Draws client-side thunder effects in the after-particles stage of world rendering: bolts and
 * finale beams, ground bursts, ground arcs, aftershock ripples and glows under charging clouds.
 * onRenderWorld reads the current effect lists from ThunderCloudVisuals and cloud views from
 * ThunderCloudVisualSync. It culls each item by distance, frustum and per-frame budgets, then
 * appends every surviving shape to one QUADS buffer that is uploaded once, with additive blending
 * and depth writes off. The draw helpers turn effect state into tubes, discs, domes and ring
 * strips, and all of them end in the two vertex methods. Ripple layers share static per-segment
 * arrays that prepareRipple fills and the emit methods read, so each prepare call must come before
 * the layers that depend on it.
 */
package cn.ixvemex.generated.idxianidxianaquapir.client;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.List;

import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;

import org.joml.Matrix4f;

@OnlyIn(Dist.CLIENT)
public final class ThunderBoltRenderer {
	/**
	 * Bolts and bursts are skipped when their anchor point is farther than this. Ripples compare
	 * it against the distance to their nearest edge instead.
	 */
	private static final double CULL_DISTANCE = 128.0D;
	/**
	 * Per-frame caps. Only items that already passed distance and frustum culling use up a slot.
	 */
	private static final int MAX_BOLTS_PER_FRAME = 24;
	private static final int MAX_RIPPLES_PER_FRAME = 3;
	private static final double CULL_DISTANCE_SQR = CULL_DISTANCE * CULL_DISTANCE;
	/**
	 * Bands shared by lodOf and the ripple LOD: under 30 gives level 0, under 64 level 1, and
	 * anything else level 2. The squared forms let lodOf skip a square root.
	 */
	private static final double NEAR_DISTANCE = 30.0D;
	private static final double MID_DISTANCE = 64.0D;
	private static final double NEAR_SQR = NEAR_DISTANCE * NEAR_DISTANCE;
	private static final double MID_SQR = MID_DISTANCE * MID_DISTANCE;

	// 管柱各边数对应的单位圆表（cos, sin 交替存放）
	private static final double[] UNIT4 = unitCircle(4);
	private static final double[] UNIT5 = unitCircle(5);
	private static final double[] UNIT6 = unitCircle(6);
	private static final double[] UNIT8 = unitCircle(8);

	/**
	 * Static-only numeric helpers used across the drawing code.
	 */
	static final class ThunderBoltMath {
		private ThunderBoltMath() {
		}

		static float clamp01f(float v) {
			return Math.max(0.0F, Math.min(1.0F, v));
		}

		/**
		 * Mixes a bolt seed, a per-segment salt and the integer age into a spread-out 64-bit value
		 * through xor-shift and multiply rounds. The same inputs always give the same output, so
		 * drawTube's fade dropouts hold steady within a tick and change only when the age
		 * advances.
		 */
		static long hash(long seed, long s, int age) {
			long z = seed ^ (s * -7046029254386353131L) ^ (age * -4658895280553007687L);
			z ^= z >>> 30;
			z *= -4658895280553007687L;
			z ^= z >>> 27;
			z *= -7723592293110705685L;
			return z ^ (z >>> 31);
		}
	}

	/**
	 * Picks a precomputed unit circle for a tube's side count. drawTube's callers pass 4, 5, 6 or
	 * 8, and counts above 6 fall through to the eight-point table.
	 */
	private static double[] table(int n) {
		return switch (n) {
			case 3 -> UNIT4;
			case 4 -> UNIT4;
			case 5 -> UNIT5;
			case 6 -> UNIT6;
			default -> UNIT8;
		};
	}

	/**
	 * Builds n evenly spaced unit-circle points starting at angle 0, with cos at even and sin at
	 * odd indices. For example, n = 4 gives (1,0), (0,1), (-1,0), (0,-1) up to rounding.
	 */
	private static double[] unitCircle(int n) {
		double[] t = new double[n * 2];
		for (int i = 0; i < n; i++) {
			double a = Math.PI * 2.0D * i / n;
			t[i * 2] = Math.cos(a);
			t[i * 2 + 1] = Math.sin(a);
		}
		return t;
	}

	/**
	 * LOWEST priority runs this after other listeners of the same event. Every stage except
	 * AFTER_PARTICLES returns at once, so only that stage's call does any work.
	 */
	@SubscribeEvent(priority = EventPriority.LOWEST)
	public void onRenderWorld(RenderLevelStageEvent event) {
		if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) {
			return;
		}

		List<ThunderCloudVisuals.Bolt> bolts = ThunderCloudVisuals.bolts();
		List<ThunderCloudVisuals.Burst> bursts = ThunderCloudVisuals.bursts();
		List<ThunderCloudVisuals.GroundArc> arcs = ThunderCloudVisuals.groundArcs();
		List<ThunderCloudVisuals.Ripple> ripples = ThunderCloudVisuals.ripples();
		boolean nearCharging = false;
		// A charging cloud is enough on its own to keep the pass going, because its glow is drawn
		// even when every effect list is empty.
		for (ThunderCloudVisualSync.View view : ThunderCloudVisualSync.views()) {
			if (view.charge > 0.0F) {
				nearCharging = true;
				break;
			}
		}

		// Returning here, before any render state is changed, means an idle frame needs no
		// restore.
		if (bolts.isEmpty() && bursts.isEmpty() && arcs.isEmpty() && ripples.isEmpty() && !nearCharging) {
			return;
		}

		Vec3 camera = event.getCamera().m_90583_();
		double camX = camera.f_82479_;
		double camY = camera.f_82480_;
		double camZ = camera.f_82481_;
		Frustum frustum = event.getFrustum();

		PoseStack poses = event.getPoseStack();
		// Vertices are written in world coordinates. The stack is shifted by minus the camera
		// position, and the matrix captured afterwards turns them into camera-relative space. The
		// matching stack call is in the finally block.
		poses.m_85836_();
		poses.m_85837_(-camX, -camY, -camZ);
		Matrix4f matrix = poses.m_85850_().m_252922_();
		float partialTick = event.getPartialTick();

		// Blending with source alpha and ONE adds layers together, so overlapping shells brighten
		// and draw order among effects has no effect on the result. Depth writes are off so
		// translucent shells don't hide each other, and face culling is off so quads show whatever
		// their winding.
		RenderSystem.setShader(GameRenderer::m_172811_);
		RenderSystem.enableBlend();
		RenderSystem.blendFunc(GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE);
		RenderSystem.depthMask(false);
		RenderSystem.disableCull();

		// One buffer in QUADS mode collects every shape of the frame, so every helper must emit
		// vertices in groups of four.
		BufferBuilder builder = Tesselator.m_85913_().m_85915_();
		// Records whether the buffer was started, so the failure path only ends a buffer that is
		// actually open.
		boolean begun = false;
		try {
			builder.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85815_);
			begun = true;

			// Trace of the post-decrement check: with 24 slots, the 24 first visible bolts see 24
			// down to 1 and are drawn. The 25th sees 0 and stops the loop, so later bolts in the
			// list are never drawn that frame.
			int boltBudget = MAX_BOLTS_PER_FRAME;
			for (ThunderCloudVisuals.Bolt bolt : bolts) {
				// Distance is measured to the impact point, not the origin, so a bolt falling near
				// the camera from a high origin is still kept.
				if (bolt.impact.m_82557_(camera) > CULL_DISTANCE_SQR) {
					continue;
				}
				// 以起点到着弹点的包围盒做视锥剔除
				if (!boltVisible(frustum, bolt)) {
					continue;
				}
				if (boltBudget-- <= 0) {
					break;
				}
				drawBolt(builder, matrix, bolt, camX, camY, camZ, partialTick);
			}

			for (ThunderCloudVisuals.Burst burst : bursts) {
				if (burst.center.m_82557_(camera) > CULL_DISTANCE_SQR) {
					continue;
				}
				// The box radius 4 * scale + 2 leaves room beyond the burst's outer radius, which
				// reaches at most about 3.5 * scale.
				if (!sphereVisible(frustum, burst.center, 4.0D * burst.scale + 2.0D)) {
					continue;
				}
				drawBurst(builder, matrix, burst, camX, camY, camZ, partialTick);
			}

			for (ThunderCloudVisuals.GroundArc arc : arcs) {
				// Arcs are culled on their first point alone, using a fixed 6-unit box around it.
				if (arc.points[0].m_82557_(camera) > CULL_DISTANCE_SQR) {
					continue;
				}
				if (!sphereVisible(frustum, arc.points[0], 6.0D)) {
					continue;
				}
				drawGroundArc(builder, matrix, arc, partialTick);
			}

			// 余震环按环线最近处的距离剔除，每帧限画几个
			int rippleBudget = MAX_RIPPLES_PER_FRAME;
			for (ThunderCloudVisuals.Ripple ripple : ripples) {
				// Subtracting reach gives the distance to the ring's far edge. A camera 200 from
				// the centre with reach 80 gives 120, which is within 128, so a wide ring stays
				// although its centre is far away.
				double front = Math.sqrt(ripple.center.m_82557_(camera)) - ripple.reach;
				if (front > CULL_DISTANCE) {
					continue;
				}
				if (!sphereVisible(frustum, ripple.center, ripple.reach)) {
					continue;
				}
				// Same budget pattern as bolts: at most three ripples are drawn, in list order.
				if (rippleBudget-- <= 0) {
					break;
				}
				drawRipple(builder, matrix, ripple, camX, camY, camZ, partialTick);
			}

			// 云层蓄能时在云下方画一圈光晕
			for (ThunderCloudVisualSync.View view : ThunderCloudVisualSync.views()) {
				if (view.charge <= 0.0F) {
					continue;
				}
				double dx = view.x - camX;
				double dy = view.y - camY;
				double dz = view.z - camZ;
				// 25600 is 160 squared, so charge glows are kept out to 160 units, farther than
				// the 128 used for effects.
				if (dx * dx + dy * dy + dz * dz > 25600.0D) {
					continue;
				}
				drawChargeGlow(builder, matrix, view);
			}

			// Ends the buffer and hands everything from the frame to BufferUploader in a single
			// draw.
			BufferUploader.m_231202_(builder.m_231175_());
		} catch (Throwable t) {
			// Ending the buffer that was begun keeps the shared builder from staying open after a
			// failure. Its contents are dropped, not drawn.
			if (begun) {
				try {
					builder.m_231175_();
				} catch (Throwable ignored) {
					// 收尾失败时忽略，仍继续上报原始异常
				}
			}
			// Failures are reported and swallowed, so a bad effect costs one frame of thunder
			// visuals rather than the whole world render.
			cn.ixvemex.generated.idxianidxianaquapir.client.ThunderRenderFaults.report("雷柱", t);
		} finally {
			// Runs on both paths. It puts back culling, depth writes and the default blend, then
			// undoes the pose-stack shift from the start.
			RenderSystem.enableCull();
			RenderSystem.depthMask(true);
			RenderSystem.defaultBlendFunc();
			RenderSystem.disableBlend();
			poses.m_85849_();
		}
	}

	/**
	 * Splits by age = bolt.age + partialTick: nothing while age is below 0, a diamond flash at the
	 * origin during [0, 1), then either the finale beam or the forked bolt. The timing values come
	 * from ThunderCloudVisuals; this method only turns them into layers.
	 */
	private static void drawBolt(BufferBuilder builder, Matrix4f matrix, ThunderCloudVisuals.Bolt bolt,
			double camX, double camY, double camZ, float partialTick) {
		float age = bolt.age + partialTick;
		if (age < 0.0F) {
			return; // 尚在延迟期
		}

		boolean heavy = bolt.heavy;
		// The LOD comes from the impact point, which is also the point used for distance culling.
		int lod = lodOf(bolt.impact, camX, camY, camZ);

		// ---------- 起始期：起点处极短的亮点闪 ----------
		if (age < 1.0F) {
			if (lod == 2) {
				return; // 远处一闪而过，不画
			}
			float p = age;
			// At age 0.5 a normal bolt gets radius 0.35 + 0.275 = 0.625, and a heavy one gets 1.7
			// times that, about 1.06. The outer alpha falls from 0.95 to 0.57 across the phase.
			float rad = (0.35F + 0.55F * p) * (heavy ? 1.7F : 1.0F);
			if (heavy) {
				diamond(builder, matrix, bolt.origin, rad, 0.72F, 0.45F, 1.0F, 0.95F * (1.0F - p * 0.4F));
			} else {
				diamond(builder, matrix, bolt.origin, rad, 0.55F, 0.85F, 1.0F, 0.95F * (1.0F - p * 0.4F));
			}
			// A white inner diamond at 55% of the radius sits inside the tinted one; with additive
			// blending the two stack into a hot centre.
			diamond(builder, matrix, bolt.origin, rad * 0.55F, 1.0F, 1.0F, 1.0F, 0.9F);
		}

		// The flash phase ends here, so finale and forked drawing both start at age 1.
		if (age < 1.0F) {
			return;
		}

		if (bolt.finale) {
			drawBeam(builder, matrix, bolt, camX, camY, camZ, age, lod);
			return;
		}

		float drawProgress = ThunderCloudVisuals.reveal(bolt, age);
		float widthScale = ThunderCloudVisuals.widthEnvelope(bolt, age);
		float alpha = ThunderCloudVisuals.alphaEnvelope(bolt, age);
		float fadeProgress = ThunderCloudVisuals.fadeProgress(bolt, age);
		// The trunk is revealed by arc length: drawProgress 0.4 on a 50-unit trunk draws its first
		// 20 units.
		double trunkDraw = bolt.trunk.length * drawProgress;

		// 纯蓝主调，偶见冷紫
		float hueT = bolt.hueMix;
		float outerR;
		float outerG;
		float outerB;
		if (heavy) {
			// hueT blends the outer colour: heavy bolts gain red and a little green as it rises,
			// while normal bolts trade green for red.
			outerR = 0.36F + 0.16F * hueT;
			outerG = 0.06F + 0.08F * hueT;
			outerB = 1.0F;
		} else {
			outerR = 0.40F + 0.267F * hueT;
			outerG = 0.80F - 0.40F * hueT;
			outerB = 1.0F;
		}
		float coreR = 1.0F;
		// As fadeProgress goes from 0 to 1, core green drops from 1.0 to 0.45 on normal bolts and
		// from 0.9 to 0.4 on heavy ones.
		float coreG = heavy ? 0.9F - 0.5F * fadeProgress : 1.0F - 0.55F * fadeProgress;
		float coreB = heavy ? 1.0F : 0.96F + 0.04F * fadeProgress;
		float branchOuterR = heavy ? 0.68F : 0.80F;
		float branchOuterG = heavy ? 0.30F : 0.72F - 0.30F * fadeProgress;

		// The wide shell has flowGain 0, so it never gets flow brightening. It is skipped at lod
		// 2, and lod 1 uses one side fewer than the other levels.
		if (lod < 2) {
			drawTube(builder, matrix, bolt, camX, camY, camZ, bolt.trunk, trunkDraw,
					widthScale * 2.30F, alpha * 0.28F, fadeProgress, outerR, outerG, outerB, 0.0F, 1.45F, lod == 1 ? 4 : 5);
		}
		drawTube(builder, matrix, bolt, camX, camY, camZ, bolt.trunk, trunkDraw,
				widthScale, alpha, fadeProgress, coreR, coreG, coreB, 1.0F, 1.60F, lod == 1 ? 5 : 6);

		if (lod < 2) {
			for (ThunderCloudVisuals.Tube branch : bolt.branches) {
				// Branches reveal 1.6 times faster and finish once the trunk is at 62.5%. For
				// example, drawProgress 0.5 gives 0.8 of each branch.
				double branchDraw = branch.length * ThunderBoltMath.clamp01f(drawProgress * 1.6F);
				drawTube(builder, matrix, bolt, camX, camY, camZ, branch, branchDraw,
						widthScale * 1.90F, alpha * 0.20F, fadeProgress, outerR, outerG, outerB, 0.0F, 1.20F, 4);
				drawTube(builder, matrix, bolt, camX, camY, camZ, branch, branchDraw,
						widthScale, alpha * 0.80F, fadeProgress, branchOuterR, branchOuterG, 1.0F, 1.0F, 1.30F, 4);
			}
			// Companions use fixed radius scales of 2.1 and 1.0 instead of widthScale, so the
			// width envelope does not narrow them.
			for (ThunderCloudVisuals.Tube companion : bolt.companions) {
				double companionDraw = companion.length * drawProgress;
				drawTube(builder, matrix, bolt, camX, camY, camZ, companion, companionDraw,
						2.10F, alpha * 0.22F, fadeProgress, outerR, outerG, outerB, 0.0F, 1.20F, 4);
				drawTube(builder, matrix, bolt, camX, camY, camZ, companion, companionDraw,
						1.00F, alpha * 0.90F, fadeProgress, coreR, coreG, coreB, 1.0F, 1.50F, 4);
			}
		}
	}

	/**
	 * Draws the finale as a column in three layers: a wide shell, a main body and a thin bright
	 * core. Companion filaments follow, then orbit arcs that pulse on a five-tick cycle. Shatter
	 * adds flicker and joins fade in driving segment dropout.
	 */
	private static void drawBeam(BufferBuilder builder, Matrix4f matrix, ThunderCloudVisuals.Bolt bolt,
			double camX, double camY, double camZ, float age, int lod) {
		float drawProgress = ThunderCloudVisuals.reveal(bolt, age);
		float widthScale = ThunderCloudVisuals.widthEnvelope(bolt, age);
		float alpha = ThunderCloudVisuals.alphaEnvelope(bolt, age);
		float shatter = ThunderCloudVisuals.shatterProgress(bolt, age);
		// Whichever of fade and shatter is further along drives drawTube's dropouts and flicker.
		float swayFade = Math.max(ThunderCloudVisuals.fadeProgress(bolt, age), shatter);
		if (shatter > 0.0F) {
			// At shatter 1 with the sine at its peak, alpha is multiplied by 0.55. At the sine's
			// trough it loses 22.5%.
			alpha *= 1.0F - shatter * 0.45F * (0.5F + 0.5F * (float) Math.sin(age * 4.3D));
		}

		double drawLength = bolt.trunk.length * drawProgress;
		// 柱身轻微呼吸
		float pressure = 0.94F + 0.06F * (float) Math.sin(age * 0.55D + (bolt.seed & 7L));

		// 外辐射晕层 + 主光柱 + 高曝光芯：三层叠出柱体
		int shell = lod == 0 ? 8 : 5;
		// The shell and main body share a side count of 8 at lod 0 and 5 otherwise. Both widths
		// take pressure, which sways between 0.88 and 1.0 with a per-seed phase offset of 0 to 7
		// radians.
		if (lod < 2) {
			drawTube(builder, matrix, bolt, camX, camY, camZ, bolt.trunk, drawLength,
					widthScale * 2.70F * pressure, alpha * 0.16F, swayFade, 0.42F, 0.10F, 0.95F, 0.0F, 1.10F, shell);
		}
		drawTube(builder, matrix, bolt, camX, camY, camZ, bolt.trunk, drawLength,
				widthScale * pressure, alpha * 0.95F, swayFade, 0.90F, 0.60F, 1.0F, 1.0F, 1.30F, shell);
		// The core has flowGain 0 and flowKnee 1.0, so it keeps flat brightness along its length.
		drawTube(builder, matrix, bolt, camX, camY, camZ, bolt.trunk, drawLength,
				widthScale * 0.42F, alpha, swayFade, 1.0F, 0.94F, 1.0F, 0.0F, 1.0F, lod == 0 ? 6 : 4);

		// 伴随主柱的细丝
		for (ThunderCloudVisuals.Tube filament : bolt.companions) {
			// Filaments reveal at the trunk's pace; only their wide glow layer is dropped at lod
			// 2.
			double filamentDraw = filament.length * drawProgress;
			if (lod < 2) {
				drawTube(builder, matrix, bolt, camX, camY, camZ, filament, filamentDraw,
						2.20F, alpha * 0.20F, swayFade, 0.46F, 0.14F, 0.98F, 0.0F, 1.20F, 4);
			}
			drawTube(builder, matrix, bolt, camX, camY, camZ, filament, filamentDraw,
					1.00F, alpha * 0.95F, swayFade, 1.0F, 0.95F, 1.0F, 1.0F, 1.50F, 4);
		}

		if (lod == 2) {
			return; // 远处省去轨道电弧
		}

		// 轨道电弧：每 5 tick 一轮亮度起伏
		float orbitPhase = (float) ((age - 1.0F) % 5.0F / 5.0D * 1.25D);
		float flow = 0.30F + 0.70F * Math.max(0.0F, (float) Math.sin(Math.PI * Math.min(1.0F, orbitPhase)));
		float orbitAlpha = alpha * flow;
		// Orbit arcs are always drawn at full length; reveal progress does not apply to them.
		for (ThunderCloudVisuals.Tube arc : bolt.orbit) {
			if (lod < 2) {
				drawTube(builder, matrix, bolt, camX, camY, camZ, arc, arc.length,
						1.90F, orbitAlpha * 0.30F, swayFade, 0.42F, 0.10F, 0.95F, 0.0F, 1.0F, 4);
			}
			drawTube(builder, matrix, bolt, camX, camY, camZ, arc, arc.length,
					1.0F, orbitAlpha * 0.95F, swayFade, 0.95F, 0.82F, 1.0F, 0.0F, 1.0F, 4);
		}
	}

	// 管柱按弧长截到 cutLength，逐段画成朝向相机的多边形管
	private static void drawTube(BufferBuilder builder, Matrix4f matrix, ThunderCloudVisuals.Bolt bolt,
			double camX, double camY, double camZ, ThunderCloudVisuals.Tube tube,
			double cutLength, float radiusScale, float alpha, float fadeProgress,
			float coreR, float coreG, float coreB,
			float flowGain, float flowKnee, int sides) {
		// Near-invisible layers are skipped before any work. Fewer than three sides cannot form a
		// tube.
		if (alpha <= 0.004F || sides < 3) {
			return;
		}
		double[] circle = table(sides);
		Vec3[] snakePoints = tube.points;
		float[] radius = tube.radius;
		double[] along = tube.along;

		// along must hold the ascending cumulative arc length at each point, with one entry per
		// point, because the cut and the flow glow both read it.
		for (int i = 0; i + 1 < snakePoints.length; i++) {
			double a0 = along[i];
			if (a0 >= cutLength) {
				break;
			}
			Vec3 p0 = snakePoints[i];
			Vec3 p1 = snakePoints[i + 1];
			double segLen = along[i + 1] - a0;
			// For along values 4 and 6 and cutLength 5, f is 0.5 and the segment ends halfway. A
			// zero-length segment counts as fully drawn.
			double f = segLen < 0.0001D ? 1.0D : Math.min(1.0D, (cutLength - a0) / segLen);
			// Slivers of 2% or less are dropped. Breaking is enough here, because every later
			// segment starts even further along.
			if (f <= 0.02D) {
				break;
			}
			// Near-complete segments snap to the real end point, so consecutive segments meet
			// without a gap from rounding.
			double ex = f >= 0.999D ? p1.f_82479_ : p0.f_82479_ + (p1.f_82479_ - p0.f_82479_) * f;
			double ey = f >= 0.999D ? p1.f_82480_ : p0.f_82480_ + (p1.f_82480_ - p0.f_82480_) * f;
			double ez = f >= 0.999D ? p1.f_82481_ : p0.f_82481_ + (p1.f_82481_ - p0.f_82481_) * f;
			double r0 = radius[i] * radiusScale;
			// The end radius is interpolated the same way, so a cut tube tapers the way the full
			// one would.
			double r1 = (radius[i] + (radius[i + 1] - radius[i]) * f) * radiusScale;

			double axisX = ex - p0.f_82479_;
			double axisY = ey - p0.f_82480_;
			double axisZ = ez - p0.f_82481_;
			double axisLen = Math.sqrt(axisX * axisX + axisY * axisY + axisZ * axisZ);
			// A degenerate segment has no direction to build a frame from, so it is skipped.
			if (axisLen < 0.0001D) {
				continue;
			}
			axisX /= axisLen;
			axisY /= axisLen;
			axisZ /= axisLen;

			// 以管段中点到相机的方向为视线，叉乘取横向(右)、(轴×右)取竖向(上)
			double collX = p0.f_82479_ + (ex - p0.f_82479_) * 0.5D;
			double collY = p0.f_82480_ + (ey - p0.f_82480_) * 0.5D;
			double collZ = p0.f_82481_ + (ez - p0.f_82481_) * 0.5D;
			double toEyeX = collX - camX;
			double toEyeY = collY - camY;
			double toEyeZ = collZ - camZ;
			double toEyeLen = Math.sqrt(toEyeX * toEyeX + toEyeY * toEyeY + toEyeZ * toEyeZ);
			if (toEyeLen < 0.0001D) {
				toEyeX = 0.0D;
				toEyeY = 0.0D;
				toEyeZ = 1.0D;
			} else {
				toEyeX /= toEyeLen;
				toEyeY /= toEyeLen;
				toEyeZ /= toEyeLen;
			}
			// right = axis × toEye is perpendicular to both the axis and the view, so the
			// cross-section's first vertex lies to the side as seen from the camera.
			double rightX = axisY * toEyeZ - axisZ * toEyeY;
			double rightY = axisZ * toEyeX - axisX * toEyeZ;
			double rightZ = axisX * toEyeY - axisY * toEyeX;
			double rightLen = Math.sqrt(rightX * rightX + rightY * rightY + rightZ * rightZ);
			// 视线与轴共线时改用轴与 X 轴、再与 Z 轴的叉乘
			if (rightLen < 1.0e-6D) {
				rightX = 0.0D;
				// This is axis × (1,0,0). The nested case uses axis × (0,0,1) for an axis lying
				// along X, where the first product vanishes.
				rightY = axisZ;
				rightZ = -axisY;
				rightLen = Math.sqrt(rightY * rightY + rightZ * rightZ);
				if (rightLen < 1.0e-6D) {
					rightX = axisY;
					rightY = -axisX;
					rightZ = 0.0D;
					rightLen = Math.sqrt(rightX * rightX + rightY * rightY);
					if (rightLen < 1.0e-6D) {
						continue;
					}
				}
			}
			rightX /= rightLen;
			rightY /= rightLen;
			rightZ /= rightLen;

			// up = axis × right completes a frame perpendicular to the axis. The circle offsets
			// below live in the right/up plane, so the ring stays square to the segment.
			double upX = axisY * rightZ - axisZ * rightY;
			double upY = axisZ * rightX - axisX * rightZ;
			double upZ = axisX * rightY - axisY * rightX;
			double upLen = Math.sqrt(upX * upX + upY * upY + upZ * upZ);
			if (upLen < 1.0e-6D) {
				continue;
			}
			upX /= upLen;
			upY /= upLen;
			upZ /= upLen;

			// The midpoint arc length lets flowGlow brighten segments according to their place
			// along the tube and the bolt's age.
			double segAge = a0 + segLen * 0.5D;
			double flash = flowGain > 0.0F ? ThunderCloudVisuals.flowGlow(segAge, bolt.age) : 1.0D;
			// For flash 1.2 with knee 1.6 and gain 1, alpha is multiplied by 1 + 0.2 * 1.6 = 1.32.
			// The boost is capped at 1.6, and gain 0 leaves alpha unchanged.
			float segAlpha = alpha * (float) Math.min(1.6D, 1.0D + (flash - 1.0D) * flowKnee * flowGain);

			if (fadeProgress > 0.0F) {
				// The low byte of the hash, 0 to 255, is tested against fadeProgress * 165, so a
				// full fade drops about 64% of segments and fade 0.5 drops about 32%. The salt of
				// 7 makes branches drop differently from the trunk at the same index.
				long gate = ThunderBoltMath.hash(bolt.seed, (long) i * 31L + (tube.branch ? 7L : 0L), bolt.age);
				if ((gate & 0xFFL) < (int) (fadeProgress * 165.0F)) {
					continue;
				}
			}

			// While fading, each segment flickers between 75% and 100% alpha, out of phase with
			// its neighbours because the index is in the sine.
			float flicker = fadeProgress > 0.0F ? 0.75F + 0.25F * (float) Math.sin((bolt.age + i) * 2.1D) : 1.0F;

			// Each side is one quad from the start ring to the end ring. k1 wraps to 0 so the last
			// side closes the tube.
			for (int k = 0; k < sides; k++) {
				int k1 = (k + 1 == sides) ? 0 : k + 1;
				double c0x = circle[k * 2];
				double c0y = circle[k * 2 + 1];
				double c1x = circle[k1 * 2];
				double c1y = circle[k1 * 2 + 1];
				double o0x = rightX * c0x + upX * c0y;
				double o0y = rightY * c0x + upY * c0y;
				double o0z = rightZ * c0x + upZ * c0y;
				double o1x = rightX * c1x + upX * c1y;
				double o1y = rightY * c1x + upY * c1y;
				double o1z = rightZ * c1x + upZ * c1y;

				// flash doubles as the vertex tone, so flow-lit segments become brighter as well
				// as more opaque.
				quad(builder, matrix,
						p0.f_82479_ + o0x * r0, p0.f_82480_ + o0y * r0, p0.f_82481_ + o0z * r0,
						ex + o0x * r1, ey + o0y * r1, ez + o0z * r1,
						ex + o1x * r1, ey + o1y * r1, ez + o1z * r1,
						p0.f_82479_ + o1x * r0, p0.f_82480_ + o1y * r0, p0.f_82481_ + o1z * r0,
						coreR, coreG, coreB, segAlpha * flicker, flash);
			}
		}
	}

	/**
	 * With no frustum, everything counts as visible. The box spans origin to impact, padded 6
	 * horizontally and 2 vertically for bends and glow.
	 */
	private static boolean boltVisible(Frustum frustum, ThunderCloudVisuals.Bolt bolt) {
		if (frustum == null) {
			return true;
		}
		double minX = Math.min(bolt.origin.f_82479_, bolt.impact.f_82479_) - 6.0D;
		double maxX = Math.max(bolt.origin.f_82479_, bolt.impact.f_82479_) + 6.0D;
		double minY = Math.min(bolt.origin.f_82480_, bolt.impact.f_82480_) - 2.0D;
		double maxY = Math.max(bolt.origin.f_82480_, bolt.impact.f_82480_) + 2.0D;
		double minZ = Math.min(bolt.origin.f_82481_, bolt.impact.f_82481_) - 6.0D;
		double maxZ = Math.max(bolt.origin.f_82481_, bolt.impact.f_82481_) + 6.0D;
		return frustum.m_113029_(new AABB(minX, minY, minZ, maxX, maxY, maxZ));
	}

	/**
	 * The box is only half as tall as it is wide, which suits flat ground effects.
	 */
	private static boolean sphereVisible(Frustum frustum, Vec3 center, double radius) {
		if (frustum == null) {
			return true;
		}
		return frustum.m_113029_(new AABB(
				center.f_82479_ - radius, center.f_82480_ - radius * 0.5D, center.f_82481_ - radius,
				center.f_82479_ + radius, center.f_82480_ + radius * 0.5D, center.f_82481_ + radius));
	}

	/**
	 * A point 40 away gives 1600, which is at least 900 but below 4096, so the result is level 1.
	 */
	private static int lodOf(Vec3 at, double camX, double camY, double camZ) {
		double dx = at.f_82479_ - camX;
		double dy = at.f_82480_ - camY;
		double dz = at.f_82481_ - camZ;
		double distSqr = dx * dx + dy * dy + dz * dz;
		return distSqr < NEAR_SQR ? 0 : distSqr < MID_SQR ? 1 : 2;
	}

	/**
	 * Draws a ground burst: a disc fading outward, then, unless far away, a flattened dome shaded
	 * brighter at its silhouette and a two-band crest ring at the rim. All three share one ring
	 * sampling chosen by LOD.
	 */
	private static void drawBurst(BufferBuilder builder, Matrix4f matrix, ThunderCloudVisuals.Burst burst,
			double camX, double camY, double camZ, float partialTick) {
		// A negative p means the burst is still delayed. The 0.999 cap keeps fade above zero, and
		// the alpha cutoff below ends the tail instead.
		float p = Math.min(0.999F, (burst.age + partialTick) / burst.life);
		if (p < 0.0F) {
			return;
		}

		// 按距离取 LOD
		int lod = lodOf(burst.center, camX, camY, camZ);

		// Ease-out growth: at p 0.5 the radius is 0.6 + 2.9 * 0.75 = 2.775 times scale, heading
		// toward 3.5 times scale.
		double outer = (0.6D + 2.9D * (1.0D - (1.0D - p) * (1.0D - p))) * burst.scale;
		double groundY = burst.center.f_82480_ + 0.10D;
		double domeY = burst.center.f_82480_ + 0.12D;
		float fade = 1.0F - p;
		// Alpha falls with the square of the remaining life. At p 0.5 it is 0.85 * 0.25, about
		// 0.21.
		float alpha = 0.85F * fade * fade;
		if (alpha <= 0.01F) {
			return;
		}

		// 纯蓝调：热色近白，冷色偏蓝
		float cR = burst.heavy ? 0.96F : 1.0F;
		float cG = burst.heavy ? 0.84F : 0.98F;
		float cB = 1.0F;
		float eR = burst.heavy ? 0.58F : 0.46F;
		float eG = burst.heavy ? 0.28F : 0.80F;
		float eB = 1.0F;

		int ringN = lod == 0 ? 24 : lod == 1 ? 16 : 12;
		// The shared table has 96 points, so ringN 24, 16 or 12 gives a stride of 4, 6 or 8. Any
		// ring count must divide 96 for the samples to space evenly.
		int stride = BURST_RING_TABLE.length / 2 / ringN;

		// ---------- 地面：由内向外渐淡的圆盘 ----------
		int rings = lod == 0 ? 5 : 3;
		double prevR = 0.0D;
		float prevA = alpha;
		// Each band runs from the previous radius to the next, carrying the previous edge alpha
		// inward. The first band starts at radius 0 and the last edge reaches alpha 0.
		for (int r = 1; r <= rings; r++) {
			double t = (double) r / rings;
			double ringR = outer * t;
			float edgeA = alpha * (float) Math.pow(1.0D - t, 1.35D) * 0.90F;
			fanBand(builder, matrix, burst.center.f_82479_, groundY, burst.center.f_82481_,
					prevR, ringR, ringN, stride, prevA, edgeA, cR, cG, cB);
			prevR = ringR;
			prevA = edgeA;
		}

		// ---------- 上半球穹顶：按纬度分带，越往上越淡，边缘朝向视线时更亮 ----------
		// 远处省去穹顶
		if (lod == 2) {
			return;
		}
		// The dome's height is 82% of its radius. Bands step latitude from the ground (sin 0) up
		// to the pole (sin 1).
		double domeR = outer * 0.94D;
		double domeH = domeR * 0.82D; // 略压扁
		int domeN = lod == 0 ? 9 : 6;
		double prevSin = 0.0D;
		double prevCos = 1.0D;
		for (int c = 1; c <= domeN; c++) {
			double phi = (Math.PI * 0.5D) * c / domeN;
			double sinP = Math.sin(phi);
			double cosP = Math.cos(phi);
			// Band alpha thins with height: at the pole it is 0.58 * 0.55 of alpha.
			float capA = alpha * (float) (1.0D - 0.42D * sinP) * 0.55F;
			double yLow = prevSin * domeH;
			double yHigh = sinP * domeH;
			double rLow = prevCos * domeR;
			double rHigh = cosP * domeR;
			double midSin = (prevSin + sinP) * 0.5D;
			double midCos = (prevCos + cosP) * 0.5D;
			for (int i = 0; i < ringN; i++) {
				int k = i * stride;
				int k1 = (i + 1 >= ringN) ? 0 : (i + 1) * stride;
				double c0x = BURST_RING_TABLE[k * 2];
				double c0z = BURST_RING_TABLE[k * 2 + 1];
				double c1x = BURST_RING_TABLE[k1 * 2];
				double c1z = BURST_RING_TABLE[k1 * 2 + 1];

				// This is the mid-band surface direction with the vertical part divided by the
				// 0.82 flattening, which approximates the normal of the squashed dome.
				double nx = midCos * ((c0x + c1x) * 0.5D);
				double ny = midSin / 0.82D;
				double nz = midCos * ((c0z + c1z) * 0.5D);
				double nLen = Math.sqrt(nx * nx + ny * ny + nz * nz);
				double px = burst.center.f_82479_ + (c0x + c1x) * 0.5D * ((rLow + rHigh) * 0.5D);
				double pz = burst.center.f_82481_ + (c0z + c1z) * 0.5D * ((rLow + rHigh) * 0.5D);
				double py = domeY + (yLow + yHigh) * 0.5D;
				double viewX = px - camX;
				double viewY = py - camY;
				double viewZ = pz - camZ;
				double viewLen = Math.sqrt(viewX * viewX + viewY * viewY + viewZ * viewZ);
				double bright;
				if (viewLen < 0.0001D || nLen < 0.0001D) {
					bright = 0.0D;
				} else {
					// bright is the absolute cosine between normal and view, so either face counts
					// the same.
					bright = (nx * viewX + ny * viewY + nz * viewZ) / (nLen * viewLen);
					bright = Math.abs(bright);
				}
				// Shade is 1.0 where the view grazes the surface and 0.3 where it looks straight
				// on, which gives a brighter rim.
				float shade = (float) (0.30D + 0.70D * Math.pow(1.0D - bright, 1.6D));
				float aa = capA * shade;

				// The lower edge uses the edge colour and the upper edge the core colour at 85%
				// alpha, so each band shades from bottom to top.
				vertex(builder, matrix, burst.center.f_82479_ + c0x * rLow, domeY + yLow, burst.center.f_82481_ + c0z * rLow,
						eR, eG, eB, aa);
				vertex(builder, matrix, burst.center.f_82479_ + c1x * rLow, domeY + yLow, burst.center.f_82481_ + c1z * rLow,
						eR, eG, eB, aa);
				vertex(builder, matrix, burst.center.f_82479_ + c1x * rHigh, domeY + yHigh, burst.center.f_82481_ + c1z * rHigh,
						cR, cG, cB, aa * 0.85F);
				vertex(builder, matrix, burst.center.f_82479_ + c0x * rHigh, domeY + yHigh, burst.center.f_82481_ + c0z * rHigh,
						cR, cG, cB, aa * 0.85F);
			}
			prevSin = sinP;
			prevCos = cosP;
		}

		// ---------- 外缘前锋：内亮外淡的两圈环带 ----------
		double crest = outer * (1.0D + 0.06D * p);
		double thick = Math.max(0.10D, outer * 0.16D) * (1.0D - p * 0.45D);
		float spark = alpha * 0.85F;
		fanBand(builder, matrix, burst.center.f_82479_, groundY + 0.06D, burst.center.f_82481_,
				crest - thick, crest, ringN, stride, spark * 0.25F, spark, cR, cG, cB);
		fanBand(builder, matrix, burst.center.f_82479_, groundY + 0.06D, burst.center.f_82481_,
				crest, crest + thick * 0.90D, ringN, stride, spark, 0.0F, eR, eG, eB);
	}

	// 爆点用的环形单位表：按 LOD 的分段数从它按步长取样
	private static final double[] BURST_RING_TABLE = unitCircle(96);

	// 逐段取样的环带（地面圆盘/外缘前锋用）
	private static void fanBand(BufferBuilder builder, Matrix4f matrix, double cx, double y, double cz,
			double rIn, double rOut, int n, int stride,
			float alphaIn, float alphaOut, float r, float g, float b) {
		// A ring of no size emits nothing. Otherwise each of the n segments becomes one quad, with
		// alpha blended from the inner to the outer edge.
		if (rOut <= 0.0001D) {
			return;
		}
		for (int i = 0; i < n; i++) {
			int k = i * stride;
			int k1 = (i + 1 >= n) ? 0 : (i + 1) * stride;
			double c0x = BURST_RING_TABLE[k * 2];
			double c0z = BURST_RING_TABLE[k * 2 + 1];
			double c1x = BURST_RING_TABLE[k1 * 2];
			double c1z = BURST_RING_TABLE[k1 * 2 + 1];
			vertex(builder, matrix, cx + c0x * rIn, y, cz + c0z * rIn, r, g, b, alphaIn);
			vertex(builder, matrix, cx + c1x * rIn, y, cz + c1z * rIn, r, g, b, alphaIn);
			vertex(builder, matrix, cx + c1x * rOut, y, cz + c1z * rOut, r, g, b, alphaOut);
			vertex(builder, matrix, cx + c0x * rOut, y, cz + c0z * rOut, r, g, b, alphaOut);
		}
	}

	// 蓄能光晕：云下方一圈扇形薄晕，亮度随蓄能增加
	private static void drawChargeGlow(BufferBuilder builder, Matrix4f matrix, ThunderCloudVisualSync.View view) {
		// The glow hangs 2.4 below the cloud view's height and spans 85% of its radius.
		double y = view.y - 2.40D;
		double radius = view.radius * 0.85D;
		// Strength runs from 0.06 up to 0.28 at charge 1.
		float strength = 0.06F + 0.22F * view.charge;
		int ring = 28;
		for (int i = 0; i < ring; i++) {
			double a0 = Math.PI * 2.0D * i / ring;
			double a1 = Math.PI * 2.0D * (i + 1) / ring;
			double c0x = view.x + Math.cos(a0) * radius * 0.55D;
			double c0z = view.z + Math.sin(a0) * radius * 0.55D;
			double c1x = view.x + Math.cos(a1) * radius * 0.55D;
			double c1z = view.z + Math.sin(a1) * radius * 0.55D;
			double e1x = view.x + Math.cos(a1) * radius;
			double e1z = view.z + Math.sin(a1) * radius;
			// Each wedge is a quad from the slightly raised centre through the inner ring at 55%
			// radius, out to a single rim point at the wedge's far angle. This gives the rim a
			// toothed outline.
			quad(builder, matrix,
					view.x, y + 0.05D, view.z,
					c0x, y, c0z, e1x, y, e1z, c1x, y, c1z,
					0.72F, 0.92F, 1.0F, strength, 1.0D);
		}
	}

	private static void drawGroundArc(BufferBuilder builder, Matrix4f matrix, ThunderCloudVisuals.GroundArc arc,
			float partialTick) {
		// max(1, life) keeps a zero life from dividing by zero.
		float p = (arc.age + partialTick) / Math.max(1, arc.life);
		// The flicker runs fast against life progress, with a per-seed offset of 0 to 7 radians.
		float flicker = 0.5F + 0.5F * (float) Math.sin(p * 26.0F + (arc.seed & 7L));
		// Alpha falls with life and dips to half at flicker troughs. The clamp keeps an overrun
		// age from going negative.
		float alpha = (1.0F - p) * (0.5F + 0.5F * flicker);
		alpha = Math.max(0.0F, alpha) * 0.80F;
		for (int i = 0; i + 1 < arc.points.length; i++) {
			Vec3 a = arc.points[i];
			Vec3 b = arc.points[i + 1];
			double dx = b.f_82479_ - a.f_82479_;
			double dz = b.f_82481_ - a.f_82481_;
			double len = Math.sqrt(dx * dx + dz * dz);
			if (len < 1.0e-6D) {
				continue;
			}
			// This is the horizontal unit perpendicular scaled to 0.05, giving a 0.1-wide ribbon.
			// A step of (3, 4) gives an offset of (-0.04, 0.03).
			double nx = -dz / len * 0.05D;
			double nz = dx / len * 0.05D;
			quad(builder, matrix,
					a.f_82479_ - nx, a.f_82480_, a.f_82481_ - nz,
					b.f_82479_ - nx, b.f_82480_, b.f_82481_ - nz,
					b.f_82479_ + nx, b.f_82480_, b.f_82481_ + nz,
					a.f_82479_ + nx, a.f_82480_, a.f_82481_ + nz,
					0.80F, 0.96F, 1.0F, alpha, 1.0D);
		}
	}

	// 余震环：贴地向外扩散的电光波纹，按相机到环线的距离分 LOD
	private static void drawRipple(BufferBuilder builder, Matrix4f matrix, ThunderCloudVisuals.Ripple ripple,
			double camX, double camY, double camZ, float partialTick) {
		// A negative age means the ripple is still delayed.
		if (ripple.age < 0) {
			return; // 尚在延迟期
		}
		// The front eases from 5 out to reach. At p 0.5 with reach 25, it is 5 + 20 * 0.608, about
		// 17.2.
		float p = Math.min(0.999F, (ripple.age + partialTick) / ripple.life);
		// 波前半径由 5 格缓出扩展到 reach
		double front = 5.0D + (ripple.reach - 5.0D) * (1.0D - Math.pow(1.0D - p, 1.35D));

		// 远近 LOD：按到环线最近点的水平距离分级，越远几何越省
		double dx = ripple.center.f_82479_ - camX;
		double dz = ripple.center.f_82481_ - camZ;
		// The LOD uses horizontal distance to the ring line. A camera 40 from the centre with the
		// front at 17 is 23 away, which is level 0.
		double nearDist = Math.abs(Math.sqrt(dx * dx + dz * dz) - front);
		int lod = nearDist < NEAR_DISTANCE ? 0 : nearDist < MID_DISTANCE ? 1 : 2;

		// 波带粗细随波前半径增长，再按强度缩放，两次都夹在上下限内
		double scale = clamp(clamp(front * RIPPLE_GAUGE, RIPPLE_MIN_ROPE, RIPPLE_MAX_ROPE) * (0.58D + 0.42D * ripple.strength),
				RIPPLE_MIN_ROPE, RIPPLE_MAX_ROPE);
		// 随寿命与半径衰减
		float alpha = (float) (1.20D * ripple.strength * (1.0D - p * p * p) / (1.0D + front * 0.007D));
		// For strength 1, p 0.5 and front 17.2, alpha is 1.2 * 0.875 / 1.12, about 0.94.
		if (alpha <= 0.015F) {
			return;
		}

		int segments = rippleSegments(front, lod);
		double cx = ripple.center.f_82479_;
		double cz = ripple.center.f_82481_;
		double y = ripple.center.f_82480_ + 0.05D;
		// The low 12 seed bits give a phase from 0 to about 6.27, so ripples with different seeds
		// wobble differently.
		double phase = (ripple.seed & 0xFFFL) * 0.00153D;

		// 近处光幕高度：随寿命先升后落
		double capillary = clamp(front * 0.021D, 0.30D, 2.4D) * (0.75D + 0.35D * ripple.strength)
				* Math.pow(Math.sin(Math.PI * Math.min(1.0D, p * 1.06D + 0.04D)), 0.55D);

		// 内侧柔光带与外缘淡带
		prepareRipple(segments, 1.0D, 0.010D, 0.0D, y, phase * 1.7D);
		emitRippleBand(builder, matrix, cx, cz, segments,
				front * 0.62D, front * 0.88D, 0.42F, 0.30F, 0.86F, 0.0F, alpha * 0.30F);
		emitRippleBand(builder, matrix, cx, cz, segments,
				front * 0.88D, front * 1.04D, 0.52F, 0.68F, 1.0F, alpha * 0.34F, 0.0F);
		// 近处沿环线立起向上渐隐的光幕
		if (lod == 0) {
			// The curtain needs its own prepare, at the true front radius with stronger wobble,
			// because emitRippleCurtain uses the cached radii as they are.
			prepareRipple(segments, front, 0.014D, 0.0D, y, phase * 1.3D);
			emitRippleCurtain(builder, matrix, cx, cz, segments, capillary,
					alpha * (lod == 0 ? 0.26F : 0.16F));
		}

		// 波前后方的拖尾环，越靠后越细越淡
		int trailCount = lod == 0 ? RIPPLE_TRAILS : 1;
		// Trails sit behind the front at RIPPLE_PITCH * scale steps. A trail radius at or below
		// 0.9 * scale is skipped, so young, small rings show fewer trails.
		for (int t = trailCount; t >= 1; t--) {
			double trailR = front - scale * RIPPLE_PITCH * t;
			if (trailR <= scale * 0.90D) {
				continue;
			}
			// Trail 1 gets falloff 0.66 and trail 2 gets 0.49, so older trails are shorter and
			// thinner.
			double falloff = 1.0D / (1.0D + 0.52D * t);
			double ribH = scale * falloff * 0.30D;
			double ribDy = y + ribH * 1.6D + 0.04D;
			prepareRipple(segments, trailR, 0.009D, ribH * 0.3D, ribDy, phase + t * 1.7D);
			float aTrail = alpha * (t == 1 ? 0.40F : 0.20F);
			emitRippleStrip(builder, matrix, cx, cz, segments,
					ribH, scale * falloff * 0.34D, 0.0D, 0.62F, 0.84F, 1.0F, aTrail * 0.30F, 0.30D);
			// A tilt of 0 makes a strip stand upright and a tilt of π/2 lays it flat, so this pair
			// forms a crossed ridge.
			for (int side = 0; side < 2; side++) {
				emitRippleStrip(builder, matrix, cx, cz, segments,
						scale * falloff * 0.24D, scale * falloff * 0.30D, Math.PI * side / 2.0D,
						0.56F, 0.76F, 1.0F, aTrail * 0.55F, 0.45D);
			}
			emitRippleStrip(builder, matrix, cx, cz, segments,
					scale * falloff * 0.10D, scale * falloff * 0.12D, Math.PI / 2.0D,
					1.0F, 1.0F, 1.0F, aTrail * 0.85F, 0.20D);
		}

		// 主环：外晕 + 双层带 + 亮芯 + 顶脊
		double body = scale * 0.26D;
		double payloadH = body * 1.50D;
		double crestY = y + payloadH * 1.6D + 0.05D;
		prepareRipple(segments, front, 0.012D, payloadH * 0.3D, crestY, phase);
		// Halos: upright and flat at lod 0, upright only at other levels.
		int haloCount = lod == 0 ? 2 : 1;
		for (int i = 0; i < haloCount; i++) {
			emitRippleStrip(builder, matrix, cx, cz, segments,
					payloadH, scale * 0.95D, Math.PI * i / 2.0D, 0.34F, 0.50F, 1.0F, alpha * 0.13F, 0.35D);
		}
		for (int i = 0; i < 2; i++) {
			emitRippleStrip(builder, matrix, cx, cz, segments,
					body, scale * 0.55D, Math.PI * i / 2.0D, 0.74F, 0.93F, 1.0F, alpha * 0.42F, 0.55D);
		}
		emitRippleStrip(builder, matrix, cx, cz, segments,
				body * 0.40D, scale * 0.22D, Math.PI / 2.0D, 1.0F, 1.0F, 1.0F, alpha * 0.92F, 0.25D);
		// The ridge is re-prepared without vertical wobble and lifted above the body, so its top
		// line stays level.
		prepareRipple(segments, front, 0.012D, 0.0D, crestY + body * 0.85D, phase);
		emitRippleStrip(builder, matrix, cx, cz, segments,
				body * 0.12D, scale * 0.14D, Math.PI / 2.0D, 1.0F, 1.0F, 1.0F, alpha * 0.50F, 0.60D);

		// 近处沿环上较亮的段冒出电尖
		if (lod == 0) {
			// Sparks read the cache left by the ridge prepare, so they take its radii and raised
			// height.
			emitRippleSparks(builder, matrix, cx, cz, segments, scale, capillary, alpha, phase);
		}
	}

	// 余震环逐段几何缓存：prepareRipple 填好后各层共用
	private static final int RIPPLE_MAX_SEGMENTS = 192;
	/**
	 * Shared static caches sized for the largest ring. They hold the state of one prepareRipple
	 * call at a time, and each holds per-segment start and end values so strips need no
	 * trigonometry.
	 */
	private static final double[] RIP_COS = new double[RIPPLE_MAX_SEGMENTS + 1];
	private static final double[] RIP_SIN = new double[RIPPLE_MAX_SEGMENTS + 1];
	private static final double[] RIP_COS_NEXT = new double[RIPPLE_MAX_SEGMENTS + 1];
	private static final double[] RIP_SIN_NEXT = new double[RIPPLE_MAX_SEGMENTS + 1];
	private static final double[] RIP_R = new double[RIPPLE_MAX_SEGMENTS + 1];
	private static final double[] RIP_R_NEXT = new double[RIPPLE_MAX_SEGMENTS + 1];
	private static final double[] RIP_Y = new double[RIPPLE_MAX_SEGMENTS + 1];
	private static final double[] RIP_Y_NEXT = new double[RIPPLE_MAX_SEGMENTS + 1];
	private static final double[] RIP_SHADE = new double[RIPPLE_MAX_SEGMENTS + 1];

	// 三组正弦叠加的角向起伏
	private static double rippleNoise(double a, double phase) {
		// The amplitudes add up to 1, so the result stays within -1 to 1. A caller's amp is
		// therefore the largest relative change in radius.
		return 0.52D * Math.sin(a * 3.0D + phase)
				+ 0.30D * Math.sin(a * 7.0D - phase * 1.7D)
				+ 0.18D * Math.sin(a * 11.0D + phase * 0.6D);
	}

	/**
	 * Fills the caches for one ring. The angles use segments, so emitters must be called with the
	 * same segment count. For example, amp 0.012 at mean radius 20 wobbles by up to ±0.24.
	 */
	private static void prepareRipple(int segments, double meanR, double amp, double dipAmp,
			double baseY, double phase) {
		int n = Math.min(segments, RIPPLE_MAX_SEGMENTS);
		for (int i = 0; i < n; i++) {
			double a0 = Math.PI * 2.0D * i / segments;
			double a1 = Math.PI * 2.0D * (i + 1) / segments;
			double w0 = rippleNoise(a0, phase);
			double w1 = rippleNoise(a1, phase);
			RIP_COS[i] = Math.cos(a0);
			RIP_SIN[i] = Math.sin(a0);
			RIP_COS_NEXT[i] = Math.cos(a1);
			RIP_SIN_NEXT[i] = Math.sin(a1);
			RIP_R[i] = meanR * (1.0D + amp * w0);
			RIP_R_NEXT[i] = meanR * (1.0D + amp * w1);
			RIP_Y[i] = baseY + dipAmp * w0;
			RIP_Y_NEXT[i] = baseY + dipAmp * w1;
			// 角向明暗起伏，范围 0.62-1.0
			RIP_SHADE[i] = 0.62D + 0.38D * (0.5D + 0.5D * Math.sin(a0 * 9.0D - phase * 2.3D));
		}
	}

	// 沿环画一条带：vertical/radial 按 tilt 分成竖向与径向的半宽
	private static void emitRippleStrip(BufferBuilder builder, Matrix4f matrix, double cx, double cz,
			int segments, double vertical, double radial, double tilt,
			float r, float g, float b, float alpha, double toneDepth) {
		// Near-invisible strips, and rings with too few segments to close, are skipped.
		if (alpha <= 0.004F || segments < 3) {
			return;
		}
		int n = Math.min(segments, RIPPLE_MAX_SEGMENTS);
		// vOff and rOff are the half-extents along the vertical and along the radius. Each quad is
		// centred on the cached ring line.
		double vOff = vertical * Math.cos(tilt);
		double rOff = radial * Math.sin(tilt);
		for (int i = 0; i < n; i++) {
			// toneDepth sets how much RIP_SHADE darkens the strip: depth 0.55 at shade 0.62 leaves
			// 79% of alpha, and depth 0 keeps it uniform.
			double a = alpha * (1.0D + toneDepth * (RIP_SHADE[i] - 1.0D));
			if (a <= 0.004D) {
				continue; // 过暗的段跳过
			}
			float aa = (float) Math.min(1.0D, a);
			double c0 = RIP_COS[i], s0 = RIP_SIN[i];
			double c1 = RIP_COS_NEXT[i], s1 = RIP_SIN_NEXT[i];
			double m0 = RIP_R[i], y0 = RIP_Y[i];
			double m1 = RIP_R_NEXT[i], y1 = RIP_Y_NEXT[i];
			vertex(builder, matrix, cx + c0 * (m0 - rOff), y0 - vOff, cz + s0 * (m0 - rOff), r, g, b, aa);
			vertex(builder, matrix, cx + c1 * (m1 - rOff), y1 - vOff, cz + s1 * (m1 - rOff), r, g, b, aa);
			vertex(builder, matrix, cx + c1 * (m1 + rOff), y1 + vOff, cz + s1 * (m1 + rOff), r, g, b, aa);
			vertex(builder, matrix, cx + c0 * (m0 + rOff), y0 + vOff, cz + s0 * (m0 + rOff), r, g, b, aa);
		}
	}

	// 内/外半径按比例缩放的平面环带，每段一个 quad
	private static void emitRippleBand(BufferBuilder builder, Matrix4f matrix, double cx, double cz,
			int segments, double instScale, double extScale, float r, float g, float b,
			float instAlpha, float extAlpha) {
		if (Math.max(instAlpha, extAlpha) <= 0.004F || segments < 3) {
			return;
		}
		int n = Math.min(segments, RIPPLE_MAX_SEGMENTS);
		for (int i = 0; i < n; i++) {
			// The shade changes alpha by at most 17% across bands. All four corners take the
			// segment's starting height.
			double aAvgI = instAlpha * (0.55D + 0.45D * RIP_SHADE[i]);
			double aAvgE = extAlpha * (0.55D + 0.45D * RIP_SHADE[i]);
			if (Math.max(aAvgI, aAvgE) <= 0.004D) {
				continue;
			}
			double c0 = RIP_COS[i] * RIP_R[i], s0 = RIP_SIN[i] * RIP_R[i];
			double c1 = RIP_COS_NEXT[i] * RIP_R_NEXT[i], s1 = RIP_SIN_NEXT[i] * RIP_R_NEXT[i];
			double y = RIP_Y[i];
			vertex(builder, matrix, cx + c0 * instScale, y, cz + s0 * instScale, r, g, b, (float) aAvgI);
			vertex(builder, matrix, cx + c1 * instScale, y, cz + s1 * instScale, r, g, b, (float) aAvgI);
			vertex(builder, matrix, cx + c1 * extScale, y, cz + s1 * extScale, r, g, b, (float) aAvgE);
			vertex(builder, matrix, cx + c0 * extScale, y, cz + s0 * extScale, r, g, b, (float) aAvgE);
		}
	}

	// 沿环线立起、向上渐隐的光幕
	private static void emitRippleCurtain(BufferBuilder builder, Matrix4f matrix, double cx, double cz,
			int segments, double baseHeight, float alpha) {
		if (alpha <= 0.004F || baseHeight <= 0.02D) {
			return;
		}
		int n = Math.min(segments, RIPPLE_MAX_SEGMENTS);
		for (int i = 0; i < n; i++) {
			// Alpha is capped at 0.45. The base sits 0.02 above the ring, and the top edge has
			// alpha 0 and a deeper blue, so the curtain fades upward.
			double a = Math.min(0.45D, alpha * RIP_SHADE[i]);
			if (a <= 0.004D) {
				continue;
			}
			float aa = (float) a;
			double c0 = RIP_COS[i] * RIP_R[i], s0 = RIP_SIN[i] * RIP_R[i];
			double c1 = RIP_COS_NEXT[i] * RIP_R_NEXT[i], s1 = RIP_SIN_NEXT[i] * RIP_R_NEXT[i];
			double y0 = RIP_Y[i];
			vertex(builder, matrix, cx + c0, y0 + 0.02D, cz + s0, 0.52F, 0.74F, 1.0F, aa);
			vertex(builder, matrix, cx + c1, y0 + 0.02D, cz + s1, 0.52F, 0.74F, 1.0F, aa);
			vertex(builder, matrix, cx + c1, y0 + baseHeight, cz + s1, 0.38F, 0.52F, 1.0F, 0.0F);
			vertex(builder, matrix, cx + c0, y0 + baseHeight, cz + s0, 0.38F, 0.52F, 1.0F, 0.0F);
		}
	}

	// 环上较亮的段向外斜上冒出的三角电尖
	private static void emitRippleSparks(BufferBuilder builder, Matrix4f matrix, double cx, double cz,
			int segments, double scale, double crest, float alpha, double phase) {
		if (alpha <= 0.010F || segments < 12) {
			return;
		}
		int n = Math.min(segments, RIPPLE_MAX_SEGMENTS);
		// Sampling every stride-th segment limits spark count: 120 segments with stride 4 give at
		// most 30.
		int stride = Math.max(2, n / 30);
		for (int i = 0; i < n; i += stride) {
			double intensity = RIP_SHADE[i];
			if (intensity < 0.74D) {
				continue;
			}
			// Only segments with shade of 0.74 or more qualify, which maps h into roughly 0.32 to
			// 1. With h 1, scale 1 and crest 2, a spark is 0.9 long and lifts 1.0.
			double h = (intensity - 0.62D) / 0.38D;
			double a = 2.0D * Math.PI * i / segments;
			double c = RIP_COS[i], s = RIP_SIN[i];
			double w = rippleNoise(a * 2.0D, phase);
			double baseR = RIP_R[i];
			double len = scale * (0.30D + 0.40D * h) + 0.20D;
			double lift = crest * (0.20D + 0.45D * h) + 0.10D;
			double bx = cx + c * baseR, bz = cz + s * baseR;
			// The tip is pushed outward by len and sideways along the tangent (-s, c) by noise,
			// which bends sparks in varied directions.
			double tx = cx + c * (baseR + len) - s * w * scale * 0.45D;
			double tz = cz + s * (baseR + len) + c * w * scale * 0.45D;
			double ty = RIP_Y[i] + lift;
			double bw = Math.max(0.05D, scale * 0.14D);
			float aa = (float) Math.min(1.0D, alpha * (0.35D + 0.45D * h));
			// The base spans bw on each side along the tangent, just above the ring.
			tri(builder, matrix, bx - s * bw, RIP_Y[i] + 0.04D, bz - c * bw,
					bx + s * bw, RIP_Y[i] + 0.04D, bz + c * bw, tx, ty, tz, 0.86F, 0.96F, 1.0F, aa);
		}
	}

	/**
	 * These constants set trail count, band width per unit of front radius, its clamp range, and
	 * the trail spacing in units of scale.
	 */
	private static final int RIPPLE_TRAILS = 2;
	private static final double RIPPLE_GAUGE = 0.052D;
	private static final double RIPPLE_MIN_ROPE = 0.75D;
	private static final double RIPPLE_MAX_ROPE = 3.40D;
	private static final double RIPPLE_PITCH = 2.35D;

	private static double clamp(double v, double lo, double hi) {
		return Math.max(lo, Math.min(hi, v));
	}

	private static float clamp(float v, float lo, float hi) {
		return Math.max(lo, Math.min(hi, v));
	}

	// 分段数随环半径增长，夹在 40-120 段，再按 LOD 减少
	private static int rippleSegments(double meanR, int lod) {
		// Roughly one segment per 3.2 units of circumference. Front 17.2 needs 34, which is raised
		// to 40, and front 80 needs 158, which is cut to 120. Level 1 takes two thirds with a
		// floor of 32 and level 2 half with a floor of 24, so the result stays far below the cache
		// size.
		int segments = (int) Math.ceil(Math.PI * 2.0D * meanR / 3.2D);
		int capped = Math.max(40, Math.min(120, segments));
		if (lod == 1) {
			return Math.max(32, capped * 2 / 3);
		}
		if (lod == 2) {
			return Math.max(24, capped / 2);
		}
		return capped;
	}

	/**
	 * Emits four vertices in the given order with one colour and tone, filling exactly one QUADS
	 * primitive.
	 */
	private static void quad(BufferBuilder builder, Matrix4f matrix,
			double ax, double ay, double az,
			double bx, double by, double bz,
			double cx, double cy, double cz,
			double dx, double dy, double dz,
			float r, float g, float b, float alpha, double tone) {
		vertex(builder, matrix, ax, ay, az, r, g, b, alpha, tone);
		vertex(builder, matrix, bx, by, bz, r, g, b, alpha, tone);
		vertex(builder, matrix, cx, cy, cz, r, g, b, alpha, tone);
		vertex(builder, matrix, dx, dy, dz, r, g, b, alpha, tone);
	}

	// 亮度随 tone 缩放，各通道上限 1.0
	private static void vertex(BufferBuilder builder, Matrix4f matrix,
			double x, double y, double z, float r, float g, float b, float alpha, double tone) {
		// A tone of 1 keeps the colour unchanged, and a tone of 0 scales it to 0.55. The flow glow
		// can push the tone above 1, but each channel is capped at 1.0.
		float shade = (float) (0.55F + 0.45F * tone);
		builder.m_252986_(matrix, (float) x, (float) y, (float) z)
				.m_85950_(Math.min(1.0F, r * shade), Math.min(1.0F, g * shade), Math.min(1.0F, b * shade),
						ThunderBoltMath.clamp01f(alpha))
				.m_5752_();
	}

	/**
	 * This form neither scales nor caps the colour; only alpha is clamped to 0 to 1.
	 */
	private static void vertex(BufferBuilder builder, Matrix4f matrix,
			double x, double y, double z, float r, float g, float b, float alpha) {
		builder.m_252986_(matrix, (float) x, (float) y, (float) z)
				.m_85950_(r, g, b, ThunderBoltMath.clamp01f(alpha))
				.m_5752_();
	}

	/**
	 * Eight triangles form an octahedron whose vertical tips are 1.3 times the horizontal size.
	 */
	private static void diamond(BufferBuilder builder, Matrix4f matrix, Vec3 center, double size,
			float r, float g, float b, float alpha) {
		if (alpha <= 0.004F || size <= 0.0D) {
			return;
		}
		double x = center.f_82479_;
		double y = center.f_82480_;
		double z = center.f_82481_;
		double up = y + size * 1.3D;
		double down = y - size * 1.3D;
		tri(builder, matrix, x, up, z, x + size, y, z, x, y, z + size, r, g, b, alpha);
		tri(builder, matrix, x, up, z, x, y, z + size, x - size, y, z, r, g, b, alpha);
		tri(builder, matrix, x, up, z, x - size, y, z, x, y, z - size, r, g, b, alpha);
		tri(builder, matrix, x, up, z, x, y, z - size, x + size, y, z, r, g, b, alpha);
		tri(builder, matrix, x, down, z, x, y, z + size, x + size, y, z, r, g, b, alpha);
		tri(builder, matrix, x, down, z, x - size, y, z, x, y, z + size, r, g, b, alpha);
		tri(builder, matrix, x, down, z, x, y, z - size, x - size, y, z, r, g, b, alpha);
		tri(builder, matrix, x, down, z, x + size, y, z, x, y, z - size, r, g, b, alpha);
	}

	/**
	 * The buffer is in QUADS mode, so each triangle is sent as a quad whose last corner repeats
	 * the third, which keeps groups of four intact.
	 */
	private static void tri(BufferBuilder builder, Matrix4f matrix,
			double ax, double ay, double az, double bx, double by, double bz,
			double cx, double cy, double cz, float r, float g, float b, float alpha) {
		vertex(builder, matrix, ax, ay, az, r, g, b, alpha, 1.0D);
		vertex(builder, matrix, bx, by, bz, r, g, b, alpha, 1.0D);
		vertex(builder, matrix, cx, cy, cz, r, g, b, alpha, 1.0D);
		vertex(builder, matrix, cx, cy, cz, r, g, b, alpha, 1.0D);
	}

}
