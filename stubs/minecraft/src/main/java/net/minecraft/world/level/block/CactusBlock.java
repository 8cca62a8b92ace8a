// Stand-in for Minecraft's CactusBlock: a cactus that grows upward by age.
package net.minecraft.world.level.block;

/**
 * No AGE property here, unlike the game's cactus.
 */
public class CactusBlock extends Block {
    public CactusBlock(Properties properties) {
        super(properties);
    }
}
