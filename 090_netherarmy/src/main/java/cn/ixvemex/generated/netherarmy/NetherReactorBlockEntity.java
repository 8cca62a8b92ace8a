/*
 * Turns the chunk around a reactor block into Nether terrain and spawns hostile mobs there, with
 * different behaviour in the Nether and everywhere else. serverTick sends each server tick to
 * tickServer, which hands Nether levels to tickNether. Elsewhere nothing happens until
 * activateChunk has stored a target biome and structure type in ReactorChunkState and repainted
 * the chunk's biomes. Then one reactor per chunk converts a random block every 200 game ticks and
 * spawns one weighted mob batch every 200 of its own ticks. In the Nether, a stage counter climbs
 * from 0 to 4, each stage spawning mob waves and stage 4 a Wither, after which the next tick
 * clears a sphere of blocks and removes the entity.
 */
package cn.ixvemex.generated.netherarmy;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.util.random.WeightedRandom;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.biome.MobSpawnSettings;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.level.chunk.PalettedContainer;
import net.minecraft.world.level.chunk.PalettedContainerRO;
import net.minecraft.world.level.material.FluidState;

public final class NetherReactorBlockEntity extends BlockEntity {
  private static final int REPLACEMENT_INTERVAL = 200; // 10 sec at 20 TPS
  /**
   * Counted by spawnCooldown, which only the coordinating reactor advances and which is not saved,
   * so a reload restarts the wait.
   */
  private static final int SPAWN_INTERVAL = 200;
  /**
   * Four advances of 100 ticks take a reactor from stage 0 to stage 4 in 400 ticks.
   */
  private static final int NETHER_STAGE_INTERVAL = 100;
  /**
   * During stages 1 to 3 a full wave spawns every 10 ticks, on top of the wave spawned at each
   * stage change.
   */
  private static final int NETHER_MOB_WAVE_INTERVAL = 10;
  /**
   * Bounds the random search so a chunk made mostly of air, fluid or bedrock cannot stall a tick;
   * if every attempt fails, nothing changes that cycle.
   */
  private static final int MAX_REPLACEMENT_ATTEMPTS = 512;
  private static final int MAX_NETHER_SPAWN_ATTEMPTS = 24;
  /**
   * The ground search goes at most 16 blocks above the clamped reactor height and at most 160
   * blocks below it.
   */
  private static final int SPAWN_VERTICAL_SEARCH_UP = 16;
  private static final int SPAWN_VERTICAL_SEARCH_DOWN = 160;

  private static final String TARGET_BIOME = "TargetBiome";
  private static final String NETHER_STAGE = "NetherStage";
  private static final String NETHER_STAGE_TICKS = "NetherStageTicks";
  private static final String NETHER_MOB_WAVE_TICKS = "NetherMobWaveTicks";

  /**
   * Structure codes stored per chunk by activateChunk and read back through state.structureType.
   */
  private static final int NO_STRUCTURE = 0;
  private static final int NETHER_FORTRESS = 1;
  private static final int BASTION_REMNANT = 2;

