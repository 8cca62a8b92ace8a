/*
 * Runs a client-side focus meter spent by one key binding: tick, called at the end of each client
 * tick, reads the key and player state and updates static fields, and renderHud draws the bar from
 * those same fields every frame. On the ground, a fresh press with a direction key held tries an
 * instant blink costing BLINK_COST. In the air, it starts a sensory phase that drains focus by
 * real time, damps velocity, sets the world value behind method_54719 to SLOW_TICK_RATE and arms
 * FallProtection. When the phase ends, a blink along the look vector is attempted and the saved
 * world value is restored; focus refills only while idle.
 */
package cn.ixvemex.generated.focusvalue;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.minecraft.class_238;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2828;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3417;
import net.minecraft.class_3675;
import net.minecraft.class_638;

@SuppressWarnings("removal")
public final class FocusClient implements ClientModInitializer {
	private static final float MAX_FOCUS = 100F;
	private static final float BLINK_COST = 20F;
	/**
	 * Three seconds in nanoseconds; the sensory phase ends once its accumulated time reaches this
	 * cap.
	 */
	private static final long MAX_SENSORY_NANOS = 3_000_000_000L;
	/**
	 * 100 / 3 ≈ 33.3 focus per second, so a full meter empties exactly when the 3 second cap is
	 * reached.
	 */
	private static final float SENSORY_FOCUS_PER_SECOND = MAX_FOCUS / 3F;
	/**
	 * 100 / 60 ≈ 1.67 per tick, so an empty meter refills after 60 idle ticks.
	 */
	private static final float FOCUS_PER_CLIENT_TICK = MAX_FOCUS / 60F;
	/**
	 * Blink search starts here and steps down by 0.5 to 0.5, giving twelve candidate distances.
	 */
	private static final double BLINK_DISTANCE = 6D;
	private static final float SLOW_TICK_RATE = 5F;
	private static final double AIR_STRAFE_SPEED = 0.5D;

	private static class_304 focusKey;
	/**
	 * Kept within 0 to MAX_FOCUS by the clamps in tick and blink.
	 */
	private static float focus = MAX_FOCUS;
	private static int warningTicks;
	/**
	 * Elapsed sensory time in 50 ms steps, capped at 60; used for particle cadence and the
	 * speed-line offset.
	 */
	private static int sensoryTicks;
	private static long sensoryElapsedNanos;
	private static long sensoryLastNanos;
	/**
	 * Starts at -1 so the sound for second 0 plays on the first sensory tick.
	 */
	private static int lastSensorySoundSecond = -1;
	private static boolean sensoryActive;
	private static boolean focusKeyDown;
	private static boolean blinkAfterSensory;
	private static boolean slowedWorld;
	/**
	 * Value read from slowedWorldInstance before slowing, written back by stopSensory.
	 */
	private static float previousTickRate = 20F;
	private static class_638 slowedWorldInstance;
	private static boolean wasAirborne;
	private static int landGraceTicks;

	@Override
	public void onInitializeClient() {
		// The binding's held state is polled each tick, and press and release edges are derived by
		// comparing it with focusKeyDown.
		focusKey = KeyBindingHelper.registerKeyBinding(new class_304("key.focus_value.focus", class_3675.class_307.field_1672, 3, "category.focus_value.focus"));
		ClientTickEvents.END_CLIENT_TICK.register(FocusClient::tick);
		HudRenderCallback.EVENT.register((drawContext, renderTickCounter) -> renderHud(drawContext));
	}

