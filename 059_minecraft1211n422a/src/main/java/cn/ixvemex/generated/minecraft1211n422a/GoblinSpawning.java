/*
 * Spawns goblins in the overworld three ways: roaming patrols near players, one-time filling of
 * goblin camp structures, and a special axe drop when a chief goblin kills a ravager. Camp filling
 * has two phases. onChunkLoad defers its work to the server thread and queues camps not yet
 * recorded in GoblinCampData into the shared static PENDING_CAMPS set. tickLevel then drains that
 * set, filling at most two camps per level every 20 ticks and only once every chunk under a camp's
 * bounds is loaded. Each filled camp is marked in GoblinCampData so it is not filled again, and
 * onServerStopped empties the queue.
 */
package cn.ixvemex.generated.minecraft1211n422a;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BiomeTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.animal.Parrot;
import net.minecraft.world.entity.animal.allay.Allay;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Ravager;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.level.ChunkEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;
import net.neoforged.neoforge.registries.DeferredItem;

public final class GoblinSpawning {
    /**
     * Record equality compares level, center and camp piece, so adding an equal entry to the set
     * again does nothing; GoblinCampData.contains is still checked again when the camp is filled.
     */
    private record PendingCamp(ServerLevel level, BlockPos center, GoblinCampPiece camp) {
    }

    /** Camps found on chunk load; populated on later ticks once all of their chunks are loaded. */
    private static final Set<PendingCamp> PENDING_CAMPS = new LinkedHashSet<>();

    /**
     * Runs after every level tick in every server level, so pending camps are checked in each
     * dimension (tickPendingCamps throttles itself); the patrol logic below runs only in the
     * overworld every 200 ticks.
     */
    public static void tickLevel(LevelTickEvent.Post event) {
        if (!(event.getLevel() instanceof ServerLevel level)) {
            return;
        }
        tickPendingCamps(level);
        if (level.dimension() != Level.OVERWORLD || level.getGameTime() % 200 != 0) {
            return;
        }
        for (ServerPlayer player : level.players()) {
            if (player.isSpectator()) {
                continue;
            }
            RandomSource random = player.getRandom();
            // nextFloat is in [0,1), so a roll of 0.30 starts no patrol by day but does at night.
            float chance = level.isDay() ? 0.25F : 0.34F;
            if (random.nextFloat() >= chance) {
                continue;
            }
            // inflate(64) grows the player's box by 64 blocks on every side; a patrol is tried
            // only while fewer than 10 living goblins are inside it.
            int nearby = level.getEntitiesOfClass(Goblin.class, player.getBoundingBox().inflate(64), LivingEntity::isAlive).size();
            if (nearby < 10) {
                spawnPatrol(level, player, random);
            }
        }
    }

