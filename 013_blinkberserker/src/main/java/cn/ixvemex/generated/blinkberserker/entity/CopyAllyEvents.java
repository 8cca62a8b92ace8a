/*
 * Runs the server-side side of a "house" of copies tied to a BlinkBerserker's UUID. A nether-form
 * body, or any tracked copy or marked mob, copies copyable mobs and players that come within reach
 * of it. The copy and its source get cross-linked markers in persistent NBT, and the copy is
 * entered in static concurrent ledgers. Every tenth end-phase server tick the marked-mob ledger is
 * rebuilt from CopyMarkSync, then each ledger member spreads copies, draws hostility and keeps a
 * target. Event hooks cancel house-on-house targeting and attacks, and clean up or refund when a
 * copy dies.
 */
package cn.ixvemex.generated.blinkberserker.entity;

import cn.ixvemex.generated.blinkberserker.block.MarkAssimilation;
import cn.ixvemex.generated.blinkberserker.network.CopyMarkSync;
import cn.ixvemex.generated.blinkberserker.vampire.init.VampireInit;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.entity.ai.behavior.EntityTracker;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.memory.WalkTarget;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingChangeTargetEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "blink_berserker")
public final class CopyAllyEvents {

    /**
     * Written on a copy. Holds the house UUID that ownerOf and householdOf read back when the
     * in-memory ledger has no entry.
     */
    public static final String MARKER_OWNER = "BlinkCopyOwner";
    /**
     * Legacy claim marker. healLegacyKinClaim strips it whenever isFactionMember inspects an
     * entity.
     */
    public static final String MARKER_KIN = "BlinkCopyKin";
    /**
     * Written on the source once it has been copied. Holds the copy's UUID and blocks further
     * copies of that source.
     */
    public static final String MARKER_COPIED_OF = "BlinkCopiedOf";
    /**
     * Written on a copy. Holds the source's UUID, which anchorOriginal and the early-death refund
     * follow back to the source.
     */
    public static final String MARKER_COPY_OF = "BlinkCopyOf";
    /**
     * Written on the source next to MARKER_COPIED_OF. Holds the house UUID.
     */
    public static final String MARKER_COPY_HOUSE = "BlinkCopyHouse";
    /**
     * In this class this key is only ever removed, both on a successful copy and in
     * scrubHouseholdMarkers.
     */
    private static final String MARKER_COPY_DUE = "BlinkCopyDue";
    /**
     * Holds an absolute time before which the source may not be copied. A value of zero or below
     * counts as no backoff.
     */
    private static final String MARKER_COPY_BACKOFF = "BlinkCopyBackoff";
    /**
     * Counts failed copy attempts on a source. It is reset after COPY_TRY_GIVEUP failures.
     */
    private static final String MARKER_COPY_TRIES = "BlinkCopyTries";
    /**
     * Holds the time the copy was made. onCopyDeath compares it with BIRTH_REFUND_TICKS.
     */
    private static final String MARKER_COPY_BIRTH = "BlinkCopyBirth";
    /**
     * In this class this key is only removed, in scrubHouseholdMarkers.
     */
    private static final String MARKER_PROVOKED_LEGACY = "BlinkCopyProvoked";

    /**
     * Box inflation used by passiveSweep. It is also the horizontal reach of touchCopy for both
     * ledgers.
     */
    public static final double PASSIVE_RADIUS = 2.0;

    private static final double TOUCH_INFLATE_XZ = PASSIVE_RADIUS;
    private static final double MARK_TOUCH_INFLATE_XZ = PASSIVE_RADIUS;
    /**
     * Vertical inflation of the touchCopy box, so a touch only reaches one block above and below
     * the copier.
     */
    private static final double TOUCH_INFLATE_Y = 1.0;
    private static final double FORAGE_RADIUS = 16.0;
    /**
     * Squared distance, so a locked target within 5 blocks halts foraging.
     */
    private static final double FORAGE_COMBAT_LEASH_SQR = 25.0;
    private static final int FORAGE_BLINK_COOLDOWN = 30;
    /**
     * A body that keeps the same prey for more than this many ticks bans that prey for
     * FORAGE_STUCK_BAN ticks.
     */
    private static final int FORAGE_STUCK_TICKS = 200;
    private static final int FORAGE_STUCK_BAN = 300;

    /**
     * Minimum ring radius in seatRing. The ring still grows when the two entities' half-widths
     * plus 0.4 need more room.
     */
    private static final double COPY_STANDOFF_MIN = 1.6;
    private static final double COPY_STANDOFF_MAX = 3.6;

    /**
     * Compared against a squared distance, so the trail only appears when copy and source are
     * within 14 blocks.
     */
    private static final double PEEL_TRAIL_MAX = 14.0;

    /**
     * Each failed copy attempt pushes the source's backoff this many ticks ahead.
     */
    private static final int COPY_BACKOFF_TICKS = 100;

    /**
     * 12000 ticks during which a source that failed COPY_TRY_GIVEUP times is skipped.
     */
    private static final int UNTAKABLE_COOLDOWN = 20 * 60 * 10;

    /**
     * A copy that dies within this many ticks of its birth frees its source to be copied again.
     */
    private static final int BIRTH_REFUND_TICKS = 80;

    private static final int COPY_TRY_GIVEUP = 4;

    /**
     * 600 ticks that must pass between two player copies for the same house.
     */
    public static final int PRINT_COOLDOWN = 20 * 30;

    private static final double AGGRO_RADIUS = 14.0;
    private static final double INDISCRIMINATE_RADIUS = 24.0;

    /**
     * Mode tags that tendHousehold uses to pick which per-member steps to run.
     */
    private static final int LEDGER_COPY = 0;
    private static final int LEDGER_MARK = 2;

    /**
     * Maps a copy's UUID to its house UUID. It is filled by register and also lazily from
     * MARKER_OWNER, and tendHousehold removes members it can no longer find.
     */
    private static final Map<UUID, UUID> OWNER_BY_COPY = new ConcurrentHashMap<>();

