// Stand-in for Minecraft's Blocks: the vanilla blocks that the mods and the host name.
package net.minecraft.world.level.block;

public final class Blocks {
    public static final Block STONE = new Block();

    private Blocks() {
    }
}
