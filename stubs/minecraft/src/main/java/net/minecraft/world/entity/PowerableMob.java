// Stand-in for Minecraft's PowerableMob: a mob that can be powered (a charged creeper, a wither below half health).
package net.minecraft.world.entity;

public interface PowerableMob {
    boolean isPowered();
}
