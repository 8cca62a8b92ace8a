/*
 * Drives an elemental slime's idle movement every tick while it has no target and no rider. It
 * heads toward approachTarget at speed 1.15 if one exists, otherwise toward lureTarget at 1.10.
 * Failing both, it wanders along a random heading held for 40 to 99 ticks at 0.85. Claiming the
 * MOVE and LOOK flags stops other goals that use those flags from running alongside it.
 */
package cn.ixvemex.generated.minecraft1211n422a;

import java.util.EnumSet;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.ai.goal.Goal;

public final class ElementalSlimeWanderGoal extends Goal {
    private final ElementalSlime slime;
    private int nextTurn;
    private float direction;

    public ElementalSlimeWanderGoal(ElementalSlime slime) {
        this.slime = slime;
        setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    @Override public boolean canUse() { return slime.getTarget() == null && !slime.isVehicle(); }
    @Override public boolean canContinueToUse() { return canUse(); }
    @Override public boolean requiresUpdateEveryTick() { return true; }

    @Override public void tick() {
        var move = slime.slimeMoveControl();
        if (move == null) return;
        var sound = slime.approachTarget();
        if (sound != null) {
            // atan2 gives radians measured from +X, and multiplying by 180/π turns them into
            // degrees. Subtracting 90 converts the result to Minecraft yaw, where 0 faces +Z.
            direction = (float)(Mth.atan2(sound.z - slime.getZ(), sound.x - slime.getX()) * 57.29577951308232D) - 90.0F;
            move.setHeading(direction, false);
            move.setWantedMovement(1.15D);
            return;
        }
        var lure = slime.lureTarget();
        if (lure != null) {
            direction = (float)(Mth.atan2(lure.z - slime.getZ(), lure.x - slime.getX()) * 57.29577951308232D) - 90.0F;
            move.setHeading(direction, false);
            move.setWantedMovement(1.10D);
            return;
        }
        // Counts down to the next random heading. The first tick always picks a new heading
        // because nextTurn starts at 0.
        if (--nextTurn <= 0) {
            nextTurn = 40 + slime.getRandom().nextInt(60);
            direction = slime.getRandom().nextFloat() * 360.0F;
        }
        move.setHeading(direction, false);
        move.setWantedMovement(0.85D);
    }
}
