// Stand-in for Minecraft's BlockAndTintGetter: blocks with their light and tint, as drawn.
package net.minecraft.world.level;

public interface BlockAndTintGetter extends BlockGetter {
}
