// Stand-in for Minecraft's NetherFortressStructure: the Nether fortress; its start is at the chunk's corner at
// y 64 (its pieces are the engine's).
package net.minecraft.world.level.levelgen.structure.structures;

import com.mojang.serialization.MapCodec;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.levelgen.structure.Structure;

public class NetherFortressStructure extends Structure {
    public static final MapCodec<NetherFortressStructure> CODEC = simpleCodec(NetherFortressStructure::new);

    public NetherFortressStructure(StructureSettings settings) {
        super(settings);
    }

    @Override
    public Optional<GenerationStub> findGenerationPoint(GenerationContext context) {
        ChunkPos chunkPos = context.chunkPos();
        BlockPos start = new BlockPos(chunkPos.getMinBlockX(), 64, chunkPos.getMinBlockZ());
        // Adds no pieces, unlike Minecraft, which builds the fortress here.
        return Optional.of(new GenerationStub(start, builder -> {
        }));
    }
}
