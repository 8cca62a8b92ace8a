/*
 * Turns two groups of mobs against the Wither faction by different means. Golems get a goal-based
 * target selector when they join a server level. Piglins work through their brain memories on a
 * tick throttle. Both paths use the same membership test, which other classes can also call.
 */
package cn.ixvemex.generated.netherarmy;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.entity.ai.goal.WrappedGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.sensing.Sensor;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.animal.SnowGolem;
import net.minecraft.world.entity.monster.piglin.AbstractPiglin;
import net.minecraft.world.entity.monster.piglin.Piglin;
import net.minecraft.world.entity.monster.piglin.PiglinBrute;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

/**
 * Makes other mobs fight Wither faction members.
 *
 * <p>Snow golems and iron golems receive an extra target goal that selects
 * Wither faction members. Adult piglins and piglin brutes treat visible
 * faction members as their nemesis.</p>
 */
public final class WitherFactionHostilityHandler {
    private WitherFactionHostilityHandler() {}

    @SubscribeEvent
    public static void onEntityJoinLevel(EntityJoinLevelEvent event) {
        if (event.getLevel().isClientSide()) {
            return;
        }
        // Only snow and iron golems get the goal, and both are Mob subclasses, so the cast below
        // cannot fail.
        if (!(event.getEntity() instanceof SnowGolem) && !(event.getEntity() instanceof IronGolem)) {
            return;
        }
        Mob mob = (Mob) event.getEntity();
        // Goals are not saved with an entity, so golems loaded from disk need the goal again. This
        // check stops a second copy being added if the same instance joins twice.
        if (hasFactionTargetGoal(mob)) {
            return;
        }
        // Priority 3 places this goal after any lower-numbered target goals the golem already has.
        mob.targetSelector.addGoal(3, new WitherFactionTargetGoal(mob));
    }

    /**
     * Every fifth tick, an adult piglin or piglin brute without a nemesis
     * becomes angry at the first visible living faction member it may attack.
     */
    @SubscribeEvent
    public static void onEntityTick(EntityTickEvent.Post event) {
        // Only ticks where tickCount is 0, 5, 10 and so on get past the modulo, which spreads out
        // the work.
        if (!(event.getEntity() instanceof AbstractPiglin piglin)
                || !(piglin instanceof Piglin || piglin instanceof PiglinBrute)
                || !piglin.isAdult()
                || piglin.level().isClientSide()
                || piglin.tickCount % 5 != 0) {
            return;
        }
        Brain<?> brain = piglin.getBrain();
        // A piglin that already has a nemesis keeps it, so this handler never replaces one.
        if (brain.hasMemoryValue(MemoryModuleType.NEAREST_VISIBLE_NEMESIS)) {
            return;
        }
        // The visible-entities memory is filled by the piglin's sensors. Candidates must be living
        // Mobs in the faction, and the first match in the memory's order becomes the nemesis.
        brain.getMemory(MemoryModuleType.NEAREST_VISIBLE_LIVING_ENTITIES)
                .ifPresent(visible -> visible.find(candidate ->
                                candidate instanceof Mob mob && mob.isAlive() && isWitherFaction(candidate))
                        .findFirst()
                        .ifPresent(nemesis -> angerAt(piglin, nemesis)));
    }

    public static boolean isWitherFaction(LivingEntity entity) {
        return WitherFactionRoster.isMember(entity);
    }

    private static boolean hasFactionTargetGoal(Mob mob) {
        return mob.targetSelector.getAvailableGoals().stream()
                .map(WrappedGoal::getGoal)
                .anyMatch(WitherFactionTargetGoal.class::isInstance);
    }

    private static void angerAt(AbstractPiglin piglin, LivingEntity target) {
        // The target is checked again for attackability without line of sight, and a non-Mob is
        // ignored.
        if (!(target instanceof Mob nemesis)
                || !Sensor.isEntityAttackableIgnoringLineOfSight(piglin, nemesis)) {
            return;
        }
        Brain<?> brain = piglin.getBrain();
        // Erasing the unreachable-since time means the new chase starts with a fresh timer.
        brain.eraseMemory(MemoryModuleType.CANT_REACH_WALK_TARGET_SINCE);
        // The anger lasts 600 ticks, or 30 seconds at 20 ticks per second.
        brain.setMemoryWithExpiry(MemoryModuleType.ANGRY_AT, nemesis.getUUID(), 600L);
        // Once this memory is set, the guard in the tick handler skips this piglin until the
        // memory clears.
        brain.setMemory(MemoryModuleType.NEAREST_VISIBLE_NEMESIS, nemesis);
    }

    /**
     * The arguments are a random check interval of 10, must see true and must reach false, with
     * faction membership as the only filter. hasFactionTargetGoal looks for this exact class.
     */
    private static final class WitherFactionTargetGoal extends NearestAttackableTargetGoal<LivingEntity> {
        private WitherFactionTargetGoal(Mob mob) {
            super(mob, LivingEntity.class, 10, true, false,
                    WitherFactionHostilityHandler::isWitherFaction);
        }
    }
}
