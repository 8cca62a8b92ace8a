package cn.ixvemex.generated.minecraft1201mi9afa;

import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BushBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.IPlantable;

/** Shared "find the soil under a clicked position" helpers. */
public final class SoilUtil {

    /** How many blocks below the clicked position the search reaches. */
    public static final int SEARCH_DEPTH = 4;

    private SoilUtil() {}

    /**
     * The first block at or below clickedPos (up to SEARCH_DEPTH down) matching soilTest, or null.
     * The search only passes through air, fluids and plants.
     */
    public static BlockPos findBelow(Level level, BlockPos clickedPos, Predicate<BlockState> soilTest) {
        // The loop checks the clicked block itself (down = 0) plus four blocks below it, five
        // positions in total.
        for (int down = 0; down <= SEARCH_DEPTH; down++) {
            BlockPos pos = clickedPos.m_6625_(down);
            BlockState state = level.m_8055_(pos);
            if (soilTest.test(state)) {
                return pos;
            }
            if (!canSearchThrough(state)) {
                return null;                               // a solid non-plant block ends the search
            }
        }
        return null;
    }

    private static boolean canSearchThrough(BlockState state) {
        return state.m_60795_()                            // air
                || !state.m_60819_().m_76178_()            // water, lava
                || isPlantLike(state);                     // another plant stacked above
    }

    public static boolean isPlantLike(BlockState state) {
        // Air is never plant-like. Tracked spots with air above them are turned back into fertile
        // farmland.
        if (state.m_60795_()) return false;
        return state.m_60734_() instanceof BushBlock
                || state.m_60734_() instanceof IPlantable
                || state.m_204336_(BlockTags.f_13073_);
    }
}