    /**
     * Entries are only removed here, when a legacy kin claim is healed.
     */
    private static final Map<UUID, UUID> OWNER_BY_KIN = new ConcurrentHashMap<>();
    /**
     * Maps each marked mob without a house to itself, so that mob is the house for anything it
     * copies. It is rebuilt from the CopyMarkSync sweep on every pass.
     */
    private static final Map<UUID, UUID> OWNER_BY_MARK = new ConcurrentHashMap<>();
    /**
     * Target held for each member, keyed by member UUID. getHouseTarget checks it before asking
     * BrainPins.
     */
    private static final Map<UUID, LivingEntity> HOUSE_HATE = new ConcurrentHashMap<>();

    /**
     * Last victim struck by each house mob, keyed by striker UUID. onAttack fills it and
     * ownStrikeFresh reads it.
     */
    private static final Map<UUID, Strike> LAST_STRIKE = new ConcurrentHashMap<>();

    /**
     * Ticks during which a recorded strike still counts as fresh. Pruning drops strikes older than
     * four times this.
     */
    private static final int STRIKE_FRESH = 20;

    /**
     * Per house, the earliest time at which another player may be copied.
     */
    private static final Map<UUID, Long> NEXT_PLAYER_PRINT_BY_HOUSE = new ConcurrentHashMap<>();

    /**
     * In-memory only, keyed by source UUID. Expired entries are removed lazily when
     * spawnCopyIfEligible sees them, and all entries are cleared on server stop.
     */
    private static final Map<UUID, Long> UNTAKABLE_UNTIL = new ConcurrentHashMap<>();

    // Negative lookup cache so missing entities are not rescanned across all levels every tick.
    private static final Map<UUID, Long> SCAN_MISS_UNTIL = new ConcurrentHashMap<>();

    /**
     * Counts end-phase server ticks so the household work runs only every tenth tick. It is only
     * touched from onServerTick.
     */
    private static int tickCounter;

    private CopyAllyEvents() {
    }

    /**
     * The gate is open when the house has no entry or when the current time has reached the stored
     * deadline.
     */
    private static boolean playerPrintGateOpen(final UUID house, final long gameTime) {
        final Long next = NEXT_PLAYER_PRINT_BY_HOUSE.get(house);
        return next == null || gameTime >= next;
    }

    /**
     * Once the map holds more than 512 entries, expired deadlines are pruned first. A player copy
     * at time 1000 then keeps the gate shut until 1600.
     */
    private static void closePlayerPrintGate(final UUID house, final long gameTime) {
        if (NEXT_PLAYER_PRINT_BY_HOUSE.size() > 512) {
            NEXT_PLAYER_PRINT_BY_HOUSE.values().removeIf(deadline -> deadline <= gameTime);
        }
        NEXT_PLAYER_PRINT_BY_HOUSE.put(house, gameTime + PRINT_COOLDOWN);
    }

    public static void register(final UUID copyId, final UUID ownerId) {
        OWNER_BY_COPY.put(copyId, ownerId);
    }

    public static void unregister(final UUID copyId) {
        OWNER_BY_COPY.remove(copyId);
    }

    /**
     * Returns an immutable snapshot, so callers neither see nor cause later changes to the ledger.
     */
    public static Set<UUID> householdCopyIds() {
        return Set.copyOf(OWNER_BY_COPY.keySet());
    }

    /**
     * Checks the in-memory ledger first, then falls back to MARKER_OWNER in NBT and caches that
     * result so the next lookup skips NBT. Returns null for null input or for entities that are
     * not copies.
     */
    public static UUID ownerOf(final Entity entity) {
        if (entity == null) {
            return null;
        }
        UUID owner = OWNER_BY_COPY.get(entity.m_20148_());
        if (owner != null) {
            return owner;
        }
        final CompoundTag data = entity.getPersistentData();
        if (data.m_128403_(MARKER_OWNER)) {
            owner = data.m_128342_(MARKER_OWNER);
            OWNER_BY_COPY.put(entity.m_20148_(), owner);
            return owner;
        }
        return null;
    }

    /**
     * Same lookup as ownerOf, except that a BlinkBerserker is its own house and returns its own
     * UUID.
     */
    public static UUID householdOf(final Entity entity) {
        if (entity == null) {
            return null;
        }
        if (entity instanceof BlinkBerserker) {
            return entity.m_20148_();
        }
        UUID owner = OWNER_BY_COPY.get(entity.m_20148_());
        if (owner != null) {
            return owner;
        }
        final CompoundTag data = entity.getPersistentData();
        if (data.m_128403_(MARKER_OWNER)) {
            owner = data.m_128342_(MARKER_OWNER);
            OWNER_BY_COPY.put(entity.m_20148_(), owner);
            return owner;
        }
        return null;
    }

    public static boolean hasBeenCopied(final Entity entity) {
        return entity != null && entity.getPersistentData().m_128403_(MARKER_COPIED_OF);
    }

    /**
     * Calling this has a side effect: it heals any legacy kin claim first. Membership holds for a
     * BlinkBerserker, for an entity with a house, or for any living entity carrying the COPY_MARK
     * effect as reported by m_21023_.
     */
    public static boolean isFactionMember(final Entity entity) {
        if (entity == null) {
            return false;
        }
        if (entity instanceof BlinkBerserker) {
            return true;
        }
        healLegacyKinClaim(entity);
        if (householdOf(entity) != null) {
            return true;
        }
        final MobEffect mark = VampireInit.COPY_MARK.get();
        return mark != null && entity instanceof LivingEntity living
                && living.m_21023_(mark);
    }

    /**
     * Removes the kin marker and its ledger entry. The COPY_MARK effect is stripped only when the
     * entity has no MARKER_OWNER, so owned copies keep their mark.
     */
    private static void healLegacyKinClaim(final Entity entity) {
        final CompoundTag data = entity.getPersistentData();
        if (!data.m_128403_(MARKER_KIN)) {
            return;
        }
        data.m_128473_(MARKER_KIN);
        OWNER_BY_KIN.remove(entity.m_20148_());
        if (!data.m_128403_(MARKER_OWNER) && entity instanceof LivingEntity living) {
            final MobEffect mark = VampireInit.COPY_MARK.get();
            if (mark != null && living.m_21023_(mark)) {
                living.m_21195_(mark);
            }
        }
    }

