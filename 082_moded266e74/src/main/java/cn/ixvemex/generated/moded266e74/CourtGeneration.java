/*
 * Supplies the world-generation checks that keep terrain writes, features and other structure
 * starts out of the volumes protected by courtyard and landmark pieces. loadCourts and
 * loadLandmarks walk a chunk's structure references back to their starts and return immutable
 * lists of matching pieces. courts and landmarks read such per-chunk lists from a level that
 * implements RegionCourts. Blocking checks work with piece-relative coordinates through
 * CourtTerrain. A per-thread depth counter marks the court's own writes so blocksWrite lets them
 * through.
 */
package cn.ixvemex.generated.moded266e74;

import it.unimi.dsi.fastutil.longs.LongIterator;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.StructureStart;

public final class CourtGeneration {
	private static final ResourceLocation NAGA = ResourceLocation.fromNamespaceAndPath("twilightforest",
			"naga_courtyard");

	// 当前线程上庭院自身写入的嵌套深度。
	private static final ThreadLocal<Integer> OWN_WRITES = ThreadLocal.withInitial(() -> 0);

	private CourtGeneration() {
	}

	/**
	 * Raises this thread's depth around the action and restores it in finally, even if the action
	 * throws. Nesting works as 0 to 1 to 2, back to 1, and then the value is removed at the
	 * outermost level so nothing stays on the thread.
	 */
	public static void ownWrites(Runnable action) {
		final int old = OWN_WRITES.get();
		OWN_WRITES.set(old + 1);
		try {
			action.run();
		} finally {
			if (old == 0) {
				OWN_WRITES.remove();
			} else {
				OWN_WRITES.set(old);
			}
		}
	}

	/**
	 * True while any ownWrites call is running on this thread.
	 */
	public static boolean writingCourt() {
		return OWN_WRITES.get() > 0;
	}

	// 收集引用到该区块、且需要地形衔接的庭院部件。
	public static List<CourtPiece> loadCourts(WorldGenRegion region, ChunkPos pos) {
		// The chunk must be in the region and is fetched without being required, so a missing
		// chunk gives an empty list instead of forcing generation.
		if (!region.hasChunk(pos.x, pos.z)) {
			return List.of();
		}
		final ChunkAccess chunk = region.getChunk(pos.x, pos.z, ChunkStatus.STRUCTURE_REFERENCES, false);
		if (chunk == null) {
			return List.of();
		}
		final Structure structure = region.registryAccess().registryOrThrow(Registries.STRUCTURE).get(NAGA);
		if (structure == null) {
			return List.of();
		}
		final ArrayList<CourtPiece> courts = new ArrayList<>();
		final LongIterator longIterator = chunk.getReferencesForStructure(structure).iterator();
		while (longIterator.hasNext()) {
			final long reference = longIterator.next();
			// Each reference long encodes the chunk that holds the structure start.
			final ChunkPos startPos = new ChunkPos(reference);
			if (!region.hasChunk(startPos.x, startPos.z)) {
				continue;
			}
			final ChunkAccess startChunk = region.getChunk(startPos.x, startPos.z, ChunkStatus.STRUCTURE_STARTS, false);
			if (startChunk == null) {
				continue;
			}
			final StructureStart start = startChunk.getStartForStructure(structure);
			if (start == null || !start.isValid()) {
				continue;
			}
			for (final StructurePiece piece : start.getPieces()) {
				// Court pieces without terrain blend are left out even when they are referenced.
				if (piece instanceof CourtPiece court && court.hasTerrainBlend()) {
					courts.add(court);
				}
			}
		}
		return List.copyOf(courts);
	}

	/**
	 * Uses the same reference-to-start walk for three landmark structures. It keeps active pieces
	 * whose box overlaps this chunk's columns, using a horizontal test that ignores Y.
	 */
	public static List<LandmarkVolume> loadLandmarks(WorldGenRegion region, ChunkPos pos) {
		if (!region.hasChunk(pos.x, pos.z)) {
			return List.of();
		}
		final ChunkAccess chunk = region.getChunk(pos.x, pos.z, ChunkStatus.STRUCTURE_REFERENCES, false);
		if (chunk == null) {
			return List.of();
		}
		final ArrayList<LandmarkVolume> result = new ArrayList<>();
		final Registry<Structure> registry = region.registryAccess().registryOrThrow(Registries.STRUCTURE);
		for (final String id : new String[] { "yeti_cave", "labyrinth", "knight_stronghold" }) {
			final Structure structure = registry.get(ResourceLocation.fromNamespaceAndPath("twilightforest", id));
			if (structure == null) {
				continue;
			}
			final LongIterator longIterator = chunk.getReferencesForStructure(structure).iterator();
			while (longIterator.hasNext()) {
				final long ref = longIterator.next();
				final ChunkPos startPos = new ChunkPos(ref);
				if (!region.hasChunk(startPos.x, startPos.z)) {
					continue;
				}
				final ChunkAccess startChunk = region.getChunk(startPos.x, startPos.z, ChunkStatus.STRUCTURE_STARTS, false);
				if (startChunk == null) {
					continue;
				}
				final StructureStart start = startChunk.getStartForStructure(structure);
				if (start == null || !start.isValid()) {
					continue;
				}
				for (final StructurePiece piece : start.getPieces()) {
					if (piece instanceof LandmarkVolume landmark && landmark.kind().active() && landmark.getBoundingBox().intersects(pos.getMinBlockX(), pos.getMinBlockZ(), pos.getMaxBlockX(), pos.getMaxBlockZ())) {
						result.add(landmark);
					}
				}
			}
		}
		return List.copyOf(result);
	}

