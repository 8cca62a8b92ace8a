/*
 * Holds one ore-placement rule, built either from a pipe-delimited config line by parse or from
 * registry data by automatic. The constructor normalizes every range, turns the dimension,
 * rock-group and biome lists into lower-cased sets in which "*" is a wildcard, and copies extra
 * drops into an immutable list. Callers first test a position with matches or matchesIgnoringTool,
 * then use selectedVariant, heightWeight, quantity or plainQuantity and experience to decide what
 * to place and what it yields. All fields are final, so a rule does not change once it is built.
 */
package cn.ixvemex.generated.rockoreminrockored399;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.ItemTags;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TieredItem;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.registries.ForgeRegistries;

public final class RockOreRule {
    private final String name;
    private final ResourceLocation oreId;
    private final Block oreBlock;
    private final Item dropItem;
    private final int minCount;
    private final int maxCount;
    private final int minHeight;
    private final int maxHeight;
    /**
     * Clamped into [minHeight, maxHeight] by the constructor and used by heightWeight as the point
     * of full weight.
     */
    private final int peakHeight;
    private final double weight;
    /**
     * Floored at -1, the same value toolLevel returns for an unsuitable held item, so a rule with
     * -1 accepts any held stack.
     */
    private final int minimumToolLevel;
    /**
     * Entries are trimmed, lower-cased and never blank, because normalizedSet drops blanks. A set
     * of {"*"} matches everything.
     */
    private final Set<String> dimensions;
    private final Set<String> rockGroups;
    private final Set<String> biomeRules;
    private final int minimumExperience;
    private final int maximumExperience;
    /**
     * After construction this is never null when oreBlock is non-null, because it falls back to
     * oreBlock. deepVariant may stay null.
     */
    private final Block normalVariant;
    private final Block deepVariant;
    private final List<DropEntry> extraDrops;

    private RockOreRule(
            String name, ResourceLocation oreId, Block oreBlock, Item dropItem,
            int minCount, int maxCount, int minHeight, int maxHeight, int peakHeight,
            double weight, int minimumToolLevel, Set<String> dimensions, Set<String> rockGroups,
            Set<String> biomeRules, int minimumExperience, int maximumExperience,
            Block normalVariant, Block deepVariant, List<DropEntry> extraDrops) {
        // Reversed height bounds are swapped, so min 40 and max 10 become the range 10..40.
        int resolvedMinHeight = Math.min(minHeight, maxHeight);
        int resolvedMaxHeight = Math.max(minHeight, maxHeight);
        // Experience is handled differently from height. Negatives floor at 0, and reversed bounds
        // collapse to the lower value: min 7 and max 2 give 2..2, while min -3 and max 5 give
        // 0..5.
        int resolvedMinExperience = Math.max(0, Math.min(minimumExperience, maximumExperience));
        int resolvedMaxExperience = Math.max(resolvedMinExperience, Math.max(0, maximumExperience));
        // A blank name falls back to the ore id's m_135815_ string, so oreId must be non-null
        // here.
        this.name = name == null || name.isBlank() ? oreId.m_135815_() : name;
        this.oreId = oreId;
        this.oreBlock = oreBlock;
        this.dropItem = dropItem;
        this.minCount = Math.max(0, minCount);
        // maxCount is raised to at least minCount, so min 3 and max 1 become 3..3.
        this.maxCount = Math.max(this.minCount, maxCount);
        this.minHeight = resolvedMinHeight;
        this.maxHeight = resolvedMaxHeight;
        // For example, with a range of 10..40 a peak of 60 becomes 40 and a peak of 0 becomes 10.
        this.peakHeight = Math.max(resolvedMinHeight, Math.min(resolvedMaxHeight, peakHeight));
        this.weight = Math.max(0.0D, weight);
        this.minimumToolLevel = Math.max(-1, minimumToolLevel);
        this.dimensions = normalizedSet(dimensions);
        this.rockGroups = normalizedSet(rockGroups);
        this.biomeRules = normalizedSet(biomeRules);
        this.minimumExperience = resolvedMinExperience;
        this.maximumExperience = resolvedMaxExperience;
        this.normalVariant = normalVariant == null ? oreBlock : normalVariant;
        this.deepVariant = deepVariant;
        // Stored as an immutable copy, so later changes to the caller's list do not reach this
        // rule.
        this.extraDrops = extraDrops == null ? List.of() : List.copyOf(extraDrops);
    }

