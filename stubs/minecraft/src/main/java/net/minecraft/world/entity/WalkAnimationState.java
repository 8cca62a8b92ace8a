// Stand-in for Minecraft's WalkAnimationState: the limb swing of a walking entity (its speed eases toward the movement).
package net.minecraft.world.entity;

public class WalkAnimationState {
    private float speed;
    private float position;

    /** One tick: the speed eases toward the movement by that share, and the swing moves on by it. */
    public void update(float movement, float multiplier) {
        speed += (movement - speed) * multiplier;
        position += speed;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public float speed() {
        return speed;
    }

    public float position() {
        return position;
    }
}
