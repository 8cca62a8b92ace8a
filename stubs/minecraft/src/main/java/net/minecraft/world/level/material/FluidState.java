// Stand-in for Minecraft's FluidState: the fluid in a block, if any.
package net.minecraft.world.level.material;

import net.minecraft.tags.TagKey;

public final class FluidState {
    private final Fluid fluid;

    FluidState(Fluid fluid) {
        this.fluid = fluid;
    }

    public Fluid getType() {
        return fluid;
    }

    public boolean isSource() {
        return fluid.isSource(this);
    }

    /** Forge's patch: the type of the fluid. */
    public net.minecraftforge.fluids.FluidType getFluidType() {
        return fluid.getFluidType();
    }

    public boolean isEmpty() {
        return fluid == Fluids.EMPTY;
    }

    public boolean is(Fluid fluid) {
        return getType() == fluid;
    }

    public boolean is(TagKey<Fluid> tag) {
        return fluid.is(tag);
    }

    /** How high the fluid stands in its block: a full source 8/9 (the stand-in's states hold no flow level, so every fluid stands so). */
    public float getHeight(net.minecraft.world.level.BlockGetter level, net.minecraft.core.BlockPos pos) {
        return isEmpty() ? 0.0F : 8.0F / 9.0F;
    }
}
