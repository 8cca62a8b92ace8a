// Stand-in for Minecraft's GoalSelector: a mob's goals by priority, run a tick at a time when the mob's
// server AI steps (the host's `ai` verb): each goal is evaluated and ticked every tick.
package net.minecraft.world.entity.ai.goal;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.IdentityHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class GoalSelector {
    private final List<Goal> goals = new ArrayList<>();
    private final Map<Goal, Integer> priorities = new IdentityHashMap<>();
    private final Set<Goal> running = new LinkedHashSet<>();

    public void addGoal(int priority, Goal goal) {
        goals.add(goal);
        priorities.put(goal, priority);
    }

    public List<Goal> getGoals() {
        return goals;
    }

    /** Takes out the goals that match, stopping those running. */
    public void removeAllGoals(java.util.function.Predicate<Goal> filter) {
        for (Goal goal : new ArrayList<>(goals)) {
            if (filter.test(goal)) {
                if (running.remove(goal)) {
                    goal.stop();
                }
                goals.remove(goal);
                priorities.remove(goal);
            }
        }
    }

    /** Every goal with its priority and whether it runs now, in the order they were added. */
    public Set<WrappedGoal> getAvailableGoals() {
        Set<WrappedGoal> wrapped = new LinkedHashSet<>();
        goals.forEach(goal -> {
            WrappedGoal entry = new WrappedGoal(priorities.get(goal), goal);
            entry.setRunning(running.contains(goal));
            wrapped.add(entry);
        });
        return wrapped;
    }

    /**
     * One tick: a running goal that can't continue stops; then, by priority, a goal whose controls are
     * free or held only by goals of lower priority (a higher number) starts if it can be used, stopping
     * those; then the running goals tick.
     */
    public void tick() {
        for (Goal goal : new ArrayList<>(running)) {
            if (!goal.canContinueToUse()) {
                running.remove(goal);
                goal.stop();
            }
        }
        List<Goal> byPriority = new ArrayList<>(goals);
        byPriority.sort(Comparator.comparingInt(priorities::get));
        for (Goal goal : byPriority) {
            if (running.contains(goal)) {
                continue;
            }
            List<Goal> holders = running.stream().filter(other -> !Collections.disjoint(other.getFlags(), goal.getFlags())).toList();
            // Ignores isInterruptable; the game takes controls only from interruptable goals.
            if (holders.stream().allMatch(other -> priorities.get(other) > priorities.get(goal)) && goal.canUse()) {
                holders.forEach(other -> {
                    running.remove(other);
                    other.stop();
                });
                running.add(goal);
                goal.start();
            }
        }
        new ArrayList<>(running).forEach(Goal::tick);
    }

    /**
     * Tick ignores these; the game stops goals using a disabled flag and starts none.
     */
    private final java.util.EnumSet<Goal.Flag> disabledFlags = java.util.EnumSet.noneOf(Goal.Flag.class);

    public void disableControlFlag(Goal.Flag flag) {
        disabledFlags.add(flag);
    }

    public void enableControlFlag(Goal.Flag flag) {
        disabledFlags.remove(flag);
    }
    // part 090 (nether army)
    /** Takes the goal out, stopping it if it runs. */
    public void removeGoal(Goal goal) {
        removeAllGoals(g -> g == goal);
    }
}
