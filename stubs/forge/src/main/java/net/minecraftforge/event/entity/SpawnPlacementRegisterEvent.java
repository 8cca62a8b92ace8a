// Stand-in for Forge's SpawnPlacementRegisterEvent: posted on the mod buses at setup for the mods to
// give their entity types' spawn rules (the stand-in's table holds one rule a type, so each
// operation puts the rule given).
package net.minecraftforge.event.entity;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraftforge.eventbus.api.Event;

public class SpawnPlacementRegisterEvent extends Event {
    public <T extends Entity> void register(EntityType<T> type, SpawnPlacements.Type placement, Heightmap.Types heightmap,
            SpawnPlacements.SpawnPredicate<T> predicate, Operation operation) {
        // The operation is ignored here, unlike Forge, which ANDs, ORs or replaces the rule
        // already registered.
        SpawnPlacements.register(type, placement, heightmap, predicate);
    }

    public enum Operation {
        AND, OR, REPLACE
    }
}
