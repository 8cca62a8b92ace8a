// Stand-in for Forge's ForgeCapabilities: the item and fluid handler capabilities. A container block
// entity offers its item handler (its own, else a wrapper of its slots, as Forge's patch does); no
// vanilla block entity offers a fluid handler.
package net.minecraftforge.common.capabilities;

import net.minecraft.world.level.block.entity.BaseContainerBlockEntity;
import net.minecraftforge.fluids.capability.IFluidHandler;
import net.minecraftforge.items.IItemHandler;
import net.minecraftforge.items.wrapper.InvWrapper;

public final class ForgeCapabilities {
    public static final Capability<IItemHandler> ITEM_HANDLER = new Capability<>("IItemHandler");
    public static final Capability<IFluidHandler> FLUID_HANDLER = new Capability<>("IFluidHandler");

    static {
        ITEM_HANDLER.attach(holder -> holder instanceof BaseContainerBlockEntity container
            ? container.itemHandler() instanceof IItemHandler own ? own : new InvWrapper(container) : null);
    }

    private ForgeCapabilities() {
    }
}
