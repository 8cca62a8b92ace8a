// Stand-in for Minecraft's SnifferEggBlock: the egg that hatches on its scheduled ticks (the
// stand-in neither schedules them on placing nor hatches).
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * No HATCH state here, unlike Minecraft's sniffer egg.
 */
public class SnifferEggBlock extends Block {
    public SnifferEggBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }
}
