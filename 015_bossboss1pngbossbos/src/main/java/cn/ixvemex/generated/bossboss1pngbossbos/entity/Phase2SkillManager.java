/*
 * Drives the boss's second-phase skills on the server. Each tick it counts down per-skill
 * cooldowns, runs any timed cast, runs the domain and drain auras that go on alongside casts, and
 * applies the low-health counterflow heals. When no cast is running, it may blink beside the
 * target and start a random ready skill. Skill ids, which index the cooldown slots, differ from
 * cast ids: skill 4 runs cast AVATAR, skill 10 runs NOVA, skills 11 and 12 hand casts 5 and 6 to
 * Phase2UltimateSkills, and skills 0, 3, 5 and 8 set no cast at all. The cast id and ticks left
 * are pushed to the boss every tick, and save/load persist the cooldowns and counterflow flags.
 */
package cn.ixvemex.generated.bossboss1pngbossbos.entity;

import cn.ixvemex.generated.bossboss1pngbossbos.GeneratedMod;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

public final class Phase2SkillManager {
    /**
     * Cast ids stored in cast; CLONES and DIMENSION equal their skill ids, while AVATAR and NOVA
     * are started by skills 4 and 10.
     */
    public static final int CLONES = 1, LASER = 2, AVATAR = 3, NOVA = 4, DIMENSION = 13;
    public static final int DIMENSION_COOLDOWN_TICKS = 1998;
    public static final int CLONE_DURATION_TICKS = 16;
    public static final int CLONE_SHOT_VISUAL_TICKS = 16;
    private static final int CLONE_COOLDOWN_TICKS = 180;
    /**
     * Avatar repulsion radius, the outward speed added each tick, and the cap on resulting
     * horizontal speed.
     */
    private static final double AVATAR_REPULSE_RADIUS = 5.0;
    private static final double AVATAR_REPULSE_PUSH = 0.06;
    private static final double AVATAR_REPULSE_LIMIT = 0.55;

    private final MoonRainbowWarden boss;
    private final Phase2UltimateSkills ultimates;
    /**
     * Ticks left per skill id 0..13; slot 7 gates the blink teleport rather than a castable skill.
     * These starting values hold until start, load or resetForPhaseStart overwrite them.
     */
    private final int[] cooldown = {220, CLONE_COOLDOWN_TICKS, 300, 1800, 800, 600, 0, 60, 400, 1200, 1000, 3200, 2400, DIMENSION_COOLDOWN_TICKS};

    public Phase2SkillManager(MoonRainbowWarden boss) {
        this.boss = boss;
        ultimates = new Phase2UltimateSkills(boss);
    }

    private int cd(int baseTicks) { return boss.scaledCooldown(baseTicks); }

    public void scaleCooldowns(double ratio) {
        // 仅当 0 < ratio < 1 时缩放，否则保持原有 ticks。
        if (ratio <= 0.0 || ratio >= 1.0) return;
        // Example: ratio 0.5 turns 220 into 110 and 1998 into 999; entries already at zero stay
        // zero.
        for (int i = 0; i < cooldown.length; i++) {
            if (cooldown[i] <= 0) continue;
            cooldown[i] = (int) Math.floor(cooldown[i] * ratio);
        }
    }
    /**
     * Seconds per skill id, turned into ticks by cooldownFor; slots 1 and 13 are not read there
     * because the tick constants are used for them.
     */
    private static final int[] SKILL_SECONDS = {11, 9, 17, 58, 40, 37, 0, 3, 22, 60, 50, 160, 120, 0};
    /**
     * Castable skill ids; slot 7 is absent, so the first-cast sweep never touches the blink
     * cooldown.
     */
    private static final int[] SKILL_IDS = {0, 1, 2, 3, 4, 5, 8, 10, 11, 12, DIMENSION};

    /**
     * cast is the running cast id and remaining its ticks left; domain and drain are separate
     * countdowns; blink is a short lockout after a teleport.
     */
    private int cast, remaining, domain, drain, blink;
    private boolean counterflow1000Used, counterflow300Used, firstCastDone;
    /**
     * anchor is the boss position fixed at cast start; aim is the target eye position that clone
     * lines and the laser point at.
     */
    private Vec3 anchor = Vec3.f_82478_, aim = Vec3.f_82478_;
    private final List<Vec3> clones = new ArrayList<>();
    private LivingEntity castTarget;
    /**
     * Example: skill 4 gives 40 * 20 = 800 ticks, skill 1 gives 180 and skill 13 gives 1998,
     * before cd scales them.
     */
    private static int cooldownFor(int skill) {
        return skill == CLONES ? CLONE_COOLDOWN_TICKS : skill == DIMENSION ? DIMENSION_COOLDOWN_TICKS
                : SKILL_SECONDS[skill] * 20;
    }

