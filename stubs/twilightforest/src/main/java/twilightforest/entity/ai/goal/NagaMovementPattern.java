// Stand-in for Twilight Forest's NagaMovementPattern: the naga's goal that switches between circling,
// charging and being dazed. With a target, it circles for a second, then charges straight at it (level, at the
// speed of a block each two ticks, its motion kept as it moves) until the charge is stopped or has gone on for
// three seconds; a daze wears off after two seconds.
package twilightforest.entity.ai.goal;

import net.minecraft.world.entity.ai.goal.Goal;
import twilightforest.entity.boss.Naga;

public class NagaMovementPattern extends Goal {
    public enum MovementState { CIRCLE, CHARGE, DAZE }

    private final Naga naga;
    private MovementState state = MovementState.CIRCLE;
    private int stateTicks;

    public NagaMovementPattern(Naga naga) {
        this.naga = naga;
    }

    @Override
    public boolean canUse() {
        return naga.isAlive();
    }

    @Override
    public void tick() {
        stateTicks++;
        var target = naga.getTarget();
        if (state == MovementState.CIRCLE && target != null && stateTicks >= 20) {
            state = MovementState.CHARGE;
            stateTicks = 0;
            naga.setCharging(true);
            naga.setDeltaMovement(target.position().subtract(naga.position()).multiply(1, 0, 1).normalize().scale(0.5));
        } else if (state == MovementState.CHARGE && (!naga.isCharging() || stateTicks >= 60)
                || state == MovementState.DAZE && stateTicks >= 40) {
            forceCircle();
        }
    }

    public MovementState getState() {
        return state;
    }

    /** Stops a charge: the naga is dazed. */
    public void doDaze() {
        state = MovementState.DAZE;
        stateTicks = 0;
        naga.setCharging(false);
        naga.setDazed(true);
    }

    /** Back to circling, out of any charge or daze. */
    public void forceCircle() {
        state = MovementState.CIRCLE;
        stateTicks = 0;
        naga.setDeltaMovement(net.minecraft.world.phys.Vec3.ZERO);
        naga.setCharging(false);
        naga.setDazed(false);
    }
}
