package cn.ixvemex.generated.seobj28seseseses.logic;

import java.lang.reflect.Method;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.NonNullList;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.TraceableEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.ItemStackedOnOtherEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.player.PlayerContainerEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;

/**
 * Pushes a virtual main hand onto players tied to each event before Forge dispatch and undoes it
 * afterwards. This lets blades held in a cabinet lend their external special effects to whatever
 * blade is really in the main hand.
 */
public final class GlobalSeEventCompat {
    /**
     * Tried in order on the event itself. Each result goes through playerOwner, and every player
     * found is added, not just the first.
     */
    private static final String[] EVENT_OWNER_GETTERS = {
            "getUser", "getAttacker", "getPlayer", "getEntityLiving", "getShooter", "getOwner",
            "getSummonedSword", "getProjectile", "getSource", "getDamageSource", "getNewTarget",
            "getOriginalTarget", "getTarget", "getEntity"
    };
    private static final String[] VALUE_OWNER_GETTERS = {"getUser", "getAttacker", "getPlayer", "getShooter", "getOwner", "getEntity"};
    private static final String[] ENTITY_OWNER_GETTERS = {"getShooter", "getOwner"};
    private static final String ENTITY_SIZE_EVENT = "net.minecraftforge.event.entity.EntityEvent$Size";

    /**
     * Scopes are per thread because events can be posted from more than one thread. The deque
     * nests, so an event posted inside another's dispatch gets its own scope.
     */
    private static final ThreadLocal<Deque<EventScope>> SCOPES = new ThreadLocal<>();
    /**
     * Lets afterEvent skip the ThreadLocal lookup while no scope is open on any thread.
     */
    private static final AtomicInteger OPEN_SCOPES = new AtomicInteger();
    /**
     * A weak map, so players who are gone can be collected without a forget call. Reads and writes
     * are guarded by synchronizing on the map.
     */
    private static final Map<Player, ActiveEffects> ACTIVE_EFFECTS = new WeakHashMap<>();
    /**
     * These two flags are volatile copies of map state. They let beforeEvent return early on every
     * event without taking the lock.
     */
    private static volatile boolean hasActiveEffects;
    private static volatile boolean hasGraftedEffects;
    private static boolean registered;

    /**
     * Registers once. HIGHEST runs before all other listeners and LOWEST after them, which
     * brackets every other listener, including ones for cancelled events since receiveCancelled is
     * true.
     */
    public static synchronized void register() {
        if (registered) return;
        registered = true;
        MinecraftForge.EVENT_BUS.addListener(EventPriority.HIGHEST, true, Event.class, GlobalSeEventCompat::beforeEvent);
        MinecraftForge.EVENT_BUS.addListener(EventPriority.LOWEST, true, Event.class, GlobalSeEventCompat::afterEvent);
    }

    /**
     * Rebuilds the player's effect snapshot from the cabinet's blades. It forgets the player on a
     * client-side level or an empty cabinet.
     */
    public static void refresh(Player player, ItemStack cabinet, NonNullList<ItemStack> blades) {
        if (player == null || player.level().isClientSide || cabinet.isEmpty()) {
            forget(player);
            return;
        }
        Set<ResourceLocation> ids = new LinkedHashSet<>();
        List<ReplayCarrier> carriers = new ArrayList<>();
        ItemStack carrier = ItemStack.EMPTY;
        int carrierEffectCount = 0;
        for (ItemStack blade : blades) {
            if (blade.isEmpty() || !SlashBladeBridge.isBlade(blade)) continue;
            List<ResourceLocation> bladeEffects = RecastingCompat.externalHandlerEffectIds(blade);
            if (bladeEffects.isEmpty()) continue;
            ids.addAll(bladeEffects);
            carriers.add(new ReplayCarrier(blade, List.copyOf(bladeEffects)));
            // The carrier is the blade with the most non-Hoarfrost effects. On a tie the earlier
            // blade is kept, because the comparison is strict.
            int nonHoarfrostCount = (int) bladeEffects.stream().filter(id -> !HoarfrostCompat.isHoarfrostEffect(id)).count();
            if (nonHoarfrostCount > carrierEffectCount) {
                carrier = blade;
                carrierEffectCount = nonHoarfrostCount;
            }
        }
        synchronized (ACTIVE_EFFECTS) {
            List<ResourceLocation> current = List.copyOf(ids);
            if (current.isEmpty()) {
                ACTIVE_EFFECTS.remove(player);
            } else {
                // This covers the case where every blade carries only Hoarfrost effects. The first
                // carrier then still gives beforeEvent a non-empty carrier.
                if (carrier.isEmpty()) carrier = carriers.get(0).blade();
                ACTIVE_EFFECTS.put(player, new ActiveEffects(cabinet,
                        current.stream().filter(id -> !HoarfrostCompat.isHoarfrostEffect(id)).toList(), carrier,
                        List.copyOf(hoarfrostCarriers(carriers))));
            }
            // Must run under the lock so the flags match the map state they were computed from.
            updateActiveFlags();
        }
    }

