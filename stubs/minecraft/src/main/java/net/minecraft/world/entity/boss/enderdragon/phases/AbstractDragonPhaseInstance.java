// Stand-in for Minecraft's AbstractDragonPhaseInstance: a phase of the dragon's, with vanilla's defaults:
// not sitting, fly speed 0.6, and a turn speed that falls as the dragon flies faster.
package net.minecraft.world.entity.boss.enderdragon.phases;

import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.phys.Vec3;

public abstract class AbstractDragonPhaseInstance implements DragonPhaseInstance {
    protected final EnderDragon dragon;

    public AbstractDragonPhaseInstance(EnderDragon dragon) {
        this.dragon = dragon;
    }

    @Override
    public boolean isSitting() {
        return false;
    }

    @Override
    public void doServerTick() {
    }

    @Override
    public void begin() {
    }

    @Override
    public void end() {
    }

    @Override
    public float getFlySpeed() {
        return 0.6F;
    }

    @Override
    public float getTurnSpeed() {
        float speed = (float) dragon.getDeltaMovement().horizontalDistance() + 1.0F;
        float capped = Math.min(speed, 40.0F);
        return 0.7F / capped / speed;
    }

    @Override
    public Vec3 getFlyTargetLocation() {
        return null;
    }
}
