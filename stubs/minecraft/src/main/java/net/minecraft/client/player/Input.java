// Stand-in for Minecraft's Input: the movement the client's player is steered by this tick.
package net.minecraft.client.player;

public class Input {
    public float leftImpulse;
    public float forwardImpulse;
    public boolean jumping;
    public boolean shiftKeyDown;

    public void tick() {
    }
}
