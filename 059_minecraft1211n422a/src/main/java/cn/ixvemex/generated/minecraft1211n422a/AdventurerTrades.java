/*
 * Generates, stores and carries out an adventurer's trade offers. roll fills up to OFFER_COUNT
 * slots. For each slot it picks a tier by cumulative chance, then a CATALOG entry of that tier by
 * weight, preferring entries not yet used this round. The entry's maker builds the costs and
 * result, which become an Offer with a random use limit. Offers round-trip through NBT with save
 * and load. A purchase goes through execute: it works out the price (halved with smuggler_ring)
 * with discounted, checks the inventory with hasCosts, removes the items with pay, then counts the
 * use and hands over the result and experience.
 */
package cn.ixvemex.generated.minecraft1211n422a;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.EnchantedBookItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.Potion;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.alchemy.Potions;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentInstance;
import net.minecraft.world.item.enchantment.Enchantments;
import net.neoforged.neoforge.registries.DeferredItem;

/**
 * 冒险者的交易系统。
 *
 * <p>一次"刷新"随机生成 {@link #OFFER_COUNT} 笔交易,每笔交易只出一样东西,
 * 价格是一到多样物品的组合。购买次数有限、交易经验随档位上升。
 *
 * <h2>档位</h2>
 * <p>每笔交易按概率落入 T1~T5 档(见 {@link Tier#chance()})。档位决定:
 * <ul>
 *   <li><b>货源</b>:从该档交易表中按权重随机一项</li>
 *   <li><b>购买次数</b>:每笔交易可买 N 次,N 在该档区间内随机(档位越低越多)</li>
 *   <li><b>交易经验</b>:每次交易按档位给经验({@code (该档位序数 + 1) * 2})</li>
 * </ul>
 *
 * <h2>稀有交易</h2>
 * <p>若本轮交易表中出现了 T4 档交易,第一笔 T1 档交易会被替换为
 * detective_charm:成本 16 个 supreme_mana_crystal,限购 1 次。
 *
 * <h2>持久化</h2>
 * <p>单笔交易可通过 {@link Offer#save} / {@link Offer#load} 读写 NBT。
 *
 * <p>本类为纯静态工具,既服务于实体本身(生成 / 执行),也服务于菜单
 * (预览花费、档位名称与配色)。
 */
public final class AdventurerTrades {

    /** 每轮刷新生成的交易数。 */
    public static final int OFFER_COUNT = 10;

    /** 档位概率加权:低档位高频、高档位低频。 */
    public enum Tier {
        //         概率   购买次数   配色        标签格式
        T1(0.40f, 5, 8, 0xFF9AA0A8, ChatFormatting.GRAY),
        /**
         * The int column is an ARGB colour with the alpha byte fixed at 0xFF (opaque); the
         * ChatFormatting column colours text labels.
         */
        T2(0.30f, 4, 6, 0xFF5FBF6B, ChatFormatting.GREEN),
        T3(0.20f, 2, 4, 0xFF4F8BE8, ChatFormatting.BLUE),
        T4(0.08f, 1, 2, 0xFFB366E8, ChatFormatting.LIGHT_PURPLE),
        T5(0.02f, 1, 1, 0xFFE8B23A, ChatFormatting.GOLD);

        /**
         * The five chances add up to 1.0 and pickTier reads them in declaration order, so
         * reordering the constants changes which roll range maps to which tier; ordinals also set
         * trade XP and feed byOrdinal.
         */
        private final float chance;
        /**
         * minUses and maxUses are inclusive bounds; rollUses needs minUses <= maxUses so that its
         * nextInt bound stays positive.
         */
        private final int minUses;
        private final int maxUses;
        private final int color;
        private final ChatFormatting formatting;

        Tier(float chance, int minUses, int maxUses, int color, ChatFormatting formatting) {
            this.chance = chance;
            this.minUses = minUses;
            this.maxUses = maxUses;
            this.color = color;
            this.formatting = formatting;
        }

        public float chance() { return chance; }
        public int color() { return color; }
        public ChatFormatting formatting() { return formatting; }

        /** 在该档位购买次数区间内随机一次。 */
        public int rollUses(RandomSource random) {
            // For T1 this is 5 + nextInt(4), so 5 to 8 inclusive; for T5 the bound is 1, so the
            // result is always 1.
            return minUses + random.nextInt(maxUses - minUses + 1);
        }

        /** 语言 key:gui.dimensional_mana.adventurer_trade.tier.t1~t5。 */
        public String translationKey() {
            // Lower-cases with Locale.ROOT so the key does not depend on the server's default
            // locale; T4 gives a key ending in "tier.t4".
            return "gui.dimensional_mana.adventurer_trade.tier." + name().toLowerCase(Locale.ROOT);
        }

        /**
         * Exact, case-sensitive match against the constant names that Offer.save writes; any other
         * string gives null, which Offer.load treats as a failed parse.
         */
        public static Tier byName(String name) {
            for (Tier tier : values()) {
                if (tier.name().equals(name)) {
                    return tier;
                }
            }
            return null;
        }

        /**
         * Unlike byName, this never returns null: an out-of-range ordinal such as -1 or 5 falls
         * back to T1.
         */
        public static Tier byOrdinal(int ordinal) {
            Tier[] values = values();
            return ordinal >= 0 && ordinal < values.length ? values[ordinal] : T1;
        }
    }

