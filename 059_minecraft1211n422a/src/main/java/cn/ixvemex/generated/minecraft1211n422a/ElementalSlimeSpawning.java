/*
 * Decides which elemental slimes appear around players and around world events on the server, and
 * where they go. Each server tick drains the worldgen spawn queue. On ticks that are multiples of
 * 20, 40 and 80, each player gets jukebox music pulses and a spawn attempt: it first refills a
 * nearby saved mana cave, then checks a local cap, then picks a variant and spot through fluid,
 * floor and biome tests. Lightning, explosions and bell or note block sounds trigger sound slime
 * spawns and music pulses. Every spawn path ends in the private spawn method, which jitters the
 * position, finds a fluid surface, open air or a sturdy floor, and adds the entity only after
 * collision and support checks.
 */
package cn.ixvemex.generated.minecraft1211n422a;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.tags.BiomeTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.JukeboxBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.PlayLevelSoundEvent;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.level.ExplosionEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;
import net.neoforged.neoforge.registries.DeferredBlock;

/** Natural elemental slime spawning: biome/block conditions with a local cap. */
public final class ElementalSlimeSpawning {
    /**
     * Ticks between spawn attempts per player. tickLevel only gets this far on multiples of 20, so
     * attempts fire on ticks that are multiples of both 20 and this value; with 80 that is every
     * fourth pass.
     */
    private static final int CHECK_INTERVAL = 80;
    /**
     * A roll above this skips the player, so about 85% of attempts go on.
     */
    private static final float ATTEMPT_CHANCE = 0.85F;
    /**
     * Untamed elemental slimes counted around the player; at this many or more, no natural spawn
     * is tried.
     */
    private static final int LOCAL_CAP = 16;
    /**
     * Half-width of the counting cube: inflate on an AABB grows a box, not a sphere.
     */
    private static final double LOCAL_RADIUS = 56.0D;
    /**
     * Candidate columns findPick tries per attempt before giving up.
     */
    private static final int TRIES = 10;

    /**
     * Holds static event handlers and helpers only, so it is never instantiated.
     */
    private ElementalSlimeSpawning() {
    }

    public static void tickLevel(LevelTickEvent.Post event) {
        // Client levels are ignored; all spawning runs on the server.
        if (!(event.getLevel() instanceof ServerLevel level)) {
            return;
        }
        // The queue runs every tick, before the 20-tick gate below.
        WorldgenSpawnQueue.tick(level);
        if (level.getGameTime() % 20L != 0L) {
            return;
        }
        for (ServerPlayer player : level.players()) {
            // Jukebox scans run every 40 ticks and pass 40 as the pulse duration, matching the
            // scan interval. Spectators trigger no scan.
            if (level.getGameTime() % 40L == 0L && !player.isSpectator()) {
                tickJukeboxMusic(level, player, 40);
            }
            if (level.getGameTime() % CHECK_INTERVAL != 0L) {
                continue;
            }
            RandomSource random = player.getRandom();
            if (random.nextFloat() > ATTEMPT_CHANCE) {
                continue;
            }
            // A top-up that reaches spawn replaces the normal attempt for this player on this
            // pass.
            if (topUpManaCave(level, player, random)) {
                continue;
            }
            if (localCount(level, player.position(), LOCAL_RADIUS) >= LOCAL_CAP) {
                continue;
            }
            // A null pick means no candidate matched a variant, so the player gets nothing this
            // time.
            SpawnPick pick = findPick(level, player, random);
            if (pick == null) {
                continue;
            }
            // Group size is 1 to 3, non-persistent, with the placement mode taken from the pick.
            spawn(level, pick.variant(), pick.pos(), pick.forcedTier(),
                    1 + random.nextInt(3), false, pick.fluidSurface(), pick.airborne());
        }
    }

