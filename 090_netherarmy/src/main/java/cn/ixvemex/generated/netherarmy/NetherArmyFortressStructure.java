/*
 * Gates vanilla nether-fortress placement: a generation point is returned only when
 * StructureSetSelection picks this structure for the chunk, and during a presence check
 * StructureLocateGuard must first allow the work.
 */
package cn.ixvemex.generated.netherarmy;

import com.mojang.serialization.MapCodec;

import java.util.Optional;

import net.minecraft.world.level.levelgen.structure.StructureType;
import net.minecraft.world.level.levelgen.structure.structures.NetherFortressStructure;

/**
 * Nether Army fortress — vanilla nether-fortress generation, gated by
 * {@link StructureLocateGuard} and {@link StructureSetSelection}.
 */
public class NetherArmyFortressStructure extends NetherFortressStructure {

    /**
     * Built from the structure settings alone, so no extra fields are serialized.
     */
    public static final MapCodec<NetherArmyFortressStructure> CODEC =
            simpleCodec(NetherArmyFortressStructure::new);

    public NetherArmyFortressStructure(StructureSettings settings) {
        super(settings);
    }

    @Override
    public Optional<GenerationStub> findGenerationPoint(GenerationContext context) {
        boolean queryOnly = StructureLocateGuard.inPresenceCheck();
        // In a presence check, a refused tryBeginWork yields no point before selection is
        // consulted.
        if (queryOnly && !StructureLocateGuard.tryBeginWork()) {
            return Optional.empty();
        }
        // Only generate where this structure is the one selected for the chunk.
        if (!StructureSetSelection.isSelectedForThisChunk(context, this, queryOnly)) {
            return Optional.empty();
        }
        // Both gates passed, so vanilla fortress placement decides the point.
        return super.findGenerationPoint(context);
    }

    @Override
    public StructureType<?> type() {
        return GeneratedMod.NETHER_ARMY_FORTRESS_TYPE.get();
    }

}
