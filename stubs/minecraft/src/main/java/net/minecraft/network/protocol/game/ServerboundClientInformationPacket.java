// Stand-in for Minecraft's ServerboundClientInformationPacket: a client's options (language, view
// distance...) sent to the server.
package net.minecraft.network.protocol.game;

public record ServerboundClientInformationPacket(String language, int viewDistance) {
}
