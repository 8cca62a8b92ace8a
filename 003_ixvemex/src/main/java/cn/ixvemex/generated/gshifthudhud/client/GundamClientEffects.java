/*
 * Drives client-side feedback for XiGundamEntity machines: jump-jet and trail particles per
 * entity, plus looping sounds, dodge sounds and a combat warning for the machine the local player
 * rides. tickEntity only spawns particles. tickDriver checks whether the local player rides a
 * gundam, tracks that machine by UUID, and then updates the loops, the dodge sound and the
 * warning, in that order. All state sits in static fields shared by these methods, so only one
 * ridden machine is tracked at a time.
 */
package cn.ixvemex.generated.gshifthudhud.client;

import cn.ixvemex.generated.gshifthudhud.common.ModParticles;
import cn.ixvemex.generated.gshifthudhud.common.ModSounds;
import cn.ixvemex.generated.gshifthudhud.entity.PenelopeEntity;
import cn.ixvemex.generated.gshifthudhud.entity.UnicornGundamEntity;
import cn.ixvemex.generated.gshifthudhud.entity.XiGundamEntity;

import java.util.UUID;

import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class GundamClientEffects {
    /**
     * Counted in tickDriver calls; while the cooldown runs, the projectile scan is also skipped.
     */
    private static final int WARNING_COOLDOWN_TICKS = 60;
    /**
     * Projectiles within 72 blocks of the hull are checked. One counts as incoming if it is
     * already within 7 blocks, or if six ticks of straight-line travel would cross that zone.
     */
    private static final double WARNING_SCAN_RANGE = 72.0;
    private static final double WARNING_MARGIN = 7.0;
    private static final int WARNING_LOOKAHEAD_TICKS = 6;
    private static EngineSound engineSound;
    private static CockpitIdleSound cockpitIdleSound;
    private static WalkSound walkSound;
    private static UUID riddenEntityUuid;
    /**
     * Counts consecutive calls without a ridden gundam. previousDurability of -1 means no reading
     * yet, so the first reading never counts as damage.
     */
    private static int driverMissingTicks;
    private static int previousDriverManeuver = 0;
    private static int warningCooldown;
    private static float previousDurability = -1.0F;

    public static void tickEntity(XiGundamEntity gundam) {
        ClientLevel level = Minecraft.getInstance().level;
        if (level == null) return;
        if (gundam.isJetJumping()) spawnJumpJets(level, gundam);
        // Trails need thrust of at least 0.05, which makes spawnTrail emit at least two streaks
        // whenever motion allows.
        if (gundam.isFlying() && gundam.getThrust() >= 0.05F) {
            spawnTrail(level, gundam, gundam.getThrust());
        }
    }

    public static void tickDriver(Minecraft minecraft) {
        if (minecraft.player == null || minecraft.level == null
                || !(minecraft.player.getVehicle() instanceof XiGundamEntity gundam)) {
            // Loops stop on the first call without a ridden gundam, but tracked state clears only
            // after more than 40 such calls in a row. Remounting the same machine before then
            // keeps its state and leaves the camera alone.
            if (++driverMissingTicks > 40) {
                riddenEntityUuid = null;
                previousDriverManeuver = 0;
                previousDurability = -1.0F;
                warningCooldown = 0;
            }
            stopLoops();
            return;
        }
        driverMissingTicks = 0;
        UUID currentUuid = gundam.getUUID();
        // A different machine resets state, seeds previousDurability with its current value so
        // mounting is not read as damage, and forces first-person view.
        if (!currentUuid.equals(riddenEntityUuid)) {
            riddenEntityUuid = currentUuid;
            previousDriverManeuver = 0;
            previousDurability = gundam.getDurability();
            warningCooldown = 0;
            minecraft.options.setCameraType(CameraType.FIRST_PERSON);
        }
        updateLoopSounds(minecraft, gundam);
        playDodgeSound(minecraft, gundam);
        updateCombatWarning(minecraft, gundam);
    }

    /**
     * All three loops follow one rule: when wanted, restart if absent, stopped or bound to another
     * entity, stopping any old instance first; when not wanted, stop and drop it. The engine needs
     * flight plus speed above 0.1 blocks per tick (squared 0.01), except PenelopeEntity, which
     * needs flight only.
     */
    private static void updateLoopSounds(Minecraft minecraft, XiGundamEntity gundam) {
        boolean flyingMoving = gundam.isFlying()
                && (gundam instanceof PenelopeEntity || gundam.getDeltaMovement().lengthSqr() > 0.01);
        if (flyingMoving) {
            if (engineSound == null || engineSound.isStopped() || !engineSound.isFor(gundam)) {
                if (engineSound != null) engineSound.requestStop();
                engineSound = new EngineSound(gundam);
                minecraft.getSoundManager().play(engineSound);
            }
        } else if (engineSound != null) {
            engineSound.requestStop();
            engineSound = null;
        }
        if (gundam.isGroundWalking()) {
            if (walkSound == null || walkSound.isStopped() || !walkSound.isFor(gundam)) {
                if (walkSound != null) walkSound.requestStop();
                walkSound = new WalkSound(gundam);
                minecraft.getSoundManager().play(walkSound);
            }
        } else if (walkSound != null) {
            walkSound.requestStop();
            walkSound = null;
        }
        // Cockpit idle plays only in first person, on the ground, with no maneuver and horizontal
        // speed under 0.2 blocks per tick.
        boolean firstPersonIdle = minecraft.options.getCameraType().isFirstPerson()
                && !gundam.isFlying() && gundam.getManeuver() == 0
                && gundam.getDeltaMovement().horizontalDistanceSqr() < 0.04;
        if (firstPersonIdle) {
            if (cockpitIdleSound == null || cockpitIdleSound.isStopped() || !cockpitIdleSound.isFor(gundam)) {
                if (cockpitIdleSound != null) cockpitIdleSound.requestStop();
                cockpitIdleSound = new CockpitIdleSound(gundam);
                minecraft.getSoundManager().play(cockpitIdleSound);
            }
        } else if (cockpitIdleSound != null) {
            cockpitIdleSound.requestStop();
            cockpitIdleSound = null;
        }
    }

    private static void playDodgeSound(Minecraft minecraft, XiGundamEntity gundam) {
        int maneuver = gundam.getManeuver();
        // Plays once on entering any maneuver from 2 to 5, including a switch straight from one to
        // another. previousDriverManeuver updates on every call, so holding a maneuver does not
        // repeat the sound. PenelopeEntity is tested before UnicornGundamEntity.
        if (maneuver != previousDriverManeuver && maneuver >= 2 && maneuver <= 5) {
            minecraft.getSoundManager().play(SimpleSoundInstance.forUI(
                    gundam instanceof PenelopeEntity
                            ? ModSounds.PENELOPE_DODGE.get()
                            : gundam instanceof UnicornGundamEntity ? ModSounds.UNICORN_DODGE.get()
                            : ModSounds.DODGE.get(), 1.0F, 1.0F));
        }
        previousDriverManeuver = maneuver;
    }

    private static void updateCombatWarning(Minecraft minecraft, XiGundamEntity gundam) {
        // Decrementing first means a cooldown set to 60 lets the warning play again on the 60th
        // call after it.
        if (warningCooldown > 0) warningCooldown--;
        float durability = gundam.getDurability();
        // Damage means a drop of more than 0.01 since the last reading. When damage is found,
        // incomingBeam is skipped by short-circuit; either way, playWarning enforces the cooldown.
        boolean tookDamage = previousDurability >= 0.0F && durability < previousDurability - 0.01F;
        previousDurability = durability;
        if (tookDamage || incomingBeam(minecraft, gundam)) playWarning(minecraft);
    }

    /**
     * Projectiles owned by the local player or by the gundam itself are ignored. Travel is
     * extrapolated linearly; e.g. one 10 blocks from the hull moving 1 block per tick toward it
     * enters the 7-block zone within the six-tick window.
     */
    private static boolean incomingBeam(Minecraft minecraft, XiGundamEntity gundam) {
        if (warningCooldown > 0 || minecraft.level == null) return false;
        AABB scan = gundam.getBoundingBox().inflate(WARNING_SCAN_RANGE);
        AABB danger = gundam.getBoundingBox().inflate(WARNING_MARGIN);
        for (Entity entity : minecraft.level.entitiesForRendering()) {
            if (!(entity instanceof Projectile projectile)
                    || !scan.intersects(projectile.getBoundingBox())
                    || projectile.getOwner() == minecraft.player || projectile.getOwner() == gundam) continue;
            Vec3 start = projectile.position();
            Vec3 end = start.add(projectile.getDeltaMovement().scale(WARNING_LOOKAHEAD_TICKS));
            if (danger.contains(start) || danger.clip(start, end).isPresent()) return true;
        }
        return false;
    }

    private static void playWarning(Minecraft minecraft) {
        if (warningCooldown > 0) return;
        warningCooldown = WARNING_COOLDOWN_TICKS;
        minecraft.getSoundManager().play(
                SimpleSoundInstance.forUI(ModSounds.WARNING.get(), 1.0F, 1.0F));
    }

    private static void stopLoops() {
        if (engineSound != null) { engineSound.requestStop(); engineSound = null; }
        if (cockpitIdleSound != null) { cockpitIdleSound.requestStop(); cockpitIdleSound = null; }
        if (walkSound != null) { walkSound.requestStop(); walkSound = null; }
    }

    /**
     * Only first person switches to rear third person; any other view, including front third
     * person, goes back to first person.
     */
    public static void toggleCamera(Minecraft minecraft) {
        CameraType current = minecraft.options.getCameraType();
        minecraft.options.setCameraType(current.isFirstPerson()
                ? CameraType.THIRD_PERSON_BACK : CameraType.FIRST_PERSON);
    }

    private static void spawnJumpJets(ClientLevel level, XiGundamEntity gundam) {
        // Yaw follows Minecraft's convention, where forward is (-sin, 0, cos) and left is (cos, 0,
        // sin). Maneuvers 2 to 5 pick a horizontal exhaust direction, and any other maneuver blows
        // straight down.
        double yaw = gundam.getYRot() * Math.PI / 180.0;
        Vec3 forward = new Vec3(-Math.sin(yaw), 0.0, Math.cos(yaw));
        Vec3 left = new Vec3(Math.cos(yaw), 0.0, Math.sin(yaw));
        Vec3 exhaust = switch (gundam.getManeuver()) {
            case 2 -> forward.scale(-0.8);
            case 3 -> forward.scale(0.65);
            case 4 -> left.scale(-0.75);
            case 5 -> left.scale(0.75);
            default -> new Vec3(0.0, -0.7, 0.0);
        };
        double sideX = left.x * gundam.getBbWidth() * 0.2;
        double sideZ = left.z * gundam.getBbWidth() * 0.2;
        // Two nozzles sit 0.2 widths to either side along the left axis. They are 0.25 above the
        // feet for maneuver 1 and at 46% of the height otherwise.
        double py = gundam.getManeuver() == 1 ? gundam.getY() + 0.25
                : gundam.getY() + gundam.getBbHeight() * 0.46;
        for (int side : new int[] {-1, 1}) {
            double px = gundam.getX() + sideX * side;
            double pz = gundam.getZ() + sideZ * side;
            level.addParticle(ParticleTypes.FLAME, px, py, pz,
                    exhaust.x, exhaust.y, exhaust.z);
            // Each cloud starts 0.3 along the exhaust and moves at half its velocity.
            level.addParticle(ParticleTypes.CLOUD, px + exhaust.x * 0.3, py + exhaust.y * 0.3,
                    pz + exhaust.z * 0.3, exhaust.x * 0.5, exhaust.y * 0.5, exhaust.z * 0.5);
        }
    }

    private static void spawnTrail(ClientLevel level, XiGundamEntity gundam, float thrust) {
        Vec3 motion = gundam.getDeltaMovement();
        // Below about 0.14 blocks per tick (squared 0.02) no trail spawns, which also keeps
        // normalize away from a zero vector.
        if (motion.lengthSqr() < 0.02) return;
        double height = gundam.getBbHeight();
        double width = gundam.getBbWidth();
        Vec3 back = motion.normalize().scale(-width * 1.3);
        // Streaks spawn 1.3 widths behind the direction of motion, and their count grows with
        // thrust: 2 + (int)(thrust × 6), so 0.5 gives 5 and 1.0 gives 8.
        int count = 2 + (int) (thrust * 6.0F);
        for (int i = 0; i < count; i++) {
            double px = gundam.getX() + back.x + (level.random.nextDouble() - 0.5) * width * 0.7;
            double py = gundam.getY() + height * (0.06 + level.random.nextDouble() * 0.42);
            double pz = gundam.getZ() + back.z + (level.random.nextDouble() - 0.5) * width * 0.7;
            level.addParticle((ParticleOptions) ModParticles.MINOVSKY_STREAK.get(), px, py, pz,
                    -motion.x * 0.08, -motion.y * 0.08 + 0.01, -motion.z * 0.08);
        }
        // Motion is per tick, so ×20 gives blocks per second. Above 340, a cloud appears on about
        // one call in three, at a random point on a ring 0.75 widths out.
        double blocksPerSecond = motion.length() * 20.0;
        if (blocksPerSecond > 340.0 && level.random.nextInt(3) == 0) {
            double angle = level.random.nextDouble() * Math.PI * 2.0;
            double radius = width * 0.75;
            level.addParticle(ParticleTypes.CLOUD, gundam.getX() + Math.cos(angle) * radius,
                    gundam.getY() + height * 0.55, gundam.getZ() + Math.sin(angle) * radius, 0.0, 0.0, 0.0);
        }
    }

    private GundamClientEffects() {}
}
