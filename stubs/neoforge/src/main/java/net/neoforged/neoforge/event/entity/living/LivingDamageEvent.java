// Stand-in for NeoForge's LivingDamageEvent: Pre is posted when a living entity is about to take
// damage (after armour and enchantments); the listeners may change the damage it takes.
package net.neoforged.neoforge.event.entity.living;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;

public abstract class LivingDamageEvent extends LivingEvent {
    protected LivingDamageEvent(LivingEntity entity) {
        super(entity);
    }

    public static class Pre extends LivingDamageEvent {
        private final DamageSource source;
        private float newDamage;

        public Pre(LivingEntity entity, DamageSource source, float damage) {
            super(entity);
            this.source = source;
            this.newDamage = damage;
            this.originalDamage = damage;
        }

        private final float originalDamage;

        /** The damage before any listener changed it. */
        public float getOriginalDamage() {
            return originalDamage;
        }

        public DamageSource getSource() {
            return source;
        }

        public float getNewDamage() {
            return newDamage;
        }

        public void setNewDamage(float newDamage) {
            this.newDamage = newDamage;
        }
    }

    /** Posted after the entity took the damage (nothing can change it any more). */
    public static class Post extends LivingDamageEvent {
        private final DamageSource source;
        private final float newDamage;

        public Post(LivingEntity entity, DamageSource source, float damage) {
            super(entity);
            this.source = source;
            this.newDamage = damage;
        }

        public DamageSource getSource() {
            return source;
        }

        public float getNewDamage() {
            return newDamage;
        }

        /** What a kind of reduction took off the hit (the stand-in's hurt path records none: 0). */
        public float getReduction(net.neoforged.neoforge.common.damagesource.DamageContainer.Reduction type) {
            return 0.0F;
        }
    }
}
