// Stand-in for Minecraft's DragonChargePlayerPhase: the dragon charges at a point; once it is within 10
// blocks of it (or 150 away), ten ticks later it goes back to its holding pattern, as it does without one.
package net.minecraft.world.entity.boss.enderdragon.phases;

import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.phys.Vec3;

public class DragonChargePlayerPhase extends AbstractDragonPhaseInstance {
    private Vec3 targetLocation;
    private int timeSinceCharge;

    public DragonChargePlayerPhase(EnderDragon dragon) {
        super(dragon);
    }

    @Override
    public void doServerTick() {
        if (targetLocation == null) {
            dragon.getPhaseManager().setPhase(EnderDragonPhase.HOLDING_PATTERN);
        } else if (timeSinceCharge > 0 && timeSinceCharge++ >= 10) {
            dragon.getPhaseManager().setPhase(EnderDragonPhase.HOLDING_PATTERN);
        } else {
            double distance = targetLocation.distanceToSqr(dragon.getX(), dragon.getY(), dragon.getZ());
            // Unlike vanilla, running into a block doesn't start the countdown here; only the
            // distance does.
            if (distance < 100.0 || distance > 22500.0) {
                timeSinceCharge++;
            }
        }
    }

    @Override
    public void begin() {
        targetLocation = null;
        timeSinceCharge = 0;
    }

    public void setTarget(Vec3 targetLocation) {
        this.targetLocation = targetLocation;
    }

    @Override
    public float getFlySpeed() {
        return 3.0F;
    }

    @Override
    public Vec3 getFlyTargetLocation() {
        return targetLocation;
    }

    @Override
    public EnderDragonPhase<DragonChargePlayerPhase> getPhase() {
        return EnderDragonPhase.CHARGING_PLAYER;
    }
}