    // Fields: name|ore|drop|minCount|maxCount|minHeight|maxHeight|peak|weight|toolLevel|dimensions|rockGroups|biomes|minXp|maxXp|normalVariant|deepVariant
    public static RockOreRule parse(String encoded, int fallbackMinHeight, int fallbackMaxHeight) {
        // The limit of -1 keeps trailing empty fields, so "a|b|c||" gives five entries and the
        // positional indices below stay aligned.
        String[] fields = encoded.split("\\|", -1);
        // A name, an ore and a drop are required. Anything shorter yields null, which callers must
        // handle.
        if (fields.length < 3) {
            return null;
        }
        ResourceLocation oreId = ResourceLocation.m_135820_(fields[1].trim());
        Block oreBlock = oreId == null ? null : ForgeRegistries.BLOCKS.getValue(oreId);
        // The rule is rejected outright when the ore id does not parse or the block is unknown or
        // equal to Blocks.f_50016_.
        if (oreBlock == null || oreBlock == Blocks.f_50016_) {
            return null;
        }
        ResourceLocation dropId = ResourceLocation.m_135820_(fields[2].trim());
        // A drop field that does not parse, is unknown, or is Items.f_41852_ falls back to
        // oreBlock.m_5456_() instead of rejecting the rule.
        Item dropItem = dropId == null
                ? oreBlock.m_5456_()
                : ForgeRegistries.ITEMS.getValue(dropId);
        if (dropItem == null || dropItem == Items.f_41852_) {
            dropItem = oreBlock.m_5456_();
        }

        // Missing or non-numeric counts default to 1..1, because maxCount falls back to whatever
        // minCount resolved to.
        int minCount = integer(fields, 3, 1);
        int maxCount = integer(fields, 4, minCount);
        int minHeight = integer(fields, 5, fallbackMinHeight);
        int maxHeight = integer(fields, 6, fallbackMaxHeight);
        // The default peak is the midpoint of the raw heights. For 0 and 64 this gives 32, and the
        // constructor later clamps it into the ordered range.
        int peakHeight = integer(fields, 7, (minHeight + maxHeight) / 2);
        double weight = decimal(fields, 8, 1.0D);
        int minimumToolLevel = integer(fields, 9, 0);
        // A missing or blank list field becomes the wildcard set {"*"}.
        Set<String> dimensions = splitSet(fields, 10);
        Set<String> rockGroups = splitSet(fields, 11);
        Set<String> biomeRules = splitSet(fields, 12);
        int minimumExperience = integer(fields, 13, 0);
        int maximumExperience = integer(fields, 14, minimumExperience);
        Block normalVariant = blockAt(fields, 15);
        Block deepVariant = blockAt(fields, 16);
        // Unlike automatic, parse does not look up a deepslate counterpart. deepVariant stays null
        // unless field 16 names a registered block.
        if (normalVariant == null) {
            normalVariant = oreBlock;
        }
        // Extra drops are passed as null, which the constructor turns into an empty list.
        return new RockOreRule(
                fields[0].trim(), oreId, oreBlock, dropItem, minCount, maxCount, minHeight, maxHeight,
                peakHeight, weight, minimumToolLevel, dimensions, rockGroups, biomeRules,
                minimumExperience, maximumExperience, normalVariant, deepVariant, null);
    }