    public boolean anchored() {
        // True while a cast that pins the boss runs: AVATAR, NOVA, DIMENSION or ultimate casts 5
        // and 6.
        return remaining > 0 && (cast == AVATAR || cast == NOVA || cast == DIMENSION || cast == 5 || cast == 6);
    }

    public boolean invincible() { return remaining > 0 && cast == AVATAR; }

    /**
     * Cast 5 lasts 260 ticks, so this holds for its first 160.
     */
    public boolean purpleCharging() { return remaining > 0 && cast == 5 && remaining > 100; }

    public void save(CompoundTag tag) {
        tag.m_128379_("Phase2Counterflow1000", counterflow1000Used);
        tag.m_128379_("Phase2Counterflow300", counterflow300Used);
        tag.m_128379_("Phase2FirstCast", firstCastDone);
        tag.m_128385_("Phase2Cooldowns", cooldown);
    }

    public void load(CompoundTag tag) {
        boolean legacyRevived = tag.m_128471_("Phase2Revived");
        // When a per-threshold key is absent, the Phase2Revived flag decides it instead.
        counterflow1000Used = tag.m_128441_("Phase2Counterflow1000") ? tag.m_128471_("Phase2Counterflow1000") : legacyRevived;
        counterflow300Used = tag.m_128441_("Phase2Counterflow300") ? tag.m_128471_("Phase2Counterflow300") : legacyRevived;
        firstCastDone = tag.m_128471_("Phase2FirstCast");
        int[] saved = tag.m_128465_("Phase2Cooldowns");
        // Copies only as many entries as both arrays hold and clamps negatives to zero; a shorter
        // saved array leaves later slots unchanged.
        for (int i = 0; i < Math.min(saved.length, cooldown.length); i++) cooldown[i] = Math.max(0, saved[i]);
        // Caps the clone cooldown at its 180-tick base even if a larger value was saved.
        cooldown[CLONES] = Math.min(cooldown[CLONES], CLONE_COOLDOWN_TICKS);
    }

    /**
     * Zeroing every slot, blink included, and clearing firstCastDone makes the next cast put every
     * castable skill on full cooldown again.
     */
    public void resetForPhaseStart() {
        firstCastDone = false;
        for (int i = 0; i < cooldown.length; i++) cooldown[i] = 0;
    }

    public void tick() {
        if (!(boss.m_9236_() instanceof ServerLevel level) || !boss.m_6084_()) return;
        for (int i = 0; i < cooldown.length; i++) if (cooldown[i] > 0) cooldown[i]--;
        if (blink > 0) blink--;
        // Runs before casts and auras, so a counterflow heal lands before this tick's skill logic.
        tryRevive();
        // Domain and drain keep counting down while another cast runs.
        if (domain > 0) { tickDomain(level); domain--; }
        if (drain > 0) { tickDrain(level); drain--; }
        if (remaining > 0) {
            tickCast(level);
            remaining--;
            // Published after the decrement, so the boss sees the ticks left after this one.
            boss.setPhase2Cast(cast, remaining);
            if (remaining == 0) {
                if (cast == 5 || cast == 6) ultimates.finish();
                // On expiry the ultimate is closed, clone positions dropped and gravity restored,
                // undoing the no-gravity set while anchored.
                cast = 0; clones.clear(); boss.m_20242_(false);
            }
            // No blink or new skill while a cast is running.
            return;
        }
        LivingEntity target = boss.m_5448_();
        if (target == null || !target.m_6084_()) { boss.m_20242_(false); return; }
        // Blinks only when slot 7 and the 20-tick lockout have both run out, the boss is not
        // flying, and the target is over 3 blocks away.
        if (cooldown[7] == 0 && blink == 0 && !boss.isBossFlying() && boss.m_20270_(target) > 3.0f) teleport(level, target);
        // Skill picks happen only on every 20th tick, and then only when the random float is below
        // 0.90.
        if (boss.f_19797_ % 20 != 0 || boss.m_217043_().m_188501_() >= 0.90f) return;
        List<Integer> ready = new ArrayList<>();
        for (int id : new int[]{0, 1, 2, 3, 4, 5, 8, 10, 11, 12, DIMENSION}) {
            // DIMENSION needs the boss grounded within 9 blocks, 12 needs canJudge, CLONES needs a
            // range of 2 to 5, 3 waits out an active time stop, and 5 and 8 wait for their own
            // aura to end.
            if (cooldown[id] <= 0 && !(id == DIMENSION && (boss.isBossFlying() || boss.m_20270_(target) > 9.0f))
                    && !(id == 12 && !ultimates.canJudge(level, target))
                    && !(id == 1 && (boss.m_20270_(target) < 2.0f || boss.m_20270_(target) > 5.0f))
                    && !(id == 3 && TimeStopManager.active(level)) && !(id == 5 && domain > 0) && !(id == 8 && drain > 0)) ready.add(id);
        }
        // Uniform random choice among ready skills; an empty list means nothing starts this roll.
        if (!ready.isEmpty()) start(level, target, ready.get(boss.m_217043_().m_188503_(ready.size())));
    }

