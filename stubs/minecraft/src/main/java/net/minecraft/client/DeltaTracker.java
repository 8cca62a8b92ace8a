// Stand-in for Minecraft's DeltaTracker (1.21): how far the frame being drawn is into the game tick.
package net.minecraft.client;

@FunctionalInterface
public interface DeltaTracker {
    float getGameTimeDeltaPartialTick(boolean runsNormally);
}
