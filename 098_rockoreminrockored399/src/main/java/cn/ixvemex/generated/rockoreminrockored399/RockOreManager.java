/*
 * Builds the list of ore-drop rules and, when a trigger block is broken, chooses one of them.
 * reload parses the configured rules and, if automatic reading is on, adds rules for ore-like
 * registry blocks that are not already configured. Those automatic rules take their values from
 * name matching or from sampling loot tables. Both the rule list and the per-dimension
 * trigger-block map sit in volatile static fields that are replaced whole. select and
 * selectIgnoringTool check canTrigger, classify the block with rockGroup, filter and weight the
 * rules, pick one, then apply a global trigger chance. Both fields start empty, so nothing is
 * selected until reload has run.
 */
package cn.ixvemex.generated.rockoreminrockored399;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraftforge.registries.ForgeRegistries;

/// 石矿规则的加载与掉落选择入口。
public final class RockOreManager {
    /**
     * Swapped as a whole unmodifiable list on each reload and never changed in place, so readers
     * can iterate it without taking the lock.
     */
    private static volatile List<RockOreRule> rules = List.of();
    /**
     * Keys are dimension id strings plus "*" for the union of all three lists; values are
     * lower-cased block id strings, matching the lower-cased lookup in canTrigger.
     */
    private static volatile Map<String, Set<String>> triggerBlocks = Map.of();

    private RockOreManager() {
    }

    /**
     * Passing a null server makes inferDropFromLootTable return null, so unrecognised automatic
     * ores keep the block's own item with counts 1 to 1.
     */
    public static synchronized void reload() {
        reload(null);
    }

    /**
     * Synchronized so that two reloads cannot interleave their rebuilds; readers see each field
     * switch only when it is assigned at the end.
     */
    public static synchronized void reload(MinecraftServer server) {
        // Keyed by ore id, so a later config entry for the same ore replaces the earlier rule
        // while keeping the first entry's position in iteration order.
        Map<String, RockOreRule> configured = new LinkedHashMap<>();
        int fallbackMin = RockOreConfig.AUTO_SCAN_FALLBACK_MIN_HEIGHT.get();
        int fallbackMax = RockOreConfig.AUTO_SCAN_FALLBACK_MAX_HEIGHT.get();
        for (String encoded : RockOreConfig.ORE_RULES.get()) {
            // Entries that RockOreRule.parse rejects come back as null and are dropped without an
            // error.
            RockOreRule rule = RockOreRule.parse(encoded, fallbackMin, fallbackMax);
            if (rule != null) {
                configured.put(rule.oreId().toString(), rule);
            }
        }

        // Configured rules come first in the list, and automatic rules are appended after them in
        // registry discovery order.
        List<RockOreRule> loaded = new ArrayList<>(configured.values());
        if (RockOreConfig.AUTOMATIC_ORE_READING.get()) {
            Set<ResourceLocation> discovered = discoverOreBlocks(server);
            for (ResourceLocation id : discovered) {
                // A configured rule always wins over an automatic one for the same block id.
                if (configured.containsKey(id.toString())) {
                    continue;
                }
                Block block = ForgeRegistries.BLOCKS.getValue(id);
                if (block == null || block == Blocks.f_50016_) {
                    continue;
                }
                // 深板岩变种若存在对应的普通矿石，则跳过，只保留普通矿石的规则。
                ResourceLocation normalId = normalOreId(id);
                // For example, "minecraft:deepslate_iron_ore" is skipped when "minecraft:iron_ore"
                // is registered, because that rule's rock groups already cover deepslate; a
                // deepslate ore with no plain twin still gets its own rule.
                if (!normalId.equals(id) && ForgeRegistries.BLOCKS.containsKey(normalId)) {
                    continue;
                }
                AutoValues values = inferValues(id, block, fallbackMin, fallbackMax, server);
                RockOreRule automatic = RockOreRule.automatic(
                        id,
                        block,
                        values.dropItem,
                        values.minCount,
                        values.maxCount,
                        values.minHeight,
                        values.maxHeight,
                        values.peakHeight,
                        values.weight,
                        values.minimumToolLevel,
                        values.dimensions,
                        values.rockGroups,
                        Set.of("*"),
                        values.minimumExperience,
                        values.maximumExperience,
                        values.extraDrops
                );
                loaded.add(automatic);
            }
        }
        // The rules are published before the trigger map, and the two are assigned separately.
        rules = Collections.unmodifiableList(loaded);
        triggerBlocks = buildTriggerBlocks();
    }

