// Stand-in for Minecraft's Level: a world with its game rules, blocks and block entities.
package net.minecraft.world.level;

import net.minecraft.sounds.SoundSource;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.core.RegistryAccess;
import java.util.function.Predicate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.scores.Scoreboard;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public abstract class Level implements LevelAccessor, BlockAndTintGetter, LevelHeightAccessor, net.minecraft.world.item.Item.TooltipContext {
    /** As isClientSide() says, fixed when the level is made (vanilla keeps both). */
    public final boolean isClientSide;
    private final GameRules gameRules;
    private final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();
    /** The blocks placed in the world; every other position is air. */
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    public final RandomSource random = RandomSource.create();
    /** The particles added on this (client) level. */
    public int particlesAdded;
    private final DamageSources damageSources = new DamageSources();
    protected boolean raining;
    /** The one biome of the world. */
    public Biome biome = Biome.PLAINS;
    protected boolean thundering;
    /** Set by /difficulty; a new world's is vanilla's default, easy. */
    public Difficulty difficulty = Difficulty.EASY;
    /** Game ticks since the world began, counted by the server's tick. */
    public long gameTime;
    /** The time of day: ticks the sun has moved (24000 a day), counted with the game time and set by /time. */
    public long dayTime;
    /** Every level event (a sound or particles that clients play by number), for tests and the host to read. */
    public final List<String> levelEvents = new ArrayList<>();

    protected Level(GameRules gameRules) {
        this.gameRules = gameRules;
        this.isClientSide = isClientSide();
    }

    public GameRules getGameRules() {
        return gameRules;
    }

    /** The entity with that id in this level, or null. */
    public Entity getEntity(int id) {
        return getAllEntities().stream().filter(e -> e.getId() == id).findFirst().orElse(null);
    }

    /** The entity with that id, or a part of a multi-part one. */
    public Entity getEntityOrPart(int id) {
        return withParts(getAllEntities()).stream().filter(e -> e.getId() == id).findFirst().orElse(null);
    }

    /** The entities and, after each multipart one, its parts (as NeoForge's entity lookups; part 003). */
    private static List<Entity> withParts(List<? extends Entity> entities) {
        List<Entity> all = new ArrayList<>();
        for (Entity entity : entities) {
            all.add(entity);
            if (entity.isMultipartEntity()) {
                all.addAll(List.of(entity.getParts()));
            }
        }
        return all;
    }

    /** The world's spawn, where players start: the origin, as the stand-in places joining players there. */
    public BlockPos getSharedSpawnPos() {
        return BlockPos.ZERO;
    }

    public float getSharedSpawnAngle() {
        return 0.0F;
    }

    /** 1.21.9's form of the spawn: this level's dimension, the shared spawn and its angle. */
    public net.minecraft.world.level.storage.LevelData.RespawnData getRespawnData() {
        return new net.minecraft.world.level.storage.LevelData.RespawnData(dimension, getSharedSpawnPos(), getSharedSpawnAngle(), 0.0F);
    }

    /** The column's position at the heightmap's height (the first free place above its blocks). */
    public BlockPos getHeightmapPos(Heightmap.Types type, BlockPos pos) {
        return new BlockPos(pos.getX(), getHeight(type, pos.getX(), pos.getZ()), pos.getZ());
    }

    /** The block entity at the position, or null. */
    public BlockEntity getBlockEntity(BlockPos pos) {
        return blockEntities.get(pos);
    }

    /** Puts the block entity in at its position, in place of any one there. */
    public void setBlockEntity(BlockEntity blockEntity) {
        blockEntity.setLevel(this);
        BlockEntity replaced = blockEntities.put(blockEntity.getBlockPos(), blockEntity);
        if (replaced != null && replaced != blockEntity) {
            replaced.setRemoved();
        }
        blockEntity.onLoad();
    }

    public void removeBlockEntity(BlockPos pos) {
        BlockEntity removed = blockEntities.remove(pos);
        if (removed != null) {
            removed.setRemoved();
        }
    }

    /** Every explosion, as "power interaction at x y z" lines, for tests and the host to read. */
    public final List<String> explosions = new ArrayList<>();

    /**
     * An explosion: recorded; the entities within twice its power but its source (the loaders may take some out) take
     * vanilla's damage for their distance, as if nothing shielded them; unless NONE, the blocks within
     * its power's radius are broken (no drops); a calculator, when given, sets each entity's damage and
     * which blocks break.
     */
    public Explosion explode(Entity source, DamageSource damageSource, ExplosionDamageCalculator calculator, double x, double y, double z,
            float power, boolean fire, ExplosionInteraction interaction) {
        explosions.add(power + " " + interaction + " at " + Math.round(x) + " " + Math.round(y) + " " + Math.round(z));
        Explosion explosion = new Explosion(this, source, damageSource, x, y, z, power);
        double reach = power * 2.0;
        List<Entity> hit = new ArrayList<>(getEntities(source, new AABB(x - reach, y - reach, z - reach, x + reach, y + reach, z + reach),
                e -> Math.sqrt(e.distanceToSqr(x, y, z)) <= reach));
        List<BlockPos> affected = new ArrayList<>();
        if (interaction != ExplosionInteraction.NONE) {
            for (BlockPos pos : List.copyOf(blocks.keySet())) {
                double dx = pos.getX() + 0.5 - x, dy = pos.getY() + 0.5 - y, dz = pos.getZ() + 0.5 - z;
                if (dx * dx + dy * dy + dz * dz <= power * power
                        && (calculator == null || calculator.shouldBlockExplode(explosion, this, pos, getBlockState(pos), power))) {
                    affected.add(pos);
                }
            }
        }
        standin.GameEvents.fire(l -> l.explosionDetonate(this, explosion, hit, affected));
        for (Entity entity : hit) {
            if (calculator != null && !calculator.shouldDamageEntity(explosion, entity)) {
                continue;
            }
            double impact = 1.0 - Math.sqrt(entity.distanceToSqr(x, y, z)) / reach;
            entity.hurt(explosion.getDamageSource(), calculator != null ? calculator.getEntityDamageAmount(explosion, entity)
                : (float) ((impact * impact + impact) / 2.0 * 7.0 * reach + 1.0));
        }
        affected.forEach(pos -> removeBlock(pos, false));
        return explosion;
    }

    public abstract boolean isClientSide();

    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("overworld"));
    public static final ResourceKey<Level> NETHER = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("the_nether"));
    public static final ResourceKey<Level> END = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("the_end"));
    /** The dimension this level is (the stand-in's one level is the overworld unless a test sets it). */
    public ResourceKey<Level> dimension = OVERWORLD;

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    /** The overworld and the end as vanilla's: only the nether's sky gives no light. */
    public net.minecraft.world.level.dimension.DimensionType dimensionType() {
        return new net.minecraft.world.level.dimension.DimensionType(!dimension.equals(NETHER));
    }

    public net.minecraft.server.MinecraftServer getServer() {
        return null;
    }

    /** The server's recipes; a level with no server (the client's) knows none. */
    public net.minecraft.world.item.crafting.RecipeManager getRecipeManager() {
        return getServer() != null ? getServer().getRecipeManager() : new net.minecraft.world.item.crafting.RecipeManager();
    }

    private final net.minecraft.world.level.storage.PrimaryLevelData levelData = new net.minecraft.world.level.storage.PrimaryLevelData(this);

    /** The world's settings as saved (the stand-in's world is never hardcore). */
    public net.minecraft.world.level.storage.LevelData getLevelData() {
        return levelData;
    }

    public Scoreboard getScoreboard() {
        return getServer().getScoreboard();
    }

    private final net.minecraft.world.level.border.WorldBorder worldBorder = new net.minecraft.world.level.border.WorldBorder();

    public net.minecraft.world.level.border.WorldBorder getWorldBorder() {
        return worldBorder;
    }

    public boolean isOutsideBuildHeight(BlockPos pos) {
        return pos.getY() < getMinBuildHeight() || pos.getY() >= getMaxBuildHeight();
    }

    public RandomSource getRandom() {
        return random;
    }

    /** Adds an entity to the level (the server's level keeps them; a client's takes them from the server). */
    public boolean addFreshEntity(Entity entity) {
        return false;
    }

    public RegistryAccess registryAccess() {
        return RegistryAccess.INSTANCE;
    }

    /** The registry's entries by key, as saved data is read with (the level's registries). */
    public <T> net.minecraft.core.HolderLookup.RegistryLookup<T> holderLookup(ResourceKey<? extends net.minecraft.core.Registry<? extends T>> key) {
        return registryAccess().lookupOrThrow(key);
    }

    public void playSound(Player except, BlockPos pos, SoundEvent sound, SoundSource source) {
        playSound(except, pos, sound, source, 1.0F, 1.0F);
    }

    /** Adds a particle on the client; the stand-in counts them. */
    public void addParticle(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {
        particlesAdded++;
    }

    public Difficulty getDifficulty() {
        return levelData.getDifficulty();
    }

    /** The stand-in has one level, the overworld. */
    /** The height above the highest placed block of the column (every kind of heightmap alike), 0 where none is placed. */
    public int getHeight(Heightmap.Types type, int x, int z) {
        int top = 0;
        for (BlockPos pos : blocks.keySet()) {
            if (pos.getX() == x && pos.getZ() == z && pos.getY() + 1 > top) {
                top = pos.getY() + 1;
            }
        }
        return top;
    }

    public boolean isEmptyBlock(BlockPos pos) {
        return getBlockState(pos).isAir();
    }

    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) {
        return setBlock(pos, state, 3);
    }

    /** Late 1.21's name of the lowest block y. */
    public int getMinY() {
        return getMinBuildHeight();
    }

    /** Late 1.21's name of the highest block y (the last one a block may be at). */
    public int getMaxY() {
        return getMaxBuildHeight() - 1;
    }

    public int getMinBuildHeight() {
        return -64;
    }

    public int getMaxBuildHeight() {
        return 320;
    }

    public int getMinSection() {
        return getMinBuildHeight() >> 4;
    }

    /** Whether the chunk holding the position is loaded. */
    public boolean hasChunkAt(BlockPos pos) {
        return hasChunk(pos.getX() >> 4, pos.getZ() >> 4);
    }

    /** Whether the chunk is loaded: every chunk of the stand-in's world is. */
    public boolean hasChunk(int chunkX, int chunkZ) {
        return true;
    }

    /** The chunk, as a view of its sections built from the blocks placed in it. */
    public net.minecraft.world.level.chunk.LevelChunk getChunk(int chunkX, int chunkZ) {
        return (net.minecraft.world.level.chunk.LevelChunk) getChunk(chunkX, chunkZ, net.minecraft.world.level.chunk.status.ChunkStatus.FULL, true);
    }

    /** The chunks handed out, one object a chunk as the game keeps its loaded chunks; each call refreshes its sections. */
    private final Map<Long, LevelChunk> chunks = new HashMap<>();

    public ChunkAccess getChunk(int chunkX, int chunkZ, ChunkStatus status, boolean load) {
        LevelChunk chunk = chunks.computeIfAbsent(ChunkPos.asLong(chunkX, chunkZ), key ->
            new LevelChunk(this, chunkX, chunkZ, new LevelChunkSection[(getMaxBuildHeight() - getMinBuildHeight()) >> 4]));
        LevelChunkSection[] sections = chunk.getSections();
        for (int i = 0; i < sections.length; i++) {
            sections[i] = new LevelChunkSection();
        }
        blocks.forEach((pos, state) -> {
            if (pos.getX() >> 4 == chunkX && pos.getZ() >> 4 == chunkZ && pos.getY() >= getMinBuildHeight() && pos.getY() < getMaxBuildHeight()) {
                sections[(pos.getY() >> 4) - getMinSection()].setBlockState(pos.getX() & 15, pos.getY() & 15, pos.getZ() & 15, state);
            }
        });
        return chunk;
    }

    /** The chunks loaded: those handed out, and those an entity or a block entity stands in (the stand-in's world is all loaded). */
    public List<LevelChunk> loadedChunks() {
        java.util.Set<Long> held = new java.util.HashSet<>(chunks.keySet());
        getAllEntities().forEach(entity -> held.add(ChunkPos.asLong(entity.getBlockX() >> 4, entity.getBlockZ() >> 4)));
        blockEntities.keySet().forEach(pos -> held.add(ChunkPos.asLong(pos.getX() >> 4, pos.getZ() >> 4)));
        return held.stream().map(key -> getChunk(ChunkPos.getX(key), ChunkPos.getZ(key))).toList();
    }

    public DamageSources damageSources() {
        return damageSources;
    }

    /** Plays a sound there for the players near it; the stand-in plays none (the server's level records it). */
    public void playSound(Player player, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
    }

    /** Plays a sound at an entity's position. */
    public void playSound(Player player, Entity entity, SoundEvent sound, SoundSource source, float volume, float pitch) {
        playSound(player, entity.getX(), entity.getY(), entity.getZ(), sound, source, volume, pitch);
    }

    /** 1.21's form, with the sound's holder and the entity that made it. */
    public void playSound(Entity entity, double x, double y, double z, net.minecraft.core.Holder<SoundEvent> sound, SoundSource source, float volume, float pitch) {
        playSound(entity instanceof Player player ? player : null, x, y, z, sound.value(), source, volume, pitch);
    }

    /** A sound in the middle of the block. */
    public void playSound(Player player, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
        playSound(player, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, sound, source, volume, pitch);
    }

    public boolean isRaining() {
        return raining;
    }

    /** How hard it rains: full while it rains, none otherwise (the stand-in does not fade). */
    public float getRainLevel(float partialTick) {
        return raining ? 1.0F : 0.0F;
    }

    /** How hard it thunders: full while it thunders, none otherwise. */
    public float getThunderLevel(float partialTick) {
        return thundering ? 1.0F : 0.0F;
    }

    /** The biome at the position: the stand-in world is one biome. */
    public Holder<Biome> getBiome(BlockPos pos) {
        return Holder.direct(biome);
    }

    public boolean isThundering() {
        return thundering;
    }

    /** The light at the position: full daylight where the sky is seen (no light engine, no sky darkening), none under a block (no block gives light). */
    public int getMaxLocalRawBrightness(BlockPos pos) {
        return canSeeSky(pos) ? 15 : 0;
    }

    /** Whether no block stands anywhere above the position. */
    public boolean canSeeSky(BlockPos pos) {
        return blocks.keySet().stream().noneMatch(p -> p.getX() == pos.getX() && p.getZ() == pos.getZ() && p.getY() > pos.getY());
    }

    /** Sends an entity event (a byte the clients act on) to the players that see the entity; clients draw nothing here. */
    public void broadcastEntityEvent(Entity entity, byte state) {
    }

    /** The players in this world. */
    /** Whether the box holds no block (every block a full cube here; entities don't count). */
    public boolean noCollision(Entity entity, net.minecraft.world.phys.AABB box) {
        for (BlockPos pos : blocks.keySet()) {
            if (box.intersects(new net.minecraft.world.phys.AABB(pos)) && !getBlockState(pos).isAir()) {
                return false;
            }
        }
        return true;
    }

    /** The shapes of the blocks the box meets (the stand-in's blocks are full cubes; air has none). */
    public Iterable<net.minecraft.world.phys.shapes.VoxelShape> getBlockCollisions(Entity entity, net.minecraft.world.phys.AABB box) {
        List<net.minecraft.world.phys.shapes.VoxelShape> shapes = new ArrayList<>();
        blocks.forEach((pos, state) -> {
            if (state.blocksMotion() && box.intersects(new net.minecraft.world.phys.AABB(pos))) {
                shapes.add(state.getCollisionShape(this, pos));
            }
        });
        return shapes;
    }

    public boolean noCollision(Entity entity) {
        return noCollision(entity, entity.getBoundingBox());
    }

    public boolean noCollision(net.minecraft.world.phys.AABB box) {
        return noCollision(null, box);
    }

    public Player getPlayerByUUID(java.util.UUID uuid) {
        return players().stream().filter(p -> p.getUUID().equals(uuid)).findFirst().orElse(null);
    }

    public List<? extends Player> players() {
        return List.of();
    }

    /** The players and, in a server level, the other entities. */
    public List<? extends Entity> getAllEntities() {
        return players();
    }

    /** The entities of that class standing in the box, spectators left out; a list the caller may sort, as vanilla's. */
    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box) {
        return getEntitiesOfClass(type, box, e -> true);
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> filter) {
        // as the game's entity lookup: those whose box meets the box
        return withParts(getAllEntities()).stream().filter(e -> type.isInstance(e) && !e.isSpectator() && e.getBoundingBox().intersects(box)).map(type::cast)
            .filter(filter).collect(java.util.stream.Collectors.toCollection(java.util.ArrayList::new));
    }

    /** Every entity in the box but that one. */
    public List<Entity> getEntities(Entity except, AABB box) {
        return getEntities(except, box, entity -> true);
    }

    /** The entities whose box meets the box, but the one left out, that the predicate takes. */
    public List<Entity> getEntities(Entity except, AABB box, Predicate<? super Entity> predicate) {
        List<Entity> found = new ArrayList<>();
        for (Entity entity : withParts(getAllEntities())) {
            if (entity != except && entity.getBoundingBox().intersects(box) && predicate.test(entity)) {
                found.add(entity);
            }
        }
        return found;
    }

    /** The entities of that type whose box meets the box, that the predicate takes. */
    @SuppressWarnings("unchecked")
    public <T extends Entity> List<T> getEntities(net.minecraft.world.entity.EntityType<T> type, AABB box, Predicate<? super T> predicate) {
        return getEntities(entity -> entity.getType() == type ? (T) entity : null, box, predicate);
    }

    /** The entities of the test's class whose box meets the box, that the predicate takes. */
    public <T extends Entity> List<T> getEntities(net.minecraft.world.level.entity.EntityTypeTest<Entity, T> test, AABB box, Predicate<? super T> predicate) {
        List<T> found = new ArrayList<>();
        for (Entity entity : withParts(getAllEntities())) {
            T cast = test.tryCast(entity);
            if (cast != null && entity.getBoundingBox().intersects(box) && predicate.test(cast)) {
                found.add(cast);
            }
        }
        return found;
    }

    /** Whether the block there gives a signal toward that side: the stand-in's one signal source is the redstone block. */
    public boolean hasSignal(BlockPos pos, Direction direction) {
        return getBlockState(pos).is(Blocks.REDSTONE_BLOCK);
    }

    /** Tells the neighbours that the block there changed (as setBlock's flag 1 does). */
    public void blockUpdated(BlockPos pos, net.minecraft.world.level.block.Block block) {
        for (Direction direction : Direction.values()) {
            BlockPos neighbour = pos.relative(direction);
            getBlockState(neighbour).handleNeighborChanged(this, neighbour, block, pos, false);
        }
    }

    /** Whether a neighbouring block powers the position: the stand-in's one signal source is the redstone block. */
    public boolean hasNeighborSignal(BlockPos pos) {
        for (Direction direction : Direction.values()) {
            if (getBlockState(pos.relative(direction)).is(Blocks.REDSTONE_BLOCK)) {
                return true;
            }
        }
        return false;
    }

    /** Runs the ticker that each block entity's block hands out for its type, if any, as the game does after the entities' tick. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void tickBlockEntities() {
        for (BlockEntity blockEntity : List.copyOf(blockEntities.values())) {
            BlockState state = getBlockState(blockEntity.getBlockPos());
            if (state.getBlock() instanceof EntityBlock block) {
                BlockEntityTicker<BlockEntity> ticker = block.getTicker(this, state, (BlockEntityType) blockEntity.getType());
                if (ticker != null) {
                    ticker.tick(this, blockEntity.getBlockPos(), state, blockEntity);
                }
            }
        }
    }

    public long getGameTime() {
        return gameTime;
    }

    public long getDayTime() {
        return dayTime;
    }

    /** Every position is loaded in the stand-in's world. */
    public boolean isLoaded(BlockPos pos) {
        return true;
    }

    /** Rain falls on the position: it rains and no block stands above it. */
    public boolean isRainingAt(BlockPos pos) {
        return raining && canSeeSky(pos);
    }

    /** A level event (1505: bone meal particles) that the clients play; recorded. */
    public void levelEvent(int type, BlockPos pos, int data) {
        levelEvents.add(type + " at " + pos + " data " + data);
    }

    /** A level event that every player but that one plays (2001: a block's break particles and sound, the data the state's id); recorded. */
    public void levelEvent(Player except, int type, BlockPos pos, int data) {
        levelEvent(type, pos, data);
    }

    /** Every game event (what vibrations carry), as "event at pos by entity", for tests and the host to read. */
    public final List<String> gameEvents = new ArrayList<>();

    public void gameEvent(net.minecraft.world.level.gameevent.GameEvent event, BlockPos pos, net.minecraft.world.level.gameevent.GameEvent.Context context) {
        gameEvents.add(event + " at " + pos + " by " + context.sourceEntity());
    }

    public void gameEvent(net.minecraft.world.entity.Entity entity, net.minecraft.world.level.gameevent.GameEvent event, BlockPos pos) {
        gameEvent(event, pos, net.minecraft.world.level.gameevent.GameEvent.Context.of(entity, null));
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        return blocks.getOrDefault(pos, Blocks.AIR.defaultBlockState());
    }

    /**
     * The first block that the ray meets, looked up a hundredth of a block at a time, with the face it
     * came in through (UP when it starts inside the block); a miss at its end.
     */
    public BlockHitResult clip(ClipContext context) {
        Vec3 path = context.getTo().subtract(context.getFrom());
        int steps = (int) Math.ceil(path.length() * 100.0D);
        BlockPos before = null;
        for (int i = 0; i <= steps; i++) {
            Vec3 at = context.getFrom().add(path.scale(steps == 0 ? 0.0D : (double) i / steps));
            BlockPos pos = BlockPos.containing(at);
            if (!getBlockState(pos).isAir()) {
                Direction face = Direction.UP;
                for (Direction direction : Direction.values()) {
                    face = pos.relative(direction).equals(before) ? direction : face;
                }
                return new BlockHitResult(at, face, pos, false);
            }
            before = pos;
        }
        return BlockHitResult.miss(context.getTo(), Direction.UP, BlockPos.containing(context.getTo()));
    }

    /** An explosion without its own damage source or calculator. */
    public Explosion explode(Entity source, double x, double y, double z, float radius, ExplosionInteraction interaction) {
        return explode(source, null, null, x, y, z, radius, false, interaction);
    }

    /** An explosion that may set fires (fires are the engine's). */
    public Explosion explode(Entity source, double x, double y, double z, float radius, boolean fire, ExplosionInteraction interaction) {
        return explode(source, null, null, x, y, z, radius, fire, interaction);
    }

    /** What an explosion may break: NONE leaves the blocks, the others break them. */
    public enum ExplosionInteraction {
        NONE, BLOCK, MOB, TNT, TRIGGER
    }

    /** The positions where blocks are placed. */
    protected List<BlockPos> placedBlocks() {
        return List.copyOf(blocks.keySet());
    }

    /**
     * Places the state, then (as vanilla's chunk does) the old block hears it is removed and, on the
     * server, the new one that it is placed; a new block entity where the block is a new EntityBlock;
     * false when it was there already.
     */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        // a loop's moving position is kept as a copy, as the chunk keeps the state and not the position
        pos = pos.immutable();
        BlockState old = getBlockState(pos);
        BlockState previous = state.isAir() ? blocks.remove(pos) : blocks.put(pos, state);
        if (!old.isAir()) {
            old.onRemove(this, pos, state, false);
        }
        if (!isClientSide && previous != state && !state.isAir()) {
            state.onPlace(this, pos, old, false);
        }
        if (state.getBlock() instanceof EntityBlock block && (previous == null || previous.getBlock() != state.getBlock())) {
            BlockEntity blockEntity = block.newBlockEntity(pos, state);
            if (blockEntity != null) {
                setBlockEntity(blockEntity);
            }
        }
        if ((flags & 1) != 0 && previous != state) {
            // the six neighbours hear of the change, as vanilla's block updates
            for (Direction direction : Direction.values()) {
                BlockPos neighbour = pos.relative(direction);
                getBlockState(neighbour).handleNeighborChanged(this, neighbour, state.getBlock(), pos, false);
            }
        }
        if ((flags & 16) == 0 && previous != state) {
            // the six neighbours take the shape the change asks of them (updateShape), as vanilla's
            for (Direction direction : Direction.values()) {
                BlockPos neighbour = pos.relative(direction);
                BlockState there = getBlockState(neighbour);
                BlockState updated = there.updateShape(direction.getOpposite(), state, this, neighbour, pos);
                if (updated != there) {
                    setBlock(neighbour, updated, 3);
                }
            }
        }
        return previous != state && !(previous == null && state.isAir());
    }

    /** Inside the build height and the world's 30 million blocks each way. */
    public boolean isInWorldBounds(BlockPos pos) {
        return !isOutsideBuildHeight(pos) && Math.abs(pos.getX()) < 30_000_000 && Math.abs(pos.getZ()) < 30_000_000;
    }

    /** The light there: the stand-in lights nothing, so every place has full light. */
    public int getBrightness(LightLayer layer, BlockPos pos) {
        return 15;
    }

    /** The block entity there changed: its chunk is to be saved (the stand-in saves no chunks). */
    public void blockEntityChanged(BlockPos pos) {
    }

    /** The block there changed for the clients: the client playing in this level (the server's overworld) is sent its block
     * entity's update packet, if it makes one. */
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
        net.minecraft.client.Minecraft client = net.minecraft.client.Minecraft.getInstance();
        BlockEntity blockEntity = isClientSide ? null : getBlockEntity(pos);
        if (blockEntity != null && client.player != null && client.level != null && client.getSingleplayerServer() != null
                && client.getSingleplayerServer().overworld() == this
                && blockEntity.getUpdatePacket() instanceof net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket packet) {
            client.getConnection().handleBlockEntityData(packet);
        }
    }

    public boolean removeBlock(BlockPos pos, boolean isMoving) {
        return setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
    }

    public boolean destroyBlock(BlockPos pos, boolean drop) {
        return destroyBlock(pos, drop, null, 512);
    }

    /** The block is broken as by a player or an explosion: gone, and dropped as its item when asked (false for air). */
    public boolean destroyBlock(BlockPos pos, boolean drop, Entity breaker, int maxUpdateDepth) {
        BlockState state = getBlockState(pos);
        if (state.isAir()) {
            return false;
        }
        if (drop && state.getBlock().asItem() != net.minecraft.world.item.Items.AIR) {
            addFreshEntity(new net.minecraft.world.entity.item.ItemEntity(this, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, new net.minecraft.world.item.ItemStack(state.getBlock().asItem())));
        }
        return removeBlock(pos, false);
    }

    /** The chunk that holds the position. */
    public LevelChunk getChunkAt(BlockPos pos) {
        return (LevelChunk) getChunk(pos.getX() >> 4, pos.getZ() >> 4, net.minecraft.world.level.chunk.status.ChunkStatus.FULL, true);
    }

    private final java.util.Map<Object, Object> attachments = new java.util.HashMap<>();

    /** Fabric API's data attachment (injected into the level): the value, set to the initial one when there is none. */
    @SuppressWarnings("unchecked")
    public <A> A getAttachedOrSet(net.fabricmc.fabric.api.attachment.v1.AttachmentType<A> type, A initial) {
        return (A) attachments.computeIfAbsent(type, t -> initial);
    }

    /** Fabric API's data attachment: sets the value, giving the one before. */
    @SuppressWarnings("unchecked")
    public <A> A setAttached(net.fabricmc.fabric.api.attachment.v1.AttachmentType<A> type, A value) {
        return (A) attachments.put(type, value);
    }

    public boolean destroyBlock(BlockPos pos, boolean dropBlock, Entity breaker) {
        if (getBlockState(pos).isAir()) {
            return false;
        }
        return setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
    }

    /** Daytime: the first half of the day's 24000 ticks. */
    public boolean isDay() {
        return getDayTime() % 24000L < 12000L;
    }

    public boolean isNight() {
        return !isDay();
    }

    /** A block's tick later on (only the server's levels tick blocks). */
    public void scheduleTick(BlockPos pos, net.minecraft.world.level.block.Block block, int delay) {
    }

    /** The positions holding a block entity in that chunk. */
    public java.util.Set<BlockPos> blockEntityPositions(int chunkX, int chunkZ) {
        java.util.Set<BlockPos> positions = new java.util.LinkedHashSet<>();
        blockEntities.keySet().forEach(pos -> {
            if (pos.getX() >> 4 == chunkX && pos.getZ() >> 4 == chunkZ) positions.add(pos);
        });
        return positions;
    }

    /** Whether every chunk from one corner to the other is loaded. */
    public boolean hasChunksAt(BlockPos from, BlockPos to) {
        for (int x = from.getX() >> 4; x <= to.getX() >> 4; x++)
            for (int z = from.getZ() >> 4; z <= to.getZ() >> 4; z++)
                if (!hasChunk(x, z)) return false;
        return true;
    }

    /** Whether any block in the box holds a fluid. */
    public boolean containsAnyLiquid(net.minecraft.world.phys.AABB box) {
        for (BlockPos pos : BlockPos.betweenClosed(BlockPos.containing(box.minX, box.minY, box.minZ),
                BlockPos.containing(Math.ceil(box.maxX) - 1, Math.ceil(box.maxY) - 1, Math.ceil(box.maxZ) - 1))) {
            if (!getBlockState(pos).getFluidState().isEmpty()) return true;
        }
        return false;
    }

    /** Plays a sound for this client only (the client's; the stand-in plays none). */
    public void playLocalSound(double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch, boolean distanceDelay) {
    }

    /** The nearest player within the distance of the point (any player when the distance is negative). */
    public Player getNearestPlayer(double x, double y, double z, double distance, boolean creativeOnly) {
        Player nearest = null;
        double best = Double.MAX_VALUE;
        for (Player player : players()) {
            double d = player.distanceToSqr(x, y, z);
            if ((distance < 0 || d < distance * distance) && d < best) {
                best = d;
                nearest = player;
            }
        }
        return nearest;
    }

    /** How much the sky's light is dimmed by the time of day, 0 (day) to 11 (night), and darker in rain and thunder, as vanilla works it out. */
    public int getSkyDarken() {
        double d = (getDayTime() % 24000L) / 24000.0D - 0.25D;
        d -= Math.floor(d);
        double e = 0.5D - Math.cos(d * Math.PI) / 2.0D;
        double timeOfDay = (d * 2.0D + e) / 3.0D;
        double sun = 0.5D + 2.0D * Math.max(-0.25D, Math.min(0.25D, Math.cos(timeOfDay * (Math.PI * 2.0D))));
        double rain = 1.0D - getRainLevel(1.0F) * 5.0F / 16.0D;
        double thunder = 1.0D - getThunderLevel(1.0F) * 5.0F / 16.0D;
        return (int) ((1.0D - sun * rain * thunder) * 11.0D);
    }

    /** The nearest player within the distance of the point that the predicate accepts (any distance when negative). */
    public Player getNearestPlayer(double x, double y, double z, double distance, java.util.function.Predicate<net.minecraft.world.entity.Entity> predicate) {
        Player nearest = null;
        double best = Double.MAX_VALUE;
        for (Player player : players()) {
            double d = player.distanceToSqr(x, y, z);
            if (predicate != null && !predicate.test(player)) continue;
            if ((distance < 0 || d < distance * distance) && d < best) {
                best = d;
                nearest = player;
            }
        }
        return nearest;
    }

    /** Ticks left of a lightning flash in the sky (set by the mods; the flash is drawing). */
    private int skyFlashTime;

    public int getSkyFlashTime() {
        return skyFlashTime;
    }

    public void setSkyFlashTime(int ticks) {
        skyFlashTime = ticks;
    }

    /** Tells the clients an entity was hurt by the source (the stand-in's client sees the server's entities: nothing to send). */
    public void broadcastDamageEvent(net.minecraft.world.entity.Entity entity, net.minecraft.world.damagesource.DamageSource source) {
    }

    /** The nearest player within the distance of the entity. */
    public Player getNearestPlayer(net.minecraft.world.entity.Entity entity, double distance) {
        return getNearestPlayer(entity.getX(), entity.getY(), entity.getZ(), distance, false);
    }

    /** The sea level: 63 in the overworld as in vanilla's generator settings. */
    public int getSeaLevel() {
        return 63;
    }

    /** The block states in the box, one per block position. */
    public java.util.stream.Stream<BlockState> getBlockStates(net.minecraft.world.phys.AABB box) {
        List<BlockState> states = new ArrayList<>();
        for (BlockPos pos : BlockPos.betweenClosed(BlockPos.containing(box.minX, box.minY, box.minZ),
                BlockPos.containing(Math.ceil(box.maxX) - 1, Math.ceil(box.maxY) - 1, Math.ceil(box.maxZ) - 1))) {
            states.add(getBlockState(pos));
        }
        return states.stream();
    }

    /** Tells the neighbours of the position that a block changed (no block here reacts to it). */
    public void updateNeighborsAt(BlockPos pos, net.minecraft.world.level.block.Block block) {
    }

    /** Whether the player may change blocks here: inside the border and, in the overworld, outside spawn protection for non-operators. */
    public boolean mayInteract(net.minecraft.world.entity.player.Player player, BlockPos pos) {
        return getWorldBorder().isWithinBounds(pos);
    }

    /** The chunk holding the position. */
    public net.minecraft.world.level.chunk.LevelChunk getChunk(BlockPos pos) {
        return getChunk(pos.getX() >> 4, pos.getZ() >> 4);
    }

    /** The level's entities (vanilla's entity getter). */
    @SuppressWarnings("unchecked")
    public net.minecraft.world.level.entity.LevelEntityGetter<Entity> getEntities() {
        return () -> (Iterable<Entity>) java.util.List.copyOf(getAllEntities());
    }

    /** A particle, drawn however far away when forced (the client draws particles). */
    public void addParticle(net.minecraft.core.particles.ParticleOptions particle, boolean force, double x, double y, double z,
            double dx, double dy, double dz) {
        addParticle(particle, x, y, z, dx, dy, dz);
    }

    /** Whether the state could go at pos without meeting an entity there (its block's cube against the entities' boxes). */
    public boolean isUnobstructed(net.minecraft.world.level.block.state.BlockState state, BlockPos pos, net.minecraft.world.phys.shapes.CollisionContext context) {
        return !state.blocksMotion() || getEntities((Entity) null, new net.minecraft.world.phys.AABB(pos), e -> !e.isSpectator()).isEmpty();
    }

    /** The features enabled in the world (the stand-in's world has vanilla's). */
    public net.minecraft.world.flag.FeatureFlagSet enabledFeatures() {
        return net.minecraft.world.flag.FeatureFlagSet.VANILLA;
    }

    // part 090 (nether army)
    /** The local difficulty at the position (the stand-in's: the level's). */
    public net.minecraft.world.DifficultyInstance getCurrentDifficultyAt(BlockPos pos) {
        return new net.minecraft.world.DifficultyInstance(getDifficulty());
    }

    /** A block's breaking progress shown to the players (drawing is the engine's). */
    public void destroyBlockProgress(int breakerId, BlockPos pos, int progress) {
    }

    /** A level event heard by every player (a wither's spawn, a dragon's death): the engine's sound. */
    public void globalLevelEvent(int type, BlockPos pos, int data) {
        levelEvent(type, pos, data);
    }

    /** The living entities of the class in the box that the conditions let the entity target. */
    public <T extends net.minecraft.world.entity.LivingEntity> List<T> getNearbyEntities(Class<T> type,
            net.minecraft.world.entity.ai.targeting.TargetingConditions conditions, net.minecraft.world.entity.LivingEntity looker, AABB box) {
        List<T> found = new java.util.ArrayList<>();
        for (T entity : getEntitiesOfClass(type, box)) {
            if (conditions.test(looker, entity)) {
                found.add(entity);
            }
        }
        return found;
    }

    /** The players in the box that the conditions let the entity target. */
    public List<Player> getNearbyPlayers(net.minecraft.world.entity.ai.targeting.TargetingConditions conditions,
            net.minecraft.world.entity.LivingEntity looker, AABB box) {
        List<Player> found = new java.util.ArrayList<>();
        for (Player player : players()) {
            if (box.contains(player.getX(), player.getY(), player.getZ()) && conditions.test(looker, player)) {
                found.add(player);
            }
        }
        return found;
    }

    /** The nearest of the entities to the point that the conditions let the looker target. */
    public <T extends net.minecraft.world.entity.LivingEntity> T getNearestEntity(List<? extends T> entities,
            net.minecraft.world.entity.ai.targeting.TargetingConditions conditions, net.minecraft.world.entity.LivingEntity looker,
            double x, double y, double z) {
        double best = -1.0;
        T nearest = null;
        for (T entity : entities) {
            if (conditions.test(looker, entity)) {
                double distance = entity.distanceToSqr(x, y, z);
                if (best == -1.0 || distance < best) {
                    best = distance;
                    nearest = entity;
                }
            }
        }
        return nearest;
    }

    /** Whether a living (not spectating) player is within the range of the point. */
    public boolean hasNearbyAlivePlayer(double x, double y, double z, double range) {
        for (Player player : players()) {
            if (!player.isSpectator() && player.isAlive() && player.distanceToSqr(x, y, z) < range * range) {
                return true;
            }
        }
        return false;
    }

    /** Whether no other solid entity stands in the entity's box. */
    public boolean isUnobstructed(Entity entity) {
        return getEntities(entity, entity.getBoundingBox(), other -> other.isAlive() && other.blocksBuilding).isEmpty();
    }
    /** 1.21's form, with the blast's particles and sound (drawn and played by the engine). */
    public Explosion explode(Entity source, DamageSource damageSource, ExplosionDamageCalculator calculator, double x, double y, double z,
            float power, boolean fire, ExplosionInteraction interaction, net.minecraft.core.particles.ParticleOptions smallParticles,
            net.minecraft.core.particles.ParticleOptions largeParticles, net.minecraft.core.Holder<net.minecraft.sounds.SoundEvent> sound) {
        return explode(source, damageSource, calculator, x, y, z, power, fire, interaction);
    }
    /** Whether the chunks of the block area are loaded (the stand-in's level is all loaded). */
    public boolean hasChunksAt(int minX, int minZ, int maxX, int maxZ) {
        return true;
    }

    /** The section Y (a block Y over 16) of a section index counted from the lowest section (part 059). */
    public int getSectionYFromSectionIndex(int index) {
        return getMinSection() + index;
    }

    /** At the middle of the block (part 059). */
    public void playLocalSound(BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch, boolean distanceDelay) {
        playLocalSound(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, sound, source, volume, pitch, distanceDelay);
    }

}
