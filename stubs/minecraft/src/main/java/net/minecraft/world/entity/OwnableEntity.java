// Stand-in for Minecraft's OwnableEntity: an entity that may have an owner (a tamed animal).
package net.minecraft.world.entity;

public interface OwnableEntity {
    /** The owner, while in the entity's level; null for none. */
    LivingEntity getOwner();

    /** The owner's UUID; null for none. */
    default java.util.UUID getOwnerUUID() {
        LivingEntity owner = getOwner();
        return owner == null ? null : owner.getUUID();
    }
}