    public static List<RockOreRule> rules() {
        return rules;
    }

    /**
     * Maps a block to the group string that rules match against. In Level.f_46428_, the two listed
     * deepslate blocks and six stone ids get fixed names, and other blocks fall through. Every
     * block in Level.f_46429_ or Level.f_46430_ gets "nether" or "end". Anything else returns its
     * lower-cased id, or "" if unregistered.
     */
    public static String rockGroup(ServerLevel level, BlockState state) {
        ResourceLocation blockId = ForgeRegistries.BLOCKS.getKey(state.m_60734_());
        String id = blockId == null ? "" : blockId.toString().toLowerCase(Locale.ROOT);
        ResourceKey<Level> dimension = level.m_46472_();
        if (dimension == Level.f_46428_) {
            if (state.m_60713_(Blocks.f_152550_) || state.m_60713_(Blocks.f_152551_)) {
                return "overworld_deepslate";
            }
            if (id.equals("minecraft:stone") || id.equals("minecraft:granite") || id.equals("minecraft:diorite")
                    || id.equals("minecraft:andesite") || id.equals("minecraft:tuff") || id.equals("minecraft:calcite")) {
                return "overworld_stone";
            }
        }
        if (dimension == Level.f_46429_) {
            return "nether";
        }
        if (dimension == Level.f_46430_) {
            return "end";
        }
        // For example, dirt in Level.f_46428_ returns "minecraft:dirt", which only matches rules
        // that name that id or accept any group.
        return id;
    }

    /**
     * Looks up the dimension's own allowed set first, and a dimension absent from the map falls
     * back to the "*" union. For example, a modded dimension accepts any block listed for any of
     * the three built-in ones.
     */
    public static boolean canTrigger(ServerLevel level, BlockState state) {
        ResourceLocation id = ForgeRegistries.BLOCKS.getKey(state.m_60734_());
        if (id == null) {
            return false;
        }
        Set<String> allowed = triggerBlocks.get(level.m_46472_().m_135782_().toString());
        if (allowed == null) {
            allowed = triggerBlocks.get("*");
        }
        return allowed != null && allowed.contains(id.toString().toLowerCase(Locale.ROOT));
    }

    /**
     * Returns null when the block cannot trigger, when no rule has positive effective weight, or
     * when the trigger roll fails. player must not be null once candidates exist, because
     * luckMultiplier dereferences it.
     */
    public static SpecialDrop select(ServerLevel level, BlockPos pos, BlockState sourceState, Player player) {
        if (!canTrigger(level, sourceState)) {
            return null;
        }
        String group = rockGroup(level, sourceState);
        List<RockOreRule> candidates = new ArrayList<>();
        double totalWeight = 0.0D;
        for (RockOreRule rule : rules) {
            if (!rule.matches(level, pos, sourceState, player, group)) {
                continue;
            }
            // Effective weight is the rule weight times its height factor at this position, so a
            // weight of 8 with a factor of 0.5 counts as 4. A zero or negative product is left
            // out, so it can neither be picked nor inflate the total.
            double effectiveWeight = rule.weight() * rule.heightWeight(pos.m_123342_());
            if (effectiveWeight <= 0.0D) {
                continue;
            }
            candidates.add(rule);
            totalWeight += effectiveWeight;
        }
        if (candidates.isEmpty() || totalWeight <= 0.0D) {
            return null;
        }

        // The pick is made and consumes a draw before the trigger check, and the trigger check
        // then consumes a second draw.
        RockOreRule selected = pickWeighted(level, pos, candidates, totalWeight);
        // The chance is clamped to the range 0 to 1 below. For example, a global weight of 0.2 and
        // a multiplier of 1.5² = 2.25 give 0.45, and the drop happens only when the draw is below
        // that.
        double triggerChance = RockOreConfig.GLOBAL_TRIGGER_WEIGHT.get() * luckMultiplier(player);
        if (level.m_213780_().m_188500_() >= Math.max(0.0D, Math.min(1.0D, triggerChance))) {
            return null;
        }
        return new SpecialDrop(selected, group);
    }

