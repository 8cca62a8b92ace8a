// Stand-in for Minecraft's ServerLevel: the server's world and the players in it.
package net.minecraft.server.level;

import net.minecraft.world.entity.player.Player;
import net.minecraft.sounds.SoundSource;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.ticks.LevelTicks;
import standin.GameEvents;

public class ServerLevel extends Level implements net.minecraft.world.level.WorldGenLevel {
    private final MinecraftServer server;
    final List<ServerPlayer> players = new ArrayList<>();
    /** The entities other than players. */
    private final List<Entity> entities = new ArrayList<>();
    /** Every sound played, for tests and the host to read. */
    public final List<PlayedSound> playedSounds = new ArrayList<>();
    /** Every particle burst sent to the players, for tests and the host to read. */
    public final List<SentParticles> sentParticles = new ArrayList<>();
    private DimensionDataStorage dataStorage;
    private final LevelTicks<Block> blockTicks = new LevelTicks<>();

    /** Where players come into the End. */
    public static final BlockPos END_SPAWN_POINT = new BlockPos(100, 50, 0);
    private net.minecraft.world.level.dimension.end.EndDragonFight dragonFight;
    private final List<net.minecraft.world.entity.raid.Raid> raids = new ArrayList<>();

    public ServerLevel(MinecraftServer server, GameRules rules) {
        super(rules);
        this.server = server;
    }

    public MinecraftServer getServer() {
        return server;
    }

    /** The height a dimension's portals, beds and respawns keep under (the stand-in's worlds: their whole height). */
    public int getLogicalHeight() {
        return getMaxBuildHeight() - getMinBuildHeight();
    }

    /** Whether mobs may spawn naturally there: where the chunk is loaded (every chunk is). */
    public boolean isNaturalSpawningAllowed(BlockPos pos) {
        return isLoaded(pos);
    }

    @Override
    public ServerLevel getLevel() {
        return this;
    }

    @Override
    public net.minecraft.world.DifficultyInstance getCurrentDifficultyAt(BlockPos pos) {
        return new net.minecraft.world.DifficultyInstance(getDifficulty());
    }

    public net.minecraft.world.level.StructureManager structureManager() {
        return new net.minecraft.world.level.StructureManager(structures);
    }

    /** The world's saved data, in <world>/data. */
    public DimensionDataStorage getDataStorage() {
        if (dataStorage == null) {
            java.nio.file.Path root = server.getWorldPath(LevelResource.ROOT);
            // another level than the overworld keeps its own, as vanilla's dimensions/<ns>/<path>/data (part 081)
            dataStorage = new DimensionDataStorage((this == server.overworld() ? root
                : root.resolve("dimensions").resolve(dimension().location().getNamespace()).resolve(dimension().location().getPath())).resolve("data").toFile());
        }
        return dataStorage;
    }

    /** The level's time goes on and its placed blocks get random ticks, each with randomTickSpeed/4096 chance (vanilla picks randomTickSpeed positions in each 16x16x16 section). */
    private void tickTime() {
        gameTime++;
        dayTime++;
        int speed = getGameRules().getInt(GameRules.RULE_RANDOMTICKING);
        for (BlockPos pos : placedBlocks()) {
            BlockState state = getBlockState(pos);
            if (random.nextInt(4096) < speed) {
                state.getBlock().randomTick(state, this, pos, random);
            }
        }
    }

    public List<ServerPlayer> players() {
        return players;
    }

    public long getGameTime() {
        return server.getTickCount();
    }

    public void setDayTime(long time) {
        dayTime = time;
    }

    public LevelTicks<Block> getBlockTicks() {
        return blockTicks;
    }

    /** Schedules the block's tick at the position that many ticks from now. */
    public void scheduleTick(BlockPos pos, Block block, int delay) {
        blockTicks.schedule(pos, block, getGameTime() + delay);
    }

    /** The world's seed (a new world's is random). */
    public long seed = new java.util.Random().nextLong();

    public long getSeed() {
        return seed;
    }

