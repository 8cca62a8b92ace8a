/*
 * Runs the server-side behaviour of skills 24 to 27 for one EmpressEntity, and reports durations
 * and tide timing for skill 22. begin clears the previous hazards and sets anchor and rest, which
 * windup and execute then read, so it belongs before them. execute is driven with t counting from
 * 0. Every spawn goes through create, which enforces the hazard caps and records each spawned
 * hazard in the hazards list so clear can discard them. Skill 27 also keeps a short countdown that
 * turns a counter into a delayed three-shot volley.
 */
package cn.ixvemex.generated.bossbossaibgmbossai;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/** 技能 24–27 的服务端状态机。 */
public final class InteractiveAttacks {
    private final EmpressEntity boss;
    /**
     * Hazards spawned by create during the current cast. Removed ones are pruned at the start of
     * each execute and clear discards the rest, so the list's size is what maxHazards limits.
     */
    private final List<InteractiveHazardEntity> hazards = new ArrayList<>();
    /**
     * Centre point of the current attack. begin sets it to the target's position; fans later moves
     * it to the boss's chest, and stars and feathers move it to the target's position.
     */
    private Vec3 anchor = Vec3.ZERO;
    /**
     * Per-tick dash velocity for skill 24. It is fixed at t 0 and set to zero for the rest of the
     * dash once a block is hit.
     */
    private Vec3 dash = Vec3.ZERO;
    /**
     * Point the boss settles toward during overload. begin sets it to the phase destination, and
     * dawn replaces it with a ground point when the dash ends.
     */
    private Vec3 rest = Vec3.ZERO;
    /**
     * Ticks left before a pending counter volley fires; 0 means none is pending.
     */
    private int counterTicks;
    private Vec3 counterAim = Vec3.ZERO;

    public InteractiveAttacks(EmpressEntity boss) {
        this.boss = boss;
    }

    private InteractionConfig cfg() {
        return BattleConfig.current.interaction;
    }

    /**
     * Total active ticks per skill. Most cases never go below fallback, but skill 24 is exactly
     * dash plus overload, e.g. 12 + 80 = 92 at stage speed 1. For skill 27 the defaults give 24 +
     * ceil(5.5 / 0.09) + 60 + 4 = 24 + 62 + 60 + 4 = 150.
     */
    public int duration(int skill, int fallback) {
        return switch (skill) {
            case 22 -> Math.max(fallback, tideInterval() * 2 - 8);
            case 24 -> dawnTicks() + cfg().overloadTicks();
            case 25 -> Math.max(fallback, cfg().fanOutbound() + cfg().fanHover() + 60);
            case 26 -> Math.max(fallback, 16 + cfg().starLive() + cfg().starFade() + 28);
            case 27 -> Math.max(fallback, cfg().featherFloat() + (int) Math.ceil(5.5 / cfg().featherFall())
                    + cfg().patchTicks() + 4);
            default -> fallback;
        };
    }

    /**
     * Clamps the skill 22 shot speed to 0.12–1.5, so tideInterval never divides by zero or by a
     * tiny value.
     */
    public double tideSpeed() {
        return Math.max(0.12, Math.min(1.5, BattleConfig.current.shotSpeed(22,
                boss.phase(), boss.dayForm())));
    }

    /**
     * Long enough for a wave to cross waveRadius, plus 12 spare ticks. waveRadius 24 at speed 0.5
     * gives 60, unless the configured interval is larger.
     */
    public int tideInterval() {
        return Math.max(BattleConfig.current.interval(22, boss.phase()),
                (int) Math.ceil(boss.attackConfig().waveRadius() / tideSpeed()) + 12);
    }

    /**
     * Faster stages shorten the dash in ticks: 12 at stage speed 1.5 becomes 8. The result is
     * never below 4.
     */
    private int dawnTicks() {
        return Math.max(4, (int) Math.round(cfg().dashTicks()
                / BattleConfig.current.stage(24, boss.phase()).speed()));
    }

    /**
     * Also cancels any pending counter, so a new cast never inherits a volley.
     */
    public void clear() {
        for (InteractiveHazardEntity hazard : hazards) {
            if (!hazard.isRemoved()) {
                hazard.discard();
            }
        }
        hazards.clear();
        counterTicks = 0;
    }

    /**
     * For skill 24 the boss phases to a spot 16 away from the target. If no spot is found, rest
     * falls back to where the boss already is.
     */
    public void begin(int skill, LivingEntity target) {
        clear();
        anchor = target.position();
        if (skill == 24) {
            Vec3 edge = boss.safeDestination(target, 16.0, 0.5);
            boss.phaseTo(edge);
            rest = edge == null ? boss.position() : edge;
        }
    }

