/*
 * Runs secondary attack tracks beside the boss's primary attack. begin clears old state, asks
 * ConcurrentPlan for tracks and splits a shared shot budget evenly among them. tick, called with
 * the target and the tick count, places each track's origin at its start, refreshes its aim before
 * each volley and builds volleys from AttackLayouts or SpatialPatterns. emit subtracts the count
 * the boss reports as spawned from both the shared budget and the track's share. A weakened boss,
 * or combos or concurrency switched off, clears every track on the next tick.
 */
package cn.ixvemex.generated.bossbossaibgmbossai;

import java.util.ArrayList;
import java.util.List;
import java.util.function.DoubleSupplier;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

public final class ConcurrentAttacks {
    private final EmpressEntity boss;
    /**
     * Tracks stay in plan order, and each one's index picks the side of the boss its origin sits
     * on.
     */
    private final List<State> tracks = new ArrayList<>();
    /**
     * The budget is shared by all tracks, so it can run out before a track's own share does.
     */
    private int budget;

    /**
     * Holds each track's mutable state: origin and aim are set on the start tick, lane grows with
     * every emit call, and remaining is the track's share of the budget.
     */
    private static final class State {
        final ConcurrentPlan.Track plan;
        Vec3 origin = Vec3.ZERO;
        Vec3 aim = Vec3.ZERO;
        int lane;
        int remaining;

        State(ConcurrentPlan.Track plan, int remaining) {
            this.plan = plan;
            this.remaining = remaining;
        }
    }

    public ConcurrentAttacks(EmpressEntity boss) {
        this.boss = boss;
    }

    public boolean active() {
        return !tracks.isEmpty();
    }

    public void clear() {
        tracks.clear();
        budget = 0;
    }

    public List<Integer> begin(
            AdaptiveTactics.Situation situation,
            List<Integer> recent,
            DoubleSupplier random) {
        clear();
        BattleConfig cfg = BattleConfig.current;
        List<ConcurrentPlan.Track> plans = ConcurrentPlan.choose(
                cfg, boss.skill(), situation, recent, boss.weakened(), random);
        budget = cfg.combat.concurrentBudget();
        // The share uses integer division: a budget of 100 over 3 plans gives 33 each, and the
        // leftover 1 is never spent. An empty plan list never enters the loop, so there is no
        // division by zero.
        for (ConcurrentPlan.Track plan : plans) tracks.add(new State(plan, budget / plans.size()));
        // Returns the chosen skill ids, which is empty when no track was planned.
        return plans.stream().map(ConcurrentPlan.Track::skill).toList();
    }

