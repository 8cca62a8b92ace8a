// Stand-in for Minecraft's CreativeModeInventoryScreen, the creative inventory: here only its name
// (part 024 tells it from a container opened on a block).
package net.minecraft.client.gui.screens.inventory;

/**
 * Unlike this stub, the game's class extends a container screen, not Screen directly.
 */
public class CreativeModeInventoryScreen extends net.minecraft.client.gui.screens.Screen {
    public CreativeModeInventoryScreen(net.minecraft.world.entity.player.Player player) {
        super(net.minecraft.network.chat.Component.empty());
    }
}
