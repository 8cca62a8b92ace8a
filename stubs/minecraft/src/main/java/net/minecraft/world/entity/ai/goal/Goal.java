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

    public void setFlags(EnumSet<Flag> flags) {
        this.flags.clear();
        this.flags.addAll(flags);
    }

    public EnumSet<Flag> getFlags() {
        return flags;
    }

    public enum Flag { MOVE, LOOK, JUMP, TARGET }

    /** Whether it ticks every game tick rather than every other (the stand-in ticks goals every tick). */
    public boolean requiresUpdateEveryTick() {
        return false;
    }
}
