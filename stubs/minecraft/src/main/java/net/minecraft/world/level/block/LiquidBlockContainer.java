// Stand-in for Minecraft's LiquidBlockContainer: a block that can hold a fluid (seagrass, kelp...).
package net.minecraft.world.level.block;

/**
 * Declares none of Minecraft's canPlaceLiquid or placeLiquid methods.
 */
public interface LiquidBlockContainer {
}
