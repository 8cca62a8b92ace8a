// Stand-in for Minecraft's ClientboundPlayerCombatKillPacket: a client's player died; its death screen shows the message.
package net.minecraft.network.protocol.game;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;

public record ClientboundPlayerCombatKillPacket(int playerId, Component message) implements Packet<Object> {
    @Override
    public String toString() {
        return "death screen " + message.getString();
    }
}
