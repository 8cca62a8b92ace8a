/*
 * Reshapes terrain column by column for one court piece, limited to a clip box. Columns inside the
 * footprint are cleared above the vault and filled with stone between natural ground and the
 * basement. Columns outside within 32 blocks are brought to CourtTerrain's surface height and
 * given stone, dirt and a top block. The original water level, seeded path surfaces and scattered
 * ferns are kept or added on top. Columns covered by other structure starts are left alone.
 */
package cn.ixvemex.generated.moded266e74;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.StructureStart;

public final class CourtGroundwork {
	private CourtGroundwork() {
	}

	/**
	 * Blocks that count as natural ground when scanning down. Anything else, such as plants or
	 * fluids, is passed over.
	 */
	private static boolean ground(BlockState state) {
		return state.is(BlockTags.DIRT)
				|| state.is(BlockTags.BASE_STONE_OVERWORLD)
				|| state.is(BlockTags.SAND)
				|| state.is(Blocks.GRAVEL)
				|| state.is(Blocks.CLAY)
				|| state.is(Blocks.SNOW_BLOCK)
				|| state.is(Blocks.PACKED_ICE)
				|| state.is(Blocks.BEDROCK);
	}

	/**
	 * Ignores heights outside the build range and skips states that are already present. The flag
	 * updates clients only and does not notify neighbours.
	 */
	private static void set(WorldGenLevel level, BlockPos.MutableBlockPos cursor,
			int x, int y, int z, BlockState state) {
		if (y < level.getMinBuildHeight() || y >= level.getMaxBuildHeight()) {
			return;
		}
		cursor.set(x, y, z);
		if (level.getBlockState(cursor) != state) {
			level.setBlock(cursor, state, Block.UPDATE_CLIENTS);
		}
	}

	public static void prepare(CourtPiece piece, WorldGenLevel level, BoundingBox clip, long seed) {
		final BlockPos origin = piece.origin();
		final BoundingBox box = piece.getBoundingBox();
		final BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
		final int floorY = origin.getY();
		final int terraceY = floorY - 3;
		// During region generation the structure manager is narrowed to that region.
		StructureManager structure = level.getLevel().structureManager();
		if (level instanceof WorldGenRegion region) {
			structure = structure.forWorldGenRegion(region);
		}
		// 本区块内的其他结构起点（庭院自身除外）。
		final List<StructureStart> neighbors = structure.startsForStructure(
				new ChunkPos(clip.minX() >> 4, clip.minZ() >> 4), s -> true)
				.stream()
				.filter(s -> s.getPieces().stream().noneMatch(p -> p instanceof CourtPiece))
				.toList();
		// Visits only columns in the overlap of the piece box and the clip box.
		for (int x = Math.max(box.minX(), clip.minX());
				x <= Math.min(box.maxX(), clip.maxX());
				x++) {
			for (int z = Math.max(box.minZ(), clip.minZ());
					z <= Math.min(box.maxZ(), clip.maxZ());
					z++) {
				final int dx = x - origin.getX();
				final int dz = z - origin.getZ();
				final boolean inside = CourtTerrain.inside(dx, dz);
				final double distance = CourtTerrain.distance(dx, dz);
				// 过渡带以外的列不做处理。
				if (!inside && distance >= 32.0D) {
					continue;
				}
				boolean occupied = false;
				if (!inside) {
					for (final StructureStart neighbor : neighbors) {
						final BoundingBox foreign = neighbor.getBoundingBox();
						// A foreign box covers this column only when it reaches within 12 blocks
						// of the terrace. With floor 70 the terrace is 67, so its maxY must be at
						// least 55.
						if (x >= foreign.minX() && x <= foreign.maxX()
								&& z >= foreign.minZ() && z <= foreign.maxZ()
								&& foreign.maxY() >= terraceY - 12) {
							occupied = true;
							break;
						}
					}
				}
				if (occupied) {
					// 被其他结构占据的外围列保持原样。
					continue;
				}
				final int top = Math.min(level.getMaxBuildHeight() - 1,
						level.getHeight(Heightmap.Types.WORLD_SURFACE_WG, x, z));
				int natural = level.getMinBuildHeight();
				// MIN_VALUE means no fluid was found. The y <= water and target < water tests are
				// then always false, so no water is placed.
				int water = Integer.MIN_VALUE;
				// 自上而下找到自然地面，并记录遇到的第一层流体。
				for (int y = top;
						y >= level.getMinBuildHeight();
						y--) {
					final BlockState state = level.getBlockState(cursor.set(x, y, z));
					// Scanning downward, this records the highest fluid block in the column.
					if (water == Integer.MIN_VALUE && !state.getFluidState().isEmpty()) {
						water = y;
					}
					if (ground(state)) {
						natural = y;
						break;
					}
				}
				if (inside) {
					// 清空拱顶以上的空间。
					for (int y = floorY + 32 + 1; y <= top; y++) {
						set(level, cursor, x, y, z, Blocks.AIR.defaultBlockState());
					}
					// 自然地面与地下室底部之间用石头填实。
					final int base = floorY - 16;
					// No fill happens when natural ground already reaches base-1 or higher.
					for (int y = natural + 1; y < base; y++) {
						set(level, cursor, x, y, z, Blocks.STONE.defaultBlockState());
					}
					continue;
				}
				final int target = CourtTerrain.surface(dx, dz, natural, terraceY);
				final boolean path;
				// Approach columns count as path only within 24 blocks.
				path = CourtTerrain.approach(dx, dz) && distance <= 24.0D;
				// 地面无需调整的远处非道路列保持不动。
				if (target != natural || distance <= 8.0D || path) {
					// Above the target, blocks up to the recorded fluid level become water and the
					// rest become air, so a lake keeps its surface.
					for (int y = target + 1; y <= top; y++) {
						set(level, cursor, x, y, z, y <= water
								? Blocks.WATER.defaultBlockState()
								: Blocks.AIR.defaultBlockState());
					}
					// With natural 50 and target 63, y 51 to 59 become stone, 60 to 62 become dirt
					// and 63 gets the top block. With natural 70 and target 63, the fill starts at
					// 60, giving dirt from 60 to 62 and the top at 63, while the blocks above were
					// already cleared.
					for (int y = Math.min(natural + 1, target - 3); y <= target; y++) {
						final BlockState state;
						if (y < target - 3) {
							state = Blocks.STONE.defaultBlockState();
						} else if (y < target) {
							state = Blocks.DIRT.defaultBlockState();
						} else if (target < water) {
							state = Blocks.GRAVEL.defaultBlockState();
						} else if (path) {
							// 按坐标和种子稳定地散布路面材质。
							final long wear = Math.floorMod(seed
											^ ((long) x * 341_873_128_712L)
											^ ((long) z * 132_897_987_541L),
									11L);
							final Block block = distance < 6.0D && wear < 5L
									? GeneratedMod.MOSSY_STONE.get()
									: wear < 3L ? Blocks.COARSE_DIRT : Blocks.GRAVEL;
							state = block.defaultBlockState();
						} else {
							state = Blocks.GRASS_BLOCK.defaultBlockState();
						}
						set(level, cursor, x, y, z, state);
					}
					// 在水面以上的草地上零星种蕨。
					if (!path && target >= water && distance > 4.0D && distance < 23.0D
							&& Math.floorMod(seed ^ ((long) (x / 3) * 73_428_767L)
									^ ((long) z * 912_931L), 29L) == 0L) {
						set(level, cursor, x, target + 1, z, Blocks.FERN.defaultBlockState());
					}
				}
			}
		}
	}
}
