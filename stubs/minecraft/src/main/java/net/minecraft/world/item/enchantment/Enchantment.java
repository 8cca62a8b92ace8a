// Stand-in for Minecraft's Enchantment: its rarity, the items it goes on, its levels and the
// enchanting costs of each level (vanilla's: the least cost grows by a step a level, the most is a span above).
package net.minecraft.world.item.enchantment;

public class Enchantment {
    private final Rarity rarity;
    public final EnchantmentCategory category;
    private final int maxLevel;
    private final int minCostBase;
    private final int minCostStep;
    private final int maxCostSpan;

    public Enchantment(Rarity rarity, EnchantmentCategory category, int maxLevel, int minCostBase, int minCostStep, int maxCostSpan) {
        this.rarity = rarity;
        this.category = category;
        this.maxLevel = maxLevel;
        this.minCostBase = minCostBase;
        this.minCostStep = minCostStep;
        this.maxCostSpan = maxCostSpan;
    }

    public Rarity getRarity() {
        return rarity;
    }

    public int getMinLevel() {
        return 1;
    }

    public int getMaxLevel() {
        return maxLevel;
    }

    public int getMinCost(int level) {
        return minCostBase + (level - 1) * minCostStep;
    }

    public int getMaxCost(int level) {
        return getMinCost(level) + maxCostSpan;
    }

    /** Its name at a level, as the tooltip shows it: the name's key, then the level's numeral past a one-level enchantment. */
    public net.minecraft.network.chat.Component getFullname(int level) {
        net.minecraft.resources.ResourceLocation id = net.minecraft.core.registries.BuiltInRegistries.ENCHANTMENT.getKey(this);
        // No colour is set here; Minecraft shows a curse's name in red and others in grey.
        net.minecraft.network.chat.MutableComponent name = net.minecraft.network.chat.Component.translatable(
                id == null ? "enchantment.unknown" : "enchantment." + id.getNamespace() + "." + id.getPath());
        if (level != 1 || getMaxLevel() != 1) {
            name.append(" ").append(net.minecraft.network.chat.Component.translatable("enchantment.level." + level));
        }
        return name;
    }

    public enum Rarity {
        COMMON(10), UNCOMMON(5), RARE(2), VERY_RARE(1);

        private final int weight;

        Rarity(int weight) {
            this.weight = weight;
        }

        public int getWeight() {
            return weight;
        }
    }
    // part 090 (nether army)
    /** 1.21: whether two enchantments may stand on one item (not the same one). */
    public static boolean areCompatible(net.minecraft.core.Holder<Enchantment> first, net.minecraft.core.Holder<Enchantment> second) {
        // Only identity is checked here; Minecraft also refuses a pair where one lists the other
        // as exclusive.
        return first.value() != second.value();
    }

    /** Whether the enchantment goes on the item. */
    public boolean canEnchant(net.minecraft.world.item.ItemStack stack) {
        return category == null || category.canEnchant(stack.getItem());
    }

    /** 1.21: whether it acts in the slot (any slot here). */
    public boolean matchingSlot(net.minecraft.world.entity.EquipmentSlot slot) {
        // Every slot matches here; Minecraft checks the enchantment's slot groups.
        return true;
    }
    /** 1.21: whether the item is one the enchantment supports. */
    public boolean isSupportedItem(net.minecraft.world.item.ItemStack stack) {
        return canEnchant(stack);
    }

    // ---- 1.20 form (Forge 1.20.1 mods): slots given, levels and costs from overrides ----
    public net.minecraft.world.entity.EquipmentSlot[] slots = new net.minecraft.world.entity.EquipmentSlot[0];

    /** 1.20's constructor: one level, vanilla's default costs (1 + 10 a level, up to 5 above). */
    protected Enchantment(Rarity rarity, EnchantmentCategory category, net.minecraft.world.entity.EquipmentSlot[] slots) {
        this(rarity, category, 1, 11, 10, 5);
        this.slots = slots;
    }

    public boolean isCurse() {
        return false;
    }

    public boolean isTreasureOnly() {
        return false;
    }

    public boolean isDiscoverable() {
        return true;
    }

    public boolean isTradeable() {
        return true;
    }

    /** Forge: whether the enchanting table may give it to this stack. */
    public boolean canApplyAtEnchantingTable(net.minecraft.world.item.ItemStack stack) {
        return canEnchant(stack);
    }

    /** Forge: whether it may stand on an enchanted book. */
    public boolean isAllowedOnBooks() {
        return true;
    }

    /** Forge: whether the creative tab lists books of it for these categories. */
    public boolean allowedInCreativeTab(net.minecraft.world.item.Item book, java.util.Set<EnchantmentCategory> allowedCategories) {
        return isAllowedOnBooks() && allowedCategories.contains(category);
    }

    public String getDescriptionId() {
        net.minecraft.resources.ResourceLocation id = net.minecraft.core.registries.BuiltInRegistries.ENCHANTMENT.getKey(this);
        return id == null ? "enchantment.unknown" : "enchantment." + id.getNamespace() + "." + id.getPath();
    }
}
