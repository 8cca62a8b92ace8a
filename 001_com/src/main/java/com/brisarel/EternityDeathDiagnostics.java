/*
 * Keeps rolling per-player logs of hurt and damage events and writes them out when a server player
 * dies. onHurt and onDamage append Entry records to HURT and DAMAGE, and each log is capped at 80
 * entries with the oldest dropped. onHurt also feeds watchBurst, which counts hits per game tick
 * and warns at 20 or more, at most once per 100 ticks per player. onDeath logs health, armor,
 * immortality and anchor status and the last eight entries of each log, then clear drops that
 * player from every map. All state sits in concurrent maps keyed by player UUID, and each deque is
 * locked while it is written or read.
 */
package com.brisarel;

import com.mojang.logging.LogUtils;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.slf4j.Logger;

/**
 * 玩家死亡诊断：记录玩家最近收到的 LivingHurtEvent / LivingDamageEvent，
 * 在玩家死亡时输出到日志；同一 tick 内受击次数过多时输出警告。
 *
 * onHurt 以 HIGHEST 优先级监听，尽早看到原始伤害；
 * onDeath 以 LOWEST 优先级监听，以便区分死亡是否已被其他监听器取消。
 */
@Mod.EventBusSubscriber(modid = "eternity", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class EternityDeathDiagnostics
{
    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * One logged event: the game tick, the type-and-attacker text from describe, and the event
     * amount.
     */
    private record Entry(long tick, String source, float amount) {}

    /**
     * Each player's hurt and damage logs keep at most the newest 80 entries.
     */
    private static final int HISTORY = 80;
    private static final Map<UUID, Deque<Entry>> HURT = new ConcurrentHashMap<>();
    private static final Map<UUID, Deque<Entry>> DAMAGE = new ConcurrentHashMap<>();

    private EternityDeathDiagnostics() {}

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onHurt(LivingHurtEvent event)
    {
        EventListenerGuard.run("EternityDeathDiagnostics.onHurt", () -> onHurtInner(event));
    }

    private static void onHurtInner(LivingHurtEvent event)
    {
        // Non-player entities are ignored, so these maps only ever hold player UUIDs.
        if (!(event.getEntity() instanceof Player player)) return;
        record(HURT, player, event.getSource(), event.getAmount());
        watchBurst(player);
    }

    // 每个玩家在当前 tick 内的受击次数，超过阈值时警告（带冷却）
    private static final Map<UUID, Integer> TICK_COUNT = new ConcurrentHashMap<>();
    /**
     * Tick that the count in TICK_COUNT belongs to; a missing stamp defaults to Long.MIN_VALUE so
     * a player's first hit starts a new count.
     */
    private static final Map<UUID, Long> TICK_STAMP = new ConcurrentHashMap<>();
    private static final Map<UUID, Long> LAST_WARN = new ConcurrentHashMap<>();
    private static final int BURST_THRESHOLD = 20;
    /**
     * 100 ticks, i.e. 5 seconds at 20 ticks per second.
     */
    private static final long BURST_COOLDOWN_TICKS = 20 * 5;

    private static void watchBurst(Player player)
    {
        // With death logging off no counting happens at all.
        if (!EternityConfig.get(EternityConfig.LOG_PLAYER_DEATH)) return;
        long now = player.m_9236_().m_46467_();
        UUID id = player.m_20148_();
        long stamp = TICK_STAMP.getOrDefault(id, Long.MIN_VALUE);
        int count;
        // Example: three hits in tick 500 give counts 1, 2 and 3; a hit in tick 501 resets the
        // count to 1.
        if (stamp != now)
        {
            TICK_STAMP.put(id, now);
            count = 1;
        }
        else
        {
            count = TICK_COUNT.getOrDefault(id, 0) + 1;
        }
        TICK_COUNT.put(id, count);
        if (count < BURST_THRESHOLD) return;
        Long last = LAST_WARN.get(id);
        // Example: after a warning at tick 1000, further bursts stay silent until tick 1100.
        if (last != null && now - last < BURST_COOLDOWN_TICKS) return;
        LAST_WARN.put(id, now);
        LOGGER.warn("[eternity-death] burst: {} hits in tick {} (health {}/{}, immortality worn = {}, per-tick cap engaged {}x, this tick {} dmg)",
                count, now, player.m_21223_(), player.m_21233_(),
                ImmortalityHelper.hasImmortality(player),
                ImmortalityEvents.tickCapCount(),
                ImmortalityEvents.tickDamage(id));
    }

    @SubscribeEvent
    public static void onDamage(LivingDamageEvent event)
    {
        EventListenerGuard.run("EternityDeathDiagnostics.onDamage", () -> onDamageInner(event));
    }

    private static void onDamageInner(LivingDamageEvent event)
    {
        if (!(event.getEntity() instanceof Player player)) return;
        // Damage-stage amounts are logged beside the hurt-stage ones so the two logs can be
        // compared at death.
        record(DAMAGE, player, event.getSource(), event.getAmount());
    }

    private static void record(Map<UUID, Deque<Entry>> map, Player player, DamageSource source, float amount)
    {
        // computeIfAbsent on the concurrent map hands every caller the same deque for a player, so
        // locking on it covers all writers and the reader in onDeath.
        Deque<Entry> deque = map.computeIfAbsent(player.m_20148_(), id -> new ArrayDeque<>());
        synchronized (deque)
        {
            // Appending then trimming from the front keeps the newest 80 entries in order.
            deque.addLast(new Entry(player.m_9236_().m_46467_(), describe(source), amount));
            while (deque.size() > HISTORY) deque.removeFirst();
        }
    }

    @SubscribeEvent(priority = EventPriority.LOWEST, receiveCanceled = true)
    public static void onDeath(LivingDeathEvent event)
    {
        EventListenerGuard.run("EternityDeathDiagnostics.onDeath", () -> onDeathInner(event));
    }

    private static void onDeathInner(LivingDeathEvent event)
    {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;

        if (!EternityConfig.get(EternityConfig.LOG_PLAYER_DEATH))
        {
            // 日志关闭时也要清理，否则记录只增不减
            clear(player.m_20148_());
            return;
        }

        // A canceled death is logged as denied and returns without clear, so the history keeps
        // growing, within its cap, until a death goes through.
        if (event.isCanceled())
        {
            LOGGER.info("[eternity-death] {} was DENIED (cause {}, health {})",
                    player.m_36316_().getName(), describe(event.getSource()), player.m_21223_());
            return;
        }

        // getOrDefault does not store the fresh empty deque; it only lets the logging below treat
        // a player with no history as having zero entries.
        Deque<Entry> hurt = HURT.getOrDefault(player.m_20148_(), new ArrayDeque<>());
        Deque<Entry> damage = DAMAGE.getOrDefault(player.m_20148_(), new ArrayDeque<>());

        // The amount slot prints "-" when there is no source entity and "see source" otherwise,
        // not a number.
        LOGGER.info("[eternity-death] {} died. cause = {} (amount {})",
                player.m_36316_().getName(), describe(event.getSource()),
                event.getSource().m_7639_() == null ? "-" : "see source");
        LOGGER.info("[eternity-death]   health {} / {}  absorption {}  armor {}  toughness {}",
                player.m_21223_(), player.m_21233_(), player.m_6103_(),
                player.m_21230_(), player.m_21133_(Attributes.f_22285_));
        LOGGER.info("[eternity-death]   immortality worn = {} , anchor worn = {} , in grace = {}",
                ImmortalityHelper.hasImmortality(player),
                CurioCompat.isWearingAnchor(player),
                SpacetimeAnchorState.inGrace(player));

        // 没有任何 LivingHurtEvent 记录：伤害绕过了原版伤害管线，不朽/时空锚的钩子不会被调用
        synchronized (hurt)
        {
            // The "last" count uses the same limit of 8 as tail.
            LOGGER.info("[eternity-death]   LivingHurtEvent  x{} (last {}): {}",
                    hurt.size(), Math.min(8, hurt.size()), tail(hurt));
            if (hurt.isEmpty())
            {
                LOGGER.warn("[eternity-death]   *** ZERO LivingHurtEvent *** ——" +
                        " 伤害绕过了整条原版管线，不朽/时空锚根本不会被调用。方向要换。");
            }
        }
        synchronized (damage)
        {
            LOGGER.info("[eternity-death]   LivingDamageEvent x{} (last {}): {}",
                    damage.size(), Math.min(8, damage.size()), tail(damage));
        }
        LOGGER.info("[eternity-death]   immortality: per-tick cap engaged {} times, this tick accumulated {}",
                ImmortalityEvents.tickCapCount(), ImmortalityEvents.tickDamage(player.m_20148_()));

        clear(player.m_20148_());
    }

    private static String tail(Deque<Entry> deque)
    {
        StringBuilder sb = new StringBuilder();
        // Example: with 12 entries skip is 4, so entries 5 to 12 are printed comma-separated as t,
        // tick, source, " = ", amount; an empty deque gives "(none)".
        int skip = Math.max(0, deque.size() - 8);
        int i = 0;
        for (Entry entry : deque)
        {
            if (i++ < skip) continue;
            if (sb.length() > 0) sb.append(", ");
            sb.append('t').append(entry.tick()).append(' ').append(entry.source())
                    .append(" = ").append(entry.amount());
        }
        return sb.length() == 0 ? "(none)" : sb.toString();
    }

    private static void clear(UUID id)
    {
        // Removing the player from all five maps, after each uncanceled death or when logging is
        // off, is the only place their entries are freed.
        HURT.remove(id);
        DAMAGE.remove(id);
        TICK_COUNT.remove(id);
        TICK_STAMP.remove(id);
        LAST_WARN.remove(id);
    }

    private static String describe(DamageSource source)
    {
        // The result is the damage type text, then "<-", then the attacker's entity type text,
        // with "?" when the type lookup is empty and "-" when there is no source entity.
        String type = source.m_269150_().m_203543_()
                .map(key -> key.m_135782_().toString()).orElse("?");
        String attacker = source.m_7639_() == null ? "-"
                : source.m_7639_().m_6095_().m_204041_().m_205785_().m_135782_().toString();
        return type + "<-" + attacker;
    }
}
