package cn.ixvemex.generated.netherarmy;

import com.mojang.serialization.MapCodec;

import java.util.Optional;

import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureType;

/**
 * The Nether surface structures (garrison, inn), gated like {@link NetherArmyFortressStructure} by
 * {@link StructureLocateGuard} and {@link StructureSetSelection}. Only the settings are stored; the
 * pieces (jigsaw pools) are data that the part does not ship, so a start places none.
 */
public class NetherSurfaceJigsawStructure extends Structure {
    public static final MapCodec<NetherSurfaceJigsawStructure> CODEC =
            simpleCodec(NetherSurfaceJigsawStructure::new);

    public NetherSurfaceJigsawStructure(StructureSettings settings) {
        super(settings);
    }

    @Override
    public Optional<GenerationStub> findGenerationPoint(GenerationContext context) {
        // A presence query must first win tryBeginWork. If it is refused, the chunk answers empty
        // without running the selection check.
        boolean queryOnly = StructureLocateGuard.inPresenceCheck();
        if (queryOnly && !StructureLocateGuard.tryBeginWork()) {
            return Optional.empty();
        }
        if (!StructureSetSelection.isSelectedForThisChunk(context, this, queryOnly)) {
            return Optional.empty();
        }
        // The start sits at the worldgen surface height of the chunk centre. The builder adds no
        // pieces, so the start carries none.
        return onTopOfChunkCenter(context, Heightmap.Types.WORLD_SURFACE_WG, builder -> {
        });
    }

    @Override
    public StructureType<?> type() {
        return GeneratedMod.NETHER_SURFACE_JIGSAW_TYPE.get();
    }
}
