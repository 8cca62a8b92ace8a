/*
 * Server-side bookkeeping for a window in which a player's death is held off. Hooks report lethal
 * operations through block (to cancel them) or observe (to let them through) with a phase index;
 * both do nothing unless protects holds, and otherwise count the operation and log the first one
 * per phase with a short external stack. reconcile repairs the player each call: it clears a
 * pending death animation, refills health, and puts out fire, and it emits a summary every 100
 * game ticks. When protection ends it logs totals and drops the counter. A UUID in DEAD overrides
 * protection while the player is still dying.
 */
package cn.ixvemex.generated.eschatondragon;

import com.mojang.logging.LogUtils;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

import org.slf4j.Logger;

public final class DeathArbitration {

    private static final Logger LOGGER = LogUtils.getLogger();


    /**
     * Phase values index perPhase, logged and PHASE_NAMES, so they must stay within 0..7 and in
     * the same order as the names array.
     */
    public static final int PHASE_HURT = 0;
    public static final int PHASE_SET_HEALTH = 1;
    public static final int PHASE_DIE = 2;
    public static final int PHASE_REMOVE = 3;
    public static final int PHASE_DISCARD = 4;
    public static final int PHASE_KILL = 5;
    public static final int PHASE_SET_REMOVED = 6;
    public static final int PHASE_DEATH_EVENT = 7;

    private static final String[] PHASE_NAMES =
            new String[]{"hurt", "setHealth", "die", "remove", "discard", "kill", "setRemoved", "LivingDeathEvent"};

    /**
     * At 20 ticks per second, 100 ticks is five seconds between summaries.
     */
    private static final int SUMMARY_INTERVAL_TICKS = 100;
    /**
     * The warning uses ==, so it fires once, when the per-tick hurt count reaches 24, and not
     * again for the 25th or later hits in that tick.
     */
    private static final int HURT_BURST_THRESHOLD = 24;
    /**
     * Caps stack-trace capture at two for a whole window, across every phase and anomaly.
     */
    private static final int MAX_STACKS = 2;

    private static final ConcurrentMap<UUID, Count> COUNTS = new ConcurrentHashMap<>();

    /**
     * Membership switches protection off until clearDead or forget removes the UUID.
     */
    private static final Set<UUID> DEAD = ConcurrentHashMap.newKeySet();

    private DeathArbitration() {
    }


    /**
     * The checks run in order: confirmed death, then forced death, then the passive health floor.
     * A null player skips the DEAD check and is passed on to the other two.
     */
    public static boolean protects(Player player) {
        if (player != null && DEAD.contains(player.getUUID())) {
            return false;
        }
        if (WarriorSoulCrane.isForcedDeath(player)) {
            return false;
        }
        return EschatonPassives.isHealthFloorProtected(player);
    }

    public static boolean isConfirmedDead(Player player) {
        return player != null && DEAD.contains(player.getUUID());
    }

    public static void markDead(Player player) {
        if (player != null && !player.level().isClientSide()) {
            // Set.add returns false for a UUID that is already present, so repeated calls log only
            // once per death.
            if (DEAD.add(player.getUUID())) {
                LOGGER.info("[eschaton_dragon] 已确认死亡，停止一切保护与回血：玩家={}",
                        player.getScoreboardName());
            }
        }
    }

    public static void noteRemoval(Player player, Object reason) {
        if (player == null) return;
        LOGGER.info("[eschaton_dragon] 玩家实体被移除：玩家={} 理由={}（保护已停或未覆盖；客户端可能因此无法操作）",
                player.getScoreboardName(), describe(reason));
    }

    public static void clearDead(Player player) {
        if (player != null) {
            DEAD.remove(player.getUUID());
        }
    }

    public static void forget(UUID uuid) {
        if (uuid != null) {
            COUNTS.remove(uuid);
            DEAD.remove(uuid);
        }
    }