    /**
     * Populates a new mana cave. A small cave (scale 1, radius 7) gets 2 to 4 mana slimes plus 1
     * to 3 random-tier ones; a large cave doubles both counts, for 4 to 8 and 2 to 6, over radius
     * 13. All are persistent through spawnCave.
     */
    public static void spawnManaCave(ServerLevel level, BlockPos center, RandomSource random, boolean large) {
        int scale = large ? 2 : 1;
        int radius = large ? 13 : 7;
        int manaTotal = (2 + random.nextInt(3)) * scale;
        for (int i = 0; i < manaTotal; i++) {
            // A spot with 3 blocks of headroom gets an ELITE. Otherwise a 2-block spot is tried
            // and gets a MATURE. If neither is found, that slime is skipped.
            BlockPos spot = randomCaveFloor(level, center, random, radius, 3);
            BlockPos fallback = spot != null ? spot : randomCaveFloor(level, center, random, radius, 2);
            if (fallback != null) {
                spawnCave(level, fallback, spot != null ? ElementalSlimeTier.ELITE : ElementalSlimeTier.MATURE);
            }
        }
        int smallTotal = (1 + random.nextInt(3)) * scale;
        // These extra slimes pass a null tier, so spawn rolls one for each.
        for (int j = 0; j < smallTotal; j++) {
            BlockPos spot = randomCaveFloor(level, center, random, radius, 2);
            if (spot != null) {
                spawnCave(level, spot, null);
            }
        }
    }

    /**
     * Makes 12 tries at a random column within the radius, starting 4 blocks above the center.
     * Each try searches down 20 blocks, so floors from center+4 to center-16 qualify. Returns null
     * if all tries fail.
     */
    private static BlockPos randomCaveFloor(ServerLevel level, BlockPos center,
                                            RandomSource random, int radius, int clearance) {
        for (int n = 0; n < 12; n++) {
            BlockPos start = center.offset(random.nextInt(radius * 2 + 1) - radius, 4,
                    random.nextInt(radius * 2 + 1) - radius);
            BlockPos spot = findFloor(level, start, clearance, 20);
            if (spot != null) {
                return spot;
            }
        }
        return null;
    }

    private static void spawnCave(ServerLevel level, BlockPos pos, ElementalSlimeTier tier) {
        // Always one persistent, ground-placed mana slime.
        spawn(level, ElementalSlimeVariant.MANA, pos, tier, 1, true, false, false);
    }

    /** Tops a nearby saved mana cave back up towards its cap. */
    private static boolean topUpManaCave(ServerLevel level, ServerPlayer player, RandomSource random) {
        // Only the nearest saved cave counts, and only if it lies within 72 blocks; the squared
        // distance is compared with 72 squared.
        Optional<BlockPos> nearby = ManaCaveData.get(level).nearest(player.blockPosition());
        if (nearby.isEmpty() || nearby.get().distSqr(player.blockPosition()) > 72.0 * 72.0) {
            return false;
        }
        BlockPos cave = nearby.get();
        boolean large = ManaCaveData.get(level).isLarge(cave);
        // Small caves aim for 7 mana slimes with 2 of them kept as elites; large caves aim for 14
        // with 4.
        int target = large ? 14 : 7;
        int targetMature = large ? 4 : 2;
        int radius = large ? 40 : 28;
        // Counts every mana slime in a cube around the cave, tamed ones included, unlike
        // localCount.
        int existing = level.getEntitiesOfClass(ElementalSlime.class,
                new AABB(cave).inflate(radius),
                e -> e.variant() == ElementalSlimeVariant.MANA).size();
        if (existing >= target) {
            return false;
        }
        // While under the mature target, the spot needs 3 blocks of headroom for an elite.
        BlockPos spot = randomCaveFloor(level, cave, random, large ? 13 : 7,
                existing < targetMature ? 3 : 2);
        if (spot == null) {
            return false;
        }
        // Example: a small cave with 1 slime is under the mature target, so min(2, 7-1) = 2 elites
        // are sent. With 6 slimes it sends min(1, 1) = 1 slime of rolled tier.
        int missing = Math.min(existing < targetMature ? 2 : 1, target - existing);
        spawn(level, ElementalSlimeVariant.MANA, spot,
                existing < targetMature ? ElementalSlimeTier.ELITE : null, missing, true, false, false);
        // Returns true once spawn is called, even if spawn then fails to place anything.
        return true;
    }

    /** Lightning bolts may spawn lightning slimes and also count as a loud sound. */
    public static void onEntityJoin(EntityJoinLevelEvent event) {
        // Only lightning bolts joining a server level are handled.
        if (!(event.getLevel() instanceof ServerLevel level)
                || !(event.getEntity() instanceof LightningBolt bolt)) {
            return;
        }
        // Half of all bolts bring 1 to 4 non-persistent lightning slimes of rolled tier near the
        // strike. The loud-sound roll happens either way.
        if (level.random.nextFloat() < 0.5F) {
            spawn(level, ElementalSlimeVariant.LIGHTNING, bolt.blockPosition(), null,
                    1 + level.random.nextInt(4));
        }
        loudSound(level, bolt.position());
    }

