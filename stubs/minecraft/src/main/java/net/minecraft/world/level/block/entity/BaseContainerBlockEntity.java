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

    @Override
    public Component getDisplayName() {
        return getDefaultName();
    }

    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory inventory, Player player) {
        return createMenu(containerId, inventory);
    }

    protected Object createUnSidedHandler() {
        return null;
    }

    /** What the item capability hands out, unsided (Forge: getCapability(ITEM_HANDLER, null)). */
    public Object itemHandler() {
        return createUnSidedHandler();
    }
}
