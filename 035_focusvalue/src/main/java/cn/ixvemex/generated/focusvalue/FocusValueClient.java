/*
 * Runs the client side of a focus meter with two abilities on one key, which is bound to the
 * fourth mouse button. On the ground, pressing the key while a movement key is held teleports the
 * player up to 6 blocks in that direction, for 20 focus. In the air, holding the key starts a
 * slowdown of up to 3 seconds: it lowers the client level's tick rate, damps the player's velocity
 * and drains focus, then blinks along the look direction when it ends. All state is static, tick
 * updates it once per client tick, and renderHud reads focus, warningTicks and sensoryActive each
 * frame to draw the bar.
 */
package cn.ixvemex.generated.focusvalue;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.protocol.game.ServerboundMovePlayerPacket;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.common.NeoForge;

public final class FocusValueClient {
    private static final float MAX_FOCUS = 100.0F;
    private static final float BLINK_COST = 20.0F;
    /**
     * 3 seconds in nanoseconds; sensoryElapsedNanos is clamped to this, so one slowdown lasts at
     * most 3 s of unpaused real time.
     */
    private static final long MAX_SENSORY_NANOS = 3_000_000_000L;
    /**
     * Drains a full bar in exactly the 3 s cap, about 33.3 focus per second.
     */
    private static final float SENSORY_FOCUS_PER_SECOND = MAX_FOCUS / 3.0F;
    /**
     * 100/60 ≈ 1.67 per tick, so an empty bar refills in 60 client ticks.
     */
    private static final float FOCUS_PER_CLIENT_TICK = MAX_FOCUS / 60.0F;
    private static final double BLINK_DISTANCE = 6.0D;
    /**
     * Tick rate set on the client level during a slowdown, a quarter of the default 20.
     */
    private static final float SLOW_TICK_RATE = 5.0F;
    private static final double AIR_STRAFE_SPEED = 0.5D;
    private static final int MOUSE_BUTTON_4 = 3;

    private static KeyMapping focusKey;
    /**
     * Every update clamps this to 0..MAX_FOCUS.
     */
    private static float focus = MAX_FOCUS;
    /**
     * Set to 30 by warnFocus and lowered once per tick; the HUD border flashes while it is
     * positive.
     */
    private static int warningTicks;
    /**
     * Count of whole 50 ms steps in the current slowdown (0..60), derived from elapsed time rather
     * than counted; it paces particles and the speed-line pulse.
     */
    private static int sensoryTicks;
    private static long sensoryElapsedNanos;
    private static long sensoryLastNanos;
    /**
     * Last whole second that played a chime; -1 lets second 0 chime at once.
     */
    private static int lastSensorySoundSecond = -1;
    private static boolean sensoryActive;
    /**
     * Key state from the previous tick, used to find press and release edges.
     */
    private static boolean focusKeyDown;
    /**
     * Set when an airborne slowdown starts, so its end triggers one look-direction blink; it is
     * cleared before each such blink, so the blink fires at most once.
     */
    private static boolean blinkAfterSensory;
    private static boolean slowedWorld;
    private static float previousTickRate = 20.0F;
    /**
     * stopSensory clears this, so each fresh slowdown reads the rate to restore anew, and a
     * repeated start in the same level does not save 5 as that rate.
     */
    private static ClientLevel slowedWorldInstance;
    private static boolean wasAirborne;
    /**
     * Ticks left before a landed player's FallProtection is disarmed.
     */
    private static int landGraceTicks;

    private FocusValueClient() {
    }

    /**
     * Must run before RegisterKeyMappingsEvent fires, since registerKeyMappings registers the
     * KeyMapping created here. Key registration goes on the mod bus; tick and render go on the
     * game bus.
     */
    static void init(IEventBus modEventBus) {
        focusKey = new KeyMapping("key.focus_value.focus", InputConstants.Type.MOUSE, MOUSE_BUTTON_4, "category.focus_value.focus");
        modEventBus.addListener(FocusValueClient::registerKeyMappings);
        NeoForge.EVENT_BUS.addListener(FocusValueClient::onClientTick);
        NeoForge.EVENT_BUS.addListener(FocusValueClient::onRenderGui);
    }

    private static void registerKeyMappings(RegisterKeyMappingsEvent event) {
        event.register(focusKey);
    }

    private static void onClientTick(ClientTickEvent.Post event) {
        tick(Minecraft.getInstance());
    }

    private static void onRenderGui(RenderGuiEvent.Post event) {
        renderHud(event.getGuiGraphics());
    }

