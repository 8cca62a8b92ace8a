/*
 * Gathers the Flesh Maiden's AI: static helpers that classify threats, search for fire, water and
 * standable ground, and move Life from the maiden to a flesh mother, plus Goal classes built on
 * those helpers. The goals coordinate mostly through flags stored on the maiden (rescue, flee and
 * decoy modes, the carry-transfusion cooldown, the decoy window), so one goal's mode can stop
 * another from starting. Threat tests run through isFleeThreat, which isCarryBlocker narrows, and
 * fire handling runs through nearestBurningBlock, territoryProximity and douseBlock. Most goals
 * keep their own countdowns that are decremented once per call and reset on start or stop.
 */
package cn.ixvemex.generated.modd4d33478.entity;

import cn.ixvemex.generated.modd4d33478.compat.TfthCompat;
import cn.ixvemex.generated.modd4d33478.world.FleshInfection;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.util.DefaultRandomPos;
import net.minecraft.world.entity.animal.AbstractGolem;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.FireBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * AI behaviours for the Flesh Maiden, among them:
 *
 * <ul>
 *   <li>{@link ExtinguishFleshFireGoal} - hunts fires that sit near flesh
 *       territory, sometimes striking from range with a visible blood-beam.</li>
 *   <li>{@link AssimilateSphereGoal} - periodically spends Flesh Points to
 *       convert the terrain within a 4-block sphere around itself (capped at
 *       100 blocks).</li>
 * </ul>
 */
final class FleshMaidenGoals {
    /**
     * Holds only static helpers and nested goal classes, so it is never instantiated.
     */
    private FleshMaidenGoals() {}

    /**
     * Deep red dust at scale 1.2, shared by the blood effects in this file: bursts, beams,
     * transfusion puffs, charge rings, shockwaves and summons.
     */
    static final DustParticleOptions BLOOD_DUST =
            new DustParticleOptions(new Vector3f(0.78f, 0.06f, 0.12f), 1.2f);

    /**
     * Interval handed to the maiden's carry-transfusion cooldown methods, both by
     * tickCarryTransfusion and by RescueMotherGoal after a successful feed.
     */
    private static final int LIFE_FEED_INTERVAL = 4;
    /**
     * Normal per-feed cap on Life moved by transfuse; LIFE_TRANSFER_EMERGENCY replaces it once the
     * mother is at or below EMERGENCY_HEALTH_FRACTION of her max health.
     */
    private static final float LIFE_TRANSFER_PER_FEED = 2.5f;
    private static final float LIFE_TRANSFER_EMERGENCY = 3.5f;
    private static final float EMERGENCY_HEALTH_FRACTION = 0.35f;
    /**
     * Share of the maiden's own max health that transfuse will not give away. The larger
     * LIFE_RESERVE_COMBAT_FRACTION applies while she is burning (tickCarryTransfusion) or has a
     * carry threat (RescueMotherGoal). With max health 40 the reserves are 8 and 14.
     */
    private static final float LIFE_RESERVE_FRACTION = 0.2f;
    private static final float LIFE_RESERVE_COMBAT_FRACTION = 0.35f;

    /**
     * Nothing is emitted on a client level. Sends count blood-dust particles spread 0.35, 0.4,
     * 0.35 around the point at speed 0.02; ExtinguishFleshFireGoal uses it with a count of 10 when
     * it starts.
     */
    static void spawnBurstAt(Level level, double x, double y, double z, int count) {
        if (level instanceof ServerLevel sl) {
            sl.m_8767_(BLOOD_DUST, x, y, z, count, 0.35, 0.4, 0.35, 0.02);
        }
    }

    /**
     * True when either of the two MobEffects checks is active; the ReturnToMotherGoal doc names
     * them poison and wither. motherInDanger, worthRescuing and the carry's underAttack flag all
     * use it.
     */
    static boolean isPoisoned(LivingEntity mother) {
        return mother.m_21023_(MobEffects.f_19614_) || mother.m_21023_(MobEffects.f_19615_);
    }

    /**
     * Checks in order and returns on the first hit: a null, dead or removed mother is never in
     * danger; then an open alert, poisoning, her own burning or a burning block near her, and
     * finally any carry blocker within 3 blocks of her box. RescueMotherGoal reaches it through
     * isMotherInDanger; ReturnToMotherGoal has its own one-argument check with the same name.
     */
    static boolean motherInDanger(LivingEntity mother, FleshMaidenEntity maiden) {
        if (mother == null || !mother.m_6084_() || mother.m_213877_()) {
            return false;
        }
        if (FleshMotherAlert.isOnAlert(mother)) {
            return true;
        }
        if (isPoisoned(mother)) {
            return true;
        }
        // nearestBurningBlock with radius 3 scans a 7 x 6 x 7 box whose layers run from 2 below to
        // 3 above her block, so fire just over her head also counts.
        if (mother.m_6060_() || nearestBurningBlock(mother.m_9236_(), mother.m_20183_(), 3) != null) {
            return true;
        }
        // The mother is passed as guard, so mobs hostile to her count as blockers, and she is
        // excluded so she never blocks herself.
        return !mother.m_9236_().m_6443_(LivingEntity.class,
                mother.m_20191_().m_82400_(3.0D),
                e -> e != mother && isCarryBlocker(maiden, e, mother)).isEmpty();
    }

    /** Channels Life from maiden to mother. Returns the amount transferred. */
    static float transfuse(LivingEntity mother, FleshMaidenEntity maiden, float reserveHealth) {
        // Need is the gap up to her max health; a full-health mother takes nothing and neither
        // health changes.
        float need = mother.m_21233_() - mother.m_21223_();
        if (need <= 0.0f) {
            return 0.0f;
        }
        // Only health above reserveHealth may be given, so this call never takes the maiden below
        // her reserve.
        float maidenExcess = maiden.m_21223_() - reserveHealth;
        if (maidenExcess <= 0.0f) {
            return 0.0f;
        }
        // Worked example: mother max 40 at health 10 is an emergency (10 <= 14), so the cap is
        // 3.5. With the maiden at 30 and a reserve of 6 her excess is 24, need is 30, and transfer
        // = min(30, min(24, 3.5)) = 3.5, leaving the mother at 13.5 and the maiden at 26.5.
        boolean emergency = mother.m_21223_() <= mother.m_21233_() * EMERGENCY_HEALTH_FRACTION;
        float cap = emergency ? LIFE_TRANSFER_EMERGENCY : LIFE_TRANSFER_PER_FEED;
        float transfer = Math.min(need, Math.min(maidenExcess, cap));
        if (transfer <= 0.0f) {
            return 0.0f;
        }
        // Both health changes use the same transfer value, so what the mother gains is exactly
        // what the maiden loses.
        mother.m_21153_(mother.m_21223_() + transfer);
        maiden.m_21153_(maiden.m_21223_() - transfer);
        // Particles appear only on a server level; the health change above happens either way.
        if (maiden.m_9236_() instanceof ServerLevel sl) {
            sl.m_8767_(ParticleTypes.f_123750_,
                    mother.m_20185_(), mother.m_20186_() + mother.m_20206_() + 0.3, mother.m_20189_(),
                    1, 0.35, 0.2, 0.35, 0.0);
            sl.m_8767_(BLOOD_DUST,
                    maiden.m_20185_(), maiden.m_20186_() + 1.3, maiden.m_20189_(),
                    1, 0.3, 0.35, 0.3, 0.01);
        }
        return transfer;
    }

    /**
     * Passive feeding while the maiden carries a mother that RescueMotherGoal is not managing.
     * When feeding is not possible (no carry, or the carry is marked managed) the cooldown is
     * re-armed, so once control returns here the first feed comes a full interval later rather
     * than at once.
     */
    static void tickCarryTransfusion(FleshMaidenEntity maiden) {
        if (!maiden.isCarryingMother() || maiden.isCarryTransfusionManaged()) {
            maiden.resetCarryTransfusionCooldown(LIFE_FEED_INTERVAL);
            return;
        }
        // advanceCarryTransfusionCooldown decides whether this call feeds; false means not yet due
        // and nothing else happens.
        if (!maiden.advanceCarryTransfusionCooldown(LIFE_FEED_INTERVAL)) {
            return;
        }
        LivingEntity mother = null;
        // Takes the first passenger that is living, alive and a flesh mother; other passengers are
        // skipped.
        for (Entity passenger : maiden.m_20197_()) {
            if (passenger instanceof LivingEntity living && living.m_6084_()
                    && TfthCompat.isFleshMother(living.m_6095_())) {
                mother = living;
                break;
            }
        }
        // No mother aboard: re-arm and wait, the same as when not carrying.
        if (mother == null) {
            maiden.resetCarryTransfusionCooldown(LIFE_FEED_INTERVAL);
            return;
        }
        // While m_6060_ holds (the burning test used throughout this file) the larger combat
        // reserve applies, so she keeps more health for herself.
        float reserveFraction = maiden.m_6060_() ? LIFE_RESERVE_COMBAT_FRACTION : LIFE_RESERVE_FRACTION;
        transfuse(mother, maiden, maiden.m_21233_() * reserveFraction);
        // Re-armed even when transfuse moved nothing, e.g. for a full-health mother, so the check
        // only repeats once per interval.
        maiden.resetCarryTransfusionCooldown(LIFE_FEED_INTERVAL);
    }

    // --- Vengeance: target whoever attacked an alerted mother. ---

    static final class MotherVengeanceTargetGoal extends Goal {
        private final FleshMaidenEntity maiden;
        /**
         * Chosen in m_8036_, refreshed in m_8037_ and cleared in m_8041_.
         */
        private LivingEntity attacker;

        MotherVengeanceTargetGoal(FleshMaidenEntity maiden) {
            this.maiden = maiden;
        }

        @Override
        public boolean m_8036_() {
            // Never starts on the client, when dead, or while burning; the continue check also
            // drops out as soon as she burns.
            if (maiden.m_9236_().m_5776_() || !maiden.m_6084_() || maiden.m_6060_()) {
                return false;
            }
            // The candidate is stored so m_8056_ can target it without a second lookup.
            attacker = FleshMotherAlert.nearestVengeanceTarget(maiden);
            return attacker != null;
        }

        @Override
        public boolean m_8045_() {
            // Continues only while the attacker is alive, still present and still recognised by
            // FleshMotherAlert as an attacker of an alerted mother, so the hunt ends once the
            // alert no longer names it.
            return maiden.m_6084_() && !maiden.m_6060_() && attacker != null
                    && attacker.m_6084_() && !attacker.m_213877_()
                    && FleshMotherAlert.isAttackerOfAlertedMother(maiden, attacker);
        }

        @Override
        public void m_8056_() {
            maiden.m_6710_(attacker);
        }

        @Override
        public void m_8037_() {
            // A fresh vengeance target replaces the current one; a null lookup keeps the old
            // attacker instead of clearing it.
            LivingEntity fresh = FleshMotherAlert.nearestVengeanceTarget(maiden);
            if (fresh != null) {
                attacker = fresh;
            }
            // The target is reasserted every call, overriding any target another goal set in
            // between.
            if (attacker != null && attacker.m_6084_() && !attacker.m_213877_()) {
                maiden.m_6710_(attacker);
            }
        }

        @Override
        public void m_8041_() {
            attacker = null;
        }

        @Override
        public EnumSet<Flag> m_7684_() {
            // Only the TARGET flag, so this goal can run beside the movement goals in this file.
            return EnumSet.of(Flag.TARGET);
        }
    }

    // --- Tentacle lash: strike a nearby threat every few seconds without
    //     taking any movement flags. ---

    static final class TentacleLashGoal extends Goal {
        /**
         * Gap between lashes. With the pre-decrement in m_8037_, a lash lands every 40 calls while
         * the victim stays valid.
         */
        private static final int COOLDOWN_TICKS = 40;
        /**
         * 36 is 6 squared, matching the 6-block inflated box that findLashVictim searches.
         */
        private static final double RANGE_SQR = 36.0D;
        private final FleshMaidenEntity maiden;
        private LivingEntity victim;
        /**
         * Shared between the start check, which counts it down while idle, and m_8037_, which
         * counts it down between lashes.
         */
        private int cooldown;

        TentacleLashGoal(FleshMaidenEntity maiden) {
            this.maiden = maiden;
        }

        @Override
        public boolean m_8036_() {
            if (maiden.m_9236_().m_5776_()) {
                return false;
            }
            // Each refused check spends one step of a delay left by the last lash or by an empty
            // search.
            if (cooldown > 0) {
                cooldown--;
                return false;
            }
            victim = findLashVictim();
            // No victim: wait 10 checks before the next entity query.
            if (victim == null) {
                cooldown = 10;
                return false;
            }
            return true;
        }

        @Override
        public boolean m_8045_() {
            // Ends when the victim dies or moves beyond 6 blocks. The cooldown is not reset here,
            // so the next start check first works off whatever remains.
            return victim != null && victim.m_6084_() && maiden.m_20280_(victim) <= RANGE_SQR;
        }

        @Override
        public void m_8037_() {
            // Worked sequence: on the first call after starting, cooldown is 0, so --cooldown
            // gives -1 and the lash lands at once; it is then set to 40, and the next lash falls
            // 40 calls later.
            if (--cooldown > 0) {
                return;
            }
            LivingEntity target = victim;
            // Re-validated on the striking call, since the victim may have moved, died or been
            // removed since the continue check; a distance exactly at 6 blocks still qualifies.
            if (target != null && !target.m_213877_() && target.m_6084_()
                    && !(maiden.m_20280_(target) > RANGE_SQR)) {
                cooldown = COOLDOWN_TICKS;
                // A flat 4 damage from the maiden's m_269333_ damage source, followed by
                // applyFleshBiteEffects, so lashes share whatever extra effects bites apply.
                target.m_6469_(maiden.m_269291_().m_269333_(maiden), 4.0F);
                maiden.applyFleshBiteEffects(target);
                maiden.triggerAttackAnimation();
                Level level = maiden.m_9236_();
                if (level instanceof ServerLevel sl) {
                    sl.m_8767_(BLOOD_DUST, target.m_20185_(),
                            target.m_20186_() + target.m_20206_() * 0.5, target.m_20189_(),
                            10, 0.35, 0.5, 0.35, 0.02);
                    sl.m_8767_(ParticleTypes.f_123762_, maiden.m_20185_(), maiden.m_20186_() + 1.0,
                            maiden.m_20189_(), 4, 0.3, 0.2, 0.3, 0.02);
                }
                // Pitch varies randomly between 0.55 and 0.75.
                level.m_5594_(null, maiden.m_20183_(), SoundEvents.f_12384_, SoundSource.HOSTILE, 0.6f,
                        0.55f + level.m_213780_().m_188501_() * 0.2f);
                return;
            }
            // The victim was lost at strike time: clearing it with cooldown 0 fails the continue
            // check and lets the next start check search immediately.
            victim = null;
            cooldown = 0;
        }

        /** The current target if it is a threat in range, otherwise the nearest threat in range. */
        private LivingEntity findLashVictim() {
            // The current target wins when it is a flee threat within 6 blocks; otherwise the
            // nearest flee threat in the box grown by 6 is chosen.
            LivingEntity target = maiden.m_5448_();
            if (isFleeThreat(maiden, target) && maiden.m_20280_(target) <= RANGE_SQR) {
                return target;
            }
            return maiden.m_9236_().m_6443_(LivingEntity.class,
                            maiden.m_20191_().m_82400_(6.0D),
                            e -> isFleeThreat(maiden, e))
                    .stream()
                    .min(Comparator.comparingDouble(maiden::m_20280_))
                    .orElse(null);
        }

        @Override
        public EnumSet<Flag> m_7684_() {
            return EnumSet.noneOf(Flag.class);
        }
    }

    // --- Self-preservation while burning: drop the target, run for water or
    //     away from fire, and snuff fires on the way. ---

    static final class SelfPreserveFireGoal extends Goal {
        /**
         * A run lasts at most 120 ticks; from tick 50 she may clear her own flames when no fire is
         * under her body.
         */
        private static final int MAX_TICKS = 120;
        private static final int CHOKE_TICKS = 50;
        /**
         * Ticks between new escape destinations, unless an accepted path finishes sooner.
         */
        private static final int REPATH_INTERVAL = 12;
        private static final double FLEE_SPEED = 1.55D;
        private final FleshMaidenEntity maiden;
        private Vec3 destination;
        private int tick;
        private int repath;
        private int snuffCooldown;
        /**
         * Records whether the last navigation request was accepted; only then does a finished
         * navigation count as broken and force an early repath.
         */
        private boolean pathIssued;

