/*
 * Keeps the moon clear: on server levels that RegulusMoon.isMoon accepts, a tick handler checks
 * four weather readings every 20 ticks and calls m_8606_ with CLEAR_TICKS if any of them is set.
 */
package cn.ixvemex.generated.re0mc1201forge4a4af;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * 月球上保持晴天：每秒检查一次，下雨或打雷时就把天气清掉。
 */
@Mod.EventBusSubscriber(modid = "re0_mc_1_20_1forge4_a4af", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class RegulusMoonWeather {

    private static final int CLEAR_TICKS = 24000;

    private RegulusMoonWeather() {
    }

    @SubscribeEvent
    public static void onLevelTick(TickEvent.LevelTickEvent event) {
        // Only the START phase is handled, so the check runs once per tick rather than twice.
        if (event.phase != TickEvent.Phase.START) {
            return;
        }
        if (!(event.level instanceof ServerLevel level) || !RegulusMoon.isMoon(level)) {
            return;
        }
        if (level.m_46467_() % 20L != 0L) {
            return;
        }
        // The two float readings taken at 1.0F also count when nonzero, not just the two boolean
        // flags.
        boolean raining = level.m_46471_()
                || level.m_46470_()
                || level.m_46722_(1.0F) > 0.0F
                || level.m_46661_(1.0F) > 0.0F;
        if (raining) {
            level.m_8606_(CLEAR_TICKS, 0, false, false);
        }
    }

}