    /**
     * 单笔交易。成品只有一样;花费为一到多样物品。
     *
     * <p>除已用购买次数外不可变。
     */
    public static final class Offer {

        /**
         * Only uses changes after construction; tier, costs, result and maxUses are fixed once the
         * constructor has run.
         */
        private final Tier tier;
        private final List<ItemStack> costs;
        private final ItemStack result;
        private final int maxUses;
        private int uses;

        public Offer(Tier tier, List<ItemStack> costs, ItemStack result, int maxUses, int uses) {
            this.tier = tier;
            // List.copyOf gives an unmodifiable list and rejects null elements; it copies the list
            // but not the stacks, whereas result is copied below.
            this.costs = List.copyOf(costs);
            this.result = result.copy();
            // Clamps bad input: a maxUses of 0 or less becomes 1, and uses is forced into
            // 0..maxUses, so (maxUses 3, uses 7) stores 3 and the offer starts sold out.
            this.maxUses = Math.max(1, maxUses);
            this.uses = Math.max(0, Math.min(this.maxUses, uses));
        }

        public Tier tier() { return tier; }
        public List<ItemStack> costs() { return costs; }

        /**
         * An out-of-range index returns ItemStack.EMPTY instead of throwing, so callers can ask
         * for any slot index no matter how many costs this offer has.
         */
        public ItemStack cost(int index) {
            return index >= 0 && index < costs.size() ? costs.get(index) : ItemStack.EMPTY;
        }

        public ItemStack result() { return result; }
        public int maxUses() { return maxUses; }
        public int uses() { return uses; }
        /**
         * remaining never goes below zero, so soldOut is true exactly when uses has reached
         * maxUses.
         */
        public int remaining() { return Math.max(0, maxUses - uses); }
        public boolean soldOut() { return remaining() <= 0; }
        /**
         * Saturates at maxUses, so calling it on a sold-out offer leaves the count unchanged.
         */
        public void addUse() { uses = Math.min(maxUses, uses + 1); }

        /**
         * Writes the tier by name, the costs as a list of item compounds, the result, MaxUses and
         * Uses; load reads back the same keys.
         */
        public CompoundTag save(HolderLookup.Provider registries) {
            CompoundTag tag = new CompoundTag();
            tag.putString("Tier", tier.name());
            ListTag costList = new ListTag();
            for (ItemStack stack : costs) {
                // Empty cost stacks are not written, so the saved list can be shorter than
                // costs().
                if (!stack.isEmpty()) {
                    costList.add(stack.save(registries));
                }
            }
            tag.put("Costs", costList);
            tag.put("Result", result.save(registries));
            tag.putInt("MaxUses", maxUses);
            tag.putInt("Uses", uses);
            return tag;
        }

        /** 解析失败返回 null。 */
        public static Offer load(HolderLookup.Provider registries, CompoundTag tag) {
            // An unknown tier name ends the parse with null before any item is read.
            Tier tier = Tier.byName(tag.getString("Tier"));
            if (tier == null) {
                return null;
            }
            List<ItemStack> costs = new ArrayList<>(2);
            // getList with TAG_COMPOUND yields an empty list when the key is missing or holds
            // another tag type, which leads to the null return below.
            ListTag costList = tag.getList("Costs", Tag.TAG_COMPOUND);
            for (int i = 0; i < costList.size(); i++) {
                // parseOptional yields ItemStack.EMPTY for a compound it cannot turn into a stack;
                // such costs are dropped one by one rather than failing the whole offer.
                ItemStack stack = ItemStack.parseOptional(registries, costList.getCompound(i));
                if (!stack.isEmpty()) {
                    costs.add(stack);
                }
            }
            ItemStack result = ItemStack.parseOptional(registries, tag.getCompound("Result"));
            // A loaded offer must keep at least one cost and a non-empty result; if every cost was
            // dropped, the whole offer is discarded.
            if (costs.isEmpty() || result.isEmpty()) {
                return null;
            }
            // A missing MaxUses reads as 0 and becomes 1; Uses is clamped again by the
            // constructor.
            return new Offer(tier, costs, result, Math.max(1, tag.getInt("MaxUses")), tag.getInt("Uses"));
        }
    }

    /** 构造中的交易草稿。 */
    private record Draft(List<ItemStack> costs, ItemStack result) {
    }

    @FunctionalInterface
    private interface Maker {
        /**
         * Each call builds a fresh Draft from the shared RandomSource; the ServerLevel is there
         * for registry lookups such as enchantments.
         */
        Draft make(ServerLevel level, RandomSource random);
    }

    /**
     * tier filters entries per slot in roll, weight drives pickWeighted, and maker produces the
     * actual items.
     */
    private record Entry(Tier tier, int weight, Maker maker) {
    }

    /** 档内权重:权重越高越容易被选中。 */
    private static final int WEIGHT_HIGH = 6;
    /**
     * Weights are relative within one tier. T1 has three HIGH, five MEDIUM and two LOW entries, a
     * total of 18+15+2 = 35, so each HIGH entry has a 6/35 chance on a first pick.
     */
    private static final int WEIGHT_MEDIUM = 3;
    private static final int WEIGHT_LOW = 1;

