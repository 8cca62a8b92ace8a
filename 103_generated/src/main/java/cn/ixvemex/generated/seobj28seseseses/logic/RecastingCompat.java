/*
 * Mirrors the special effects of blades stored in a held cabinet item onto events that concern the
 * carrying player. For each stored blade it builds a copy of the event reflectively, runs the
 * effects' handler methods against that copy, and folds the results back into the original event.
 * register() must run first: it resolves the optional classes, adds listeners for the fixed event
 * names and subscribes the static handlers. discoverEventTypes() later adds listeners for further
 * event types found on registered effects. Every mirror path ends in mirrorSelected, which sets
 * the MIRRORING thread-local so events raised by effect handlers are not mirrored again.
 */
package cn.ixvemex.generated.seobj28seseseses.logic;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import net.minecraft.core.NonNullList;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.TraceableEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public final class RecastingCompat {
  /**
   * Fully qualified names of optional event classes, loaded by name at runtime; names containing $
   * denote nested classes, matching Class.getName().
   */
  private static final String ATTACK_EVENT = "com.til.recasting.event.AttackAmplifierEvent";
  private static final String SLASH_EVENT = "com.til.recasting.event.DoSlashExtendEvent";
  private static final String LOCK_EVENT = "com.til.recasting.event.SlashBladeLockTargetTickEvent";
  private static final String ARTS_EVENT = "mods.flammpfeil.slashblade.event.SlashBladeEvent$PerformSlashArtEvent";
  private static final String CHARGE_EVENT = "mods.flammpfeil.slashblade.event.SlashBladeEvent$ChargeActionEvent";
  private static final String DO_SLASH_EVENT = "mods.flammpfeil.slashblade.event.SlashBladeEvent$DoSlashEvent";
  private static final String POWER_EVENT = "mods.flammpfeil.slashblade.event.SlashBladeEvent$PowerBladeEvent";
  private static final String NEXT_COMBO_EVENT = "mods.flammpfeil.slashblade.event.SlashBladeEvent$NextComboEvent";
  private static final String TIMEOUT_COMBO_EVENT = "mods.flammpfeil.slashblade.event.SlashBladeEvent$NextOfTimeOutComboEvent";
  private static final String UPDATE_EVENT = "mods.flammpfeil.slashblade.event.SlashBladeEvent$UpdateEvent";
  private static final String HIT_EVENT = "mods.flammpfeil.slashblade.event.SlashBladeEvent$HitEvent";
  private static final String EXTENDED_EFFECT = "com.til.recasting.registry.se.ExtendedSpecialEffect";
  /**
   * True only while mirrorSelected is running on this thread; every entry point checks it so
   * events fired from inside effect handlers are not mirrored a second time.
   */
  private static final ThreadLocal<Boolean> MIRRORING = ThreadLocal.withInitial(() -> false);
  /**
   * Event classes that discoverEventTypes has already attached a listener to; a false result from
   * add() is what prevents a second listener for the same class.
   */
  private static final Set<Class<? extends Event>> DYNAMIC_EVENTS = ConcurrentHashMap.newKeySet();
  /**
   * Per effect class, the handler methods found by subscriberMethods; stored lists are
   * unmodifiable and shared by all callers.
   */
  private static final java.util.Map<Class<?>, List<Method>> SUBSCRIBER_METHOD_CACHE =
      new ConcurrentHashMap<>();
  /**
   * Player to the stack object last recorded by trackMainHand, later compared by identity; the map
   * is weakly keyed, and all access synchronizes on it because WeakHashMap is not thread-safe.
   */
  private static final java.util.Map<Player, ItemStack> TRACKED_MAIN_HANDS =
      new WeakHashMap<>();
  /**
   * Event names that discoverEventTypes never adds a listener for, because they are reached
   * through register() or the annotated handlers below.
   */
  private static final Set<String> BUILTIN_EVENTS = Set.of(
      ATTACK_EVENT, SLASH_EVENT, LOCK_EVENT, ARTS_EVENT, CHARGE_EVENT, DO_SLASH_EVENT,
      POWER_EVENT, NEXT_COMBO_EVENT, TIMEOUT_COMBO_EVENT,
      UPDATE_EVENT, HIT_EVENT,
      LivingDeathEvent.class.getName(), EntityJoinLevelEvent.class.getName());
  /**
   * Effect classes excluded by name in selectHighestEffects, so they are never run through cabinet
   * mirroring.
   */
  private static final Set<String> INVENTORY_SCANNING_EFFECTS = Set.of(
      "com.til.recasting.registry.se.HumanEmperorDomainSpecialEffect",
      "com.til.recasting.registry.se.DogBondSpecialEffect");
  /**
   * Set by the first register() call so later calls return at once.
   */
  private static boolean registered;
  /**
   * Registry size at the last scan; starting at -1 means the first scan always runs, since a
   * collection size is never negative.
   */
  private static int discoveredEffectCount = -1;
  /**
   * Resolved in register(); stays null when the class cannot be loaded, which makes recasting-only
   * mirroring select nothing and isRecastingBlade return false.
   */
  private static Class<?> extendedEffectClass;
  /**
   * Resolved lazily by whichever public method needs it first; stays null until a resolution
   * succeeds, so failed lookups are retried on later calls.
   */
  private static Object specialEffectRegistry;
  /**
   * Null when the capability cannot be resolved; properties() then returns null for every blade.
   */
  private static Capability<Object> propertiesCapability;

  private RecastingCompat() {
  }

  public static void register() {
    if (registered) return;
    registered = true;
    try {
      extendedEffectClass = Class.forName(EXTENDED_EFFECT);
      propertiesCapability = resolvePropertiesCapability();
    } catch (Throwable ignored) {
      extendedEffectClass = null;
      propertiesCapability = null;
    }
    for (String eventClass : new String[] {
        ATTACK_EVENT, SLASH_EVENT, LOCK_EVENT, ARTS_EVENT, CHARGE_EVENT,
        DO_SLASH_EVENT, POWER_EVENT, NEXT_COMBO_EVENT, TIMEOUT_COMBO_EVENT
    }) {
      try {
        registerDynamic(eventClass);
      } catch (Throwable ignored) {
      }
    }
    MinecraftForge.EVENT_BUS.register(RecastingCompat.class);
  }

  /**
   * Runs at the lowest priority and also for cancelled events. The player is found by walking the
   * owner chain from the source's m_7640_ entity, then from its m_7639_ entity; a player killing
   * itself is ignored. The direct entity and the DEATH channel are handed to EffectChainGuard
   * together with the mirror run.
   */
  @SubscribeEvent(priority = EventPriority.LOWEST, receiveCanceled = true)
  public static void onLivingDeath(LivingDeathEvent event) {
    if (isMirroring() || !CabinetInventoryBridge.anyUsableBlade()) return;
    Entity direct = event.getSource().m_7640_();
    ServerPlayer attacker = findPlayerAttacker(direct);
    if (attacker == null) attacker = findPlayerAttacker(event.getSource().m_7639_());
    if (attacker == null || attacker == event.getEntity()) return;
    ServerPlayer owner = attacker;
    EffectChainGuard.run(owner, direct, EffectChainGuard.Channel.DEATH,
        () -> mirrorAll(owner, (blade, state, effects) ->
            invokeEffectsWithBladeEvent(effects, event, owner, blade, state)));
  }

  /**
   * Tagging the spawned entity with its living owner happens before the mirroring check, so
   * entities spawned during a mirror run are still tagged; only player owners go on to have their
   * effects mirrored.
   */
  @SubscribeEvent(priority = EventPriority.LOWEST)
  public static void onEntityJoin(EntityJoinLevelEvent event) {
    if (!CabinetInventoryBridge.anyUsableBlade()) return;
    LivingEntity owner = findLivingOwner(event.getEntity());
    if (owner == null) return;
    EffectChainGuard.tagSpawned(event.getEntity(), owner);
    if (isMirroring() || !(owner instanceof Player player)) return;
    EffectChainGuard.run(player, event.getEntity(), EffectChainGuard.Channel.ENTITY_JOIN,
        () -> mirrorAll(owner,
            (blade, state, effects) -> invokeEffectsWithBladeEvent(
                effects, event, owner, blade, state)));
  }

  /**
   * Classes that are not Event subtypes are skipped without error; a raw Class is needed because
   * addListener's event type cannot be expressed from a Class<?>. The true flag also delivers
   * cancelled events.
   */
  @SuppressWarnings({"unchecked", "rawtypes"})
  private static void registerDynamic(String className) throws ClassNotFoundException {
    Class<?> raw = Class.forName(className);
    if (!Event.class.isAssignableFrom(raw)) return;
    Class eventClass = raw;
    Consumer<Event> listener = RecastingCompat::onDynamicEvent;
    MinecraftForge.EVENT_BUS.addListener(EventPriority.LOWEST, true, eventClass, listener);
  }

  /**
   * Adds listeners for event types handled by registered special effects that are not
   * already covered. Rescans only when the registry size changes.
   */
  @SuppressWarnings({"unchecked", "rawtypes"})
  public static synchronized void discoverEventTypes() {
    // A failed registry lookup returns before any count is recorded, so the next call tries again.
    if (specialEffectRegistry == null) {
      try {
        specialEffectRegistry = resolveSpecialEffectRegistry();
      } catch (Throwable ignored) {
        return;
      }
    }
    Object rawValues = call(specialEffectRegistry, "getValues");
    if (!(rawValues instanceof Iterable<?> values)) return;
    // The size check only works for collections: with 40 effects a second call returns at once,
    // and at 41 the whole registry is rescanned. A non-collection iterable is rescanned on every
    // call, and DYNAMIC_EVENTS still keeps its listeners from being duplicated.
    if (rawValues instanceof Collection<?> collection) {
      int count = collection.size();
      if (count == discoveredEffectCount) return;
      discoveredEffectCount = count;
    }
    for (Object effect : values) {
      if (effect == null) continue;
      for (Method method : subscriberMethods(effect.getClass())) {
        if (!hasSupportedEventSignature(method)) continue;
        // hasSupportedEventSignature has already checked that the first parameter is an Event
        // subtype.
        Class<? extends Event> eventClass = (Class<? extends Event>) method.getParameterTypes()[0];
        if (BUILTIN_EVENTS.contains(eventClass.getName()) || !DYNAMIC_EVENTS.add(eventClass)) continue;
        Class rawEventClass = eventClass;
        Consumer<Event> listener = RecastingCompat::onDiscoveredEvent;
        MinecraftForge.EVENT_BUS.addListener(
            EventPriority.LOWEST, true, rawEventClass, listener);
      }
    }
  }

  /**
   * Dispatch uses the exact runtime class name, so subclasses of these events fall to the default
   * branch and are ignored.
   */
  private static void onDynamicEvent(Event event) {
    if (isMirroring()) return;
    switch (event.getClass().getName()) {
      case ATTACK_EVENT -> mirrorAttack(event);
      case SLASH_EVENT -> mirrorSlash(event);
      case LOCK_EVENT -> mirrorLock(event);
      case ARTS_EVENT, CHARGE_EVENT, DO_SLASH_EVENT, POWER_EVENT,
          NEXT_COMBO_EVENT, TIMEOUT_COMBO_EVENT -> mirrorSlashBladeEvent(event);
      default -> {
      }
    }
  }

  /** Mirrors an event type found on effect handlers to every player involved in it. */
  private static void onDiscoveredEvent(Event event) {
    // The player reached from the event's direct source entity is the only one passed that entity;
    // every other involved player gets a null source for its guarded run.
    if (isMirroring()) return;
    Entity source = directEventSource(event);
    LivingEntity sourcePlayer = playerOwner(
        source,
        Collections.newSetFromMap(new java.util.IdentityHashMap<>()), 0);
    for (Player player : eventPlayers(event)) {
      // Skip players already inside a virtual main-hand run.
      if (VirtualMainHandContext.isActiveFor(player)) continue;
      Entity guardedSource = sourcePlayer == player ? source : null;
      EffectChainGuard.runDiscovered(
          player, guardedSource, event.getClass(),
          () -> mirrorAll(player, (blade, state, effects) ->
              invokeEffectsWithBladeEvent(effects, event, player, blade, state)));
    }
  }

  /**
   * Players are collected in order: the player behind the damage source, the event's own entity,
   * then every player whose tracked stack is the same object as the event's stack. eventOwner is
   * consulted only when none of these yields a player, and addPlayer keeps the list free of
   * duplicates.
   */
  private static List<Player> eventPlayers(Event event) {
    List<Player> result = new ArrayList<>();
    if (event instanceof LivingEvent livingEvent) {
      Object rawSource = call(event, "getSource");
      if (rawSource instanceof DamageSource damageSource) {
        addPlayer(
            result,
            playerOwner(
                damageSource,
                Collections.newSetFromMap(new java.util.IdentityHashMap<>()),
                0));
      }
      addPlayer(result, livingEvent.getEntity());
    }
    Object eventStack = call(event, "getItemStack");
    if (eventStack instanceof ItemStack stack) {
      synchronized (TRACKED_MAIN_HANDS) {
        for (var entry : TRACKED_MAIN_HANDS.entrySet()) {
          if (entry.getValue() == stack) addPlayer(result, entry.getKey());
        }
      }
    }
    if (result.isEmpty()) addPlayer(result, eventOwner(event));
    return result;
  }

  /** Remembers the player's selected stack on the server side. */
  public static void trackMainHand(Player player) {
    // Does nothing for a null player or when f_46443_ is set on the player's level; the stored
    // object is the one m_36056_ returns, because eventPlayers matches stacks by identity.
    if (player == null || player.m_9236_().f_46443_) return;
    synchronized (TRACKED_MAIN_HANDS) {
      TRACKED_MAIN_HANDS.put(player, player.m_150109_().m_36056_());
    }
  }

  /**
   * Drops the tracked stack so later identity matches and trackedMainHand lookups no longer see
   * this player.
   */
  public static void forget(Player player) {
    synchronized (TRACKED_MAIN_HANDS) {
      TRACKED_MAIN_HANDS.remove(player);
    }
  }

  /**
   * Untracked players get ItemStack.f_41583_, so callers never receive null.
   */
  private static ItemStack trackedMainHand(Player player) {
    synchronized (TRACKED_MAIN_HANDS) {
      ItemStack tracked = TRACKED_MAIN_HANDS.get(player);
      return tracked == null ? ItemStack.f_41583_ : tracked;
    }
  }

  /**
   * Non-player candidates, including null, are ignored, and a player already present is not added
   * again.
   */
  private static void addPlayer(List<Player> players, LivingEntity candidate) {
    if (candidate instanceof Player player && !players.contains(player)) {
      players.add(player);
    }
  }

  /**
   * The first getter that returns a usable value wins. For a damage source the m_7640_ entity is
   * preferred and m_7639_ is the fallback; the entity getters are only tried when neither damage
   * getter returns a damage source or an entity.
   */
  private static Entity directEventSource(Event event) {
    for (String getter : new String[] {"getSource", "getDamageSource"}) {
      Object source = call(event, getter);
      if (source instanceof DamageSource damageSource) {
        Entity direct = damageSource.m_7640_();
        return direct != null ? direct : damageSource.m_7639_();
      }
      if (source instanceof Entity entity) return entity;
    }
    for (String getter : new String[] {
        "getProjectile", "getDirectEntity", "getShooter", "getSummonedSword"
    }) {
      Object source = call(event, getter);
      if (source instanceof Entity entity) return entity;
    }
    return null;
  }

  /**
   * One visited set is shared by all getters, so an object already explored through one getter
   * returns null when reached again through a later getter.
   */
  private static LivingEntity eventOwner(Event event) {
    Set<Object> visited = Collections.newSetFromMap(new java.util.IdentityHashMap<>());
    for (String getter : new String[] {
        "getUser", "getAttacker", "getPlayer", "getEntityLiving", "getShooter",
        "getOwner", "getSummonedSword", "getSource", "getDamageSource", "getEntity"
    }) {
      LivingEntity owner = playerOwner(call(event, getter), visited, 0);
      if (owner != null) return owner;
    }
    return null;
  }

  /**
   * The depth limit and the identity-based visited set stop cycles between objects that refer to
   * each other. A damage source tries its m_7640_ entity first; for example, an arrow owned by a
   * player is reached at depth 1 and findLivingOwner returns the player. Non-entity values are
   * probed through common getters, one level deeper each time.
   */
  private static LivingEntity playerOwner(Object value, Set<Object> visited, int depth) {
    if (value == null || depth > 6 || !visited.add(value)) return null;
    if (value instanceof Player player) return player;
    if (value instanceof DamageSource source) {
      LivingEntity directOwner = playerOwner(source.m_7640_(), visited, depth + 1);
      return directOwner != null ? directOwner : playerOwner(source.m_7639_(), visited, depth + 1);
    }
    if (value instanceof Entity entity) {
      LivingEntity owner = findLivingOwner(entity);
      return owner instanceof Player ? owner : null;
    }
    for (String getter : new String[] {
        "getUser", "getAttacker", "getPlayer", "getShooter", "getOwner", "getEntity"
    }) {
      LivingEntity owner = playerOwner(call(value, getter), visited, depth + 1);
      if (owner != null) return owner;
    }
    return null;
  }

  /**
   * Only blades with extended effects take part. Each blade gets a fresh event and its own
   * addedSources list, and only the change is folded back. If the mirrored extra damage goes from
   * 2 to 5, the original gains 3. A mirrored amplifier of 1.25 adds 0.25, because 1.0 is
   * subtracted. Damage source entries the effects added are appended to the original's list.
   */
  private static void mirrorAttack(Event event) {
    Object attacker = call(event, "getAttacker");
    if (!(attacker instanceof LivingEntity owner)) return;
    mirror(owner, (blade, state, effects) -> {
      List<Object> addedSources = new ArrayList<>();
      Event mirrored = constructEvent(event.getClass(), blade, state, owner,
          call(event, "getTarget"), floatValue(call(event, "getModifiedRatio")),
          floatValue(call(event, "getExtraDamage")), call(event, "getAttackTypeList"),
          addedSources);
      if (mirrored == null) return;
      float initialExtra = floatValue(call(mirrored, "getExtraDamage"));
      invokeEffects(effects, mirrored, owner);
      call(event, "addExtraDamage",
          floatValue(call(mirrored, "getExtraDamage")) - initialExtra);
      call(event, "addModifiedRatioAmplifier",
          floatValue(call(mirrored, "getModifiedRatioAmplifier")) - 1.0f);
      call(event, "addMechanismModifiedRatioAmplifier",
          floatValue(call(mirrored, "getMechanismModifiedRatioAmplifier")) - 1.0f);
      Object sources = call(event, "getDamageSourceInfoList");
      if (sources instanceof List rawSources) rawSources.addAll(addedSources);
    });
  }

  /**
   * Numeric fields merge as deltas so several blades stack. With an original roll of 10, a blade
   * that moves its copy from 10 to 25 sets the original to 25. The next blade's copy starts at 25,
   * so a further +15 gives 40. Other fields are copied only when changed, and a cancelled copy
   * cancels the original, never the reverse.
   */
  private static void mirrorSlash(Event event) {
    Object user = call(event, "getUser");
    if (!(user instanceof LivingEntity owner)) return;
    mirror(owner, (blade, state, effects) -> {
      Event mirrored = constructEvent(event.getClass(), blade, state, owner,
          floatValue(call(event, "getRoll")), booleanValue(call(event, "isCritical")),
          floatValue(call(event, "getModifiedRatio")),
          floatValue(call(event, "getDamage")), call(event, "getKnockback"),
          floatValue(call(event, "getAttackRange")), call(event, "getCenterOffset"),
          booleanValue(call(event, "isMute")));
      if (mirrored == null) return;
      float initialRoll = floatValue(call(mirrored, "getRoll"));
      double initialDamage = doubleValue(call(mirrored, "getDamage"));
      float initialRatio = floatValue(call(mirrored, "getModifiedRatio"));
      float initialRange = floatValue(call(mirrored, "getAttackRange"));
      invokeEffects(effects, mirrored, owner);
      call(event, "setRoll", floatValue(call(event, "getRoll"))
          + floatValue(call(mirrored, "getRoll")) - initialRoll);
      call(event, "setDamage", (float) (doubleValue(call(event, "getDamage"))
          + doubleValue(call(mirrored, "getDamage")) - initialDamage));
      call(event, "setModifiedRatio", floatValue(call(event, "getModifiedRatio"))
          + floatValue(call(mirrored, "getModifiedRatio")) - initialRatio);
      call(event, "setAttackRange", floatValue(call(event, "getAttackRange"))
          + floatValue(call(mirrored, "getAttackRange")) - initialRange);
      copyChanged(event, mirrored, "getKnockback", "setKnockback");
      copyChanged(event, mirrored, "isCritical", "setCritical");
      copyChanged(event, mirrored, "isMute", "setMute");
      if (mirrored.isCancelable() && mirrored.isCanceled()) {
        event.setCanceled(true);
      }
    });
  }

  /**
   * This constructor takes the owner first; nothing is copied back, so the effects act only on the
   * copy and through their own side effects.
   */
  private static void mirrorLock(Event event) {
    Object user = call(event, "getUser");
    if (!(user instanceof LivingEntity owner)) return;
    mirror(owner, (blade, state, effects) -> {
      Event mirrored = constructEvent(event.getClass(), owner, blade, state,
          call(event, "getTarget"));
      if (mirrored != null) invokeEffects(effects, mirrored, owner);
    });
  }

  /**
   * Unlike the other mirror methods this one uses every stored effect, not just extended ones. The
   * owner getter depends on the event type, and each branch passes arguments in the order its
   * constructor expects. Changed values replace the original's values instead of adding deltas, so
   * when several blades change the same field the last blade processed wins.
   */
  private static void mirrorSlashBladeEvent(Event event) {
    Object rawOwner = switch (event.getClass().getName()) {
      case ARTS_EVENT, CHARGE_EVENT -> call(event, "getEntityLiving");
      default -> call(event, "getUser");
    };
    if (!(rawOwner instanceof LivingEntity owner)) return;
    mirrorAll(owner, (blade, state, effects) -> {
      Event mirrored = switch (event.getClass().getName()) {
        case ARTS_EVENT -> constructEvent(event.getClass(), owner,
            intValue(call(event, "getElapsed")), state, call(event, "getComboState"),
            call(event, "getType"));
        case CHARGE_EVENT -> constructEvent(event.getClass(), owner,
            intValue(call(event, "getChargeTicks")), state);
        case DO_SLASH_EVENT -> constructEvent(event.getClass(), blade, state, owner,
            floatValue(call(event, "getRoll")),
            booleanValue(call(event, "isCritical")),
            doubleValue(call(event, "getDamage")),
            call(event, "getKnockback"));
        case POWER_EVENT -> constructEvent(event.getClass(), blade, state, owner,
            booleanValue(call(event, "isPowered")));
        case NEXT_COMBO_EVENT, TIMEOUT_COMBO_EVENT -> constructEvent(
            event.getClass(), blade, state, owner, call(event, "getNextCombo"));
        default -> null;
      };
      if (mirrored == null) return;
      invokeEffects(effects, mirrored, owner);
      switch (event.getClass().getName()) {
        case ARTS_EVENT -> copyChanged(event, mirrored, "getComboState", "setComboState");
        case DO_SLASH_EVENT -> {
          copyChanged(event, mirrored, "getRoll", "setRoll");
          copyChanged(event, mirrored, "isCritical", "setCritical");
          copyChanged(event, mirrored, "getDamage", "setDamage");
          copyChanged(event, mirrored, "getKnockback", "setKnockback");
          copyChanged(event, mirrored, "getYRot", "setYRot");
        }
        case POWER_EVENT -> copyChanged(event, mirrored, "isPowered", "setPowered");
        case NEXT_COMBO_EVENT, TIMEOUT_COMBO_EVENT ->
            copyChanged(event, mirrored, "getNextCombo", "setNextCombo");
        default -> {
        }
      }
      if (mirrored.isCancelable() && mirrored.isCanceled()) {
        event.setCanceled(true);
      }
    });
  }

  /**
   * Restricts the run to effects that are instances of the extended effect class.
   */
  private static void mirror(LivingEntity owner, BladeAction action) {
    mirrorSelected(owner, action, true);
  }

  /**
   * Runs every effect found on the stored blades.
   */
  private static void mirrorAll(LivingEntity owner, BladeAction action) {
    mirrorSelected(owner, action, false);
  }

  /**
   * Returns for non-players, when f_46443_ is set on the owner's level, or when the held cabinet
   * reports m_41619_. Selected effects are grouped by blade identity, so each blade runs once with
   * every effect it won. Blades with no state, or a broken one, are skipped even if selected. The
   * flag is removed in finally, so it is cleared even when an action throws, and the cabinet is
   * marked dirty only after all blades have run.
   */
  private static void mirrorSelected(
      LivingEntity owner, BladeAction action, boolean recastingOnly) {
    if (!(owner instanceof Player player) || owner.m_9236_().f_46443_) return;
    ItemStack cabinet = CabinetEffects.heldCabinet(player);
    if (cabinet.m_41619_()) return;
    NonNullList<ItemStack> blades = CabinetInventoryBridge.blades(player, cabinet);
    Map<Object, SelectedEffect> selected = selectHighestEffects(blades, recastingOnly);
    if (selected.isEmpty()) return;
    Map<ItemStack, List<Object>> effectsByBlade = new java.util.IdentityHashMap<>();
    for (Map.Entry<Object, SelectedEffect> entry : selected.entrySet()) {
      effectsByBlade.computeIfAbsent(entry.getValue().blade(), ignored -> new ArrayList<>())
          .add(entry.getKey());
    }
    MIRRORING.set(true);
    try {
      VirtualMainHandContext.runBatch(owner, () -> {
        for (Map.Entry<ItemStack, List<Object>> entry : effectsByBlade.entrySet()) {
          ItemStack blade = entry.getKey();
          Object state = SlashBladeBridge.stateObject(blade);
          if (state == null || booleanValue(call(state, "isBroken"))) continue;
          VirtualMainHandContext.run(owner, blade,
              () -> action.run(blade, state, entry.getValue()));
          SlashBladeBridge.pushStateToNbt(blade);
        }
      });
    } finally {
      MIRRORING.remove();
    }
    CabinetInventoryBridge.markDirty(player);
  }

  /**
   * True when any effect id on the blade resolves to an instance of the extended effect class. A
   * null state makes call() return null, which yields false, and entries that are not
   * ResourceLocations are ignored.
   */
  public static boolean isRecastingBlade(ItemStack blade) {
    if (blade == null || blade.m_41619_() || extendedEffectClass == null) return false;
    if (specialEffectRegistry == null) {
      try {
        specialEffectRegistry = resolveSpecialEffectRegistry();
      } catch (Throwable ignored) {
        return false;
      }
    }
    Object state = SlashBladeBridge.stateObject(blade);
    Object rawEffects = call(state, "getSpecialEffects");
    if (!(rawEffects instanceof Iterable<?> effects)) return false;
    for (Object rawId : effects) {
      if (!(rawId instanceof ResourceLocation effectId)) continue;
      Object effect = call(specialEffectRegistry, "getValue", effectId);
      if (effect != null && extendedEffectClass.isInstance(effect)) return true;
    }
    return false;
  }

  /**
   * Ids of the special effects on an intact blade that have no event methods this bridge
   * can invoke itself.
   */
  public static List<ResourceLocation> externalHandlerEffectIds(ItemStack blade) {
    // The list comes back empty for null or empty stacks, broken or stateless blades, or an
    // unresolvable registry. Ids keep their first-seen order without repeats, and stellar effects
    // are left out.
    List<ResourceLocation> result = new ArrayList<>();
    if (blade == null || blade.m_41619_()) return result;
    if (specialEffectRegistry == null) {
      try {
        specialEffectRegistry = resolveSpecialEffectRegistry();
      } catch (Throwable ignored) {
        return result;
      }
    }
    Object state = SlashBladeBridge.stateObject(blade);
    if (state == null || booleanValue(call(state, "isBroken"))) return result;
    Object rawEffects = call(state, "getSpecialEffects");
    if (!(rawEffects instanceof Iterable<?> effects)) return result;
    for (Object rawId : effects) {
      if (!(rawId instanceof ResourceLocation effectId)) continue;
      Object effect = call(specialEffectRegistry, "getValue", effectId);
      if (effect == null || StellarDecayCompat.isStellarEffect(effect)) continue;
      // Effects with subscriber methods are mirrored by this class, so they are skipped.
      if (!subscriberMethods(effect.getClass()).isEmpty()) continue;
      if (!result.contains(effectId)) result.add(effectId);
    }
    return result;
  }

  /** For each effect, keeps the blade that carries it at the highest level. */
  private static Map<Object, SelectedEffect> selectHighestEffects(
      NonNullList<ItemStack> blades, boolean recastingOnly) {
    // The map is keyed by effect instance identity. Only extended effects read a level from
    // getLevel with the blade's properties; every other effect counts as level 1, and a failed
    // getLevel call counts as 0. The strict comparison keeps the earlier blade on ties: levels 2,
    // 3 and 3 on blades A, B and C select B.
    Map<Object, SelectedEffect> selected = new java.util.IdentityHashMap<>();
    if (recastingOnly && extendedEffectClass == null) return selected;
    if (specialEffectRegistry == null) {
      try {
        specialEffectRegistry = resolveSpecialEffectRegistry();
      } catch (Throwable ignored) {
        return selected;
      }
    }
    for (ItemStack blade : blades) {
      Object state = SlashBladeBridge.stateObject(blade);
      if (state == null || booleanValue(call(state, "isBroken"))) continue;
      Object rawEffects = call(state, "getSpecialEffects");
      if (!(rawEffects instanceof Iterable<?> effects)) continue;
      Object properties = properties(blade);
      for (Object rawId : effects) {
        if (!(rawId instanceof ResourceLocation effectId)) continue;
        Object effect = call(specialEffectRegistry, "getValue", effectId);
        if (effect == null || INVENTORY_SCANNING_EFFECTS.contains(effect.getClass().getName())) continue;
        if (recastingOnly && (extendedEffectClass == null || !extendedEffectClass.isInstance(effect))) continue;
        int level = extendedEffectClass != null && extendedEffectClass.isInstance(effect)
            ? intValue(call(effect, "getLevel", properties)) : 1;
        SelectedEffect old = selected.get(effect);
        if (old == null || level > old.level()) selected.put(effect, new SelectedEffect(blade, level));
      }
    }
    return selected;
  }

  /**
   * Before the effects run, every instance field of the event and its superclasses is rewritten.
   * Stacks that are the real main-hand stack, or share its state object, become the cabinet blade,
   * and the real state object becomes the blade's state. For players the main-hand stack is read
   * from the f_35974_ list at index f_35977_; other entities use m_21205_. Fields that cannot be
   * accessed or set are left alone.
   */
  private static void invokeEffectsWithBladeEvent(
      List<Object> effects, Event event, LivingEntity owner, ItemStack blade, Object state) {
    List<FieldSwap> swaps = new ArrayList<>();
    ItemStack actualMain = owner instanceof Player player
        ? player.m_150109_().f_35974_.get(player.m_150109_().f_35977_) : owner.m_21205_();
    Object actualState = SlashBladeBridge.stateObject(actualMain);
    for (Class<?> type = event.getClass(); type != null && type != Object.class; type = type.getSuperclass()) {
      for (Field field : declaredFields(type)) {
        if (Modifier.isStatic(field.getModifiers())) continue;
        try {
          if (!field.canAccess(event) && !field.trySetAccessible()) continue;
          Object old = field.get(event);
          Object replacement = null;
          if (old instanceof ItemStack oldStack && !oldStack.m_41619_()
              && (oldStack == actualMain
              || actualState != null && SlashBladeBridge.stateObject(oldStack) == actualState)) {
            replacement = blade;
          } else if (old == actualState && SlashBladeBridge.isStateObject(old)) {
            replacement = state;
          }
          if (replacement != null && replacement != old) {
            field.set(event, replacement);
            swaps.add(new FieldSwap(field, old));
          }
        } catch (Throwable ignored) {
        }
      }
    }
    try {
      invokeEffects(effects, event, owner);
    } finally {
      // Values are restored in reverse order of swapping inside finally, so the event regains its
      // real stack and state even if an effect throws.
      for (int i = swaps.size() - 1; i >= 0; i--) {
        FieldSwap swap = swaps.get(i);
        try {
          swap.field().set(event, swap.value());
        } catch (Throwable ignored) {
        }
      }
    }
  }

  private static Field[] declaredFields(Class<?> type) {
    return CompatReflection.fields(type);
  }

  /**
   * A stellar effect is skipped for a player when StellarDecayCompat reports that the player's
   * tracked main-hand stack already carries one. Each handler is matched by its first parameter
   * type and filtered by shouldInvokeEventMethod. Static handlers get a null receiver. Exceptions
   * from one handler are swallowed, so the remaining handlers and effects still run.
   */
  private static void invokeEffects(List<Object> effects, Event event, LivingEntity owner) {
    for (Object effect : effects) {
      if (StellarDecayCompat.isStellarEffect(effect)
          && owner instanceof Player player
          && StellarDecayCompat.equippedHasStellarEffect(player, trackedMainHand(player))) {
        continue;
      }
      for (Method method : subscriberMethods(effect.getClass())) {
        if (!method.getParameterTypes()[0].isInstance(event)) continue;
        if (!shouldInvokeEventMethod(method, event, owner)) continue;
        try {
          Object receiver = Modifier.isStatic(method.getModifiers()) ? null : effect;
          if (!method.canAccess(receiver) && !method.trySetAccessible()) continue;
          // Two-parameter handlers also receive the owner.
          if (method.getParameterCount() == 2) {
            method.invoke(receiver, event, owner);
          } else {
            method.invoke(receiver, event);
          }
        } catch (Throwable ignored) {
        }
      }
    }
  }

  /**
   * Single-parameter handlers always run, and a two-parameter handler needs a second parameter
   * type that accepts the owner. On hurt and death events, handlers with certain names run only
   * for the matching role. If player A hits B, owner A runs handleLivingHurt but not
   * handleLivingHurtAttacker, while owner B runs only the latter; handleLivingKill and
   * handleLivingDeath split the same way. Any other handler name always runs.
   */
  private static boolean shouldInvokeEventMethod(Method method, Event event, LivingEntity owner) {
    if (method.getParameterCount() == 1) return true;
    if (!method.getParameterTypes()[1].isInstance(owner)) return false;
    String methodName = method.getName();
    if (event instanceof LivingHurtEvent hurtEvent) {
      LivingEntity attacker = playerOwner(
          hurtEvent.getSource(),
          Collections.newSetFromMap(new java.util.IdentityHashMap<>()), 0);
      if ("handleLivingHurt".equals(methodName)) return owner == attacker;
      if ("handleLivingHurtAttacker".equals(methodName)) {
        return owner == hurtEvent.getEntity();
      }
    }
    if (event instanceof LivingDeathEvent deathEvent) {
      LivingEntity attacker = playerOwner(
          deathEvent.getSource(),
          Collections.newSetFromMap(new java.util.IdentityHashMap<>()), 0);
      if ("handleLivingKill".equals(methodName)) return owner == attacker;
      if ("handleLivingDeath".equals(methodName)) {
        return owner == deathEvent.getEntity();
      }
    }
    return true;
  }

  /**
   * The class is visited before its superclasses, and duplicates are removed by name plus
   * parameter types, so an overriding method hides the one it overrides. Classes or methods that
   * fail to load are skipped. If two threads build the list at once, putIfAbsent makes both return
   * the first stored list.
   */
  private static List<Method> subscriberMethods(Class<?> effectClass) {
    List<Method> cached = SUBSCRIBER_METHOD_CACHE.get(effectClass);
    if (cached != null) return cached;
    List<Method> result = new ArrayList<>();
    Set<String> signatures = new HashSet<>();
    for (Class<?> type = effectClass; type != null && type != Object.class;
        type = type.getSuperclass()) {
      Method[] declaredMethods;
      try {
        declaredMethods = type.getDeclaredMethods();
      } catch (LinkageError | SecurityException ignored) {
        continue;
      }
      for (Method method : declaredMethods) {
        try {
          if (!isEventListenerMethod(method)) continue;
          String signature = method.getName() + "#" + Arrays.stream(method.getParameterTypes())
              .map(Class::getName).collect(java.util.stream.Collectors.joining(","));
          if (signatures.add(signature)) result.add(method);
        } catch (LinkageError | SecurityException ignored) {
        }
      }
    }
    List<Method> immutable = Collections.unmodifiableList(result);
    List<Method> previous = SUBSCRIBER_METHOD_CACHE.putIfAbsent(effectClass, immutable);
    return previous == null ? immutable : previous;
  }

  /**
   * Accepts (Event) or (Event, some LivingEntity type); other parameter shapes are rejected.
   */
  private static boolean hasSupportedEventSignature(Method method) {
    if (method.getParameterCount() != 1 && method.getParameterCount() != 2) return false;
    Class<?>[] parameters = method.getParameterTypes();
    return Event.class.isAssignableFrom(parameters[0])
        && (parameters.length == 1 || LivingEntity.class.isAssignableFrom(parameters[1]));
  }

  /**
   * Annotated methods qualify whatever they return. Otherwise a method needs a void return and a
   * name, compared in lower case, that starts with on, handle or lambda$ or contains event.
   */
  private static boolean isEventListenerMethod(Method method) {
    if (!hasSupportedEventSignature(method)) return false;
    if (method.isAnnotationPresent(SubscribeEvent.class)) return true;
    String name = method.getName().toLowerCase(java.util.Locale.ROOT);
    return method.getReturnType() == void.class && (name.startsWith("on")
        || name.startsWith("handle") || name.contains("event") || name.startsWith("lambda$"));
  }

  /**
   * Tries public constructors in the order getConstructors returns them and uses the first whose
   * parameters accept the runtime arguments. A constructor that throws is passed over for the next
   * match, and null means no constructor worked.
   */
  private static Event constructEvent(Class<?> eventClass, Object... args) {
    for (Constructor<?> constructor : eventClass.getConstructors()) {
      if (!matches(constructor.getParameterTypes(), args)) continue;
      try {
        Object value = constructor.newInstance(args);
        return value instanceof Event event ? event : null;
      } catch (ReflectiveOperationException ignored) {
      }
    }
    return null;
  }

  /**
   * Uses the first overload from CompatReflection.methods that accepts the arguments. A failing
   * invocation returns null without trying later overloads, so null can mean a missing method, a
   * void method or a failure.
   */
  private static Object call(Object target, String methodName, Object... args) {
    if (target == null) return null;
    for (Method method : CompatReflection.methods(target.getClass(), methodName)) {
      if (!matches(method.getParameterTypes(), args)) continue;
      try {
        return method.invoke(target, args);
      } catch (ReflectiveOperationException ignored) {
        return null;
      }
    }
    return null;
  }

  /**
   * The arity must be exact, and a null argument fits any reference parameter but no primitive
   * one. Primitive parameters are checked against their wrapper with no widening: a Float fits a
   * float parameter, but an Integer does not.
   */
  private static boolean matches(Class<?>[] parameters, Object[] args) {
    if (parameters.length != args.length) return false;
    for (int i = 0; i < parameters.length; i++) {
      if (args[i] == null) {
        if (parameters[i].isPrimitive()) return false;
      } else if (!boxed(parameters[i]).isInstance(args[i])) {
        return false;
      }
    }
    return true;
  }

  /**
   * Types that are not primitive, including void, are returned unchanged.
   */
  private static Class<?> boxed(Class<?> type) {
    if (!type.isPrimitive()) return type;
    if (type == boolean.class) return Boolean.class;
    if (type == int.class) return Integer.class;
    if (type == float.class) return Float.class;
    if (type == double.class) return Double.class;
    if (type == long.class) return Long.class;
    if (type == short.class) return Short.class;
    if (type == byte.class) return Byte.class;
    if (type == char.class) return Character.class;
    return type;
  }

  /**
   * Uses equals, so a value that comes back unchanged is not written again. A null result from the
   * copy is never copied, so effects cannot clear a field to null this way.
   */
  private static void copyChanged(
      Object original, Object mirrored, String getter, String setter) {
    Object before = call(original, getter);
    Object after = call(mirrored, getter);
    if (after != null && !after.equals(before)) call(original, setter, after);
  }

  /**
   * The registry is read from the static REGISTRY field, either through the Supplier interface or
   * a reflective get() call. Exceptions propagate, and every caller turns them into an early
   * return.
   */
  @SuppressWarnings("unchecked")
  private static Object resolveSpecialEffectRegistry() throws ReflectiveOperationException {
    Class<?> registryClass = Class.forName(
        "mods.flammpfeil.slashblade.registry.SpecialEffectsRegistry");
    Field field = registryClass.getField("REGISTRY");
    Object supplier = field.get(null);
    return supplier instanceof java.util.function.Supplier<?> value
        ? value.get() : call(supplier, "get");
  }

  /**
   * Reads the static capability field; the unchecked cast only gives it a usable type for
   * getCapability.
   */
  @SuppressWarnings("unchecked")
  private static Capability<Object> resolvePropertiesCapability()
      throws ReflectiveOperationException {
    Class<?> handler = Class.forName(
        "com.til.recasting.handler.CapabilityRegistryHandler");
    return (Capability<Object>) handler.getField("PROPERTIES_DEFINITION_EXTENSION").get(null);
  }

  /**
   * Returns null when the capability was never resolved or the stack does not provide it;
   * selectHighestEffects passes that null to getLevel.
   */
  private static Object properties(ItemStack blade) {
    return propertiesCapability == null ? null : blade.getCapability(propertiesCapability)
        .resolve().orElse(null);
  }

  /**
   * Also reads false after MIRRORING.remove(), because the thread-local re-supplies its initial
   * false.
   */
  private static boolean isMirroring() {
    return Boolean.TRUE.equals(MIRRORING.get());
  }

  /**
   * These converters turn null or an unexpected type into false or 0. A getter that cannot be
   * called, for example in mirrorAttack, therefore contributes a change of 0.
   */
  private static boolean booleanValue(Object value) {
    return value instanceof Boolean result && result;
  }

  private static int intValue(Object value) {
    return value instanceof Number number ? number.intValue() : 0;
  }

  private static float floatValue(Object value) {
    return value instanceof Number number ? number.floatValue() : 0.0f;
  }

  private static double doubleValue(Object value) {
    return value instanceof Number number ? number.doubleValue() : 0.0;
  }

  /**
   * Walks up to 8 owner links and returns the first living entity after the start, never the start
   * itself; for example, an arrow shot by a skeleton yields the skeleton at depth 1. A missing or
   * self-referencing owner ends the walk with null.
   */
  private static LivingEntity findLivingOwner(Entity entity) {
    Entity current = entity;
    for (int depth = 0; current != null && depth < 8; depth++) {
      if (depth > 0 && current instanceof LivingEntity living) return living;
      Entity owner = ownerOf(current);
      if (owner == null || owner == current) return null;
      current = owner;
    }
    return null;
  }

  /**
   * Unlike findLivingOwner this checks the start entity too, and keeps walking through non-player
   * owners. An arrow from a tamed wolf owned by a player therefore yields the player, if it is a
   * ServerPlayer within 8 steps.
   */
  private static ServerPlayer findPlayerAttacker(Entity source) {
    Entity current = source;
    for (int depth = 0; current != null && depth < 8; depth++) {
      if (current instanceof ServerPlayer player) return player;
      Entity owner = ownerOf(current);
      if (owner == null || owner == current) return null;
      current = owner;
    }
    return null;
  }

  /**
   * Tries the TraceableEntity accessor, then the OwnableEntity one, then reflective getShooter and
   * getOwner; a getter result counts only if it is an Entity.
   */
  private static Entity ownerOf(Entity entity) {
    if (entity instanceof TraceableEntity traceable) return traceable.m_19749_();
    if (entity instanceof OwnableEntity ownable) return ownable.m_269323_();
    for (String methodName : new String[] {"getShooter", "getOwner"}) {
      Object value = call(entity, methodName);
      if (value instanceof Entity owner) return owner;
    }
    return null;
  }

  /**
   * Called once per blade with its current state object and the effects that blade won in
   * selectHighestEffects.
   */
  @FunctionalInterface
  private interface BladeAction {
    void run(ItemStack blade, Object state, List<Object> effects);
  }

  /**
   * The blade chosen for an effect and the level it was chosen at, which is compared when later
   * blades offer the same effect.
   */
  private record SelectedEffect(ItemStack blade, int level) {
  }

  /**
   * A field that invokeEffectsWithBladeEvent overwrote, paired with the original value restored
   * after the effects run.
   */
  private record FieldSwap(Field field, Object value) {
  }
}
