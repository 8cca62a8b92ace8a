// Stand-in for Minecraft's PlayerEnderChestContainer: a player's ender chest, 27 slots.
package net.minecraft.world.inventory;

import net.minecraft.world.SimpleContainer;

public class PlayerEnderChestContainer extends SimpleContainer {
    public PlayerEnderChestContainer() {
        super(27);
    }
}