    /**
     * Applied to a source right after it is copied. Afterwards it no longer counts through a kin
     * claim or the marked-mob ledger, though a mark effect on an unowned source is only stripped
     * when a kin marker was present.
     */
    private static void demoteToOutsider(final LivingEntity original) {
        if (original == null) {
            return;
        }
        healLegacyKinClaim(original);
        OWNER_BY_MARK.remove(original.m_20148_());
    }

    /**
     * Removes all ten marker keys declared in this class from the mob's NBT. The static ledgers
     * are left unchanged.
     */
    public static void scrubHouseholdMarkers(final Mob copy) {
        if (copy == null) {
            return;
        }
        final CompoundTag fresh = copy.getPersistentData();
        for (final String key : new String[] {MARKER_OWNER, MARKER_KIN, MARKER_COPIED_OF, MARKER_COPY_OF,
                MARKER_COPY_HOUSE, MARKER_COPY_DUE, MARKER_COPY_BACKOFF, MARKER_COPY_TRIES, MARKER_COPY_BIRTH,
                MARKER_PROVOKED_LEGACY}) {
            fresh.m_128473_(key);
        }
    }

    public static boolean isCopy(final Mob mob) {
        return mob != null && ownerOf(mob) != null;
    }

    /**
     * Lords are immune to the house in every case, even after being copied.
     */
    public static boolean isHouseLord(final Entity entity) {
        return entity instanceof BlinkBerserker || entity instanceof PhantomShell;
    }

    /**
     * A target must be neither immune to the house nor a player for whom m_7500_ or m_5833_ holds.
     */
    private static boolean attackableTarget(final LivingEntity cand) {
        return !immuneToHouse(cand) && !untouchable(cand);
    }

    /**
     * Returns the held target while it passes the m_213877_ and m_6084_ checks. A stale entry is
     * dropped, and the result then falls back to BrainPins.effectiveHate.
     */
    static LivingEntity getHouseTarget(final Mob member) {
        final LivingEntity held = HOUSE_HATE.get(member.m_20148_());
        if (held != null) {
            if (!held.m_213877_() && held.m_6084_()) {
                return held;
            }
            HOUSE_HATE.remove(member.m_20148_());
        }
        return BrainPins.effectiveHate(member);
    }

    /**
     * With a target, forces the hate through BrainPins and records it. With null, the previous
     * target is passed to clearForcedHate so BrainPins can undo it, and m_6710_(null) is attempted
     * with any Throwable swallowed. Brain memories are synced in both cases.
     */
    static void setHouseTarget(final Mob member, final LivingEntity target) {
        if (target != null) {
            BrainPins.forceHate(member, target);
            HOUSE_HATE.put(member.m_20148_(), target);
        } else {
            final LivingEntity old = HOUSE_HATE.remove(member.m_20148_());
            try {
                member.m_6710_(null);
            } catch (final Throwable ignored) {
            }
            BrainPins.clearForcedHate(member, old);
        }
        syncMemberBrain(member, target);
    }

    /**
     * Mobs without a brain from BrainPins.safeBrain are skipped. A target is written into three
     * memories with a 1.15 walk speed and f_26334_ is erased; clearing erases those memories
     * instead.
     */
    private static void syncMemberBrain(final Mob member, final LivingEntity target) {
        final Brain<?> brain = BrainPins.safeBrain(member);
        if (brain == null) {
            return;
        }
        if (target != null) {
            BrainPins.putMemory(brain, MemoryModuleType.f_26372_,
                    target);
            BrainPins.putMemory(brain, MemoryModuleType.f_26371_,
                    new EntityTracker(target, true));
            BrainPins.putMemory(brain, MemoryModuleType.f_26370_,
                    new WalkTarget(target, 1.15F, 2));
            BrainPins.eraseMemory(brain, MemoryModuleType.f_26334_);
        } else {
            BrainPins.eraseMemory(brain, MemoryModuleType.f_26372_);
            BrainPins.eraseMemory(brain, MemoryModuleType.f_26370_);
            BrainPins.eraseMemory(brain, MemoryModuleType.f_26334_);
        }
    }

    /**
     * Once more than 512 strikes are stored, those older than 80 ticks are pruned before the new
     * one is recorded.
     */
    private static void noteStrike(final Mob striker, final LivingEntity victim) {
        if (LAST_STRIKE.size() > 512) {
            final long now = striker.m_9236_().m_46467_();
            LAST_STRIKE.entrySet().removeIf(e -> now - e.getValue().time > STRIKE_FRESH * 4L);
        }
        LAST_STRIKE.put(striker.m_20148_(),
                new Strike(victim, striker.m_9236_().m_46467_()));
    }

    /**
     * Matches the victim by identity within 20 ticks. A strike at tick 100 is fresh at 120 and
     * stale at 121.
     */
    public static boolean ownStrikeFresh(final Mob striker, final LivingEntity victim) {
        final Strike strike = LAST_STRIKE.get(striker.m_20148_());
        return strike != null && strike.victim == victim
                && striker.m_9236_().m_46467_() - strike.time <= STRIKE_FRESH;
    }

    private static final class Strike {
        final LivingEntity victim;
        final long time;

        Strike(final LivingEntity victim, final long time) {
            this.victim = victim;
            this.time = time;
        }
    }

    /**
     * A faction member loses its immunity once MARKER_COPIED_OF is set on it, so copied originals
     * become fair targets.
     */
    public static boolean immuneToHouse(final LivingEntity victim) {
        if (isHouseLord(victim)) {
            return true;
        }
        return isFactionMember(victim) && !hasBeenCopied(victim);
    }

    /**
     * Counts the hit as the house's when either entity reported by the damage source is a faction
     * member.
     */
    public static boolean struckByHouse(final DamageSource source) {
        if (source == null) {
            return false;
        }
        return isFactionMember(source.m_7639_()) || isFactionMember(source.m_7640_());
    }

