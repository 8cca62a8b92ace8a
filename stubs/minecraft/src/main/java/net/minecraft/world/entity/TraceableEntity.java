// Stand-in for Minecraft's TraceableEntity: an entity that has an owner (evoker fangs, primed TNT...).
package net.minecraft.world.entity;

public interface TraceableEntity {
    Entity getOwner();
}