    public void windup(LivingEntity target) {
        switch (boss.skill()) {
            case 24 -> {
                boss.setDeltaMovement(boss.getDeltaMovement().scale(0.65));
                // Every other tick, four particles circle on a ring that shrinks from 2.8 to 0.4
                // as windup progresses. With a particle count of 0, the three offsets act as a
                // velocity, here pointing each particle toward the boss's centre.
                if (boss.level() instanceof ServerLevel server && boss.tickCount % 2 == 0) {
                    double progress = boss.clock() / (double) Math.max(1, boss.windupTicks());
                    for (int i = 0; i < 4; i++) {
                        double a = boss.tickCount * 0.35 + i * Math.PI / 2.0;
                        double r = 2.4 * (1.0 - progress) + 0.4;
                        Vec3 p = boss.position().add(Math.cos(a) * r, 1.3 + Math.sin(a * 2.0) * 0.6,
                                Math.sin(a) * r);
                        server.sendParticles(ParticleTypes.END_ROD, p.x, p.y, p.z,
                                0, (boss.getX() - p.x) * 0.13,
                                (boss.getY() + 1.3 - p.y) * 0.13,
                                (boss.getZ() - p.z) * 0.13, 1);
                    }
                }
            }
            // Holds above the anchor fixed at begin instead of following the target.
            case 26 -> boss.glideTo(anchor.add(0.0, 9.0, 0.0), 0.65);
            case 27 -> boss.glideTo(target.position().add(5.0, 1.0, 0.0), 0.45);
            default -> boss.glideTo(target.position().add(0.0, 4.0, 9.0), 0.45);
        }
    }

    public void execute(LivingEntity target, int t) {
        // Pruning first means the caps in create count only live hazards.
        hazards.removeIf(Entity::isRemoved);
        switch (boss.skill()) {
            case 24 -> dawn(target, t);
            case 25 -> {
                // Fan volleys repeat every fanInterval scaled by the stage's interval factor, at
                // least 12 ticks apart, starting at t 0.
                int interval = Math.max(12, (int) Math.round(
                        BattleConfig.current.pressure.fanInterval
                                * BattleConfig.current.stage(25, boss.phase()).interval()));
                if (t % interval == 0) {
                    fans(target);
                }
                boss.glideTo(target.position().add(0.0, 6.0, 8.0), 0.55);
            }
            case 26 -> {
                if (t == 0) {
                    stars(target);
                }
                boss.glideTo(anchor.add(0.0, 8.0, 0.0), 0.35);
            }
            case 27 -> feathers(target, t);
            default -> {
            }
        }
    }

    /**
     * Returns null when the total cap is reached, when the chunk at pos is not loaded, or when the
     * entity cannot be added, so callers must handle a missing hazard. Role 1 has its own extra
     * checks below.
     */
    private InteractiveHazardEntity create(int role, Vec3 pos, Vec3 motion, int shape, int life) {
        var pressure = BattleConfig.current.pressure;
        if (hazards.size() >= pressure.maxHazards
                || !boss.level().hasChunkAt(BlockPos.containing(pos))) {
            return null;
        }
        // 扇形光刃：数量封顶，且生成点附近有可命中目标时不生成。
        if (role == 1 && (hazards.stream().filter(hazard ->
                hazard.kind() == 1).count() >= pressure.maxFans
                || !boss.level().getEntitiesOfClass(LivingEntity.class,
                        new AABB(pos, pos).inflate(cfg().fanRadius() * pressure.fanSize + 1.0),
                        boss::canHit).isEmpty())) {
            return null;
        }
        InteractiveHazardEntity hazard = new InteractiveHazardEntity(GeneratedMod.HAZARD.get(), boss.level());
        hazard.configure(boss, role, pos, motion, shape, life);
        if (!boss.level().addFreshEntity(hazard)) {
            return null;
        }
        hazards.add(hazard);
        return hazard;
    }

