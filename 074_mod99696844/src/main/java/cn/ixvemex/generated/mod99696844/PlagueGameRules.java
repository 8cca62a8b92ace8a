package cn.ixvemex.generated.mod99696844;

import net.minecraft.world.level.GameRules;

/**
 * Bubonic plague duration in <strong>seconds</strong>. Set to {@value #INFINITE_FROM} or higher for permanent plague.
 */
public final class PlagueGameRules {

    public static final GameRules.Key<GameRules.IntegerValue> PLAGUE =
            GameRules.m_46189_(
                    "plague",
                    GameRules.Category.MISC,
                    GameRules.IntegerValue.m_46312_(3600));

    /**
     * This has to match the 3600 passed to m_46312_ above, because a reset through the command
     * stores this value.
     */
    public static final int DEFAULT_SECONDS = 3600;

    /** Values at or above this threshold mean an infinite effect duration. */
    public static final int INFINITE_FROM = 999_999;

    public static void init() {}

    public static int durationTicks(net.minecraft.world.level.GameRules rules) {
        int seconds = rules.m_46215_(PLAGUE);
        if (seconds >= INFINITE_FROM) {
            // -1 is the infinite effect duration
            return -1;
        }
        // Values below 1 are treated as 1 second, and 20 ticks make a second, so 3600 gives 72000
        // ticks. Anything under INFINITE_FROM stays well inside int range.
        return Math.max(1, seconds) * 20;
    }

    private PlagueGameRules() {}
}
