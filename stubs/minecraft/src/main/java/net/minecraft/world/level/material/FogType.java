// Stand-in for Minecraft's FogType: what the camera is inside of, for the fog drawn.
package net.minecraft.world.level.material;

public enum FogType {
    LAVA, WATER, POWDER_SNOW, NONE
}