    /**
     * Copies at most one entity per call, trying mobs first and then players. Any success flashes
     * at the body, stops foraging and returns. Foraging only runs when nothing was copied.
     */
    public static void passiveSweep(final BlinkBerserker body) {
        if (body == null || body.m_9236_().f_46443_ || !body.isNetherForm()
                || !body.m_6084_() || body.m_213877_()) {
            return;
        }
        if (!(body.m_9236_() instanceof ServerLevel serverLevel)) {
            return;
        }
        for (final Mob mob : serverLevel.m_45976_(Mob.class,
                body.m_20191_().m_82400_(PASSIVE_RADIUS))) {
            if (mob == body || !BlinkBerserker.isCopyable(mob)) {
                continue;
            }
            if (spawnCopyIfEligible(serverLevel, mob, body.m_20148_(), body)) {
                flashBurst(serverLevel, body.m_20185_(), body.m_20186_(), body.m_20189_());
                body.forageActive = false;
                return;
            }
        }

        // Checking the gate here skips the player scan while the house's cooldown runs.
        // spawnCopyIfEligible checks the gate again.
        if (playerPrintGateOpen(body.m_20148_(), serverLevel.m_46467_())) {
            for (final Player player
                    : serverLevel.m_45976_(Player.class,
                    body.m_20191_().m_82400_(PASSIVE_RADIUS))) {
                if (!BlinkBerserker.isCopyable(player)) {
                    continue;
                }
                if (spawnCopyIfEligible(serverLevel, player, body.m_20148_(), body)) {
                    flashBurst(serverLevel, body.m_20185_(), body.m_20186_(), body.m_20189_());
                    body.forageActive = false;
                    return;
                }
            }
        }

        forageLead(body, serverLevel);
    }

    /**
     * Action states, and a live locked target within 5 blocks, both suppress foraging. Otherwise
     * the body chases the nearest forage-worthy mob within 16 blocks, blinking when the cooldown
     * allows and pathing when it does not.
     */
    private static void forageLead(final BlinkBerserker body, final ServerLevel level) {
        if (body.isActionBusy() || body.isPhantomPose() || body.isPhantomFlurryActive()
                || body.isWeaponTransition() || body.isCoffinRitual() || body.isPerformShow()) {
            return;
        }
        final LivingEntity lock = body.m_5448_();
        if (lock != null && lock.m_6084_() && !lock.m_213877_()
                && body.m_20280_(lock) <= FORAGE_COMBAT_LEASH_SQR) {
            body.forageActive = false;
            return;
        }

        Mob best = null;
        double bestDist = Double.MAX_VALUE;
        for (final Mob mob : level.m_45976_(Mob.class,
                body.m_20191_().m_82400_(FORAGE_RADIUS))) {
            if (mob == body || !forageWorthy(level, mob)) {
                continue;
            }
            final double dist = mob.m_20280_(body);
            if (dist < bestDist) {
                bestDist = dist;
                best = mob;
            }
        }

        if (best == null) {
            body.forageActive = false;
            body.foragePrey = null;
            return;
        }

        final UUID preyId = best.m_20148_();
        // Changing prey restarts the stuck timer. Keeping the same prey for more than 200 ticks
        // bans it.
        if (!preyId.equals(body.foragePrey)) {
            body.foragePrey = preyId;
            body.foragePreySince = level.m_46467_();
        } else if (level.m_46467_() - body.foragePreySince > FORAGE_STUCK_TICKS) {
            // Chasing the same prey for too long: back off from it for a while.
            best.getPersistentData().m_128356_(MARKER_COPY_BACKOFF,
                    level.m_46467_() + FORAGE_STUCK_BAN);
            // The banned prey is still pursued on this pass. On the next pass forageWorthy rejects
            // it until the backoff time, for example time T + 300.
            body.foragePrey = null;
        }
        body.forageActive = true;
        // The 30-tick blink cooldown is only set after a blink succeeds, so a failed blink retries
        // on the next call.
        if (level.m_46467_() >= body.forageBlinkNext
                && body.blinkNear(best, 1.8, 2.8)) {
            body.forageBlinkNext = level.m_46467_() + FORAGE_BLINK_COOLDOWN;
            body.faceEntitySafe(best);
            return;
        }
        // Pathing starts only when m_26571_ holds and NaviGuard judges the prey reachable, so an
        // ongoing path is not restarted.
        if (body.m_21573_().m_26571_() && NaviGuard.reachable(body, best)) {
            body.m_21573_().m_5624_(best, 0.9);
        }
    }

    /**
     * Read-only version of the spawn gates. Unlike spawnCopyIfEligible it clears no expired
     * entries and ignores special gear and the player gate.
     */
    private static boolean forageWorthy(final ServerLevel level, final Mob mob) {
        if (!BlinkBerserker.isCopyable(mob)) {
            return false;
        }
        if (mob.getPersistentData().m_128403_(MARKER_COPIED_OF)) {
            return false;
        }
        final Long until = UNTAKABLE_UNTIL.get(mob.m_20148_());
        if (until != null && level.m_46467_() < until) {
            return false;
        }
        final long backoff = mob.getPersistentData().m_128454_(MARKER_COPY_BACKOFF);
        return backoff <= 0L || level.m_46467_() >= backoff;
    }

    /**
     * Copies at most one entity per call, trying mobs before players, inside the copier's box
     * inflated horizontally by inflateXZ and vertically by 1. The new copy joins the given house,
     * so copies made by a copy belong to the same house.
     */
    private static void touchCopy(final Mob copier, final UUID house, final double inflateXZ) {
        if (!(copier.m_9236_() instanceof ServerLevel serverLevel)) {
            return;
        }
        for (final Mob mob : serverLevel.m_45976_(Mob.class,
                copier.m_20191_().m_82377_(inflateXZ, TOUCH_INFLATE_Y, inflateXZ))) {
            if (mob == copier || !BlinkBerserker.isCopyable(mob)) {
                continue;
            }
            if (spawnCopyIfEligible(serverLevel, mob, house, copier)) {
                return;
            }
        }
        if (!playerPrintGateOpen(house, serverLevel.m_46467_())) {
            return;
        }
        for (final Player player
                : serverLevel.m_45976_(Player.class,
                copier.m_20191_().m_82377_(inflateXZ, TOUCH_INFLATE_Y, inflateXZ))) {
            if (!BlinkBerserker.isCopyable(player)) {
                continue;
            }
            if (spawnCopyIfEligible(serverLevel, player, house, copier)) {
                return;
            }
        }
    }