    /** The structures generated in the world, each with the box its pieces cover. */
    public final List<net.minecraft.world.level.StructureManager.Placed> structures = new ArrayList<>();

    /** The entity with that UUID in this level, or null. */
    public Entity getEntity(java.util.UUID uuid) {
        return getAllEntities().stream().filter(e -> e.getUUID().equals(uuid)).findFirst().orElse(null);
    }

    public boolean addFreshEntity(Entity entity) {
        if (GameEvents.any(l -> l.entityJoin(entity, this))) {
            return false;
        }
        entities.add(entity);
        entity.onAddedToWorld();
        GameEvents.fire(l -> l.entityLoaded(entity, this));
        // the level's players start seeing it (tracking range is the engine's)
        players().forEach(p -> entity.startSeenByPlayer(p));
        return true;
    }

    /** The End's dragon fight (centred on 0 0 0, made when first asked for); none in other dimensions. */
    public net.minecraft.world.level.dimension.end.EndDragonFight getDragonFight() {
        if (dragonFight == null && dimension().equals(END)) {
            dragonFight = new net.minecraft.world.level.dimension.end.EndDragonFight(this, BlockPos.ZERO);
        }
        return dimension().equals(END) ? dragonFight : null;
    }

    /** The living dragons in this level. */
    public List<net.minecraft.world.entity.boss.enderdragon.EnderDragon> getDragons() {
        return getEntities(net.minecraft.world.entity.EntityType.ENDER_DRAGON, Entity::isAlive);
    }

    /** The entities of that type (not removed) that the predicate accepts. */
    @SuppressWarnings("unchecked")
    /** 1.21's form: the level's entities that the test picks and the predicate accepts. */
    public <T extends Entity> List<T> getEntities(net.minecraft.world.level.entity.EntityTypeTest<Entity, T> test, java.util.function.Predicate<? super T> predicate) {
        List<T> found = new java.util.ArrayList<>();
        for (Entity entity : List.copyOf(getAllEntities())) {
            T cast = test.tryCast(entity);
            if (cast != null && predicate.test(cast)) {
                found.add(cast);
            }
        }
        return found;
    }

    public <T extends Entity> List<T> getEntities(net.minecraft.world.entity.EntityType<T> type, java.util.function.Predicate<? super T> predicate) {
        List<T> found = new ArrayList<>();
        for (Entity entity : getAllEntities()) {
            if (entity.getType() == type && !entity.isRemoved() && predicate.test((T) entity)) {
                found.add((T) entity);
            }
        }
        return found;
    }

    /** The players in this level that the predicate accepts. */
    public List<ServerPlayer> getPlayers(java.util.function.Predicate<? super ServerPlayer> predicate) {
        return players.stream().filter(predicate).collect(java.util.stream.Collectors.toList());
    }

    /** Starts a raid centred there with a raid omen of that level. */
    public net.minecraft.world.entity.raid.Raid startRaid(BlockPos center, int omenLevel) {
        net.minecraft.world.entity.raid.Raid raid = new net.minecraft.world.entity.raid.Raid(this, center, omenLevel);
        raids.add(raid);
        return raid;
    }

    /** The nearest raid within 96 blocks of the place, or null. */
    public net.minecraft.world.entity.raid.Raid getRaidAt(BlockPos pos) {
        net.minecraft.world.entity.raid.Raid nearest = null;
        double best = 96.0 * 96.0;
        for (net.minecraft.world.entity.raid.Raid raid : raids) {
            double distance = raid.getCenter().distSqr(pos);
            if (distance < best) {
                best = distance;
                nearest = raid;
            }
        }
        return nearest;
    }

    /** Takes an entity out of the level without removing it (it goes on in another level). */
    public void releaseEntity(Entity entity) {
        entities.remove(entity);
    }

    /** The players and the other entities. */
    public List<Entity> getAllEntities() {
        List<Entity> all = new ArrayList<>(players);
        all.addAll(entities);
        return all;
    }