    /**
     * Convenience overload with no extra drops. It delegates to the full factory with null.
     */
    public static RockOreRule automatic(
            ResourceLocation oreId,
            Block oreBlock,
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
            Set<String> biomeRules,
            int minimumExperience,
            int maximumExperience) {
        return automatic(
                oreId, oreBlock, dropItem, minCount, maxCount, minHeight, maxHeight, peakHeight,
                weight, minimumToolLevel, dimensions, rockGroups, biomeRules,
                minimumExperience, maximumExperience, null);
    }

    /**
     * Derives the normal and deep variants from the id. For "x:deepslate_y", when "x:y" is
     * registered, "x:y" becomes the normal variant and the ore itself becomes the deep variant.
     * For other ids, the deep variant is "x:deepslate_<m_135815_>" if it is registered.
     */
    public static RockOreRule automatic(
            ResourceLocation oreId,
            Block oreBlock,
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
            Set<String> biomeRules,
            int minimumExperience,
            int maximumExperience,
            List<DropEntry> extraDrops) {
        Block normal = oreBlock;
        Block deep = findDeepVariant(oreId);
        // If a deepslate-prefixed id has no registered unprefixed counterpart, normal stays
        // oreBlock and deep stays null, because findDeepVariant returns null for prefixed ids.
        if (oreId.m_135815_().startsWith("deepslate_")) {
            ResourceLocation normalId = ResourceLocation.fromNamespaceAndPath(
                    oreId.m_135827_(), oreId.m_135815_().substring("deepslate_".length()));
            Block normalBlock = ForgeRegistries.BLOCKS.getValue(normalId);
            if (normalBlock != null && normalBlock != Blocks.f_50016_) {
                normal = normalBlock;
                deep = oreBlock;
            }
        }
        return new RockOreRule(
                oreId.m_135815_(), oreId, oreBlock, dropItem, minCount, maxCount, minHeight,
                maxHeight, peakHeight, weight, minimumToolLevel, dimensions, rockGroups,
                biomeRules, minimumExperience, maximumExperience, normal, deep, extraDrops);
    }

    /**
     * Prefixed ids return null at once, so no lookup is made for a doubled "deepslate_deepslate_"
     * name.
     */
    private static Block findDeepVariant(ResourceLocation oreId) {
        if (oreId.m_135815_().startsWith("deepslate_")) {
            return null;
        }
        Block deep = ForgeRegistries.BLOCKS.getValue(ResourceLocation.fromNamespaceAndPath(
                oreId.m_135827_(), "deepslate_" + oreId.m_135815_()));
        return deep == null || deep == Blocks.f_50016_ ? null : deep;
    }

    /**
     * Checks run in this order: dimension, inclusive height, rock group, biome, then tool level.
     * The biome registry lookup therefore happens only after the cheaper checks pass.
     */
    public boolean matches(
            Level level, BlockPos position, BlockState sourceState, Player player, String rockGroup) {
        if (!matchesDimension(level.m_46472_().m_135782_().toString())) {
            return false;
        }
        int y = position.m_123342_();
        // Both height bounds are inclusive. With a range of 0..16, y = 16 passes and y = 17 fails.
        if (y < minHeight || y > maxHeight || !matchesRockGroup(rockGroup, sourceState)
                || !matchesBiome(level, position)) {
            return false;
        }
        // toolLevel gives -1 for an unsuitable item, so a rule with minimumToolLevel 0 rejects it
        // and a rule with -1 accepts it.
        return toolLevel(player) >= minimumToolLevel;
    }

    /**
     * Applies the same dimension, height, rock-group and biome tests as matches but never reads
     * the player, so it works where no player exists.
     */
    public boolean matchesIgnoringTool(
            Level level, BlockPos position, BlockState sourceState, String rockGroup) {
        if (!matchesDimension(level.m_46472_().m_135782_().toString())) {
            return false;
        }
        int y = position.m_123342_();
        return y >= minHeight && y <= maxHeight
                && matchesRockGroup(rockGroup, sourceState)
                && matchesBiome(level, position);
    }

