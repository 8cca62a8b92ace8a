package cn.ixvemex.generated.moda119c52d;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The dream-melon ritual: a 2x2 square of melon plants on farmland that contains the trigger
 * position and holds at least one sprout (or fertilized seedling), one non-fresh abundant plant
 * and one non-fresh strange plant. Such a square turns into a dream melon with a 20% chance.
 */
public final class MelonRitual {
    private MelonRitual() {}

    /** Returns true iff the dream melon was rolled into existence. */
    public static boolean tryTransform(ServerLevel level, BlockPos triggerPos, RandomSource random) {
        // Tries the four 2x2 squares that contain the trigger, min corners at offsets -1 or 0 on x
        // and z.
        for (int dx = -1; dx <= 0; dx++) {
            for (int dz = -1; dz <= 0; dz++) {
                BlockPos min = triggerPos.offset(dx, 0, dz);
                if (!matches(level, min, triggerPos)) {
                    continue;
                }
                // The roll happens only for a matching square; the structure is placed only if the
                // roll is below 0.2 and placeAt accepts the square.
                if (random.nextFloat() < 0.2F
                        && MelonStructure.placeAt(level, min, Direction.SOUTH)) {
                    return true;
                }
                // The first matching square decides; a failed roll ends the ritual.
                return false;
            }
        }
        return false;
    }

    /**
     * Every cell must be loaded, a melon plant on farmland, and have air or a replaceable block
     * above it, since the structure's top layer goes there.
     */
    private static boolean matches(ServerLevel level, BlockPos min, BlockPos triggerPos) {
        boolean containsTrigger = false;
        boolean hasSprout = false;
        boolean hasAbundant = false;
        boolean hasStrange = false;
        for (int x = 0; x < 2; x++) {
            for (int z = 0; z < 2; z++) {
                BlockPos pos = min.offset(x, 0, z);
                if (!level.isLoaded(pos) || !level.isInWorldBounds(pos)) {
                    return false;
                }
                BlockState state = level.getBlockState(pos);
                if (!(state.getBlock() instanceof MelonPlantBlock)) {
                    return false;
                }
                if (!level.getBlockState(pos.below()).is(Blocks.FARMLAND)) {
                    return false;
                }
                BlockState above = level.getBlockState(pos.above());
                if (!(above.isAir() || above.canBeReplaced())) {
                    return false;
                }
                if (pos.equals(triggerPos)) {
                    containsTrigger = true;
                }
                if (isSproutRole(state)) {
                    hasSprout = true;
                } else if (state.is(GeneratedMod.ABUNDANT_MELON_PLANT.get())) {
                    // A fresh abundant plant does not count, but another abundant plant in the
                    // square can still set the flag.
                    hasAbundant = hasAbundant || !isFresh(state);
                } else if (state.is(GeneratedMod.STRANGE_MELON_PLANT.get())) {
                    hasStrange = hasStrange || !isFresh(state);
                }
            }
        }
        return containsTrigger && hasSprout && hasAbundant && hasStrange;
    }

    private static boolean isSproutRole(BlockState state) {
        if (state.getBlock() instanceof MelonSproutBlock) {
            return true;
        }
        // A seedling counts as a sprout only when fertilized.
        return state.getBlock() instanceof MelonSeedlingBlock && state.getValue(MelonSeedlingBlock.FERTILIZED);
    }

    private static boolean isFresh(BlockState state) {
        // States without a FRESH property count as not fresh.
        return state.hasProperty(MelonFruitPlantBlock.FRESH) && state.getValue(MelonFruitPlantBlock.FRESH);
    }
}