    private void dawn(LivingEntity target, int t) {
        int dashTicks = dawnTicks();
        // On the first tick the speed is the configured dash speed, capped so that dashTicks steps
        // cover the distance to the locked aim plus 5. An aim 30 away with 12 ticks allows 35 / 12
        // ≈ 2.92, so the default 2.6 stands.
        if (t == 0) {
            Vec3 desired = boss.lockedAim().subtract(boss.position().add(0.0, 1.0, 0.0));
            dash = desired.normalize().scale(Math.min(
                    cfg().dawnSpeed() * boss.attackConfig().speed()
                            * BattleConfig.current.stage(24, boss.phase()).speed(),
                    (desired.length() + 5.0) / dashTicks));
        }
        if (t < dashTicks) {
            Vec3 start = boss.position().add(0.0, 1.0, 0.0);
            Vec3 move = start.add(this.dash);
            // Each tick's step is ray-cast against block colliders. After any hit, dash stays zero
            // for the remaining dash ticks because it is only recomputed at t 0.
            BlockHitResult hit = boss.level().clip(new ClipContext(
                    start, move, ClipContext.Block.COLLIDER,
                    ClipContext.Fluid.NONE, boss));
            if (hit.getType() != HitResult.Type.MISS) {
                this.dash = Vec3.ZERO;
                move = start;
            }
            boss.setDashing(this.dash.lengthSqr() > 0.01);
            boss.directDash(this.dash);
            // While moving, a blade hazard is left along this tick's segment. Living entities
            // within 0.48 of the segment take 1.3 times attack damage; a finite intersection value
            // counts as a hit.
            if (this.dash.lengthSqr() > 0.01) {
                create(0, start, move.subtract(start),
                        t % 7, cfg().bladeTicks());
                for (LivingEntity player : boss.level().getEntitiesOfClass(
                        LivingEntity.class, new AABB(start, move).inflate(0.7))) {
                    if (boss.canHit(player) && Double.isFinite(LightShotEntity.intersection(
                            start, move, player.getBoundingBox(), 0.48))) {
                        player.hurt(EmpressDamage.source(boss, boss), boss.attackDamage() * 1.3F);
                    }
                }
            }
            return;
        }
        boss.setDashing(false);
        // Overload counts down the ticks left in the recovery window, matching the
        // dash-plus-overload total from duration.
        boss.setOverload(dashTicks + cfg().overloadTicks() - t);
        if (t == dashTicks) {
            // 过载期间缓降到目标高度附近的地面。
            rest = new Vec3(boss.getX(), boss.groundY(new Vec3(boss.getX(), target.getY(), boss.getZ())) + 0.1, boss.getZ());
        }
        // Only vertical drift toward rest: 12% of the gap per tick, clamped to -0.22..0.1. Being 3
        // above rest gives -0.36, which is limited to -0.22.
        boss.setDeltaMovement(new Vec3(0.0,
                Math.max(-0.22, Math.min(0.1, (rest.y - boss.getY()) * 0.12)), 0.0));
        if (boss.level() instanceof ServerLevel server && t % 4 == 0) {
            server.sendParticles(ParticleTypes.END_ROD, boss.getX(), boss.getY() + 1.8, boss.getZ(),
                    3, 0.5, 0.5, 0.5, 0.025);
        }
    }

    /**
     * Launches fan hazards 3 blocks out from the boss's chest, in directions from fanDirection
     * whose third argument advances with boss.clock(). The count is capped by maxFans.
     */
    private void fans(LivingEntity target) {
        var battle = BattleConfig.current; var pressure = battle.pressure;
        anchor = boss.position().add(0.0, 1.5, 0.0);
        int count = battle.constructs(25, boss.phase(),
                (int) Math.round(boss.configuredCount(25) * pressure.fanCount), pressure.maxFans);
        double speed = 0.10 * pressure.fanSpeed * boss.attackConfig().speed()
                * battle.stage(25, boss.phase()).speed();
        for (int i = 0; i < count; i++) {
            CelestialMotion.Vector point = PressureConfig.fanDirection(i, count, boss.clock() * 0.09);
            Vec3 dir = new Vec3(point.x(), point.y(), point.z());
            Vec3 from = anchor.add(dir.scale(3.0));
            create(1, from, dir.scale(speed), i, pressure.fanLife);
        }
    }

