/*
 * Drives a stalker of the STANDING variant through two phases that share one set of counters.
 * While not chasing, each tick measures how long the observer stares at it and counts unwatched
 * ticks, and it either vanishes, turns on a player who comes within 8 blocks, or starts a chase
 * after a long stare. While chasing, it repaths, opens doors, attacks on a cooldown and vanishes
 * on timeout, on loss of target or by chance after a hit. The static findSpot methods pick a
 * standing position around a player and use none of this state.
 */
package cn.ixvemex.generated.twixxelsstalkerltwix.entity.ai;

import cn.ixvemex.generated.twixxelsstalkerltwix.BedHide;
import cn.ixvemex.generated.twixxelsstalkerltwix.GeneratedMod;
import cn.ixvemex.generated.twixxelsstalkerltwix.entity.StalkerEntity;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * Standing-skin behavior: stands and watches a player until they come close,
 * then either blinds them and vanishes or starts a chase.
 */
public class StandingGoal extends Goal {
    /**
     * Default distance band for findSpot, in blocks.
     */
    public static final double STANDING_MIN_DIST = 12.0;
    public static final double STANDING_MAX_DIST = 35.0;
    /**
     * Caps both the observer lookup and the distance at which a stare counts.
     */
    private static final double LOCK_RANGE = 128.0;
    private static final int REPATH_INTERVAL = 8;
    private static final int DOOR_INTERVAL = 6;
    private static final double SPEED = 1.45;
    /**
     * Chance that a close player is blinded and the mob vanishes; otherwise a chase starts.
     */
    private static final float FLEE_CHANCE = 0.75f;
    /**
     * Fraction of the spawn-sound probability left after the past and cave buckets that plays
     * nothing.
     */
    private static final float SPAWN_QUIET_CHANCE = 1.0f / 3.0f;
    private static final float SPAWN_PAST_CHANCE = 0.08f;
    private static final float SPAWN_CAVE_CHANCE = 0.45f;
    private static final float VANISH_CAVE_CHANCE = 0.35f;
    private static final float HIT_CAVE_CHANCE = 0.35f;
    private static final float VANISH_ON_HIT_CHANCE = 0.5f;
    private static final float SPAWN_SOUND_VOLUME = 8.0f;
    private static final float THROW_VOLUME = 1.6f;
    /**
     * Ticks after the first tick during which standAndWatch only looks and never reacts to a close
     * player.
     */
    private static final int APPROACH_GRACE = 20;
    /**
     * Consecutive stare ticks before the single chase roll is made.
     */
    private static final int STARE_CHASE_DELAY = 1200;
    private static final float STARE_CHASE_CHANCE = 0.02f;
    /**
     * Unstared ticks tolerated before stare progress is lost.
     */
    private static final int STARE_RESET = 30;
    /**
     * Cosine limit of the stare cone, about 25.8 degrees around the player's view direction.
     */
    private static final double STARE_COS = 0.9;

    private final StalkerEntity mob;
    private Player target;
    private int age;
    /**
     * Never reset after start, so it adds up across separate unwatched stretches.
     */
    private int unwatchedTicks;
    private int stareTicks;
    private int unstaredTicks;
    /**
     * Ensures one chase roll per stare streak; it is cleared only when the streak resets.
     */
    private boolean stareRolled;
    private int chaseTicks;
    private int repathCooldown;
    private int doorCooldown;
    private int attackCooldown;
    private boolean chasing;
    private boolean spawnSoundRolled;
    /**
     * Makes m_8056_ reset the state once per goal instance, so a later restart keeps the counters.
     */
    private boolean started;

