/*
 * Recomputes a residence's decor score and the flags that depend on it. recalculate scans every
 * block in the residence's inclusive bounds, counting scoring blocks and decor core blocks, then
 * adds counts for four decorative entity types. Each id scores min(count, maximumCount) times
 * points. The results are written to the residence, and when anything moved, ResidenceData is
 * marked dirty and the owner is passed to DecoratiumService.updateLifetime.
 */
package cn.ixvemex.generated.generatedmod;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.decoration.ItemFrame;
import net.minecraft.world.entity.decoration.Painting;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

public final class DecorPointService {
    private DecorPointService() { }

    public static void recalculate(MinecraftServer server, ServerLevel level, Residence residence) {
        int points = 0;
        int cores = 0;
        // One mutable position is reused across the whole scan. Cost grows with volume: a 20x10x20
        // residence reads 4000 block states.
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        Map<String, Integer> counts = new HashMap<>();
        Map<String, DecorPointRules.Rule> blockRules = new HashMap<>();
        for (int x = residence.minX(); x <= residence.maxX(); x++) {
            for (int y = residence.minY(); y <= residence.maxY(); y++) {
                for (int z = residence.minZ(); z <= residence.maxZ(); z++) {
                    cursor.set(x, y, z);
                    BlockState state = level.getBlockState(cursor);
                    // Cores are counted whether or not they score points.
                    if (state.is(GeneratedMod.DECOR_CORE.get())) cores++;
                    DecorPointRules.Rule rule = DecorPointRules.rule(state);
                    if (rule.points() > 0) {
                        String key = BuiltInRegistries.BLOCK.getKey(state.getBlock()).toString();
                        counts.merge(key, 1, Integer::sum);
                        // Keys are block id strings, so every state of one block adds to the same
                        // count.
                        blockRules.putIfAbsent(key, rule);
                    }
                }
            }
        }
        // Entity counts go into the same map, keyed by entity type id, and have no entry in
        // blockRules.
        countEntities(level, residence, counts);
        for (Map.Entry<String, Integer> entry : counts.entrySet()) {
            DecorPointRules.Rule rule = blockRules.containsKey(entry.getKey())
                ? blockRules.get(entry.getKey())
                : DecorPointRules.ruleForLocation(ResourceLocation.parse(entry.getKey()));
            // For example, 25 chests at (1, 20) add min(25, 20) * 1 = 20.
            points += Math.min(entry.getValue(), rule.maximumCount()) * rule.points();
        }
        // Compared before the setters below overwrite the old values.
        boolean changed = points != residence.currentDecorPoint() || cores != residence.decorCoreCount();
        int oldHighest = residence.highestDecorPoint();
        residence.setCurrentDecorPoint(points);
        residence.setDecorCoreCount(cores);
        // Protection depends only on whether at least one core lies inside.
        residence.setProtected(cores > 0);
        // This keeps the peak score, so it only rises.
        residence.setHighestDecorPoint(Math.max(oldHighest, points));
        // This also fires when the new score is below the old peak, even though the peak itself
        // stays the same then.
        if (points != oldHighest || changed) {
            ResidenceData.get(server).setDirty();
            DecoratiumService.updateLifetime(server, residence.owner());
        }
    }

    private static void countEntities(ServerLevel level, Residence residence, Map<String, Integer> counts) {
        // The maximum corners get + 1.0 so the box covers the whole last block, matching the
        // inclusive block loop.
        AABB box = new AABB(
            residence.minX(), residence.minY(), residence.minZ(),
            residence.maxX() + 1.0D, residence.maxY() + 1.0D, residence.maxZ() + 1.0D);
        for (var entity : level.getEntitiesOfClass(ItemFrame.class, box)) {
            addEntity(counts, entity);
        }
        for (var entity : level.getEntitiesOfClass(Painting.class, box)) {
            addEntity(counts, entity);
        }
        for (var entity : level.getEntitiesOfClass(ArmorStand.class, box)) {
            addEntity(counts, entity);
        }
        for (var entity : level.getEntitiesOfClass(Display.ItemDisplay.class, box)) {
            addEntity(counts, entity);
        }
    }

    /**
     * Counts one entity under its type id, but only when that id has a positive rule.
     */
    private static void addEntity(Map<String, Integer> counts, Entity entity) {
        ResourceLocation id = BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType());
        if (id == null) return;
        DecorPointRules.Rule rule = DecorPointRules.ruleForLocation(id);
        if (rule.points() > 0) counts.merge(id.toString(), 1, Integer::sum);
    }
}