    private void start(ServerLevel level, LivingEntity target, int skill) {
        // The chosen skill's cooldown is set first; on the phase's first cast every castable skill
        // is then given its full cooldown, so one skill fires before the rest wait.
        cooldown[skill] = cd(cooldownFor(skill));
        if (!firstCastDone) {
            firstCastDone = true;
            for (int id : SKILL_IDS) cooldown[id] = cd(cooldownFor(id));
        }
        castTarget = target;
        anchor = boss.m_20182_();
        aim = target.m_146892_();
        switch (skill) {
            case CLONES -> {
                cast = CLONES; remaining = CLONE_DURATION_TICKS; clones.clear();
                Vec3 center = target.m_20182_();
                // Horizontal unit vector from target toward boss, scaled to 4; if both share a
                // column it normalises to zero and the fixed +X offset is used.
                Vec3 side = boss.m_20182_().m_82546_(center).m_82542_(1.0, 0.0, 1.0).m_82541_().m_82490_(4.0);
                if (side.m_82556_() < 1.0) side = new Vec3(4.0, 0.0, 0.0);
                // Rotating by 120 and 240 degrees puts the two clones and the boss direction on a
                // triangle of radius 4 around the target.
                for (int i = 1; i <= 2; i++) { Vec3 clone = center.m_82549_(side.m_82524_((float) (Math.PI * 2.0 * i / 3.0))); clones.add(clone); boss.setClonePosition(i - 1, clone); }
                boss.setLaserEnd(aim);
                boss.setPhase2Cast(CLONES, CLONE_DURATION_TICKS);
                sonic(level, boss.m_20182_().m_82520_(0, 3.5, 0), aim);
                for (Vec3 clone : clones) sonic(level, clone.m_82520_(0, 3.5, 0), aim);
                boss.m_5496_(SoundEvents.f_215771_, 4.0f, .65f);
            }
            case LASER -> {cast = LASER; remaining = 100; boss.m_5496_(SoundEvents.f_11736_, 3.0f, .6f);}
            // Time stop sets no cast, so remaining stays zero and the next roll can follow.
            case 3 -> TimeStopManager.start(level, boss, 100);
            case 4 -> {cast = AVATAR; remaining = 100; boss.m_5496_(SoundEvents.f_11669_, 4.0f, 1.0f); boss.m_5496_(SoundEvents.f_215769_, 4.0f, .5f);}
            // Domain and drain run their own countdowns instead of a cast, leaving the boss free
            // to cast meanwhile.
            case 5 -> {domain = 300; boss.m_5496_(SoundEvents.f_11880_, 3.0f, .65f);}
            case 8 -> {drain = 120; boss.m_5496_(SoundEvents.f_11862_, 3.0f, .55f);}
            case 10 -> {cast = NOVA; remaining = 80; layNovaPlatform(level); boss.m_5496_(SoundEvents.f_11913_, 5.0f, .5f); boss.m_5496_(SoundEvents.f_12090_, 4.0f, .5f);}
            case 11 -> {cast = 5; remaining = 260; ultimates.start(level, target, cast);}
            case 12 -> {cast = 6; remaining = 246; ultimates.start(level, target, cast);}
            case DIMENSION -> {cast = DIMENSION; remaining = 104; ChiyouDimensionSlashEntity.castByBoss(boss);}
            case 0 -> bloodFire(level);
        }
        // Skills that set no cast republish the current state, cast 0 with 0 ticks when nothing
        // ran before.
        boss.setPhase2Cast(cast, remaining);
    }

