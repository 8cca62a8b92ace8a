// Stand-in for Minecraft's Fluid: a kind of fluid, with the fluid tags it is in.
package net.minecraft.world.level.material;

import java.util.Set;
import net.minecraft.tags.TagKey;

public class Fluid {
    private final Set<TagKey<Fluid>> tags;
    private final FluidState defaultState = new FluidState(this);

    Fluid(Set<TagKey<Fluid>> tags) {
        this.tags = tags;
    }

    public FluidState defaultFluidState() {
        return defaultState;
    }

    /** The bucket item full of this fluid (air: none), as each vanilla fluid names its own. */
    public net.minecraft.world.item.Item getBucket() {
        return this == Fluids.WATER ? net.minecraft.world.item.Items.WATER_BUCKET : this == Fluids.LAVA ? net.minecraft.world.item.Items.LAVA_BUCKET : net.minecraft.world.item.Items.AIR;
    }

    /** Forge's patch: the fluid's type (a vanilla fluid's own plain one). */
    public net.minecraftforge.fluids.FluidType getFluidType() {
        return vanillaType;
    }

    private final net.minecraftforge.fluids.FluidType vanillaType = new net.minecraftforge.fluids.FluidType(net.minecraftforge.fluids.FluidType.Properties.create());

    /** Whether the state is a source (full block) of the fluid: vanilla water and lava are. */
    public boolean isSource(FluidState state) {
        // Any non-empty fluid is a source here; Minecraft's flowing forms are not.
        return this != Fluids.EMPTY;
    }

    boolean is(TagKey<Fluid> tag) {
        return tags.contains(tag);
    }
}
