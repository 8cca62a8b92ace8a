// Stand-in for Minecraft's ClientboundCommandsPacket: the commands a player may use, by their names
// (the game sends the whole tree of usable nodes).
package net.minecraft.network.protocol.game;

import java.util.List;
import net.minecraft.network.protocol.Packet;

public record ClientboundCommandsPacket(List<String> commands) implements Packet<Object> {
}
