// Stand-in for Minecraft's FloatGoal (its behaviour is the engine's AI).
package net.minecraft.world.entity.ai.goal;

import net.minecraft.world.entity.Mob;

public class FloatGoal extends Goal {
    public FloatGoal(Mob mob) {
    }

    @Override
    public boolean canUse() {
        // Never starts, unlike the game's.
        return false;
    }
}