    /**
     * Same flow as select, but rules are filtered by matchesIgnoringTool without a player, and the
     * trigger chance gets no luck multiplier.
     */
    public static SpecialDrop selectIgnoringTool(ServerLevel level, BlockPos pos, BlockState sourceState) {
        if (!canTrigger(level, sourceState)) {
            return null;
        }
        String group = rockGroup(level, sourceState);
        List<RockOreRule> candidates = new ArrayList<>();
        double totalWeight = 0.0D;
        for (RockOreRule rule : rules) {
            if (!rule.matchesIgnoringTool(level, pos, sourceState, group)) {
                continue;
            }
            double effectiveWeight = rule.weight() * rule.heightWeight(pos.m_123342_());
            if (effectiveWeight <= 0.0D) {
                continue;
            }
            candidates.add(rule);
            totalWeight += effectiveWeight;
        }
        if (candidates.isEmpty() || totalWeight <= 0.0D) {
            return null;
        }
        RockOreRule selected = pickWeighted(level, pos, candidates, totalWeight);
        double triggerChance = RockOreConfig.GLOBAL_TRIGGER_WEIGHT.get();
        if (level.m_213780_().m_188500_() >= Math.max(0.0D, Math.min(1.0D, triggerChance))) {
            return null;
        }
        return new SpecialDrop(selected, group);
    }

    /**
     * Recomputes each candidate's effective weight in list order, so the candidates and
     * totalWeight must come from the same loop as the caller's. Example: weights 10 and 5 give a
     * total of 15; a roll of 12 becomes 2 after the first and -3 after the second, so the second
     * rule is picked.
     */
    private static RockOreRule pickWeighted(ServerLevel level, BlockPos pos, List<RockOreRule> candidates, double totalWeight) {
        double roll = level.m_213780_().m_188500_() * totalWeight;
        // Acts as the default if rounding keeps the roll from going negative, which can happen
        // when the draw times the total lands on the total itself.
        RockOreRule selected = candidates.get(candidates.size() - 1);
        for (RockOreRule candidate : candidates) {
            roll -= candidate.weight() * candidate.heightWeight(pos.m_123342_());
            if (roll < 0.0D) {
                selected = candidate;
                break;
            }
        }
        return selected;
    }

    /**
     * Without the MobEffects.f_19621_ effect the multiplier is 1.
     */
    private static double luckMultiplier(Player player) {
        if (!player.m_21023_(MobEffects.f_19621_)) {
            return 1.0D;
        }
        int amplifier = player.m_21124_(MobEffects.f_19621_).m_19564_();
        double perLevel = Math.max(0.0D, RockOreConfig.LUCK_PER_LEVEL_MULTIPLIER.get());
        // Scales with the effect amplifier plus one. With a per-level value of 1.5, amplifier 0
        // gives 1.5 and amplifier 1 gives 2.25. A negative setting is clamped to 0, which drives
        // the trigger chance to 0 while the effect is active.
        return Math.pow(perLevel, amplifier + 1);
    }

