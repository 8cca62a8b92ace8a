// Stand-in for Minecraft's SinglePoolElement: a pool element of one structure template (by name, or given),
// placed with its processors and the placement settings it makes.
package net.minecraft.world.level.levelgen.structure.pools;

import com.mojang.datafixers.util.Either;
import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureProcessorList;

public class SinglePoolElement extends StructurePoolElement {
    protected final Either<ResourceLocation, Object> template;
    protected final Holder<StructureProcessorList> processors;

    protected SinglePoolElement(Either<ResourceLocation, Object> template, Holder<StructureProcessorList> processors,
            StructureTemplatePool.Projection projection) {
        super(projection);
        this.template = template;
        this.processors = processors;
    }

    /** The settings a template is placed with: turned, kept in the box, jigsaws kept or made into their final blocks. */
    protected StructurePlaceSettings getSettings(Rotation rotation, BoundingBox box, boolean keepJigsaws) {
        // No processors are added here, unlike Minecraft.
        return new StructurePlaceSettings().setRotation(rotation).setBoundingBox(box).setKnownShape(false)
                .setIgnoreEntities(false).setKeepJigsaws(keepJigsaws);
    }

    /**
     * Null here; Minecraft gives the single element type.
     */
    @Override
    public StructurePoolElementType<?> getType() {
        return null;
    }
}
