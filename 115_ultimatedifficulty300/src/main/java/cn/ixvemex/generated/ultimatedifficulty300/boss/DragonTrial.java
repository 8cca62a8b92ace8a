/*
 * Runs a two-form boss fight for the dragon in the End, driven by Fabric's entity-load,
 * end-of-world-tick and after-death events. When a dragon loads in the End it gets first- or
 * second-form attributes, name and tag. A first-form death, reported through interceptDragonKilled
 * or seen by onDeath, opens a per-world Transition that breaks the crystals, calls the fight back
 * after 40 ticks and spawns the final form after 210. Each End tick then trims the End to one
 * dragon, keeps the fight's boss bar on it, and advances that dragon's DragonState. That state
 * covers island containment and first-form fireballs, plus, for the final form, healing, perch
 * windows, steered dives with withdraw points, contact and bite hits with ground-bounded
 * knockback, and a blindness aura. All cross-tick state sits in static concurrent maps keyed by
 * entity UUID or world key, and exists only in memory.
 */
package cn.ixvemex.generated.ultimatedifficulty300.boss;

import cn.ixvemex.generated.ultimatedifficulty300.AbyssTrialMod;
import cn.ixvemex.generated.ultimatedifficulty300.advancement.AbyssAdvancements;
import cn.ixvemex.generated.ultimatedifficulty300.mixin.EnderDragonFightAccessor;
import cn.ixvemex.generated.ultimatedifficulty300.util.AttributeUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.class_124;
import net.minecraft.class_1259;
import net.minecraft.class_1282;
import net.minecraft.class_1294;
import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_1510;
import net.minecraft.class_1511;
import net.minecraft.class_1513;
import net.minecraft.class_1527;
import net.minecraft.class_1670;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2881;
import net.minecraft.class_3213;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3532;
import net.minecraft.class_3730;
import net.minecraft.class_5134;
import net.minecraft.class_5321;

/**
 * Static-only holder; the private constructor keeps it from being instantiated, and register()
 * must be called for any of its handlers to run.
 */
public final class DragonTrial {
    /**
     * Base health written by applyPhaseOne; the dragon is healed to it only when the first-form
     * tag is newly added.
     */
    public static final double PHASE_ONE_HEALTH = 300.0;
    public static final double PHASE_TWO_HEALTH = 400.0;
    /**
     * Written as the base of the second attribute in both apply methods; the final form's own
     * contact and bite hits use PHASE_TWO_DAMAGE instead.
     */
    public static final double BITE_DAMAGE = 24.0;
    public static final float PHASE_TWO_DAMAGE = 32.5F;

    /**
     * Timings below are in ticks; the transition log divides by 20.0 to report seconds, so
     * PHASE_TWO_DELAY of 210 prints as 10.5. A dive may only start on an age that is a multiple of
     * DIVE_INTERVAL, and perch windows never open at an age of DIVE_INTERVAL or less.
     */
    private static final int DIVE_INTERVAL = 80;
    private static final int DIVE_DURATION = 160;
    /**
     * 20 * 60 = 1200 ticks, so the first perch window opens at age 1200 and the next at 2400.
     */
    private static final int PERCH_INTERVAL = 20 * 60;
    private static final int PERCH_DURATION = 240;
    /**
     * Measured from the moment beginTransition stores the Transition: the fight is called back at
     * tick 40 and the final form spawns at tick 210.
     */
    private static final int CRYSTAL_RELIGHT_DELAY = 40;
    private static final int PHASE_TWO_DELAY = 210;
    /**
     * Ticks a player is immune to further contact or bite hits from the same dragon. The countdown
     * only runs on final-form ticks outside a perch window.
     */
    private static final int IMPACT_COOLDOWN = 60;

    // Dive aiming: height above the player's feet, how far past the player the
    // charge is aimed, and the range inside which it aims at the player directly.
    private static final double DIVE_AIM_HEIGHT = 1.2;
    private static final double DIVE_PASS_THROUGH = 60.0;
    /**
     * Example: with the player 30 blocks away the aim is 60 blocks beyond them along the
     * dragon-to-player line; at 12 blocks or less it is the raised player position itself.
     */
    private static final double DIVE_FINAL_HOMING = 12.0;

    // Knockback distance is rolled per hit and then shortened so it stays over ground.
    private static final double BITE_RANGE = 4.5;
    private static final double KNOCK_MIN = 1.0;
    private static final double KNOCK_MAX = 5.0;
    /**
     * A guard lasts 40 ticks. It stops a player's sideways motion only while they are past the
     * rolled distance and still moving faster than 0.16 per tick.
     */
    private static final int KNOCK_GUARD_TICKS = 40;
    private static final double KNOCK_GUARD_SPEED = 0.16;

    /**
     * Players within 8 blocks are blinded for 100 ticks. They cannot be blinded again until their
     * 100-tick cooldown has counted down.
     */
    private static final double BLINDNESS_RANGE = 8.0;
    private static final int BLINDNESS_DURATION = 100;
    private static final int BLINDNESS_COOLDOWN = 100;
    /**
     * Compared squared in nearestPlayer, so only players within 96 blocks can be chosen as a
     * target.
     */
    private static final double AGGRO_RANGE = 96.0;

    /**
     * Every 50 ticks of age the final form gets a 1.0 call to method_6025.
     */
    private static final int REGENERATION_PERIOD = 50;
    /**
     * Horizontal radius around the fight origin used by containToIsland and, scaled by a reach
     * factor, by clampToLeash. The teleport threshold is 1.6 times it, 102.4 blocks.
     */
    private static final double ISLAND_LEASH = 64.0;
    private static final double LEASH_CEILING_Y = 140.0;
    private static final double PHASE_TWO_SPAWN_DISTANCE = 40.0;

    // After a dive or a hit, the dragon flies off to a withdraw point before
    // it may dive again.
    private static final double WITHDRAW_DISTANCE = 48.0;
    /**
     * A withdraw point is 48 blocks ahead along the current heading and 14 blocks up, before leash
     * clamping. It counts as reached within 14 blocks, and a withdraw is abandoned after 80 ticks.
     */
    private static final double WITHDRAW_LIFT = 14.0;
    private static final int WITHDRAW_TICKS = 80;
    private static final double WITHDRAW_ARRIVE_RANGE = 14.0;

