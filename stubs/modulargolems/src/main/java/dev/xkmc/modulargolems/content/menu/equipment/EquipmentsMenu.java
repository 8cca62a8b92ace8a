// Stand-in for Modular Golems' EquipmentsMenu: the menu of a golem's equipment, with the golem it shows
// (the equipment slots are the golem's hands and armor, which the stand-in's menu leaves to the golem).
package dev.xkmc.modulargolems.content.menu.equipment;

import dev.xkmc.modulargolems.init.ModularGolems;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;

public class EquipmentsMenu extends AbstractContainerMenu {
    public final Mob golem;

    public EquipmentsMenu(int containerId, Inventory inventory, Mob golem) {
        super(ModularGolems.EQUIPMENTS, containerId);
        this.golem = golem;
    }

    /** The client's menu: the golem by the id the server wrote. */
    public static EquipmentsMenu fromNetwork(int containerId, Inventory inventory, FriendlyByteBuf buf) {
        return new EquipmentsMenu(containerId, inventory, (Mob) inventory.player.level().getEntity(buf.readInt()));
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        return ItemStack.EMPTY;
    }

    @Override
    public boolean stillValid(Player player) {
        return golem.isAlive();
    }
}
