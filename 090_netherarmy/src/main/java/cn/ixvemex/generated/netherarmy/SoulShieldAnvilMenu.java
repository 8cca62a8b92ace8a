package cn.ixvemex.generated.netherarmy;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AnvilMenu;
import net.minecraft.world.inventory.ContainerLevelAccess;

/**
 * Anvil menu whose result can be taken when the cost is zero, which the vanilla menu refuses; paid
 * operations keep the normal gate.
 */
public final class SoulShieldAnvilMenu extends AnvilMenu {
    public SoulShieldAnvilMenu(int containerId, Inventory inventory) {
        // ContainerLevelAccess.NULL has no world position behind it, so this menu is not tied to
        // any anvil block.
        this(containerId, inventory, ContainerLevelAccess.NULL);
    }

    public SoulShieldAnvilMenu(int containerId, Inventory inventory, ContainerLevelAccess access) {
        super(containerId, inventory, access);
    }

    @Override
    protected boolean mayPickup(Player player, boolean hasItem) {
        // Any zero or negative cost allows taking the result whenever there is one, skipping the
        // vanilla XP and creative checks.
        if (getCost() <= 0) {
            return hasItem;
        }
        return super.mayPickup(player, hasItem);
    }
}
