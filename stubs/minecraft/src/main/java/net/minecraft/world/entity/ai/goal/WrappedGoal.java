// Stand-in for Minecraft's WrappedGoal: a goal in a mob's GoalSelector with its priority.
package net.minecraft.world.entity.ai.goal;

/**
 * Start, stop and tick are not forwarded here, unlike Minecraft.
 */
public class WrappedGoal extends Goal {
    private final int priority;
    private final Goal goal;

    public WrappedGoal(int priority, Goal goal) {
        this.priority = priority;
        this.goal = goal;
    }

    public int getPriority() {
        return priority;
    }

    public Goal getGoal() {
        return goal;
    }

    /** Whether the goal is running now (started by its selector and not yet stopped). */
    public boolean isRunning() {
        return running;
    }

    /** Marks it started or stopped (its selector does). */
    public void setRunning(boolean running) {
        this.running = running;
    }

    private boolean running;

    /** The controls its goal holds while running. */
    public java.util.EnumSet<Goal.Flag> getFlags() {
        return goal.getFlags();
    }
    // part 090 (nether army)
    @Override
    public boolean canUse() {
        return goal.canUse();
    }

    @Override
    public boolean canContinueToUse() {
        return goal.canContinueToUse();
    }
}
