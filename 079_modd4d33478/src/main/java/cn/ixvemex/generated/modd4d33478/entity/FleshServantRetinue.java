/*
 * Links flesh servant mobs to a flesh maiden by storing the maiden's UUID under MASTER_KEY in each
 * servant's persistent data. A static UUID-to-maiden registry lets a servant find its master
 * object again on every goal poll. Join events register maidens and give RetinueGoal to servants
 * that already carry the key; bind, unbind, releaseAll and bindNearbyWild change the link.
 * RetinueGoal drives each bound servant through fire handling, returning, hazard avoidance,
 * defence, a garrison post and circling, in that order of priority. FleeHazardGoal gives the
 * maiden her own escape from nearby hazard blocks, built on the same scan and ground-finding
 * helpers.
 */
package cn.ixvemex.generated.modd4d33478.entity;

import cn.ixvemex.generated.modd4d33478.compat.TfthCompat;

import java.util.Comparator;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;

/** Keeps converted/nearby flesh-terrain-hunt servants as a visible retinue. */
public final class FleshServantRetinue {
    /**
     * The stored UUID is the only lasting record of a servant's master; onEntityJoin checks this
     * key, so a servant joining a level with it set gets RetinueGoal again.
     */
    private static final String MASTER_KEY = "mod_d4d33478_retinue_master";
    /**
     * Past 25 blocks from the master, RetinueGoal skips every other behaviour and heads back; past
     * TELEPORT_DIST (40) it first tries to teleport.
     */
    private static final double RETURN_DISTANCE = 25.0;
    private static final int SERVANT_HAZARD_RANGE = 6;
    /**
     * Hazard scans are full cube loops, so both goals rerun them only every 10th tick call; at
     * range 6 one scan reads 13 * 6 * 13 = 1014 positions.
     */
    private static final int HAZARD_SCAN_INTERVAL = 10;
    /**
     * orbit() leaves a servant alone inside the 2.0 to 5.5 band; outside it, for example at 6
     * blocks, the servant repaths to a point on the 3.3-block ring.
     */
    private static final double ORBIT_MIN = 2.0, ORBIT_MAX = 5.5, ORBIT_R = 3.3;

    /**
     * Shared by all levels; entries are pruned only lazily, by masterOf, releaseAll, forgetAllIn
     * and trackedMaidens, so a stored maiden may already be removed or dead.
     */
    private static final Map<UUID, FleshMaidenEntity> MAIDENS = new ConcurrentHashMap<>();

    private FleshServantRetinue() {
    }

    /**
     * Does nothing when the level's m_5776_ is true; a joining maiden replaces any entry with the
     * same UUID, and a joining flesh servant that still has MASTER_KEY gets its goal back.
     */
    public static void onEntityJoin(EntityJoinLevelEvent event) {
        if (event.getLevel().m_5776_()) {
            return;
        }

        Entity entity = event.getEntity();
        if (entity instanceof FleshMaidenEntity maiden) {
            MAIDENS.put(maiden.m_20148_(), maiden);
            return;
        }

        if (entity instanceof Mob mob && TfthCompat.isFleshServant(mob.m_6095_()) && isBound(mob)) {
            attachGoal(mob);
        }
    }

    /**
     * Ignored when either argument is null or the servant's m_6084_ is false; binding again
     * overwrites the stored UUID, and attachGoal never adds a second RetinueGoal.
     */
    public static void bind(Mob servant, FleshMaidenEntity maiden) {
        if (servant == null || maiden == null || !servant.m_6084_()) {
            return;
        }
        servant.getPersistentData().m_128362_(MASTER_KEY, maiden.m_20148_());
        MAIDENS.put(maiden.m_20148_(), maiden);
        servant.m_21530_();
        attachGoal(servant);
    }

    /**
     * Tests only whether the key exists, not whether that master is loaded or alive; use masterOf
     * for that.
     */
    public static boolean isBound(Mob servant) {
        return servant != null && servant.getPersistentData().m_128403_(MASTER_KEY);
    }