    /**
     * Gates run in order: untakable window, already copied, backoff, special gear, player gate.
     * Expired windows are cleared as a side effect; for example, an untakable time of 5000 refuses
     * at 4999 and is removed at 5000.
     */
    private static boolean spawnCopyIfEligible(final ServerLevel level,
                                               final LivingEntity source,
                                               final UUID house,
                                               final Mob anchor) {
        final UUID sourceId = source.m_20148_();
        final Long until = UNTAKABLE_UNTIL.get(sourceId);
        if (until != null) {
            if (level.m_46467_() < until) {
                return false;
            }
            UNTAKABLE_UNTIL.remove(sourceId);
        }
        final CompoundTag srcData = source.getPersistentData();
        if (srcData.m_128403_(MARKER_COPIED_OF)) {
            return false;
        }
        final long backoff = srcData.m_128454_(MARKER_COPY_BACKOFF);
        if (backoff > 0L) {
            if (level.m_46467_() < backoff) {
                return false;
            }
            srcData.m_128473_(MARKER_COPY_BACKOFF);
        }
        // Refusals for gear or for the player gate do not count as failed tries, so they never
        // lead to the untakable cooldown.
        if (SpecialGear.wearsSpecialGear(source)) {
            return false;
        }
        if (source instanceof Player
                && !playerPrintGateOpen(house, level.m_46467_())) {
            return false;
        }
        return doSpawnCopy(level, source, house, anchor);
    }

    private static boolean doSpawnCopy(final ServerLevel level,
                                       final LivingEntity source,
                                       final UUID house,
                                       final Mob anchor) {

        Mob copy;
        try {
            // Any Throwable from the factories is treated as a failed copy, including a failed
            // cast when the source is neither a Player nor a Mob.
            copy = source instanceof Player player
                    ? PlayerCopyShadow.createFor(level, player)
                    : BlinkBerserker.createCopyOf(level, (Mob) source);
        } catch (final Throwable ignored) {
            copy = null;
        }
        if (copy == null) {
            noteUnkopiable(level, source);
            return false;
        }

        copy.getPersistentData().m_128362_(MARKER_OWNER, house);
        copy.getPersistentData().m_128362_(MARKER_COPY_OF, source.m_20148_());
        // The birth time feeds the early-death refund in onCopyDeath.
        copy.getPersistentData().m_128356_(MARKER_COPY_BIRTH, level.m_46467_());

        // findEntity may return null and then cache the miss for 80 ticks. In that case no master
        // is used.
        final Entity head = findEntity(level.m_7654_(), house);
        // The body serves as master only when the anchor is null or a BlinkBerserker and the body
        // is live in this same level. Copies made by a copy's touch are seated around the source
        // alone.
        final Mob master = (anchor == null || anchor instanceof BlinkBerserker)
                && head instanceof BlinkBerserker body
                && body.m_6084_() && !body.m_213877_() && body.m_9236_() == level
                ? body : null;

        seatBeside(level, copy, source, master);

        boolean seated;
        try {
            seated = level.m_7967_(copy);
        } catch (final Throwable ignored) {
            seated = false;
        }
        // An add that fails or leaves the copy failing the m_213877_ or m_6084_ checks is undone
        // by discarding the copy, and counts as a failed try.
        if (!seated || copy.m_213877_() || !copy.m_6084_()) {
            try {
                copy.m_142687_(Entity.RemovalReason.DISCARDED);
            } catch (final Throwable ignored) {
            }
            noteUnkopiable(level, source);
            return false;
        }

        demoteToOutsider(source);

        // These markers are written only after the copy is in the world. A failed spawn therefore
        // leaves the source copyable, apart from the backoff set by noteUnkopiable.
        final CompoundTag srcData = source.getPersistentData();
        srcData.m_128362_(MARKER_COPIED_OF, copy.m_20148_());
        srcData.m_128362_(MARKER_COPY_HOUSE, house);
        srcData.m_128473_(MARKER_COPY_DUE);
        srcData.m_128473_(MARKER_COPY_BACKOFF);
        srcData.m_128473_(MARKER_COPY_TRIES);

        UNTAKABLE_UNTIL.remove(source.m_20148_());
        if (source instanceof Player) {
            closePlayerPrintGate(house, level.m_46467_());
        }
        // tendHousehold repeats this call for the source through anchorOriginal on every pass.
        if (source instanceof Mob sourceMob && !sourceMob.m_21532_()) {
            sourceMob.m_21530_();
        }

        // Registering puts the copy in OWNER_BY_COPY, so the next tendHousehold pass tends it.
        register(copy.m_20148_(), house);
        // The copy inherits the master's target, or the anchor's when there is no master, if that
        // target is a live, attackable entity other than the copy. Otherwise the copy picks its
        // own nearest target.
        final Mob lead = master != null ? master : anchor;
        final LivingEntity leadHate = lead != null ? getHouseTarget(lead) : null;
        if (leadHate != null && leadHate != copy && leadHate.m_6084_()
                && attackableTarget(leadHate)) {
            setHouseTarget(copy, leadHate);
        } else {
            keepIndiscriminate(copy);
        }

        if (head instanceof BlinkBerserker headBody && headBody.m_6084_()) {
            headBody.notePassiveCopy(copy);
        }

        flashBurst(level, source.m_20185_(), source.m_20186_(), source.m_20189_());
        flashBurst(level, copy.m_20185_(), copy.m_20186_(), copy.m_20189_());
        if (copy.m_20280_(source) <= PEEL_TRAIL_MAX * PEEL_TRAIL_MAX) {
            peelTrail(level, source, copy);
        }
        MarkAssimilation.assimilate(copy);
        level.m_6263_(null, copy.m_20185_(), copy.m_20186_(), copy.m_20189_(),
                SoundEvents.f_12418_, SoundSource.HOSTILE, 1.1F, 1.05F);
        return true;
    }

