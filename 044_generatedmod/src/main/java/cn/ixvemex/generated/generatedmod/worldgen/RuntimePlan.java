/*
 * Turns an editable PlanProfile into an immutable grid of cells that world generation queries per
 * block column for biome, entity and structure rules. The constructor builds two indexes. One maps
 * packed grid coordinates to cells. The other groups cells with forced structures under the chunk
 * holding their radius-clipped centre. Whether the plan comes from fromProfile or is decoded
 * through CODEC, it passes through that same constructor. Block positions map to cells by floor
 * division, and biome lookups first displace the position with two channels of smooth value noise
 * so borders wander.
 */
package cn.ixvemex.generated.generatedmod.worldgen;

import cn.ixvemex.generated.generatedmod.data.FilterMode;
import cn.ixvemex.generated.generatedmod.data.PlanCell;
import cn.ixvemex.generated.generatedmod.data.PlanProfile;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.biome.Biome;

public final class RuntimePlan {
	/**
	 * transition_scale may be absent and then decodes as 1.0, which enables the default border
	 * warp.
	 */
	public static final Codec<RuntimePlan> CODEC = RecordCodecBuilder.create(instance -> instance.group(
			Codec.STRING.fieldOf("profile_id").forGetter(RuntimePlan::profileId),
			Codec.STRING.fieldOf("name").forGetter(RuntimePlan::name),
			Codec.INT.fieldOf("radius").forGetter(RuntimePlan::radius),
			Codec.INT.fieldOf("cell_size").forGetter(RuntimePlan::cellSize),
			Codec.FLOAT.optionalFieldOf("transition_scale", 1.0f).forGetter(RuntimePlan::transitionScale),
			RuntimeCell.CODEC.listOf().fieldOf("cells").forGetter(RuntimePlan::cells)
	).apply(instance, RuntimePlan::new));

	private final String profileId;
	private final String name;
	private final int radius;
	private final int cellSize;
	private final float transitionScale;
	private final List<RuntimeCell> cells;
	/**
	 * Keyed by key(x, z), so a duplicate grid coordinate in cells keeps only the later cell here,
	 * while cells still holds both.
	 */
	private final Map<Long, RuntimeCell> cellIndex;
	/**
	 * Values are frozen with List.copyOf once the loop has finished, so callers of
	 * forcedStructureCellsForChunk cannot modify them.
	 */
	private final Map<Long, List<RuntimeCell>> forcedStructureAnchors;

	public RuntimePlan(String profileId, String name, int radius, int cellSize,
					   float transitionScale, List<RuntimeCell> cells) {
		this.profileId = profileId;
		this.name = name;
		this.radius = radius;
		this.cellSize = cellSize;
		this.transitionScale = transitionScale;
		this.cells = List.copyOf(cells);
		this.cellIndex = new HashMap<>();
		this.forcedStructureAnchors = new HashMap<>();
		for (RuntimeCell cell : cells) {
			cellIndex.put(key(cell.x(), cell.z()), cell);
			if (!cell.forcedStructures().isEmpty()) {
				int anchorChunkX = anchorChunk(cell.x());
				int anchorChunkZ = anchorChunk(cell.z());
				forcedStructureAnchors.computeIfAbsent(key(anchorChunkX, anchorChunkZ), ignored -> new ArrayList<>())
						.add(cell);
			}
		}
		forcedStructureAnchors.replaceAll((ignored, value) -> List.copyOf(value));
	}

