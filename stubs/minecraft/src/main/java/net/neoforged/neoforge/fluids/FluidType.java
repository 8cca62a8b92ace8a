// Stand-in for NeoForge's FluidType: the kind of fluid an entity stands in, held with Minecraft's
// stand-in as NeoForge patches entities to ask about it (the stand-in's world has no fluids: EMPTY).
package net.neoforged.neoforge.fluids;

public class FluidType {
    public static final FluidType EMPTY = new FluidType();
}
