// Stand-in for Minecraft's GlowItemFrame: an item frame whose item glows.
package net.minecraft.world.entity.decoration;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class GlowItemFrame extends ItemFrame {
    public GlowItemFrame(EntityType<? extends ItemFrame> type, Level level) {
        super(type, level);
    }

    /**
     * Typed as a plain item frame here, unlike the game's glow frame.
     */
    public GlowItemFrame(Level level, BlockPos pos, Direction facing) {
        super(level, pos, facing);
    }
}