    // Phase 1: a fireball at the nearest visible player while it circles or strafes.
    private static final int AIR_BREATH_INTERVAL = 100;
    /**
     * Tags stay on the entity itself. PHASE_TWO_DRAGONS lives only in this class, so isPhaseTwo
     * checks both.
     */
    private static final String TAG_PHASE_ONE = "abyss_dragon_phase_one";
    private static final String TAG_PHASE_TWO = "abyss_dragon_phase_two";

    /**
     * Holds a final-form UUID from the instant spawnPhaseTwoDragon creates it. The load event
     * fired by adding the entity therefore already sees it as second form and calls applyPhaseTwo,
     * which adds the tag.
     */
    private static final Set<UUID> PHASE_TWO_DRAGONS = ConcurrentHashMap.newKeySet();
    /**
     * UUIDs whose death has been handled, or that enforceSingleDragon discarded. beginTransition
     * refuses any UUID already present, so a death reported twice starts one transition at most.
     * Entries are never removed.
     */
    private static final Set<UUID> PROCESSED_DEATHS = ConcurrentHashMap.newKeySet();
    /**
     * Created lazily by tickDragon. Entries are dropped on death, at the start of a transition,
     * and when a dragon is discarded as a duplicate.
     */
    private static final Map<UUID, DragonState> STATES = new ConcurrentHashMap<>();
    /**
     * At most one pending transition per world key; tick removes it right before spawning the
     * final form.
     */
    private static final Map<class_5321<class_1937>, Transition> TRANSITIONS = new ConcurrentHashMap<>();
    /**
     * One guard per player UUID; a new hit replaces the previous guard.
     */
    private static final Map<UUID, KnockGuard> KNOCK_GUARDS = new ConcurrentHashMap<>();

    private DragonTrial() {}

    /**
     * Each call adds another set of the three handlers, so it belongs in one-time initialisation.
     */
    public static void register() {
        ServerEntityEvents.ENTITY_LOAD.register((entity, world) -> {
            if (entity instanceof class_1510 dragon) onDragonLoad(dragon, world);
        });
        ServerTickEvents.END_WORLD_TICK.register(DragonTrial::tick);
        ServerLivingEntityEvents.AFTER_DEATH.register(DragonTrial::onDeath);
    }

    /**
     * Only the End is handled here. Any dragon that is not second form, including one carrying no
     * tag yet, is given the first form.
     */
    private static void onDragonLoad(class_1510 dragon, class_3218 world) {
        if (!world.method_27983().equals(class_1937.field_25181)) return;
        if (isPhaseTwo(dragon)) {
            applyPhaseTwo(dragon);
        } else {
            applyPhaseOne(dragon);
        }
    }

    private static void applyPhaseOne(class_1510 dragon) {
        AttributeUtil.setBase(dragon, class_5134.field_23716, PHASE_ONE_HEALTH);
        AttributeUtil.setBase(dragon, class_5134.field_23721, BITE_DAMAGE);
        dragon.method_5665(class_2561.method_43470("Abyssal Ender Dragon \u00b7 First Form")
            .method_27692(class_124.field_1064));
        dragon.method_5880(true);
        // A dragon with no fight origin gets the same default position that fightOrigin falls back
        // to.
        if (dragon.method_51854() == null) dragon.method_51853(class_2338.field_10980);
        // Heal to full only when the tag is newly added.
        if (dragon.method_5780(TAG_PHASE_ONE)) dragon.method_6033(dragon.method_6063());
    }

    private static void applyPhaseTwo(class_1510 dragon) {
        AttributeUtil.setBase(dragon, class_5134.field_23716, PHASE_TWO_HEALTH);
        AttributeUtil.setBase(dragon, class_5134.field_23721, BITE_DAMAGE);
        dragon.method_5665(class_2561.method_43470("Abyssal Ender Dragon \u00b7 Final Form")
            .method_27692(class_124.field_1076));
        dragon.method_5880(true);
        if (dragon.method_51854() == null) dragon.method_51853(class_2338.field_10980);
        // Checked before adding so the heal to full happens once; reloading a tagged final form
        // keeps its current health.
        if (!dragon.method_5752().contains(TAG_PHASE_TWO)) {
            dragon.method_5780(TAG_PHASE_TWO);
            dragon.method_6033(dragon.method_6063());
        }
    }

    /**
     * The set covers a freshly spawned dragon before its tag is added; the tag covers a dragon the
     * set does not hold.
     */
    public static boolean isPhaseTwo(class_1510 dragon) {
        return PHASE_TWO_DRAGONS.contains(dragon.method_5667())
            || dragon.method_5752().contains(TAG_PHASE_TWO);
    }

    /** A dragon of either form of this trial. */
    public static boolean isAbyssDragon(class_1510 dragon) {
        return isPhaseTwo(dragon) || dragon.method_5752().contains(TAG_PHASE_ONE);
    }

    /**
     * A dragon carrying both tags counts as second form, never as first.
     */
    public static boolean isAbyssPhaseOne(class_1510 dragon) {
        return !isPhaseTwo(dragon) && dragon.method_5752().contains(TAG_PHASE_ONE);
    }

    /** A dragon that is dead or dying. */
    public static boolean isDying(class_1510 dragon) {
        // Any one of the three checks is enough. The third compares the current phase of the
        // dragon's phase manager with field_7068.
        return dragon.method_29504()
            || dragon.field_7031 > 0
            || dragon.method_6831().method_6864().method_6849() == class_1527.field_7068;
    }

    /**
     * True while a transition is pending even if no dragon is present, so the interval between
     * forms still counts as the trial's.
     */
    public static boolean trialOwnsEnd(class_3218 world) {
        if (world == null || !world.method_27983().equals(class_1937.field_25181)) return false;
        if (TRANSITIONS.containsKey(world.method_27983())) return true;
        for (class_1510 dragon : world.method_18776()) {
            if (isAbyssDragon(dragon)) return true;
        }
        return false;
    }

