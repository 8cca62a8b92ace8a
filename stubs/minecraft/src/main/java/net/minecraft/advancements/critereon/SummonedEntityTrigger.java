// Stand-in for Minecraft's SummonedEntityTrigger: a player built a golem or summoned a wither (or a mod's like).
package net.minecraft.advancements.critereon;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public class SummonedEntityTrigger extends SimpleCriterionTrigger<SummonedEntityTrigger.TriggerInstance> {
    public void trigger(ServerPlayer player, Entity entity) {
        this.trigger(player, instance -> instance.matches(entity));
    }

    /** The criterion: any summoned entity, or one of a type. */
    public record TriggerInstance(net.minecraft.world.entity.EntityType<?> type) implements SimpleCriterionTrigger.SimpleInstance {
        public boolean matches(Entity entity) {
            // Type only; the game tests an entity predicate.
            return type == null || entity.getType() == type;
        }
    }
}
