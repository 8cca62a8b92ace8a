package cn.ixvemex.generated.twixxelsstalkerltwix.entity.ai;

import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;

/**
 * Block tests shared by the goals, the spawner and the renderer: doors, glass, sight and
 * open ground.
 */
public final class BlockFilters {
    /** Below this height a covered spot counts as a cave (the spawner's "underground" line). */
    private static final int CAVE_MAX_Y = 58;

    /**
     * Holds static helpers only, so it is never instantiated.
     */
    private BlockFilters() {
    }

    /** The block's registry path, e.g. "oak_fence"; empty when unregistered. */
    public static String path(BlockState state) {
        var key = BuiltInRegistries.f_256975_.m_7981_(state.m_60734_());
        return key == null ? "" : key.m_135815_();
    }

    public static boolean isDoor(BlockState state) {
        return state.m_60734_() instanceof DoorBlock;
    }

    public static boolean isDoorLower(BlockState state) {
        return state.m_61138_(DoorBlock.f_52730_) && state.m_61143_(DoorBlock.f_52730_) == DoubleBlockHalf.LOWER;
    }

    public static boolean isDoorOpen(BlockState state) {
        return state.m_61138_(DoorBlock.f_52727_) && state.m_61143_(DoorBlock.f_52727_);
    }

    /** Opens the door at {@code pos} as the mob would, both halves. */
    public static void openDoor(Mob mob, Level level, BlockPos pos, BlockState state) {
        if (state.m_60734_() instanceof DoorBlock door) {
            door.m_153165_(mob, level, state, pos, true);
        }
    }

    /** Glass blocks and panes, of any colour. */
    public static boolean isGlass(BlockState state) {
        // Any block whose registry path contains "glass" anywhere counts. An unregistered block
        // has an empty path and never does.
        return path(state).contains("glass");
    }

    /** What a ray may pass that a mob still cannot: glass. */
    public static boolean isSightTransparent(BlockState state) {
        return isGlass(state);
    }

    /** A block that stops sight: its collision fills the whole cell. */
    public static boolean isSightOccluder(Level level, BlockPos pos, BlockState state) {
        return state.m_60838_(level, pos);
    }

    /** Small things hung on or standing by a trunk (torches, vines, flowers...): nothing to collide with. */
    public static boolean isSightAttachment(BlockState state) {
        return !state.m_60795_() && !state.m_280555_();
    }

    public static boolean isObstacle(Level level, BlockPos pos) {
        return !level.m_8055_(pos).m_60812_(level, pos).m_83281_();
    }

    /** Not unbreakable (bedrock and the like have a negative hardness). */
    public static boolean isBreakable(Level level, BlockPos pos, BlockState state) {
        return state.m_60800_(level, pos) >= 0.0F;
    }

    /** Outdoors: the spot sees the sky. */
    public static boolean isOpenArea(Level level, BlockPos pos) {
        return level.m_45527_(pos);
    }

    /** Outdoors, or covered and below {@link #CAVE_MAX_Y}; a covered spot above that is indoors. */
    public static boolean isOpenAreaOrCave(Level level, BlockPos pos) {
        // Spots that see the sky count at any height. Covered spots count only when strictly below
        // 58, so y 57 is a cave and y 58 is not.
        return isOpenArea(level, pos) || pos.m_123342_() < CAVE_MAX_Y;
    }

    /** Whether any block from {@code bottom} to {@code top} in the column passes {@code test}. */
    public static boolean columnMayHave(Level level, int x, int z, int bottom, int top, Predicate<BlockState> test) {
        // One mutable cursor is reused for every y, so the scan builds no new position per block.
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        // Both ends are inclusive. A bottom above top checks nothing and returns false.
        for (int y = bottom; y <= top; y++) {
            if (test.test(level.m_8055_(cursor.m_122178_(x, y, z)))) {
                return true;
            }
        }
        return false;
    }
}