    public static void forget(Player player) {
        if (player == null) return;
        synchronized (ACTIVE_EFFECTS) {
            ACTIVE_EFFECTS.remove(player);
            updateActiveFlags();
        }
    }

    private static void updateActiveFlags() {
        hasActiveEffects = !ACTIVE_EFFECTS.isEmpty();
        hasGraftedEffects = ACTIVE_EFFECTS.values().stream().anyMatch(active -> !active.effects().isEmpty());
    }

    static boolean isInventoryInteraction(Event event) {
        return event instanceof ItemStackedOnOtherEvent || event instanceof PlayerContainerEvent;
    }

    // 事件分发前为相关玩家挂上带外部效果的虚拟主手，分发结束后在 afterEvent 中撤销。
    private static void beforeEvent(Event event) {
        // Inventory interactions are skipped so the virtual stack never stands in while slots are
        // being moved.
        if (!hasActiveEffects || isInventoryInteraction(event)) return;
        boolean replayHoarfrost = HoarfrostCompat.handles(event);
        if (!hasGraftedEffects && !replayHoarfrost) return;
        List<Graft> grafts = null;
        List<HoarfrostReplay> hoarfrostReplays = null;
        for (Player player : eventPlayers(event)) {
            if (!isReadyServerPlayer(player)
                    || VirtualMainHandContext.isActiveFor(player)) continue;
            ItemStack actualMain = player.getInventory().items.get(player.getInventory().selected);
            if (!SlashBladeBridge.isBlade(actualMain)) continue;
            ActiveEffects active = activeExternalEffects(player);
            if (active == null || active.carrier().isEmpty()) continue;
            List<ResourceLocation> graftEffects = active.effects();
            List<ReplayCarrier> hoarfrost = replayHoarfrost ? active.carriers() : List.of();
            if (!hoarfrost.isEmpty()) {
                if (hoarfrostReplays == null) hoarfrostReplays = new ArrayList<>();
                hoarfrostReplays.add(new HoarfrostReplay(player, hoarfrost));
            }
            if (graftEffects.isEmpty()) continue;
            boolean recastingMain = RecastingCompat.isRecastingBlade(actualMain);
            // A recasting blade in the main hand is used as the base, keeping its own effects. Any
            // other main hand is replaced by a copy of the carrier with only the grafted effects
            // left on it.
            ItemStack virtualBase = recastingMain ? actualMain : active.carrier();
            ItemStack virtualMain = SlashBladeBridge.isolatedCopy(virtualBase);
            if (!recastingMain) {
                List<ResourceLocation> unrelated = new ArrayList<>(SlashBladeBridge.specialEffects(virtualMain));
                unrelated.removeAll(graftEffects);
                SlashBladeBridge.removeSpecialEffects(virtualMain, unrelated);
            }
            List<ResourceLocation> available = SlashBladeBridge.addSpecialEffects(virtualMain, graftEffects);
            // The graft is skipped if not every effect could be added, so a partial set is never
            // applied.
            if (!available.containsAll(graftEffects)) continue;
            if (grafts == null) grafts = new ArrayList<>();
            AutoCloseable override = VirtualMainHandContext.pushEventOverride(player, virtualMain, event);
            grafts.add(new Graft(override));
        }
        // A scope is pushed only when there is something to undo or replay. afterEvent matches
        // scopes by event identity.
        if (grafts == null && hoarfrostReplays == null) return;

        Deque<EventScope> scopes = SCOPES.get();
        if (scopes == null) {
            scopes = new ArrayDeque<>();
            SCOPES.set(scopes);
        }
        scopes.push(new EventScope(event, grafts == null ? List.of() : grafts,
                hoarfrostReplays == null ? List.of() : hoarfrostReplays));
        OPEN_SCOPES.incrementAndGet();
    }