    private static Map<String, Set<String>> buildTriggerBlocks() {
        Map<String, Set<String>> result = new HashMap<>();
        result.put(Level.f_46428_.m_135782_().toString(), parseBlockIds(RockOreConfig.OVERWORLD_TRIGGER_BLOCKS.get()));
        result.put(Level.f_46429_.m_135782_().toString(), parseBlockIds(RockOreConfig.NETHER_TRIGGER_BLOCKS.get()));
        result.put(Level.f_46430_.m_135782_().toString(), parseBlockIds(RockOreConfig.END_TRIGGER_BLOCKS.get()));
        // The "*" entry is the union of the three lists in a fixed order, with duplicates removed.
        Set<String> all = new LinkedHashSet<>();
        all.addAll(result.get(Level.f_46428_.m_135782_().toString()));
        all.addAll(result.get(Level.f_46429_.m_135782_().toString()));
        all.addAll(result.get(Level.f_46430_.m_135782_().toString()));
        result.put("*", Collections.unmodifiableSet(all));
        return Collections.unmodifiableMap(result);
    }

    /**
     * Trims each entry and drops those for which ResourceLocation.m_135820_ returns null. It
     * lower-cases the rest so that canTrigger's lower-cased lookup matches them.
     */
    private static Set<String> parseBlockIds(Collection<? extends String> values) {
        Set<String> result = new LinkedHashSet<>();
        for (String value : values) {
            ResourceLocation id = ResourceLocation.m_135820_(value.trim());
            if (id != null) {
                result.add(id.toString().toLowerCase(Locale.ROOT));
            }
        }
        return Collections.unmodifiableSet(result);
    }

    /**
     * Walks every registered block and keeps the ids of the ore-like ones in registry order; the
     * server argument plays no part in the result.
     */
    private static Set<ResourceLocation> discoverOreBlocks(MinecraftServer server) {
        Set<ResourceLocation> discovered = new LinkedHashSet<>();
        for (Block block : ForgeRegistries.BLOCKS.getValues()) {
            if (isOreLike(block)) {
                ResourceLocation id = ForgeRegistries.BLOCKS.getKey(block);
                if (id != null) {
                    discovered.add(id);
                }
            }
        }
        return discovered;
    }

    private static boolean isOreLike(Block block) {
        BlockState state = block.m_49966_();
        ResourceLocation id = ForgeRegistries.BLOCKS.getKey(block);
        if (id == null) {
            return false;
        }
        String path = id.m_135815_().toLowerCase(Locale.ROOT);
        // A block counts when its default state carries any of the eight listed tags, or when its
        // path, in any namespace, is exactly one of the two names.
        return state.m_204336_(BlockTags.f_144262_)
                || state.m_204336_(BlockTags.f_144258_)
                || state.m_204336_(BlockTags.f_144264_)
                || state.m_204336_(BlockTags.f_13043_)
                || state.m_204336_(BlockTags.f_144260_)
                || state.m_204336_(BlockTags.f_144261_)
                || state.m_204336_(BlockTags.f_144259_)
                || state.m_204336_(BlockTags.f_144263_)
                || path.equals("nether_quartz_ore")
                || path.equals("ancient_debris");
    }

    /// 去掉 `deepslate_` 前缀，得到对应普通矿石的 id；否则原样返回。
    private static ResourceLocation normalOreId(ResourceLocation id) {
        String path = id.m_135815_();
        // For example, "minecraft:deepslate_gold_ore" becomes "minecraft:gold_ore".
        if (path.startsWith("deepslate_")) {
            return ResourceLocation.fromNamespaceAndPath(id.m_135827_(), path.substring("deepslate_".length()));
        }
        return id;
    }