    /** The level's tick: its time and random ticks, the block ticks that are due (where the block that scheduled one is still there), then its entities other than players tick, and removed ones leave. */
    public void tick(BooleanSupplier hasTimeLeft) {
        // every player (not a spectator) has slept 100 ticks: the night passes (doDaylightCycle), as the loaders leave the new time, and all wake
        if (players.stream().anyMatch(p -> !p.isSpectator()) && players.stream().allMatch(p -> p.isSpectator() || p.getSleepTimer() >= 100)) {
            if (getGameRules().getBoolean(GameRules.RULE_DAYLIGHT)) {
                long time = getDayTime() + 24000L;
                long newTime = time - time % 24000L;
                for (standin.GameListener listener : GameEvents.LISTENERS) {
                    newTime = listener.sleepFinished(this, newTime, getDayTime());
                }
                setDayTime(newTime);
            }
            players.stream().filter(ServerPlayer::isSleeping).forEach(p -> p.stopSleepInBed(false, false));
        }
        tickTime();
        raids.forEach(net.minecraft.world.entity.raid.Raid::tick);
        if (getDragonFight() != null) {
            dragonFight.tick();
        }
        blockTicks.tick(getGameTime(), (pos, block) -> {
            BlockState state = getBlockState(pos);
            if (block == null || state.is(block)) {
                state.tick(this, pos, random);
            }
        });
        for (Entity entity : new ArrayList<>(entities)) {
            if (!entity.isRemoved() && entity.canUpdate() && !GameEvents.any(l -> l.entityTick(entity, false))) {
                tickNonPassenger(entity);
                GameEvents.fire(l -> l.entityTick(entity, true));
                // part 081: riders go where their vehicle seats them (vanilla's positionRider)
                entity.getPassengers().forEach(passenger -> passenger.setPos(entity.getPassengerRidingPosition(passenger)));
            }
        }
        for (Entity entity : entities) {
            if (entity.isRemoved()) {
                GameEvents.fire(l -> l.entityLeaveLevel(entity, this));
                entity.onRemovedFromWorld();
            }
        }
        entities.removeIf(Entity::isRemoved);
    }

    public void setWeatherParameters(int clearTime, int weatherTime, boolean raining, boolean thundering) {
        this.raining = raining;
        this.thundering = thundering;
    }

    /** One sound as an entity played it. */
    public record PlayedSound(SoundEvent sound, double x, double y, double z, float volume, float pitch) {
        @Override
        public String toString() {
            return sound + " at " + x + " " + y + " " + z + " volume " + volume + " pitch " + pitch;
        }
    }

    @Override
    public void playSound(Player player, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
        playedSounds.add(new PlayedSound(sound, x, y, z, volume, pitch));
        GameEvents.fire(l -> l.soundPlayed(this, x, y, z, sound, source));
    }

    /** A sound played at an entity: recorded at its position; the loaders hear it at the entity. */
    @Override
    public void playSound(Player player, Entity entity, SoundEvent sound, SoundSource source, float volume, float pitch) {
        playedSounds.add(new PlayedSound(sound, entity.getX(), entity.getY(), entity.getZ(), volume, pitch));
        GameEvents.fire(l -> l.soundPlayedAt(entity, sound, source));
    }

    /** Sends a particle burst to the players within 32 blocks of it; how many those were. */
    public <T extends ParticleOptions> int sendParticles(T type, double x, double y, double z, int count, double xDist, double yDist, double zDist, double speed) {
        sentParticles.add(new SentParticles(type, x, y, z, count, xDist, yDist, zDist, speed));
        int sent = 0;
        for (ServerPlayer player : players) {
            double dx = player.getX() - x;
            double dy = player.getY() - y;
            double dz = player.getZ() - z;
            if (dx * dx + dy * dy + dz * dz < 32 * 32) {
                sent++;
            }
        }
        return sent;
    }

    /** Sends a particle burst to the one player when within 32 blocks of it (512 forced); whether it was sent. */
    public <T extends ParticleOptions> boolean sendParticles(ServerPlayer player, T type, boolean force, double x, double y, double z, int count, double xDist, double yDist, double zDist, double speed) {
        sentParticles.add(new SentParticles(type, x, y, z, count, xDist, yDist, zDist, speed));
        double range = force ? 512 : 32;
        return player.level() == this && player.distanceToSqr(x, y, z) < range * range;
    }

