package cn.ixvemex.generated.netherarmy;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BiomeTags;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * Event-driven Nether patrol.
 *
 * <p>Every 12000 to 13199 ticks, with a 2 in 5 chance, a squad spawns 24 to 48
 * blocks (on each horizontal axis) from a random non-spectator player in the
 * Nether: {@code nether_courier} (leader), {@code nether_hunter} x2 and 3
 * members from a weighted pool: 60% {@code minecraft:wither_skeleton} / 30%
 * {@code berserker} / 5% {@code dullahan_body} / 5% {@code mesmerizer}.
 *
 * <p>Spawning requires mob and patrol spawning to be enabled and a
 * non-peaceful difficulty; there is no day/night gating.
 */
public final class NetherPatrolSpawner {
    private static final int SPAWN_COOLDOWN_TIME = 12000;
    private static final int COOLDOWN_JITTER = 1200;
    private static final int SPAWN_CHANCE_NUMERATOR = 2;
    private static final int SPAWN_CHANCE_DENOMINATOR = 5;
    private static final int MIN_SPAWN_DISTANCE = 24;
    private static final int MAX_SPAWN_DISTANCE = 48;
    /** Highest Y the periodic floor scan starts from. */
    private static final int ROOF_SCAN_TOP = 126;

    /** The first spawn attempt waits a full cooldown. */
    private static int nextTick = SPAWN_COOLDOWN_TIME;

    private NetherPatrolSpawner() {
    }

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        var server = event.getServer();
        ServerLevel level = server.getLevel(Level.NETHER);
        if (level == null
                || !level.getGameRules().getBoolean(GameRules.RULE_DOMOBSPAWNING)
                || !level.getGameRules().getBoolean(GameRules.RULE_DO_PATROL_SPAWNING)
                || level.getDifficulty() == Difficulty.PEACEFUL) {
            return;
        }

        // The countdown only advances while the gate above passes, so time spent with rules off or
        // on peaceful does not count toward the cooldown.
        if (nextTick > 0) {
            nextTick--;
            return;
        }

        RandomSource random = level.getRandom();
        // The next cooldown is drawn before the chance roll, so a failed roll or a failed
        // placement still waits 12000 to 13199 ticks before retrying.
        nextTick = SPAWN_COOLDOWN_TIME + random.nextInt(COOLDOWN_JITTER);
        // Passes for rolls 0 and 1 out of 0 to 4, a 2 in 5 chance.
        if (random.nextInt(SPAWN_CHANCE_DENOMINATOR) >= SPAWN_CHANCE_NUMERATOR) {
            return;
        }

        List<ServerPlayer> candidates = new ArrayList<>();
        for (ServerPlayer player : level.players()) {
            if (!player.isSpectator()) {
                candidates.add(player);
            }
        }
        if (candidates.isEmpty()) {
            return;
        }

        ServerPlayer anchor = candidates.get(random.nextInt(candidates.size()));
        // The bound is 25, giving 24 to 48 inclusive; with the random sign per axis the point lies
        // in a square ring around the player.
        int dx = MIN_SPAWN_DISTANCE + random.nextInt(MAX_SPAWN_DISTANCE - MIN_SPAWN_DISTANCE + 1);
        int dz = MIN_SPAWN_DISTANCE + random.nextInt(MAX_SPAWN_DISTANCE - MIN_SPAWN_DISTANCE + 1);
        if (random.nextBoolean()) {
            dx = -dx;
        }
        if (random.nextBoolean()) {
            dz = -dz;
        }

        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos(
                anchor.blockPosition().getX() + dx, 0, anchor.blockPosition().getZ() + dz);
        // Requires the 21-by-21 area around the column to be loaded so the block reads in the
        // floor scan and the jittered members stay in loaded chunks.
        if (!level.hasChunksAt(pos.getX() - 10, pos.getZ() - 10, pos.getX() + 10, pos.getZ() + 10)) {
            return;
        }
        if (level.getBiome(pos).is(BiomeTags.WITHOUT_PATROL_SPAWNS)) {
            return;
        }

