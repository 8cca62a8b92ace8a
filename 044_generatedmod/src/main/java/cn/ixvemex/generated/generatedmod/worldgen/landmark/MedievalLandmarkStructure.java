/*
 * Structure that places one MedievalLandmarkPiece for a chosen LandmarkVariant, which is encoded
 * and decoded by its id string. Generation samples the worldgen surface height at the chunk's
 * middle column and gives up near the height limits. Otherwise it returns a stub at that point
 * whose builder adds the single piece. The structure type reported is the one registered in
 * ModWorldgen.
 */
package cn.ixvemex.generated.generatedmod.worldgen.landmark;

import cn.ixvemex.generated.generatedmod.registry.ModWorldgen;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureType;

public final class MedievalLandmarkStructure extends Structure {
	public static final Codec<MedievalLandmarkStructure> CODEC = RecordCodecBuilder.create(instance -> instance
			.group(
					m_226567_(instance),
					Codec.STRING.fieldOf("variant").forGetter(structure -> structure.variant.id())
			).apply(instance, (settings, id) -> new MedievalLandmarkStructure(settings, LandmarkVariant.byId(id))));

	private final LandmarkVariant variant;

	public MedievalLandmarkStructure(StructureSettings settings, LandmarkVariant variant) {
		super(settings);
		this.variant = variant;
	}

	@Override
	protected Optional<GenerationStub> m_214086_(GenerationContext context) {
		ChunkPos chunk = context.f_226628_();
		int centerX = chunk.m_151390_();
		int centerZ = chunk.m_151393_();
		int surfaceY = context.f_226622_().m_214096_(
				centerX, centerZ, Heightmap.Types.WORLD_SURFACE_WG,
				context.f_226629_(), context.f_226624_());
		// Skips the chunk when the surface lies within 8 of the lower bound read from the height
		// accessor, or when the variant's top would come within 3 of the upper bound.
		if (surfaceY <= context.f_226629_().m_141937_() + 8
				|| surfaceY + variant.height() >= context.f_226629_().m_151558_() - 3) {
			return Optional.empty();
		}
		BlockPos center = new BlockPos(centerX, surfaceY, centerZ);
		// With integer halving, a width of 9 puts the corner 4 blocks back from the centre. The
		// piece starts one block below the sampled surface height.
		BlockPos minimum = new BlockPos(
				centerX - variant.width() / 2,
				surfaceY - 1,
				centerZ - variant.depth() / 2
		);
		return Optional.of(new GenerationStub(
				center,
				builder -> builder.m_142679_(new MedievalLandmarkPiece(minimum, variant))
		));
	}

	@Override
	public StructureType<?> m_213658_() {
		return ModWorldgen.MEDIEVAL_LANDMARK_TYPE.get();
	}
}