    private static void afterEvent(Event event) {
        if (OPEN_SCOPES.get() == 0) return;
        Deque<EventScope> scopes = SCOPES.get();
        // Only the scope opened for this exact event instance is popped. An event that beforeEvent
        // skipped leaves the deque untouched.
        if (scopes == null || scopes.isEmpty() || scopes.peek().event() != event) return;
        EventScope scope = scopes.pop();
        OPEN_SCOPES.decrementAndGet();
        // Hoarfrost replays run while the graft overrides are still in place. The overrides are
        // then closed in reverse order of opening, and a close that fails does not stop the
        // others.
        for (HoarfrostReplay replay : scope.hoarfrostReplays()) {
            HoarfrostCompat.replayAdditional(event, replay.player(), replay.carriers());
        }
        for (int i = scope.grafts().size() - 1; i >= 0; i--) {
            try {
                scope.grafts().get(i).override().close();
            } catch (Exception ignored) {
            }
        }
        // The ThreadLocal is cleared once the deque is empty so the thread does not keep a stale
        // reference.
        if (scopes.isEmpty()) SCOPES.remove();
    }

    /**
     * Requires a server-side player that the server's player list currently maps to this exact
     * instance, by UUID.
     */
    private static boolean isReadyServerPlayer(Player player) {
        if (!(player instanceof ServerPlayer serverPlayer)
                || player.level().isClientSide
                || serverPlayer.server == null
                || player.getInventory() == null) return false;
        ServerPlayer listed = serverPlayer.server.getPlayerList().getPlayer(player.getUUID());
        return listed == player;
    }

    private static List<ReplayCarrier> hoarfrostCarriers(List<ReplayCarrier> carriers) {
        List<ReplayCarrier> result = new ArrayList<>();
        for (ReplayCarrier carrier : carriers) {
            List<ResourceLocation> effects = carrier.effects().stream()
                    .filter(HoarfrostCompat::isHoarfrostEffect).toList();
            if (!effects.isEmpty()) result.add(new ReplayCarrier(carrier.blade(), effects));
        }
        return result;
    }

    private static ActiveEffects activeExternalEffects(Player player) {
        synchronized (ACTIVE_EFFECTS) {
            ActiveEffects active = ACTIVE_EFFECTS.get(player);
            if (active == null) return null;
            ItemStack currentCabinet = CabinetEffects.heldCabinet(player);
            // The snapshot counts only while the same cabinet stack instance is held, checked by
            // identity. After a swap it is ignored until refresh runs again.
            if (currentCabinet != active.cabinet()) return null;
            return active;
        }
    }

    private static boolean isActive(Player player) {
        synchronized (ACTIVE_EFFECTS) {
            return ACTIVE_EFFECTS.containsKey(player);
        }
    }

    private static List<Player> eventPlayers(Event event) {
        List<Player> result = new ArrayList<>(2);
        if (event instanceof TickEvent.ServerTickEvent serverTick) {
            for (ServerPlayer player : serverTick.getServer().getPlayerList().getPlayers()) addPlayer(result, player);
            return result;
        }
        if (event instanceof TickEvent.PlayerTickEvent playerTick) {
            addPlayer(result, playerTick.player);
            return result;
        }
        if (event instanceof LivingEvent livingEvent) {
            addPlayer(result, livingEvent.getEntity());
            // A living tick that belongs to no active player stops here, which avoids reflective
            // lookups on every entity tick.
            if (event instanceof LivingEvent.LivingTickEvent && result.isEmpty()) return result;
        }
        if (event instanceof EntityEvent entityEvent) {
            Entity entity = entityEvent.getEntity();
            addPlayer(result, entity);
            // For the size event, the search stops at the entity itself and no owners are
            // followed. The class is matched by name.
            if (event.getClass().getName().equals(ENTITY_SIZE_EVENT)) return result;
            addPlayer(result, playerOwner(entity, Collections.newSetFromMap(new IdentityHashMap<>()), 0));
        }
        Set<Object> visited = Collections.newSetFromMap(new IdentityHashMap<>());
        for (String getter : EVENT_OWNER_GETTERS) {
            addPlayer(result, playerOwner(call(event, getter), visited, 0));
        }
        return result;
    }

