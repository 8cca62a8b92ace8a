/*
 * Adds the naga fight rules for a courtyard, each keyed to the naga's restriction point, which
 * serves as the court's home position. A naga that is charging hits pillar stone, gets dazed and
 * may break the block. While it is on the battle floor of a grand court, its attempts to destroy
 * blocks are cancelled. When it dies in any court, a victory is stored once. The shared helpers
 * find the matching court piece through the structure start at that home. The pillar cooldown
 * lives in the naga's persistent data, and the victory record lives in the level's CourtProgress.
 */
package cn.ixvemex.generated.moded266e74;

import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.phys.AABB;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.EventHooks;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingDestroyBlockEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

import twilightforest.entity.boss.Naga;

public final class CourtEvents {
	private CourtEvents() {
	}

	/**
	 * Looks up naga_courtyard in the structure registry and asks the structure manager for the
	 * start that has a piece at home. If that structure is not registered, it returns
	 * INVALID_START, so callers only need to check isValid.
	 */
	private static StructureStart courtStart(ServerLevel level, GlobalPos home) {
		final Structure structure = level.registryAccess()
				.registryOrThrow(Registries.STRUCTURE)
				.get(ResourceLocation.fromNamespaceAndPath("twilightforest", "naga_courtyard"));
		return structure == null
				? StructureStart.INVALID_START
				: level.structureManager().getStructureWithPieceAt(home.pos(), structure);
	}

	/**
	 * Returns null when home is null, is in another dimension, or is in an unloaded chunk, so no
	 * structure lookup runs for those. Otherwise it returns the first grand CourtPiece whose home
	 * equals the home position exactly.
	 */
	public static CourtPiece grandCourt(ServerLevel level, GlobalPos home) {
		if (home == null
				|| !home.dimension().equals(level.dimension())
				|| !level.hasChunkAt(home.pos())) {
			return null;
		}
		final StructureStart start = courtStart(level, home);
		if (!start.isValid()) {
			return null;
		}
		for (final StructurePiece piece : start.getPieces()) {
			if (piece instanceof CourtPiece court && court.isGrand() && court.home().equals(home.pos())) {
				return court;
			}
		}
		return null;
	}

	// 冲刺中的纳迦撞上大庭院的石柱时会被眩晕，并在冷却期内不再重复触发。
	@SubscribeEvent
	public static void pillarCollision(EntityTickEvent.Pre event) {
		if (!(event.getEntity() instanceof Naga naga)
				|| !(naga.level() instanceof ServerLevel level)
				|| !naga.isCharging()
				|| naga.isStunlessCharging()) {
			return;
		}
		// Only nagas restricted to a point in their own dimension can take part.
		final GlobalPos home = naga.getRestrictionPoint();
		if (home == null || !home.dimension().equals(level.dimension())) {
			return;
		}
		final long now = level.getGameTime();
		final CompoundTag data = naga.getPersistentData();
		// Cooldown check. An impact at tick 1000 stores 1140, so ticks 1000 through 1139 return
		// here and tick 1140 may register a new impact.
		if (data.getLong("SerpentsCourtImpactUntil") > now) {
			return;
		}
		// The box grows 0.8 blocks sideways only, so a naga counts as hitting a pillar slightly
		// before the two boxes overlap.
		final AABB bounds = naga.getBoundingBox().inflate(0.8D, 0.0D, 0.8D);
		// The floor sits two blocks below home, and each pillar shaft takes the four layers from
		// floor+1 to floor+4.
		final int floor = home.pos().getY() - 2;
		for (int i = 0; i < 12; i++) {
			final int px = home.pos().getX() + GrandCourtLayout.pillarX(i);
			final int pz = home.pos().getZ() + GrandCourtLayout.pillarZ(i);
			// The box is exclusive at its max corner, so px-1 to px+2 covers the three block
			// columns px-1, px and px+1. With px = 10 that is blocks 9, 10 and 11, which matches
			// the closed block range scanned below.
			final AABB pillar = new AABB(px - 1, floor + 1, pz - 1, px + 2, floor + 5, pz + 2);
			// The cheap box test comes first, and the structure lookup runs only for a pillar the
			// naga actually touches. Pillars of a court that is not grand are ignored.
			if (!bounds.intersects(pillar) || grandCourt(level, home) == null) {
				continue;
			}
			for (final var p : BlockPos.betweenClosed(px - 1, floor + 1, pz - 1, px + 1, floor + 4, pz + 1)) {
				if (!bounds.intersects(new AABB(p)) || !level.hasChunkAt(p)) {
					continue;
				}
				final BlockState state = level.getBlockState(p);
				// 只有仍由庭院石材构成的柱身才算撞击。
				if (!state.is(GeneratedMod.LIMESTONE.get())
						&& !state.is(GeneratedMod.SCALESTONE.get())
						&& !state.is(GeneratedMod.MOSSY_STONE.get())) {
					continue;
				}
				// Only the first qualifying block stops the naga. Once it is found, every exit
				// from the loops returns.
				final var pattern = naga.getMovementPattern();
				if (pattern == null) {
					// 没有移动模式就无法进入眩晕，放弃本次撞击。
					return;
				}
				// Dazes the naga, ends the charge and zeroes horizontal velocity while keeping
				// vertical motion. It then starts the 140-tick cooldown before any block is
				// touched.
				pattern.doDaze();
				naga.setCharging(false);
				naga.setDazed(true);
				naga.setDeltaMovement(0.0D, naga.getDeltaMovement().y, 0.0D);
				data.putLong("SerpentsCourtImpactUntil", now + 140L);
				// 遵守生物破坏方块的规则。
				if (EventHooks.canEntityGrief(level, naga)) {
					// The block is broken without drops, and only when griefing is allowed. The
					// sound below plays either way.
					level.destroyBlock(p, false);
				}
				level.playSound(null, p, SoundEvents.STONE_BREAK, SoundSource.HOSTILE, 1.6F, 0.65F);
				return;
			}
		}
	}