    /**
     * Filled once in the static block and wrapped with List.copyOf; roll only reads it.
     */
    private static final List<Entry> CATALOG;

    // ===== 构造助手 =====

    private static Draft draft(ItemStack cost, ItemStack result) {
        // Wraps a single cost in an immutable one-element list.
        return new Draft(List.of(cost), result);
    }

    private static Draft draft(List<ItemStack> costs, ItemStack result) {
        return new Draft(costs, result);
    }

    /**
     * Empty stacks are filtered out, so a cost whose mod item id is not registered disappears from
     * the price.
     */
    private static List<ItemStack> costs(ItemStack... stacks) {
        List<ItemStack> list = new ArrayList<>(stacks.length);
        for (ItemStack stack : stacks) {
            if (!stack.isEmpty()) {
                list.add(stack);
            }
        }
        return list;
    }

    /**
     * Looks the id up in GeneratedMod.MOD_ITEMS; an unknown id yields ItemStack.EMPTY, which roll
     * treats as a failed draft when it is the result.
     */
    private static ItemStack modItem(String id, int count) {
        DeferredItem<?> item = GeneratedMod.MOD_ITEMS.get(id);
        return item == null ? ItemStack.EMPTY : new ItemStack(item.get(), count);
    }

    private static ItemStack vanilla(Item item, int count) {
        return new ItemStack(item, count);
    }

    /** 随机一个指定等级的元素碎片 id。 */
    private static String randomElementFragment(RandomSource random, String grade) {
        // Picks uniformly among ElementType values and leaves the id format to fragmentId with the
        // grade string.
        ElementType[] values = ElementType.values();
        return values[random.nextInt(values.length)].fragmentId(grade);
    }

    /** 随机一个指定等级的专精碎片 id。 */
    private static String randomSchoolFragment(RandomSource random, String grade) {
        List<String> ids = GeneratedMod.SCHOOL_IDS;
        // Builds "<grade>_<school>_school_fragment"; for example grade "medium" with school id "x"
        // gives "medium_x_school_fragment".
        return grade + "_" + ids.get(random.nextInt(ids.size())) + "_school_fragment";
    }

    private static String randomElementId(RandomSource random, boolean includeArcane) {
        ElementType[] values = ElementType.values();
        // With includeArcane the bound grows by one and the extra top index stands for "arcane";
        // with N element types, index N returns "arcane", so arcane comes up with chance 1/(N+1).
        int index = random.nextInt(values.length + (includeArcane ? 1 : 0));
        return index == values.length ? "arcane" : values[index].id();
    }

    private static String randomElementCrystal(RandomSource random) {
        // Crystal and ring picks always include arcane as a candidate.
        return MagicEquipment.crystalId(randomElementId(random, true));
    }

    private static String randomElementRing(RandomSource random) {
        return MagicEquipment.ringId(randomElementId(random, true));
    }

    private static String randomTalentScroll(RandomSource random) {
        ElementType[] values = ElementType.values();
        // Talent scrolls come only from ElementType values, so arcane is never picked here.
        return values[random.nextInt(values.length)].scrollId();
    }

    private static ItemStack randomBeneficialPotion(RandomSource random) {
        List<Holder<Potion>> potions = List.of(
                Potions.HEALING, Potions.STRONG_HEALING,
                Potions.NIGHT_VISION, Potions.REGENERATION, Potions.SWIFTNESS);
        // Each of the five potions has an equal 1/5 chance.
        return PotionContents.createItemStack(Items.POTION, potions.get(random.nextInt(potions.size())));
    }

    /** 「冒险包」:下界合金锭、下界合金升级锻造模板或一块元素结晶。 */
    private static ItemStack randomAdventureBundle(RandomSource random) {
        // Each branch has a 1/3 chance; only the crystal branch draws another random value, for
        // the element.
        return switch (random.nextInt(3)) {
            case 0 -> vanilla(Items.NETHERITE_INGOT, 1);
            case 1 -> vanilla(Items.NETHERITE_UPGRADE_SMITHING_TEMPLATE, 1);
            default -> modItem(randomElementCrystal(random), 1);
        };
    }

    private static Holder<Enchantment> enchantment(ServerLevel level, ResourceKey<Enchantment> key) {
        // Throws if the key is absent from the level's enchantment registry.
        return level.registryAccess().lookupOrThrow(Registries.ENCHANTMENT).getOrThrow(key);
    }

    private static ItemStack enchantedBook(ServerLevel level, RandomSource random,
                                           ResourceKey<Enchantment>[] pool, int minLevel, int maxLevel) {
        // The enchantment and its level are drawn separately; LOW_BOOKS with 1..2 gives one of
        // four enchantments at level 1 or 2.
        ResourceKey<Enchantment> key = pool[random.nextInt(pool.length)];
        int lv = minLevel + random.nextInt(maxLevel - minLevel + 1);
        return EnchantedBookItem.createForEnchantment(new EnchantmentInstance(enchantment(level, key), lv));
    }