    /**
     * Tries up to 8 random surface spots in a ring 24 to 44 blocks from the player; the first spot
     * that passes the biome and room checks gets 2 to 5 goblins and ends the method, and if all 8
     * fail nothing spawns.
     */
    private static void spawnPatrol(ServerLevel level, ServerPlayer player, RandomSource random) {
        for (int attempt = 0; attempt < 8; attempt++) {
            double angle = random.nextDouble() * Math.PI * 2.0;
            double distance = 24.0 + random.nextDouble() * 20.0;
            // The Y of 0 does not matter because getHeightmapPos replaces it with the surface
            // height of that column.
            BlockPos probe = BlockPos.containing(player.getX() + Math.cos(angle) * distance, 0, player.getZ() + Math.sin(angle) * distance);
            BlockPos pos = level.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, probe);
            if (!isGoblinBiome(level, pos) || !hasRoom(level, pos)) {
                continue;
            }
            int count = 2 + random.nextInt(4);
            for (int i = 0; i < count; i++) {
                // Offsets run from -2 to 2 on X and Z; a blocked spot falls back to pos, which
                // already passed hasRoom, so several goblins may share the centre block.
                BlockPos spot = pos.offset(random.nextInt(5) - 2, 0, random.nextInt(5) - 2);
                if (!hasRoom(level, spot)) {
                    spot = pos;
                }
                // Rolls 0 and 1 give WARRIOR (50%), 2 gives ARCHER and 3 gives SHAMAN (25% each);
                // patrols never contain YOUNG or CHIEF goblins.
                GoblinVariant variant = switch (random.nextInt(4)) {
                    case 0, 1 -> GoblinVariant.WARRIOR;
                    case 2 -> GoblinVariant.ARCHER;
                    default -> GoblinVariant.SHAMAN;
                };
                spawn(level, spot, variant, MobSpawnType.EVENT);
            }
            return;
        }
    }

    /**
     * Roll 0 to 3 gives YOUNG (40%), 4 to 6 WARRIOR (30%), 7 to 8 ARCHER (20%), and 9 SHAMAN
     * (10%); for example, a roll of 7 gives an archer.
     */
    private static GoblinVariant campVariant(RandomSource random) {
        int roll = random.nextInt(10);
        return roll < 4 ? GoblinVariant.YOUNG
                : roll < 7 ? GoblinVariant.WARRIOR
                : roll < 9 ? GoblinVariant.ARCHER
                : GoblinVariant.SHAMAN;
    }

    /**
     * Accepts any biome tagged forest or taiga, plus plains and sunflower plains by exact key.
     */
    private static boolean isGoblinBiome(ServerLevel level, BlockPos pos) {
        Holder<Biome> biome = level.getBiome(pos);
        return biome.is(BiomeTags.IS_FOREST)
                || biome.is(BiomeTags.IS_TAIGA)
                || biome.is(Biomes.PLAINS)
                || biome.is(Biomes.SUNFLOWER_PLAINS);
    }

    /**
     * Requires a solid block underfoot and three empty blocks from pos upward, which also fits the
     * chief's 2.3-block height.
     */
    private static boolean hasRoom(ServerLevel level, BlockPos pos) {
        return level.getBlockState(pos.below()).isSolid()
                && level.isEmptyBlock(pos)
                && level.isEmptyBlock(pos.above())
                && level.isEmptyBlock(pos.above(2));
    }

    /**
     * Returns null when no entity type is registered for the variant, creation fails, or the level
     * refuses the entity, so every caller must null-check; the entity is centred in the block with
     * a random yaw.
     */
    public static Goblin spawn(ServerLevel level, BlockPos pos, GoblinVariant variant, MobSpawnType reason) {
        EntityType<Goblin> type = GeneratedMod.goblinType(variant);
        if (type == null) {
            return null;
        }
        Goblin goblin = type.create(level);
        if (goblin == null) {
            return null;
        }
        goblin.moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, level.random.nextFloat() * 360.0F, 0.0F);
        goblin.finalizeSpawn(level, level.getCurrentDifficultyAt(pos), reason, null);
        return level.addFreshEntity(goblin) ? goblin : null;
    }

    /**
     * The chunk is fetched again inside the deferred task with getChunkNow, which gives null if
     * the chunk is no longer loaded by then; a missing dimensional_mana:goblin_camp structure
     * entry ends the task silently.
     */
    public static void onChunkLoad(ChunkEvent.Load event) {
        if (!(event.getLevel() instanceof ServerLevel level) || level.dimension() != Level.OVERWORLD) {
            return;
        }
        ChunkPos chunkPos = event.getChunk().getPos();
        level.getServer().execute(() -> {
            LevelChunk chunk = level.getChunkSource().getChunkNow(chunkPos.x, chunkPos.z);
            if (chunk == null) {
                return;
            }
            Structure structure = level.registryAccess()
                    .registryOrThrow(Registries.STRUCTURE)
                    .get(ResourceLocation.fromNamespaceAndPath("dimensional_mana", "goblin_camp"));
            if (structure == null) {
                return;
            }
            StructureStart start = chunk.getStartForStructure(structure);
            if (start == null || !start.isValid()) {
                return;
            }
            for (StructurePiece piece : start.getPieces()) {
                if (piece instanceof GoblinCampPiece camp) {
                    BlockPos center = camp.campCenter();
                    // Only camps that the saved data does not yet list are queued.
                    if (!GoblinCampData.get(level).contains(center)) {
                        PENDING_CAMPS.add(new PendingCamp(level, center, camp));
                    }
                }
            }
        });
    }

    /**
     * Acts every 20 ticks with a budget of two camps per level; entries for other levels are
     * skipped without using budget, and camps whose chunks are not all loaded stay queued for a
     * later pass, in insertion order.
     */
    private static void tickPendingCamps(ServerLevel level) {
        if (level.getGameTime() % 20 != 0) {
            return;
        }
        int budget = 2;
        Iterator<PendingCamp> iterator = PENDING_CAMPS.iterator();
        while (iterator.hasNext() && budget > 0) {
            PendingCamp pending = iterator.next();
            if (pending.level() != level) {
                continue;
            }
            BlockPos center = pending.center();
            GoblinCampPiece camp = pending.camp();
            BoundingBox bounds = camp.getBoundingBox();
            boolean ready = true;
            // Shifting right by 4 turns block coordinates into chunk coordinates and floors
            // negatives, so minX -40 and maxX 20 give chunks -3 to 1; the outer `ready` condition
            // stops the scan after the inner break finds a missing chunk.
            for (int cx = bounds.minX() >> 4; cx <= bounds.maxX() >> 4 && ready; cx++) {
                for (int cz = bounds.minZ() >> 4; cz <= bounds.maxZ() >> 4; cz++) {
                    if (level.getChunkSource().getChunkNow(cx, cz) == null) {
                        ready = false;
                        break;
                    }
                }
            }
            if (!ready) {
                continue;
            }
            // The entry is removed and charged to the budget before the saved-data check, so a
            // camp already filled leaves the queue but still uses one of the two slots.
            iterator.remove();
            budget--;
            GoblinCampData data = GoblinCampData.get(level);
            if (data.contains(center)) {
                continue;
            }
            BlockPos gather = camp.gatheringPos();
            BlockPos chiefPos = camp.chiefSpawnPos();
            if (hasRoom(level, chiefPos)) {
                Goblin chief = spawn(level, chiefPos, GoblinVariant.CHIEF, MobSpawnType.STRUCTURE);
                if (chief != null) {
                    chief.setHome(center, gather);
                }
            }
            // Seeding from the world seed XOR the packed centre makes every roll below repeat for
            // the same camp in the same world; the calls share this one generator, so reordering
            // them changes which goblins, slimes, prisoners and trash appear.
            RandomSource random = RandomSource.create(level.getSeed() ^ center.asLong());
            List<BlockPos> spots = camp.residentPositions();
            // For example, sizeTier 2 caps residents at 24, so a camp with 18 resident positions
            // fills the first 18 that have room.
            int count = Math.min(spots.size(), 10 + camp.sizeTier() * 7);
            for (int i = 0; i < count; i++) {
                BlockPos spot = spots.get(i);
                if (hasRoom(level, spot)) {
                    Goblin resident = spawn(level, spot, campVariant(random), MobSpawnType.STRUCTURE);
                    if (resident != null) {
                        resident.setHome(center, gather);
                    }
                }
            }
            spawnAllySlimes(level, camp, random);
            spawnLairPrisoners(level, camp, random);
            if (camp.isLegacy()) {
                // Legacy camps get extra goblins scattered around the centre.
                for (int i = 0; i < 8; i++) {
                    // X offsets run from -7 to 7 and Z from -1 to 7, each snapped to the surface;
                    // these extra goblins get no home.
                    BlockPos spot = level.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                            center.offset(random.nextInt(15) - 7, 0, random.nextInt(9) - 1));
                    if (hasRoom(level, spot)) {
                        spawn(level, spot, campVariant(random), MobSpawnType.STRUCTURE);
                    }
                }
            }
            // Trash cycles through this array only over empty rubbish spots, so the first empty
            // spot gets bones and the second rotten flesh, each stack holding 1 to 3 items.
            Item[] trash = {Items.BONE, Items.ROTTEN_FLESH, Items.SHORT_GRASS, Items.STICK, Items.WHEAT_SEEDS};
            int index = 0;
            for (BlockPos spot : camp.rubbishPositions()) {
                if (!level.isEmptyBlock(spot)) {
                    continue;
                }
                ItemEntity item = new ItemEntity(
                        level,
                        spot.getX() + 0.5,
                        spot.getY() + 0.12,
                        spot.getZ() + 0.5,
                        new ItemStack(trash[index++ % trash.length], 1 + random.nextInt(3)),
                        0,
                        0,
                        0);
                // Unlimited lifetime keeps the trash from despawning.
                item.setUnlimitedLifetime();
                item.setDefaultPickUpDelay();
                level.addFreshEntity(item);
            }
            // The camp is marked only after everything has spawned, which stops later chunk loads
            // from queueing it again.
            data.mark(center);
        }
    }

    /**
     * Empties the queue for every level at once, so no queued camp outlives the server that
     * stopped.
     */
    public static void onServerStopped(ServerStoppedEvent event) {
        PENDING_CAMPS.clear();
    }

    /**
     * Legacy camps get no slimes. Otherwise there are 1 + sizeTier + 0 or 1 attempts (for example,
     * 2 or 3 at tier 1). Each picks a random resident position, which may repeat, and a blocked
     * spot still uses up its attempt.
     */
    private static void spawnAllySlimes(ServerLevel level, GoblinCampPiece camp, RandomSource random) {
        if (camp.isLegacy()) {
            return;
        }
        ElementalSlimeVariant[] pool = {
                ElementalSlimeVariant.POISON, ElementalSlimeVariant.NATURE,
                ElementalSlimeVariant.WIND, ElementalSlimeVariant.WATER};
        int count = 1 + camp.sizeTier() + random.nextInt(2);
        List<BlockPos> spots = camp.residentPositions();
        for (int i = 0; i < count && !spots.isEmpty(); i++) {
            BlockPos spot = spots.get(random.nextInt(spots.size()));
            if (!hasRoom(level, spot)) {
                continue;
            }
            ElementalSlimeVariant variant = pool[random.nextInt(pool.length)];
            EntityType<ElementalSlime> type = GeneratedMod.elementalSlimeType(variant);
            if (type == null) {
                continue;
            }
            ElementalSlime slime = type.create(level);
            if (slime == null) {
                continue;
            }
            slime.moveTo(spot.getX() + 0.5, spot.getY(), spot.getZ() + 0.5, random.nextFloat() * 360.0F, 0.0F);
            slime.finalizeSpawn(level, level.getCurrentDifficultyAt(spot), MobSpawnType.STRUCTURE, null);
            slime.setTier(ElementalSlimeTier.MATURE, true);
            slime.makeGoblinAlly();
            level.addFreshEntity(slime);
        }
    }

    /**
     * The count is min(cells, 2 + 0 or 1 + sizeTier / 2), so tier 3 gives 3 or 4 prisoners because
     * 3 / 2 is 1; cells are filled in list order, and the cell index picks the prisoner kind.
     */
    private static void spawnLairPrisoners(ServerLevel level, GoblinCampPiece camp, RandomSource random) {
        List<BlockPos> cells = camp.cagePositions();
        if (cells.isEmpty()) {
            return;
        }
        int count = Math.min(cells.size(), 2 + random.nextInt(2) + camp.sizeTier() / 2);
        for (int i = 0; i < count; i++) {
            BlockPos spot = cells.get(i);
            if (!hasRoom(level, spot)) {
                continue;
            }
            Mob prisoner = createPrisoner(level, random, i);
            if (prisoner == null) {
                continue;
            }
            prisoner.moveTo(spot.getX() + 0.5, spot.getY(), spot.getZ() + 0.5, random.nextFloat() * 360.0F, 0);
            prisoner.finalizeSpawn(level, level.getCurrentDifficultyAt(spot), MobSpawnType.STRUCTURE, null);
            prisoner.setPersistenceRequired();
            if (prisoner instanceof Allay
                    || prisoner instanceof Parrot) {
                // Allays and parrots get no AI, so they stay where they spawn instead of flying
                // out of their cell.
                prisoner.setNoAi(true);
            }
            level.addFreshEntity(prisoner);
        }
    }

    private static Mob createPrisoner(ServerLevel level, RandomSource random, int index) {
        // Cell 0 always holds a villager and cell 1 an iron golem; any later cell gets allay,
        // wolf, cat, parrot, chicken, sheep or pig with a 1 in 7 chance each.
        EntityType<? extends Mob> type = switch (index) {
            case 0 -> EntityType.VILLAGER;
            case 1 -> EntityType.IRON_GOLEM;
            default -> switch (random.nextInt(7)) {
                case 0 -> EntityType.ALLAY;
                case 1 -> EntityType.WOLF;
                case 2 -> EntityType.CAT;
                case 3 -> EntityType.PARROT;
                case 4 -> EntityType.CHICKEN;
                case 5 -> EntityType.SHEEP;
                default -> EntityType.PIG;
            };
        };
        return type.create(level);
    }

    public static void onLivingDeath(LivingDeathEvent event) {
        if (!(event.getEntity() instanceof Ravager ravager) || !(ravager.level() instanceof ServerLevel level)) {
            return;
        }
        if (!(event.getSource().getEntity() instanceof Goblin goblin) || goblin.variant() != GoblinVariant.CHIEF) {
            return;
        }
        DeferredItem<?> item = GeneratedMod.MOD_ITEMS.get("crude_iron_axe");
        if (item == null) {
            return;
        }
        ItemStack axe = new ItemStack((ItemLike) item.get());
        axe.enchant(level.registryAccess().lookupOrThrow(Registries.ENCHANTMENT).getOrThrow(Enchantments.LOOTING), 1);
        ravager.spawnAtLocation(axe);
    }

    /**
     * The private constructor blocks instances; all members are static.
     */
    private GoblinSpawning() {
    }
}