    private static void addPlayer(List<Player> players, Object candidate) {
        if (candidate instanceof Player player && isActive(player) && !players.contains(player)) players.add(player);
    }

    private static Player playerOwner(Object value, Set<Object> visited, int depth) {
        // Recursion stops past depth 8 or when an object is seen again (compared by identity), so
        // ownership cycles end.
        if (value == null || depth > 8 || !visited.add(value)) return null;
        if (value instanceof Player player) return player;
        if (value instanceof DamageSource source) {
            Player direct = playerOwner(source.getDirectEntity(), visited, depth + 1);
            // The direct entity is tried first and the causing entity second.
            return direct != null ? direct : playerOwner(source.getEntity(), visited, depth + 1);
        }
        if (value instanceof TraceableEntity traceable) {
            Player owner = playerOwner(safeTraceableOwner(traceable), visited, depth + 1);
            if (owner != null) return owner;
        }
        if (value instanceof OwnableEntity ownable) {
            Player owner = playerOwner(safeOwnableOwner(ownable), visited, depth + 1);
            if (owner != null) return owner;
        }
        if (value instanceof Entity entity) {
            for (String getter : ENTITY_OWNER_GETTERS) {
                Player owner = playerOwner(call(entity, getter), visited, depth + 1);
                if (owner != null) return owner;
            }
            return null;
        }
        for (String getter : VALUE_OWNER_GETTERS) {
            Player owner = playerOwner(call(value, getter), visited, depth + 1);
            if (owner != null) return owner;
        }
        return null;
    }

    private static Entity safeTraceableOwner(TraceableEntity traceable) {
        try {
            return traceable.getOwner();
        } catch (Throwable ignored) {
            return null;
        }
    }

    private static Entity safeOwnableOwner(OwnableEntity ownable) {
        try {
            return ownable.getOwner();
        } catch (Throwable ignored) {
            return null;
        }
    }

    private static Object call(Object target, String methodName) {
        if (target == null) return null;
        // Methods are looked up by name among public no-argument methods, cached per class. A name
        // with no match yields null.
        Method method = NO_ARG_METHODS.get(target.getClass()).get(methodName);
        if (method == null) return null;
        try {
            return method.invoke(target);
        } catch (ReflectiveOperationException | IllegalArgumentException ignored) {
            return null;
        }
    }

    private static final ClassValue<Map<String, Method>> NO_ARG_METHODS = new ClassValue<>() {
        @Override
        protected Map<String, Method> computeValue(Class<?> type) {
            Map<String, Method> result = new HashMap<>();
            for (Method method : type.getMethods()) {
                // When several no-argument methods share a name, the first one returned by
                // getMethods is kept.
                if (method.getParameterCount() == 0) result.putIfAbsent(method.getName(), method);
            }
            return Map.copyOf(result);
        }
    };

    private record ActiveEffects(ItemStack cabinet, List<ResourceLocation> effects, ItemStack carrier,
                                 List<ReplayCarrier> carriers) {
    }

    public record ReplayCarrier(ItemStack blade, List<ResourceLocation> effects) {
    }

    private record HoarfrostReplay(Player player, List<ReplayCarrier> carriers) {
    }

    private record Graft(AutoCloseable override) {
    }

    private record EventScope(Event event, List<Graft> grafts, List<HoarfrostReplay> hoarfrostReplays) {
    }

    private GlobalSeEventCompat() {
    }
}
