// Stand-in for Forge's LivingEntityUseItemEvent: an entity using an item over time.
package net.minecraftforge.event.entity.living;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

public abstract class LivingEntityUseItemEvent extends LivingEvent {
    private final ItemStack item;

    protected LivingEntityUseItemEvent(LivingEntity entity, ItemStack item) {
        super(entity);
        this.item = item;
    }

    public ItemStack getItem() {
        return item;
    }

    /** The entity starts using the item for that many ticks; cancelled, it does not start. */
    @net.minecraftforge.eventbus.api.Cancelable
    public static class Start extends LivingEntityUseItemEvent {
        /**
         * The start duration is fixed here, while in Forge a listener may change it.
         */
        private final int duration;

        public Start(LivingEntity entity, ItemStack item, int duration) {
            super(entity, item);
            this.duration = duration;
        }

        public int getDuration() {
            return duration;
        }
    }

    /** The use is done (the item was eaten or drunk). */
    public static class Finish extends LivingEntityUseItemEvent {
        /**
         * There is no result stack here, while Forge's Finish lets listeners replace the item left
         * after use.
         */
        public Finish(LivingEntity entity, ItemStack item) {
            super(entity, item);
        }
    }

    /** The entity lets go of the item before its time is up, that many ticks left; cancelled, the item does not hear of it. */
    @net.minecraftforge.eventbus.api.Cancelable
    public static class Stop extends LivingEntityUseItemEvent {
        private final int duration;

        public Stop(LivingEntity entity, ItemStack item, int duration) {
            super(entity, item);
            this.duration = duration;
        }

        public int getDuration() {
            return duration;
        }
    }

    /** A tick of the use, with the ticks left; a listener may change them. */
    @net.minecraftforge.eventbus.api.Cancelable
    public static class Tick extends LivingEntityUseItemEvent {
        private int duration;

        public Tick(LivingEntity entity, ItemStack item, int duration) {
            super(entity, item);
            this.duration = duration;
        }

        public int getDuration() {
            return duration;
        }

        public void setDuration(int duration) {
            this.duration = duration;
        }
    }
}
