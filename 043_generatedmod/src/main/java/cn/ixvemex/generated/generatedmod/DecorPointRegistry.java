/*
 * Holds the built-in decor scoring table. Each Rule pairs the points one placed thing is worth
 * with how many copies of it may score. The static block fills four tables once at class load, and
 * they are only read afterwards: exact ids, per-namespace defaults, block tags and item tags.
 * ruleFor resolves an id through exact ids, a path-pattern check for the quark namespace and then
 * namespace defaults. ruleForBlockState adds block tags after that, and ruleForItemTag checks item
 * tags on their own. A null result means no built-in rule, and DecorPointRules turns that into
 * Rule.NONE.
 */
package cn.ixvemex.generated.generatedmod;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public final class DecorPointRegistry {
    /**
     * Exact block, item or entity-type ids. This table is checked before every other one, so an id
     * here beats any namespace default or tag.
     */
    private static final Map<ResourceLocation, DecorPointRules.Rule> EXPLICIT = new HashMap<>();
    /**
     * Fallback rule for every id in a namespace that has no exact entry, except the paths that
     * isExcludedFromNamespace rejects.
     */
    private static final Map<String, DecorPointRules.Rule> NAMESPACE_DEFAULTS = new HashMap<>();
    /**
     * Block tag rules, checked in insertion order; the first tag a state belongs to decides its
     * rule.
     */
    private static final List<TagRule> TAG_RULES = new ArrayList<>();
    /**
     * Item tag rules, read only by ruleForItemTag, which works from an ItemStack rather than an
     * id.
     */
    private static final List<ItemTagRule> ITEM_TAG_RULES = new ArrayList<>();
    /**
     * The sixteen dye colour names, used in the static block to build one stained glass pane id
     * per colour.
     */
    private static final List<String> DYE_COLORS = List.of("white", "orange", "magenta", "light_blue", "yellow", "lime", "pink", "gray", "light_gray", "cyan", "purple", "blue", "brown", "green", "red", "black");

    static {
        // Arguments are points, then maximum count. DecorPointService scores an id as min(count,
        // maximum) times points, so 14 lanterns at (2, 10) add min(14, 10) * 2 = 20.
        add("minecraft:lantern", 2, 10); add("minecraft:soul_lantern", 2, 10); add("minecraft:glowstone", 2, 10);
        add("minecraft:redstone_lamp", 2, 10); add("minecraft:sea_lantern", 3, 10);
        add("minecraft:ochre_froglight", 3, 10); add("minecraft:verdant_froglight", 3, 10); add("minecraft:pearlescent_froglight", 3, 10);
        add("minecraft:torch", 1, 10); add("minecraft:soul_torch", 1, 10);
        // A cap of 1 means only the first copy scores: one enchanting table at (20, 1) gives 20,
        // and any further ones add nothing.
        add("minecraft:bookshelf", 2, 10); add("minecraft:jukebox", 10, 1); add("minecraft:grindstone", 2, 1);
        add("minecraft:stonecutter", 2, 1); add("minecraft:lectern", 2, 1); add("minecraft:fletching_table", 2, 1);
        add("minecraft:smithing_table", 2, 1); add("minecraft:cartography_table", 2, 1); add("minecraft:loom", 2, 1);
        add("minecraft:crafting_table", 2, 1); add("minecraft:enchanting_table", 20, 1); add("minecraft:furnace", 1, 1);
        add("minecraft:blast_furnace", 2, 1); add("minecraft:smoker", 2, 1); add("minecraft:chest", 1, 20);
        add("minecraft:barrel", 1, 20); add("minecraft:beacon", 50, 1);
        // These ids name entity types rather than blocks. DecorPointService looks them up by
        // entity type id through ruleForLocation, which reaches this map via ruleFor.
        add("minecraft:item_frame", 1, 10); add("minecraft:glow_item_frame", 2, 10); add("minecraft:armor_stand", 2, 10);
        add("minecraft:painting", 3, 1); add("minecraft:item_display", 2, 10);
        add("excessive_facilities:chandelier", 15, 5);
        add("supplementaries:planter", 2, 5); add("supplementaries:statue", 2, 5);
        add("supplementaries:flower_box", 2, 5); add("supplementaries:urn", 2, 5);
        add("supplementaries:pedestal", 2, 5); add("supplementaries:notice_board", 2, 5);
        add("supplementaries:way_sign", 2, 5); add("supplementaries:way_sign_wall", 2, 5);
        add("supplementaries:doormat", 2, 5); add("supplementaries:cage", 2, 5);
        add("supplementaries:jar", 2, 5); add("supplementaries:jar_boat", 2, 5);
        add("supplementaries:blackboard", 2, 5); add("supplementaries:goblet", 2, 10);
        add("supplementaries:globe", 5, 1); add("supplementaries:globe_sepia", 5, 1); add("supplementaries:hourglass", 5, 1);
        add("supplementaries:blackstone_lamp", 2, 10); add("supplementaries:deepslate_lamp", 2, 10);
        add("supplementaries:end_stone_lamp", 2, 10); add("supplementaries:stone_lamp", 2, 10);
        add("supplementaries:gold_lantern", 2, 10); add("supplementaries:lead_lantern", 2, 10);
        add("supplementaries:candelabra", 2, 10); add("supplementaries:redstone_illuminator", 2, 10);
        add("supplementaries:fire_pit", 2, 10); add("supplementaries:rope_chandelier", 2, 10);
        add("supplementaries:rope_ender_chandelier", 2, 10); add("supplementaries:rope_glow_chandelier", 2, 10);
        add("supplementaries:rope_soul_chandelier", 2, 10);
        add("twilightforest:naga_trophy", 20, 1); add("twilightforest:naga_wall_trophy", 20, 1);
        add("twilightforest:lich_trophy", 20, 1); add("twilightforest:lich_wall_trophy", 20, 1);
        add("twilightforest:minoshroom_trophy", 20, 1); add("twilightforest:minoshroom_wall_trophy", 20, 1);
        add("twilightforest:hydra_trophy", 20, 1); add("twilightforest:hydra_wall_trophy", 20, 1);
        add("twilightforest:knight_phantom_trophy", 20, 1); add("twilightforest:knight_phantom_wall_trophy", 20, 1);
        add("twilightforest:ur_ghast_trophy", 20, 1); add("twilightforest:ur_ghast_wall_trophy", 20, 1);
        add("twilightforest:alpha_yeti_trophy", 20, 1); add("twilightforest:alpha_yeti_wall_trophy", 20, 1);
        add("twilightforest:snow_queen_trophy", 20, 1); add("twilightforest:snow_queen_wall_trophy", 20, 1);
        add("twilightforest:quest_ram_trophy", 20, 1); add("twilightforest:quest_ram_wall_trophy", 20, 1);
        add("farmersdelight:stove", 5, 1); add("farmersdelight:cutting_board", 2, 1);
        add("farmersdelight:cooking_pot", 2, 1); add("farmersdelight:skillet", 2, 1);
        add("farmersdelight:full_tatami_mat", 2, 5); add("farmersdelight:half_tatami_mat", 2, 5);
        add("farmersdelight:tatami", 2, 5);
        add("refurbished_furniture:frying_pan", 4, 1); add("refurbished_furniture:computer", 4, 1);
        add("refurbished_furniture:workbench", 4, 1); add("refurbished_furniture:light_toaster", 4, 1);
        add("refurbished_furniture:dark_toaster", 4, 1); add("refurbished_furniture:light_electricity_generator", 4, 1);
        add("refurbished_furniture:dark_electricity_generator", 4, 1); add("refurbished_furniture:television", 4, 1);
        add("refurbished_furniture:light_microwave", 4, 1); add("refurbished_furniture:dark_microwave", 4, 1);
        add("refurbished_furniture:light_fridge", 4, 1); add("refurbished_furniture:dark_fridge", 4, 1);
        add("refurbished_furniture:light_freezer", 4, 1); add("refurbished_furniture:dark_freezer", 4, 1);
        add("refurbished_furniture:light_stove", 4, 1); add("refurbished_furniture:dark_stove", 4, 1);
        add("refurbished_furniture:light_range_hood", 4, 1); add("refurbished_furniture:dark_range_hood", 4, 1);
        add("primogemcraft:sanyueqidiaoxiang_01", 37, 1);
        // The one-argument addTag resolves in the minecraft namespace, so "doors" becomes the
        // block tag minecraft:doors.
        addTag("doors", 1, 10); addTag("fences", 1, 10); addTag("fence_gates", 1, 10);
        addTag("stairs", 1, 10); addTag("candles", 1, 10); addTag("banners", 1, 10); addTag("flower_pots", 1, 10);
        addTag("beds", 2, 1); addTag("anvil", 4, 1); addTag("shulker_boxes", 1, 20);
        addTag("supplementaries", "flags", 2, 5); addTag("supplementaries", "buntings", 2, 5);
        addTag("supplementaries", "presents", 2, 5); addTag("supplementaries", "trapped_presents", 2, 5);
        addTag("supplementaries", "item_shelves", 2, 5); addTag("supplementaries", "sacks", 2, 5);
        addTag("supplementaries", "globes", 5, 1); addTag("supplementaries", "candle_holders", 2, 10); addTag("supplementaries", "sconces", 2, 10);
        addTag("farmersdelight", "cabinets", 2, 5); addTag("ad_astra", "globes", 5, 1);
        // This is the only item tag entry; it is consulted when an ItemStack matches no id-based
        // rule.
        addItemTag("twilightforest", "trophies", 20, 1);
        addTag("ad_astra", "globes", 5, 1); addTag("twilightforest", "trophies", 20, 1);
        // Produces ids such as minecraft:white_stained_glass_pane, sixteen in all, each worth 1
        // point and capped at 10.
        for (String color : DYE_COLORS) add("minecraft:" + color + "_stained_glass_pane", 1, 10);
        // Namespace defaults apply only when neither an exact id nor the quark patterns matched.
        NAMESPACE_DEFAULTS.put("mcwfurnitures", new DecorPointRules.Rule(2, 5));
        NAMESPACE_DEFAULTS.put("mcwlights", new DecorPointRules.Rule(1, 10));
        NAMESPACE_DEFAULTS.put("refurbished_furniture", new DecorPointRules.Rule(2, 5));
        NAMESPACE_DEFAULTS.put("cookingforblockheads", new DecorPointRules.Rule(2, 5));
        NAMESPACE_DEFAULTS.put("displaydelight", new DecorPointRules.Rule(2, 1));
        NAMESPACE_DEFAULTS.put("beautify", new DecorPointRules.Rule(2, 5));
    }

    /**
     * Static tables only; no instances are made.
     */
    private DecorPointRegistry() { }

    /**
     * ResourceLocation.parse puts a string without a namespace into minecraft. A repeated id
     * replaces the earlier rule because EXPLICIT is a map.
     */
    private static void add(String id, int points, int maximumCount) {
        EXPLICIT.put(ResourceLocation.parse(id), new DecorPointRules.Rule(points, maximumCount));
    }
    /**
     * Tags are only keys here; membership is resolved later by BlockState.is against whatever tags
     * are loaded at that time.
     */
    private static void addTag(String path, int points, int maximumCount) {
        TAG_RULES.add(new TagRule(TagKey.create(Registries.BLOCK, ResourceLocation.withDefaultNamespace(path)), new DecorPointRules.Rule(points, maximumCount)));
    }
    private static void addTag(String namespace, String path, int points, int maximumCount) {
        TAG_RULES.add(new TagRule(TagKey.create(Registries.BLOCK, ResourceLocation.fromNamespaceAndPath(namespace, path)), new DecorPointRules.Rule(points, maximumCount)));
    }
    /**
     * Builds an item-registry tag key, which ruleForItemTag checks against stacks.
     */
    private static void addItemTag(String namespace, String path, int points, int maximumCount) {
        ITEM_TAG_RULES.add(new ItemTagRule(TagKey.create(Registries.ITEM, ResourceLocation.fromNamespaceAndPath(namespace, path)), new DecorPointRules.Rule(points, maximumCount)));
    }

    /**
     * Resolution order is exact id, then the quark furniture patterns at a fixed (2, 5), then the
     * namespace default unless the path is excluded. For example, quark:oak_stool ends in _stool
     * and gets (2, 5). cookingforblockheads:oak_kitchen_floor has a namespace default but is
     * excluded, so it returns null. Returns null, not Rule.NONE, when nothing matches.
     */
    public static DecorPointRules.Rule ruleFor(ResourceLocation id) {
        DecorPointRules.Rule explicit = EXPLICIT.get(id);
        if (explicit != null) return explicit;
        // A quark path that fails the pattern test falls through to NAMESPACE_DEFAULTS, which
        // holds no quark entry, so it ends as null.
        if ("quark".equals(id.getNamespace()) && isQuarkFurniture(id.getPath())) return new DecorPointRules.Rule(2, 5);
        DecorPointRules.Rule namespaceRule = NAMESPACE_DEFAULTS.get(id.getNamespace());
        // The exclusion check only matters when the namespace has a default; without one the
        // result is null either way.
        return namespaceRule == null || isExcludedFromNamespace(id.getNamespace(), id.getPath()) ? null : namespaceRule;
    }

    /**
     * Id-based rules win over tags even when the block is also tagged. A block in no listed tag
     * and with no id rule gives null.
     */
    public static DecorPointRules.Rule ruleForBlockState(BlockState state) {
        DecorPointRules.Rule explicit = ruleFor(BuiltInRegistries.BLOCK.getKey(state.getBlock()));
        if (explicit != null) return explicit;
        // Stops at the first matching tag, so for a block in several tags the order of the addTag
        // calls decides the rule.
        for (TagRule tagRule : TAG_RULES) if (state.is(tagRule.key())) return tagRule.rule();
        return null;
    }

    /**
     * Looks only at tags, not at the stack's id, and returns null when the stack is in none of
     * them.
     */
    public static DecorPointRules.Rule ruleForItemTag(ItemStack stack) {
        for (ItemTagRule tagRule : ITEM_TAG_RULES) {
            if (stack.is(tagRule.key())) return tagRule.rule();
        }
        return null;
    }

    /**
     * Returns an unmodifiable copy of the exact-id table only. Tag rules and namespace defaults
     * are left out, and callers cannot write through it.
     */
    public static Map<ResourceLocation, DecorPointRules.Rule> entries() { return Map.copyOf(EXPLICIT); }
    /**
     * Lists the paths a namespace default must not cover. Examples are any cookingforblockheads
     * path ending in kitchen_floor or connector, and five fixed displaydelight paths.
     */
    private static boolean isExcludedFromNamespace(String namespace, String path) {
        if ("cookingforblockheads".equals(namespace)) return path.endsWith("kitchen_floor") || path.endsWith("connector");
        if ("displaydelight".equals(namespace)) return "bowl".equals(path) || "food_plate".equals(path) || "small_food_plate".equals(path)
                || "glass_showcase".equals(path) || "wood_showcase".equals(path);
        return false;
    }
    /**
     * Matches quark paths by suffix (_bookshelf, _chest, _hedge, _stool, _crate, _lamp, _lantern)
     * or by a few whole names, so oak_crate and crate both match.
     */
    private static boolean isQuarkFurniture(String path) { return path.endsWith("_bookshelf") || path.endsWith("_chest") || path.endsWith("_hedge") || path.endsWith("_stool") || path.endsWith("_crate") || path.endsWith("_lamp") || path.endsWith("_lantern") || path.equals("crate") || path.equals("paper_lantern") || path.equals("paper_lantern_sakura") || path.equals("blaze_lantern") || path.equals("duskbound_lantern"); }
    /**
     * Pairs a block tag with the rule that a state in that tag receives.
     */
    private record TagRule(TagKey<Block> key, DecorPointRules.Rule rule) { }
    private record ItemTagRule(TagKey<Item> key, DecorPointRules.Rule rule) { }
}