    /**
     * Failures 1 to 3 store the count and a 100-tick backoff. The fourth clears both and blocks
     * the source for 12000 ticks in memory.
     */
    private static void noteUnkopiable(final ServerLevel level,
                                       final LivingEntity source) {
        final CompoundTag data = source.getPersistentData();
        final int tries = data.m_128451_(MARKER_COPY_TRIES) + 1;
        if (tries >= COPY_TRY_GIVEUP) {
            data.m_128473_(MARKER_COPY_TRIES);
            data.m_128473_(MARKER_COPY_BACKOFF);
            UNTAKABLE_UNTIL.put(source.m_20148_(),
                    level.m_46467_() + UNTAKABLE_COOLDOWN);
            return;
        }
        data.m_128405_(MARKER_COPY_TRIES, tries);
        data.m_128356_(MARKER_COPY_BACKOFF,
                level.m_46467_() + COPY_BACKOFF_TICKS);
    }

    /**
     * Only these three caches are cleared on stop. Backoff markers in entity NBT remain.
     */
    @SubscribeEvent
    public static void onServerStopping(final ServerStoppingEvent event) {

        UNTAKABLE_UNTIL.clear();
        NEXT_PLAYER_PRINT_BY_HOUSE.clear();
        SCAN_MISS_UNTIL.clear();
    }

    /**
     * The copy takes the source's m_146908_ value. It is seated beside the master on the far side
     * from the source, else past the source on the side away from the master, else at the source's
     * exact position.
     */
    private static void seatBeside(final ServerLevel level,
                                   final Mob copy,
                                   final LivingEntity source,
                                   final Mob master) {
        copy.m_146922_(source.m_146908_());
        copy.m_146926_(0.0F);
        if (master != null
                && seatRing(level, copy, master, source.m_20185_(), source.m_20189_(), source)) {
            return;
        }
        if (seatRing(level, copy, source,
                master != null ? master.m_20185_() : source.m_20185_(),
                master != null ? master.m_20189_() : source.m_20189_(),
                master != null ? master : source)) {
            return;
        }
        copy.m_6034_(source.m_20185_(), source.m_20186_(), source.m_20189_());
    }

