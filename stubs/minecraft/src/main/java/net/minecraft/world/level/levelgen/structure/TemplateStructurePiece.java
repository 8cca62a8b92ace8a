// Stand-in for Minecraft's TemplateStructurePiece: a structure piece that places a saved template at a
// position with its place settings. Placing the template's blocks is the engine's (no template files are
// read), so the piece keeps its template name, position and settings, and saves them.
package net.minecraft.world.level.levelgen.structure;

import java.util.function.Function;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;

public abstract class TemplateStructurePiece extends StructurePiece {
    protected final String templateName;
    protected BlockPos templatePosition;
    protected final StructurePlaceSettings placeSettings;

    public TemplateStructurePiece(StructurePieceType type, int genDepth, StructureTemplateManager manager, ResourceLocation location,
            String templateName, StructurePlaceSettings placeSettings, BlockPos templatePosition) {
        // A one-block box at the position here; Minecraft sizes it from the template.
        super(type, genDepth, new BoundingBox(templatePosition.getX(), templatePosition.getY(), templatePosition.getZ(),
                templatePosition.getX(), templatePosition.getY(), templatePosition.getZ()));
        this.templateName = templateName;
        this.templatePosition = templatePosition;
        this.placeSettings = placeSettings;
    }

    public TemplateStructurePiece(StructurePieceType type, CompoundTag tag, StructureTemplateManager manager,
            Function<ResourceLocation, StructurePlaceSettings> settingsFactory) {
        super(type, tag);
        this.templateName = tag.getString("Template");
        this.templatePosition = new BlockPos(tag.getInt("TPX"), tag.getInt("TPY"), tag.getInt("TPZ"));
        this.placeSettings = settingsFactory.apply(new ResourceLocation(templateName));
    }

    @Override
    protected void addAdditionalSaveData(StructurePieceSerializationContext context, CompoundTag tag) {
        tag.putInt("TPX", templatePosition.getX());
        tag.putInt("TPY", templatePosition.getY());
        tag.putInt("TPZ", templatePosition.getZ());
        tag.putString("Template", templateName);
    }

    /**
     * Places nothing here; Minecraft places the template and calls handleDataMarker.
     */
    @Override
    public void postProcess(WorldGenLevel level, StructureManager structureManager, ChunkGenerator generator, RandomSource random,
            BoundingBox chunkBox, ChunkPos chunkPos, BlockPos pivot) {
    }

    /** A data marker block of the template, at its position, for the piece to act on. */
    protected abstract void handleDataMarker(String name, BlockPos pos, ServerLevelAccessor level, RandomSource random, BoundingBox box);
}