	private static void tick(class_310 client) {
		// With no player or world, everything resets: stopSensory restores the saved world value,
		// and protection is disarmed if a player object still exists.
		if (client.field_1724 == null || client.field_1687 == null) {
			stopSensory(client);
			focusKeyDown = false;
			blinkAfterSensory = false;
			if (client.field_1724 != null) FallProtection.disarm(client.field_1724.method_5667());
			wasAirborne = false;
			landGraceTicks = 0;
			return;
		}

		// Both edge flags compare against last tick's state, so focusKeyDown must only be updated
		// at the very end of tick.
		boolean holdingFocus = focusKey.method_1434();
		boolean justPressed = holdingFocus && !focusKeyDown;
		boolean justReleased = !holdingFocus && focusKeyDown;
		// airborne: neither standing on ground nor in water
		boolean airborne = !client.field_1724.method_24828() && !client.field_1724.method_5869();

		// after landing with fall protection still armed, keep it armed for a short grace period
		if (wasAirborne && !airborne && FallProtection.isArmed(client.field_1724.method_5667())) {
			landGraceTicks = 30;
		}
		wasAirborne = airborne;
		if (landGraceTicks > 0 && --landGraceTicks == 0) {
			FallProtection.disarm(client.field_1724.method_5667());
		}

		if (justPressed) {
			// A ground press with no direction key does nothing, while a press in the air with
			// focus above zero starts sensory with a pending blink.
			if (airborne) {
				if (focus > 0F) {
					blinkAfterSensory = true;
					startSensory(client);
				} else {
					warnFocus(client);
				}
			} else if (hasDirectionInput(client) && !tryBlink(client)) {
				warnFocus(client);
			}
		}

		if (sensoryActive) {
			if (holdingFocus && airborne) {
				// While method_1493 is true, only the timestamp moves forward, so that span adds
				// neither elapsed time nor drain.
				if (client.method_1493()) {
					sensoryLastNanos = System.nanoTime();
				} else {
					long now = System.nanoTime();
					// Clamped so that a backwards clock reading cannot add negative time.
					long elapsed = Math.max(0L, now - sensoryLastNanos);
					sensoryLastNanos = now;
					sensoryElapsedNanos = Math.min(MAX_SENSORY_NANOS, sensoryElapsedNanos + elapsed);
					// Example: 1.2 s elapsed gives 1_200_000_000 / 50_000_000 = 24 steps.
					sensoryTicks = (int)Math.min(60L, sensoryElapsedNanos / 50_000_000L);
					// Drain follows real time, not ticks: a 0.5 s gap costs about 16.7 focus.
					focus = Math.max(0F, focus - SENSORY_FOCUS_PER_SECOND * (elapsed / 1_000_000_000F));
					slowPlayer(client);
					spawnSensoryParticles(client);
					// The whole-second count rises at 0, 1, 2 and 3 s, so at most four sounds play
					// before the cap ends the phase.
					int second = (int)(sensoryElapsedNanos / 1_000_000_000L);
					if (second > lastSensorySoundSecond) {
						lastSensorySoundSecond = second;
						client.field_1724.method_5783(class_3417.field_15045, 0.22F, 0.55F);
					}
					if (sensoryElapsedNanos >= MAX_SENSORY_NANOS || focus <= 0F) {
						// Focus is forced to 0 even on timeout, so the following trySensoryBlink
						// never spends focus.
						focus = 0F;
						warnFocus(client);
						stopSensory(client);
						if (blinkAfterSensory) {
							blinkAfterSensory = false;
							trySensoryBlink(client);
						}
					}
				}
			} else {
				// Releasing the key or touching ground or water ends the phase and fires the
				// pending look-direction blink.
				stopSensory(client);
				if (blinkAfterSensory) {
					blinkAfterSensory = false;
					if (!trySensoryBlink(client)) warnFocus(client);
				}
			}
		} else if (!holdingFocus && focus < MAX_FOCUS) {
			focus = Math.min(MAX_FOCUS, focus + FOCUS_PER_CLIENT_TICK);
		}

		if (justReleased && blinkAfterSensory) {
			blinkAfterSensory = false;
			if (hasDirectionInput(client) && !tryBlink(client)) warnFocus(client);
		}

		focusKeyDown = holdingFocus;
		if (warningTicks > 0) warningTicks--;
	}

	private static boolean hasDirectionInput(class_310 client) {
		return client.field_1690.field_1894.method_1434() || client.field_1690.field_1881.method_1434() || client.field_1690.field_1913.method_1434() || client.field_1690.field_1849.method_1434();
	}

	/**
	 * Needs the full cost up front; blink still returns false when opposing keys cancel to a zero
	 * direction.
	 */
	private static boolean tryBlink(class_310 client) {
		if (focus < BLINK_COST) return false;
		return blink(client, movementDirection(client), true);
	}

	private static boolean trySensoryBlink(class_310 client) {
		// Uses the look vector (method_5720), which can point up or down, and charges only when at
		// least BLINK_COST is available, otherwise the blink is free.
		return blink(client, client.field_1724.method_5720(), focus >= BLINK_COST);
	}

