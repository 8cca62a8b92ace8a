// Stand-in for Touhou Little Maid's MaidHurtTarget: posted before a maid's melee hit; cancelled, no hit.
package com.github.tartaricacid.touhoulittlemaid.api.event;

import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import net.minecraft.world.entity.Entity;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

public abstract class MaidHurtTarget extends Event {
    private final EntityMaid maid;
    private final Entity target;

    protected MaidHurtTarget(EntityMaid maid, Entity target) {
        this.maid = maid;
        this.target = target;
    }

    public EntityMaid getMaid() {
        return maid;
    }

    public Entity getTarget() {
        return target;
    }

    public static class Pre extends MaidHurtTarget implements ICancellableEvent {
        public Pre(EntityMaid maid, Entity target) {
            super(maid, target);
        }
    }
}
