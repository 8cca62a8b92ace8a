// Stand-in for Twilight Forest's NagaMovementPattern: the naga's goal that switches between circling,
// charging and being dazed.
package twilightforest.entity.ai.goal;

import net.minecraft.world.entity.ai.goal.Goal;
import twilightforest.entity.boss.Naga;

public class NagaMovementPattern extends Goal {
    public enum MovementState { CIRCLE, CHARGE, DAZE }

    private final Naga naga;
    private MovementState state = MovementState.CIRCLE;

    public NagaMovementPattern(Naga naga) {
        this.naga = naga;
    }

    @Override
    public boolean canUse() {
        return naga.isAlive();
    }

    public MovementState getState() {
        return state;
    }

    /** Stops a charge: the naga is dazed. */
    public void doDaze() {
        state = MovementState.DAZE;
        naga.setCharging(false);
        naga.setDazed(true);
    }

    /** Back to circling, out of any charge or daze. */
    public void forceCircle() {
        state = MovementState.CIRCLE;
        naga.setCharging(false);
        naga.setDazed(false);
    }
}
