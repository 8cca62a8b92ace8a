/*
 * Reads a per-entity tag from persistent data, checks the surroundings (water, lava, grass, sky,
 * weather, speed, landings) and attaches elements through ElementReactionSystem, then writes the
 * tag back. Each condition owns one bit in a mask saved under ACTIVE_KEY, so the next call can
 * tell a new condition, which is applied, from a continuing one, which is only refreshed. Grass
 * and sunlight instead count consecutive calls and gate reapplication with a stored game-time
 * cooldown. Landing state carries across calls so a jump-then-land can attach earth. Lightning
 * strikes apply their element directly.
 */
package cn.ixvemex.generated.minecraft1211n422a;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public final class NaturalElementSystem {
    private static final String DATA_KEY = "DimensionalManaNaturalElements";
    private static final String ACTIVE_KEY = "activeConditions";
    private static final String INITIALIZED_KEY = "initialized";
    private static final String GROUNDED_KEY = "grounded";
    private static final String AIRBORNE_TICKS_KEY = "airborneTicks";
    private static final String JUMPED_KEY = "jumped";
    private static final String GRASS_TICKS_KEY = "grassTicks";
    private static final String SUN_TICKS_KEY = "sunTicks";
    private static final String GRASS_READY_AT_KEY = "grassReadyAt";
    private static final String SUN_READY_AT_KEY = "sunReadyAt";

    /**
     * Bits of the active mask stored under ACTIVE_KEY; each condition needs its own bit so the
     * previous call's state can be tested per condition.
     */
    private static final int WATER = 1;
    private static final int LAVA = 1 << 1;
    private static final int GRASS = 1 << 2;
    private static final int SUN = 1 << 3;
    private static final int WIND_SPEED = 1 << 4;
    private static final int SOUND_SPEED = 1 << 5;
    private static final int RAIN = 1 << 6;
    private static final int SNOW = 1 << 7;

    // Grass and sunlight need sustained exposure and then reapply only after a cooldown.
    private static final int GRASS_REQUIRED_TICKS = 20 * 12;
    /**
     * 600 consecutive calls of sunlight; the cooldown is 2400 game ticks and is compared against
     * level game time.
     */
    private static final int SUN_REQUIRED_TICKS = 20 * 30;
    private static final long PASSIVE_ATTACHMENT_COOLDOWN = 20L * 60L * 2L;

    // Speed thresholds compare against the full velocity, vertical movement included.
    private static final double WIND_BLOCKS_PER_TICK = 0.6950000000000001D;
    /**
     * Compared squared: a speed of 0.7 gives 0.49, which meets the wind threshold of about 0.483;
     * sound needs a squared speed of 289.
     */
    private static final double SOUND_BLOCKS_PER_TICK = 17.0D;

    private NaturalElementSystem() {
    }

    public static void tick(LivingEntity living) {
        // Client-side levels and dead entities are skipped, so no tag changes happen there.
        if (!(living.level() instanceof ServerLevel level) || !living.isAlive()) {
            return;
        }

        // An absent tag reads as empty, so all counters and flags start at zero; the tag must be
        // put back at the end or nothing persists.
        CompoundTag data = living.getPersistentData().getCompound(DATA_KEY);
        int oldActive = data.getInt(ACTIVE_KEY);
        // Rebuilt from zero every call, so a condition that stops for one call counts as new and
        // is applied again when it returns.
        int active = 0;

        // Conditions already active last tick only refresh instead of reapplying.
        boolean water = living.isInWater();
        boolean lava = living.isInLava();
        active = updateCondition(living, oldActive, active, WATER, water, ElementType.WATER);
        active = updateCondition(living, oldActive, active, LAVA, lava, ElementType.FIRE);

        BlockPos onPos = living.blockPosition();
        BlockState below = level.getBlockState(onPos.below());
        boolean onGround = living.onGround();
        // Reset to zero by leaving the ground or the grass block, and capped so it stays at 240
        // while standing there.
        int grassTicks = onGround && below.is(Blocks.GRASS_BLOCK)
            ? Math.min(GRASS_REQUIRED_TICKS, data.getInt(GRASS_TICKS_KEY) + 1)
            : 0;
        data.putInt(GRASS_TICKS_KEY, grassTicks);
        boolean grass = grassTicks >= GRASS_REQUIRED_TICKS;
        // Grass and sun set their bits but never read oldActive; their only gate is the ready
        // time.
        active = updateCooledCondition(living, data, active, GRASS, grass, ElementType.NATURE, GRASS_READY_AT_KEY);

        BlockPos eyePos = BlockPos.containing(living.getEyePosition());
        boolean canSeeSky = level.canSeeSky(eyePos);
        Biome.Precipitation precipitation = level.getBiome(eyePos).value().getPrecipitationAt(eyePos);
        // Rain and snow count only while the eye position sees the sky, and the biome's
        // precipitation at that spot picks which one.
        boolean precipitating = level.isRaining() && canSeeSky;
        boolean rain = precipitating && precipitation == Biome.Precipitation.RAIN;
        boolean snow = precipitating && precipitation == Biome.Precipitation.SNOW;
        active = updateCondition(living, oldActive, active, RAIN, rain, ElementType.WATER);
        active = updateCondition(living, oldActive, active, SNOW, snow, ElementType.ICE);

        // Sunlight is excluded whenever rain or snow is active on the entity.
        boolean sunlight = level.dimensionType().hasSkyLight()
            && level.isDay()
            && canSeeSky
            && !rain
            && !snow;
        int sunTicks = sunlight ? Math.min(SUN_REQUIRED_TICKS, data.getInt(SUN_TICKS_KEY) + 1) : 0;
        data.putInt(SUN_TICKS_KEY, sunTicks);
        boolean sun = sunTicks >= SUN_REQUIRED_TICKS;
        active = updateCooledCondition(living, data, active, SUN, sun, ElementType.LIGHT, SUN_READY_AT_KEY);

        double speedSq = living.getDeltaMovement().lengthSqr();
        active = updateCondition(living, oldActive, active, WIND_SPEED, speedSq >= WIND_BLOCKS_PER_TICK * WIND_BLOCKS_PER_TICK, ElementType.WIND);
        active = updateCondition(living, oldActive, active, SOUND_SPEED, speedSq >= SOUND_BLOCKS_PER_TICK * SOUND_BLOCKS_PER_TICK, ElementType.SOUND);
        trackLanding(living, data, onGround, below);

        data.putInt(ACTIVE_KEY, active);
        living.getPersistentData().put(DATA_KEY, data);
    }

    public static void struckByLightning(LivingEntity living) {
        if (living.level().isClientSide || !living.isAlive()) {
            return;
        }

        ElementReactionSystem.apply(living, living, ElementType.LIGHTNING);
    }

    /**
     * A false condition leaves its bit clear; a true one sets it and applies the element if the
     * bit was clear last call, otherwise refreshes it.
     */
    private static int updateCondition(LivingEntity living, int oldActive, int active, int bit, boolean current, ElementType element) {
        if (!current) {
            return active;
        }

        active |= bit;
        if ((oldActive & bit) == 0) {
            ElementReactionSystem.apply(living, living, element);
        } else {
            ElementReactionSystem.refresh(living, element);
        }
        return active;
    }

    private static int updateCooledCondition(
        LivingEntity living,
        CompoundTag data,
        int active,
        int bit,
        boolean current,
        ElementType element,
        String readyKey
    ) {
        if (!current) {
            return active;
        }

        active |= bit;
        long now = living.level().getGameTime();
        // The ready time reads 0 when never stored, so the first full exposure applies at once;
        // applied at game time 1000, the next is no earlier than 3400.
        if (now >= data.getLong(readyKey)) {
            ElementReactionSystem.apply(living, living, element);
            data.putLong(readyKey, now + PASSIVE_ATTACHMENT_COOLDOWN);
        }
        return active;
    }

    private static void trackLanding(LivingEntity living, CompoundTag data, boolean onGround, BlockState below) {
        boolean initialized = data.getBoolean(INITIALIZED_KEY);
        boolean wasGrounded = data.getBoolean(GROUNDED_KEY);
        // Kept unchanged on the landing call so the check below still sees the air time; it is
        // zeroed only when the tag is written.
        int airborneTicks = onGround ? data.getInt(AIRBORNE_TICKS_KEY) : Math.min(20, data.getInt(AIRBORNE_TICKS_KEY) + 1);
        // Latched once the entity leaves the ground moving upward and held until it lands, so
        // falling after the jump's peak still counts.
        boolean jumping = data.getBoolean(JUMPED_KEY) || (!onGround && wasGrounded && living.getDeltaMovement().y > 0.0D);

        // The first call is skipped because a fresh tag reads as not grounded, which would look
        // like a landing; a real landing needs two airborne calls and a 10% roll.
        if (initialized && onGround && !wasGrounded && jumping && airborneTicks >= 2 && isEarthLandingBlock(below) && living.getRandom().nextFloat() < 0.10F) {
            ElementReactionSystem.apply(living, living, ElementType.EARTH);
        }

        data.putBoolean(INITIALIZED_KEY, true);
        data.putBoolean(GROUNDED_KEY, onGround);
        data.putBoolean(JUMPED_KEY, onGround ? false : jumping);
        data.putInt(AIRBORNE_TICKS_KEY, onGround ? 0 : airborneTicks);
    }

    private static boolean isEarthLandingBlock(BlockState below) {
        return below.is(BlockTags.DIRT) || below.is(BlockTags.SAND) || below.is(Blocks.GRAVEL);
    }
}