    /**
     * 随机一样附魔装备。
     *
     * @param base       候选基础物品池
     * @param pool       附魔池(相同 key 不重复)
     * @param minEnch    附魔个数下限
     * @param maxEnch    附魔个数上限
     * @param minLevel   单个附魔最低等级(topProfile 模式忽略)
     * @param maxLevel   单个附魔最高等级(topProfile 模式忽略)
     * @param topProfile true 时各附魔取满级
     */
    private static ItemStack randomGear(ServerLevel level, RandomSource random, Item[] base,
                                        ResourceKey<Enchantment>[] pool, int minEnch, int maxEnch,
                                        int minLevel, int maxLevel, boolean topProfile) {
        // The base item is chosen uniformly from base, as a stack of one.
        ItemStack stack = new ItemStack(base[random.nextInt(base.length)]);
        // A mutable copy lets each chosen key be removed, so no enchantment is applied twice to
        // the same item.
        List<ResourceKey<Enchantment>> options = new ArrayList<>(List.of(pool));
        // The count lies in minEnch..maxEnch, but the loop stops early if the pool runs dry;
        // ARMOR_ENCHANTS has four keys, so a T5 roll of 4 uses the whole armor pool.
        int count = minEnch + random.nextInt(maxEnch - minEnch + 1);
        for (int i = 0; i < count && !options.isEmpty(); i++) {
            ResourceKey<Enchantment> key = options.remove(random.nextInt(options.size()));
            // With topProfile the min/max branch is never evaluated, so its arguments can be
            // anything (T5 passes 0, 0); otherwise, for example, 3..4 gives level 3 or 4.
            int lv = topProfile ? topLevel(key) : minLevel + random.nextInt(maxLevel - minLevel + 1);
            stack.enchant(enchantment(level, key), lv);
        }
        return stack;
    }

    /**
     * Compares by reference against the Enchantments constants: Protection gives 4, Sharpness and
     * Efficiency give 5, Unbreaking gives 3, and every other key gives 1.
     */
    private static int topLevel(ResourceKey<Enchantment> key) {
        if (key == Enchantments.PROTECTION) {
            return 4;
        }
        if (key == Enchantments.SHARPNESS || key == Enchantments.EFFICIENCY) {
            return 5;
        }
        return key == Enchantments.UNBREAKING ? 3 : 1;
    }

    // 附魔池。

    /** 附魔书使用的附魔池。 */
    private static final ResourceKey<Enchantment>[] LOW_BOOKS =
            enchants(Enchantments.PROTECTION, Enchantments.SHARPNESS, Enchantments.EFFICIENCY,
                    Enchantments.UNBREAKING);

    /**
     * Sword pool for the gear entries of T3 to T5; it has five keys.
     */
    private static final ResourceKey<Enchantment>[] WEAPON_ENCHANTS =
            enchants(Enchantments.SHARPNESS, Enchantments.FIRE_ASPECT, Enchantments.UNBREAKING,
                    Enchantments.MENDING, Enchantments.LOOTING);

    /**
     * Chestplate pool; it has four keys, so a four-enchantment roll takes all of them.
     */
    private static final ResourceKey<Enchantment>[] ARMOR_ENCHANTS =
            enchants(Enchantments.PROTECTION, Enchantments.UNBREAKING, Enchantments.THORNS,
                    Enchantments.MENDING);

    // ===== 交易表 =====

