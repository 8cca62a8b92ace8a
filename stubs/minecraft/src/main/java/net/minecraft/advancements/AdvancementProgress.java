// Stand-in for Minecraft's AdvancementProgress: whether a player has met all of an advancement's criteria.
package net.minecraft.advancements;

public class AdvancementProgress {
    private final boolean done;

    public AdvancementProgress(boolean done) {
        this.done = done;
    }

    public boolean isDone() {
        return done;
    }
}
