package cn.ixvemex.generated.seobj28seseseses.logic;

import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

/**
 * The player remains the orbit center while airborne.
 */
public final class SwordFlightFormation {
    public static final int PHASE = 3;
    public static final float MODEL_SCALE = 3.0F;
    public static final double RADIUS = 1.45D;
    public static final double CENTER_HEIGHT = 0.9D;
    public static final double ORBIT_TICKS = 480.0D;
    public static final double BOB_TICKS = 100.0D;
    public static final double BOB_HEIGHT = 0.12D;

    private SwordFlightFormation() {}

    /**
     * Flying means airborne, not riding, and either ability flight, elytra gliding, or a riptide
     * spin outside water.
     */
    public static boolean isFlying(Player player) {
        return player != null && player.isAlive() && !player.isSpectator()
                && !player.onGround() && !player.isPassenger()
                && (player.getAbilities().flying || player.isFallFlying()
                || (player.isAutoSpinAttack() && !player.isInWaterOrBubble()));
    }

    /** A complete player-following airborne basis at one interpolated instant. */
    public record Frame(float yaw, float pitch, double height) {
        public Vec3 forward() {
            double yaw = Math.toRadians(this.yaw);
            double pitch = Math.toRadians(this.pitch);
            return new Vec3(-Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch),
                    Math.cos(yaw) * Math.cos(pitch));
        }

        public Vec3 right() {
            double yaw = Math.toRadians(this.yaw);
            return new Vec3(Math.cos(yaw), 0.0D, Math.sin(yaw));
        }

        public Vec3 up() {
            double yaw = Math.toRadians(this.yaw);
            double pitch = Math.toRadians(this.pitch);
            return new Vec3(-Math.sin(yaw) * Math.sin(pitch), Math.cos(pitch),
                    Math.cos(yaw) * Math.sin(pitch));
        }

        public Vec3 center(Vec3 body, double time) {
            // Bobbing goes along the frame's up axis, so it tilts with the pitch.
            return body.add(0.0D, height, 0.0D).add(up().scale(hover(time)));
        }

        public Vec3 position(Vec3 body, int slot, double time) {
            // Eight slots sit 45 degrees apart around the orbit.
            double angle = Math.toRadians(slot * 45.0D + orbitDegrees(time));
            return center(body, time)
                    .add(right().scale(Math.sin(angle) * RADIUS))
                    .add(up().scale(Math.cos(angle) * RADIUS));
        }

        public float modelPitch(boolean reversed) { return reversed ? -pitch : pitch; }
    }

    public static Frame frame(Player player, float partial) {
        float yaw = player.getViewYRot(partial);
        boolean explicit = player.isFallFlying();
        boolean dragonLike = explicit
                || player.getPose() == Pose.FALL_FLYING || player.isAutoSpinAttack()
                || player.getPose() == Pose.SPIN_ATTACK || player.getPose() == Pose.SWIMMING;
        if (!dragonLike) {
            return new Frame(yaw, 0.0F,
                    Math.min(CENTER_HEIGHT, Math.max(0.3D, player.getBbHeight() * 0.5D)));
        }
        // While gliding, the tilt eases in over the first ticks of flight.
        double attitude = explicit
                ? Math.min(1.0D, Math.pow((player.getFallFlyingTicks() + partial) / 10.0D, 2.0D))
                : 1.0D;
        float pitch = (float) (Math.max(-90.0F, Math.min(90.0F, player.getViewXRot(partial)))
                * attitude);
        // Turn the formation toward the horizontal direction of travel.
        Vec3 velocity = player.getDeltaMovement();
        double horizontal = Math.sqrt(velocity.x * velocity.x + velocity.z * velocity.z);
        if (horizontal > 0.02D) {
            float travel = (float) Math.toDegrees(Math.atan2(-velocity.x, velocity.z));
            // Wraps the difference into [-180, 180) so the turn takes the short way round.
            float difference = (travel - yaw) % 360.0F;
            if (difference >= 180.0F) difference -= 360.0F;
            if (difference < -180.0F) difference += 360.0F;
            // The turn to the travel direction ramps from none at speed 0.02 to full at speed 0.2,
            // scaled by attitude.
            yaw += difference * (float) (Math.min(1.0D, (horizontal - 0.02D) / 0.18D)
                    * attitude);
        }
        // The centre height moves from 0.9 down to 0.3 as attitude reaches 1.
        double height = CENTER_HEIGHT + (0.3D - CENTER_HEIGHT) * attitude;
        return new Frame(yaw, pitch, height);
    }

    /**
     * 0.75 degrees per tick makes one full turn every 480 ticks, so the modulo wraps cleanly at
     * 360.
     */
    public static double orbitDegrees(double time) { return (time % ORBIT_TICKS) * 0.75D; }

    public static double hover(double time) {
        // One full bob cycle every 100 ticks, up to 0.12 blocks each way.
        return Math.sin((time % BOB_TICKS) * Math.PI * 2.0D / BOB_TICKS) * BOB_HEIGHT;
    }

    public static Vec3 position(Vec3 body, float bodyYaw, int slot) {
        return position(body, bodyYaw, slot, 0.0D);
    }

    public static Vec3 position(Vec3 body, float bodyYaw, int slot, double time) {
        return new Frame(bodyYaw, 0.0F, CENTER_HEIGHT).position(body, slot, time);
    }

    /** Model yaw for a player yaw, turned half a circle when reversed. */
    public static float modelYaw(float playerYaw, boolean reversed) {
        return 90.0F - playerYaw + (reversed ? 180 : 0);
    }

    public static float modelRoll(int slot, boolean reversed) {
        return modelRoll(slot, reversed, 0.0D);
    }

    public static float modelRoll(int slot, boolean reversed, double time) {
        // Roll follows the slot's orbit angle, mirrored when reversed.
        return (float) ((slot * 45D + orbitDegrees(time)) * (reversed ? -1 : 1));
    }
}