	public static RuntimePlan fromProfile(PlanProfile source, Registry<Biome> biomes) {
		// normalize is called on the copy and never on source.
		PlanProfile profile = source.copy();
		profile.normalize();
		List<RuntimeCell> runtimeCells = new ArrayList<>();
		for (PlanCell cell : profile.cells) {
			Optional<Holder<Biome>> biome = Optional.empty();
			if (cell.hasBiome()) {
				ResourceLocation biomeId = ResourceLocation.m_135820_(cell.biome);
				if (biomeId != null) {
					// If the id does not resolve in the given registry, the cell keeps an empty
					// biome rather than failing.
					biome = biomes.m_203636_(ResourceKey.m_135785_(Registries.f_256952_, biomeId)).map(holder -> holder);
				}
			}
			runtimeCells.add(new RuntimeCell(
					cell.x, cell.z, biome,
					cell.entityMode, toLocations(cell.entities),
					toLocations(cell.forcedEntities), cell.forcedEntityWeight, cell.forcedEntityHeight,
					cell.structureMode, toLocations(cell.structures),
					toLocations(cell.forcedStructures), cell.forcedStructureWeight
			));
		}
		return new RuntimePlan(
				profile.id,
				profile.name,
				profile.radius,
				profile.cellSize,
				profile.transitionScale,
				runtimeCells
		);
	}

	/**
	 * Ids whose parse returns null are dropped, and the loop follows the set's iteration order.
	 */
	private static List<ResourceLocation> toLocations(Set<String> ids) {
		List<ResourceLocation> locations = new ArrayList<>();
		for (String id : ids) {
			ResourceLocation location = ResourceLocation.m_135820_(id);
			if (location != null) {
				locations.add(location);
			}
		}
		return locations;
	}

	public RuntimeCell cellAtBlock(int blockX, int blockZ) {
		// floorDiv rounds toward negative infinity, so with cellSize 64 block -1 lands in cell -1,
		// not cell 0. The result is null where the plan has no cell.
		int cellX = Math.floorDiv(blockX, cellSize);
		int cellZ = Math.floorDiv(blockZ, cellSize);
		return cellAtGrid(cellX, cellZ);
	}

	public RuntimeCell cellAtGrid(int cellX, int cellZ) {
		return cellIndex.get(key(cellX, cellZ));
	}

	// Looks up the cell at a noise-warped position so biome borders between cells are not straight lines.
	public RuntimeCell biomeCellAtBlock(int blockX, int blockZ) {
		if (transitionScale <= 0.0f) {
			return cellAtBlock(blockX, blockZ);
		}
		// The cap of 0.48 cell keeps the displacement under half a cell. With cellSize 64 and
		// scale 1 this gives min(30.72, 6.4) = 6.4 blocks.
		double amplitude = Math.min(cellSize * 0.48D, cellSize * 0.10D * transitionScale);
		if (amplitude <= 0.0001D) {
			return cellAtBlock(blockX, blockZ);
		}
		// Larger scales shorten the wavelength down to a floor. With cellSize 64 and scale 1 it is
		// max(16, 64 * 2.63) = 168.32 blocks.
		double wavelength = Math.max(16.0D, cellSize * (2.75D - Math.min(1.5D, transitionScale * 0.12D)));
		// Each axis uses a different salt so the X and Z offsets are independent. Both are sampled
		// at the same unwarped point, and since the noise stays in [-1, 1) each offset stays under
		// the amplitude.
		double warpedX = blockX + smoothValueNoise(blockX / wavelength, blockZ / wavelength, 1597463007L)
				* amplitude;
		double warpedZ = blockZ + smoothValueNoise(blockX / wavelength, blockZ / wavelength, 0x6a09e667L)
				* amplitude;
		return cellAtBlock((int) Math.floor(warpedX), (int) Math.floor(warpedZ));
	}

	public boolean allowsEntity(int blockX, int blockZ, ResourceLocation entityId) {
		RuntimeCell cell = cellAtBlock(blockX, blockZ);
		// A column outside every cell allows everything. A forced entry is allowed even when the
		// cell's filter would reject it.
		return cell == null || cell.forcedEntities().contains(entityId)
				|| allows(cell.entityMode(), cell.entities(), entityId);
	}