    /**
     * Returns true when the caller should cancel the operation. Because perPhase is indexed
     * directly, a phase outside 0..7 throws.
     */
    public static boolean block(Player player, int phase, Object detail) {
        if (!protects(player)) {
            return false;
        }
        Count c = countOf(player);
        tick(c, player);
        c.blockedTotal++;
        c.blockedSinceSummary++;
        c.perPhase[phase]++;
        // Hurt calls return here, before the per-phase log flag, so they only feed the burst
        // counter and never produce a per-phase line.
        if (phase == PHASE_HURT) {
            int rate = ++c.hurtThisTick;
            if (rate == HURT_BURST_THRESHOLD) {
                LOGGER.warn("[eschaton_dragon] 疑似高频流氓代码：{} 在单刻内被拦下 hurt 达 {} 次",
                        player.getScoreboardName(), rate);
            }
            return true;
        }
        // bit 1 marks a phase whose block was already logged
        if ((c.logged[phase] & 1) == 0) {
            c.logged[phase] |= 1;
            LOGGER.info("[eschaton_dragon] 无敌窗口内拦下致死操作：玩家={} 入口={} 详情={}{}",
                    player.getScoreboardName(), PHASE_NAMES[phase], describe(detail), takeStack(c));
        }
        return true;
    }

    /**
     * Does the same counting as block, but for operations that are let through. It returns nothing
     * and uses its own log bit.
     */
    public static void observe(Player player, int phase, Object detail) {
        if (!protects(player)) {
            return;
        }
        Count c = countOf(player);
        tick(c, player);
        c.observedTotal++;
        c.observedSinceSummary++;
        c.perPhase[phase]++;
        // bit 2 marks a phase whose observation was already logged
        if ((c.logged[phase] & 2) == 0) {
            c.logged[phase] |= 2;
            LOGGER.info("[eschaton_dragon] 无敌窗口内观察到（未拦截）：玩家={} 入口={} 详情={}{}",
                    player.getScoreboardName(), PHASE_NAMES[phase], describe(detail), takeStack(c));
        }
    }

    /**
     * The player must be non-null, because it is dereferenced immediately.
     */
    public static void reconcile(Player player) {
        if (player.level().isClientSide()) return;

        // A dead mark stands while the player is still dying. Once health and deathTime show the
        // player alive again, the mark is cleared and protection is judged afresh.
        if (DEAD.contains(player.getUUID())) {
            if (player.isDeadOrDying() || player.deathTime != 0) {
                reportAndForget(player);
                return;
            }
            DeathArbitration.clearDead(player);
        }
        // When protection is off, the Count is removed, so the next window starts with zeroed
        // counters, log flags and stack budget.
        if (!protects(player)) {
            reportAndForget(player);
            return;
        }

        Count c = countOf(player);
        long now = tick(c, player);

        int deathTime = player.deathTime;
        // Zeroing deathTime stops the death sequence from advancing toward removal.
        if (deathTime != 0) {
            player.deathTime = 0;
            anomaly(c, player, "deathTime=" + deathTime + "（死亡收尾流程被推进过，20 刻后会被自动移除）");
        }
        if (player.isRemoved()) {
            anomaly(c, player, "已被移出世界（removalReason=" + player.getRemovalReason() + "）");
        }

        float health = player.getHealth();
        // Health at or below zero is treated as a real death rather than refilled. A later
        // reconcile then sees DEAD and, while the player is dying, reports and forgets.
        if (health <= 0.0F) {
            anomaly(c, player, "血量被写成 " + health + "（<=0：判定已死，停止回血以避免假死）");
            markDead(player);
            return;
        }
        // Example: health 6 of max 20 is set to 20, and the anomaly records "6.0 / 20.0".
        if (health < player.getMaxHealth()) {
            player.setHealth(player.getMaxHealth());
            anomaly(c, player, "血量被压到 " + health + " / " + player.getMaxHealth());
        }
        player.clearFire();

        // Example: if lastSummary is 1000, a summary fires at game time 1100 or later, and
        // lastSummary becomes that time.
        if (now - c.lastSummary >= SUMMARY_INTERVAL_TICKS) {
            summarize(c, player, now);
        }
    }

    private static void reportAndForget(Player player) {
        Count c = COUNTS.remove(player.getUUID());
        // A window with no blocks, observations or anomalies ends silently.
        if (c != null && (c.blockedTotal != 0 || c.observedTotal != 0 || c.anomalyTotal != 0)) {
            LOGGER.info("[eschaton_dragon] 无敌窗口结束：玩家={} 共拦下 {} 次{}；观察 {} 次；状态异常 {} 次",
                    player.getScoreboardName(), c.blockedTotal, breakdown(c), c.observedTotal, c.anomalyTotal);
        }
    }

