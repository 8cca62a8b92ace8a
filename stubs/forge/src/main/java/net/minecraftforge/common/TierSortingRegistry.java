// Stand-in for Forge's TierSortingRegistry: tool tiers named and ordered by what each sorts after and before.
package net.minecraftforge.common;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Tier;
import net.minecraft.world.item.Tiers;

public final class TierSortingRegistry {
    private static final Map<ResourceLocation, Tier> TIERS = new LinkedHashMap<>();
    private static final List<Tier> SORTED = new ArrayList<>(List.of(Tiers.WOOD, Tiers.GOLD, Tiers.STONE, Tiers.IRON, Tiers.DIAMOND, Tiers.NETHERITE));

    private TierSortingRegistry() {
    }

    /** Names the tier and puts it right after the last of the tiers it comes after (before those it comes before). */
    public static Tier registerTier(Tier tier, ResourceLocation name, List<Object> after, List<Object> before) {
        if (TIERS.containsKey(name)) {
            throw new IllegalStateException("Duplicate tier name " + name);
        }
        TIERS.put(name, tier);
        int at = SORTED.size();
        for (Object other : after) {
            int i = SORTED.indexOf(byNameOrTier(other));
            if (i >= 0) {
                at = i + 1;
            }
        }
        for (Object other : before) {
            int i = SORTED.indexOf(byNameOrTier(other));
            if (i >= 0 && i < at) {
                at = i;
            }
        }
        SORTED.add(at, tier);
        return tier;
    }

    private static Object byNameOrTier(Object o) {
        return o instanceof ResourceLocation id ? TIERS.get(id) : o;
    }

    public static Tier byName(ResourceLocation name) {
        return TIERS.get(name);
    }

    /** The tiers from lowest to highest. */
    public static List<Tier> getSortedTiers() {
        return List.copyOf(SORTED);
    }

    /** Whether the first tier is ranked at least as high as the second. */
    public static boolean isCorrectTierForDrops(Tier tier, Tier required) {
        // Forge's version takes a block state and checks it against higher tiers' tags; this stub
        // compares the two tiers' places.
        return SORTED.indexOf(tier) >= SORTED.indexOf(required);
    }
}
