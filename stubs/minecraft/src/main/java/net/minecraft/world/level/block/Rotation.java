// Stand-in for Minecraft's Rotation: a quarter-turn count a structure or block is turned by.
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;

public enum Rotation {
    NONE, CLOCKWISE_90, CLOCKWISE_180, COUNTERCLOCKWISE_90;

    public Direction rotate(Direction facing) {
        if (facing.getAxis() == Direction.Axis.Y) return facing;
        return Direction.from2DDataValue(facing.get2DDataValue() + ordinal());
    }
}
