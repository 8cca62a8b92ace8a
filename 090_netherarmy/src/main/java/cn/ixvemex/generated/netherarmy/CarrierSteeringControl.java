/*
 * A move controller for the carrier that keeps the parent's movement logic but routes every
 * turn-rate interpolation through the carrier's own steering function.
 */
package cn.ixvemex.generated.netherarmy;

import net.minecraft.world.entity.ai.control.MoveControl;

/**
 * 载体的移动控制：转向插值交由 {@link NetherCarrier#steerTowards} 决定。
 */
public class CarrierSteeringControl extends MoveControl {
    private final NetherCarrier carrier;

    public CarrierSteeringControl(NetherCarrier carrier) {
        super(carrier);
        this.carrier = carrier;
    }

    @Override
    protected float rotlerp(float current, float wanted, float maxDelta) {
        // The requested maxDelta is ignored; the turn step depends only on the current and wanted
        // angles.
        return this.carrier.steerTowards(current, wanted);
    }
}
