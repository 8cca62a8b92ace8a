// Stand-in for Minecraft's ServerboundInteractPacket: the client's player uses a hand on an entity (the
// host's client hands it to the server's player, as the server's connection does).
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;

public record ServerboundInteractPacket(int entityId, boolean usingSecondaryAction, InteractionHand hand) implements Packet<Object> {
    public static ServerboundInteractPacket createInteractionPacket(Entity entity, boolean usingSecondaryAction, InteractionHand hand) {
        return new ServerboundInteractPacket(entity.getId(), usingSecondaryAction, hand);
    }
}
