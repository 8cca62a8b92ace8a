// Stand-in for Minecraft's FireBlock: the common fire, a BaseFireBlock.
package net.minecraft.world.level.block;

public class FireBlock extends BaseFireBlock {
    /** How long the fire has burned (0 to 15). */
    public static final net.minecraft.world.level.block.state.properties.IntegerProperty AGE = net.minecraft.world.level.block.state.properties.IntegerProperty.create("age", 0, 15);

    /**
     * AGE is never registered here, unlike Minecraft's FireBlock.
     */
    public FireBlock(Properties properties) {
        super(properties);
    }
}
