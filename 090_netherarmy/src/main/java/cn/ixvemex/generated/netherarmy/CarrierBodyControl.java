/*
 * Replaces the usual body-rotation easing: every client tick the body yaw snaps to the entity's
 * yaw, and the head yaw is clamped to within the mob's maximum head turn of that body yaw.
 */
package cn.ixvemex.generated.netherarmy;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.control.BodyRotationControl;

/**
 * 载体的身体朝向控制：每 tick 把身体朝向钉到当前 {@code yRot}，
 * 头部朝向限制在相对身体允许的最大转角之内。
 */
public class CarrierBodyControl extends BodyRotationControl {
    private final Mob carrier;

    public CarrierBodyControl(Mob mob) {
        super(mob);
        this.carrier = mob;
    }

    @Override
    public void clientTick() {
        // The body is set first, because the head clamp that follows is measured against the new
        // body yaw.
        this.carrier.yBodyRot = this.carrier.getYRot();
        this.carrier.yHeadRot = Mth.rotateIfNecessary(this.carrier.yHeadRot, this.carrier.yBodyRot,
                this.carrier.getMaxHeadYRot());
    }

}
