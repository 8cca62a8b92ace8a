/*
 * A landmark piece exposing its kind, origin, bounding box and a test for protected positions.
 */
package cn.ixvemex.generated.moded266e74;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

/**
 * 具有受保护体积的地标件。
 */
public interface LandmarkVolume {
    RenewedLandmarkPiece.Kind kind();

    BlockPos origin();

    BoundingBox getBoundingBox();

    boolean protects(BlockPos pos);
}
