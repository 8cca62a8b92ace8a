/*
 * Applies spell side effects to the server world: water frozen into frosted ice that later
 * reverts, large freezes spread across many ticks, and fires set near points. Pending work lives
 * in static collections shared by all levels. tickLevel must run for each ServerLevel every tick
 * to advance domain freezes and expire frosted ice, and tickLiving per entity to drive auras
 * registered by sustainIce. clearAll drops every pending job, after which frosted ice already
 * placed is no longer reverted here.
 */
package cn.ixvemex.generated.minecraft1211n422a;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.BaseFireBlock;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.Vec3;

public final class SpellEnvironmentSystem {
	/**
	 * Entity UUID mapped to the game time at which its ice aura ends.
	 */
	private static final Map<UUID, Long> SUSTAINED_ICE = new HashMap<>();
	private static final int FROSTED_ICE_LIFETIME = 8 * 20;
	private static final List<FrostedMelt> FROSTED_ICE = new ArrayList<>();
	/**
	 * Budget of in-circle columns frozen per domain job per tick.
	 */
	private static final int DOMAIN_COLUMNS_PER_TICK = 128;

	/**
	 * source records whether the frozen block was a water source, so the melt restores water for
	 * sources and air for flowing water.
	 */
	private record FrostedMelt(ServerLevel level, BlockPos pos, long at, boolean source) {
	}

	private static final List<DomainFreeze> DOMAIN_FREEZES = new ArrayList<>();

	/**
	 * Incremental freeze job: bounds are fixed at creation, and x and z form a row-major cursor
	 * that persists between ticks.
	 */
	private static final class DomainFreeze {
		final ServerLevel level;
		final double centerX;
		final double centerY;
		final double centerZ;
		final double radius;
		final int minX;
		final int maxX;
		final int minZ;
		final int maxZ;
		final int bottom;
		final int top;
		int x;
		int z;
		boolean done;

		DomainFreeze(ServerLevel level, Vec3 center, double radius) {
			this.level = level;
			this.centerX = center.x;
			this.centerY = center.y;
			this.centerZ = center.z;
			this.radius = radius;
			// Example: center (10.3, 64.0, -5.7) with radius 3.5 gives r 4, x 6..14, z -10..-2, y
			// 60..67.
			int r = (int) Math.ceil(radius);
			this.minX = (int) Math.floor(center.x) - r;
			this.maxX = (int) Math.floor(center.x) + r;
			this.minZ = (int) Math.floor(center.z) - r;
			this.maxZ = (int) Math.floor(center.z) + r;
			this.bottom = (int) Math.floor(center.y - radius);
			this.top = (int) Math.floor(center.y + radius);
			this.x = this.minX;
			this.z = this.minZ;
		}
	}

	private SpellEnvironmentSystem() {
	}

	public static void sustainIce(LivingEntity anchor, int durationTicks) {
		if (!anchor.level().isClientSide) {
			// Merging with max keeps the later end time: an aura ending at 1000 stays at 1000 when
			// a new call yields 950.
			SUSTAINED_ICE.merge(anchor.getUUID(), anchor.level().getGameTime() + durationTicks, Math::max);
		}
	}

	public static void tickLiving(LivingEntity living) {
		if (!(living.level() instanceof ServerLevel level)) {
			return;
		}

		Long until = SUSTAINED_ICE.get(living.getUUID());
		if (until == null) {
			return;
		}

		long now = level.getGameTime();
		// The check is strict, so the aura still acts on the tick equal to its end time.
		if (!living.isAlive() || now > until) {
			SUSTAINED_ICE.remove(living.getUUID());
			return;
		}

		// Keyed on the entity's own tickCount, not game time.
		if (living.tickCount % 20 == 0) {
			freezeNear(level, living.getBoundingBox().getCenter());
		}
	}

	public static void freezeAlong(ServerLevel level, Vec3 start, Vec3 end) {
		Vec3 delta = end.subtract(start);
		// One sample per half block, both ends included: a 3.2-block segment gives 7 steps and 8
		// points, and a zero-length one freezes the start twice.
		int steps = Math.max(1, (int) Math.ceil(delta.length() * 2.0D));
		for (int i = 0; i <= steps; i++) {
			freezeWater(level, start.lerp(end, (double) i / steps));
		}
	}