    /**
     * The death of a first-form dragon in the End is rerouted into the transition
     * to the second form; a second-form death is never intercepted.
     */
    public static boolean interceptDragonKilled(class_2881 fight, class_1510 dragon) {
        // Returns true once all checks pass, even when beginTransition then returns early because
        // this death or a transition for the world was already handled. A second-form dragon,
        // another world or a null fight yields false.
        if (isPhaseTwo(dragon)) return false;
        if (!(dragon.method_73183() instanceof class_3218 world)
            || !world.method_27983().equals(class_1937.field_25181)) return false;
        if (fight == null) return false;
        beginTransition(world, dragon, fight);
        return true;
    }

    private static void beginTransition(class_3218 world, class_1510 dragon, class_2881 fight) {
        // The UUID is marked before the transition check, so a death arriving while another
        // transition runs is still consumed and cannot start one later.
        if (!PROCESSED_DEATHS.add(dragon.method_5667())) return;
        if (TRANSITIONS.containsKey(world.method_27983())) return;

        // The cast relies on the fight object implementing EnderDragonFightAccessor. The two
        // setters mark the fight killed and clear its previously-killed flag.
        EnderDragonFightAccessor state = (EnderDragonFightAccessor) fight;
        state.abyssSetDragonKilled(true);
        state.abyssSetPreviouslyKilled(false);
        // The first form's counters and cooldowns must not carry over; the final form gets a new
        // UUID and state.
        STATES.remove(dragon.method_5667());
        // Every crystal in the world is removed at once; the Transition later calls method_12524
        // on the fight at tick 40.
        shatterCrystals(world);

        // The origin falls back to class_3218.field_25144 here, not to the default fightOrigin
        // uses. It is copied into the Transition and becomes the final form's fight origin.
        class_2338 origin = dragon.method_51854() != null ? dragon.method_51854() : class_3218.field_25144;
        TRANSITIONS.put(world.method_27983(), new Transition(world, fight, origin));
        AbyssTrialMod.LOGGER.info("[深渊试炼] 第一形态末影龙阵亡，{} 秒后召唤终焉形态",
            PHASE_TWO_DELAY / 20.0);
    }

    /**
     * The predicate accepts every entity of that type. Each one gets a sound and a single particle
     * at its position, then is removed.
     */
    private static void shatterCrystals(class_3218 world) {
        for (class_1511 crystal : world.method_18198(class_1299.field_6110, entity -> true)) {
            world.method_60511(null, crystal.method_23317(), crystal.method_23318(), crystal.method_23321(),
                class_3417.field_15152, class_3419.field_15251, 1.0F, 1.0F);
            world.method_65096(class_2398.field_11221, crystal.method_23317(), crystal.method_23318(),
                crystal.method_23321(), 1, 0.0, 0.0, 0.0, 0.0);
            crystal.method_31472();
        }
    }

    /**
     * Called only from tick, after the Transition has already left TRANSITIONS, so a given
     * transition reaches here once.
     */
    private static void spawnPhaseTwoDragon(Transition transition) {
        class_3218 world = transition.world;
        // Never spawn a second final-form dragon; reclaim the existing one instead.
        class_1510 existing = findPhaseTwoDragon(world);
        if (existing != null) {
            claimFight(world, existing, transition.fight);
            AbyssTrialMod.LOGGER.info("[深渊试炼] 终焉形态已在场，跳过重复召唤");
            return;
        }

        // If creation returns null nothing is spawned, and no transition remains to retry it.
        class_1510 dragon = class_1299.field_6116.method_5883(world, class_3730.field_16467);
        if (dragon == null) return;

        class_2338 origin = transition.origin;
        dragon.method_51853(origin);
        // Starts in the same phase that tickPerchWindow and containToIsland fall back to.
        dragon.method_6831().method_6863(class_1527.field_7069);
        class_243 centre = new class_243(origin.method_10263() + 0.5, origin.method_10264(), origin.method_10260() + 0.5);
        class_3222 nearestInitial = nearestPlayerTo(world, centre);
        if (nearestInitial != null) {
            // Spawn out past the nearest player, away from the centre, facing them.
            double dx = nearestInitial.method_23317() - (origin.method_10263() + 0.5);
            double dz = nearestInitial.method_23321() - (origin.method_10260() + 0.5);
            double len = Math.hypot(dx, dz);
            if (len > 1.0) { dx /= len; dz /= len; } else {
                double a = world.field_9229.method_43058() * Math.PI * 2.0;
                dx = Math.cos(a); dz = Math.sin(a);
            }
            class_243 spawn = clampToLeash(new class_243(
                nearestInitial.method_23317() + dx * PHASE_TWO_SPAWN_DISTANCE,
                class_3532.method_15350(nearestInitial.method_23318() + 2.0, 60.0, 140.0),
                nearestInitial.method_23321() + dz * PHASE_TWO_SPAWN_DISTANCE), origin, 0.92);
            // Yaw and pitch come from the vector between the spawn point and the player, so the
            // dragon starts facing them.
            class_243 toPlayer = nearestInitial.method_33571().method_1020(spawn);
            float yaw = (float) Math.toDegrees(Math.atan2(-toPlayer.field_1352, toPlayer.field_1350));
            float pitch = (float) -Math.toDegrees(Math.atan2(toPlayer.field_1351,
                Math.hypot(toPlayer.field_1352, toPlayer.field_1350)));
            dragon.method_5808(spawn.field_1352, spawn.field_1351, spawn.field_1350, yaw, pitch);
            // Starting with a full dive countdown makes the first tick steer a charge at once,
            // rather than waiting for an age divisible by DIVE_INTERVAL.
            DragonState initial = new DragonState();
            initial.diveTicksLeft = DIVE_DURATION;
            STATES.put(dragon.method_5667(), initial);
        } else {
            // With no player present the dragon appears 128 blocks above the origin with a random
            // yaw and no preset state; tickDragon creates a default one.
            dragon.method_5808(origin.method_10263() + 0.5, origin.method_10264() + 128.0,
                origin.method_10260() + 0.5, world.field_9229.method_43057() * 360.0F, 0.0F);
        }
        // Must precede adding the entity, so that the load event treats it as second form.
        PHASE_TWO_DRAGONS.add(dragon.method_5667());
        world.method_8649(dragon);
        claimFight(world, dragon, transition.fight);
    }

