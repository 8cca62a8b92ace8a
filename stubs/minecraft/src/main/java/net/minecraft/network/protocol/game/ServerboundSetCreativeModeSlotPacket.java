// Stand-in for Minecraft's ServerboundSetCreativeModeSlotPacket: a creative client puts a stack into an inventory slot.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.item.ItemStack;

public class ServerboundSetCreativeModeSlotPacket implements Packet<ServerGamePacketListenerImpl> {
    private final int slotNum;
    private final ItemStack itemStack;

    public ServerboundSetCreativeModeSlotPacket(int slotNum, ItemStack itemStack) {
        this.slotNum = slotNum;
        this.itemStack = itemStack.copy();
    }

    public int getSlotNum() {
        return slotNum;
    }

    public ItemStack getItem() {
        return itemStack;
    }
}
