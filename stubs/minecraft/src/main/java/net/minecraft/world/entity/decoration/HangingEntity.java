// Stand-in for Minecraft's HangingEntity: an entity hung on a block face (item frames, paintings), at its block position.
package net.minecraft.world.entity.decoration;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public abstract class HangingEntity extends Entity {
    protected HangingEntity(Level level) {
        super(level);
    }

    protected HangingEntity(EntityType<? extends HangingEntity> type, Level level) {
        super(type, level);
    }

    /** The block position it hangs in. */
    public BlockPos getPos() {
        return blockPosition();
    }
}