    /**
     * Returns the first second-form dragon in the world's list, or null.
     */
    private static class_1510 findPhaseTwoDragon(class_3218 world) {
        for (class_1510 dragon : world.method_18776()) {
            if (isPhaseTwo(dragon)) return dragon;
        }
        return null;
    }

    /** Bind the dragon to the world's fight (or the requested one) and mark it as the live dragon. */
    private static void claimFight(class_3218 world, class_1510 dragon, class_2881 requested) {
        // The world's own fight takes precedence; the requested one is used only when the world
        // has none. The dragon's fight is set even when both are null.
        class_2881 fight = world.method_29198() != null
            ? world.method_29198() : requested;
        dragon.method_51852(fight);
        if (fight == null) return;
        EnderDragonFightAccessor state = (EnderDragonFightAccessor) fight;
        state.abyssSetDragonUuid(dragon.method_5667());
        state.abyssSetDragonKilled(false);
    }

    /**
     * Fires for every living death; only dragons in the End get past the first check. Both forms
     * grant an advancement to players within 256 blocks of the dragon.
     */
    private static void onDeath(class_1309 entity, class_1282 source) {
        if (!(entity instanceof class_1510 dragon)
            || !(dragon.method_73183() instanceof class_3218 world)
            || !world.method_27983().equals(class_1937.field_25181)) return;

        if (isPhaseTwo(dragon)) {
            AbyssAdvancements.grantToAllInRange(world, dragon.method_73189(), 256.0, AbyssAdvancements.DEFEAT_PHASE_TWO);
            // Only the in-memory marks are cleared; the tag stays on the entity.
            PHASE_TWO_DRAGONS.remove(dragon.method_5667());
            STATES.remove(dragon.method_5667());
            return;
        }

        AbyssAdvancements.grantToAllInRange(world, dragon.method_73189(), 256.0, AbyssAdvancements.DEFEAT_PHASE_ONE);
        // beginTransition() ignores deaths already processed or a transition already running.
        if (!isAbyssDragon(dragon)) return;
        // The dragon's own fight is preferred here, the reverse of the order used in claimFight
        // and assertBossBar.
        class_2881 fight = dragon.method_6829() != null ? dragon.method_6829()
            : world.method_29198();
        if (fight != null) beginTransition(world, dragon, fight);
    }

    /**
     * Runs for every world; only End worlds ever get Transition entries, and the rest of the
     * method returns early elsewhere.
     */
    private static void tick(class_3218 world) {
        Transition transition = TRANSITIONS.get(world.method_27983());
        if (transition != null) {
            transition.ticks++;
            // The relit flag makes the fight call happen once, at tick 40; the spawn follows at
            // tick 210.
            if (!transition.relit && transition.ticks >= CRYSTAL_RELIGHT_DELAY) {
                transition.relit = true;
                if (transition.fight != null) transition.fight.method_12524();
            }
            if (transition.ticks >= PHASE_TWO_DELAY) {
                // Removed before spawning, so this transition cannot fire twice.
                TRANSITIONS.remove(world.method_27983());
                spawnPhaseTwoDragon(transition);
            }
        }

        if (!world.method_27983().equals(class_1937.field_25181)) return;
        enforceSingleDragon(world);
        // While waiting, the boss bar is left alone, because assertBossBar would clear the killed
        // flag that beginTransition set.
        boolean waitingForPhaseTwo = TRANSITIONS.containsKey(world.method_27983());
        for (class_1510 dragon : world.method_18776()) {
            if (!waitingForPhaseTwo) assertBossBar(world, dragon);
            // The boss bar is still kept for a dying dragon, but nothing else runs for it.
            if (isDying(dragon)) continue;
            tickDragon(world, dragon);
        }
        // Guards are advanced once per End tick, after all dragons have acted, so hits made this
        // tick are already registered.
        tickKnockGuards(world);
    }

    /** Keep only one dragon in the End: the final form if present, otherwise the
     *  fight's official dragon, otherwise the first one; discard the rest. */
    private static void enforceSingleDragon(class_3218 world) {
        List<? extends class_1510> alive = world.method_18776();
        if (alive.size() <= 1) return;
        class_1510 keep = null;
        for (class_1510 dragon : alive) {
            if (isPhaseTwo(dragon)) { keep = dragon; break; }
        }
        if (keep == null) {
            class_2881 fight = world.method_29198();
            UUID official = fight == null ? null : fight.method_52179();
            if (official != null) {
                for (class_1510 dragon : alive) {
                    if (official.equals(dragon.method_5667())) { keep = dragon; break; }
                }
            }
        }
        if (keep == null) keep = alive.get(0);
        for (class_1510 dragon : alive) {
            if (dragon == keep) continue;
            AbyssTrialMod.LOGGER.info("[深渊试炼] 末地出现多余的末影龙，已清除，保留唯一的那一条");
            PHASE_TWO_DRAGONS.remove(dragon.method_5667());
            // Marking a discarded dragon processed keeps any later death event for it from
            // starting a transition.
            PROCESSED_DEATHS.add(dragon.method_5667());
            STATES.remove(dragon.method_5667());
            dragon.method_31472();
        }
    }

