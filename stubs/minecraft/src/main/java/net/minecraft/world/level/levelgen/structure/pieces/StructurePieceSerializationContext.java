// Stand-in for Minecraft's StructurePieceSerializationContext: what saving and loading a piece may read.
package net.minecraft.world.level.levelgen.structure.pieces;

import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;

/**
 * Holds only a template manager, unlike Minecraft's, which also holds the resource manager and
 * registry access.
 */
public class StructurePieceSerializationContext {
    private final StructureTemplateManager structureTemplateManager;

    public StructurePieceSerializationContext() {
        this(new StructureTemplateManager());
    }

    public StructurePieceSerializationContext(StructureTemplateManager structureTemplateManager) {
        this.structureTemplateManager = structureTemplateManager;
    }

    public StructureTemplateManager structureTemplateManager() {
        return structureTemplateManager;
    }
}
