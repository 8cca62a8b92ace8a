// Stand-in for Minecraft's ClientboundSetCarriedItemPacket: tells a client which hotbar slot is selected.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

public record ClientboundSetCarriedItemPacket(int slot) implements Packet<ClientGamePacketListener> {
    public int getSlot() {
        return slot;
    }
}