    static {
        // Insertion order only sets the order in which pickWeighted walks the candidates of a
        // tier; each entry's chance depends only on the weights.
        List<Entry> table = new ArrayList<>();

        // ================= T1 常见(40%) =================
        // 元素碎片
        table.add(new Entry(Tier.T1, WEIGHT_HIGH, (level, random) -> draft(
                modItem("lesser_mana_crystal", 2), modItem(randomElementFragment(random, "lesser"), 1))));
        // 专精碎片
        table.add(new Entry(Tier.T1, WEIGHT_HIGH, (level, random) -> draft(
                modItem("lesser_mana_crystal", 2), modItem(randomSchoolFragment(random, "lesser"), 1))));
        // 奥术碎片
        table.add(new Entry(Tier.T1, WEIGHT_MEDIUM, (level, random) -> draft(
                modItem("lesser_mana_crystal", 3), modItem("lesser_arcane_fragment", 1))));
        // 魔力水晶粉尘
        table.add(new Entry(Tier.T1, WEIGHT_HIGH, (level, random) -> draft(
                modItem("lesser_mana_crystal", 1), modItem("lesser_mana_crystal_dust", 2))));
        // 青金石粉
        table.add(new Entry(Tier.T1, WEIGHT_MEDIUM, (level, random) -> draft(
                modItem("lesser_mana_crystal", 1), modItem("lapis_dust", 4))));
        // 紫水晶粉
        table.add(new Entry(Tier.T1, WEIGHT_MEDIUM, (level, random) -> draft(
                modItem("medium_mana_crystal", 1), modItem("amethyst_dust", 3))));
        // 魔法布
        table.add(new Entry(Tier.T1, WEIGHT_MEDIUM, (level, random) -> draft(
                modItem("medium_mana_crystal", 1), modItem("magic_cloth", 2))));
        // 初级魔力药水
        table.add(new Entry(Tier.T1, WEIGHT_MEDIUM, (level, random) -> draft(
                modItem("lesser_mana_crystal", 2), modItem("lesser_mana_potion", 2))));
        // 空白法术卷轴
        table.add(new Entry(Tier.T1, WEIGHT_LOW, (level, random) -> draft(
                modItem("lesser_mana_crystal", 3), modItem("blank_spell_scroll", 1))));
        // 魔力探测器
        table.add(new Entry(Tier.T1, WEIGHT_LOW, (level, random) -> draft(
                costs(modItem("lesser_mana_crystal", 4), vanilla(Items.REDSTONE, 2)), modItem("mana_detector", 1))));

        // ================= T2 不常见(30%) =================
        // 元素碎片和专精碎片
        table.add(new Entry(Tier.T2, WEIGHT_HIGH, (level, random) -> draft(
                modItem("medium_mana_crystal", 2), modItem(randomElementFragment(random, "medium"), 1))));
        // T2 repeats the fragment pair with medium crystals and medium-grade fragments.
        table.add(new Entry(Tier.T2, WEIGHT_HIGH, (level, random) -> draft(
                modItem("medium_mana_crystal", 2), modItem(randomSchoolFragment(random, "medium"), 1))));
        // 元素结晶(含奥术),花费同元素的低级碎片
        table.add(new Entry(Tier.T2, WEIGHT_MEDIUM, (level, random) -> {
            // One roll sets both the crystal and its cost shard so that they match; arcane has no
            // ElementType, so it maps straight to lesser_arcane_fragment instead of going through
            // byId.
            String element = randomElementId(random, true);
            String shard = "arcane".equals(element)
                    ? "lesser_arcane_fragment" : ElementType.byId(element).fragmentId("lesser");
            // costs(...) drops an unregistered shard, which would leave only the crystals as the
            // price.
            return draft(costs(modItem("medium_mana_crystal", 4), modItem(shard, 3)),
                    modItem(MagicEquipment.crystalId(element), 1));
        }));
        // 智慧之戒/魔法护符
        table.add(new Entry(Tier.T2, WEIGHT_MEDIUM, (level, random) -> draft(
                modItem("medium_mana_crystal", 8),
                modItem(random.nextBoolean() ? "wisdom_ring" : "magic_amulet", 1))));
        // 魔法丝绸
        table.add(new Entry(Tier.T2, WEIGHT_MEDIUM, (level, random) -> draft(
                modItem("medium_mana_crystal", 6), modItem("magic_silk", 1))));
        // 万能魔法组件
        table.add(new Entry(Tier.T2, WEIGHT_LOW, (level, random) -> draft(
                costs(modItem("advanced_mana_crystal", 4), vanilla(Items.LAPIS_LAZULI, 16)),
                modItem("universal_magic_component", 1))));
        // 随机附魔书:保护/锋利/效率/耐久 I~II
        table.add(new Entry(Tier.T2, WEIGHT_MEDIUM, (level, random) -> draft(
                modItem("medium_mana_crystal", 4),
                enchantedBook(level, random, LOW_BOOKS, 1, 2))));
        // 增益药水
        table.add(new Entry(Tier.T2, WEIGHT_LOW, (level, random) -> draft(
                modItem("medium_mana_crystal", 1), randomBeneficialPotion(random))));

        // ================= T3 稀有(20%) =================
        // 元素碎片和专精碎片
        table.add(new Entry(Tier.T3, WEIGHT_HIGH, (level, random) -> draft(
                modItem("advanced_mana_crystal", 2), modItem(randomElementFragment(random, "advanced"), 1))));
        // T3 fragments use the advanced grade and cost advanced crystals.
        table.add(new Entry(Tier.T3, WEIGHT_HIGH, (level, random) -> draft(
                modItem("advanced_mana_crystal", 2), modItem(randomSchoolFragment(random, "advanced"), 1))));
        // 天赋卷轴
        table.add(new Entry(Tier.T3, WEIGHT_MEDIUM, (level, random) -> draft(
                costs(modItem("advanced_mana_crystal", 4), vanilla(Items.AMETHYST_SHARD, 1)),
                modItem(randomTalentScroll(random), 1))));
        // 元素戒指/迅捷施法手套
        table.add(new Entry(Tier.T3, WEIGHT_MEDIUM, (level, random) -> draft(
                modItem("advanced_mana_crystal", 3),
                modItem(random.nextFloat() < 0.55f ? randomElementRing(random) : "swift_casting_gloves", 1))));
        // 随机附魔书 III / 火焰附加 II
        table.add(new Entry(Tier.T3, WEIGHT_MEDIUM, (level, random) -> draft(
                modItem("advanced_mana_crystal", 3), random.nextFloat() < 0.85f
                ? enchantedBook(level, random, LOW_BOOKS, 3, 3)
                : enchantedBook(level, random, enchants(Enchantments.FIRE_ASPECT), 2, 2))));
        // 随机附魔装备:铁/钻石剑或胸甲,1~2 个 II~III 级附魔
        table.add(new Entry(Tier.T3, WEIGHT_LOW, (level, random) -> {
            // One coin flip picks both the base pair and the pool, so swords only get weapon
            // enchantments and chestplates only armor ones.
            boolean weapon = random.nextBoolean();
            Item[] base = weapon
                    ? new Item[]{Items.IRON_SWORD, Items.DIAMOND_SWORD}
                    : new Item[]{Items.IRON_CHESTPLATE, Items.DIAMOND_CHESTPLATE};
            // Gives 1 to 2 enchantments, each at level 2 or 3.
            return draft(modItem("advanced_mana_crystal", 5),
                    randomGear(level, random, base, weapon ? WEAPON_ENCHANTS : ARMOR_ENCHANTS, 1, 2, 2, 3, false));
        }));
        // 超导结晶粉尘
        table.add(new Entry(Tier.T3, WEIGHT_LOW, (level, random) -> draft(
                costs(modItem("advanced_mana_crystal", 3), vanilla(Items.BLAZE_POWDER, 4)),
                modItem("superconducting_crystal_dust", 1))));
        // 魔力调和器
        table.add(new Entry(Tier.T3, WEIGHT_MEDIUM, (level, random) -> draft(
                costs(modItem("advanced_mana_crystal", 2), vanilla(Items.GLASS_BOTTLE, 1)),
                modItem("mana_harmonizer", 1))));

        // ================= T4 史诗(8%) =================
        // 元素碎片和专精碎片
        table.add(new Entry(Tier.T4, WEIGHT_HIGH, (level, random) -> draft(
                modItem("supreme_mana_crystal", 2), modItem(randomElementFragment(random, "supreme"), 1))));
        // T4 fragments use the supreme grade and cost supreme crystals.
        table.add(new Entry(Tier.T4, WEIGHT_HIGH, (level, random) -> draft(
                modItem("supreme_mana_crystal", 2), modItem(randomSchoolFragment(random, "supreme"), 1))));
        // 冒险包:下界合金锭/升级模板/元素结晶
        table.add(new Entry(Tier.T4, WEIGHT_MEDIUM, (level, random) -> draft(
                modItem("supreme_mana_crystal", 3), randomAdventureBundle(random))));
        // 随机附魔装备:钻石/下界合金剑或胸甲,2~3 个 III~IV 级附魔
        table.add(new Entry(Tier.T4, WEIGHT_MEDIUM, (level, random) -> {
            // Same weapon/armor split as T3 with stronger bases; the call below asks for 2 to 3
            // enchantments at level 3 or 4.
            boolean weapon = random.nextBoolean();
            Item[] base = weapon
                    ? new Item[]{Items.DIAMOND_SWORD, Items.NETHERITE_SWORD}
                    : new Item[]{Items.DIAMOND_CHESTPLATE, Items.NETHERITE_CHESTPLATE};
            return draft(modItem("supreme_mana_crystal", 6),
                    randomGear(level, random, base, weapon ? WEAPON_ENCHANTS : ARMOR_ENCHANTS, 2, 3, 3, 4, false));
        }));
        // 特殊魔力水晶粉尘
        table.add(new Entry(Tier.T4, WEIGHT_MEDIUM, (level, random) -> draft(
                modItem("supreme_mana_crystal", 3), modItem("special_mana_crystal_dust", 1))));
        // 超导结晶
        table.add(new Entry(Tier.T4, WEIGHT_LOW, (level, random) -> draft(
                costs(modItem("supreme_mana_crystal", 8), modItem("superconducting_crystal_dust", 4),
                        modItem(randomElementCrystal(random), 1)),
                modItem("superconducting_crystal", 1))));
        // 破损的远古匣
        table.add(new Entry(Tier.T4, WEIGHT_LOW, (level, random) -> draft(
                modItem("supreme_mana_crystal", 5), modItem("cracked_ancient_casket", 1))));
        // 远古魔法碎片
        table.add(new Entry(Tier.T4, WEIGHT_LOW, (level, random) -> draft(
                costs(modItem("supreme_mana_crystal", 6), vanilla(Items.NETHERITE_SCRAP, 2)),
                modItem("ancient_magic_fragment", 1))));

        // ================= T5 超稀有(2%) =================
        // 元素碎片和专精碎片
        table.add(new Entry(Tier.T5, WEIGHT_HIGH, (level, random) -> draft(
                modItem("special_mana_crystal", 2), modItem(randomElementFragment(random, "special"), 1))));
        // T5 fragments use the special grade.
        table.add(new Entry(Tier.T5, WEIGHT_HIGH, (level, random) -> draft(
                modItem("special_mana_crystal", 2), modItem(randomSchoolFragment(random, "special"), 1))));
        // 下界合金剑或胸甲,3~4 个满级附魔
        table.add(new Entry(Tier.T5, WEIGHT_LOW, (level, random) -> {
            // Each branch has a single base item, and every enchantment takes its topLevel value.
            boolean weapon = random.nextBoolean();
            Item[] base = weapon ? new Item[]{Items.NETHERITE_SWORD} : new Item[]{Items.NETHERITE_CHESTPLATE};
            return draft(costs(modItem("special_mana_crystal", 6), vanilla(Items.NETHERITE_INGOT, 2)),
                    randomGear(level, random, base, weapon ? WEAPON_ENCHANTS : ARMOR_ENCHANTS, 3, 4, 0, 0, true));
        }));
        // 远古匣
        table.add(new Entry(Tier.T5, WEIGHT_LOW, (level, random) -> draft(
                costs(modItem("special_mana_crystal", 4), modItem("advanced_mana_crystal", 2),
                        vanilla(Items.DIAMOND, 2)),
                modItem("ancient_casket", 1))));

        // The immutable snapshot is what roll iterates; table itself is not kept.
        CATALOG = List.copyOf(table);
    }

