// Stand-in for Minecraft's MobSpawnSettings: a biome's spawner lists, one per mob category.
package net.minecraft.world.level.biome;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import net.minecraft.util.random.Weight;
import net.minecraft.util.random.WeightedRandomList;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;

/**
 * Keeps only the spawner lists, without Minecraft's per-type spawn costs or creature generation
 * probability.
 */
public class MobSpawnSettings {
    public static final MobSpawnSettings EMPTY = new MobSpawnSettings(Map.of());
    private final Map<MobCategory, WeightedRandomList<SpawnerData>> spawners = new EnumMap<>(MobCategory.class);

    public MobSpawnSettings(Map<MobCategory, List<SpawnerData>> spawners) {
        for (MobCategory category : MobCategory.values()) {
            this.spawners.put(category, WeightedRandomList.create(spawners.getOrDefault(category, List.of())));
        }
    }

    public WeightedRandomList<SpawnerData> getMobs(MobCategory category) {
        return spawners.get(category);
    }

    public static class SpawnerData implements net.minecraft.util.random.WeightedEntry {
        public final EntityType<?> type;
        public final int minCount;
        public final int maxCount;
        private final Weight weight;

        public SpawnerData(EntityType<?> type, int weight, int minCount, int maxCount) {
            // Keeps the type as given, while Minecraft's swaps a type of the MISC category for the
            // pig.
            this.type = type;
            this.weight = Weight.of(weight);
            this.minCount = minCount;
            this.maxCount = maxCount;
        }

        public Weight getWeight() {
            return weight;
        }

        @Override
        public String toString() {
            return type + "*(" + minCount + "-" + maxCount + "):" + weight.asInt();
        }
    }
}