    /** One burst of particles as sendParticles was asked for it. */
    public record SentParticles(ParticleOptions type, double x, double y, double z, int count, double xDist, double yDist, double zDist, double speed) {
        @Override
        public String toString() {
            return count + " " + type + " at " + x + " " + y + " " + z + " spread " + xDist + " " + yDist + " " + zDist + " speed " + speed;
        }
    }

    @Override
    public boolean isClientSide() {
        return false;
    }

    public net.minecraft.world.entity.raid.Raids getRaids() {
        return new net.minecraft.world.entity.raid.Raids(raids);
    }

    /** The feature flags on in this world, as the world's data holds them. */
    public net.minecraft.world.flag.FeatureFlagSet enabledFeatures() {
        return getServer().getWorldData().enabledFeatures();
    }

    /** 26.x: the entity with the UUID in any of the server's levels, null when none has it. */
    public Entity getEntityInAnyDimension(java.util.UUID uuid) {
        for (ServerLevel level : getServer().getAllLevels()) {
            Entity entity = level.getEntity(uuid);
            if (entity != null) {
                return entity;
            }
        }
        return null;
    }

    private final ServerChunkCache chunkSource = new ServerChunkCache(this);

    public ServerChunkCache getChunkSource() {
        return chunkSource;
    }

    /** In a village: inside a generated structure of the village tag. */
    public boolean isVillage(BlockPos pos) {
        return structures.stream().anyMatch(s -> s.tag().location().getPath().equals("village") && s.box().isInside(pos));
    }

    /** Within that many sections (16 blocks each, on every axis) of a village's box (part 003). */
    public boolean isCloseToVillage(BlockPos pos, int sections) {
        int reach = sections * 16;
        return structures.stream().anyMatch(s -> s.tag().location().getPath().equals("village")
            && pos.getX() >= s.box().minX() - reach && pos.getX() <= s.box().maxX() + reach
            && pos.getY() >= s.box().minY() - reach && pos.getY() <= s.box().maxY() + reach
            && pos.getZ() >= s.box().minZ() - reach && pos.getZ() <= s.box().maxZ() + reach);
    }

    /** Every loaded position ticks its entities in the stand-in's world. */
    public boolean isPositionEntityTicking(BlockPos pos) {
        return isLoaded(pos);
    }

    /** Adds the entity and its passengers, unless one with its UUID is already here. */
    public boolean tryAddFreshEntityWithPassengers(Entity entity) {
        if (getEntity(entity.getUUID()) != null) {
            return false;
        }
        addFreshEntityWithPassengers(entity);
        return true;
    }

    // part 099 (trial dungeon): the chunks kept loaded (the stand-in's chunks never unload)
    private final java.util.Set<Long> forcedChunks = new java.util.HashSet<>();

    public boolean setChunkForced(int chunkX, int chunkZ, boolean forced) {
        long key = net.minecraft.world.level.ChunkPos.asLong(chunkX, chunkZ);
        return forced ? forcedChunks.add(key) : forcedChunks.remove(key);
    }

    /** One entity's tick (one that rides nothing; riders are placed after). */
    public void tickNonPassenger(Entity entity) {
        int counted = entity.tickCount;
        // as the game: where it was before this tick (part 015's barrier walls)
        entity.setOldPosAndRot();
        entity.tick();
        // the game counts the tick here, not in tick(): an entity whose tick() skips Entity's is counted too (part 015)
        if (entity.tickCount == counted) {
            entity.tickCount++;
        }
    }

    /** The nearest structure of the tag within the chunk radius, from the level's structures (part 059). */
    public BlockPos findNearestMapStructure(net.minecraft.tags.TagKey<net.minecraft.world.level.levelgen.structure.Structure> tag, BlockPos from, int radius, boolean skipKnown) {
        return structureManager().nearest(tag, from, radius);
    }
}
