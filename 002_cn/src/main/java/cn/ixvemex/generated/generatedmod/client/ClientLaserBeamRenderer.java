/*
 * Draws laser beams on the client from network payloads, each keyed by the shooting entity's id.
 * handlePayload queues work that creates, refreshes or removes a BeamState in the shared map,
 * setting an expiry a few ticks ahead. onRenderLevelStage runs after entities each frame: it
 * prunes expired beams and beams whose shooter is missing or dead, eases each drawn end toward its
 * latest target, and draws either one drone beam from a muzzle point or a pair of eye beams. Beams
 * are built from layered translucent tubes, moving pulse segments, a start disk and an impact
 * flash. onLogout empties the map so beams don't carry over between sessions.
 */
package cn.ixvemex.generated.generatedmod.client;

import cn.ixvemex.generated.generatedmod.ModNetworking;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public final class ClientLaserBeamRenderer {
	/**
	 * Each payload keeps its beam alive this many ticks past the current game time; a payload at
	 * tick 100 gives expiresAt 108, so the beam draws through tick 108 and is dropped at tick 109
	 * unless refreshed.
	 */
	private static final int BEAM_TIMEOUT_TICKS = 8;
	/**
	 * Facet count for the glow and mid tubes and for disks; the thin core tubes use 6.
	 */
	private static final int TUBE_SIDES = 8;
	private static final Vec3 WORLD_UP = new Vec3(0.0D, 1.0D, 0.0D);
	/**
	 * One entry per shooter id, so a repeated payload updates the existing beam instead of adding
	 * a second one.
	 */
	private static final Map<Integer, BeamState> BEAMS = new HashMap<>();

	private ClientLaserBeamRenderer() {
	}

	public static void handlePayload(final ModNetworking.LaserBeamPayload payload, final IPayloadContext context) {
		// Map changes run inside enqueueWork so they happen on the main game thread, the same
		// thread the render callback uses.
		context.enqueueWork(() -> {
			final Minecraft minecraft = Minecraft.getInstance();
			// An inactive payload ends the beam at once instead of waiting for the timeout.
			if (minecraft.level == null || !payload.active()) {
				BEAMS.remove(payload.shooterId());
				return;
			}

			final long expiresAt = minecraft.level.getGameTime() + BEAM_TIMEOUT_TICKS;
			BEAMS.compute(payload.shooterId(), (shooterId, oldState) -> {
				// A new beam starts with its drawn end already at the target, so it doesn't sweep
				// in from elsewhere; an existing one keeps its drawn end and only moves the
				// target, which rendering then eases toward.
				if (oldState == null) {
					return new BeamState(payload.end(), payload.end(), expiresAt, payload.droneBeam());
				}
				oldState.targetEnd = payload.end();
				oldState.expiresAt = expiresAt;
				oldState.droneBeam = payload.droneBeam();
				return oldState;
			});
		});
	}

	public static void onRenderLevelStage(final RenderLevelStageEvent event) {
		// Drawing only in this stage keeps it to one pass per frame; an empty map skips buffer
		// setup.
		if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_ENTITIES || BEAMS.isEmpty()) {
			return;
		}

		final Minecraft minecraft = Minecraft.getInstance();
		if (minecraft.level == null) {
			BEAMS.clear();
			return;
		}

		final long gameTime = minecraft.level.getGameTime();
		final float partialTick = event.getPartialTick().getGameTimeDeltaPartialTick(false);
		// Continuous tick time including the partial tick, used to animate the pulses smoothly
		// between ticks.
		final float animationTime = gameTime + partialTick;
		final PoseStack poseStack = event.getPoseStack();
		final Vec3 cameraPos = event.getCamera().getPosition();
		final MultiBufferSource.BufferSource bufferSource = minecraft.renderBuffers().bufferSource();
		final VertexConsumer consumer = bufferSource.getBuffer(RenderType.lightning());
		boolean renderedAny = false;

		poseStack.pushPose();
		// Shifting by the negated camera position makes the world-space coordinates passed to
		// addVertex camera-relative.
		poseStack.translate(-cameraPos.x, -cameraPos.y, -cameraPos.z);
		final PoseStack.Pose pose = poseStack.last();
		final Iterator<Map.Entry<Integer, BeamState>> iterator = BEAMS.entrySet().iterator();
		while (iterator.hasNext()) {
			final Map.Entry<Integer, BeamState> entry = iterator.next();
			final BeamState data = entry.getValue();
			final Entity shooter = minecraft.level.getEntity(entry.getKey());
			// Removal goes through the iterator so the map can be pruned while it is being walked.
			if (gameTime > data.expiresAt || shooter == null || !shooter.isAlive()) {
				iterator.remove();
				continue;
			}

			// Each frame closes 68% of the remaining gap: a 1.0 gap becomes 0.32, then about 0.10.
			data.renderedEnd = data.renderedEnd.lerp(data.targetEnd, 0.68D);
			final boolean firstPerson = event.getCamera().getEntity() == shooter && !event.getCamera().isDetached();
			// The impact flash is hidden when the end is within about 1.3 blocks of the camera
			// (1.7 is the squared distance).
			final boolean nearView = data.renderedEnd.distanceToSqr(cameraPos) < 1.7D;

			if (data.droneBeam) {
				final Vec3 start = droneMuzzle(shooter, data.renderedEnd, partialTick);
				// 0.0025 is squared, so beams shorter than 0.05 blocks are skipped.
				if (data.renderedEnd.distanceToSqr(start) >= 0.0025D) {
					drawBeam(pose, consumer, start, data.renderedEnd, animationTime, entry.getKey(), false, nearView, true);
					renderedAny = true;
				}
			} else {
				final EyeBeams eyeBeams = eyeBeams(shooter, data.renderedEnd, cameraPos, partialTick, firstPerson);
				// Only the left pair is length-checked; skipped beams leave renderedAny unchanged.
				if (eyeBeams.leftEnd().distanceToSqr(eyeBeams.leftStart()) < 0.0025D) {
					continue;
				}
				// Seeds key*2 and key*2+1 keep the two eye beams' pulses out of phase with each
				// other.
				drawBeam(pose, consumer, eyeBeams.leftStart(), eyeBeams.leftEnd(), animationTime, entry.getKey() * 2, firstPerson, nearView, false);
				drawBeam(pose, consumer, eyeBeams.rightStart(), eyeBeams.rightEnd(), animationTime, entry.getKey() * 2 + 1, firstPerson, nearView, false);
				renderedAny = true;
			}
		}

		poseStack.popPose();
		// The batch is flushed only when vertices were actually added.
		if (renderedAny) {
			bufferSource.endBatch(RenderType.lightning());
		}
	}

	public static void onLogout(final ClientPlayerNetworkEvent.LoggingOut event) {
		BEAMS.clear();
	}

	/**
	 * Starts at 58% of the shooter's bounding-box height, then moves 0.45 toward the end; if the
	 * end is at that point, the origin is returned so a zero vector is never normalized.
	 */
	private static Vec3 droneMuzzle(final Entity shooter, final Vec3 end, final float partialTick) {
		final Vec3 origin = shooter.getPosition(partialTick).add(0.0D, shooter.getBbHeight() * 0.58D, 0.0D);
		final Vec3 offset = end.subtract(origin);
		return offset.lengthSqr() < 1.0E-6D ? origin : origin.add(offset.normalize().scale(0.45D));
	}

	private static EyeBeams eyeBeams(final Entity shooter, final Vec3 end, final Vec3 cameraPos, final float partialTick,
		final boolean firstPerson) {
		final Vec3 eye = shooter.getEyePosition(partialTick);
		// When the end sits on the eye, the view vector stands in for the direction.
		final Vec3 direction = end.subtract(eye).lengthSqr() < 1.0E-6D ? shooter.getViewVector(partialTick) : end.subtract(eye).normalize();
		Vec3 right = direction.cross(shooter.getUpVector(partialTick).normalize());
		// The cross product is near zero when direction is parallel to the up vector, so world up
		// and then the X axis are tried in turn.
		if (right.lengthSqr() < 1.0E-6D) {
			right = direction.cross(WORLD_UP);
		}
		if (right.lengthSqr() < 1.0E-6D) {
			right = direction.cross(new Vec3(1.0D, 0.0D, 0.0D));
		}
		right = right.normalize();
		final Vec3 up = right.cross(direction).normalize();
		final double separation = firstPerson ? 0.052D : 0.067D;
		final Vec3 eyeAnchor;
		// In first person the beams start 0.9 ahead of the camera and slightly lower, with
		// narrower spacing, so they appear in view rather than inside the camera.
		if (firstPerson) {
			eyeAnchor = cameraPos.add(direction.scale(0.90D)).add(up.scale(-0.025D));
		} else {
			eyeAnchor = eye.add(direction.scale(0.18D)).add(up.scale(0.025D));
		}
		final Vec3 leftStart = eyeAnchor.subtract(right.scale(separation));
		final Vec3 rightStart = eyeAnchor.add(right.scale(separation));
		// Ends sit 0.012 either side of the target, so the two beams nearly converge.
		final Vec3 leftEnd = end.subtract(right.scale(0.012D));
		final Vec3 rightEnd = end.add(right.scale(0.012D));
		return new EyeBeams(leftStart, rightStart, leftEnd, rightEnd);
	}

	private static void drawBeam(final PoseStack.Pose pose, final VertexConsumer consumer, final Vec3 start, final Vec3 end,
		final float animationTime, final int seed, final boolean firstPerson, final boolean nearView, final boolean droneBeam) {
		// side and perp form a unit frame perpendicular to the beam, which drawTube needs for a
		// round cross-section.
		final Vec3 direction = end.subtract(start).normalize();
		Vec3 side = direction.cross(WORLD_UP);
		if (side.lengthSqr() < 1.0E-6D) {
			side = direction.cross(new Vec3(1.0D, 0.0D, 0.0D));
		}
		side = side.normalize();
		final Vec3 perp = side.cross(direction).normalize();

		// Oscillates between 0 and 1 and swells the outer glow and start disk.
		final double animatedPulse = 0.5D + 0.5D * Math.sin(animationTime * 0.65D + seed * 0.71D);
		// Drone tubes taper from start to end; eye tubes keep a constant radius.
		if (droneBeam) {
			drawTube(pose, consumer, start, end, side, perp, 0.080D + animatedPulse * 0.016D, 0.065D + animatedPulse * 0.012D, TUBE_SIDES, 150, 0, 0, 64);
			drawTube(pose, consumer, start, end, side, perp, 0.042D, 0.034D, TUBE_SIDES, 255, 20, 20, 205);
			drawTube(pose, consumer, start, end, side, perp, 0.014D, 0.011D, 6, 255, 225, 225, 255);
		} else {
			drawTube(pose, consumer, start, end, side, perp, 0.067D + animatedPulse * 0.013D, 0.067D + animatedPulse * 0.013D, TUBE_SIDES, 0, 145, 38, 48);
			drawTube(pose, consumer, start, end, side, perp, 0.038D, 0.038D, TUBE_SIDES, 0, 255, 72, 170);
			drawTube(pose, consumer, start, end, side, perp, 0.014D, 0.014D, 6, 210, 255, 224, 255);
		}

		// Four pulse segments spaced a quarter of the beam apart advance 0.065 of the length per
		// tick, so they take about 15.4 ticks per pass. Each spans 0.028 of the beam, clipped at
		// the ends: offset 0.005 gives 0 to 0.019.
		for (int i = 0; i < 4; i++) {
			final double offset = fractionalPart(animationTime * 0.065D + i * 0.25D + seed * 0.037D);
			final double lower = Math.max(0.0D, offset - 0.014D);
			final double upper = Math.min(1.0D, offset + 0.014D);
			if (upper - lower > 0.001D) {
				drawTube(pose, consumer, start.lerp(end, lower), start.lerp(end, upper), side, perp, 0.054D, 0.033D, TUBE_SIDES,
					droneBeam ? 255 : 122, droneBeam ? 72 : 255, droneBeam ? 72 : 151, 210);
			}
		}

		// The start disk is skipped in first person, where it would sit right in front of the
		// camera.
		if (!firstPerson) {
			drawEnergyDisk(pose, consumer, start, side, perp, 0.072D + animatedPulse * 0.018D, droneBeam ? 255 : 82, droneBeam ? 38 : 255, droneBeam ? 38 : 119, 205);
		}
		if (!nearView) {
			drawImpactFlash(pose, consumer, end, direction, side, perp, 0.170D + animatedPulse * 0.055D, droneBeam);
		}
	}

	/**
	 * Joins a ring of radius startRadius at start to a ring of radius endRadius at end with one
	 * quad per facet.
	 */
	private static void drawTube(final PoseStack.Pose pose, final VertexConsumer consumer, final Vec3 start, final Vec3 end,
		final Vec3 side, final Vec3 up, final double startRadius, final double endRadius, final int sides,
		final int red, final int green, final int blue, final int alpha) {
		for (int i = 0; i < sides; i++) {
			final double angle0 = Math.PI * 2.0D * i / sides;
			final double angle1 = Math.PI * 2.0D * (i + 1) / sides;
			final Vec3 offset0 = side.scale(Math.cos(angle0)).add(up.scale(Math.sin(angle0)));
			final Vec3 offset1 = side.scale(Math.cos(angle1)).add(up.scale(Math.sin(angle1)));
			final Vec3 start0 = start.add(offset0.scale(startRadius));
			final Vec3 start1 = start.add(offset1.scale(startRadius));
			final Vec3 end0 = end.add(offset0.scale(endRadius));
			final Vec3 end1 = end.add(offset1.scale(endRadius));
			addDoubleSidedQuad(pose, consumer, start0, start1, end1, end0, red, green, blue, alpha);
		}
	}

	/**
	 * Triangle fan of TUBE_SIDES slices around the center.
	 */
	private static void drawEnergyDisk(final PoseStack.Pose pose, final VertexConsumer consumer, final Vec3 center, final Vec3 side,
		final Vec3 up, final double radius, final int red, final int green, final int blue, final int alpha) {
		for (int i = 0; i < TUBE_SIDES; i++) {
			final double angle0 = Math.PI * 2.0D * i / TUBE_SIDES;
			final double angle1 = Math.PI * 2.0D * (i + 1) / TUBE_SIDES;
			final Vec3 rim0 = center.add(side.scale(Math.cos(angle0) * radius)).add(up.scale(Math.sin(angle0) * radius));
			final Vec3 rim1 = center.add(side.scale(Math.cos(angle1) * radius)).add(up.scale(Math.sin(angle1) * radius));
			addDoubleSidedTriangle(pose, consumer, center, rim0, rim1, red, green, blue, alpha);
		}
	}

	private static void drawImpactFlash(final PoseStack.Pose pose, final VertexConsumer consumer, final Vec3 end,
		final Vec3 direction, final Vec3 side, final Vec3 up, final double radius, final boolean droneBeam) {
		// The disk is pushed 0.006 along the beam so it lies just past the end point.
		drawEnergyDisk(pose, consumer, end.add(direction.scale(0.006D)), side, up, radius, droneBeam ? 255 : 148, droneBeam ? 74 : 255, droneBeam ? 74 : 173, 235);

		final Vec3 diagonalA = side.add(up).normalize();
		final Vec3 diagonalB = side.subtract(up).normalize();
		final int red = droneBeam ? 255 : 214;
		final int green = droneBeam ? 214 : 255;
		final int blue = droneBeam ? 214 : 224;
		// Two thin four-pointed quads, one along the diagonals and one along the side and up axes,
		// reach 1.35 radii on their long axis and 0.34 on the short one, forming a star.
		addDoubleSidedQuad(pose, consumer, end.add(diagonalA.scale(radius * 1.35D)), end.add(diagonalB.scale(radius * 0.34D)),
			end.subtract(diagonalA.scale(radius * 1.35D)), end.subtract(diagonalB.scale(radius * 0.34D)), red, green, blue, 230);
		addDoubleSidedQuad(pose, consumer, end.add(side.scale(radius * 0.34D)), end.add(up.scale(radius * 1.35D)),
			end.subtract(side.scale(radius * 0.34D)), end.subtract(up.scale(radius * 1.35D)), red, green, blue, 230);
	}

	/**
	 * Each quad is sent in both windings so it shows from either side.
	 */
	private static void addDoubleSidedQuad(final PoseStack.Pose pose, final VertexConsumer consumer, final Vec3 a, final Vec3 b,
		final Vec3 c, final Vec3 d, final int red, final int green, final int blue, final int alpha) {
		addVertex(pose, consumer, a, red, green, blue, alpha);
		addVertex(pose, consumer, b, red, green, blue, alpha);
		addVertex(pose, consumer, c, red, green, blue, alpha);
		addVertex(pose, consumer, d, red, green, blue, alpha);

		addVertex(pose, consumer, d, red, green, blue, alpha);
		addVertex(pose, consumer, c, red, green, blue, alpha);
		addVertex(pose, consumer, b, red, green, blue, alpha);
		addVertex(pose, consumer, a, red, green, blue, alpha);
	}

	private static void addDoubleSidedTriangle(final PoseStack.Pose pose, final VertexConsumer consumer, final Vec3 a, final Vec3 b,
		final Vec3 c, final int red, final int green, final int blue, final int alpha) {
		// A triangle is sent as the quad a,b,c,c and the reversed quad a,a,c,b, keeping vertices
		// in groups of four like the quads.
		addVertex(pose, consumer, a, red, green, blue, alpha);
		addVertex(pose, consumer, b, red, green, blue, alpha);
		addVertex(pose, consumer, c, red, green, blue, alpha);
		addVertex(pose, consumer, c, red, green, blue, alpha);
		addVertex(pose, consumer, a, red, green, blue, alpha);
		addVertex(pose, consumer, a, red, green, blue, alpha);
		addVertex(pose, consumer, c, red, green, blue, alpha);
		addVertex(pose, consumer, b, red, green, blue, alpha);
	}

	private static void addVertex(final PoseStack.Pose pose, final VertexConsumer consumer, final Vec3 pos,
		final int red, final int green, final int blue, final int alpha) {
		// The pose supplies the camera translation, so positions passed here are world
		// coordinates.
		consumer.addVertex(pose, (float) pos.x, (float) pos.y, (float) pos.z).setColor(red, green, blue, alpha);
	}

	private static double fractionalPart(final double value) {
		// Always in [0, 1), also for negatives: -0.25 gives 0.75.
		return value - Math.floor(value);
	}

	/**
	 * Mutable: handlePayload updates target, expiry and kind in place, and rendering advances
	 * renderedEnd.
	 */
	private static final class BeamState {
		private Vec3 targetEnd;
		private Vec3 renderedEnd;
		private long expiresAt;
		private boolean droneBeam;

		private BeamState(final Vec3 targetEnd, final Vec3 renderedEnd, final long expiresAt, final boolean droneBeam) {
			this.targetEnd = targetEnd;
			this.renderedEnd = renderedEnd;
			this.expiresAt = expiresAt;
			this.droneBeam = droneBeam;
		}
	}

	private record EyeBeams(Vec3 leftStart, Vec3 rightStart, Vec3 leftEnd, Vec3 rightEnd) {
	}
}
