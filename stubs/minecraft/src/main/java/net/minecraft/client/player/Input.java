// Stand-in for Minecraft's Input: the movement the client's player is steered by this tick.
package net.minecraft.client.player;

public class Input {
    public float leftImpulse;
    public float forwardImpulse;
    public boolean jumping;
    public boolean shiftKeyDown;
    /** 1.21: the movement keys held this tick. */
    public boolean up;
    public boolean down;
    public boolean left;
    public boolean right;

    public void tick() {
    }

    /** The steering as a vector: x sideways (left positive), y forward. */
    public net.minecraft.world.phys.Vec2 getMoveVector() {
        return new net.minecraft.world.phys.Vec2(leftImpulse, forwardImpulse);
    }
}