	public static void freezeNear(ServerLevel level, Vec3 center) {
		freezeWater(level, center);
	}

	private static void freezeWater(ServerLevel level, Vec3 center) {
		BlockPos origin = BlockPos.containing(center);
		for (BlockPos pos : BlockPos.betweenClosed(origin.offset(-1, -1, -1), origin.offset(1, 1, 1))) {
			// betweenClosed reuses one mutable position, so a copy is taken before it can be
			// stored in a melt entry.
			BlockPos fixed = pos.immutable();
			// Waterlogged blocks are not LiquidBlock and are left alone.
			if (!(level.getBlockState(fixed).getBlock() instanceof LiquidBlock)) {
				continue;
			}

			FluidState fluid = level.getFluidState(fixed);
			if (!fluid.is(FluidTags.WATER)) {
				continue;
			}

			if (level.setBlockAndUpdate(fixed, Blocks.FROSTED_ICE.defaultBlockState())) {
				scheduleFrostedMelt(level, fixed, fluid.isSource());
			}
		}
	}

	private static void scheduleFrostedMelt(ServerLevel level, BlockPos pos, boolean source) {
		// The first schedule wins, so refreezing a block does not extend its lifetime.
		for (FrostedMelt melt : FROSTED_ICE) {
			if (melt.level() == level && melt.pos().equals(pos)) {
				return;
			}
		}

		FROSTED_ICE.add(new FrostedMelt(level, pos, level.getGameTime() + FROSTED_ICE_LIFETIME, source));
	}

	public static void tickLevel(ServerLevel level, long now) {
		tickDomainFreezes(level);

		Iterator<FrostedMelt> melts = FROSTED_ICE.iterator();
		while (melts.hasNext()) {
			FrostedMelt melt = melts.next();
			// Entries for other levels or unloaded chunks are kept until their own level ticks
			// with the chunk loaded.
			if (melt.level() != level || !level.hasChunkAt(melt.pos())) {
				continue;
			}

			// Frosted ice that is already gone drops its entry without restoring anything.
			if (!level.getBlockState(melt.pos()).is(Blocks.FROSTED_ICE)) {
				melts.remove();
				continue;
			}

			// The deadline came from level game time, so callers must pass that same clock as now.
			if (now >= melt.at()) {
				melts.remove();
				level.setBlockAndUpdate(melt.pos(),
						melt.source() ? Blocks.WATER.defaultBlockState() : Blocks.AIR.defaultBlockState());
			}
		}
	}

	public static void freezeDomain(ServerLevel level, Vec3 center, double radius) {
		if (!level.isClientSide) {
			DOMAIN_FREEZES.add(new DomainFreeze(level, center, Math.max(1.0D, radius)));
		}
	}

	private static void tickDomainFreezes(ServerLevel level) {
		Iterator<DomainFreeze> iterator = DOMAIN_FREEZES.iterator();
		while (iterator.hasNext()) {
			DomainFreeze job = iterator.next();
			if (job.level != level) {
				continue;
			}

			int processed = 0;
			// Out-of-circle positions do not count toward the budget, so one tick may visit more
			// positions than 128.
			while (!job.done && processed < DOMAIN_COLUMNS_PER_TICK) {
				if (job.z > job.maxZ) {
					job.done = true;
					break;
				}

				double dx = job.x + 0.5D - job.centerX;
				double dz = job.z + 0.5D - job.centerZ;
				// The test uses block centers, making the affected area a cylinder spanning
				// bottom..top, minus the core sphere skipped in freezeColumn.
				if (dx * dx + dz * dz <= job.radius * job.radius) {
					freezeColumn(job, job.x, job.z);
					processed++;
				}

				job.x++;
				if (job.x > job.maxX) {
					job.x = job.minX;
					job.z++;
				}
			}

			if (job.done) {
				iterator.remove();
			}
		}
	}

