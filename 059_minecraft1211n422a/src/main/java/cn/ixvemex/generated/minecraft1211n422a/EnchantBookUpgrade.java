/*
 * Recognises and performs an enchanted-book upgrade in a nine-slot grid. findJob checks the centre
 * book and the eight surrounding dusts, derives a grade from the dust type, and returns a Job
 * carrying the mana cost and duration. apply later raises the book's stored enchantments. previews
 * builds display recipes for all five grades. The grade is both the dust tier and the only
 * enchantment level that gets upgraded.
 */
package cn.ixvemex.generated.minecraft1211n422a;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.ItemEnchantments;

/** Nine-slot upgrade pattern: eight matching dusts around one enchanted book in the center slot. */
public final class EnchantBookUpgrade {
    public static final int TICKS = 160;
    /**
     * Grade is index plus one, so grade 1 is lesser and grade 5 is special. MANA_COST is indexed
     * the same way.
     */
    private static final List<String> GRADES = List.of("lesser", "medium", "advanced", "supreme", "special");
    private static final int[] MANA_COST = {20, 50, 120, 270, 580};
    public static final String BOOK_PREVIEW = "#enchanted_book";
    private EnchantBookUpgrade() {}

    public record Job(String dustId, int level, int manaCost, int ticks) {
        public String recipeId() { return "book_upgrade_" + level; }
    }

    /**
     * Returns 1 to 5 for a matching mana crystal dust, and 0 for an empty slot or any other item,
     * which findJob treats as a reject.
     */
    private static int gradeOf(ItemStack stack) {
        if (stack.isEmpty()) return 0;
        for (int i = 0; i < GRADES.size(); i++) {
            var dust = GeneratedMod.MOD_ITEMS.get(GRADES.get(i) + "_mana_crystal_dust");
            if (dust != null && stack.is(dust.get())) return i + 1;
        }
        return 0;
    }

    /**
     * Returns null unless slot 4 holds an enchanted book with stored enchantments, the other eight
     * slots all hold dust of one grade, and some enchantment can rise from that level. For
     * example, eight medium dusts give grade 2, and a book with Sharpness II then qualifies at 50
     * mana over 160 ticks.
     */
    public static Job findJob(List<ItemStack> slots) {
        if (slots.size() < 9 || !slots.get(4).is(Items.ENCHANTED_BOOK)) return null;
        ItemEnchantments book = slots.get(4).getOrDefault(DataComponents.STORED_ENCHANTMENTS, ItemEnchantments.EMPTY);
        if (book.isEmpty()) return null;
        int grade = 0;
        for (int i = 0; i < 9; i++) {
            if (i == 4) continue;
            int current = gradeOf(slots.get(i));
            if (current == 0) return null;
            if (grade == 0) grade = current;
            else if (grade != current) return null;
        }
        if (grade == 0 || !hasUpgradable(book, grade)) return null;
        return new Job(GRADES.get(grade - 1) + "_mana_crystal_dust", grade, MANA_COST[grade - 1], TICKS);
    }

    private static boolean hasUpgradable(ItemEnchantments book, int grade) {
        for (var entry : book.keySet()) {
            if (book.getLevel(entry) == grade && entry.value().getMaxLevel() > grade) return true;
        }
        return false;
    }

    public static void apply(ItemStack book, Job job) {
        var enchantments = book.getOrDefault(DataComponents.STORED_ENCHANTMENTS, ItemEnchantments.EMPTY);
        var mutable = new ItemEnchantments.Mutable(enchantments);
        // Iterates over a copy of the keys while writing into a separate mutable set.
        for (var entry : List.copyOf(enchantments.keySet())) {
            int level = enchantments.getLevel(entry);
            if (level == job.level() && level < entry.value().getMaxLevel()) mutable.set(entry, level + 1);
        }
        book.set(DataComponents.STORED_ENCHANTMENTS, mutable.toImmutable());
    }

    public static List<CrystalProcessorBlockEntity.ProcessRecipe> previews() {
        var result = new ArrayList<CrystalProcessorBlockEntity.ProcessRecipe>();
        for (int grade = 1; grade <= GRADES.size(); grade++) {
            String dust = GRADES.get(grade - 1) + "_mana_crystal_dust";
            // The book placeholder sits at index 4, matching the centre slot that findJob reads.
            result.add(new CrystalProcessorBlockEntity.ProcessRecipe("book_upgrade_" + grade, List.of(),
                    List.of(dust, dust, dust, dust, BOOK_PREVIEW, dust, dust, dust, dust),
                    List.of(new CrystalProcessorBlockEntity.OutputStack("minecraft:enchanted_book", 1)),
                    MANA_COST[grade - 1], TICKS, "enchanted_book"));
        }
        return List.copyOf(result);
    }
}
