/*
 * Resolves the decor Rule for a block state, item stack or bare id by trying three sources in
 * turn: rules loaded from data packs, then DecorConfig, then the built-in DecorPointRegistry
 * tables, falling back to Rule.NONE. The single instance is registered as a reload listener on the
 * decor_points data directory. Each reload parses the JSON, lays the config rules over it and
 * publishes the result as one immutable map. Until the first reload that map is empty, so lookups
 * fall through to config and the registry.
 */
package cn.ixvemex.generated.generatedmod;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.event.AddReloadListenerEvent;

public final class DecorPointRules extends SimpleJsonResourceReloadListener {
    private static final Gson GSON = new Gson();
    private static final DecorPointRules INSTANCE = new DecorPointRules();
    /**
     * Volatile and always replaced whole rather than changed, so readers on other threads see
     * either the old map or the new complete one.
     */
    private static volatile Map<ResourceLocation, Rule> rules = Map.of();

    private DecorPointRules() {
        super(GSON, "decor_points");
    }

    public static void registerReloadListener(AddReloadListenerEvent event) {
        event.addListener(INSTANCE);
    }

    public static void ensureLoaded() {
        DecorConfig.ensureLoaded();
    }

    /**
     * Never returns null; NONE means the block does not score.
     */
    public static Rule rule(BlockState state) {
        ResourceLocation id = BuiltInRegistries.BLOCK.getKey(state.getBlock());
        Rule rule = rules.get(id);
        if (rule != null) return rule;
        rule = DecorConfig.blockRule(id);
        if (rule != null) return rule;
        rule = DecorPointRegistry.ruleForBlockState(state);
        return rule != null ? rule : Rule.NONE;
    }

    public static Rule ruleForItem(ItemStack stack) {
        // A block item scores as its block's default state when that state gives points. Otherwise
        // the item's own id is tried, so a block item whose block scores nothing can still match
        // by item id or item tag.
        if (stack.getItem() instanceof BlockItem blockItem) {
            Rule blockRule = rule(blockItem.getBlock().defaultBlockState());
            if (blockRule.points() > 0) return blockRule;
        }
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(stack.getItem());
        Rule itemRule = rules.get(id);
        if (itemRule != null) return itemRule;
        // DecorConfig's table is looked up by id, so an item id can match it too.
        itemRule = DecorConfig.blockRule(id);
        if (itemRule != null) return itemRule;
        itemRule = DecorPointRegistry.ruleFor(id);
        if (itemRule != null) return itemRule;
        itemRule = DecorPointRegistry.ruleForItemTag(stack);
        return itemRule != null ? itemRule : Rule.NONE;
    }

    /**
     * Resolves by id alone, with no tag lookup, so anything scored only through a block tag comes
     * back as NONE here. DecorPointService caps a block's count with the rule its scan found.
     */
    public static Rule ruleForLocation(ResourceLocation id) {
        Rule itemRule = rules.get(id);
        if (itemRule != null) return itemRule;
        itemRule = DecorConfig.blockRule(id);
        if (itemRule != null) return itemRule;
        itemRule = DecorPointRegistry.ruleFor(id);
        return itemRule != null ? itemRule : Rule.NONE;
    }

    @Override
    protected void apply(Map<ResourceLocation, JsonElement> values, ResourceManager resourceManager, ProfilerFiller profiler) {
        Map<ResourceLocation, Rule> loaded = new HashMap<>();
        for (JsonElement value : values.values()) {
            if (!value.isJsonObject()) continue;
            JsonObject root = value.getAsJsonObject();
            // Accepts either {"blocks": {...}} or a file whose top level is the id map itself. For
            // example, {"minecraft:lantern": {"points": 3}} yields Rule(3, Integer.MAX_VALUE).
            JsonObject blocks = root.has("blocks") && root.get("blocks").isJsonObject() ? root.getAsJsonObject("blocks") : root;
            for (Map.Entry<String, JsonElement> entry : blocks.entrySet()) {
                try {
                    JsonObject ruleObject = entry.getValue().getAsJsonObject();
                    if (!ruleObject.has("points")) continue;
                    // Negative values clamp to 0, and a missing maximum_count means no cap.
                    int points = Math.max(0, ruleObject.get("points").getAsInt());
                    int maximum = ruleObject.has("maximum_count") ? Math.max(0, ruleObject.get("maximum_count").getAsInt()) : Integer.MAX_VALUE;
                    // When several files name the same id, the file iterated last wins.
                    loaded.put(ResourceLocation.parse(entry.getKey()), new Rule(points, maximum));
                } catch (RuntimeException ignored) {
                    // Malformed entries are skipped.
                }
            }
        }
        DecorConfig.load();
        // Config rules are put after the pack rules, so a config entry replaces a pack entry with
        // the same id.
        for (Map.Entry<ResourceLocation, Rule> entry : DecorConfig.blockRules().entrySet()) {
            if (entry.getValue().points() <= 0 && entry.getValue().maximumCount() <= 0) {
                // Zeroed entries are kept so they override the built-in rules.
                loaded.put(entry.getKey(), entry.getValue());
            } else {
                loaded.put(entry.getKey(), entry.getValue());
            }
        }
        rules = Map.copyOf(loaded);
    }

    /**
     * points is the value of one counted copy and maximumCount is how many copies may score; NONE
     * scores nothing.
     */
    public record Rule(int points, int maximumCount) { public static final Rule NONE = new Rule(0, 0); }
}
