// Stand-in for Minecraft's MouseHandler: the mouse's movement since the last frame turns the player
// (at the default sensitivity, 0.15 degrees a pixel); the cursor's place in the window; its buttons
// go to the open screen (the loaders' hooks first), or, with none open, to the key mappings bound to them.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

public class MouseHandler {
    private Minecraft minecraft;
    private double accumulatedDX;
    private double accumulatedDY;
    private double xpos;
    private double ypos;

    public MouseHandler(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /** The cursor moved by dx dy pixels (the window's cursor callback). */
    public void onMove(double dx, double dy) {
        accumulatedDX += dx;
        accumulatedDY += dy;
    }

    /** The cursor moved to x y in the window (the window's cursor callback). */
    public void onMove(long window, double x, double y) {
        xpos = x;
        ypos = y;
    }

    /** The cursor's place in the window, in its pixels. */
    public double xpos() {
        return xpos;
    }

    public double ypos() {
        return ypos;
    }

    /** A button goes down (action 1) or up (0) (the window's mouse button callback). */
    public void onPress(long window, int button, int action, int modifiers) {
        if (window != minecraft.getWindow().getWindow()) {
            return;
        }
        boolean press = action == 1;
        boolean taken = false;
        net.minecraft.client.gui.screens.Screen screen = minecraft.screen;
        if (screen != null) {
            double x = xpos * minecraft.getWindow().getGuiScaledWidth() / minecraft.getWindow().getWidth();
            double y = ypos * minecraft.getWindow().getGuiScaledHeight() / minecraft.getWindow().getHeight();
            taken = press ? standin.GameEvents.any(l -> l.screenMouseClicked(screen, x, y, button)) || screen.mouseClicked(x, y, button)
                : screen.mouseReleased(x, y, button);
        }
        if (!taken && minecraft.screen == null) {
            InputConstants.Key key = InputConstants.Type.MOUSE.getOrCreate(button);
            KeyMapping.set(key, press);
            if (press) {
                KeyMapping.click(key);
            }
        }
    }

    /** The wheel turns (the window's scroll callback): the open screen scrolls; with none, the hotbar moves unless the loaders cancel it. */
    public void onScroll(long window, double xOffset, double yOffset) {
        if (window != minecraft.getWindow().getWindow()) {
            return;
        }
        if (minecraft.screen != null) {
            double x = xpos * minecraft.getWindow().getGuiScaledWidth() / minecraft.getWindow().getWidth();
            double y = ypos * minecraft.getWindow().getGuiScaledHeight() / minecraft.getWindow().getHeight();
            minecraft.screen.mouseScrolled(x, y, yOffset);
        } else if (minecraft.player != null && !standin.GameEvents.any(l -> l.mouseScroll(xOffset, yOffset))) {
            minecraft.player.getInventory().swapPaint(yOffset);
        }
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

    /** In a world with no screen open the game holds the cursor; a screen opening gives it back. */
    private boolean mouseGrabbed = true;

    /** Takes the cursor for turning the camera (closes nothing; the stand-in has no cursor to hide). */
    public void grabMouse() {
        mouseGrabbed = true;
    }

    /** Gives the cursor back (as a screen opening does). */
    public void releaseMouse() {
        mouseGrabbed = false;
    }

    public boolean isMouseGrabbed() {
        return mouseGrabbed;
    }
}
