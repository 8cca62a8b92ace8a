// Stand-in for Minecraft's DragonPhaseInstance: what the dragon does in one phase of its fight.
package net.minecraft.world.entity.boss.enderdragon.phases;

import net.minecraft.world.phys.Vec3;

public interface DragonPhaseInstance {
    boolean isSitting();

    void doServerTick();

    void begin();

    void end();

    /** How steeply the dragon may climb or dive towards its target (its flight is the engine's). */
    float getFlySpeed();

    /** How fast the dragon turns towards its target (its flight is the engine's). */
    float getTurnSpeed();

    Vec3 getFlyTargetLocation();

    EnderDragonPhase<? extends DragonPhaseInstance> getPhase();
}