    /**
     * The suppression covers the unchecked generic array that Java varargs creates here; the
     * method returns that varargs array itself.
     */
    @SuppressWarnings("unchecked")
    private static ResourceKey<Enchantment>[] enchants(ResourceKey<Enchantment>... keys) {
        return keys;
    }

    /**
     * Static-only class; the private constructor keeps it from being instantiated.
     */
    private AdventurerTrades() {
    }

    // ===== 刷新 =====

    /**
     * 随机生成一轮交易。含 T4 交易时把第一笔 T1 替换为 detective_charm(见类注释)。
     */
    public static List<Offer> roll(ServerLevel level, RandomSource random) {
        // At most OFFER_COUNT offers. A slot whose tier has no entries or whose draft comes out
        // incomplete is skipped, not retried, so the list can be shorter.
        List<Offer> offers = new ArrayList<>(OFFER_COUNT);
        // Spans the whole round across all tiers and records which entries have already been
        // picked.
        List<Entry> used = new ArrayList<>();
        for (int i = 0; i < OFFER_COUNT; i++) {
            Tier tier = pickTier(random);
            List<Entry> candidates = new ArrayList<>();
            for (Entry entry : CATALOG) {
                if (entry.tier() == tier) {
                    candidates.add(entry);
                }
            }
            if (candidates.isEmpty()) {
                continue;
            }
            // 优先不重复交易;同档位货源穷尽时才允许重复。
            List<Entry> unused = new ArrayList<>();
            for (Entry entry : candidates) {
                if (!used.contains(entry)) {
                    unused.add(entry);
                }
            }
            // Once every entry of a tier has been used, repeats are allowed; T5 has four entries,
            // so a fifth T5 slot in one round repeats one of them.
            Entry picked = pickWeighted(unused.isEmpty() ? candidates : unused, random);
            // Recorded before the draft is checked, so an entry whose draft fails still counts as
            // used.
            used.add(picked);
            Draft draft = picked.maker().make(level, random);
            if (draft == null || draft.costs().isEmpty() || draft.result().isEmpty()) {
                continue;
            }
            // Each new offer starts with zero uses and a limit drawn from its tier.
            offers.add(new Offer(picked.tier(), draft.costs(), draft.result(),
                    picked.tier().rollUses(random), 0));
        }

        // 稀有交易:出了 T4,就把第一笔 T1 换成 detective_charm(限购 1 次)。
        boolean rare = offers.stream().anyMatch(offer -> offer.tier() == Tier.T4);
        // Only the first T1 offer is replaced, and only if one exists; the replacement is labelled
        // T4, so it pays T4 experience and reports T4 to the achievement hook.
        if (rare) {
            for (int i = 0; i < offers.size(); i++) {
                if (offers.get(i).tier() == Tier.T1) {
                    offers.set(i, new Offer(Tier.T4, List.of(modItem("supreme_mana_crystal", 16)),
                            modItem("detective_charm", 1), 1, 0));
                    break;
                }
            }
        }
        return offers;
    }

