// Stand-in for Minecraft's EntityAccess: what the entity section storage knows of an entity.
package net.minecraft.world.level.entity;

import java.util.UUID;

public interface EntityAccess {
    int getId();

    UUID getUUID();
}
