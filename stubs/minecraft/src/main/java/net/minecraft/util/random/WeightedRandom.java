// Stand-in for Minecraft's WeightedRandom: picks an entry of a list with chances by weight.
package net.minecraft.util.random;

import java.util.List;
import java.util.Optional;

import net.minecraft.util.RandomSource;

public final class WeightedRandom {
    private WeightedRandom() {
    }

    public static int getTotalWeight(List<? extends WeightedEntry> entries) {
        long total = 0L;
        for (WeightedEntry entry : entries) {
            total += entry.getWeight().asInt();
        }
        // An overflowing sum is clamped to Integer.MAX_VALUE here; Minecraft throws an
        // IllegalArgumentException instead.
        return (int) Math.min(total, Integer.MAX_VALUE);
    }

    public static <T extends WeightedEntry> Optional<T> getRandomItem(RandomSource random, List<T> entries) {
        int total = getTotalWeight(entries);
        if (total <= 0) {
            return Optional.empty();
        }
        int roll = random.nextInt(total);
        for (T entry : entries) {
            roll -= entry.getWeight().asInt();
            if (roll < 0) {
                return Optional.of(entry);
            }
        }
        return Optional.empty();
    }
}
