/*
 * Decides where and how often the boss mobs may appear as natural monster spawns.
 * registerPlacements installs replacement placement predicates: the warden and the legendary
 * wither need a non-peaceful level and a spot accepted by isSurfaceGroundSpot, the wither is
 * further limited to one dimension key, and the beast's predicate always refuses. The two
 * PotentialSpawns handlers check the same kind of spot, then add one reused SpawnerData entry to
 * the monster candidate list, at a 10% chance for the warden and 1% for the wither.
 * isSurfaceGroundSpot chains a height check, a floor check through isNaturalGround and a two-block
 * headroom check through isPassable.
 */
package cn.ixvemex.generated.bossboss1pngbossbos.entity;

import cn.ixvemex.generated.bossboss1pngbossbos.GeneratedMod;
import cn.ixvemex.generated.bossboss1pngbossbos.entity.nailong.NailongContent;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.biome.MobSpawnSettings;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraftforge.event.entity.SpawnPlacementRegisterEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Sparse surface spawns for the bosses, the legendary one only in the Overworld. */
@Mod.EventBusSubscriber(modid = "boss_boss_1_png_boss_bos")
public final class BossSpawning {
	/**
	 * Built lazily on the first qualifying event and then reused, so the contains check in the
	 * handlers is always against the same instance.
	 */
	private static MobSpawnSettings.SpawnerData spawnEntry;
	private static MobSpawnSettings.SpawnerData legendaryEntry;

	/**
	 * Each test returns false at once on failure, so the cheaper checks run before any block state
	 * is read.
	 */
	public static boolean isSurfaceGroundSpot(LevelReader level, BlockPos pos) {
		if (pos.m_123342_() <= level.m_141937_() || pos.m_123342_() >= level.m_151558_()) {
			return false;
		}
		int surfaceY = level.m_6924_(
				Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, pos.m_123341_(), pos.m_123343_());
		// Example: if the surface height of the column is 70, only Y=70 passes; a cave spot at
		// Y=40 under it is rejected, which limits spawns to the top surface.
		if (pos.m_123342_() != surfaceY) {
			return false;
		}
		BlockPos below = pos.m_7495_();
		BlockState floor = level.m_8055_(below);
		// The floor must pass all four tests; one specific block is excluded even if it passes the
		// others.
		if (!floor.m_60783_(level, below, Direction.UP)
				|| !floor.m_60819_().m_76178_()
				|| floor.m_60713_(Blocks.f_50752_)
				|| !isNaturalGround(floor)) {
			return false;
		}
		// The block at the position and the one above it must both be passable, giving two blocks
		// of headroom.
		return isPassable(level, pos) && isPassable(level, pos.m_7494_());
	}

	/**
	 * Matching any one of the four block tags or any one of the listed blocks is enough.
	 */
	private static boolean isNaturalGround(BlockState floor) {
		return floor.m_204336_(BlockTags.f_144274_)
				|| floor.m_204336_(BlockTags.f_13029_)
				|| floor.m_204336_(BlockTags.f_13061_)
				|| floor.m_204336_(BlockTags.f_13062_)
				|| floor.m_60713_(Blocks.f_49994_)
				|| floor.m_60713_(Blocks.f_50129_)
				|| floor.m_60713_(Blocks.f_50259_)
				|| floor.m_60713_(Blocks.f_50450_)
				|| floor.m_60713_(Blocks.f_50135_)
				|| floor.m_60713_(Blocks.f_50136_)
				|| floor.m_60713_(Blocks.f_50134_)
				|| floor.m_60713_(Blocks.f_50730_)
				|| floor.m_60713_(Blocks.f_50137_)
				|| floor.m_60713_(Blocks.f_50126_)
				|| floor.m_60713_(Blocks.f_50354_)
				|| floor.m_60713_(Blocks.f_50568_)
				|| floor.m_60713_(Blocks.f_50127_);
	}

