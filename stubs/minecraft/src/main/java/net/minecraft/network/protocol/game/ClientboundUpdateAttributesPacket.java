// Stand-in for Minecraft's ClientboundUpdateAttributesPacket: an entity's attribute values, sent to clients.
package net.minecraft.network.protocol.game;

import java.util.Collection;
import java.util.List;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;

public record ClientboundUpdateAttributesPacket(int entityId, List<AttributeInstance> attributes) implements Packet<ClientGamePacketListener> {
    public ClientboundUpdateAttributesPacket(int entityId, Collection<AttributeInstance> attributes) {
        // Keeps the live instances, where the game stores snapshots of their values.
        this(entityId, List.copyOf(attributes));
    }
}