    /**
     * tick is compared with each track's start, windup and duration, so it must count on the same
     * clock the plan was built on.
     */
    public void tick(LivingEntity target, int tick) {
        if (boss.weakened() || !BattleConfig.current.ai.combos()
                || !BattleConfig.current.combat.concurrent()) {
            clear();
            return;
        }
        for (State state : tracks) {
            ConcurrentPlan.Track plan = state.plan;
            int id = plan.skill();
            BattleConfig cfg = BattleConfig.current;
            // The origin is placed on the start tick even though the bounds check below comes
            // later.
            if (tick == plan.start()) {
                Vec3 forward = target.position().subtract(boss.position())
                        .multiply(1, 0, 1).normalize();
                Vec3 right = new Vec3(-forward.z, 0, forward.x);
                // Even indices go 3 blocks to the left of the line toward the target and odd
                // indices 3 to the right, with the height picked by skill id.
                int side = tracks.indexOf(state) % 2 == 0 ? -1 : 1;
                state.origin = boss.position()
                        .add(right.scale(side * 3))
                        .add(0, id == 17 || id == 21 ? 3 : id == 18 ? -2 : 1, 0);
                // This is the first aim, 0.9 above the target's feet, and it is used until the
                // first lock refreshes it.
                state.aim = target.position().add(0, 0.9, 0);
                boss.playSound(SoundEvents.AMETHYST_BLOCK_CHIME,
                        (float) (0.7 * TuningConfig.current.attackVolume),
                        1 + side * 0.2f);
            }
            int age = plan.age(tick);
            // This skips tracks that are before their start, past their duration, or out of
            // budget.
            if (tick < plan.start() || age >= plan.duration() || budget <= 0
                    || state.remaining <= 0) continue;
            // A negative age means windup, which shows particles every third tick.
            if (age < 0 && tick % 3 == 0 && boss.level() instanceof ServerLevel world) {
                world.sendParticles(ParticleTypes.END_ROD,
                        state.origin.x, state.origin.y, state.origin.z,
                        3, 0.4, 0.3, 0.4, 0.015);
            }
            // The lead is capped the same way Track.locking shifts its ticks, so the prediction is
            // made exactly lead ticks before the volley it aims.
            int lead = Math.min(plan.windup(),
                    Math.min(plan.interval() - 1, cfg.aimLock(id, boss.phase())));
            if (plan.locking(tick, cfg.aimLock(id, boss.phase()))) {
                state.aim = boss.predictWithDelay(target, state.origin, speed(id),
                        cfg.ai.prediction(), lead);
            }
            if (!plan.firing(tick)) continue;
            BattleConfig.Attack a = cfg.attack(id);
            // Wave counts volleys: age 20 with interval 8 gives wave 2.
            int wave = age / plan.interval();
            int count = boss.configuredCount(id);
            int layers = Math.min(boss.phase(), a.maxLayers());
            Vec3 offset = state.aim.subtract(state.origin);
            // Notes are laid out in a local frame and rotated about the vertical by this angle to
            // face the aim.
            float rotation = (float) Math.atan2(offset.x, offset.z);
            // Skill 12 uses AttackLayouts with flat velocities, while every other skill uses
            // SpatialPatterns and keeps vertical speed.
            if (id == 12) {
                for (AttackLayouts.Note n : AttackLayouts.notes(
                        id, wave, count, layers, a, 0)) {
                    Vec3 from = state.origin.add(new Vec3(n.x(), n.y(), n.z()).yRot(rotation));
                    Vec3 velocity = new Vec3(n.vx(), 0, n.vz()).yRot(rotation).scale(speed(id));
                    emit(state, from, velocity, n.kind(), n.hue(), n.curve(), Vec3.ZERO);
                }
            } else {
                // This axis is perpendicular to the aim and tilted upward. Only skill 23 curves,
                // turning the other way for notes below the origin.
                Vec3 axis = new Vec3(-offset.normalize().z, 0.8, offset.normalize().x).normalize();
                for (SpatialPatterns.Note n : SpatialPatterns.notes(
                        id, wave, count, layers, a,
                        offset.horizontalDistance(), offset.y)) {
                    Vec3 from = state.origin.add(new Vec3(n.x(), n.y(), n.z()).yRot(rotation));
                    Vec3 velocity = new Vec3(n.vx(), n.vy(), n.vz())
                            .yRot(rotation).scale(speed(id));
                    emit(state, from, velocity, n.kind(), n.hue(),
                            id == 23 ? Math.toRadians(a.curvature()) * (n.y() < 0 ? -1 : 1) : 0,
                            id == 23 ? axis : Vec3.ZERO);
                }
            }
        }
    }

    /**
     * The speed is read fresh each call, so a phase or day-form change alters it mid-track.
     */
    private double speed(int id) {
        BattleConfig cfg = BattleConfig.current;
        return cfg.shotSpeed(id, boss.phase(), boss.dayForm());
    }

    private void emit(
            State state, Vec3 from, Vec3 velocity, int kind, int hue,
            double curve, Vec3 axis) {
        // The request is at most copies, the budget and the track's share, whichever is smallest.
        // The count returned is what gets deducted, and lane++ gives each call its own lane.
        if (budget <= 0 || state.remaining <= 0) return;
        int emitted = boss.shootConcurrent(from, velocity, kind, hue,
                state.plan.skill(), state.lane++,
                Math.min(state.plan.copies(), Math.min(budget, state.remaining)),
                state.plan.copies(), curve, axis);
        budget -= emitted;
        state.remaining -= emitted;
    }
}
