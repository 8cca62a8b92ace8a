/*
 * Adds melon content to villages on the server once init registers two game-bus handlers. Village
 * chest loot tables get an extra pool that can drop melon seeds. Newly generated chunks have some
 * village crops swapped for melon plants. The loot path round-trips each table through its JSON
 * codec, appends the pool built by createSeedPool and decodes the result back. The chunk path
 * scans sections for crop blocks and replaces matches that stand on farmland inside a village
 * piece.
 */
package cn.ixvemex.generated.moda119c52d;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.JsonOps;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.RegistryOps;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.StructureTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.level.storage.loot.LootTable;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.LootTableLoadEvent;
import net.neoforged.neoforge.event.level.ChunkEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 村庄相关的服务端处理。
 *
 * <p>{@code LootTableLoadEvent}：把甜瓜种子奖池加进原版村庄箱子战利品表。
 * {@code ChunkEvent.Load}：在新生成的区块里，把村庄结构内耕地上的部分作物换成甜瓜植株。
 */
public final class VillageIntegration {
    private static final Logger LOGGER = LoggerFactory.getLogger("DreamMelonVillage");
    /**
     * Matches wheat, carrots, potatoes and beetroots; it serves both as the section palette
     * prefilter and as the per-block test, so a crop added here changes both.
     */
    private static boolean isVillageCrop(BlockState state) {
        return state.is(Blocks.WHEAT) || state.is(Blocks.CARROTS) || state.is(Blocks.POTATOES) || state.is(Blocks.BEETROOTS);
    }

    private VillageIntegration() {
    }

    /**
     * Each call adds another pair of listeners, so this belongs in one-time setup.
     */
    public static void init() {
        NeoForge.EVENT_BUS.addListener(VillageIntegration::onLootTableLoad);
        NeoForge.EVENT_BUS.addListener(VillageIntegration::onChunkLoad);
    }

    private static void onLootTableLoad(LootTableLoadEvent event) {
        ResourceLocation name = event.getName();
        // Only vanilla tables whose path starts with chests/village/ are changed; modded tables
        // and other vanilla tables are left untouched.
        if (!"minecraft".equals(name.getNamespace()) || !name.getPath().startsWith("chests/village/")) {
            return;
        }

        try {
            // Registry-aware ops let registry references inside the table encode and decode;
            // getOrThrow turns a codec error into a RuntimeException that the catch below handles.
            RegistryOps<JsonElement> ops = RegistryOps.create(JsonOps.INSTANCE, event.getRegistries());
            JsonElement encoded = LootTable.DIRECT_CODEC.encodeStart(ops, event.getTable()).getOrThrow();
            JsonObject root = encoded.getAsJsonObject();
            JsonArray pools = root.getAsJsonArray("pools");
            // A table that encodes without a pools key is left as it is rather than given a new
            // array.
            if (pools == null) {
                return;
            }

            // 直接把新的奖池加进顶层 pools 数组，再解码回战利品表。
            pools.add(createSeedPool());
            event.setTable(LootTable.DIRECT_CODEC.parse(ops, root).getOrThrow());
        } catch (RuntimeException e) {
            // 编解码失败时只记录警告，保留原表。
            LOGGER.warn("没能把甜瓜种子加进村庄箱子：{}", name, e);
        }
    }

    /**
     * One roll chooses between a seed entry of weight 10 and an empty entry of weight 20, so a
     * chest gets seeds with chance 10/30, one in three. set_count with add false then sets the
     * stack to a uniform pick from 1 to 4.
     */
    private static JsonObject createSeedPool() {
        JsonObject count = new JsonObject();
        count.addProperty("type", "minecraft:uniform");
        count.addProperty("min", 1.0d);
        count.addProperty("max", 4.0d);

        JsonObject setCount = new JsonObject();
        setCount.addProperty("function", "minecraft:set_count");
        setCount.addProperty("add", false);
        setCount.add("count", count);

        JsonArray functions = new JsonArray();
        functions.add(setCount);

        JsonObject seed = new JsonObject();
        seed.addProperty("type", "minecraft:item");
        seed.addProperty("name", "mod_a119c52d:melon_seeds");
        seed.addProperty("weight", 10);
        seed.add("functions", functions);

        JsonObject empty = new JsonObject();
        empty.addProperty("type", "minecraft:empty");
        empty.addProperty("weight", 20);

        JsonArray entries = new JsonArray();
        entries.add(seed);
        entries.add(empty);

        JsonObject pool = new JsonObject();
        pool.addProperty("rolls", 1);
        pool.add("entries", entries);
        return pool;
    }

    private static void onChunkLoad(ChunkEvent.Load event) {
        // Chunks read back from disk are skipped, so each chunk is converted only when it is first
        // generated, and only on a server level.
        if (!event.isNewChunk() || !(event.getChunk() instanceof LevelChunk chunk)
                || !(chunk.getLevel() instanceof ServerLevel level)) {
            return;
        }

        // 随机数由世界种子和区块坐标决定，结果可复现。
        LevelChunkSection[] sections = chunk.getSections();
        int minY = chunk.getMinBuildHeight();
        int minX = chunk.getPos().getMinBlockX();
        int minZ = chunk.getPos().getMinBlockZ();
        RandomSource random = RandomSource.create(level.getSeed() ^ chunk.getPos().toLong());
        for (int sectionIndex = 0; sectionIndex < sections.length; sectionIndex++) {
            LevelChunkSection section = sections[sectionIndex];
            // Null sections, all-air sections and sections whose palette cannot hold a crop are
            // skipped before the 4096-block scan.
            if (section == null || section.hasOnlyAir() || !section.maybeHas(VillageIntegration::isVillageCrop)) {
                continue;
            }
            // Sections stack 16 blocks high from the build floor; with a floor of -64, section
            // index 4 starts at Y 0.
            int sectionMinY = minY + sectionIndex * 16;
            for (int localY = 0; localY < 16; localY++) {
                for (int localX = 0; localX < 16; localX++) {
                    for (int localZ = 0; localZ < 16; localZ++) {
                        BlockState state = section.getBlockState(localX, localY, localZ);
                        if (!isVillageCrop(state)) {
                            continue;
                        }
                        BlockPos pos = new BlockPos(minX + localX, sectionMinY + localY, minZ + localZ);
                        // The one-in-five roll is drawn only for crops that are inside a village
                        // piece and sit on farmland, so the sequence of draws depends on which
                        // crops qualify.
                        if (level.structureManager().getStructureWithPieceAt(pos, StructureTags.VILLAGE).isValid()
                                && level.getBlockState(pos.below()).is(Blocks.FARMLAND)
                                && random.nextInt(5) == 0) {
                            // The false argument is LevelChunk.setBlockState's isMoving flag.
                            chunk.setBlockState(pos, GeneratedMod.MELON_PLANT.get().defaultBlockState(), false);
                        }
                    }
                }
            }
        }
    }
}
