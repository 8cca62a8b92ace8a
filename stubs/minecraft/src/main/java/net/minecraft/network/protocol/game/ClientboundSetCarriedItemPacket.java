// Stand-in for Minecraft's ClientboundSetCarriedItemPacket: the hotbar slot the server selects for the player.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

public record ClientboundSetCarriedItemPacket(int slot) implements Packet<ClientGamePacketListener> {
    public int getSlot() {
        return slot;
    }
}
