/*
 * Spawns a hostile WitherServant near a living entity after that entity takes wither damage on the
 * server. The damage event passes a chain of filters: wither source, a victim still alive,
 * positive damage, a victim outside the wither skeleton faction, a difficulty above peaceful and
 * mob spawning enabled. It then faces a 5% roll. spawn creates the servant, and placeNear picks a
 * spot for it. Only after placement is the servant finalized, turned against the victim and added
 * to the world.
 */
package cn.ixvemex.generated.netherarmy;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.GameRules;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;

public final class WitherServantCorruptionHandler {
	private static final float SPAWN_CHANCE = 0.05F;
	/**
	 * Up to 24 random columns are tried. Each offset is -4 to 4 horizontally and -1 to 1
	 * vertically, and up to 3 further blocks downward are checked for a floor.
	 */
	private static final int SPAWN_ATTEMPTS = 24;
	private static final int HORIZONTAL_RANGE = 4;
	private static final int VERTICAL_DROP = 3;

	private WitherServantCorruptionHandler() {
	}

	@SubscribeEvent
	public static void onLivingDamaged(LivingDamageEvent.Post event) {
		LivingEntity victim = event.getEntity();
		if (victim.level().isClientSide() || !(victim.level() instanceof ServerLevel level)) {
			return;
		}
		if (!event.getSource().is(DamageTypes.WITHER)) {
			return;
		}
		// A victim killed by this hit, or one left with zero damage after reductions, spawns
		// nothing.
		if (!victim.isAlive() || victim.isRemoved() || event.getNewDamage() <= 0.0F) {
			return;
		}
		// Members of the wither skeleton faction never give rise to a servant.
		if (MesmerizerControl.isWitherSkeletonFaction(victim)) {
			return;
		}
		if (level.getDifficulty() == Difficulty.PEACEFUL || !level.getGameRules().getBoolean(GameRules.RULE_DOMOBSPAWNING)) {
			return;
		}
		// nextFloat returns a value in [0, 1), so only values below 0.05 pass, which is about one
		// wither hit in twenty.
		if (level.getRandom().nextFloat() >= SPAWN_CHANCE) {
			return;
		}
		spawn(level, victim);
	}

	private static void spawn(ServerLevel level, LivingEntity victim) {
		WitherServant servant = (WitherServant) ((EntityType<?>) GeneratedMod.WITHER_SERVANT.get()).create(level);
		// If no spot fits, the created servant is never added to the world.
		if (servant == null || !placeNear(level, servant, victim)) {
			return;
		}
		// Finalizing runs after placement, so the difficulty is read at the chosen position.
		servant.finalizeSpawn(level, level.getCurrentDifficultyAt(servant.blockPosition()), MobSpawnType.TRIGGERED, null);
		servant.becomeHostileTo(victim);
		level.addFreshEntityWithPassengers(servant);
	}

	/**
	 * Finds solid footing within a few blocks of the victim and stands the servant on it.
	 * Falls back to the victim's own column when no ground is found.
	 */
	private static boolean placeNear(ServerLevel level, WitherServant servant, LivingEntity victim) {
		RandomSource random = level.getRandom();
		BlockPos origin = victim.blockPosition();
		// Each attempt scans downward from its offset and stops at the first sturdy floor. The
		// break means that a floor whose feet space holds fluid or is blocked ends the attempt
		// instead of looking lower. Example: with dy of 1, the scan checks floors at +1, 0, -1 and
		// -2 relative to the victim.
		for (int attempt = 0; attempt < SPAWN_ATTEMPTS; attempt++) {
			int dx = random.nextInt(HORIZONTAL_RANGE * 2 + 1) - HORIZONTAL_RANGE;
			int dz = random.nextInt(HORIZONTAL_RANGE * 2 + 1) - HORIZONTAL_RANGE;
			int dy = random.nextInt(3) - 1;
			for (int drop = 0; drop <= VERTICAL_DROP; drop++) {
				BlockPos floor = origin.offset(dx, dy - drop, dz);
				if (!level.getBlockState(floor).isFaceSturdy(level, floor, Direction.UP)) {
					continue;
				}
				BlockPos feet = floor.above();
				if (level.getFluidState(feet).isEmpty() && level.getFluidState(feet.above()).isEmpty()
					&& tryPlace(level, servant, feet, random)) {
					return true;
				}
				break;
			}
		}
		// The fallbacks are the victim's own block and the one above it, and both still require
		// free space; if they fail too, no servant spawns.
		return tryPlace(level, servant, origin, random) || tryPlace(level, servant, origin.above(), random);
	}

	private static boolean tryPlace(ServerLevel level, WitherServant servant, BlockPos feet, RandomSource random) {
		// The servant is centred on the block and given a random yaw. It is moved even when the
		// checks fail, so the last tried spot stays set.
		servant.moveTo(feet.getX() + 0.5D, feet.getY(), feet.getZ() + 0.5D, random.nextFloat() * 360.0F, 0.0F);
		// Both the collision check and the entity-obstruction check must pass.
		return level.noCollision(servant) && level.isUnobstructed(servant);
	}
}