    private void bloodFire(ServerLevel level) {
        BlockPos c = boss.m_20183_();
        // Scans a disc of radius 5 around the boss; each column gets at most one placement.
        for (int x = -5; x <= 5; x++) for (int z = -5; z <= 5; z++) {
            if (x * x + z * z > 25) continue;
            // Searches from 4 above down to 5 below for the first empty block whose floor already
            // is, or can be turned into, one of the two base blocks.
            for (int y = 4; y >= -5; y--) {
                BlockPos p = c.m_7918_(x, y, z);
                if (!level.m_46859_(p)) continue;
                BlockPos below = p.m_7495_();
                // A floor that passes the m_60804_ check and is neither base block is replaced
                // with the second one, so the block placed above has support.
                if (!level.m_8055_(below).m_60713_(Blocks.f_50135_) && !level.m_8055_(below).m_60713_(Blocks.f_50136_)
                        && level.m_8055_(below).m_60804_(level, below))
                    level.m_7731_(below, Blocks.f_50136_.m_49966_(), 3);
                if (level.m_8055_(below).m_60713_(Blocks.f_50135_) || level.m_8055_(below).m_60713_(Blocks.f_50136_)) {
                    // Only a successful placement is recorded in BossBloodFireData; the column
                    // ends either way.
                    if (level.m_7731_(p, Blocks.f_50084_.m_49966_(), 3)) BossBloodFireData.mark(level, p, boss);
                    break;
                }
            }
        }
        boss.m_5496_(SoundEvents.f_11874_, 3.0f, .6f);
    }

