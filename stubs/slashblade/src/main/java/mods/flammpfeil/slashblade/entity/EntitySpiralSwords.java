// Stand-in for SlashBlade's EntitySpiralSwords: summoned swords that circle their shooter on standby
// (riding it) until fired.
package mods.flammpfeil.slashblade.entity;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class EntitySpiralSwords extends EntityAbstractSummonedSword {
    private boolean fired;

    public EntitySpiralSwords(EntityType<? extends EntitySpiralSwords> type, Level level) {
        super(type, level);
    }

    public boolean itFired() {
        return fired;
    }

    /** Leaves the standby ring and flies on. */
    public void doFire() {
        fired = true;
        stopRiding();
    }

    /** Stands by beside the shooter it rides, at its roll round it. */
    public void faceEntityStandby() {
        Entity owner = getVehicle();
        if (owner == null) {
            return;
        }
        double angle = Math.toRadians(getRoll() + tickCount * 6.0D);
        setPos(owner.position().add(Math.sin(angle) * 1.5D, owner.getBbHeight() * 0.5D, Math.cos(angle) * 1.5D));
    }
}