        SelfPreserveFireGoal(FleshMaidenEntity maiden) {
            this.maiden = maiden;
        }

        @Override
        public boolean m_8036_() {
            // Starts only on the server, alive and burning.
            return !maiden.m_9236_().m_5776_() && maiden.m_6084_() && maiden.m_6060_();
        }

        @Override
        public boolean m_8045_() {
            // Keeps running for at least 10 ticks even if the fire goes out at once, then only
            // while burning, and never past 120 ticks.
            return tick < MAX_TICKS && maiden.m_6084_() && (maiden.m_6060_() || tick < 10);
        }

        @Override
        public void m_8056_() {
            tick = 0;
            repath = 0;
            // The first nearby snuff falls on the 4th tick, later ones every 6.
            snuffCooldown = 4;
            pathIssued = false;
            destination = null;
            // Any attack target is dropped when the run starts.
            if (maiden.m_5448_() != null) {
                maiden.m_6710_(null);
            }
        }

        @Override
        public boolean m_183429_() {
            return true;
        }

        @Override
        public void m_8037_() {
            tick++;
            Level level = maiden.m_9236_();
            if (level.m_5776_()) {
                return;
            }
            // When m_20070_ holds, the flames are cleared with m_20095_ (the same call the choke
            // step uses to put them out) and tick jumps to MAX_TICKS, so the continue check ends
            // the goal on its next evaluation.
            if (maiden.m_20070_()) {
                maiden.m_20095_();
                douseFeedback(maiden);
                tick = MAX_TICKS;
                return;
            }
            // Puts out fires near flesh territory within 2 blocks as she runs; the same helper
            // also extinguishes burning flesh kin nearby.
            if (--snuffCooldown <= 0) {
                snuffCooldown = 6;
                snuffNearbyFires(maiden, 2);
            }
            // Repaths when the interval lapses or an accepted path has finished; the first tick
            // always repaths because repath starts at 0.
            boolean navBroken = pathIssued && maiden.m_21573_().m_26571_();
            if (--repath <= 0 || navBroken) {
                repath = REPATH_INTERVAL;
                // Prefers shallow water within 14 blocks, then a spot away from flames within 6,
                // then any random spot.
                destination = pickFireEscapeSpot(maiden);
                pathIssued = destination != null && maiden.m_21573_()
                        .m_26519_(destination.f_82479_, destination.f_82480_, destination.f_82481_, FLEE_SPEED);
            }
            // Burning long enough with no fire under the body: put the flames out.
            if (tick >= CHOKE_TICKS && tick % 20 == 0 && !bodyInFire(maiden)) {
                // tick is incremented before this test, so it passes on ticks 60, 80, 100 and 120
                // (tick 50 fails the modulo). bodyInFire probes only the feet block and the blocks
                // directly below and above.
                maiden.m_20095_();
                douseFeedback(maiden);
            }
        }

        @Override
        public void m_8041_() {
            // Clears the route so a later run picks a fresh destination; tick and the other
            // counters are reset only in m_8056_.
            destination = null;
            pathIssued = false;
            snuffCooldown = 0;
        }

        @Override
        public EnumSet<Flag> m_7684_() {
            // MOVE and JUMP keep movement goals that use those flags from steering her during the
            // escape.
            return EnumSet.of(Flag.MOVE, Flag.JUMP);
        }
    }

    // --- Flee from living creatures that are not flesh-side. ---

    static final class FleeLivingCreaturesGoal extends Goal {
        private static final double ENGAGE_SQR = 100.0D;   // 10 blocks opens the run
        private static final double RELEASE_SQR = 256.0D;  // 16 blocks lets it stop
        /**
         * Scan throttle for nearestFleeThreat: counted in start checks while idle, and in ticks
         * while the goal runs without a threat.
         */
        private static final int SCAN_INTERVAL = 10;
        private static final int REPATH_INTERVAL = 16;
        private static final double FLEE_SPEED = 1.45D;
        private final FleshMaidenEntity maiden;
        private LivingEntity threat;
        private Vec3 destination;
        /**
         * Route commitment kept for FleshEscapePlanner across repaths; told of each failed path
         * and cleared on stop.
         */
        private final FleshEscapePlanner.Commit escape = new FleshEscapePlanner.Commit();
        /**
         * Starting at SCAN_INTERVAL means the very first scan waits ten checks.
         */
        private int scanCooldown = SCAN_INTERVAL;
        private int repath;
        private boolean pathIssued;

        FleeLivingCreaturesGoal(FleshMaidenEntity maiden) {
            this.maiden = maiden;
        }

        @Override
        public boolean m_8036_() {
            // Rescue mode, set by RescueMotherGoal, blocks the flee; burning blocks it too,
            // leaving that case to SelfPreserveFireGoal.
            if (maiden.m_9236_().m_5776_() || !maiden.m_6084_()
                    || maiden.isRescueMode()) {
                return false;
            }
            if (maiden.m_6060_()) {
                return false;
            }
            // A threat kept from an earlier check is reused without a new query as long as it is
            // still within 10 blocks and is not an attacker of an alerted mother.
            if (threat != null) {
                if (isWorthFleeing(threat)) {
                    return true;
                }
                threat = null;
            }
            if (--scanCooldown > 0) {
                return false;
            }
            scanCooldown = SCAN_INTERVAL;
            threat = nearestFleeThreat(maiden);
            // Hysteresis: a run opens only at 10 blocks (ENGAGE_SQR 100) and, through the continue
            // check, holds until 16 (RELEASE_SQR 256). Example: a threat at 12 blocks cannot start
            // a flee, but one that came to 9 and backed off to 12 keeps her running.
            if (threat != null && !isWorthFleeing(threat)) {
                threat = null;
            }
            return inEngageRange(threat);
        }

        private boolean isWorthFleeing(LivingEntity entity) {
            // Attackers of an alerted mother are left out of fleeing; MotherVengeanceTargetGoal
            // targets those instead.
            return inEngageRange(entity)
                    && !FleshMotherAlert.isAttackerOfAlertedMother(maiden, entity);
        }

        @Override
        public boolean m_8045_() {
            return maiden.m_6084_()
                    && threat != null && !threat.m_213877_() && threat.m_6084_()
                    && maiden.m_20280_(threat) <= RELEASE_SQR
                    && !FleshMotherAlert.isAttackerOfAlertedMother(maiden, threat);
        }

        @Override
        public void m_8056_() {
            repath = 0;
            pathIssued = false;
            destination = null;
            scanCooldown = SCAN_INTERVAL;
            // Flee mode lives on the maiden and is read by other goals; AssimilateSphereGoal, for
            // one, refuses to start while it is set. m_8041_ turns it off.
            maiden.setFleeMode(true);
            // Drop any target except an attacker of an alerted mother.
            if (maiden.m_5448_() != null
                    && !FleshMotherAlert.isAttackerOfAlertedMother(maiden, maiden.m_5448_())) {
                // Targets other than an alerted mother's attacker are dropped when the flee
                // starts.
                maiden.m_6710_(null);
            }
        }

        @Override
        public boolean m_183429_() {
            return true;
        }

        @Override
        public void m_8037_() {
            // Without a usable threat the goal rescans on the scan interval and moves nowhere
            // until one is found that is also worth fleeing.
            if (threat == null || threat.m_213877_()) {
                if (--scanCooldown > 0) {
                    return;
                }
                scanCooldown = SCAN_INTERVAL;
                threat = nearestFleeThreat(maiden);
                if (threat != null && !isWorthFleeing(threat)) {
                    threat = null;
                }
                if (threat == null) {
                    return;
                }
            }
            boolean navBroken = pathIssued && maiden.m_21573_().m_26571_();
            if (--repath <= 0 || navBroken) {
                repath = REPATH_INTERVAL;
                // fleeSpotFrom tries the planner with this goal's commit, then a random spot away
                // from the threat, then a fire-escape spot.
                destination = fleeSpotFrom(maiden, threat, null, null, escape);
                pathIssued = destination != null
                        && maiden.m_21573_().m_26519_(destination.f_82479_, destination.f_82480_,
                                destination.f_82481_, FLEE_SPEED);
                // A missing or refused path is reported to the commit and retried after 3 ticks
                // instead of the full 16.
                if (!pathIssued) {
                    escape.noteFail();
                    repath = 3;
                }
            }
        }

        @Override
        public void m_8041_() {
            threat = null;
            destination = null;
            pathIssued = false;
            scanCooldown = SCAN_INTERVAL;
            // The commit and flee mode are cleared so the next run, or another goal, starts
            // without a stale route or mode.
            escape.clear();
            maiden.setFleeMode(false);
        }

        @Override
        public EnumSet<Flag> m_7684_() {
            return EnumSet.of(Flag.MOVE, Flag.JUMP);
        }

        /**
         * Alive, not removed and within 10 blocks; null-safe, so the start check can pass an empty
         * threat straight in.
         */
        private boolean inEngageRange(LivingEntity entity) {
            return entity != null && entity.m_6084_() && !entity.m_213877_()
                    && maiden.m_20280_(entity) <= ENGAGE_SQR;
        }
    }

    /** True if {@code other} is something to flee: alive, not a maiden, not her kin or
     *  retinue, and either hostile or not flesh-side. Creative or spectator players never
     *  count. */
    static boolean isFleeThreat(FleshMaidenEntity maiden, LivingEntity other) {
        return isFleeThreat(maiden, other, null);
    }

    /** As {@link #isFleeThreat(FleshMaidenEntity, LivingEntity)}, additionally treating
     *  hostility toward {@code guard} (the mother the maiden carries) as hostility. */
    static boolean isFleeThreat(FleshMaidenEntity maiden, LivingEntity other, LivingEntity guard) {
        // Rejects in order: missing, the maiden herself, dead or removed; creative or spectator
        // players; other maidens and her kin or retinue. After that, hostility wins over
        // appearance, so even a flesh-side mob that targets or hurt her counts.
        if (other == null || other == maiden || !other.m_6084_() || other.m_213877_()) {
            return false;
        }
        // m_7500_ and m_5833_ are the two player modes the doc comment excludes.
        if (other instanceof Player player && (player.m_7500_() || player.m_5833_())) {
            return false;
        }
        if (other instanceof FleshMaidenEntity || isMaidenOwnKin(maiden, other)) {
            return false;
        }
        if (hasHostility(maiden, other, guard)) {
            return true;
        }
        // With no hostility, anything that does not look flesh-side is a threat, passive animals
        // included.
        return !looksFleshSide(other);
    }

    /** Whether {@code other} counts against her with the mother aboard: hostile threats,
     *  players, monsters and golems - not passive bystanders that merely stand close. */
    static boolean isCarryBlocker(FleshMaidenEntity maiden, LivingEntity other, LivingEntity guard) {
        // Narrower than isFleeThreat: a passive creature that merely is not flesh-side fails here
        // unless it is hostile, a player, a Monster or an AbstractGolem.
        if (!isFleeThreat(maiden, other, guard)) {
            return false;
        }
        if (hasHostility(maiden, other, guard)) {
            return true;
        }
        return other instanceof Player
                || other instanceof Monster
                || other instanceof AbstractGolem;
    }

    private static boolean isMaidenOwnKin(FleshMaidenEntity maiden, LivingEntity other) {
        // Kin by type through TfthCompat, by retinue membership, by riding any maiden, or by being
        // this maiden's passenger or vehicle.
        if (TfthCompat.isFleshKin(other.m_6095_())) {
            return true;
        }
        if (other instanceof Mob mob && FleshServantRetinue.isFleshSideServant(mob)) {
            return true;
        }
        // A creature riding any maiden counts, not only one riding this maiden.
        if (other.m_20159_() && other.m_20202_() instanceof FleshMaidenEntity) {
            return true;
        }
        return maiden.m_20197_().contains(other) || maiden.m_20202_() == other;
    }

    /** Hostility between the two sides: the mob targets the maiden or the guard, the
     *  maiden targets it, one hurt the other, or the guard is at odds with it. */
    private static boolean hasHostility(FleshMaidenEntity maiden, LivingEntity other, LivingEntity guard) {
        // Only mobs have a target to compare; other living entities can still qualify through the
        // hurt links below.
        if (other instanceof Mob mob) {
            if (mob.m_5448_() == maiden || (guard != null && mob.m_5448_() == guard)) {
                return true;
            }
        }
        // m_21188_ is the last-hurt-by link the doc calls one hurting the other; here it matches
        // when the creature was last hurt by the maiden.
        if (maiden.m_5448_() == other || other.m_21188_() == maiden) {
            return true;
        }
        // With a guard, a creature that last hurt the guard, or that the guard targets, also
        // counts; without one the answer is false.
        if (guard != null) {
            return guard.m_21188_() == other
                    || (guard instanceof Mob guardMob && guardMob.m_5448_() == other);
        }
        return false;
    }

    /** A creature passes as flesh-side when standing on, or right above, flesh territory
     *  or when it carries the infection effect. */
    private static boolean looksFleshSide(LivingEntity other) {
        // Checks the feet block and the one below, so both standing inside a territory block and
        // standing on top of one count.
        Level level = other.m_9236_();
        BlockPos feet = other.m_20183_();
        if (TfthCompat.isFleshTerritory(level.m_8055_(feet))
                || TfthCompat.isFleshTerritory(level.m_8055_(feet.m_7495_()))) {
            return true;
        }
        // infectionEffect can return null; the test then rests on territory alone.
        MobEffect infection = TfthCompat.infectionEffect();
        return infection != null && other.m_21023_(infection);
    }

    /** Nearest fleeable creature within 12 blocks, or null. */
    static LivingEntity nearestFleeThreat(FleshMaidenEntity maiden) {
        // Returns null on the client. The box grows 12 horizontally and 6 vertically, and the
        // smallest squared distance wins.
        if (maiden.m_9236_().m_5776_()) {
            return null;
        }
        return maiden.m_9236_().m_6443_(LivingEntity.class,
                        maiden.m_20191_().m_82377_(12.0D, 6.0D, 12.0D),
                        e -> isFleeThreat(maiden, e))
                .stream()
                .min(Comparator.comparingDouble(maiden::m_20280_))
                .orElse(null);
    }

    /** A spot to flee to, away from the threat. */
    static Vec3 fleeSpotFrom(FleshMaidenEntity maiden, LivingEntity threat) {
        // Each call without a commit gets a fresh one, so no route commitment carries over between
        // such calls.
        return fleeSpotFrom(maiden, threat, null, null);
    }

    /** As {@link #fleeSpotFrom(FleshMaidenEntity, LivingEntity)}, with a guard and an
     *  extra hazard position for the planner to consider. */
    static Vec3 fleeSpotFrom(FleshMaidenEntity maiden, LivingEntity threat, LivingEntity guard,
            Vec3 extraHazard) {
        return fleeSpotFrom(maiden, threat, guard, extraHazard, new FleshEscapePlanner.Commit());
    }

    /** As above, with a caller-held {@link FleshEscapePlanner.Commit}. Falls back to a
     *  random spot away from the threat, then to a fire escape spot. */
    static Vec3 fleeSpotFrom(FleshMaidenEntity maiden, LivingEntity threat, LivingEntity guard,
            Vec3 extraHazard, FleshEscapePlanner.Commit commit) {
        // The planner gets guard, threat and hazard but a null sanctum, unlike the carry steering
        // in RescueMotherGoal.
        Vec3 smart = FleshEscapePlanner.nextDestination(maiden, guard, threat, extraHazard, null, commit);
        if (smart != null) {
            return smart;
        }
        if (threat != null) {
            // The same DefaultRandomPos call escapeSpotFor uses for a spot away from a point, here
            // 16 horizontally and 5 vertically away from the threat.
            Vec3 away = DefaultRandomPos.m_148407_(maiden, 16, 5, threat.m_20182_());
            if (away != null) {
                return away;
            }
        }
        return pickFireEscapeSpot(maiden);
    }

    /** Where a burning maiden should run: shallow water first, away from flames
     *  otherwise. */
    static Vec3 pickFireEscapeSpot(FleshMaidenEntity maiden) {
        return escapeSpotFor(maiden, 14);
    }