    /** Same as {@link #isBound}. */
    public static boolean isFleshSideServant(Mob servant) {
        return isBound(servant);
    }

    /**
     * The null check must come first because isBoundTo reads the maiden's UUID.
     */
    public static boolean isBoundToMaster(Mob servant, FleshMaidenEntity maiden) {
        return maiden != null && isBoundTo(servant, maiden);
    }

    /**
     * Clears the key and removes every RetinueGoal from the selector; RetinueGoal calls this from
     * its own tick when its master is gone, so the goal removes itself.
     */
    public static void unbind(Mob servant) {
        if (servant == null) {
            return;
        }
        servant.getPersistentData().m_128473_(MASTER_KEY);
        servant.f_21345_.m_262460_(goal -> goal instanceof RetinueGoal);
    }

    /**
     * Returns null on m_5776_ levels or without the key; otherwise the registry entry counts only
     * if it is not m_213877_, m_6084_ is true, and it sits in the same level object as the
     * servant.
     */
    public static FleshMaidenEntity masterOf(Mob servant) {
        if (servant == null || servant.m_9236_().m_5776_() || !servant.getPersistentData().m_128403_(MASTER_KEY)) {
            return null;
        }

        UUID id = servant.getPersistentData().m_128342_(MASTER_KEY);
        FleshMaidenEntity maiden = MAIDENS.get(id);
        if (maiden != null && !maiden.m_213877_() && maiden.m_6084_()) {
            // A maiden in another level yields null but keeps its registry entry.
            return maiden.m_9236_() == servant.m_9236_() ? maiden : null;
        }

        // The two-argument remove drops the entry only if it still maps to that same stale object,
        // so a maiden re-registered under the UUID meanwhile stays; with a null maiden nothing is
        // removed.
        MAIDENS.remove(id, maiden);
        return null;
    }

    /**
     * Counts flesh servants bound to this maiden inside her box widened by 30 via m_82400_; bound
     * servants farther away are not counted.
     */
    public static int countAround(FleshMaidenEntity maiden) {
        if (maiden == null || maiden.m_9236_().m_5776_()) {
            return 0;
        }

        return maiden.m_9236_().m_6443_(Mob.class, maiden.m_20191_().m_82400_(30.0),
                        mob -> TfthCompat.isFleshServant(mob.m_6095_()) && isBoundTo(mob, maiden))
                .size();
    }

    /**
     * Binds at most one servant per call: the unbound, flesh-type mob with m_6084_ true in the
     * 16-widened box whose m_20280_ to the maiden is smallest. Returns false when none qualifies.
     */
    public static boolean bindNearbyWild(FleshMaidenEntity maiden) {
        if (maiden == null || maiden.m_9236_().m_5776_()) {
            return false;
        }

        Mob candidate = maiden.m_9236_()
                .m_6443_(Mob.class, maiden.m_20191_().m_82400_(16.0),
                        mob -> TfthCompat.isFleshServant(mob.m_6095_()) && !isBound(mob) && mob.m_6084_())
                .stream()
                .min(Comparator.comparingDouble(maiden::m_20280_))
                .orElse(null);

        if (candidate == null) {
            return false;
        }

        bind(candidate, maiden);
        return true;
    }

    /**
     * The registry entry is removed first, even on m_5776_ levels; only servants in the 32-widened
     * box are unbound. Farther ones keep the key, so masterOf returns null for them and
     * bindNearbyWild still skips them.
     */
    public static void releaseAll(FleshMaidenEntity maiden) {
        if (maiden == null) {
            return;
        }
        MAIDENS.remove(maiden.m_20148_(), maiden);
        if (maiden.m_9236_().m_5776_()) {
            return;
        }

        for (Mob servant : maiden.m_9236_().m_6443_(Mob.class, maiden.m_20191_().m_82400_(32.0),
                mob -> TfthCompat.isFleshServant(mob.m_6095_()) && isBoundTo(mob, maiden))) {
            unbind(servant);
        }
    }