    /**
     * Starts from defaults: the block's own item, counts 1 to 1, fallback heights with the peak at
     * their integer midpoint, weight 1, any dimension and any group. It then overrides these when
     * the name matches a known ore, raises the tool level from tags, and finally samples the loot
     * table for unmatched names.
     */
    private static AutoValues inferValues(
            ResourceLocation id,
            Block block, int fallbackMin, int fallbackMax, MinecraftServer server
    ) {
        String path = id.m_135815_().toLowerCase(Locale.ROOT);
        // Removing the deepslate prefix lets deepslate variants share the same name matching as
        // the plain ore.
        String base = path.startsWith("deepslate_") ? path.substring("deepslate_".length()) : path;

        Item dropItem = block.m_5456_();
        int minCount = 1;
        int maxCount = 1;
        int minHeight = fallbackMin;
        int maxHeight = fallbackMax;
        // For example, fallbacks 0 and 64 give a peak of 32; the sum is divided with integer
        // division.
        int peakHeight = (fallbackMin + fallbackMax) / 2;
        double weight = 1.0D;
        int minimumToolLevel = 0;
        int minimumExperience = 0;
        int maximumExperience = 0;
        Set<String> dimensions = Set.of("*");
        Set<String> rockGroups = Set.of("*");
        boolean recognized = false;

        // Matching is by substring in this order, so the first hit wins. "nether_gold" must be
        // tested before "gold", because "nether_gold_ore" would otherwise take the overworld gold
        // values.
        if (base.contains("ancient_debris")) {
            dropItem = Items.f_42419_;
            minCount = 1;
            maxCount = 2;
            minHeight = 8;
            maxHeight = 119;
            peakHeight = 15;
            weight = 0.25D;
            minimumToolLevel = 3;
            dimensions = Set.of("minecraft:the_nether");
            rockGroups = Set.of("nether");
            recognized = true;
        } else if (base.contains("nether_gold")) {
            dropItem = Items.f_42587_;
            minCount = 2;
            maxCount = 6;
            minHeight = 10;
            maxHeight = 117;
            peakHeight = 32;
            weight = 6.0D;
            dimensions = Set.of("minecraft:the_nether");
            rockGroups = Set.of("nether");
            recognized = true;
        } else if (base.contains("nether_quartz")) {
            dropItem = Items.f_42692_;
            minCount = 1;
            maxCount = 1;
            minHeight = 10;
            maxHeight = 117;
            peakHeight = 32;
            weight = 8.0D;
            dimensions = Set.of("minecraft:the_nether");
            rockGroups = Set.of("nether");
            recognized = true;
        } else if (base.contains("coal")) {
            dropItem = Items.f_42413_;
            minCount = 1;
            maxCount = 1;
            minHeight = 0;
            maxHeight = 320;
            peakHeight = 96;
            weight = 10.0D;
            dimensions = Set.of("minecraft:overworld");
            rockGroups = Set.of("overworld_stone", "overworld_deepslate");
            recognized = true;
        } else if (base.contains("iron")) {
            dropItem = Items.f_151050_;
            minCount = 1;
            maxCount = 1;
            minHeight = -64;
            maxHeight = 256;
            peakHeight = 16;
            weight = 8.0D;
            minimumToolLevel = 1;
            dimensions = Set.of("minecraft:overworld");
            rockGroups = Set.of("overworld_stone", "overworld_deepslate");
            recognized = true;
        } else if (base.contains("copper")) {
            dropItem = Items.f_151051_;
            minCount = 2;
            maxCount = 5;
            minHeight = 0;
            maxHeight = 96;
            peakHeight = 48;
            weight = 8.0D;
            minimumToolLevel = 1;
            dimensions = Set.of("minecraft:overworld");
            rockGroups = Set.of("overworld_stone", "overworld_deepslate");
            recognized = true;
        } else if (base.contains("gold")) {
            dropItem = Items.f_151053_;
            minCount = 1;
            maxCount = 1;
            minHeight = -64;
            maxHeight = 32;
            peakHeight = -16;
            weight = 4.0D;
            minimumToolLevel = 2;
            dimensions = Set.of("minecraft:overworld");
            rockGroups = Set.of("overworld_stone", "overworld_deepslate");
            recognized = true;
        } else if (base.contains("redstone")) {
            dropItem = Items.f_42451_;
            minCount = 4;
            maxCount = 5;
            minHeight = -64;
            maxHeight = 16;
            peakHeight = -59;
            weight = 5.0D;
            minimumToolLevel = 2;
            minimumExperience = 1;
            maximumExperience = 5;
            dimensions = Set.of("minecraft:overworld");
            rockGroups = Set.of("overworld_stone", "overworld_deepslate");
            recognized = true;
        } else if (base.contains("lapis")) {
            dropItem = Items.f_42534_;
            minCount = 4;
            maxCount = 9;
            minHeight = -64;
            maxHeight = 64;
            peakHeight = 0;
            weight = 4.0D;
            minimumToolLevel = 1;
            minimumExperience = 2;
            maximumExperience = 5;
            dimensions = Set.of("minecraft:overworld");
            rockGroups = Set.of("overworld_stone", "overworld_deepslate");
            recognized = true;
        } else if (base.contains("diamond")) {
            dropItem = Items.f_42415_;
            minCount = 1;
            maxCount = 1;
            minHeight = -64;
            maxHeight = 16;
            peakHeight = -59;
            weight = 1.0D;
            minimumToolLevel = 2;
            minimumExperience = 3;
            maximumExperience = 7;
            dimensions = Set.of("minecraft:overworld");
            rockGroups = Set.of("overworld_stone", "overworld_deepslate");
            recognized = true;
        } else if (base.contains("emerald")) {
            dropItem = Items.f_42616_;
            minCount = 1;
            maxCount = 1;
            minHeight = -16;
            maxHeight = 480;
            peakHeight = 232;
            weight = 1.0D;
            minimumToolLevel = 2;
            minimumExperience = 3;
            maximumExperience = 7;
            dimensions = Set.of("minecraft:overworld");
            rockGroups = Set.of("overworld_stone", "overworld_deepslate");
            recognized = true;
        }

        // Only the first matching tag in this chain applies, and Math.max means it can only raise
        // the level. For example, a recognised iron ore at level 1 that carries the first tag ends
        // up at 3.
        BlockState state = block.m_49966_();
        if (state.m_204336_(BlockTags.f_144284_)) {
            minimumToolLevel = Math.max(minimumToolLevel, 3);
        } else if (state.m_204336_(BlockTags.f_144285_)) {
            minimumToolLevel = Math.max(minimumToolLevel, 2);
        } else if (state.m_204336_(BlockTags.f_144286_)) {
            minimumToolLevel = Math.max(minimumToolLevel, 1);
        }

        java.util.List<RockOreRule.DropEntry> extraDrops = java.util.List.of();
        // Loot sampling runs only for names that matched no known ore. It replaces the drop item
        // and counts, while heights, weight, dimensions and groups keep their fallback defaults.
        if (!recognized) {
            DropInference inferred = inferDropFromLootTable(block, server);
            if (inferred != null) {
                dropItem = inferred.main.item();
                minCount = inferred.main.minCount();
                maxCount = inferred.main.maxCount();
                extraDrops = inferred.extra;
            }
        }

        return new AutoValues(dropItem, minCount, maxCount, minHeight, maxHeight, peakHeight, weight,
                minimumToolLevel, dimensions, rockGroups, minimumExperience, maximumExperience, extraDrops);
    }