    /** Explosions count as loud sounds. */
    public static void onExplosion(ExplosionEvent.Detonate event) {
        if (event.getLevel() instanceof ServerLevel level) {
            loudSound(level, event.getExplosion().center());
        }
    }

    /** Bells count as loud sounds; note blocks play music to nearby sound slimes. */
    public static void onSound(PlayLevelSoundEvent.AtPosition event) {
        if (!(event.getLevel() instanceof ServerLevel level)) {
            return;
        }
        // Matching is a substring test on the sound id's path, so any sound whose path contains
        // "bell" or "note_block" counts.
        String name = event.getSound().value().getLocation().getPath();
        Vec3 at = event.getPosition();
        if (name.contains("bell")) {
            loudSound(level, at);
        }
        if (name.contains("note_block")) {
            // Note block pulses last 20 ticks with required range 200; jukebox pulses use 40 and
            // 100.
            musicPulse(level, at, 20, 200);
        }
    }

    private static void loudSound(ServerLevel level, Vec3 source) {
        // Three in four loud sounds spawn nothing.
        if (level.random.nextFloat() >= 0.25F) {
            return;
        }
        // Picks a point on a ring 64 to 88 blocks from the source. Example: angle 0 and distance
        // 70 from x=10 give x=80 with z unchanged; y is the column's top from the heightmap.
        double angle = level.random.nextDouble() * Math.PI * 2.0D;
        double distance = 64.0D + level.random.nextDouble() * 24.0D;
        int x = (int) Math.floor(source.x + Math.cos(angle) * distance);
        int z = (int) Math.floor(source.z + Math.sin(angle) * distance);
        int y = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
        // One sound slime; spawn makes every sound slime persistent.
        spawn(level, ElementalSlimeVariant.SOUND, new BlockPos(x, y, z), null, 1);
    }

    /** Active jukeboxes near the player play music to nearby sound slimes. */
    private static void tickJukeboxMusic(ServerLevel level, Player player, int durationTicks) {
        BlockPos origin = player.blockPosition();
        // The box is 33 by 13 by 33, so each scan reads 14157 block states per player.
        for (BlockPos pos : BlockPos.betweenClosed(origin.offset(-16, -6, -16),
                origin.offset(16, 6, 16))) {
            BlockState state = level.getBlockState(pos);
            // Only jukeboxes whose HAS_RECORD property is true send a pulse.
            if (state.is(Blocks.JUKEBOX) && state.getValue(JukeboxBlock.HAS_RECORD)) {
                musicPulse(level, pos.getCenter(), durationTicks, 100);
            }
        }
    }

    private static void musicPulse(ServerLevel level, Vec3 source, int durationTicks, int requiredRange) {
        // Sound slimes within a 16-block cube of the source listen. Each one needs a player within
        // 16 blocks of itself; a slime with no such player is skipped.
        List<ElementalSlime> listeners = level.getEntitiesOfClass(ElementalSlime.class,
                new AABB(source, source).inflate(16.0D),
                entity -> entity.variant() == ElementalSlimeVariant.SOUND);
        for (ElementalSlime listener : listeners) {
            Player nearest = level.getNearestPlayer(listener, 16.0D);
            if (nearest != null) {
                listener.hearMusic(nearest, durationTicks, requiredRange, source);
            }
        }
    }

    /**
     * A null forcedTier means spawn rolls the tier. fluidSurface and airborne select spawn's
     * placement mode; if both are false, the slime goes on the ground.
     */
    private record SpawnPick(ElementalSlimeVariant variant, BlockPos pos,
                             ElementalSlimeTier forcedTier, boolean fluidSurface, boolean airborne) {
    }