    private void tickCast(ServerLevel level) {
        // Ultimate casts are handed to Phase2UltimateSkills and skip the pinning and effects
        // below.
        if (cast == 5 || cast == 6) { ultimates.tick(level, cast, remaining, castTarget); return; }
        if (anchored()) {
            boss.m_21573_().m_26573_();
            boss.m_20242_(true);
            boss.m_20256_(Vec3.f_82478_);
            // Pins the boss each tick: navigation stopped, gravity off, velocity zeroed and
            // position reset to anchor.
            boss.m_6034_(anchor.f_82479_, anchor.f_82480_, anchor.f_82481_);
        }
        if (cast == LASER) {
            // The aim follows a living target's eyes; otherwise the last aim is kept.
            if (castTarget != null && castTarget.m_6084_()) aim = castTarget.m_146892_();
            Vec3 origin = boss.m_20182_().m_82520_(0, 3.82, 0);
            Vec3 direction = aim.m_82546_(origin).m_82541_();
            // Horizontal perpendicular to the beam, 0.42 long, giving the two eye offsets.
            Vec3 eye = new Vec3(-direction.f_82481_, 0, direction.f_82479_).m_82541_().m_82490_(0.42);
            boss.setLaserEnd(origin.m_82549_(direction.m_82490_(60.0)));
            // remaining here runs 100 down to 1, so volleys fire at 40, 36 … 4: ten volleys after
            // a 60-tick charge. The shared set stops one entity taking both beams in the same
            // volley.
            if (remaining <= 40 && remaining % 4 == 0) {
                Set<UUID> hit = new HashSet<>();
                for (int side : new int[]{-1, 1}) beam(level, origin.m_82549_(eye.m_82490_(side)), direction, hit);
            }
            // Charge particles at remaining 100, 95 … 45, twelve bursts.
            if (remaining % 5 == 0 && remaining > 40) level.m_8767_(ParticleTypes.f_123810_, origin.f_82479_, origin.f_82480_, origin.f_82481_, 8, .15, .15, .15, .02);
        }
        if (cast == AVATAR) {
            if (remaining % 20 == 0) {
                // Heals at remaining 100, 80, 60, 40 and 20, 500 health over the cast.
                boss.m_5634_(100.0f);
                level.m_8767_(ParticleTypes.f_123750_, boss.m_20185_(), boss.m_20186_() + boss.m_20206_() + .4, boss.m_20189_(), 12, 1.3, .5, 1.3, .04);
                level.m_8767_(ParticleTypes.f_123748_, boss.m_20185_(), boss.m_20186_() + boss.m_20206_() * .5, boss.m_20189_(), 18, 1.1, 1.0, 1.1, .02);
            }
            // The avatar sits 3 blocks behind the anchor along the boss's horizontal look.
            Vec3 behind = anchor.m_82546_(boss.m_20154_().m_82542_(3.0, 0, 3.0));
            boss.setAvatarPosition(behind);
            // Ring radius cycles: remaining 100 gives 700 % 25 = 0, remaining 99 gives 0.8,
            // growing to 19.2 before wrapping.
            ring(level, behind, (800 - remaining) % 25 * .8, new Vector3f(.38f, .04f, .65f));
            for (LivingEntity entity : victims(level, AVATAR_REPULSE_RADIUS)) {
                Vec3 push = entity.m_20182_().m_82546_(anchor).m_82542_(1.0, 0.0, 1.0);
                // Entities within 0.2 blocks of the anchor get a fixed +X push so the direction
                // never normalises to zero.
                if (push.m_82556_() < .04) push = new Vec3(1.0, 0.0, 0.0);
                push = push.m_82541_();
                Vec3 motion = entity.m_20184_();
                double willingX = motion.f_82479_ + push.f_82479_ * AVATAR_REPULSE_PUSH;
                double willingZ = motion.f_82481_ + push.f_82481_ * AVATAR_REPULSE_PUSH;
                double horizontal = Math.hypot(willingX, willingZ);
                // Example: motion (0.6, 0, 0) plus 0.06 outward gives 0.66, which is scaled back
                // to 0.55.
                if (horizontal > AVATAR_REPULSE_LIMIT) { willingX *= AVATAR_REPULSE_LIMIT / horizontal; willingZ *= AVATAR_REPULSE_LIMIT / horizontal; }
                double vy = motion.f_82480_;
                // Grounded entities get an upward 0.3; airborne ones keep their vertical motion.
                if (entity.m_20096_()) vy = 0.3;
                entity.m_20334_(willingX, vy, willingZ);
                entity.f_19864_ = true;
                // Fall protection lasts 120 ticks from now and is renewed every tick the entity is
                // pushed.
                LaunchFallGuard.protect(entity, level.m_46467_() + 120L);
            }
        }
        // Pulses at remaining 80, 60, 40 and 20.
        if (cast == NOVA && remaining % 20 == 0) {
            // The box spans from 5 below the anchor up to the build height, and the horizontal
            // distance check keeps a 10-block cylinder; 30 damage splits into 15 explosion and 15
            // void.
            for (LivingEntity entity : level.m_6443_(LivingEntity.class, new AABB(anchor.f_82479_ - 10, anchor.f_82480_ - 5, anchor.f_82481_ - 10, anchor.f_82479_ + 10, level.m_151558_(), anchor.f_82481_ + 10), this::eligible)) {
                if (entity.m_20182_().m_82546_(anchor).m_165925_() <= 100) hitSegments(entity, 30.0f, Phase2Damage.Kind.EXPLOSION, Phase2Damage.Kind.VOID);
            }
            boss.m_5496_(SoundEvents.f_11737_, 4.0f, .5f);
        }
    }

    private void sonic(ServerLevel level, Vec3 origin, Vec3 target) {
        Vec3 direction = target.m_82546_(origin).m_82541_();
        // The line runs from origin to 3 blocks past the target, with particles every 1.1 blocks.
        Vec3 end = target.m_82549_(direction.m_82490_(3.0));
        Vec3 vector = end.m_82546_(origin);
        for (double d = 0; d < vector.m_82553_(); d += 1.1) {
            Vec3 p = origin.m_82549_(vector.m_82541_().m_82490_(d));
            level.m_8767_(GeneratedMod.BLOOD_SONIC_BOOM.get(), p.f_82479_, p.f_82480_, p.f_82481_, 1, 0, 0, 0, 0);
        }
        for (LivingEntity entity : level.m_6443_(LivingEntity.class, new AABB(origin, end).m_82400_(1.0), this::eligible)) {
            // An entity whose box, grown by 0.65, crosses the segment is hit; each sonic line hits
            // separately, so an entity crossed by several lines is hit by each.
            if (entity.m_20191_().m_82400_(.65).m_82371_(origin, end).isPresent()) hitSegments(entity, 30.0f, Phase2Damage.Kind.VOID, Phase2Damage.Kind.TRUE);
        }
    }

