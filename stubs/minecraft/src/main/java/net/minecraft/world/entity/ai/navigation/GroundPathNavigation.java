// Stand-in for Minecraft's GroundPathNavigation: a walking mob's navigation, with its door settings.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public class GroundPathNavigation extends PathNavigation {
    public GroundPathNavigation(Mob mob, Level level) {
        super(mob, level);
    }

    /** Whether its paths may lead through doors it opens. */
    public void setCanOpenDoors(boolean canOpenDoors) {
        nodeEvaluator.setCanOpenDoors(canOpenDoors);
    }

    /** Whether its paths may lead through open doors. */
    public void setCanPassDoors(boolean canPassDoors) {
        nodeEvaluator.setCanPassDoors(canPassDoors);
    }
    // part 090 (nether army)
    public boolean canOpenDoors() {
        return nodeEvaluator.canOpenDoors();
    }
    // part 002: no path finding; it walks straight toward the target, its speed a step, and is done there
    @Override
    public void tick() {
        if (isDone() || mob == null) {
            return;
        }
        double step = targetSpeed * mob.getAttributeValue(net.minecraft.world.entity.ai.attributes.Attributes.MOVEMENT_SPEED);
        double dx = target.x - mob.getX();
        double dz = target.z - mob.getZ();
        double distance = Math.sqrt(dx * dx + dz * dz);
        if (distance <= step) {
            // part 091: a target a step up, the mob's feet there in a block, is stood on (the path jumps the step);
            // one a step down, nothing under the mob's feet there, is stepped down to
            net.minecraft.core.BlockPos feet = net.minecraft.core.BlockPos.containing(target.x, mob.getY(), target.z);
            boolean up = target.y > mob.getY() && target.y - mob.getY() <= 1 && !mob.level().getBlockState(feet).getCollisionShape(mob.level(), feet).isEmpty();
            boolean down = target.y < mob.getY() && mob.getY() - target.y <= 1 && mob.level().getBlockState(feet.below()).getCollisionShape(mob.level(), feet.below()).isEmpty();
            mob.setPos(target.x, up || down ? target.y : mob.getY(), target.z);
            stop();
        } else {
            // Y never changes mid-walk, so no gravity or slopes here.
            mob.setPos(mob.getX() + dx / distance * step, mob.getY(), mob.getZ() + dz / distance * step);
        }
    }
}
