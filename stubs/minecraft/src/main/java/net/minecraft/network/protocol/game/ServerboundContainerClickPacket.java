// Stand-in for Minecraft's ServerboundContainerClickPacket: the client clicked a slot of its open menu.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.inventory.ClickType;

/**
 * Unlike the game's packet, it carries no state id, carried item or changed slots.
 */
public class ServerboundContainerClickPacket implements Packet<ServerGamePacketListenerImpl> {
    private final int containerId;
    private final int slotNum;
    private final int buttonNum;
    private final ClickType clickType;

    public ServerboundContainerClickPacket(int containerId, int slotNum, int buttonNum, ClickType clickType) {
        this.containerId = containerId;
        this.slotNum = slotNum;
        this.buttonNum = buttonNum;
        this.clickType = clickType;
    }

    public int getContainerId() {
        return containerId;
    }

    public int getSlotNum() {
        return slotNum;
    }

    public int getButtonNum() {
        return buttonNum;
    }

    public ClickType getClickType() {
        return clickType;
    }
}
