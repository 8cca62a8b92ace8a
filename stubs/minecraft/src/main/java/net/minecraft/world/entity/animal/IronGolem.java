// Stand-in for Minecraft's IronGolem.
package net.minecraft.world.entity.animal;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

// neutral, as vanilla's (part 031's expulsion order angers it)
public class IronGolem extends AbstractGolem implements net.minecraft.world.entity.NeutralMob {
    public IronGolem(EntityType<? extends IronGolem> type, Level level) {
        super(type, level);
    }
    // part 090 (nether army)
    private java.util.UUID persistentAngerTarget;
    /**
     * Nothing here counts it down, unlike vanilla, whose golem updates its anger each AI step.
     */
    private int remainingPersistentAngerTime;

    public java.util.UUID getPersistentAngerTarget() {
        return persistentAngerTarget;
    }

    public void setPersistentAngerTarget(java.util.UUID target) {
        this.persistentAngerTarget = target;
    }

    public int getRemainingPersistentAngerTime() {
        return remainingPersistentAngerTime;
    }

    public void setRemainingPersistentAngerTime(int ticks) {
        this.remainingPersistentAngerTime = ticks;
    }
}
