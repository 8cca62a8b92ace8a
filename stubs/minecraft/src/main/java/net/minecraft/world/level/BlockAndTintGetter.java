// Stand-in for Minecraft's BlockAndTintGetter: a view of blocks with their light and tint (the engine's).
package net.minecraft.world.level;

/**
 * Declares no light or tint methods, unlike Minecraft's.
 */
public interface BlockAndTintGetter extends BlockGetter {
}
