// Stand-in for NeoForge's LivingSwapItemsEvent: an entity swaps the items of its hands; cancelled, nothing moves.
package net.neoforged.neoforge.event.entity.living;

import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.ICancellableEvent;

public abstract class LivingSwapItemsEvent extends LivingEvent implements ICancellableEvent {
    protected LivingSwapItemsEvent(LivingEntity entity) {
        super(entity);
    }

    /** The main and off hand items swap (the swap key). */
    public static class Hands extends LivingSwapItemsEvent {
        public Hands(LivingEntity entity) {
            super(entity);
        }
    }
}
