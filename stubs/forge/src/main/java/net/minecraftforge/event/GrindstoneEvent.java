// Stand-in for Forge's GrindstoneEvent: the grindstone's two inputs; OnPlaceItem lets a listener set the
// output and experience, or cancel so there is no output.
package net.minecraftforge.event;

import net.minecraft.world.item.ItemStack;
import net.minecraftforge.eventbus.api.Cancelable;
import net.minecraftforge.eventbus.api.Event;

public abstract class GrindstoneEvent extends Event {
    private final ItemStack top;
    private final ItemStack bottom;
    private int xp;

    protected GrindstoneEvent(ItemStack top, ItemStack bottom, int xp) {
        this.top = top;
        this.bottom = bottom;
        this.xp = xp;
    }

    public ItemStack getTopItem() {
        return top;
    }

    public ItemStack getBottomItem() {
        return bottom;
    }

    public int getXp() {
        return xp;
    }

    public void setXp(int xp) {
        this.xp = xp;
    }

    @Cancelable
    public static class OnPlaceItem extends GrindstoneEvent {
        private ItemStack output = ItemStack.EMPTY;

        public OnPlaceItem(ItemStack top, ItemStack bottom, int xp) {
            super(top, bottom, xp);
        }

        public ItemStack getOutput() {
            return output;
        }

        public void setOutput(ItemStack output) {
            this.output = output;
        }
    }
}