    /**
     * Adapter that converts the caller's position type and then runs the full check, tool level
     * included.
     */
    public boolean matches(
            Level level, BlockPosLike position, BlockState sourceState,
            Player player, String rockGroup) {
        return matches(level, position.asBlockPos(), sourceState, player, rockGroup);
    }

    /**
     * Matches the wildcard, or the level key string lower-cased and compared exactly against the
     * set.
     */
    private boolean matchesDimension(String dimension) {
        String normalized = dimension.toLowerCase(Locale.ROOT);
        return dimensions.contains("*") || dimensions.contains(normalized);
    }

    /**
     * A rule entry can name either the caller's rock group or the source block's registry id, and
     * both are lower-cased before the lookup. A null group or an unregistered block becomes "",
     * which never matches because set entries are never blank.
     */
    private boolean matchesRockGroup(String rockGroup, BlockState sourceState) {
        if (rockGroups.contains("*")) {
            return true;
        }
        ResourceLocation sourceId = ForgeRegistries.BLOCKS.getKey(sourceState.m_60734_());
        String source = sourceId == null ? "" : sourceId.toString().toLowerCase(Locale.ROOT);
        String normalizedGroup = rockGroup == null ? "" : rockGroup.toLowerCase(Locale.ROOT);
        return rockGroups.contains(normalizedGroup) || rockGroups.contains(source);
    }

    /**
     * A rule matches either an exact biome id, ignoring case, or a "#namespace:path" entry naming
     * a biome tag that the biome holds. The first rule that hits returns true.
     */
    private boolean matchesBiome(Level level, BlockPos pos) {
        if (biomeRules.contains("*")) {
            return true;
        }
        try {
            Holder<Biome> biome = level.m_204166_(pos);
            ResourceLocation biomeId = level.m_9598_()
                    .m_175515_(Registries.f_256952_)
                    .m_7981_(biome.m_203334_());
            String id = biomeId == null ? "" : biomeId.toString();
            for (String rule : biomeRules) {
                if (rule.equalsIgnoreCase(id)) {
                    return true;
                }
                if (rule.startsWith("#")) {
                    // A tag entry that does not parse is skipped rather than failing the whole
                    // check.
                    ResourceLocation tagId = ResourceLocation.m_135820_(rule.substring(1));
                    if (tagId != null && biome.m_203656_(TagKey.m_203882_(Registries.f_256952_, tagId))) {
                        return true;
                    }
                }
            }
            return false;
        } catch (RuntimeException ignored) {
            return false;
        }
    }

    /**
     * Returns -1 unless the held stack passes the m_41619_ and ItemTags.f_271360_ checks and its
     * item is a TieredItem. In that case it returns the tier's m_6604_ value.
     */
    public int toolLevel(Player player) {
        ItemStack tool = player.m_21205_();
        if (tool.m_41619_() || !tool.m_204117_(ItemTags.f_271360_)) {
            return -1;
        }
        if (tool.m_41720_() instanceof TieredItem tieredItem) {
            return tieredItem.m_43314_().m_6604_();
        }
        return -1;
    }

    /**
     * The base count is minCount plus m_188503_ of the span size; for 2..5 the bound passed is 4.
     * A fortune level of 0 or less skips all bonus logic.
     */
    public int quantity(Player player, RandomSource random) {
        int count = minCount == maxCount ? minCount : minCount + random.m_188503_(maxCount - minCount + 1);
        int fortune = EnchantmentHelper.m_44843_(
                Enchantments.f_44987_, player.m_21205_());
        if (fortune <= 0) {
            return Math.max(1, count);
        }
        if (isLapis()) {
            // The lapis branch multiplies instead of adding. At fortune 3 the roll bound is 5 and
            // must land below 3, and the multiplier is 2 plus a roll with bound 2. At fortune 1
            // the multiplier is always 2.
            if (random.m_188503_(fortune + 2) < fortune) {
                int multiplier = fortune >= 2 ? 2 + random.m_188503_(fortune - 1) : 2;
                count *= multiplier;
            }
        } else {
            // Other ores add 1 plus a roll bounded by the fortune level.
            count += 1 + random.m_188503_(fortune);
        }
        // The result is floored at 1, so a rule with minCount 0 still yields one item through this
        // path.
        return Math.max(1, count);
    }

