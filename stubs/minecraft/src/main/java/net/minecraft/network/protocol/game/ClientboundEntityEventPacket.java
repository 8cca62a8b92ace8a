// Stand-in for Minecraft's ClientboundEntityEventPacket: an entity's event for the client (24 to 28:
// the player's permission level 0 to 4).
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

public record ClientboundEntityEventPacket(int entityId, byte eventId) implements Packet<Object> {
    public ClientboundEntityEventPacket(net.minecraft.world.entity.Entity entity, byte eventId) {
        this(entity.getId(), eventId);
    }
}
