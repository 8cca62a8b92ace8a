// Stand-in for Minecraft's OpenDoorGoal: a mob opens doors on its path (and closes them behind it); path finding is the engine's.
package net.minecraft.world.entity.ai.goal;

import net.minecraft.world.entity.Mob;

public class OpenDoorGoal extends Goal {
    private final Mob mob;
    private final boolean closeDoor;

    public OpenDoorGoal(Mob mob, boolean closeDoor) {
        this.mob = mob;
        this.closeDoor = closeDoor;
    }

    @Override
    public boolean canUse() {
        // Never starts here, unlike Minecraft's.
        return false;
    }
}