    public StandingGoal(StalkerEntity mob) {
        this.mob = mob;
        // Claims both MOVE and LOOK, so goals needing either flag cannot run alongside this one.
        this.m_7021_(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
    }

    private Level level() {
        return this.mob.m_9236_();
    }

    @Override
    public boolean m_8036_() {
        return !this.level().m_5776_() && this.mob.m_6084_()
                && this.mob.getVariant() == StalkerEntity.Variant.STANDING;
    }

    @Override
    public boolean m_8045_() {
        // Only the alive check is repeated here; the variant and side checks apply only to
        // starting.
        return this.mob.m_6084_();
    }

    @Override
    public boolean m_183429_() {
        return true;
    }

    @Override
    public void m_8056_() {
        if (this.started) {
            return;
        }
        this.started = true;
        this.age = 0;
        this.unwatchedTicks = 0;
        this.chaseTicks = 0;
        this.repathCooldown = 0;
        this.doorCooldown = 0;
        this.attackCooldown = 0;
        this.chasing = false;
        this.spawnSoundRolled = false;
        this.stareTicks = 0;
        this.unstaredTicks = 0;
        this.stareRolled = false;
        this.target = null;
        this.mob.setModelVisible(true);
        PathNavigation nav = this.mob.m_21573_();
        if (nav instanceof GroundPathNavigation ground) {
            ground.m_26477_(true);
            ground.m_148214_(true);
        }
    }

    @Override
    public void m_8041_() {
        this.mob.m_21573_().m_26573_();
    }

    @Override
    public void m_8037_() {
        this.age++;
        // The model is made visible again on every tick, not just at start.
        this.mob.setModelVisible(true);
        if (!this.spawnSoundRolled) {
            this.spawnSoundRolled = true;
            // Rolled on the first tick rather than at start, so it happens once even across
            // restarts.
            this.playSpawnSound();
        }
        boolean watched = false;
        if (!this.chasing) {
            watched = this.trackStare();
            // trackStare may have just started a chase; returning lets the chase begin on the next
            // tick.
            if (this.chasing) {
                return;
            }
            // Once the stare roll has been spent, being watched still counts: a player who stares
            // 1200 ticks and loses the 2% roll sees it vanish after 1200 more ticks of staring.
            if (!watched || this.stareRolled) {
                this.unwatchedTicks++;
            }
        }
        if (!this.chasing && this.unwatchedTicks >= 1200) {
            this.maybePlayCaveFear(VANISH_CAVE_CHANCE, THROW_VOLUME);
            this.mob.m_146870_();
            return;
        }
        if (!this.chasing) {
            this.standAndWatch();
        } else {
            this.chase();
        }
    }

    private boolean trackStare() {
        Player player = this.mob.observer(LOCK_RANGE);
        if (player == null || player.m_5833_() || !player.m_6084_() || !this.isStaredAt(player)) {
            // Only counts while a streak exists; a gap of up to 30 ticks keeps progress, so
            // staring 500 ticks, looking away 30, then staring again resumes at 501.
            if (this.stareTicks > 0 && ++this.unstaredTicks > STARE_RESET) {
                this.stareTicks = 0;
                this.stareRolled = false;
                this.unstaredTicks = 0;
            }
            return false;
        }
        this.unstaredTicks = 0;
        this.stareTicks++;
        if (this.stareTicks >= STARE_CHASE_DELAY && !this.stareRolled) {
            this.stareRolled = true;
            // The 2% roll happens once, when the streak first reaches 1200 ticks.
            if (this.mob.m_217043_().m_188501_() < STARE_CHASE_CHANCE) {
                this.startChase(player);
            }
        }
        return true;
    }

    private boolean isStaredAt(Player player) {
        Vec3 eye = player.m_20299_(1.0f);
        float height = StalkerEntity.standingHeight(this.mob.getStandingSkin());
        // Aims at 55% of the skin's standing height above the mob's position.
        Vec3 targetPos = this.mob.m_20182_().m_82520_(0.0, height * 0.55, 0.0);
        Vec3 delta = targetPos.m_82546_(eye);
        double distance = delta.m_82553_();
        // Too close (under 1.5) or beyond lock range never counts as staring.
        if (distance < 1.5 || distance > LOCK_RANGE) {
            return false;
        }
        // Dividing delta by its length makes it a unit vector, so the dot product is the cosine of
        // the angle to the player's view direction.
        double dot = delta.m_82490_(1.0 / distance).m_82526_(player.m_20252_(1.0f));
        return dot > STARE_COS;
    }

    private void standAndWatch() {
        Player player = this.mob.observer(LOCK_RANGE);
        if (player == null || player.m_5833_() || !player.m_6084_()) {
            return;
        }
        this.mob.m_21563_().m_24960_(player, 30.0f, 30.0f);
        // m_20270_ is compared with 8.0, so players farther away are only looked at.
        if (this.age < APPROACH_GRACE || this.mob.m_20270_(player) > 8.0) {
            return;
        }
        // One roll decides: below 0.75 the player is blinded and the mob vanishes, otherwise a
        // chase starts.
        if (this.mob.m_217043_().m_188501_() < FLEE_CHANCE) {
            this.playAt(GeneratedMod.STANDING_THROW.get(), THROW_VOLUME);
            this.maybePlayCaveFear(VANISH_CAVE_CHANCE, THROW_VOLUME);
            this.blind(player);
            this.mob.m_146870_();
        } else {
            this.startChase(player);
        }
    }

    private void startChase(Player player) {
        // Cooldowns start at 0 so the first chase tick paths, checks doors and may attack at once.
        this.chasing = true;
        this.chaseTicks = 0;
        this.target = player;
        this.repathCooldown = 0;
        this.doorCooldown = 0;
        this.attackCooldown = 0;
    }

    private void chase() {
        this.chaseTicks++;
        // A chase lasts at most 600 ticks before the mob vanishes.
        if (this.chaseTicks >= 600) {
            this.playAt(GeneratedMod.STANDING_THROW.get(), THROW_VOLUME);
            this.maybePlayCaveFear(VANISH_CAVE_CHANCE, THROW_VOLUME);
            this.mob.m_146870_();
            return;
        }
        Player player = this.target;
        if (player == null || player.m_213877_() || !player.m_6084_()) {
            this.maybePlayCaveFear(VANISH_CAVE_CHANCE, THROW_VOLUME);
            this.mob.m_146870_();
            return;
        }
        this.mob.m_21563_().m_24960_(player, 30.0f, 30.0f);
        // Pre-decrement from 0 fires on the first tick; after reset to 6 it counts 5 down to 0 and
        // fires again on the seventh tick, so every 6 ticks.
        if (--this.doorCooldown <= 0) {
            this.doorCooldown = DOOR_INTERVAL;
            this.openDoorsNearby();
        }
        if (--this.repathCooldown <= 0) {
            this.repathCooldown = REPATH_INTERVAL;
            this.mob.m_21573_().m_5624_(player, SPEED);
        }
        // Drifts below zero while idle; it is set to 20 only when the reach, sight, bed and space
        // checks pass, whether or not the hit lands.
        if (--this.attackCooldown > 0) {
            return;
        }
        // No hit on players hiding in a bed or reaching more than 0.05 into blocks.
        if (this.mob.m_20270_(player) <= 2.6 && this.mob.m_142582_(player)
                && !BedHide.isHiding(player) && !this.inTightSpace(player)) {
            this.attackCooldown = 20;
            // The vanish roll happens only when m_6469_ returns true; base damage 6.0 is scaled
            // per mob by StalkerEntity.
            if (player.m_6469_(StalkerEntity.stalkerAttack(this.mob), StalkerEntity.scaledAttackDamage(this.mob, 6.0f))) {
                if (this.mob.m_217043_().m_188501_() < VANISH_ON_HIT_CHANCE) {
                    this.maybePlayCaveFear(HIT_CAVE_CHANCE, THROW_VOLUME);
                    this.blind(player);
                    this.mob.m_146870_();
                }
            }
        }
    }

    private void blind(Player player) {
        // 40 ticks is two seconds, at amplifier 0.
        player.m_7292_(new MobEffectInstance(MobEffects.f_19610_, 40, 0));
    }

    private void playSpawnSound() {
        // One roll is split into buckets: below 0.08 past, below 0.53 cave fear, then three equal
        // parts of the remaining 0.47, about 0.157 each: silence, break 1, break 2.
        float roll = this.mob.m_217043_().m_188501_();
        if (roll < SPAWN_PAST_CHANCE) {
            this.playAt(GeneratedMod.STANDING_PAST.get(), SPAWN_SOUND_VOLUME);
            return;
        }
        roll -= SPAWN_PAST_CHANCE;
        if (roll < SPAWN_CAVE_CHANCE) {
            this.playCaveFear(SPAWN_SOUND_VOLUME);
            return;
        }
        roll -= SPAWN_CAVE_CHANCE;
        // The remaining probability is split evenly between silence and the two break sounds.
        float breakBucketSize = (1.0f - SPAWN_PAST_CHANCE - SPAWN_CAVE_CHANCE) * SPAWN_QUIET_CHANCE;
        if (roll < breakBucketSize) {
            return;
        }
        if (roll < breakBucketSize * 2.0f) {
            this.playAt(GeneratedMod.STANDING_BREAK_1.get(), SPAWN_SOUND_VOLUME);
        } else {
            this.playAt(GeneratedMod.STANDING_BREAK_2.get(), SPAWN_SOUND_VOLUME);
        }
    }

    private void maybePlayCaveFear(float chance, float volume) {
        // Uses its own roll, independent of any roll made by the caller.
        if (this.mob.m_217043_().m_188501_() < chance) {
            this.playCaveFear(volume);
        }
    }

    private void playCaveFear(float volume) {
        this.playAt(GeneratedMod.STANDING_CAVE_FEAR.get(), volume);
    }

    private void playAt(SoundEvent sound, float volume) {
        // Played at the mob's position in the HOSTILE category at pitch 1.0.
        this.level().m_6263_(null, this.mob.m_20185_(), this.mob.m_20186_(), this.mob.m_20189_(),
                sound, SoundSource.HOSTILE, volume, 1.0f);
    }

    private boolean inTightSpace(Player player) {
        // True when any block collision overlaps the player's box shrunk by 0.05, so the floor
        // and walls the player merely touches are not counted.
        return this.level().m_186434_(player, player.m_20191_().m_82406_(0.05)).iterator().hasNext();
    }

    private void openDoorsNearby() {
        Level level = this.level();
        BlockPos center = this.mob.m_20183_();
        // Covers x and z from -1 to 1 and y from 0 to 1 around the mob's block, 18 positions; only
        // closed lower door halves are opened.
        for (BlockPos pos : BlockPos.m_121940_(center.m_7918_(-1, 0, -1), center.m_7918_(1, 1, 1))) {
            BlockState state = level.m_8055_(pos);
            if (BlockFilters.isDoor(state) && BlockFilters.isDoorLower(state) && !BlockFilters.isDoorOpen(state)) {
                BlockFilters.openDoor(this.mob, level, pos.m_7949_(), state);
            }
        }
    }

    public static Vec3 findSpot(Level level, Player player, boolean inFront) {
        // Uses the 12 to 35 block band.
        return findSpot(level, player, inFront, STANDING_MIN_DIST, STANDING_MAX_DIST);
    }

    public static Vec3 findSpot(Level level, Player player, boolean inFront, double minDist, double maxDist) {
        double baseAngle = inFront
                ? Math.atan2(player.m_20154_().f_82481_, player.m_20154_().f_82479_)
                : level.f_46441_.m_188500_() * Math.PI * 2.0;
        // Caves are detected when m_45527_ is false at the player's block; they get twice the
        // attempts and a near-first vertical order.
        boolean cave = !level.m_45527_(player.m_20183_());
        int attempts = cave ? 96 : 48;
        int[] vertical = cave ? caveVerticalOrder() : SURFACE_VERTICAL_ORDER;
        for (int attempt = 0; attempt < attempts; attempt++) {
            double angle = inFront
                    ? baseAngle + (level.f_46441_.m_188500_() - 0.5) * Math.toRadians(70.0)
                    : level.f_46441_.m_188500_() * Math.PI * 2.0;
            double distance = minDist + level.f_46441_.m_188500_() * (maxDist - minDist);
            int x = Mth.m_14107_(player.m_20185_() + Math.cos(angle) * distance);
            int z = Mth.m_14107_(player.m_20189_() + Math.sin(angle) * distance);
            for (int dy : vertical) {
                int y = Mth.m_14107_(player.m_20186_()) + dy;
                BlockPos feet = new BlockPos(x, y, z);
                // Positions failing m_46805_ are skipped without using an attempt.
                if (!level.m_46805_(feet)) {
                    continue;
                }
                BlockPos head = feet.m_7494_();
                BlockPos floor = feet.m_7495_();
                // Accepts empty collision at feet and head over a floor with collision, returning
                // the block's horizontal center; null after all attempts fail.
                if (level.m_8055_(feet).m_60812_(level, feet).m_83281_()
                        && level.m_8055_(head).m_60812_(level, head).m_83281_()
                        && !level.m_8055_(floor).m_60812_(level, floor).m_83281_()) {
                    return new Vec3(x + 0.5, y, z + 0.5);
                }
            }
        }
        return null;
    }

    /**
     * Top-down order, so the highest fitting position between 6 above and 8 below wins.
     */
    private static final int[] SURFACE_VERTICAL_ORDER = {6, 5, 4, 3, 2, 1, 0, -1, -2, -3, -4, -5, -6, -7, -8};

    /** Vertical offsets starting at the player's level, alternating downward and upward. */
    private static int[] caveVerticalOrder() {
        int[] ys = new int[SURFACE_VERTICAL_ORDER.length];
        int i = 0;
        ys[i++] = 0;
        // Fills 0, -1, 1, -2, 2 up to -7, 7: fifteen entries, which stop before offset 8 in either
        // direction.
        for (int d = 1; i < ys.length; d++) {
            if (d <= 8 && i < ys.length) {
                ys[i++] = -d;
            }
            if (i < ys.length) {
                ys[i++] = d;
            }
        }
        return ys;
    }
}