    /// 无法从已知矿石名确定主掉落时，对方块的战利品表采样，推断主产物和额外产物。
    private static DropInference inferDropFromLootTable(Block block, MinecraftServer server) {
        // Returns null when there is no server, when the table equals LootTable.f_79105_, or when
        // no sample produced a non-empty stack. The caller then keeps its defaults.
        if (server == null) {
            return null;
        }
        ServerLevel overworld = server.m_129783_();
        BlockState state = block.m_49966_();
        LootTable lootTable = overworld.m_7654_().m_278653_().m_278676_(block.m_60589_());
        if (lootTable == LootTable.f_79105_) {
            return null;
        }

        Map<Item, Integer> minByItem = new HashMap<>();
        Map<Item, Integer> maxByItem = new HashMap<>();
        Map<Item, Integer> countByItem = new HashMap<>();
        // A configured sample count below 1 is raised to 1, which keeps the chance division below
        // from dividing by zero.
        int samples = Math.max(1, RockOreConfig.AUTO_SCAN_SAMPLES.get());
        // Each sample rolls the table with this block's default state, the BlockPos.f_121853_
        // origin and the ItemStack.f_41583_ tool.
        LootParams params = new LootParams.Builder(overworld)
                .m_287286_(LootContextParams.f_81460_, BlockPos.f_121853_.m_252807_())
                .m_287286_(LootContextParams.f_81461_, state)
                .m_287286_(LootContextParams.f_81463_, ItemStack.f_41583_)
                .m_287235_(LootContextParamSets.f_81421_);

        for (int i = 0; i < samples; i++) {
            for (ItemStack stack : lootTable.m_287214_(params, overworld.m_213780_().m_188505_())) {
                if (stack.m_41619_()) {
                    continue;
                }
                Item item = stack.m_41720_();
                // The minimum and maximum stack sizes seen for each item become its count range.
                minByItem.merge(item, stack.m_41613_(), Math::min);
                maxByItem.merge(item, stack.m_41613_(), Math::max);
                // This counts stacks, not samples, so an item that appears as two stacks in one
                // roll is counted twice, and its chance can then exceed 1.
                countByItem.merge(item, 1, Integer::sum);
            }
        }

        if (countByItem.isEmpty()) {
            return null;
        }

        List<Map.Entry<Item, Integer>> sorted = new ArrayList<>(countByItem.entrySet());
        // Sorted by how often each item appeared, most frequent first. Ties keep the HashMap's
        // iteration order, because the sort is stable.
        sorted.sort((a, b) -> Integer.compare(b.getValue(), a.getValue()));

        Map.Entry<Item, Integer> mainEntry = sorted.get(0);
        Item main = mainEntry.getKey();
        List<RockOreRule.DropEntry> extra = new ArrayList<>();

        // 非主产物按采样频率作为独立掉落概率。
        for (int i = 1; i < sorted.size(); i++) {
            Map.Entry<Item, Integer> entry = sorted.get(i);
            Item item = entry.getKey();
            // For example, an item seen in 10 of 100 samples becomes an extra drop with chance
            // 0.1.
            double chance = (double) entry.getValue() / (double) samples;
            if (chance <= 0.0D) {
                continue;
            }

            extra.add(new RockOreRule.DropEntry(
                    item,
                    minByItem.get(item),
                    maxByItem.get(item),
                    chance
            ));
        }

        // The most frequent item becomes the main drop with chance 1.0 and its observed count
        // range; the list of extra drops is copied into an unmodifiable list.
        return new DropInference(
                new RockOreRule.DropEntry(main, minByItem.get(main), maxByItem.get(main), 1.0D),
                List.copyOf(extra)
        );
    }

    /**
     * Carries the values from inferValues to RockOreRule.automatic in the same field order that
     * reload passes them.
     */
    private record AutoValues(
            Item dropItem,
            int minCount,
            int maxCount,
            int minHeight,
            int maxHeight,
            int peakHeight,
            double weight,
            int minimumToolLevel,
            Set<String> dimensions,
            Set<String> rockGroups,
            int minimumExperience,
            int maximumExperience,
            java.util.List<RockOreRule.DropEntry> extraDrops
    ) {
    }

    /// 未知矿石通过战利品表采样得到的掉落推断结果。
    private record DropInference(
            RockOreRule.DropEntry main,
            java.util.List<RockOreRule.DropEntry> extra
    ) {
    }

    /**
     * What select and selectIgnoringTool return: the chosen rule together with the rock group
     * computed for the broken block.
     */
    public record SpecialDrop(RockOreRule rule, String rockGroup) {
    }
}