    private void beam(ServerLevel level, Vec3 origin, Vec3 direction, Set<UUID> hit) {
        Vec3 end = origin.m_82549_(direction.m_82490_(60.0));
        for (LivingEntity entity : level.m_6443_(LivingEntity.class, new AABB(origin, end).m_82400_(1.0), this::eligible)) {
            // The hit set rejects an entity already struck this volley; 12 damage splits into 6
            // magic and 6 void.
            if (entity.m_20191_().m_82400_(.5).m_82371_(origin, end).isPresent() && hit.add(entity.m_20148_())) hitSegments(entity, 12.0f, Phase2Damage.Kind.MAGIC, Phase2Damage.Kind.VOID);
        }
    }

    private void layNovaPlatform(ServerLevel level) {
        BlockPos center = BlockPos.m_274446_(anchor);
        for (int x = -10; x <= 10; x++) for (int z = -10; z <= 10; z++) {
            // Disc of radius 10 one block below the anchor, skipping positions whose chunk is not
            // loaded.
            if (x * x + z * z > 100) continue;
            BlockPos support = center.m_7918_(x, -1, z);
            if (!level.m_46805_(support)) continue;
            BlockState state = level.m_8055_(support);
            // Replaces air or any block with non-negative destroy speed, leaving negative-speed
            // blocks and existing platform blocks alone.
            if (!state.m_60713_(Blocks.f_50723_) && (state.m_60795_() || state.m_60800_(level, support) >= 0)) level.m_7731_(support, Blocks.f_50723_.m_49966_(), 3);
        }
    }

    private void tickDomain(ServerLevel level) {
        // Outline every 5 ticks; domain runs 300 down to 1, so effects and damage land at 300, 280
        // … 20, fifteen pulses.
        if (domain % 5 == 0) ring(level, boss.m_20182_(), 10, new Vector3f(.42f, .03f, .6f));
        for (LivingEntity entity : victims(level, 10)) {
            // The restriction is renewed for 20 ticks each tick the entity stays inside, so it
            // lapses shortly after leaving.
            Phase2WorldEvents.restrict(entity, level.m_46467_() + 20L);
            if (domain % 20 == 0) {
                for (MobEffect effect : new MobEffect[]{MobEffects.f_19613_, MobEffects.f_19604_, MobEffects.f_19614_, MobEffects.f_19597_, MobEffects.f_19610_})
                    entity.m_7292_(new MobEffectInstance(effect, 40, 0, false, true));
                // 6 true damage per pulse alongside the five 40-tick effects.
                hit(level, entity, 6.0f);
            }
        }
    }

