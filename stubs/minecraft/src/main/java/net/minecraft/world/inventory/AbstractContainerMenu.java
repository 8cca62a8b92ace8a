// Stand-in for Minecraft's AbstractContainerMenu: the menu a player has open (the inventory when
// none); the stand-in's client reads the server's items in place, so there is nothing to send.
package net.minecraft.world.inventory;

public class AbstractContainerMenu {
    public void broadcastChanges() {
    }
}
