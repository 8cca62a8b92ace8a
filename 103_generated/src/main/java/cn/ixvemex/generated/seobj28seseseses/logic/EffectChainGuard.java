/*
 * Limits how far listener-driven side effects can cascade from one owning player. A spawned entity
 * records a chain depth in its persistent data: one more than the thread's active scope for that
 * same owner, or 1 otherwise. run and runDiscovered execute an action inside a scope. They refuse
 * it when the source entity is deeper than the configured maximum, when that entity already fired
 * the same channel or discovered event type, or when the owner's trigger budget for the current
 * window is spent. Budgets live in a shared concurrent map keyed by player id and the level's
 * clientSide flag until clear drops them.
 */
package cn.ixvemex.generated.seobj28seseseses.logic;

import cn.ixvemex.generated.seobj28seseseses.CabinetConfig;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

/**
 * Global anti-explosion / anti-recursion guard for dispatcher-created side effects.
 * Spawned entities carry their chain depth and emitted events in persistent data;
 * every wielder also has a fixed-window trigger budget.
 */
public final class EffectChainGuard {
    private static final String DEPTH_TAG = "slashblade_casket_chain_depth";
    private static final String EVENT_MASK_TAG = "slashblade_casket_chain_events";
    private static final String DISCOVERED_EVENTS_TAG =
            "slashblade_casket_discovered_events";
    /**
     * Holds the scope of the listener running on this thread, and runGuarded saves and restores
     * the parent around nested runs.
     */
    private static final ThreadLocal<Scope> ACTIVE = new ThreadLocal<>();
    private static final Map<BudgetKey, Budget> BUDGETS = new ConcurrentHashMap<>();

    /**
     * Each channel is a distinct bit, so a single int mask records every channel an entity has
     * already emitted.
     */
    public enum Channel {
        ENTITY_JOIN(1),
        HIT(1 << 1),
        DEATH(1 << 2);

        private final int bit;

        Channel(int bit) {
            this.bit = bit;
        }
    }

    private record Scope(LivingEntity owner, int depth) {}

    private record BudgetKey(UUID playerId, boolean clientSide) {}

    /**
     * Mutated only while holding its own monitor in claimBudget, because one instance can be
     * reached from several threads through the shared map.
     */
    private static final class Budget {
        private long windowStart;
        private int used;
    }

    /**
     * Inherit attacker lineage onto any side-effect entity before it can emit events.
     */
    public static void tagSpawned(Entity spawned, LivingEntity owner) {
        if (spawned == null || owner == null || spawned == owner) return;
        CompoundTag data = spawned.getPersistentData();
        // An entity keeps the depth it was first tagged with (99 matches any numeric tag).
        if (data.m_128425_(DEPTH_TAG, 99)) return;

        Scope scope = ACTIVE.get();
        // Example: inside a depth-2 scope for the same owner, a spawned entity gets 3. Outside any
        // scope, or under another owner's scope, it gets 1.
        int inheritedDepth = scope != null && scope.owner() == owner
                ? scope.depth() + 1
                : 1;
        data.m_128405_(DEPTH_TAG, inheritedDepth);
    }

    /**
     * Runs a stateless casket-created listener with an identity scope and trigger budget.
     */
    public static boolean run(Player owner, Entity source, Channel channel, Runnable action) {
        if (owner == null || action == null) return false;
        // With no source, or the owner itself as source, the call is a primary listener and spends
        // one budget unit up front. Spawned-entity sources are charged inside runGuarded only
        // after the depth and duplicate checks pass.
        boolean primaryListener = source == null || source == owner;
        if (primaryListener && !claimBudget(owner)) return false;
        return runGuarded(owner, source,
                channel == null ? null : channel.bit, null, action);
    }

    /** Runs one listener per discovered Forge event type in the same lineage. */
    public static boolean runDiscovered(Player owner, Entity source, Class<?> eventType,
                                        Runnable action) {
        if (owner == null || eventType == null || action == null) return false;
        boolean primaryListener = source == null || source == owner;
        if (primaryListener && !claimBudget(owner)) return false;
        return runGuarded(owner, source, null, eventType.getName(), action);
    }

    private static boolean runGuarded(Player owner, Entity source, Integer channelBit,
                                      String discoveredEventType, Runnable action) {
        Scope parent = ACTIVE.get();
        int depth;
        // The source is tagged first, so an untagged entity gets a depth before it is compared
        // with the limit.
        if (source != null && source != owner) {
            tagSpawned(source, owner);
            CompoundTag data = source.getPersistentData();
            depth = data.m_128451_(DEPTH_TAG);
            // Example: with chainMaxDepth 3, a source at depth 3 still runs, but entities it
            // spawns in that scope get depth 4 and are refused.
            if (depth > CabinetConfig.chainMaxDepth.get().intValue()) return false;
            if (channelBit != null) {
                int emitted = data.m_128451_(EVENT_MASK_TAG);
                // The bit is recorded only after the budget is granted, so a trigger refused for
                // lack of budget can fire in a later window.
                if ((emitted & channelBit) != 0 || !claimBudget(owner)) return false;
                data.m_128405_(EVENT_MASK_TAG, emitted | channelBit);
            } else {
                CompoundTag discovered =
                        data.m_128469_(DISCOVERED_EVENTS_TAG);
                // Event types are keyed by the hex of their class name's hash, so two names with
                // equal hashes share one entry and only the first of them fires.
                String key = Integer.toHexString(discoveredEventType.hashCode());
                if (discovered.m_128471_(key) || !claimBudget(owner)) return false;
                discovered.m_128379_(key, true);
                data.m_128365_(DISCOVERED_EVENTS_TAG, discovered);
            }
        } else {
            // The wielder owns depth 0, and its ordinary DIRECT effects are children.
            depth = parent != null && parent.owner() == owner ? parent.depth() : 0;
        }

        // The finally block restores the parent even when the action throws, so a stale scope
        // cannot deepen later tags.
        ACTIVE.set(new Scope(owner, depth));
        try {
            action.run();
        } finally {
            // Removing the value when there was no parent leaves no ThreadLocal entry behind on
            // the thread.
            if (parent == null) ACTIVE.remove();
            else ACTIVE.set(parent);
        }
        return true;
    }

    /** Drops the trigger budgets kept for the player. */
    public static void clear(Player player) {
        if (player == null) return;
        UUID id = player.m_20148_();
        // Removes every key for that id, whatever its clientSide flag.
        BUDGETS.keySet().removeIf(key -> key.playerId().equals(id));
    }

    private static boolean claimBudget(Player owner) {
        long now = owner.m_9236_().m_46467_();
        int window = CabinetConfig.chainWindowTicks.get().intValue();
        int limit = CabinetConfig.chainTriggerBudget.get().intValue();
        BudgetKey key = new BudgetKey(owner.m_20148_(), owner.m_9236_().f_46443_);
        Budget budget = BUDGETS.computeIfAbsent(key, ignored -> new Budget());
        synchronized (budget) {
            // The window restarts when time has gone backwards or at least window ticks have
            // passed. Example: with window 20, limit 5 and a start at tick 100, five calls between
            // ticks 100 and 119 are granted, the sixth is refused, and the count resets at tick
            // 120.
            if (now < budget.windowStart || now - budget.windowStart >= window) {
                budget.windowStart = now;
                budget.used = 0;
            }
            if (budget.used >= limit) return false;
            budget.used++;
            return true;
        }
    }

    private EffectChainGuard() {}
}
