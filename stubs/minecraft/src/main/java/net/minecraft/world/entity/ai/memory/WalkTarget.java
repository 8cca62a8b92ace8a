// Stand-in for Minecraft's WalkTarget: where a mob's brain means to walk (walking there is the engine's).
package net.minecraft.world.entity.ai.memory;

import net.minecraft.world.entity.Entity;

public class WalkTarget {
    private final Entity target;
    private final float speedModifier;
    private final int closeEnoughDist;

    public WalkTarget(Entity target, float speedModifier, int closeEnoughDist) {
        this.target = target;
        this.speedModifier = speedModifier;
        this.closeEnoughDist = closeEnoughDist;
    }

    public Entity getTarget() {
        return target;
    }

    public float getSpeedModifier() {
        return speedModifier;
    }

    public int getCloseEnoughDist() {
        return closeEnoughDist;
    }
}
