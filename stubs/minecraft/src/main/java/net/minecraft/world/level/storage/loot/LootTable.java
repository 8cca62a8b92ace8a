// Stand-in for Minecraft's LootTable: its pools, as read and as mods add to them, rolled plainly,
// and its codec for the JSON form of the pools the stand-in holds (numbers, uniform rolls
// and counts, item and empty entries with weights, set_count functions).
package net.minecraft.world.level.storage.loot;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.entries.EmptyLootItem;
import net.minecraft.world.level.storage.loot.entries.LootItem;
import net.minecraft.world.level.storage.loot.entries.LootPoolEntryContainer;
import net.minecraft.world.level.storage.loot.functions.SetItemCountFunction;
import net.minecraft.world.level.storage.loot.providers.number.ConstantValue;
import net.minecraft.world.level.storage.loot.providers.number.NumberProvider;
import net.minecraft.world.level.storage.loot.providers.number.UniformGenerator;

public class LootTable {
    /** The table of a name that has none. */
    public static final LootTable EMPTY = new LootTable();
    /** The table as JSON data and back (JSON ops only). */
    public static final Codec<LootTable> DIRECT_CODEC = new Codec<>() {
        @Override
        public <T> DataResult<LootTable> parse(DynamicOps<T> ops, T input) {
            try {
                LootTable table = new LootTable();
                // Only the pools array is read; a table's type, functions and random_sequence are
                // dropped without error here, where the game's codec reads them.
                JsonArray pools = ((JsonElement) input).getAsJsonObject().getAsJsonArray("pools");
                for (JsonElement pool : pools == null ? new JsonArray() : pools) {
                    table.addPool(readPool(pool.getAsJsonObject()));
                }
                return DataResult.success(table);
            } catch (RuntimeException e) {
                return DataResult.error(() -> "Not a loot table the stand-in reads: " + e.getMessage());
            }
        }

        @Override
        @SuppressWarnings("unchecked")
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, LootTable table) {
            // Encoding fails for any ops but JSON ones here; the game's codec writes through
            // whatever ops it is given.
            if (!(ops.empty() instanceof JsonElement)) {
                return DataResult.error(() -> "The stand-in writes loot tables as JSON only");
            }
            try {
                JsonArray pools = new JsonArray();
                table.pools.forEach(pool -> pools.add(writePool(pool)));
                JsonObject root = new JsonObject();
                root.add("pools", pools);
                return DataResult.success((T) root);
            } catch (IllegalArgumentException e) {
                return DataResult.error(e::getMessage);
            }
        }
    };

    private final List<LootPool> pools = new ArrayList<>();
    private net.minecraft.resources.ResourceLocation lootTableId;

    /** NeoForge's: the table's id, as the data manager loads it. */
    public void setLootTableId(net.minecraft.resources.ResourceLocation id) {
        lootTableId = id;
    }

    public net.minecraft.resources.ResourceLocation getLootTableId() {
        return lootTableId;
    }

    /**
     * Rolls the table with a random seeded so: each pool its rolls (a fixed or an even number), each roll
     * one entry by weight, an item entry one of its item (the stand-in applies no function or condition).
     */
    public List<ItemStack> getRandomItems(LootParams params, long seed) {
        Random random = new Random(seed);
        List<ItemStack> items = new ArrayList<>();
        for (LootPool pool : pools) {
            for (int roll = number(pool.rolls(), random); roll > 0; roll--) {
                int pick = random.nextInt(Math.max(1, pool.entries().stream().mapToInt(LootPoolEntryContainer::weight).sum()));
                for (LootPoolEntryContainer entry : pool.entries()) {
                    pick -= entry.weight();
                    if (pick < 0) {
                        if (entry.item() != null) {
                            items.add(new ItemStack(entry.item()));
                        }
                        break;
                    }
                }
            }
        }
        for (standin.GameListener listener : standin.GameEvents.LISTENERS) {
            items = listener.modifyLoot(lootTableId, items, net.minecraft.util.RandomSource.create(seed));
        }
        return items;
    }

    private static int number(NumberProvider number, Random random) {
        if (number instanceof UniformGenerator uniform) {
            return (int) Math.floor(uniform.min()) + random.nextInt((int) Math.floor(uniform.max()) - (int) Math.floor(uniform.min()) + 1);
        }
        // Any provider but a constant or uniform one counts as 1 here, where the game evaluates
        // it.
        return number instanceof ConstantValue constant ? Math.round(constant.value()) : 1;
    }

    /** Forge's addition: a mod adds a pool to a table as it loads. */
    public void addPool(LootPool pool) {
        // A pool is added even if it or one of the same name is already there, where Forge throws.
        pools.add(pool);
    }

    public List<LootPool> pools() {
        return pools;
    }

    @Override
    public String toString() {
        return pools.isEmpty() ? "no pools" : String.join("; ", pools.stream().map(String::valueOf).toList());
    }

    private static LootPool readPool(JsonObject json) {
        // A pool's own conditions, functions and bonus_rolls are skipped, so here the pool rolls
        // without them; the game reads and applies them.
        LootPool.Builder pool = LootPool.lootPool().setRolls(readNumber(json.get("rolls")));
        if (json.has("name")) {
            pool.name(json.get("name").getAsString());
        }
        for (JsonElement element : json.getAsJsonArray("entries")) {
            JsonObject entry = element.getAsJsonObject();
            String type = entry.get("type").getAsString();
            LootPoolEntryContainer.Builder<?> builder;
            if (type.equals("minecraft:item")) {
                ResourceLocation id = ResourceLocation.parse(entry.get("name").getAsString());
                if (!BuiltInRegistries.ITEM.containsKey(id)) {
                    throw new IllegalArgumentException("unknown item " + id);
                }
                builder = LootItem.lootTableItem(BuiltInRegistries.ITEM.get(id));
            } else if (type.equals("minecraft:empty")) {
                builder = EmptyLootItem.emptyItem();
            } else {
                // Any other entry type, any function but a non-adding set_count, and any
                // conditions make parse fail, which fromData turns into the empty table; the game
                // reads all of these.
                throw new IllegalArgumentException("entry type " + type);
            }
            if (entry.has("weight")) {
                builder.setWeight(entry.get("weight").getAsInt());
            }
            for (JsonElement function : entry.has("functions") ? entry.getAsJsonArray("functions") : new JsonArray()) {
                JsonObject object = function.getAsJsonObject();
                if (!object.get("function").getAsString().equals("minecraft:set_count") || object.has("add") && object.get("add").getAsBoolean()) {
                    throw new IllegalArgumentException("function " + object);
                }
                builder.apply(SetItemCountFunction.setCount(readNumber(object.get("count"))));
            }
            if (entry.has("conditions")) {
                throw new IllegalArgumentException("conditions " + entry.get("conditions"));
            }
            pool.add(builder);
        }
        return pool.build();
    }

    private static JsonObject writePool(LootPool pool) {
        JsonObject json = new JsonObject();
        if (pool.getName() != null) {
            json.addProperty("name", pool.getName());
        }
        json.add("rolls", writeNumber(pool.rolls()));
        JsonArray entries = new JsonArray();
        for (LootPoolEntryContainer entry : pool.entries()) {
            Item item = entry.item();
            JsonObject object = new JsonObject();
            object.addProperty("type", item == null ? "minecraft:empty" : "minecraft:item");
            if (item != null) {
                object.addProperty("name", BuiltInRegistries.ITEM.getKey(item).toString());
            }
            object.addProperty("weight", entry.weight());
            JsonArray functions = new JsonArray();
            for (Object function : entry.functions()) {
                if (!(function instanceof SetItemCountFunction count)) {
                    throw new IllegalArgumentException("The stand-in does not write the loot function " + function);
                }
                JsonObject setCount = new JsonObject();
                setCount.addProperty("function", "minecraft:set_count");
                setCount.add("count", writeNumber(count.value()));
                setCount.addProperty("add", false);
                functions.add(setCount);
            }
            if (!functions.isEmpty()) {
                object.add("functions", functions);
            }
            if (!entry.conditions().isEmpty()) {
                throw new IllegalArgumentException("The stand-in does not write loot conditions " + entry.conditions());
            }
            entries.add(object);
        }
        json.add("entries", entries);
        return json;
    }

    /** A number provider: a plain number is a constant; an object of type minecraft:uniform rolls between min and max. */
    private static NumberProvider readNumber(JsonElement json) {
        if (json.isJsonPrimitive()) {
            return ConstantValue.exactly(json.getAsFloat());
        }
        JsonObject object = json.getAsJsonObject();
        String type = object.has("type") ? object.get("type").getAsString() : "minecraft:uniform";
        if (type.equals("minecraft:constant")) {
            return ConstantValue.exactly(object.get("value").getAsFloat());
        }
        if (!type.equals("minecraft:uniform")) {
            throw new IllegalArgumentException("number provider " + type);
        }
        return UniformGenerator.between(object.get("min").getAsFloat(), object.get("max").getAsFloat());
    }

    private static JsonElement writeNumber(NumberProvider number) {
        if (number instanceof ConstantValue constant) {
            return new com.google.gson.JsonPrimitive(constant.value());
        }
        if (number instanceof UniformGenerator uniform) {
            JsonObject object = new JsonObject();
            object.addProperty("type", "minecraft:uniform");
            object.addProperty("min", uniform.min());
            object.addProperty("max", uniform.max());
            return object;
        }
        throw new IllegalArgumentException("The stand-in does not write the number provider " + number);
    }
}