    /** As {@link #pickFireEscapeSpot(FleshMaidenEntity)}, for any mob. */
    static Vec3 escapeSpotFor(PathfinderMob mob, int waterRadius) {
        // Three tiers, each used only when the previous one gives null: shallow water within
        // waterRadius, a random spot away from the nearest burning block within 6, and a plain
        // random spot within 12 by 3, which may itself be null.
        Level level = mob.m_9236_();
        BlockPos water = findShallowWater(level, mob.m_20183_(), waterRadius);
        if (water != null) {
            // Water wins even when fire is closer, since it is checked first.
            return Vec3.m_82539_(water);
        }
        BlockPos hazard = nearestBurningBlock(level, mob.m_20183_(), 6);
        if (hazard != null) {
            Vec3 away = DefaultRandomPos.m_148407_(mob, 16, 4, Vec3.m_82512_(hazard));
            if (away != null) {
                return away;
            }
        }
        return DefaultRandomPos.m_148403_(mob, 12, 3);
    }

    static boolean bodyInFire(LivingEntity entity) {
        Level level = entity.m_9236_();
        BlockPos feet = entity.m_20183_();
        // Three probes straight along the body column: below the feet, the feet block and the one
        // above. Positions failing m_46749_ are skipped, as before every block read in this file.
        for (int dy = -1; dy <= 1; dy++) {
            BlockPos probe = feet.m_7918_(0, dy, 0);
            if (!level.m_46749_(probe)) {
                continue;
            }
            BlockState state = level.m_8055_(probe);
            if (state.m_60713_(Blocks.f_50083_) || state.m_60713_(Blocks.f_50084_)
                    || state.m_60713_(Blocks.f_49991_)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Brute-force scan of a (2r+1) x 6 x (2r+1) box whose layers run from 2 below to 3 above the
     * centre; radius 3 reads 294 blocks, radius 6 reads 1014. Burning means either block
     * isFireBlock accepts or Blocks.f_49991_.
     */
    static BlockPos nearestBurningBlock(Level level, BlockPos center, int radius) {
        BlockPos nearest = null;
        double best = Double.MAX_VALUE;
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dy = -2; dy <= 3; dy++) {
                for (int dz = -radius; dz <= radius; dz++) {
                    BlockPos pos = center.m_7918_(dx, dy, dz);
                    if (!level.m_46749_(pos)) {
                        continue;
                    }
                    BlockState state = level.m_8055_(pos);
                    if (state.m_60713_(Blocks.f_49991_) || state.m_60713_(Blocks.f_50083_)
                            || state.m_60713_(Blocks.f_50084_)) {
                        // Squared distance to the centre; the strict less-than keeps the first hit
                        // among equals in dx, dy, dz loop order.
                        double distance = pos.m_123331_(center);
                        if (distance < best) {
                            best = distance;
                            nearest = pos.m_7949_();
                        }
                    }
                }
            }
        }
        return nearest;
    }

    /** A random water block whose block below is not water, or null. */
    static BlockPos findShallowWater(Level level, BlockPos center, int radius) {
        // Random sampling, not a scan: 60 tries in a box of side 2*radius+1 and height 7. With
        // radius 14 the box holds 29 x 7 x 29 = 5887 cells, so results vary between calls and a
        // small pool can be missed.
        RandomSource random = level.m_213780_();
        for (int attempt = 0; attempt < 60; attempt++) {
            BlockPos pos = center.m_7918_(random.m_188503_(radius * 2 + 1) - radius,
                    random.m_188503_(7) - 3,
                    random.m_188503_(radius * 2 + 1) - radius);
            // Accepts a water block with no water directly beneath it, i.e. the lowest water block
            // of its column.
            if (level.m_46749_(pos) && level.m_6425_(pos).m_205070_(FluidTags.f_13131_)
                    && !level.m_6425_(pos.m_7495_()).m_205070_(FluidTags.f_13131_)) {
                return pos.m_7949_();
            }
        }
        return null;
    }

    /**
     * Effects only; callers clear the fire themselves with m_20095_ before calling it. The sound
     * call passes a null player and runs on either side, the particles only on the server.
     */
    static void douseFeedback(LivingEntity entity) {
        Level level = entity.m_9236_();
        if (level instanceof ServerLevel sl) {
            sl.m_8767_(ParticleTypes.f_123755_, entity.m_20185_(), entity.m_20186_() + 0.8, entity.m_20189_(),
                    10, 0.35, 0.35, 0.35, 0.03);
            sl.m_8767_(ParticleTypes.f_123769_, entity.m_20185_(), entity.m_20186_() + 0.4, entity.m_20189_(),
                    8, 0.3, 0.25, 0.3, 0.0);
        }
        level.m_5594_(null, entity.m_20183_(), SoundEvents.f_12031_,
                SoundSource.HOSTILE, 0.8f, 1.1f);
    }

    /**
     * The two block kinds treated as extinguishable fire. nearestBurningBlock and bodyInFire also
     * count Blocks.f_49991_, which the douse paths never target.
     */
    static boolean isFireBlock(BlockState state) {
        return state.m_60713_(Blocks.f_50083_) || state.m_60713_(Blocks.f_50084_);
    }

    /** True if any block within {@code radius} (cube, excluding {@code pos} itself) is
     *  flesh territory. */
    static boolean fireTouchesTerritory(Level level, BlockPos pos, int radius) {
        // Radius 1 checks 26 neighbours and radius 2 checks 124, returning at the first territory
        // hit.
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dy = -radius; dy <= radius; dy++) {
                for (int dz = -radius; dz <= radius; dz++) {
                    if (dx == 0 && dy == 0 && dz == 0) {
                        continue;
                    }
                    BlockPos probe = pos.m_7918_(dx, dy, dz);
                    if (level.m_46749_(probe) && TfthCompat.isFleshTerritory(level.m_8055_(probe))) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Read as dx, dy, dz triples: 30 ints give ten ray directions, each a unit step on one or two
     * axes.
     */
    private static final int[] PROX_RAY_DIRS = {
            1, 0, 0, -1, 0, 0, 0, 0, 1, 0, 0, -1, 1, 0, 1, 1, 0, -1,
            -1, 0, 1, -1, 0, -1, 0, 1, 0, 0, -1, 0
    };

    /** Distance from {@code pos} to flesh territory: 1-2 from a full cube scan, 3 up to
     *  {@code maxDist} along straight rays; 0 when none is found. */
    static int territoryProximity(Level level, BlockPos pos, int maxDist) {
        // Full cube scans cover distances 1 and 2, capped by maxDist; with maxDist 2 the ray phase
        // never runs.
        for (int radius = 1; radius <= Math.min(2, maxDist); radius++) {
            if (fireTouchesTerritory(level, pos, radius)) {
                return radius;
            }
        }
        // Beyond 2 only the ten rays are walked, one probe per ray per step. Example: with maxDist
        // 9 and territory 5 blocks straight east, steps 3 and 4 miss and step 5 returns 5. A
        // diagonal probe at step 5 sits at (5, 0, 5), about 7.1 blocks away, yet also reports 5.
        for (int step = 3; step <= maxDist; step++) {
            for (int i = 0; i < PROX_RAY_DIRS.length; i += 3) {
                BlockPos probe = pos.m_7918_(PROX_RAY_DIRS[i] * step,
                        PROX_RAY_DIRS[i + 1] * step, PROX_RAY_DIRS[i + 2] * step);
                if (level.m_46749_(probe) && TfthCompat.isFleshTerritory(level.m_8055_(probe))) {
                    return step;
                }
            }
        }
        return 0;
    }

    /** Replaces one fire block with air, tries to infect the block below when it is
     *  empty, and plays the douse feedback. */
    static void douseBlock(Level level, BlockPos pos, LivingEntity doer, boolean fanfare) {
        // Flag 3 on the air placement sends block updates to neighbours and clients.
        level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
        BlockPos below = pos.m_7495_();
        // Infection only spreads into an empty block below the fire, through
        // FleshInfection.tryInfect, so a dousing can grow the territory downward.
        if (level.m_46749_(below) && level.m_46859_(below)) {
            FleshInfection.tryInfect(level, below);
        }
        // fanfare picks the larger particle counts (12, 8 and 6 against 5, 3 and 2) and adds the
        // sound; every caller in this file passes false.
        if (level instanceof ServerLevel sl) {
            sl.m_8767_(ParticleTypes.f_123755_, pos.m_123341_() + 0.5, pos.m_123342_() + 0.5,
                    pos.m_123343_() + 0.5, fanfare ? 12 : 5, 0.4, 0.4, 0.4, 0.06);
            sl.m_8767_(ParticleTypes.f_123769_, pos.m_123341_() + 0.5, pos.m_123342_() + 0.4,
                    pos.m_123343_() + 0.5, fanfare ? 8 : 3, 0.35, 0.3, 0.35, 0.0);
            // doer may be null; then only the blood puff at the doer is skipped.
            if (doer != null) {
                sl.m_8767_(BLOOD_DUST, doer.m_20185_(), doer.m_20186_() + 1.2,
                        doer.m_20189_(), fanfare ? 6 : 2, 0.3, 0.3, 0.3, 0.01);
            }
            if (fanfare) {
                level.m_5594_(null, pos, SoundEvents.f_12031_, SoundSource.BLOCKS, 1.0f, 1.3f);
            }
        }
    }

    /** Ranged strike: a crimson filament from the maiden's chest to the fire, then the
     *  douse. */
    static void douseFromRange(LivingEntity doer, BlockPos pos) {
        Level level = doer.m_9236_();
        // Does nothing on the client, so the beam, sound and block change happen once, on the
        // server.
        if (level.m_5776_()) {
            return;
        }
        Vec3 from = new Vec3(doer.m_20185_(), doer.m_20186_() + 1.2, doer.m_20189_());
        Vec3 to = Vec3.m_82512_(pos);
        if (level instanceof ServerLevel sl) {
            // Eight dust points at t = 1/8 through 8/8 from chest height (1.2 up) to the fire's
            // centre; the last sits on the fire itself.
            for (int i = 1; i <= 8; i++) {
                double t = i / 8.0;
                sl.m_8767_(BLOOD_DUST,
                        from.f_82479_ + (to.f_82479_ - from.f_82479_) * t,
                        from.f_82480_ + (to.f_82480_ - from.f_82480_) * t,
                        from.f_82481_ + (to.f_82481_ - from.f_82481_) * t, 1, 0.06, 0.06, 0.06, 0.0);
            }
        }
        // The strike plays its own sound, then douseBlock runs without fanfare, so only this sound
        // accompanies it.
        level.m_5594_(null, pos, SoundEvents.f_12031_, SoundSource.BLOCKS, 0.9f, 1.5f);
        douseBlock(level, pos, doer, false);
    }

    /** Douses up to four fires near flesh territory around the maiden and puts out
     *  burning flesh kin nearby. Returns blocks snuffed. */
    static int snuffNearbyFires(LivingEntity maiden, int radius) {
        // Returns 0 on the client without touching anything.
        Level level = maiden.m_9236_();
        if (level.m_5776_()) {
            return 0;
        }
        int snuffed = 0;
        BlockPos feet = maiden.m_20183_();
        // (2r+1)^2 columns by five layers, from 1 below to 3 above the feet; radius 2 covers 125
        // cells.
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dy = -1; dy <= 3; dy++) {
                for (int dz = -radius; dz <= radius; dz++) {
                    // The break leaves only the dz loop, but every later iteration meets the same
                    // test at once, so at most four blocks are doused.
                    if (snuffed >= 4) {
                        break;
                    }
                    BlockPos probe = feet.m_7918_(dx, dy, dz);
                    if (!level.m_46749_(probe) || !isFireBlock(level.m_8055_(probe))) {
                        continue;
                    }
                    // With maxDist 2 only the cube scans run; fires farther than 2 from territory
                    // stay lit.
                    if (territoryProximity(level, probe, 2) == 0) {
                        continue;
                    }
                    douseBlock(level, probe, maiden, false);
                    snuffed++;
                }
            }
        }
        // Put out burning flesh kin nearby.
        for (LivingEntity kin : level.m_6443_(LivingEntity.class,
                maiden.m_20191_().m_82400_(radius + 1.0D),
                e -> e != maiden && e.m_6060_() && TfthCompat.isFleshKin(e.m_6095_()))) {
            // Kin are searched in the maiden's box grown by radius + 1, e.g. 3 for the usual
            // radius 2; the maiden herself is excluded.
            kin.m_20095_();
            douseFeedback(kin);
        }
        // Kin put out are not counted in the result.
        return snuffed;
    }

    /**
     * Extinguishes fires near the flesh territory. Fires touching it rank first; after
     * several empty random scans a full local sweep runs. Fires are put out up close, or
     * from range when the maiden is blocked or threats stand near the fire.
     */
    static final class ExtinguishFleshFireGoal extends Goal {
        /**
         * The random search reaches 20 blocks out; the exhaustive fallback covers 13 (27 x 10 x 27
         * = 7290 block reads).
         */
        private static final int SCAN_RADIUS = 20;
        private static final int FULL_SCAN_RADIUS = 13;
        private static final int SCAN_INTERVAL = 6;
        /**
         * Empty scans needed before findFireCandidate runs its exhaustive sweep.
         */
        private static final int FULL_SCAN_AFTER = 4;
        /**
         * Farthest distance territoryProximity looks when ranking a fire; fires farther from
         * territory are ignored.
         */
        private static final int SPARK_RANGE = 9;
        /**
         * A target not put out within 400 ticks is swapped for a new candidate.
         */
        private static final int GIVE_UP_TICKS = 400;
        private static final double DASH_SPEED = 1.55D;
        /**
         * Reach and slap are measured from a point one block above her feet to the fire's centre:
         * 3.4 blocks for a hand douse, 6.5 for the ranged strike.
         */
        private static final double REACH_SQR = 3.4D * 3.4D;
        private static final double SLAP_SQR = 6.5D * 6.5D;
        /**
         * Dousing by hand covers a 5-wide box around the reached fire, from 1 below to 3 above,
         * and stops at nine blocks.
         */
        private static final int CLUSTER_RADIUS = 2;
        private static final int CLUSTER_MAX = 9;
        private static final int REPATH_INTERVAL = 10;
        private static final int SNUFF_INTERVAL = 6;
        private final FleshMaidenEntity maiden;
        private BlockPos firePos;
        private int scanCooldown;
        private int missRounds;
        private int elapsed;
        private int repath;
        private int snuffCd;
        private boolean pathIssued;
        /**
         * Consecutive repath checks at which she had moved less than 0.3 blocks; lastPos is where
         * she stood at the previous check.
         */
        private int stuck;
        private Vec3 lastPos = Vec3.f_82478_;

        ExtinguishFleshFireGoal(FleshMaidenEntity maiden) {
            this.maiden = maiden;
        }

        @Override
        public boolean m_8036_() {
            // A target already in hand blocks a new start until it is cleared.
            if (maiden.m_9236_().m_5776_() || firePos != null) {
                return false;
            }
            if (maiden.m_6060_()) {
                return false; // get well first
            }
            if (--scanCooldown > 0) {
                return false;
            }
            scanCooldown = SCAN_INTERVAL;
            // A null result counts toward missRounds. After four empty scans missRounds is 4, so
            // the fifth scan in a row runs the exhaustive sweep.
            firePos = findFireCandidate();
            if (firePos == null) {
                missRounds++;
                return false;
            }
            missRounds = 0;
            return true;
        }

        @Override
        public boolean m_8045_() {
            // Continues while a target exists, she is alive and not burning, and under
            // GIVE_UP_TICKS; the tick method clears or replaces firePos itself.
            return firePos != null && maiden.m_6084_() && !maiden.m_6060_()
                    && elapsed < GIVE_UP_TICKS;
        }

        @Override
        public void m_8056_() {
            elapsed = 0;
            repath = 0;
            stuck = 0;
            // The first nearby snuff falls on the 6th tick, later ones every SNUFF_INTERVAL ticks.
            snuffCd = SNUFF_INTERVAL;
            pathIssued = false;
            lastPos = maiden.m_20182_();
            spawnBurstAt(maiden.m_9236_(), maiden.m_20185_(), maiden.m_20186_() + 1.1, maiden.m_20189_(), 10);
            // The first approach is issued on start, so she moves before the first tick's checks.
            issueApproach();
        }

        @Override
        public boolean m_183429_() {
            return true;
        }

        @Override
        public void m_8037_() {
            elapsed++;
            Level level = maiden.m_9236_();
            if (level.m_5776_()) {
                return;
            }
            if (--snuffCd <= 0) {
                snuffCd = SNUFF_INTERVAL;
                snuffNearbyFires(maiden, 2);
            }
            // A target that has gone out or timed out is replaced in place rather than ending the
            // goal, and the per-fire counters restart. When no replacement is found, firePos is
            // null and the continue check ends the goal.
            if (!isStillFire(firePos) || elapsed >= GIVE_UP_TICKS) {
                // move on to the next fire
                firePos = findFireCandidate();
                elapsed = 0;
                repath = 0;
                stuck = 0;
                pathIssued = false;
                if (firePos == null) {
                    scanCooldown = 1;
                    return;
                }
                issueApproach();
                return;
            }
            // Offsets from her point one block above the feet to the centre of the fire block.
            double dx = firePos.m_123341_() + 0.5 - maiden.m_20185_();
            double dy = firePos.m_123342_() + 0.5 - (maiden.m_20186_() + 1.0);
            double dz = firePos.m_123343_() + 0.5 - maiden.m_20189_();
            double distSqr = dx * dx + dy * dy + dz * dz;
            // Worked example: a fire 3 blocks east at that point's height gives distSqr 9 <=
            // 11.56, so she douses the whole cluster by hand.
            if (distSqr <= REACH_SQR) {
                extinguishCluster(level, firePos);
                firePos = null;
                scanCooldown = 2; // quick rescan for the next fire
                return;
            }
            // Within range and either stuck or with threats near the fire:
            // strike from range with a visible blood beam.
            boolean engage = stuck >= 2 && pathIssued && maiden.m_21573_().m_26571_();
            // Ranged strike within 6.5 blocks, when she is stuck (two or more stalled repaths and
            // an issued path that has finished) or any flee threat stands within 4 of the fire.
            if (distSqr <= SLAP_SQR && (engage || dangerNearFire(firePos))) {
                douseFromRange(maiden, firePos);
                firePos = null;
                scanCooldown = 2;
                return;
            }
            boolean navBroken = pathIssued && maiden.m_21573_().m_26571_();
            if (--repath <= 0 || navBroken) {
                repath = REPATH_INTERVAL;
                // 0.09 is 0.3 squared: moving under 0.3 blocks since the last repath counts as
                // stuck, and every stuck check also sets the jump.
                if (maiden.m_20238_(lastPos) < 0.09D) {
                    stuck++;
                    maiden.m_6862_(true); // hop over the ledge the fire hides on
                } else {
                    stuck = 0;
                }
                lastPos = maiden.m_20182_();
                // issueApproach switches to a side stand spot once stuck reaches 3.
                issueApproach();
            }
        }

        private void issueApproach() {
            if (firePos == null) {
                return;
            }
            Vec3 dest = stuck >= 3 ? approachSpotAround(firePos) : null;
            if (dest == null) {
                // Aim at the fire cell itself.
                dest = new Vec3(firePos.m_123341_() + 0.5, firePos.m_123342_() + 0.1, firePos.m_123343_() + 0.5);
            }
            // Whether navigation accepted the request decides if a finished navigation later
            // counts as broken.
            pathIssued = maiden.m_21573_().m_26519_(dest.f_82479_, dest.f_82480_, dest.f_82481_, DASH_SPEED);
        }

        /** An empty spot with a non-empty, non-fire floor within two blocks of the fire,
         *  one level below it. */
        private Vec3 approachSpotAround(BlockPos fire) {
            Level level = maiden.m_9236_();
            // Four side offsets, then four diagonals, all tried at reach 1 before reach 2.
            int[][] dirs = {{1, 0}, {-1, 0}, {0, 1}, {0, -1}, {1, 1}, {1, -1}, {-1, 1}, {-1, -1}};
            for (int reach = 1; reach <= 2; reach++) {
                for (int[] dir : dirs) {
                    // The stand cell sits beside the fire and one level below it: for fire at (10,
                    // 65, 10) the first probe is (11, 64, 10), and its floor (11, 63, 10) must be
                    // non-empty and not fire.
                    BlockPos stand = fire.m_7918_(dir[0] * reach, -1, dir[1] * reach);
                    if (!level.m_46749_(stand) || !level.m_46859_(stand)) {
                        continue; // body space must be free
                    }
                    BlockPos ground = stand.m_7495_();
                    if (level.m_46749_(ground) && !level.m_46859_(ground)
                            && !isFireBlock(level.m_8055_(ground))) {
                        return Vec3.m_82539_(stand);
                    }
                }
            }
            return null;
        }

        private boolean dangerNearFire(BlockPos fire) {
            // True when any flee threat stands in the fire block's box grown by 4.
            return !maiden.m_9236_().m_6443_(LivingEntity.class,
                    new AABB(fire).m_82400_(4.0D),
                    e -> isFleeThreat(maiden, e)).isEmpty();
        }

        @Override
        public void m_8041_() {
            firePos = null;
            // Stop resets the scan delay to a full interval; missRounds is kept, so a streak of
            // empty scans continues across runs.
            scanCooldown = SCAN_INTERVAL;
            stuck = 0;
            pathIssued = false;
        }

        @Override
        public EnumSet<Flag> m_7684_() {
            return EnumSet.of(Flag.MOVE, Flag.JUMP);
        }

        private BlockPos findFireCandidate() {
            Level level = maiden.m_9236_();
            BlockPos origin = maiden.m_20183_();
            RandomSource random = level.m_213780_();
            BlockPos best = null;
            // Starts one above the worst real rank, so any fire found replaces it.
            int bestRank = 4; // lower is better
            double bestDist = Double.MAX_VALUE;
            // 90 random probes in a 41 x 9 x 41 box (layers 4 below to 4 above). The lowest rank
            // wins, and equal ranks fall to the smaller squared distance.
            for (int attempt = 0; attempt < 90; attempt++) {
                BlockPos probe = origin.m_7918_(random.m_188503_(SCAN_RADIUS * 2 + 1) - SCAN_RADIUS,
                        random.m_188503_(9) - 4, random.m_188503_(SCAN_RADIUS * 2 + 1) - SCAN_RADIUS);
                int rank = rankFire(level, probe);
                if (rank != 0) {
                    double dist = probe.m_123331_(origin);
                    if (rank < bestRank || (rank == bestRank && dist < bestDist)) {
                        bestRank = rank;
                        bestDist = dist;
                        best = probe.m_7949_();
                    }
                }
            }
            if (best != null) {
                return best;
            }
            if (missRounds < FULL_SCAN_AFTER) {
                return null; // the full sweep only runs after several empty rounds
            }
            // The streak resets before the sweep, so after a fruitless sweep four more empty scans
            // pass before the next.
            missRounds = 0;
            // Slow path: exhaustive scan of the local region.
            for (int dx = -FULL_SCAN_RADIUS; dx <= FULL_SCAN_RADIUS; dx++) {
                // The sweep spans 4 below to 5 above, one layer higher than the random probes.
                for (int dy = -4; dy <= 5; dy++) {
                    for (int dz = -FULL_SCAN_RADIUS; dz <= FULL_SCAN_RADIUS; dz++) {
                        BlockPos probe = origin.m_7918_(dx, dy, dz);
                        int rank = rankFire(level, probe);
                        if (rank != 0) {
                            double dist = probe.m_123331_(origin);
                            if (rank < bestRank || (rank == bestRank && dist < bestDist)) {
                                bestRank = rank;
                                bestDist = dist;
                                best = probe.m_7949_();
                            }
                        }
                    }
                }
            }
            return best;
        }

        /** Priority band: 1 = touching territory, 2 = near it, 3 = far from it and young
         *  (or without an age), 0 = not a fire near territory. */
        private int rankFire(Level level, BlockPos pos) {
            if (!level.m_46749_(pos)) {
                return 0;
            }
            BlockState state = level.m_8055_(pos);
            if (!isFireBlock(state)) {
                return 0;
            }
            // Fires with no territory within 9 rank 0 and are never chosen.
            int prox = territoryProximity(level, pos, SPARK_RANGE);
            if (prox == 0) {
                return 0;
            }
            if (prox <= 2) {
                return 1;
            }
            // Example: proximity 3 or 4 gives rank 2; proximity 6 gives 3 when the FireBlock
            // property f_53408_ is missing or below 3, and 2 otherwise.
            if (prox > 4 && (!state.m_61138_(FireBlock.f_53408_) || state.m_61143_(FireBlock.f_53408_) < 3)) {
                return 3;
            }
            return 2;
        }

        private boolean isStillFire(BlockPos pos) {
            Level level = maiden.m_9236_();
            // Null-safe: a cleared target reads as not a fire.
            return pos != null && level.m_46749_(pos) && isFireBlock(level.m_8055_(pos));
        }

        /** Douses up to nine fires near territory around {@code center}. */
        private void extinguishCluster(Level level, BlockPos center) {
            int done = 0;
            // Every loop level checks done < CLUSTER_MAX, so at most nine blocks are doused.
            for (int dx = -CLUSTER_RADIUS; dx <= CLUSTER_RADIUS && done < CLUSTER_MAX; dx++) {
                for (int dy = -1; dy <= 3 && done < CLUSTER_MAX; dy++) {
                    for (int dz = -CLUSTER_RADIUS; dz <= CLUSTER_RADIUS && done < CLUSTER_MAX; dz++) {
                        BlockPos probe = center.m_7918_(dx, dy, dz);
                        if (!level.m_46749_(probe) || !isFireBlock(level.m_8055_(probe))) {
                            continue;
                        }
                        // Looser than snuffNearbyFires: any fire within 3 of territory qualifies.
                        if (territoryProximity(level, probe, 3) != 0) {
                            douseBlock(level, probe, maiden, false);
                            done++;
                        }
                    }
                }
            }
            // One sound and one burst for the whole cluster, since each douseBlock call here runs
            // without fanfare.
            if (done > 0) {
                level.m_5594_(null, center, SoundEvents.f_12031_,
                        SoundSource.BLOCKS, 1.0f, 1.3f);
                if (level instanceof ServerLevel sl) {
                    sl.m_8767_(ParticleTypes.f_123755_, center.m_123341_() + 0.5, center.m_123342_() + 0.5,
                            center.m_123343_() + 0.5, 8, 0.45, 0.45, 0.45, 0.04);
                    sl.m_8767_(BLOOD_DUST, maiden.m_20185_(), maiden.m_20186_() + 1.2,
                            maiden.m_20189_(), 6, 0.3, 0.3, 0.3, 0.01);
                }
            }
        }
    }

    // --- Rescue her mother: run to the endangered mother, pick her up, keep her
    //     fed and away from danger, and set her down once it is safe or the carry
    //     has gone on too long. ---

    /** A standable spot {@code hop} blocks along the line toward {@code target},
     *  searching up to four blocks below and above; null when the target is within
     *  {@code hop} or no spot is found. */
    private static Vec3 marchWaypoint(LivingEntity self, Vec3 target, double hop) {
        // Returns null off the server, since standable needs a ServerLevel.
        if (!(self.m_9236_() instanceof ServerLevel level)) {
            return null;
        }
        Vec3 delta = target.m_82546_(self.m_20182_());
        double length = delta.m_82553_();
        // Example: with hop 26 and the mother 40 blocks off, the point lies 26/40 of the way to
        // her; with her 20 blocks off the result is null, and callers then path to her directly or
        // count a failure.
        if (length <= hop || length < 1.0E-4D) {
            return null;
        }
        // The waypoint must be a spot she can stand on (solid floor, headroom).
        Vec3 point = self.m_20182_().m_82549_(delta.m_82490_(hop / length));
        BlockPos base = BlockPos.m_274561_(point.f_82479_, point.f_82480_, point.f_82481_);
        if (level.m_46749_(base) && standable(level, base)) {
            return waypointOf(base);
        }
        // Searches 1 to 4 blocks off the point, trying below before above at each step, so lower
        // ground wins a tie.
        for (int dy = 1; dy <= 4; dy++) {
            BlockPos below = base.m_6625_(dy);
            if (level.m_46749_(below) && standable(level, below)) {
                return waypointOf(below);
            }
            BlockPos above = base.m_6630_(dy);
            if (level.m_46749_(above) && standable(level, above)) {
                return waypointOf(above);
            }
        }
        return null;
    }

    /** Block centre at floor height. */
    private static Vec3 waypointOf(BlockPos pos) {
        return new Vec3(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5);
    }

    private static boolean standable(ServerLevel level, BlockPos pos) {
        // The floor's upper face must be sturdy (m_60783_ with Direction.UP), and the cell and the
        // one above it must be empty, giving two blocks of room.
        BlockState below = level.m_8055_(pos.m_7495_());
        if (!below.m_60783_(level, pos.m_7495_(), Direction.UP)) {
            return false;
        }
        return level.m_46859_(pos) && level.m_46859_(pos.m_7494_());
    }

    /** Paths straight to the mother when she is within {@code longMarchSqr} or after
     *  three failed segments; otherwise paths to a waypoint {@code hop} blocks toward
     *  her. Returns the new consecutive-fail count. */
    private static int issueMarchPath(FleshMaidenEntity maiden, LivingEntity mother, double speed,
            double longMarchSqr, double hop, int marchFails) {
        // Within 30 blocks in both callers (LONG_MARCH_SQR), or after three failed segments, she
        // paths to the entity itself with m_5624_ and the count resets.
        if (maiden.m_20280_(mother) <= longMarchSqr || marchFails >= 3) {
            maiden.m_21573_().m_5624_(mother, speed);
            return 0;
        }
        Vec3 waypoint = marchWaypoint(maiden, mother.m_20182_(), hop);
        // A waypoint only counts once navigation accepts a path to it.
        if (waypoint != null
                && maiden.m_21573_().m_26519_(waypoint.f_82479_, waypoint.f_82480_, waypoint.f_82481_, speed)) {
            return 0;
        }
        // Example: three failing calls return 1, 2 and 3; the fourth paths straight to the mother
        // and returns 0.
        return marchFails + 1;
    }

    static final class RescueMotherGoal extends Goal {
        /**
         * Box growth for finding the nearest endangered mother when no alerted mother qualifies.
         */
        private static final double SEARCH_RANGE = 24.0D;
        private static final int MOTHER_DANGER_RANGE = 3;
        /**
         * 2.2 blocks, squared: mounting is only tried this close.
         */
        private static final double PICKUP_RANGE_SQR = 2.2D * 2.2D;
        private static final int CARRY_SAFE_RANGE = 3;
        private static final int CARRY_FIRE_RANGE = 2;
        private static final int CARRY_SCAN_INTERVAL = 10;
        private static final int CARRY_REPATH_INTERVAL = 12;
        /**
         * Carry blockers are searched in a box grown by 14; a vengeance target within 30 blocks
         * counts as carry danger when no blocker does.
         */
        private static final int CARRY_DANGER_RANGE = 14;
        private static final int CARRY_BOW_RANGE = 30;
        /**
         * Handed to the navigation's m_26529_ when the goal starts.
         */
        private static final float CARRY_PATH_BUDGET = 2.5F;
        private static final double CARRY_RUN_SPEED = 1.35D;
        /**
         * Stall handling: 40 ticks without 1.6 blocks of progress make an episode; each episode
         * pushes for 30 ticks at 0.16 blocks per tick horizontally, and the third episode ends the
         * carry.
         */
        private static final int CARRY_EPISODE_TICKS = 40;
        private static final double CARRY_PROGRESS_SQR = 1.6D * 1.6D;
        private static final int CARRY_PUSH_TICKS = 30;
        private static final double CARRY_PUSH_SPEED = 0.16D;
        private static final int CARRY_MAX_EPISODES = 3;
        /**
         * After 100 carried ticks a threat within 3 blocks no longer keeps her from setting the
         * mother down.
         */
        private static final int CARRY_THREAT_GRACE_TICKS = 100;
        /** Carry length after which she is set down regardless of danger on the ground. */
        private static final int CARRY_HARD_CAP_TICKS = 200;
        /**
         * Cooldown after a drop or an abandoned rescue, during which worthRescuing passes over the
         * same mother unless her state worsens.
         */
        private static final int DROP_COOLDOWN_TICKS = 240;
        /**
         * Moving 4.5 blocks from where the stall episodes began clears the episode count.
         */
        private static final double CARRY_ESCAPED_SQR = 4.5D * 4.5D;
        private static final double LONG_MARCH_SQR = 30.0D * 30.0D;
        /**
         * Segment length of a long march toward the mother.
         */
        private static final double MARCH_HOP = 26.0;
        private final FleshMaidenEntity maiden;
        private UUID motherId;
        private boolean carrying;
        /** The mother last set down; she is not rescued again during the cooldown unless
         *  her state gets worse. */
        private UUID droppedMotherId;
        /**
         * Her health at the drop, compared against in worthRescuing.
         */
        private float droppedMotherHealth;
        /**
         * carryThreat is a blocker within 3 blocks or a vengeance target; carryDanger is the
         * nearest blocker within the danger box, or a vengeance target within bow range. Both are
         * refreshed every CARRY_SCAN_INTERVAL ticks.
         */
        private LivingEntity carryThreat;
        private LivingEntity carryDanger;
        private final FleshEscapePlanner.Commit escape = new FleshEscapePlanner.Commit();
        /**
         * Nearest burning block within 2 of the maiden, refreshed with the danger scan.
         */
        private BlockPos carryFire;
        private int surroundCd;
        private int feedCd;
        /**
         * Failed mount attempts in this rescue; the third gives up.
         */
        private int rideFails;
        private int snuffCooldown;
        private int steerCd;
        private boolean pathIssued;
        private int scanCd;
        private int giveUpCooldown;
        /** Wedged-carry escalation: anchor position, stuck ticks, stuck episodes, and
         *  which detour direction the next push turns toward. */
        private double anchorX = Double.NaN;
        private double anchorY;
        private double anchorZ;
        private int stuckAge;
        private int stuckEpisodes;
        private double episodeX = Double.NaN;
        private double episodeY;
        private double episodeZ;
        /**
         * Advances by 3 modulo 8 per stall episode (0, 3, 6, 1, 4, ...), setting both the push
         * rotation and the first bearing detourSpot tries.
         */
        private int detourCursor;
        /** Remaining ticks of a committed manual push along {@code pushDir}. */
        private int pushTicks;
        private Vec3 pushDir = Vec3.f_82478_;
        /**
         * Consecutive failed march segments, fed back into issueMarchPath.
         */
        private int marchFails;

        RescueMotherGoal(FleshMaidenEntity maiden) {
            this.maiden = maiden;
        }

        @Override
        public boolean m_8036_() {
            Level level = maiden.m_9236_();
            // Needs the server, TfthCompat present and a living maiden.
            if (level.m_5776_() || !TfthCompat.isPresent() || !maiden.m_6084_()) {
                return false;
            }
            // No rescue while the decoy window is open.
            if (maiden.isDecoyActive()) {
                return false;
            }
            // The drop cooldown also counts down here, so it runs out while the goal is idle, not
            // only while it runs.
            if (giveUpCooldown > 0) {
                giveUpCooldown--;
            }
            if (carrying) {
                // Stale state guard: a dismounted mother ends the carry mission.
                LivingEntity rider = resolveMother();
                // The riding test used throughout is m_20159_ plus m_20202_ being the maiden;
                // failing it clears a stale carry.
                if (rider == null || !rider.m_20159_() || rider.m_20202_() != maiden) {
                    carrying = false;
                    motherId = null;
                } else {
                    return true;
                }
            }
            // A mother already riding her resumes the carry.
            LivingEntity ridden = riddenMother();
            // A mother found aboard is adopted even while the maiden burns, since this check comes
            // before the burning test.
            if (ridden != null) {
                motherId = ridden.m_20148_();
                carrying = true;
                return true;
            }
            if (maiden.m_6060_()) {
                return false;
            }
            // A fresh alert skips the scan throttle.
            boolean alertLive = FleshMotherAlert.anyFresh(level.m_46467_());
            // Without a fresh alert the search runs every CARRY_SCAN_INTERVAL checks; with one,
            // scanCd is left as it is and the search runs on every check.
            if (!alertLive && --scanCd > 0) {
                return false;
            }
            if (!alertLive) {
                scanCd = CARRY_SCAN_INTERVAL;
            }
            LivingEntity mother = findDangerousMother();
            if (mother == null) {
                return false;
            }
            motherId = mother.m_20148_();
            return true;
        }

        @Override
        public boolean m_8045_() {
            LivingEntity mother = resolveMother();
            if (mother == null) {
                return false;
            }
            // During a carry only the riding link matters; burning or lack of danger do not end
            // the goal.
            if (carrying) {
                return mother.m_20159_() && mother.m_20202_() == maiden;
            }
            if (motherId == null) {
                return false;
            }
            if (maiden.m_6060_()) {
                return false;
            }
            // Before pickup the mother must still qualify, so a mother who left danger, or a
            // dropped one in cooldown, ends the approach.
            return worthRescuing(mother);
        }

        @Override
        public void m_8056_() {
            // Rescue mode keeps FleeLivingCreaturesGoal, ReturnToMotherGoal and
            // AssimilateSphereGoal from starting while it is set.
            maiden.setRescueMode(true);
            carryThreat = null;
            carryDanger = null;
            carryFire = null;
            escape.clear();
            maiden.m_21573_().m_26529_(CARRY_PATH_BUDGET);
            surroundCd = 0;
            feedCd = 0;
            steerCd = 0;
            snuffCooldown = 4;
            pathIssued = false;
            // Mount and march counters and the stall tracker survive a resumed carry; only a fresh
            // approach clears them.
            if (!carrying) {
                rideFails = 0;
                marchFails = 0;
                resetCarryStall();
            }
        }

        @Override
        public boolean m_183429_() {
            return true;
        }

        @Override
        public void m_8037_() {
            LivingEntity mother = resolveMother();
            if (mother == null) {
                return;
            }
            if (giveUpCooldown > 0) {
                giveUpCooldown--;
            }
            if (!carrying) {
                // Sprint while the mother is under attack.
                boolean sprint = FleshMotherAlert.isOnAlert(mother);
                // Steering repaths every 6 ticks at speed 1.55 while the mother is on alert,
                // otherwise every 10 ticks at 1.2.
                if (--steerCd <= 0) {
                    steerCd = sprint ? 6 : 10;
                    marchFails = FleshMaidenGoals.issueMarchPath(maiden, mother,
                            sprint ? 1.55D : 1.2D, LONG_MARCH_SQR, MARCH_HOP, marchFails);
                }
                if (maiden.m_20280_(mother) <= PICKUP_RANGE_SQR) {
                    if (mother.m_20159_() && mother.m_20202_() == maiden) {
                        carrying = true; // already aboard
                    } else if (mother.m_20329_(maiden)) {
                        carrying = true;
                        resetCarryStall();
                        clearCarryEpisodes();
                        // A mother at or below 30 percent of her max health also has her fire
                        // cleared on pickup.
                        if (mother.m_21223_() <= mother.m_21233_() * 0.3f) {
                            mother.m_20095_();
                        }
                        rescueFeedback(mother);
                    } else if (++rideFails >= 3) {
                        // Mounting keeps failing: give up on this rescue.
                        mother.m_20095_();
                        rescueFeedback(mother);
                        abandonRescue(mother);
                    }
                }
                // Before pickup nothing else runs this tick.
                return;
            }
            // Off any mount means the carry is over; the continue check then ends the goal.
            if (!mother.m_20159_()) {
                carrying = false; // the mother dismounted
                motherId = null;
                return;
            }
            // Marks the carry as managed, so tickCarryTransfusion stands down and this goal does
            // the feeding.
            maiden.markCarryTransfusionManaged();
            if (--snuffCooldown <= 0) {
                snuffCooldown = 6;
                snuffNearbyFires(maiden, 2);
            }
            // Feeds every 4 ticks through feedLifeToMother.
            if (--feedCd <= 0) {
                feedCd = 4;
                feedLifeToMother(mother);
            }
            // Danger and nearby fire refresh together every ten ticks, so the drop rules below may
            // use values up to ten ticks old.
            if (--surroundCd <= 0) {
                surroundCd = CARRY_SCAN_INTERVAL;
                refreshCarryDanger(mother);
                carryFire = nearestBurningBlock(maiden.m_9236_(), maiden.m_20183_(),
                        CARRY_FIRE_RANGE);
            }
            // The carry length comes from the maiden, not from a counter in this goal.
            int carried = maiden.getMotherCarryTicks();
            boolean maneuvering = maiden.isWallManeuvering();

            boolean burningNow = mother.m_6060_() || maiden.m_6060_()
                    || bodyInFire(maiden) || bodyInFire(mother);
            boolean underAttack = FleshMotherAlert.isOnAlert(mother) || isPoisoned(mother);
            BlockPos sanctum = maiden.spire().sanctumStand();
            // The sanctum counts as reached when the mother's block is within 1.5 blocks (2.25
            // squared) of the sanctum stand spot.
            boolean inSanctum = sanctum != null
                    && mother.m_20183_().m_123331_(sanctum) <= 2.25;
            boolean headingHome = sanctum != null && !inSanctum;
            boolean clean = carryFire == null && !burningNow && !underAttack;
            boolean hostileNear = carryThreat != null;
            boolean landingSafe = carryDanger == null && carryFire == null;
            boolean chased = isChasingUs(carryDanger, mother);
            // Reaching the sanctum beats every other rule, unless either of them is in fire.
            if (inSanctum && !burningNow) {
                maiden.spire().seatMotherInSanctum(mother);
                dropMother(mother);
                return;
            }
            // Worked example: after 120 carried ticks, with a vengeance target farther than 30
            // blocks (so carryThreat is set but carryDanger is not), no fire, a mother neither
            // alerted nor poisoned, no sanctum and no wall maneuver, gateOpen holds (120 >= 100),
            // groundOpen and chaseOpen hold, and she sets the mother down.
            boolean gateOpen = !hostileNear || carried >= CARRY_THREAT_GRACE_TICKS;
            boolean groundOpen = landingSafe || carried >= CARRY_HARD_CAP_TICKS;
            boolean chaseOpen = !chased || carried >= CARRY_HARD_CAP_TICKS;
            if (!headingHome && clean && gateOpen && groundOpen && chaseOpen && !maneuvering) {
                dropMother(mother); // clear of every risk, or the grace ran out
                return;
            }
            // Even a homeward carry ends at 200 ticks, unless a wall maneuver is under way.
            if (carried >= CARRY_HARD_CAP_TICKS && !maneuvering) {
                giveUpCarry(mother); // carried too long: set her down here
                return;
            }

            // steerCarry returns false only after giveUpCarry has already ended the rescue.
            if (!steerCarry(mother)) {
                return;
            }
        }

        /** Steers the carry: tracks stalls, pushes out of wedges, leaves water and paths
         *  to the planner's next destination. Returns false when the carry was given up. */
        private boolean steerCarry(LivingEntity mother) {
            // A wall maneuver clears all stall state and the route, so the maneuver is not counted
            // as a stall and a fresh path follows it.
            if (maiden.isWallManeuvering()) {
                anchorX = Double.NaN;
                stuckAge = 0;
                pushTicks = 0;
                escape.clear();
                pathIssued = false;
                steerCd = 0;
                return true;
            }
            Vec3 now = maiden.m_20182_();
            // Progress means ending more than 1.6 blocks from the anchor; then the anchor moves
            // here and the stall count restarts.
            boolean reallyMoved = Double.isNaN(anchorX)
                    || now.m_82531_(anchorX, anchorY, anchorZ) > CARRY_PROGRESS_SQR;
            if (reallyMoved) {
                anchorX = now.f_82479_;
                anchorY = now.f_82480_;
                anchorZ = now.f_82481_;
                stuckAge = 0;
                pushTicks = 0;
                // Leaving the episode area by more than 4.5 blocks forgets earlier episodes.
                if (Double.isNaN(episodeX) || now.m_82531_(episodeX, episodeY, episodeZ) > CARRY_ESCAPED_SQR) {
                    stuckEpisodes = 0;
                    episodeX = Double.NaN;
                }
            } else {
                // stuckAge keeps growing during a push too, so while she stays wedged episodes
                // come at 40 and 80 ticks, and at 120 the carry is given up.
                stuckAge++;
            }
            if (pushTicks > 0) {
                driveCarryOut();
                return true;
            }
            if (stuckAge >= CARRY_EPISODE_TICKS) {
                stuckAge = 0;
                // The first episode of a wedge fixes where that wedge began.
                if (Double.isNaN(episodeX)) {
                    episodeX = now.f_82479_;
                    episodeY = now.f_82480_;
                    episodeZ = now.f_82481_;
                }
                if (++stuckEpisodes >= CARRY_MAX_EPISODES) {
                    giveUpCarry(mother);
                    return false;
                }
                detourCursor = (detourCursor + 3) % 8;
                pushDir = carriedEscapeDirection();
                pushTicks = CARRY_PUSH_TICKS;
                maiden.m_21573_().m_26573_();
                pathIssued = false;
                steerCd = 0;
                escape.clear();
                // From the second episode she is also teleported to a detour spot, when detourSpot
                // finds one.
                if (stuckEpisodes >= 2) {
                    forceStepPastWall();
                }
                // A jump is started only when m_20096_ holds.
                if (maiden.m_20096_()) {
                    maiden.m_6862_(true);
                }
                driveCarryOut();
                return true;
            }
            // When m_20069_ or m_20077_ holds, the nearest shore within 12 blocks takes over
            // steering.
            if (maiden.m_20069_() || maiden.m_20077_()) {
                Vec3 shore = FleshEscapePlanner.nearestShore(maiden, 12);
                // A path to the shore is requested; if it is refused, she is pushed straight
                // toward the shore for 30 ticks. Either way steering then waits a full repath
                // interval.
                if (shore != null) {
                    if (!maiden.m_21573_().m_26519_(shore.f_82479_, shore.f_82480_, shore.f_82481_,
                            CARRY_RUN_SPEED)) {
                        pushDir = flatAway(maiden.m_20182_(), shore);
                        pushTicks = CARRY_PUSH_TICKS;
                        driveCarryOut();
                    }
                    steerCd = CARRY_REPATH_INTERVAL;
                    return true;
                }
            }
            boolean navBroken = pathIssued && maiden.m_21573_().m_26571_();
            // The decrement always happens, even when a broken or missing path already forces a
            // repath.
            boolean due = --steerCd <= 0;
            if (due || navBroken || !pathIssued) {
                // Stalled for 20 ticks or more: re-plan every 3 ticks instead of 12.
                steerCd = stuckAge >= 20 ? 3 : CARRY_REPATH_INTERVAL;
                BlockPos sanctum = maiden.spire().sanctumStand();
                Vec3 fireHazard = carryFire == null ? null : Vec3.m_82512_(carryFire);
                // carryDanger takes priority over carryThreat as the thing to run from; fire and
                // the sanctum go to the planner as extra inputs.
                LivingEntity primary = carryDanger != null ? carryDanger : carryThreat;
                // Captured before the planner call, so the old committed destination can be
                // compared with the new pick.
                Vec3 held = escape.dest;
                Vec3 dest = FleshEscapePlanner.nextDestination(maiden, mother, primary, fireHazard, sanctum, escape);
                if (dest == null) {
                    dest = lastResortFleeSpot(primary, fireHazard);
                }
                // Keep the running path when the planner picks the same route again.
                boolean sameRoute = dest != null && held != null && dest.m_82557_(held) < 0.25;
                if (sameRoute && pathIssued && !navBroken) {
                    steerCd = CARRY_REPATH_INTERVAL;
                    return true;
                }
                if (dest != null && maiden.m_21573_().m_26519_(dest.f_82479_, dest.f_82480_, dest.f_82481_,
                        CARRY_RUN_SPEED)) {
                    pathIssued = true;
                } else {
                    pathIssued = false;
                    escape.noteFail();
                    steerCd = 2;
                }
            }
            return true;
        }

        private Vec3 lastResortFleeSpot(LivingEntity primary, Vec3 fireHazard) {
            // Tiers: a random spot away from the primary threat, then a fire escape spot when fire
            // is near, then a ring detour around the maiden.
            if (primary != null) {
                Vec3 away = DefaultRandomPos.m_148407_(maiden, 16, 5, primary.m_20182_());
                if (away != null) {
                    return away;
                }
            }
            if (fireHazard != null) {
                Vec3 out = pickFireEscapeSpot(maiden);
                if (out != null) {
                    return out;
                }
            }
            return detourSpot();
        }

        /** Horizontal unit vector from {@code from} toward {@code to}, or zero. */
        private static Vec3 flatAway(Vec3 from, Vec3 to) {
            Vec3 flat = new Vec3(to.f_82479_ - from.f_82479_, 0.0D, to.f_82481_ - from.f_82481_);
            double len = flat.m_82553_();
            return len > 1.0E-4D ? flat.m_82490_(1.0D / len) : Vec3.f_82478_;
        }

        private boolean isChasingUs(LivingEntity danger, LivingEntity mother) {
            // For a mob: it targets the maiden or the mother, or it and the maiden hurt one
            // another through either last-hurt-by link. For anything else only the mother's
            // last-hurt-by counts; null is never chasing.
            if (danger instanceof Mob mob) {
                return mob.m_5448_() == maiden || mob.m_5448_() == mother
                        || maiden.m_21188_() == danger || danger.m_21188_() == maiden;
            }
            return danger != null && mother != null && mother.m_21188_() == danger;
        }

        /** Manual push along {@code pushDir}, jumping every few ticks on the ground. */
        private void driveCarryOut() {
            // pushTicks drops first, so a 30-tick push jumps at remaining counts 24, 18, 12 and 6.
            // Vertical velocity is kept, so gravity and jumps still act.
            pushTicks--;
            Vec3 dv = maiden.m_20184_();
            maiden.m_20334_(pushDir.f_82479_ * CARRY_PUSH_SPEED, dv.f_82480_, pushDir.f_82481_ * CARRY_PUSH_SPEED);
            if (pushTicks > 0 && maiden.m_20096_() && pushTicks % 6 == 0) {
                maiden.m_6862_(true);
            }
        }

        private Vec3 carriedEscapeDirection() {
            // Adds away-vectors from the threat and the fire and flattens them; with neither, the
            // bearing is detourCursor * 45 degrees.
            Vec3 dir = Vec3.f_82478_;
            if (carryThreat != null) {
                dir = dir.m_82549_(maiden.m_20182_().m_82546_(carryThreat.m_20182_()));
            }
            if (carryFire != null) {
                dir = dir.m_82549_(maiden.m_20182_().m_82546_(Vec3.m_82512_(carryFire)));
            }
            Vec3 flat = new Vec3(dir.f_82479_, 0.0D, dir.f_82481_);
            if (flat.m_82556_() < 1.0E-4D) {
                double fallback = Math.toRadians(detourCursor * 45.0D);
                flat = new Vec3(Math.cos(fallback), 0.0D, Math.sin(fallback));
            }
            flat = flat.m_82541_();
            // The bearing is then turned by (detourCursor % 4) quarter turns. Example: cursor 3
            // turns it 270 degrees and cursor 6 turns it 180 degrees, so successive episodes push
            // toward different sides.
            double angle = Math.atan2(flat.f_82481_, flat.f_82479_) + (detourCursor % 4) * (Math.PI / 2.0D);
            return new Vec3(Math.cos(angle), 0.0D, Math.sin(angle));
        }

        /** A standable spot near the maiden clear of fire, preferring the bearing away
         *  from the threat, then rotating through the ring. */
        private Vec3 detourSpot() {
            if (!(maiden.m_9236_() instanceof ServerLevel level)) {
                return null;
            }
            // Without a threat the base bearing is the maiden's m_146908_ rotation plus 90
            // degrees.
            Vec3 away = carryThreat == null ? Vec3.f_82478_ : maiden.m_20182_().m_82546_(carryThreat.m_20182_());
            double baseYaw = away.m_82556_() > 0.01D
                    ? Math.atan2(away.f_82481_, away.f_82479_)
                    : Math.PI / 2.0D + Math.toRadians(maiden.m_146908_());
            int offset = Math.floorMod(detourCursor, 8);
            for (int i = 0; i < 8; i++) {
                double angle = baseYaw + (i + offset) * (Math.PI / 4.0D);
                double dx = Math.cos(angle);
                double dz = Math.sin(angle);
                // The farther distance is tried first on each of the eight 45-degree bearings,
                // which start from the cursor offset.
                for (double distance : new double[] {2.5D, 1.5D}) {
                    Vec3 spot = FleshEscapePlanner.standNear(level, maiden,
                            maiden.m_20185_() + dx * distance, maiden.m_20189_() + dz * distance);
                    // Rejects a spot with a burning block within 1 horizontally; radius 1 still
                    // spans 2 below to 3 above.
                    if (spot != null && nearestBurningBlock(level,
                            new BlockPos(Mth.m_14107_(spot.f_82479_), Mth.m_14107_(spot.f_82480_),
                                    Mth.m_14107_(spot.f_82481_)), 1) == null) {
                        return spot;
                    }
                }
            }
            return null;
        }

        /** Teleports the maiden to a nearby detour spot; false when none is found. */
        private boolean forceStepPastWall() {
            Vec3 spot = detourSpot();
            if (spot == null) {
                return false;
            }
            // m_6021_ moves her to the spot, and her current path is stopped so steering re-plans
            // on the next tick.
            maiden.m_6021_(spot.f_82479_, spot.f_82480_, spot.f_82481_);
            maiden.m_21573_().m_26573_();
            pathIssued = false;
            steerCd = 0;
            if (maiden.m_9236_() instanceof ServerLevel level) {
                level.m_8767_(BLOOD_DUST, maiden.m_20185_(), maiden.m_20186_() + 0.7,
                        maiden.m_20189_(), 4, 0.2, 0.25, 0.2, 0.01);
            }
            return true;
        }

        /** Sets the mother down where they stand and ends the rescue. */
        private void giveUpCarry(LivingEntity mother) {
            // The first call detaches the mother; if she is somehow still riding, the second call
            // is tried too.
            boolean riding = mother.m_20159_() && mother.m_20202_() == maiden;
            if (riding) {
                mother.m_8127_();
                if (mother.m_20159_()) {
                    mother.m_19877_();
                }
            }
            mother.m_20095_();
            // A wider snuff (radius 4) than a normal drop.
            snuffNearbyFires(maiden, 4);
            // Feedback and the announcement only when she was actually aboard.
            if (riding) {
                rescueFeedback(mother);
                announceRescue();
            }
            carrying = false;
            motherId = null;
            noteDrop(mother);
            carryThreat = null;
            carryDanger = null;
            carryFire = null;
            // Twenty start checks pass before the next mother search.
            scanCd = 20;
            maiden.setRescueMode(false);
            maiden.m_21573_().m_26573_();
            releaseCarryRoute();
            resetCarryStall();
            clearCarryEpisodes();
        }

        private void resetCarryStall() {
            anchorX = Double.NaN;
            anchorY = 0.0D;
            anchorZ = 0.0D;
            stuckAge = 0;
            pushTicks = 0;
        }

        private void clearCarryEpisodes() {
            stuckEpisodes = 0;
            detourCursor = 0;
            episodeX = Double.NaN;
        }

        private void releaseCarryRoute() {
            escape.clear();
            maiden.m_21573_().m_26566_();
        }

        private void feedLifeToMother(LivingEntity mother) {
            float reserve = maiden.m_21233_() * (carryThreat == null ? LIFE_RESERVE_FRACTION
                    : LIFE_RESERVE_COMBAT_FRACTION);
            if (transfuse(mother, maiden, reserve) > 0.0F) {
                maiden.resetCarryTransfusionCooldown(LIFE_FEED_INTERVAL);
            }
        }

        /** Updates the nearest carry blocker and the threat to run from; a vengeance
         *  target within bow range counts as danger when nothing else does. */
        private void refreshCarryDanger(LivingEntity mother) {
            double safeSqr = 9.0D;
            LivingEntity nearest = null;
            double nearestSqr = Double.MAX_VALUE;
            for (LivingEntity entity : maiden.m_9236_().m_6443_(LivingEntity.class,
                    maiden.m_20191_().m_82400_(CARRY_DANGER_RANGE),
                    candidate -> candidate != mother && isCarryBlocker(maiden, candidate, mother))) {
                double distance = maiden.m_20280_(entity);
                if (distance < nearestSqr) {
                    nearestSqr = distance;
                    nearest = entity;
                }
            }
            carryDanger = nearest;
            if (nearest != null && nearestSqr <= safeSqr) {
                carryThreat = nearest;
                return;
            }
            LivingEntity shooter = FleshMotherAlert.nearestVengeanceTarget(maiden);
            carryThreat = shooter;
            if (carryDanger == null && shooter != null
                    && maiden.m_20280_(shooter) <= CARRY_BOW_RANGE * CARRY_BOW_RANGE) {
                carryDanger = shooter;
            }
        }

        /** Sets the mother down, puts out her fire and ends the rescue. */
        private void dropMother(LivingEntity mother) {
            // Same teardown as giveUpCarry, but always with feedback and announcement and only a
            // radius-2 snuff.
            mother.m_8127_();
            if (mother.m_20159_()) {
                mother.m_19877_();
            }
            mother.m_20095_();
            snuffNearbyFires(maiden, 2);
            carrying = false;
            motherId = null;
            noteDrop(mother);
            carryThreat = null;
            carryDanger = null;
            carryFire = null;
            scanCd = 20;
            rescueFeedback(mother);
            announceRescue();
            maiden.setRescueMode(false);
            maiden.m_21573_().m_26573_();
            releaseCarryRoute();
            resetCarryStall();
            clearCarryEpisodes();
        }

        private void noteDrop(LivingEntity mother) {
            // Records which mother was set down and her health, and starts the 240-tick cooldown.
            droppedMotherId = mother.m_20148_();
            droppedMotherHealth = mother.m_21223_();
            giveUpCooldown = DROP_COOLDOWN_TICKS;
        }

        private void abandonRescue(LivingEntity mother) {
            carrying = false;
            motherId = null;
            rideFails = 0;
            // Without a mother the cooldown still starts, but no mother is marked as dropped.
            if (mother != null) {
                noteDrop(mother);
            } else {
                giveUpCooldown = DROP_COOLDOWN_TICKS;
            }
            resetCarryStall();
            clearCarryEpisodes();
            maiden.setRescueMode(false);
        }

        /** Tells players within 32 blocks about the rescue. */
        private void announceRescue() {
            if (!(maiden.m_9236_() instanceof ServerLevel level)) {
                return;
            }
            // A translatable message; each player within 32 blocks (1024 squared) receives it with
            // false as the second argument of m_5661_.
            Component message = Component.m_237115_("mod_d4d33478.maiden.rescue");
            for (ServerPlayer player : level.m_6907_()) {
                if (player.m_20280_(maiden) <= 32.0D * 32.0D) {
                    player.m_5661_(message, false);
                }
            }
        }

        @Override
        public void m_8041_() {
            LivingEntity mother = resolveMother();
            // A carry that survives stop, with the mother still aboard, keeps motherId, carrying
            // and rescue mode, so the next start check resumes it through the carrying branch.
            boolean stillRiding = carrying && mother != null && mother.m_20159_()
                    && mother.m_20202_() == maiden;
            if (!stillRiding) {
                // Still flagged as carrying but no longer properly aboard: she is detached and her
                // fire cleared before being forgotten.
                if (carrying && mother != null) {
                    mother.m_8127_();
                    mother.m_20095_();
                }
                carrying = false;
                motherId = null;
                maiden.setRescueMode(false);
            }
            // Per-carry state never outlives the goal run.
            carryThreat = null;
            carryDanger = null;
            carryFire = null;
            pathIssued = false;
            steerCd = 0;
            surroundCd = 0;
            feedCd = 0;
            snuffCooldown = 0;
            marchFails = 0;
            releaseCarryRoute();
            resetCarryStall();
        }

        private LivingEntity findDangerousMother() {
            // An alerted mother comes first, wherever she is.
            LivingEntity alerted = FleshMotherAlert.nearestAlertedMother(maiden);
            // An alerted mother is taken from any distance if she qualifies; only otherwise is the
            // box grown by 24 searched.
            if (alerted != null && worthRescuing(alerted)) {
                return alerted;
            }
            Level level = maiden.m_9236_();
            // Otherwise the nearest endangered mother in range.
            return level.m_6443_(LivingEntity.class,
                            maiden.m_20191_().m_82400_(SEARCH_RANGE),
                            e -> e.m_6084_() && TfthCompat.isFleshMother(e.m_6095_())
                                    && worthRescuing(e))
                    .stream()
                    .min(Comparator.comparingDouble(maiden::m_20280_))
                    .orElse(null);
        }

        /** A mother in danger is worth rescuing, except the one just set down: during the
         *  cooldown she counts only when burning, near fire, hurt further, alerted or
         *  poisoned. */
        private boolean worthRescuing(LivingEntity mother) {
            if (!isMotherInDanger(mother)) {
                return false;
            }
            // Any other mother, or any mother once the cooldown is over, qualifies on danger
            // alone.
            if (giveUpCooldown <= 0 || !mother.m_20148_().equals(droppedMotherId)) {
                return true;
            }
            // Burning, or fire within radius 1, which spans 3 x 3 columns from 2 below to 3 above.
            if (mother.m_6060_() || nearestBurningBlock(mother.m_9236_(), mother.m_20183_(), 1) != null) {
                return true;
            }
            // Example: a mother dropped at health 20.0 qualifies again only below 19.5.
            return mother.m_21223_() < droppedMotherHealth - 0.5F
                    || FleshMotherAlert.isOnAlert(mother)
                    || isPoisoned(mother);
        }

        private boolean isMotherInDanger(LivingEntity mother) {
            return FleshMaidenGoals.motherInDanger(mother, maiden);
        }

        private LivingEntity resolveMother() {
            // Re-resolved from the UUID on every call through m_8791_, so a dead or non-mother
            // entity reads as null.
            if (motherId == null || !(maiden.m_9236_() instanceof ServerLevel sl)) {
                return null;
            }
            Entity entity = sl.m_8791_(motherId);
            return entity instanceof LivingEntity living && living.m_6084_()
                    && TfthCompat.isFleshMother(living.m_6095_()) ? living : null;
        }

        private LivingEntity riddenMother() {
            // Only a living flesh mother that is riding the maiden itself qualifies.
            for (Entity passenger : maiden.m_20197_()) {
                if (passenger instanceof LivingEntity living && living.m_20159_()
                        && living.m_20202_() == maiden && living.m_6084_()
                        && TfthCompat.isFleshMother(living.m_6095_())) {
                    return living;
                }
            }
            return null;
        }

        private void rescueFeedback(LivingEntity mother) {
            Level level = maiden.m_9236_();
            if (level instanceof ServerLevel sl) {
                sl.m_8767_(BLOOD_DUST, mother.m_20185_(), mother.m_20186_() + 0.6, mother.m_20189_(),
                        14, 0.6, 0.6, 0.6, 0.02);
                sl.m_8767_(ParticleTypes.f_123809_, mother.m_20185_(), mother.m_20186_() + 0.8, mother.m_20189_(),
                        10, 0.5, 0.5, 0.5, 0.0);
            }
            level.m_5594_(null, mother.m_20183_(), SoundEvents.f_12388_,
                    SoundSource.HOSTILE, 1.0f, 0.6f);
        }

        @Override
        public EnumSet<Flag> m_7684_() {
            // move only
            return EnumSet.of(Flag.MOVE);
        }
    }

    // --- Mortal decoy: when mortally wounded, fling the mother away from the
    //     nearest threat (or leave her if she is sheltered), then draw every
    //     nearby grudge onto the maiden and run. ---

    static final class MortalDecoyGoal extends Goal {
        /**
         * Length of the decoy window opened through beginDecoy.
         */
        private static final int DECOY_WINDOW_TICKS = 400;
        private static final double MOTHER_RANGE = 24.0D;
        /**
         * Threats are searched 40 blocks out horizontally and 14 vertically.
         */
        private static final double THREAT_RANGE = 40.0D;
        /**
         * A recent attacker counts only when its victim was hurt within 160 ticks and the attacker
         * stands within 56 blocks of the maiden.
         */
        private static final long RECENT_HURT_TICKS = 160L;
        private static final double RECENT_HURT_RANGE = 56.0D;
        private static final int SCAN_INTERVAL = 4;
        /**
         * Taunts reach 32 blocks horizontally and 16 vertically and repeat every 20 ticks.
         */
        private static final double TAUNT_RANGE = 32.0D;
        private static final int TAUNT_INTERVAL = 20;
        private static final int REPATH_INTERVAL = 12;
        private static final double FLEE_SPEED = 1.55D;
        /**
         * Fling velocity: 0.9 horizontally away from the threat and 0.45 upward.
         */
        private static final double FLING_POWER = 0.9D;
        private static final double FLING_UP = 0.45D;
        private static final int FLING_GLIDE_TICKS = 200;
        private final FleshMaidenEntity maiden;
        private UUID flungMotherId;
        private int repath;
        private final FleshEscapePlanner.Commit escape = new FleshEscapePlanner.Commit();
        private int tauntCd;
        private int scanCd;
        private boolean pathIssued;

        MortalDecoyGoal(FleshMaidenEntity maiden) {
            this.maiden = maiden;
        }

        @Override
        public boolean m_8036_() {
            if (maiden.m_9236_().m_5776_() || !maiden.m_6084_()) {
                return false;
            }
            // An open window resumes the goal with the mother recorded on the maiden, skipping the
            // readiness checks.
            if (maiden.isDecoyActive()) {
                flungMotherId = maiden.decoyMotherId();
                return true;
            }
            // Otherwise readiness is rechecked every 4 start checks.
            if (--scanCd > 0) {
                return false;
            }
            scanCd = SCAN_INTERVAL;
            return motherWorthFlinging() != null;
        }

        /** The mother to fling: only when the decoy is ready, the maiden is mortally
         *  wounded and a threat is present. */
        private LivingEntity motherWorthFlinging() {
            if (!TfthCompat.isPresent() || !maiden.decoyReady() || !maiden.isMortallyWounded()) {
                return null;
            }
            // A riding mother is preferred over the nearest one in range.
            LivingEntity mother = pickMother();
            if (mother == null) {
                return null;
            }
            // Never drop a riding mother mid-air during a wall maneuver.
            if (maiden.isWallManeuvering() && !maiden.m_20096_() && mother.m_20202_() == maiden) {
                return null;
            }
            // A threat is required; nearestDecoyThreat also accepts a recent attacker beyond the
            // search box.
            return nearestDecoyThreat(mother) != null ? mother : null;
        }

        @Override
        public boolean m_8045_() {
            if (!maiden.m_6084_() || !maiden.isDecoyActive()) {
                return false;
            }
            // Losing the recorded mother closes the window early; with no recorded mother the
            // window simply runs out.
            if (flungMotherId != null && resolveFlingMother() == null) {
                maiden.endDecoyWindow(); // the mother is gone: close the window
                return false;
            }
            return true;
        }

        @Override
        public void m_8056_() {
            maiden.setFleeMode(true);
            repath = 0;
            tauntCd = 0;
            pathIssued = false;
            // On resume only the mother id and m_146915_(true) are applied; a fresh run goes
            // through launch.
            if (maiden.isDecoyActive()) {
                // Resumed with the window already open.
                flungMotherId = maiden.decoyMotherId();
                maiden.m_146915_(true);
                return;
            }
            launch();
        }

        /** Flings or releases the mother, opens the decoy window and draws hatred. */
        private void launch() {
            // Readiness is checked again, so if the conditions lapsed since the start check
            // nothing happens, no window opens, and the continue check ends the goal.
            LivingEntity mother = motherWorthFlinging();
            if (mother == null) {
                return;
            }
            LivingEntity threat = nearestDecoyThreat(mother);
            boolean flung = false;
            if (motherSheltered(mother)) {
                // Already at the sanctum: just let her down.
                if (mother.m_20159_()) {
                    mother.m_8127_();
                }
            } else {
                flingMother(mother, threat);
                flung = true;
            }
            flungMotherId = mother.m_20148_();
            // beginDecoy stores the window on the maiden, which is what this goal's checks and
            // RescueMotherGoal read through isDecoyActive.
            maiden.beginDecoy(DECOY_WINDOW_TICKS, flungMotherId);
            drawAllHatred(mother);
            announceDecoy(flung);
            maiden.m_9236_().m_5594_(null, maiden.m_20183_(),
                    SoundEvents.f_11922_, SoundSource.HOSTILE, 1.0f, 0.7f);
        }

        /** Starts the decoy immediately when it is ready and the maiden is mortally
         *  wounded. */
        static void triggerNow(FleshMaidenEntity maiden) {
            // Runs launch on a throwaway goal instance; only the maiden-side window and the world
            // effects persist, and the registered goal picks up the window through isDecoyActive.
            if (!maiden.isDecoyActive() && maiden.decoyReady() && maiden.isMortallyWounded()) {
                new MortalDecoyGoal(maiden).launch();
            }
        }

        /** Flings a riding mother away from the last attacker. */
        static void lastGaspFling(FleshMaidenEntity maiden) {
            if (maiden.m_9236_().m_5776_() || !TfthCompat.isPresent()) {
                return;
            }
            LivingEntity mother = null;
            // Takes the first living flesh-mother passenger and flings her away from the maiden's
            // m_21188_; when that is null, flingDirection falls back to the look direction.
            for (Entity passenger : maiden.m_20197_()) {
                if (passenger instanceof LivingEntity living && living.m_6084_()
                        && TfthCompat.isFleshMother(living.m_6095_())) {
                    mother = living;
                    break;
                }
            }
            if (mother == null) {
                return;
            }
            new MortalDecoyGoal(maiden).flingMother(mother, maiden.m_21188_());
        }

        @Override
        public boolean m_183429_() {
            return true;
        }

        @Override
        public void m_8037_() {
            if (maiden.m_9236_().m_5776_()) {
                return;
            }
            // mother may be null; drawAllHatred and the hazard logic below both accept that.
            LivingEntity mother = resolveFlingMother();
            if (--tauntCd <= 0) {
                tauntCd = TAUNT_INTERVAL;
                drawAllHatred(mother); // newcomers join the fight too
            }
            boolean navBroken = pathIssued && maiden.m_21573_().m_26571_();
            // Repaths every 12 ticks or when an accepted path finishes.
            if (--repath > 0 && !navBroken) {
                return;
            }
            repath = REPATH_INTERVAL;
            LivingEntity threat = nearestDecoyThreat(mother);
            // The mother's position is passed as a hazard, so the maiden runs away from her as
            // well as from the threat.
            Vec3 hazard = mother != null ? mother.m_20182_() : null;
            Vec3 dest = fleeSpotFrom(maiden, threat, null, hazard, escape);
            // Fallback: a random spot away from the mother, with a wider 26 by 6 range.
            if (dest == null && hazard != null) {
                dest = DefaultRandomPos.m_148407_(maiden, 26, 6, hazard);
            }
            pathIssued = dest != null
                    && maiden.m_21573_().m_26519_(dest.f_82479_, dest.f_82480_, dest.f_82481_, FLEE_SPEED);
            if (!pathIssued) {
                escape.noteFail();
                repath = 3;
            }
        }

        @Override
        public void m_8041_() {
            // Flee mode stays on while the window is open, so goals that check it stay idle even
            // between runs of this one.
            if (!maiden.isDecoyActive()) {
                // The window closed: stop fleeing.
                maiden.setFleeMode(false);
            }
            pathIssued = false;
            repath = 0;
            escape.clear();
        }

        @Override
        public EnumSet<Flag> m_7684_() {
            return EnumSet.of(Flag.MOVE, Flag.JUMP);
        }

        private LivingEntity pickMother() {
            // A riding mother first, otherwise the nearest one in range.
            for (Entity passenger : maiden.m_20197_()) {
                if (passenger instanceof LivingEntity living && living.m_20159_()
                        && living.m_20202_() == maiden && living.m_6084_()
                        && TfthCompat.isFleshMother(living.m_6095_())) {
                    return living;
                }
            }
            if (!(maiden.m_9236_() instanceof ServerLevel level)) {
                return null;
            }
            // The fallback search box reaches 24 blocks horizontally and 12 vertically.
            return level.m_6443_(LivingEntity.class,
                            maiden.m_20191_().m_82377_(MOTHER_RANGE, MOTHER_RANGE / 2.0D,
                                    MOTHER_RANGE),
                            e -> e.m_6084_() && TfthCompat.isFleshMother(e.m_6095_()))
                    .stream()
                    .min(Comparator.comparingDouble(maiden::m_20280_))
                    .orElse(null);
        }

        private LivingEntity resolveFlingMother() {
            if (flungMotherId == null || !(maiden.m_9236_() instanceof ServerLevel level)) {
                return null;
            }
            Entity entity = level.m_8791_(flungMotherId);
            return entity instanceof LivingEntity living && living.m_6084_()
                    && TfthCompat.isFleshMother(living.m_6095_()) ? living : null;
        }

        /** The nearest carry blocker in range, otherwise a recent attacker of the maiden
         *  or the mother. */
        private LivingEntity nearestDecoyThreat(LivingEntity mother) {
            // Carry blockers are tested with the mother as guard, so mobs after her count too.
            LivingEntity nearest = maiden.m_9236_()
                    .m_6443_(LivingEntity.class,
                            maiden.m_20191_().m_82377_(THREAT_RANGE, 14.0D, THREAT_RANGE),
                            e -> isCarryBlocker(maiden, e, mother))
                    .stream()
                    .min(Comparator.comparingDouble(maiden::m_20280_))
                    .orElse(null);
            return nearest != null ? nearest : recentAttacker(mother);
        }

        private LivingEntity recentAttacker(LivingEntity mother) {
            LivingEntity byMaiden = maiden.m_21188_();
            if (isFreshAttacker(maiden, byMaiden)) {
                return byMaiden;
            }
            if (mother != null && mother != maiden) {
                LivingEntity byMother = mother.m_21188_();
                if (isFreshAttacker(mother, byMother)) {
                    return byMother;
                }
            }
            return null;
        }

        private boolean isFreshAttacker(LivingEntity victim, LivingEntity attacker) {
            if (attacker == null || !attacker.m_6084_() || attacker.m_213877_()) {
                return false;
            }
            // Stale when more than 160 ticks separate the victim's f_19797_ and m_21213_.
            if ((long) victim.f_19797_ - victim.m_21213_() > RECENT_HURT_TICKS) {
                return false;
            }
            // Maidens and flesh kin are never treated as attackers.
            if (attacker instanceof FleshMaidenEntity || TfthCompat.isFleshKin(attacker.m_6095_())) {
                return false;
            }
            // 56 squared is 3136.
            return attacker.m_20280_(maiden) <= RECENT_HURT_RANGE * RECENT_HURT_RANGE;
        }

        /** Throws the mother off and away from the threat with a gliding effect. */
        private void flingMother(LivingEntity mother, LivingEntity threat) {
            // Detaches her first, trying the second call if she is still riding, then clears her
            // fire before the throw.
            if (mother.m_20159_()) {
                mother.m_8127_();
                if (mother.m_20159_()) {
                    mother.m_19877_();
                }
            }
            mother.m_20095_();
            Vec3 dir = flingDirection(threat);
            mother.m_20334_(dir.f_82479_ * FLING_POWER, FLING_UP, dir.f_82481_ * FLING_POWER);
            mother.f_19864_ = true;
            mother.m_183634_();
            // Arguments: 200 ticks, amplifier 0, ambient true, visible false.
            mother.m_7292_(new MobEffectInstance(MobEffects.f_19591_, FLING_GLIDE_TICKS, 0,
                    true, false));
            if (maiden.m_9236_() instanceof ServerLevel sl) {
                sl.m_8767_(BLOOD_DUST, mother.m_20185_(), mother.m_20186_() + 1.2, mother.m_20189_(),
                        40, 0.8, 0.9, 0.8, 0.02);
                sl.m_8767_(ParticleTypes.f_123797_, mother.m_20185_(), mother.m_20186_() + 1.2,
                        mother.m_20189_(), 16, 0.6, 0.7, 0.6, 0.25);
            }
            maiden.m_9236_().m_5594_(null, mother.m_20183_(),
                    SoundEvents.f_12388_, SoundSource.HOSTILE, 1.0f, 0.4f);
        }

        private Vec3 flingDirection(LivingEntity threat) {
            Vec3 flat = Vec3.f_82478_;
            if (threat != null) {
                // Horizontal away-vector from the threat. With no threat, or one straight above or
                // below, her look direction is used; if that is vertical too, +x.
                flat = new Vec3(maiden.m_20185_() - threat.m_20185_(), 0.0D, maiden.m_20189_() - threat.m_20189_());
            }
            if (flat.m_82556_() < 1.0E-4D) {
                Vec3 look = maiden.m_20154_();
                flat = new Vec3(look.f_82479_, 0.0D, look.f_82481_);
            }
            if (flat.m_82556_() < 1.0E-4D) {
                flat = new Vec3(1.0D, 0.0D, 0.0D);
            }
            return flat.m_82541_();
        }

        /** True when the mother stands within two blocks of the sanctum spot. */
        private boolean motherSheltered(LivingEntity mother) {
            BlockPos sanctum = maiden.spire().sanctumStand();
            // 4.0 is 2 squared, looser than RescueMotherGoal's 1.5-block sanctum test.
            return sanctum != null
                    && mother.m_20183_().m_123331_(sanctum) <= 4.0;
        }

        /** Turns every nearby non-flesh mob that hates the mother or the maiden onto the
         *  maiden. */
        private void drawAllHatred(LivingEntity mother) {
            if (!(maiden.m_9236_() instanceof ServerLevel level)) {
                return;
            }
            for (LivingEntity entity : level.m_45976_(LivingEntity.class,
                    maiden.m_20191_().m_82377_(TAUNT_RANGE, TAUNT_RANGE / 2.0D,
                            TAUNT_RANGE))) {
                // Only living mobs are retargeted, never maidens or flesh kin.
                if (!(entity instanceof Mob mob) || !mob.m_6084_()
                        || mob instanceof FleshMaidenEntity
                        || TfthCompat.isFleshKin(mob.m_6095_())) {
                    continue;
                }
                boolean hateMother = mother != null
                        && (mob.m_5448_() == mother || mother.m_21188_() == mob);
                boolean hateMaiden = mob.m_5448_() == maiden || maiden.m_21188_() == mob;
                // Mobs that target or last hurt the mother or the maiden are turned onto the
                // maiden; one already targeting her is left untouched.
                if ((hateMother || hateMaiden) && mob.m_5448_() != maiden) {
                    mob.m_6710_(maiden);
                }
            }
        }

        private void announceDecoy(boolean flung) {
            if (!(maiden.m_9236_() instanceof ServerLevel level)) {
                return;
            }
            // The message key depends on whether she was flung or just let down at the sanctum.
            Component message = Component.m_237115_(
                    flung ? "mod_d4d33478.maiden.decoy" : "mod_d4d33478.maiden.decoy.shelter");
            for (ServerPlayer player : level.m_6907_()) {
                if (player.m_20280_(maiden) <= 32.0D * 32.0D) {
                    player.m_5661_(message, false);
                }
            }
        }
    }

    // --- Return to mother: when a mother is more than 25 blocks away, walk back
    //     until within 20; run when she is in danger. ---

    static final class ReturnToMotherGoal extends Goal {
        /**
         * Hysteresis: starts past 25 blocks and keeps walking until within 20.
         */
        private static final double LEASH_TRIGGER_SQR = 25.0D * 25.0D;
        private static final double LEASH_RELEASE_SQR = 20.0D * 20.0D;
        /**
         * Search box growth; nearer mothers beyond 25 blocks are found this way, farther ones only
         * when alerted.
         */
        private static final double SEARCH_INFLATE = 34.0D;
        private static final int SCAN_INTERVAL = 20;
        private static final int REPATH_INTERVAL = 14;
        /**
         * Repaths every 8 ticks at run speed while the mother is in danger, otherwise every 14 at
         * walk speed.
         */
        private static final int URGENT_REPATH_INTERVAL = 8;
        private static final double WALK_SPEED = 1.15D;
        private static final double RUN_SPEED = 1.6D;
        /**
         * Radii for this class's own danger check: fire within 6, threats in a box grown by 8.
         */
        private static final int DANGER_HAZARD_RADIUS = 6;
        private static final double DANGER_INTRUDER_INFLATE = 8.0D;
        private static final double LONG_MARCH_SQR = 30.0D * 30.0D;
        private static final double MARCH_HOP = 26.0;
        private final FleshMaidenEntity maiden;
        private LivingEntity mother;
        private boolean urgent;
        private int scanCooldown = SCAN_INTERVAL;
        private int repath;
        private int marchFails;

        ReturnToMotherGoal(FleshMaidenEntity maiden) {
            this.maiden = maiden;
        }

        @Override
        public boolean m_8036_() {
            Level level = maiden.m_9236_();
            if (level.m_5776_() || !maiden.m_6084_() || !TfthCompat.isPresent()) {
                return false;
            }
            if (maiden.m_6060_()) {
                return false;
            }
            // A rescue in progress takes precedence over the leash.
            if (maiden.isRescueMode()) {
                return false;
            }
            // A remembered mother still beyond the leash is reused without a new search.
            if (mother != null) {
                if (beyondLeash(mother)) {
                    return true;
                }
                mother = null;
            }
            if (--scanCooldown > 0) {
                return false;
            }
            // Searches once per 20 start checks.
            scanCooldown = SCAN_INTERVAL;
            mother = findMotherBeyondLeash();
            return mother != null;
        }

        @Override
        public boolean m_8045_() {
            // Ends within 20 blocks, or when either of them dies or the maiden starts burning.
            return mother != null && mother.m_6084_() && !mother.m_213877_()
                    && maiden.m_6084_() && !maiden.m_6060_()
                    && maiden.m_20280_(mother) > LEASH_RELEASE_SQR;
        }

        @Override
        public void m_8056_() {
            // repath 0 makes the first tick path at once.
            repath = 0;
            marchFails = 0;
            urgent = false;
            scanCooldown = SCAN_INTERVAL;
        }

        @Override
        public boolean m_183429_() {
            return true;
        }

        @Override
        public void m_8037_() {
            if (mother == null || mother.m_213877_() || !mother.m_6084_()) {
                mother = null;
                return;
            }
            if (--repath > 0) {
                return;
            }
            // Danger is re-evaluated only on repath ticks, so speed changes at most once per
            // interval.
            urgent = motherInDanger(mother);
            repath = urgent ? URGENT_REPATH_INTERVAL : REPATH_INTERVAL;
            // Long marches go segment by segment (see issueMarchPath).
            marchFails = FleshMaidenGoals.issueMarchPath(maiden, mother,
                    urgent ? RUN_SPEED : WALK_SPEED, LONG_MARCH_SQR, MARCH_HOP, marchFails);
            // Turns the look control toward her with 10-degree limits on each axis.
            maiden.m_21563_().m_24960_(mother, 10.0F, 10.0F);
        }

        @Override
        public void m_8041_() {
            mother = null;
            urgent = false;
            marchFails = 0;
            scanCooldown = SCAN_INTERVAL;
        }

        @Override
        public EnumSet<Flag> m_7684_() {
            return EnumSet.of(Flag.MOVE);
        }

        private boolean beyondLeash(LivingEntity candidate) {
            return candidate != null && candidate.m_6084_() && !candidate.m_213877_()
                    && maiden.m_20280_(candidate) > LEASH_TRIGGER_SQR;
        }

        private LivingEntity findMotherBeyondLeash() {
            if (!(maiden.m_9236_() instanceof ServerLevel level)) {
                return null;
            }
            // Mothers inside the box but within 25 blocks are filtered out before picking the
            // nearest.
            LivingEntity nearby = level.m_6443_(LivingEntity.class,
                            maiden.m_20191_().m_82400_(SEARCH_INFLATE),
                            e -> e.m_6084_() && TfthCompat.isFleshMother(e.m_6095_()))
                    .stream()
                    .filter(this::beyondLeash)
                    .min(Comparator.comparingDouble(maiden::m_20280_))
                    .orElse(null);
            if (nearby != null) {
                return nearby;
            }
            // Fall back to an alerted mother outside the scan box.
            LivingEntity alerted = FleshMotherAlert.nearestAlertedMother(maiden);
            return beyondLeash(alerted) ? alerted : null;
        }

        /** Danger for a mother: alert, poison/wither, fire on or near her, or a threat
         *  close by. */
        private boolean motherInDanger(LivingEntity mother) {
            // Called here with one argument, so it takes this check over the static two-argument
            // one. Unlike that one it has no null or alive guard, looks for fire within 6 instead
            // of 3, and counts any flee threat within 8 rather than only carry blockers within 3.
            if (FleshMotherAlert.isOnAlert(mother)) {
                return true;
            }
            if (isPoisoned(mother) || mother.m_6060_()) {
                return true;
            }
            Level level = mother.m_9236_();
            if (nearestBurningBlock(level, mother.m_20183_(), DANGER_HAZARD_RADIUS)
                    != null) {
                return true;
            }
            return !level.m_6443_(LivingEntity.class,
                    mother.m_20191_().m_82400_(DANGER_INTRUDER_INFLATE),
                    e -> isFleeThreat(maiden, e)).isEmpty();
        }
    }

    // --- Assimilation sphere: spend Flesh Points, bloom flesh outward. ---

    static final class AssimilateSphereGoal extends Goal {
        /**
         * A radius-4 sphere holds 257 cells with dx^2+dy^2+dz^2 <= 16, but the scan stops at 100
         * convertible positions.
         */
        private static final int RADIUS = 4;
        private static final int MAX_BLOCKS = 100;
        /** Base Flesh Point cost of one burst (+1 per block). */
        private static final int BASE_COST = 15;
        /**
         * 30 ticks of charge animation before the pulse.
         */
        private static final int CHARGE_TICKS = 30;
        /**
         * Delays: 240 ticks after a pulse, 100 when points fall short, 60 when nothing nearby is
         * convertible.
         */
        private static final int COOLDOWN_TICKS = 240;
        private static final int POOR_RETRY_TICKS = 100;
        private final FleshMaidenEntity maiden;
        private int cooldown = 120; // initial delay
        private int charge;
        private BlockPos center;
        private List<BlockPos> targets;
        private int cost;

        AssimilateSphereGoal(FleshMaidenEntity maiden) {
            this.maiden = maiden;
        }

        @Override
        public boolean m_8036_() {
            if (maiden.m_9236_().m_5776_() || !maiden.m_6084_()) {
                return false;
            }
            // Not while burning, rescuing or fleeing.
            if (maiden.m_6060_() || maiden.isRescueMode() || maiden.isFleeMode()) {
                return false;
            }
            // The cooldown only counts down once the mode checks pass, so time spent burning,
            // rescuing or fleeing does not shorten it.
            if (--cooldown > 0) {
                return false;
            }
            // Centre and targets are fixed here; the pulse converts these positions rather than
            // rescanning.
            center = maiden.m_20183_();
            targets = scanSphere(center);
            if (targets.isEmpty()) {
                cooldown = 60;
                return false;
            }
            // Example: 40 convertible blocks cost 15 + 40 = 55 points; the 100-block cap keeps the
            // cost at most 115.
            cost = BASE_COST + targets.size();
            // canAfford only checks; the points are taken in pulse.
            if (!FleshPoints.canAfford(maiden, cost)) {
                cooldown = POOR_RETRY_TICKS;
                targets = null;
                return false;
            }
            return true;
        }

        @Override
        public boolean m_8045_() {
            // Ends when charge reaches 0 after the pulse, or when burning, rescue or flee mode
            // interrupt the charge; an interrupted charge spends nothing.
            return maiden.m_6084_() && !maiden.m_6060_() && !maiden.isRescueMode()
                    && !maiden.isFleeMode() && charge > 0;
        }

        @Override
        public void m_8056_() {
            // The charge is counted in ticks by m_8037_.
            charge = CHARGE_TICKS;
            Level level = maiden.m_9236_();
            level.m_5594_(null, maiden.m_20183_(), SoundEvents.f_12388_,
                    SoundSource.HOSTILE, 0.9f, 0.45f);
        }

        @Override
        public boolean m_183429_() {
            return true;
        }

        @Override
        public void m_8037_() {
            charge--;
            Level level = maiden.m_9236_();
            if (level instanceof ServerLevel sl) {
                // The ring radius shrinks from 3.9 at charge 29 to 1.0 at charge 0, and the height
                // falls from 0.98 to 0.4 above her feet, so the dust contracts and sinks before
                // the pulse.
                double ring = 1.0 + 3.0 * charge / CHARGE_TICKS;
                double height = maiden.m_20186_() + 0.4 + charge * 0.02;
                for (int i = 0; i < 3; i++) {
                    double angle = level.m_213780_().m_188500_() * Math.PI * 2.0;
                    sl.m_8767_(BLOOD_DUST,
                            maiden.m_20185_() + Math.cos(angle) * ring, height,
                            maiden.m_20189_() + Math.sin(angle) * ring,
                            1, 0.05, 0.05, 0.05, 0.0);
                }
            }
            if (charge > 0) {
                return;
            }
            pulse();
        }

        private void pulse() {
            Level level = maiden.m_9236_();
            // Guards against targets cleared before the pulse; only the cooldown is applied then.
            if (targets == null || center == null) {
                cooldown = COOLDOWN_TICKS;
                return;
            }
            // A nonzero source means the points were taken and is needed for refunds; 0 means they
            // were not, so a small fizzle shows and she retries in 100 ticks.
            int source = FleshPoints.spend(maiden, cost);
            if (source == 0) {
                if (level instanceof ServerLevel sl) {
                    sl.m_8767_(BLOOD_DUST, maiden.m_20185_(), maiden.m_20186_() + 1.4,
                            maiden.m_20189_(), 12, 0.3, 0.2, 0.3, 0.01);
                }
                targets = null;
                cooldown = POOR_RETRY_TICKS;
                return;
            }
            int converted = 0;
            for (BlockPos pos : targets) {
                if (converted >= MAX_BLOCKS) {
                    break;
                }
                // softCap:false - every conversion here was paid for.
                if (FleshInfection.tryInfect(level, pos, false)) {
                    converted++;
                }
            }
            // Refund rule: nothing converted returns the full cost including the base; a partial
            // conversion returns one point per failed block and keeps the base. Example: 40
            // targets cost 55, 30 convert, 10 come back, net 45.
            if (converted == 0) {
                // Nothing converted: give the points back.
                FleshPoints.refund(maiden, cost, source);
            } else if (converted < targets.size()) {
                FleshPoints.refund(maiden, targets.size() - converted, source);
            }
            // The shockwave and the 240-tick cooldown follow even when the whole cost was
            // refunded.
            shockwave(level);
            targets = null;
            cooldown = COOLDOWN_TICKS;
        }

        private void shockwave(Level level) {
            if (!(level instanceof ServerLevel sl)) {
                return;
            }
            Vec3 origin = Vec3.m_82539_(center);
            sl.m_8767_(BLOOD_DUST, origin.f_82479_, origin.f_82480_ + 1.0, origin.f_82481_,
                    60, RADIUS * 0.9, 1.2, RADIUS * 0.9, 0.03);
            // Twenty particles at 18-degree steps on a circle of RADIUS around the centre.
            int ring = 20;
            for (int i = 0; i < ring; i++) {
                double angle = i / (double) ring * Math.PI * 2.0;
                sl.m_8767_(ParticleTypes.f_123762_, origin.f_82479_ + Math.cos(angle) * RADIUS,
                        origin.f_82480_ + 0.6, origin.f_82481_ + Math.sin(angle) * RADIUS,
                        1, 0.15, 0.2, 0.15, 0.02);
            }
            level.m_5594_(null, center, SoundEvents.f_12388_,
                    SoundSource.BLOCKS, 1.4f, 0.35f);
        }

        private List<BlockPos> scanSphere(BlockPos origin) {
            List<BlockPos> found = new ArrayList<>();
            Level level = maiden.m_9236_();
            int r = RADIUS;
            int r2 = r * r;
            for (int dx = -r; dx <= r; dx++) {
                for (int dy = -r; dy <= r; dy++) {
                    for (int dz = -r; dz <= r; dz++) {
                        if (dx * dx + dy * dy + dz * dz <= r2) {
                            // Checked before each probe, so the list never passes 100; the loop
                            // order, x then y then z from -4, decides which blocks make the cut.
                            if (found.size() >= MAX_BLOCKS) {
                                return found;
                            }
                            BlockPos probe = origin.m_7918_(dx, dy, dz);
                            if (FleshInfection.convertibleAt(level, probe)) {
                                found.add(probe.m_7949_());
                            }
                        }
                    }
                }
            }
            return found;
        }

        @Override
        public void m_8041_() {
            // Only the plan is dropped; the cooldown is not reset, so after an interrupted charge
            // the next start check rescans at once.
            targets = null;
            charge = 0;
        }

        @Override
        public EnumSet<Flag> m_7684_() {
            // MOVE, JUMP and LOOK keep goals using those flags from acting during the charge.
            return EnumSet.of(Flag.MOVE, Flag.JUMP, Flag.LOOK);
        }
    }

    static LivingEntity summonAround(FleshMaidenEntity maiden, EntityType<?> type, boolean buff) {
        Level level = maiden.m_9236_();
        // Server only and with a type; also null when no standable spot is found or the type does
        // not build a living entity.
        if (!(level instanceof ServerLevel sl) || type == null) {
            return null;
        }
        BlockPos spot = findSpawnSpot(sl, maiden);
        if (spot == null) {
            return null;
        }
        // m_20615_ builds the entity for this level; it is not yet added.
        Entity created = type.m_20615_(level);
        if (!(created instanceof LivingEntity living)) {
            return null;
        }
        if (living instanceof Mob mob) {
            // Mobs get m_21530_ before they are placed.
            mob.m_21530_();
        }
        // Centred on the block at floor height, with a random yaw from 0 to 360 and zero pitch.
        living.m_7678_(spot.m_123341_() + 0.5, spot.m_123342_(), spot.m_123343_() + 0.5,
                level.m_213780_().m_188501_() * 360.0f, 0.0f);
        if (living instanceof Mob mob) {
            // m_6518_ runs with the difficulty at the maiden's position, MOB_SUMMONED and no extra
            // spawn data.
            mob.m_6518_(sl, sl.m_6436_(maiden.m_20183_()),
                    MobSpawnType.MOB_SUMMONED, null, null);
        }
        sl.m_7967_(living);
        // Buffs are applied only after the entity has been added to the level.
        if (buff) {
            buffSummoned(living);
        }
        sl.m_8767_(BLOOD_DUST, spot.m_123341_() + 0.5, spot.m_123342_() + 0.7,
                spot.m_123343_() + 0.5, 14, 0.4, 0.5, 0.4, 0.02);
        level.m_5594_(null, spot, SoundEvents.f_12385_, SoundSource.HOSTILE, 0.8f, 0.7f);
        return living;
    }

    /** Raises health, attack and armor, heals fully, and adds Flesh Rage when
     *  available. */
    private static void buffSummoned(LivingEntity summoned) {
        // Health base becomes max(base * 1.25, base + 6): base 20 gives 26, base 40 gives 50.
        AttributeInstance health = summoned.m_21051_(Attributes.f_22276_);
        if (health != null) {
            health.m_22100_(Math.max(health.m_22115_() * 1.25, health.m_22115_() + 6.0));
        }
        AttributeInstance attack = summoned.m_21051_(Attributes.f_22281_);
        if (attack != null) {
            attack.m_22100_(attack.m_22115_() + 2.0);
        }
        AttributeInstance armor = summoned.m_21051_(Attributes.f_22284_);
        if (armor != null) {
            armor.m_22100_(armor.m_22115_() + 2.0);
        }
        // Health is set to max after the raise, so the summon starts full.
        summoned.m_21153_(summoned.m_21233_());
        if (TfthCompat.isPresent()) {
            MobEffect rage = TfthCompat.fleshRageEffect();
            if (rage != null) {
                // 600 ticks, amplifier 0, not ambient, visible.
                summoned.m_7292_(new MobEffectInstance(rage, 600, 0, false, true));
            }
        }
    }

    private static BlockPos findSpawnSpot(ServerLevel level, LivingEntity center) {
        RandomSource random = level.m_213780_();
        // 20 tries at a random angle and a radius of 2 to 5 blocks, rounded to whole blocks; each
        // column is snapped to its MOTION_BLOCKING_NO_LEAVES surface before the standable test.
        for (int attempt = 0; attempt < 20; attempt++) {
            double angle = random.m_188500_() * Math.PI * 2.0;
            double radius = 2.0 + random.m_188500_() * 3.0;
            BlockPos probe = center.m_20183_()
                    .m_7918_((int) Math.round(Math.cos(angle) * radius), 0,
                            (int) Math.round(Math.sin(angle) * radius));
            BlockPos ground = level.m_5452_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, probe);
            if (!level.m_46749_(ground)) {
                continue;
            }
            if (standable(level, ground)) {
                return ground;
            }
        }
        // Fallback is the maiden's own block when it is standable; otherwise null.
        BlockPos fallback = center.m_20183_();
        return standable(level, fallback) ? fallback : null;
    }
}