	/**
	 * Both the collision-shape test and the fluid test must succeed for the block to count as
	 * passable.
	 */
	private static boolean isPassable(LevelReader level, BlockPos pos) {
		BlockState state = level.m_8055_(pos);
		return state.m_60812_(level, pos).m_83281_() && state.m_60819_().m_76178_();
	}

	/**
	 * REPLACE overrides any predicate already registered for these entity types, so these lambdas
	 * alone decide their natural placement.
	 */
	public static void registerPlacements(SpawnPlacementRegisterEvent event) {
		event.register(
				GeneratedMod.MOON_RAINBOW_WARDEN.get(),
				SpawnPlacements.Type.ON_GROUND,
				Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
				(type, level, reason, pos, random) ->
						level.m_46791_() != net.minecraft.world.Difficulty.PEACEFUL && isSurfaceGroundSpot(level, pos),
				SpawnPlacementRegisterEvent.Operation.REPLACE);
		event.register(
				GeneratedMod.LEGENDARY_WITHER.get(),
				SpawnPlacements.Type.ON_GROUND,
				Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
				(type, level, reason, pos, random) ->
						level.m_6018_().m_46472_().equals(net.minecraft.world.level.Level.f_46429_)
								&& level.m_46791_() != net.minecraft.world.Difficulty.PEACEFUL
								&& isSurfaceGroundSpot(level, pos),
				SpawnPlacementRegisterEvent.Operation.REPLACE);
		// This predicate returns false for every position, so placement checks for the beast never
		// pass.
		event.register(
				NailongContent.BEAST.get(),
				SpawnPlacements.Type.ON_GROUND,
				Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
				(type, level, reason, pos, random) -> false,
				SpawnPlacementRegisterEvent.Operation.REPLACE);
	}

	@SubscribeEvent
	public static void legendaryPotentialSpawns(LevelEvent.PotentialSpawns event) {
		// Category and level checks come before isSurfaceGroundSpot, which reads several block
		// states.
		if (event.getMobCategory() != MobCategory.MONSTER
				|| !(event.getLevel() instanceof ServerLevel level)
				|| !level.m_46472_().equals(net.minecraft.world.level.Level.f_46429_)
				|| level.m_46791_() == Difficulty.PEACEFUL
				|| !isSurfaceGroundSpot(level, event.getPos())) {
			return;
		}
		if (legendaryEntry == null) {
			legendaryEntry = new MobSpawnSettings.SpawnerData(
					GeneratedMod.LEGENDARY_WITHER.get(), 1, 1, 1);
		}
		// A roll of 0.01 or more skips the add; for a roll uniform in [0,1) that lets about 1
		// qualifying event in 100 through.
		if (level.f_46441_.m_188501_() >= 0.01F) {
			return;
		}
		// Adds the entry only if the list does not already hold it, so it never appears twice.
		if (!event.getSpawnerDataList().contains(legendaryEntry)) {
			event.addSpawnerData(legendaryEntry);
		}
	}

	@SubscribeEvent
	public static void potentialSpawns(LevelEvent.PotentialSpawns event) {
		if (event.getMobCategory() != MobCategory.MONSTER
				|| !(event.getLevel() instanceof ServerLevel level)
				|| level.m_46791_() == Difficulty.PEACEFUL
				|| !isSurfaceGroundSpot(level, event.getPos())) {
			return;
		}
		if (spawnEntry == null) {
			spawnEntry = new MobSpawnSettings.SpawnerData(
					GeneratedMod.MOON_RAINBOW_WARDEN.get(), 1, 1, 1);
		}
		// Same gate as the wither handler but with 0.1, so about 1 qualifying event in 10 adds the
		// warden.
		if (level.f_46441_.m_188501_() >= 0.1F) {
			return;
		}
		if (!event.getSpawnerDataList().contains(spawnEntry)) {
			event.addSpawnerData(spawnEntry);
		}
	}
}
