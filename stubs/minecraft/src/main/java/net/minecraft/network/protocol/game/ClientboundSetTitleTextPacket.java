// Stand-in for Minecraft's ClientboundSetTitleTextPacket: the server sets the title a client shows.
package net.minecraft.network.protocol.game;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;

public record ClientboundSetTitleTextPacket(Component text) implements Packet<Object> {
    @Override
    public String toString() {
        return "title " + text.getString();
    }
}
