/*
 * Steers an ElementalSlime. setHeading stores a target yaw and an aggression flag, and
 * setWantedMovement arms a single MOVE_TO step. Each tick turns the body toward the yaw by at most
 * 90 degrees. The slime then glides if it is floating, fluid-walking or airborne. Otherwise it
 * counts jumpDelay down and hops when the count runs out.
 */
package cn.ixvemex.generated.minecraft1211n422a;

import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.MoveControl;

/**
 * Hops toward a heading as the vanilla slime does, waiting the element's jump delay between hops
 * (a third of it when aggressive). A wind-floating or fluid-walking slime glides without hopping.
 */
public final class ElementalSlimeMoveControl extends MoveControl {
    private final ElementalSlime slime;
    private float yRot;
    private int jumpDelay;
    private boolean aggressive;
    private double speed;

    public ElementalSlimeMoveControl(ElementalSlime slime) {
        super(slime);
        this.slime = slime;
        this.yRot = 180.0F * slime.getYRot() / (float) Math.PI;
    }

    public void setHeading(float yRot, boolean aggressive) {
        this.yRot = yRot;
        this.aggressive = aggressive;
    }

    public void setWantedMovement(double speed) {
        this.speed = speed;
        this.operation = Operation.MOVE_TO;
    }

    @Override
    public void tick() {
        slime.setYRot(rotlerp(slime.getYRot(), yRot, 90.0F));
        slime.yHeadRot = slime.getYRot();
        slime.yBodyRot = slime.getYRot();
        if (operation != Operation.MOVE_TO) {
            slime.setZza(0.0F);
            return;
        }
        // Each MOVE_TO lasts one tick, so movement stops unless setWantedMovement is called again
        // before the next tick.
        operation = Operation.WAIT;
        float moveSpeed = (float) (speed * slime.getAttributeValue(Attributes.MOVEMENT_SPEED));
        // Off the ground, or when floating or fluid-walking, the speed is applied directly and the
        // jump countdown is left untouched.
        if (slime.isWindFloating() || slime.isFluidWalking() || !slime.onGround()) {
            slime.setSpeed(moveSpeed);
            return;
        }
        slime.setSpeed(moveSpeed);
        // The decrement happens after the test. After an aggressive hop with an element delay of
        // 30, jumpDelay becomes 10, so 10 grounded ticks wait and the 11th jumps.
        if (jumpDelay-- <= 0) {
            jumpDelay = slime.elementJumpDelay();
            if (aggressive) jumpDelay /= 3;
            slime.getJumpControl().jump();
            slime.playSlimeJumpSound();
        } else {
            // Between hops both input axes and the speed are zeroed, which holds the slime still
            // on the ground.
            slime.xxa = 0.0F;
            slime.zza = 0.0F;
            slime.setSpeed(0.0F);
        }
    }

    /**
     * Turns from toward to by the shortest way round, capped at max degrees. From 170 to -170
     * wraps to a delta of +20, which gives 190.
     */
    protected float rotlerp(float from, float to, float max) {
        float delta = net.minecraft.util.Mth.wrapDegrees(to - from);
        delta = Math.max(-max, Math.min(max, delta));
        return from + delta;
    }
}
