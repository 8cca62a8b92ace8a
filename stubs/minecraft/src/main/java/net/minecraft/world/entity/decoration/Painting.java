// Stand-in for Minecraft's Painting: the painting entity, a decoration that stands where it was put.
package net.minecraft.world.entity.decoration;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class Painting extends Entity {
    public Painting(EntityType<? extends Painting> type, Level level) {
        super(type, level);
    }

    private net.minecraft.core.Direction direction = net.minecraft.core.Direction.SOUTH;
    private net.minecraft.core.BlockPos pos;
    private net.minecraft.core.Holder<PaintingVariant> variant;

    /** A painting of that variant hung on the wall behind pos, facing out that way. */
    public Painting(Level level, net.minecraft.core.BlockPos pos, net.minecraft.core.Direction facing, net.minecraft.core.Holder<PaintingVariant> variant) {
        this(EntityType.PAINTING, level);
        this.pos = pos;
        this.direction = facing;
        this.variant = variant;
        moveTo(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, facing.toYRot(), 0);
    }

    public net.minecraft.core.Holder<PaintingVariant> getVariant() {
        return variant;
    }

    /** Whether the picture fits: wall behind each of its blocks and no block in front of the wall there. */
    public boolean survives() {
        net.minecraft.core.BlockPos at = pos != null ? pos : blockPosition();
        int width = variant == null ? 1 : variant.value().width(), height = variant == null ? 1 : variant.value().height();
        net.minecraft.core.Direction along = direction.getClockWise().getOpposite();
        for (int w = 0; w < width; w++) for (int h = 0; h < height; h++) {
            net.minecraft.core.BlockPos spot = at.relative(along, w).above(h);
            // Vanilla needs solid blocks behind and no overlapping hanging entity; here any
            // non-air block behind will do.
            if (level().getBlockState(spot.relative(direction.getOpposite())).isAir() || !level().getBlockState(spot).isAir()) return false;
        }
        return true;
    }
}
