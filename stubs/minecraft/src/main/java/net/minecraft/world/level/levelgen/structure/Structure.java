// Stand-in for Minecraft's Structure: a kind of generated structure; generate() asks the structure for its
// generation point and collects the pieces it adds (running world generation is the engine's).
package net.minecraft.world.level.levelgen.structure;

import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.RegistryAccess;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.structure.pieces.PiecesContainer;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePiecesBuilder;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;

public abstract class Structure implements Holder<Structure> {
    private StructureSettings settings;
    /** The tags the structure is in (the ones it was placed under). */
    public final java.util.Set<net.minecraft.tags.TagKey<Structure>> tags = new java.util.HashSet<>();

    @Override
    public Structure value() {
        return this;
    }

    @Override
    public boolean is(net.minecraft.tags.TagKey<Structure> tag) {
        return tags.contains(tag);
    }

    protected Structure() {
    }

    protected Structure(StructureSettings settings) {
        this.settings = settings;
    }

    /** The settings field of a structure's codec (the biomes it may stand in; every biome when absent). */
    public static <S extends Structure> RecordCodecBuilder<S, StructureSettings> settingsCodec(RecordCodecBuilder.Instance<S> instance) {
        StructureSettings everywhere = new StructureSettings(holder -> true);
        return com.mojang.serialization.Codec.unit(everywhere).optionalFieldOf("biomes", everywhere).forGetter(s -> ((Structure) s).settings);
    }

    public HolderSet<Biome> biomes() {
        return settings.biomes();
    }

    /** Where the structure starts in the chunk, if it does (a structure placed by hand has none). */
    protected Optional<GenerationStub> findGenerationPoint(GenerationContext context) {
        return Optional.empty();
    }

    /** Its registered type (a structure placed by hand has none). */
    public StructureType<?> type() {
        return null;
    }

    /** The start of this structure in the chunk: its generation point's pieces, or INVALID_START where it has none. */
    public StructureStart generate(RegistryAccess registryAccess, ChunkGenerator generator, BiomeSource biomeSource, RandomState randomState,
            StructureTemplateManager templateManager, long seed, ChunkPos chunkPos, int references, LevelHeightAccessor heightAccessor,
            Predicate<Holder<Biome>> validBiome) {
        Optional<GenerationStub> stub = findGenerationPoint(new GenerationContext(registryAccess, generator, biomeSource, randomState,
            templateManager, seed, chunkPos, heightAccessor, validBiome));
        if (stub.isEmpty()) return StructureStart.INVALID_START;
        StructurePiecesBuilder builder = new StructurePiecesBuilder();
        stub.get().generator().accept(builder);
        if (builder.pieces().isEmpty()) return StructureStart.INVALID_START;
        return new StructureStart(this, chunkPos, references, new PiecesContainer(List.copyOf(builder.pieces())));
    }

    public record StructureSettings(HolderSet<Biome> biomes) {
    }

    public record GenerationContext(RegistryAccess registryAccess, ChunkGenerator chunkGenerator, BiomeSource biomeSource,
            RandomState randomState, StructureTemplateManager structureTemplateManager, long seed, ChunkPos chunkPos,
            LevelHeightAccessor heightAccessor, Predicate<Holder<Biome>> validBiome) {
    }

    public record GenerationStub(BlockPos position, Consumer<StructurePiecesBuilder> generator) {
    }

    /** The codec of a structure that has only the settings field. */
    public static <S extends Structure> com.mojang.serialization.Codec<S> simpleCodec(java.util.function.Function<StructureSettings, S> factory) {
        return RecordCodecBuilder.create(instance -> instance.group(settingsCodec(instance)).apply(instance, factory));
    }
}