    private void tickDrain(ServerLevel level) {
        float damage = 0;
        int points = 0;
        for (LivingEntity entity : victims(level, 15)) {
            // Six pulses at drain 120, 100 … 20; damage adds only the health actually lost.
            if (drain % 20 == 0) {
                float before = entity.m_21223_();
                hit(level, entity, 5.0f);
                damage += Math.max(0, before - entity.m_21223_());
                entity.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 60, 0, false, true));
            }
            // Particle strands every 3 ticks for at most 32 entities; points counts only on those
            // ticks.
            if (drain % 3 == 0 && points++ < 32) {
                Vec3 a = entity.m_146892_(), b = boss.m_146892_();
                for (int i = 0; i < 5; i++) {
                    // Five points slide along the line: at drain 120, t is 0, 5/24 … 20/24, and
                    // the sine lifts the middle by up to 0.6.
                    double t = ((120 - drain) + i * 5) % 24 / 24.0;
                    dust(level, a.m_165921_(b, t).m_82520_(0, Math.sin(t * Math.PI) * .6, 0), new Vector3f(.65f, .025f, .06f), 1, 1.4f);
                }
            }
        }
        // Heals half the health removed: two targets each losing 5 give a heal of 5.
        if (damage > 0) boss.m_5634_(damage * .5f);
    }

    public float preserveCounterflow(float amount) {
        // Damage passes unchanged below phase 2, when it is non-positive, or when it would leave
        // health above zero.
        if (boss.getPhase() < 2 || amount <= 0 || boss.m_21223_() - amount > 0) return amount;
        // While either counterflow is unused, lethal damage is cut to leave 1 health, which
        // tryRevive answers on the next tick.
        if (!counterflow1000Used || !counterflow300Used) return Math.max(0, boss.m_21223_() - 1f);
        return amount;
    }

    public void tryRevive() {
        if (boss.getPhase() < 2 || !boss.m_6084_() || !(boss.m_9236_() instanceof ServerLevel level)) return;
        // health is read once, so both checks use the pre-heal value: at 1 health both fire,
        // healing 500 then 588 to 1089 and resetting cooldowns.
        float health = boss.m_21223_();
        if (!counterflow1000Used && health <= 1000f) {
            counterflow1000Used = true;
            boss.m_5634_(500f);
            counterflowEffect(level);
        }
        if (!counterflow300Used && health <= 300f) {
            counterflow300Used = true;
            boss.m_5634_(588f);
            // The second threshold also restarts the skill cycle, so the next cast puts every
            // skill back on cooldown.
            resetForPhaseStart();
            counterflowEffect(level);
        }
    }

    private void counterflowEffect(ServerLevel level) {
        level.m_8767_(ParticleTypes.f_123750_, boss.m_20185_(), boss.m_20186_() + 2, boss.m_20189_(), 20, 1.2, 1.5, 1.2, .03);
        level.m_8767_(ParticleTypes.f_123748_, boss.m_20185_(), boss.m_20186_() + 2, boss.m_20189_(), 50, 1.2, 1.5, 1.2, .03);
        boss.m_5496_(SoundEvents.f_12513_, 3.0f, .65f);
    }

    private void teleport(ServerLevel level, LivingEntity target) {
        // Uses the target's horizontal look; looking nearly straight up or down falls back to +Z.
        Vec3 side = target.m_20154_().m_82542_(1, 0, 1).m_82541_();
        if (side.m_82556_() < .1) side = new Vec3(0, 0, 1);
        // Tries 3, 4 and 5 blocks in front of the target and takes the first loaded spot; if none
        // is loaded nothing changes and the blink is retried next tick.
        for (double d : new double[]{3, 4, 5}) {
            Vec3 p = target.m_20182_().m_82549_(side.m_82490_(d));
            if (!level.m_46805_(BlockPos.m_274446_(p))) continue;
            dust(level, boss.m_20182_().m_82520_(0, 1, 0), new Vector3f(.45f, .03f, .6f), 30, 2.0f);
            boss.m_6021_(p.f_82479_, p.f_82480_, p.f_82481_);
            boss.m_20256_(Vec3.f_82478_);
            boss.m_5496_(SoundEvents.f_11852_, 2.0f, .65f);
            // Cooldown and lockout are set only after a successful blink.
            cooldown[7] = cd(60);
            blink = 20;
            return;
        }
    }

    /**
     * A box grown by radius, then a squared distance check from the boss, keeps a sphere.
     */
    private List<LivingEntity> victims(ServerLevel level, double radius) { return level.m_6443_(LivingEntity.class, boss.m_20191_().m_82400_(radius), e -> eligible(e) && e.m_20280_(boss) <= radius * radius); }
    /**
     * Skips the boss itself, dead or invulnerable entities, and players in creative or spectator
     * mode.
     */
    private boolean eligible(LivingEntity e) { return e != boss && e.m_6084_() && !e.m_20147_() && (!(e instanceof Player player) || (!player.m_7500_() && !player.m_5833_())); }
    /**
     * Always the TRUE kind, whatever the skill.
     */
    private void hit(ServerLevel level, LivingEntity entity, float amount) { Phase2Damage.deal(boss, entity, Phase2Damage.Kind.TRUE, amount, true); }
    private void hitSegments(LivingEntity entity, float total, Phase2Damage.Kind... kinds) {
        // Splits the total evenly: 30 over two kinds deals 15 of each.
        float each = total / kinds.length;
        for (Phase2Damage.Kind kind : kinds) Phase2Damage.deal(boss, entity, kind, each, true);
    }
    /**
     * Multi-particle bursts spread 0.8 by 1.0 by 0.8; a single particle is placed exactly.
     */
    private static void dust(ServerLevel level, Vec3 p, Vector3f color, int count, float size) { level.m_8767_(new DustParticleOptions(color, size), p.f_82479_, p.f_82480_, p.f_82481_, count, count > 1 ? .8 : 0, count > 1 ? 1.0 : 0, count > 1 ? .8 : 0, 0); }
    /**
     * 48 points 7.5 degrees apart, 0.12 above c.
     */
    private static void ring(ServerLevel level, Vec3 c, double r, Vector3f color) { for (int i = 0; i < 48; i++) { double a = i * Math.PI / 24.0; dust(level, c.m_82520_(Math.cos(a) * r, .12, Math.sin(a) * r), color, 1, 1.8f); } }
}
