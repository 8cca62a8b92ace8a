// Stand-in for Minecraft's FlowingFluid: a fluid with a source and a flowing form (the flowing
// itself is the engine's).
package net.minecraft.world.level.material;

import java.util.Set;

public abstract class FlowingFluid extends Fluid {
    protected FlowingFluid() {
        super(Set.of());
    }

    public abstract Fluid getSource();

    public abstract Fluid getFlowing();
}