    /**
     * Walks the cumulative chances: a roll of 0.75 passes 0.40 and 0.70 and stops under 0.90,
     * giving T3; a roll of 0.99 lands in T5.
     */
    private static Tier pickTier(RandomSource random) {
        float roll = random.nextFloat();
        float accumulated = 0f;
        for (Tier tier : Tier.values()) {
            accumulated += tier.chance();
            if (roll < accumulated) {
                return tier;
            }
        }
        // Covers a roll at or above the float sum of the chances, which rounding can leave
        // slightly below 1.0.
        return Tier.T1;
    }

    /**
     * Weights 6, 6, 3 give a total of 15; a roll of 10 becomes 4 after the first entry and -2
     * after the second, so the second entry is chosen.
     */
    private static Entry pickWeighted(List<Entry> pool, RandomSource random) {
        int total = 0;
        for (Entry entry : pool) {
            total += entry.weight();
        }
        // Math.max keeps the nextInt bound positive when the weights add up to 0.
        int roll = random.nextInt(Math.max(1, total));
        for (Entry entry : pool) {
            roll -= entry.weight();
            if (roll < 0) {
                return entry;
            }
        }
        return pool.get(pool.size() - 1);
    }

    // ===== 交易执行 =====

    /** 购入时实际需要交出的材料量(佩戴 smuggler_ring 时减半)。 */
    public static List<ItemStack> discounted(Player player, List<ItemStack> costs) {
        // Builds a new list: empty costs are dropped and each remaining cost is discounted on its
        // own.
        List<ItemStack> result = new ArrayList<>(costs.size());
        for (ItemStack cost : costs) {
            if (cost.isEmpty()) {
                continue;
            }
            result.add(discounted(player, cost));
        }
        return result;
    }

