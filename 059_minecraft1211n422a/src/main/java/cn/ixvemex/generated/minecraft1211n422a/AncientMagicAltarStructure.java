/*
 * Generates the altar structure with a single AncientMagicAltarPiece at the middle of the chunk.
 * The piece is centred at the world-generation surface height sampled at that point.
 */
package cn.ixvemex.generated.minecraft1211n422a;

import java.util.Optional;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureType;

/** The ancient magic altar: one AncientMagicAltarPiece centred on the surface at the chunk centre. */
public final class AncientMagicAltarStructure extends Structure {
    /**
     * The codec carries only the structure settings; the structure has no fields of its own.
     */
    public static final MapCodec<AncientMagicAltarStructure> CODEC = simpleCodec(AncientMagicAltarStructure::new);

    public AncientMagicAltarStructure(StructureSettings settings) {
        super(settings);
    }

    @Override
    protected Optional<GenerationStub> findGenerationPoint(GenerationContext context) {
        int x = context.chunkPos().getMiddleBlockX();
        int z = context.chunkPos().getMiddleBlockZ();
        // Samples the surface height at the chunk's middle column with the world-gen heightmap, so
        // the piece's centre sits on the generated terrain.
        int y = context.chunkGenerator().getBaseHeight(x, z, Heightmap.Types.WORLD_SURFACE_WG,
                context.heightAccessor(), context.randomState());
        BlockPos center = new BlockPos(x, y, z);
        // The vanilla helper places the generation stub on the same heightmap at the chunk centre;
        // the piece itself is built around the centre computed above.
        return onTopOfChunkCenter(context, Heightmap.Types.WORLD_SURFACE_WG,
                builder -> builder.addPiece(new AncientMagicAltarPiece(center)));
    }

    @Override
    public StructureType<?> type() {
        // Resolves the registered structure type when asked, so the registration must have
        // completed before this is called.
        return GeneratedMod.ANCIENT_MAGIC_ALTAR_STRUCTURE_TYPE.get();
    }
}
