// Stand-in for Minecraft's DeltaTracker (1.21): how far the frame being drawn is into the game tick.
package net.minecraft.client;

@FunctionalInterface
public interface DeltaTracker {
    float getGameTimeDeltaPartialTick(boolean runsNormally);

    /** Game ticks since the last frame; the stand-in draws one frame a tick (part 067). */
    default float getGameTimeDeltaTicks() {
        // A fixed value here, where the game's tracker gives the ticks measured since the last
        // frame.
        return 1.0F;
    }
}
