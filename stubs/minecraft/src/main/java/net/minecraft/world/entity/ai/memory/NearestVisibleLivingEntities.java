// Stand-in for Minecraft's NearestVisibleLivingEntities: the living entities a mob's sensor saw, nearest first.
package net.minecraft.world.entity.ai.memory;

import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Stream;

import net.minecraft.world.entity.LivingEntity;

public class NearestVisibleLivingEntities {
    private final List<LivingEntity> nearbyEntities;

    public NearestVisibleLivingEntities(List<LivingEntity> nearbyEntities) {
        this.nearbyEntities = List.copyOf(nearbyEntities);
    }

    /**
     * Filters by the predicate alone, unlike vanilla, which also applies its line-of-sight test.
     */
    public Stream<LivingEntity> find(Predicate<LivingEntity> predicate) {
        return nearbyEntities.stream().filter(predicate);
    }

    public boolean contains(LivingEntity entity) {
        return nearbyEntities.contains(entity);
    }
}
