// Stand-in for Minecraft's SkeletonHorse: an undead horse, a trap horse when set so.
package net.minecraft.world.entity.animal.horse;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class SkeletonHorse extends AbstractHorse {
    private boolean trap;

    public SkeletonHorse(EntityType<? extends SkeletonHorse> type, Level level) {
        super(type, level);
    }

    public static net.minecraft.world.entity.ai.attributes.AttributeSupplier.Builder createAttributes() {
        return AbstractHorse.createBaseHorseAttributes()
            .add(net.minecraft.world.entity.ai.attributes.Attributes.MAX_HEALTH, 15.0D)
            .add(net.minecraft.world.entity.ai.attributes.Attributes.MOVEMENT_SPEED, 0.2D);
    }

    public boolean isTrap() {
        return trap;
    }

    /**
     * Only sets the flag; Minecraft's also adds or removes the goal that springs the trap.
     */
    public void setTrap(boolean trap) {
        this.trap = trap;
    }
}
