// Stand-in for Minecraft's Goal: one behaviour of a mob's AI, with the controls (flags) it holds.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

public abstract class Goal {
    private final EnumSet<Flag> flags = EnumSet.noneOf(Flag.class);

    public abstract boolean canUse();

    public boolean canContinueToUse() {
        return canUse();
    }

    public void start() {
    }

    public void stop() {
    }

    public void tick() {
    }

    /** A delay in ticks as the goal counts it (the stand-in ticks every goal every step, so as given). */
    protected int adjustedTickDelay(int ticks) {
        return ticks;
    }

    /** Whether the goal ticks every tick (the stand-in ticks every goal every step). */
    public boolean requiresUpdateEveryTick() {
        return false;
    }

    public void setFlags(EnumSet<Flag> flags) {
        this.flags.clear();
        this.flags.addAll(flags);
    }

    public EnumSet<Flag> getFlags() {
        return flags;
    }

    public enum Flag { MOVE, LOOK, JUMP, TARGET }
    // part 090 (nether army)
    /** A delay in ticks, halved as goals run every other tick. */
    protected static int reducedTickDelay(int ticks) {
        return (ticks + 1) / 2;
    }
    /** Whether a goal of higher priority may stop it. */
    public boolean isInterruptable() {
        return true;
    }
}