	public boolean allowsStructure(int blockX, int blockZ, ResourceLocation structureId) {
		RuntimeCell cell = cellAtBlock(blockX, blockZ);
		return cell == null || cell.forcedStructures().contains(structureId)
				|| allows(cell.structureMode(), cell.structures(), structureId);
	}

	public List<RuntimeCell> forcedStructureCellsForChunk(ChunkPos chunkPos) {
		// Each forced-structure cell is listed under exactly one chunk key, the one anchorChunk
		// computed for it. Any other chunk gets a shared empty list.
		return forcedStructureAnchors.getOrDefault(key(chunkPos.f_45578_, chunkPos.f_45579_), List.of());
	}

	private boolean allows(FilterMode mode, List<ResourceLocation> entries, ResourceLocation id) {
		return switch (mode) {
			case NONE -> true;
			case WHITELIST -> entries.contains(id);
			case BLACKLIST -> !entries.contains(id);
		};
	}

	// Chunk coordinate of the centre of the cell's span, clipped to the plan radius.
	private int anchorChunk(int cellCoordinate) {
		// Long arithmetic keeps coordinate times cellSize from overflowing int.
		long cellMin = (long) cellCoordinate * cellSize;
		long cellMax = cellMin + cellSize - 1L;
		long clippedMin = Math.max(cellMin, -radius);
		long clippedMax = Math.min(cellMax, radius);
		// Example with cellSize 64 and radius 100: cell -2 spans -128..-65 and clips to -100..-65.
		// Its centre is -100 + 35 / 2 = -83, and floorDiv(-83, 16) = -6. When the cell lies wholly
		// outside the radius, clippedMax falls below clippedMin, and the max with 0 makes the
		// centre clippedMin.
		long centerBlock = clippedMin + Math.max(0L, clippedMax - clippedMin) / 2L;
		return (int) Math.floorDiv(centerBlock, 16L);
	}

	/**
	 * Value noise. The four surrounding lattice corners get hashed values, and these are blended
	 * bilinearly with faded weights, so the result stays within the corner values' range of [-1,
	 * 1).
	 */
	private static double smoothValueNoise(double x, double z, long salt) {
		int x0 = (int) Math.floor(x);
		int z0 = (int) Math.floor(z);
		double tx = fade(x - x0);
		double tz = fade(z - z0);
		double n00 = hashUnit(x0, z0, salt);
		double n10 = hashUnit(x0 + 1, z0, salt);
		double n01 = hashUnit(x0, z0 + 1, salt);
		double n11 = hashUnit(x0 + 1, z0 + 1, salt);
		double nx0 = lerp(n00, n10, tx);
		double nx1 = lerp(n01, n11, tx);
		return lerp(nx0, nx1, tz);
	}

	// Hashes a lattice point to a value in [-1, 1).
	private static double hashUnit(int x, int z, long salt) {
		// The lattice coordinates are multiplied by separate odd constants and xored with the salt
		// before mixing, so neighbouring corners and different salts give unrelated values.
		long value = mix(salt ^ ((long) x * 0x9E3779B97F4A7C15L) ^ ((long) z * 0xC2B2AE3D27D4EB4FL));
		// The top 53 bits form a double in [0, 1), which is then mapped linearly onto [-1, 1).
		return ((value >>> 11) * (1.0D / (1L << 53))) * 2.0D - 1.0D;
	}

	/**
	 * Xor-shift and multiply rounds spread every input bit across the whole result. Equal inputs
	 * always give equal outputs.
	 */
	public static long mix(long value) {
		value ^= value >>> 30;
		value *= 0xBF58476D1CE4E5B9L;
		value ^= value >>> 27;
		value *= 0x94D049BB133111EBL;
		value ^= value >>> 31;
		return value;
	}

	/**
	 * Smoothstep gives 0 at 0, 0.5 at 0.5 and 1 at 1, with zero slope at both ends, so the noise
	 * has no visible creases along lattice lines.
	 */
	private static double fade(double value) {
		return value * value * (3.0D - 2.0D * value);
	}

