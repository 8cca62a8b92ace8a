// Stand-in for Minecraft's ClientboundSetTitlesAnimationPacket: how long a client fades a title in, keeps it and fades it out.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

public record ClientboundSetTitlesAnimationPacket(int fadeIn, int stay, int fadeOut) implements Packet<Object> {
    @Override
    public String toString() {
        return "title times " + fadeIn + " " + stay + " " + fadeOut;
    }
}