    /** Keep the fight's boss bar bound to this dragon and showing its name, health and form. */
    private static void assertBossBar(class_3218 world, class_1510 dragon) {
        // Prefers the world's fight, then the dragon's own; with neither nothing changes.
        class_2881 fight = world.method_29198() != null
            ? world.method_29198() : dragon.method_6829();
        if (fight == null) return;
        dragon.method_51852(fight);
        EnderDragonFightAccessor state = (EnderDragonFightAccessor) fight;
        // Runs every tick, keeping the fight's dragon UUID and killed flag in line with whichever
        // dragon is present.
        if (!dragon.method_5667().equals(fight.method_52179())) state.abyssSetDragonUuid(dragon.method_5667());
        if (state.abyssGetDragonKilled()) state.abyssSetDragonKilled(false);

        class_3213 bar = state.abyssGetBossBar();
        float max = dragon.method_6063();
        // Example: 150 of 400 health gives 0.375. A non-positive max shows a full bar, and the
        // ratio is clamped to [0, 1].
        float portion = max <= 0.0F ? 1.0F
            : Math.max(0.0F, Math.min(1.0F, dragon.method_6032() / max));
        bar.method_14091(true);
        bar.method_5413(dragon.method_5476());
        bar.method_5408(portion);
        // The bar colour depends on the form, so a second-form dragon is visibly different from
        // the first.
        bar.method_5416(isPhaseTwo(dragon) ? class_1259.class_1260.field_5788 : class_1259.class_1260.field_5783);
    }

    /**
     * Containment runs first for both forms. The first form then only breathes fire. The final
     * form's actions are all skipped while a perch window is open, and this includes its cooldown
     * countdowns.
     */
    private static void tickDragon(class_3218 world, class_1510 dragon) {
        DragonState state = STATES.computeIfAbsent(dragon.method_5667(), ignored -> new DragonState());
        state.age++;
        containToIsland(dragon, state);

        if (!isPhaseTwo(dragon)) {
            tickPhaseOneBreath(world, dragon, state);
            return;
        }

        // With a period of 50, healing happens at ages 50, 100, 150 and so on, which is 0.4 calls
        // per second.
        if (state.age % REGENERATION_PERIOD == 0) dragon.method_6025(1.0F);

        tickPerchWindow(dragon, state);
        if (state.perchTicksLeft > 0) return;

        class_3222 target = nearestPlayer(world, dragon);
        tickDive(dragon, state, target);

        // Counters are decremented before hits are checked and are never removed, so they go
        // negative; getOrDefault treats anything at zero or below as ready.
        state.impactCooldowns.replaceAll((id, ticks) -> ticks - 1);
        applyImpactDamage(world, dragon, state);

        state.blindnessCooldowns.replaceAll((id, ticks) -> ticks - 1);
        applyBlindnessAura(world, dragon, state);
    }

    /** Every {@value AIR_BREATH_INTERVAL} ticks, while circling or strafing, shoot a
     *  dragon fireball from the head at the nearest player it can see. */
    private static void tickPhaseOneBreath(class_3218 world, class_1510 dragon, DragonState state) {
        // Fires at ages 100, 200 and so on, and only in one of the two listed phases with a
        // visible target.
        if (state.age % AIR_BREATH_INTERVAL != 0) return;
        class_1527<?> current = dragon.method_6831().method_6864().method_6849();
        if (current != class_1527.field_7069 && current != class_1527.field_7076) return;
        class_3222 target = nearestPlayer(world, dragon);
        if (target == null || !dragon.method_6057(target)) return;
        class_243 look = dragon.method_5828(1.0F);
        // The origin is the head part's position offset by the negated look vector horizontally
        // and raised 0.5. The direction to the target's mid-height is then normalised.
        double originX = dragon.field_7017.method_23317() - look.field_1352;
        double originY = dragon.field_7017.method_23323(0.5) + 0.5;
        double originZ = dragon.field_7017.method_23321() - look.field_1350;
        class_243 toward = new class_243(target.method_23317() - originX, target.method_23323(0.5) - originY,
            target.method_23321() - originZ).method_1029();
        class_1670 fireball = new class_1670(world, dragon, toward);
        // The fireball is positioned after construction; yaw and pitch stay zero.
        fireball.method_5808(originX, originY, originZ, 0.0F, 0.0F);
        // 1017: dragon shoot world event
        world.method_8444(null, 1017, dragon.method_24515(), 0);
        world.method_8649(fireball);
    }

    /** Every {@value PERCH_INTERVAL} ticks the dragon takes a perch window of
     *  {@value PERCH_DURATION} ticks, then returns to the holding pattern. */
    private static void tickPerchWindow(class_1510 dragon, DragonState state) {
        // While a window is open, the countdown re-issues phase field_7071 every 60 ticks (at 180,
        // 120 and 60 for a 240-tick window), and it switches back to field_7069 when the countdown
        // reaches zero.
        if (state.perchTicksLeft > 0) {
            state.perchTicksLeft--;
            if (state.perchTicksLeft == 0) {
                dragon.method_6831().method_6863(class_1527.field_7069);
            } else if (state.perchTicksLeft % 60 == 0) {
                dragon.method_6831().method_6863(class_1527.field_7071);
            }
            return;
        }
        // Opening a window cancels any withdraw in progress, so the dragon does not resume it
        // afterwards.
        if (state.age > DIVE_INTERVAL && state.age % PERCH_INTERVAL == 0) {
            state.perchTicksLeft = PERCH_DURATION;
            state.withdrawTicksLeft = 0;
            state.withdrawAim = null;
            dragon.method_6831().method_6863(class_1527.field_7071);
        }
    }

