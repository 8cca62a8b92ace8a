/*
 * Runs the boss's two phase-2 ultimate casts: a charged purple beam (cast 5) that then sweeps
 * forward, and a judgment cast (cast 6) where the boss rises and a scheduled rain of strikes falls
 * around it. The caller checks canJudge, calls start once, calls tick each game tick with the
 * ticks remaining, and calls finish when the cast ends. start fixes the anchor point and clears
 * the per-cast hit sets and drop list, and tick and its helpers read them. All damage goes through
 * Phase2Damage.deal.
 */
package cn.ixvemex.generated.bossboss1pngbossbos.entity;

import cn.ixvemex.generated.bossboss1pngbossbos.GeneratedMod;
import cn.ixvemex.generated.bossboss1pngbossbos.network.Phase2Network;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

public final class Phase2UltimateSkills {
    /**
     * Cast ids compared against the cast argument of start and tick; any value other than PURPLE
     * runs the judgment path.
     */
    public static final int PURPLE = 5, JUDGMENT = 6;
    public static final int CHARGE = 160, FLIGHT = 100;
    /**
     * PURPLE_DURATION is 160 + 100 = 260 ticks and JUDGMENT_DURATION is 40 + 180 + 26 = 246 ticks;
     * tick turns remaining into elapsed by subtracting it from these.
     */
    public static final int PURPLE_DURATION = CHARGE + FLIGHT;
    public static final int ASCEND = 40, RAIN = 180, FALL = 26, DESCEND = 26;
    public static final int JUDGMENT_DURATION = ASCEND + RAIN + DESCEND;

    /**
     * One rain strike: ground is its landing point, launch is the rain tick it starts falling, and
     * hit holds the victims it has already damaged, so one target takes at most one hit from each
     * drop.
     */
    private record RainDrop(Vec3 ground, int launch, Set<UUID> hit) {
    }

    private final MoonRainbowWarden boss;
    /**
     * base is the boss position taken in start, origin is the beam start, and direction is the
     * unit beam vector fixed when the charge ends.
     */
    private Vec3 base = Vec3.f_82478_, origin = Vec3.f_82478_, direction = Vec3.f_82478_;
    /**
     * Victims already hit by the current beam, so the moving beam damages each entity once per
     * cast.
     */
    private final Set<UUID> struck = new HashSet<>();
    private final List<RainDrop> drops = new ArrayList<>();

    public Phase2UltimateSkills(MoonRainbowWarden boss) {
        this.boss = boss;
    }

    public boolean canJudge(ServerLevel level, LivingEntity target) {
        // Judgment needs the boss on the ground, open sky over the boss footprint and over the
        // target, and room for a 10-block rise plus the boss height below the level's upper limit.
        if (!boss.m_20096_() || !openAbove(level, boss.m_20182_(), boss.m_20205_() * 0.5) || !openAbove(level, target.m_20182_(), 0.3)) {
            return false;
        }
        return boss.m_20186_() + 10.0 + boss.m_20206_() < level.m_151558_();
    }

    private boolean openAbove(ServerLevel level, Vec3 p, double radius) {
        // Checks every block column the square of the given radius touches. With radius 0.3, x =
        // 5.5 checks column 5 only, while x = 5.1 checks columns 4 and 5.
        for (int x = Mth.m_14107_(p.f_82479_ - radius); x <= Mth.m_14107_(p.f_82479_ + radius); x++) {
            for (int z = Mth.m_14107_(p.f_82481_ - radius); z <= Mth.m_14107_(p.f_82481_ + radius); z++) {
                BlockPos c = new BlockPos(x, Mth.m_14107_(p.f_82480_), z);
                // A column fails when the position is rejected by m_46805_ or the WORLD_SURFACE
                // heightmap is more than 0.1 above p's y, which means something stands above p.
                if (!level.m_46805_(c) || level.m_6924_(Heightmap.Types.WORLD_SURFACE, x, z) > p.f_82480_ + 0.1) return false;
            }
        }
        return true;
    }

