/*
 * Estimates the mana held in an item stack or a placed block for a given concentration value. Mod
 * content and a few vanilla amethyst and lapis entries get fixed values. Anything else is scored
 * from block hardness or item enchantability and then scaled by concentrationFactor. Items also
 * gain a bonus for their enchantments.
 */
package cn.ixvemex.generated.minecraft1211n422a;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.EnchantedBookItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public final class ManaContent {
    /**
     * Base mana for each crystal tier, matched by substring against mod item paths and block IDs.
     */
    private static final Map<String, Double> MOD_BASE_VALUES = Map.ofEntries(
        Map.entry("lesser", 100.0D),
        Map.entry("medium", 400.0D),
        Map.entry("advanced", 1600.0D),
        Map.entry("supreme", 4000.0D),
        Map.entry("special", 12000.0D)
    );

    /**
     * Returns the value per item times the stack count, so enchantment mana is counted once for
     * each item. For a BlockItem of hardness 1.5 at concentration 20, this gives (0.25 + 1.2) × 2
     * = 2.9, or 185.6 for a stack of 64.
     */
    public static double item(ItemStack stack, double concentration) {
        if (stack.isEmpty()) return 0.0D;
        ResourceLocation id = stack.getItem().builtInRegistryHolder().key().location();
        double value;
        if (id.getNamespace().equals("dimensional_mana")) {
            value = modItem(id.getPath());
        } else if (stack.is(Items.ENCHANTED_GOLDEN_APPLE)) {
            value = 600.0D;
        } else if (stack.is(Items.AMETHYST_SHARD)) {
            value = 45.0D;
        } else if (stack.is(Items.AMETHYST_BLOCK) || stack.is(Items.BUDDING_AMETHYST)) {
            value = 60.0D;
        } else if (stack.is(Items.LAPIS_LAZULI)) {
            value = 18.0D;
        } else if (stack.is(Items.LAPIS_BLOCK)) {
            value = 60.0D;
        } else if (stack.getItem() instanceof BlockItem blockItem) {
            value = blockBase(blockItem.getBlock().defaultBlockState()) * concentrationFactor(concentration);
        } else {
            // Items that are neither listed nor blocks use enchantability times 0.35, kept within
            // 0.1 to 8; an enchantability of 15 gives 5.25, and 0 gives 0.1.
            double ability = Math.min(8.0D,
                Math.max(0.1D, stack.getItem().getEnchantmentValue() * 0.35D));
            value = ability * concentrationFactor(concentration);
        }
        value += enchantmentMana(stack);
        return value * stack.getCount();
    }

    public static double block(Level level, BlockPos pos, double concentration) {
        BlockState state = level.getBlockState(pos);
        String id = state.getBlock().builtInRegistryHolder().key().location().toString();
        for (Map.Entry<String, Double> tier : MOD_BASE_VALUES.entrySet()) {
            // Matches anywhere in the full ID, so "deepslate_medium_mana_crystal_ore" also returns
            // 400. Tier ores and the listed blocks ignore concentration.
            if (id.contains(tier.getKey() + "_mana_crystal_ore")) return tier.getValue();
        }
        if (id.equals("dimensional_mana:special_mana_crystal_cluster")) return 12_000.0D;
        if (id.equals("dimensional_mana:pure_liquid_mana")) return 12_000.0D;
        if (state.is(Blocks.AMETHYST_BLOCK) || state.is(Blocks.BUDDING_AMETHYST)
            || state.is(Blocks.AMETHYST_CLUSTER)) return 60.0D;
        if (state.is(Blocks.LAPIS_ORE) || state.is(Blocks.DEEPSLATE_LAPIS_ORE)
            || state.is(Blocks.LAPIS_BLOCK)) return 60.0D;
        // Negative bonuses count as 0, and the result is capped at 60. Hardness 1.5 with a bonus
        // of 1 gives 21.45 at concentration 10, while concentration 40 gives 85.8, which is capped
        // to 60.
        double enchantPower = Math.max(0.0D, state.getEnchantPowerBonus(level, pos));
        return Math.min(60.0D, (blockBase(state) + enchantPower * 20.0D) * concentrationFactor(concentration));
    }

    private static double modItem(String path) {
        for (Map.Entry<String, Double> tier : MOD_BASE_VALUES.entrySet()) {
            // The first tier name found anywhere in the path wins, and a path ending in "_dust"
            // gets a quarter, so a medium dust is worth 100.
            if (!path.contains(tier.getKey())) continue;
            if (path.endsWith("_dust")) return tier.getValue() / 4.0D;
            return tier.getValue();
        }
        if (path.equals("pure_liquid_mana") || path.equals("pure_liquid_mana_bucket")) return 12_000.0D;
        if (path.equals("mana_harmonizer")) return 25.0D;
        if (path.equals("appraisal_orb")) return 80.0D;
        if (path.equals("mana_detector")) return 110.0D;
        if (path.equals("appraisal_glasses")) return 180.0D;
        if (path.equals("mana_forge")) return 900.0D;
        if (path.equals("professional_crystal_furnace")) return 2_600.0D;
        if (path.equals("crystal_processor")) return 1_800.0D;
        // These two dust paths contain no tier name, so they pass through the loop and reach their
        // own fixed values.
        if (path.equals("lapis_dust")) return 18.0D;
        if (path.equals("amethyst_dust")) return 45.0D;
        return 5.0D;
    }

    private static double enchantmentMana(ItemStack stack) {
        ItemEnchantments enchantments = stack.getOrDefault(
            DataComponents.ENCHANTMENTS, ItemEnchantments.EMPTY);
        ItemEnchantments stored = stack.getOrDefault(
            DataComponents.STORED_ENCHANTMENTS, ItemEnchantments.EMPTY);
        double total = enchantmentMana(enchantments) + enchantmentMana(stored);
        // Enchanted books hold their enchantments as stored enchantments, and their total gets a
        // further 25 percent.
        if (stack.getItem() instanceof EnchantedBookItem) total *= 1.25D;
        return total;
    }

    private static double enchantmentMana(ItemEnchantments enchantments) {
        double total = 0.0D;
        for (Holder<Enchantment> holder : enchantments.keySet()) {
            int level = enchantments.getLevel(holder);
            // Mana grows with the square of the level, so a level 3 enchantment adds 35 × 9 = 315.
            total += 35.0D * level * level;
        }
        return total;
    }

    private static double blockBase(BlockState state) {
        float hardness = state.getBlock().defaultDestroyTime();
        // A negative destroy time marks an unbreakable block, which gets the top base value of 10.
        if (hardness < 0.0F) return 10.0D;
        // Maps hardness linearly, then clamps to 0.1 through 10; hardness 12 gives 9.85, and
        // anything above about 12.2 gives 10.
        return Math.max(0.1D, Math.min(10.0D, 0.25D + hardness * 0.8D));
    }

    private static double concentrationFactor(double concentration) {
        // Concentration 10 gives a factor of 1, and anything at or below 2.5 gives the floor of
        // 0.25.
        return Math.max(0.25D, concentration / 10.0D);
    }

    private ManaContent() {
    }
}
