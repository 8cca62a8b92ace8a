/*
 * Keeps a table of burn times in ticks for item ids and item-tag ids, built from three layers:
 * entries hard-coded in the constructor, a JSON file in the loader's config directory, and JSON
 * files under "flaming/fuels" in reloaded resources. recomputeEffective merges the layers into the
 * effectiveItems and effectiveTags maps, which overrideTicks and burnTicks read without locking.
 * Config-layer state is changed only inside methods synchronized on the instance, and each change
 * ends by saving and recomputing. The reload listener parses resources on the prepare executor,
 * then applySnapshot installs the result on FlamingMod.RULES under the same lock.
 */
package cn.ixvemex.generated.flaming;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;

import net.fabricmc.fabric.api.resource.IdentifiableResourceReloadListener;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_2609;
import net.minecraft.class_2960;
import net.minecraft.class_3298;
import net.minecraft.class_3300;
import net.minecraft.class_3302;
import net.minecraft.class_3695;
import net.minecraft.class_6862;
import net.minecraft.class_7923;
import net.minecraft.class_7924;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class FuelRules {
	private static final Logger LOGGER = LogManager.getLogger("fl_flaming_remastered");
	private static final Path CONFIG_PATH = FabricLoader.getInstance().getConfigDir().resolve("fl_flaming_remastered.json");
	/**
	 * Every tick value from the constructor, the config file, datapacks and setItem passes through
	 * clamp into this range, so no stored rule can be 0. Taking an item away is done with deletion
	 * or removal lists instead.
	 */
	private static final int MIN_TICKS = 1;
	private static final int MAX_TICKS = 20_000;

	/**
	 * Config layer, mirrored to and from the JSON file. loadConfig clears all three before
	 * reading. The linked set keeps deletions in the order they were added, and the saved array
	 * keeps that order.
	 */
	private final Map<String, Integer> itemRules = new HashMap<>();
	private final Map<String, Integer> tagRules = new HashMap<>();
	private final Set<String> deletedItems = new LinkedHashSet<>();

	/**
	 * Filled only by the constructor and never changed afterwards.
	 */
	private final Map<String, Integer> builtinItems = new HashMap<>();
	private final Map<String, Integer> builtinTags = new HashMap<>();

	/**
	 * Each of these is replaced whole rather than edited. Readers such as overrideTicks see either
	 * the old map or the new one. Until the first snapshot is applied they are empty.
	 */
	private volatile Map<String, Integer> datapackItems = Map.of();
	private volatile Map<String, Integer> datapackTags = Map.of();
	private volatile Set<String> datapackRemovedItems = Set.of();
	private volatile Set<String> datapackRemovedTags = Set.of();
	/**
	 * effectiveTags is a TreeMap, so iterating it visits tag ids in sorted order.
	 */
	private volatile Map<String, Integer> effectiveItems = Map.of();
	private volatile Map<String, Integer> effectiveTags = Map.of();

	/**
	 * custom is true only when the id has an entry in the config item rules, not when it comes
	 * only from the built-in or datapack layers.
	 */
	public record FuelEntry(String id, class_1792 item, int ticks, boolean custom) {}
	public record FuelSnapshot(Map<String, Integer> items, Map<String, Integer> tags, Set<String> removedItems, Set<String> removedTags) {}

	/**
	 * The constructor does not call recomputeEffective, so lookups return nothing from these
	 * tables until loadConfig runs or a snapshot is applied.
	 */
	public FuelRules() {
		addBuiltinTag("minecraft:planks", 300);
		addBuiltinTag("minecraft:wooden_slabs", 150);
		addBuiltinTag("minecraft:wooden_stairs", 300);
		addBuiltinTag("minecraft:wooden_fences", 300);
		addBuiltinTag("minecraft:fence_gates", 300);
		addBuiltinTag("minecraft:wooden_doors", 300);
		addBuiltinTag("minecraft:wooden_trapdoors", 300);
		addBuiltinTag("minecraft:wooden_buttons", 100);
		addBuiltinTag("minecraft:wooden_pressure_plates", 300);
		addBuiltinTag("minecraft:logs_that_burn", 300);
		addBuiltinTag("minecraft:saplings", 100);
		addBuiltinTag("minecraft:leaves", 100);
		addBuiltinTag("minecraft:wool", 100);
		addBuiltinTag("minecraft:wool_carpets", 67);
		addBuiltinTag("minecraft:banners", 100);
		addBuiltinTag("minecraft:beds", 700);
		addBuiltinTag("minecraft:boats", 400);
		addBuiltinTag("minecraft:chest_boats", 500);
		addBuiltinTag("minecraft:signs", 300);
		addBuiltinTag("minecraft:hanging_signs", 300);
		addBuiltinTag("minecraft:flowers", 50);
		addBuiltinTag("minecraft:small_flowers", 50);
		addBuiltinTag("minecraft:tall_flowers", 100);
		addBuiltinItem("minecraft:stick", 100);
		addBuiltinItem("minecraft:bowl", 100);
		addBuiltinItem("minecraft:book", 100);
		addBuiltinItem("minecraft:written_book", 100);
		addBuiltinItem("minecraft:enchanted_book", 100);
		addBuiltinItem("minecraft:paper", 50);
		addBuiltinItem("minecraft:map", 100);
		addBuiltinItem("minecraft:filled_map", 100);
		addBuiltinItem("minecraft:leather", 100);
		addBuiltinItem("minecraft:leather_helmet", 200);
		addBuiltinItem("minecraft:leather_chestplate", 300);
		addBuiltinItem("minecraft:leather_leggings", 300);
		addBuiltinItem("minecraft:leather_boots", 200);
		addBuiltinItem("minecraft:wooden_sword", 150);
		addBuiltinItem("minecraft:wooden_pickaxe", 150);
		addBuiltinItem("minecraft:wooden_axe", 150);
		addBuiltinItem("minecraft:wooden_shovel", 100);
		addBuiltinItem("minecraft:wooden_hoe", 100);
		addBuiltinItem("minecraft:wooden_spear", 150);
		addBuiltinItem("minecraft:chest", 500);
		addBuiltinItem("minecraft:trapped_chest", 500);
		addBuiltinItem("minecraft:bookshelf", 900);
		addBuiltinItem("minecraft:chiseled_bookshelf", 900);
		addBuiltinItem("minecraft:cartography_table", 500);
		addBuiltinItem("minecraft:crafting_table", 500);
		addBuiltinItem("minecraft:loom", 500);
		addBuiltinItem("minecraft:barrel", 500);
		addBuiltinItem("minecraft:composter", 300);
		addBuiltinItem("minecraft:scaffolding", 300);
		addBuiltinItem("minecraft:ladder", 300);
		addBuiltinItem("minecraft:bow", 150);
		addBuiltinItem("minecraft:crossbow", 200);
		addBuiltinItem("minecraft:brush", 100);
		addBuiltinItem("minecraft:painting", 100);
		addBuiltinItem("minecraft:item_frame", 150);
		addBuiltinItem("minecraft:glow_item_frame", 150);
		addBuiltinItem("minecraft:dead_bush", 100);
		addBuiltinItem("minecraft:vine", 50);
		addBuiltinItem("minecraft:kelp", 50);
		addBuiltinItem("minecraft:seagrass", 50);
		addBuiltinItem("minecraft:sugar_cane", 100);
		addBuiltinItem("minecraft:cactus", 100);
		addBuiltinItem("minecraft:bamboo", 50);
		addBuiltinItem("minecraft:bamboo_mosaic", 300);
		addBuiltinItem("minecraft:blaze_powder", 1300);
		addBuiltinItem("minecraft:fire_charge", 1000);
		addBuiltinItem("minecraft:torch", 200);
		addBuiltinItem("minecraft:soul_torch", 200);
		addBuiltinItem("minecraft:hay_block", 600);
	}

	private void addBuiltinItem(String id, int ticks) {
		builtinItems.put(id, clamp(ticks));
	}

	private void addBuiltinTag(String id, int ticks) {
		builtinTags.put(id, clamp(ticks));
	}

	/**
	 * For example, clamp(0) gives 1, clamp(67) stays 67 and clamp(30000) gives 20000.
	 */
	private static int clamp(int ticks) {
		return Math.max(MIN_TICKS, Math.min(MAX_TICKS, ticks));
	}

	/**
	 * A missing file is created from the current config layer, which is empty at this point. Any
	 * exception while reading, including a root that is not an object, is logged, and the
	 * effective maps are still recomputed so lookups keep working.
	 */
	public synchronized void loadConfig() {
		itemRules.clear();
		tagRules.clear();
		deletedItems.clear();

		try {
			if (Files.exists(CONFIG_PATH)) {
				try (BufferedReader reader = Files.newBufferedReader(CONFIG_PATH, StandardCharsets.UTF_8)) {
					JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();
					readMap(root, "items", itemRules);
					readMap(root, "tags", tagRules);
					readArray(root, "deleted_items", deletedItems);
				}
			} else {
				saveConfig();
			}
		} catch (Exception exception) {
			LOGGER.warn("无法读取 fl_flaming_remastered.json，将使用默认燃料目录", exception);
		}

		recomputeEffective();
	}

	/**
	 * Entries whose value is not a number are skipped. Keys are normalized, so "stick" and
	 * "minecraft:stick" become one key, and a later entry overwrites an earlier one. This is the
	 * same merge used across datapack files.
	 */
	private static void readMap(JsonObject root, String name, Map<String, Integer> destination) {
		if (!root.has(name) || !root.get(name).isJsonObject()) {
			return;
		}
		for (Map.Entry<String, JsonElement> entry : root.getAsJsonObject(name).entrySet()) {
			if (entry.getValue().isJsonPrimitive() && entry.getValue().getAsJsonPrimitive().isNumber()) {
				destination.put(normalize(entry.getKey()), clamp(entry.getValue().getAsInt()));
			}
		}
	}

	/**
	 * Only the config layer is written, never the built-in or datapack layers. An IOException is
	 * logged rather than thrown, so callers still update memory when the write fails.
	 */
	public synchronized void saveConfig() {
		try {
			Files.createDirectories(CONFIG_PATH.getParent());
			JsonObject root = new JsonObject();
			JsonObject items = new JsonObject();
			itemRules.forEach(items::addProperty);
			JsonObject tags = new JsonObject();
			tagRules.forEach(tags::addProperty);
			JsonArray deleted = new JsonArray();
			deletedItems.forEach(deleted::add);
			root.add("items", items);
			root.add("tags", tags);
			root.add("deleted_items", deleted);
			Files.writeString(CONFIG_PATH, root.toString() + System.lineSeparator(), StandardCharsets.UTF_8);
		} catch (IOException exception) {
			LOGGER.warn("无法保存 fl_flaming_remastered.json", exception);
		}
	}

	// Precedence: builtin < config < datapack; datapack removals and config deletions win over all.
	private synchronized void recomputeEffective() {
		// Worked case: stick is 100 built in, 200 in config and 400 in a datapack, so it becomes
		// 400. If any datapack lists it under remove_items, or config lists it under
		// deleted_items, it is left out entirely.
		Map<String, Integer> items = new HashMap<>(builtinItems);
		items.putAll(itemRules);
		datapackItems.forEach(items::put);
		datapackRemovedItems.forEach(items::remove);
		deletedItems.forEach(items::remove);

		// Tags have no config deletion list, so only datapack removals drop a tag.
		Map<String, Integer> tags = new HashMap<>(builtinTags);
		tags.putAll(tagRules);
		datapackTags.forEach(tags::put);
		datapackRemovedTags.forEach(tags::remove);

		// Each map is built fully before one volatile write publishes it, so a lock-free reader
		// never sees a half-merged table.
		effectiveItems = Map.copyOf(items);
		effectiveTags = new TreeMap<>(tags);
	}

	/**
	 * The listener is static but always writes into FlamingMod.RULES, the shared instance.
	 */
	public static final IdentifiableResourceReloadListener RELOAD_LISTENER = new IdentifiableResourceReloadListener() {
		@Override public class_2960 getFabricId() { return new class_2960("fl_flaming_remastered", "fuel_rules"); }

		@Override
		public CompletableFuture<Void> method_25931(class_3302.class_4045 barrier, class_3300 manager, class_3695 prepareProfiler, class_3695 applyProfiler, Executor prepareExecutor, Executor applyExecutor) {
			// Parsing runs on the prepare executor. The snapshot then goes through
			// barrier::method_18352, and only the future it returns continues to applySnapshot on
			// the apply executor.
			return CompletableFuture.supplyAsync(() -> collectSnapshot(manager), prepareExecutor)
					.thenCompose(barrier::method_18352)
					.thenAcceptAsync(FuelRules::applySnapshot, applyExecutor);
		}

		@Override public String method_22322() { return "fl_flaming_remastered:fuel_rules"; }
	};

	private static FuelSnapshot collectSnapshot(class_3300 manager) {
		Map<String, Integer> items = new LinkedHashMap<>();
		Map<String, Integer> tags = new LinkedHashMap<>();
		Set<String> removedItems = new HashSet<>();
		Set<String> removedTags = new HashSet<>();
		// Only resources whose path ends in ".json" are listed.
		List<Map.Entry<class_2960, class_3298>> files = new ArrayList<>(manager.method_14488("flaming/fuels", id -> id.method_12832().endsWith(".json")).entrySet());
		// Sorting by id string makes the merge order repeatable, so when two files set the same
		// item, the one whose id sorts later wins.
		files.sort(Comparator.comparing(entry -> entry.getKey().toString()));
		for (Map.Entry<class_2960, class_3298> file : files) {
			// A file that fails to open or parse is logged, and the loop goes on to the next file.
			try (InputStream stream = file.getValue().method_14482()) {
				JsonObject root = JsonParser.parseReader(new BufferedReader(new InputStreamReaderStream(stream))).getAsJsonObject();
				readMap(root, "items", items);
				readMap(root, "tags", tags);
				// Removals are gathered into sets across all files regardless of order, so a
				// removal in any file beats a value in any other file.
				readArray(root, "remove_items", removedItems);
				readArray(root, "remove_tags", removedTags);
			} catch (Exception exception) {
				LOGGER.warn("跳过燃料数据包文件 {}", file.getKey(), exception);
			}
		}
		return new FuelSnapshot(items, tags, removedItems, removedTags);
	}

	private static void readArray(JsonObject root, String name, Set<String> destination) {
		if (root.has(name) && root.get(name).isJsonArray()) {
			// Each element is normalized the same way as map keys, so removal lists match ids
			// written without a namespace.
			root.getAsJsonArray(name).forEach(element -> destination.add(normalize(element.getAsString())));
		}
	}

	/** The id as the commands store it ("stick" becomes "minecraft:stick"); an invalid one stays as written. */
	private static String normalize(String raw) {
		class_2960 location = parseId(raw);
		return location == null ? raw : location.toString();
	}

	/**
	 * Locking the shared instance stops this recompute from interleaving with setItem, removeItem
	 * or loadConfig.
	 */
	private static void applySnapshot(FuelSnapshot snapshot) {
		FuelRules rules = FlamingMod.RULES;
		synchronized (rules) {
			rules.datapackItems = snapshot.items();
			rules.datapackTags = snapshot.tags();
			rules.datapackRemovedItems = snapshot.removedItems();
			rules.datapackRemovedTags = snapshot.removedTags();
			rules.recomputeEffective();
		}
	}

	/**
	 * Returns null when no rule applies, so the caller falls back to vanilla, and returns 0 when a
	 * datapack removed the item or one of its tags. Items in the config deleted_items list are not
	 * in effectiveItems and are not checked here, so they fall through to tags and then to
	 * vanilla.
	 */
	public Integer overrideTicks(class_1799 stack) {
		if (stack.method_7960()) return null;
		String id = class_7923.field_41178.method_10221(stack.method_7909()).toString();
		Integer ticks = effectiveItems.get(id);
		if (ticks != null) return ticks;
		// If a datapack removes minecraft:stick, it is absent from effectiveItems and 0 is
		// returned before any tag is examined.
		if (datapackRemovedItems.contains(id)) return 0;
		// Tag rules are checked in alphabetical order of the tag id, so when a stack matches
		// several tagged rules, the rule whose tag id sorts first wins.
		for (Map.Entry<String, Integer> rule : effectiveTags.entrySet()) {
			// Keys that fail to parse give a null tag and are skipped.
			class_6862<class_1792> tag = parseTag(rule.getKey());
			if (tag != null && stack.method_31573(tag)) return rule.getValue();
		}
		// Removed tags are consulted only after no effective tag matched. An item in both a
		// removed tag and a kept tag gets the kept tag's ticks.
		if (datapackRemovedTags.stream().anyMatch(name -> {
			class_6862<class_1792> tag = parseTag(name);
			return tag != null && stack.method_31573(tag);
		})) return 0;
		return null;
	}

	public int burnTicks(class_1799 stack) {
		if (stack.method_7960()) return 0;
		// An override of 0 is returned as 0. It does not fall back to vanilla.
		Integer override = overrideTicks(stack);
		return override != null ? override : vanillaFuelTicks(stack.method_7909());
	}

	/**
	 * The vanilla value comes from the map returned by class_2609.method_11196. An absent entry or
	 * any Throwable reads as 0 ticks.
	 */
	private static int vanillaFuelTicks(class_1792 item) {
		try {
			Integer ticks = class_2609.method_11196().get(item);
			return ticks == null ? 0 : ticks;
		} catch (Throwable ignored) {
			return 0;
		}
	}

	public int getFuelTicks(class_1792 item) {
		// This item is answered with 0 before a stack is built.
		if (item == class_1802.field_8162) return 0;
		return burnTicks(new class_1799(item));
	}

	/**
	 * Matches only ids in effectiveItems, not tags or vanilla fuels, by case-insensitive
	 * substring. A null query becomes "", which matches every id. Results are sorted and cut to
	 * the first 20.
	 */
	public List<String> search(String query) {
		String lower = query == null ? "" : query.toLowerCase(Locale.ROOT);
		List<String> results = new ArrayList<>();
		Set<String> ids = new HashSet<>(effectiveItems.keySet());
		for (String id : ids) {
			if (id.toLowerCase(Locale.ROOT).contains(lower)) results.add(id);
		}
		results.sort(String::compareTo);
		return results.size() > 20 ? results.subList(0, 20) : results;
	}

	/**
	 * Copying into a TreeMap lists entries sorted by id. Ids that fail to parse, or that the
	 * registry resolves to null or to the class_1802.field_8162 item, are left out.
	 */
	public List<FuelEntry> getEditableItems() {
		Map<String, Integer> effective = new TreeMap<>(effectiveItems);
		List<FuelEntry> list = new ArrayList<>();
		effective.forEach((id, ticks) -> {
			class_2960 location = parseId(id);
			if (location == null) return;
			class_1792 item = class_7923.field_41178.method_10223(location);
			if (item != null && item != class_1802.field_8162) {
				list.add(new FuelEntry(location.toString(), item, ticks, itemRules.containsKey(id)));
			}
		});
		return list;
	}

	/**
	 * Ids the registry does not contain are rejected with false. Taking the id off the deletion
	 * list lets the new rule show again. For example, setItem("stick", 0) stores minecraft:stick
	 * as 1.
	 */
	public synchronized boolean setItem(String id, int ticks) {
		class_2960 location = parseId(id);
		if (location == null || !class_7923.field_41178.method_10250(location)) return false;
		deletedItems.remove(location.toString());
		itemRules.put(location.toString(), clamp(ticks));
		saveConfig();
		recomputeEffective();
		return true;
	}

	/**
	 * The registry is not checked here. The key is always added to deletedItems, so the call
	 * returns false only when there was no rule and the id was already deleted. A repeated call is
	 * one such case, yet it still saves the file.
	 */
	public synchronized boolean removeItem(String id) {
		class_2960 location = parseId(id);
		if (location == null) return false;
		String key = location.toString();
		boolean changed = itemRules.remove(key) != null;
		if (deletedItems.add(key)) changed = true;
		saveConfig();
		recomputeEffective();
		return changed;
	}

	public class_2561 describe(class_1792 item) {
		int ticks = getFuelTicks(item);
		if (ticks <= 0) return null;
		// Rounds up to whole seconds: 67 ticks gives (67+19)/20 = 4, 20 ticks gives 1, and 0 or
		// less already returned null.
		int seconds = (ticks + 19) / 20;
		return class_2561.method_43469("tooltip.fl_flaming_remastered.fuel", seconds);
	}

	private static class_2960 parseId(String raw) {
		try {
			// Splits on the first colon only. "stick" becomes namespace minecraft with path stick,
			// and "a:b:c" becomes namespace a with path "b:c". An exception from the constructor
			// is logged and turns into null.
			String[] parts = raw.split(":", 2);
			return parts.length == 2 ? new class_2960(parts[0], parts[1]) : new class_2960("minecraft", raw);
		} catch (Exception exception) {
			LOGGER.warn("忽略无效物品 ID: {}", raw);
			return null;
		}
	}

	private static class_6862<class_1792> parseTag(String raw) {
		class_2960 location = parseId(raw);
		// Returns null when the id does not parse, and every caller skips such tags.
		return location == null ? null : class_6862.method_40092(class_7924.field_41197, location);
	}

	/**
	 * Decodes datapack files as UTF-8 rather than the platform default charset.
	 */
	private static final class InputStreamReaderStream extends InputStreamReader {
		InputStreamReaderStream(InputStream in) { super(in, StandardCharsets.UTF_8); }
	}
}
