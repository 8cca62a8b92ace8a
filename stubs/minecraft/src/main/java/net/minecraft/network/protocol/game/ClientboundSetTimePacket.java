// Stand-in for Minecraft's ClientboundSetTimePacket: the level's game time and day time, sent to a client.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

public record ClientboundSetTimePacket(long gameTime, long dayTime, boolean doDaylightCycle) implements Packet<ClientGamePacketListener> {
}
