// Stand-in for Sophisticated Backpacks' BackpackContainer: the menu of an open backpack.
package net.p3pp3rf1y.sophisticatedbackpacks.common.gui;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.MenuType;
import net.minecraftforge.common.extensions.IForgeMenuType;
import net.p3pp3rf1y.sophisticatedbackpacks.backpack.wrapper.IBackpackWrapper;
import net.p3pp3rf1y.sophisticatedcore.common.gui.StorageContainerMenuBase;

public class BackpackContainer extends StorageContainerMenuBase<IBackpackWrapper> {
    public static final MenuType<BackpackContainer> TYPE = IForgeMenuType.create((id, inventory, buffer) -> new BackpackContainer(id, inventory.player, BackpackContext.fromBuffer(buffer)));
    private final BackpackContext backpackContext;

    public BackpackContainer(int windowId, Player player, BackpackContext backpackContext) {
        super(TYPE, windowId, player, backpackContext.getBackpackWrapper(player));
        this.backpackContext = backpackContext;
    }

    public BackpackContext getBackpackContext() {
        return backpackContext;
    }
}