	private static void freezeColumn(DomainFreeze job, int x, int z) {
		BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
		boolean surfaceFound = false;
		for (int y = job.top; y >= job.bottom; y--) {
			pos.set(x, y, z);
			double dx = x + 0.5D - job.centerX;
			double dy = y + 0.5D - job.centerY;
			double dz = z + 0.5D - job.centerZ;
			// Blocks within 1.8 of the center are left untouched.
			if (dx * dx + dy * dy + dz * dz <= 3.24D || !job.level.hasChunkAt(pos)) {
				continue;
			}

			BlockState state = job.level.getBlockState(pos);
			if (state.isAir()) {
				continue;
			}

			// Fluid-holding blocks never count as the surface; water becomes blue ice and lava
			// basalt, permanently, with no melt entry.
			FluidState fluid = state.getFluidState();
			if (!fluid.isEmpty()) {
				if (state.getBlock() instanceof LiquidBlock) {
					if (fluid.is(FluidTags.WATER)) {
						job.level.setBlockAndUpdate(pos, Blocks.BLUE_ICE.defaultBlockState());
					} else if (fluid.is(FluidTags.LAVA)) {
						job.level.setBlockAndUpdate(pos, Blocks.BASALT.defaultBlockState());
					}
				}

				continue;
			}

			// Snow is tried only on the first solid block from the top; a failed attempt still
			// marks the surface found.
			if (!surfaceFound) {
				surfaceFound = true;
				BlockPos above = pos.above();
				if (job.level.isEmptyBlock(above)) {
					BlockState snow = Blocks.SNOW.defaultBlockState();
					if (snow.canSurvive(job.level, above)) {
						job.level.setBlockAndUpdate(above, snow);
					}
				}
			}
		}
	}

	public static void igniteAlong(LivingEntity caster, ServerLevel level, Vec3 start, Vec3 end) {
		Vec3 delta = end.subtract(start);
		double length = delta.length();
		if (length < 0.01D) {
			return;
		}

		// Sample points closer than 2.25 blocks to the caster's position place no fire.
		double safeDistance = 2.25D;
		int steps = Math.max(1, (int) Math.ceil(length * 2.0D));
		for (int i = 0; i <= steps; i++) {
			Vec3 point = start.lerp(end, (double) i / steps);
			if (point.distanceToSqr(caster.position()) < safeDistance * safeDistance) {
				continue;
			}

			igniteAt(level, point, caster);
		}
	}

	public static void igniteAt(ServerLevel level, Vec3 point, LivingEntity caster) {
		// A null caster disables the exclusion zone.
		if (caster != null && point.distanceToSqr(caster.position()) < 2.25D * 2.25D) return;
		igniteAt(level, point);
	}

	public static void igniteAt(ServerLevel level, Vec3 point) {
		BlockPos contact = BlockPos.containing(point);
		int placed = 0;

		BlockPos groundFire = null;
		// Fire goes into an empty contact block resting on something, on top of an occupied
		// contact block, and nowhere when the point is in open air.
		if (level.isEmptyBlock(contact) && !level.isEmptyBlock(contact.below())) {
			groundFire = contact;
		} else if (!level.isEmptyBlock(contact)) {
			groundFire = contact.above();
		}
		if (groundFire != null && placeFire(level, groundFire)) {
			placed++;
		}

		// At most three fires in total, counting the ground fire.
		for (BlockPos pos : BlockPos.betweenClosed(contact.offset(-1, -1, -1), contact.offset(1, 1, 1))) {
			if (placed >= 3) {
				break;
			}

			BlockState state = level.getBlockState(pos);
			if (state.isAir() || !state.getFluidState().isEmpty()) {
				continue;
			}

			// The first face that takes fire wins, so each flammable block adds at most one fire.
			for (Direction direction : Direction.values()) {
				if (!state.isFlammable(level, pos, direction)) {
					continue;
				}
				if (placeFire(level, pos.relative(direction))) {
					placed++;
					break;
				}
			}
		}
	}

	private static boolean placeFire(ServerLevel level, BlockPos pos) {
		if (!level.isEmptyBlock(pos) || !level.getFluidState(pos).isEmpty()) {
			return false;
		}

		// BaseFireBlock.getState picks the fire variant from the block below, such as soul fire on
		// soul soil.
		BlockState fire = BaseFireBlock.getState(level, pos);
		if (!fire.canSurvive(level, pos)) {
			return false;
		}

		level.setBlockAndUpdate(pos, fire);
		return true;
	}

	public static void clearAll() {
		SUSTAINED_ICE.clear();
		FROSTED_ICE.clear();
		DOMAIN_FREEZES.clear();
	}
}