	private static boolean blink(class_310 client, class_243 direction, boolean spendFocus) {
		if (direction.method_1027() < 0.01D) return false;

		class_243 start = client.field_1724.method_19538();
		class_243 target = start;
		// Tries 6.0, 5.5, ... 0.5 and keeps the first candidate whose shifted bounding box passes
		// method_8587, so the farthest fitting spot wins.
		for (double distance = BLINK_DISTANCE; distance >= 0.5D; distance -= 0.5D) {
			class_243 candidate = start.method_1019(direction.method_1021(distance));
			class_238 moved = client.field_1724.method_5829().method_997(candidate.method_1020(start));
			if (client.field_1687.method_8587(client.field_1724, moved)) {
				target = candidate;
				break;
			}
		}
		// No fitting candidate leaves target at start; nothing moves and no focus is spent.
		if (target.equals(start)) return false;

		spawnBlinkParticles(client, start);
		client.field_1724.method_33574(target);
		// Velocity is zeroed on arrival, and the new position is also sent through method_1562
		// when a connection object exists.
		client.field_1724.method_18799(class_243.field_1353);
		client.field_1724.field_6037 = true;
		if (client.method_1562() != null) {
			client.method_1562().method_52787(new class_2828.class_2830(target.field_1352, target.field_1351, target.field_1350, client.field_1724.method_36454(), client.field_1724.method_36455(), client.field_1724.method_24828()));
		}
		spawnBlinkParticles(client, target);
		client.field_1724.method_5783(class_3417.field_14879, 0.45F, 0.65F);
		// Charged only after a successful move, clamped at zero.
		if (spendFocus) focus = Math.max(0F, focus - BLINK_COST);
		return true;
	}

	private static class_243 movementDirection(class_310 client) {
		float yaw = client.field_1724.method_36454() * ((float)Math.PI / 180F);
		// Example: yaw 0 gives forward (0, 0, 1) and left (1, 0, 0); holding field_1894 and
		// field_1913 sums to (1, 0, 1), normalized to about (0.707, 0, 0.707).
		class_243 forward = new class_243(-Math.sin(yaw), 0D, Math.cos(yaw));
		class_243 left = new class_243(forward.field_1350, 0D, -forward.field_1352);
		class_243 direction = class_243.field_1353;
		if (client.field_1690.field_1894.method_1434()) direction = direction.method_1019(forward);
		if (client.field_1690.field_1881.method_1434()) direction = direction.method_1020(forward);
		if (client.field_1690.field_1913.method_1434()) direction = direction.method_1019(left);
		if (client.field_1690.field_1849.method_1434()) direction = direction.method_1020(left);
		// Opposite keys cancel to zero, which is returned unnormalized so blink rejects it.
		if (direction.method_1027() < 0.01D) return class_243.field_1353;
		return direction.method_1029();
	}

	private static void startSensory(class_310 client) {
		sensoryActive = true;
		sensoryTicks = 0;
		sensoryElapsedNanos = 0L;
		sensoryLastNanos = System.nanoTime();
		lastSensorySoundSecond = -1;
		// The grace countdown is cleared so a disarm left over from an earlier landing cannot cut
		// the new protection short.
		FallProtection.arm(client.field_1724.method_5667());
		landGraceTicks = 0;
		// Reading only for a new world instance keeps the saved value from being overwritten with
		// 5 if start runs again before stopSensory clears the instance.
		if (client.field_1687 != slowedWorldInstance) {
			slowedWorldInstance = client.field_1687;
			previousTickRate = client.field_1687.method_54719().method_54748();
		}
		client.field_1687.method_54719().method_54671(SLOW_TICK_RATE);
		slowedWorld = true;
		client.field_1724.method_5783(class_3417.field_14703, 0.25F, 1.35F);
	}

	private static void stopSensory(class_310 client) {
		sensoryActive = false;
		sensoryTicks = 0;
		// Restores only when a slow was applied; clearing the instance makes the next start read
		// the value again.
		if (slowedWorld && slowedWorldInstance != null) slowedWorldInstance.method_54719().method_54671(previousTickRate);
		slowedWorld = false;
		slowedWorldInstance = null;
	}

	private static void slowPlayer(class_310 client) {
		class_243 velocity = client.field_1724.method_18798();
		// Example: vertical -1.0 becomes -0.25 and is clamped to -0.08; 0.4 becomes 0.1.
		double vertical = Math.max(-0.08D, velocity.field_1351 * 0.25D);
		class_243 side = airStrafeDirection(client);
		// With side input, horizontal motion is replaced by a fixed 0.5 strafe; without it, it is
		// quartered every tick.
		if (side.method_1027() > 0.01D) {
			client.field_1724.method_18799(side.method_1021(AIR_STRAFE_SPEED).method_1031(0D, vertical, 0D));
		} else {
			client.field_1724.method_18799(new class_243(velocity.field_1352 * 0.25D, vertical, velocity.field_1350 * 0.25D));
		}
	}