    /**
     * A single dive segment. The charge is steered every tick towards the player's
     * current position; between segments the dragon flies to its withdraw point
     * before it may dive again.
     */
    private static void tickDive(class_1510 dragon, DragonState state, class_3222 target) {
        // On arrival or timeout the withdraw ends and a full dive is armed. Control falls through,
        // so the new dive steers on the same tick without waiting for an age divisible by
        // DIVE_INTERVAL.
        if (state.withdrawTicksLeft > 0 && state.withdrawAim != null) {
            state.withdrawTicksLeft--;
            boolean reached = dragon.method_73189().method_1025(state.withdrawAim)
                <= WITHDRAW_ARRIVE_RANGE * WITHDRAW_ARRIVE_RANGE;
            if (reached || state.withdrawTicksLeft == 0) {
                state.withdrawAim = null;
                state.diveTicksLeft = DIVE_DURATION;
            } else {
                steerCharging(dragon, target, state.withdrawAim);
                return;
            }
        }

        // An active dive counts down; on its last tick it arms a withdraw instead of steering. A
        // new dive starts only with a target and on an age divisible by DIVE_INTERVAL.
        if (state.diveTicksLeft > 0) {
            state.diveTicksLeft--;
            if (state.diveTicksLeft == 0) {
                armWithdraw(dragon, state);
                return;
            }
        } else if (target == null || state.age % DIVE_INTERVAL != 0) {
            return;
        } else {
            state.diveTicksLeft = DIVE_DURATION;
        }

        // A dive with no player in range keeps counting down without being steered.
        if (target == null) return;
        class_243 playerPos = target.method_73189().method_1031(0.0, DIVE_AIM_HEIGHT, 0.0);
        class_243 aim = playerPos;
        // Example: at 30 blocks the aim is 60 beyond the player, 90 from the dragon, and
        // clampToLeash then keeps it within 57.6 blocks of the origin and between heights 50 and
        // 140.
        if (dragon.method_73189().method_1022(playerPos) > DIVE_FINAL_HOMING) {
            class_243 lead = playerPos.method_1020(dragon.method_73189()).method_1029();
            aim = playerPos.method_1019(lead.method_1021(DIVE_PASS_THROUGH));
        }
        steerCharging(dragon, target, clampToLeash(aim, fightOrigin(dragon), 0.9));
    }

    /**
     * If the current phase is already a class_1513, only its target is updated. Otherwise, given a
     * player, the dragon looks at them, switches to phase field_7078, and sets the target if the
     * new phase is that type. Without a player and outside that phase, nothing happens.
     */
    private static void steerCharging(class_1510 dragon, class_3222 target, class_243 aim) {
        if (dragon.method_6831().method_6864() instanceof class_1513 charge) {
            charge.method_6840(aim);
        } else if (target != null) {
            dragon.method_5980(target);
            dragon.method_6831().method_6863(class_1527.field_7078);
            if (dragon.method_6831().method_6864() instanceof class_1513 charge) {
                charge.method_6840(aim);
            }
        }
    }

    /** Record where to fly off to: along the current heading, raised and kept within the leash. */
    private static void armWithdraw(class_1510 dragon, DragonState state) {
        class_243 velocity = dragon.method_18798();
        double hx = velocity.field_1352, hz = velocity.field_1350;
        double horizontal = Math.hypot(hx, hz);
        // Example: velocity (0.6,-0.1,0.8) from (10,80,10) gives (38.8,94,48.4). With the origin
        // at (0,_,0) that is 61.3 blocks out, so the 0.85 reach of 54.4 pulls it to about
        // (34.5,94,43.0). Near-zero movement falls back to the look direction, then to a random
        // angle.
        if (horizontal > 0.001) { hx /= horizontal; hz /= horizontal; }
        else {
            class_243 look = dragon.method_5828(1.0F);
            double lookLen = Math.hypot(look.field_1352, look.field_1350);
            if (lookLen > 0.001) { hx = look.field_1352 / lookLen; hz = look.field_1350 / lookLen; }
            else {
                double a = dragon.method_73183().field_9229.method_43058() * Math.PI * 2.0;
                hx = Math.cos(a); hz = Math.sin(a);
            }
        }
        state.withdrawAim = clampToLeash(new class_243(
            dragon.method_23317() + hx * WITHDRAW_DISTANCE,
            dragon.method_23318() + WITHDRAW_LIFT,
            dragon.method_23321() + hz * WITHDRAW_DISTANCE), fightOrigin(dragon), 0.85);
        // Clearing the dive countdown means a hit mid-dive ends that dive at once.
        state.withdrawTicksLeft = WITHDRAW_TICKS;
        state.diveTicksLeft = 0;
    }

    /** Body contact during a dive or charge, and a bite near the head outside the perch window. */
    private static void applyImpactDamage(class_3218 world, class_1510 dragon, DragonState state) {
        // Contact counts during a dive countdown or any phase of type class_1513, using the
        // player's box grown by 0.5. Both contact and bite use the same damage and the same
        // cooldown, so a player hit by contact this tick is skipped by the bite loop.
        boolean diving = state.diveTicksLeft > 0
            || dragon.method_6831().method_6864() instanceof class_1513;
        if (diving) {
            class_238 hitbox = dragon.method_5829();
            for (class_3222 player : world.method_18766(player -> player.method_5805()
                && player.method_5829().method_1014(0.5).method_994(hitbox))) {
                tryImpactHit(world, dragon, state, player, PHASE_TWO_DAMAGE, false);
            }
        }
        if (state.perchTicksLeft <= 0) {
            for (class_3222 player : world.method_18766(player -> player.method_5805()
                && player.method_5649(dragon.field_7017.method_23317(), dragon.field_7017.method_23318(),
                    dragon.field_7017.method_23321()) <= BITE_RANGE * BITE_RANGE)) {
                tryImpactHit(world, dragon, state, player, PHASE_TWO_DAMAGE, true);
            }
        }
    }

    /**
     * Shared hit logic: damage, bounded knockback, per-player cooldown, and the
     * dragon withdraws after every hit.
     */
    private static void tryImpactHit(class_3218 world, class_1510 dragon, DragonState state,
        class_3222 player, float damage, boolean bite) {
        // Players on cooldown, and those for which method_5655 is true, are skipped; the same
        // check ends a knock guard.
        if (state.impactCooldowns.getOrDefault(player.method_5667(), 0) > 0) return;
        if (player.method_5655()) return;
        player.method_64397(world, world.method_48963().method_48812(dragon), damage);
        knockBounded(world, dragon, player);
        if (bite) {
            world.method_43128(null, player.method_23317(), player.method_23318(), player.method_23321(),
                class_3417.field_14671, class_3419.field_15251, 0.7F, 1.6F);
        }
        state.impactCooldowns.put(player.method_5667(), IMPACT_COOLDOWN);
        // Each hit re-arms the withdraw from the dragon's current heading, so hitting several
        // players in one tick recomputes it each time.
        armWithdraw(dragon, state);
    }

