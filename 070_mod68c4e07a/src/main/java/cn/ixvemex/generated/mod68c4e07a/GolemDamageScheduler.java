/*
 * Defers a golem's melee damage from the moment it swings to its hit-frame tick on the server.
 * tryStage intercepts the attack, stores the target, the tick and an allowed distance in a
 * per-golem queue keyed by UUID, and returns true so the caller can drop the immediate damage.
 * onServerTick takes the due entries from each queue and replays them through resolveAndExecute.
 * During a replay the static executing UUID marks the golem, so tryStage lets that nested attack
 * through instead of staging it again. Replays that deal no damage are re-queued for the next tick
 * while retries remain, and entries far past their hit tick are dropped.
 */
package cn.ixvemex.generated.mod68c4e07a;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;

/**
 * 把傀儡的攻击伤害延后到命中帧结算。
 *
 * <p>拦下原版的即时伤害并暂存，到"命中帧 tick"时重新校验（存活、距离等），
 * 通过后再走原版 doHurtTarget 结算这一刀；结算期间 {@code executing} 标记该傀儡，
 * 让这次调用不再被二次拦截。</p>
 *
 * <p>伤害没有落地（未命中且血量没掉）时，在重试预算内改到下一 tick 重打。</p>
 *
 * <p>多刀排队：每刀各自排 tick；暂存队列设上限，超限时最老的一刀提前结算。</p>
 */
public final class GolemDamageScheduler {

    private GolemDamageScheduler() {
    }

    /** Golem 实体 UUID → 待结算攻击队列（按入队顺序）。 */
    private static final Map<UUID, Deque<AttackContext>> PENDING = new ConcurrentHashMap<>();

    /** 单个 Golem 队列上限。 */
    private static final int MAX_IN_FLIGHT = 6;

    /**
     * 当前正在结算的实体（伤害执行期间非空）。
     * 据此识别"已在结算队列里的这一刀"，放行它、其余出手继续拦截。
     */
    private static volatile UUID executing;

    /** 命中帧过后超过这么多 tick 仍未处理的暂存攻击直接丢弃。 */
    private static final long STALE_LIMIT_TICKS = 100;

    /**
     * 尝试把这次 Golem 攻击延后到自己的命中帧结算。
     *
     * @return true=已暂存（调用方应截断原版伤害），false=走原版即时伤害。
     */
    public static boolean tryStage(Mob mob, Entity targetEntity) {
        if (mob.m_9236_().f_46443_) {
            return false; // 客户端不处理伤害
        }
        if (!delayEnabled()) {
            return false;
        }
        if (!(targetEntity instanceof LivingEntity target) || target == mob) {
            return false;
        }
        if (!GolemCompatHooks.isTargetGolem(mob)) {
            return false;
        }
        if (isExecutingFor(mob)) {
            return false; // 已在结算队列里的这一刀，原样放行交给原版伤害
        }

        long now = mob.m_9236_().m_46467_();
        long hitTick = GolemCompatHooks.hitTickForSwing(mob, now);
        if (hitTick < 0) {
            return false; // 没有命中帧可等，走原版即时伤害
        }

        // 按暂存时刻的距离和容差倍率算出结算时允许的最大距离，超出则这一刀作废
        double distSqr = mob.m_20280_(target);
        double tol = AnimConfig.HIT_FRAME_RANGE_TOLERANCE.get();
        // A non-finite tolerance, or one below 1, is clamped to 1, so the allowed range never
        // shrinks below the distance at staging time.
        if (!Double.isFinite(tol) || tol < 1.0) {
            tol = 1.0;
        }
        // Example: at distance 3 (distSqr 9) with tol 1.2 the limit is max(10.8, 10) = 10.8. At
        // distance 1 (distSqr 1) the +1 term wins and gives 2, so close targets still get some
        // slack.
        double maxDistSqr = Math.max(distSqr * tol, distSqr + 1.0);

        AttackContext ctx = new AttackContext(mob, target, now, hitTick, maxDistSqr,
                mob.m_21205_().m_41777_());
        // The budget is the configured retry count clamped at zero, so a negative setting means no
        // retries.
        ctx.retriesLeft = Math.max(0, AnimConfig.HIT_FRAME_DAMAGE_RETRY_TICKS.get());

        // 队列裁剪放锁内、回放（跑完整伤害管线）放锁外：
        // 超限时被挤出的最老几刀立即结算。
        List<AttackContext> overflow = null;
        Deque<AttackContext> queue = PENDING.computeIfAbsent(mob.m_20148_(), k -> new ArrayDeque<>());
        int inFlight;
        synchronized (queue) {
            // Example: with six entries already queued, the oldest is removed and the new one
            // makes six again. A loop is used instead of a single poll, so a queue that grew past
            // the cap through enqueue, which never checks the cap, is also trimmed.
            while (queue.size() >= MAX_IN_FLIGHT) {
                AttackContext oldest = queue.pollFirst();
                if (oldest == null) {
                    break;
                }
                if (overflow == null) {
                    overflow = new java.util.ArrayList<>(1);
                }
                overflow.add(oldest);
            }
            queue.addLast(ctx);
            inFlight = queue.size();
        }
        if (overflow != null) {
            for (AttackContext oldest : overflow) {
                GolemCompatHooks.debug("在手刀数达上限 %d，最老一刀提前结算：golem=%s target=%s",
                        MAX_IN_FLIGHT, oldest.golem.m_7755_().getString(),
                        oldest.target.m_7755_().getString());
                // Evicted attacks are judged at the current tick, so one whose hit frame is still
                // ahead resolves before its hitTick. Its gap is negative, so it always passes the
                // stale check.
                resolveAndExecute(oldest, now);
            }
        }
        GolemCompatHooks.debug("拦截即时伤害并暂存: golem=%s(id=%d) target=%s(id=%d) 中心距离=%.1f 判定 tick=%d（出手 tick %d，+%d，重试预算 %d，在手刀数 %d）",
                mob.m_7755_().getString(), mob.m_19879_(), target.m_7755_().getString(), target.m_19879_(),
                Math.sqrt(distSqr), hitTick, now, hitTick - now, ctx.retriesLeft, inFlight);
        return true;
    }

