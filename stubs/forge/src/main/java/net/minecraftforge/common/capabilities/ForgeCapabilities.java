// Stand-in for Forge's ForgeCapabilities: the item and fluid handler capabilities. A container block
// entity offers its item handler (its own, else a wrapper of its slots, as Forge's patch does); no
// vanilla block entity offers a fluid handler.
package net.minecraftforge.common.capabilities;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.entity.BaseContainerBlockEntity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.fluids.capability.IFluidHandler;
import net.minecraftforge.items.IItemHandler;
import net.minecraftforge.items.wrapper.InvWrapper;

public final class ForgeCapabilities {
    public static final Capability<IItemHandler> ITEM_HANDLER = new Capability<>("IItemHandler") {
        @Override
        public IItemHandler fromBlockEntity(BlockEntity blockEntity, Direction side) {
            if (!(blockEntity instanceof BaseContainerBlockEntity container)) {
                return null;
            }
            return container.itemHandler() instanceof IItemHandler own ? own : new InvWrapper(container);
        }
    };
    public static final Capability<IFluidHandler> FLUID_HANDLER = new Capability<>("IFluidHandler");

    private ForgeCapabilities() {
    }
}