    /** Knockback away from the dragon's head, with a distance rolled per hit and
     *  shortened so the path stays over ground. */
    private static void knockBounded(class_3218 world, class_1510 dragon, class_3222 player) {
        // The push is horizontal and away from the head part. A player almost exactly under it
        // gets a random direction instead.
        double dx = player.method_23317() - dragon.field_7017.method_23317();
        double dz = player.method_23321() - dragon.field_7017.method_23321();
        double horizontal = Math.sqrt(dx * dx + dz * dz);
        if (horizontal < 1.0E-4) {
            double a = world.field_9229.method_43058() * Math.PI * 2.0;
            dx = Math.cos(a);
            dz = Math.sin(a);
            horizontal = 1.0;
        }
        class_243 direction = new class_243(dx / horizontal, 0.0, dz / horizontal);

        class_243 origin = player.method_73189();
        // Example: a roll of 3.7 with ground found at 2 and 3 blocks gives seen = 3, a horizontal
        // speed of 0.3 and a guard limit of 3 blocks. The upward speed is a quarter of any
        // existing upward speed plus 0.06.
        double wanted = KNOCK_MIN + world.field_9229.method_43058() * (KNOCK_MAX - KNOCK_MIN);
        double seen = clampToGround(world, origin, direction, wanted);

        class_243 velocity = player.method_18798();
        double horizontalSpeed = 0.1 * seen;
        player.method_18800(direction.field_1352 * horizontalSpeed,
            Math.max(velocity.field_1351, 0.0) * 0.25 + 0.06,
            direction.field_1350 * horizontalSpeed);
        player.field_64356 = true;
        KNOCK_GUARDS.put(player.method_5667(), new KnockGuard(origin, seen, KNOCK_GUARD_TICKS));
    }

    /** Walk outward block by block and stop at the last distance that still has
     *  ground nearby; never less than one block. */
    private static double clampToGround(class_3218 world, class_243 origin, class_243 direction, double wanted) {
        // Probes run at whole steps 2, 3, ... up to wanted, and the walk stops at the first gap.
        // The result is therefore 1 or a whole number no larger than wanted; any roll below 2
        // returns 1.
        double safe = 1.0;
        for (double step = 2.0; step <= wanted; step += 1.0) {
            double probe = Math.min(step, wanted);
            if (!hasGroundNearby(world, origin, direction, probe)) break;
            safe = probe;
        }
        return safe;
    }

    private static boolean hasGroundNearby(class_3218 world, class_243 origin, class_243 direction, double ahead) {
        double x = origin.field_1352 + direction.field_1352 * ahead;
        double z = origin.field_1350 + direction.field_1350 * ahead;
        // Checks seven blocks in the target column, from one above the player's height down to
        // five below, and reports ground as soon as one fails method_26215.
        for (int drop = -1; drop <= 5; drop++) {
            class_2338 underfoot = class_2338.method_49637(x, origin.field_1351 - drop, z);
            if (!world.method_8320(underfoot).method_26215()) return true;
        }
        return false;
    }