    /**
     * Matches maidens by level identity, so every maiden of that level is forgotten, whatever her
     * state.
     */
    public static void forgetAllIn(Level level) {
        MAIDENS.entrySet().removeIf(entry -> entry.getValue().m_9236_() == level);
    }

    /**
     * Requires a non-null maiden; compares the stored UUID with hers by equals.
     */
    private static boolean isBoundTo(Mob servant, FleshMaidenEntity maiden) {
        return isBound(servant) && servant.getPersistentData().m_128342_(MASTER_KEY).equals(maiden.m_20148_());
    }

    /**
     * Scans the wrapped goals of f_21345_ for an existing RetinueGoal so repeated joins or binds
     * add only one, at priority 0.
     */
    private static void attachGoal(Mob mob) {
        boolean present = mob.f_21345_.m_148105_().stream()
                .anyMatch(wrapped -> wrapped.m_26015_() instanceof RetinueGoal);
        if (!present) {
            mob.f_21345_.m_25352_(0, new RetinueGoal(mob));
        }
    }

    /**
     * One instance per servant; the master is looked up again on every start and continue poll,
     * and each tick step works on that cached value.
     */
    private static final class RetinueGoal extends Goal {
        private static final double TELEPORT_DIST = 40.0;

        private final Mob mob;
        private final double offset;
        private FleshMaidenEntity master;
        private BlockPos hazard;
        private int tick;
        private int repathCooldown;
        private int biteCooldown;
        private int hazardScanCooldown;
        private BlockPos garrisonPost;
        private int garrisonRefresh;