    public void start(ServerLevel level, LivingEntity target, int cast) {
        base = boss.m_20182_();
        struck.clear();
        drops.clear();
        boss.m_21573_().m_26573_();
        boss.m_20256_(Vec3.f_82478_);
        boss.m_20242_(true);
        if (cast == PURPLE) {
            aimAt(target);
            origin = chest();
            boss.setAvatarPosition(origin);
            boss.setLaserEnd(target.m_146892_());
            boss.m_5496_(SoundEvents.f_215772_, 4f, 0.55f);
            return;
        }
        Vec3 c = base;
        boss.setAvatarPosition(c);
        for (int i = 0; i < 40; i++) {
            double a = boss.m_217043_().m_188500_() * Math.PI * 2.0;
            // Taking the square root of the random value spreads the 40 drops evenly over a disc
            // of radius 40, not bunched at the centre.
            double r = Math.sqrt(boss.m_217043_().m_188500_()) * 40.0;
            double x = c.f_82479_ + Math.cos(a) * r, z = c.f_82481_ + Math.sin(a) * r;
            int y = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, Mth.m_14107_(x), Mth.m_14107_(z));
            // Launch ticks run from 0 to 153 (RAIN - FALL - 1). For example i = 20 gives 2560 / 39
            // = 65, plus 0 to 2 of jitter. The last drop lands at rain tick 153 + 26 = 179, the
            // final rain tick.
            int launch = i == 0 ? 0 : i == 39 ? RAIN - FALL - 1 : i * 128 / 39 + boss.m_217043_().m_188503_(3);
            drops.add(new RainDrop(new Vec3(x, y + 0.08, z), launch, new HashSet<>()));
        }
        boss.m_5496_(SoundEvents.f_215769_, 5f, 0.5f);
    }

    private void aimAt(LivingEntity target) {
        if (target == null || !target.m_6084_()) return;
        Vec3 d = target.m_146892_().m_82546_(boss.m_20182_().m_82520_(0, 2.7, 0));
        // atan2 of dz and dx in degrees, minus 90, turns the aim vector into a yaw. It is written
        // to all three rotation fields so they agree, and pitch comes from dy over the horizontal
        // length.
        float yaw = (float)(Mth.m_14136_(d.f_82481_, d.f_82479_) * 180.0 / Math.PI) - 90f;
        boss.m_146922_(yaw);
        boss.m_5616_(yaw);
        boss.f_20883_ = yaw;
        boss.m_146926_((float)(-Mth.m_14136_(d.f_82480_, d.m_165924_()) * 180.0 / Math.PI));
    }

    private Vec3 chest() {
        double a = Math.toRadians(boss.m_146908_());
        // A point 0.85 blocks ahead along the current yaw and 2.7 up, which is where the beam
        // starts.
        return boss.m_20182_().m_82520_(-Math.sin(a) * 0.85, 2.7, Math.cos(a) * 0.85);
    }

    public void tick(ServerLevel level, int cast, int remaining, LivingEntity target) {
        // Each tick stops navigation, zeroes motion, sets the m_20242_ flag again and resets fall
        // distance, so only the position set by the cast sub-tick moves the boss.
        boss.m_21573_().m_26573_();
        boss.m_20256_(Vec3.f_82478_);
        boss.m_20242_(true);
        boss.m_183634_();
        if (cast == PURPLE) tickPurple(level, PURPLE_DURATION - remaining, target);
        else tickJudgment(level, JUDGMENT_DURATION - remaining);
        boss.f_19864_ = true;
    }

    private void tickPurple(ServerLevel level, int elapsed, LivingEntity target) {
        boss.m_6034_(base.f_82479_, base.f_82480_, base.f_82481_);
        if (elapsed < CHARGE) {
            aimAt(target);
            origin = chest();
            boss.setAvatarPosition(origin);
            if (target != null && target.m_6084_()) boss.setLaserEnd(target.m_146892_());
            for (int side : new int[]{-1, 1}) {
                // Two particle spirals half a turn apart shrink toward the chest. The radius is
                // 1.25 at elapsed 0 and 0.625 at elapsed 80.
                double a = elapsed * 0.22 + side * Math.PI * 0.5, radius = 1.25 * (1.0 - elapsed / (double)CHARGE);
                Vec3 p = origin.m_82520_(Math.cos(a) * radius, Math.sin(a) * radius, Math.sin(a * 0.7) * radius * 0.3);
                level.m_8767_(new DustParticleOptions(side < 0 ? new Vector3f(0.04f, 0.25f, 1f) : new Vector3f(1f, 0.015f, 0.06f), 1.2f), p.f_82479_, p.f_82480_, p.f_82481_, 2, 0.04, 0.04, 0.04, 0.0);
            }
            // A sound plays every 40 ticks with rising pitch, for example 0.55 + 120 / 200 = 1.15
            // at elapsed 120.
            if (elapsed % 40 == 0) boss.m_5496_(SoundEvents.f_215772_, 3f, 0.55f + elapsed / 200f);
            return;
        }
        if (elapsed == CHARGE) {
            // The direction is locked once, on the first flight tick, from the last laser end the
            // charge aimed at. If that is almost at the origin, the boss's look vector is used
            // instead.
            direction = boss.getLaserEnd().m_82546_(origin).m_82541_();
            if (direction.m_82556_() < 0.01) direction = boss.m_20154_();
            boss.setLaserEnd(origin.m_82549_(direction.m_82490_(200.0)));
            boss.m_5496_(SoundEvents.f_215771_, 6f, 0.55f);
            Phase2Network.sendShake(level, origin.f_82479_, origin.f_82480_, origin.f_82481_, 20, 0.7f);
        }
        // The beam front moves 2 blocks per tick, from 0 at elapsed 160 to 198 at elapsed 259,
        // covering the 200-block laser length.
        double distance = (elapsed - CHARGE) * 2.0;
        Vec3 from = origin.m_82549_(direction.m_82490_(distance)), to = origin.m_82549_(direction.m_82490_(distance + 2.0));
        carve(level, from, to, distance);
        for (LivingEntity victim : level.m_6443_(LivingEntity.class, new AABB(from, to).m_82400_(10.0), boss::m_219385_)) {
            Vec3 c = victim.m_20191_().m_82399_();
            // radial is the squared distance from the beam axis
            double projection = c.m_82546_(origin).m_82526_(direction), radial = c.m_82546_(origin.m_82549_(direction.m_82490_(projection))).m_82556_();
            // A victim counts when its centre projects within the 0–200 beam length, lies within
            // 10 blocks of the axis (100 squared), and sits within the window from distance - 1 to
            // distance + 3 around the current slice.
            if (projection >= 0.0 && projection <= 200.0 && radial <= 100.0
                    && projection >= distance - 1.0 && projection <= distance + 3.0 && struck.add(victim.m_20148_())) {
                // The 300 damage is split evenly, 100 each as explosion, void and true damage.
                damageSegments(victim, 300f, Phase2Damage.Kind.EXPLOSION, Phase2Damage.Kind.VOID, Phase2Damage.Kind.TRUE);
            }
        }
    }

    // Clears every breakable block in the 2-block slice of the beam cylinder (radius 10) ahead of the front.
    private void carve(ServerLevel level, Vec3 from, Vec3 to, double distance) {
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        for (int x = Mth.m_14107_(Math.min(from.f_82479_, to.f_82479_) - 10); x <= Mth.m_14107_(Math.max(from.f_82479_, to.f_82479_) + 10); x++)
            for (int y = Math.max(level.m_141937_(), Mth.m_14107_(Math.min(from.f_82480_, to.f_82480_) - 10)); y <= Math.min(level.m_151558_() - 1, Mth.m_14107_(Math.max(from.f_82480_, to.f_82480_) + 10)); y++)
                for (int z = Mth.m_14107_(Math.min(from.f_82481_, to.f_82481_) - 10); z <= Mth.m_14107_(Math.max(from.f_82481_, to.f_82481_) + 10); z++) {
                    Vec3 rel = new Vec3(x + 0.5, y + 0.5, z + 0.5).m_82546_(origin);
                    double along = rel.m_82526_(direction);
                    // rel length squared minus along squared is the squared distance from the
                    // axis, so this keeps blocks in the 2-block slice within radius 10.
                    if (along < distance || along >= distance + 2.0 || rel.m_82556_() - along * along > 100.0) continue;
                    p.m_122178_(x, y, z);
                    if (!level.m_46805_(p)) continue;
                    BlockState s = level.m_8055_(p);
                    // Skips blocks m_60795_ matches, the f_50752_ block, and blocks whose m_60800_
                    // value is negative; the rest are replaced with flag 2.
                    if (s.m_60795_() || s.m_60713_(Blocks.f_50752_) || s.m_60800_(level, p) < 0f) continue;
                    level.m_7731_(p, Blocks.f_50016_.m_49966_(), 2);
                }
    }

    private void tickJudgment(ServerLevel level, int elapsed) {
        // The boss rises linearly to 10 blocks (0.25 at elapsed 0, 10 at elapsed 39), holds there
        // through the rain, then descends.
        double height = elapsed < ASCEND ? 10.0 * (elapsed + 1) / ASCEND
                : elapsed < ASCEND + RAIN ? 10.0
                : 10.0 * (1.0 - (elapsed - ASCEND - RAIN + 1) / (double)DESCEND);
        double ground = base.f_82480_;
        if (elapsed >= ASCEND + RAIN) {
            ground = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, Mth.m_14107_(base.f_82479_), Mth.m_14107_(base.f_82481_));
        }
        // During the descent the boss moves from base + 10 toward the current heightmap top at its
        // column. At elapsed 220 it has gone 1/26 of the way, and at 245 it reaches the ground.
        double y = elapsed >= ASCEND + RAIN
                ? Mth.m_14139_((elapsed - ASCEND - RAIN + 1) / (double)DESCEND, base.f_82480_ + 10.0, ground)
                : base.f_82480_ + height;
        boss.m_6034_(base.f_82479_, y, base.f_82481_);
        boss.m_146926_(-75f);

        int rainTick = elapsed - ASCEND;
        if (rainTick < 0 || rainTick >= RAIN) return;
        for (RainDrop drop : drops) {
            // The client gets the rain packet on the launch tick. Damage starts the tick after,
            // because age 0 is skipped.
            if (rainTick == drop.launch) {
                Phase2Network.sendRain(level, boss.m_19879_(), drop.ground, FALL);
            }
            int age = rainTick - drop.launch;
            if (age <= 0 || age > FALL) continue;
            // The drop falls from 24 blocks above its landing point to the ground over 26 ticks,
            // so at age 13 it is 12 blocks up.
            Vec3 end = drop.ground.m_82520_(0.0, 24.0 * (1.0 - age / (double)FALL), 0.0);
            Vec3 top = end.m_82520_(0.0, 0.75, 0.0);
            for (LivingEntity victim : level.m_6443_(LivingEntity.class,
                    new AABB(end, top).m_82400_(0.9), boss::m_219385_)) {
                // A falling drop hits only when the 0.75-tall segment crosses the victim's box
                // grown by 0.8.
                if (victim.m_20191_().m_82400_(0.8).m_82371_(top, end.m_82520_(0, -0.1, 0)).isPresent()
                        && drop.hit.add(victim.m_20148_())) {
                    damage(victim, 30f);
                }
            }
            if (age == FALL) {
                for (LivingEntity victim : level.m_6443_(LivingEntity.class,
                        new AABB(end.f_82479_ - 2.5, end.f_82480_ - 1.0, end.f_82481_ - 2.5,
                                end.f_82479_ + 2.5, end.f_82480_ + 2.0, end.f_82481_ + 2.5), boss::m_219385_)) {
                    // On landing, everything within 2.5 blocks (6.25 squared) takes the same 30
                    // damage. The shared hit set stops a victim already struck in flight from
                    // being hit again.
                    if (victim.m_20238_(end) <= 6.25 && drop.hit.add(victim.m_20148_())) {
                        damage(victim, 30f);
                    }
                }
                level.m_8767_(GeneratedMod.BLOOD_SONIC_BOOM.get(), end.f_82479_, end.f_82480_ + 0.15, end.f_82481_, 1, 0,0,0,0);
                level.m_8767_(ParticleTypes.f_123812_, end.f_82479_, end.f_82480_ + 0.1, end.f_82481_, 1, 0,0,0,0);
                level.m_6263_(null, end.f_82479_, end.f_82480_, end.f_82481_, SoundEvents.f_215771_, SoundSource.HOSTILE, 1.6f, 0.8f + boss.m_217043_().m_188501_() * 0.4f);
            }
        }
    }

    private void damage(LivingEntity victim, float amount) {
        Phase2Damage.deal(boss, victim, Phase2Damage.Kind.TRUE, amount, true);
    }

    private void damageSegments(LivingEntity victim, float total, Phase2Damage.Kind... kinds) {
        float each = total / kinds.length;
        for (Phase2Damage.Kind kind : kinds) Phase2Damage.deal(boss, victim, kind, each, true);
    }

    /**
     * Reverses the m_20242_(true) set during the cast, levels the pitch forced to -75 by judgment,
     * and drops the per-cast hit sets and drops.
     */
    public void finish() {
        drops.clear();
        struck.clear();
        boss.m_20242_(false);
        boss.m_146926_(0f);
        boss.m_20256_(Vec3.f_82478_);
    }
}
