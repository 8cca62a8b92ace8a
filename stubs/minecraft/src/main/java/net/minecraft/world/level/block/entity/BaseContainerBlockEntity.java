// Stand-in for Minecraft's BaseContainerBlockEntity: a block entity with item slots that opens a
// menu, with Forge's patch: the unsided item handler that hoppers and pipes reach through the item
// capability (an IItemHandler of Forge's API; the stand-in holds it untyped, as Minecraft's side
// does not know Forge's classes).
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.Container;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.block.state.BlockState;

public abstract class BaseContainerBlockEntity extends BlockEntity implements Container, MenuProvider {
    protected BaseContainerBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    protected abstract Component getDefaultName();

    protected abstract AbstractContainerMenu createMenu(int containerId, Inventory inventory);

    private Component customName;

    @Override
    public Component getDisplayName() {
        return customName != null ? customName : getDefaultName();
    }

    public void setCustomName(Component name) {
        customName = name;
    }

    public Component getCustomName() {
        return customName;
    }

    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory inventory, Player player) {
        // No lock check here; Minecraft returns null when the player's held item does not match
        // the lock.
        return createMenu(containerId, inventory);
    }

    /**
     * 1.21's: the container's slots, which the slot methods below work on; a 1.20 container gives its own
     * slot methods instead and has none.
     */
    protected net.minecraft.core.NonNullList<net.minecraft.world.item.ItemStack> getItems() {
        throw new UnsupportedOperationException("a 1.20 container gives its own slot methods");
    }

    protected void setItems(net.minecraft.core.NonNullList<net.minecraft.world.item.ItemStack> items) {
        throw new UnsupportedOperationException("a 1.20 container gives its own slot methods");
    }

    @Override
    public boolean isEmpty() {
        return getItems().stream().allMatch(net.minecraft.world.item.ItemStack::isEmpty);
    }

    @Override
    public net.minecraft.world.item.ItemStack getItem(int slot) {
        return getItems().get(slot);
    }

    @Override
    public net.minecraft.world.item.ItemStack removeItem(int slot, int amount) {
        net.minecraft.world.item.ItemStack taken = net.minecraft.world.ContainerHelper.removeItem(getItems(), slot, amount);
        if (!taken.isEmpty()) {
            setChanged();
        }
        return taken;
    }

    @Override
    public net.minecraft.world.item.ItemStack removeItemNoUpdate(int slot) {
        return net.minecraft.world.ContainerHelper.takeItem(getItems(), slot);
    }

    @Override
    public void setItem(int slot, net.minecraft.world.item.ItemStack stack) {
        getItems().set(slot, stack);
        if (stack.getCount() > getMaxStackSize(stack)) {
            stack.setCount(getMaxStackSize(stack));
        }
        setChanged();
    }

    @Override
    public void clearContent() {
        getItems().clear();
    }

    protected Object createUnSidedHandler() {
        // Gives null, unlike Forge's, which wraps this container in an InvWrapper.
        return null;
    }

    /** What the item capability hands out, unsided (Forge: getCapability(ITEM_HANDLER, null)). */
    public Object itemHandler() {
        return createUnSidedHandler();
    }
}
