// Stand-in for Minecraft's Mob: a living entity with a target (the loaders hear of a change and
// may change it) and a flag that keeps it from despawning. Its AI is the engine's.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;
import standin.GameEvents;

public abstract class Mob extends LivingEntity {
    private LivingEntity target;
    private boolean persistenceRequired;

    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
    }

    public LivingEntity getTarget() {
        return target;
    }

    public void setTarget(LivingEntity target) {
        LivingEntity[] changed = {target};
        GameEvents.fire(l -> changed[0] = l.changeTarget(this, changed[0]));
        this.target = changed[0];
    }

    public void setPersistenceRequired() {
        persistenceRequired = true;
    }

    public boolean isPersistenceRequired() {
        return persistenceRequired;
    }
}
