// Stand-in for Minecraft's EnderDragonPhaseManager: the dragon's current phase, one instance a phase.
package net.minecraft.world.entity.boss.enderdragon.phases;

import net.minecraft.world.entity.boss.enderdragon.EnderDragon;

public class EnderDragonPhaseManager {
    private final EnderDragon dragon;
    private final DragonPhaseInstance[] phases = new DragonPhaseInstance[EnderDragonPhase.getCount()];
    private DragonPhaseInstance currentPhase;

    public EnderDragonPhaseManager(EnderDragon dragon) {
        this.dragon = dragon;
        setPhase(EnderDragonPhase.HOVERING);
    }

    /** Ends the current phase and begins the new one, unless it is the current one already. */
    public void setPhase(EnderDragonPhase<?> phase) {
        if (currentPhase == null || phase != currentPhase.getPhase()) {
            if (currentPhase != null) {
                currentPhase.end();
            }
            // Unlike vanilla, the new phase's id isn't written to the dragon's synced data.
            currentPhase = getPhase(phase);
            currentPhase.begin();
        }
    }

    public DragonPhaseInstance getCurrentPhase() {
        return currentPhase;
    }

    @SuppressWarnings("unchecked")
    public <T extends DragonPhaseInstance> T getPhase(EnderDragonPhase<T> phase) {
        int id = phase.getId();
        if (phases[id] == null) {
            phases[id] = phase.createInstance(dragon);
        }
        return (T) phases[id];
    }
}
