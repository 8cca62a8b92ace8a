// Stand-in for NeoForge's GrindstoneEvent: items in a grindstone (OnPlaceItem: a mod may set the
// output and XP; OnTakeItem: the output is taken).
package net.neoforged.neoforge.event;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public abstract class GrindstoneEvent extends net.neoforged.bus.api.Event {
    private final ItemStack top;
    private final ItemStack bottom;
    private int xp;

    protected GrindstoneEvent(ItemStack top, ItemStack bottom, int xp) {
        this.top = top;
        this.bottom = bottom;
        this.xp = xp;
    }

    public ItemStack getTopItem() { return top; }
    public ItemStack getBottomItem() { return bottom; }
    public int getXp() { return xp; }
    public void setXp(int xp) { this.xp = xp; }

    public static class OnPlaceItem extends GrindstoneEvent implements net.neoforged.bus.api.ICancellableEvent {
        private ItemStack output = ItemStack.EMPTY;

        public OnPlaceItem(ItemStack top, ItemStack bottom, int xp) {
            super(top, bottom, xp);
        }

        public ItemStack getOutput() { return output; }
        public void setOutput(ItemStack output) { this.output = output; }
    }

    /**
     * Unlike NeoForge's OnTakeItem, this stub gives no way to set what stays in the top and bottom
     * slots after the output is taken.
     */
    public static class OnTakeItem extends GrindstoneEvent implements net.neoforged.bus.api.ICancellableEvent {
        private final Player player;

        public OnTakeItem(Player player, ItemStack top, ItemStack bottom, int xp) {
            super(top, bottom, xp);
            this.player = player;
        }

        public Player getPlayer() { return player; }
    }
}
