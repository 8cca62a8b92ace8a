// Part of the stand-in for Minecraft's dragon phases: the phases whose own work is the engine's flight and
// targeting (holding pattern, strafing, landing, take-off, scanning, attacking, dying, hovering): each
// only answers which it is and whether the dragon sits.
package net.minecraft.world.entity.boss.enderdragon.phases;

import net.minecraft.world.entity.boss.enderdragon.EnderDragon;

public class PlainDragonPhase extends AbstractDragonPhaseInstance {
    private final EnderDragonPhase<PlainDragonPhase> phase;
    private final boolean sitting;

    PlainDragonPhase(EnderDragon dragon, EnderDragonPhase<PlainDragonPhase> phase, boolean sitting) {
        super(dragon);
        this.phase = phase;
        this.sitting = sitting;
    }

    @Override
    public boolean isSitting() {
        return sitting;
    }

    @Override
    public EnderDragonPhase<PlainDragonPhase> getPhase() {
        return phase;
    }
}
