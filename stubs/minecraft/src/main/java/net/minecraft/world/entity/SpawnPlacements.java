// Stand-in for Minecraft's SpawnPlacements: each entity type's spawn rule (Forge's
// SpawnPlacementRegisterEvent fills it); natural spawning is the engine's, checkSpawnRules runs a rule.
package net.minecraft.world.entity;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.levelgen.Heightmap;

public class SpawnPlacements {
    private static final Map<EntityType<?>, SpawnPredicate<?>> RULES = new HashMap<>();
    private static final Map<EntityType<?>, Type> PLACEMENTS = new HashMap<>();

    /**
     * The heightmap is dropped and a second registration replaces the first; the game keeps the
     * heightmap and throws on a duplicate.
     */
    public static <T extends Entity> void register(EntityType<T> type, Type placement, Heightmap.Types heightmap, SpawnPredicate<T> rule) {
        RULES.put(type, rule);
        PLACEMENTS.put(type, placement);
    }

    /** Where the type spawns: as registered, else anywhere. */
    public static Type getPlacementType(EntityType<?> type) {
        return PLACEMENTS.getOrDefault(type, Type.NO_RESTRICTIONS);
    }

    @SuppressWarnings("unchecked")
    public static <T extends Entity> boolean checkSpawnRules(EntityType<T> type, ServerLevelAccessor level, MobSpawnType reason, BlockPos pos, RandomSource random) {
        SpawnPredicate<T> rule = (SpawnPredicate<T>) RULES.get(type);
        return rule == null || rule.test(type, level, reason, pos, random);
    }

    /** Whether the type has a rule registered. */
    public static boolean hasRule(EntityType<?> type) {
        return RULES.containsKey(type);
    }

    /** The type's registered rule, or null. */
    @SuppressWarnings("unchecked")
    public static <T extends Entity> SpawnPredicate<T> rule(EntityType<T> type) {
        return (SpawnPredicate<T>) RULES.get(type);
    }

    @FunctionalInterface
    public interface SpawnPredicate<T extends Entity> {
        boolean test(EntityType<T> type, ServerLevelAccessor level, MobSpawnType reason, BlockPos pos, RandomSource random);
    }

    public enum Type implements SpawnPlacementType {
        ON_GROUND, IN_WATER, NO_RESTRICTIONS, IN_LAVA
    }
    // part 090 (nether army)
    /** Whether the type's placement lets it stand at the position. */
    public static boolean isSpawnPositionOk(EntityType<?> type, net.minecraft.world.level.LevelReader level, BlockPos pos) {
        return net.minecraft.world.level.NaturalSpawner.isSpawnPositionOk(getPlacementType(type), level, pos, type);
    }
}
