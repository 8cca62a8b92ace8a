package cn.ixvemex.generated.idxianidxianaquapir.event;

import net.minecraft.world.entity.Entity;

/** Exposes the entity that cast a barrier spell. */
public interface BarrierSpellOwner {
    /**
     * The immortalArts$ prefix keeps the method name from clashing with members of the classes
     * that implement it.
     */
    Entity immortalArts$spellOwner();
}
