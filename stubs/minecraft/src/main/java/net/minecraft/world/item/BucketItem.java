// Stand-in for Minecraft's BucketItem (Forge's form, taking the fluid's supplier): a bucket full of
// a fluid (pouring it out is the engine's).
package net.minecraft.world.item;

import java.util.function.Supplier;
import net.minecraft.world.level.material.Fluid;

public class BucketItem extends Item {
    private final Supplier<? extends Fluid> fluid;

    /** 1.21's form: the fluid itself (part 059). */
    public BucketItem(Fluid fluid, Item.Properties properties) {
        this(() -> fluid, properties);
    }

    public BucketItem(Supplier<? extends Fluid> fluid, Item.Properties properties) {
        super(properties);
        this.fluid = fluid;
    }

    public Fluid getFluid() {
        return fluid.get();
    }
}
