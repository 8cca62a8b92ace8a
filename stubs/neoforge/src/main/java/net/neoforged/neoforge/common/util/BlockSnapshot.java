// Stand-in for NeoForge's BlockSnapshot: a block's position in a level at the time of an event.
package net.neoforged.neoforge.common.util;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

public class BlockSnapshot {
    private final Level level;
    private final BlockPos pos;

    public BlockSnapshot(Level level, BlockPos pos) {
        this.level = level;
        this.pos = pos.immutable();
    }

    public Level getLevel() {
        return level;
    }

    public BlockPos getPos() {
        return pos;
    }
}