	/**
	 * Cancels block breaking by a naga inside the floor area that NagaRecovery.protectsFloor
	 * reports. Y is measured from the floor level, home y minus 2, the same floor used for the
	 * pillars.
	 */
	@SubscribeEvent
	public static void protectBattleFloor(LivingDestroyBlockEvent event) {
		if (!(event.getEntity() instanceof Naga naga)
				|| !(naga.level() instanceof ServerLevel level)) {
			return;
		}
		final GlobalPos home = naga.getRestrictionPoint();
		if (home == null || !home.dimension().equals(level.dimension())) {
			return;
		}
		final var p = event.getPos();
		if (!NagaRecovery.protectsFloor(p.getX() - home.pos().getX(),
				p.getY() - home.pos().getY() + 2,
				p.getZ() - home.pos().getZ())) {
			return;
		}
		// Only court materials, stairs, grass and dirt are guarded. Any other block may still be
		// broken.
		final BlockState state = event.getState();
		if (!state.is(GeneratedMod.LIMESTONE.get())
				&& !state.is(GeneratedMod.SCALESTONE.get())
				&& !state.is(GeneratedMod.MOSSY_STONE.get())
				&& !state.is(GeneratedMod.SHED_STONE.get())
				&& !state.is(GeneratedMod.GLOW_STONE.get())
				&& !state.is(GeneratedMod.STAIRS.get())
				&& !state.is(Blocks.GRASS_BLOCK)
				&& !state.is(Blocks.DIRT)) {
			return;
		}
		// 只有大庭院的战场地面受保护，纳迦不能破坏它。
		if (grandCourt(level, home) != null) {
			event.setCanceled(true);
		}
	}

	/**
	 * LOWEST priority lets other listeners cancel the death first. The isCanceled check then
	 * ignores deaths that were prevented.
	 */
	@SubscribeEvent(priority = EventPriority.LOWEST)
	public static void nagaDefeated(LivingDeathEvent event) {
		if (event.isCanceled()
				|| !(event.getEntity() instanceof Naga naga)
				|| !(naga.level() instanceof ServerLevel level)) {
			return;
		}
		final GlobalPos home = naga.getRestrictionPoint();
		if (home == null || !home.dimension().equals(level.dimension())) {
			return;
		}
		final StructureStart start = courtStart(level, home);
		// Any court piece with this home counts here, grand or not, unlike grandCourt.
		if (!start.isValid() || start.getPieces().stream()
				.noneMatch(piece -> piece instanceof CourtPiece court && court.home().equals(home.pos()))) {
			return;
		}
		final CourtProgress data = CourtProgress.get(level);
		// Victory is stored once per home position, so a later naga death at the same court sends
		// no message.
		if (data.won(home.pos())) {
			return;
		}
		data.win(home.pos());
		for (final ServerPlayer player : level.players()) {
			// 16384 is 128 squared, so players within 128 blocks of home get the message.
			if (player.blockPosition().distSqr(home.pos()) <= 16384.0D) {
				player.displayClientMessage(Component.translatable("message.twilight_forest_reviving_ancient_buildings.victory"), false);
			}
		}
	}
}
