// Stand-in for NeoForge's MobEffectEvent: events about a status effect on a living entity (whether it
// applies, and its addition).
package net.neoforged.neoforge.event.entity.living;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public abstract class MobEffectEvent extends LivingEvent {
    protected final MobEffectInstance effectInstance;

    protected MobEffectEvent(LivingEntity living, MobEffectInstance effectInstance) {
        super(living);
        this.effectInstance = effectInstance;
    }

    public MobEffectInstance getEffectInstance() {
        return effectInstance;
    }

    /** Posted before an effect is removed (cancelable: it stays). */
    public static class Remove extends MobEffectEvent implements net.neoforged.bus.api.ICancellableEvent {
        public Remove(LivingEntity living, MobEffectInstance effectInstance) {
            super(living, effectInstance);
        }

        public net.minecraft.core.Holder<net.minecraft.world.effect.MobEffect> getEffect() {
            return effectInstance.getEffect();
        }
    }

    /** Posted before an effect is added (source: what gave it, or null); DO_NOT_APPLY keeps it off; APPLY does not overrule canBeAffected here. */
    public static class Applicable extends MobEffectEvent {
        public enum Result { APPLY, DEFAULT, DO_NOT_APPLY }

        private final Entity source;
        private Result result = Result.DEFAULT;

        public Applicable(LivingEntity living, MobEffectInstance effectInstance, Entity source) {
            super(living, effectInstance);
            this.source = source;
        }

        public Entity getEffectSource() {
            return source;
        }

        public void setResult(Result result) {
            this.result = result;
        }

        public Result getResult() {
            return result;
        }
    }

    /** Posted when an effect is added, before it is put in (old: the one there before, or null). */
    public static class Added extends MobEffectEvent {
        private final MobEffectInstance oldEffectInstance;
        private final Entity source;

        public Added(LivingEntity living, MobEffectInstance oldEffectInstance, MobEffectInstance newEffectInstance, Entity source) {
            super(living, newEffectInstance);
            this.oldEffectInstance = oldEffectInstance;
            this.source = source;
        }

        public MobEffectInstance getOldEffectInstance() {
            return oldEffectInstance;
        }

        public Entity getEffectSource() {
            return source;
        }
    }

    /** An effect ran out on the entity (cancellable: the effect stays). */
    public static class Expired extends MobEffectEvent implements net.neoforged.bus.api.ICancellableEvent {
        public Expired(LivingEntity living, MobEffectInstance effectInstance) {
            super(living, effectInstance);
        }
    }
}
