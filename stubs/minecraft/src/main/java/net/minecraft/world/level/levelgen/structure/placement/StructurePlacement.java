// Stand-in for Minecraft's StructurePlacement: how a structure set spreads its starts over the chunks.
package net.minecraft.world.level.levelgen.structure.placement;

public abstract class StructurePlacement {
    protected StructurePlacement() {
    }
}
