// Stand-in for Minecraft's LookControl: where a mob wants to look (turning is the engine's).
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Entity;

public class LookControl {
    protected final net.minecraft.world.entity.Mob mob;

    public LookControl() {
        this(null);
    }

    public LookControl(net.minecraft.world.entity.Mob mob) {
        this.mob = mob;
    }

    /** Each tick: turns toward the wanted point (turning is the engine's). */
    public void tick() {
    }

    public void setLookAt(Entity entity, float yawSpeed, float pitchSpeed) {
    }

    /**
     * Stores nothing; the game keeps the point for tick.
     */
    public void setLookAt(double x, double y, double z) {
    }

    /** The same, turning at most that fast. */
    public void setLookAt(double x, double y, double z, float yawSpeed, float pitchSpeed) {
        setLookAt(x, y, z);
    }

    public void setLookAt(net.minecraft.world.phys.Vec3 target) {
        setLookAt(target.x, target.y, target.z);
    }
}