    /** For the guard window after a knockback, stop the player's horizontal motion
     *  once they have travelled past the allowed distance and are still sliding. */
    private static void tickKnockGuards(class_3218 world) {
        if (KNOCK_GUARDS.isEmpty()) return;
        Iterator<Map.Entry<UUID, KnockGuard>> iterator = KNOCK_GUARDS.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<UUID, KnockGuard> entry = iterator.next();
            KnockGuard guard = entry.getValue();
            // Decremented before the checks, so a 40-tick guard is active for 39 ticks. It is
            // dropped when it expires or when the player is absent from this world, not alive, or
            // method_5655 is true.
            guard.ticksLeft--;

            List<class_3222> candidates = world.method_18766(p -> p.method_5667().equals(entry.getKey()));
            class_3222 player = candidates.isEmpty() ? null : candidates.get(0);
            if (guard.ticksLeft <= 0 || player == null || !player.method_5805() || player.method_5655()) {
                iterator.remove();
                continue;
            }
            class_243 velocity = player.method_18798();
            double horizontalSpeed = Math.hypot(velocity.field_1352, velocity.field_1350);
            double travelled = Math.hypot(player.method_23317() - guard.origin.field_1352,
                player.method_23321() - guard.origin.field_1350);
            // Motion is stopped only when the player is both past the rolled distance and still
            // faster than 0.16. The guard is kept afterwards, so a later slide within the window
            // is caught too.
            if (travelled <= guard.maxDistance || horizontalSpeed <= KNOCK_GUARD_SPEED) {
                continue;
            }
            // Only sideways motion is cancelled; vertical speed is kept so the player still falls
            // or rises normally.
            player.method_18800(0.0, velocity.field_1351, 0.0);
            player.field_64356 = true;
        }
    }

    /** Blind players near the dragon, at most once per cooldown each. */
    private static void applyBlindnessAura(class_3218 world, class_1510 dragon, DragonState state) {
        for (class_3222 player : world.method_18766(player -> player.method_5805()
            && !player.method_7325()
            && player.method_5858(dragon) <= BLINDNESS_RANGE * BLINDNESS_RANGE)) {
            // The cooldown equals the effect duration and counts down only on final-form ticks
            // outside a perch window. A player who stays within 8 blocks is blinded again about
            // when the previous effect ends.
            int cooldown = state.blindnessCooldowns.getOrDefault(player.method_5667(), 0);
            if (cooldown > 0) continue;
            AttributeUtil.timedEffect(player, class_1294.field_5919, BLINDNESS_DURATION, 0);
            world.method_43128(null, player.method_23317(), player.method_23318(), player.method_23321(),
                class_3417.field_14696, class_3419.field_15248, 0.6F, 1.4F);
            state.blindnessCooldowns.put(player.method_5667(), BLINDNESS_COOLDOWN);
        }
    }

    /**
     * Searches from 96 squared downward and uses <=, so among players at equal distance the later
     * one in the list wins; null means nobody within 96 blocks.
     */
    private static class_3222 nearestPlayer(class_3218 world, class_1510 dragon) {
        class_3222 nearest = null;
        double best = AGGRO_RANGE * AGGRO_RANGE;
        for (class_3222 player : world.method_18766(player -> player.method_5805() && !player.method_7325())) {
            double distance = player.method_5858(dragon);
            if (distance <= best) {
                best = distance;
                nearest = player;
            }
        }
        return nearest;
    }

    private static class_2338 fightOrigin(class_1510 dragon) {
        class_2338 origin = dragon.method_51854();
        return origin != null ? origin : class_2338.field_10980;
    }

    /**
     * Unlike nearestPlayer this has no range limit and keeps the earlier player on ties.
     */
    private static class_3222 nearestPlayerTo(class_3218 world, class_243 position) {
        class_3222 nearest = null;
        double best = Double.MAX_VALUE;
        for (class_3222 player : world.method_18766(player -> player.method_5805() && !player.method_7325())) {
            double distance = player.method_5649(position.field_1352, position.field_1351, position.field_1350);
            if (distance < best) {
                best = distance;
                nearest = player;
            }
        }
        return nearest;
    }

    /** Pull a point horizontally inside {@code reach} of the island leash around the
     *  fight origin and clamp its height to between 50 and the leash ceiling. */
    private static class_243 clampToLeash(class_243 point, class_2338 fightOrigin, double reach) {
        // Horizontal distance is measured from the block centre of the origin, and the height is
        // clamped even when the point is already inside horizontally. Example: a point 89.3 blocks
        // out with reach 0.92 (limit 58.88) is scaled by 0.659 along the same direction.
        double cx = fightOrigin.method_10263() + 0.5;
        double cz = fightOrigin.method_10260() + 0.5;
        double dx = point.field_1352 - cx;
        double dz = point.field_1350 - cz;
        double horizontal = Math.hypot(dx, dz);
        double limit = ISLAND_LEASH * reach;
        if (horizontal > limit && horizontal > 1.0E-4) {
            double scale = limit / horizontal;
            dx *= scale;
            dz *= scale;
        }
        double y = class_3532.method_15350(point.field_1351, 50.0, LEASH_CEILING_Y);
        return new class_243(cx + dx, y, cz + dz);
    }

    /** Outside the island leash: cancel outward motion, turn the dragon back, and
     *  teleport it inside if it has strayed far beyond. Checked every tick. */
    private static void containToIsland(class_1510 dragon, DragonState state) {
        class_2338 origin = fightOrigin(dragon);
        double cx = origin.method_10263() + 0.5;
        double cz = origin.method_10260() + 0.5;
        double dx = dragon.method_23317() - cx;
        double dz = dragon.method_23321() - cz;
        double horizontal = Math.hypot(dx, dz);
        // The check is horizontal only; height is not limited here.
        if (horizontal <= ISLAND_LEASH) return;

        double ux = dx / horizontal;
        double uz = dz / horizontal;
        class_243 velocity = dragon.method_18798();
        // Only the outward component of the velocity is removed, and only when it is positive, so
        // sideways and inward motion survive.
        double outward = velocity.field_1352 * ux + velocity.field_1350 * uz;
        if (outward > 0.0) {
            dragon.method_18800(velocity.field_1352 - outward * ux, velocity.field_1351,
                velocity.field_1350 - outward * uz);
        }
        // A charging dragon is retargeted 25.6 blocks past the centre on the side opposite its
        // position, 4 blocks above its current height. Otherwise, outside a perch window, its
        // withdraw is cancelled and its phase reset.
        if (dragon.method_6831().method_6864() instanceof class_1513 charge) {
            charge.method_6840(clampToLeash(new class_243(cx - ux * ISLAND_LEASH * 0.4,
                dragon.method_23318() + 4.0, cz - uz * ISLAND_LEASH * 0.4), origin, 0.95));
        } else if (state.perchTicksLeft <= 0) {
            state.withdrawTicksLeft = 0;
            state.withdrawAim = null;
            dragon.method_6831().method_6863(class_1527.field_7069);
        }
        // Beyond 102.4 blocks the dragon is moved to 44.8 blocks from the centre on the opposite
        // side, with its height clamped to 60..140. Example: 110 blocks east lands it 44.8 blocks
        // west.
        if (horizontal > ISLAND_LEASH * 1.6) {
            dragon.method_5814(cx - ux * ISLAND_LEASH * 0.7,
                class_3532.method_15350(dragon.method_23318(), 60.0, 140.0), cz - uz * ISLAND_LEASH * 0.7);
        }
    }

    /**
     * Per-dragon counters, all advanced only by tickDragon. age counts the ticks on which the
     * dragon was alive, not dying, in the End and not waiting on a transition. Plain HashMaps
     * suffice because only the world-tick handler touches them.
     */
    private static final class DragonState {
        private int age;
        private int perchTicksLeft;
        private int diveTicksLeft;
        private int withdrawTicksLeft;
        private class_243 withdrawAim;
        private final Map<UUID, Integer> impactCooldowns = new HashMap<>();
        private final Map<UUID, Integer> blindnessCooldowns = new HashMap<>();
    }

    /**
     * Records where a knocked player started and the distance they may travel before the guard
     * halts their sideways motion.
     */
    private static final class KnockGuard {
        private final class_243 origin;
        private final double maxDistance;
        private int ticksLeft;

        private KnockGuard(class_243 origin, double maxDistance, int ticksLeft) {
            this.origin = origin;
            this.maxDistance = maxDistance;
            this.ticksLeft = ticksLeft;
        }
    }

    /**
     * Pending change of form for one world; ticks counts End ticks since the first-form death, and
     * relit records whether the fight has already been called back.
     */
    private static final class Transition {
        private final class_3218 world;
        private final class_2881 fight;
        private final class_2338 origin;
        private int ticks;
        private boolean relit;
        private Transition(class_3218 world, class_2881 fight, class_2338 origin) {
            this.world = world;
            this.fight = fight;
            this.origin = origin;
        }
    }
}
