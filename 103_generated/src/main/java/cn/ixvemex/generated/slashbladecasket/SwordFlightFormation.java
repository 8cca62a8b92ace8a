/*
 * Decides whether a player counts as flying and builds an oriented frame (yaw, pitch, center
 * height) for a ring of sword slots spaced 45 degrees apart. The Player overloads only gather
 * values from the player and pass them to package-private overloads that take plain values. Frame
 * turns yaw and pitch into three perpendicular axes, where right and up span the plane of the
 * ring. position places a slot on that ring using the slot angle plus a time-based orbit, raised
 * by a sine bob along up. modelYaw and modelRoll return render rotations built from the same
 * angles. The class holds no state.
 */
package cn.ixvemex.generated.slashbladecasket;

import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

public final class SwordFlightFormation {
    public static final int PHASE = 3;
    public static final float MODEL_SCALE = 3F;
    public static final double RADIUS = 1.45D;
    public static final double CENTER_HEIGHT = 0.90D;
    public static final double ORBIT_TICKS = 480D;
    public static final double BOB_TICKS = 100D;
    public static final double BOB_HEIGHT = 0.12D;

    /**
     * A null player returns false; otherwise this method only forwards the player's flags to the
     * value-based check below.
     */
    public static boolean isFlying(Player player) {
        return player != null && flying(player.isAlive(), player.isSpectator(),
                player.onGround(), player.isPassenger(), player.getAbilities().flying,
                player.isFallFlying(), player.isAutoSpinAttack(), player.isInWaterOrBubble());
    }

    static boolean flying(boolean alive, boolean spectator, boolean grounded,
                          boolean riding, boolean abilityFlying, boolean gliding,
                          boolean spinning, boolean wet) {
        // Being airborne, alive, not a spectator and not riding are all required; then ability
        // flight or elytra gliding is enough, but a spin attack counts only while out of water and
        // bubble columns.
        return alive && !spectator && !grounded && !riding
                && (abilityFlying || gliding || (spinning && !wet));
    }

    public record Frame(float yaw, float pitch, double height) {
        public Vec3 forward() {
            double y = Math.toRadians(yaw);
            double p = Math.toRadians(pitch);
            // Yaw 0 and pitch 0 give (0, 0, 1), and yaw 90 gives (-1, 0, 0); positive pitch tilts
            // the vector downward.
            return new Vec3(-Math.sin(y) * Math.cos(p), -Math.sin(p), Math.cos(y) * Math.cos(p));
        }
        /**
         * Stays horizontal and is perpendicular to forward, e.g. (1, 0, 0) at yaw 0.
         */
        public Vec3 right() { double y = Math.toRadians(yaw); return new Vec3(Math.cos(y), 0D, Math.sin(y)); }
        /**
         * At pitch 0 this is straight up; the dot product with forward and with right is zero for
         * any yaw and pitch.
         */
        public Vec3 up() { double y = Math.toRadians(yaw), p = Math.toRadians(pitch); return new Vec3(-Math.sin(y) * Math.sin(p), Math.cos(p), Math.cos(y) * Math.sin(p)); }
        /**
         * Lifts the anchor by the frame height, then adds the bob along the tilted up axis rather
         * than world Y.
         */
        public Vec3 center(Vec3 anchor, double time) { return anchor.add(0, height, 0).add(up().scale(hover(time))); }
        public Vec3 position(Vec3 anchor, int slot, double time) {
            // Slot angle plus orbit, e.g. slot 2 at time 0 is 90 degrees; sin goes on right and
            // cos on up, so slot 0 starts one RADIUS along up and slot 2 one RADIUS along right.
            double angle = Math.toRadians(slot * 45D + orbitDegrees(time));
            return center(anchor, time).add(right().scale(Math.sin(angle) * RADIUS)).add(up().scale(Math.cos(angle) * RADIUS));
        }
        public float modelPitch(boolean reversed) { return reversed ? -pitch : pitch; }
    }

    public static Frame frame(Player player, float partial) {
        // The flight pose covers elytra gliding, spin attacks and swimming, so the formation tilts
        // with the view in all three.
        boolean glide = player.isFallFlying();
        boolean pose = glide || player.getPose() == Pose.FALL_FLYING
                || player.isAutoSpinAttack() || player.getPose() == Pose.SPIN_ATTACK
                || player.getPose() == Pose.SWIMMING;
        return frame(player.getViewYRot(partial), player.getViewXRot(partial), pose, glide,
                player.getFallFlyingTicks() + partial, player.getBbHeight(), player.getDeltaMovement());
    }

    static Frame frame(float yaw, float viewPitch, boolean flPose, boolean gliding,
                       double glidingTicks, double height, Vec3 movement) {
        // Outside a flight pose, pitch is zero and the height is half the bounding-box height
        // clamped to 0.30 to 0.90, e.g. 1.8 gives 0.90.
        if (!flPose) {
            return new Frame(yaw, 0F, Math.min(CENTER_HEIGHT, Math.max(0.30D, height * 0.50D)));
        }
        // While gliding, the tilt ramps in quadratically over the first 10 glide ticks: 5 ticks
        // gives 0.25, and 10 or more gives 1; other flight poses use the full value at once.
        double blend = gliding ? Math.min(1D, Math.pow(glidingTicks / 10D, 2D)) : 1D;
        float pitch = (float) (Math.max(-90F, Math.min(90F, viewPitch)) * blend);
        double speed = Math.sqrt(movement.horizontalDistanceSqr());
        // Below 0.02 horizontal speed, yaw stays on the view direction.
        if (speed > 0.02D) {
            // Turn the formation toward the horizontal direction of travel
            float travelYaw = (float) Math.toDegrees(Math.atan2(-movement.x, movement.z));
            // Java's % keeps the sign, so the two checks fold delta into [-180, 180); travel 170
            // against yaw -170 gives 340, which becomes -20.
            float delta = (travelYaw - yaw) % 360F;
            if (delta >= 180F) delta -= 360F;
            if (delta < -180F) delta += 360F;
            // The turn weight goes from 0 at speed 0.02 to 1 at 0.20 and is scaled by blend, e.g.
            // speed 0.11 turns half way.
            yaw += delta * (float) (Math.min(1D, (speed - 0.02D) / 0.18D) * blend);
        }
        // Height moves from 0.90 at blend 0 to 0.30 at blend 1; blend 0.25 gives 0.75.
        double elytra = CENTER_HEIGHT + (0.30D - CENTER_HEIGHT) * blend;
        return new Frame(yaw, pitch, elytra);
    }

    public static double orbitDegrees(double time) {
        // One full turn per 480 ticks, e.g. time 120 gives 90 degrees; a negative time gives a
        // negative angle because % keeps the sign.
        return time % ORBIT_TICKS * (360D / ORBIT_TICKS);
    }

    public static double hover(double time) {
        // A sine with a 100-tick period and 0.12 amplitude, e.g. time 25 gives +0.12.
        return Math.sin(time % BOB_TICKS * Math.PI * 2D / BOB_TICKS) * BOB_HEIGHT;
    }

    public static float modelYaw(float yaw, boolean reversed) { return 90F - yaw + (reversed ? 180 : 0); }
    public static float modelRoll(int slot, boolean reversed, double time) {
        // Uses the same angle as position so each model spins in step with its orbit; reversed
        // negates it.
        return (float) ((slot * 45D + orbitDegrees(time)) * (reversed ? -1 : 1));
    }
    private SwordFlightFormation() {}
}
