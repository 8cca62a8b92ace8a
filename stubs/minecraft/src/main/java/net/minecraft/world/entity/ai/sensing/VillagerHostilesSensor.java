// Stand-in for Minecraft's VillagerHostilesSensor: a villager's sensor of the hostiles it flees, each within its
// own distance (zombies 8, illagers 12...; the brain is the engine's).
package net.minecraft.world.entity.ai.sensing;

import java.util.Map;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;

public class VillagerHostilesSensor extends Sensor<LivingEntity> {
    /**
     * Unlike Minecraft's table, no illusioner, vex or zoglin: these never match.
     */
    private static final Map<EntityType<?>, Float> ACCEPTABLE_DISTANCE_FROM_HOSTILES = Map.of(
        EntityType.DROWNED, 8.0F, EntityType.EVOKER, 12.0F, EntityType.HUSK, 8.0F, EntityType.PILLAGER, 15.0F,
        EntityType.RAVAGER, 12.0F, EntityType.VINDICATOR, 10.0F, EntityType.ZOMBIE, 8.0F, EntityType.ZOMBIE_VILLAGER, 8.0F);

    /** Whether the target is a hostile the villager flees, close enough to. */
    public boolean isMatchingEntity(LivingEntity villager, LivingEntity target) {
        return isHostile(target) && isClose(villager, target);
    }

    private boolean isClose(LivingEntity villager, LivingEntity target) {
        float distance = ACCEPTABLE_DISTANCE_FROM_HOSTILES.get(target.getType());
        return target.distanceToSqr(villager) <= distance * distance;
    }

    private boolean isHostile(LivingEntity entity) {
        return ACCEPTABLE_DISTANCE_FROM_HOSTILES.containsKey(entity.getType());
    }
}
