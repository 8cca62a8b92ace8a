package cn.ixvemex.generated.moda119c52d;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;

/**
 * Shared growth helpers for the melon plants. Plants are checked every {@link #CHECK_INTERVAL}
 * ticks and only advance when a check falls inside the dawn window.
 */
public final class MelonGrowth {
    private MelonGrowth() {}

    /** Ticks between two regular growth checks. */
    public static final int CHECK_INTERVAL = 100;

    /** In-game day time is measured as floorMod(dayTime, 24000); dawn is the first 200 ticks. */
    private static final long DATE_MODULO_TICKS = 24_000L;
    private static final long DAWN_WINDOW = 200L;

    /**
     * True while floorMod(dayTime, 24000) is below 200; floorMod keeps a negative day time in
     * range, so -100 maps to 23900 and is not dawn.
     */
    public static boolean atDawn(Level level) {
        return Math.floorMod(level.getDayTime(), DATE_MODULO_TICKS) < DAWN_WINDOW;
    }

    /** Schedules the next regular check. */
    public static void schedule(ServerLevel level, BlockPos pos, Block plantBlock) {
        level.scheduleTick(pos, plantBlock, CHECK_INTERVAL);
    }

    /** Schedules the first check after the block at this position changed. */
    public static void scheduleAfterChange(ServerLevel level, BlockPos pos, Block plantBlock) {
        level.scheduleTick(pos, plantBlock, delayAfterChange(level));
    }

    /**
     * nextInt(8) yields 0 to 7: 6 and 7 each pick one special plant at 1/8, and the other six
     * values pick the plain melon plant.
     */
    public static Block randomFruitPlant(RandomSource random) {
        return switch (random.nextInt(8)) {
            case 6 -> GeneratedMod.ABUNDANT_MELON_PLANT.get();
            case 7 -> GeneratedMod.STRANGE_MELON_PLANT.get();
            default -> GeneratedMod.MELON_PLANT.get(); // 75% melon fruit
        };
    }

    public static void placeMature(ServerLevel level, BlockPos pos, Block specific) {
        level.setBlockAndUpdate(pos, MelonFruitPlantBlock.grownState(specific));
    }

    /** During dawn, waits until the window has ended plus one interval; otherwise one interval. */
    public static int freshClearDelay(Level level) {
        // Example: at day time 150 this returns 200 - 150 + 100 = 150 ticks, so the check lands at
        // 300, one interval past the window's end.
        long dayTime = Math.floorMod(level.getDayTime(), DATE_MODULO_TICKS);
        return dayTime < DAWN_WINDOW
                ? (int) (DAWN_WINDOW - dayTime + CHECK_INTERVAL)
                : CHECK_INTERVAL;
    }

    /** During dawn, waits until just after the window has ended; otherwise one interval. */
    static int delayAfterChange(Level level) {
        // Example: at day time 150 this returns 51, so the tick lands at 201, the first tick after
        // dawn; a block changed during dawn never grows in that same window.
        long dayTime = Math.floorMod(level.getDayTime(), DATE_MODULO_TICKS);
        return dayTime < DAWN_WINDOW
                ? (int) (DAWN_WINDOW - dayTime + 1L)
                : CHECK_INTERVAL;
    }
}
