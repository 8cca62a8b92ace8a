/*
 * Watches EntityJoinLevelEvent for BlackSunEntity joins at each Forge priority, every listener
 * registered with receiveCanceled so cancelled events still arrive. The four probes only log
 * whether the join was already cancelled by their band, which narrows down where another listener
 * cancelled it. watchJoin, at the lowest band, logs the final state and, while OVERRIDE_PACK_BLOCK
 * is true, clears the cancellation and sends a translated message to one player near the boss.
 * BlackSunSky reads the same flag to decide whether cancelled joins are tracked.
 */
package cn.ixvemex.generated.bboss9;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 监视黑日加入世界的事件链：在各优先级记录这次加入是否已被取消，
 * 到最后一档仍被取消时强制放行，并提示附近的玩家。
 */
@Mod.EventBusSubscriber (modid = "b_boss_9", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class BlackSunSpawnGuard {

    private static final Logger LOGGER = LoggerFactory.getLogger("b_boss_9");

    /** 检到取消时强制放行；改 false 则保留别的模组的取消。 */
    public static final boolean OVERRIDE_PACK_BLOCK = true;

    private BlackSunSpawnGuard() {
    }

    private static void probe(EntityJoinLevelEvent event, String band) {
        // Events whose level returns true from m_5776_, and joins of any other entity, are
        // ignored.
        if (event.getLevel().m_5776_() || !(event.getEntity() instanceof BlackSunEntity boss)) {
            return;
        }
        // 逐档记录取消状态：最后一个「还没被取消」的档位与第一个「已被取消」的档位之间，就是取消它的地方。
        if (event.isCanceled()) {
            LOGGER.warn("[b_boss_9] join probe: {} 时已经被取消了（uuid={}） -- 上一个「还没被取消」的档位到这一档之间，就是拦它的那个人", band, boss.m_20148_());
        } else if ("HIGHEST".equals(band) || "LOWEST".equals(band)) {
            LOGGER.info("[b_boss_9] join probe: {} 时还没被取消（uuid={}）", band, boss.m_20148_());
        }
    }

    @SubscribeEvent (priority = EventPriority.HIGHEST, receiveCanceled = true)
    public static void probeHighest(EntityJoinLevelEvent event) {
        probe(event, "HIGHEST");
    }

    @SubscribeEvent (priority = EventPriority.HIGH, receiveCanceled = true)
    public static void probeHigh(EntityJoinLevelEvent event) {
        probe(event, "HIGH");
    }

    @SubscribeEvent (priority = EventPriority.NORMAL, receiveCanceled = true)
    public static void probeNormal(EntityJoinLevelEvent event) {
        probe(event, "NORMAL");
    }

    @SubscribeEvent (priority = EventPriority.LOW, receiveCanceled = true)
    public static void probeLow(EntityJoinLevelEvent event) {
        probe(event, "LOW");
    }

    // 最后一档，也接收已取消的事件，才能撤销取消。
    @SubscribeEvent (priority = EventPriority.LOWEST, receiveCanceled = true)
    public static void watchJoin(EntityJoinLevelEvent event) {
        if (event.getLevel().m_5776_() || !(event.getEntity() instanceof BlackSunEntity boss)) {
            return;
        }
        LOGGER.info("[b_boss_9] join watcher: reached the END of the event chain, canceled={}, uuid={}, pos={} {}",
                event.isCanceled(), boss.m_20148_(), boss.m_20183_(),
                event.isCanceled() ? "-> 另一个模组取消了这次加入（这就是「点了没反应」的原因）" : "-> 没人拦它");
        // With the flag false the cancellation stands and only the log line above is written.
        if (OVERRIDE_PACK_BLOCK && event.isCanceled()) {
            LOGGER.warn("[b_boss_9] 撤销这次取消 —— 黑日是本模组自己的 Boss，该不该出现由他决定（BlackSunSpawnGuard.OVERRIDE_PACK_BLOCK=false 可关）");
            event.setCanceled(false);
            if (event.getLevel() instanceof ServerLevel server) {
                // The lookup uses the boss's coordinates and 64; if it returns no player, the join
                // is still uncancelled but no message is sent.
                Player near = server.m_45924_(boss.m_20185_(), boss.m_20186_(), boss.m_20189_(), 64, false);
                if (near != null) {
                    near.m_5661_(Component.m_237115_("message.eternity.black_sun.guard_uncancel"), false);
                }
            }
        }
    }
}