    /**
     * Detects lapis by a "lapis" substring in the ore id's m_135815_ string, with any "deepslate_"
     * prefix removed first.
     */
    private boolean isLapis() {
        String path = oreId.m_135815_().toLowerCase(Locale.ROOT);
        return path.startsWith("deepslate_")
                ? path.substring("deepslate_".length()).contains("lapis")
                : path.contains("lapis");
    }

    /**
     * Rolls the base count with no fortune and no floor of 1, so a rule with minCount 0 can return
     * 0 here.
     */
    public int plainQuantity(RandomSource random) {
        int count = minCount == maxCount ? minCount : minCount + random.m_188503_(maxCount - minCount + 1);
        return Math.max(minCount, Math.min(maxCount, count));
    }

    /**
     * Fixed when the bounds are equal. Otherwise the roll bound is the span size, for example 3
     * for the range 2..4.
     */
    public int experience(RandomSource random) {
        if (minimumExperience == maximumExperience) {
            return minimumExperience;
        }
        return minimumExperience + random.m_188503_(maximumExperience - minimumExperience + 1);
    }

    /**
     * Interpolates linearly from the peak multiplier at peakHeight to the edge multiplier at the
     * farther bound, reading both config values on every call. For the range 0..100 with peak 25
     * the divisor is 75, so y = 50 gives a distance of 1/3. With a peak multiplier of 2.0 and an
     * edge multiplier of 0.5 that returns 1.5.
     */
    public double heightWeight(int y) {
        // Since the constructor orders the bounds, this branch is taken only for a single-height
        // range, which gets the full peak multiplier.
        if (maxHeight <= minHeight) {
            return RockOreConfig.HEIGHT_PEAK_WEIGHT_MULTIPLIER.get();
        }
        double distance = (double) Math.abs(y - peakHeight)
                / Math.max(1, Math.max(peakHeight - minHeight, maxHeight - peakHeight));
        double edge = RockOreConfig.HEIGHT_EDGE_WEIGHT_MULTIPLIER.get();
        double peak = RockOreConfig.HEIGHT_PEAK_WEIGHT_MULTIPLIER.get();
        // The distance is capped at 1, so positions outside the range get the edge value, and
        // negative results clamp to 0.
        return Math.max(0.0D, peak + (edge - peak) * Math.min(1.0D, distance));
    }

    public Block selectedVariant(BlockState sourceState, int y, String rockGroup) {
        Block sourceBlock = sourceState.m_60734_();
        // Sources of Blocks.f_152550_ or Blocks.f_152551_ take the deep variant when one exists.
        // Blocks.f_50069_ always takes the normal one. Any other source uses the deep variant only
        // below y = 0.
        boolean isDeepSource = sourceBlock == Blocks.f_152550_ || sourceBlock == Blocks.f_152551_;
        boolean isStoneSource = sourceBlock == Blocks.f_50069_;
        if (isDeepSource) {
            return deepVariant != null ? deepVariant : normalVariant;
        }
        if (isStoneSource) {
            return normalVariant;
        }
        if (y < 0 && deepVariant != null) {
            return deepVariant;
        }
        return normalVariant;
    }

    /**
     * Compares the block by identity and ignores block-state properties.
     */
    public boolean isOreBlock(BlockState state) { return state.m_60734_() == oreBlock; }

    /**
     * Compares only the m_135815_ string, so any namespace with that exact value counts.
     */
    public boolean isAncientDebris() {
        return oreId.m_135815_().equals("ancient_debris");
    }

    public String name() { return name; }
    public ResourceLocation oreId() { return oreId; }
    public Block oreBlock() { return oreBlock; }
    public Item dropItem() { return dropItem; }

    public List<DropEntry> extraDrops() { return extraDrops; }

