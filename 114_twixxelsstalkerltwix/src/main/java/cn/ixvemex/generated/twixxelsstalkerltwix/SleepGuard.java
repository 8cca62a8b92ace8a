/*
 * Runs at the end of each server player's tick and, when player.m_5803_() holds, scans the level's
 * stalkers to decide whether to call m_5796_ on the player and send a translated message. An
 * under-bed stalker close by is checked first and wins. Otherwise a visible window, door or chaser
 * stalker within WATCH_RANGE triggers the watching message. Any exception goes to
 * GeneratedMod.reportError under a fixed label instead of escaping the tick handler.
 */
package cn.ixvemex.generated.twixxelsstalkerltwix;

import cn.ixvemex.generated.twixxelsstalkerltwix.entity.StalkerEntity;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "what_is_that", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class SleepGuard {

    /** Distance within which a visible watcher stops the player from sleeping. */
    private static final double WATCH_RANGE = 32.0;
    /**
     * Squared so it can be compared directly with m_20280_, the scale both stalker checks use: 32
     * becomes 1024.
     */
    private static final double WATCH_RANGE_SQR = WATCH_RANGE * WATCH_RANGE;

    private SleepGuard() {
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {

        // Player ticks fire in both phases, so handling only END runs the check once per tick. The
        // ServerPlayer test keeps it off the client-side player.
        if (event.phase != TickEvent.Phase.END) return;
        if (!(event.player instanceof ServerPlayer player)) return;

        try {
            if (!player.m_5803_()) return;

            if (underBedNear(player)) {

                player.m_5796_();
                player.m_5661_(Component.m_237115_("message.what_is_that.under_bed.one"), true);
                // Returning here means at most one message per tick, so the under-bed message
                // takes priority over the watching one.
                return;
            }

            if (windowWatcherNear(player)) {

                player.m_5796_();
                player.m_5661_(Component.m_237115_("message.what_is_that.watching"), true);
            }
        } catch (Throwable error) {

            GeneratedMod.reportError("睡觉守卫", error);
        }
    }

    private static boolean underBedNear(ServerPlayer player) {

        ServerLevel level = player.m_284548_();
        // The always-true predicate takes every stalker of this type in the level; variant and
        // distance are filtered inside the loop.
        for (StalkerEntity stalker : level.m_143280_(GeneratedMod.STALKER.get(), s -> true)) {
            if (stalker.getVariant() != StalkerEntity.Variant.UNDERBED) continue;
            // The 16.0 limit is on the same scale as WATCH_RANGE_SQR, so an under-bed stalker must
            // be much closer than the 1024 used for watchers, and it need not be visible.
            if (stalker.m_20280_(player) <= 16.0) {
                return true;
            }
        }
        return false;
    }

    private static boolean windowWatcherNear(ServerPlayer player) {

        ServerLevel level = player.m_284548_();
        for (StalkerEntity stalker : level.m_143280_(GeneratedMod.STALKER.get(), s -> true)) {
            StalkerEntity.Variant variant = stalker.getVariant();
            boolean isWindow = variant == StalkerEntity.Variant.WINDOW
                    || variant == StalkerEntity.Variant.WINDOW2
                    || variant == StalkerEntity.Variant.WINDOW3
                    || variant == StalkerEntity.Variant.WINDOW4
                    || variant == StalkerEntity.Variant.WINDOW5
                    || variant == StalkerEntity.Variant.DOOR
                    || variant == StalkerEntity.Variant.DOOR3;
            // DOOR2 and CHASER also count as watchers, so nine variants qualify in all.
            if (!isWindow) isWindow = variant == StalkerEntity.Variant.DOOR2;
            if (!isWindow) isWindow = variant == StalkerEntity.Variant.CHASER;
            // Stalkers whose model is not visible are skipped, so a hidden watcher never blocks
            // sleep.
            if (!isWindow || !stalker.isModelVisible()) continue;
            if (stalker.m_20280_(player) <= WATCH_RANGE_SQR) {
                return true;
            }
        }
        return false;
    }
}
