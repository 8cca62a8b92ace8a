// Stand-in for Minecraft's WalkAnimationState: how fast and how far an entity's legs swing, from how far it moves.
package net.minecraft.world.entity;

public class WalkAnimationState {
    private float speedOld;
    private float speed;
    private float position;

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    /** Eases toward the target speed (moved distance, scaled) and advances the swing. */
    public void update(float targetSpeed, float factor) {
        speedOld = speed;
        speed += (targetSpeed - speed) * factor;
        position += speed;
    }

    public float speed() {
        return speed;
    }

    public float speed(float partialTick) {
        return speedOld + (speed - speedOld) * partialTick;
    }

    public float position() {
        return position;
    }

    public boolean isMoving() {
        return speed > 1.0E-5F;
    }
}
