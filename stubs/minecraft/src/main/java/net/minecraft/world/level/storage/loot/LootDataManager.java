// Stand-in for Minecraft's LootDataManager: the loot tables read from data, each handed to the
// loaders as it loads (Forge's LootTableLoadEvent). The stand-in knows some vanilla tables and every
// block's by name; their own pools are the game's data and not here, only what mods add.
package net.minecraft.world.level.storage.loot;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;
import standin.GameEvents;
import standin.GameListener;

public class LootDataManager {
    private static final List<String> VANILLA_TABLES = List.of("chests/ancient_city", "chests/ancient_city_ice_box", "entities/warden",
        "chests/village/village_armorer", "chests/village/village_butcher", "chests/village/village_cartographer",
        "chests/village/village_desert_house", "chests/village/village_fisher", "chests/village/village_fletcher",
        "chests/village/village_mason", "chests/village/village_plains_house", "chests/village/village_savanna_house",
        "chests/village/village_shepherd", "chests/village/village_snowy_house", "chests/village/village_taiga_house",
        "chests/village/village_tannery", "chests/village/village_temple", "chests/village/village_toolsmith",
        "chests/village/village_weaponsmith", "chests/simple_dungeon", "chests/end_city_treasure", "chests/end_city_supply",
        "chests/bastion_treasure", "chests/bastion_other");
    private final Map<ResourceLocation, LootTable> tables = new LinkedHashMap<>();

    public LootDataManager() {
        // and every block's own table, named after the block (blocks/<name>)
        List<ResourceLocation> ids = new java.util.ArrayList<>(VANILLA_TABLES.stream().map(ResourceLocation::new).toList());
        net.minecraft.core.registries.BuiltInRegistries.BLOCK.forEach(block -> ids.add(block.getLootTable()));
        for (ResourceLocation id : ids) {
            LootTable table = new LootTable();
            table.setLootTableId(id);
            for (GameListener listener : GameEvents.LISTENERS) {
                table = listener.lootTableLoad(id, table);
            }
            tables.put(id, table);
        }
    }

    /** The table of that name (else one a mod ships as data, 1.20's loot_tables/ or 1.21's loot_table/), or the empty table when there is none. */
    public LootTable getLootTable(ResourceLocation id) {
        return tables.computeIfAbsent(id, LootDataManager::fromData);
    }

    private static LootTable fromData(ResourceLocation id) {
        String path = "data/" + id.getNamespace() + "/loot_tables/" + id.getPath() + ".json";
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        // Tables are read from the classpath on first ask, unlike the game, which loads all tables
        // with its data.
        java.io.InputStream found = loader.getResourceAsStream(path);
        try (java.io.InputStream in = found != null ? found : loader.getResourceAsStream(path.replace("/loot_tables/", "/loot_table/"))) { // 1.21's folder
            if (in == null) {
                return LootTable.EMPTY;
            }
            LootTable table = LootTable.DIRECT_CODEC.parse(com.mojang.serialization.JsonOps.INSTANCE,
                com.google.gson.JsonParser.parseReader(new java.io.InputStreamReader(in))).result().orElse(LootTable.EMPTY);
            if (table == LootTable.EMPTY) {
                return table;
            }
            table.setLootTableId(id);
            for (GameListener listener : GameEvents.LISTENERS) {
                table = listener.lootTableLoad(id, table);
            }
            return table;
        } catch (java.io.IOException e) {
            return LootTable.EMPTY;
        }
    }
}