        spawnSquad(level, pos, random);
    }

    /**
     * Spawns a squad for the periodic patrol, with no member tuning and the
     * default scan height.
     */
    private static void spawnSquad(ServerLevel level, BlockPos.MutableBlockPos pos, RandomSource random) {
        // The periodic patrol uses the level-wide scan top, while summonSquadAt scans from the
        // anchor's own height; pos only carries x and z in, y is set by the floor scan.
        spawnSquad(level, pos, random, mob -> {}, defaultScanTop(level));
    }

    /**
     * Spawns the courier and, if it found a floor, the rest of the squad
     * around it. {@code memberTuning} runs on every member before it is added
     * to the level.
     *
     * @param scanTop the Y the floor scan for each member starts from
     * @return true once the courier has spawned; false when it found no floor
     */
    private static boolean spawnSquad(ServerLevel level, BlockPos.MutableBlockPos pos, RandomSource random,
                                      Consumer<Mob> memberTuning, int scanTop) {
        // Members are only spawned once the courier has a floor; failures of later members are
        // ignored and the squad may be incomplete.
        if (!spawnMember(level, pos, random, GeneratedMod.NETHER_COURIER.get(), memberTuning, scanTop)) {
            return false;
        }
        // Each later member is placed 4 blocks either way (x and z) from where the previous one
        // stood, not from the courier, so the squad can drift up to 20 blocks along each axis;
        // findFloor then overwrites y again.
        jitter(pos, random);
        spawnMember(level, pos, random, GeneratedMod.NETHER_HUNTER.get(), memberTuning, scanTop);
        jitter(pos, random);
        spawnMember(level, pos, random, GeneratedMod.NETHER_HUNTER.get(), memberTuning, scanTop);
        for (int i = 0; i < 3; i++) {
            jitter(pos, random);
            spawnMember(level, pos, random, rollRandomMember(random), memberTuning, scanTop);
        }
        return true;
    }

    /** Number of scan origins tried around the anchor. */
    private static final int SUMMON_PROBE_ATTEMPTS = 6;

    /**
     * Spawns a squad around {@code anchor}, scanning down from the anchor's
     * height. The first attempt uses the anchor column itself, later attempts
     * use random points 2 to 8 blocks away.
     *
     * @return true once a squad has spawned; false when no attempt found a
     *     floor for the courier
     */
    public static boolean summonSquadAt(ServerLevel level, Vec3 anchor, Consumer<Mob> memberTuning) {
        RandomSource random = level.getRandom();
        int scanTop = Mth.floor(anchor.y);
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos(
                Mth.floor(anchor.x), scanTop, Mth.floor(anchor.z));
        for (int attempt = 0; attempt < SUMMON_PROBE_ATTEMPTS; attempt++) {
            // Attempt 0 uses the anchor column; later ones pick a point 2 to 8 blocks away at a
            // random angle, each from the anchor, not from the previous try.
            if (attempt > 0) {
                double angle = random.nextDouble() * Math.PI * 2.0;
                double distance = 2.0 + random.nextDouble() * 6.0;
                pos.setX(Mth.floor(anchor.x + Math.cos(angle) * distance));
                pos.setZ(Mth.floor(anchor.z + Math.sin(angle) * distance));
            }
            // A failed spawnSquad only means the courier found no floor, so nothing has spawned
            // yet and retrying cannot duplicate members.
            if (spawnSquad(level, pos, random, memberTuning, scanTop)) {
                return true;
            }
        }
        return false;
    }

    /** 60 / 30 / 5 / 5 weighted pool for the escort members. */
    private static EntityType<? extends Mob> rollRandomMember(RandomSource random) {
        float roll = random.nextFloat();
        // Roll is in [0, 1): below 0.6 gives 60%, 0.6 to 0.9 gives 30%, then two 5% bands.
        if (roll < 0.6f) {
            return EntityType.WITHER_SKELETON;
        }
        if (roll < 0.9f) {
            return GeneratedMod.BERSERKER.get();
        }
        if (roll < 0.95f) {
            return GeneratedMod.DULLAHAN_BODY.get();
        }
        return GeneratedMod.MESMERIZER.get();
    }

    private static void jitter(BlockPos.MutableBlockPos pos, RandomSource random) {
        // Each axis gets the difference of two draws in 0..4, so -4 to 4, peaked at 0.
        pos.setX(pos.getX() + random.nextInt(5) - random.nextInt(5));
        pos.setZ(pos.getZ() + random.nextInt(5) - random.nextInt(5));
    }

    /** Capped two blocks below the build height. */
    private static int defaultScanTop(ServerLevel level) {
        return Math.min(ROOF_SCAN_TOP, level.getMaxBuildHeight() - 2);
    }

    private static boolean spawnMember(ServerLevel level, BlockPos.MutableBlockPos pos, RandomSource random,
                                      EntityType<? extends Mob> type, Consumer<Mob> memberTuning, int scanTop) {
        if (!findFloor(level, pos, scanTop)) {
            return false;
        }
        Mob member = type.create(level);
        // create returns null when the type cannot be made in this level; the scan has already
        // moved pos, which the next member's jitter starts from.
        if (member == null) {
            return false;
        }
        // Centred on the block; y is the free block just above the floor.
        member.setPos(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5);
        member.finalizeSpawn(level, level.getCurrentDifficultyAt(pos), MobSpawnType.PATROL, null);
        // Tuning runs after finalizeSpawn, so it can override equipment or attributes that
        // finalizeSpawn set.
        memberTuning.accept(member);
        level.addFreshEntityWithPassengers(member);
        return true;
    }

    /**
     * Scans down the column from {@code scanTop} (capped two below the build
     * height) for a solid, fluid-free floor under two free blocks, leaving
     * {@code pos} at the first such spot.
     */
    private static boolean findFloor(ServerLevel level, BlockPos.MutableBlockPos pos, int scanTop) {
        // The cap is applied here too, so a caller-supplied height above the build limit is still
        // safe for the pos.above() check; with a 256-high Nether, top is min(scanTop, 254).
        int top = Math.min(scanTop, level.getMaxBuildHeight() - 2);
        // Stopping one above the minimum keeps pos.below() inside the world.
        int bottom = level.getMinBuildHeight() + 1;
        // Scanning top-down returns the highest free floor, so under the Nether roof the squad
        // lands on an open cave floor rather than in enclosed pockets lower down.
        for (int y = top; y >= bottom; y--) {
            pos.setY(y);
            if (isSquadPlacement(level, pos)) {
                return true;
            }
        }
        return false;
    }

    private static boolean isSquadPlacement(ServerLevel level, BlockPos pos) {
        BlockState ground = level.getBlockState(pos.below());
        // Fluid floors are rejected even if solid, such as waterlogged blocks.
        if (!ground.blocksMotion() || !ground.getFluidState().isEmpty()) {
            return false;
        }
        return passesThrough(level, pos) && passesThrough(level, pos.above());
    }

    private static boolean passesThrough(ServerLevel level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        return !state.blocksMotion() && state.getFluidState().isEmpty();
    }
}