    /** 单份材料的减免:佩戴 smuggler_ring 时数量减半(向上取整,至少 1)。 */
    public static ItemStack discounted(Player player, ItemStack cost) {
        if (cost == null || cost.isEmpty()) {
            return ItemStack.EMPTY;
        }
        // A null player gets no discount, so the full price is returned.
        if (player != null && RelicEffects.worn(player, "smuggler_ring")) {
            ItemStack copy = cost.copy();
            // Halves and rounds up on a copy: 16 becomes 8, 3 becomes 2, and 1 stays 1, while the
            // offer's own stack is not changed.
            copy.setCount(Math.max(1, (int) Math.ceil(cost.getCount() * 0.5)));
            return copy;
        }
        // Without the ring the offer's own stack is returned, not a copy, so callers must not
        // modify it.
        return cost;
    }

    public static boolean hasCosts(Player player, List<ItemStack> costs) {
        // Players with instabuild (creative) always pass, and pay takes nothing from them.
        if (player.getAbilities().instabuild) {
            return true;
        }
        Inventory inventory = player.getInventory();
        for (ItemStack cost : costs) {
            // Each cost is checked against the combined need of every cost with the same item and
            // components, so duplicate entries are counted together.
            if (!cost.isEmpty() && !hasCost(inventory, costs, cost)) {
                return false;
            }
        }
        return true;
    }

    private static boolean hasCost(Inventory inventory, List<ItemStack> costs, ItemStack cost) {
        // For example, costs of 4 and 2 of the same crystal give a need of 6, so an inventory
        // holding 5 fails.
        int need = 0;
        for (ItemStack other : costs) {
            if (ItemStack.isSameItemSameComponents(other, cost)) {
                need += other.getCount();
            }
        }
        int have = 0;
        // Scans every slot the inventory reports and sums the stacks that match by item and
        // components.
        for (int i = 0; i < inventory.getContainerSize(); i++) {
            ItemStack stack = inventory.getItem(i);
            if (ItemStack.isSameItemSameComponents(stack, cost)) {
                have += stack.getCount();
            }
        }
        return have >= need;
    }

    /**
     * Does no checking of its own; call hasCosts on the same list first, as execute does.
     */
    public static void pay(Player player, List<ItemStack> costs) {
        if (player.getAbilities().instabuild) {
            return;
        }
        Inventory inventory = player.getInventory();
        for (ItemStack cost : costs) {
            int remaining = cost.getCount();
            // Takes from slots in index order, so lower-indexed slots are emptied first.
            for (int i = 0; i < inventory.getContainerSize() && remaining > 0; i++) {
                ItemStack stack = inventory.getItem(i);
                if (!ItemStack.isSameItemSameComponents(stack, cost)) {
                    continue;
                }
                // Never takes more than the slot holds or more than is still owed.
                int taken = Math.min(remaining, stack.getCount());
                stack.shrink(taken);
                remaining -= taken;
            }
        }
    }

    /**
     * 执行购买。校验购买次数、材料数量,扣除花费、给予成品、给交易经验,
     * 并播放交易音效。
     */
    public static boolean execute(Adventurer adventurer, Player player, int offerIndex) {
        List<Offer> offers = adventurer.tradeOffers();
        // The index is checked against the adventurer's current offer list, so an out-of-range
        // index returns false without side effects.
        if (player == null || offerIndex < 0 || offerIndex >= offers.size()) {
            return false;
        }
        Offer offer = offers.get(offerIndex);
        // The sold-out check comes before any price work, so a refused trade touches no items.
        if (offer.soldOut()) {
            player.displayClientMessage(Component.translatable(
                    "message.dimensional_mana.trade_sold_out"), false);
            playDeny(player);
            return false;
        }
        // One price list is used for both the check and the payment, so the discount cannot differ
        // between them.
        List<ItemStack> price = discounted(player, offer.costs());
        if (!hasCosts(player, price)) {
            player.displayClientMessage(Component.translatable(
                    "message.dimensional_mana.trade_not_enough"), false);
            playDeny(player);
            return false;
        }
        // Payment comes first, then the use is counted, then the result is handed over.
        pay(player, price);
        offer.addUse();
        // A copy is given out, so the offer's stored result stays intact for later trades.
        ItemStack result = offer.result().copy();
        // Inventory.add shrinks the stack by the amount that fits, so anything left over is
        // dropped at the player.
        player.getInventory().add(result);
        if (!result.isEmpty()) {
            player.drop(result, false);
        }
        // Experience is (ordinal + 1) * 2: T1 pays 2, T5 pays 10, and the detective_charm offer,
        // labelled T4, pays 8.
        player.giveExperiencePoints((offer.tier().ordinal() + 1) * 2);
        // The achievement hook runs only for server-side players.
        if (player instanceof ServerPlayer serverPlayer) {
            MagicAchievements.onTrade(serverPlayer, offer.tier());
        }
        // Passing null as the player excludes nobody from hearing the sound, which plays at the
        // adventurer's position.
        player.level().playSound(null, adventurer.blockPosition(),
                SoundEvents.VILLAGER_TRADE,
                SoundSource.NEUTRAL, 0.9f, 1.0f);
        return true;
    }

    private static void playDeny(Player player) {
        // Refusals play at the player's position rather than the adventurer's.
        player.level().playSound(null, player.blockPosition(),
                SoundEvents.VILLAGER_NO,
                SoundSource.NEUTRAL, 0.8f, 1.0f);
    }

    public static Component tierName(Tier tier) {
        // Builds a translatable component from the tier's key; the text itself comes from the
        // language files.
        return Component.translatable(tier.translationKey());
    }
}
