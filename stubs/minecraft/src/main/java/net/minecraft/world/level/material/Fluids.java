// Stand-in for Minecraft's Fluids: no fluid, water and lava (the stand-in's water and lava blocks hold them).
package net.minecraft.world.level.material;

import java.util.Set;
import net.minecraft.tags.FluidTags;

public final class Fluids {
    public static final Fluid EMPTY = new Fluid(Set.of());
    public static final Fluid WATER = new Fluid(Set.of(FluidTags.WATER));
    public static final Fluid LAVA = new Fluid(Set.of(FluidTags.LAVA));

    private Fluids() {
    }
}