    /**
     * The base angle points from the reference toward the center. Radii start at max(1.6,
     * half-widths + 0.4) and grow by 0.5 up to max(3.6, start + 2.4), and each radius tries
     * offsets of 0, +0.6, -0.6, +1.2 and -1.2. Two 0.6-wide entities give radii 1.6 through 3.6,
     * which is 25 positions.
     */
    private static boolean seatRing(final ServerLevel level, final Mob copy,
                                    final LivingEntity center,
                                    final double refX, final double refZ,
                                    final LivingEntity avoid) {
        final double cx = center.m_20185_();
        final double cy = center.m_20186_();
        final double cz = center.m_20189_();
        final double dx = cx - refX;
        final double dz = cz - refZ;
        final double len = Math.sqrt(dx * dx + dz * dz);
        // When center and reference coincide, as when the source is its own reference, the level's
        // random picks the angle.
        final double base = len > 0.001
                ? Math.atan2(dz, dx)
                : level.f_46441_.m_188500_() * Math.PI * 2.0;
        final double need = center.m_20205_() * 0.5
                + copy.m_20205_() * 0.5 + 0.4;
        final double from = Math.max(COPY_STANDOFF_MIN, need);
        final double to = Math.max(COPY_STANDOFF_MAX, from + 2.4);
        // Try rings of growing radius, fanning out alternately left and right of the base angle.
        for (double reach = from; reach <= to; reach += 0.5) {
            for (int turn = 0; turn < 5; turn++) {
                final double angle = base + (turn == 0
                        ? 0.0 : ((turn & 1) == 1 ? 0.6 : -0.6) * ((turn + 1) / 2));
                copy.m_6034_(cx + Math.cos(angle) * reach, cy, cz + Math.sin(angle) * reach);
                // A position is accepted when m_45786_ passes and the copy's box does not overlap
                // the avoided entity. All positions use the center's height.
                if (level.m_45786_(copy)
                        && (avoid == null
                        || !copy.m_20191_().m_82381_(avoid.m_20191_()))) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Places six points along the line at t = 1/7 through 6/7, raised by 0.75, and alternates the
     * two particle types.
     */
    private static void peelTrail(final ServerLevel level, final Entity from, final Entity to) {
        for (int i = 1; i <= 6; i++) {
            final double t = i / 7.0;
            final double x = Mth.m_14139_(t, from.m_20185_(), to.m_20185_());
            final double y = Mth.m_14139_(t, from.m_20186_(), to.m_20186_()) + 0.75;
            final double z = Mth.m_14139_(t, from.m_20189_(), to.m_20189_());
            level.m_8767_(i % 2 == 0 ? ParticleTypes.f_123755_ : ParticleTypes.f_123810_,
                    x, y, z, 2, 0.1, 0.16, 0.1, 0.01);
        }
    }

    private static void flashBurst(final ServerLevel level, final double x, final double y, final double z) {
        level.m_8767_(ParticleTypes.f_123755_, x, y + 0.9, z, 14, 0.45, 0.8, 0.45, 0.04);
        level.m_8767_(ParticleTypes.f_123810_, x, y + 1.1, z, 14, 0.45, 0.9, 0.45, 0.05);
        level.m_8767_(ParticleTypes.f_123746_, x, y + 0.6, z, 6, 0.4, 0.6, 0.4, 0.02);
    }

    /**
     * Only server-side Mobs that have a house are handled. All per-member state is dropped before
     * the refund check runs.
     */
    @SubscribeEvent
    public static void onCopyDeath(final LivingDeathEvent event) {
        if (event.getEntity().m_9236_().f_46443_ || !(event.getEntity() instanceof Mob mob)) {
            return;
        }
        final UUID house = ownerOf(mob);
        if (house == null) {
            return;
        }
        unregister(mob.m_20148_());

        HOUSE_HATE.remove(mob.m_20148_());

        LAST_STRIKE.remove(mob.m_20148_());

        BrainPins.dropByVictim(mob.m_20148_());
        if (!(mob.m_9236_() instanceof ServerLevel serverLevel)) {
            return;
        }

        // A copy that dies right after being made frees its original to be copied again.
        final CompoundTag copyData = mob.getPersistentData();
        final long birth = copyData.m_128454_(MARKER_COPY_BIRTH);
        // A birth at tick 1000 refunds deaths up to tick 1080. A missing birth marker reads as
        // zero or less and never refunds.
        if (birth > 0L && serverLevel.m_46467_() - birth <= BIRTH_REFUND_TICKS
                && copyData.m_128403_(MARKER_COPY_OF)) {
            final Entity src = findEntity(serverLevel.m_7654_(),
                    copyData.m_128342_(MARKER_COPY_OF));
            if (src instanceof LivingEntity source
                    && !source.m_213877_()) {
                final CompoundTag srcData = source.getPersistentData();
                // The refund only applies while the source still points to this copy, so a newer
                // copy's link is never cleared.
                if (srcData.m_128403_(MARKER_COPIED_OF)
                        && srcData.m_128342_(MARKER_COPIED_OF).equals(mob.m_20148_())) {
                    srcData.m_128473_(MARKER_COPIED_OF);
                    srcData.m_128473_(MARKER_COPY_HOUSE);
                    srcData.m_128473_(MARKER_COPY_TRIES);
                    srcData.m_128473_(MARKER_COPY_BACKOFF);
                    UNTAKABLE_UNTIL.remove(source.m_20148_());
                }
            }
        }
    }

    /**
     * Keeps a valid current target and refreshes its memories. Otherwise it clears the stale
     * target and picks the nearest attackable living entity within 24 blocks, copied originals
     * included. If nothing qualifies, the member is left with no target.
     */
    static void keepIndiscriminate(final Mob member) {
        final LivingEntity target = getHouseTarget(member);
        if (target != null && target != member && target.m_6084_() && attackableTarget(target)) {
            member.m_21561_(true);
            if (BrainPins.isBrainDriven(member)) {
                syncMemberBrain(member, target);
            } else {
                BrainPins.ensureAttackMemory(member, target);
            }
            return;
        }
        if (target != null) {
            setHouseTarget(member, null);
        }
        if (!(member.m_9236_() instanceof ServerLevel serverLevel)) {
            return;
        }
        LivingEntity best = null;
        double bestDist = Double.MAX_VALUE;
        for (final LivingEntity cand : serverLevel.m_45976_(
                LivingEntity.class,
                member.m_20191_().m_82400_(INDISCRIMINATE_RADIUS))) {
            if (cand == member || !cand.m_6084_() || cand.m_213877_()
                    || !attackableTarget(cand)) {
                continue;
            }
            final double dist = cand.m_20280_(member);
            if (dist < bestDist) {
                bestDist = dist;
                best = cand;
            }
        }
        if (best != null) {
            setHouseTarget(member, best);
        }
    }

    private static boolean untouchable(final LivingEntity entity) {
        return entity instanceof Player player
                && (player.m_7500_() || player.m_5833_());
    }

    /**
     * Calls BrainPins.pullHate for each mob within 14 blocks that is an Enemy or for which m_7307_
     * holds against the copy. Lords and faction members are skipped.
     */
    private static void attractAggro(final Mob copy) {
        if (!(copy.m_9236_() instanceof ServerLevel serverLevel)) {
            return;
        }
        for (final Mob foe : serverLevel.m_45976_(Mob.class,
                copy.m_20191_().m_82400_(AGGRO_RADIUS))) {
            if (foe == copy || foe instanceof BlinkBerserker || foe instanceof PhantomShell
                    || !foe.m_6084_() || foe.m_213877_() || isFactionMember(foe)) {
                continue;
            }
            if (foe instanceof Enemy || foe.m_7307_(copy)) {
                BrainPins.pullHate(foe, copy);
            }
        }
    }

    /**
     * Applies only to faction members choosing a new target. A BlinkBerserker additionally refuses
     * any faction member, even a copied one that immuneToHouse would allow.
     */
    @SubscribeEvent
    public static void onChangeTarget(final LivingChangeTargetEvent event) {
        if (event.getEntity().m_9236_().f_46443_) {
            return;
        }
        if (!isFactionMember(event.getEntity())) {
            return;
        }
        final LivingEntity target = event.getNewTarget();
        if (target == null) {
            return;
        }
        if (immuneToHouse(target)) {
            event.setCanceled(true);
            return;
        }
        if (event.getEntity() instanceof BlinkBerserker && isFactionMember(target)) {
            event.setCanceled(true);
        }
    }

    /**
     * Cancels house hits on immune victims, and any BlinkBerserker hit on a member. Other hits
     * with a house side zero the victim's f_19802_ and record strikes made by house Mobs.
     */
    @SubscribeEvent
    public static void onAttack(final LivingAttackEvent event) {
        if (event.getEntity().m_9236_().f_46443_) {
            return;
        }
        final LivingEntity victim = event.getEntity();
        Entity striker = event.getSource().m_7639_();

        // Attribute projectile hits to a household owner when the source entity is not one.
        if (striker == null || !isFactionMember(striker)) {
            final Entity direct = event.getSource().m_7640_();
            if (direct instanceof Projectile projectile) {
                final Entity owner = projectile.m_19749_();
                if (owner != null && isFactionMember(owner)) {
                    striker = owner;
                }
            }
        }
        final boolean strikerIsHouse = isFactionMember(striker);
        if (strikerIsHouse && immuneToHouse(victim)) {
            event.setCanceled(true);
            return;
        }
        if (striker instanceof BlinkBerserker && isFactionMember(victim)) {
            event.setCanceled(true);
            return;
        }
        if (strikerIsHouse || isFactionMember(victim)) {
            try {
                victim.f_19802_ = 0;
            } catch (final Throwable ignored) {
            }
            if (strikerIsHouse && striker instanceof Mob strikerMob) {
                noteStrike(strikerMob, victim);
            }
        }
    }

    /**
     * Runs on every tenth end-phase tick, for example ticks 10 and 20. The ledger is reconciled
     * before tending, so mark-ledger members match the current sweep.
     */
    @SubscribeEvent
    public static void onServerTick(final TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        if (++tickCounter < 10) {
            return;
        }
        tickCounter = 0;
        final MinecraftServer server = event.getServer();
        if (server == null) {
            return;
        }

        final Set<UUID> marked = CopyMarkSync.sweep(server);
        reconcileMarkLedger(server, marked);
        if (!OWNER_BY_COPY.isEmpty() || !OWNER_BY_MARK.isEmpty()) {
            tendHousehold(server, OWNER_BY_COPY, LEDGER_COPY);
            tendHousehold(server, OWNER_BY_MARK, LEDGER_MARK);
        }
        assimilateMarkedPlayers(server);
    }

    /**
     * Players for whom m_5833_ holds are skipped, even when they carry the mark.
     */
    private static void assimilateMarkedPlayers(final MinecraftServer server) {
        final MobEffect mark = VampireInit.COPY_MARK.get();
        if (mark == null) {
            return;
        }
        for (final ServerLevel level : server.m_129785_()) {
            for (final Player player : level.m_6907_()) {
                if (!player.m_5833_() && player.m_21023_(mark)) {
                    MarkAssimilation.assimilate(player);
                }
            }
        }
    }

    /**
     * A marked live mob that has no house becomes its own house. Entries whose mark disappeared
     * from the sweep are then dropped, while copies are never added to this ledger.
     */
    private static void reconcileMarkLedger(final MinecraftServer server, final Set<UUID> marked) {
        for (final UUID id : marked) {
            if (OWNER_BY_COPY.containsKey(id) || OWNER_BY_MARK.containsKey(id)) {
                continue;
            }
            final Mob mob = findMob(server, id);
            if (mob != null && householdOf(mob) == null) {
                OWNER_BY_MARK.put(id, id);
            }
        }
        if (!OWNER_BY_MARK.isEmpty()) {
            OWNER_BY_MARK.keySet().removeIf(id -> !marked.contains(id));
        }
    }

    /**
     * Members findMob cannot find are removed along with their hate, strike and BrainPins state.
     * New copies registered during this loop may or may not be visited on the same pass, since
     * ConcurrentHashMap iterators tolerate concurrent changes.
     */
    private static void tendHousehold(final MinecraftServer server,
                                      final Map<UUID, UUID> ledger,
                                      final int mode) {
        final Iterator<Map.Entry<UUID, UUID>> it = ledger.entrySet().iterator();
        while (it.hasNext()) {
            final Map.Entry<UUID, UUID> entry = it.next();
            final UUID house = entry.getValue();
            final Mob member = findMob(server, entry.getKey());
            if (member == null) {
                HOUSE_HATE.remove(entry.getKey());
                LAST_STRIKE.remove(entry.getKey());
                BrainPins.dropByVictim(entry.getKey());
                it.remove();
                continue;
            }
            if (!member.m_21532_()) {
                member.m_21530_();
            }
            if (mode == LEDGER_COPY) {
                final MobEffect mark = VampireInit.COPY_MARK.get();
                if (mark != null && !member.m_21023_(mark)) {
                    // Adds the mark effect with duration -1, amplifier 0 and all three flags
                    // false, re-applying it whenever the member lacks it.
                    member.m_7292_(new MobEffectInstance(
                            mark, -1, 0, false, false, false));
                }
            }
            if (mode == LEDGER_COPY) {
                touchCopy(member, house, TOUCH_INFLATE_XZ);
                attractAggro(member);
                anchorOriginal(server, member);
            }
            if (mode == LEDGER_MARK) {
                touchCopy(member, house, MARK_TOUCH_INFLATE_XZ);
            }
            if (mode == LEDGER_COPY || mode == LEDGER_MARK) {
                BlinkBerserker.ensureCopyMeleeGoal(member);
            }
            keepIndiscriminate(member);
            MarkAssimilation.assimilate(member);
        }
    }

    /**
     * Keeps calling m_21530_ on the copy's source, for as long as the source can be found through
     * MARKER_COPY_OF.
     */
    private static void anchorOriginal(final MinecraftServer server, final Mob copy) {
        final CompoundTag data = copy.getPersistentData();
        if (!data.m_128403_(MARKER_COPY_OF)) {
            return;
        }
        final Mob source = findMob(server, data.m_128342_(MARKER_COPY_OF));
        if (source != null && !source.m_21532_()) {
            source.m_21530_();
        }
    }

    private static Mob findMob(final MinecraftServer server, final UUID id) {
        final Entity entity = findEntity(server, id);
        // Returns null for anything that is not a Mob, fails m_6084_, or is removed.
        return entity instanceof Mob mob && mob.m_6084_() && !mob.m_213877_() ? mob : null;
    }

    /**
     * HouseIndex is consulted before the miss cache, so an indexed entity is found even during its
     * miss window. A full scan that fails at tick 2000 suppresses rescans until 2080, with expired
     * misses pruned once the cache holds more than 512 entries.
     */
    private static Entity findEntity(final MinecraftServer server, final UUID id) {
        final Entity indexed = HouseIndex.find(server, id);
        if (indexed != null) {
            return indexed;
        }
        final long now = server.m_129783_().m_46467_();
        final Long due = SCAN_MISS_UNTIL.get(id);
        if (due != null) {
            if (now < due) {
                return null;
            }
            SCAN_MISS_UNTIL.remove(id);
        }

        for (final ServerLevel level : server.m_129785_()) {
            final Entity entity = level.m_8791_(id);
            if (entity != null && !entity.m_213877_()) {
                return entity;
            }
        }
        if (SCAN_MISS_UNTIL.size() > 512) {
            SCAN_MISS_UNTIL.entrySet().removeIf(e -> e.getValue() <= now);
        }
        SCAN_MISS_UNTIL.put(id, now + 80L);
        return null;
    }
}
