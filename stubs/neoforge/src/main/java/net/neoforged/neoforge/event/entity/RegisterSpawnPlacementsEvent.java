// Stand-in for NeoForge's RegisterSpawnPlacementsEvent: posted on the mod bus at setup for the mods to
// give their entity types a spawn placement and rule (into SpawnPlacements).
package net.neoforged.neoforge.event.entity;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.SpawnPlacementType;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.level.levelgen.Heightmap;
import net.neoforged.bus.api.Event;

public class RegisterSpawnPlacementsEvent extends Event {
    /** The rule taken with the one already there (REPLACE puts it in its place; the others keep both). */
    public enum Operation {
        REPLACE, OR, AND
    }

    @SuppressWarnings("unchecked")
    public <T extends Entity> void register(EntityType<T> type, SpawnPlacementType placement, Heightmap.Types heightmap,
            SpawnPlacements.SpawnPredicate<T> predicate, Operation operation) {
        if (operation == Operation.REPLACE || !SpawnPlacements.hasRule(type)) {
            SpawnPlacements.register(type, (SpawnPlacements.Type) placement, heightmap, predicate);
            return;
        }
        SpawnPlacements.SpawnPredicate<T> old = SpawnPlacements.rule(type);
        SpawnPlacements.register(type, SpawnPlacements.getPlacementType(type), heightmap, operation == Operation.OR
                ? (t, level, reason, pos, random) -> old.test(t, level, reason, pos, random) || predicate.test(t, level, reason, pos, random)
                : (t, level, reason, pos, random) -> old.test(t, level, reason, pos, random) && predicate.test(t, level, reason, pos, random));
    }
}
