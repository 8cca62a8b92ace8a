/*
 * Drives per-tick server work from the Forge end-of-tick event. It first runs queued delayed tasks
 * whose due tick has arrived, then lets VoteManager and GlowMark advance, and every 200 ticks it
 * prunes expired entries. It also keeps per-player stores that other code reads and writes between
 * ticks: skill cooldown end ticks, and a queue of recent cast ticks used for a sliding-window
 * penalty count, plus the set of players already told about the penalty. Each store is guarded by
 * its own monitor (TASKS, COOLDOWNS or CASTS), and CASTS also guards the notified set.
 */
package cn.ixvemex.generated.nbt6commandervotesta.core;

import cn.ixvemex.generated.nbt6commandervotesta.config.CommanderConfig;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * Central server-tick dispatcher: runs delayed tasks, vote timeouts, and
 * periodic housekeeping.
 */
@Mod.EventBusSubscriber(modid = "nbt_6_commander_vote_sta", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class TickHandler {

    private TickHandler() {}

    // -------- delayed tasks --------
    public record PendingTask(long dueTick, Runnable task) {}
    /**
     * Shared by schedule callers and the tick loop, and every change to it holds its monitor. List
     * order does not matter, because each tick scans the whole list for entries whose due tick has
     * passed.
     */
    private static final List<PendingTask> TASKS = new ArrayList<>();

    /** Run {@code task} on the server thread after {@code delayTicks} ticks (at least one). */
    public static void schedule(MinecraftServer server, int delayTicks, Runnable task) {
        synchronized (TASKS) {
            // Math.max raises a zero or negative delay to one, so a task scheduled at tick 500
            // with delayTicks 0 gets due tick 501 and is not run by the scan of tick 500.
            TASKS.add(new PendingTask(server.m_129921_() + Math.max(1, delayTicks), task));
        }
    }

    // -------- per-player per-skill cooldowns --------
    // playerUuid -> (skillId -> server tick at which the cooldown ends)
    private static final Map<UUID, Map<String, Long>> COOLDOWNS = new HashMap<>();

    public static void setCooldown(UUID player, String skillId, int ticks) {
        synchronized (COOLDOWNS) {
            // The end tick is absolute, current tick plus ticks, so a 100-tick cooldown set at
            // tick 4000 stores 4100. Setting the same skill again overwrites the earlier end tick.
            COOLDOWNS.computeIfAbsent(player, p -> new HashMap<>()).put(skillId, getServerTickBase(player) + ticks);
        }
    }

    private static long getServerTickBase(UUID player) {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        // With no running server the base is 0, so the stored end tick is just the duration.
        return server != null ? server.m_129921_() : 0L;
    }

    /** Remaining cooldown in ticks, 0 if usable. */
    public static int cooldownRemaining(ServerPlayer player, String skillId) {
        synchronized (COOLDOWNS) {
            // A missing player map or skill entry means the cooldown was never set or was already
            // purged, and both give 0.
            Map<String, Long> map = COOLDOWNS.get(player.m_20148_());
            if (map == null) return 0;
            Long until = map.get(skillId);
            if (until == null) return 0;
            long now = player.f_8924_.m_129921_();
            long remain = until - now;
            // Example: end tick 4100 at now 4040 gives 60, and at or after 4100 the result is 0.
            // The positive difference is narrowed to int.
            return remain > 0 ? (int) remain : 0;
        }
    }

    public static void clearCooldowns(UUID player) {
        synchronized (COOLDOWNS) {
            COOLDOWNS.remove(player);
        }
        // Casts and the notified mark are removed under the CASTS monitor, the same lock every
        // other access to them uses.
        synchronized (CASTS) {
            CASTS.remove(player);
            PENALTY_NOTIFIED.remove(player);
        }
    }

    // -------- skill-cast penalty tracking --------
    // Ticks of recent casts per player, counted inside a sliding window.
    private static final Map<UUID, Deque<Long>> CASTS = new HashMap<>();
    /**
     * Players already sent the penalty notice; guarded by the CASTS monitor rather than its own.
     */
    private static final Set<UUID> PENALTY_NOTIFIED = new HashSet<>();

    public static int penaltyCastCount(MinecraftServer server, UUID player, int windowTicks) {
        synchronized (CASTS) {
            Deque<Long> q = CASTS.get(player);
            if (q == null) return 0;
            // Casts at or before now minus windowTicks fall outside the window. With a window of
            // 1200 at tick 5000, a cast at 3800 is dropped and one at 3801 is kept. recordCast
            // only appends the current tick, so the queue is oldest first and trimming from the
            // front is enough.
            long cutoff = server.m_129921_() - windowTicks;
            while (!q.isEmpty() && q.peekFirst() <= cutoff) q.pollFirst();
            // An emptied queue is removed from the map, and the size returned is then 0.
            if (q.isEmpty()) CASTS.remove(player);
            return q.size();
        }
    }

    public static void recordCast(MinecraftServer server, UUID player) {
        synchronized (CASTS) {
            // Appending the current tick keeps the deque in ascending order, which the front-only
            // trimming here and in the periodic purge depends on.
            CASTS.computeIfAbsent(player, k -> new ArrayDeque<>()).addLast((long) server.m_129921_());
        }
    }

    /** Returns true only on the first call until the mark is cleared, so the
     *  penalty notice is only sent once. */
    public static boolean markPenaltyNotified(UUID player) {
        synchronized (CASTS) {
            // Set.add returns false when the player is already present, which gives the once-only
            // result.
            return PENALTY_NOTIFIED.add(player);
        }
    }

    /** Allow future penalty notices once the window has cleared. */
    public static void clearPenaltyNotifyIfExpired(MinecraftServer server, UUID player, int windowTicks) {
        synchronized (CASTS) {
            Deque<Long> q = CASTS.get(player);
            // The head is the oldest cast, so if even it lies outside the window then no cast
            // remains inside it, and the mark is lifted. Unlike penaltyCastCount, this does not
            // trim the queue.
            if (q == null || q.isEmpty() || q.peekFirst() <= server.m_129921_() - windowTicks) {
                PENALTY_NOTIFIED.remove(player);
            }
        }
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Only the END phase is handled, so this work runs once per server tick.
        if (event.phase != TickEvent.Phase.END) return;
        MinecraftServer server = event.getServer();
        long tick = server.m_129921_();

        // run due tasks (allocation-free unless there is work to do)
        if (!TASKS.isEmpty()) {
            // Due tasks are collected under the lock and run after it is released. A task can
            // therefore call schedule without changing the list being iterated, and anything it
            // adds is due no earlier than the next tick.
            List<PendingTask> toRun = null;
            synchronized (TASKS) {
                Iterator<PendingTask> it = TASKS.iterator();
                while (it.hasNext()) {
                    PendingTask t = it.next();
                    if (t.dueTick() <= tick) {
                        it.remove();
                        if (toRun == null) toRun = new ArrayList<>();
                        toRun.add(t);
                    }
                }
            }
            if (toRun != null) {
                for (PendingTask t : toRun) {
                    try {
                        // Tasks run in list order. An exception from one is swallowed so that the
                        // remaining due tasks and the subsystem ticks below still run.
                        t.task().run();
                    } catch (Exception e) {
                        // a failing task must not crash the server tick
                    }
                }
            }
        }

        // tick subsystems
        VoteManager.tick(server, tick);
        GlowMark.tick(server, tick);

        // periodic cleanup (every 10s): drop expired cooldown/penalty entries
        if (tick % 200 == 0) {
            // Cooldowns whose end tick has passed are removed, then players left with an empty map
            // are removed. cooldownRemaining returns 0 for them either way.
            synchronized (COOLDOWNS) {
                for (Map<String, Long> map : COOLDOWNS.values()) {
                    map.values().removeIf(until -> until <= tick);
                }
                COOLDOWNS.entrySet().removeIf(e -> e.getValue().isEmpty());
            }
            synchronized (CASTS) {
                // The cutoff uses penaltyPurgeTicks rather than a caller's window. Casts are
                // therefore kept for any penaltyCastCount window no longer than that span.
                long cutoff = tick - penaltyPurgeTicks();
                for (Deque<Long> q : CASTS.values()) {
                    while (!q.isEmpty() && q.peekFirst() <= cutoff) q.pollFirst();
                }
                CASTS.entrySet().removeIf(e -> e.getValue().isEmpty());
                // Notice marks are dropped for players who have no remaining casts, so their next
                // penalty can be announced again.
                PENALTY_NOTIFIED.removeIf(u -> !CASTS.containsKey(u));
            }
        }
    }

    private static long penaltyPurgeTicks() {
        int windowSeconds = 60;
        CommanderConfig cfg = CommanderConfig.INSTANCE;
        if (cfg != null && cfg.penalty != null) {
            windowSeconds = Math.max(1, cfg.penalty.windowSeconds);
        }
        // Uses the configured window in seconds, with 60 when the config or its penalty section is
        // absent. It converts at 20 ticks per second and adds a 200-tick margin of one purge
        // interval, with a floor of 1200. Example: 90 seconds gives 1800 + 200 = 2000 ticks, while
        // 30 seconds gives 800, which is raised to 1200.
        return Math.max(1200L, windowSeconds * 20L + 200L);
    }
}
