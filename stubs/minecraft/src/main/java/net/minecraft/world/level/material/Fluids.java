// Stand-in for Minecraft's Fluids: no fluid, water and lava (the stand-in's water and lava blocks hold them),
// registered under their ids.
package net.minecraft.world.level.material;

import java.util.Set;
import net.minecraft.tags.FluidTags;

public final class Fluids {
    public static final Fluid EMPTY = register("empty", new Fluid(Set.of()));
    public static final Fluid WATER = register("water", new Fluid(Set.of(FluidTags.WATER)));
    public static final Fluid LAVA = register("lava", new Fluid(Set.of(FluidTags.LAVA)));

    private Fluids() {
    }

    private static Fluid register(String name, Fluid fluid) {
        return net.minecraft.core.registries.BuiltInRegistries.FLUID.register(net.minecraft.resources.ResourceLocation.withDefaultNamespace(name), fluid);
    }
}