	private static double lerp(double start, double end, double amount) {
		return start + (end - start) * amount;
	}

	public String profileId() {
		return profileId;
	}

	public String name() {
		return name;
	}

	public int radius() {
		return radius;
	}

	public int cellSize() {
		return cellSize;
	}

	public float transitionScale() {
		return transitionScale;
	}

	public List<RuntimeCell> cells() {
		return cells;
	}

	private static long key(int x, int z) {
		// Each coordinate is masked to 32 bits before the shift, so a negative x cannot
		// sign-extend into the z half. For example, key(-1, 0) is 0x00000000FFFFFFFFL.
		return ((long) x & 0xffff_ffffL) | (((long) z & 0xffff_ffffL) << 32);
	}

	public record RuntimeCell(
			int x,
			int z,
			Optional<Holder<Biome>> biome,
			FilterMode entityMode,
			List<ResourceLocation> entities,
			List<ResourceLocation> forcedEntities,
			int forcedEntityWeight,
			int forcedEntityHeight,
			FilterMode structureMode,
			List<ResourceLocation> structures,
			List<ResourceLocation> forcedStructures,
			int forcedStructureWeight
	) {
		public static final Codec<RuntimeCell> CODEC = RecordCodecBuilder.create(instance -> instance.group(
				Codec.INT.fieldOf("x").forGetter(RuntimeCell::x),
				Codec.INT.fieldOf("z").forGetter(RuntimeCell::z),
				Biome.f_47431_.optionalFieldOf("biome").forGetter(RuntimeCell::biome),
				FilterMode.CODEC.fieldOf("entity_mode").forGetter(RuntimeCell::entityMode),
				ResourceLocation.f_135803_.listOf().fieldOf("entities").forGetter(RuntimeCell::entities),
				ResourceLocation.f_135803_.listOf().optionalFieldOf("forced_entities", List.of())
						.forGetter(RuntimeCell::forcedEntities),
				Codec.INT.optionalFieldOf("forced_entity_weight", 50).forGetter(RuntimeCell::forcedEntityWeight),
				Codec.INT.optionalFieldOf("forced_entity_height", 64).forGetter(RuntimeCell::forcedEntityHeight),
				FilterMode.CODEC.fieldOf("structure_mode").forGetter(RuntimeCell::structureMode),
				ResourceLocation.f_135803_.listOf().fieldOf("structures").forGetter(RuntimeCell::structures),
				ResourceLocation.f_135803_.listOf().optionalFieldOf("forced_structures", List.of())
						.forGetter(RuntimeCell::forcedStructures),
				Codec.INT.optionalFieldOf("forced_structure_weight", 50).forGetter(RuntimeCell::forcedStructureWeight)
		).apply(instance, RuntimeCell::new));

		/**
		 * Null modes become NONE and null lists become empty, while other lists are copied. The
		 * forced weights and the height go through PlanProfile's clamps, so decoded and built
		 * cells obey the same bounds.
		 */
		public RuntimeCell {
			biome = biome == null ? Optional.empty() : biome;
			entityMode = entityMode == null ? FilterMode.NONE : entityMode;
			entities = entities == null ? List.of() : List.copyOf(entities);
			forcedEntities = forcedEntities == null ? List.of() : List.copyOf(forcedEntities);
			forcedEntityWeight = PlanProfile.clampForceWeight(forcedEntityWeight);
			forcedEntityHeight = PlanProfile.clampForceHeight(forcedEntityHeight);
			structureMode = structureMode == null ? FilterMode.NONE : structureMode;
			structures = structures == null ? List.of() : List.copyOf(structures);
			forcedStructures = forcedStructures == null ? List.of() : List.copyOf(forcedStructures);
			forcedStructureWeight = PlanProfile.clampForceWeight(forcedStructureWeight);
		}
	}
}
