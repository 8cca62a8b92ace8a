// Stand-in for Minecraft's StructurePoolElement: one element of a jigsaw pool, placed with its projection
// (placing structures is the engine's world generation).
package net.minecraft.world.level.levelgen.structure.pools;

public abstract class StructurePoolElement {
    private final StructureTemplatePool.Projection projection;

    protected StructurePoolElement(StructureTemplatePool.Projection projection) {
        this.projection = projection;
    }

    public StructureTemplatePool.Projection getProjection() {
        return projection;
    }

    public abstract StructurePoolElementType<?> getType();
}
