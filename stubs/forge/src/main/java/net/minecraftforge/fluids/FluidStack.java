// Stand-in for Forge's FluidStack: an amount (mB) of one fluid.
package net.minecraftforge.fluids;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;

public class FluidStack {
    public static final FluidStack EMPTY = new FluidStack(Fluids.EMPTY, 0);
    private final Fluid fluid;
    private int amount;

    public FluidStack(Fluid fluid, int amount) {
        this.fluid = fluid;
        this.amount = amount;
    }

    public Fluid getFluid() {
        return isEmpty() ? Fluids.EMPTY : fluid;
    }

    public int getAmount() {
        return isEmpty() ? 0 : amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public boolean isEmpty() {
        return fluid == Fluids.EMPTY || amount <= 0;
    }

    public FluidStack copy() {
        return new FluidStack(getFluid(), getAmount());
    }

    /** The fluid type's name (fluid_type.minecraft.water). */
    public Component getDisplayName() {
        net.minecraft.resources.ResourceLocation id = BuiltInRegistries.FLUID.getKey(getFluid());
        return Component.translatable("fluid_type." + id.getNamespace() + "." + id.getPath());
    }

    /**
     * Writes the fluid's registry name as a string and then the amount, with no tag;
     * readFromPacket reads back the same form. Forge writes a registry id, the amount and the
     * stack's tag.
     */
    public void writeToPacket(FriendlyByteBuf buf) {
        buf.writeUtf(BuiltInRegistries.FLUID.getKey(getFluid()).toString());
        buf.writeVarInt(getAmount());
    }

    public static FluidStack readFromPacket(FriendlyByteBuf buf) {
        Fluid fluid = BuiltInRegistries.FLUID.get(net.minecraft.resources.ResourceLocation.parse(buf.readUtf()));
        return new FluidStack(fluid, buf.readVarInt());
    }
}
