// Stand-in for Maid Cute Activity's MaidStatsHandler: a maid's heart value (0-100), kept in her saved data.
package cn.lanvovik.maid_cute_activity;

import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;

public final class MaidStatsHandler {
    private static final String HEART = "MaidCuteActivityHeart";

    private MaidStatsHandler() {
    }

    public static void setHeart(EntityMaid maid, int heart) {
        maid.getPersistentData().putInt(HEART, heart);
    }
}