    private static void tick(Minecraft client) {
        // With no world loaded, ends any slowdown so the saved tick rate is restored, and resets
        // edge and landing state so nothing carries into the next world.
        if (client.player == null || client.level == null) {
            stopSensory(client);
            focusKeyDown = false;
            blinkAfterSensory = false;
            if (client.player != null) {
                FallProtection.disarm(client.player.getUUID());
            }
            wasAirborne = false;
            landGraceTicks = 0;
            return;
        }

        boolean holdingFocus = focusKey.isDown();
        boolean justPressed = holdingFocus && !focusKeyDown;
        boolean justReleased = !holdingFocus && focusKeyDown;
        // Being underwater counts as grounded, so neither the slowdown nor the air blink starts
        // there.
        boolean airborne = !client.player.onGround() && !client.player.isUnderWater();

        // The air-to-ground edge while armed starts the grace period. The landing tick is already
        // the first of the 30 decrements, so disarm happens on the 30th tick, counting that one.
        if (wasAirborne && !airborne && FallProtection.isArmed(client.player.getUUID())) {
            landGraceTicks = 30;
        }
        wasAirborne = airborne;
        // Decrements only while positive, so disarm fires once and the counter never goes
        // negative.
        if (landGraceTicks > 0 && --landGraceTicks == 0) {
            FallProtection.disarm(client.player.getUUID());
        }

        if (justPressed) {
            // In the air, any focus above zero starts a slowdown. On the ground, a press without a
            // movement key does nothing and gives no warning.
            if (airborne) {
                if (focus > 0.0F) {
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
            // Releasing the key or landing ends the slowdown, and the pending blink fires here.
            // The flag is cleared first, so the release check below cannot blink a second time.
            if (!holdingFocus || !airborne) {
                stopSensory(client);
                if (blinkAfterSensory) {
                    blinkAfterSensory = false;
                    if (!trySensoryBlink(client)) warnFocus(client);
                }
            } else if (client.isPaused()) {
                // While paused, only the timestamp moves, so the paused span is not counted after
                // resuming.
                sensoryLastNanos = System.nanoTime();
            } else {
            long now = System.nanoTime();
            long delta = Math.max(0L, now - sensoryLastNanos);
            sensoryLastNanos = now;
            sensoryElapsedNanos = Math.min(MAX_SENSORY_NANOS, sensoryElapsedNanos + delta);
            // Example: 1.25 s elapsed gives 25 ticks.
            sensoryTicks = (int) Math.min(60L, sensoryElapsedNanos / 50_000_000L);
            // The drain follows real time: a 50 ms gap costs 33.3 × 0.05 ≈ 1.67 focus.
            focus = Math.max(0.0F, focus - SENSORY_FOCUS_PER_SECOND * (delta / 1_000_000_000.0F));
            slowPlayer(client);
            spawnSensoryParticles(client);
            int elapsedSeconds = (int) (sensoryElapsedNanos / 1_000_000_000L);
            // Plays one chime for each new whole second reached.
            if (elapsedSeconds > lastSensorySoundSecond) {
                lastSensorySoundSecond = elapsedSeconds;
                client.player.playSound(SoundEvents.BEACON_AMBIENT, 0.22F, 0.55F);
            }
            // At the 3 s cap or at zero focus, the bar empties, a warning plays and the pending
            // blink fires. Focus is 0 at that point, so the blink is free and its result is
            // ignored.
            if (sensoryElapsedNanos >= MAX_SENSORY_NANOS || focus <= 0.0F) {
                focus = 0.0F;
                warnFocus(client);
                stopSensory(client);
                if (blinkAfterSensory) {
                    blinkAfterSensory = false;
                    trySensoryBlink(client);
                }
            }
            }
        } else if (!holdingFocus && focus < MAX_FOCUS) {
            focus = Math.min(MAX_FOCUS, focus + FOCUS_PER_CLIENT_TICK);
        }

        if (justReleased && blinkAfterSensory) {
            blinkAfterSensory = false;
            if (!trySensoryBlink(client)) warnFocus(client);
        }

        // Saved last, so the next tick's edge checks compare against this tick.
        focusKeyDown = holdingFocus;
        if (warningTicks > 0) {
            warningTicks--;
        }
    }

    private static boolean hasDirectionInput(Minecraft client) {
        return client.options.keyUp.isDown() || client.options.keyDown.isDown()
                || client.options.keyLeft.isDown() || client.options.keyRight.isDown();
    }

    private static boolean tryBlink(Minecraft client) {
        // A ground blink needs the full cost before it tries.
        if (focus < BLINK_COST) return false;
        return blink(client, movementDirection(client), true);
    }

    private static boolean trySensoryBlink(Minecraft client) {
        // A sensory blink always tries. It charges 20 only if focus covers that, and is free
        // otherwise.
        return blink(client, client.player.getLookAngle(), focus >= BLINK_COST);
    }

    /**
     * The direction is unit length from both callers, so distance is in blocks. The scan checks 6,
     * 5.5, … down to 0.5 and takes the farthest offset where the moved bounding box is free.
     */
    private static boolean blink(Minecraft client, Vec3 direction, boolean spendFocus) {
        if (direction.lengthSqr() < 0.01D) return false;

        Vec3 start = client.player.position();
        Vec3 destination = start;
        for (double distance = BLINK_DISTANCE; distance >= 0.5D; distance -= 0.5D) {
            Vec3 candidate = start.add(direction.x * distance, direction.y * distance, direction.z * distance);
            AABB movedBox = client.player.getBoundingBox().move(candidate.subtract(start));
            if (client.level.noCollision(client.player, movedBox)) {
                destination = candidate;
                break;
            }
        }
        // No free offset: returns false and spends no focus.
        if (destination.equals(start)) return false;

        spawnBlinkParticles(client, start);
        client.player.setPos(destination);
        // Zeroing velocity stops earlier momentum from carrying past the destination; the packet
        // then sends the new position and rotation to the server.
        client.player.setDeltaMovement(Vec3.ZERO);
        if (client.getConnection() != null) {
            client.getConnection().send(new ServerboundMovePlayerPacket.PosRot(
                    destination.x, destination.y, destination.z,
                    client.player.getYRot(), client.player.getXRot(), client.player.onGround()));
        }
        spawnBlinkParticles(client, destination);
        client.player.playSound(SoundEvents.ENDERMAN_TELEPORT, 0.45F, 0.65F);
        if (spendFocus) focus = Math.max(0.0F, focus - BLINK_COST);
        return true;
    }

    private static Vec3 movementDirection(Minecraft client) {
        // Example: yaw 0 gives forward (0,0,1) and left (1,0,0). Forward plus left gives
        // (1,0,1)/√2, and opposing keys cancel to ZERO.
        float yaw = client.player.getYRot() * Mth.DEG_TO_RAD;
        Vec3 forward = new Vec3(-Math.sin(yaw), 0.0D, Math.cos(yaw));
        Vec3 left = new Vec3(forward.z, 0.0D, -forward.x);
        Vec3 direction = Vec3.ZERO;
        if (client.options.keyUp.isDown()) direction = direction.add(forward);
        if (client.options.keyDown.isDown()) direction = direction.subtract(forward);
        if (client.options.keyLeft.isDown()) direction = direction.add(left);
        if (client.options.keyRight.isDown()) direction = direction.subtract(left);
        return direction.lengthSqr() < 0.01D ? Vec3.ZERO : direction.normalize();
    }

    private static void startSensory(Minecraft client) {
        sensoryActive = true;
        sensoryTicks = 0;
        sensoryElapsedNanos = 0L;
        sensoryLastNanos = System.nanoTime();
        lastSensorySoundSecond = -1;
        // Any landing grace from an earlier landing is cancelled, so it cannot disarm during this
        // slowdown.
        FallProtection.arm(client.player.getUUID());
        landGraceTicks = 0;
        if (client.level != slowedWorldInstance) {
            slowedWorldInstance = client.level;
            previousTickRate = client.level.tickRateManager().tickrate();
        }
        client.level.tickRateManager().setTickRate(SLOW_TICK_RATE);
        slowedWorld = true;
        client.player.playSound(SoundEvents.BEACON_ACTIVATE, 0.25F, 1.35F);
    }

    private static void stopSensory(Minecraft client) {
        sensoryActive = false;
        sensoryTicks = 0;
        // Safe to call when idle; the rate is restored only if this class lowered it.
        if (slowedWorld && slowedWorldInstance != null) {
            slowedWorldInstance.tickRateManager().setTickRate(previousTickRate);
        }
        slowedWorld = false;
        slowedWorldInstance = null;
    }

    private static void slowPlayer(Minecraft client) {
        Vec3 velocity = client.player.getDeltaMovement();
        // Quarters vertical speed each tick and caps falling at -0.08. Example: -1.0 × 0.25 =
        // -0.25, which is clamped to -0.08.
        double vertical = Math.max(-0.08D, velocity.y * 0.25D);
        Vec3 side = airStrafeDirection(client);
        // Holding left or right sets horizontal speed to 0.5 sideways; otherwise horizontal speed
        // is quartered each tick.
        if (side.lengthSqr() > 0.01D) {
            client.player.setDeltaMovement(side.x * AIR_STRAFE_SPEED, vertical, side.z * AIR_STRAFE_SPEED);
        } else {
            client.player.setDeltaMovement(velocity.x * 0.25D, vertical, velocity.z * 0.25D);
        }
    }

    /**
     * Uses only left and right, so forward and back input is ignored during a slowdown.
     */
    private static Vec3 airStrafeDirection(Minecraft client) {
        float yaw = client.player.getYRot() * Mth.DEG_TO_RAD;
        Vec3 forward = new Vec3(-Math.sin(yaw), 0.0D, Math.cos(yaw));
        Vec3 left = new Vec3(forward.z, 0.0D, -forward.x);
        Vec3 direction = Vec3.ZERO;
        if (client.options.keyLeft.isDown()) direction = direction.add(left);
        if (client.options.keyRight.isDown()) direction = direction.subtract(left);
        return direction.lengthSqr() < 0.01D ? Vec3.ZERO : direction.normalize();
    }

    private static void spawnBlinkParticles(Minecraft client, Vec3 position) {
        for (int i = 0; i < 12; i++) {
            // 12 points at 30° steps on a ring of radius 0.65, 0.9 above the feet.
            double angle = i * Math.PI / 6.0D;
            double x = position.x + Math.cos(angle) * 0.65D;
            double z = position.z + Math.sin(angle) * 0.65D;
            client.level.addParticle(ParticleTypes.ELECTRIC_SPARK, x, position.y + 0.9D, z, 0.0D, 0.04D, 0.0D);
            client.level.addParticle(ParticleTypes.PORTAL, x, position.y + 0.9D, z, 0.0D, 0.02D, 0.0D);
        }
    }

    private static void spawnSensoryParticles(Minecraft client) {
        // Spawns only on even 50 ms steps, so roughly every other tick.
        if (sensoryTicks % 2 != 0) return;
        Vec3 pos = client.player.position();
        client.level.addParticle(ParticleTypes.END_ROD,
                pos.x + (client.level.random.nextDouble() - 0.5D) * 1.4D,
                pos.y + client.level.random.nextDouble() * 1.8D,
                pos.z + (client.level.random.nextDouble() - 0.5D) * 1.4D,
                0.0D, 0.015D, 0.0D);
    }

    private static void warnFocus(Minecraft client) {
        warningTicks = 30;
        if (client.player != null) {
            client.player.playSound(SoundEvents.BEACON_ACTIVATE, 0.35F, 0.55F);
        }
    }

    private static void renderHud(GuiGraphics guiGraphics) {
        Minecraft client = Minecraft.getInstance();
        if (client.player == null || client.options.hideGui) return;

        int width = guiGraphics.guiWidth();
        int height = guiGraphics.guiHeight();
        int barWidth = 154;
        int barHeight = 9;
        // The 154-px bar is centred 38 px above the bottom; focus 50 fills round(77.0) = 77 px.
        int x = (width - barWidth) / 2;
        int y = height - 38;
        int filled = Math.round(barWidth * focus / MAX_FOCUS);
        // Red for 3 ticks, then normal for 3, while warningTicks lasts.
        int border = warningTicks > 0 && warningTicks % 6 < 3 ? 0xFFFF4D6D : 0xFF1A5A78;

        guiGraphics.fill(x - 2, y - 2, x + barWidth + 2, y + barHeight + 2, border);
        guiGraphics.fill(x, y, x + barWidth, y + barHeight, 0xCC071521);
        if (filled > 0) {
            guiGraphics.fill(x, y, x + filled, y + barHeight, 0xFF18A9E6);
            guiGraphics.fill(x, y, x + filled, y + 2, 0xFF8DE8FF);
        }

        String label = Math.round(focus) + "/100";
        guiGraphics.drawCenteredString(client.font, label, width / 2, y - 12, 0xFFB9F3FF);
        if (sensoryActive) {
            renderSpeedLines(guiGraphics, width, height);
        }
    }

    private static void renderSpeedLines(GuiGraphics guiGraphics, int width, int height) {
        int color = 0x6638CFFF;
        // sensoryTicks % 12 gives 0..11, so pulse runs 4..12 and holds at 12 for the last four
        // values. The inner lines grow from 16 to 48 px tall.
        int pulse = Math.min(12, 4 + sensoryTicks % 12);
        guiGraphics.fill(0, height / 3, 2, height * 2 / 3, color);
        guiGraphics.fill(width - 2, height / 3, width, height * 2 / 3, color);
        guiGraphics.fill(4, height / 2 - pulse * 2, 5, height / 2 + pulse * 2, color);
        guiGraphics.fill(width - 5, height / 2 - pulse * 2, width - 4, height / 2 + pulse * 2, color);
        guiGraphics.fill(10, height / 2 - 20, 11, height / 2 + 20, 0x4438CFFF);
        guiGraphics.fill(width - 11, height / 2 - 20, width - 10, height / 2 + 20, 0x4438CFFF);
    }
}