    private void stars(LivingEntity target) {
        anchor = target.position();
        if (boss.attackConfig().count() == 0) return; // count 为 0 时关闭本技能。
        // The configured count is raised to at least 7 and passed to constructs with 32. A
        // weakened boss uses 7 regardless.
        int count = BattleConfig.current.constructs(26, boss.phase(), Math.max(7, boss.attackConfig().count()), 32);
        if (boss.weakened()) {
            count = 7;
        }
        List<InteractiveHazardEntity> stars = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            var p = InteractionMath.star(i, count, cfg().starRadius(), 0.0, cfg().starShrink());
            var star = create(2, anchor.add(p.x(), p.y(), p.z()),
                    Vec3.ZERO, i, duration(26, boss.attackConfig().duration()));
            if (star != null) {
                stars.add(star);
            }
        }
        // 星座不完整时整体撤销。
        if (stars.size() != count) {
            for (InteractiveHazardEntity star : stars) {
                star.discard();
            }
            return;
        }
        // Linking waits until every star exists because each one needs its neighbour's UUID. A
        // complete set guarantees that the index from neighbor is present.
        for (int i = 0; i < count; i++) {
            stars.get(i).constellation(anchor, i, count,
                    stars.get(InteractionMath.neighbor(i, count)).getUUID());
        }
    }

    private void feathers(LivingEntity target, int t) {
        // Feathers spawn only at t 0 and only when the configured count is positive. By index
        // modulo 3, the ring radius cycles through 4.5, 6.1 and 7.7 and the height through 4.3,
        // 4.9 and 5.5. A weakened boss halves the count, but never below 4.
        if (t == 0 && boss.attackConfig().count() > 0) {
            anchor = target.position();
            int count = BattleConfig.current.constructs(27, boss.phase(), Math.max(4, boss.attackConfig().count()), 48);
            if (boss.weakened()) {
                count = Math.max(4, count / 2);
            }
            for (int i = 0; i < count; i++) {
                double a = i * Math.PI * 2.0 / count;
                double r = 4.5 + i % 3 * 1.6;
                Vec3 pos = anchor.add(Math.cos(a) * r, 4.3 + i % 3 * 0.6, Math.sin(a) * r);
                // Adding patchTicks to duration lets each feather live on for the length of its
                // patch.
                create(3, pos, Vec3.ZERO, i,
                        duration(27, boss.attackConfig().duration()) + cfg().patchTicks());
            }
        }
        double angle = boss.tickCount * 0.025;
        boss.glideTo(target.position().add(Math.cos(angle) * 4.0, 0.4, Math.sin(angle) * 4.0), 0.28);
        // Decrement and release happen in one step: counterTicks 1 becomes 0 and the volley fires
        // this tick.
        if (counterTicks > 0 && --counterTicks == 0) {
            releaseCounter();
        }
        // A new counter starts on multiples of counterInterval times the stage factor, at least 8
        // ticks apart. It needs the target within 7 and no counter already pending.
        if (t > 0 && t % Math.max(8, (int) Math.round(cfg().counterInterval()
                * BattleConfig.current.stage(27, boss.phase()).interval())) == 0
                && boss.distanceTo(target) < 7.0F && counterTicks == 0) {
            counter(target);
        }
    }

    /**
     * Callable from outside the feather timer, but it ignores calls while a counter is pending. It
     * aims by predicting the target 12 ticks ahead at the volley's shot speed.
     */
    public void counter(LivingEntity target) {
        if (counterTicks > 0) {
            return;
        }
        counterTicks = 12;
        counterAim = boss.predictWithDelay(target, boss.position().add(0.0, 1.2, 0.0),
                0.26 * boss.attackConfig().speed()
                        * BattleConfig.current.stage(27, boss.phase()).speed(),
                BattleConfig.current.ai.prediction(), counterTicks);
        if (boss.level() instanceof ServerLevel server) {
            server.sendParticles(ParticleTypes.END_ROD, boss.getX(), boss.getY() + 1.4, boss.getZ(),
                    9, 0.45, 0.30, 0.45, 0.03);
        }
    }

    /**
     * Fires three shots spread by -0.55, 0 and 0.55 along a horizontal side vector perpendicular
     * to the aim. All three are skipped while any hittable living entity is within 2.6 of the
     * muzzle.
     */
    private void releaseCounter() {
        Vec3 from = boss.position().add(0.0, 1.2, 0.0);
        Vec3 forward = counterAim.subtract(from).normalize();
        Vec3 side = new Vec3(-forward.z, 0.0, forward.x).normalize();
        for (int i = -1; i <= 1; i++) {
            LightShotEntity shot = new LightShotEntity(GeneratedMod.SHOT.get(), boss.level());
            Vec3 dir = forward.add(side.scale(i * 0.55)).normalize();
            double speed = 0.26 * boss.attackConfig().speed()
                    * BattleConfig.current.stage(27, boss.phase()).speed();
            if (!boss.level().getEntitiesOfClass(LivingEntity.class,
                    new AABB(from, from).inflate(2.6), boss::canHit).isEmpty()) {
                continue;
            }
            shot.configure(boss, from, dir.scale(speed), 1, i + 3,
                    boss.attackDamage(), false, null);
            if (boss.level().addFreshEntity(shot)) {
                boss.registerShot(shot);
            }
        }
    }
}
