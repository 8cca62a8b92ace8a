// Stand-in for Mojang's Window (blaze3d): the game window, at the default GUI size.
package com.mojang.blaze3d.platform;

public class Window {
    private boolean fullscreen;

    public boolean isFullscreen() {
        return fullscreen;
    }

    public void toggleFullScreen() {
        fullscreen = !fullscreen;
    }

    /**
     * Fixed at 854 / 2; Minecraft recomputes it on resize.
     */
    public int getGuiScaledWidth() {
        return 427;
    }

    public int getGuiScaledHeight() {
        return 240;
    }

    /** The window's size in pixels: 854x480, GUI scale 2. */
    public int getWidth() {
        return 854;
    }

    public int getHeight() {
        return 480;
    }

    /** The default 854x480 window at GUI scale 2. */
    public double getGuiScale() {
        return 2.0;
    }

    /** The window's handle (GLFW's): the stand-in has one window. */
    public long getWindow() {
        return 1L;
    }

    /** The window's size in screen pixels (part 059). */
    public int getScreenWidth() {
        return getWidth();
    }

    public int getScreenHeight() {
        return getHeight();
    }
}