	/**
	 * Only the two side bindings count; forward and back input is ignored in the air.
	 */
	private static class_243 airStrafeDirection(class_310 client) {
		float yaw = client.field_1724.method_36454() * ((float)Math.PI / 180F);
		class_243 forward = new class_243(-Math.sin(yaw), 0D, Math.cos(yaw));
		class_243 left = new class_243(forward.field_1350, 0D, -forward.field_1352);
		class_243 direction = class_243.field_1353;
		if (client.field_1690.field_1913.method_1434()) direction = direction.method_1019(left);
		if (client.field_1690.field_1849.method_1434()) direction = direction.method_1020(left);
		if (direction.method_1027() < 0.01D) return class_243.field_1353;
		return direction.method_1029();
	}

	private static void spawnBlinkParticles(class_310 client, class_243 position) {
		for (int i = 0; i < 12; i++) {
			// Twelve points, 30 degrees apart, on a 0.65 radius ring 0.9 above the position.
			double angle = i * Math.PI / 6D;
			double px = position.field_1352 + Math.cos(angle) * 0.65D;
			double pz = position.field_1350 + Math.sin(angle) * 0.65D;
			client.field_1687.method_8406(class_2398.field_29644, px, position.field_1351 + 0.9D, pz, 0D, 0.04D, 0D);
			client.field_1687.method_8406(class_2398.field_11214, px, position.field_1351 + 0.9D, pz, 0D, 0.02D, 0D);
		}
	}

	private static void spawnSensoryParticles(class_310 client) {
		// sensoryTicks comes from elapsed time, so several ticks can share a value; particles
		// appear on ticks whose step count is even.
		if (sensoryTicks % 2 != 0) return;
		class_243 pos = client.field_1724.method_19538();
		double x = pos.field_1352 + (client.field_1687.field_9229.method_43058() - 0.5D) * 1.4D;
		double y = pos.field_1351 + client.field_1687.field_9229.method_43058() * 1.8D;
		double z = pos.field_1350 + (client.field_1687.field_9229.method_43058() - 0.5D) * 1.4D;
		client.field_1687.method_8406(class_2398.field_11207, x, y, z, 0D, 0.015D, 0D);
	}

	private static void warnFocus(class_310 client) {
		// The HUD border flashes during these 30 ticks.
		warningTicks = 30;
		if (client.field_1724 != null) client.field_1724.method_5783(class_3417.field_14703, 0.35F, 0.55F);
	}

	private static void renderHud(class_332 drawContext) {
		class_310 client = class_310.method_1551();
		if (client.field_1724 == null || client.field_1690.field_1842) return;

		int screenWidth = drawContext.method_51421();
		int screenHeight = drawContext.method_51443();
		int width = 154;
		int height = 9;
		int x = (screenWidth - width) / 2;
		int y = screenHeight - 38;
		// Example: focus 37.5 fills round(154 * 0.375) = round(57.75) = 58 pixels.
		int fill = Math.round(width * focus / MAX_FOCUS);
		// warningTicks % 6 < 3 alternates three red and three blue ticks, giving five flashes over
		// 30 ticks.
		int border = warningTicks > 0 && warningTicks % 6 < 3 ? 0xFFFF4D6D : 0xFF1A5A78;
		drawContext.method_25294(x - 2, y - 2, x + width + 2, y + height + 2, border);
		drawContext.method_25294(x, y, x + width, y + height, 0xCC071521);
		if (fill > 0) {
			drawContext.method_25294(x, y, x + fill, y + height, 0xFF18A9E6);
			drawContext.method_25294(x, y, x + fill, y + 2, 0xFF8DE8FF);
		}
		// The "/100" text is fixed and does not follow MAX_FOCUS.
		String value = Math.round(focus) + "/100";
		drawContext.method_25300(client.field_1772, value, screenWidth / 2, y - 12, 0xFFB9F3FF);

		if (sensoryActive) renderSpeedLines(drawContext, screenWidth, screenHeight);
	}

	private static void renderSpeedLines(class_332 drawContext, int width, int height) {
		int color = 0x6638CFFF;
		// Ranges from 4 to 12; remainders 8 to 11 all cap at 12, so the inner bars hold at 24
		// pixels of half-height.
		int offset = Math.min(12, 4 + sensoryTicks % 12);
		drawContext.method_25294(0, height / 3, 2, height * 2 / 3, color);
		drawContext.method_25294(width - 2, height / 3, width, height * 2 / 3, color);
		drawContext.method_25294(4, height / 2 - offset * 2, 5, height / 2 + offset * 2, color);
		drawContext.method_25294(width - 5, height / 2 - offset * 2, width - 4, height / 2 + offset * 2, color);
		drawContext.method_25294(10, height / 2 - 20, 11, height / 2 + 20, 0x4438CFFF);
		drawContext.method_25294(width - 11, height / 2 - 20, width - 10, height / 2 + 20, 0x4438CFFF);
	}
}
