// Stand-in for Minecraft's ClientboundDamageEventPacket: an entity took damage of a kind, sent to
// clients (they show the hurt animation).
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;

public record ClientboundDamageEventPacket(int entityId, DamageSource source) implements Packet<ClientGamePacketListener> {
    public ClientboundDamageEventPacket(Entity entity, DamageSource source) {
        this(entity.getId(), source);
    }
}
