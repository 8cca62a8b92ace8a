/*
 * Holds the admin-set coin prices for single items and the three numbers used for chunk pricing.
 * They live in static fields guarded by the class lock and are persisted as pretty-printed JSON in
 * the config directory. load resets everything to defaults, then overlays whatever valid entries
 * the file holds. The setters clamp their input, change the fields and rewrite the whole file at
 * once. applySync replaces the same state from outside values without touching the file. Item
 * prices stay within 1..MAX_VALUE and chunk numbers within 0..MAX_VALUE.
 */
package cn.ixvemex.generated.unlockchunk;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.neoforged.fml.loading.FMLPaths;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class AdminConfig {

    private AdminConfig() {
    }

    private static final Logger LOGGER = LoggerFactory.getLogger("chunk_survival/admin_config");

    /**
     * Upper bound shared by clampPrice and clampChunkValue.
     */
    public static final int MAX_VALUE = 1_000_000;

    public static final int DEFAULT_BASE_PRICE = 200;
    public static final int DEFAULT_DISTANCE_STEP = 100;
    public static final int DEFAULT_PER_UNLOCK_INCREMENT = 50;

    /**
     * Keyed by registry id text in "namespace:path" form; LinkedHashMap keeps first-insertion
     * order, so the saved JSON and snapshot list entries in the order they were first added, even
     * after a price is overwritten.
     */
    private static final Map<String, Integer> ITEM_PRICES = new LinkedHashMap<>();

    private static int basePrice = DEFAULT_BASE_PRICE;
    private static int distanceStep = DEFAULT_DISTANCE_STEP;
    private static int perUnlockIncrement = DEFAULT_PER_UNLOCK_INCREMENT;

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /**
     * Both load and saveFile resolve the path through here, so they always read and write the same
     * file name.
     */
    private static Path file() {
        return FMLPaths.CONFIGDIR.get().resolve("unlockchunk-admin.json");
    }

    public static synchronized void load() {
        Path path = file();
        // Clearing before reading means a reload reflects only the file, discarding any earlier
        // in-memory edits.
        ITEM_PRICES.clear();
        basePrice = DEFAULT_BASE_PRICE;
        distanceStep = DEFAULT_DISTANCE_STEP;
        perUnlockIncrement = DEFAULT_PER_UNLOCK_INCREMENT;
        // A missing file is not an error: defaults stay and nothing is written here.
        if (!Files.isRegularFile(path)) {
            LOGGER.info("还没用过管理员调价器：使用默认价（区块基础价 {}，距离加价 {}，购买涨价 {}）",
                    basePrice, distanceStep, perUnlockIncrement);
            return;
        }
        try {
            String text = Files.readString(path, StandardCharsets.UTF_8);
            JsonElement rootElement = JsonParser.parseString(text);
            // A root that is valid JSON but not an object returns early with the defaults already
            // set and without the summary log.
            if (!rootElement.isJsonObject()) {
                return; 
            }
            JsonObject root = rootElement.getAsJsonObject();

            if (root.has("item_prices") && root.get("item_prices").isJsonObject()) {
                for (Map.Entry<String, JsonElement> e
                        : root.getAsJsonObject("item_prices").entrySet()) {
                    // Values that are objects or arrays are skipped one by one instead of failing
                    // the whole load.
                    if (e.getKey() == null || !e.getValue().isJsonPrimitive()) {
                        continue;
                    }
                    String id = e.getKey(); 
                    // Ids that do not parse as a resource location, or that
                    // CoinCategories.isNeverSoldId flags, are dropped, which is the same rule
                    // setPrice applies to items.
                    if (ResourceLocation.tryParse(id) == null || CoinCategories.isNeverSoldId(id)) {
                        continue;
                    }
                    // A primitive that is not a number, such as "abc", makes getAsInt throw, which
                    // reaches the catch below and resets every price, not just this one; zero or
                    // negative numbers become 1.
                    ITEM_PRICES.put(id, clampPrice(e.getValue().getAsInt()));
                }
            }

            // Without a "chunk" object the three chunk values keep their defaults; a key missing
            // inside it falls back on its own through readInt.
            if (root.has("chunk") && root.get("chunk").isJsonObject()) {
                JsonObject chunk = root.getAsJsonObject("chunk");
                basePrice = readInt(chunk, "base_price", DEFAULT_BASE_PRICE);
                distanceStep = readInt(chunk, "distance_step", DEFAULT_DISTANCE_STEP);
                perUnlockIncrement = readInt(chunk, "per_unlock_increment",
                        DEFAULT_PER_UNLOCK_INCREMENT);
            }
        } catch (Exception e) {
            // Any read or parse failure leaves the state exactly as if no file existed, so partly
            // read entries never survive.
            LOGGER.warn("读取管理员调价配置失败，先用默认价格：{}", e.toString());
            ITEM_PRICES.clear();
            basePrice = DEFAULT_BASE_PRICE;
            distanceStep = DEFAULT_DISTANCE_STEP;
            perUnlockIncrement = DEFAULT_PER_UNLOCK_INCREMENT;
        }
        LOGGER.info("管理员调价已读取：{} 件自定义物品，区块基础价 {}，距离加价 {}，购买涨价 {}",
                ITEM_PRICES.size(), basePrice, distanceStep, perUnlockIncrement);
    }

    /**
     * Returns fallback when the key is absent, is not a primitive, or cannot be read as an int;
     * otherwise the value is clamped to 0..MAX_VALUE, so -5 reads as 0.
     */
    private static int readInt(JsonObject object, String key, int fallback) {
        try {
            if (!object.has(key) || !object.get(key).isJsonPrimitive()) {
                return fallback;
            }
            return clampChunkValue(object.get(key).getAsInt());
        } catch (Exception e) {
            return fallback;
        }
    }

    /**
     * Serialises the current fields in the same layout load reads. It is called only from the
     * synchronized setters, so it sees a consistent state under the class lock. Write errors are
     * only logged, and the in-memory change stays.
     */
    private static void saveFile() {
        JsonObject root = new JsonObject();
        JsonObject prices = new JsonObject();
        ITEM_PRICES.forEach(prices::addProperty); 
        root.add("item_prices", prices);

        JsonObject chunk = new JsonObject();
        chunk.addProperty("base_price", basePrice);
        chunk.addProperty("distance_step", distanceStep);
        chunk.addProperty("per_unlock_increment", perUnlockIncrement);
        root.add("chunk", chunk);

        Path path = file();
        try {
            Files.createDirectories(path.getParent());
            // Write to a temporary file first, then swap it in; fall back to a direct write.
            Path temp = path.resolveSibling(path.getFileName() + ".tmp");
            Files.writeString(temp, GSON.toJson(root), StandardCharsets.UTF_8);
            try {
                Files.move(temp, path, StandardCopyOption.REPLACE_EXISTING);
            } catch (IOException moveFailed) {
                Files.writeString(path, GSON.toJson(root), StandardCharsets.UTF_8);
                Files.deleteIfExists(temp);
            }
        } catch (IOException e) {
            LOGGER.warn("保存管理员调价配置失败：{}", e.toString());
        }
    }

    /**
     * Returns null when the item has no admin price, so callers can tell "no override" apart from
     * any real price.
     */
    public static synchronized Integer priceOf(Item item) {
        if (item == null) {
            return null;
        }
        return ITEM_PRICES.get(BuiltInRegistries.ITEM.getKey(item).toString());
    }

    public static synchronized boolean hasCustomPrice(Item item) {
        return priceOf(item) != null;
    }

    public static synchronized int customCount() {
        return ITEM_PRICES.size();
    }

    /**
     * Returns a read-only copy, so callers such as AdminSyncPayload can iterate it outside the
     * lock while later edits go on.
     */
    public static synchronized Map<String, Integer> snapshot() {
        return Collections.unmodifiableMap(new LinkedHashMap<>(ITEM_PRICES));
    }

    /**
     * Items that CoinCategories.isNeverSold flags are ignored silently. Otherwise the price is
     * clamped, so 0 becomes 1 and 5_000_000 becomes 1_000_000, and the file is rewritten.
     */
    public static synchronized void setPrice(Item item, int price) {
        if (item == null || CoinCategories.isNeverSold(item)) {
            return;
        }
        ITEM_PRICES.put(BuiltInRegistries.ITEM.getKey(item).toString(), clampPrice(price));
        saveFile();
    }

    /**
     * Returns true only if an entry existed, and rewrites the file only in that case.
     */
    public static synchronized boolean clearPrice(Item item) {
        if (item == null) {
            return false;
        }
        boolean removed = ITEM_PRICES.remove(BuiltInRegistries.ITEM.getKey(item).toString()) != null;
        if (removed) {
            saveFile();
        }
        return removed;
    }

    /**
     * Item prices never drop below 1.
     */
    public static int clampPrice(int price) {
        return Math.max(1, Math.min(MAX_VALUE, price));
    }

    public static synchronized int basePrice() {
        return basePrice;
    }

    public static synchronized int distanceStep() {
        return distanceStep;
    }

    public static synchronized int perUnlockIncrement() {
        return perUnlockIncrement;
    }

    /**
     * All three values are clamped to 0..MAX_VALUE and saved together in one file write.
     */
    public static synchronized void setChunkPrices(int newBasePrice, int newDistanceStep, int newPerUnlock) {
        basePrice = clampChunkValue(newBasePrice);
        distanceStep = clampChunkValue(newDistanceStep);
        perUnlockIncrement = clampChunkValue(newPerUnlock);
        saveFile();
    }

    /**
     * Unlike clampPrice, zero is allowed here.
     */
    public static int clampChunkValue(int value) {
        return Math.max(0, Math.min(MAX_VALUE, value));
    }

    /**
     * Replaces the whole price map and the chunk values with the given ones, skipping null ids or
     * prices and clamping the rest; no file is written.
     */
    public static synchronized void applySync(Map<String, Integer> prices, int newBasePrice,
            int newDistanceStep, int newPerUnlock) {
        ITEM_PRICES.clear();
        if (prices != null) {
            prices.forEach((id, price) -> {
                if (id != null && price != null) {
                    ITEM_PRICES.put(id, clampPrice(price));
                }
            });
        }
        basePrice = clampChunkValue(newBasePrice);
        distanceStep = clampChunkValue(newDistanceStep);
        perUnlockIncrement = clampChunkValue(newPerUnlock);
    }
}
