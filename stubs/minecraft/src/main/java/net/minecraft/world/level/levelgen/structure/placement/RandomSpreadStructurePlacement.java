// Stand-in for Minecraft's RandomSpreadStructurePlacement: one start per grid cell of spacing chunks, at a random
// chunk at least separation chunks from the cell's edge.
package net.minecraft.world.level.levelgen.structure.placement;

public class RandomSpreadStructurePlacement extends StructurePlacement {
    private final int spacing;
    private final int separation;

    public RandomSpreadStructurePlacement(int spacing, int separation) {
        this.spacing = spacing;
        this.separation = separation;
    }

    public int spacing() {
        return spacing;
    }

    public int separation() {
        return separation;
    }
}
