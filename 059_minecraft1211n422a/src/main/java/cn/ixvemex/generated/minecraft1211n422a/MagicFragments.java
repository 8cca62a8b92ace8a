/*
 * Builds the full list of fragment item ids for a grade and picks a random fragment stack from it.
 * The list holds one id per element, then one per school, then one arcane fragment, and
 * randomStack expects each of those ids to be registered in GeneratedMod.MOD_ITEMS.
 */
package cn.ixvemex.generated.minecraft1211n422a;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;

/** Ids and random pools for graded magic fragments. */
public final class MagicFragments {
    public static List<String> idsForGrade(String grade) {
        List<String> ids = new ArrayList<>();
        for (ElementType element : ElementType.values()) ids.add(element.fragmentId(grade));
        for (String school : GeneratedMod.SCHOOL_IDS) ids.add(grade + "_" + school + "_school_fragment");
        ids.add(grade + "_arcane_fragment");
        return List.copyOf(ids);
    }

    public static ItemStack randomStack(String grade, int minCount, int maxCount, RandomSource random) {
        List<String> ids = idsForGrade(grade);
        // Every id in the list is equally likely.
        String id = ids.get(random.nextInt(ids.size()));
        // Count is uniform over minCount to maxCount inclusive: 2 and 4 give 2 + nextInt(3). If
        // maxCount is below minCount the bound falls back to 1, so the count is always minCount.
        int count = minCount + random.nextInt(Math.max(1, maxCount - minCount + 1));
        return new ItemStack(GeneratedMod.MOD_ITEMS.get(id).get(), count);
    }

    private MagicFragments() {}
}
