// Stand-in for Minecraft's OwnableEntity: an entity that may have an owner (a tamed animal).
package net.minecraft.world.entity;

public interface OwnableEntity {
    /** The owner, while in the entity's level; null for none. */
    LivingEntity getOwner();

    java.util.UUID getOwnerUUID();
}
