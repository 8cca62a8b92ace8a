// Stand-in for Minecraft's BodyRotationControl: turns a mob's body after its head each tick.
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Mob;

public class BodyRotationControl {
    protected final Mob mob;

    public BodyRotationControl(Mob mob) {
        this.mob = mob;
    }

    /** The body follows the head. */
    public void clientTick() {
        // Snaps at once; the game turns gradually.
        mob.yBodyRot = mob.yHeadRot;
    }
}
