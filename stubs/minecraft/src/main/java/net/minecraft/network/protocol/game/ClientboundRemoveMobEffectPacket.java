// Stand-in for Minecraft's ClientboundRemoveMobEffectPacket: an effect an entity lost, sent to clients.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.effect.MobEffect;

public record ClientboundRemoveMobEffectPacket(int entityId, MobEffect effect) implements Packet<ClientGamePacketListener> {
}
