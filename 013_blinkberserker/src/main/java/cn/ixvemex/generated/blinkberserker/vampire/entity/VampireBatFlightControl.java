package cn.ixvemex.generated.blinkberserker.vampire.entity;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.MoveControl;
import net.minecraft.world.phys.Vec3;

/**
 * Smooth flight for the vampire bat:
 * <ul>
 *   <li>velocity accelerates toward a desired flight velocity rather than
 *       snapping, so the bat banks into its target;</li>
 *   <li>the desired speed ramps down as it closes in, so it slows to a stop
 *       at the wanted point instead of overshooting.</li>
 * </ul>
 */
public class VampireBatFlightControl extends MoveControl {
    private static final double ARRIVE_RADIUS = 0.9;   // within this of the target -> hover (WAIT)
    private static final double ACCELERATION = 0.25;   // per-tick blend toward the desired velocity
    private static final double SPEED_CAP_FACTOR = 1.3; // never exceed the top speed * this
    private static final double DECELERATION = 0.82;    // velocity multiplier while idle/arriving
    private static final float YAW_TURN_RATE = 32.0F;   // deg/tick
    private static final float PITCH_TURN_RATE = 24.0F;
    private static final float MAX_PITCH = 45.0F;

    /**
     * Set by a positive-speed move request; cleared on arrival, on collision or by stopChasing,
     * and while false each tick only brakes the bat.
     */
    private boolean chasing;

    public VampireBatFlightControl(Mob mob) {
        super(mob);
    }

    @Override
    public void m_6849_(double x, double y, double z, double speed) {
        super.m_6849_(x, y, z, speed);
        // A positive speed starts a pursuit; otherwise the bat keeps hovering.
        if (speed > 0.0) {
            this.chasing = true;
        }
    }

    public boolean isChasing() {
        return chasing;
    }

    /** Stops any pursuit and decelerates the bat to a hover. */
    public void stopChasing() {
        chasing = false;
        f_24981_ = MoveControl.Operation.WAIT;
    }

    @Override
    public void m_8126_() {
        f_24974_.m_20242_(true); // keep gravity from dropping it mid-air

        Vec3 vel = f_24974_.m_20184_();
        if (f_24974_.f_19862_ || f_24974_.f_19863_) {
            // Bumped into something: drop the pursuit.
            chasing = false;
        }
        if (!chasing) {
            f_24981_ = MoveControl.Operation.WAIT;
            f_24974_.m_20256_(vel.m_82490_(DECELERATION));
            return;
        }

        // Distances are taken from the wanted position set by the last move request to the mob's
        // current position.
        double dx = m_25000_() - f_24974_.m_20185_();
        double dy = m_25001_() - f_24974_.m_20186_();
        double dz = m_25002_() - f_24974_.m_20189_();
        double dist = Math.sqrt(dx * dx + dy * dy + dz * dz);

        // Also guards the normalisation below: dist is at least ARRIVE_RADIUS there, so dividing
        // by it never divides by zero.
        if (dist < ARRIVE_RADIUS) {
            // Arrived: stop pursuing and brake to a hover.
            chasing = false;
            f_24981_ = MoveControl.Operation.WAIT;
            f_24974_.m_20256_(vel.m_82490_(DECELERATION));
            return;
        }

        double nx = dx / dist, ny = dy / dist, nz = dz / dist; // unit direction

        // Movement speed attribute scaled by the requested speed modifier.
        double baseSpeed = this.m_24999_() * f_24974_.m_21133_(Attributes.f_22280_);
        // Slow down over the last few blocks so it doesn't overshoot.
        double approach = Mth.m_14008_(dist / 5.0, 0.25, 1.0);
        // Worked example: at 2 blocks approach is 0.4, so desired speed is 40% of baseSpeed; at 5
        // or more blocks it is full speed; under 1.25 blocks it stays at the 0.25 floor.
        Vec3 desired = new Vec3(nx, ny, nz).m_82490_(baseSpeed * approach);

        // Blend the current velocity toward the desired one so direction and
        // speed change gradually.
        Vec3 newVel = vel.m_82549_(desired.m_82546_(vel).m_82490_(ACCELERATION));

        // With a zero base speed the cap is skipped, since normalising toward zero would give no
        // useful direction.
        double maxSpeed = baseSpeed * SPEED_CAP_FACTOR;
        // Compares squared lengths to avoid a square root; only the magnitude is clamped, and the
        // direction of newVel is kept.
        if (maxSpeed > 0.0 && newVel.m_82556_() > maxSpeed * maxSpeed) {
            newVel = newVel.m_82541_().m_82490_(maxSpeed);
        }
        f_24974_.m_20256_(newVel);

        // Turn yaw and pitch separately toward the direction of travel.
        float wantedYaw = (float) (Mth.m_14136_(nz, nx) * (180.0 / Math.PI)) - 90.0F;
        f_24974_.m_146922_(Mth.m_14094_(f_24974_.m_146908_(), wantedYaw, YAW_TURN_RATE));

        double horiz = Math.sqrt(dx * dx + dz * dz);
        // Negative because looking up is negative pitch; clamped so the bat never tilts past 45
        // degrees either way.
        float wantedPitch = Mth.m_14036_((float) (-Mth.m_14136_(ny, horiz) * (180.0 / Math.PI)),
                -MAX_PITCH, MAX_PITCH);
        f_24974_.m_146926_(Mth.m_14094_(f_24974_.m_146909_(), wantedPitch, PITCH_TURN_RATE));
    }
}
