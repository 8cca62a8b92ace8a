// Stand-in for Minecraft's Inventory: the player's 36 item slots (0-8 the hotbar), as menus show them.
package net.minecraft.world.entity.player;

import net.minecraft.network.chat.Component;
import net.minecraft.world.SimpleContainer;

public class Inventory extends SimpleContainer {
    public final Player player;

    public Inventory(Player player) {
        super(36);
        this.player = player;
    }

    public Component getDisplayName() {
        return Component.translatable("container.inventory");
    }
}
