/*
 * A three-row chest view that lets a player take items out but never put them in. Each of the 27
 * container slots is swapped for a Slot whose m_5857_ refuses every stack. m_6875_ defers to the
 * supplied BooleanSupplier, so the caller decides when the menu stays open. m_7648_ does nothing
 * for indices past the container slots.
 */
package cn.ixvemex.generated.netshafloralboss;

import java.util.function.BooleanSupplier;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

final class DepartureChestMenu extends ChestMenu {
    private final BooleanSupplier valid;

    DepartureChestMenu(int id, Inventory inventory, Container contents, BooleanSupplier valid) {
        super(MenuType.f_39959_, id, inventory, contents, 3);
        this.valid = valid;
        for (int i = 0; i < 27; i++) {
            Slot original = this.f_38839_.get(i);
            // The new slot copies the original's f_40220_ and f_40221_ so it sits where the parent
            // placed it.
            Slot replacement = new Slot(contents, i, original.f_40220_, original.f_40221_) {
                @Override
                public boolean m_5857_(ItemStack stack) {
                    return false;
                }
            };
            // f_40219_ is set to i so the replacement keeps the position the original held in
            // f_38839_.
            replacement.f_40219_ = i;
            this.f_38839_.set(i, replacement);
        }
    }

    @Override public boolean m_6875_(Player player) { return valid.getAsBoolean(); }

    @Override
    public ItemStack m_7648_(Player player, int index) {
        // Indices from 27 up lie past the 27 container slots and get ItemStack.f_41583_. Moves
        // starting in the container still use the parent logic.
        return index >= 27 ? ItemStack.f_41583_ : super.m_7648_(player, index);
    }
}