  /**
   * Seeds netherStage from the block's STAGE property so a new entity matches its block;
   * loadAdditional overwrites it when saved data has a stage.
   */
  public NetherReactorBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
    super(type, pos, state);
    this.netherStage = state.hasProperty(NetherReactorBlock.STAGE)
        ? state.getValue(NetherReactorBlock.STAGE)
        : 0;
  }

  public NetherReactorBlockEntity(BlockPos pos, BlockState state) {
    this(GeneratedMod.NETHER_REACTOR_BLOCK_ENTITY.get(), pos, state);
  }

  /**
   * Chunks with no structure pick one of these uniformly; structured chunks always use
   * NETHER_WASTES.
   */
  private static final List<ResourceKey<Biome>> NETHER_BIOMES = List.of(
      Biomes.NETHER_WASTES,
      Biomes.CRIMSON_FOREST,
      Biomes.WARPED_FOREST,
      Biomes.SOUL_SAND_VALLEY,
      Biomes.BASALT_DELTAS);

  private int spawnCooldown;
  private int netherStageTicks;
  private int netherMobWaveTicks;
  private int netherStage;
  /**
   * Set when the stage reaches 4 and consumed on the following Nether tick by detonate.
   */
  private boolean netherDetonationPending;

  public static void serverTick(Level level, BlockPos pos, BlockState state, BlockEntity blockEntity) {
    // Client levels and block entities of other types are ignored.
    if (!(level instanceof ServerLevel serverLevel) || !(blockEntity instanceof NetherReactorBlockEntity reactor)) {
      return;
    }
    reactor.tickServer(serverLevel);
  }

  private void tickServer(ServerLevel level) {
    if (level.dimension().equals(Level.NETHER)) {
      tickNether(level);
      return;
    }

    ReactorChunkState state = ReactorChunkState.get(level, worldPosition);
    ResourceKey<Biome> targetBiome = state.targetBiome(worldPosition);
    // A null target biome means the chunk was never activated, so the reactor stays idle.
    if (targetBiome == null) {
      return;
    }

    // When several reactors share a chunk, only one acts, so conversion and spawn rates do not
    // multiply with the reactor count.
    if (!isCoordinator(level)) {
      return;
    }

    // This is keyed to global game time, so a reactor converts on multiples of 200 no matter when
    // it was placed.
    if (level.getGameTime() % REPLACEMENT_INTERVAL == 0L) {
      replaceNextBlock(level, state);
    }

    spawnCooldown++;
    if (spawnCooldown >= SPAWN_INTERVAL) {
      spawnCooldown = 0;
      spawnOverworldMobs(level, state);
    }
  }

  private void tickNether(ServerLevel level) {
    // Checked first so the tick after stage 4 detonates before any resync or spawning.
    if (netherDetonationPending) {
      detonate(level);
      return;
    }

    if (level.getBlockState(worldPosition).hasProperty(NetherReactorBlock.STAGE)) {
      int actualStage = level.getBlockState(worldPosition).getValue(NetherReactorBlock.STAGE);
      // updateStage writes netherStage into the block, so a STAGE value changed from outside is
      // reverted to the entity's stage, not adopted.
      if (actualStage != netherStage) {
        updateStage(level);
      }
    }

    if (netherStage >= 1 && netherStage <= 3) {
      netherMobWaveTicks++;
      if (netherMobWaveTicks >= NETHER_MOB_WAVE_INTERVAL) {
        netherMobWaveTicks = 0;
        spawnNetherStageMobs(level, netherStage);
      }
    }

    if (netherStage >= 4) {
      return;
    }

    netherStageTicks++;
    if (netherStageTicks < NETHER_STAGE_INTERVAL) {
      return;
    }

    netherStageTicks = 0;
    netherMobWaveTicks = 0;
    // Example from stage 0: when the 100th tick is counted, the stage becomes 1, the block shows
    // STAGE 1 and one wave spawns at once. The wave counter was reset, so the next wave comes 10
    // ticks later.
    netherStage++;

    updateStage(level);
    spawnNetherStageMobs(level, netherStage);

    if (netherStage >= 4) {
      // At stage 4, the call above spawned the Wither; the next tick then runs detonate.
      netherDetonationPending = true;
    }

    setChanged();
  }

  public static void activateChunk(ServerLevel level, BlockPos pos) {
    if (level.dimension().equals(Level.NETHER)) {
      return;
    }
    ReactorChunkState state = ReactorChunkState.get(level, pos);
    // nextInt(6) gives 0 to 5, so a fortress and a bastion each have a 1 in 6 chance, and no
    // structure has 4 in 6.
    int roll = level.random.nextInt(6);
    int structureType;
    if (roll == 0) {
      structureType = NETHER_FORTRESS;
    } else if (roll == 1) {
      structureType = BASTION_REMNANT;
    } else {
      structureType = NO_STRUCTURE;
    }
    ResourceKey<Biome> targetBiome = structureType == NO_STRUCTURE
        ? NETHER_BIOMES.get(level.random.nextInt(NETHER_BIOMES.size()))
        : Biomes.NETHER_WASTES;
    state.activate(pos, targetBiome, structureType);
    applyBiome(level, pos, targetBiome);
  }

  private void updateStage(ServerLevel level) {
    if (!level.getBlockState(worldPosition).hasProperty(NetherReactorBlock.STAGE)) {
      return;
    }
    BlockState blockState = level.getBlockState(worldPosition)
        .setValue(NetherReactorBlock.STAGE, Math.min(netherStage, 4));
    // Flag 3 updates neighbours and sends the new state to clients.
    level.setBlock(worldPosition, blockState, 3);
  }

  /**
   * Scans every block entity in the chunk, keeps only positions whose block is the reactor block,
   * and reports true only for the smallest position under BlockPos ordering. A lone reactor is
   * always its own coordinator.
   */
  private boolean isCoordinator(ServerLevel level) {
    LevelChunk chunk = level.getChunk(worldPosition.getX() >> 4, worldPosition.getZ() >> 4);
    BlockPos first = null;
    for (BlockPos pos : chunk.getBlockEntities().keySet()) {
      if (!level.getBlockState(pos).is(GeneratedMod.NETHER_REACTOR_BLOCK.get())) {
        continue;
      }
      if (first == null || pos.compareTo(first) < 0) {
        first = pos;
      }
    }
    return worldPosition.equals(first);
  }

  private static void applyBiome(ServerLevel level, BlockPos pos, ResourceKey<Biome> targetBiome) {
    Registry<Biome> biomeRegistry = level.registryAccess().registryOrThrow(Registries.BIOME);
    Holder.Reference<Biome> biome = biomeRegistry.getHolderOrThrow(targetBiome);
    LevelChunk chunk = level.getChunk(pos.getX() >> 4, pos.getZ() >> 4);
    // Each section stores biomes in a 4 by 4 by 4 grid of cells, so the triple loop overwrites
    // every cell of every writable section with the target biome.
    for (LevelChunkSection section : chunk.getSections()) {
      PalettedContainerRO<Holder<Biome>> baseContainer = section.getBiomes();
      if (baseContainer instanceof PalettedContainer<?> palettedContainer) {
        @SuppressWarnings("unchecked")
        PalettedContainer<Holder<Biome>> cast = (PalettedContainer<Holder<Biome>>) palettedContainer;
        for (int x = 0; x < 4; x++) {
          for (int y = 0; y < 4; y++) {
            for (int z = 0; z < 4; z++) {
              cast.set(x, y, z, biome);
            }
          }
        }
      }
    }
    // Marks the chunk unsaved so the new biomes are written to disk, then resends them so clients
    // see the change without reloading the chunk.
    chunk.setUnsaved(true);
    level.getChunkSource().chunkMap.resendBiomesForChunks(List.of(chunk));
  }

  private void replaceNextBlock(ServerLevel level, ReactorChunkState state) {
    int chunkX = worldPosition.getX() >> 4;
    int chunkZ = worldPosition.getZ() >> 4;
    int minY = level.dimensionType().minY();
    int height = level.dimensionType().height();
    RandomSource random = level.random;
    ResourceKey<Biome> targetBiome = state.targetBiome(worldPosition);
    int structureType = state.structureType(worldPosition);

    for (int attempt = 0; attempt < MAX_REPLACEMENT_ATTEMPTS; attempt++) {
      int localX = random.nextInt(16);
      // Covers minY up to minY + height - 1, the whole build height of the column.
      int localY = minY + random.nextInt(height);
      int localZ = random.nextInt(16);
      BlockPos pos = new BlockPos((chunkX << 4) + localX, localY, (chunkZ << 4) + localZ);
      BlockState current = level.getBlockState(pos);
      FluidState fluid = level.getFluidState(pos);
      // Bedrock, any block holding fluid, air and reactor blocks are never replaced. On a rejected
      // position the loop spends another attempt without counting a change.
      if (current.is(Blocks.BEDROCK)
          || !fluid.isEmpty()
          || current.isAir()
          || current.is(GeneratedMod.NETHER_REACTOR_BLOCK.get())) {
        continue;
      }

      BlockState replacement = replacementFor(targetBiome, structureType, random);
      if (replacement == null || replacement.equals(current)) {
        continue;
      }

      // At most one block changes per call, so a chunk converts one block every 200 ticks.
      level.setBlock(pos, replacement, 3);
      return;
    }
  }

  private static BlockState replacementFor(ResourceKey<Biome> targetBiome, int structureType, RandomSource random) {
    // Fortress roll from 0 to 4: 0 and 1 give bricks (2/5), 2 gives fence (1/5), and 3 and 4 give
    // netherrack (2/5).
    if (structureType == NETHER_FORTRESS) {
      int roll = random.nextInt(5);
      if (roll < 2) {
        return Blocks.NETHER_BRICKS.defaultBlockState();
      }
      if (roll == 2) {
        return Blocks.NETHER_BRICK_FENCE.defaultBlockState();
      }
      return Blocks.NETHERRACK.defaultBlockState();
    }

    if (structureType == BASTION_REMNANT) {
      // Bastion roll from 0 to 6: blackstone 3/7, polished blackstone bricks 2/7, gilded
      // blackstone 1/7 and netherrack 1/7.
      int roll = random.nextInt(7);
      if (roll < 3) {
        return Blocks.BLACKSTONE.defaultBlockState();
      }
      if (roll < 5) {
        return Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState();
      }
      if (roll == 5) {
        return Blocks.GILDED_BLACKSTONE.defaultBlockState();
      }
      return Blocks.NETHERRACK.defaultBlockState();
    }

    if (Biomes.CRIMSON_FOREST.equals(targetBiome)) {
      return random.nextBoolean()
          ? Blocks.CRIMSON_NYLIUM.defaultBlockState()
          : Blocks.NETHERRACK.defaultBlockState();
    }
    if (Biomes.WARPED_FOREST.equals(targetBiome)) {
      return random.nextBoolean()
          ? Blocks.WARPED_NYLIUM.defaultBlockState()
          : Blocks.NETHERRACK.defaultBlockState();
    }
    if (Biomes.SOUL_SAND_VALLEY.equals(targetBiome)) {
      return random.nextBoolean() ? Blocks.SOUL_SAND.defaultBlockState() : Blocks.SOUL_SOIL.defaultBlockState();
    }
    if (Biomes.BASALT_DELTAS.equals(targetBiome)) {
      return random.nextBoolean() ? Blocks.BASALT.defaultBlockState() : Blocks.BLACKSTONE.defaultBlockState();
    }
    // NETHER_WASTES, a null biome or any other key falls through to netherrack.
    return Blocks.NETHERRACK.defaultBlockState();
  }

  /**
   * Unlike the overworld path, every listed type spawns and the weights go unused. Each count is
   * drawn from min to max inclusive, so a stage 1 wave gives 6 to 10 hoglins, 6 to 10 piglins and
   * 5 to 8 brutes, from 17 to 28 mobs.
   */
  private void spawnNetherStageMobs(ServerLevel level, int stage) {
    List<MobSpawnSettings.SpawnerData> candidates = new ArrayList<>();

    if (stage == 1) {
      addSpawner(candidates, EntityType.HOGLIN, 8, 6, 10);
      addSpawner(candidates, EntityType.PIGLIN, 8, 6, 10);
      addSpawner(candidates, EntityType.PIGLIN_BRUTE, 8, 5, 8);
    } else if (stage == 2) {
      addSpawner(candidates, EntityType.ZOMBIFIED_PIGLIN, 8, 6, 10);
      addSpawner(candidates, EntityType.MAGMA_CUBE, 8, 6, 10);
      addSpawner(candidates, EntityType.BLAZE, 8, 6, 10);
    } else if (stage == 3) {
      addSpawner(candidates, EntityType.GHAST, 8, 4, 7);
      addSpawner(candidates, EntityType.WITHER_SKELETON, 8, 6, 10);
      addSpawner(candidates, GeneratedMod.DULLAHAN_BODY.get(), 8, 4, 7);
      addSpawner(candidates, GeneratedMod.BERSERKER.get(), 8, 6, 10);
      addSpawner(candidates, GeneratedMod.NETHER_HUNTER.get(), 8, 6, 10);
    } else if (stage == 4) {
      // Stage 4 spawns only the Wither, with no mob wave.
      spawnWither(level);
      return;
    }

    for (MobSpawnSettings.SpawnerData data : candidates) {
      int count = data.minCount + level.random.nextInt(data.maxCount - data.minCount + 1);
      for (int i = 0; i < count; i++) {
        spawnMob(level, data.type, level.random);
      }
    }
  }

  private void spawnOverworldMobs(ServerLevel level, ReactorChunkState state) {
    int structureType = state.structureType(worldPosition);
    List<MobSpawnSettings.SpawnerData> candidates = new ArrayList<>();

    // Fortress weights add up to 58, so a blaze is picked with a chance of 15 in 58.
    if (structureType == NETHER_FORTRESS) {
      addSpawner(candidates, EntityType.BLAZE, 15, 1, 2);
      addSpawner(candidates, EntityType.WITHER_SKELETON, 8, 1, 2);
      addSpawner(candidates, EntityType.SKELETON, 10, 1, 2);
      addSpawner(candidates, EntityType.MAGMA_CUBE, 2, 1, 2);
      addSpawner(candidates, EntityType.ZOMBIFIED_PIGLIN, 5, 1, 2);
      addSpawner(candidates, GeneratedMod.BERSERKER.get(), 8, 1, 2);
      addSpawner(candidates, GeneratedMod.NETHER_HUNTER.get(), 8, 1, 2);
      addSpawner(candidates, GeneratedMod.DULLAHAN_BODY.get(), 2, 1, 1);
    } else if (structureType == BASTION_REMNANT) {
      addSpawner(candidates, EntityType.PIGLIN, 10, 1, 2);
      addSpawner(candidates, EntityType.PIGLIN_BRUTE, 8, 1, 2);
      addSpawner(candidates, EntityType.HOGLIN, 5, 1, 2);
      addSpawner(candidates, EntityType.ZOMBIFIED_PIGLIN, 1, 1, 1);
    } else {
      ResourceKey<Biome> targetBiome = state.targetBiome(worldPosition);
      if (targetBiome == null) {
        return;
      }
      Registry<Biome> biomeRegistry = level.registryAccess().registryOrThrow(Registries.BIOME);
      Biome biome = biomeRegistry.getHolderOrThrow(targetBiome).value();
      MobSpawnSettings mobSettings = biome.getMobSettings();
      // The target biome's own spawn lists from every category except MISC form the pool.
      for (MobCategory category : MobCategory.values()) {
        if (category == MobCategory.MISC) {
          continue;
        }
        candidates.addAll(mobSettings.getMobs(category).unwrap());
      }
    }

    spawnMobBatch(level, candidates);
  }

  private void spawnMobBatch(ServerLevel level, List<MobSpawnSettings.SpawnerData> candidates) {
    if (candidates.isEmpty()) {
      return;
    }

    RandomSource random = level.random;
    // Picks one entry with probability weight divided by total weight; an empty result, as with a
    // total weight of zero, ends the call without spawning.
    MobSpawnSettings.SpawnerData chosen = WeightedRandom.getRandomItem(random, candidates).orElse(null);
    if (chosen == null) {
      return;
    }

    int count = chosen.minCount + random.nextInt(chosen.maxCount - chosen.minCount + 1);
    for (int i = 0; i < count; i++) {
      spawnMob(level, chosen.type, random);
    }
  }

  /**
   * Tries up to 24 random columns in this chunk and stops after the first success, so each call
   * adds at most one mob. Types whose entity is not a Mob never spawn.
   */
  private void spawnMob(ServerLevel level, EntityType<?> type, RandomSource random) {
    int chunkX = worldPosition.getX() >> 4;
    int chunkZ = worldPosition.getZ() >> 4;
    // Ghasts and blazes skip the ground search and are placed in open air.
    boolean flying = type == EntityType.GHAST || type == EntityType.BLAZE;
    // Keeps spawn heights two blocks above the floor and three below the top of the build range.
    int minY = level.dimensionType().minY() + 2;
    int maxY = level.dimensionType().minY() + level.dimensionType().height() - 3;
    for (int attempt = 0; attempt < MAX_NETHER_SPAWN_ATTEMPTS; attempt++) {
      int x = (chunkX << 4) + random.nextInt(16);
      int z = (chunkZ << 4) + random.nextInt(16);
      Mob mob = createMob(type, level, new BlockPos(x, worldPosition.getY(), z));
      if (mob == null) {
        continue;
      }

      BlockPos spawnPos = findSpawnPosition(level, mob, x, z, flying, minY, maxY);
      if (spawnPos == null) {
        mob.discard();
        continue;
      }
      mob.moveTo(spawnPos, random.nextFloat() * 360.0F, 0.0F);
      if (!level.noCollision(mob)) {
        mob.discard();
        continue;
      }
      // Collision is checked again after finalizeSpawn, because finalizeSpawn can change a mob's
      // size, as slime-type mobs set theirs there.
      mob.finalizeSpawn(level, level.getCurrentDifficultyAt(spawnPos), MobSpawnType.TRIGGERED, null);
      if (level.noCollision(mob) && level.addFreshEntity(mob)) {
        // Persistent mobs do not despawn with distance.
        mob.setPersistenceRequired();
        return;
      }
      mob.discard();
    }
  }

  private BlockPos findSpawnPosition(ServerLevel level, Mob mob, int x, int z, boolean flying, int minY, int maxY) {
    if (flying) {
      // nextInt(25) - 12 gives an offset from -12 to 12 around the reactor height, clamped to the
      // range; the caller checks collision afterwards.
      int airY = Math.max(minY, Math.min(maxY, worldPosition.getY() + level.random.nextInt(25) - 12));
      return new BlockPos(x, airY, z);
    }

    int centerY = Math.max(minY, Math.min(maxY, worldPosition.getY()));
    // Scans outward from the centre, alternating below and above. At centre 64 it checks 64, 64,
    // 63, 65, and so on to 48 and 80; past 16 it only goes down, as far as 160 below or minY.
    for (int range = 0; range <= SPAWN_VERTICAL_SEARCH_DOWN; range++) {
      int searchY = centerY - range;
      if (searchY >= minY) {
        BlockPos pos = findGroundPosition(level, mob, x, searchY, z);
        if (pos != null) {
          return pos;
        }
      }
      if (range <= SPAWN_VERTICAL_SEARCH_UP) {
        searchY = centerY + range;
        if (searchY <= maxY) {
          BlockPos pos = findGroundPosition(level, mob, x, searchY, z);
          if (pos != null) {
            return pos;
          }
        }
      }
    }
    return null;
  }

  /**
   * Needs an air block at the feet, a top face below sturdy enough to stand on, and no obstruction
   * or collision for the mob. The mob is moved while testing, even when the spot is rejected.
   */
  private static BlockPos findGroundPosition(ServerLevel level, Mob mob, int x, int feetY, int z) {
    BlockPos feet = new BlockPos(x, feetY, z);
    BlockPos below = feet.below();
    if (!level.getBlockState(feet).isAir()) {
      return null;
    }
    if (!level.getBlockState(below).isFaceSturdy(level, below, Direction.UP)) {
      return null;
    }
    mob.moveTo(feet, mob.getYRot(), mob.getXRot());
    if (!mob.checkSpawnObstruction(level) || !level.noCollision(mob)) {
      return null;
    }
    return feet;
  }

  private void spawnWither(ServerLevel level) {
    WitherBoss wither = EntityType.WITHER.create(level);
    if (wither != null) {
      // Placed one block above the reactor's centre; it gets no finalizeSpawn call, and if
      // creation fails, nothing spawns.
      wither.moveTo(worldPosition.getX() + 0.5D, worldPosition.getY() + 1.0D, worldPosition.getZ() + 0.5D, 0.0F,
          0.0F);
      wither.setPersistenceRequired();
      level.addFreshEntity(wither);
    }
  }

  private void detonate(ServerLevel level) {
    // Cleared before anything else so this entity cannot detonate twice.
    netherDetonationPending = false;
    level.playSound(
        null,
        worldPosition,
        SoundEvents.GENERIC_EXPLODE.value(),
        SoundSource.BLOCKS,
        4.0F,
        0.8F);
    // The sphere includes the reactor's own position, so its block becomes air along with the
    // rest.
    destroyAreaWithoutDrops(level);
    setRemoved();
  }

  private void destroyAreaWithoutDrops(ServerLevel level) {
    int radius = 10;
    int minY = Math.max(level.dimensionType().minY(), worldPosition.getY() - radius);
    int maxY = Math.min(
        level.dimensionType().minY() + level.dimensionType().height() - 1,
        worldPosition.getY() + radius);
    for (int x = worldPosition.getX() - radius; x <= worldPosition.getX() + radius; x++) {
      for (int y = minY; y <= maxY; y++) {
        for (int z = worldPosition.getZ() - radius; z <= worldPosition.getZ() + radius; z++) {
          int dx = x - worldPosition.getX();
          int dy = y - worldPosition.getY();
          int dz = z - worldPosition.getZ();
          // Keeps only points with dx² + dy² + dz² of 100 or less, so a point at offset (6, 6, 6),
          // with a sum of 108, is skipped.
          if (dx * dx + dy * dy + dz * dz > radius * radius) {
            continue;
          }
          BlockPos pos = new BlockPos(x, y, z);
          if (!level.getBlockState(pos).isAir()) {
            // setBlock with air removes blocks without drops, unlike destroying them.
            level.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
          }
        }
      }
    }
  }

  private static void addSpawner(
      List<MobSpawnSettings.SpawnerData> candidates,
      EntityType<?> type,
      int weight,
      int min,
      int max) {
    candidates.add(new MobSpawnSettings.SpawnerData(type, weight, min, max));
  }

  /**
   * Returns null for entity types that are not a Mob; the created entity is never added to the
   * level.
   */
  private static Mob createMob(EntityType<?> type, ServerLevel level, BlockPos pos) {
    Entity entity = type.create(level);
    if (entity instanceof Mob mob) {
      mob.moveTo(pos, level.random.nextFloat() * 360.0F, 0.0F);
      return mob;
    }
    return null;
  }

  @Override
  protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
    super.loadAdditional(tag, registries);
    if (tag.contains(NETHER_STAGE)) {
      // The stage is clamped to 0 through 4. When the key is absent, the value taken from the
      // block state in the constructor stays.
      netherStage = Math.max(0, Math.min(4, tag.getInt(NETHER_STAGE)));
    }
    // Missing keys read as 0 or false, and negative counters are raised to 0. spawnCooldown is
    // never stored, so it always restarts at 0.
    netherStageTicks = Math.max(0, tag.getInt(NETHER_STAGE_TICKS));
    netherMobWaveTicks = Math.max(0, tag.getInt(NETHER_MOB_WAVE_TICKS));
    netherDetonationPending = tag.getBoolean("NetherDetonationPending");
  }

  @Override
  protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
    super.saveAdditional(tag, registries);
    // Writes the same keys that loadAdditional reads.
    tag.putInt(NETHER_STAGE, netherStage);
    tag.putInt(NETHER_STAGE_TICKS, netherStageTicks);
    tag.putInt(NETHER_MOB_WAVE_TICKS, netherMobWaveTicks);
    tag.putBoolean("NetherDetonationPending", netherDetonationPending);
  }
}
