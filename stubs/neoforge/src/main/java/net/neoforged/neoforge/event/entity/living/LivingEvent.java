// Stand-in for NeoForge's LivingEvent: an event about a living entity.
package net.neoforged.neoforge.event.entity.living;

import net.minecraft.world.entity.LivingEntity;
import net.neoforged.neoforge.event.entity.EntityEvent;

public abstract class LivingEvent extends EntityEvent {
    private final LivingEntity livingEntity;

    public LivingEvent(LivingEntity entity) {
        super(entity);
        livingEntity = entity;
    }

    @Override
    public LivingEntity getEntity() {
        return livingEntity;
    }

    /** Asks how visible an entity is to a looker (a mob's follow range is scaled by it); a listener may scale it. */
    public static class LivingVisibilityEvent extends LivingEvent {
        private final net.minecraft.world.entity.Entity lookingEntity;
        private double visibilityModifier;

        public LivingVisibilityEvent(LivingEntity livingEntity, net.minecraft.world.entity.Entity lookingEntity, double originalMultiplier) {
            super(livingEntity);
            this.lookingEntity = lookingEntity;
            this.visibilityModifier = originalMultiplier;
        }

        public void modifyVisibility(double modifier) {
            visibilityModifier *= modifier;
        }

        public double getVisibilityModifier() {
            return visibilityModifier;
        }

        public net.minecraft.world.entity.Entity getLookingEntity() {
            return lookingEntity;
        }
    }

    /** The entity jumps (its motion is already set; handlers may change it). */
    public static class LivingJumpEvent extends LivingEvent {
        public LivingJumpEvent(LivingEntity entity) {
            super(entity);
        }
    }
}