    /**
     * The compact constructor clamps chance to [0, 1] and raises maxCount to minCount, so reversed
     * bounds give a fixed count.
     */
    public record DropEntry(
            Item item,
            int minCount,
            int maxCount,
            double chance
    ) {
        public DropEntry {
            chance = Math.max(0.0D, Math.min(1.0D, chance));
            if (maxCount < minCount) {
                maxCount = minCount;
            }
        }

        /**
         * Uses the same span roll as the rule's own counts. For 1..3 the bound passed is 3.
         */
        public int rollCount(RandomSource random) {
            return minCount == maxCount ? minCount : minCount + random.m_188503_(maxCount - minCount + 1);
        }
    }

    /**
     * Lets callers pass their own position type. Only asBlockPos is used by this class.
     */
    public interface BlockPosLike {
        int y();
        BlockPos asBlockPos();
    }

    public double weight() { return weight; }
    public int minimumToolLevel() { return minimumToolLevel; }
    public Set<String> dimensions() { return dimensions; }
    public Set<String> rockGroups() { return rockGroups; }
    public int minHeight() { return minHeight; }
    public int maxHeight() { return maxHeight; }
    public int minCount() { return minCount; }
    public int maxCount() { return maxCount; }
    public int minimumExperience() { return minimumExperience; }
    public int maximumExperience() { return maximumExperience; }
    public Block deepVariant() { return deepVariant; }

    /**
     * A missing index, a blank field or non-numeric text all yield the fallback, because blanks
     * also throw NumberFormatException.
     */
    private static int integer(String[] fields, int index, int fallback) {
        if (index >= fields.length) {
            return fallback;
        }
        try {
            return Integer.parseInt(fields[index].trim());
        } catch (NumberFormatException ignored) {
            return fallback;
        }
    }

    /**
     * Follows the same fallback rules as integer, for decimal values.
     */
    private static double decimal(String[] fields, int index, double fallback) {
        if (index >= fields.length) {
            return fallback;
        }
        try {
            return Double.parseDouble(fields[index].trim());
        } catch (NumberFormatException ignored) {
            return fallback;
        }
    }

    /**
     * Splits on commas, trims, drops blanks and lower-cases, keeping first-seen order without
     * duplicates. " Stone, ,GRANITE " gives {stone, granite}, and an all-blank list gives {"*"}.
     */
    private static Set<String> splitSet(String[] fields, int index) {
        if (index >= fields.length || fields[index].isBlank()) {
            return Set.of("*");
        }
        Set<String> values = new LinkedHashSet<>();
        Arrays.stream(fields[index].split(","))
                .map(String::trim)
                .filter(value -> !value.isBlank())
                .map(value -> value.toLowerCase(Locale.ROOT))
                .forEach(values::add);
        return values.isEmpty() ? Set.of("*") : values;
    }

    /**
     * Returns an immutable set. Set.copyOf gives no guaranteed iteration order, so biome rules are
     * not tried in config order.
     */
    private static Set<String> normalizedSet(Set<String> values) {
        if (values == null || values.isEmpty()) {
            return Set.of("*");
        }
        Set<String> normalized = new LinkedHashSet<>();
        values.stream()
                .filter(value -> value != null && !value.isBlank())
                .map(value -> value.trim().toLowerCase(Locale.ROOT))
                .forEach(normalized::add);
        return normalized.isEmpty() ? Set.of("*") : Set.copyOf(normalized);
    }

    /**
     * Returns null for a missing, blank, unparseable or unregistered id, or for Blocks.f_50016_,
     * so callers can apply their own default.
     */
    private static Block blockAt(String[] fields, int index) {
        if (index >= fields.length || fields[index].isBlank()) {
            return null;
        }
        ResourceLocation id = ResourceLocation.m_135820_(fields[index].trim());
        if (id == null) {
            return null;
        }
        Block block = ForgeRegistries.BLOCKS.getValue(id);
        return block == null || block == Blocks.f_50016_ ? null : block;
    }
}