	/**
	 * A level that does not implement RegionCourts has no cached pieces, so nothing there is
	 * protected.
	 */
	public static List<LandmarkVolume> landmarks(WorldGenLevel level, BlockPos pos) {
		return level instanceof RegionCourts region
				? region.serpentsCourt$landmarks(new ChunkPos(pos))
				: List.of();
	}

	public static List<CourtPiece> courts(WorldGenLevel level, BlockPos pos) {
		return level instanceof RegionCourts region
				? region.serpentsCourt$courts(new ChunkPos(pos))
				: List.of();
	}

	/**
	 * Writes made inside ownWrites always pass. Other writes are blocked by a landmark's protects
	 * test or by CourtTerrain.protect, which takes x and z relative to the court origin, absolute
	 * y, and the origin height.
	 */
	public static boolean blocksWrite(WorldGenLevel level, BlockPos pos) {
		if (writingCourt()) {
			return false;
		}
		for (final LandmarkVolume piece : landmarks(level, pos)) {
			if (piece.protects(pos)) {
				return true;
			}
		}
		for (final CourtPiece court : courts(level, pos)) {
			final BlockPos origin = court.origin();
			if (CourtTerrain.protect(pos.getX() - origin.getX(), pos.getY(), pos.getZ() - origin.getZ(), origin.getY())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Unlike blocksWrite, this check has no ownWrites bypass and uses the court's
	 * feature-exclusion shape instead.
	 */
	public static boolean blocksFeature(WorldGenLevel level, BlockPos pos) {
		for (final LandmarkVolume piece : landmarks(level, pos)) {
			if (piece.protects(pos)) {
				return true;
			}
		}
		for (final CourtPiece court : courts(level, pos)) {
			final BlockPos origin = court.origin();
			if (CourtTerrain.excludeFeature(pos.getX() - origin.getX(), pos.getY(), pos.getZ() - origin.getZ(), origin.getY())) {
				return true;
			}
		}
		return false;
	}

	// 其他结构的起点若与已有地标或庭院的保护范围相交，则视为冲突。
	public static boolean conflicts(WorldGenLevel level, StructureStart other) {
		// Conflicts are checked only during region generation, and only when the region carries
		// the per-chunk caches.
		if (!(level instanceof WorldGenRegion region)) {
			return false;
		}
		if (!(level instanceof RegionCourts cache)) {
			return false;
		}
		// A start that contains court or landmark pieces never conflicts, so these structures
		// never block each other through this check.
		if (other.getPieces().stream().anyMatch(p -> p instanceof CourtPiece || p instanceof LandmarkVolume)) {
			return false;
		}
		final BoundingBox box = other.getBoundingBox();
		final ChunkPos center = region.getCenter();
		// The box is converted to chunk coordinates with an arithmetic shift, so block -40 maps to
		// chunk -3. The range is clamped to eight chunks either side of the region centre.
		for (int x = Math.max(box.minX() >> 4, center.x - 8); x <= Math.min(box.maxX() >> 4, center.x + 8); x++) {
			for (int z = Math.max(box.minZ() >> 4, center.z - 8); z <= Math.min(box.maxZ() >> 4, center.z + 8); z++) {
				if (!region.hasChunk(x, z)) {
					continue;
				}
				for (final LandmarkVolume piece : cache.serpentsCourt$landmarks(new ChunkPos(x, z))) {
					// Landmarks compare full 3D boxes here, while loadLandmarks only tests
					// columns.
					if (piece.getBoundingBox().intersects(box)) {
						return true;
					}
				}
				for (final CourtPiece court : cache.serpentsCourt$courts(new ChunkPos(x, z))) {
					final BlockPos o = court.origin();
					// Courts test the box corners relative to the court origin against
					// CourtTerrain.conflicts.
					if (CourtTerrain.conflicts(box.minX() - o.getX(), box.minY(), box.minZ() - o.getZ(), box.maxX() - o.getX(), box.maxY(), box.maxZ() - o.getZ(), o.getY())) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Implemented by the generation level to give the cached court and landmark pieces for a
	 * chunk.
	 */
	public interface RegionCourts {
		List<CourtPiece> serpentsCourt$courts(ChunkPos chunk);

		List<LandmarkVolume> serpentsCourt$landmarks(ChunkPos chunk);
	}
}
