/*
 * Posts events through the Forge bus on behalf of one boss player, wrapping each listener call so
 * that a NullPointerException disables only that listener on that event route while the other
 * listeners still run. Events that are not aimed at the owner go through the plain bus post. A
 * failure stays recorded per listener and route until clear is called, so a disabled callback is
 * not retried before then.
 */
package cn.ixvemex.generated.mod0694cbb6;

import java.util.EnumSet;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Objects;

import mods.flammpfeil.slashblade.event.handler.InputCommandEvent;

import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.IEventListener;

/** Posts owner events so that a handler failing with a null value is skipped, not the whole event. */
final class MyriadPlayerEvents {
    private enum Route { INPUT, TICK_START, TICK_END, LOGOUT }

    private final MyriadBossPlayer owner;
    /**
     * Keyed by listener identity, not equals; each set holds the routes on which that listener has
     * already thrown.
     */
    private final Map<IEventListener, EnumSet<Route>> failed = new IdentityHashMap<>();

    MyriadPlayerEvents(MyriadBossPlayer owner) {
        this.owner = Objects.requireNonNull(owner);
    }

    boolean post(Event event) {
        Route route = route(event);
        if (route == null) return MinecraftForge.EVENT_BUS.post(event);
        // The dispatcher form of post lets invoke stand between the bus and every listener, and
        // the bus result is returned unchanged.
        return MinecraftForge.EVENT_BUS.post(event, (listener, published) -> invoke(listener, published, route));
    }

    private Route route(Event event) {
        if (event instanceof InputCommandEvent input && input.getEntity() == owner) return Route.INPUT;
        if (event instanceof TickEvent.PlayerTickEvent tick && tick.player == owner) {
            if (tick.phase == TickEvent.Phase.START) return Route.TICK_START;
            if (tick.phase == TickEvent.Phase.END) return Route.TICK_END;
        }
        if (event instanceof PlayerEvent.PlayerLoggedOutEvent logout && logout.getEntity() == owner) return Route.LOGOUT;
        return null; // unknown event shape: keep ordinary Forge behaviour
    }

    private void invoke(IEventListener listener, Event event, Route route) {
        EnumSet<Route> failures = failed.get(listener);
        // A listener that failed on this route is skipped, but the same listener still runs on its
        // other routes.
        if (failures != null && failures.contains(route)) return;
        try {
            listener.invoke(event);
        } catch (NullPointerException e) {
            failed.computeIfAbsent(listener, ignored -> EnumSet.noneOf(Route.class)).add(route);
            StackTraceElement[] frames = e.getStackTrace();
            String location = frames.length == 0 ? listener.getClass().getName() : frames[0].toString();
            RepeatedWarnings.warn(RepeatedWarnings.Kind.MYRIAD_PLAYER_EVENT,
                    "万剑化身模拟玩家回调遇到空值，已仅暂停此化身的该回调，后续回调继续且不重试；事件={}，位置={}，原因={}（已省略重复堆栈）。",
                    route, location, e.getMessage());
        }
    }

    void clear() {
        failed.clear();
    }
}
