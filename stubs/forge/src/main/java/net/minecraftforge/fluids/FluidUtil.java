// Stand-in for Forge's FluidUtil: a filled bucket of a fluid.
package net.minecraftforge.fluids;

import net.minecraft.world.item.ItemStack;

public final class FluidUtil {
    private FluidUtil() {
    }

    /** The fluid's bucket, full, or empty when the fluid has none. */
    public static ItemStack getFilledBucket(FluidStack stack) {
        return stack.isEmpty() ? ItemStack.EMPTY : new ItemStack(stack.getFluid().getBucket());
    }
}
