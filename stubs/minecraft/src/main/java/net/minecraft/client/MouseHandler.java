// Stand-in for Minecraft's MouseHandler: the mouse's movement since the last frame turns the player
// (at the default sensitivity, 0.15 degrees a pixel).
package net.minecraft.client;

public class MouseHandler {
    private Minecraft minecraft;
    private double accumulatedDX;
    private double accumulatedDY;

    public MouseHandler(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /** The cursor moved by dx dy pixels (the window's cursor callback). */
    public void onMove(double dx, double dy) {
        accumulatedDX += dx;
        accumulatedDY += dy;
    }

    /** Each frame: the movement gathered turns the player, then starts over. */
    public void handleAccumulatedMovement() {
        turnPlayer(1.0);
        accumulatedDX = 0.0;
        accumulatedDY = 0.0;
    }

    /** At the default sensitivity (0.5) the game's factor is 1: a pixel is a unit of Entity.turn. */
    private void turnPlayer(double movementTime) {
        if (minecraft.player != null && minecraft.screen == null) {
            minecraft.player.turn(accumulatedDX, accumulatedDY);
        }
    }
}
