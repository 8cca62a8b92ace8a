// Stand-in for Minecraft's LevelData: a world's saved settings (only hardcore is asked), and its spawn's form.
package net.minecraft.world.level.storage;

public interface LevelData {
    boolean isHardcore();

    /** The world's age in ticks. */
    long getGameTime();

    /** 1.21.9's: where and facing which way players come into the world. */
    record RespawnData(net.minecraft.resources.ResourceKey<net.minecraft.world.level.Level> dimension, net.minecraft.core.BlockPos pos, float yaw, float pitch) {
    }
}