    /**
     * Only the since-summary counters and lastAnomaly are reset; the totals are kept for the final
     * report in reportAndForget.
     */
    private static void summarize(Count c, Player player, long now) {
        // window duration is reported in seconds (20 ticks each)
        LOGGER.info("[eschaton_dragon] 无敌窗口审计（已持续 {} 秒）：玩家={} 拦下 {} 次；观察 {} 次；状态异常 {} 次{}",
                (now - c.windowStart) / 20L, player.getScoreboardName(), c.blockedSinceSummary,
                c.observedSinceSummary, c.anomalySinceSummary,
                c.lastAnomaly == null ? "" : "（最近：" + c.lastAnomaly + "）");
        c.blockedSinceSummary = 0;
        c.observedSinceSummary = 0;
        c.anomalySinceSummary = 0;
        c.lastAnomaly = null;
        c.lastSummary = now;
    }

    private static void anomaly(Count c, Player player, String text) {
        c.anomalyTotal++;
        c.anomalySinceSummary++;
        c.lastAnomaly = text;
        // Only the first anomaly in each summary interval is logged. Later ones just overwrite
        // lastAnomaly, which the next summary shows.
        if (c.anomalySinceSummary == 1) {
            LOGGER.warn("[eschaton_dragon] 无敌窗口内发现状态异常：玩家={} {}{}",
                    player.getScoreboardName(), text, takeStack(c));
        }
    }

    /**
     * Returns the current game time. The initial tick of Long.MIN_VALUE makes the first call reset
     * hurtThisTick.
     */
    private static long tick(Count c, Player player) {
        long now = player.level().getGameTime();
        if (c.tick != now) {
            c.tick = now;
            c.hurtThisTick = 0;
        }
        return now;
    }

    /**
     * The first use sets both windowStart and lastSummary to the current game time, so the first
     * summary comes 100 ticks later.
     */
    private static Count countOf(Player player) {
        Count c = COUNTS.get(player.getUUID());
        if (c == null) {
            c = new Count();
            c.windowStart = player.level().getGameTime();
            c.lastSummary = c.windowStart;
            COUNTS.put(player.getUUID(), c);
        }
        return c;
    }

    /**
     * Returns an empty string once the budget is spent. Otherwise it skips every frame from this
     * mod's package and appends up to six outside frames: the seventh outside frame breaks the
     * loop.
     */
    private static String takeStack(Count c) {
        if (c.stacksTaken >= MAX_STACKS) {
            return "";
        }
        c.stacksTaken++;
        StackTraceElement[] frames = new Throwable().getStackTrace();
        StringBuilder sb = new StringBuilder();
        int shown = 0;
        for (StackTraceElement frame : frames) {
            if (frame.getClassName().startsWith("cn.ixvemex.generated.eschatondragon")) {
                continue;
            }
            if (shown++ >= 6) {
                break;
            }
            sb.append("\n        at ").append(frame);
        }
        // This fallback text appears when every frame belongs to the mod's package.
        return sb.length() == 0 ? "\n        (未找到外部调用者)" : sb.toString();
    }

    /**
     * Example: hurt 3 and die 1 with all other phases zero gives "（hurt×3, die×1）". It returns an
     * empty string when every phase is zero.
     */
    private static String breakdown(Count c) {
        StringBuilder sb = null;
        for (int i = 0; i < c.perPhase.length; i++) {
            if (c.perPhase[i] == 0) {
                continue;
            }
            sb = sb == null ? new StringBuilder("（") : sb.append(", ");
            sb.append(PHASE_NAMES[i]).append('×').append(c.perPhase[i]);
        }
        return sb == null ? "" : sb.append('）').toString();
    }

    private static String describe(Object detail) {
        if (detail == null) {
            return "-";
        }
        if (detail instanceof DamageSource source) {
            // Uses the damage type's registry key, or the fallback text when the holder has no
            // key.
            ResourceKey<DamageType> type = source.typeHolder().unwrapKey().orElse(null);
            return type == null ? "未知伤害类型" : type.location().toString();
        }
        if (detail instanceof Entity.RemovalReason reason) {
            return reason.name();
        }
        return String.valueOf(detail);
    }

    /**
     * Mutable per-player counters. Their fields are plain, with no synchronization of their own.
     */
    private static final class Count {
        final int[] perPhase = new int[PHASE_NAMES.length];
        final int[] logged = new int[PHASE_NAMES.length];
        long tick = Long.MIN_VALUE;
        long windowStart;
        long lastSummary;
        int hurtThisTick;
        int blockedTotal;
        int blockedSinceSummary;
        int observedTotal;
        int observedSinceSummary;
        int anomalyTotal;
        int anomalySinceSummary;
        int stacksTaken;
        String lastAnomaly;
    }
}
