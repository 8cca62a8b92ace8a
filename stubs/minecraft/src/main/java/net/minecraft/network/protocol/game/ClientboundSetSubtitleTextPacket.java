// Stand-in for Minecraft's ClientboundSetSubtitleTextPacket: the server sets the subtitle a client shows.
package net.minecraft.network.protocol.game;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;

public record ClientboundSetSubtitleTextPacket(Component text) implements Packet<Object> {
    @Override
    public String toString() {
        return "subtitle " + text.getString();
    }
}
