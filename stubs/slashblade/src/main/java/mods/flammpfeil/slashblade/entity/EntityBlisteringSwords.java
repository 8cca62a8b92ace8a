// Stand-in for SlashBlade's EntityBlisteringSwords: summoned swords that stand by in a row behind
// their shooter (riding it) until fired.
package mods.flammpfeil.slashblade.entity;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class EntityBlisteringSwords extends EntityAbstractSummonedSword {
    private boolean fired;

    public EntityBlisteringSwords(EntityType<? extends EntityBlisteringSwords> type, Level level) {
        super(type, level);
    }

    public boolean itFired() {
        return fired;
    }

    public void doFire() {
        fired = true;
        stopRiding();
    }

    /** Stands by above the shooter it rides, offset by its roll. */
    public void faceEntityStandby() {
        Entity owner = getVehicle();
        if (owner == null) {
            return;
        }
        double side = Math.sin(Math.toRadians(getRoll())) * 1.5D;
        setPos(owner.position().add(side, owner.getBbHeight() + 0.5D, 0.0D));
    }
}
