// Stand-in for Forge's IFluidHandler: a block's fluid tanks as pipes and buckets reach them.
package net.minecraftforge.fluids.capability;

import net.minecraftforge.fluids.FluidStack;

/**
 * Forge's interface also has isFluidValid and drain by amount.
 */
public interface IFluidHandler {
    enum FluidAction {
        EXECUTE, SIMULATE;

        public boolean execute() {
            return this == EXECUTE;
        }

        public boolean simulate() {
            return this == SIMULATE;
        }
    }

    int getTanks();

    FluidStack getFluidInTank(int tank);

    int getTankCapacity(int tank);

    /** Returns how much was (or would be) filled. */
    int fill(FluidStack resource, FluidAction action);

    /** Drains up to the resource's amount of its fluid; returns what was (or would be) drained. */
    FluidStack drain(FluidStack resource, FluidAction action);
}