        RetinueGoal(Mob mob) {
            this.mob = mob;
            // Maps the UUID hash to a whole degree 0 to 359 and then to radians, so servants
            // spread around the ring; floorMod keeps negative hashes in range, e.g. -7 gives 353
            // degrees, about 6.16 rad.
            this.offset = Math.floorMod(mob.m_20148_().hashCode(), 360) * Math.PI / 180.0;
            m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK, Flag.JUMP));
        }

        @Override
        public boolean m_8036_() {
            // Start and continue checks share this logic, so the goal ends as soon as masterOf
            // stops resolving.
            this.master = masterOf(mob);
            return master != null;
        }

        @Override
        public boolean m_8045_() {
            this.master = masterOf(mob);
            return master != null;
        }

        /**
         * biteCooldown is not reset here, so a bite cooldown carries over when the goal restarts.
         */
        @Override
        public void m_8056_() {
            tick = 0;
            repathCooldown = 0;
            hazardScanCooldown = 0;
            hazard = null;
            garrisonPost = null;
            garrisonRefresh = 0;
        }

        @Override
        public void m_8041_() {
            mob.m_21573_().m_26573_();
            hazard = null;
        }

        @Override
        public boolean m_183429_() {
            return true;
        }

        /**
         * Cooldowns count down before any early return so they keep running; the branches after
         * the master check run in priority order: burning, far away, hazard, threatened master,
         * garrison post, orbit.
         */
        @Override
        public void m_8037_() {
            tick++;
            if (repathCooldown > 0) {
                repathCooldown--;
            }
            if (biteCooldown > 0) {
                biteCooldown--;
            }
            // Covers a master that went stale between the continue check and this tick; unbinding
            // removes this goal.
            if (master == null || master.m_213877_() || !master.m_6084_()) {
                unbind(mob);
                return;
            }
            if (mob.m_6060_()) {
                FleshServantRetinue.douseFire(mob, tick);
                return;
            }

            double distance = mob.m_20270_(master);
            if (distance > RETURN_DISTANCE) {
                // The teleport is tried only past 40 blocks; if it fails, or between 25 and 40,
                // the servant runs to a 2.4 ring at speed 1.65.
                if (distance > TELEPORT_DIST && teleportNearMaster(master)) {
                    return;
                }
                moveToRing(1.65, 2.4);
                return;
            }

            // Pre-decrement: right after start the counter goes from 0 to -1, so the first tick
            // scans; between scans the old hazard is reused for up to 10 ticks. Fire next to flesh
            // territory counts here.
            if (--hazardScanCooldown <= 0) {
                hazardScanCooldown = HAZARD_SCAN_INTERVAL;
                hazard = FleshServantRetinue.nearestHazard(mob.m_9236_(), mob.m_20183_(), SERVANT_HAZARD_RANGE, false);
            }

            boolean masterThreatened = master.isRetinueThreatened();
            // Hazards are ignored while the master is threatened; when fleeing, m_6710_(null)
            // drops the current target.
            if (hazard != null && !masterThreatened) {
                mob.m_6710_(null);
                fleeFrom(hazard);
                return;
            }
            if (masterThreatened) {
                // Moves to a wider 4.2 ring at speed 1.6 before attacking, so defenders stay
                // around the maiden.
                moveToRing(1.6, 4.2);
                defendMaster();
                return;
            }
            // Garrison: if the spire assigned this servant a wall post, hold it.
            if (holdWall()) {
                return;
            }
            orbit();
        }

        /**
         * Hold the assigned garrison post when calm. Returns true if the goal owns the move
         * (so orbit is skipped). With no assigned post it is a no-op and the servant orbits.
         */
        private boolean holdWall() {
            // The post is asked for again only every 40 calls; right after start the counter goes
            // from 0 to -1, so the first call asks at once.
            if (--garrisonRefresh <= 0) {
                garrisonRefresh = 40;
                garrisonPost = master.spire().garrisonPostFor(mob.m_20148_());
            }
            BlockPos post = garrisonPost;
            if (post == null) {
                return false;
            }
            mob.m_21563_().m_24960_(master, 20.0F, 20.0F);
            double toPost = mob.m_20238_(Vec3.m_82512_(post));
            // Compares squared distance with 2.4 squared, 5.76. Farther away it repaths at most
            // every 16 calls unless m_26571_ reports the path finished; close enough it stops and
            // targets a threat within 12 blocks (144 squared).
            if (toPost > 2.4 * 2.4) {
                if (repathCooldown <= 0 || mob.m_21573_().m_26571_()) {
                    mob.m_21573_().m_26519_(post.m_123341_() + 0.5, post.m_123342_(), post.m_123343_() + 0.5, 1.15);
                    repathCooldown = 16;
                }
            } else {
                mob.m_21573_().m_26573_();
                LivingEntity intruder = master.getRetinueThreat();
                if (intruder != null && mob.m_20280_(intruder) <= 12.0 * 12.0) {
                    mob.m_6710_(intruder);
                }
            }
            return true;
        }

        /**
         * Inside the band it only repaths when m_26571_ is true on a tick that is a multiple of
         * 20, so a servant that has arrived drifts along with the ring.
         */
        private void orbit() {
            double distance = mob.m_20270_(master);
            if (distance < ORBIT_MIN || distance > ORBIT_MAX) {
                moveToRing(1.0, ORBIT_R);
                return;
            }
            if (mob.m_21573_().m_26571_() && tick % 20 == 0) {
                moveToRing(1.0, ORBIT_R);
            }
            mob.m_21563_().m_24960_(master, 20.0F, 20.0F);
        }

        /**
         * Adds m_46467_ % 2400 times 0.0026 to the fixed offset; 2400 * 0.0026 = 6.24 rad, just
         * under a full turn, so the target sweeps almost once around and then jumps back. A count
         * of 1000 adds 2.6 rad. When ringSpot finds no ground, the master's own position is used.
         */
        private void moveToRing(double speed, double radius) {
            if (repathCooldown > 0 && !mob.m_21573_().m_26571_()) {
                return;
            }
            double angle = offset + (mob.m_9236_().m_46467_() % 2400) * 0.0026;
            BlockPos spot = FleshServantRetinue.ringSpot(master, radius, angle);
            if (spot == null) {
                spot = master.m_20183_();
            }
            mob.m_21573_().m_26519_(spot.m_123341_() + 0.5, spot.m_123342_(), spot.m_123343_() + 0.5, speed);
            repathCooldown = 12;
        }

        /**
         * When escapeSpot finds nothing, no cooldown is set, so the next tick tries again.
         */
        private void fleeFrom(BlockPos pos) {
            if (repathCooldown > 0 && !mob.m_21573_().m_26571_()) {
                return;
            }
            BlockPos escape = FleshServantRetinue.escapeSpot(mob.m_9236_(), mob, pos, 10.0);
            if (escape != null) {
                mob.m_21573_().m_26519_(escape.m_123341_() + 0.5, escape.m_123342_(), escape.m_123343_() + 0.5, 1.45);
                repathCooldown = 12;
            }
        }

        /**
         * The target is set even when the intruder is out of reach; the bite itself needs
         * biteCooldown at 0 and a squared distance of at most 9. It deals 3.0 through m_6469_ with
         * a source built from this mob, then applies the bite effects, a swing and a sound, and
         * blocks further bites for 30 ticks.
         */
        private void defendMaster() {
            LivingEntity intruder = master.getRetinueThreat();
            if (intruder == null || !worthAttacking(intruder, master)) {
                return;
            }

            mob.m_6710_(intruder);
            if (biteCooldown > 0 || mob.m_20280_(intruder) > 3.0 * 3.0) {
                return;
            }
            intruder.m_6469_(mob.m_269291_().m_269333_(mob), 3.0F);
            applyFleshBiteEffects(intruder);
            mob.m_6674_(InteractionHand.MAIN_HAND);
            mob.m_9236_().m_5594_(null, mob.m_20183_(), SoundEvents.f_12384_,
                    SoundSource.HOSTILE, 0.55F, 0.9F);
            biteCooldown = 30;
        }

        /**
         * Gives up when m_45930_ finds something within 24 of the maiden or when m_20159_ is true.
         * The angle is the fixed offset without the time term, so each servant always lands on the
         * same spot at radius 3; the position must be loaded and standable.
         */
        private boolean teleportNearMaster(FleshMaidenEntity maiden) {
            if (mob.m_9236_().m_45930_(maiden, 24.0) != null || mob.m_20159_()) {
                return false;
            }

            Level level = mob.m_9236_();
            BlockPos best = ringSpot(maiden, 3.0, offset);
            if (best != null && level.m_46749_(best) && standable(level, best)) {
                mob.m_6021_(best.m_123341_() + 0.5, best.m_123342_(), best.m_123343_() + 0.5);
                mob.m_21573_().m_26573_();
                if (level instanceof ServerLevel serverLevel) {
                    serverLevel.m_8767_(ParticleTypes.f_123762_, mob.m_20185_(), mob.m_20186_() + 0.5,
                            mob.m_20189_(), 8, 0.3, 0.3, 0.3, 0.02);
                }
                return true;
            }
            return false;
        }
    }

    /**
     * Hazard escape for the maiden herself: it detects within 3 blocks and rechecks within 2, and
     * fire beside flesh territory is ignored. It runs until the danger is gone or 160 ticks pass,
     * then waits a 40-poll cooldown.
     */
    public static final class FleeHazardGoal extends Goal {
        private final FleshMaidenEntity mob;
        private BlockPos hazard;
        private BlockPos destination;
        private int tick;
        private int cooldown;
        private int scanCooldown;

        public FleeHazardGoal(FleshMaidenEntity mob) {
            this.mob = mob;
            m_7021_(EnumSet.of(Flag.MOVE, Flag.JUMP));
        }

        @Override
        public boolean m_8036_() {
            if (mob.m_9236_().m_5776_()) {
                return false;
            }
            // cooldown starts at 0 and is reset only on failure or stop, so once it runs out,
            // every poll does a 294-position scan (7 * 6 * 7) until a hazard is found.
            cooldown--;
            if (cooldown > 0) {
                return false;
            }
            hazard = nearestHazard(mob.m_9236_(), mob.m_20183_(), 3, true);
            return hazard != null;
        }

        @Override
        public boolean m_8045_() {
            return destination != null && tick < 160;
        }

        @Override
        public void m_8056_() {
            tick = 0;
            scanCooldown = 0;
            // Without an escape spot, destination stays null, so the continue check fails at once
            // and the 40-poll cooldown applies.
            destination = escapeSpot(mob.m_9236_(), mob, hazard, 10.0);
            if (destination == null) {
                hazard = null;
                cooldown = 40;
                return;
            }

            mob.m_21573_().m_26519_(destination.m_123341_() + 0.5, destination.m_123342_(), destination.m_123343_() + 0.5, 1.35);
        }

        @Override
        public void m_8037_() {
            if (destination == null) {
                return;
            }
            tick++;
            // scanCooldown was set to 0 on start, so the first tick checks at once, then every
            // 10th tick.
            if (--scanCooldown > 0) {
                return;
            }
            scanCooldown = HAZARD_SCAN_INTERVAL;
            BlockPos stillDangerous = nearestHazard(mob.m_9236_(), mob.m_20183_(), 2, true);
            // While danger remains within 2 blocks the path is issued again; otherwise the goal
            // stops moving, clears its destination and starts the cooldown.
            if (stillDangerous != null && tick < 160) {
                mob.m_21573_().m_26519_(destination.m_123341_() + 0.5, destination.m_123342_(), destination.m_123343_() + 0.5, 1.35);
                return;
            }

            destination = null;
            mob.m_21573_().m_26573_();
            cooldown = 40;
        }

        @Override
        public void m_8041_() {
            destination = null;
            hazard = null;
            cooldown = 40;
        }

        @Override
        public boolean m_183429_() {
            return true;
        }
    }

    /**
     * When m_20070_ is true the fire is put out at once. From goal tick 60 on, every 20th tick
     * (60, 80, 100...) puts it out anyway. Paths are chosen only on ticks 1, 11, 21 and so on:
     * water first, then FleshMaidenGoals.escapeSpotFor, then 8 blocks straight away from the
     * nearest hazard.
     */
    private static void douseFire(Mob mob, int tickInGoal) {
        Level level = mob.m_9236_();
        if (mob.m_20070_()) {
            mob.m_20095_();
            douseFeedback(mob);
            return;
        }
        if (tickInGoal >= 60 && tickInGoal % 20 == 0) {
            mob.m_20095_();
            douseFeedback(mob);
        }
        if (tickInGoal % 10 != 1) {
            return;
        }

        BlockPos water = findShallowWater(level, mob.m_20183_(), 20);
        if (water != null) {
            mob.m_21573_().m_26519_(water.m_123341_() + 0.5, water.m_123342_(), water.m_123343_() + 0.5, 1.45);
            return;
        }

        Vec3 escape = mob instanceof PathfinderMob pathfinder
                ? FleshMaidenGoals.escapeSpotFor(pathfinder, 14)
                : null;
        if (escape == null) {
            BlockPos danger = nearestHazard(level, mob.m_20183_(), 6, false);
            if (danger == null) {
                return;
            }
            Vec3 away = mob.m_20182_().m_82546_(Vec3.m_82512_(danger));
            away = new Vec3(away.f_82479_, 0.0, away.f_82481_);
            // When the mob stands straight above the hazard the horizontal vector is near zero, so
            // +x is used and normalising cannot divide by zero.
            if (away.m_82556_() < 1.0E-4) {
                away = new Vec3(1.0, 0.0, 0.0);
            }
            escape = mob.m_20182_().m_82549_(away.m_82541_().m_82490_(8.0));
        }
        mob.m_21573_().m_26519_(escape.f_82479_, escape.f_82480_, escape.f_82481_, 1.45);
    }

    /**
     * Samples 80 random positions in a box ±radius wide and 3 blocks up or down; at radius 20 that
     * is 80 picks out of 41 * 7 * 41 = 11767 positions, so it can return null even when a match
     * exists. A hit needs the f_13131_ fluid tag at the position but not below it, and m_46859_
     * true above it.
     */
    private static BlockPos findShallowWater(Level level, BlockPos center, int radius) {
        RandomSource random = level.m_213780_();
        for (int attempt = 0; attempt < 80; attempt++) {
            BlockPos pos = center.m_7918_(random.m_188503_(radius * 2 + 1) - radius,
                    random.m_188503_(7) - 3,
                    random.m_188503_(radius * 2 + 1) - radius);
            if (level.m_46749_(pos)
                    && level.m_6425_(pos).m_205070_(FluidTags.f_13131_)
                    && !level.m_6425_(pos.m_7495_()).m_205070_(FluidTags.f_13131_)
                    && level.m_46859_(pos.m_7494_())) {
                return pos.m_7949_();
            }
        }
        return null;
    }

    /**
     * Checks every position within ±radius horizontally and 2 down to 3 up, skipping unloaded
     * ones; because the compare is strict, the first position found wins a tie for nearest.
     */
    private static BlockPos nearestHazard(Level level, BlockPos center, int radius, boolean ignoreTerritoryFire) {
        BlockPos best = null;
        double bestDist = Double.MAX_VALUE;
        for (int x = -radius; x <= radius; x++) {
            for (int y = -2; y <= 3; y++) {
                for (int z = -radius; z <= radius; z++) {
                    BlockPos pos = center.m_7918_(x, y, z);
                    if (!level.m_46749_(pos)) {
                        continue;
                    }
                    BlockState state = level.m_8055_(pos);
                    boolean lava = state.m_60713_(Blocks.f_49991_);
                    boolean fire = state.m_60713_(Blocks.f_50083_) || state.m_60713_(Blocks.f_50084_);
                    if (!lava && !fire) {
                        continue;
                    }
                    if (ignoreTerritoryFire && fire && hasFleshNeighbor(level, pos)) {
                        continue;
                    }
                    double distance = pos.m_123331_(center);
                    if (distance < bestDist) {
                        bestDist = distance;
                        best = pos.m_7949_();
                    }
                }
            }
        }
        return best;
    }

    /**
     * Checks all six neighbours, above and below included.
     */
    private static boolean hasFleshNeighbor(Level level, BlockPos pos) {
        for (Direction direction : Direction.values()) {
            if (TfthCompat.isFleshTerritory(level.m_8055_(pos.m_121945_(direction)))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Starts from the horizontal unit vector pointing from the hazard's centre to the entity, then
     * tries 8 probes that distance ahead with a sideways shift of +0.5, -0.5, +1.5, -1.5 and so on
     * up to -3.5 times distance. For distance 10 fleeing along +x, the first two probes are (10,
     * 5) and (10, -5). Each probe drops to the MOTION_BLOCKING_NO_LEAVES surface and must be
     * loaded, standable and free of hazards within 1 block.
     */
    private static BlockPos escapeSpot(Level level, Entity entity, BlockPos hazard, double distance) {
        double dx = entity.m_20185_() - (hazard.m_123341_() + 0.5);
        double dz = entity.m_20189_() - (hazard.m_123343_() + 0.5);
        double length = Math.sqrt(dx * dx + dz * dz);
        if (length < 0.01) {
            dx = 1.0;
            dz = 0.0;
            length = 1.0;
        }
        dx /= length;
        dz /= length;
        for (int attempt = 0; attempt < 8; attempt++) {
            double side = (attempt % 2 == 0 ? 1.0 : -1.0) * (0.5 + attempt / 2);
            BlockPos probe = entity.m_20183_().m_7918_((int) Math.round(dx * distance - dz * distance * side),
                    0,
                    (int) Math.round(dz * distance + dx * distance * side));
            BlockPos ground = level.m_5452_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, probe);
            if (level.m_46749_(ground) && standable(level, ground)
                    && nearestHazard(level, ground, 1, false) == null) {
                return ground.m_7949_();
            }
        }
        return null;
    }

    // ===== orbit ring =====

    private static BlockPos ringSpot(FleshMaidenEntity master, double radius, double angle) {
        Level level = master.m_9236_();
        for (int pass = 0; pass < 3; pass++) {
            double ring = radius + pass;
            BlockPos probe = master.m_20183_().m_7918_((int) Math.round(Math.cos(angle) * ring), 0,
                    (int) Math.round(Math.sin(angle) * ring));
            BlockPos ground = level.m_5452_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, probe);
            if (level.m_46749_(ground) && standable(level, ground)) {
                return ground.m_7949_();
            }
        }
        return null;
    }

    /**
     * The block below must pass m_60783_ for its UP face, and both the position and the block
     * above must satisfy m_46859_, giving two blocks of headroom.
     */
    private static boolean standable(Level level, BlockPos pos) {
        return level.m_8055_(pos.m_7495_()).m_60783_(level, pos.m_7495_(), Direction.UP)
                && level.m_46859_(pos)
                && level.m_46859_(pos.m_7494_());
    }

    // ===== combat filters =====

    private static boolean worthAttacking(LivingEntity intruder, LivingEntity master) {
        if (intruder instanceof Player player) {
            return !player.m_7500_() && !player.m_5833_();
        }
        if (intruder instanceof Monster) {
            return true;
        }
        if (intruder instanceof Mob mob && mob.m_5448_() == master) {
            return true;
        }
        return master instanceof Mob masterMob && masterMob.m_5448_() == intruder;
    }

    /**
     * Particles are sent only on a ServerLevel, but the sound is played on any level.
     */
    private static void douseFeedback(LivingEntity entity) {
        Level level = entity.m_9236_();
        if (level instanceof ServerLevel serverLevel) {
            serverLevel.m_8767_(ParticleTypes.f_123755_, entity.m_20185_(), entity.m_20186_() + 0.8,
                    entity.m_20189_(), 10, 0.35, 0.35, 0.35, 0.03);
            serverLevel.m_8767_(ParticleTypes.f_123769_, entity.m_20185_(), entity.m_20186_() + 0.4, entity.m_20189_(),
                    8, 0.3, 0.25, 0.3, 0.0);
        }
        level.m_5594_(null, entity.m_20183_(), SoundEvents.f_12031_,
                SoundSource.HOSTILE, 0.8F, 1.1F);
    }

    /**
     * Applies the flesh bite penalties: the infection effect (only while the parent mod allows
     * infection) and the goh effect, each when available.
     */
    private static void applyFleshBiteEffects(LivingEntity target) {
        Level level = target.m_9236_();
        if (level.m_5776_()) {
            return;
        }
        MobEffect infection = TfthCompat.infectionEffect();
        if (infection != null && TfthCompat.parentAllowsInfection(level)) {
            // The infection lasts 100 ticks and the other effect 140 ticks, both at amplifier 0;
            // nothing is applied on m_5776_ levels.
            target.m_7292_(new MobEffectInstance(infection, 100, 0, false, true));
        }
        MobEffect goh = TfthCompat.gohEffect();
        if (goh != null) {
            target.m_7292_(new MobEffectInstance(goh, 140, 0, false, true));
        }
    }

    /** Drops removed maidens from the registry and returns how many remain. */
    public static int trackedMaidens() {
        // Only entries whose maiden is m_213877_ are dropped; dead maidens and maidens in other
        // levels still count.
        MAIDENS.entrySet().removeIf(entry -> entry.getValue().m_213877_());
        return MAIDENS.size();
    }

    /**
     * Same filter and 30-block box as countAround, but returns the mobs; on null or m_5776_ levels
     * it returns an immutable empty list.
     */
    public static List<Mob> retinueOf(FleshMaidenEntity maiden) {
        if (maiden == null || maiden.m_9236_().m_5776_()) {
            return List.of();
        }

        return maiden.m_9236_().m_6443_(Mob.class, maiden.m_20191_().m_82400_(30.0),
                mob -> TfthCompat.isFleshServant(mob.m_6095_()) && isBoundTo(mob, maiden));
    }
}
