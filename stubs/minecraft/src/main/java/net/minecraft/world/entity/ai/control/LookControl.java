// Stand-in for Minecraft's LookControl: where a mob wants to look (turning is the engine's).
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Entity;

public class LookControl {
    public void setLookAt(Entity entity, float yawSpeed, float pitchSpeed) {
    }

    public void setLookAt(double x, double y, double z) {
    }

    /** The same, turning at most that fast. */
    public void setLookAt(double x, double y, double z, float yawSpeed, float pitchSpeed) {
        setLookAt(x, y, z);
    }
}
