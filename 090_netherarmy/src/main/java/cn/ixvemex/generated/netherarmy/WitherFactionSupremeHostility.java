package cn.ixvemex.generated.netherarmy;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.WrappedGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/**
 * Targeting rules for Wither Faction members.
 *
 * <p>Allegiance is decided by {@link WitherFactionRoster#isMember}. Members target
 * pinned targets, recent aggressors and mobs that are fighting the faction.</p>
 */
public final class WitherFactionSupremeHostility {
    /** Target-selector priority of the supreme hostility goal. */
    public static final int TARGET_GOAL_PRIORITY = 0;
    private static final int RECHECK_INTERVAL_TICKS = 10;
    /**
     * 30 seconds at 20 ticks per second.
     */
    private static final long AGGRESSOR_TTL_TICKS = 30L * 20L;

    /** How long a pinned target stays valid. */
    private static final long PIN_TTL_TICKS = 5L * 20L;
    /**
     * Size above which prune runs; it is a soft limit, not a hard cap.
     */
    private static final int MAX_TRACKED = 512;

    /**
     * Bounded and time-limited record of non-allied entities that attacked the
     * faction, keyed by UUID with the expiry tick.
     */
    private static final Map<UUID, Long> AGGRESSORS = new ConcurrentHashMap<>();

    /** The most recent attacker each member was pinned onto, with its expiry tick. */
    private static final Map<UUID, Pin> PINS = new ConcurrentHashMap<>();

    private record Pin(UUID target, long expiresAtTick) {}

    private WitherFactionSupremeHostility() {}

    /**
     * Returns null when {@code self} is not a member; otherwise whether
     * {@code other} is a member too.
     */
    public static Boolean resolveAlliance(LivingEntity self, LivingEntity other) {
        if (!WitherFactionRoster.isMember(self)) {
            return null;
        }
        return WitherFactionRoster.isMember(other);
    }

    /** Whether a faction member may attack the candidate. */
    public static boolean canLegionAttack(LivingEntity attacker, LivingEntity candidate) {
        if (candidate == null || attacker == null || attacker == candidate) {
            return false;
        }
        if (!WitherFactionRoster.isMember(attacker) || !candidate.isAlive()) {
            return false;
        }
        if (candidate instanceof Player
                && attacker.level().getDifficulty() == Difficulty.PEACEFUL) {
            return false;
        }
        if (WitherFactionCreativePassivityHandler.isIgnoredPlayer(candidate)) {
            return false;
        }
        return MesmerizerControl.canAttack(attacker, candidate);
    }

    /** Type-level check: a member may attack any entity type that is not a member type. */
    public static boolean canLegionAttackType(LivingEntity attacker, EntityType<?> type) {
        if (!WitherFactionRoster.isMember(attacker) || type == null) {
            return false;
        }
        return !WitherFactionRoster.isMemberType(type);
    }

    /** Records a non-allied entity that harmed the faction, bounding the set. */
    public static void noteAggressor(Level level, LivingEntity aggressor) {
        if (level == null || aggressor == null || WitherFactionRoster.isMember(aggressor)) {
            return;
        }
        prune(level.getGameTime());
        AGGRESSORS.put(aggressor.getUUID(), level.getGameTime() + AGGRESSOR_TTL_TICKS);
    }

    /** A recent non-allied aggressor remains legal until that evidence expires. */
    public static boolean isAggressor(Level level, LivingEntity candidate) {
        Long expiresAt = AGGRESSORS.get(candidate.getUUID());
        // Inclusive expiry: an aggressor recorded at tick 100 stays valid through tick 700.
        return expiresAt != null && level.getGameTime() <= expiresAt;
    }

    /** Pins a target onto a faction member for a short time. */
    public static void notePinnedTarget(Mob legionMember, LivingEntity target) {
        if (legionMember == null || target == null || !WitherFactionRoster.isMember(legionMember)) {
            return;
        }
        prune(legionMember.level().getGameTime());
        // Each member holds one pin at a time, and a newer attacker replaces the older one.
        PINS.put(legionMember.getUUID(), new Pin(target.getUUID(),
                legionMember.level().getGameTime() + PIN_TTL_TICKS));
    }

    public static boolean isPinnedTarget(Level level, Mob legionMember, LivingEntity candidate) {
        Pin pin = PINS.get(legionMember.getUUID());
        return pin != null
                && level.getGameTime() <= pin.expiresAtTick()
                && pin.target().equals(candidate.getUUID());
    }

    /** Keeps the maps bounded even when entities are never seen again. */
    private static void prune(long nowTick) {
        if (AGGRESSORS.size() > MAX_TRACKED) {
            AGGRESSORS.entrySet().removeIf(entry -> entry.getValue() < nowTick);
            if (AGGRESSORS.size() > MAX_TRACKED) {
                AGGRESSORS.clear();
            }
        }
        if (PINS.size() > MAX_TRACKED) {
            PINS.entrySet().removeIf(entry -> entry.getValue().expiresAtTick() < nowTick);
            if (PINS.size() > MAX_TRACKED) {
                PINS.clear();
            }
        }
    }

    public static boolean isSupremeTarget(Mob legionMember, LivingEntity candidate) {
        Level level = legionMember.level();
        if (!canLegionAttack(legionMember, candidate)) {
            return false;
        }
        // Pins and aggressor records are checked only after canLegionAttack, so a pinned creative
        // player or a target refused by MesmerizerControl is still rejected.
        if (isPinnedTarget(level, legionMember, candidate)
                || isAggressor(level, candidate)) {
            return true;
        }
        if (candidate instanceof Mob other) {
            // A mob that targets a member, or was last hurt by one, counts as fighting the
            // faction; getTarget may be null, which isMember treats as false.
            return WitherFactionRoster.isMember(other.getTarget())
                    || WitherFactionRoster.isMember(other.getLastHurtByMob());
        }
        return false;
    }

    public static boolean hasSupremeGoal(Mob mob) {
        return mob.targetSelector.getAvailableGoals().stream()
                .map(WrappedGoal::getGoal)
                .anyMatch(SupremeHostilityTargetGoal.class::isInstance);
    }

    public static final class SupremeHostilityTargetGoal
            extends InstantLockTargetGoal<LivingEntity> {
        private final Mob owner;

        public SupremeHostilityTargetGoal(Mob mob) {
            super(mob, LivingEntity.class, RECHECK_INTERVAL_TICKS, true, false,
                    candidate -> WitherFactionSupremeHostility.isSupremeTarget(mob, candidate));
            owner = mob;
        }

        @Override
        public boolean canUse() {
            LivingEntity current = owner.getTarget();
            boolean idle = current == null || !current.isAlive();
            // A mob that already has a living target only re-searches every tenth tick. A mob with
            // no target searches on every call, and can switch to a higher-priority candidate at
            // once.
            if (!idle && owner.tickCount % RECHECK_INTERVAL_TICKS != 0) {
                return false;
            }
            findTarget();
            return target != null;
        }

        @Override
        public boolean canContinueToUse() {
            LivingEntity target = owner.getTarget();
            // The mob drops its target once it dies or canLegionAttack fails, for example when the
            // player switches to creative.
            return target != null && target.isAlive() && canLegionAttack(owner, target);
        }
    }
}