    private static SpawnPick findPick(ServerLevel level, ServerPlayer player, RandomSource random) {
        BlockPos origin = player.blockPosition();
        // In the Nether, lava surfaces are tried first. If none is found, the attempt falls
        // through to the same checks used elsewhere.
        if (level.dimension() == Level.NETHER) {
            BlockPos lava = findNetherLavaSurface(level, origin, random);
            if (lava != null) {
                return pick(ElementalSlimeVariant.FIRE, lava, true);
            }
        }
        // High altitude: wind slimes spawn in open air above the surface.
        if (origin.getY() > 100 && random.nextFloat() < 0.5F) {
            SpawnPick air = findHighAirSpot(level, origin, random);
            if (air != null) {
                return air;
            }
        }
        // Underground means more than 10 blocks below the top of the player's own column. This
        // sets how candidates are chosen and which variants apply.
        boolean underground = origin.getY() < level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                origin.getX(), origin.getZ()) - 10;
        for (int n = 0; n < TRIES; n++) {
            BlockPos candidate = candidatePos(level, origin, underground, random);
            // Lava is tested before water, so a candidate near both gives fire.
            BlockPos lava = findFluidSurface(level, candidate, true);
            if (lava != null) {
                return pick(ElementalSlimeVariant.FIRE, lava, true);
            }
            BlockPos water = findFluidSurface(level, candidate, false);
            if (water != null) {
                return pick(waterSurfaceVariant(level, water, random), water, true);
            }
            // A floor needs 2 blocks of headroom within 12 blocks below the candidate.
            BlockPos floor = findFloor(level, candidate, 2);
            if (floor != null) {
                // Rain occasionally spawns cubs: poison in swamps, water elsewhere.
                if (level.isRainingAt(floor) && !standsOnFrozenGround(level, floor)
                        && random.nextFloat() < 0.1F) {
                    ElementalSlimeVariant tone = isSwamp(level.getBiome(floor))
                            ? ElementalSlimeVariant.POISON : ElementalSlimeVariant.WATER;
                    return new SpawnPick(tone, floor, ElementalSlimeTier.CUB, false, false);
                }
                // A null from variantAt moves on to the next candidate.
                SpawnPick picked = variantAt(level, floor, underground, random);
                if (picked != null) {
                    return picked;
                }
            }
        }
        return null;
    }

    private static SpawnPick findHighAirSpot(ServerLevel level, BlockPos origin, RandomSource random) {
        for (int n = 0; n < 10; n++) {
            // Random column within 32 blocks of the player on each axis.
            int x = origin.getX() + random.nextInt(65) - 32;
            int z = origin.getZ() + random.nextInt(65) - 32;
            // Columns whose chunk is not loaded are skipped.
            if (!level.hasChunkAt(new BlockPos(x, origin.getY(), z))) {
                continue;
            }
            int ground = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
            // The spot is 32 blocks above the column top, capped 4 below the build limit. It needs
            // two empty blocks, and the slime is placed there as an airborne spawn.
            int y = Math.min(ground + 32, level.getMaxBuildHeight() - 4);
            BlockPos airPos = new BlockPos(x, y, z);
            if (level.isEmptyBlock(airPos) && level.isEmptyBlock(airPos.above())) {
                return new SpawnPick(ElementalSlimeVariant.WIND, airPos, null, false, true);
            }
        }
        return null;
    }

    private static ElementalSlimeVariant waterSurfaceVariant(ServerLevel level, BlockPos pos,
                                                             RandomSource random) {
        if (isSwamp(level.getBiome(pos))) {
            // In swamps, 80% of water surfaces give poison.
            return random.nextFloat() < 0.8F
                    ? ElementalSlimeVariant.POISON : ElementalSlimeVariant.WATER;
        }
        // Elsewhere, cold spots give ice 78% of the time; every other case gives water.
        return isColdPosition(level, pos) && random.nextFloat() < 0.78F
                ? ElementalSlimeVariant.ICE : ElementalSlimeVariant.WATER;
    }

    private static boolean isSwamp(Holder<Biome> biome) {
        return biome.is(Biomes.SWAMP) || biome.is(Biomes.MANGROVE_SWAMP);
    }

    private static BlockPos candidatePos(ServerLevel level, BlockPos origin, boolean underground,
                                         RandomSource random) {
        // Column within 32 blocks of the player on each axis.
        int x = origin.getX() + random.nextInt(65) - 32;
        int z = origin.getZ() + random.nextInt(65) - 32;
        if (underground) {
            // Underground candidates range from 8 below to 16 above the player's y.
            return new BlockPos(x, origin.getY() + random.nextInt(25) - 8, z);
        }
        // On the surface, the candidate is the first position above the column's top
        // motion-blocking block, leaves ignored.
        return level.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                new BlockPos(x, 0, z));
    }

    private static BlockPos findNetherLavaSurface(ServerLevel level, BlockPos origin, RandomSource random) {
        // Tries 24 columns within 48 blocks. Each is scanned from 12 above the player down to 80
        // below, clamped to the world's build range, so the highest lava surface in a column wins.
        for (int n = 0; n < 24; n++) {
            int nx = origin.getX() + random.nextInt(97) - 48;
            int nz = origin.getZ() + random.nextInt(97) - 48;
            int top = Math.min(level.getMaxBuildHeight() - 2, origin.getY() + 12);
            int bottom = Math.max(level.getMinBuildHeight(), origin.getY() - 80);
            for (int y = top; y >= bottom; y--) {
                BlockPos pos = new BlockPos(nx, y, nz);
                // Unloaded positions are passed over, not read.
                if (!level.isLoaded(pos) || !level.getFluidState(pos).is(FluidTags.LAVA)) {
                    continue;
                }
                // Only the top block of a lava column qualifies.
                if (level.getFluidState(pos.above()).is(FluidTags.LAVA)) {
                    continue;
                }
                // Needs a non-colliding block above the lava surface.
                if (level.getBlockState(pos.above()).getCollisionShape(level, pos.above()).isEmpty()) {
                    return pos;
                }
            }
        }
        return null;
    }

    /** The exposed top block of a lava or water column, scanning downward. */
    private static BlockPos findFluidSurface(ServerLevel level, BlockPos start, boolean lava) {
        // Scans from 2 above the start down to 18 below, clamped to the build range. The first
        // fluid block whose block above is not the same fluid and has no collision shape is
        // returned.
        int top = Math.min(level.getMaxBuildHeight() - 2, start.getY() + 2);
        int bottom = Math.max(level.getMinBuildHeight(), start.getY() - 18);
        for (int y = top; y >= bottom; y--) {
            BlockPos pos = new BlockPos(start.getX(), y, start.getZ());
            if (!level.isLoaded(pos)) {
                continue;
            }
            FluidState fluid = level.getFluidState(pos);
            if (!(lava ? fluid.is(FluidTags.LAVA) : fluid.is(FluidTags.WATER))) {
                continue;
            }
            FluidState above = level.getFluidState(pos.above());
            if (lava ? above.is(FluidTags.LAVA) : above.is(FluidTags.WATER)) {
                continue;
            }
            if (level.getBlockState(pos.above()).getCollisionShape(level, pos.above()).isEmpty()) {
                return pos;
            }
        }
        return null;
    }

    /** Floor with {@code clear} blocks of headroom within 12 blocks downward. */
    public static BlockPos findFloor(ServerLevel level, BlockPos start, int clear) {
        // Uses the default 12-block downward search.
        return findFloor(level, start, clear, 12);
    }

    private static BlockPos findFloor(ServerLevel level, BlockPos start, int clear, int maxDrop) {
        // Example: with clear 2 and start y 70, it tests y 70, 69 and so on. It returns the first
        // y whose own block and the one above have no collision and whose block below has a sturdy
        // top face.
        for (int drop = 0; drop <= maxDrop; drop++) {
            BlockPos pos = start.below(drop);
            // Stops before the floor block would drop below the world's bottom.
            if (pos.getY() - 1 < level.getMinBuildHeight()) {
                return null;
            }
            boolean clearAir = true;
            for (int h = 0; h < clear; h++) {
                BlockPos head = pos.above(h);
                if (!level.getBlockState(head).getCollisionShape(level, head).isEmpty()) {
                    clearAir = false;
                    break;
                }
            }
            if (!clearAir) {
                continue;
            }
            BlockPos floor = pos.below();
            // The returned position is the open block above the floor, where the slime's feet go.
            if (level.getBlockState(floor).isFaceSturdy(level, floor, Direction.UP)) {
                return pos;
            }
        }
        return null;
    }

    private static SpawnPick variantAt(ServerLevel level, BlockPos pos, boolean underground,
                                       RandomSource random) {
        // Checks run in priority order and the first match wins: lava, saved cave, mana ore, cold,
        // swamp, water, midday light, underground, then surface biomes.
        Holder<Biome> biome = level.getBiome(pos);
        // A radius of 5 with step 1 reads 11 cubed, or 1331, blocks.
        if (near(level, pos, Blocks.LAVA, 5, 1)) {
            return pick(ElementalSlimeVariant.FIRE, pos, false);
        }
        // Any spot within 56 of a saved cave gives mana, before cold or biome rules.
        if (ManaCaveData.get(level).isNearCave(pos, 56)) {
            return pick(ElementalSlimeVariant.MANA, pos, false);
        }
        if (manaOreNear(level, pos, random)) {
            return pick(ElementalSlimeVariant.MANA, pos, false);
        }
        if (isColdPosition(level, pos)) {
            // Cold spots in or on water give water 22% of the time; every other cold spot gives
            // ice.
            if (inOrOnWater(level, pos) && random.nextFloat() < 0.22F) {
                return pick(ElementalSlimeVariant.WATER, pos, false);
            }
            return pick(ElementalSlimeVariant.ICE, pos, false);
        }
        if (isSwamp(biome)) {
            // Swamp spots in or on water give water 20% of the time; every other swamp spot gives
            // poison.
            if (inOrOnWater(level, pos) && random.nextFloat() < 0.2F) {
                return pick(ElementalSlimeVariant.WATER, pos, false);
            }
            return pick(ElementalSlimeVariant.POISON, pos, false);
        }
        // Radius 6 with step 2 samples 7 values per axis, or 343 blocks.
        if (biome.is(BiomeTags.IS_OCEAN) || biome.is(BiomeTags.IS_RIVER)
                || near(level, pos, Blocks.WATER, 6, 2)) {
            // Frozen ground that is not in water gives ice even in ocean or river areas.
            if (standsOnFrozenGround(level, pos) && !inOrOnWater(level, pos)) {
                return pick(ElementalSlimeVariant.ICE, pos, false);
            }
            return pick(ElementalSlimeVariant.WATER, pos, false);
        }
        // Light slimes only appear between day times 5500 and 6500 of each 24000-tick day. The
        // spot also needs open sky and raw brightness of at least 13, and then 25% pass.
        long time = Math.floorMod(level.getDayTime(), 24000L);
        if (time >= 5500L && time <= 6500L && level.canSeeSky(pos)
                && level.getRawBrightness(pos, level.getSkyDarken()) >= 13
                && random.nextFloat() < 0.25F) {
            return pick(ElementalSlimeVariant.LIGHT, pos, false);
        }
        // Underground always ends here with metal or earth, so an underground floor never yields
        // null.
        if (underground) {
            // Rails are sampled at radius 9 with step 2, which is 10 values per axis or 1000
            // blocks. Iron ore uses radius 7, which is 8 values per axis or 512 blocks.
            if (biome.is(BiomeTags.HAS_MINESHAFT) || near(level, pos, Blocks.RAIL, 9, 2)
                    || nearAny(level, pos, 7, 2, Blocks.IRON_ORE, Blocks.DEEPSLATE_IRON_ORE)) {
                return pick(ElementalSlimeVariant.METAL, pos, false);
            }
            return pick(ElementalSlimeVariant.EARTH, pos, false);
        }
        if (biome.is(BiomeTags.IS_FOREST) || biome.is(Biomes.PLAINS) || biome.is(Biomes.MEADOW)) {
            return pick(ElementalSlimeVariant.NATURE, pos, false);
        }
        // Nature is the overworld's above-ground fallback under open sky.
        if (level.dimension() == Level.OVERWORLD && level.canSeeSky(pos)) {
            return pick(ElementalSlimeVariant.NATURE, pos, false);
        }
        return null;
    }

    private static SpawnPick pick(ElementalSlimeVariant variant, BlockPos pos, boolean fluidSurface) {
        // Natural picks never force a tier and are never airborne.
        return new SpawnPick(variant, pos, null, fluidSurface, false);
    }

    /** True if the block at or just below the position is snow or ice. */
    static boolean standsOnFrozenGround(ServerLevel level, BlockPos pos) {
        // Checks the position itself and the block directly below.
        for (int dy = 0; dy >= -1; dy--) {
            BlockPos check = pos.offset(0, dy, 0);
            if (ElementalSlime.isSnowOrIce(level.getBlockState(check))) {
                return true;
            }
        }
        return false;
    }

    private static boolean inOrOnWater(ServerLevel level, BlockPos pos) {
        return level.getFluidState(pos).is(FluidTags.WATER)
                || level.getFluidState(pos.below()).is(FluidTags.WATER);
    }

    /** Snowy spot or frozen biome at this position. */
    private static boolean isColdPosition(ServerLevel level, BlockPos pos) {
        Holder<Biome> biome = level.getBiome(pos);
        // Snow-cold at this exact position, or one of four frozen biomes regardless of height.
        return biome.value().coldEnoughToSnow(pos)
                || biome.is(Biomes.FROZEN_OCEAN)
                || biome.is(Biomes.DEEP_FROZEN_OCEAN)
                || biome.is(Biomes.FROZEN_RIVER)
                || biome.is(Biomes.ICE_SPIKES);
    }

    /** Rolls for a mana spawn near mana crystal ore; higher-grade ores give higher chances. */
    private static boolean manaOreNear(ServerLevel level, BlockPos center, RandomSource random) {
        // oreIds and oreChance are parallel arrays; index i of one matches index i of the other.
        String[] oreIds = {
                "lesser_mana_crystal_ore", "medium_mana_crystal_ore",
                "advanced_mana_crystal_ore", "supreme_mana_crystal_ore",
                "special_mana_crystal_cluster"
        };
        float[] oreChance = {0.0025F, 0.025F, 0.15F, 0.5F, 1.0F};
        // Grades are checked from highest to lowest, and the first ore found decides with its
        // chance alone. Example: supreme ore within 6 gives a 50% roll even if lesser ore is also
        // near, and a cluster always passes.
        for (int i = oreIds.length - 1; i >= 0; i--) {
            // Ids missing from the block map are skipped.
            DeferredBlock<Block> ore = GeneratedMod.MOD_BLOCKS.get(oreIds[i]);
            if (ore != null && near(level, center, ore.get(), 6, 1)) {
                return random.nextFloat() < oreChance[i];
            }
        }
        return false;
    }

    private static boolean near(ServerLevel level, BlockPos center, Block block,
                                int horizontalRadius, int step) {
        return nearAny(level, center, horizontalRadius, step, block);
    }

    private static boolean nearAny(ServerLevel level, BlockPos center, int horizontalRadius,
                                   int step, Block... blocks) {
        // One mutable cursor is reused for every sample, so the scan does not create a new
        // position for each block.
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        // The vertical range equals horizontalRadius, so the scan covers a cube of side 2r+1
        // sampled every step blocks.
        for (int x = -horizontalRadius; x <= horizontalRadius; x += step) {
            for (int y = -horizontalRadius; y <= horizontalRadius; y += step) {
                for (int z = -horizontalRadius; z <= horizontalRadius; z += step) {
                    cursor.setWithOffset(center, x, y, z);
                    // Unloaded samples count as not matching.
                    if (!level.isLoaded(cursor)) {
                        continue;
                    }
                    BlockState state = level.getBlockState(cursor);
                    for (Block block : blocks) {
                        if (state.is(block)) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    private static int localCount(ServerLevel level, Vec3 at, double radius) {
        // Tamed slimes are left out of the natural spawn cap.
        return level.getEntitiesOfClass(ElementalSlime.class,
                new AABB(at, at).inflate(radius), e -> !e.isTamed()).size();
    }

    /**
     * Non-persistent, ground-placed spawns.
     */
    public static void spawn(ServerLevel level, ElementalSlimeVariant variant, BlockPos pos,
                             ElementalSlimeTier forcedTier, int count) {
        spawn(level, variant, pos, forcedTier, count, false, false, false);
    }

    /**
     * Ground-placed spawns with chosen persistence.
     */
    public static void spawn(ServerLevel level, ElementalSlimeVariant variant, BlockPos pos,
                             ElementalSlimeTier forcedTier, int count, boolean persistent) {
        spawn(level, variant, pos, forcedTier, count, persistent, false, false);
    }

    /** Materialize slimes, nudging each spawn onto an open, supported, collision-free spot. */
    private static void spawn(ServerLevel level, ElementalSlimeVariant variant, BlockPos pos,
                              ElementalSlimeTier forcedTier, int count, boolean persistent,
                              boolean fluidSurface, boolean airborne) {
        for (int i = 0; i < count; i++) {
            // A slime the type cannot create is skipped, and the rest of the count still runs.
            ElementalSlime slime = GeneratedMod.elementalSlimeType(variant).create(level);
            if (slime == null) {
                continue;
            }
            // With no forced tier, each slime in a group rolls its own tier.
            ElementalSlimeTier tier = forcedTier != null ? forcedTier
                    : ElementalSlimeTier.roll(level.random);
            slime.setTier(tier, true);
            boolean placed = false;
            // Up to 12 jittered positions are tried for each slime.
            for (int attempt = 0; attempt < 12 && !placed; attempt++) {
                // The jitter is up to 3 blocks on x and z. Ground and air spawns also start 3
                // blocks higher, so the floor search can settle downward.
                BlockPos p = pos.offset(level.random.nextInt(7) - 3,
                        fluidSurface ? 0 : 3, level.random.nextInt(7) - 3);
                double y;
                if (fluidSurface) {
                    // The scan starts 2 above the jittered spot, covering roughly pos+4 down to
                    // pos-16. Lava is used for fire and water for every other variant.
                    BlockPos surface = findFluidSurface(level, p.above(2),
                            variant == ElementalSlimeVariant.FIRE);
                    if (surface == null) {
                        continue;
                    }
                    FluidState fluid = level.getFluidState(surface);
                    p = surface;
                    // Sets the slime just below the fluid's top, using the fluid's height in that
                    // block.
                    y = surface.getY() + fluid.getHeight(level, surface) - 0.02D;
                } else if (airborne) {
                    // An airborne spot needs this block and the one above to be empty.
                    if (!level.isEmptyBlock(p) || !level.isEmptyBlock(p.above())) {
                        continue;
                    }
                    y = p.getY();
                } else {
                    // Elites need 3 blocks of headroom, others 2. The 16-block drop from pos+3
                    // reaches down to pos-13.
                    BlockPos safe = findFloor(level, p, tier == ElementalSlimeTier.ELITE ? 3 : 2, 16);
                    if (safe == null) {
                        continue;
                    }
                    // Water slimes are never placed on snow or ice.
                    if (variant == ElementalSlimeVariant.WATER && standsOnFrozenGround(level, safe)) {
                        continue;
                    }
                    p = safe;
                    y = p.getY();
                }
                // Centres the slime in the block with a random yaw.
                slime.moveTo(p.getX() + 0.5D, y, p.getZ() + 0.5D,
                        level.random.nextFloat() * 360.0F, 0.0F);
                // Ground spawns also need support under at least two corners. Fluid and air spawns
                // only need no collision.
                placed = level.noCollision(slime)
                        && (fluidSurface || airborne || hasFullGroundSupport(level, slime));
            }
            if (!placed) {
                // The entity was never added to the level, so discarding it has no visible effect.
                slime.discard();
                continue;
            }
            slime.finalizeSpawn(level, level.getCurrentDifficultyAt(slime.blockPosition()),
                    MobSpawnType.EVENT, null);
            // The tier is applied again after finalizeSpawn, so the chosen tier is the one in
            // effect when the slime is added.
            slime.setTier(tier, true);
            if (persistent || variant == ElementalSlimeVariant.SOUND) {
                // Sound slimes and persistent spawns never despawn.
                slime.setPersistenceRequired();
            }
            level.addFreshEntity(slime);
        }
    }

    /**
     * Samples the four corners of the slime's box, inset by 0.08 or 18% of its width, whichever is
     * smaller, just under its feet. Returns true when at least two of the four rest on blocks with
     * a sturdy top face. Example: a 0.3-wide box gives an inset of 0.054.
     */
    private static boolean hasFullGroundSupport(ServerLevel level, ElementalSlime slime) {
        AABB box = slime.getBoundingBox();
        double inset = Math.min(0.08D, box.getXsize() * 0.18D);
        double[] xs = {box.minX + inset, box.maxX - inset};
        double[] zs = {box.minZ + inset, box.maxZ - inset};
        // The 0.01 offset drops the sample below the feet, so a slime standing exactly on a block
        // face reads the block beneath.
        int y = (int) Math.floor(box.minY - 0.01D);
        int supported = 0;
        for (double x : xs) {
            for (double z : zs) {
                BlockPos floor = BlockPos.containing(x, y, z);
                if (level.getBlockState(floor).isFaceSturdy(level, floor, Direction.UP)) {
                    supported++;
                }
            }
        }
        return supported >= 2;
    }
}