    /** 每服务端 tick：结算所有到期的暂存攻击。 */
    public static void onServerTick() {
        if (PENDING.isEmpty()) {
            return;
        }
        for (Map.Entry<UUID, Deque<AttackContext>> entry : PENDING.entrySet()) {
            Deque<AttackContext> queue = entry.getValue();
            // 到期刀在锁内收集、在锁外回放：回放会跑完整伤害管线，
            // 其间可能重新入队（重试），放锁外避免持锁执行外部逻辑。
            List<AttackContext> due = null;
            synchronized (queue) {
                // Only the due run at the head is taken. Because entries are appended in staging
                // order, the loop stops at the first head that is not yet due, even if a later
                // entry has an earlier hitTick.
                for (AttackContext head; (head = queue.peekFirst()) != null; ) {
                    long now = head.golem.m_9236_().m_46467_();
                    if (now < head.hitTick) {
                        break;
                    }
                    queue.pollFirst();
                    if (due == null) {
                        due = new java.util.ArrayList<>(2);
                    }
                    due.add(head);
                }
            }
            if (due != null) {
                for (AttackContext ctx : due) {
                    // A replay that retries calls enqueue, which appends to this same queue. The
                    // retry has hitTick now+1, so it waits for the next pass.
                    resolveAndExecute(ctx, ctx.golem.m_9236_().m_46467_());
                }
            }
            synchronized (queue) {
                if (queue.isEmpty()) {
                    PENDING.remove(entry.getKey(), queue); // 仅当映射仍指向这个空队列时才移除
                }
            }
        }
    }

    /** 终裁单刀：校验通过后标记 {@link #executing}，走原版 doHurtTarget 结算。 */
    private static void resolveAndExecute(AttackContext ctx, long now) {
        // Example: hitTick 200 replayed at tick 301 gives 101 > 100 and is dropped, while at tick
        // 300 it still runs.
        if (now - ctx.hitTick > STALE_LIMIT_TICKS) {
            // 命中帧早已过去太久，这时再回放等于延迟追打
            GolemCompatHooks.debug("丢弃过期暂存攻击（+%d tick 未处理）: golem=%s target=%s",
                    now - ctx.hitTick, ctx.golem.m_7755_().getString(), ctx.target.m_7755_().getString());
            return;
        }
        // A non-null string from validate is the reason the swing is void, and such an attack is
        // dropped with no retry.
        String fail = ctx.validate();
        if (fail != null) {
            GolemCompatHooks.debug("判定帧作废（挥空）: %s | golem=%s(id=%d) target=%s(id=%d) 中心距离=%.1f",
                    fail, ctx.golem.m_7755_().getString(), ctx.golem.m_19879_(),
                    ctx.target.m_7755_().getString(), ctx.target.m_19879_(), Math.sqrt(ctx.golem.m_20280_(ctx.target)));
            return;
        }

        // 标记正在结算，让这次 doHurtTarget 不再被拦截；前后记录血量用于判断伤害是否落地
        executing = ctx.golem.m_20148_();
        float hpBefore;
        float attackStat;
        boolean hit;
        float hpAfter;
        try {
            hpBefore = ctx.target.m_21223_();
            attackStat = (float) ctx.golem.m_21133_(Attributes.f_22281_);
            hit = ctx.golem.m_7327_(ctx.target);
            hpAfter = ctx.target.m_21223_();
        } catch (Throwable t) {
            // Any throwable from the attack is swallowed and the entry is dropped. The finally
            // block clears the marker on every path, so later swings by this golem are intercepted
            // again.
            executing = null;
            GolemCompatHooks.debug("判定帧回放异常: %s", t);
            return;
        } finally {
            executing = null;
        }
        GolemCompatHooks.debug("判定帧回放伤害: golem=%s(id=%d) target=%s(id=%d) hit=%s 目标血量 %.1f→%.1f 攻击属性 %.1f 中心距离 %.1f（出手 tick %d → 判定 tick %d，已重试 %d 次）",
                ctx.golem.m_7755_().getString(), ctx.golem.m_19879_(), ctx.target.m_7755_().getString(),
                ctx.target.m_19879_(), hit, hpBefore, hpAfter, attackStat,
                Math.sqrt(ctx.golem.m_20280_(ctx.target)), ctx.startTick, ctx.hitTick,
                Math.max(0, AnimConfig.HIT_FRAME_DAMAGE_RETRY_TICKS.get()) - ctx.retriesLeft);
        // 伤害没有落地（hit=false 且血量没掉）：在重试预算内改到下一 tick 重打，预算耗尽则放弃
        if (!hit && hpAfter >= hpBefore) {
            // A retry needs remaining budget and both target-state checks to pass. For example, a
            // budget of 3 allows at most three further attempts, one tick apart.
            if (ctx.retriesLeft > 0 && ctx.target.m_6084_() && !ctx.target.m_213877_()) {
                ctx.retriesLeft--;
                // The stale limit is measured from this new hitTick, so retries themselves never
                // age out.
                ctx.hitTick = now + 1;
                enqueue(ctx);
                GolemCompatHooks.debug("判定帧伤害被挡下（目标可能处于原版伤害冷却或被其它模组拦下），下一 tick 重试，剩余 %d 次",
                        ctx.retriesLeft);
            } else {
                GolemCompatHooks.debug("判定帧伤害始终未落地（重试预算已用完或目标状态不允许），放弃这一刀: golem=%s target=%s 目标血量 %.1f",
                        ctx.golem.m_7755_().getString(), ctx.target.m_7755_().getString(), hpAfter);
            }
        }
    }

    /** 把一刀重新放回该傀儡的队列末尾（用于重试）。 */
    private static void enqueue(AttackContext ctx) {
        Deque<AttackContext> queue = PENDING.computeIfAbsent(ctx.golem.m_20148_(), k -> new ArrayDeque<>());
        synchronized (queue) {
            queue.addLast(ctx);
        }
    }

    /** 该实体当前是否正在结算队列里的一刀（伤害执行期间）——是则原样放行，不再二次拦截。 */
    public static boolean isExecutingFor(Entity entity) {
        // The volatile field is read once, so the null check and the comparison use the same
        // value.
        UUID cur = executing;
        return cur != null && cur.equals(entity.m_20148_());
    }

    /**
     * Drops every queued attack without replaying it and resets the marker.
     */
    public static void clearAll() {
        PENDING.clear();
        executing = null;
    }

    public static int pendingCount() {
        // Sums queue sizes under each queue's lock. The total is a snapshot that can change as
        // soon as it returns.
        int total = 0;
        for (Deque<AttackContext> queue : PENDING.values()) {
            synchronized (queue) {
                total += queue.size();
            }
        }
        return total;
    }

    /** 延迟伤害开关、Modular Golems 兼容与 Better Combat 动画三项全开才生效。 */
    private static boolean delayEnabled() {
        // Boolean.TRUE.equals treats a null config value as off.
        return Boolean.TRUE.equals(AnimConfig.DELAY_DAMAGE_UNTIL_HIT_FRAME.get())
                && Boolean.TRUE.equals(AnimConfig.ENABLE_MODULARGOLEMS_COMPAT.get())
                && Boolean.TRUE.equals(AnimConfig.ENABLE_BETTERCOMBAT_ANIMATIONS.get());
    }
}
